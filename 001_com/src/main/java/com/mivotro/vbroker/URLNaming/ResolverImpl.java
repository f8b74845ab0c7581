/*
 * Resolves URL names to CORBA objects over standard URL connections. locate downloads the body at
 * a URL and converts it into an object reference. force_register_url uploads an object's
 * stringified reference with an HTTP PUT, and register_url refuses to overwrite a URL that already
 * resolves. Both network paths copy each vbroker.URLNaming.property.* setting into a request
 * header and apply the allowUserInteraction flag. Java network and ORB errors are translated into
 * InvalidURL, ReqFailure or CommFailure.
 */
package com.mivotro.vbroker.URLNaming;

import com.mivotro.vbroker.Logging.BasicLoggingHandler;
import com.mivotro.vbroker.Logging.LogRegistry;
import com.mivotro.vbroker.Logging.LoggerObserverImpl;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.orb.PseudoObject;
import com.mivotro.vbroker.properties.PropertyManager;
import com.mivotro.vbroker.util.VBLogLevel;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownServiceException;
import java.util.Enumeration;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.DATA_CONVERSION;
import org.omg.CORBA.INV_OBJREF;
import org.omg.CORBA.MARSHAL;

public class ResolverImpl extends PseudoObject
  implements Resolver
{
  ORB _orb;
  PropertyManager _pm;
  boolean _allowUserInteraction;
  static final String prefix = "vbroker.URLNaming.";
  static final String loggerName = "URLNamingLogger";
  static final String property_prefix = "vbroker.URLNaming.property.";
  /**
   * Length of the header prefix, 27, used to strip it: vbroker.URLNaming.property.Accept becomes
   * the header Accept.
   */
  static final int property_prefix_length = "vbroker.URLNaming.property.".length();
  protected LoggerObserverImpl _observer;

  ResolverImpl(ORB orb)
  {
    this._orb = orb;

    this._pm = this._orb.getPropertyManager();

    LogRegistry registry = orb.getRegistry();
    // The handler is registered only if the registry has none under this name yet, so several
    // resolvers on one registry share one handler and one observer.
    if (!(registry.isLoggingHandlerExist("URLNamingLogger")))
    {
      registerLogHandler(registry);
    }

    this._observer = registry.getLogObserverInstance("URLNamingLogger");

    this._pm.registerObserver(this, "vbroker.URLNaming.allowUserInteraction");
  }

  protected void registerLogHandler(LogRegistry registry) {
    // For app myApp with ORB id 1 this yields myApp.orb_1.vbroker.log.default.filter.URLNaming.
    String handlerName = registry.getOrbAppName() + ".orb_" + registry.getOrbId() + ".vbroker." + "log.default.filter" + ".URLNaming";
    BasicLoggingHandler handler = new BasicLoggingHandler(handlerName, true, true, registry);
    // The debug property toggles the handler through isEnable/setEnable, and the log4j-style
    // property goes through getLogLevel/setLog4JStyleLogLevel; the other two are registered
    // without explicit accessor names.
    this._pm.registerObserver(handler, "vbroker.URLNaming.debug", (short) 0, "isEnable", "setEnable");

    this._pm.registerObserver(handler, "vbroker.log.default.filter.URLNaming.enable", (short) 0);

    this._pm.registerObserver(handler, "vbroker.log.default.filter.URLNaming.logLevel", (short) 0);

    this._pm.registerObserver(handler, "log4j.logger.vbroker.log.default.filter.URLNaming", (short) 0, "getLogLevel", "setLog4JStyleLogLevel");

    registry.registerLoggingHandler("URLNamingLogger", handler);
  }

  public boolean getAllowUserInteraction()
  {
    return this._allowUserInteraction;
  }

  public void setAllowUserInteraction(boolean allow)
  {
    this._allowUserInteraction = allow;
  }

  public org.omg.CORBA.Object locate(String url)
    throws InvalidURL, CommFailure, ReqFailure
  {
    try
    {
      URLConnection connection = new URL(url).openConnection();
      // openConnection does not connect yet, so the flag and headers set here still apply when
      // getInputStream opens the connection.
      connection.setAllowUserInteraction(this._allowUserInteraction);
         for (Enumeration names = this._pm.propertyNames("vbroker.URLNaming.property."); names.hasMoreElements(); )
         {
           String key = (String)names.nextElement();

           String value = this._pm.getString(key);

           connection.setRequestProperty(key.substring(property_prefix_length), value);
         }

        InputStream in = connection.getInputStream();
        byte[] data = null;
        try {
        int contentLength = connection.getContentLength();
        String transferEncoding = connection.getHeaderField("Transfer-Encoding");

        // A missing Content-Length (-1) falls back to the growing-buffer branch, which reads
        // until end of stream.
        if (contentLength < 0)
            contentLength = 0;

           if (contentLength < 0)
             throw new IOException("Unknown content length");

        // Known length: read exactly that many bytes, looping because read may return fewer;
        // length 10 with reads of 6 and 4 ends at offset 10. End of stream before that is reported
        // as a disconnect.
        if (contentLength > 0)
        {
          data = new byte[contentLength];

          int offset = 0;
          while (offset < contentLength)
          {
            int count = in.read(data, offset, contentLength - offset);
            if ((count == -1) && (offset < contentLength))
              throw new IOException("Peer disconnected URLConnection");

            offset += count;
          }
       }
                else if ((contentLength == 0) || ("chunked".equalsIgnoreCase(transferEncoding)))
               {
                  // Length unknown: grow the buffer until the stream ends
                  byte[] buffer = new byte[4096];
                 int count = in.read(buffer, 0, buffer.length);
                 int offset = 0;

                    // Each read is appended by allocating an array of old length plus count and
                    // copying both parts in; reads of 4096 then 100 bytes give a 4196-byte result.
                    while (count > 0)
                      {
                        if (data == null)
                          {
                     data = new byte[count];
                           }
                        else
                         {
    byte[] previous = new byte[data.length];
              System.arraycopy(data, 0, previous, 0, data.length);
                                data = new byte[count + previous.length];
                              System.arraycopy(previous, 0, data, 0, previous.length);
                 }
                  System.arraycopy(buffer, 0, data, offset, count);
                  offset += count;
                   count = in.read(buffer, 0, buffer.length);
               }

        // If the stream ends at once, data stays null, so an empty body is a ReqFailure rather
        // than an empty reference string.
        if (data == null) throw new ReqFailure(url + " is empty");
               }
        } finally {
      // The stream is closed whether reading succeeded or threw.
      in.close();
        }
      // The bytes are decoded with the platform default charset.
      String ior = new String(data, 0, data.length);

     if ((this._observer != null) && (this._observer._logger != null) && (this._observer._logger.isLoggingAllowed(VBLogLevel.DEBUG)))
         {
        this._observer._logger.debug("URLNaming located IOR: " + ior);
                 }

        // A body that is not a valid IOR raises INV_OBJREF (BAD_PARAM, DATA_CONVERSION or MARSHAL on the host ORB),
        // which is reported as ReqFailure.
        return this._orb.string_to_object(ior);
        }
  catch (MalformedURLException e)
       {
        throw new InvalidURL(url);
        }
  catch (UnknownServiceException e)
       {
        throw new InvalidURL(e.toString());
           }
  catch (FileNotFoundException e)
       {
        // A missing resource, such as an HTTP 404, is a request failure, not a communication
        // failure; this catch must precede the general IOException one.
        throw new ReqFailure(e.toString());
    }
  catch (INV_OBJREF | BAD_PARAM | DATA_CONVERSION | MARSHAL e)
       {
        throw new ReqFailure(e.toString());
           }
  catch (IOException e)
       {
        throw new CommFailure(e.toString());
  }

  }

  public void force_register_url(String url, org.omg.CORBA.Object obj)
    throws InvalidURL, CommFailure, ReqFailure
      {
    String ior = this._orb.object_to_string(obj);
     try
       {
        URL target = new URL(url);
      // The cast fails for non-HTTP URLs and becomes InvalidURL below.
      HttpURLConnection connection = (HttpURLConnection)target.openConnection();
        connection.setAllowUserInteraction(this._allowUserInteraction);

        for (Enumeration names = this._pm.propertyNames("vbroker.URLNaming.property."); names.hasMoreElements(); )
            {
               String key = (String)names.nextElement();

           String value = this._pm.getString(key);

             connection.setRequestProperty(key.substring(property_prefix_length), value);
           }

           // Output must be enabled before getOutputStream is called.
           connection.setDoOutput(true);

           connection.setRequestMethod("PUT");
           connection.setRequestProperty("content-type", "text/plain");

           connection.setRequestProperty("VSGN", "URLNaming/register/1.0");
           // The header uses the character count while the body is written with getBytes in the
           // default charset; the two agree only when every character encodes as one byte.
           connection.setRequestProperty("content-length", String.valueOf(ior.length()));

           connection.getOutputStream().write(ior.getBytes());
           // getResponseCode completes the exchange; any code other than 200, including 201 or
           // 204, is treated as a rejected registration.
           int responseCode = connection.getResponseCode();

           if (responseCode != 200) throw new ReqFailure("Unable to register: " + connection.getResponseMessage());

          if ((this._observer != null) && (this._observer._logger != null) && (this._observer._logger.isLoggingAllowed(VBLogLevel.DEBUG)))
           {
             this._observer._logger.debug("URLNaming registered " + obj + " at " + url);
           }

           }
     catch (MalformedURLException e)
         {
          throw new InvalidURL(url);
           }
     catch (UnknownServiceException e)
         {
          throw new InvalidURL(e.toString());
               }
     catch (ClassCastException e)
       {
          throw new InvalidURL("Only HTTP URL is allowed: " + e.toString());
          }
     catch (ProtocolException e)
           {
           // Raised by setRequestMethod when PUT cannot be set on the connection.
           throw new InvalidURL(e.toString());
       }
     catch (FileNotFoundException e)
         {
          throw new ReqFailure("Registration is rejected: " + e.toString());
           }
     catch (IOException e)
         {
          throw new CommFailure(e.toString());
     }

  }

  public void register_url(String url, org.omg.CORBA.Object obj)
    throws InvalidURL, CommFailure, ReqFailure, AlreadyExists
      {
    org.omg.CORBA.Object existing = null;
     // ReqFailure (empty body, missing resource, unparsable reference) and CommFailure count as no
     // existing entry; InvalidURL from a malformed URL stops registration before any upload.
     try
       {
        existing = locate(url);
      } catch (ReqFailure ignored) {
    } catch (CommFailure ignored) {
     }
    if (existing != null)
        throw new AlreadyExists(existing.toString());

     force_register_url(url, obj);
  }
}
