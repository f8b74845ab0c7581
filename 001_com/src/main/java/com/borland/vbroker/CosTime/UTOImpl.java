package com.borland.vbroker.CosTime;

import com.mivotro.vbroker.orb.ORB;

import org.omg.CosTime.ComparisonType;
import org.omg.CosTime.TIO;
import org.omg.CosTime.TIOHelper;
import org.omg.CosTime.TimeComparison;
import org.omg.CosTime.TimeUnavailable;
import org.omg.CosTime.UTO;
import org.omg.CosTime.UTOHelper;
import org.omg.CosTime.UTOPOA;
import org.omg.PortableServer.POA;
import org.omg.TimeBase.UtcT;

/**
 * A UTO: the TimeServantLocator makes one for each call, from the UtcT held in the object id.
 */
public class UTOImpl extends UTOPOA
{
    private ORB  _orb;
    private UtcT _utc;
    private POA  _utoPOA;
    private POA  _tioPOA;

    public UTOImpl(ORB orb, UtcT utc, POA utoPOA, POA tioPOA)
    {
        _orb    = orb;
        _utc    = utc;
        _utoPOA = utoPOA;
        _tioPOA = tioPOA;
    }

    private UtcT utc()
    {
        return new UtcT(_utc.time, _utc.inacclo, _utc.inacchi, _utc.tdf);
    }

    static long inaccuracy(UtcT utc)
    {
        return ((long) (utc.inacchi & 0xFFFF) << 32) | (utc.inacclo & 0xFFFFFFFFL);
    }

    public long time()
    {
        return utc().time;
    }

    public long inaccuracy()
    {
        return inaccuracy(utc());
    }

    public short tdf()
    {
        return utc().tdf;
    }

    public UtcT utc_time()
    {
        return utc();
    }

    /**
     * This UTO's time taken as relative to now.
     */
    public UTO absolute_time()
    {
        UtcT utc = utc();
        try
        {
            utc.time += CosTimeFactory.getTimeSource(_orb).getTime().time;
        }
        catch (TimeUnavailable ex)
        {
            throw new org.omg.CORBA.COMM_FAILURE("TimeSource unavailable");
        }
        return UTOHelper.narrow(CosTimeUtil.createUTOReference(_utoPOA, utc));
    }

    /**
     * IntervalC compares the inaccuracy envelopes: when they overlap the result is TCIndeterminate,
     * unless both times are equal and exact. MidC compares the times alone.
     */
    public TimeComparison compare_time(ComparisonType comparison_type, UTO uto)
    {
        long mine = time();
        long other = uto.time();
        if (comparison_type == ComparisonType.IntervalC)
        {
            long myInacc = inaccuracy();
            long otherInacc = uto.inaccuracy();
            if (mine + myInacc < other - otherInacc)
                return TimeComparison.TCLessThan;
            if (mine - myInacc > other + otherInacc)
                return TimeComparison.TCGreaterThan;
            if (mine == other && myInacc == 0 && otherInacc == 0)
                return TimeComparison.TCEqualTo;
            return TimeComparison.TCIndeterminate;
        }
        if (mine < other)
            return TimeComparison.TCLessThan;
        if (mine > other)
            return TimeComparison.TCGreaterThan;
        return TimeComparison.TCEqualTo;
    }

    /**
     * The interval between the times of the two UTOs, inaccuracies left out.
     */
    public TIO time_to_interval(UTO uto)
    {
        long mine = time();
        long other = uto.time();
        return TIOHelper.narrow(CosTimeUtil.createTIOReference(_tioPOA,
                                Math.min(mine, other), Math.max(mine, other)));
    }

    /**
     * The interval of this UTO's inaccuracy envelope: time - inaccuracy to time + inaccuracy.
     */
    public TIO interval()
    {
        UtcT utc = utc();
        long inacc = inaccuracy(utc);
        return TIOHelper.narrow(CosTimeUtil.createTIOReference(_tioPOA,
                                utc.time - inacc, utc.time + inacc));
    }
}
