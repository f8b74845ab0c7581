/*
 * Holds the header fields of a GIOP reply (service contexts, request id and reply status) as a
 * struct with public fields, value equality and a readable dump. Both equals and toString keep a
 * table per object, created on first use and keyed by the current thread. A nested call on the
 * same object from the same thread, as a cyclic structure would cause, therefore ends early
 * instead of recursing without end.
 */
package com.mivotro.vbroker.GIOP;

import com.mivotro.vbroker.IOP.ServiceContext;

public final class ReplyHeader implements org.omg.CORBA.portable.IDLEntity {
    public ServiceContext[] service_context;
    public int request_id;
    public ReplyStatusType reply_status;

    // per-thread guards against endless recursion on cyclic structures
    private transient java.util.Hashtable _printMap = null;
    /**
     * Maps a thread to the object it is comparing this one against; an entry lasts only for one
     * equals call.
     */
    private transient java.util.Hashtable _cmpMap = null;

    public ReplyHeader() {
        // used by Streamable
        ;
    }

    public ReplyHeader(
            ServiceContext[] _service_context,
            int _request_id,
            ReplyStatusType _reply_status) {
        service_context = _service_context;
        request_id = _request_id;
        reply_status = _reply_status;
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

        // A table created during this call is still empty, so the lookup is skipped. Otherwise a
        // thread that is already comparing this object settles the nested call by identity with
        // the object it started with.
        if (!inented) {
            Object compared = _cmpMap.get(self);
            if (compared != null) {
                return (otherObject == compared);
            }
        }

        if (!(otherObject instanceof ReplyHeader)) {
            return false;
        }

        // Registered only after the type check, so an object that is not a ReplyHeader never
        // enters the table.
        _cmpMap.put(self, otherObject);

        ReplyHeader that = (ReplyHeader) otherObject; 
        boolean _equal = true;

        // Array lengths are compared first: for 2 contexts against 3, _equal is false, the element
        // loop never runs and the later field checks are skipped.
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
            _equal = (((this.reply_status == that.reply_status)
                || ((this.reply_status != null)
                    && (that.reply_status != null)
                    && this.reply_status.equals(that.reply_status))));
        }
        _cmpMap.remove(self); 

        return _equal; 
    }

    public String toString() 
    {
      int             i;
        StringBuffer      sb = new StringBuffer("struct com.mivotro.vbroker.GIOP.ReplyHeader {");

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

        // A second toString on this object from the same thread, reached through a cycle, yields
        // only the opening text plus ...}.
        if (!self_inited && _printMap.get(self) != null)
        {
            sb.append("...}");
            return sb.toString();
        }

        _printMap.put(self, this);

        sb.append("\n");
        sb.append("com.mivotro.vbroker.IOP.ServiceContext[] service_context=");
        sb.append("{");
        // A null array prints as {null}, and two contexts print as {a,b} using the elements' own
        // toString.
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

        sb.append("com.mivotro.vbroker.GIOP.ReplyStatusType reply_status=");
        sb.append(this.reply_status);
        sb.append("\n");

        _printMap.remove(self); 
        sb.append("}");
        return sb.toString(); 
    }
} // class ReplyHeader
