package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.CosNamingExt.ClusterHelper;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.BindingType;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;

/**
 * The binding types the stores record: an object is 0 (nobject), a cluster of this server -1 (its
 * index is the cluster POA object id), any other cluster -2; a context of this server 3 (stored as
 * its index, the context POA object id), any other context 1 (stored as its stringified reference).
 */
class SchemaUtil {

    /** Contexts and clusters cannot be members of a cluster. */
    static boolean isCtxOrCluster(org.omg.CORBA.Object obj) {
        return obj._is_a(NamingContextHelper.id()) || obj._is_a(ClusterHelper.id());
    }

    /**
     * The type obj is bound with; for a cluster of this server its index goes to clusterIndex[0].
     * The type is taken from the reference's IOR, without a call to its object (which may be down).
     */
    static int checkBindType(BaseFactory factory, org.omg.CORBA.Object obj, int[] clusterIndex) {
        if (!(obj instanceof com.mivotro.vbroker.CORBA.Object)
            || !ClusterHelper.id().equals(((com.mivotro.vbroker.CORBA.Object) obj)._repository_id()))
            return BindingType._nobject;
        try {
            clusterIndex[0] = Integer.parseInt(new String(factory.clusterPOA().reference_to_id(obj)));
            return -1;
        } catch (Exception notLocal) {
            return -2;
        }
    }

    /** The stored form of a bound context; its type (3 or 1) goes to ctxType[0]. */
    static String checkBindContextType(ORB orb, BaseFactory factory, NamingContext ctx, int[] ctxType) {
        try {
            String index = new String(factory.contextPOA().reference_to_id(ctx));
            ctxType[0] = 3;
            return index;
        } catch (Exception notLocal) {
            ctxType[0] = 1;
            return orb.object_to_string(ctx);
        }
    }

    /**
     * Brings a store of an earlier schema (one that counted contexts in VBINS_INDEX_TBL) to the
     * current one: the tables Schema defines are created when they are missing.
     */
    static void convertSchema(com.mivotro.vbroker.orb.ORB orb, java.sql.Connection conn)
            throws org.omg.CosNaming.NamingContextPackage.CannotProceed {
        try {
            if (!Schema.checkDefinition(conn))
                Schema.create(conn);
        } catch (java.sql.SQLException e) {
            JDBCContext.printSQLException(e);
            throw new org.omg.CosNaming.NamingContextPackage.CannotProceed(null, new org.omg.CosNaming.NameComponent[0]);
        }
    }
}
