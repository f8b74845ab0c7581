/*
 * Holds a fixed-point number as an int value with a digit count and a scale; negation flips only
 * the value's sign, leaving digits and scale unchanged.
 */
package com.mivotro.vbroker.compiler.util;

public final class FixedValue
{
    int _value;
    int _digits;
    short _scale;

    // the digits string is ignored
    public FixedValue(String digits)
    {
    }

    /**
     * Stores the three parts as given, with no range checks between them.
     */
    public FixedValue(int value, int digits, short scale)
    {
		_value = value;
		_digits = digits;
		_scale = scale;
    }

    public void add(FixedValue other)
    {
		throw new RuntimeException("not implemented");
    }

    public void sub(FixedValue other)
    {
		throw new RuntimeException("not implemented");
    }

    public void mul(FixedValue other)
    {
		throw new RuntimeException("not implemented");
    }

    public void div(FixedValue other)
    {
		throw new RuntimeException("not implemented");
    }

    public void unaryMinus()
    {
		_value = -_value;
    }
} // End class FixedValue.
