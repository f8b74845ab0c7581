/*
 * Resolves and registers URL-named object references through a URLHandler given at construction,
 * instead of the URL connection used by ResolverImpl. locate fetches a stringified reference for a
 * URL and turns it into an object. force_register_url stringifies an object and posts it, and
 * register_url combines the two so an existing entry is not overwritten. Debug logging goes
 * through the observer set up by ResolverImpl.
 */
package com.mivotro.vbroker.URLNaming;

import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.util.VBLogLevel;

public class DotnetResolver extends ResolverImpl
{
  private URLHandler _handler;

  DotnetResolver(ORB orb, URLHandler handler)
  {
    super(orb);
    _handler = handler;
  }

  public org.omg.CORBA.Object locate(String s)
    throws InvalidURL, CommFailure, ReqFailure
  {
    // Without a handler, every lookup fails with ReqFailure.
    if (_handler == null)
    {
      throw new ReqFailure("The dotnet URLHandler is not initialized");
    }

    String str = _handler.FetchString(s);
    // A null or empty answer means nothing usable is stored under the URL and is reported as
    // InvalidURL rather than ReqFailure.
    if ((str != null) && (str.length() > 0))
    {
      if ((_observer != null) && (_observer._logger != null)
          && (_observer._logger.isLoggingAllowed(VBLogLevel.DEBUG)))
      {
        _observer._logger.debug("URLNaming located IOR: " + str);
      }

      return _orb.string_to_object(str);
    }
    throw new InvalidURL(s);
  }

  public void force_register_url(String s, org.omg.CORBA.Object obj)
    throws InvalidURL, CommFailure, ReqFailure
  {
    String str = _orb.object_to_string(obj);

    if (_handler == null)
      throw new ReqFailure("The dotnet URLHandler is not initialized");
    // The stringified reference is passed to the handler as is; the handler decides how it is
    // stored.
    _handler.PostString(s, str);
    
    if ((_observer != null) && (_observer._logger != null)
        && (_observer._logger.isLoggingAllowed(VBLogLevel.DEBUG)))
    {
      _observer._logger.debug("URLNaming registered " + obj + " at " + s);
    }
  }

  public void register_url(String s, org.omg.CORBA.Object obj)
    throws InvalidURL, CommFailure, ReqFailure, AlreadyExists
  {
    org.omg.CORBA.Object local = null;

    // ReqFailure and CommFailure from the lookup are treated as no existing entry; any other
    // exception from locate ends the registration.
    try
    {
      local = locate(s);
    } catch (ReqFailure ignored)
    {
    } catch (CommFailure ignored)
    {
    }
    if (local != null)
      throw new AlreadyExists(local.toString());

    force_register_url(s, obj);
  }
}
