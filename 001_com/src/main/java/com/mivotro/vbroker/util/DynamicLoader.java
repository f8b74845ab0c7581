package com.mivotro.vbroker.util;

/** A part of the program loaded by class name when it is needed. */
public abstract class DynamicLoader {
    public static DynamicLoader getInstance(String className) throws Exception {
        return (DynamicLoader) Class.forName(className).getDeclaredConstructor().newInstance();
    }
}
