// Stand-in for the maker's data-set library (not served by any registry): the column types.
package com.borland.dx.dataset;

public class Variant {
    public static final int INT = 4;
    public static final int STRING = 16;
}
