package com.mivotro.vbroker.ServerManager.ContainerPackage;

/** IDL: exception NameInvalid {}; no property of that name. */
public final class NameInvalid extends org.omg.CORBA.UserException {
    public NameInvalid() {
        super(NameInvalidHelper.id());
    }
}
