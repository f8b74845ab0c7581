/*
 * Server tie for Hello, built on the HelloPOA skeleton. It keeps the target given to setTarget and
 * the ORB given to orb(ORB), and greet forwards to that target. The target must be set before a
 * request arrives.
 */
package com.mivotro.vbroker.rmi.CORBA.hello;

public class _Hello_Tie extends HelloPOA implements javax.rmi.CORBA.Tie {
  private com.mivotro.vbroker.rmi.CORBA.hello.Hello _delegate;
  private org.omg.CORBA.ORB _orb;

  public void setTarget(java.rmi.Remote targ) {
    _delegate= (com.mivotro.vbroker.rmi.CORBA.hello.Hello) targ;
  }

  public java.rmi.Remote getTarget() {
    return (java.rmi.Remote)_delegate;
  }

  public org.omg.CORBA.ORB orb() {
    return _orb;
  }

  public void orb(org.omg.CORBA.ORB orb) {
    _orb = orb;
  }

  public org.omg.CORBA.Object thisObject() {
    try {
      // The reference comes from the root POA of the ORB set by orb(ORB); any failure yields null.
      org.omg.PortableServer.POA rootPOA = org.omg.PortableServer.POAHelper.narrow(_orb.resolve_initial_references("RootPOA"));
      return rootPOA.servant_to_reference(this);
    } catch (Exception e) {
      return null;
    }
  }

  public void deactivate() {
    try {
      org.omg.PortableServer.POA rootPOA = org.omg.PortableServer.POAHelper.narrow(_orb.resolve_initial_references("RootPOA"));
      // The object id comes from the default POA, and deactivation is done on the root POA; any
      // exception is ignored.
      rootPOA.deactivate_object(_default_POA().servant_to_id(this));
    } catch (Exception e){
      // what to do???
    }
  }

  public java.lang.String greet (com.mivotro.vbroker.rmi.CORBA.hello.Greeting greeting) throws java.rmi.RemoteException {
    return this._delegate.greet(greeting);
  }
}
