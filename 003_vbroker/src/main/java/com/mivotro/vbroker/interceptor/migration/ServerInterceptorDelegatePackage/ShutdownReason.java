package com.mivotro.vbroker.interceptor.migration.ServerInterceptorDelegatePackage;

/**
 * IDL enum ServerInterceptorDelegate::ShutdownReason, the argument of
 * ServerInterceptorDelegate.shutdown (the ORB's managers have no shutdown call, so none is made).
 */
public final class ShutdownReason implements org.omg.CORBA.portable.IDLEntity {
    private final int _value;

    private ShutdownReason(int value) {
        _value = value;
    }

    public int value() {
        return _value;
    }
}
