/*
 * CORBA reference type joining the current_time operation with CORBA.Object.
 */
package org.omg.FriendlyTime;

public interface TimeI extends TimeIOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
}
