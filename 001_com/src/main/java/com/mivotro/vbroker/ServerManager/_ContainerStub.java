/*
 * Client stub for Container; having no operations, it only reports Container's repository id.
 */
package com.mivotro.vbroker.ServerManager;

public class _ContainerStub extends org.omg.CORBA.portable.ObjectImpl implements Container {
    private static final String[] __ids = { ContainerHelper.id() };

    public String[] _ids() {
        return __ids;
    }
}
