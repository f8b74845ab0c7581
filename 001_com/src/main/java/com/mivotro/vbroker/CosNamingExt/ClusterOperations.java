package com.mivotro.vbroker.CosNamingExt;

import org.omg.CosNaming.BindingIteratorHolder;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextPackage.AlreadyBound;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.InvalidName;
import org.omg.CosNaming.NamingContextPackage.NotEmpty;
import org.omg.CosNaming.NamingContextPackage.NotFound;

/**
 * IDL: interface Cluster { Object select() raises(Empty); void bind(in NameComponent n, in Object obj)
 * raises(CannotProceed, InvalidName, AlreadyBound); void rebind(...) raises(CannotProceed, InvalidName);
 * Object resolve(in NameComponent n) raises(NotFound, CannotProceed, InvalidName); void unbind(...)
 * raises(NotFound, CannotProceed, InvalidName); void destroy() raises(NotEmpty); void list(in unsigned
 * long how_many, out BindingList bl, out BindingIterator bi); void markSuspect(in NameComponent n); };
 */
public interface ClusterOperations {
    org.omg.CORBA.Object select() throws Empty;

    void bind(NameComponent n, org.omg.CORBA.Object obj) throws CannotProceed, InvalidName, AlreadyBound;

    void rebind(NameComponent n, org.omg.CORBA.Object obj) throws CannotProceed, InvalidName;

    org.omg.CORBA.Object resolve(NameComponent n) throws NotFound, CannotProceed, InvalidName;

    void unbind(NameComponent n) throws NotFound, CannotProceed, InvalidName;

    void destroy() throws NotEmpty;

    void list(int how_many, BindingListHolder bl, BindingIteratorHolder bi);

    void markSuspect(NameComponent n);
}
