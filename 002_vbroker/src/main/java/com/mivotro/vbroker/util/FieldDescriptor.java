package com.mivotro.vbroker.util;

import java.lang.reflect.Field;

/**
 * A field of a Java class as the Java-to-IDL mapping sees it: a state member of a value type, or a
 * constant (then _value holds its value).
 */
public class FieldDescriptor {
  public String _name;
  public String _idlName;
  public TypeDescriptor _desc;
  public Object _value;
  public boolean _public;
  public Field _field;

  FieldDescriptor(String name, Class type, Field field, boolean runtime) {
    _name = name;
    _idlName = TypeDescriptor.idlName(name);
    _desc = TypeDescriptor.get(type, runtime);
    _field = field;
    _public = field != null && java.lang.reflect.Modifier.isPublic(field.getModifiers());
  }
}
