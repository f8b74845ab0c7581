package com.mivotro.vbroker.naming;

import org.omg.CosNaming.NamingContext;

/**
 * A row of the InMemoryDB store's graph table: the binding of a name (id, kind) in the context
 * parentCtxIndex to an object (type OBJECT_TYPE) or to a context (type: the index of that context).
 */
class GraphRecord {
    static final int OBJECT_TYPE = 0;

    private final int _parentCtxIndex;
    private final String _nameId;
    private final String _nameKind;
    private final org.omg.CORBA.Object _object;
    private final int _type;

    GraphRecord(int parentCtxIndex, String nameId, String nameKind, org.omg.CORBA.Object obj, int type) {
        _parentCtxIndex = parentCtxIndex;
        _nameId = nameId;
        _nameKind = nameKind;
        _object = obj;
        _type = type;
    }

    GraphRecord(int parentCtxIndex, String nameId, String nameKind, NamingContext ctx, int type) {
        this(parentCtxIndex, nameId, nameKind, (org.omg.CORBA.Object) ctx, type);
    }

    int parentCtxIndex() {
        return _parentCtxIndex;
    }

    String nameId() {
        return _nameId;
    }

    String nameKind() {
        return _nameKind;
    }

    org.omg.CORBA.Object object() {
        return _object;
    }

    int type() {
        return _type;
    }
}
