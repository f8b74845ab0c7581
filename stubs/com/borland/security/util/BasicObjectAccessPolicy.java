// Stand-in for the outside security service's BasicObjectAccessPolicy (not available here): the
// roles an operation requires, read from properties "<key>=<role> <role>...", falling back to the
// "all" entry.
package com.borland.security.util;

import java.util.Properties;
import java.util.StringTokenizer;

public class BasicObjectAccessPolicy {
    private final Properties _roles;

    public BasicObjectAccessPolicy(Properties roles, String domain) {
        _roles = roles;
    }

    public String[] getRequiredRoles(String key) {
        String value = _roles.getProperty(key, _roles.getProperty("all", ""));
        StringTokenizer st = new StringTokenizer(value);
        String[] roles = new String[st.countTokens()];
        for (int i = 0; i < roles.length; i++)
            roles[i] = st.nextToken();
        return roles;
    }
}
