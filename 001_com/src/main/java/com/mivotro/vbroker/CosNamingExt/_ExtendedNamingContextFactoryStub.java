/*
 * Client stub for the extended factory. It inherits the factory operations from
 * _NamingContextFactoryStub and adds root_context, which reads a NamingContext from the reply.
 */
package com.mivotro.vbroker.CosNamingExt;

import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.RemarshalException;

public class _ExtendedNamingContextFactoryStub extends _NamingContextFactoryStub implements ExtendedNamingContextFactory {
    /**
     * The most-derived id comes first, then the base factory id, so a local _is_a check accepts
     * either type.
     */
    private static final String[] __ids = { ExtendedNamingContextFactoryHelper.id(), NamingContextFactoryHelper.id() };

    public String[] _ids() {
        return __ids.clone();
    }

    public org.omg.CosNaming.NamingContext root_context() {
        InputStream in = null;
        try {
            in = _invoke(_request("root_context", true));
            return org.omg.CosNaming.NamingContextHelper.read(in);
        } catch (ApplicationException ex) {
            throw new org.omg.CORBA.MARSHAL(ex.getId());
        } catch (RemarshalException ex) {
            return root_context();
        } finally {
            _releaseReply(in);
        }
    }
}
