package com.borland.vbroker.CosTime;

import org.omg.TimeBase.UtcT;

/**
 * The time of this machine's clock, good to the millisecond.
 */
public class SystemTime implements TimeSource
{
    public UtcT getTime()
    {
        return new UtcT(CosTimeUtil.toTimeT(System.currentTimeMillis()),
                        CosTimeUtil.MILLISECOND, (short) 0, (short) 0);
    }
}
