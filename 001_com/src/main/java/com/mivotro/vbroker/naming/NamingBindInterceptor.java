/*
 * Redirects a failed bind to another member of a naming cluster. bind passes the reference through
 * unchanged and, when vbroker.naming.clusterRetry is set, puts a zero counter in the bind closure.
 * bind_failed looks for the cluster component inside the first IIOP profile and reads the cluster
 * factory reference and object name from it. It marks that object suspect, asks the cluster to
 * select a replacement, and returns the replacement's IOR. The closure counter caps how many of
 * these failovers happen; bind_succeeded and exception_occurred only log.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.CosNamingExt.Cluster;
import com.mivotro.vbroker.CosNamingExt.ClusterHelper;
import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.interceptor.BindInterceptor;
import com.mivotro.vbroker.interceptor.Closure;
import com.mivotro.vbroker.interceptor.InterceptorManagerControl;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;
import com.mivotro.vbroker.util.VBLogLevel;

import org.omg.IOP.TAG_INTERNET_IOP;

public class NamingBindInterceptor implements BindInterceptor
{

   /**
    * ORB used to read properties, to turn the cluster factory string into an object, and to turn
    * the selected object back into an IORValue.
    */
   ORB _orb;
   /**
    * Failover limit read once at construction; -1 means no limit, and the closure is then neither
    * seeded nor read nor updated.
    */
   private int clusterRetryVal;

  /**
   *
   * Constructor
   *
   * @param    orb                 a  ORB
   *
   */
   public NamingBindInterceptor(ORB orb)
   {
      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
         LOG._logger.debug("NamingBindInterceptor.NamingBindInterceptor: Entering ");
      }

      _orb = orb;

      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
         LOG._logger.debug("NamingBindInterceptor.NamingBindInterceptor: Leaving");
      }
     // The default of -1 makes an absent property mean unlimited failover.
     PropertyManager pm = _orb.getPropertyManager();
     clusterRetryVal = pm.getInt("vbroker.naming.clusterRetry",-1);
   }


  /**
   *
   * bind
   *
   * @param    ior                 a  com.mivotro.vbroker.IOP.IORValue
   *
   * @param    stub                a  org.omg.CORBA.Object
   *
   * @param    isLocal             a  boolean
   *
   * @param    bindClosureObj      a  Closure
   *          When vbroker.naming.clusterRetry is set, the closure object is set to an Integer
   *          retry count of '0', which is incremented on each bind failure.
   *
   *
   */
   public  com.mivotro.vbroker.IOP.IORValue bind(com.mivotro.vbroker.IOP.IORValue ior,
                                                 org.omg.CORBA.Object            stub,
                                                 boolean                         isLocal,
                                                 Closure                         bindClosureObj)
   {
      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
         LOG._logger.debug(
                "NamingBindInterceptor.bind: Entering and Leaving w/ ior = " + ior.toString());
      }
     // Seeds the per-bind retry counter that bind_failed reads and increments; the IOR itself is
     // returned as given, so the bind goes ahead on the original reference.
     if (clusterRetryVal!=-1)
       bindClosureObj.object = new Integer(0);
      return ior;
   }


  /**
   *
   * bind_failed
   *
   * @param    ior                 a  com.mivotro.vbroker.IOP.IORValue
   *
   * @param    object              a  org.omg.CORBA.Object
   *
   * @param    bindFailureClosure  a  Closure
   *
   */
   public com.mivotro.vbroker.IOP.IORValue bind_failed(com.mivotro.vbroker.IOP.IORValue ior,
                                                       org.omg.CORBA.Object     object,
                                                       Closure            bindFailureClosure)
   {
      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
         LOG._logger.debug(
                "NamingBindInterceptor.bind_failed: Entering w/ ior = " + ior.toString());
      }

     // Stays null unless a replacement is selected, and null is what this method returns when no
     // failover is offered.
     IORValue newIor = null;
     boolean containsClusters = false;
     int idx = 0;
     int cnt=0;
     // When the loop breaks, idx still points at the matching profile and is reused below; if no
     // profile matches, idx ends at profiles.length and containsClusters stays false.
     for (idx=0; idx<ior.profiles.length; idx++)
     {
       if (ior.profiles[idx].tag()==TAG_INTERNET_IOP.value)
       {
         containsClusters = true;
         break;
       }
     }

     if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
        LOG._logger.debug(
               "NamingBindInterceptor.bind_failed: ior.profiles.length = " +ior.profiles.length);
     }


     if (containsClusters)
     {
       try {
         // The cast assumes that the IIOP-tagged profile is a ProfileBodyValue; a failed cast is
         // caught below, and the method then returns null.
         com.mivotro.vbroker.IIOP.ProfileBodyValue pbValue =
                     (com.mivotro.vbroker.IIOP.ProfileBodyValue)ior.profiles[idx];
         ComponentValue component = null;
         boolean containsCluster = false;

         for (int j=0; j<pbValue.components.length; j++)
         {
          component = pbValue.components[j];
          // vendor tag of the cluster component
          if (component.tag() == 1447645953)
          {
            containsCluster = true;
            break;
          }
         }
        if (containsCluster)
        {
           if (clusterRetryVal!=-1)
           {
              // Reads the counter that bind seeded and earlier failures advanced; nothing is read
              // from the closure when no limit is configured.
              cnt = ((Integer)bindFailureClosure.object).intValue();
           }

          // Failover is tried while the count has not passed the limit. With clusterRetry=2,
          // failures that see counts 0, 1 and 2 each try a replacement, and the fourth failure
          // sees 3 and returns null.
          if ((clusterRetryVal==-1)||(clusterRetryVal >= cnt))
          {
           if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
              LOG._logger.debug(
                             "bind_failed: profile contains cluster");
           }

           String ClusterFactoryIor="";
           String padString = "/";
            // The component string holds the cluster factory reference, a "/", and then the object
            // name. It is split at the first "/", so the name may itself contain "/". If the
            // string has no "/", substring(0, -1) throws and the catch below handles it.
            String dummy = (((ComponentImpl)component).ior());
            ClusterFactoryIor = dummy.substring(0,  dummy.indexOf(padString));
            String objName = dummy.substring(dummy.indexOf(padString)+1);


            Cluster c = ClusterHelper.narrow(_orb.string_to_object(ClusterFactoryIor));
            if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
               LOG._logger.debug( "bind_failed: Got Cluster " +c );
               LOG._logger.debug( "bind_failed for objName = " + objName);
            }
            // Only the first element of the converted name is passed to markSuspect.
            c.markSuspect(NamingUtil.to_name(objName)[0]);
            if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
               LOG._logger.debug( "bind_failed: marked suspect for " +objName);
            }

             // A null selection leaves newIor null, so the caller gets no replacement reference.
             org.omg.CORBA.Object newObject = c.select();
             if (newObject != null) {
               newIor = _orb.objectToIor(newObject);
               if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                 LOG._logger.debug("NamingBindInterceptor.bind_failed: newIor not null");
              }
            }
          }
        }
      } catch (Exception e) {
        // Any failure during lookup, marking or selection is only logged at DEBUG level, and the
        // method returns null instead of throwing.
        if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
           LOG._logger.debug(
                "NamingBindInterceptor.bind_failed: Exception occurred!",e);
        }
      } finally
      {
        // Runs whenever the first IIOP profile was found, even when the cluster tag is missing or
        // the limit is already exceeded, so the stored count goes up by one on each such failure.
        if (clusterRetryVal!=-1)
           bindFailureClosure.object = new Integer(++cnt);
      }
    }

      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
         LOG._logger.debug(
                "NamingBindInterceptor.bind_failed: Leaving with " + _orb.ior_to_string(newIor));
      }
      return newIor;
   }



   /**
    * Takes no action on success and leaves the retry counter in the bind closure unchanged.
    */
   public void bind_succeeded(com.mivotro.vbroker.IOP.IORValue ior,
                              org.omg.CORBA.Object             stub,
                              int                              isLocal,
                              InterceptorManagerControl        msc,
                              Closure                          bind_succeededClosure)
   {
      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
         LOG._logger.debug(
                "NamingBindInterceptor.bind_succeeded: Entering and Leaving");
      }

   }


   /**
    * Logs only; exceptions reported here do not change the counter or trigger failover.
    */
   public void exception_occurred(com.mivotro.vbroker.IOP.IORValue ior,
                                  org.omg.CORBA.Object             stub,
                                  org.omg.CORBA.Environment        exception,
                                  Closure                          exception_occurredClosure)
   {
      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
         LOG._logger.debug(
                "NamingBindInterceptor.exception_occurred: Entering and Leaving");
      }

   }

}
