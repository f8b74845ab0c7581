/*
 * Client-side stub for the cluster manager. Each method marshals its arguments into a request,
 * sends it and decodes a Cluster or a Cluster sequence from the reply. User exceptions in a reply
 * are decoded by _ClusterStub._read and rethrown as the types the method declares. Methods that
 * declare none turn any user exception into MARSHAL carrying its repository id. A
 * RemarshalException from the ORB makes the method resend the same call by calling itself, and the
 * reply stream is released on every path.
 */
package com.mivotro.vbroker.CosNamingExt;

import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NameHelper;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.InvalidName;

public class _ClusterManagerStub extends org.omg.CORBA.portable.ObjectImpl implements ClusterManager {
    private static final String[] __ids = { ClusterManagerHelper.id() };

    public String[] _ids() {
        // Returns a copy, so callers cannot change the shared static array.
        return __ids.clone();
    }

    public Cluster create_cluster(String criterion) {
        InputStream in = null;
        try {
            // The true flag asks for a reply, and arguments must be written in the IDL parameter
            // order.
            OutputStream out = _request("create_cluster", true);
            out.write_string(criterion);
            in = _invoke(out);
            return ClusterHelper.read(in);
        } catch (ApplicationException ex) {
            throw new org.omg.CORBA.MARSHAL(ex.getId());
        } catch (RemarshalException ex) {
            return create_cluster(criterion);
        } finally {
            // Runs whether the call returned or threw; in is still null if _invoke threw before a
            // reply was obtained.
            _releaseReply(in);
        }
    }

    public Cluster find_cluster(NamingContext ctx, NameComponent[] n) throws ClusterNotFound, CannotProceed, InvalidName {
        InputStream in = null;
        try {
            OutputStream out = _request("find_cluster", true);
            // The context reference goes first and the name sequence second, matching the
            // operation's parameter order.
            NamingContextHelper.write(out, ctx);
            NameHelper.write(out, n);
            in = _invoke(out);
            return ClusterHelper.read(in);
        } catch (ApplicationException ex) {
            org.omg.CORBA.UserException e = _ClusterStub._read(ex);
            if (e instanceof ClusterNotFound) throw (ClusterNotFound) e;
            if (e instanceof CannotProceed) throw (CannotProceed) e;
            // ClusterNotFound and CannotProceed are tested first, and whatever remains is cast to
            // InvalidName.
            throw (InvalidName) e;
        } catch (RemarshalException ex) {
            return find_cluster(ctx, n);
        } finally {
            _releaseReply(in);
        }
    }

    public Cluster find_cluster_str(NamingContext ctx, String n) throws ClusterNotFound, CannotProceed, InvalidName {
        InputStream in = null;
        try {
            OutputStream out = _request("find_cluster_str", true);
            NamingContextHelper.write(out, ctx);
            out.write_string(n);
            in = _invoke(out);
            return ClusterHelper.read(in);
        } catch (ApplicationException ex) {
            org.omg.CORBA.UserException e = _ClusterStub._read(ex);
            if (e instanceof ClusterNotFound) throw (ClusterNotFound) e;
            if (e instanceof CannotProceed) throw (CannotProceed) e;
            throw (InvalidName) e;
        } catch (RemarshalException ex) {
            return find_cluster_str(ctx, n);
        } finally {
            _releaseReply(in);
        }
    }

    public Cluster[] clusters() {
        InputStream in = null;
        try {
            in = _invoke(_request("clusters", true));
            return ClusterSeqHelper.read(in);
        } catch (ApplicationException ex) {
            throw new org.omg.CORBA.MARSHAL(ex.getId());
        } catch (RemarshalException ex) {
            return clusters();
        } finally {
            _releaseReply(in);
        }
    }
}
