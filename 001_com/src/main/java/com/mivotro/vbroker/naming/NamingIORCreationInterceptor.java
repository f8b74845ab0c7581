package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.IOP.IORValueHolder;
import com.mivotro.vbroker.PortableServerExt.IORCreationInterceptor;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.orb.ServiceId;
import com.mivotro.vbroker.util.VBLogLevel;

import org.omg.PortableServer.POA;

/**
 * IOR creation interceptor for master/slave naming. It points profile 0 at the master address and
 * profile 1 at the slave address, and renames each profile's POA to match that server. In cluster
 * mode it renames the POA of each profile after the server listed for that profile's slot.
 */
public class NamingIORCreationInterceptor implements IORCreationInterceptor {

   // --- Instance variables

   ORB _orb;
   ProfileBodyValue _profile;
   String _slaveName;
   String _masterName;
   String _slaveHost;
   String _masterHost;
   int _slavePort;
   int _masterPort;
   String _thisName;
   String[] _serverNames;


   /**
    *
    * Constructor
    *
    * @param    orb                 a  ORB
    *
    * @param    masterName          a  String
    *
    * @param    slaveName           a  String
    *
    * @param    masterHost          a  String
    *
    * @param    slaveHost           a  String
    *
    * @param    masterPort          an int
    *
    * @param    slavePort           an int
    *
    */
   NamingIORCreationInterceptor(ORB orb, String masterName, String slaveName,
				String masterHost, String slaveHost, int masterPort,
				int slavePort) {
      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
         LOG._logger.debug("NamingIORCreationInterceptor.NamingIORCreationInterceptor: Entering ");
         LOG._logger.debug("NamingIORCreationInterceptor.NamingIORCreationInterceptor: masterName = " + masterName);
         LOG._logger.debug("NamingIORCreationInterceptor.NamingIORCreationInterceptor: slaveName  = " + slaveName);
      }

      _orb = orb;
      _masterName = masterName;
      _slaveName = slaveName;
      _masterHost = masterHost;
      _slaveHost = slaveHost;
      _masterPort = masterPort;
      _slavePort = slavePort;

      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
         LOG._logger.debug("NamingIORCreationInterceptor.NamingIORCreationInterceptor: Leaving");
      }
   }

   /**
    * Cluster mode: profile i names the POA of serverNames[i] (this server, thisName, first),
    * at the address the POA's IOR template gave it.
    */
   NamingIORCreationInterceptor(ORB orb, String thisName, String[] serverNames) {
      _orb = orb;
      _thisName = thisName;
      _serverNames = serverNames;
   }

   /**
    *
    * create
    *
    * @param    poa                 a  POA
    *
    * @param    ior                 a  IORValueHolder
    *
    */
   public void create(POA poa, IORValueHolder ior) {
      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
         LOG._logger.debug("NamingIORCreationInterceptor.create: Entering ");
         LOG._logger.debug("NamingIORCreationInterceptor.create: poa name  = " + poa.the_name());
         LOG._logger.debug("NamingIORCreationInterceptor.create: ior value = " + ior.value);
      }

      IORValue value = ior.value;
      if (_serverNames != null) {
         for (int i = 0; i < _serverNames.length; i++) {
            ProfileBodyValue p = (ProfileBodyValue) value.profiles[i];
            _populate(p, _thisName, _serverNames[i], p.host, p.port);
         }
      } else {
      // Requires at least two profiles, both ProfileBodyValue with ServiceId object keys; fewer
      // profiles throw ArrayIndexOutOfBoundsException. Order matters: profile 0 ends up naming the
      // master and profile 1 the slave.
      _populate(((ProfileBodyValue)value.profiles[0]),_slaveName,_masterName, _masterHost, _masterPort);
      _populate(((ProfileBodyValue)value.profiles[1]),_masterName,_slaveName, _slaveHost, _slavePort);
      }

      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
         LOG._logger.debug("NamingIORCreationInterceptor.create: modified ior value = " + ior.value);
         LOG._logger.debug("NamingIORCreationInterceptor.create: Leaving");
      }
   }


   /**
    *
    * _populate
    *
    * @param    value               a  ProfileBodyValue
    *
    * @param    oldName             a  String
    *
    * @param    newName             a  String
    *
    * @param    hostname            a  String
    *
    * @param    portNumber          an int
    *
    */
   private void _populate(
	ProfileBodyValue value,
	String oldName,
	String newName,
	String hostname,
	int portNumber) {
      value.host =hostname;
      value.port = portNumber;
      ServiceId s = (ServiceId)value.object_key;
      String poaName = s.poa_name();
      String objectName = s.objectName();

      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
         LOG._logger.debug("PersistentId._populate: prev poaName = " + poaName);
         LOG._logger.debug("PersistentId._populate: prev objectName = " + objectName);
      }

      // Suffix swap. For example, POA "CONTEXT_POA_ns2" with oldName "ns2" and newName "ns1"
      // becomes "CONTEXT_POA_ns1". POA names not ending in oldName are kept as they are.
      if (s.poa_name().endsWith(oldName)) {
	      poaName = poaName.substring(0, poaName.length()-oldName.length()) +
	      newName;
      }
      if (s.objectName().equals(oldName)) objectName=newName;

      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
         LOG._logger.debug("PersistentId._populate: new poaName = " + poaName);
         LOG._logger.debug("PersistentId._populate: new objectName = " + objectName);
      }

      // The object key is rebuilt from the possibly renamed POA and the original id, so the id is
      // preserved.
      value.object_key = new ServiceId(_orb, poaName, s.id());
   }

}
