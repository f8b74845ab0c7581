package com.mivotro.vbroker.util;

import java.lang.reflect.Method;

/**
 * An IDL attribute made from a Java property: its getter (getX), its boolean getter (isX) and its
 * setter (setX). Without a setter the attribute is read-only.
 */
public class AttributeDescriptor {
  public String _name;
  public Method _get;
  public Method _booleanGet;
  public Method _set;

  AttributeDescriptor(String name) {
    _name = name;
  }
}
