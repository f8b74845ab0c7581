// Stand-in for the maker's data-set library (not served by any registry): the failure of a
// data-set or data-store operation. See DataStoreConnection for what the stand-in does.
package com.borland.dx.dataset;

public class DataSetException extends Exception {
    public DataSetException(String message) {
        super(message);
    }
}
