/*
 * Identifies an object by a 32-bit value that either comes from a shared counter or is read from
 * four big-endian bytes. Equality and hashing use only that value, so a key rebuilt from another
 * key's getBytes() equals it.
 */
package com.mivotro.vbroker.compiler.ast;

import java.io.Serializable;

public final class ObjectKey implements Serializable {
	/**
	 * Shared by all instances; each no-argument key takes the current value and advances it.
	 */
	public static int _counter = 1;
	private final int _val;
	private byte [] _bytes = null;
	////////////////////////////////////
	public ObjectKey () {
		_val = _counter++;
	}
	////////////////////////////////////
	public ObjectKey (byte [] bytes) {
		_bytes = bytes;
		// Needs at least four bytes; for {0,0,1,2} the value is 258. The given array itself is
		// kept and later returned by getBytes().
		_val = 
			((bytes [0] & 0xFF) << 24) + 
			((bytes [1] & 0xFF) << 16) + 
			((bytes [2] & 0xFF) << 8) + (bytes [3] & 0xFF);
	}
	////////////////////////////////////
	public boolean equals (Object obj) {
		return 
			obj instanceof ObjectKey && _val == ((ObjectKey) obj)._val;
	}
	////////////////////////////////////
	public byte [] getBytes () {
		// Cache its byte reps
		if (_bytes == null) {
			// Encodes the most significant byte first, e.g. 258 becomes {0,0,1,2}, the inverse of
			// the byte constructor.
			_bytes = new byte [4];
			_bytes [0] = (byte) (_val >>> 24);
			_bytes [1] = (byte) (_val >>> 16);
			_bytes [2] = (byte) (_val >>> 8);
			_bytes [3] = (byte)	_val;
		}
		return _bytes;
	}
	////////////////////////////////////
	public int hashCode ()			{return _val;}
	////////////////////////////////////
	public static void main (String [] args) {
		ObjectKey k, l;
		///////////////////
		k = new ObjectKey ();
		l = new ObjectKey (k.getBytes ());
		///////////////////
		if (!k.equals (l))
			System.out.println ("Failed");
		System.out.println ("k = " + k);
		System.out.println ("l = " + l);
		///////////////////
		k = new ObjectKey ();
		l = new ObjectKey (k.getBytes ());
		///////////////////
		if (!k.equals (l))
			System.out.println ("Failed");
		System.out.println ("k = " + k);
		System.out.println ("l = " + l);
		///////////////////
	}
	////////////////////////////////////
	public String toString () {
		return "[" + _val + "]";
	}
	////////////////////////////////////

}
