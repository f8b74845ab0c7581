/*
 * Models the GIOP reply status as a closed set of four shared instances, each holding its code 0
 * to 3. from_int maps a code read from the wire back to its shared instance, and toString gives
 * the IDL name for that code.
 */
package com.mivotro.vbroker.GIOP;

/** IDL: enum ReplyStatusType { NO_EXCEPTION, USER_EXCEPTION, SYSTEM_EXCEPTION, LOCATION_FORWARD }; */
public final class ReplyStatusType implements org.omg.CORBA.portable.IDLEntity {
    public static final int _NO_EXCEPTION = 0;
    public static final int _USER_EXCEPTION = 1;
    public static final int _SYSTEM_EXCEPTION = 2;
    public static final int _LOCATION_FORWARD = 3;
    public static final ReplyStatusType NO_EXCEPTION = new ReplyStatusType(_NO_EXCEPTION);
    public static final ReplyStatusType USER_EXCEPTION = new ReplyStatusType(_USER_EXCEPTION);
    public static final ReplyStatusType SYSTEM_EXCEPTION = new ReplyStatusType(_SYSTEM_EXCEPTION);
    public static final ReplyStatusType LOCATION_FORWARD = new ReplyStatusType(_LOCATION_FORWARD);
    /**
     * _values and _names are indexed by the code, so their order must follow the _X constants.
     */
    private static final ReplyStatusType[] _values = { NO_EXCEPTION, USER_EXCEPTION, SYSTEM_EXCEPTION, LOCATION_FORWARD };
    static final String[] _names = { "NO_EXCEPTION", "USER_EXCEPTION", "SYSTEM_EXCEPTION", "LOCATION_FORWARD" };

    private final int _value;

    private ReplyStatusType(int value) {
        _value = value;
    }

    public int value() {
        return _value;
    }

    public static ReplyStatusType from_int(int value) {
        // Any code outside 0 to 3, for example 4, raises BAD_PARAM instead of an array index
        // error.
        if (value < 0 || value >= _values.length) {
            throw new org.omg.CORBA.BAD_PARAM();
        }
        return _values[value];
    }

    public String toString() {
        return _names[_value];
    }
}
