package com.borland.vbroker.CosTime;

import org.omg.CosTime.TimeUnavailable;
import org.omg.TimeBase.UtcT;

/**
 * A source of the current time. vbroker.time.timeSourceClass may name any class with a public
 * no-argument constructor that implements this.
 */
public interface TimeSource
{
    /**
     * The current time: 100-nanosecond units since 15 October 1582 00:00 UTC, with its inaccuracy.
     */
    UtcT getTime() throws TimeUnavailable;
}
