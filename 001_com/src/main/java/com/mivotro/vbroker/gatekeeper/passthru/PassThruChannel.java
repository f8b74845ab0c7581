/*
 * Relays one TCP connection. The constructor binds a listening socket on the local host. Once
 * started as a thread, run accepts one client, connects to the destination and copies bytes both
 * ways. The forward copy runs on this thread and the reverse copy on an inner ReverseChannel
 * thread, both through the static channel method, sharing the two sockets, the last-use time and
 * the destroyed flag. configure should come before construction because the constructor reads the
 * accept timeout, and callers can block in waitTillReady until run is about to accept.
 */
package com.mivotro.vbroker.gatekeeper.passthru;

import com.mivotro.vbroker.IIOP.ListenPoint;
import com.mivotro.vbroker.gatekeeper.LOG;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.util.LoggingNDC;
import com.mivotro.vbroker.util.VBLogLevel;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class PassThruChannel extends Thread
{
  /**
   * Size of the buffer each direction allocates, so also the most bytes moved by one read and
   * write.
   */
  private static int _streamBlockSize = 16384;
  /**
   * Milliseconds used both as the read timeout on both sockets and as the idle limit after which
   * the copy loops tear the relay down.
   */
  private static int _streamTimeout = 2000;
  /**
   * Accept timeout in milliseconds for the listening socket; 0 makes accept wait without limit.
   */
  private static int _connectionTimeout = 0;
  // the ORB's listen host, when set, is the channels' host too
  private static String _localHost = System.getProperty("com.sun.corba.ee.ORBServerHost");
  private String _name;
  private ListenPoint _destination;
  private ListenPoint _source;
  private ServerSocket _srcListener;
  private Socket _src;
  private Socket _dest;
  private ReverseChannel _rev;
  /**
   * Time of the last successful read in either direction; both copy loops write it, so traffic one
   * way keeps the other way's idle check from firing.
   */
  private long _lastUse;
  private boolean _destroyed = false;
  private boolean _ready = false;

  /**
   * Returns once run has set _ready; the loop waits again after any wakeup, including an
   * interrupt, until the flag is true.
   */
  public void waitTillReady()
  {
    if (_ready) return;
    synchronized(this) {
      // check if !ready in case of spurious wakeup
      while (!_ready) {
        try {
          wait();
        } catch (InterruptedException e) {
        }
      }
    }
  }

  /**
   * Changes the settings used by channels built afterwards; a listener that already exists keeps
   * the accept timeout it was given.
   */
  public static void configure(int blockSize,int streamTimeout,
			       int connectionTimeout)
  {
    _streamBlockSize = blockSize;
    _streamTimeout = streamTimeout;
    _connectionTimeout = connectionTimeout;
  }

  public PassThruChannel(ListenPoint destination,int myport) 
    throws java.io.IOException
  {
    _destination = destination;
    // Port 0 lets the system pick a free port, which getLocalPort then reports; backlog 0 leaves
    // the queue length to the default.
    _srcListener = new ServerSocket(myport, 0, java.net.InetAddress.getByName(getLocalHost()));
    _srcListener.setSoTimeout(_connectionTimeout);
    // The port is held as a short, so ports above 32767 turn negative; the name adds 65536 back,
    // e.g. 40000 is held as -25536 and shown as -25536+65536 = 40000.
    _source = new ListenPoint(getLocalHost(),
			      (short)_srcListener.getLocalPort());
    _name = "[" +
      (_source.port<0?_source.port+65536:_source.port) +
      " ==> [" +
      _destination.host +
      "," +
      (_destination.port<0?_destination.port+65536:_destination.port) +
      "]]";
    if(LOG._logger!=null&&LOG._logger.isLoggingAllowed(VBLogLevel.INFO))
      LOG._logger.info("","Created channel: "+ _name);
  }

  /**
   * Looks the address up once and caches it in the static field; if the lookup fails the loopback
   * address is used instead.
   */
  private static String getLocalHost()
  {
    if(_localHost==null)
    {
      try
      {
	_localHost = java.net.InetAddress.getLocalHost().getHostAddress();
      } 
      catch (Exception ex)
      {
	if(LOG._logger!=null&&LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
	  LOG._logger.debug("Channel: getLocalHost exception: "+ ex);
	_localHost = "127.0.0.1";
      }
      if(LOG._logger!=null&&LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
	LOG._logger.debug("Channel: getLocalHost: "+ _localHost);
    }
    return _localHost;
  }

  public ListenPoint getSource() {
    return _source;
  }

  public ListenPoint getDestination() {
    return _destination;
  }

  public boolean isAccepting()
  {
    // The listener is cleared after the single accept or on teardown, so false means this channel
    // will take no more connections.
    return (_srcListener!=null);
  }

  public void run()
  {
    LoggingNDC.push("PassThruChannel_"+getName());
    try
    {
      // Ready is signalled under the monitor just before accept, so waiters wake only once the
      // listener is about to take a connection.
      synchronized(this) {
	_ready = true;
	notifyAll();
      }
      _src = _srcListener.accept();
    } 
    catch (SocketTimeoutException e) {
      // no connection arrived within the connection timeout
      _destroyed = true;
      return;
    }
    catch (IOException e)
    {
      _destroyed = true;
      e.printStackTrace();
      throw new org.omg.CORBA.INTERNAL();
    }
    finally
    {
      try
      {
	// The listener is closed whatever the accept outcome, so each channel serves at most one
	// client.
	_srcListener.close();
      }
      catch (Exception ex)
      {
      }
      _srcListener = null;
      LoggingNDC.remove();
    }
    if(LOG._logger!=null&&LOG._logger.isLoggingAllowed(VBLogLevel.INFO))
      LOG._logger.info("",_name+": Accepted connection");
    try
    {
      _src.setSoTimeout(_streamTimeout);
      _src.setSoLinger(true,0);
      // The ReverseChannel constructor opens the destination socket; if that fails the exception
      // skips both copies and leaves _src set for the cleanup below.
      _rev = new ReverseChannel(_streamTimeout);
      _rev.start();
      // Copies client-to-destination on this thread until end of stream, idle timeout or error,
      // while the reverse thread works the same sockets.
      PassThruChannel.channel(this,false);
      //close both sockets once the forward direction ends
      _src.close();
      _src = null;
      _dest.close();
      _dest = null;
    } 
    catch (java.net.SocketException e)
    {
    }
    catch (java.io.IOException e)
    {
    }
    // the destination could not be reached: drop the accepted connection too
    if (_src != null)
    {
      _destroyed = true;
      try
      {
	_src.close();
      }
      catch (java.io.IOException e)
      {
      }
    }
    LoggingNDC.remove();
  }

  //keeping it static so it can be called from reverse channel
  static void channel(PassThruChannel that,boolean reverseDirection)
  {
    // Each call allocates its own buffer, so the two directions never share one.
    byte[] buffer = new byte[_streamBlockSize];
    java.io.InputStream in;
    java.io.OutputStream out;
    String dir = reverseDirection?"<<<<<":">>>>>";
    // In reverse mode the roles swap: data is read from the destination socket and written to the
    // client socket.
    Socket src = reverseDirection?that._dest:that._src;
    Socket dest = reverseDirection?that._src:that._dest;
    int len;
    try
    {
      in = src.getInputStream();
      out = dest.getOutputStream();
      while(true)
      {
	try
	{
	  if(LOG._logger!=null&&LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
	    LOG._logger.debug(dir+that._name+": reading....");
	  len = in.read(buffer);
	  if(LOG._logger!=null&&LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
	    LOG._logger.debug(dir+that._name+": Received "+ len + "bytes");
	  // The destroyed flag is checked only after a read returns, so a direction notices the other
	  // side's teardown at its next read result or timeout.
	  if(that._destroyed || (len ==-1)) break;
	  that._lastUse = System.currentTimeMillis();
	  out.write(buffer,0,len);
	  if(LOG._logger!=null&&LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
	    LOG._logger.debug(dir+that._name+": Wrote "+ len +"bytes");
	}
	catch (java.io.InterruptedIOException e)
	{
	  // at timeout mark this channel dead
	  synchronized(that) {
	    // A read timeout alone does not end the relay, only one where neither direction has read
	    // for longer than _streamTimeout; e.g. with 2000 ms, a timeout 500 ms after the other side
	    // last moved data just loops again.
	    if(System.currentTimeMillis()-that._lastUse>_streamTimeout)
	    {
	      that._destroyed = true;
	      if (that._srcListener != null) {
		try {
		  that._srcListener.close();
		} 
		catch (Exception _ex) {
		  // nothing to do.
		}
		that._srcListener = null;
	      }
	      if(LOG._logger!=null&&LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
		LOG._logger.debug(dir+that._name+": destroyed");
	      break;
	    }
	  }
	}
	catch (java.io.IOException e)
	{
	  // Any other I/O failure ends this direction at once and sets the destroyed flag, which the
	  // other direction sees at its next check.
	  synchronized(that) {
	    that._destroyed = true;
	    if (that._srcListener != null) {
		try {
		  that._srcListener.close();
		}
		catch (Exception _ex) {
		  // nothing to do.
		}
	      that._srcListener = null;
	    }
	    if(LOG._logger!=null&&LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
	       LOG._logger.debug(dir+that._name+": destroyed");
	    break;
	  }
	}
      }
    }
    catch (java.io.IOException e)
    {
    }
  }

  public String getChannelName()
  {
    return _name;
  }

  public boolean isDestroyed()
  {
    return _destroyed;
  }

  /**
   * Lets callers reset the idle clock that the copy loops compare against.
   */
  public void lastUsed(long time)
  {
    _lastUse = time;
  }

  private class ReverseChannel extends Thread
  {
    /**
     * Connecting in the constructor makes a failure surface in run before the reverse thread
     * starts; if setting the socket options fails, the socket is closed and the exception
     * rethrown.
     */
    public ReverseChannel(int streamTimeout) throws 
      java.net.SocketException,
      java.io.IOException,java.net.UnknownHostException
    {
      _dest = new Socket(_destination.host,
			 (_destination.port<0?_destination.port+65536:_destination.port));
      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.INFO)) {
        LOG._logger.info("", _name + ": opened connection to destination [" + 
                         _destination.host + "," +
			 (_destination.port<0?_destination.port+65536:_destination.port));
      }
      try
      {
	_dest.setSoTimeout(streamTimeout);
	_dest.setSoLinger(true,0);
      }
      catch(java.net.SocketException scde)
      {
	if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.EMERG)) {
	  LOG._logger.log(VBLogLevel.EMERG, null, _name + ": Setting socket timeout threw exception", null, scde);
        }
	_dest.close();
	throw scde;
      }
    }

    /**
     * Runs the destination-to-client copy and returns when that direction ends.
     */
    public void run()
    {
      LoggingNDC.push("ReverseChannel_"+getName());
      channel(PassThruChannel.this,true);
      LoggingNDC.remove();
    }
  }

  /**
   * Standalone relay: args[0] is the destination port on the local host and args[1] the port to
   * listen on, and a client gets 10 seconds to connect.
   */
  public static void main(String[] args) throws Exception
  {
    ORB gk = (ORB)org.omg.CORBA.ORB.init(args,null);
    PassThruChannel.configure(16384,2000,10000);
    PassThruChannel ch =  new PassThruChannel(new ListenPoint(getLocalHost(),
			     (short)Integer.parseInt(args[0])),
		                      Integer.parseInt(args[1]));
    System.err.println("Created Channel: " + ch._name);
    ch.start();
  }
}
