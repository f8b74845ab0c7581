package com.mivotro.vbroker.Logging;

import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.orb.PseudoObject;
import com.mivotro.vbroker.properties.PropertyManager;

import java.io.FileDescriptor;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.ResourceBundle;

/**
 * Writes one comma-separated line per call: record id, date and time, the fixed header, thread
 * name, severity and message, then any stack trace on the following lines.
 */
public class SimpleLogger extends PseudoObject
{
    // Log severity levels
    public final static int LOG_EMERG   = 0;
    public final static int LOG_ALERT   = 1;
    public final static int LOG_CRIT    = 2;
    public final static int LOG_ERR     = 3;
    public final static int LOG_WARNING = 4;
    public final static int LOG_NOTICE  = 5;
    public final static int LOG_INFO    = 6;
    public final static int LOG_DEBUG   = 7;

    protected static final int MAGIC_DEPTH = 5;

    // output targets
    private static final String STDOUT = "stdout";
    private static final String STDERR = "stderr";
	private static final String SEPARATOR = ","; 
    private PrintWriter _pw;
    private ResourceBundle _catalog;
    private NumberFormat _nf = NumberFormat.getInstance();
    // counter used to form the record id
    private int _id = 0;
    
    /**
     * Synchronized so concurrent callers never get the same id. Ids start at 0 and wrap to
     * negative after Integer.MAX_VALUE.
     */
    protected synchronized int nextRecordId()
    {
        return _id++;
    }

    private ORB _orb;
  
    // fixed header fields: address, process id and application name
    private String _staticInfo;
  
    public SimpleLogger(ORB orb, String logFileName, String catalog)
    {
	super();
 
        _orb = orb;
        // Must follow the _orb assignment, since the header is built from the ORB's properties.
        generateStaticInfo();

        // Set before the output is opened because the file-error fallback below logs through _log,
        // which reads _catalog. A missing bundle throws MissingResourceException and the
        // constructor fails.
        _catalog = ResourceBundle.getBundle(catalog);

	// Null means standard output. Names are matched ignoring case, so "STDOUT" and "StdErr" also
	// select the console streams.
	if (logFileName == null) logFileName = STDOUT; 
        if (logFileName.toLowerCase().equals(STDOUT))
        {
            try
            {
                _pw = new PrintWriter(new FileWriter(FileDescriptor.out), true);	// autoflush
            }
            catch(SecurityException se)
            {
                // Where a writer on the raw descriptor is refused, System.out is wrapped instead.
                _pw = new PrintWriter(System.out, true);	// autoflush
            }
	}
        else if (logFileName.toLowerCase().equals(STDERR))
        {
            try
            {
                _pw = new PrintWriter(new FileWriter(FileDescriptor.err), true);	// autoflush
            }
            catch(SecurityException se)
            {
                _pw = new PrintWriter(System.err, true);	// autoflush
            }
	}
        else
        {
            // attempt to create a stream associated with the logFileName and create a PrintWriter for that stream
	    try
	    {
                _pw = new PrintWriter(new FileWriter(logFileName, true), true);	// open as append, autoflush
	    }
            catch(Exception e)
            {
                // cannot create the file, fall back to standard output
	        _pw = new PrintWriter(new FileWriter(FileDescriptor.out), true);	// autoflush
		// Output already goes to standard output and _catalog is set, so this error record can be
		// written.
		info("open_file_err", "Error opening file {0}", new Object[] {logFileName});
	    }
        }
    }

    protected void generateStaticInfo()
    {
        PropertyManager pm = _orb.getPropertyManager();
        int procId = pm.getInt("vbroker.orb.procId");
        String appName = pm.getString("vbroker.orb.logger.appName");

	byte[] addr = null; 
	try
	{
            // Any failure leaves addr null, and the header then uses 127.0.0.1.
            addr = InetAddress.getLocalHost().getAddress();
	}
	catch(Exception e)
	{
	}

        StringBuffer staticHeader = new StringBuffer();
        staticHeader.append(SEPARATOR);

	// known IPV4 length is 4 bytes
	if (addr != null) 
	{

    	    // _nf is shared with _log, so the settings made here stay in force for every later
    	    // record id.
    	    _nf.setGroupingUsed(false);
    	    _nf.setMinimumIntegerDigits(3);

	    if (addr.length != 16)
	    {
		for( int i=0; i<4; i++)
		{
		    // address bytes go from -128 to 127; ensure that they get translated to the correct positive integer value
		    int val;
		    if (addr[i]>= 0)	
			val = addr[i];
		    else 
		    {
			// Java bytes are signed, so a byte of -64 gives -64 + 256 = 192.
			val = (int) addr[i] + 256;
			}
		    staticHeader.append(_nf.format( val ));

		    // add the dots in
		    if (i != 3) staticHeader.append(".");
		}

	    } 
	    else
	    {
	        // ipv6 address
                formatIPV6address(addr, staticHeader); 
	    }

	} 
	else
        {
	    // no local address available, use loopback
	    staticHeader.append("127.0.0.1");
        }

        staticHeader.append(SEPARATOR);
        // This setting stays in _nf, so record ids in _log are also padded to at least eight
        // digits.
        _nf.setMinimumIntegerDigits(8);
        staticHeader.append( _nf.format(procId) );
        staticHeader.append(SEPARATOR);
        staticHeader.append(appName);
	staticHeader.append(SEPARATOR);

	// these don't change, so build the header once
	_staticInfo = staticHeader.toString();

    }

