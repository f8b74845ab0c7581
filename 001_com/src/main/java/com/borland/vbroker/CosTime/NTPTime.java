package com.borland.vbroker.CosTime;

import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.properties.PropertyManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

import org.omg.CosTime.TimeUnavailable;
import org.omg.TimeBase.UtcT;

/**
 * The time of the NTP server at vbroker.time.ntp.addr (host or host:port), asked anew by an SNTP
 * request on every getTime. Half the round trip is added to the server's time and taken as the
 * inaccuracy.
 */
public class NTPTime implements TimeSource
{
    /** Seconds from 1 January 1900, the NTP era, to 1 January 1970. */
    private static final long NTP_EPOCH_OFFSET = 2208988800L;

    private String _host;
    private int    _port = 123;
    private int    _timeout;

    public NTPTime(ORB orb)
    {
        PropertyManager mgr = orb.getPropertyManager();
        _host = mgr.getString("vbroker.time.ntp.addr", "");
        _timeout = mgr.getInt("vbroker.time.ntp.timeout", 0);
        int colon = _host.lastIndexOf(':');
        if (colon > 0)
        {
            _port = Integer.parseInt(_host.substring(colon + 1));
            _host = _host.substring(0, colon);
        }
    }

    public UtcT getTime() throws TimeUnavailable
    {
        try (DatagramSocket socket = new DatagramSocket())
        {
            socket.setSoTimeout(_timeout);
            byte[] request = new byte[48];
            request[0] = 0x1B;  // leap indicator 0, version 3, mode 3 (client)
            long sent = System.currentTimeMillis();
            socket.send(new DatagramPacket(request, 48, InetAddress.getByName(_host), _port));
            DatagramPacket reply = new DatagramPacket(new byte[48], 48);
            socket.receive(reply);
            long halfTrip = (System.currentTimeMillis() - sent) / 2;

            ByteBuffer b = ByteBuffer.wrap(reply.getData());
            long seconds = b.getInt(40) & 0xFFFFFFFFL;
            long fraction = b.getInt(44) & 0xFFFFFFFFL;
            // Mode 4 is a server's reply; a zero transmit time means the server has no time.
            if (reply.getLength() < 48 || (reply.getData()[0] & 0x7) != 4 || seconds == 0)
                throw new TimeUnavailable("Bad NTP reply from " + _host);

            long millis = (seconds - NTP_EPOCH_OFFSET) * 1000 + ((fraction * 1000) >>> 32) + halfTrip;
            long inaccuracy = Math.max(halfTrip, 1) * CosTimeUtil.MILLISECOND;
            return new UtcT(CosTimeUtil.toTimeT(millis), (int) inaccuracy,
                            (short) (inaccuracy >>> 32), (short) 0);
        }
        catch (IOException e)
        {
            throw new TimeUnavailable("NTP server " + _host + ":" + _port + " unavailable: " + e);
        }
    }
}
