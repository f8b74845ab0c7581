package com.mivotro.vbroker.naming;

import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;

/**
 * The context of the user-defined store (backingStoreType UDF): like UDFFactory, the place where a
 * user puts a store of their own. Until then every operation on a context is refused with
 * NO_IMPLEMENT.
 */
class UDFNamingContext extends NamingContextDelegate {
    private final String _index;
    private final UDFFactory _factory;

    UDFNamingContext(String index, UDFFactory factory) {
        _index = index;
        _factory = factory;
    }

    private static NO_IMPLEMENT notImplemented() {
        return new NO_IMPLEMENT("the user-defined naming store has no implementation");
    }

    public String getOID() {
        return _index;
    }

    public void bind(NameComponent n, org.omg.CORBA.Object obj) {
        throw notImplemented();
    }

    public void rebind(NameComponent n, org.omg.CORBA.Object obj) {
        throw notImplemented();
    }

    public void bind_context(NameComponent n, NamingContext ctx, int ctxType) {
        throw notImplemented();
    }

    public void rebind_context(NameComponent n, NamingContext ctx, int ctxType) {
        throw notImplemented();
    }

    public org.omg.CORBA.Object resolve(NameComponent n, int[] ctxType, int[] objIdx) {
        throw notImplemented();
    }

    public void unbind(NameComponent n) {
        throw notImplemented();
    }

    public void destroy() {
        throw notImplemented();
    }

    public void list(int how_many, BindingListHolder bindList, BindingListHolder restList) {
        throw notImplemented();
    }

    public void flush() {
        throw notImplemented();
    }
}
