package com.borland.vbroker.CosTime;

import org.omg.FriendlyTime.TimeIPOA;

/**
 * The FriendlyTime TimeI: the time of this machine's clock as a person reads it.
 */
public class TimeiImpl extends TimeIPOA
{
    public String current_time()
    {
        return new java.util.Date().toString();
    }
}
