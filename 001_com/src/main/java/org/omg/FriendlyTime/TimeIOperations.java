/*
 * Declares the single operation of TimeI, which returns a String.
 */
package org.omg.FriendlyTime;

public interface TimeIOperations
{
  String current_time ();
}
