/*
 * Delegate that captures one outgoing call into a supplied CDR stream instead of sending it. A
 * stub calls request, which records the operation and hands back that stream for the arguments.
 * invoke then marks the call done and returns either null for a oneway call or a reply stream over
 * a fixed 8-byte buffer. After invoke, another request throws BAD_INV_ORDER. invoked() and
 * operation() let the owning code read back what was captured.
 */
package com.borland.vbroker.notify;

import com.mivotro.vbroker.orb.CDROutputStream;
import com.mivotro.vbroker.orb.DelegateImpl;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.util.VBLogLevel;

import org.omg.CORBA.BAD_INV_ORDER;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class RequestHolder extends DelegateImpl{ 
    private CDROutputStream _output;
    private String _rep_id;
    private String _operation;
    private boolean _invoked;
    private boolean _oneway;
    private ORB _orb;
    /**
     * Shared by every instance and never written here, so its 8 bytes stay zero and each reply
     * stream reads only zeros.
     */
    private final static byte[] _buf=new byte[8];
    
    RequestHolder( ORB aOrb, final String interfaceId, final CDROutputStream os ){
	super(aOrb, null);
	_rep_id = interfaceId;
	_output = os;
	_orb = aOrb;
	_invoked = false;
    }
    
    boolean invoked() {
	return _invoked;
    }

    String operation() {
	return _operation;
    }
	
    public OutputStream request(org.omg.CORBA.Object self, String operation, boolean isASynchronous) {
	// Only one call may be captured: any request after invoke is rejected.
	if( _invoked ) {
	    throw new BAD_INV_ORDER();
	}
        if(LOG._logger != null &&
            LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug( "request(" + operation + ", "+ isASynchronous + ") on request holder");
        }
	_operation = operation;
	// Oneway is set when isASynchronous is false, and invoke then returns no reply stream.
	_oneway = !isASynchronous;
	return _output;
    }

    public InputStream invoke(org.omg.CORBA.Object self, OutputStream output) {
	_invoked = true;
	if( _oneway ) {
	    return null;
	}
        if(LOG._logger != null &&
            LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("invoke on request holder");
        }
        // A stub reading results from this reply gets values decoded from the zero-filled buffer.
        return new com.sun.corba.ee.impl.encoding.EncapsInputStream(_orb, _buf, _buf.length);
    }

    public boolean is_a(final org.omg.CORBA.Object self, final String repId) {
        if(LOG._logger != null &&
            LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug( "is_a("+ repId + ") on request holder");
        }
	// Exact string match against the id given at construction; a null repId throws
	// NullPointerException.
	return repId.equals(_rep_id);
    }

    public boolean is_local(final org.omg.CORBA.Object self){
        if(LOG._logger != null &&
            LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("is_local() on request holder");
        }
	return false;
    }
}
