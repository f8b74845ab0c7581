/*
 * Reference type joining FriendlyTime operations with the CosTime TimeService interface.
 */
package org.omg.FriendlyTime;

public interface TimeService extends TimeServiceOperations, org.omg.CosTime.TimeService, org.omg.CORBA.portable.IDLEntity
{
}
