/*
 * Client stub for the naming-context factory. Each operation sends a request named after itself
 * and decodes its result. None of the operations declares a user exception, so any
 * ApplicationException becomes MARSHAL with the reply's repository id. Every method resends by
 * calling itself when the ORB raises RemarshalException, and releases the reply in finally.
 * _ExtendedNamingContextFactoryStub builds on this class and inherits these five operations.
 */
package com.mivotro.vbroker.CosNamingExt;

import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextExt;

import com.mivotro.vbroker.CosNamingExt.NamingContextFactoryPackage.NamingContextListHelper;

public class _NamingContextFactoryStub extends org.omg.CORBA.portable.ObjectImpl implements NamingContextFactory {
    private static final String[] __ids = { NamingContextFactoryHelper.id() };

    public String[] _ids() {
        return __ids.clone();
    }

    public NamingContextExt create_context() {
        InputStream in = null;
        try {
            in = _invoke(_request("create_context", true));
            return org.omg.CosNaming.NamingContextExtHelper.read(in);
        } catch (ApplicationException ex) {
            throw new org.omg.CORBA.MARSHAL(ex.getId());
        } catch (RemarshalException ex) {
            return create_context();
        } finally {
            _releaseReply(in);
        }
    }

    public void shutdown() {
        InputStream in = null;
        try {
            in = _invoke(_request("shutdown", true));
        } catch (ApplicationException ex) {
            throw new org.omg.CORBA.MARSHAL(ex.getId());
        } catch (RemarshalException ex) {
            shutdown();
        } finally {
            _releaseReply(in);
        }
    }

    public ClusterManager get_cluster_manager() {
        InputStream in = null;
        try {
            in = _invoke(_request("get_cluster_manager", true));
            // The manager comes back as a reference decoded by ClusterManagerHelper.
            return ClusterManagerHelper.read(in);
        } catch (ApplicationException ex) {
            throw new org.omg.CORBA.MARSHAL(ex.getId());
        } catch (RemarshalException ex) {
            return get_cluster_manager();
        } finally {
            _releaseReply(in);
        }
    }

    public void remove_stale_contexts(String timeInterval) {
        InputStream in = null;
        try {
            OutputStream out = _request("remove_stale_contexts", true);
            out.write_string(timeInterval);
            in = _invoke(out);
        } catch (ApplicationException ex) {
            throw new org.omg.CORBA.MARSHAL(ex.getId());
        } catch (RemarshalException ex) {
            // A remarshal resends the same timeInterval string unchanged.
            remove_stale_contexts(timeInterval);
        } finally {
            _releaseReply(in);
        }
    }

    public NamingContext[] list_all_roots(String contextType) {
        InputStream in = null;
        try {
            OutputStream out = _request("list_all_roots", true);
            out.write_string(contextType);
            in = _invoke(out);
            // The reply is a counted sequence decoded element by element by
            // NamingContextListHelper, so an empty list gives a zero-length array.
            return NamingContextListHelper.read(in);
        } catch (ApplicationException ex) {
            throw new org.omg.CORBA.MARSHAL(ex.getId());
        } catch (RemarshalException ex) {
            return list_all_roots(contextType);
        } finally {
            _releaseReply(in);
        }
    }
}
