/*
 * Converts between stringified names and NameComponent arrays and builds corbaname URLs. to_name
 * scans characters while switching a cur buffer between id and kind, closing a component at each
 * unescaped '/' through component, which rejects empty parts. to_string escapes with escape and
 * writes the empty component as '.'. to_url checks the address, validates the name with to_name,
 * then percent-encodes the name's UTF-8 bytes.
 */
package com.mivotro.vbroker.naming;

import java.util.ArrayList;

import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextExtPackage.InvalidAddress;
import org.omg.CosNaming.NamingContextPackage.InvalidName;

/**
 * The stringified names of CosNaming (NamingContextExt to_name/to_string/to_url): components
 * separated by '/', id and kind by '.', and '\' escaping any of '/', '.', '\'. "a.b/c" is
 * {("a","b"),("c","")}; "." alone is the empty id with the empty kind.
 */
public class NamingUtil {

    public static NameComponent[] to_name(String sn) throws InvalidName {
        if (sn == null || sn.length() == 0)
            throw new InvalidName();
        ArrayList components = new ArrayList();
        StringBuffer id = new StringBuffer();
        StringBuffer kind = null;
        // cur is the buffer receiving characters: id until an unescaped '.', then kind.
        StringBuffer cur = id;
        for (int i = 0; i < sn.length(); i++) {
            char c = sn.charAt(i);
            // A backslash copies the next character literally; a lone backslash at the end is
            // invalid.
            if (c == '\\') {
                if (++i == sn.length())
                    throw new InvalidName();
                cur.append(sn.charAt(i));
            } else if (c == '.') {
                // A second unescaped '.' in one component, as in "a.b.c", is invalid.
                if (kind != null)
                    throw new InvalidName();
                kind = new StringBuffer();
                cur = kind;
            } else if (c == '/') {
                // Resetting kind to null records that the next component has seen no '.' yet.
                components.add(component(id, kind));
                id = new StringBuffer();
                kind = null;
                cur = id;
            } else {
                cur.append(c);
            }
        }
        // The last component has no closing '/', so it is added here; a trailing '/' leaves an
        // empty component and fails.
        components.add(component(id, kind));
        return (NameComponent[]) components.toArray(new NameComponent[components.size()]);
    }

    private static NameComponent component(StringBuffer id, StringBuffer kind) throws InvalidName {
        // "" (as in "a//b") and "x." are not names; "." is the empty id and kind.
        if (id.length() == 0 && kind == null)
            throw new InvalidName();
        // An empty id with a nonempty kind, as in ".b", passes both checks and gives ("", "b").
        if (kind != null && kind.length() == 0 && id.length() != 0)
            throw new InvalidName();
        return new NameComponent(id.toString(), kind == null ? "" : kind.toString());
    }

    public static String to_string(NameComponent[] n) throws InvalidName {
        if (n == null || n.length == 0)
            throw new InvalidName();
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < n.length; i++) {
            if (n[i] == null || n[i].id == null || n[i].kind == null)
                throw new InvalidName();
            if (i > 0)
                b.append('/');
            // Writing '.' for an empty id and kind mirrors to_name, so ("", "") round-trips.
            if (n[i].id.length() == 0 && n[i].kind.length() == 0) {
                b.append('.');
                continue;
            }
            escape(b, n[i].id);
            // An empty kind is omitted, so ("c", "") becomes "c", not "c.".
            if (n[i].kind.length() != 0) {
                b.append('.');
                escape(b, n[i].kind);
            }
        }
        return b.toString();
    }

    private static void escape(StringBuffer b, String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '/' || c == '.' || c == '\\')
                b.append('\\');
            b.append(c);
        }
    }

    /** corbaname:&lt;addr&gt;#&lt;sn&gt;, sn with the characters a URL does not allow %-escaped. */
    public static String to_url(String addr, String sn) throws InvalidAddress, InvalidName {
        // A '#' in addr would be read as the start of the name part, so it is refused.
        if (addr == null || addr.length() == 0 || addr.indexOf('#') >= 0)
            throw new InvalidAddress();
        // Called only to throw InvalidName for a malformed sn; its result is unused.
        to_name(sn);
        StringBuffer b = new StringBuffer("corbaname:").append(addr).append('#');
        // Encoding works per UTF-8 byte, so a non-ASCII character becomes several %XX groups.
        byte[] bytes = sn.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff turns the signed byte into 0-255 so c >> 4 indexes the hex digits
            // correctly; a space, 32, becomes "%20".
            int c = bytes[i] & 0xff;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || ";/:?@&=+$,-_.!~*'()".indexOf(c) >= 0)
                b.append((char) c);
            else
                b.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
        }
        return b.toString();
    }
}
