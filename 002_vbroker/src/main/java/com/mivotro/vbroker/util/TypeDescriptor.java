package com.mivotro.vbroker.util;

import com.mivotro.vbroker.compiler.util.ErrorReporter;
import com.sun.corba.ee.impl.util.RepositoryId;

import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectStreamField;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The description of a Java class by the rules of the Java-to-IDL mapping: its names and IDL
 * names, repository id, kind (remote interface, value, IDL entity, array, exception...), bases,
 * state fields, constants, attributes and operations. Descriptors are made once per class (and
 * runtime flag) by get() and cached.
 */
public class TypeDescriptor {
  private static final Class IDL_ENTITY = load("org.omg.CORBA.portable.IDLEntity");
  private static final Class REMOTE = load("java.rmi.Remote");
  private static final Class REMOTE_EXCEPTION = load("java.rmi.RemoteException");

  private static final Hashtable _cache = new Hashtable();
  private static final Hashtable _runtimeCache = new Hashtable();
  private static ErrorReporter _ER;

  public Class _clazz;
  /** Java names: "a.b.Outer$Inner" and "Outer$Inner"; an array is "int[]". */
  public String _fullName, _name;
  /** IDL names: the name in its module, "::a::b::Outer__Inner", the module path plus that name. */
  public String _idlName, _fullIdlName;
  public String[] _namesArray;
  public String _repId;
  /** The name of the IDL exception a Java exception maps to: FooException gives FooEx. */
  public String _exName;

  public TypeDescriptor[] _bases = new TypeDescriptor[0];
  public TypeDescriptor _basevalue;
  public Class _componentType, _deepestComponentType;
  public Class _corbaOperationsInterface;
  public org.omg.CORBA.TypeCode _typeCode;

  public boolean _array, _corbaIdlEntity, _corbaInterface, _serial, _abstract, _allRemoteMethods,
      _ejbObject, _remoteObject, _multiRemote, _interface, _custom, _exception, _ignoreException;

  public Vector _constants = new Vector();
  public Vector _attributes = new Vector();
  public Vector _operations = new Vector();
  public FieldDescriptor[] _fields = new FieldDescriptor[0];

  private final boolean _runtime;

  private TypeDescriptor(Class c, boolean runtime) {
    _clazz = c;
    _runtime = runtime;
  }

  public static void setErrorReporter(ErrorReporter er) {
    _ER = er;
  }

  public static TypeDescriptor get(Class c, boolean runtime) {
    Hashtable cache = runtime ? _runtimeCache : _cache;
    synchronized (cache) {
      TypeDescriptor td = (TypeDescriptor) cache.get(c);
      if (td == null) {
        // Cached before it is filled in, so a class that refers back to itself finds it.
        td = new TypeDescriptor(c, runtime);
        cache.put(c, td);
        td.init();
      }
      return td;
    }
  }

