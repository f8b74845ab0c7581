package com.mivotro.vbroker.CosNamingExt;

/** IDL: interface ExtendedNamingContextFactory : NamingContextFactory { CosNaming::NamingContext root_context(); }; */
public interface ExtendedNamingContextFactoryOperations extends NamingContextFactoryOperations {
    org.omg.CosNaming.NamingContext root_context();
}
