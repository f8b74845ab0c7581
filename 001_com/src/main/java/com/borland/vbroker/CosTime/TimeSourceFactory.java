/*
 * Picks and builds the single TimeSource for an ORB while it is constructed. If the NTP address
 * property is set, it forces an NTPTime source and rewrites the time source class property to
 * match. Otherwise it loads the class held in _timeSourceClass by reflection. Any failure on the
 * reflective path surfaces as CORBA INITIALIZE, and getTimeSource returns whatever init chose.
 */
package com.borland.vbroker.CosTime;

import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;
import com.mivotro.vbroker.util.VBLogLevel;

/**
 * This class is used to do the initializations required by time service. This class
 * creates appropriate time source based on the timeSourceClass property.
 *
 */

public class TimeSourceFactory{

   private TimeSource _timeSource;
   private ORB        _orb;
   /**
    * Starts null, and setTimeSourceClass is its only writer; that setter accepts only a value that
    * is not null, not empty and not exactly "null".
    */
   private String     _timeSourceClass=null;

   TimeSourceFactory(ORB orb){
     _orb = orb;
     init(orb);
   }

   private  void init(ORB orb){

      PropertyManager mgr = orb.getPropertyManager();
      mgr.registerObserver(this,
                           "vbroker.time.timeSourceClass");

      String ntpAddr = mgr.getString("vbroker.time.ntp.addr","");
      mgr.getInt("vbroker.time.ntp.timeout",0);

      // The NTP branch wins whenever the address is neither empty nor "null" in any letter case,
      // whatever class is configured.
      if(!("".equals(ntpAddr) || ntpAddr.equalsIgnoreCase("null"))){
         mgr.setProperty("vbroker.time.timeSourceClass",
                         "com.borland.vbroker.CosTime.NTPTime");
         _timeSource = new NTPTime(orb);
         if ((LOG._logger != null) &&
             LOG._logger.isLoggingAllowed(VBLogLevel.ALERT))
         {
            LOG._logger.log(VBLogLevel.ALERT, null, "NTP Time Source selected",
                            null, (String)null);
         }
      }
      else{
         try{
            // Unless setTimeSourceClass ran after this object was created and before this line,
            // the name is still null and construction fails with INITIALIZE.
            if(_timeSourceClass == null)
               throw new org.omg.CORBA.INITIALIZE("No Time Source specified");

            // A missing class, a failed instantiation, or a class that does not implement
            // TimeSource all end in the catch below.
            _timeSource = (TimeSource)Class.forName(_timeSourceClass).newInstance();
            if ((LOG._logger != null) &&
                LOG._logger.isLoggingAllowed(VBLogLevel.ALERT))
            {
               if(_timeSource instanceof SystemTime)
                  LOG._logger.log(VBLogLevel.ALERT, null,
                                  "System Time Source selected",
                                  null, (String)null);
               else
                  LOG._logger.log(VBLogLevel.ALERT, null,
                                  "User defined Time Source ["+
                                  _timeSourceClass+"] selected",
                                  null, (String)null);
            }
          }
         catch(Exception e){

            if ((LOG._logger != null) &&
                LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            {
               LOG._logger.debug("Could not initialize the Time Source", e);
            }
            throw(new org.omg.CORBA.INITIALIZE("Could not initialize the Time Source"));
         }

      }

   }

   public TimeSource getTimeSource(){
      return _timeSource;
   }

   public String getTimeSourceClass(){
      return _timeSourceClass;
   }

   /**
    * Only changes the stored name; the source that init already built is not replaced.
    */
   public void setTimeSourceClass(String timeSourceClass){
      if((timeSourceClass != null) && !timeSourceClass.equals("") &&
         !timeSourceClass.equals("null"))
      _timeSourceClass = timeSourceClass;
   }


}
