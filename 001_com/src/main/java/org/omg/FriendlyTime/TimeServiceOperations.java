/*
 * Extends the CosTime operations with one that returns a TimeI reference.
 */
package org.omg.FriendlyTime;

public interface TimeServiceOperations extends org.omg.CosTime.TimeServiceOperations
{
  org.omg.FriendlyTime.TimeI time ();
}
