package com.mivotro.vbroker.PortableServerExt;

/** IDL: interface ServerEnginePolicy : CORBA::Policy { readonly attribute CORBA::StringSequence value; }. */
public interface ServerEnginePolicyOperations extends org.omg.CORBA.PolicyOperations {
    String[] value();
}
