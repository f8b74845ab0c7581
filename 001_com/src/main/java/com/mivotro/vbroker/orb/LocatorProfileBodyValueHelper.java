/*
 * Builds once and caches the CORBA TypeCode of the LocatorProfileBodyValue valuetype and gives its
 * repository id.
 */
package com.mivotro.vbroker.orb;

import org.omg.CORBA.TCKind;
import org.omg.CORBA.ValueMember;

/** IDL: valuetype LocatorProfileBodyValue { public boolean byPOA; public string name, host; public sequence&lt;octet&gt; oid; }. */
public abstract class LocatorProfileBodyValueHelper {
    /**
     * Built on the first type() call and reused afterwards; since type() is synchronized,
     * concurrent first calls cannot build it twice.
     */
    private static org.omg.CORBA.TypeCode _type;

    public static String id() {
        return "IDL:VCORBA/LocatorProfileBodyValue:1.0";
    }

    public static synchronized org.omg.CORBA.TypeCode type() {
        if (_type == null) {
            // ORB.init() with no arguments returns the singleton ORB, used here only as a TypeCode
            // factory.
            org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();
            org.omg.CORBA.TypeCode string = orb.get_primitive_tc(TCKind.tk_string);
            // Members are listed as byPOA, name, host, oid, the order in which values of this type
            // are marshalled; each names this type's id as its defining type.
            ValueMember[] members = {
                new ValueMember("byPOA", "", id(), "1.0", orb.get_primitive_tc(TCKind.tk_boolean), null, org.omg.CORBA.PUBLIC_MEMBER.value),
                new ValueMember("name", "", id(), "1.0", string, null, org.omg.CORBA.PUBLIC_MEMBER.value),
                new ValueMember("host", "", id(), "1.0", string, null, org.omg.CORBA.PUBLIC_MEMBER.value),
                new ValueMember("oid", "", id(), "1.0", org.omg.CORBA.OctetSeqHelper.type(), null, org.omg.CORBA.PUBLIC_MEMBER.value) };
            // VM_NONE with a null concrete base declares a plain valuetype with no modifier and no
            // base type.
            _type = orb.create_value_tc(id(), "LocatorProfileBodyValue", org.omg.CORBA.VM_NONE.value, null, members);
        }
        return _type;
    }
}
