/*
 * Builds GIOP request messages whose bodies are marshalled into the firewall package's
 * OutputStream instead of the base class's stream. Both constructors pass their arguments straight
 * to the base class, adding null as the final argument.
 */
package com.mivotro.vbroker.firewall;

import com.mivotro.vbroker.GIOP.BaseOutputStream;
import com.mivotro.vbroker.GIOP.TargetAddress;
import com.mivotro.vbroker.IOP.ServiceContext;
import com.mivotro.vbroker.ProtocolEngine.Connection;
import com.mivotro.vbroker.orb.ORB;

public class RequestMessage extends com.mivotro.vbroker.GIOP.RequestMessage {

    public RequestMessage (ORB orb, boolean dii, short ver, int reqId, String operation, byte flags,
                    ServiceContext [] sctx, TargetAddress dest) {
        super (orb, dii, ver, reqId, operation, flags, sctx, dest, null);
    }

    public RequestMessage (ORB orb, boolean dii, short ver, int reqId, String operation, boolean le, ServiceContext[] sctx, byte[] key, byte[] principal) {
        super (orb, dii, ver, reqId, operation, le, sctx, key, principal, null);
    }

    /**
     * The connection argument is not used; the stream depends only on the ORB and this message's
     * GIOP version.
     */
    protected BaseOutputStream createOutputStream(Connection usedConn) {
        return new OutputStream(_orb, _version);
    }
}
