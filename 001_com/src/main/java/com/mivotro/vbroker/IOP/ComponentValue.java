package com.mivotro.vbroker.IOP;

/** A tagged component of an IOR profile as a value: its tag, its encoding and a copy. */
public interface ComponentValue extends org.omg.CORBA.portable.ValueBase {
    int tag();

    boolean matchesTemplate(ComponentValue template);

    TaggedComponent toTaggedComponent();

    String prettyPrint();

    ComponentValue copy();
}
