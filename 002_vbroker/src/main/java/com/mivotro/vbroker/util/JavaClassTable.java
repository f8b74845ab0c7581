package com.mivotro.vbroker.util;

/**
 * The Java classes that have a fixed meaning in the Java-to-IDL mapping, loaded once by name.
 */
public final class JavaClassTable {
  public static final Class _any = load("org.omg.CORBA.Any");
  public static final Class _typecodeClass = load("org.omg.CORBA.TypeCode");
  public static final Class _corbaObject = load("org.omg.CORBA.Object");
  public static final Class _userException = load("org.omg.CORBA.UserException");

  private JavaClassTable() {
  }

  private static Class load(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
