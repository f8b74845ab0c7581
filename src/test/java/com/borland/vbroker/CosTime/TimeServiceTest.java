/*
 * Starts a server ORB hosting the time service and timer event service through
 * TimeServiceServer.initialize, and a client ORB that reaches them only through stringified
 * references, so every test call goes over IIOP. A push consumer servant on the client's root POA
 * puts each received timer event into the shared events queue, where the timer tests wait for it
 * with a timeout. Those tests clear the queue first so that events from an earlier test cannot
 * satisfy them. Times are compared in the units UTO.time uses, where 10,000,000 is one second. The
 * NTP test starts its own ORB against a one-shot local UDP responder.
 */
package com.borland.vbroker.CosTime;

import static org.junit.Assert.*;

import com.mivotro.vbroker.orb.ORB;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CosEventComm.PushConsumer;
import org.omg.CosEventComm.PushConsumerHelper;
import org.omg.CosEventComm.PushConsumerPOA;
import org.omg.CosTime.OverlapType;
import org.omg.CosTime.TIO;
import org.omg.CosTime.TIOHolder;
import org.omg.CosTime.TimeUnavailable;
import org.omg.CosTime.UTO;
import org.omg.CosTimerEvent.EventStatus;
import org.omg.CosTimerEvent.TimeType;
import org.omg.CosTimerEvent.TimerEventHandler;
import org.omg.CosTimerEvent.TimerEventService;
import org.omg.CosTimerEvent.TimerEventServiceHelper;
import org.omg.CosTimerEvent.TimerEventT;
import org.omg.CosTimerEvent.TimerEventTHelper;
import org.omg.FriendlyTime.TimeService;
import org.omg.FriendlyTime.TimeServiceHelper;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * The two services run in a server ORB started as TimeServiceServer does; a second ORB in the
 * same JVM calls them over IIOP on 127.0.0.1 and receives the timer events.
 */
public class TimeServiceTest
{
    /**
     * Shut down after all tests; the cast to this type holds because startORB sets the ORBClass.
     */
    private static ORB server;
    private static org.omg.CORBA.ORB client;
    private static TimeService timeService;
    private static TimerEventService timerEventService;
    private static PushConsumer consumer;
    /**
     * Filled by the consumer's push while a test polls it; a blocking queue lets poll wait up to a
     * timeout for an event that has not arrived yet.
     */
    private static final BlockingQueue<TimerEventT> events = new LinkedBlockingQueue<TimerEventT>();

