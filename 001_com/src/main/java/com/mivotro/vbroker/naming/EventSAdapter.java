/*
 * Connects the naming service's caches to a CORBA event channel: a daemon thread pulls string
 * events and turns each into a cache action, while publish pushes strings out to the same channel.
 * The constructor activates a push supplier and a pull consumer on a persistent child POA,
 * connects the supplier to host/default_channel or, if that fails, to host/EventService, then
 * connects the consumer with the same string before starting the thread, SoftCache and
 * ClusterCache. When a pull fails, run stops both caches, reconnects every minute until a ping can
 * be pushed, and then restarts them. _connectString is read by both connect methods when they run,
 * so it must be set before each connect.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.util.LoggingNDC;
import com.mivotro.vbroker.util.VBLogLevel;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
import org.omg.CORBA.SetOverrideType;
import org.omg.CosEventChannelAdmin.AlreadyConnected;
import org.omg.CosEventChannelAdmin.ConsumerAdmin;
import org.omg.CosEventChannelAdmin.EventChannel;
import org.omg.CosEventChannelAdmin.EventChannelHelper;
import org.omg.CosEventChannelAdmin.ProxyPullSupplier;
import org.omg.CosEventChannelAdmin.ProxyPullSupplierHelper;
import org.omg.CosEventChannelAdmin.ProxyPushConsumer;
import org.omg.CosEventChannelAdmin.SupplierAdmin;
import org.omg.CosEventComm.PullConsumerPOA;
import org.omg.CosEventComm.PushSupplier;
import org.omg.CosEventComm.PushSupplierPOA;
import org.omg.PortableServer.LifespanPolicy;
import org.omg.PortableServer.LifespanPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

public class EventSAdapter extends Thread {

  ORB _orb;
  String _connectString;  // "corbaloc::naming.example:6090/default_channel"

  PullConsume _pullConsumer = new PullConsume();
  PushSupply _pushSupplier  = new PushSupply();

  static final String PING = "_PING";

  public EventSAdapter(ORB orb, String host) {
    _orb = orb;

    // Being a daemon, the pull loop never keeps the JVM running on its own.
    setDaemon(true);

    
    // This value without a channel suffix only feeds the log line; it is replaced before any
    // connect.
    _connectString = "corbaloc::" + host;
    if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
		LOG._logger.debug("EventSAdapter: Using connect string "+_connectString);
		


    try {
      POA tp = initPoa();
      
      // Both servants must be active, and the POA manager activated, before the channel can call
      // back into them.
      tp.activate_object_with_id("VBINSPullCon".getBytes(), _pullConsumer);
      tp.activate_object_with_id("VBINSPushSup".getBytes(), _pushSupplier);
      tp.the_POAManager().activate();

      boolean first = true;

      // Prefer default_channel; fall back to EventService.
      
      _connectString = "corbaloc::" + host + "/default_channel";
      // A failure on the preferred channel only flips the flag; the fallback below then gets its
      // own attempt.
      try {
        _pushSupplier.connect();
      } catch (Exception e) {
        first = false;
      }

      if (!first) {
        _connectString = "corbaloc::" + host + "/EventService";
        // A failure here goes to the outer catch, so neither the caches nor the thread start.
        _pushSupplier.connect();
      }

      // The consumer connects with whichever string the supplier succeeded with, so both proxies
      // are on the same channel.
      _pullConsumer.connect();

      // The thread starts only after both proxies exist, since run begins pulling at once.
      this.start();

      SoftCache.startCache();

	  ClusterCache.instance().start(this);

    } catch (Exception e0) {
      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.INFO))
	       e0.printStackTrace();
      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.EMERG)){
        LOG._logger.err(null,"EventSAdapter: Naming Service Distributed Cache cannot be started.\n\t" + e0.getMessage());
        LOG._logger.err(null,"EventSAdapter: Check availability of Event/Notification Service at " + host);
      }
    }
  }

  public void publish(String p) {
    // Publish failures are logged and dropped, so a caller never sees a lost cache message.
    try {
      _pushSupplier.publish(p);
    } catch (Exception e) {
      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
	e.printStackTrace();
      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.INFO))
	LOG._logger.warning(null,"EventSAdapter: Exception occurred during publish - " + e.getMessage());
    }
  }

  public void run() {
	  try {
		  org.omg.CORBA.Any a;

		  LoggingNDC.push("EventSAdapter_"+this.getName());

		  while (true) {
			  try {
				  // pull blocks until an event arrives; any exception, including a lost channel,
				  // drops into the reconnect handling below.
				  a = _pullConsumer.pullSupplierProxy.pull();

          String action = a.extract_string();
          if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)){
            LOG._logger.debug("EventSAdapter: Consumer pulled: " + action);
          }

          // message type is marked by the character 19 places before the end
          switch (action.charAt(Math.max(action.length() - 19, 0))) {

			// The marker index is length minus 19, clamped to 0; for "_PING" (length 5) max(5 -
			// 19, 0) is 0, which gives '_', so pings are skipped.
			case '_':
				// PING
				continue;

			// 'C' messages and any unmarked message are handled the same way, as a cache removal
			// keyed by the whole string.
			case 'C':
				SoftCache.removeResultFromCacheByKey(action);
				continue;

			// Only 'I' messages go to the cluster cache.
			case 'I':
				ClusterCache.instance().processMessage(action);
				continue;
			
			default:
				SoftCache.removeResultFromCacheByKey(action);
				continue;
          }

		  } catch (Exception e) {
			  // pull failed
			  if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.INFO))
				  LOG._logger.info(null,"EventSAdapter: Disconnected from Event/Notification Service!. Cache to be cleared.");

			  // clear cache
			  SoftCache.stopCache();
				
			  // Both caches are stopped while disconnected, so no stale entries are served while
			  // invalidations cannot arrive.
			  ClusterCache.instance().stop();
			  
			  boolean connected = false;
			  // Retries without limit; each failed attempt waits 60000 ms, which is one minute.
			  while (!connected) {
				  try {
					  // Old proxies are released first so each attempt starts from fresh
					  // connections.
					  releaseProxies();
					  _pushSupplier.connect();
					  _pullConsumer.connect();
					  // Pushing a ping proves the supply path works; the pull loop skips it when
					  // it comes back.
					  _pushSupplier.publish(PING);
					  connected = true;
				  } catch (Exception e2) {
					  // comm_failure or anything else
					  try {
						  Thread.currentThread().sleep(60000);
					  } catch (InterruptedException ie) {
						  // ignore
					  };
				  }
			  }
			  if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.INFO))
				  LOG._logger.info(null,"EventSAdapter: Connected to Event/Notification Service. Restarting caching.");

			  // restart cache
			  SoftCache.startCache();
			  
			  // Caches restart only after the link is confirmed, then the outer loop resumes
			  // pulling.
			  ClusterCache.instance().start(this);
		  }
	  }
	  } finally {
		  // Clears the logging context pushed at the start of run when the thread leaves.
		  LoggingNDC.remove();
	  }
  }

  /**
   * Errors are ignored because the proxies may already be dead when this runs.
   */
  private void releaseProxies() {
    try {
      if (_pushSupplier._pushConsumerProxy != null)
        _pushSupplier._pushConsumerProxy.disconnect_push_consumer();
    } catch (Exception e) {}
    try {
      if (_pullConsumer.pullSupplierProxy != null)
        _pullConsumer.pullSupplierProxy.disconnect_pull_supplier();
    } catch (Exception e) {}
  }

  /**
   * Creates a child POA named "event_service_poa" with a persistent lifespan under the root POA's
   * manager; the constructor calls it once, and a second call with the same name would fail
   * because that name is already taken.
   */
  public POA initPoa() throws Exception {
    POA poa = POAHelper.narrow(_orb.resolve_initial_references("RootPOA"));

    LifespanPolicy lifespanPolicy = poa.create_lifespan_policy(LifespanPolicyValue.PERSISTENT);
    Policy[] policies = { lifespanPolicy };

    POA tp = poa.create_POA("event_service_poa",
				    poa.the_POAManager(), policies);
    return tp;
  }

  /**
   * Builds two ORB policies of types 31 and 32, both from one Any holding an unsigned 64-bit zero,
   * and returns obj with them set as overrides; the pull consumer applies this to its proxy.
   */
  static org.omg.CORBA.Object setPolicy(ORB orb, org.omg.CORBA.Object obj) throws Exception {
    Any any = orb.create_any();
    any.insert_ulonglong(0L);
    Policy p1 = orb.create_policy(31, any);
    Policy p2 = orb.create_policy(32, any);

    Policy[] pols = { p1, p2 };
    return obj._set_policy_override(pols, SetOverrideType.SET_OVERRIDE);
  }

  /**
   * The supplier servant that pushes outgoing strings through the channel's consumer proxy.
   */
  class PushSupply extends PushSupplierPOA {
    ProxyPushConsumer _pushConsumerProxy = null;
    EventChannel _channel = null;

    void connect() throws Exception {
      // Reads _connectString at call time, so reconnects use whatever channel the constructor
      // settled on.
      _channel = EventChannelHelper.narrow(_orb.string_to_object(_connectString));
      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.INFO))
		LOG._logger.info(null,"EventSAdapter: Located event channel: " + _channel);

      SupplierAdmin supAdmin = _channel.for_suppliers();
      _pushConsumerProxy = supAdmin.obtain_push_consumer();
      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
		LOG._logger.debug("EventSAdapter: Obtained proxy push consumer : " + _pushConsumerProxy);

      // Now connect ourselves as a push supplier
      if(LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
		LOG._logger.debug("EventSAdapter: Connecting...");
      PushSupplier helper = _this();
      try {
	// AlreadyConnected is ignored so reconnecting to a proxy that still knows this supplier is
	// harmless.
	_pushConsumerProxy.connect_push_supplier(helper);
      } catch (AlreadyConnected ex) {
        // ignore this problem.  occurs when already connected
      }
    }

    /**
     * Channel-side disconnects are ignored; a dead channel is noticed through a failed pull
     * instead.
     */
    public void disconnect_push_supplier() {}

    void publish(String p) throws Exception {
      org.omg.CORBA.Any any = _orb.create_any();
      any.insert_string(p);

      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
		LOG._logger.debug("EventSAdapter: Supplier pushing: " + p);

      // Depends on connect having set the proxy; publish and the reconnect loop both call this
      // after connect.
      _pushConsumerProxy.push(any);
    }
  }

  /**
   * The consumer servant; the run loop pulls from the proxy it stores.
   */
  class PullConsume extends PullConsumerPOA {

    ProxyPullSupplier pullSupplierProxy = null;

    public void disconnect_pull_consumer() {}

    public void connect() throws Exception {

      EventChannel _channel = EventChannelHelper.narrow(_orb.string_to_object(_connectString));
      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.INFO))
 		LOG._logger.info(null,"EventSAdapter: Located event channel: " + _channel);

      ConsumerAdmin consumerAdmin = _channel.for_consumers();
      ProxyPullSupplier temp =        consumerAdmin.obtain_pull_supplier();

      // The proxy is narrowed again after the policy override so later pulls use the overridden
      // reference.
      pullSupplierProxy = ProxyPullSupplierHelper.narrow(setPolicy(_orb, temp));

      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
      {
		LOG._logger.debug("EventSAdapter: Obtained proxy pull supplier: " +
						  pullSupplierProxy);
		LOG._logger.debug("EventSAdapter: Connecting...");
      }
      try {

	// _pullConsumer is this same servant, so the reference passed to the channel is its own.
	pullSupplierProxy.connect_pull_consumer(_pullConsumer._this());
      } catch (AlreadyConnected e) {}
    }
  }
}
