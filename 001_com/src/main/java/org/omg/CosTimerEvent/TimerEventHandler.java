/*
 * The CORBA object reference type for a timer event handler, combining its operations with
 * CORBA::Object.
 */
package org.omg.CosTimerEvent;

public interface TimerEventHandler extends TimerEventHandlerOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
}
