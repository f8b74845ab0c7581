package com.borland.vbroker.TypedCallback;

/** IDL: interface PullEvent { void pull_typed_event(in Object target, in boolean ...); }. */
public interface PullEventOperations {
    void pull_typed_event(org.omg.CORBA.Object arg0, boolean arg1);
}
