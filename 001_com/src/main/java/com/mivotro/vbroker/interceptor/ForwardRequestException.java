package com.mivotro.vbroker.interceptor;

/**
 * Thrown by a server request interceptor to send the client to another object.
 */
public class ForwardRequestException extends Exception {

    public org.omg.CORBA.Object forward_reference;

    public ForwardRequestException(org.omg.CORBA.Object forward_reference) {
        this.forward_reference = forward_reference;
    }
}
