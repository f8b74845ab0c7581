/*
 * Converts ReplyHeader values to and from CORBA streams and Any values, and builds the matching
 * TypeCode. read and write move the three fields in one fixed order: service contexts, request id,
 * reply status. Keeping that order is what lets one side's output be read back by the other. The
 * holder class calls these same methods.
 */
package com.mivotro.vbroker.GIOP;

public final class ReplyHeaderHelper
{

  private static boolean _inited = false;
  private static boolean _initing = false;

  private static volatile org.omg.CORBA.TypeCode _type;
  private static org.omg.CORBA.ORB _orb() {
    return org.omg.CORBA.ORB.init();
  }
  private static boolean _initializing = false;

  /**
   * A broker Any hands the value over through a holder; any other Any is decoded from its input
   * stream.
   */
  public static com.mivotro.vbroker.GIOP.ReplyHeader extract(org.omg.CORBA.Any a)
  {
    if (a instanceof com.mivotro.vbroker.CORBA.Any)
    {
      com.mivotro.vbroker.GIOP.ReplyHeaderHolder s = new com.mivotro.vbroker.GIOP.ReplyHeaderHolder();
      ((com.mivotro.vbroker.CORBA.Any)a).extract_Streamable(s);
      return s.value;
    }
    else
    {
      return read(a.create_input_stream());
    }
  }

  public static String id()
  {
    return "IDL:com.mivotro.vbroker/GIOP/ReplyHeader:1.0";
  }

  public static void insert(org.omg.CORBA.Any a, com.mivotro.vbroker.GIOP.ReplyHeader s)
  {
    a.insert_Streamable(new com.mivotro.vbroker.GIOP.ReplyHeaderHolder(s));
  }

  public static com.mivotro.vbroker.GIOP.ReplyHeader read(org.omg.CORBA.portable.InputStream istream)
  {
    com.mivotro.vbroker.GIOP.ReplyHeader value = new com.mivotro.vbroker.GIOP.ReplyHeader();
    value.service_context = com.mivotro.vbroker.IOP.ServiceContextListHelper.read(istream);
    // The unsigned long lands in a Java int, so ids above 2147483647 come back negative.
    value.request_id = istream.read_ulong();
    value.reply_status = com.mivotro.vbroker.GIOP.ReplyStatusTypeHelper.read(istream);
    return value;
  }

  static Class typeCodeClass;

  static Class classForName(String nm)
  {
    try {
      return Class.forName(nm);
    } catch (ClassNotFoundException e) {
      // A missing class becomes an Error rather than a checked exception, so the lock lookup in
      // type() need not declare one.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

    public static org.omg.CORBA.TypeCode type()
  {
    // Checked twice, around a lock on the TypeCode class; the volatile field lets later calls skip
    // the lock once the code is built.
    if (_type == null)
    {
      synchronized(typeCodeClass != null ? typeCodeClass : (typeCodeClass = classForName("org.omg.CORBA.TypeCode")))
      {
        if (_type == null)
        {
          // re-entered while building the struct type: hand out a recursive type code
          if(_initializing) {
            return _orb().create_recursive_tc(id());
          }
          // The lock is reentrant, so only the thread holding it can see this flag set; the flag
          // is cleared after the struct code is stored.
          _initializing = true;
          org.omg.CORBA.StructMember[] _members = new org.omg.CORBA.StructMember[3];
          _members[0] = new org.omg.CORBA.StructMember("service_context", com.mivotro.vbroker.IOP.ServiceContextListHelper.type(), null);
          _members[1] = new org.omg.CORBA.StructMember("request_id", _orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_ulong), null);
          _members[2] = new org.omg.CORBA.StructMember("reply_status", com.mivotro.vbroker.GIOP.ReplyStatusTypeHelper.type(), null);
          _type = _orb().create_struct_tc(com.mivotro.vbroker.GIOP.ReplyHeaderHelper.id(), "ReplyHeader", _members);
          _initializing = false;
        }
      }
    }
    return _type;
  }

  public static void write(org.omg.CORBA.portable.OutputStream ostream, com.mivotro.vbroker.GIOP.ReplyHeader value)
  {
    com.mivotro.vbroker.IOP.ServiceContextListHelper.write(ostream, value.service_context);
    ostream.write_ulong(value.request_id);
    com.mivotro.vbroker.GIOP.ReplyStatusTypeHelper.write(ostream, value.reply_status);
  }

}
