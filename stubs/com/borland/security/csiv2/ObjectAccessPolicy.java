// Stand-in for the outside CSIv2 security service's ObjectAccessPolicy (not available here): the
// roles a servant's operation requires and the role it runs as.
package com.borland.security.csiv2;

public interface ObjectAccessPolicy {
    String[] getRequiredRoles(String method);

    String getRunAsRole(String method);
}