  private void init() {
    Class c = _clazz;
    _array = c.isArray();
    _interface = c.isInterface();
    _abstract = Modifier.isAbstract(c.getModifiers());
    _fullName = c.getTypeName();

    if (_array) {
      initArray();
      return;
    }
    if (c.isPrimitive()) {
      _name = c.getName();
      _idlName = primitiveIdlName(c);
      _namesArray = new String[] { _idlName };
      _fullIdlName = _idlName;
      return;
    }

    String pkg = c.getPackageName();
    _name = pkg.length() == 0 ? c.getName() : c.getName().substring(pkg.length() + 1);
    String[] path = pkg.length() == 0 ? new String[0] : StringFunctions.toStringArray(pkg, ".");
    if (c == String.class) {
      path = new String[] { "CORBA" };
      _idlName = "WStringValue";
    } else if (c == Class.class) {
      path = new String[] { "javax", "rmi", "CORBA" };
      _idlName = "ClassDesc";
    } else {
      // An inner class Outer$Inner maps to Outer__Inner.
      String[] parts = _name.split("\\$");
      for (int i = 0; i < parts.length; i++) {
        parts[i] = idlName(parts[i]);
      }
      _idlName = String.join("__", parts);
    }
    _namesArray = new String[path.length + 1];
    for (int i = 0; i < path.length; i++) {
      _namesArray[i] = idlName(path[i]);
    }
    _namesArray[path.length] = _idlName;
    _fullIdlName = "::" + String.join("::", _namesArray);
    _exName = (_idlName.endsWith("Exception")
        ? _idlName.substring(0, _idlName.length() - "Exception".length()) : _idlName) + "Ex";

    boolean corbaObject = JavaClassTable._corbaObject.isAssignableFrom(c);
    _remoteObject = REMOTE.isAssignableFrom(c);
    _exception = Throwable.class.isAssignableFrom(c);
    _ignoreException = REMOTE_EXCEPTION.isAssignableFrom(c)
        || RuntimeException.class.isAssignableFrom(c) || Error.class.isAssignableFrom(c);
    _ejbObject = _remoteObject && implementsNamed(c, "javax.ejb.EJBObject");
    _corbaInterface = _remoteObject || (corbaObject && _interface);
    _corbaIdlEntity = !corbaObject && IDL_ENTITY.isAssignableFrom(c) && initIdlEntity();
    _serial = java.io.Serializable.class.isAssignableFrom(c) && !_interface && !_remoteObject;
    _custom = java.io.Externalizable.class.isAssignableFrom(c) || hasWriteObject(c);

    if (_corbaInterface && corbaObject && !_remoteObject) {
      _repId = helperId(c);
      _corbaOperationsInterface = load(c, c.getName() + "Operations");
    } else if (!_corbaIdlEntity) {
      _repId = RepositoryId.createForJavaType(c);
    }

    initBases();
    Method[] methods = declaredMethods(_corbaOperationsInterface != null ? _corbaOperationsInterface : c);
    _allRemoteMethods = _interface && methods.length > 0;
    for (int i = 0; i < methods.length; i++) {
      if (!throwsRemote(methods[i])) {
        _allRemoteMethods = false;
        if (_remoteObject && _interface && _ER != null) {
          _ER.error("Comp.FE.JAVA.methodNotRemote", new Object[] { _fullName, methods[i].getName() });
        }
      }
    }
    // Only interfaces carry operations; a remote class gets them from the remote interfaces it
    // implements.
    if (_interface) {
      initOperations(methods);
    }
    initFields();
    mangleCaseCollisions();
    // A method may not be named like its interface (names compare without case): echo in Echo is echo_.
    for (int i = 0; i < _operations.size(); i++) {
      MethodDescriptor md = (MethodDescriptor) _operations.elementAt(i);
      if (md._name.equalsIgnoreCase(_idlName)) {
        md._name += "_";
      }
    }
  }

  private void initArray() {
    _componentType = _clazz.getComponentType();
    Class deepest = _clazz;
    int dims = 0;
    while (deepest.isArray()) {
      deepest = deepest.getComponentType();
      dims++;
    }
    _deepestComponentType = deepest;
    TypeDescriptor elem = get(deepest, _runtime);
    _name = _clazz.getSimpleName();
    // A Java array is a boxed sequence, seqN_T, in ::org::omg::boxedRMI plus the element's module.
    _idlName = "seq" + dims + "_" + elem._idlName;
    String[] path = Arrays.copyOf(elem._namesArray, elem._namesArray.length - 1);
    _fullIdlName = "::org::omg::boxedRMI::" + (path.length > 0 ? String.join("::", path) + "::" : "") + _idlName;
    // Its names keep that module path, as overloaded names spell it: org_omg_boxedRMI_seq1_long.
    _namesArray = _fullIdlName.substring(2).split("::");
    _repId = RepositoryId.createForJavaType(_clazz);
  }

