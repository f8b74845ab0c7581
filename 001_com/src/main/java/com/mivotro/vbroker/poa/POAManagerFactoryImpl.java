/*
 * Keeps a registry of POA managers keyed by their id string, building new ones on request and
 * refusing an id that is already taken. create_POAManager checks find, then constructs a
 * POAManagerImpl and registers it through add; remove drops an entry by the same id, which
 * POAManagerImpl.remove calls when its last POA leaves. The one map is shared by every method; the
 * writers are synchronized, while list and find are not.
 */
package com.mivotro.vbroker.poa;

import com.mivotro.vbroker.orb.ObjectImpl;

import java.util.HashMap;

import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyError;
import org.omg.PortableServer.POAManager;
import org.omg.PortableServer.POAManagerFactory;
import org.omg.PortableServer.POAManagerFactoryPackage.ManagerAlreadyExists;

public class POAManagerFactoryImpl extends ObjectImpl implements POAManagerFactory {
  private HashMap _poaManagers = new HashMap();

  public synchronized POAManager create_POAManager(String id, Policy[] policies)
    throws ManagerAlreadyExists, PolicyError {
    if (find(id) != null) {
      throw new ManagerAlreadyExists(
        "POAManager with id {" + id +
        "} already exists in POAManagerFactory");
    }
    POAManagerImpl poaManager = new POAManagerImpl(id);
    add(poaManager);
    return poaManager;
  }

  public POAManager[] list() {
    return (POAManager[])_poaManagers.values().toArray(new POAManager[0]);
  }

  public POAManager find(String id) {
    return (POAManager)_poaManagers.get(id);
  }

  synchronized final void add(POAManager poaManager) {
    // The cast requires a POAManagerImpl, and the key is its get_id, so adding another manager
    // with the same id replaces the earlier entry.
    _poaManagers.put(((POAManagerImpl) poaManager).get_id(), poaManager);
  }

  synchronized final public void remove(POAManager poaManager) {
    _poaManagers.remove(((POAManagerImpl) poaManager).get_id());
  }

  public String toString() {
    int size = _poaManagers.size();
    String buf =
      "POAManagerFactory has " + size + " POAManagers=";
    return buf + _poaManagers.keySet().toString();
  }
}
