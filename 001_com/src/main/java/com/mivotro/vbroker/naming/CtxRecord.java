package com.mivotro.vbroker.naming;

/**
 * A row of the InMemoryDB store's context table: the context's index and its flags as 1 or 0
 * (root, namespace root, cluster). list_all_roots works out isRoot and hasNoParent afresh on
 * each call.
 */
class CtxRecord {
    private final int _ctxIndex;
    private final int _isNamespaceRoot;
    private final int _isClusterCtx;
    private int _isRoot;
    private int _hasNoParent = 1;

    CtxRecord(int ctxIndex, int isRoot, int isNamespaceRoot, int isClusterCtx) {
        _ctxIndex = ctxIndex;
        _isRoot = isRoot;
        _isNamespaceRoot = isNamespaceRoot;
        _isClusterCtx = isClusterCtx;
    }

    int ctxIndex() {
        return _ctxIndex;
    }

    int isRoot() {
        return _isRoot;
    }

    void isRoot(int isRoot) {
        _isRoot = isRoot;
    }

    int hasNoParent() {
        return _hasNoParent;
    }

    void hasNoParent(int hasNoParent) {
        _hasNoParent = hasNoParent;
    }

    int isNamespaceRoot() {
        return _isNamespaceRoot;
    }

    int isClusterCtx() {
        return _isClusterCtx;
    }
}
