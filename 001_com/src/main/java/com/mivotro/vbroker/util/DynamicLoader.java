package com.mivotro.vbroker.util;

/**
 * Base of the parts loaded by class name.
 */
public abstract class DynamicLoader {

    /** A new instance of the named DynamicLoader class. */
    public static DynamicLoader getInstance(String className) throws Exception {
        return (DynamicLoader) Class.forName(className).getDeclaredConstructor().newInstance();
    }
}
