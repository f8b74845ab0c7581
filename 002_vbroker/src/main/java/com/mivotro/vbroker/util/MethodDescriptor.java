package com.mivotro.vbroker.util;

import java.lang.reflect.Method;

/**
 * A Java method mapped to an IDL operation. _name is its IDL name; an overloaded method gets
 * name__T1__T2 from its parameter types and is then "mangled".
 */
public class MethodDescriptor {
  public String _name;
  public Method _method;
  public boolean _runtime;
  boolean _mangled;

  MethodDescriptor(Method method, boolean runtime) {
    _method = method;
    _runtime = runtime;
    _name = TypeDescriptor.idlName(method.getName());
  }

  public boolean isMangled() {
    return _mangled;
  }
}
