/*
 * Client stub for Storage: each operation builds a request, writes its arguments and hands it to
 * call(OutputStream), which invokes it and turns a user-exception reply into the matching
 * StorageException or NameInvalid, or UNKNOWN for any other id. Both retry loops rebuild the
 * request whenever a RemarshalException comes back. Each returned reply is released by its caller,
 * in a finally block where a result is decoded.
 */
package com.mivotro.vbroker.ServerManager;

import com.mivotro.vbroker.ServerManager.ContainerPackage.NameInvalid;
import com.mivotro.vbroker.ServerManager.ContainerPackage.NameInvalidHelper;
import com.mivotro.vbroker.ServerManager.ContainerPackage.Property;
import com.mivotro.vbroker.ServerManager.ContainerPackage.PropertyHelper;
import com.mivotro.vbroker.ServerManager.ContainerPackage.PropertySequenceHelper;

import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;

public class _StorageStub extends org.omg.CORBA.portable.ObjectImpl implements Storage {
    private static final String[] __ids = { StorageHelper.id() };

    public String[] _ids() {
        return __ids;
    }

    /** Sends the request and returns the reply; the declared user exceptions are thrown. */
    private InputStream call(OutputStream out) throws StorageException, NameInvalid, RemarshalException {
        try {
            return _invoke(out);
        } catch (ApplicationException e) {
            InputStream in = e.getInputStream();
            // The error reply is released in finally whichever of the three exceptions leaves this
            // block.
            try {
                if (e.getId().equals(StorageExceptionHelper.id()))
                    throw StorageExceptionHelper.read(in);
                if (e.getId().equals(NameInvalidHelper.id()))
                    throw NameInvalidHelper.read(in);
                throw new org.omg.CORBA.UNKNOWN(e.getId());
            } finally {
                _releaseReply(in);
            }
        }
    }

    /** The same, for the operations that cannot raise NameInvalid. */
    private InputStream call(String op, Property[] list, Property prop) throws StorageException {
        // A new request is made on every pass, since a remarshalled request has to be written
        // again from the start.
        while (true) {
            OutputStream out = _request(op, true);
            // A null list or prop is left out, which is how open, close and read_properties send
            // no arguments.
            if (list != null)
                PropertySequenceHelper.write(out, list);
            if (prop != null)
                PropertyHelper.write(out, prop);
            try {
                return call(out);
            } catch (RemarshalException e) {
            } catch (NameInvalid e) {
                // These operations don't declare NameInvalid, so such a reply becomes UNKNOWN.
                throw new org.omg.CORBA.UNKNOWN(e.getMessage());
            }
        }
    }

    public void open() throws StorageException {
        _releaseReply(call("open", null, null));
    }

    public void close() throws StorageException {
        _releaseReply(call("close", null, null));
    }

    public Property[] read_properties() throws StorageException {
        InputStream in = call("read_properties", null, null);
        try {
            return PropertySequenceHelper.read(in);
        } finally {
            _releaseReply(in);
        }
    }

    public Property read_property(String name) throws StorageException, NameInvalid {
        while (true) {
            OutputStream out = _request("read_property", true);
            out.write_string(name);
            // The reply is taken outside the decoding try, so only a received reply is released;
            // StorageException and NameInvalid pass straight up from call.
            InputStream in;
            try {
                in = call(out);
            } catch (RemarshalException e) {
                // Restarts the loop with a freshly written request for the same name.
                continue;
            }
            try {
                return PropertyHelper.read(in);
            } finally {
                _releaseReply(in);
            }
        }
    }

    public void write_properties(Property[] list) throws StorageException {
        _releaseReply(call("write_properties", list, null));
    }

    public void write_property(Property prop) throws StorageException {
        _releaseReply(call("write_property", null, prop));
    }
}
