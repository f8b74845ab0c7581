/*
 * Starts the time service and the timer event service in one ORB. initialize sets up logging,
 * three child POAs of the root POA and the two servants, makes both references, then activates the
 * shared POA manager. main writes the two stringified references to files named by properties and
 * then blocks in orb.run to serve requests.
 */
package com.borland.vbroker.CosTime;

import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;

import java.io.FileWriter;
import java.io.IOException;

import org.omg.CORBA.Policy;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.RequestProcessingPolicyValue;
import org.omg.PortableServer.ServantRetentionPolicyValue;

/**
 * Starts the time service and the timer event service in one ORB and writes their references to
 * the files vbroker.time.iorFile and vbroker.time.timerEventIorFile.
 */
public class TimeServiceServer
{
    public static void main(String[] args) throws Exception
    {
        ORB orb = (ORB)org.omg.CORBA.ORB.init(args, null);
        // services[0] is the time service reference and services[1] the timer event service, in
        // the order initialize builds them.
        org.omg.CORBA.Object[] services = initialize(orb);
        PropertyManager pm = orb.getPropertyManager();
        writeIOR(orb, services[0], pm.getString("vbroker.time.iorFile", "timeservice.ior"));
        writeIOR(orb, services[1], pm.getString("vbroker.time.timerEventIorFile", "timereventservice.ior"));
        System.out.println("TimeServiceServer is ready.");
        orb.run();
    }

    /**
     * Creates the UTO and TIO POAs (served by TimeServantLocators), the POA of the timer event
     * handlers and the two services; returns the FriendlyTime TimeService and the
     * TimerEventService references.
     */
    public static org.omg.CORBA.Object[] initialize(ORB orb) throws Exception
    {
        // A second call returns the handler made by the first, so calling initialize again on the
        // same ORB does not register logging twice.
        LOG.initialize(orb, orb.getPropertyManager());
        POA rootPOA = POAHelper.narrow(orb.resolve_initial_references("VBRootPOA"));
        // USER_ID lets the object id carry the UTO or TIO value; USE_SERVANT_MANAGER with
        // NON_RETAIN sends every call to the locator, which builds a servant from that id and
        // keeps nothing.
        Policy[] valuePolicies = new Policy[] {
            rootPOA.create_id_assignment_policy(IdAssignmentPolicyValue.USER_ID),
            rootPOA.create_request_processing_policy(RequestProcessingPolicyValue.USE_SERVANT_MANAGER),
            rootPOA.create_servant_retention_policy(ServantRetentionPolicyValue.NON_RETAIN)
        };
        POA utoPOA = rootPOA.create_POA("TimeUTO", rootPOA.the_POAManager(), valuePolicies);
        POA tioPOA = rootPOA.create_POA("TimeTIO", rootPOA.the_POAManager(), valuePolicies);
        // Default policies apply here, so the handler servants are activated and retained in the
        // usual way.
        POA handlerPOA = rootPOA.create_POA("TimerEventHandler", rootPOA.the_POAManager(), new Policy[0]);
        // The boolean picks what the locator decodes from an id: true for a UtcT, false for an
        // IntervalT.
        utoPOA.set_servant_manager(new TimeServantLocator(orb, utoPOA, tioPOA, true));
        tioPOA.set_servant_manager(new TimeServantLocator(orb, utoPOA, tioPOA, false));

        TimeServiceImpl timeService = new TimeServiceImpl(utoPOA, tioPOA, orb);
        TimerEventServiceImpl timerEventService = new TimerEventServiceImpl(handlerPOA, utoPOA, orb);
        org.omg.CORBA.Object[] refs = new org.omg.CORBA.Object[] {
            rootPOA.servant_to_reference(timeService),
            rootPOA.servant_to_reference(timerEventService)
        };
        // All three child POAs share the root's manager, so this one activation opens every POA;
        // until then their requests are held.
        rootPOA.the_POAManager().activate();
        return refs;
    }

    private static void writeIOR(ORB orb, org.omg.CORBA.Object ref, String fileName)
    {
        try (FileWriter iorFile = new FileWriter(fileName))
        {
            iorFile.write(orb.object_to_string(ref));
        }
        catch (IOException ex)
        {
            // If the write fails, the reference goes to standard output instead and startup
            // carries on.
            System.out.println("Error writing IOR to file " + fileName);
            System.out.println(orb.object_to_string(ref));
        }
    }
}
