/*
 * Client stub for Echo: name() sends a "name" request that expects a reply and reads one string
 * from it. A RemarshalException sends the request again, an application exception becomes UNKNOWN
 * carrying its id, and finally releases each reply.
 */
package com.mivotro.vbroker.naming;

/** The stub of Echo, found by the ORB from Echo's repository id. */
public class _EchoStub extends com.mivotro.vbroker.CORBA.portable.ObjectImpl implements Echo {
    public String[] _ids() {
        return new String[] { ID };
    }

    public String name() {
        while (true) {
            org.omg.CORBA.portable.InputStream in = null;
            try {
                in = _invoke(_request("name", true));
                return in.read_string();
            } catch (org.omg.CORBA.portable.RemarshalException e) {
                // sent again
            } catch (org.omg.CORBA.portable.ApplicationException e) {
                throw new org.omg.CORBA.UNKNOWN(e.getId());
            } finally {
                _releaseReply(in);
            }
        }
    }
}
