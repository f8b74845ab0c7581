package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.CosNamingExt.ExtendedNamingContextFactory;
import com.mivotro.vbroker.CosNamingExt.ExtendedNamingContextFactoryHelper;
import com.mivotro.vbroker.CosNamingExt.ExtendedNamingContextFactoryOperations;
import com.mivotro.vbroker.CosNamingExt.NamingContextFactoryHelper;
import com.mivotro.vbroker.agent.LocationAgent;
import com.mivotro.vbroker.properties.PropertyManager;

import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * The factory of a naming server with a root: FactoryWrapper's servant, which also makes the name
 * space root context of the delegate (root_context) and is published to the location agent under
 * its factory name, where clients bind to it (naming.Init, SVCnameroot).
 */
public class ExtFactoryWrapper extends FactoryWrapper implements ExtendedNamingContextFactoryOperations {
    private static final String[] __ids = { ExtendedNamingContextFactoryHelper.id(), NamingContextFactoryHelper.id() };

    private NamingContext _rootContext;
    private ExtendedNamingContextFactory _extFactory;

    public ExtFactoryWrapper(String factoryName, NamingContextFactoryDelegate delegate, ORB orb) {
        super(factoryName, delegate, orb);
        try {
            POA rootPOA = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
            NamingContextDelegate root = delegate.createNSRootContext();
            if (root == null) {
                // the store could not make it (and has said why, if it can): no root context
                System.err.println(" Unable to initialise the root context! ");
                return;
            }
            _rootContext = NamingContextHelper.unchecked_narrow(rootPOA.find_POA("CONTEXT_POA_" + factoryName, false)
                    .create_reference_with_id(root.getOID().getBytes(), "IDL:omg.org/CosNaming/NamingContextExt:1.0"));
            _extFactory = ExtendedNamingContextFactoryHelper.unchecked_narrow(
                    rootPOA.find_POA("FACTORY_POA_" + factoryName, false).id_to_reference(getFactOID(factoryName,
                            ((com.mivotro.vbroker.orb.ORB) orb).getPropertyManager()).getBytes()));
            LocationAgent.publish(orb, ExtendedNamingContextFactoryHelper.id(), factoryName, _extFactory);
        } catch (Exception e) {
            System.err.println(" Unable to initialise the root context! ");
            e.printStackTrace();
        }
    }

    /**
     * The object id of the factory named name, after which the JDBC store names its tables: the name
     * itself, or under vbroker.naming.enableSlave the master's name (in cluster mode the first of
     * vbroker.naming.serverNames), the same in all the servers, so that the other profiles of a
     * reference one of them made (which keep its id) name an object the others serve, and all keep
     * one store.
     */
    static String getFactOID(String name, PropertyManager pm) {
        if (pm.getInt("vbroker.naming.enableSlave", 0) != 1)
            return name;
        if ("cluster".equals(pm.getString("vbroker.naming.slaveMode")))
            return pm.getString("vbroker.naming.serverNames", name).split(":")[0].trim();
        return pm.getString("vbroker.naming.masterServer", name);
    }

    ExtendedNamingContextFactory getExtFactory() {
        return _extFactory;
    }

    public NamingContext root_context() {
        return _rootContext;
    }

    public String[] _all_interfaces(POA poa, byte[] objectId) {
        return __ids.clone();
    }

    public OutputStream _invoke(String method, InputStream in, ResponseHandler r) {
        if (!method.equals("root_context"))
            return super._invoke(method, in, r);
        NamingContext ret = root_context();
        OutputStream out = r.createReply();
        NamingContextHelper.write(out, ret);
        return out;
    }
}
