/*
 * Converts RequestHeader values to and from CORBA streams and Any values, and builds the matching
 * struct TypeCode. read, write and type() all list the six fields in one order: service contexts,
 * request id, reply flag, object key, operation, principal. That order is the wire layout, so
 * changing one of these methods without the others breaks decoding. RequestHeaderHolder calls
 * these methods.
 */
package com.mivotro.vbroker.GIOP;

public final class RequestHeaderHelper
{

  private static boolean _inited = false;
  private static boolean _initing = false;

  private static volatile org.omg.CORBA.TypeCode _type;
  private static org.omg.CORBA.ORB _orb() {
    return org.omg.CORBA.ORB.init();
  }
  private static boolean _initializing = false;

  /**
   * A broker Any gives up its value through a holder; any other Any is read back from its input
   * stream.
   */
  public static com.mivotro.vbroker.GIOP.RequestHeader extract(org.omg.CORBA.Any a)
  {
    if (a instanceof com.mivotro.vbroker.CORBA.Any)
    {
      com.mivotro.vbroker.GIOP.RequestHeaderHolder s = new com.mivotro.vbroker.GIOP.RequestHeaderHolder();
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
    return "IDL:com.mivotro.vbroker/GIOP/RequestHeader:1.0";
  }

  public static void insert(org.omg.CORBA.Any a, com.mivotro.vbroker.GIOP.RequestHeader s)
  {
    a.insert_Streamable(new com.mivotro.vbroker.GIOP.RequestHeaderHolder(s));
  }

  public static com.mivotro.vbroker.GIOP.RequestHeader read(org.omg.CORBA.portable.InputStream istream)
  {
    com.mivotro.vbroker.GIOP.RequestHeader value = new com.mivotro.vbroker.GIOP.RequestHeader();
    value.service_context = com.mivotro.vbroker.IOP.ServiceContextListHelper.read(istream);
    // request_id is an unsigned long on the wire held in a Java int, so values past 2147483647
    // read as negative.
    value.request_id = istream.read_ulong();
    value.responce_expected = istream.read_boolean();
    // The key and the principal arrive as octet sequences, each a length followed by that many
    // bytes.
    value.object_key = org.omg.CORBA.OctetSequenceHelper.read(istream);
    value.operation = istream.read_string();
    value.requesting_principal = org.omg.CORBA.OctetSequenceHelper.read(istream);
    return value;
  }

  static Class typeCodeClass;

  static Class classForName(String nm)
  {
    try {
      return Class.forName(nm);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

    public static org.omg.CORBA.TypeCode type()
  {
    if (_type == null)
    {
      // Double-checked lazy build: the volatile _type lets later calls return without locking. The
      // lock is the TypeCode Class object, looked up once and cached in typeCodeClass.
      synchronized(typeCodeClass != null ? typeCodeClass : (typeCodeClass = classForName("org.omg.CORBA.TypeCode")))
      {
        if (_type == null)
        {
          // re-entered while building the struct type: hand out a recursive type code
          if(_initializing) {
            return _orb().create_recursive_tc(id());
          }
          // Set before the member types are built, because those helpers may call back into
          // type(); the reentrant lock lets only this thread see the flag set.
          _initializing = true;
          org.omg.CORBA.StructMember[] _members = new org.omg.CORBA.StructMember[6];
          _members[0] = new org.omg.CORBA.StructMember("service_context", com.mivotro.vbroker.IOP.ServiceContextListHelper.type(), null);
          _members[1] = new org.omg.CORBA.StructMember("request_id", _orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_ulong), null);
          _members[2] = new org.omg.CORBA.StructMember("responce_expected", _orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_boolean), null);
          _members[3] = new org.omg.CORBA.StructMember("object_key", org.omg.CORBA.OctetSequenceHelper.type(), null);
          _members[4] = new org.omg.CORBA.StructMember("operation", _orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_string), null);
          _members[5] = new org.omg.CORBA.StructMember("requesting_principal", org.omg.CORBA.OctetSequenceHelper.type(), null);
          // The repository id from id() names the struct, so a recursive code handed out during
          // the build refers to the same type.
          _type = _orb().create_struct_tc(com.mivotro.vbroker.GIOP.RequestHeaderHelper.id(), "RequestHeader", _members);
          _initializing = false;
        }
      }
    }
    return _type;
  }

  public static void write(org.omg.CORBA.portable.OutputStream ostream, com.mivotro.vbroker.GIOP.RequestHeader value)
  {
    com.mivotro.vbroker.IOP.ServiceContextListHelper.write(ostream, value.service_context);
    ostream.write_ulong(value.request_id);
    ostream.write_boolean(value.responce_expected);
    org.omg.CORBA.OctetSequenceHelper.write(ostream, value.object_key);
    ostream.write_string(value.operation);
    org.omg.CORBA.OctetSequenceHelper.write(ostream, value.requesting_principal);
  }

}
