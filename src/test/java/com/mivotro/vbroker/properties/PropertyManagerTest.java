/*
 * Tests PropertyManager over a Properties set: typed getters, setting versus adding keys, defaults
 * from a class resource, observers that are pushed values and owners that hold them. Each test
 * builds a fresh manager from pm(), so changes never carry over. Bean serves as observer and
 * owner; its setter's INITIALIZE for a negative timeout shows how a setter's failure reaches
 * setProperty.
 */
package com.mivotro.vbroker.properties;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.Properties;

import org.junit.Test;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.INITIALIZE;

public class PropertyManagerTest {

    public static class Bean {
        public int timeout = -1;
        public boolean secured;
        public String seen;

        public void setTimeout(int t) {
            // A negative timeout is refused here, and setProperty passes the exception on.
            if (t < 0) throw new INITIALIZE("negative");
            timeout = t;
        }
        public int getTimeout() { return timeout; }
        public void setSecured(boolean b) { secured = b; }
        public boolean isSecured() { return secured; }
        /**
         * A setter without the set prefix, named explicitly when registering.
         */
        public void remember(String s) { seen = s; }
    }

    static PropertyManager pm() {
        Properties p = new Properties();
        p.setProperty("test.pm.set", "given");
        // Spaces around 42 are trimmed; "4x" fails both as int and as boolean with BAD_PARAM.
        p.setProperty("test.pm.int", " 42 ");
        p.setProperty("test.pm.bad", "4x");
        p.setProperty("test.pm.flag", "TRUE");
        // A blank value counts as unset, so getInt with a default returns 5.
        p.setProperty("test.pm.blank", "");
        return new PropertyManager(p);
    }

    @Test
    public void parsing() {
        PropertyManager pm = pm();
        assertEquals(42, pm.getInt("test.pm.int"));
        assertEquals(5, pm.getInt("test.pm.blank", 5));
        assertEquals(0, pm.getInt("test.pm.unset"));
        assertTrue(pm.getBoolean("test.pm.flag"));
        assertTrue(pm.getBoolean("test.pm.unset", true));
        assertEquals("dflt", pm.getString("test.pm.unset", "dflt"));
        // A key not in the given set falls back to the system property.
        assertEquals(System.getProperty("java.version"), pm.getString("java.version"));
        try {
            pm.getInt("test.pm.bad");
            fail();
        } catch (BAD_PARAM expected) {
        }
        try {
            pm.getBoolean("test.pm.bad");
            fail();
        } catch (BAD_PARAM expected) {
        }
    }

    @Test
    public void setChangesKnownKeysAddDefinesWithoutOverwriting() {
        PropertyManager pm = pm();
        try {
            // setProperty only changes known keys; an unknown one throws BAD_PARAM.
            pm.setProperty("test.pm.new", "x");
            fail();
        } catch (BAD_PARAM expected) {
        }
        pm.addProperty("test.pm.new", "x");
        // A second add keeps the first value, "x".
        pm.addProperty("test.pm.new", "y");
        assertEquals("x", pm.getString("test.pm.new"));
        pm.setProperty("test.pm.new", "z");
        assertEquals("z", pm.getString("test.pm.new"));

        // The resource adds test.pm.fresh = 7 but leaves the given test.pm.set alone; the listing
        // of the prefix is sorted.
        pm.addProperties(getClass(), "defaults.properties");
        assertEquals("given", pm.getString("test.pm.set"));
        assertEquals(7, pm.getInt("test.pm.fresh"));
        assertEquals("[test.pm.bad, test.pm.blank, test.pm.flag, test.pm.fresh, test.pm.int, test.pm.new, test.pm.set]",
                     Collections.list(pm.propertyNames("test.pm.")).toString());
        try {
            pm.addProperties(getClass(), "missing.properties");
            fail();
        } catch (BAD_PARAM expected) {
        }
    }

    @Test
    public void observersGetTheCurrentAndEveryNewValue() {
        PropertyManager pm = pm();
        Bean bean = new Bean();
        pm.addProperty("test.obs.secured", "true");
        // Registering pushes the current value at once; each later set pushes the new one.
        pm.registerObserver(bean, "test.obs.secured");
        assertTrue(bean.secured);
        pm.setProperty("test.obs.secured", "false");
        assertFalse(bean.secured);

        // registering makes the key known; the explicit setter is used
        pm.registerObserver(bean, "test.obs.other", (short) 0, null, "remember");
        assertNull(bean.seen);
        // The key had no value at registration, so remember ran only now.
        pm.setProperty("test.obs.other", "v");
        assertEquals("v", bean.seen);

        try {
            // A key never added, registered without a setter name, throws BAD_PARAM.
            pm.registerObserver(bean, "test.obs.nothing");
            fail();
        } catch (BAD_PARAM expected) {
        }
    }

    @Test
    public void ownersKeepTheValue() {
        PropertyManager pm = pm();
        Bean bean = new Bean();
        pm.addProperty("test.own.timeout", "30");
        // The manager reads the owner's getter, so changing the field changes what getInt returns.
        pm.registerOwner(bean, "test.own.timeout", (short) 0);
        assertEquals(30, bean.timeout);
        bean.timeout = 12;
        assertEquals(12, pm.getInt("test.own.timeout"));
        pm.setProperty("test.own.timeout", "15");
        assertEquals(15, bean.timeout);
        try {
            // The setter refuses -1 and the stored value stays "15".
            pm.setProperty("test.own.timeout", "-1");
            fail();
        } catch (INITIALIZE expected) {
        }
        assertEquals("15", pm.getString("test.own.timeout"));
        try {
            // "ten" is not an int, so BAD_PARAM comes before the bean is called.
            pm.setProperty("test.own.timeout", "ten");
            fail();
        } catch (BAD_PARAM expected) {
        }
    }
}
