package com.mivotro.vbroker.IOP;

/** Makes the value of a tagged component read from an IOR; registered per tag with the EntityRegistry. */
public interface ComponentValueFactory {
    ComponentValue create(TaggedComponent component);
}
