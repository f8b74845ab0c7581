/*
 * Represents the three timer kinds (absolute, relative and periodic) as singleton objects that
 * from_int finds by their integer value.
 */
package org.omg.CosTimerEvent;

public class TimeType implements org.omg.CORBA.portable.IDLEntity
{
  private        int __value;
  private static int __size = 3;
  private static TimeType[] __array = new TimeType [__size];

  public static final int _TTAbsolute = 0;
  public static final TimeType TTAbsolute = new TimeType(_TTAbsolute);
  public static final int _TTRelative = 1;
  public static final TimeType TTRelative = new TimeType(_TTRelative);
  public static final int _TTPeriodic = 2;
  public static final TimeType TTPeriodic = new TimeType(_TTPeriodic);

  public int value ()
  {
    return __value;
  }

  public static TimeType from_int (int value)
  {
    // Values outside 0..2 throw BAD_PARAM; for example, 3 read from a stream fails here.
    if (value >= 0 && value < __size)
      return __array[value];
    else
      throw new org.omg.CORBA.BAD_PARAM ();
  }

  protected TimeType (int value)
  {
    __value = value;
    // Registers each instance at its own slot, which relies on __array being created before the
    // constants.
    __array[__value] = this;
  }
}
