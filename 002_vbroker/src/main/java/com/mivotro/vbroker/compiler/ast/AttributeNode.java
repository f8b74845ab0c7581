package com.mivotro.vbroker.compiler.ast;

/**
 * An IDL attribute. The accessor names come from #pragma original_getter_name and
 * original_setter_name (null otherwise).
 */
public class AttributeNode extends ContainedNode {
  public static final AttributeNode ERROR = new AttributeNode();

  public Type _type;
  public boolean _readOnly;
  public boolean _hasBooleanAccessor;
  public String _accessorName;
  public String _mutatorName;
  public String _booleanAccessorName;
  public String _beGetWireName;
  public String _beSetWireName;

  public AttributeNode() {
    super(ATTRIBUTE);
  }

  /**
   * The wire (GIOP operation) names of the accessors, unless a front end has set them.
   */
  public boolean finish(int typeMask) {
    if (_beGetWireName == null) _beGetWireName = "_get_" + _name;
    if (_beSetWireName == null) _beSetWireName = "_set_" + _name;
    return super.finish(typeMask);
  }
}
