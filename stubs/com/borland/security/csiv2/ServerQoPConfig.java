// Stand-in for the outside CSIv2 security service's ServerQoPConfig (not available here): the
// quality of protection a server asks for, kept as given.
package com.borland.security.csiv2;

public final class ServerQoPConfig {
    public boolean disable;
    public short transport;
    public boolean authenticate;
    public AccessPolicyManager accessPolicyManager;

    public ServerQoPConfig(boolean disable, short transport, boolean authenticate, AccessPolicyManager accessPolicyManager) {
        this.disable = disable;
        this.transport = transport;
        this.authenticate = authenticate;
        this.accessPolicyManager = accessPolicyManager;
    }
}
