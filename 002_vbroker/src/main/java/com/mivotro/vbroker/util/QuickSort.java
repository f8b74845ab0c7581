package com.mivotro.vbroker.util;

/**
 * In-place quicksort of an Object array in the order its Comparator gives. The sort is not stable.
 */
public class QuickSort {

	private final Comparator _comparator;

	public QuickSort(Comparator comparator) {
		_comparator = comparator;
	}

	/**
	 * Sorts a[lo] to a[hi], both inclusive. A range with hi below lo, such as 0..-1 for an empty
	 * array, is left alone.
	 */
	public void quicksort(Object[] a, int lo, int hi) {
		while (lo < hi) {
			Object pivot = a[(lo + hi) >>> 1];
			int i = lo;
			int j = hi;
			while (i <= j) {
				while (_comparator.compare(a[i], pivot) < 0) i++;
				while (_comparator.compare(a[j], pivot) > 0) j--;
				if (i <= j) {
					Object t = a[i];
					a[i] = a[j];
					a[j] = t;
					i++;
					j--;
				}
			}
			// Recurse into the smaller part and loop on the larger, so the stack stays shallow.
			if (j - lo < hi - i) {
				quicksort(a, lo, j);
				lo = i;
			} else {
				quicksort(a, i, hi);
				hi = j;
			}
		}
	}
}
