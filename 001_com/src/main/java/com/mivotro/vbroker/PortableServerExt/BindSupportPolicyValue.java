package com.mivotro.vbroker.PortableServerExt;

/**
 * IDL: enum BindSupportPolicyValue { BY_INSTANCE, BY_POA }; the value of the bind support policy
 * (type 0x56495301): whether a POA's objects are found by bind one by one or through the POA.
 */
public class BindSupportPolicyValue implements org.omg.CORBA.portable.IDLEntity {
    public static final int _BY_INSTANCE = 0;
    public static final int _BY_POA = 1;
    public static final BindSupportPolicyValue BY_INSTANCE = new BindSupportPolicyValue(_BY_INSTANCE);
    public static final BindSupportPolicyValue BY_POA = new BindSupportPolicyValue(_BY_POA);

    private final int _value;

    protected BindSupportPolicyValue(int value) {
        _value = value;
    }

    public int value() {
        return _value;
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
