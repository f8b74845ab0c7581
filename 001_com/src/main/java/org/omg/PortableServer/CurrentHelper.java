package org.omg.PortableServer;

/** Helper of the local interface PortableServer::Current (the POA's "POACurrent"). */
public abstract class CurrentHelper {
    public static Current narrow(org.omg.CORBA.Object obj) {
        if (obj == null || obj instanceof Current)
            return (Current) obj;
        throw new org.omg.CORBA.BAD_PARAM();
    }
}
