/*
 * POA servant base for Container: it reports Container's repository id for any object id and,
 * since Container has no operations, rejects each request it is dispatched.
 */
package com.mivotro.vbroker.ServerManager;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;

/** POA skeleton of ServerManager::Container. */
public abstract class ContainerPOA extends org.omg.PortableServer.Servant
        implements org.omg.CORBA.portable.InvokeHandler, ContainerOperations {
    private static final String[] __ids = { ContainerHelper.id() };

    public Container _this() {
        // The servant's reference is narrowed through ContainerHelper.
        return ContainerHelper.narrow(super._this_object());
    }

    public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] oid) {
        return __ids;
    }

    public OutputStream _invoke(String method, InputStream input, ResponseHandler handler) {
        // The exception message is the name of the requested operation.
        throw new org.omg.CORBA.BAD_OPERATION(method);
    }
}
