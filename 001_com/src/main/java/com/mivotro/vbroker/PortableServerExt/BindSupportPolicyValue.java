package com.mivotro.vbroker.PortableServerExt;

/**
 * The value of a BindSupportPolicy (IDL enum): objects of the POA are registered for bind one by
 * one (BY_INSTANCE) or through their POA (BY_POA).
 */
public final class BindSupportPolicyValue implements org.omg.CORBA.portable.IDLEntity {

    public static final int _BY_INSTANCE = 0;
    public static final int _BY_POA = 1;

    public static final BindSupportPolicyValue BY_INSTANCE = new BindSupportPolicyValue(_BY_INSTANCE);
    public static final BindSupportPolicyValue BY_POA = new BindSupportPolicyValue(_BY_POA);

    private final int __value;

    private BindSupportPolicyValue(int value) {
        __value = value;
    }

    public int value() {
        return __value;
    }

    public static BindSupportPolicyValue from_int(int value) {
        switch (value) {
        case _BY_INSTANCE:
            return BY_INSTANCE;
        case _BY_POA:
            return BY_POA;
        default:
            throw new org.omg.CORBA.BAD_PARAM();
        }
    }
}
