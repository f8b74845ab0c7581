/*
 * Tracks the request-processing state of a group of POAs and pushes each change to all of them. A
 * manager starts in HOLDING; activate, hold_requests and discard_requests switch among ACTIVE,
 * HOLDING and DISCARDING, while INACTIVE is final, since the first three then throw
 * AdapterInactive and deactivate just returns. Every change goes through updateAllPOAs, which
 * notifies an optional IOR interceptor and then calls setState on each POA; with
 * wait_for_completion the call then blocks until each POA's activation count reaches zero. When
 * its last POA is removed, the manager turns INACTIVE and unregisters itself from its factory.
 */
package com.mivotro.vbroker.poa;

import com.mivotro.vbroker.orb.DelegateImpl;
import com.mivotro.vbroker.orb.ObjectImpl;
import com.mivotro.vbroker.orb.ServerThreadInfo;

import java.util.Enumeration;
import java.util.Vector;

import org.omg.CORBA.BAD_INV_ORDER;
import org.omg.CORBA.CompletionStatus;
import org.omg.PortableInterceptor.IORInterceptor_3_0;
import org.omg.PortableServer.POAManager;
import org.omg.PortableServer.POAManagerPackage.AdapterInactive;
import org.omg.PortableServer.POAManagerPackage.State;

