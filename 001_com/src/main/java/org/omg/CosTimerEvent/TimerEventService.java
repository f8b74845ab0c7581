/*
 * The CORBA object reference type for the timer event service, combining its operations with
 * CORBA::Object.
 */
package org.omg.CosTimerEvent;

public interface TimerEventService extends TimerEventServiceOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
}
