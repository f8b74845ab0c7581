/*
 * Client stub for PullEvent: pull_typed_event marshals the target and the flag into a request and
 * retries the whole call whenever the ORB signals a remarshal.
 */
package com.borland.vbroker.TypedCallback;

import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;

public class _PullEventStub extends org.omg.CORBA.portable.ObjectImpl implements PullEvent {
    private static final String[] __ids = { PullEventHelper.id() };

    public String[] _ids() {
        return __ids;
    }

    public void pull_typed_event(org.omg.CORBA.Object arg0, boolean arg1) {
        while (true) {
            InputStream in = null;
            try {
                OutputStream out = _request("pull_typed_event", true);
                out.write_Object(arg0);
                out.write_boolean(arg1);
                in = _invoke(out);
                return;
            } catch (RemarshalException e) {
            } catch (ApplicationException e) {
                // The operation declares no user exceptions, so any that arrives is raised as
                // UNKNOWN with its id.
                throw new org.omg.CORBA.UNKNOWN(e.getId());
            } finally {
                _releaseReply(in);
            }
        }
    }
}