    static ORB startORB(Properties props)
    {
        props.setProperty("org.omg.CORBA.ORBClass", "com.mivotro.vbroker.orb.ORB");
        props.setProperty("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
        return (ORB) org.omg.CORBA.ORB.init(new String[0], props);
    }

    @BeforeClass
    public static void start() throws Exception
    {
        server = startORB(new Properties());
        // refs[0] is the time service and refs[1] the timer event service; each is turned into a
        // string by the server ORB and back into an object by the client ORB, so the narrowed
        // references are client-side proxies.
        org.omg.CORBA.Object[] refs = TimeServiceServer.initialize(server);
        client = startORB(new Properties());
        timeService = TimeServiceHelper.narrow(client.string_to_object(server.object_to_string(refs[0])));
        timerEventService = TimerEventServiceHelper.narrow(
            client.string_to_object(server.object_to_string(refs[1])));

        // The root POA manager must be activated before the consumer reference is handed out;
        // otherwise calls from the timer service to the consumer would wait in the holding state
        // and no event would reach the queue.
        POA clientPOA = POAHelper.narrow(client.resolve_initial_references("RootPOA"));
        clientPOA.the_POAManager().activate();
        consumer = PushConsumerHelper.narrow(clientPOA.servant_to_reference(new PushConsumerPOA() {
            public void push(Any data)
            {
                events.add(TimerEventTHelper.extract(data));
            }
            public void disconnect_push_consumer()
            {
            }
        }));
    }

    @AfterClass
    public static void stop()
    {
        // true waits for requests in progress to complete before each ORB stops.
        client.shutdown(true);
        server.shutdown(true);
    }

    private static long now()
    {
        // Current wall-clock time in the units UTO.time uses, so tests can subtract it from times
        // the service returns.
        return CosTimeUtil.toTimeT(System.currentTimeMillis());
    }

    private static Any text(String s)
    {
        // The Any is created by the client ORB because it is sent from that side with the
        // registration.
        Any a = client.create_any();
        a.insert_string(s);
        return a;
    }

    @Test
    public void universalTimeAndIntervals() throws Exception
    {
        UTO uto = timeService.universal_time();
        assertTrue(Math.abs(uto.time() - now()) < 20000000L);   // within 2 s
        // Both ORBs run in this JVM, so the time differential factor must equal the local offset.
        assertEquals(CosTimeUtil.getTimeZoneOffset(), uto.tdf());
        assertEquals(uto.time(), uto.utc_time().time);

        TIOHolder overlap = new TIOHolder();
        TIO tio = timeService.new_interval(100, 200);
        // 100..200 and 150..300 overlap in part, and the holder receives the shared part,
        // 150..200.
        assertEquals(OverlapType.OTOverlap, tio.overlaps(timeService.new_interval(150, 300), overlap));
        assertEquals(150, overlap.value.time_interval().lower_bound);
        assertEquals(200, overlap.value.time_interval().upper_bound);
        // 120..130 lies wholly inside 100..200, so this interval is the container.
        assertEquals(OverlapType.OTContainer, tio.overlaps(timeService.new_interval(120, 130), overlap));
        // With no overlap, the holder receives the gap between the two intervals: 200..250, from
        // the upper bound of one to the lower bound of the other.
        assertEquals(OverlapType.OTNoOverlap, tio.overlaps(timeService.new_interval(250, 300), overlap));
        assertEquals(200, overlap.value.time_interval().lower_bound);
        assertEquals(250, overlap.value.time_interval().upper_bound);
        // a UTO of 160 +- 50 spans 110..210, sticking out of 100..200
        UTO fuzzy = timeService.new_universal_time(160, 50, (short) 0);
        assertEquals(OverlapType.OTOverlap, tio.spans(fuzzy, overlap));
        // The shared part starts at 110, the lower edge of 160 - 50.
        assertEquals(110, overlap.value.time_interval().lower_bound);
        // An interval's own time is its midpoint, (100 + 200) / 2 = 150, with half its width, 50,
        // as the inaccuracy.
        assertEquals(150, tio.time().time());
        assertEquals(50, tio.time().inaccuracy());

        // Only a non-empty friendly time string is required; its format is not checked.
        assertTrue(timeService.time().current_time().length() > 0);
    }

    @Test
    public void badArgumentsAndUnsecuredTime()
    {
        try
        {
            // Bounds given the wrong way round must raise BAD_PARAM rather than be swapped.
            timeService.new_interval(200, 100);
            fail("upper < lower accepted");
        }
        catch (BAD_PARAM expected)
        {
        }
        try
        {
            // 0x0001000000000000 is 2^48, a value that needs a 49th bit.
            timeService.new_universal_time(0, 0x0001000000000000L, (short) 0);
            fail("inaccuracy over 48 bits accepted");
        }
        catch (BAD_PARAM expected)
        {
        }
        try
        {
            timeService.new_universal_time(0, -1L, (short) 0);
            fail("inaccuracy with the top bit set accepted");
        }
        catch (BAD_PARAM expected)
        {
        }
        try
        {
            // The server runs on the local clock, which the service does not count as a secure
            // source, so a secure time request must raise TimeUnavailable.
            timeService.secure_universal_time();
            fail("time served as secure from an unsecured source");
        }
        catch (TimeUnavailable expected)
        {
        }
    }

    @Test
    public void oneShotTimersReachTheConsumer() throws Exception
    {
        events.clear();
        // Registers the shared consumer with a string payload, which must come back unchanged in
        // the event's event_data.
        TimerEventHandler handler = timerEventService.register(consumer, text("relative"));
        // 300 ms from now
        handler.set_timer(TimeType.TTRelative, timeService.new_universal_time(3000000, 0, (short) 0));
        // ESTimeSet is reported right after set_timer, before the 300 ms pass.
        assertEquals(EventStatus.ESTimeSet, handler.status());
        // Five seconds leaves wide room over the 300 ms delay before the event counts as missing.
        TimerEventT event = events.poll(5, TimeUnit.SECONDS);
        assertNotNull("no relative timer event", event);
        assertEquals("relative", event.event_data.extract_string());
        // The event's utc stamp must lie within 2 s of the moment the test receives it.
        assertTrue(Math.abs(event.utc.time - now()) < 20000000L);
        // event_time reads the same instant back out of the event structure.
        assertEquals(event.utc.time, timerEventService.event_time(event).time());

        // set_data replaces the payload on the same handler, so the next event carries "absolute"
        // instead of "relative".
        handler.set_data(text("absolute"));
        // An absolute timer takes a point in time rather than a delay: now plus 300 ms.
        long at = now() + 3000000;
        handler.set_timer(TimeType.TTAbsolute, timeService.new_universal_time(at, 0, (short) 0));
        event = events.poll(5, TimeUnit.SECONDS);
        assertNotNull("no absolute timer event", event);
        assertEquals("absolute", event.event_data.extract_string());
        // The 20000-unit margin allows an event stamped up to 2 ms before the requested time.
        assertTrue("fired early", event.utc.time >= at - 20000);
        // The status is polled because it need not read ESTriggered yet at the moment the event
        // arrives.
        assertEquals(EventStatus.ESTriggered, waitForStatus(handler, EventStatus.ESTriggered));
        // A timer that has fired has nothing left to cancel, so cancel_timer returns false.
        assertFalse("nothing to cancel after the event", handler.cancel_timer());
        timerEventService.unregister(handler);
    }

    @Test
    public void periodicTimerUntilCancelled() throws Exception
    {
        events.clear();
        TimerEventHandler handler = timerEventService.register(consumer, text("tick"));
        // every 100 ms
        handler.set_timer(TimeType.TTPeriodic, timeService.new_universal_time(1000000, 0, (short) 0));
        for (int i = 0; i < 3; i++)
            assertNotNull("periodic event " + i, events.poll(5, TimeUnit.SECONDS));
        // A periodic timer stays ESTimeSet between firings, unlike the one-shot timer, which ends
        // in ESTriggered.
        assertEquals(EventStatus.ESTimeSet, handler.status());
        // true here because a timer was still pending when it was cancelled.
        assertTrue(handler.cancel_timer());
        assertEquals(EventStatus.ESTimeCleared, handler.status());
        Thread.sleep(300);  // lets a push under way at the cancel land
        events.clear();
        // Any event within 400 ms, four periods, would mean the cancel did not stop the timer.
        assertNull("event after cancel", events.poll(400, TimeUnit.MILLISECONDS));
        timerEventService.unregister(handler);
        try
        {
            // After unregister the handler no longer exists, so any call on it raises
            // OBJECT_NOT_EXIST.
            handler.status();
            fail("unregistered handler still answers");
        }
        catch (org.omg.CORBA.OBJECT_NOT_EXIST expected)
        {
        }
    }

    private static EventStatus waitForStatus(TimerEventHandler handler, EventStatus wanted) throws Exception
    {
        // Polls up to 50 times at 20 ms, about 1 s, and returns the last status read whether or
        // not it matched, so the caller's assertEquals shows what it got.
        for (int i = 0; i < 50 && handler.status() != wanted; i++)
            Thread.sleep(20);
        return handler.status();
    }

    /**
     * vbroker.time.ntp.addr selects NTPTime: the time comes from a responder on 127.0.0.1 (one hour
     * ahead of this clock), and once it is gone universal_time raises TimeUnavailable.
     */
    @Test
    public void ntpSourceAndTimeUnavailable() throws Exception
    {
        // Port 0 lets the system pick a free port, which the ORB learns through
        // vbroker.time.ntp.addr.
        final DatagramSocket responder = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread() {
            public void run()
            {
                try
                {
                    // Reads one 48-byte request and answers it once, then the thread ends, so any
                    // later query gets no reply.
                    DatagramPacket p = new DatagramPacket(new byte[48], 48);
                    responder.receive(p);
                    // One hour ahead of this clock, so the test can tell the NTP time from the
                    // local time.
                    long ms = System.currentTimeMillis() + 3600000L;
                    ByteBuffer b = ByteBuffer.allocate(48);
                    b.put(0, (byte) 0x1C);  // version 3, mode 4 (server)
                    // Bytes 40 and 44 hold the transmit timestamp's seconds and fraction; the
                    // constant moves Unix-epoch seconds onto the NTP epoch, and the int cast keeps
                    // the low 32 bits.
                    b.putInt(40, (int) (ms / 1000 + 2208988800L));
                    // The fraction is a 32-bit binary fraction of a second: 500 ms gives (500 <<
                    // 32) / 1000 = 2^31, half of 2^32.
                    b.putInt(44, (int) (((ms % 1000) << 32) / 1000));
                    responder.send(new DatagramPacket(b.array(), 48, p.getSocketAddress()));
                }
                catch (Exception e)
                {
                }
            }
        };
        t.start();
        Properties props = new Properties();
        props.setProperty("vbroker.time.ntp.addr", "127.0.0.1:" + responder.getLocalPort());
        // The 500 ms timeout bounds how long the final universal_time waits for a reply that never
        // comes.
        props.setProperty("vbroker.time.ntp.timeout", "500");
        ORB ntpORB = startORB(props);
        try
        {
            // The service is called in-process on the NTP ORB, not through the client ORB.
            TimeService ntpService = TimeServiceHelper.narrow(TimeServiceServer.initialize(ntpORB)[0]);
            // Setting only the NTP address must make the service choose NTPTime as its time source
            // class.
            assertEquals("com.borland.vbroker.CosTime.NTPTime",
                         ntpORB.getPropertyManager().getString("vbroker.time.timeSourceClass"));
            long ahead = ntpService.universal_time().time() - now();
            // One hour in these units is 3600 × 10,000,000 = 36,000,000,000, and the offset must
            // be within 2 s of that.
            assertTrue("not the NTP time: " + ahead, Math.abs(ahead - 36000000000L) < 20000000L);
            // Waits for the responder to send its one reply before its socket is closed.
            t.join(2000);
            responder.close();
            try
            {
                // With the socket closed, this query gets no reply within the 500 ms timeout and
                // must raise TimeUnavailable.
                ntpService.universal_time();
                fail("time without a reachable NTP server");
            }
            catch (TimeUnavailable expected)
            {
            }
        }
        finally
        {
            responder.close();
            ntpORB.shutdown(true);
        }
    }
}
