package com.mivotro.vbroker.properties;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.Vector;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.INTERNAL;

/**
 * The ORB's properties: the JVM system properties, overlaid by the properties given to ORB.init,
 * plus the defaults components add later.
 * <p>
 * A key is known once it has a value or an owner or observer. setProperty changes only known
 * keys; addProperty and addProperties define keys and never overwrite a value already there.
 * <p>
 * Observers and owners are beans: the last dotted part of the key names the attribute, so
 * "vbroker.orb.gcTimeout" is read by getGcTimeout (or isGcTimeout) and written by setGcTimeout.
 * The setter's parameter type (String, int, long, short or boolean) decides how the text is
 * converted. An observer is told every new value, and the current one when it registers. An
 * owner keeps the value itself: it gets the current value when it registers, and getString reads
 * its getter from then on.
 */
public class PropertyManager {

    private final Map<String, String> _values = new HashMap<String, String>();
    private final Map<String, Vector<Binding>> _observers = new HashMap<String, Vector<Binding>>();
    private final Map<String, Binding> _owners = new HashMap<String, Binding>();

    public PropertyManager(Properties orbProperties) {
        copy(System.getProperties());
        if (orbProperties != null) {
            copy(orbProperties);
        }
    }

    private void copy(Properties props) {
        for (String key : props.stringPropertyNames()) {
            _values.put(key, props.getProperty(key));
        }
    }

    public synchronized String getString(String key) {
        Binding owner = _owners.get(key);
        if (owner != null && owner.getter != null) {
            Object value = owner.get();
            return value == null ? null : value.toString();
        }
        return _values.get(key);
    }

