package com.mivotro.vbroker.util;

/**
 * Orders two objects for QuickSort: negative when a sorts before b, zero when either order will
 * do, positive when a sorts after b.
 */
public interface Comparator {
	int compare(Object a, Object b);
}
