/*
 * URL interceptor adapter backed by a .NET URLHandler. The handler is created reflectively at most
 * once and shared by all instances through static volatile fields. Construction and getHandler
 * both trigger the lazy creation. supportedProtocols reports the handler's protocols, or an empty
 * array if it could not be created.
 */
package com.mivotro.vbroker.URLNaming;

import com.mivotro.vbroker.orb.ORB;

public class DotnetURLIntAdapter extends URLInterceptorAdapter
{
  private static volatile URLHandler _handler;
  private static volatile boolean _attempted = false;

  public DotnetURLIntAdapter(ORB orb)
  {
    super(orb);
    createDotnetHandler();
  }

  public String[] supportedProtocols()
  {
    if (_handler == null)
    {
      return new String[0];
    }

    return _handler.GetSupportedProtocols();
  }

  static URLHandler getHandler()
  {
    createDotnetHandler();
    return _handler;
  }

  // Loads the .NET handler reflectively once; a failed attempt leaves it null
  private static void createDotnetHandler()
  {
    // The unlocked first check skips the lock once a handler exists or an attempt was made; the
    // check is repeated inside the lock because another thread may have finished first.
    if ((_handler == null) && (!(_attempted)))
    {
      // The lock is this class's own Class object, looked up by name once and cached in
      // classDotnetURLIntAdapter.
      Class lockClass = classDotnetURLIntAdapter;
      if (lockClass == null)
      {
        lockClass = loadClass("com.mivotro.vbroker.URLNaming.DotnetURLIntAdapter");
        classDotnetURLIntAdapter = lockClass;
      }
      synchronized (lockClass)
      {
        if (_handler == null && !(_attempted))
        {
          try
          {
            _handler = (URLHandler)Class.forName("Janeva.URLNaming.DotnetURLHandler").newInstance();
          } catch (Exception e) {
          } finally {
            // Set in finally, so a failed load is never retried and _handler stays null for good.
            _attempted = true;
          }
        }
      }
    }
  }

  static Class classDotnetURLIntAdapter;

  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // A missing class surfaces as NoClassDefFoundError with the original exception kept as its
      // cause.
      throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
    }
  }
}
