package com.mivotro.vbroker.naming;

import java.util.Properties;

/**
 * Starts a naming server: nameserv [ORB options] [factory name]. The factory (default name
 * "NameService") serves the store vbroker.naming.backingStoreType names, and its root context is
 * the initial reference "NameService", so corbaloc::host:port/NameService reaches it on the port
 * com.sun.corba.ee.ORBServerPort sets (its naming POAs are persistent: their references keep that
 * port, and org.omg.CORBA.ORBServerId, default 1). The root context is taken in this process (a
 * slave's references name the master first). When the store cannot start or make its root
 * context, it has said why, and nameserv exits with 1.
 */
public class nameserv {
    public static void main(String[] args) throws Exception {
        Properties props = new Properties();
        props.setProperty("org.omg.CORBA.ORBClass", System.getProperty("org.omg.CORBA.ORBClass", "com.mivotro.vbroker.orb.ORB"));
        props.setProperty("org.omg.CORBA.ORBServerId", System.getProperty("org.omg.CORBA.ORBServerId", "1"));
        String port = System.getProperty("com.sun.corba.ee.ORBServerPort");
        if (port != null)
            props.setProperty("com.sun.corba.ee.POA.ORBPersistentServerPort", port);
        org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init(args, props);

        String name = args.length == 0 || args[args.length - 1].startsWith("-")
                || (args.length > 1 && args[args.length - 2].startsWith("-")) ? null : args[args.length - 1];
        FactoryBuilder builder = null;
        try {
            builder = new FactoryBuilder(name == null ? null : new String[] { name }, orb);
        } catch (CannotStartException e) {
        }
        if (builder == null || builder.getRootContext() == null)
            System.exit(1);
        ((com.sun.corba.ee.spi.orb.ORB) orb).register_initial_reference("NameService", builder.getRootContext());
        orb.run();
    }
}
