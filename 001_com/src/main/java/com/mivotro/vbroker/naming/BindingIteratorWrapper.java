/*
 * Hands a fixed array of bindings to a client one at a time or in batches, walking from the last
 * element toward the first. A single counter of remaining items tracks progress, and every method
 * is synchronized so concurrent calls never hand out the same element twice. destroy removes the
 * servant from its POA.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.util.VBLogLevel;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CosNaming.Binding;
import org.omg.CosNaming.BindingHolder;
import org.omg.CosNaming.BindingIteratorOperations;
import org.omg.CosNaming.BindingIteratorPOA;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.BindingType;
import org.omg.CosNaming.NameComponent;

/**
 * Implementation of IDL:omg.org/CosNaming/BindingIterator:1.0
 *
 * The servants mainly work with copies of the data, that the actual objects are
 * referring to. This means that if the contexts internal state was to change
 * during the creation of the copied data, it would not affect the data already present
 * in the servants.
 *
 *
 */
class BindingIteratorWrapper extends BindingIteratorPOA
{
   private Binding [] _bindings;
   private int _itemsLeft;
   private BindingIteratorOperations delegate;

   /**
    * A null array is treated as empty, so every call reports exhaustion.
    */
   BindingIteratorWrapper (Binding [] b, BindingIteratorOperations operations)
   {
      super();
      _bindings  = b;
      if (b == null) {
         _itemsLeft = 0;
      } else {
         _itemsLeft = _bindings.length;
      }
      delegate   = operations;
   }

   public synchronized boolean next_one (BindingHolder b)
   {
      if ((LOG._logger != null) &&
                               (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
          LOG._logger.debug("BindingIteratorWrapper.next_one: Entering "); }

      if ((LOG._logger != null) &&
                               (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
        LOG._logger.debug("BindingIteratorWrapper.next_one: itemsLeft = " + _itemsLeft); }

      if (b == null) {
         throw new BAD_PARAM();
      }

      // Elements come out in reverse order. With three bindings, successive calls return index 2,
      // then 1, then 0.
      if (_itemsLeft > 0) {
         --_itemsLeft;
         b.value      = _bindings[_itemsLeft];
         return true;
      }

      // Once exhausted, the holder gets an empty-named nobject binding rather than being left
      // unset.
      b.value      = new Binding (new NameComponent [0], BindingType.nobject);

      if ((LOG._logger != null) &&
                               (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
          LOG._logger.debug("BindingIteratorWrapper.next_one: Leaving"); }
      return false;
   }

   public synchronized boolean next_n (int how_many, BindingListHolder b)
   {
     if ((LOG._logger != null) &&
                              (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
         LOG._logger.debug("BindingIteratorWrapper.next_n: Entering "); }

     if ((LOG._logger != null) &&
                               (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
        LOG._logger.debug("BindingIteratorWrapper.next_n: itemsLeft = " + _itemsLeft); }

      // A null holder or a non-positive count is rejected even after exhaustion.
      if ((b == null) || (how_many <= 0)) {
       throw new BAD_PARAM();
      }

      if (_itemsLeft == 0) {
         b.value = new Binding [0];
       return false;
      }

      // Example: with 5 left and how_many 3, this returns indices 4, 3, 2 and leaves 2. The next
      // call returns 1 and 0, still with true, and a third call returns an empty array and false.
      int amount = _itemsLeft < how_many ? _itemsLeft : how_many;
      b.value = new Binding [amount];

      for (int i = 0; i < amount; i++) {
           --_itemsLeft;
           b.value [i] = _bindings [_itemsLeft];
      }

     if ((LOG._logger != null) &&
                              (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
         LOG._logger.debug("BindingIteratorWrapper.next_n: Leaving"); }
      return true;
   }

   public synchronized void destroy ()
   {
     if ((LOG._logger != null) &&
                              (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
         LOG._logger.debug("BindingIteratorWrapper.destroy: Entering");
                 }

   try {
      // Deactivation failures are printed locally and not raised to the client.
      _poa ().deactivate_object(_poa ().servant_to_id (this));
   }
     catch (Exception e)
         {
              System.err.println(" Destroy operation fails! ");

              e.printStackTrace();
         }
     if ((LOG._logger != null) &&
                              (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
         LOG._logger.debug("BindingIteratorWrapper.destroy: Leaving");
                 }
   }
}
