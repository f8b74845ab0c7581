// Stand-in for the outside CSIv2 security service's ServerQoPConfigHelper (not available here).
// The QoP policy it would carry is enforced by that service alone, which this build does not
// have: insert refuses, so no server believes itself protected.
package com.borland.security.csiv2;

public final class ServerQoPConfigHelper {
    public static void insert(org.omg.CORBA.Any any, ServerQoPConfig value) {
        throw new org.omg.CORBA.NO_IMPLEMENT("the CSIv2 security service is not available");
    }
}