public class POAManagerImpl
  extends ObjectImpl
  implements POAManager {
  /**
   * Static counter shared by all instances; create_unique_id returns its current value and then
   * increments it, so successive calls give "VisiBroker:POAManager_0", then
   * "VisiBroker:POAManager_1".
   */
  private static int _id = 0;
  private String _uniqueId = new String();

  private Vector _poas = new Vector();
  private State _state = State.HOLDING;

  /**
   * Assigned from outside this class; while it is non-null, updateAllPOAs reports every state
   * change to it.
   */
  public IORInterceptor_3_0 _pi_iorInterceptor = null;

  /*
    package */ POAManagerImpl(String id) {
    super();

    _uniqueId = id;
    DelegateImpl lClDel = new DelegateImpl(true);
    this._set_delegate(lClDel);
  }

  /*
    package */ POAManagerImpl(POAImpl poa) {
    super();
    // Managers built this way take their id from the counter rather than from a caller, and the
    // given POA is stored directly without going through add.
    _uniqueId = create_unique_id();
    _poas.addElement(poa);
    DelegateImpl lClDel = new DelegateImpl(true);
    this._set_delegate(lClDel);
  }

  public String create_unique_id() {
    return  "VisiBroker:POAManager_" + _id++;
  }

  public String get_id() {
    return _uniqueId;
  }

  synchronized final int add(POAImpl poa) {
    _poas.addElement(poa);
    // The state is read under the same lock as the insertion, so the caller gets the state in
    // force at the moment the POA joined.
    return _state.value();
  }

  synchronized final void remove(POAImpl poa) {
    _poas.removeElement(poa);
    // An empty manager goes INACTIVE, and because the factory is reached through the departing
    // POA, that POA must still answer the_POAManagerFactory at this point.
    if (_poas.size() == 0) {
      _state = State.INACTIVE;
      POAManagerFactoryImpl poamf = (POAManagerFactoryImpl) poa.the_POAManagerFactory();
      poamf.remove(this);
    }
  }

  final private void updateAllPOAs() {
    Enumeration e = _poas.elements();
    // The state value is read once before the loop, so the interceptor and every POA receive the
    // same value.
    int aData = _state.value();

    // call the IORInterceptor to notify it of
    // the POAManager state change...

    if (_pi_iorInterceptor != null) {
      _pi_iorInterceptor.adapter_manager_state_changed(new String("0"), (short)aData);
    }

    while (e.hasMoreElements()) {
      POAImpl poa = (POAImpl) e.nextElement();
      poa.setState(aData);
    }
  }

  synchronized public void activate() throws AdapterInactive {
    if (_state == State.INACTIVE) {
      throw new AdapterInactive();
    }
    else {
      _state = State.ACTIVE;
      updateAllPOAs();
    }
  }

  synchronized public void hold_requests(boolean wait_for_completion)
    throws AdapterInactive {
    if (_state == State.INACTIVE) {
      throw new AdapterInactive();
    }
    else {
      if (wait_for_completion) {
        // waiting from inside a request served by this manager would never finish
        ServerThreadInfo stInfo = ServerThreadInfo.getCurrentThreadInfo();
	    if (stInfo != null) {
          POAManager myPM = stInfo.getAR().poa.the_POAManager();
          if (((POAManagerImpl)myPM).equals(this)) {
         	throw new BAD_INV_ORDER(1330446339, CompletionStatus.COMPLETED_NO); 
          }
	    }
      }
      // The new state is set and pushed to the POAs before any waiting, and the wait only watches
      // requests already counted by each POA.
      _state = State.HOLDING;
      updateAllPOAs();
      if (wait_for_completion) {
        waitForCompletion();
      }
    }
  }

  synchronized public void discard_requests(boolean wait_for_completion)
    throws AdapterInactive {
    if (_state == State.INACTIVE) {
      throw new AdapterInactive();
    }
    else {
      if (wait_for_completion) {
        ServerThreadInfo stInfo = ServerThreadInfo.getCurrentThreadInfo();
        if (stInfo != null) {
          POAManager myPM = stInfo.getAR().poa.the_POAManager();
          if (((POAManagerImpl)myPM).equals(this)) {
         	throw new BAD_INV_ORDER(1330446339, CompletionStatus.COMPLETED_NO); 
          }
        }

      }
      _state = State.DISCARDING;
      updateAllPOAs();
      if (wait_for_completion) {
        waitForCompletion();
      }
    }
  }

  synchronized public void deactivate(boolean etherealize_objects,
				      boolean wait_for_completion)
    throws AdapterInactive {
    if (_state == State.INACTIVE) {
      // Unlike the other transitions, deactivating an already inactive manager returns quietly
      // instead of throwing, so repeated deactivate calls do nothing.
      return;
    }
    else {
      if (wait_for_completion) {
        ServerThreadInfo stInfo = ServerThreadInfo.getCurrentThreadInfo();
        if (stInfo != null) {
          POAManager myPM = stInfo.getAR().poa.the_POAManager();
          if (((POAManagerImpl)myPM).equals(this)) {
         	throw new BAD_INV_ORDER(1330446339, CompletionStatus.COMPLETED_NO); 
          }
        }
      }
      _state = State.INACTIVE;
      updateAllPOAs();
      if (wait_for_completion) {
        waitForCompletion();
      }
      // Etherealization runs after the optional wait, so with both flags set it begins only once
      // every POA's activation count has reached zero.
      if (etherealize_objects) {
        etherealize();
      }
    }
  }

  public State get_state() {
    return _state;
  }

  private final void waitForCompletion() {
    // POAs are drained one after another in list order, so the call returns only when every POA
    // has reached zero active requests.
    Enumeration e = _poas.elements();
    while (e.hasMoreElements()) {
      POAImpl poa = (POAImpl) e.nextElement();
      // Loops until the POA reports no active requests, and only the POA notifying its monitor
      // ends a wait; the count is read again under that monitor before waiting, so a last request
      // that ends and notifies first is not missed. An interrupt is swallowed and the wait
      // resumes. The manager's lock stays held, so other synchronized calls on this manager block
      // meanwhile.
      while (poa.activationCount() > 0) {
        synchronized (poa) {
          boolean success = false;
          try {
            if (poa.activationCount() > 0) poa.wait();
          }
          catch (InterruptedException ex) {
          }
          if (poa.activationCount() == 0) {
            success = true;
          }
          if (success) {
            break;
          }
        }
      }
    }
  }

  /**
   * Each managed POA is etherealized in turn, in the order the POAs were added.
   */
  private final void etherealize() {
    Enumeration e = _poas.elements();
    while (e.hasMoreElements()) {
      POAImpl poa = (POAImpl) e.nextElement();
      poa.etherealize();
    }
  }


  // utility to help construct the toString() for POAManager
  private final String managedPOAs() {
    String result="";

    Enumeration fpoas = _poas.elements();
    while(fpoas.hasMoreElements()) {
	POAImpl fpoa = (POAImpl) fpoas.nextElement();
	// Each full name is followed by a space, so two POAs named A and B give "A B " with a trailing
	// space.
	result+=fpoa.the_full_name()+" ";
    }

    return result;
  }

  public String toString() {
    String s = "POAManager [state=";

    // A state value outside the four cases adds nothing, leaving "[state=]" in the result.
    switch (_state.value()) {
    case State._HOLDING:
      s+="Holding";
      break;
    case State._ACTIVE:
      s+="Active";
      break;
    case State._DISCARDING:
      s+="Discarding";
      break;
    case State._INACTIVE:
      s+="Inactive";
      break;
    }
    s+="]";

    s += " The Managed POAs = "+managedPOAs();
    
    return s;
  }
}
