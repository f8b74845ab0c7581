package com.mivotro.vbroker.gatekeeper;

import com.mivotro.vbroker.util.VBLogger;

/**
 * The gatekeeper's logger; null (nothing is logged) until the gatekeeper that embeds these
 * classes sets it.
 */
public class LOG
{
  public static VBLogger _logger;
}
