package com.mivotro.vbroker.IOP;

import java.util.Hashtable;

/** The ORB's registry of the factories that turn tagged components of a tag into values. */
public class EntityRegistry {
    private final Hashtable _componentFactories = new Hashtable();

    public void registerComponentFactory(int tag, ComponentValueFactory factory) {
        _componentFactories.put(new Integer(tag), factory);
    }
}
