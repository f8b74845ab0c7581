// Stand-in for the outside CSIv2 security service's ServerQoPConfigDefaultFactory (not available
// here): builds the configuration from its parts.
package com.borland.security.csiv2;

public class ServerQoPConfigDefaultFactory {
    public ServerQoPConfig create(boolean disable, short transport, boolean authenticate, AccessPolicyManager manager) {
        return new ServerQoPConfig(disable, transport, authenticate, manager);
    }
}
