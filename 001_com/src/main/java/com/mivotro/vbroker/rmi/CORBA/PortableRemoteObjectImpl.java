/*
 * Implements the delegate behind javax.rmi.PortableRemoteObject for RMI-IIOP. It exports remote
 * objects as CORBA servants, builds stubs for exported objects, narrows CORBA references to stub
 * classes, and connects stubs or ties to an ORB. A Servant is activated as it is; any other object
 * gets a Tie class found by naming convention, bound to the ORB from UtilImpl, registered with
 * Util and activated. Activation and stub lookup both go through the one child POA of VBRootPOA
 * named by _poaName, which getPOA finds or creates on demand. Failures surface as RemoteException,
 * NoSuchObjectException or ClassCastException, as each delegate method declares.
 */
package com.mivotro.vbroker.rmi.CORBA;

import com.mivotro.vbroker.util.RepIdFunctions;
import com.mivotro.vbroker.util.VBLogLevel;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.rmi.CORBA.PortableRemoteObjectDelegate;
import javax.rmi.CORBA.Tie;
import javax.rmi.CORBA.Util;

import org.omg.CORBA.Any;
import org.omg.CORBA.Policy;
import org.omg.PortableServer.LifespanPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAPackage.AdapterAlreadyExists;
import org.omg.PortableServer.POAPackage.AdapterNonExistent;
import org.omg.PortableServer.POAPackage.ServantAlreadyActive;
import org.omg.PortableServer.POAPackage.ServantNotActive;
import org.omg.PortableServer.Servant;

public final class PortableRemoteObjectImpl implements PortableRemoteObjectDelegate {
  /**
   * Name of the shared child POA under VBRootPOA; exportObject activates into it and toStub
   * resolves object ids in it, so both must agree on this name.
   */
  private static String _poaName = "vb_rmi_poa";

  /**
   * Result of getFirstRIImpl: the class whose directly declared interfaces include a remote one,
   * that class's interface array, how many of those interfaces are remote, and the position of the
   * last remote one found.
   */
  class RetvalHolder {
    Class cl;
    int index;
    int distRmiCount;
    Class[] clz;

    RetvalHolder(Class _cl, int _distRmiCount, int _index, Class[] _clz) {
      cl = _cl;
      distRmiCount = _distRmiCount;
      index = _index;
      clz = _clz;
    }
  }

  /**
   * Checks only interfaces declared directly on cl; if none is remote it recurses to the
   * superclass and returns null once the superclass is null. Example: interfaces {Serializable,
   * Account} with Account remote give count 1 and index 1. With two remote interfaces the index
   * points at the later one, but the index is only read when the count is 1.
   */
  private RetvalHolder getFirstRIImpl(Class cl) {
    Class[] clz = cl.getInterfaces();
    int countDistinctRMI = 0;
    int index = -1;
    
    for (int i = 0; i < clz.length; i++) {
      if (UtilImpl.isRemoteInterface(clz[i])) {
        countDistinctRMI++;
        index = i;
      }
    }

    if (countDistinctRMI == 0) {
      // go up the chain of the implementation class if neccessary!
      Class super_cls = cl.getSuperclass();
      if (super_cls == null)
        return null;
      else
        return getFirstRIImpl(super_cls);
    }

    return new RetvalHolder(cl, countDistinctRMI, index, clz);
  }

