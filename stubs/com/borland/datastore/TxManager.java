// Stand-in for the maker's data-store library (not served by any registry): the transaction
// manager of a data store; the stand-in's connections commit and roll back themselves.
package com.borland.datastore;

public class TxManager {
}
