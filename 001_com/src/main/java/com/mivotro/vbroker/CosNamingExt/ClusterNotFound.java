/*
 * User exception telling why a cluster lookup failed and which part of the name was left
 * unresolved.
 */
package com.mivotro.vbroker.CosNamingExt;

/** IDL: exception ClusterNotFound { ClusterNotFoundReason why; CosNaming::Name rest_of_name; }; */
public final class ClusterNotFound extends org.omg.CORBA.UserException {
    public ClusterNotFoundReason why;
    public org.omg.CosNaming.NameComponent[] rest_of_name;

    /**
     * Leaves why and rest_of_name null until they are set.
     */
    public ClusterNotFound() {
        super(ClusterNotFoundHelper.id());
    }

    public ClusterNotFound(ClusterNotFoundReason why, org.omg.CosNaming.NameComponent[] rest_of_name) {
        super(ClusterNotFoundHelper.id());
        this.why = why;
        this.rest_of_name = rest_of_name;
    }

    /**
     * The reason text follows the repository ID after two spaces in the exception message.
     */
    public ClusterNotFound(String reason, ClusterNotFoundReason why, org.omg.CosNaming.NameComponent[] rest_of_name) {
        super(ClusterNotFoundHelper.id() + "  " + reason);
        this.why = why;
        this.rest_of_name = rest_of_name;
    }
}
