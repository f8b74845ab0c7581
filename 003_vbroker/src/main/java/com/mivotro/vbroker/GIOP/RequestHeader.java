/*
 * Holds the header of a GIOP request as public fields: service contexts, request id, whether a
 * reply is wanted, object key, operation name and principal bytes. It provides field-by-field
 * equality and a readable dump. As in the reply header, equals and toString each use a table per
 * object, keyed by the current thread and created on first use under a lock on this object. That
 * table stops a nested call from the same thread from recursing endlessly on cyclic data.
 */
package com.mivotro.vbroker.GIOP;

import com.mivotro.vbroker.IOP.ServiceContext;

public final class RequestHeader implements org.omg.CORBA.portable.IDLEntity {
    public ServiceContext[] service_context;
    public int request_id;
    public boolean responce_expected;
    public byte[] object_key;
    public String operation;
    public byte[] requesting_principal;

    // per-thread guards against endless recursion on cyclic structures
    private transient java.util.Hashtable _printMap = null;
    /**
     * Entries are keyed by Thread, so comparisons running on different threads keep separate
     * entries.
     */
    private transient java.util.Hashtable _cmpMap = null;

    public RequestHeader() {
        // used by Streamable
        ;
    }

    /**
     * Stores every argument as given, arrays included, so the caller's arrays are shared with this
     * header.
     */
    public RequestHeader(
            ServiceContext[] _service_context,
            int _request_id,
            boolean _responce_expected,
            byte[] _object_key,
            String _operation,
            byte[] _requesting_principal) {
        service_context = _service_context;
        request_id = _request_id;
        responce_expected = _responce_expected;
        object_key = _object_key;
        operation = _operation;
        requesting_principal = _requesting_principal;
    }

    public boolean equals(
      Object otherObject)
    {
      if (this == otherObject) {
          return true;
      }

        if (otherObject == null) {
            return false;
        }

        Thread self = Thread.currentThread();
        boolean inented = false;
        if (_cmpMap == null) {
            synchronized(this) {
                if (_cmpMap == null) {
                    inented = true;
                    _cmpMap = new java.util.Hashtable();
                }
            }
        }

        // When this call created the table, it is still empty and the lookup is skipped. Otherwise
        // a nested comparison from the same thread is answered by identity with the object already
        // being compared.
        if (!inented) {
            Object compared = _cmpMap.get(self);
            if (compared != null) {
                return (otherObject == compared);
            }
        }

        if (!(otherObject instanceof RequestHeader)) {
            return false;
        }

        // Put after the type check and removed just before returning, so the entry covers only
        // this comparison.
        _cmpMap.put(self, otherObject);

        RequestHeader that = (RequestHeader) otherObject; 
        boolean _equal = true;

        // Fields are checked in declaration order, and each later test runs only while _equal is
        // still true, so the first mismatch decides the result.
        _equal = (this.service_context.length == that.service_context.length); 
        for (int i = 0; _equal && i < this.service_context.length; i++) {
            _equal = (((this.service_context[i] == that.service_context[i])
                || ((this.service_context[i] != null)
                    && (that.service_context[i] != null)
                    && this.service_context[i].equals(that.service_context[i]))));
        }

        if (_equal) {
            _equal = (((this.request_id == that.request_id)));
        }

        if (_equal) {
            _equal = (((this.responce_expected == that.responce_expected)));
        }

        if (_equal) {
            // Keys are compared byte by byte: {1,2} and {1,3} match in length but differ at index
            // 1, so the headers are unequal.
            _equal = (this.object_key.length == that.object_key.length);
            for (int i = 0; _equal && i < this.object_key.length; i++) {
                _equal = (((this.object_key[i] == that.object_key[i])));
            }
        }

        if (_equal) {
            // Two null operation names count as equal; null against a non-null name does not.
            _equal = (((this.operation == that.operation)
                || ((this.operation != null)
                    && (that.operation != null)
                    && this.operation.equals(that.operation))));
        }

        if (_equal) {
            _equal = (this.requesting_principal.length == that.requesting_principal.length);
            for (int i = 0; _equal && i < this.requesting_principal.length; i++) {
                _equal = (((this.requesting_principal[i] == that.requesting_principal[i])));
            }
        }
        _cmpMap.remove(self); 

        return _equal; 
    }

    public String toString() 
    {
      int             i;
        StringBuffer      sb = new StringBuffer("struct com.mivotro.vbroker.GIOP.RequestHeader {");

      Thread      self = Thread.currentThread();

        boolean self_inited = false;

        if (_printMap == null)
        {
          synchronized(this)
          {
            if (_printMap == null)
            {
                self_inited = true;
                _printMap = new java.util.Hashtable();
            }
          }
        }

        // A re-entrant toString from the same thread on this object, as a cycle would cause,
        // prints only the opening text followed by ...}.
        if (!self_inited && _printMap.get(self) != null)
        {
            sb.append("...}");
            return sb.toString();
        }

        _printMap.put(self, this);

        sb.append("\n");
        sb.append("com.mivotro.vbroker.IOP.ServiceContext[] service_context=");
        sb.append("{");
        if (this.service_context != null)
        {
          for ( i = 0; i < this.service_context.length; i++)
          {
            sb.append(this.service_context[i]);

            if (i < this.service_context.length - 1)
                sb.append(",");
          }
        }
        else
            sb.append(this.service_context);
        sb.append("}");
        sb.append(",\n");

        sb.append("int request_id=");
        sb.append(this.request_id);
        sb.append(",\n");

        sb.append("boolean responce_expected=");
        sb.append(this.responce_expected);
        sb.append(",\n");

        sb.append("byte[] object_key=");
        sb.append("{");
        // Bytes print as signed decimals, so a key holding 0x01 and 0xFE shows as {1,-2}; a null
        // array shows as {null}.
        if (this.object_key != null)
        {
          for ( i = 0; i < this.object_key.length; i++)
          {
            sb.append(this.object_key[i]);

            if (i < this.object_key.length - 1)
                sb.append(",");
          }
        }
        else
            sb.append(this.object_key);
        sb.append("}");
        sb.append(",\n");

      sb.append("java.lang.String operation=");
        // A name is wrapped in double quotes; a null name prints as null without quotes.
        sb.append((this.operation != null ? ('"' + this.operation + '"') : null));
        sb.append(",\n");

        sb.append("byte[] requesting_principal=");
        sb.append("{");
        if (this.requesting_principal != null)
        {
          for ( i = 0; i < this.requesting_principal.length; i++)
          {
            sb.append(this.requesting_principal[i]);

            if (i < this.requesting_principal.length - 1)
                sb.append(",");
          }
        }
        else
            sb.append(this.requesting_principal);
        sb.append("}");
        sb.append("\n");

        _printMap.remove(self); 
        sb.append("}");
        return sb.toString(); 
    }
} // class RequestHeader
