/*
 * Descriptor that round-trips through a byte array. encode writes a two-byte marker, a byte-order
 * flag, then the fields in a fixed order, with the object key prefixed by its length. decode
 * checks the header and reads the same fields back in the same order. Any change to one method's
 * order must be mirrored in the other. The constructors never set handler_id, typed_subject or
 * object_key, so those stay at their defaults unless decode or code in this package sets them.
 */
package com.borland.vbroker.notify;

import com.mivotro.vbroker.PortableServerExt.SubjectDeliveryScheme;
import com.mivotro.vbroker.PortableServerExt.SubjectDeliverySchemeHelper;
import com.mivotro.vbroker.PortableServerExt.SubjectInterfaceScheme;
import com.mivotro.vbroker.PortableServerExt.SubjectInterfaceSchemeHelper;
import com.mivotro.vbroker.orb.CDRInputStream;
import com.mivotro.vbroker.orb.CDROutputStream;
import com.mivotro.vbroker.orb.ORBSingleton;
import com.mivotro.vbroker.util.VBLogLevel;

import java.io.IOException;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;

public final class SubjectConnectDesc implements PSAConstants{

    /**
     * Encoded as a boolean, so only 1 survives a round trip: 2 encodes as false and decodes as 0.
     */
    protected int visDescType;
    protected int timestamp;
    protected SubjectInterfaceScheme interface_scheme;
    protected SubjectDeliveryScheme delivery_scheme;
    protected org.omg.CORBA.Object proxy;
    protected int handler_id;
    protected org.omg.CORBA.Object typed_subject;
    protected byte[] object_key;
    
    public SubjectConnectDesc() {
	super();
    }
    public SubjectConnectDesc(int visDescType,
			      int timestamp,
			      SubjectInterfaceScheme interface_scheme,
			      SubjectDeliveryScheme delivery_scheme,
			      org.omg.CORBA.Object proxy)
    {
        super();
	this.visDescType = visDescType;
	this.timestamp = timestamp;
	this.interface_scheme = interface_scheme;
	this.delivery_scheme = delivery_scheme;
	this.proxy = proxy;
    }
    
    protected byte[] encode(final ORB aOrb ) {
		// write "VB", byte order flag, visDescType, timestamp, interface_scheme, delivery_scheme, proxy,
		// handler_id, typed_subject and the length-prefixed object key
		final CDROutputStream cdr = (CDROutputStream)aOrb.create_output_stream();
        cdr.write_octet_array("VB".getBytes(), 0, "VB".length());
		// Byte-order flag that decode reads first and passes to byteOrder.
		cdr.write_boolean(false);
		cdr.write_boolean(visDescType==1);
		cdr.write_long(timestamp);
		SubjectInterfaceSchemeHelper.write(cdr,interface_scheme);
		SubjectDeliverySchemeHelper.write(cdr,delivery_scheme);
		cdr.write_Object(proxy);

		cdr.write_long( handler_id );
		cdr.write_Object(typed_subject);
        // Null and empty keys both encode as length 0, and decode then leaves object_key
        // untouched, which on a fresh instance means null.
        if( object_key == null || object_key.length == 0 ) {
            cdr.write_long(0);
        } else {
            cdr.write_long(object_key.length);
            cdr.write_octet_array(object_key,0, object_key.length);
        }
		return cdr.toByteArray();
    }

    protected void decode(final ORB aOrb, final byte[] encoded) {
		// Input shorter than 20 bytes, or with other values in its first two bytes, is rejected
		// with BAD_PARAM before any parsing.
		if(encoded.length < 20 || 
		   encoded[0] != 86 || 
		   encoded[1] != 66 )
		    throw new BAD_PARAM();
		final CDRInputStream cdr = (CDRInputStream)((ORBSingleton)aOrb).create_input_stream(encoded);
		try {
            // Skips the two marker bytes already checked above.
            cdr.skip(2);
			// The order flag is applied before any multi-byte field is read, so every later value
			// is decoded in the writer's byte order.
			cdr.byteOrder(cdr.read_boolean());
			this.visDescType = cdr.read_boolean() ? 1 : 0;
			this.timestamp = cdr.read_long();
			this.interface_scheme = SubjectInterfaceSchemeHelper.read(cdr);
			this.delivery_scheme = SubjectDeliverySchemeHelper.read(cdr);
			this.proxy = cdr.read_Object();

            this.handler_id = cdr.read_long();
            this.typed_subject = cdr.read_Object();
            int len = cdr.read_long();
            // A zero or negative length is treated as no key.
            if( len > 0 ) {
                this.object_key = new byte[len];
                cdr.read_octet_array( this.object_key, 0, this.object_key.length );
            }

		} catch (IOException e) {
            if(((com.mivotro.vbroker.orb.ORB)aOrb)._logger != null &&
                    ((com.mivotro.vbroker.orb.ORB)aOrb)._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                ((com.mivotro.vbroker.orb.ORB)aOrb)._logger.debug(null,e);
            }
		    // The read failure is logged at debug level only when logging is enabled, then
		    // rethrown as BAD_PARAM carrying its message.
		    throw new BAD_PARAM(e.toString());
		}
    }
    
}
