/*
 * Parses the naming servers' names and addresses from properties into a name-to-Address table,
 * rejecting missing properties, count mismatches and bad host:port entries with BAD_PARAM.
 * parseServerNamesAndAddresses splits the names on ':' and the address and proxy lists on ';',
 * pairs them by position, and builds each Address through host and port, which validate each
 * entry.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.properties.PropertyManager;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.omg.CORBA.BAD_PARAM;

/**
 * Checks and parses the naming servers' addresses for the master/slave and cluster modes:
 * vbroker.naming.serverNames lists the servers ("ns1:ns2"), vbroker.naming.serverAddresses their
 * addresses in the same order ("host1:port1;host2:port2"), and with vbroker.naming.proxyEnable
 * vbroker.naming.serverProxyAddresses the proxies' addresses the same way.
 */
class NSUtil {

    /**
     * One server's address; proxyHost and proxyPort stay null and 0 unless proxies are enabled.
     */
    static class Address {
        String host;
        int port;
        String proxyHost;
        int proxyPort;
    }

    /**
     * Carries the ordered name list out of parseServerNamesAndAddresses, since the returned
     * Hashtable keeps no order.
     */
    static final class ServerNamesHolder {
        Vector serverNames;
    }

    static void validateName(String value, String property) {
        // Blank means null or only whitespace.
        if (value == null || value.trim().length() == 0)
            throw new BAD_PARAM("Property " + property + " is not set");
    }

    static void validatePort(int value, String property) {
        // Accepts 1 to 65535; 0 is rejected, so a configured port can never mean any free port.
        if (value <= 0 || value > 65535)
            throw new BAD_PARAM("Property " + property + " is not a valid port: " + value);
    }

    /** Server name to Address; the names in their configured order go to holder.serverNames. */
    static Hashtable parseServerNamesAndAddresses(PropertyManager pm, ServerNamesHolder holder) {
        String names = pm.getString("vbroker.naming.serverNames");
        String addresses = pm.getString("vbroker.naming.serverAddresses");
        validateName(names, "vbroker.naming.serverNames");
        validateName(addresses, "vbroker.naming.serverAddresses");
        // Proxy addresses are read only when vbroker.naming.proxyEnable is 1; otherwise proxies
        // stays null and no proxy fields are set.
        String proxies = pm.getInt("vbroker.naming.proxyEnable", 0) == 1 ? pm.getString("vbroker.naming.serverProxyAddresses") : null;

        holder.serverNames = new Vector();
        // StringTokenizer skips empty tokens, so "ns1::ns2" gives two names, while split(";")
        // below keeps inner empty entries, which then fail in host.
        StringTokenizer st = new StringTokenizer(names, ":");
        while (st.hasMoreTokens())
            holder.serverNames.addElement(st.nextToken().trim());
        String[] addr = addresses.split(";");
        String[] proxy = proxies == null ? null : proxies.split(";");
        // Example: names "ns1:ns2" with addresses "h1:900" gives 1 address against 2 names and
        // throws; with proxies on, their count must match as well.
        if (addr.length != holder.serverNames.size() || (proxy != null && proxy.length != addr.length))
            throw new BAD_PARAM("vbroker.naming.serverNames and vbroker.naming.serverAddresses do not match");

        Hashtable table = new Hashtable();
        for (int i = 0; i < addr.length; i++) {
            Address a = new Address();
            a.host = host(addr[i]);
            a.port = port(addr[i], "vbroker.naming.serverAddresses");
            if (proxy != null) {
                a.proxyHost = host(proxy[i]);
                a.proxyPort = port(proxy[i], "vbroker.naming.serverProxyAddresses");
            }
            // Keys are the trimmed names; a duplicate name overwrites the earlier Address while
            // serverNames keeps both entries.
            table.put(holder.serverNames.elementAt(i), a);
        }
        return table;
    }

    private static String host(String address) {
        // The last colon splits host from port, so "h:x:900" gives host "h:x"; no colon, or one at
        // index 0, means no host.
        int colon = address.lastIndexOf(':');
        if (colon <= 0)
            throw new BAD_PARAM("Not a host:port address: " + address);
        return address.substring(0, colon).trim();
    }

    private static int port(String address, String property) {
        int port;
        try {
            // With no colon, lastIndexOf gives -1 and the whole string would be parsed, but host
            // runs first for each entry and has already rejected it.
            port = Integer.parseInt(address.substring(address.lastIndexOf(':') + 1).trim());
        } catch (NumberFormatException e) {
            throw new BAD_PARAM("Not a host:port address: " + address);
        }
        validatePort(port, property);
        return port;
    }
}
