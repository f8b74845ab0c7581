// Stand-in for the outside CSIv2 security service's AccessPolicyManager (not available here): the
// access policy of a servant within an authorization domain.
package com.borland.security.csiv2;

public interface AccessPolicyManager {
    String domain();

    ObjectAccessPolicy getAccessPolicy(org.omg.PortableServer.Servant servant, byte[] forNS, byte[] forId);
}
