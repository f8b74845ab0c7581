/*
 * Value type for a locator profile body, holding a POA flag, a name, a host and object id bytes;
 * _read and _write stream them in that order. toString and equals record the current thread in
 * per-instance hashtables while they run. A nested call on the same instance from the same thread,
 * as a cyclic value graph would cause, then prints "..." or compares by identity instead of
 * recursing.
 */
package com.mivotro.vbroker.orb;

import com.mivotro.vbroker.IOP.ProfileValue;

import java.util.Hashtable;

import org.omg.CORBA.portable.StreamableValue;

/**
 * Implementation of the <i>type</i> <b>LocatorProfileBodyValue</b>
 */
public abstract class LocatorProfileBodyValue
    extends ProfileValue implements StreamableValue {

  public boolean byPOA;
  public String name;
  public String host;
  public byte[] oid;

  // per-thread markers guarding toString and equals against infinite
  // recursion on cyclic values

  private transient Hashtable _printMap = null;
  private transient Hashtable _cmpMap = null;
  /**
   * Returned by _truncatable_ids as the repository ids of this value type.
   */
  private static String[] _truncatable_ids = {"IDL:VCORBA/LocatorProfileBodyValue:1.0"};
  
  public String toString() {

    final StringBuffer buf = new StringBuffer ( 
	"valuetype " + 
	"com.mivotro.vbroker.orb.LocatorProfileBodyValue" + " {" );

    Thread current = Thread.currentThread();
    boolean init = false;
    
    // init is true only when this call created the map, so this thread cannot already be printing
    // this instance.
    if ( _printMap == null ) {
	synchronized ( this ) {
	    if ( _printMap == null ) {
		init = true;
		_printMap = new Hashtable();
	    }
	}
    }

    if ( init || _printMap.get ( current ) == null ) {
        _printMap.put ( current, this );    
	buf.append ( "\n" );
	buf.append ( "boolean byPOA=" );
	buf.append ( byPOA );
        buf.append(",\n");

        buf.append( "java.lang.String name=" );
        // Strings are printed quoted, and null is printed as null.
        buf.append( (name!=null) ? '"'+name+'"' : null);
        buf.append(",\n");

        buf.append( "java.lang.String host=" );
        buf.append( (host!=null) ? '"'+host+'"' : null);
        buf.append(",\n");

        buf.append( "byte[] oid=" );
        buf.append ( "{" );
        // A null oid prints as {null}; otherwise the signed byte values are comma-separated, for
        // example {1,-2,3}.
        if ( oid == null )
            buf.append ( oid );
        else
            for ( int i=0; i < oid.length; i++ ) {
                buf.append ( oid[i] );
                if ( i < oid.length-1 )
                    buf.append ( "," );
            }
        buf.append ( "}" );
        buf.append(  "\n" );
        // The marker is removed so that later calls print in full.
        _printMap.remove ( current );
    }
    else {
        buf.append ( "..." );
    }
    buf.append ( "}" );
    return buf.toString();
  }

  public boolean equals ( final Object obj ) { 

    if(this == obj)
      return true;
    if(obj == null)
        return false;
 
    Thread current = Thread.currentThread();

    boolean init = false;
    if(_cmpMap == null)
    {
      synchronized(this)
      {
        if(_cmpMap == null)
        {
          init = true;
          _cmpMap = new Hashtable();
        }
      }
    }

    
    // If this thread is already comparing this instance, the answer is whether obj is the same
    // object being compared, which ends the cycle.
    if(!init)
    {
      Object cmpobj = _cmpMap.get(current);
  
      if(cmpobj != null)
      {
        return obj == cmpobj;
      }
    }

    if ( obj instanceof LocatorProfileBodyValue ) {
        // Records the object under comparison for the current thread.
        _cmpMap.put ( current, obj );     

        final LocatorProfileBodyValue other =
            ( LocatorProfileBodyValue ) obj;
        
        boolean equal = true;
        // Fields are compared in order and checking stops at the first difference; strings match
        // when both are null or equal.
        equal = equal && this.byPOA == other.byPOA;
        if ( equal ) {
            
            equal = equal && (
              this.name == other.name ||
              ( ( this.name != null ) &&
	        ( other.name != null ) &&
	        this.name.equals(other.name) 
              )
            );
            
            if ( equal ) {
            
                equal = equal && (
                  this.host == other.host ||
                  ( ( this.host != null ) &&
	            ( other.host != null ) &&
	            this.host.equals(other.host) 
                  )
                );
            
                if ( equal ) {
                    // Two null oid arrays are equal; a null and a non-null array are not.
                    equal = equal && ( this.oid == other.oid ||
                      ( ( this.oid != null ) && ( other.oid != null ) &&
                        this.oid.length == other.oid.length ) );
                    // Elements are checked only when both arrays are non-null and have the same
                    // length.
                    for ( int i=0; equal && this.oid != null && i < this.oid.length; i++ ) {
                        equal = equal && (
                          this.oid[i] == other.oid[i]
                        );
                    }
                }
            }
        }
	// The marker is cleared before returning so later comparisons start fresh.
	_cmpMap.remove ( current );  
        return equal;
    }
    else {
        return false;
    }
  }
  
  public org.omg.CORBA.TypeCode _type() {
    return LocatorProfileBodyValueHelper.type();
  }

  /**
   * The read order must match the order used by _write.
   */
  public void _read(org.omg.CORBA.portable.InputStream in) {
      byPOA = in.read_boolean();
      name = in.read_string();
      host = in.read_string();
      oid = org.omg.CORBA.OctetSequenceHelper.read(in);
  }

  public void _write(org.omg.CORBA.portable.OutputStream out) {
      out.write_boolean(byPOA);
      out.write_string(name);
      out.write_string(host);
      org.omg.CORBA.OctetSequenceHelper.write(out,oid);
  }
  public String[] _truncatable_ids() {
      return _truncatable_ids;
  }
}
