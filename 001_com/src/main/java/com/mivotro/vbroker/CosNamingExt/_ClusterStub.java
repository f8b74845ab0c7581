/*
 * Client stub whose naming operations each take a single NameComponent rather than a full name,
 * alongside select, list and markSuspect. Each method writes its arguments, invokes the request,
 * and decodes the result or fills its holders. The static _read is the shared decoder of user
 * exceptions for this stub and the other stubs in the package: it picks a helper by the reply's
 * repository id. Methods cast its result to the types they declare, retry themselves on
 * RemarshalException, and release the reply in finally.
 */
package com.mivotro.vbroker.CosNamingExt;

import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CosNaming.BindingIteratorHelper;
import org.omg.CosNaming.BindingIteratorHolder;
import org.omg.CosNaming.BindingListHelper;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NameComponentHelper;
import org.omg.CosNaming.NamingContextPackage.*;

public class _ClusterStub extends org.omg.CORBA.portable.ObjectImpl implements Cluster {
    private static final String[] __ids = { ClusterHelper.id() };

    public String[] _ids() {
        return __ids.clone();
    }

    /** Reads the user exception a reply carries; an id the operation does not raise is a MARSHAL. */
    static org.omg.CORBA.UserException _read(ApplicationException ex) {
        // The reply body is handed to the matching helper's read, which decodes the exception from
        // it.
        InputStream in = ex.getInputStream();
        String id = ex.getId();
        // Seven exception types are recognised, and the first helper whose id equals the reply's
        // id decodes it.
        if (id.equals(EmptyHelper.id())) return EmptyHelper.read(in);
        if (id.equals(ClusterNotFoundHelper.id())) return ClusterNotFoundHelper.read(in);
        if (id.equals(NotFoundHelper.id())) return NotFoundHelper.read(in);
        if (id.equals(CannotProceedHelper.id())) return CannotProceedHelper.read(in);
        if (id.equals(InvalidNameHelper.id())) return InvalidNameHelper.read(in);
        if (id.equals(AlreadyBoundHelper.id())) return AlreadyBoundHelper.read(in);
        if (id.equals(NotEmptyHelper.id())) return NotEmptyHelper.read(in);
        throw new org.omg.CORBA.MARSHAL(id);
    }

    public org.omg.CORBA.Object select() throws com.mivotro.vbroker.CosNamingExt.Empty {
        InputStream in = null;
        try {
            in = _invoke(_request("select", true));
            // The reply carries only an object reference of unspecified type, which callers narrow
            // themselves.
            return in.read_Object();
        } catch (ApplicationException ex) {
            // Empty is the only user exception select declares, so the result of _read is cast
            // straight to it.
            throw (com.mivotro.vbroker.CosNamingExt.Empty) _read(ex);
        } catch (RemarshalException ex) {
            return select();
        } finally {
            _releaseReply(in);
        }
    }

    public void bind(NameComponent n, org.omg.CORBA.Object obj) throws CannotProceed, InvalidName, AlreadyBound {
        InputStream in = null;
        try {
            OutputStream out = _request("bind", true);
            NameComponentHelper.write(out, n);
            // write_Object marshals obj as a reference after the name component, in parameter
            // order.
            out.write_Object(obj);
            in = _invoke(out);
        } catch (ApplicationException ex) {
            org.omg.CORBA.UserException e = _read(ex);
            if (e instanceof CannotProceed) throw (CannotProceed) e;
            if (e instanceof InvalidName) throw (InvalidName) e;
            // Anything that is neither CannotProceed nor InvalidName is cast to AlreadyBound, the
            // last type bind declares.
            throw (AlreadyBound) e;
        } catch (RemarshalException ex) {
            // A resend has no result, so whatever the retried call does, normally or by throwing,
            // is what this call does.
            bind(n, obj);
        } finally {
            _releaseReply(in);
        }
    }

    public void rebind(NameComponent n, org.omg.CORBA.Object obj) throws CannotProceed, InvalidName {
        InputStream in = null;
        try {
            OutputStream out = _request("rebind", true);
            NameComponentHelper.write(out, n);
            out.write_Object(obj);
            in = _invoke(out);
        } catch (ApplicationException ex) {
            org.omg.CORBA.UserException e = _read(ex);
            if (e instanceof CannotProceed) throw (CannotProceed) e;
            // rebind declares only two user exceptions, so anything that is not CannotProceed is
            // cast to InvalidName.
            throw (InvalidName) e;
        } catch (RemarshalException ex) {
            rebind(n, obj);
        } finally {
            _releaseReply(in);
        }
    }

    public org.omg.CORBA.Object resolve(NameComponent n) throws NotFound, CannotProceed, InvalidName {
        InputStream in = null;
        try {
            OutputStream out = _request("resolve", true);
            NameComponentHelper.write(out, n);
            in = _invoke(out);
            // Like select, the result is a reference of unspecified type.
            return in.read_Object();
        } catch (ApplicationException ex) {
            org.omg.CORBA.UserException e = _read(ex);
            if (e instanceof NotFound) throw (NotFound) e;
            if (e instanceof CannotProceed) throw (CannotProceed) e;
            throw (InvalidName) e;
        } catch (RemarshalException ex) {
            return resolve(n);
        } finally {
            _releaseReply(in);
        }
    }

    public void unbind(NameComponent n) throws NotFound, CannotProceed, InvalidName {
        InputStream in = null;
        try {
            OutputStream out = _request("unbind", true);
            NameComponentHelper.write(out, n);
            in = _invoke(out);
        } catch (ApplicationException ex) {
            org.omg.CORBA.UserException e = _read(ex);
            if (e instanceof NotFound) throw (NotFound) e;
            if (e instanceof CannotProceed) throw (CannotProceed) e;
            throw (InvalidName) e;
        } catch (RemarshalException ex) {
            unbind(n);
        } finally {
            _releaseReply(in);
        }
    }

    public void destroy() throws NotEmpty {
        InputStream in = null;
        try {
            in = _invoke(_request("destroy", true));
        } catch (ApplicationException ex) {
            // NotEmpty is the one user exception destroy declares.
            throw (NotEmpty) _read(ex);
        } catch (RemarshalException ex) {
            destroy();
        } finally {
            _releaseReply(in);
        }
    }

    public void list(int how_many, BindingListHolder bl, BindingIteratorHolder bi) {
        InputStream in = null;
        try {
            OutputStream out = _request("list", true);
            // how_many travels as an IDL unsigned long, so a negative int arrives as a large
            // unsigned value; for example, -1 becomes 4294967295.
            out.write_ulong(how_many);
            in = _invoke(out);
            // The reply holds the binding list first and the iterator second, so these reads must
            // stay in this order. The holders are filled only when the call succeeds.
            bl.value = BindingListHelper.read(in);
            bi.value = BindingIteratorHelper.read(in);
        } catch (ApplicationException ex) {
            throw new org.omg.CORBA.MARSHAL(ex.getId());
        } catch (RemarshalException ex) {
            list(how_many, bl, bi);
        } finally {
            _releaseReply(in);
        }
    }

    public void markSuspect(NameComponent n) {
        InputStream in = null;
        try {
            OutputStream out = _request("markSuspect", true);
            NameComponentHelper.write(out, n);
            in = _invoke(out);
        } catch (ApplicationException ex) {
            // markSuspect declares no user exception, so any user exception in the reply becomes
            // MARSHAL with its id.
            throw new org.omg.CORBA.MARSHAL(ex.getId());
        } catch (RemarshalException ex) {
            markSuspect(n);
        } finally {
            _releaseReply(in);
        }
    }
}
