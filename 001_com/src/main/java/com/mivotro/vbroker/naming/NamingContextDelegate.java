package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.CosNamingExt.ClusterNotFound;
import com.mivotro.vbroker.CosNamingExt.ClusterNotFoundReason;

import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextPackage.AlreadyBound;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.InvalidName;
import org.omg.CosNaming.NamingContextPackage.NotEmpty;
import org.omg.CosNaming.NamingContextPackage.NotFound;

/**
 * One naming context as a backing store keeps it. The servant (NamingContextExtWrapper) validates
 * names and walks compound names; the delegate binds, resolves and lists single components.
 * resolve reports the binding type in ctxType[0] (0 object, 1 remote context, 3 context of this
 * store, -1/-2 local/remote cluster) and, when objIdx is given, the bound context's index.
 */
public abstract class NamingContextDelegate {

    public abstract String getOID();

    public abstract void bind(NameComponent n, org.omg.CORBA.Object obj)
            throws NotFound, CannotProceed, InvalidName, AlreadyBound;

    public abstract void rebind(NameComponent n, org.omg.CORBA.Object obj)
            throws NotFound, CannotProceed, InvalidName;

    public abstract void bind_context(NameComponent n, NamingContext ctx, int ctxType)
            throws NotFound, CannotProceed, InvalidName, AlreadyBound;

    public abstract void rebind_context(NameComponent n, NamingContext ctx, int ctxType)
            throws NotFound, CannotProceed, InvalidName;

    public abstract org.omg.CORBA.Object resolve(NameComponent n, int[] ctxType, int[] objIdx)
            throws NotFound, CannotProceed, InvalidName;

    public abstract void unbind(NameComponent n) throws NotFound, CannotProceed, InvalidName;

    public abstract void destroy() throws NotEmpty;

    /** bindList gets at most how_many bindings, restList the others (null when there are none). */
    public abstract void list(int how_many, BindingListHolder bindList, BindingListHolder restList);

    public abstract void flush();

    /** Resolves n in the context of index fromIdx; a store that keeps no indexes does not offer it. */
    public org.omg.CORBA.Object resolveWithIndex(int fromIdx, NameComponent n, int[] ctxType, int[] objIdx)
            throws NotFound, CannotProceed, InvalidName {
        throw new NO_IMPLEMENT();
    }

    /** The cluster bound under n; a store without clusters has none. */
    public org.omg.CORBA.Object resolveCluster(NameComponent n) throws ClusterNotFound, CannotProceed, InvalidName {
        throw new ClusterNotFound(ClusterNotFoundReason.not_cluster_context, new NameComponent[] { n });
    }

    /** The names ("id.kind") under which obj is bound here; a store that cannot search gives NO_IMPLEMENT. */
    public String[] getObjectNames(org.omg.CORBA.Object obj) throws NotFound, CannotProceed {
        throw new NO_IMPLEMENT();
    }
}
