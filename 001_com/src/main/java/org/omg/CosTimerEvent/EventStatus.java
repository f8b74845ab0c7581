/*
 * Represents the four CosTimerEvent event states as singleton objects indexed by their integer
 * value. from_int maps a wire value back to the same instance.
 */
package org.omg.CosTimerEvent;

public class EventStatus implements org.omg.CORBA.portable.IDLEntity
{
  private        int __value;
  private static int __size = 4;
  private static EventStatus[] __array = new EventStatus [__size];

  public static final int _ESTimeSet = 0;
  public static final EventStatus ESTimeSet = new EventStatus(_ESTimeSet);
  public static final int _ESTimeCleared = 1;
  public static final EventStatus ESTimeCleared = new EventStatus(_ESTimeCleared);
  public static final int _ESTriggered = 2;
  public static final EventStatus ESTriggered = new EventStatus(_ESTriggered);
  public static final int _ESFailedTrigger = 3;
  public static final EventStatus ESFailedTrigger = new EventStatus(_ESFailedTrigger);

  public int value ()
  {
    return __value;
  }

  public static EventStatus from_int (int value)
  {
    // Values outside 0..3 throw BAD_PARAM; for example, 4 read from a stream fails here.
    if (value >= 0 && value < __size)
      return __array[value];
    else
      throw new org.omg.CORBA.BAD_PARAM ();
  }

  protected EventStatus (int value)
  {
    __value = value;
    // Each instance registers itself at its value's slot; this works because __array is declared,
    // and so created, before the constants.
    __array[__value] = this;
  }
}
