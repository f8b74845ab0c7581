package com.borland.vbroker.CosTime;

/**
 * One timer thread of the pool; a daemon, so it never keeps a server alive.
 */
public class CosTimer extends java.util.Timer
{
    public CosTimer()
    {
        super("CosTimer", true);
    }
}
