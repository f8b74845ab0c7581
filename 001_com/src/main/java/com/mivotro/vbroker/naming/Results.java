package com.mivotro.vbroker.naming;

/** One soft-cache entry: the binding type, the stored index (as text) and the resolved object. */
class Results {
    int _refType;
    String _ref;
    org.omg.CORBA.Object _obj;

    Results(int refType, String ref, org.omg.CORBA.Object obj) {
        _refType = refType;
        _ref = ref;
        _obj = obj;
    }
}
