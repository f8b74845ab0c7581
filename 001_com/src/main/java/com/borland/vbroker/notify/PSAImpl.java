package com.borland.vbroker.notify;

import com.mivotro.vbroker.orb.ORB;

import org.omg.CORBA.Policy;
import org.omg.PortableServer.ForwardRequest;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.RequestProcessingPolicyValue;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.ServantLocator;
import org.omg.PortableServer.ServantRetentionPolicyValue;
import org.omg.PortableServer.ServantLocatorPackage.CookieHolder;

/**
 * The part of the publish-subscribe adapter the event dispatcher needs: its handler POA
 * ("PSAHandlerPOA" under the root POA, one per ORB). An object id there is the key notify.Init
 * builds ("VBI", false, 2, the full name of a POA, the length-prefixed id of an object in it); a
 * request on it is forwarded to that object.
 */
public final class PSAImpl {
    private PSAImpl() {
    }

    public static synchronized POA _get_handler_poa(ORB orb) throws Exception {
        POA root = POAHelper.narrow(orb.resolve_initial_references("VBRootPOA"));
        POA poa = child(root, "PSAHandlerPOA");
        if (poa != null)
            return poa;
        poa = root.create_POA("PSAHandlerPOA", root.the_POAManager(), new Policy[] {
            root.create_id_assignment_policy(IdAssignmentPolicyValue.USER_ID),
            root.create_request_processing_policy(RequestProcessingPolicyValue.USE_SERVANT_MANAGER),
            root.create_servant_retention_policy(ServantRetentionPolicyValue.NON_RETAIN) });
        poa.set_servant_manager(new Handler(orb, root));
        return poa;
    }

    /** The child POA of that name, or null (not find_POA: the host's fails on a missing POA while a request is served). */
    private static POA child(POA parent, String name) {
        POA[] children = parent.the_children();
        for (int i = 0; i < children.length; i++)
            if (children[i].the_name().equals(name))
                return children[i];
        return null;
    }

    private static final class Handler extends org.omg.CORBA.LocalObject implements ServantLocator {
        private final ORB _orb;
        private final POA _root;

        Handler(ORB orb, POA root) {
            _orb = orb;
            _root = root;
        }

        public Servant preinvoke(byte[] key, POA adapter, String operation, CookieHolder cookie) throws ForwardRequest {
            org.omg.CORBA.portable.InputStream in =
                new com.sun.corba.ee.impl.encoding.EncapsInputStream(_orb, key, key.length);
            byte[] vbi = new byte[3];
            in.read_octet_array(vbi, 0, 3);
            in.read_boolean();
            if (!"VBI".equals(new String(vbi)) || in.read_long() != 2)
                throw new org.omg.CORBA.OBJECT_NOT_EXIST();
            String[] names = in.read_string().split("/");
            byte[] id = new byte[in.read_long()];
            in.read_octet_array(id, 0, id.length);
            POA poa = _root;
            for (int i = 0; i < names.length && poa != null; i++)
                if (names[i].length() > 0)
                    poa = child(poa, names[i]);
            if (poa == null)
                throw new org.omg.CORBA.OBJECT_NOT_EXIST();
            // with the dispatcher reference's type id, which the host expects a forward to keep
            throw new ForwardRequest(poa.create_reference_with_id(id, "IDL:omg.org/CORBA/Object:1.0"));
        }

        public void postinvoke(byte[] key, POA adapter, String operation, java.lang.Object cookie, Servant servant) {
        }
    }
}