    public String getString(String key, String defaultValue) {
        String value = getString(key);
        return value == null ? defaultValue : value;
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    /**
     * An unset or blank value gives defaultValue; a value that is not a number throws BAD_PARAM.
     */
    public int getInt(String key, int defaultValue) {
        String value = getString(key);
        if (value == null || value.trim().length() == 0) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new BAD_PARAM("property " + key + " is not an integer: " + value);
        }
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    /**
     * "true" and "false" in any case; unset or blank gives defaultValue, anything else throws
     * BAD_PARAM.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key);
        if (value == null || value.trim().length() == 0) {
            return defaultValue;
        }
        return toBoolean(key, value);
    }

    private static boolean toBoolean(String key, String value) {
        String s = value.trim();
        if (s.equalsIgnoreCase("true")) {
            return true;
        }
        if (s.equalsIgnoreCase("false")) {
            return false;
        }
        throw new BAD_PARAM("property " + key + " is not a boolean: " + value);
    }

    /**
     * Changes a known property and tells its owner and observers. An unknown key throws
     * BAD_PARAM; use addProperty to define it.
     */
    public synchronized void setProperty(String key, String value) {
        if (!_values.containsKey(key) && !_owners.containsKey(key) && !_observers.containsKey(key)) {
            throw new BAD_PARAM("unknown property " + key);
        }
        store(key, value);
    }

    /**
     * Defines a property with the given value, unless it already has one.
     */
    public synchronized void addProperty(String key, String value) {
        if (getString(key) == null) {
            store(key, value);
        }
    }

    /**
     * Adds the properties of a resource found beside the given class, as addProperty does, so
     * values already set win over the resource's defaults. A missing resource throws BAD_PARAM.
     */
    public void addProperties(Class base, String resource) {
        Properties defaults = new Properties();
        InputStream in = base.getResourceAsStream(resource);
        if (in == null) {
            throw new BAD_PARAM("property resource " + resource + " not found beside " + base.getName());
        }
        try {
            try {
                defaults.load(in);
            } finally {
                in.close();
            }
        } catch (java.io.IOException e) {
            throw new BAD_PARAM("cannot read property resource " + resource + ": " + e.getMessage());
        }
        for (String key : defaults.stringPropertyNames()) {
            addProperty(key, defaults.getProperty(key));
        }
    }

    /**
     * The names of all properties with a value or an owner that start with prefix (all of them
     * when prefix is null), sorted.
     */
    public synchronized Enumeration propertyNames(String prefix) {
        TreeSet<String> names = new TreeSet<String>();
        for (String key : _values.keySet()) {
            if (prefix == null || key.startsWith(prefix)) {
                names.add(key);
            }
        }
        for (String key : _owners.keySet()) {
            if (prefix == null || key.startsWith(prefix)) {
                names.add(key);
            }
        }
        return Collections.enumeration(names);
    }

    public void registerObserver(Object observer, String key) {
        registerObserver(observer, key, (short) 0, null, null);
    }

    public void registerObserver(Object observer, String key, short type) {
        registerObserver(observer, key, type, null, null);
    }

    /**
     * getter and setter name the observer's methods; null selects the bean names derived from the
     * key. The type code is accepted from callers but does not change how the observer is served.
     * A setter the observer does not have throws BAD_PARAM.
     */
    public synchronized void registerObserver(Object observer, String key, short type, String getter, String setter) {
        Binding binding = new Binding(observer, key, getter, setter);
        Vector<Binding> list = _observers.get(key);
        if (list == null) {
            list = new Vector<Binding>();
            _observers.put(key, list);
        }
        list.addElement(binding);
        String value = getString(key);
        if (value != null) {
            binding.set(value);
        }
    }

    /**
     * Makes owner the keeper of the property. A value already set is handed to it first. The type
     * code is accepted from callers but does not change how the owner is served.
     */
    public synchronized void registerOwner(Object owner, String key, short type) {
        Binding binding = new Binding(owner, key, null, null);
        String value = _values.get(key);
        if (value != null) {
            binding.set(value);
        }
        _owners.put(key, binding);
    }

    private void store(String key, String value) {
        Binding owner = _owners.get(key);
        if (owner != null) {
            owner.set(value);
        }
        _values.put(key, value);
        Vector<Binding> list = _observers.get(key);
        if (list != null) {
            for (Iterator<Binding> i = list.iterator(); i.hasNext(); ) {
                i.next().set(value);
            }
        }
    }

    /** One observer or owner of one key, with its accessor methods. */
    private static final class Binding {
        final Object target;
        final String key;
        final Method getter;
        final Method setter;

        Binding(Object target, String key, String getterName, String setterName) {
            this.target = target;
            this.key = key;
            String attr = key.substring(key.lastIndexOf('.') + 1);
            if (attr.length() > 0) {
                attr = Character.toUpperCase(attr.charAt(0)) + attr.substring(1);
            }
            String setName = setterName != null ? setterName : "set" + attr;
            Method set = null;
            for (Method m : target.getClass().getMethods()) {
                if (m.getName().equals(setName) && m.getParameterTypes().length == 1) {
                    set = m;
                    break;
                }
            }
            if (set == null) {
                throw new BAD_PARAM("no method " + setName + " for property " + key
                                    + " in " + target.getClass().getName());
            }
            setter = set;
            Method get = null;
            String[] getNames = getterName != null ? new String[] { getterName }
                                                   : new String[] { "get" + attr, "is" + attr };
            for (int i = 0; i < getNames.length && get == null; i++) {
                try {
                    get = target.getClass().getMethod(getNames[i]);
                } catch (NoSuchMethodException e) {
                }
            }
            getter = get;
        }

        Object get() {
            return invoke(getter);
        }

        void set(String value) {
            Class type = setter.getParameterTypes()[0];
            Object arg;
            try {
                if (type == int.class || type == Integer.class) {
                    arg = Integer.valueOf(value.trim());
                } else if (type == long.class || type == Long.class) {
                    arg = Long.valueOf(value.trim());
                } else if (type == short.class || type == Short.class) {
                    arg = Short.valueOf(value.trim());
                } else if (type == boolean.class || type == Boolean.class) {
                    arg = Boolean.valueOf(toBoolean(key, value));
                } else {
                    arg = value;
                }
            } catch (NumberFormatException e) {
                throw new BAD_PARAM("property " + key + " is not a number: " + value);
            }
            invoke(setter, arg);
        }

        private Object invoke(Method m, Object... args) {
            try {
                // the target class may be package-private
                m.setAccessible(true);
                return m.invoke(target, args);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new INTERNAL("property " + key + ": " + cause);
            } catch (IllegalAccessException e) {
                throw new INTERNAL("property " + key + ": " + e);
            }
        }
    }
}
