package com.borland.vbroker.CosTime;

import org.omg.CosTime.OverlapType;
import org.omg.CosTime.TIO;
import org.omg.CosTime.TIOHelper;
import org.omg.CosTime.TIOHolder;
import org.omg.CosTime.TIOPOA;
import org.omg.CosTime.UTO;
import org.omg.CosTime.UTOHelper;
import org.omg.PortableServer.POA;
import org.omg.TimeBase.IntervalT;
import org.omg.TimeBase.UtcT;

/**
 * A TIO: the TimeServantLocator makes one for each call, from the IntervalT held in the object id.
 */
public class TIOImpl extends TIOPOA
{
    private IntervalT _interval;
    private POA       _utoPOA;
    private POA       _tioPOA;

    public TIOImpl(IntervalT interval, POA utoPOA, POA tioPOA)
    {
        _interval = interval;
        _utoPOA   = utoPOA;
        _tioPOA   = tioPOA;
    }

    private IntervalT interval()
    {
        return new IntervalT(_interval.lower_bound, _interval.upper_bound);
    }

    public IntervalT time_interval()
    {
        return interval();
    }

    /**
     * Compares this interval with the inaccuracy envelope of the UTO.
     */
    public OverlapType spans(UTO time, TIOHolder overlap)
    {
        long t = time.time();
        long inacc = time.inaccuracy();
        return overlap(t - inacc, t + inacc, overlap);
    }

    public OverlapType overlaps(TIO interval, TIOHolder overlap)
    {
        IntervalT other = interval.time_interval();
        return overlap(other.lower_bound, other.upper_bound, overlap);
    }

    /**
     * The UTO of the interval's midpoint, with half its length as inaccuracy.
     */
    public UTO time()
    {
        IntervalT i = interval();
        long half = (i.upper_bound - i.lower_bound) / 2;
        UtcT utc = new UtcT(i.lower_bound + half, (int) half, (short) (half >>> 32), (short) 0);
        return UTOHelper.narrow(CosTimeUtil.createUTOReference(_utoPOA, utc));
    }

    /**
     * OTContainer when this interval holds the other, OTContained when the other holds this one,
     * OTOverlap when they share a part and OTNoOverlap otherwise. overlap receives the shared part,
     * or for OTNoOverlap the gap between the two.
     */
    private OverlapType overlap(long lower, long upper, TIOHolder overlap)
    {
        IntervalT mine = interval();
        OverlapType type;
        if (mine.lower_bound <= lower && upper <= mine.upper_bound)
            type = OverlapType.OTContainer;
        else if (lower <= mine.lower_bound && mine.upper_bound <= upper)
            type = OverlapType.OTContained;
        else if (lower <= mine.upper_bound && mine.lower_bound <= upper)
            type = OverlapType.OTOverlap;
        else
            type = OverlapType.OTNoOverlap;

        long from = Math.max(mine.lower_bound, lower);
        long to = Math.min(mine.upper_bound, upper);
        overlap.value = TIOHelper.narrow(CosTimeUtil.createTIOReference(_tioPOA,
                                         Math.min(from, to), Math.max(from, to)));
        return type;
    }
}
