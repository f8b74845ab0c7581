/*
 * Rewrites the IOR template of naming-service POAs so that each reference carries an IIOP profile
 * for every naming server that can answer for it. The constructor reads the mode from properties.
 * With vbroker.naming.slaveMode set to "cluster", the server list is read when create runs; any
 * other value reads and validates a master and a slave address. create doubles the template for
 * master/slave, or repeats it once per configured server in cluster mode. It writes the addresses
 * into the profiles, using proxy addresses when vbroker.naming.proxyEnable is 1. It then registers
 * a NamingIORCreationInterceptor so each object reference later gets profiles that name the
 * matching server's POA.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.IOP.IORValueHolder;
import com.mivotro.vbroker.IOP.ProfileValue;
import com.mivotro.vbroker.PortableServerExt.IORCreationInterceptorManager;
import com.mivotro.vbroker.PortableServerExt.POALifeCycleInterceptor;
import com.mivotro.vbroker.interceptor.InterceptorManagerControl;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;
import com.mivotro.vbroker.util.VBLogLevel;

import java.util.Hashtable;
import java.util.Vector;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.PolicyListHolder;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAPackage.InvalidPolicy;

class NamingServiceLifeCycleInterceptor implements POALifeCycleInterceptor {

   private PropertyManager _pm;
   private ORB _orb;
   private IORValue _backup;

   private String _masterName, _slaveName;
   private String _masterHost, _slaveHost;
   private int _masterPort, _slavePort;

   /**
    * Set only when slaveMode is "cluster"; it chooses which branch of create runs and which
    * properties the constructor reads.
    */
   private boolean _clusterMode;
   private String[] _serverHosts, _serverNames;
   private int[] _serverPorts;
   private String _thisServerName;
   private int _thisServerIndex;

   /**
    * Maps each configured server name to its NSUtil.Address (host, port, proxy host, proxy port);
    * it is refilled on every cluster-mode create.
    */
   private Hashtable _nameAddresses;

   /* --- Proxy Support -------------------- */
   private Hashtable _proxyNameAddress;
   /**
    * True only when vbroker.naming.proxyEnable equals 1; the default of 0 keeps the direct
    * addresses.
    */
   private boolean proxyEnable;

   private String _masterProxyHost;
   private String _slaveProxyHost;
   private int _masterProxyPort;
   private int _slaveProxyPort;


   /**
    *
    * Constructor
    *
    * @param    orb                 an ORB
    *
    */
   public NamingServiceLifeCycleInterceptor(ORB orb) {
      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
         LOG._logger.debug("NamingServiceLifeCycleInterceptor.NamingServiceLifeCycleInterceptor: Entering ");
      }
      orb.getPropertyManager();
      _orb = orb;

      _pm = _orb.getPropertyManager();

      /* PROXY SUPPORT */
      proxyEnable =  (_pm.getInt(
			 "vbroker.naming.proxyEnable", 0) == 1);


      // An unset or unrecognised slaveMode falls to the master/slave branch, so its four address
      // properties and two names are read and passed to the NSUtil checks here, at construction,
      // instead of later in create.
      String slaveMode = _pm.getString("vbroker.naming.slaveMode");
      if ("cluster".equals(slaveMode)) {
         _clusterMode = true;
      } else {
         _masterName = _pm.getString(
                                   "vbroker.naming.masterServer");
         _slaveName = _pm.getString(
                                   "vbroker.naming.slaveServer");
         _masterHost = _pm.getString(
                                    "vbroker.naming.masterHost");
         _slaveHost = _pm.getString(
                                   "vbroker.naming.slaveHost");
         _masterPort = _pm.getInt(
                                 "vbroker.naming.masterPort");
         _slavePort = _pm.getInt(
                                "vbroker.naming.slavePort");

         NSUtil.validateName(_masterHost,"vbroker.naming.masterHost");
         NSUtil.validateName(_slaveHost,"vbroker.naming.slaveHost");

         NSUtil.validatePort(_masterPort,"vbroker.naming.masterPort");
         NSUtil.validatePort(_slavePort,"vbroker.naming.slavePort");

         // Proxy addresses are read and checked only in master/slave mode; in cluster mode they
         // come from each server's NSUtil.Address.
         if (proxyEnable)  {
	   _masterProxyHost = _pm.getString(
                                   "vbroker.naming.masterProxyHost");
	  _masterProxyPort = _pm.getInt(
                                 "vbroker.naming.masterProxyPort");
	  _slaveProxyHost = _pm.getString(
                                   "vbroker.naming.slaveProxyHost");
	  _slaveProxyPort = _pm.getInt(
                                 "vbroker.naming.slaveProxyPort");

	  NSUtil.validateName(_masterProxyHost,"vbroker.naming.masterProxyHost");
	  NSUtil.validateName(_slaveProxyHost,"vbroker.naming.slaveProxyHost");

	  NSUtil.validatePort(_masterProxyPort,"vbroker.naming.masterProxyPort");
	  NSUtil.validatePort(_slaveProxyPort,"vbroker.naming.slaveProxyPort");
         }
      }
   }

   /**
    *
    * parseServerAddresses
    *
    * @param    serverList          a  String
    *
    * @param    serverHosts         an array of String
    *
    * @param    serverPorts         an array of int
    *
    */
   private void parseServerAddresses(
				     String serverList,
				     String[] serverHosts,
				     int[] serverPorts
				     ) {
      int begin = 0;
      int end = 0;
      int id = 0;

      String addressString = null;

      while (end != -1) {

         end = serverList.indexOf(';', begin);

         if (end == -1) addressString = serverList.substring(begin);
         else addressString = serverList.substring(begin, end);

         serverHosts[id] =
         addressString.substring(0, addressString.indexOf(':'));
         serverPorts[id++] =
         Integer.parseInt(addressString.substring(
                                                 addressString.indexOf(':') + 1));

         begin = end + 1;
      }
   }

   /**
    *
    * parseServerNames
    *
    * @param    serverList          a  String
    *
    */
   private String[] parseServerNames(
				     String serverList
				     ) {

      if(_thisServerName == null)
	_thisServerName = _pm.getString(
				   "vbroker.naming.extFactoryName");

      int begin = 0;

      int id = serverList.indexOf(':', 0);
      int cnt = 0;

      while (id < serverList.length() && id > 0) {
         cnt++;
         id++;
      }
      begin = 0;
      int end = 0;
      id = 0;

      String serverName = null;
      String[] serverlist = new String[cnt];

      while (end != -1) {

         end = serverList.indexOf(":");

         if (end == -1) serverName = serverList.substring(begin);
         else serverName = serverList.substring(begin, end);

         serverlist[id] = serverName;

         if(serverName.equals(_thisServerName))
           _thisServerIndex = id;

         id++;

         begin = end + 1;
      }

     return serverlist;
   }



   /**
    *
    * create
    *
    * @param    poa                 a  POA
    *
    * @param    pl                  a  PolicyListHolder
    *
    * @param    ior                 a  IORValueHolder
    *
    * @param    imc                 a  InterceptorManagerControl
    *
    */
   public void create(POA poa, PolicyListHolder pl, IORValueHolder ior, InterceptorManagerControl imc) throws InvalidPolicy {
      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
         LOG._logger.debug("NamingServiceLifeCycleInterceptor.create: Entering ");
         LOG._logger.debug("NamingServiceLifeCycleInterceptor.create: poa name  = "+poa.the_name());
      }

      // POAs whose names do not start with one of these four prefixes keep their IOR template
      // unchanged and get no IOR creation interceptor.
      if (!poa.the_name().startsWith("CONTEXT_POA")
          && !poa.the_name().startsWith("CLUSTER_POA")
          && !poa.the_name().startsWith("EXT_FACTORY_POA")
          && !poa.the_name().startsWith("FACTORY_POA"))
	return;

      // This server's own name is read lazily from vbroker.naming.extFactoryName and compared
      // against the configured names below.
      if (_thisServerName==null) {
        _thisServerName=_pm.getString(
				      "vbroker.naming.extFactoryName");
      }

      // ----------------------------------------------------------------------
      if (!_clusterMode) {

         // tuck the alternate profile into the same ior
         ProfileValue[] combined = _concatProfiles(ior.value.profiles,
         ior.value.profiles);
         // With a one-profile template, combined holds two copies of it. Entry 0 becomes the
         // master address and entry 1 the slave address, whichever of the two this server is.
         ior.value.profiles = combined;

	 // The holder already carries the doubled profiles at this point. A name matching neither
	 // master nor slave still ends in BAD_PARAM, which stops the POA from being created with that
	 // template.
	 if (_masterName.equals(_thisServerName)) {
	     /* no-op */ ;
	 } else if (_slaveName.equals(_thisServerName)) {
	     /* no-op */ ;
	 } else {
            if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.ERR)) {
               LOG._logger.err(null, "Name service name " + _thisServerName +
							     " does not match configuration!");
            }
            throw new BAD_PARAM("Name service name does not match configuration!");
	 }


	 /* If using Proxy, then the host:port pair should be set to the proxy
	    information. Otherwise the plain host:port pair is used.
	 */
	 if (proxyEnable) {

	   ((ProfileBodyValue) combined[0]).host = _masterProxyHost;
	   ((ProfileBodyValue) combined[0]).port = _masterProxyPort;

	   ((ProfileBodyValue) combined[1]).host = _slaveProxyHost;
	   ((ProfileBodyValue) combined[1]).port = _slaveProxyPort;

	 } else {

	   ((ProfileBodyValue) combined[0]).host = _masterHost;
	   ((ProfileBodyValue) combined[0]).port = _masterPort;

	   ((ProfileBodyValue) combined[1]).host = _slaveHost;
	   ((ProfileBodyValue) combined[1]).port = _slavePort;
	 }
	 // each reference's profiles name the master's and the slave's POA
	 ((IORCreationInterceptorManager) imc.get_manager("IORCreation")).add(new NamingIORCreationInterceptor(_orb,
	     _masterName, _slaveName, ((ProfileBodyValue) combined[0]).host, ((ProfileBodyValue) combined[1]).host,
	     ((ProfileBodyValue) combined[0]).port, ((ProfileBodyValue) combined[1]).port));
	 return;

      } else {

         // ----------------------------------------------------------------------
         // Build one IOR holding a profile for every configured Name Service.
         //
         NSUtil.ServerNamesHolder snh = new NSUtil.ServerNamesHolder();
         // NSUtil also fills snh with the server names in their configured order, and the loop
         // below walks that order.
         _nameAddresses = NSUtil.parseServerNamesAndAddresses(_pm, snh);
         Vector serverNames = snh.serverNames;

	 // Check that the list of known servers contains the name of this
	 // one, then copy the set of <string>:<short> into the IOR.
	 // NO stringification is involved.

	 ProfileValue[] combined = _concatProfiles(ior.value.profiles,
						   _nameAddresses.size());
	 ior.value.profiles = combined;

	 if (_nameAddresses.containsKey(_thisServerName)) {
	     /* no-op */ ;
         } else {
            if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.ERR)) {
               LOG._logger.err(null, "Name service name " + _thisServerName +
							     " does not match configuration!");
            }
            throw new BAD_PARAM("Name service name does not match configuration!");

         }

	 // Slot 0 is kept for this server, and the others take slots 1, 2 and so on in list order. For
	 // servers [A, B, C] with this server B, slotNames becomes [B, A, C]: profile 0 gets B's
	 // address, profile 1 gets A's and profile 2 gets C's.
	 int ii = 1;
	 String[] slotNames = new String[serverNames.size()];

         for (int i = 0; i < serverNames.size(); i++) {
	     String currentName = (String) serverNames.elementAt(i);
	     NSUtil.Address addr = (NSUtil.Address) _nameAddresses.get(currentName);
	     slotNames[currentName.equals(_thisServerName) ? 0 : ii] = currentName;

	     if (currentName.equals(_thisServerName)) {
		((ProfileBodyValue) combined[0]).host = addr.host;
		((ProfileBodyValue) combined[0]).port = addr.port;

		// The direct address written just above is replaced by the proxy address when proxying is
		// on, so profile 0 ends up with exactly one of the two.
		if (proxyEnable) {
		    ((ProfileBodyValue) combined[0]).host = addr.proxyHost;
		    ((ProfileBodyValue) combined[0]).port = addr.proxyPort;
		} else {
		    ((ProfileBodyValue) combined[0]).host = addr.host;
		    ((ProfileBodyValue) combined[0]).port = addr.port;
		}

	     } else {

		 // ii is advanced only by the port assignment, after host and port have both been written
		 // to the same slot; the next non-local server then uses the next slot.
		 if (proxyEnable) {
		     ((ProfileBodyValue) combined[ii]).host = addr.proxyHost;
		     ((ProfileBodyValue) combined[ii++]).port = addr.proxyPort;
		 } else {
		     ((ProfileBodyValue) combined[ii]).host = addr.host;
		     ((ProfileBodyValue) combined[ii++]).port = addr.port;
		 }
	     }
         }

	 // each reference's profiles name the POA of the server at their address
	 ((IORCreationInterceptorManager) imc.get_manager("IORCreation")).add(new NamingIORCreationInterceptor(_orb,
	     _thisServerName, slotNames));

         if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
	    LOG._logger.debug("NamingServiceLifeCycleInterceptor.create: [combined ior value] " + ior.value);
         }
      }

      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
         LOG._logger.debug("NamingServiceLifeCycleInterceptor.create: Leaving ");
      }
   }

   /**
    *
    * destroy
    *
    * @param    poa                 a  POA
    *
    */
   public void destroy(POA poa) {
      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
         LOG._logger.debug("NamingServiceLifeCycleInterceptor.destroy: " + poa.the_name());
      }
   }

   /**
    * Returns pvlen consecutive runs of p0. Each entry is the result of copy(), so no slot shares
    * an object with the template. With p0 of length 1 and pvlen 3, the result has 3 entries. An
    * empty p0 gives null.
    */
   private ProfileValue[] _concatProfiles(ProfileValue[] p0,
					  int pvlen) {
      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
         LOG._logger.debug("_concatProfiles: Entering ");
      }

      ProfileValue[] pv;

      if (p0.length == 0) return null;

      pv = new ProfileValue[p0.length * pvlen];

      int pos = 0;
      for (int i = 0; i < pvlen; i++) {
         for (int j = 0; j < p0.length; j++) {
            pv[pos++] = p0[j].copy();
         }
      }

      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
         LOG._logger.debug("_concatProfiles: Leaving ");
      }

      return pv;
   }

   /**
    * If either array is empty, the other array is returned as it is, without copies. Otherwise the
    * result is copies of p0 followed by copies of p1, so p1[ii] lands at index p0.length + ii.
    */
   private ProfileValue[] _concatProfiles(ProfileValue[] p0,
                                          ProfileValue[] p1) {
      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
         LOG._logger.debug("_concatProfiles: Entering ");
      }

      ProfileValue[] pv;

      if (p0.length == 0) return p1;
      if (p1.length == 0) return p0;

      pv = new ProfileValue[p0.length + p1.length];

      int i = 0;
      for (; i < p0.length; i++) {
         pv[i] = p0[i].copy();
      }

      for (int ii = 0; ii < p1.length; ii++) {
         pv[ii + i] = p1[ii].copy();
      }

      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
         LOG._logger.debug("_concatProfiles: Leaving ");
      }

      return pv;
   }

}
