/*
 * Client stub that extends the standard NamingContextExt stub, inheriting its naming operations,
 * and adds two cluster calls that take a full name. Both calls map user exceptions through one
 * helper, _raise, which reuses _ClusterStub._read and rethrows NotFound, CannotProceed or
 * InvalidName. Like the other stubs, each call retries itself on RemarshalException and releases
 * the reply in finally.
 */
package com.mivotro.vbroker.CosNamingExt;

import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NameHelper;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.InvalidName;
import org.omg.CosNaming.NamingContextPackage.NotFound;

public class _NamingContextExtExtendedStub extends org.omg.CosNaming._NamingContextExtStub implements NamingContextExtExtended {
    /**
     * This type and both standard bases are listed, most derived first, overriding the inherited
     * list so that _is_a accepts all three.
     */
    private static final String[] __ids = { NamingContextExtExtendedHelper.id(), "IDL:omg.org/CosNaming/NamingContextExt:1.0",
            "IDL:omg.org/CosNaming/NamingContext:1.0" };

    public String[] _ids() {
        return __ids.clone();
    }

    private static void _raise(ApplicationException ex) throws NotFound, CannotProceed, InvalidName {
        org.omg.CORBA.UserException e = _ClusterStub._read(ex);
        if (e instanceof NotFound) throw (NotFound) e;
        if (e instanceof CannotProceed) throw (CannotProceed) e;
        // Every path ends in a throw: NotFound and CannotProceed are tested, and anything else is
        // cast to InvalidName.
        throw (InvalidName) e;
    }

    public void unbind_from_cluster(NameComponent[] n, org.omg.CORBA.Object obj) throws NotFound, CannotProceed, InvalidName {
        InputStream in = null;
        try {
            OutputStream out = _request("unbind_from_cluster", true);
            NameHelper.write(out, n);
            out.write_Object(obj);
            in = _invoke(out);
        } catch (ApplicationException ex) {
            _raise(ex);
        } catch (RemarshalException ex) {
            unbind_from_cluster(n, obj);
        } finally {
            _releaseReply(in);
        }
    }

    public boolean is_ncluster_type(NameComponent[] n, org.omg.CORBA.ObjectHolder cluster) throws NotFound, CannotProceed, InvalidName {
        InputStream in = null;
        try {
            OutputStream out = _request("is_ncluster_type", true);
            NameHelper.write(out, n);
            in = _invoke(out);
            // In a reply the return value comes before out parameters, so the boolean is read
            // before the cluster reference.
            boolean ret = in.read_boolean();
            // The holder is set only when the call succeeds; on an exception the caller's previous
            // value stays.
            cluster.value = in.read_Object();
            return ret;
        } catch (ApplicationException ex) {
            _raise(ex);
            // This line is never reached, since _raise always throws, but the compiler cannot see
            // that and needs a return here.
            return false;
        } catch (RemarshalException ex) {
            return is_ncluster_type(n, cluster);
        } finally {
            _releaseReply(in);
        }
    }
}