    // format IPV6 address (which is 16 bytes long) as hex groups of two bytes separated by a colon
    private void formatIPV6address(byte[] addr, StringBuffer staticHeader) 
    {

        // Counts hex digits at two per byte, so a colon follows every second byte: eight groups
        // and no trailing colon.
        int octetcount = 0; 

        for (int i=0; i<16; i++) {

	    int val;
	    if (addr[i] >= 0) 
		val = (int)addr[i]; 
	    else 
                val = (int)addr[i] + 256;

	    // convert the value to a hex representation, which is a string of hex digits

	    String hexString = Integer.toHexString(val);

	    // pad single hex digits to two digits

	    if (hexString.length() == 1)
	    {
        	staticHeader.append( new StringBuffer("0").append(hexString).toString()	);
	    }
	    else 
	    {
		staticHeader.append( hexString );
	    }

	    // Every byte is written as two hex digits, so each adds two.
	    octetcount+=2; 

	    // for every 4 digits, add a colon.  Ensure that there is no trailing colon.
	    if (i != 15 && octetcount == 4) {
	    	staticHeader.append(":");
		octetcount = 0; 
		}
        }
    }

    // shared implementation of logger.  All others delegate to this
    protected void _log(int severity, String messageId, String message, Object[] params, Exception ex)
    {
	// With no messageId, message is logged as given and params are ignored.
	String msg = message; 

	// look up the message only when a message id was passed in

	if (messageId != null) 
	{
	    // the given message is the default message
	    String msg2 = message;

	    // try to look up the message id in the resource bundle
	    try
	    {
		// A missing key throws, which leaves the default message in msg2.
		msg2 = _catalog.getString(messageId);
	    }
	    catch(Exception e)
	    {
		// no need to report that we could not find the message id in the resource bundle because we have a 
		// default message that will be used instead
	    }

	    // might have additional parameters to feed in
    	    if (params == null) 
	    {
		msg = msg2; 
	    }
	    else 
	    {
	    	// MessageFormat pattern rules apply: {0} is replaced by params[0], and single quotes
	    	// in the text act as quoting.
	    	msg = MessageFormat.format(msg2, params);
	    }
	}


	StringBuffer buf = new StringBuffer();
        // The id is taken before the lock below, so lines from different threads can appear out of
        // id order.
        synchronized(_nf) { buf.append(_nf.format(nextRecordId())); }
        buf.append(SEPARATOR);
        buf.append((DateFormat.getInstance()).format(new Date()));
	// The header begins and ends with a separator, so none is added around it.
	buf.append(_staticInfo);
        buf.append(Thread.currentThread().getName());
        buf.append(SEPARATOR);
        buf.append(LogUtil.NumberToString(severity));
        buf.append(SEPARATOR);

	// if we have a message, print it. 
	if (msg != null) buf.append(msg);

	// Held for both writes so that a stack trace stays directly under its own record.
	synchronized(this)
        {
            _pw.println(buf.toString());
            if (ex != null) ex.printStackTrace(_pw);
        }
    }

    // public calls

    public void log(int severity, String messageId, String message, Object[] params, Exception ex)
    {
	_log(severity, messageId, message, params, ex);
    }

    public void info(String messageId, String message, Object[] params, Exception ex)
    {
      _log(LOG_INFO, messageId, message, params, ex);
    }

    public void info(String messageId, String message, Object[] params)
    {
      _log(LOG_INFO, messageId, message, params, null);
    }

    public void info(String messageId, String message)
    {
      _log(LOG_INFO, messageId, message, null, null);
    }
 
    public void notice(String messageId, String message, Object[] params)
    {
	_log(LOG_NOTICE, messageId, message, params, null);
    }

    public void notice(String messageId, String message)
    {
      _log(LOG_NOTICE, messageId, message, null, null);
    }

    public void err(String messageId, String message, Object[] params, Exception ex)
    {
      _log(LOG_ERR, messageId, message, params, ex);
    }

    public void err(String messageId, String message, Object[] params)
    {
      _log(LOG_ERR, messageId, message, params, null);
    }

    public void err(String messageId, String message)
    {
      _log(LOG_ERR, messageId, message, null, null);
    }
 
    public void warning(String messageId, String message, Object[] params, Exception ex)
    {
      _log(LOG_WARNING, messageId, message, params, ex);
    }

    public void warning(String messageId, String message, Object[] params)
    {
      _log(LOG_WARNING, messageId, message, params, null);
    }

    public void warning(String messageId, String message)
    {
      _log(LOG_WARNING, messageId, message, null, null);
    }


    /**
     * Skips the catalog lookup, so msg is written exactly as given.
     */
    public void debug(String msg)
    {
	_log(LOG_DEBUG, null, msg, null, null);
    }

    // _log includes printing the exception
    public void debug(String msg, Exception ex)
    {
	_log(LOG_DEBUG, null, msg, null, ex);
    }

    public void debug(String msg, byte[] data)
    {
        // A null msg throws NullPointerException here. Each byte is written unsigned with at least
        // three digits and a trailing space: -1 gives "255 " and 7 gives "007 ".
        StringBuffer buf = new StringBuffer(msg);

        buf.append(" ");
        NumberFormat nf = NumberFormat.getInstance();

        nf.setGroupingUsed(false);
        nf.setMinimumIntegerDigits(3);

        for( int i=0; i<data.length; i++)
        {
            buf.append(nf.format( (data[i] >= 0 ? data[i] : data[i] + 256 )));
            buf.append(" ");
        }

	_log(LOG_DEBUG, null, buf.toString(), null, null);
    }

    public void debug(String msg, Object[] data)
    {
        // Produces msg(a, b). A null array or a null element throws NullPointerException.
        StringBuffer buf = new StringBuffer(msg);

        buf.append("(");
        for( int i=0; i<data.length; i++)
        {
            buf.append(data[i].toString());
            if ( i != data.length-1 ) buf.append(", ");
        }
        buf.append(")");
        
	_log(LOG_DEBUG, null, buf.toString(), null, null);
    }

}
