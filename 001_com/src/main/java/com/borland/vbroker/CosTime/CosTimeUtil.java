package com.borland.vbroker.CosTime;

import com.mivotro.vbroker.util.VBLogLevel;

import java.nio.ByteBuffer;
import java.util.TimeZone;

import org.omg.CosTime.TIOHelper;
import org.omg.CosTime.UTOHelper;
import org.omg.PortableServer.POA;
import org.omg.TimeBase.IntervalT;
import org.omg.TimeBase.UtcT;

/**
 * UTO and TIO references carry their values in their object ids; the TimeServantLocator of the
 * UTO and TIO POAs reads them back.
 */
public class CosTimeUtil
{
    /** 100-nanosecond units from 15 October 1582 to 1 January 1970. */
    static final long EPOCH_OFFSET = 122192928000000000L;
    /** One millisecond in 100-nanosecond units. */
    static final int  MILLISECOND = 10000;

    static long toTimeT(long millis)
    {
        return millis * MILLISECOND + EPOCH_OFFSET;
    }

    /**
     * Minutes east of Greenwich of the local time zone now.
     */
    public static short getTimeZoneOffset()
    {
        return (short) (TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000);
    }

    public static org.omg.CORBA.Object createUTOReference(POA utoPOA, UtcT time)
    {
        byte[] id = ByteBuffer.allocate(16).putLong(time.time).putInt(time.inacclo)
                              .putShort(time.inacchi).putShort(time.tdf).array();
        return createReference(utoPOA, id, UTOHelper.id());
    }

    public static org.omg.CORBA.Object createTIOReference(POA tioPOA, long lower, long upper)
    {
        byte[] id = ByteBuffer.allocate(16).putLong(lower).putLong(upper).array();
        return createReference(tioPOA, id, TIOHelper.id());
    }

    static UtcT toUtcT(byte[] id)
    {
        ByteBuffer b = ByteBuffer.wrap(id);
        return new UtcT(b.getLong(), b.getInt(), b.getShort(), b.getShort());
    }

    static IntervalT toIntervalT(byte[] id)
    {
        ByteBuffer b = ByteBuffer.wrap(id);
        return new IntervalT(b.getLong(), b.getLong());
    }

    private static org.omg.CORBA.Object createReference(POA poa, byte[] id, String repId)
    {
        try
        {
            return poa.create_reference_with_id(id, repId);
        }
        catch (Exception e)
        {
            if ((LOG._logger != null) && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                LOG._logger.debug("Could not create a reference for " + repId, e);
            return null;
        }
    }
}