  private boolean initIdlEntity() {
    // An IDL entity conforms only with a Helper whose type() gives its TypeCode. Its IDL form is a
    // box of that type in ::org::omg::boxedIDL, so _typeCode is the box and its content the type.
    try {
      Class helper = load(_clazz, _clazz.getName() + "Helper");
      if (helper == null) {
        return false;
      }
      org.omg.CORBA.TypeCode tc = (org.omg.CORBA.TypeCode) helper.getMethod("type").invoke(null);
      StringBuffer id = new StringBuffer("IDL:org/omg/boxedIDL");
      String pkg = _clazz.getPackageName();
      if (pkg.length() > 0) {
        id.append('/').append(pkg.replace('.', '/'));
      }
      _repId = id.append('/').append(_idlName).append(":1.0").toString();
      _typeCode = org.omg.CORBA.ORB.init().create_value_box_tc(_repId, _idlName, tc);
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  private void initBases() {
    Vector bases = new Vector();
    Class[] ifaces = _clazz.getInterfaces();
    int remotes = 0;
    for (int i = 0; i < ifaces.length; i++) {
      Class b = ifaces[i];
      // The marker interfaces are not mapped as bases; neither is a CORBA interface's Operations.
      if (b == REMOTE || b == java.io.Serializable.class || b == java.io.Externalizable.class
          || b == IDL_ENTITY || b == JavaClassTable._corbaObject || b == _corbaOperationsInterface
          || b.getName().equals("javax.ejb.EJBObject")) {
        continue;
      }
      if (_remoteObject && !_interface && !REMOTE.isAssignableFrom(b)) {
        continue;
      }
      if (REMOTE.isAssignableFrom(b)) {
        remotes++;
      }
      bases.addElement(get(b, _runtime));
    }
    _multiRemote = !_interface && remotes > 1;
    _bases = new TypeDescriptor[bases.size()];
    bases.copyInto(_bases);
    Class sup = _clazz.getSuperclass();
    if (_serial && sup != null && sup != Object.class && java.io.Serializable.class.isAssignableFrom(sup)) {
      _basevalue = get(sup, _runtime);
    }
  }

  private void initOperations(Method[] methods) {
    Hashtable attrs = new Hashtable();
    Vector ops = new Vector();
    for (int i = 0; i < methods.length; i++) {
      Method m = methods[i];
      String prop = propertyName(m);
      if (prop != null && !m.getName().startsWith("set")) {
        AttributeDescriptor a = (AttributeDescriptor) attrs.get(prop);
        if (a == null) {
          attrs.put(prop, a = new AttributeDescriptor(idlName(prop)));
          _attributes.addElement(a);
        }
        if (m.getName().startsWith("is")) {
          a._booleanGet = m;
        } else {
          a._get = m;
        }
      } else {
        ops.addElement(m);
      }
    }
    // A setter joins the attribute whose getter has its type; any other setter stays an operation.
    for (int i = 0; i < ops.size(); i++) {
      Method m = (Method) ops.elementAt(i);
      String prop = propertyName(m);
      AttributeDescriptor a = prop == null ? null : (AttributeDescriptor) attrs.get(prop);
      Method get = a == null ? null : (a._get != null ? a._get : a._booleanGet);
      if (get != null && a._set == null && get.getReturnType() == m.getParameterTypes()[0]) {
        a._set = m;
        ops.removeElementAt(i--);
      }
    }
    Method[] all = _clazz.getMethods();
    for (int i = 0; i < ops.size(); i++) {
      MethodDescriptor md = new MethodDescriptor((Method) ops.elementAt(i), _runtime);
      int count = 0;
      for (int j = 0; j < all.length; j++) {
        if (all[j].getName().equals(md._method.getName())) {
          count++;
        }
      }
      // An overloaded name gets the IDL names of its parameter types: foo__long__CORBA_WStringValue.
      if (count > 1) {
        StringBuffer buf = new StringBuffer(md._method.getName()).append("__");
        Class[] pt = md._method.getParameterTypes();
        for (int j = 0; j < pt.length; j++) {
          buf.append(String.join("_", get(pt[j], _runtime)._namesArray).replace(' ', '_'));
          if (j < pt.length - 1) {
            buf.append("__");
          }
        }
        md._name = buf.toString();
        md._mangled = true;
      }
      _operations.addElement(md);
    }
  }

  /**
   * The property name of a getter (T getX(), boolean isX()) or a setter (void setX(T)) that throws
   * no checked exception but RemoteException; else null. "getFoo" gives "foo", "getURL" "URL".
   */
  private static String propertyName(Method m) {
    String n = m.getName();
    Class[] pt = m.getParameterTypes();
    Class rt = m.getReturnType();
    String prop = null;
    if (n.startsWith("get") && n.length() > 3 && pt.length == 0 && rt != Void.TYPE) {
      prop = n.substring(3);
    } else if (n.startsWith("is") && n.length() > 2 && pt.length == 0 && rt == Boolean.TYPE) {
      prop = n.substring(2);
    } else if (n.startsWith("set") && n.length() > 3 && pt.length == 1 && rt == Void.TYPE) {
      prop = n.substring(3);
    }
    if (prop == null) {
      return null;
    }
    Class[] ex = m.getExceptionTypes();
    for (int i = 0; i < ex.length; i++) {
      if (!REMOTE_EXCEPTION.isAssignableFrom(ex[i]) && !RuntimeException.class.isAssignableFrom(ex[i])
          && !Error.class.isAssignableFrom(ex[i])) {
        return null;
      }
    }
    if (prop.length() > 1 && Character.isUpperCase(prop.charAt(1)) && Character.isUpperCase(prop.charAt(0))) {
      return prop;
    }
    return Character.toLowerCase(prop.charAt(0)) + prop.substring(1);
  }

  private void initFields() {
    Field[] declared = _clazz.getDeclaredFields();
    Arrays.sort(declared, (a, b) -> a.getName().compareTo(b.getName()));
    for (int i = 0; i < declared.length; i++) {
      Field f = declared[i];
      int mod = f.getModifiers();
      Class t = f.getType();
      // Constants: public static final fields of a primitive type or String.
      if (Modifier.isPublic(mod) && Modifier.isStatic(mod) && Modifier.isFinal(mod)
          && (t.isPrimitive() || t == String.class)) {
        FieldDescriptor fd = new FieldDescriptor(f.getName(), t, f, _runtime);
        try {
          fd._value = f.get(null);
        } catch (IllegalAccessException e) {
          continue;
        }
        _constants.addElement(fd);
      }
    }
    if (!_serial) {
      return;
    }
    // The state of a value type is its serialized fields, in the order of Java serialization
    // (primitives first, each group by name).
    ObjectStreamField[] sf = ObjectStreamClass.lookup(_clazz).getFields();
    _fields = new FieldDescriptor[sf.length];
    for (int i = 0; i < sf.length; i++) {
      Field f = null;
      try {
        f = _clazz.getDeclaredField(sf[i].getName());
      } catch (NoSuchFieldException e) {
      }
      _fields[i] = new FieldDescriptor(sf[i].getName(), sf[i].getType(), f, _runtime);
    }
  }

  /**
   * Names in one IDL scope that differ only in case get "_" and the positions of their upper-case
   * letters appended: "aB" gives "aB_1", "ab" gives "ab_".
   */
  private void mangleCaseCollisions() {
    Vector named = new Vector();
    named.addAll(_constants);
    named.addAll(_attributes);
    named.addAll(_operations);
    named.addAll(Arrays.asList(_fields));
    Hashtable count = new Hashtable();
    for (int i = 0; i < named.size(); i++) {
      String lc = nameOf(named.elementAt(i)).toLowerCase();
      count.put(lc, Integer.valueOf(count.containsKey(lc) ? ((Integer) count.get(lc)).intValue() + 1 : 1));
    }
    for (int i = 0; i < named.size(); i++) {
      Object o = named.elementAt(i);
      String n = nameOf(o);
      if (((Integer) count.get(n.toLowerCase())).intValue() < 2) {
        continue;
      }
      StringBuffer buf = new StringBuffer(n).append('_');
      boolean first = true;
      for (int j = 0; j < n.length(); j++) {
        if (Character.isUpperCase(n.charAt(j))) {
          if (!first) {
            buf.append('_');
          }
          buf.append(j);
          first = false;
        }
      }
      if (o instanceof FieldDescriptor) {
        ((FieldDescriptor) o)._idlName = buf.toString();
      } else if (o instanceof AttributeDescriptor) {
        ((AttributeDescriptor) o)._name = buf.toString();
      } else {
        ((MethodDescriptor) o)._name = buf.toString();
      }
    }
  }

  private static String nameOf(Object o) {
    if (o instanceof FieldDescriptor) {
      return ((FieldDescriptor) o)._idlName;
    } else if (o instanceof AttributeDescriptor) {
      return ((AttributeDescriptor) o)._name;
    }
    return ((MethodDescriptor) o)._name;
  }

  /**
   * A Java identifier as an IDL identifier: a leading "_" gets "J" before it, and a character that
   * IDL does not allow becomes "U" and its four hex digits.
   */
  static String idlName(String name) {
    StringBuffer buf = new StringBuffer();
    if (name.startsWith("_")) {
      buf.append('J');
    }
    for (int i = 0; i < name.length(); i++) {
      char ch = name.charAt(i);
      if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || ch == '_' || (i > 0 && ch >= '0' && ch <= '9')) {
        buf.append(ch);
      } else {
        buf.append('U').append(String.format("%04X", Integer.valueOf(ch)));
      }
    }
    return buf.toString();
  }

  private static String primitiveIdlName(Class c) {
    if (c == Boolean.TYPE) return "boolean";
    if (c == Character.TYPE) return "wchar";
    if (c == Byte.TYPE) return "octet";
    if (c == Short.TYPE) return "short";
    if (c == Integer.TYPE) return "long";
    if (c == Long.TYPE) return "long_long";
    if (c == Float.TYPE) return "float";
    if (c == Double.TYPE) return "double";
    return "void";
  }

  /** The public methods a type declares itself, by name and signature so the order is stable. */
  private static Method[] declaredMethods(Class c) {
    Method[] ms = c.getDeclaredMethods();
    Vector v = new Vector();
    for (int i = 0; i < ms.length; i++) {
      int mod = ms[i].getModifiers();
      if (Modifier.isPublic(mod) && !Modifier.isStatic(mod) && !ms[i].isSynthetic() && !ms[i].isBridge()) {
        v.addElement(ms[i]);
      }
    }
    Method[] out = new Method[v.size()];
    v.copyInto(out);
    Arrays.sort(out, (a, b) -> a.toString().compareTo(b.toString()));
    return out;
  }

  /** True when the method may throw RemoteException: it declares it or one of its superclasses. */
  private static boolean throwsRemote(Method m) {
    Class[] ex = m.getExceptionTypes();
    for (int i = 0; i < ex.length; i++) {
      if (ex[i].isAssignableFrom(REMOTE_EXCEPTION)) {
        return true;
      }
    }
    return false;
  }

  private static boolean hasWriteObject(Class c) {
    try {
      Method m = c.getDeclaredMethod("writeObject", new Class[] { ObjectOutputStream.class });
      return Modifier.isPrivate(m.getModifiers()) && m.getReturnType() == Void.TYPE;
    } catch (NoSuchMethodException e) {
      return false;
    }
  }

  private static boolean implementsNamed(Class c, String name) {
    if (c == null) {
      return false;
    }
    if (c.getName().equals(name)) {
      return true;
    }
    Class[] ifaces = c.getInterfaces();
    for (int i = 0; i < ifaces.length; i++) {
      if (implementsNamed(ifaces[i], name)) {
        return true;
      }
    }
    return implementsNamed(c.getSuperclass(), name);
  }

  /** The repository id a CORBA interface's Helper gives, else the IDL id made from its names. */
  private String helperId(Class c) {
    try {
      Class helper = load(c, c.getName() + "Helper");
      if (helper != null) {
        return (String) helper.getMethod("id").invoke(null);
      }
    } catch (Exception e) {
    }
    return "IDL:" + String.join("/", _namesArray) + ":1.0";
  }

  private static Class load(Class beside, String name) {
    try {
      return Class.forName(name, false, beside.getClassLoader());
    } catch (ClassNotFoundException e) {
      return null;
    }
  }

  private static Class load(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