  public void exportObject(Remote remObj) throws java.rmi.RemoteException {
    if (remObj instanceof Servant) {
      try {
        POA poa = getPOA();
        poa.activate_object((Servant) remObj);
        // Moves the POA manager into the active state so requests to the new object are dispatched
        // rather than held; this runs on each export.
        poa.the_POAManager().activate();
      }
      catch (ServantAlreadyActive ae) {
        throw new java.rmi.RemoteException("Error: Object already exported!");
      }
      catch (Exception e) {
        throw new java.rmi.RemoteException(e.toString());
      }
      return;
    }
    String remoteInterfaceName = null;
    int distinctRMIInterfaces;

    RetvalHolder rvh = getFirstRIImpl(remObj.getClass());

    // Null means no class in the hierarchy declares a remote interface directly.
    if (rvh == null) {
      throw new java.rmi.RemoteException("Not compliant RMI/IDL server type");
    }

    distinctRMIInterfaces = rvh.distRmiCount;
    int index = rvh.index;

    // The tie name comes from the class that declared the remote interface, which may be a
    // superclass of remObj's class: if Impl extends Base and only Base declares the interface, the
    // name is derived from Base.
    String cname = rvh.cl.getName();

    // The interface name is kept only when exactly one remote interface is declared, because it
    // feeds the fallback tie lookup below.
    if (distinctRMIInterfaces == 1) {
      // if it's a single extension:
      remoteInterfaceName = rvh.clz[index].getName();
      if (UtilImpl._logger != null && UtilImpl._logger.isLoggingAllowed(VBLogLevel.DEBUG))
        UtilImpl._logger.debug("remote interface name = " + cname);
    }
    String tieclassname = RepIdFunctions.tieFromClassName(cname, true);

    Tie _tie = null;

    // The codebase and class loader of the implementation are both passed to loadClass, so the tie
    // is sought where the implementation came from.
    String cbase = Util.getCodebase(remObj.getClass());
    if (UtilImpl._logger != null && UtilImpl._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
      UtilImpl._logger.debug("tieclassname = " + tieclassname);
      UtilImpl._logger.debug("codebase = " + cbase);
    }

    try {
      _tie = null;
      try {
        _tie = (Tie) Util.loadClass(tieclassname, cbase, remObj.getClass().getClassLoader()).newInstance();
      } catch (ClassNotFoundException e) {
          if (UtilImpl._logger != null && UtilImpl._logger.isLoggingAllowed(VBLogLevel.DEBUG))
              UtilImpl._logger.debug("", e);
          // With one remote interface, a tie named after the interface instead of the
          // implementation class is tried; with several, the original ClassNotFoundException goes
          // on to the outer handler.
          if (distinctRMIInterfaces == 1) //try the previous one for compatibility
          {
              String compatTieClassName = RepIdFunctions.tieFromClassName(remoteInterfaceName,
                      true);
              if (UtilImpl._logger != null && UtilImpl._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                  UtilImpl._logger.debug("Trying to load " + compatTieClassName + " for backwards compatibility");
              _tie = (Tie) Util.loadClass(compatTieClassName,
                      cbase,
                      remObj.getClass().getClassLoader()).newInstance();
          } else {
              throw e;
          }
      }
        // The tie needs an ORB before activation; the INITIALIZE thrown here reaches the caller as
        // a RemoteException through the generic catch.
        org.omg.CORBA.ORB _orb = UtilImpl.orb();
        if (_orb == null) {
            throw new org.omg.CORBA.INITIALIZE();
        }
        _tie.orb(_orb);
        // Registering the tie lets Util.getTie(remObj) return it later, which toStub and connect
        // rely on to find the servant for an implementation object.
        Util.registerTarget(_tie, remObj);
        POA poa = getPOA();
        poa.activate_object((Servant) _tie);
        poa.the_POAManager().activate();
        if (UtilImpl._logger != null && UtilImpl._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            UtilImpl._logger.debug("ior for " + tieclassname + " is: " +
                _orb.object_to_string(poa.servant_to_reference((Servant) _tie)));

    } catch (ClassNotFoundException e) {
        // A ClassNotFoundException from either tie lookup ends here, and the message names the
        // implementation-based tie class.
        throw new java.rmi.RemoteException("Tie class " + tieclassname + " not found!");
    } catch (Exception e) {
        e.printStackTrace();
        throw new java.rmi.RemoteException(e.toString());
    }
  }

    /**
     * The persistent setting is read only when the ORB is this product's ORB class; other ORBs
     * always get a transient POA. Policies apply only when the child POA is created, so once it
     * exists a later change of the property has no effect on it.
     */
    POA getPOA() throws java.rmi.RemoteException, AdapterAlreadyExists {
        boolean persistent = false;
        org.omg.CORBA.ORB _orb = UtilImpl.orb();

        try {
            if(_orb instanceof com.mivotro.vbroker.orb.ORB)
                persistent =
                        "true".equalsIgnoreCase(
                                ((com.mivotro.vbroker.orb.ORB)_orb).getPropertyManager().
                                        getString("vbroker.rmi.server.usePersistentPOA", "false")
                        );

            // The root POA is resolved again on every call rather than cached.
            POA parent_poa = org.omg.PortableServer.POAHelper.narrow(_orb.resolve_initial_references("VBRootPOA"));
            POA poa = null;
            try {
                // Try find_POA here
                poa = parent_poa.find_POA(_poaName, false);
            }
            // The host ORB's find_POA reports a missing child as IllegalMonitorStateException (it
            // releases its lock twice) instead of AdapterNonExistent.
            catch (AdapterNonExistent | IllegalMonitorStateException ce) {
                Policy[] pol_list;
                if (persistent) {
                    Any any = _orb.create_any();
                    com.mivotro.vbroker.PortableServerExt.BindSupportPolicyValueHelper.
                            insert(any, com.mivotro.vbroker.PortableServerExt.BindSupportPolicyValue.BY_INSTANCE);

                    pol_list = new Policy[2];
                    pol_list[0] = parent_poa.create_lifespan_policy(LifespanPolicyValue.PERSISTENT);
                    // bind support policy type
                    pol_list[1] = _orb.create_policy(1447645953,
                            any);
                }
                else {
                    pol_list = new Policy[1];
                    pol_list[0] = parent_poa.create_lifespan_policy(LifespanPolicyValue.TRANSIENT);
                }
                // The child shares the root POA's manager, so activating the manager in
                // exportObject also activates the root POA.
                poa = parent_poa.create_POA(_poaName, parent_poa.the_POAManager(), pol_list);
            }
            return poa;
        }
        catch (AdapterAlreadyExists ae) {
            // AdapterAlreadyExists passes through unchanged, for example when the POA appears
            // between find_POA and create_POA; every other failure becomes a RemoteException.
            throw ae;
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new java.rmi.RemoteException(e.toString());
        }
  }

  /**
   * Finds the tie of remObj, gets its object id in the shared POA, and takes the most derived
   * repository id. Stub classes are then tried in order: the name derived from that id, the same
   * name with an org.omg.stub. prefix, and finally remObj's class name plus _Stub.
   */
  public java.rmi.Remote toStub(java.rmi.Remote remObj) throws java.rmi.NoSuchObjectException {
    // we must create RMI stub based on the type of servant
    if (remObj instanceof javax.rmi.CORBA.Stub)
      return remObj;

    org.omg.CORBA.ORB _orb = UtilImpl.orb();

    //get the servant
    org.omg.CORBA.Object obj = null;
    POA poa;
    try {
      poa = getPOA();
    }
    catch (Exception e) {
      throw new java.rmi.NoSuchObjectException("Unable to narrow/resolve root POA: " + e.toString());
    }

    Tie _tie = null;

    _tie = Util.getTie(remObj);

    if (_tie == null) {
      throw new java.rmi.NoSuchObjectException("Servant not exported.");
    }

    byte[] objectId;
    try {
      // A tie that Util knows but that is not active in this POA is reported in the same way as
      // one never exported.
      objectId = poa.servant_to_id((Servant) _tie);
    } catch (ServantNotActive sna) {
      throw new java.rmi.NoSuchObjectException("Servant not exported.");
    } catch (Exception e) {
        if (UtilImpl._logger != null && UtilImpl._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            UtilImpl._logger.debug("", e);

      throw new java.rmi.NoSuchObjectException(e.toString());
    }

    try {
      //get the most derived typeID of the servant
      String[] repIDs = ((Servant) _tie)._all_interfaces(poa, objectId);
      // Index 0 of _all_interfaces is the most derived type, so the stub matches the most specific
      // interface.
      String repID = repIDs[0];
      // stub class is created using the top (most derived) interface
      String fullClsName = RepIdFunctions.fromRepId(repID);

      String tieClsName = RepIdFunctions.tieFromClassName(fullClsName, true);
      String stubClsName = RepIdFunctions.stubFromClassName(fullClsName, true);
      String cbase = Util.getCodebase(_tie.getClass());

      if (UtilImpl._logger != null && UtilImpl._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
        UtilImpl._logger.debug("repId = " + repID);
        UtilImpl._logger.debug("fullClsName = " + fullClsName);
        UtilImpl._logger.debug("tieClsName = " + tieClsName);
        UtilImpl._logger.debug("stubClsName = " + stubClsName);
        UtilImpl._logger.debug("codebase = " + cbase);
      }

      javax.rmi.CORBA.Stub _stub = null;

      try {
          _stub = (javax.rmi.CORBA.Stub) Util.loadClass(stubClsName, cbase, null).newInstance();
      } catch (ClassNotFoundException cnfe) {
          try {
              // try the "naming convension" for omg stubs!
              if (stubClsName.startsWith("org.omg.stub"))
                  throw cnfe;
              _stub = (javax.rmi.CORBA.Stub) Util.loadClass("org.omg.stub." + stubClsName, cbase, null).newInstance();
          } catch (ClassNotFoundException cnf) {
              if (UtilImpl._logger != null && UtilImpl._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                  UtilImpl._logger.debug("PortableRemoteObjectImpl: org.omg.stub." + stubClsName + " not found");
              // get stub name from rmi implementation
              try {
                  // This fallback stub is returned directly, without the connect call that the
                  // other two paths make.
                  return (java.rmi.Remote) Util.loadClass(remObj.getClass().getName() + "_Stub", cbase, null).newInstance();
              } catch (Exception eo) {
                  throw new java.rmi.NoSuchObjectException(eo.toString());
              }
          }
      }
      // The source is an implementation here, so connect copies the ORB of remObj's tie into the
      // new stub.
      connect((java.rmi.Remote) _stub, remObj);
      return (java.rmi.Remote) _stub;
    } catch (Exception ce) {

        if (UtilImpl._logger != null && UtilImpl._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            UtilImpl._logger.debug("",ce);

        throw new java.rmi.NoSuchObjectException(ce.toString());
    }
  }

  public void unexportObject(java.rmi.Remote remObj) throws java.rmi.NoSuchObjectException {
    Util.unexportObject(remObj);
  }

  /**
   * Objects that are already of the wanted type come back unchanged. Otherwise a stub of narrowTo
   * is created, checked with _is_a against the remote reference, and given that reference's
   * delegate.
   */
  public java.lang.Object narrow(java.lang.Object narrowFrom, java.lang.Class narrowTo) throws java.lang.ClassCastException {
    if (narrowFrom == null)
      return null;

    if (narrowTo.isAssignableFrom(narrowFrom.getClass()))
      return narrowFrom;

    // check if this is really a stub!

    if (!(narrowFrom instanceof org.omg.CORBA.Object)) {
      // not an RMI/IDL stub
      throw new ClassCastException("Can only narrow CORBA-based or RMI-based objects: " + narrowFrom.getClass());
    }

    String cbase = null;

    // The codebase recorded in the reference guides stub loading; BAD_OPERATION leaves it null.
    if (narrowFrom instanceof org.omg.CORBA_2_3.portable.ObjectImpl) {
      try {
        cbase = ((org.omg.CORBA_2_3.portable.ObjectImpl) narrowFrom)._get_codebase();
      } catch (org.omg.CORBA.BAD_OPERATION boe) {
        // safe to ignore - default codebase will be used
      }
    }

    java.lang.Object ret = null;
    String stubClsName = null;

    try {
      org.omg.CORBA.portable.ObjectImpl local = (org.omg.CORBA.portable.ObjectImpl) narrowFrom;

      // For EJBHome with autoLocateStubs, the stub name comes from the IOR type id, so it matches
      // the concrete home interface. If the ORB is not this product's ORB, the cast fails and the
      // ClassCastException handler below reports it.
      if (((com.mivotro.vbroker.orb.ORB) local._orb()).autoLocateStubs()
              && narrowTo.getName().equalsIgnoreCase("javax.ejb.EJBHome")) {
        stubClsName = RepIdFunctions.stubFromRepId(((com.mivotro.vbroker.CORBA.Object) narrowFrom)._ior().type_id);
      } else {
        stubClsName = RepIdFunctions.stubFromClassName(narrowTo.getName(), true);
      }

      if (UtilImpl._logger != null && UtilImpl._logger.isLoggingAllowed(VBLogLevel.DEBUG))
        UtilImpl._logger.debug("loading stub for " + stubClsName);

      ret = Util.loadClass(stubClsName, cbase, narrowTo.getClassLoader()).newInstance();

      org.omg.CORBA.portable.ObjectImpl obj = (org.omg.CORBA.portable.ObjectImpl) ret;
      // _is_a asks whether the referenced object supports the stub's primary id; the BAD_PARAM
      // thrown on failure is turned into "Cannot narrow to desired type" below.
      if (!local._is_a(obj._ids()[0]))
          throw new org.omg.CORBA.BAD_PARAM();

      //transfer the delegate
      if (UtilImpl._logger != null && UtilImpl._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
        String from_delegate = (local._get_delegate() != null) ? "Not null" : "Null";
        UtilImpl._logger.debug("to._ids()[0] = " + " " + obj._ids()[0]);
        UtilImpl._logger.debug("from._get_delegate() " + from_delegate);
      }
      // Sharing the delegate makes the new stub use the same remote reference and connection as
      // narrowFrom.
      obj._set_delegate(local._get_delegate());
    } catch (java.lang.ClassCastException cc) {
        throw new java.lang.ClassCastException("Most probably cannot cast to org.omg.CORBA.portable.ObjectImpl [" + cc.getMessage() + "]");
    } catch (java.lang.ClassNotFoundException e) {
      throw new java.lang.ClassCastException("Cannot narrow without a stub class: " + stubClsName);
    } catch (java.lang.InstantiationException e) {
      throw new java.lang.ClassCastException("Cannot instantiate class: " + stubClsName);
    } catch (java.lang.IllegalAccessException e) {
      throw new java.lang.ClassCastException("No accessible constuctors for class: " + stubClsName);
    } catch (java.lang.Error e) {
      // Errors pass through unchanged before the Throwable branch, which maps CORBA system
      // exceptions to ClassCastException and rethrows other runtime exceptions.
      throw e;
    } catch (java.lang.Throwable other) {
      if (other instanceof org.omg.CORBA.BAD_PARAM) {
        throw new java.lang.ClassCastException("Cannot narrow to desired type: " + narrowTo.getName());
      } else if (other instanceof org.omg.CORBA.SystemException) {
        throw new java.lang.ClassCastException("A system exception occurred:  " + other);
      } else if (other instanceof java.lang.RuntimeException) {
        throw (RuntimeException) other;
      } else {
        throw new java.lang.ClassCastException("Could not narrow to: " + narrowTo.getName() + ", exception:[" + other + "]");
      }
    }

    if (ret == null)
      throw new java.lang.ClassCastException("The narrow method returned null");

    if (narrowTo.isInstance(ret)) {
        return ret;
    } else if (narrowTo.getClassLoader() != ret.getClass().getClassLoader()) {
        throw new java.lang.ClassCastException("The class loader " + ret.getClass().getClassLoader() + " is different from " + narrowTo.getClassLoader());
    } else {
        throw new java.lang.ClassCastException("The resulting stub is instance of " + ret.getClass().getName() + ", which was not an instance of " + narrowTo.getName());
    }
  }

  /**
   * Throws instead of returning; callers invoke it as a statement, so control never continues past
   * a failed check.
   */
  private java.rmi.RemoteException throwRemote(String s) throws RemoteException {
    throw new RemoteException(s);
  }

  /**
   * Handles four cases. A stub source must already have a delegate, and its ORB is given to a
   * target stub or checked against a target tie's ORB. An implementation source must be exported
   * with a tie bound to an ORB, which a target stub or tie must share or adopt.
   */
  public void connect(java.rmi.Remote target, java.rmi.Remote source) throws java.rmi.RemoteException {
    try {
      if (source instanceof javax.rmi.CORBA.Stub) {
        if (((javax.rmi.CORBA.Stub) source)._get_delegate() == null)
          throwRemote("source was not connected!");

        org.omg.CORBA.ORB orb = ((org.omg.CORBA.portable.ObjectImpl) source)._orb();

        if (target instanceof javax.rmi.CORBA.Stub) {
          ((javax.rmi.CORBA.Stub) target).connect(orb);
        } else {
          // target is an RMI/IDL servant, source has stub
          Tie tie = Util.getTie(target);
          if (tie == null)
            throw new java.rmi.RemoteException("target not exported!");

          org.omg.CORBA.ORB targetOrb = tie.orb();
          // A tie not yet bound adopts the source's ORB; the same ORB needs nothing, and a
          // different ORB is an error.
          if (targetOrb == null)
            tie.orb(orb);
          else if (targetOrb != orb)
            throwRemote("target was connected to a different orb.");
        }
      }
       else {
        // source is an RMI/IDL impl
        Tie tie = Util.getTie(source);
        if (tie == null)
          throwRemote("source not exported");

        org.omg.CORBA.ORB _orb = null;
        if ((_orb = tie.orb()) == null)
          throwRemote("source not connected to any orb!");

        if (target instanceof javax.rmi.CORBA.Stub) {
            // target is an RMI/IDL stub
            if (UtilImpl._logger != null && UtilImpl._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                UtilImpl._logger.debug("INFO: source is an RMI/IDL impl, target is an RMI/IDL stub");
            try {
                // On a stub with no delegate, _orb throws through _get_delegate, and the catch
                // below then connects it by copying the delegate of the tie's own object
                // reference.
                if (((org.omg.CORBA.portable.ObjectImpl)target)._orb() != _orb)
                    throwRemote("target was connected to a different orb!");
            }
            catch (java.rmi.RemoteException re) {
                // Rethrown so that a real ORB mismatch is not mistaken for an unconnected stub and
                // silently reconnected.
                throw re;
            }
            catch (Exception e) {
                //autoconnect stub
                ((javax.rmi.CORBA.Stub)target)._set_delegate(
                        ((org.omg.CORBA.portable.ObjectImpl)tie.thisObject())._get_delegate());
            }
        } else {
            Tie _tie = Util.getTie(target);
            // target is a tie - both are tie's;
            if (_tie == null)
                throwRemote("target was not exported!");
            // As for a stub source: an unbound target tie takes the source ORB, and a different
            // ORB is rejected.
            if (_tie.orb() == null)
                _tie.orb(_orb);
            else if (_tie.orb() == _orb) {
                //do nothing
            } else {
                // orbs are not the same!
                throwRemote("target was connected to a different orb!");
            }
        }
      }
    }
    catch (java.rmi.RemoteException re) {
        if (UtilImpl._logger != null && UtilImpl._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            UtilImpl._logger.debug("", re);

        // RemoteExceptions keep their message; any other exception is logged at debug level and
        // wrapped as a RemoteException.
        throw re;
    } catch (Exception e) {
        if (UtilImpl._logger != null && UtilImpl._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            UtilImpl._logger.debug("", e);

        throw new java.rmi.RemoteException(e.toString());
    }
  }
}
