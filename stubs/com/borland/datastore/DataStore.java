// Stand-in for the maker's data-store library (not served by any registry): the data store file
// itself, opened to set it up; shutdown releases it in this JVM, so the next open reads the file again.
package com.borland.datastore;

import com.borland.dx.dataset.DataSetException;

public class DataStore extends DataStoreConnection {
    private TxManager _txManager;

    public void setTxManager(TxManager txManager) {
        _txManager = txManager;
    }

    public void shutdown() throws DataSetException {
        close();
        release();
    }
}
