package com.mivotro.vbroker.naming;

import org.omg.CosNaming.Binding;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;

/**
 * The context of the user-defined store (backingStoreType UDF), made by UDFFactory.create_context.
 * Like UDFFactory and its activators, it is the frame a user fills with a store of their own: as
 * the factory hands out no index, root or entry, the context keeps nothing, resolves nothing (null)
 * and lists no bindings.
 */
class UDFNamingContext extends NamingContextDelegate {
    private final String _index;
    private final UDFFactory _factory;

    UDFNamingContext(String index, UDFFactory factory) {
        _index = index;
        _factory = factory;
    }

    public String getOID() {
        return _index;
    }

    public void bind(NameComponent n, org.omg.CORBA.Object obj) {
    }

    public void rebind(NameComponent n, org.omg.CORBA.Object obj) {
    }

    public void bind_context(NameComponent n, NamingContext ctx, int ctxType) {
    }

    public void rebind_context(NameComponent n, NamingContext ctx, int ctxType) {
    }

    public org.omg.CORBA.Object resolve(NameComponent n, int[] ctxType, int[] objIdx) {
        return null;
    }

    public void unbind(NameComponent n) {
    }

    public void destroy() {
    }

    /** An empty list rather than null, as UDFFactory.getClusters gives. */
    public void list(int how_many, BindingListHolder bindList, BindingListHolder restList) {
        bindList.value = new Binding[0];
    }

    public void flush() {
    }
}
