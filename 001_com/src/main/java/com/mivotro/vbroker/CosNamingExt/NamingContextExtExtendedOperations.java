package com.mivotro.vbroker.CosNamingExt;

import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.InvalidName;
import org.omg.CosNaming.NamingContextPackage.NotFound;

/**
 * IDL: interface NamingContextExtExtended : CosNaming::NamingContextExt { void unbind_from_cluster(in
 * CosNaming::Name n, in Object obj) raises(NotFound, CannotProceed, InvalidName); boolean
 * is_ncluster_type(in CosNaming::Name n, out Object cluster) raises(NotFound, CannotProceed, InvalidName); };
 */
public interface NamingContextExtExtendedOperations extends org.omg.CosNaming.NamingContextExtOperations {
    void unbind_from_cluster(NameComponent[] n, org.omg.CORBA.Object obj) throws NotFound, CannotProceed, InvalidName;

    boolean is_ncluster_type(NameComponent[] n, org.omg.CORBA.ObjectHolder cluster) throws NotFound, CannotProceed, InvalidName;
}
