/*
 * Models an IDL union. discriminator(Type) resolves and checks the switch type and must run before
 * any label is added, because the label checks read _discriminator. addLabel(Object) and
 * addLabel() collect case labels into one Vector per member in _memberLabels, rejecting
 * duplicates, wrong types and out-of-range numbers. finish calls defaultValueProcessing, which
 * uses remainingDomainSpace and chooseDefaultLabelsValue to decide whether an explicit default is
 * reachable and to pick an unused value for an implicit one. The results are left in
 * _defaultIndex, _defaultValue, _explicitDefault and _implicitDefault.
 */
package com.mivotro.vbroker.compiler.ast;

import java.util.Hashtable;
import java.util.Vector;

public class UnionNode extends FieldNode
                       implements Type {

  public UnionNode() {
    super(UNION);
    _memberLabels = new Vector();
  } // UnionNode

  public static final UnionNode ERROR = new UnionNode();

  /**
   * Holds the alias-resolved type, or the repository's LONG_TYPE after an invalid one was
   * rejected.
   */
  public Type _discriminator;
  /**
   * A Vector of Vectors: entry i holds the label values of member i; a default label adds no value
   * to it.
   */
  public Vector _memberLabels;
  public int _defaultIndex = -1; // index of member with default label
  public boolean _explicitDefault; // explicit default label present
  public boolean _implicitDefault; // implicit default label from default value processing

  /**
   * Stays null unless chooseDefaultLabelsValue ran because some value was left unlabelled.
   */
  public Object _defaultValue;

  /*-----------------------------------------------------------------------
  | access methods
  *----------------------------------------------------------------------*/

  public boolean discriminator(Type discriminator) {
    // Aliases are resolved first. Only the listed integer, char and boolean primitives or an enum
    // are accepted. Anything else is reported and replaced by the repository's LONG_TYPE, so later
    // label checks still have a usable discriminator, and false is returned.
    Node discImpl = (Node)discriminator.trueType();
    Node original = discImpl;

    switch (discImpl._kind) {
      case Node.PRIMITIVE:
	int primKind = ((PrimitiveNode)discImpl)._pkind;
	switch (primKind) {
	  case PrimitiveNode.BOOLEAN:
	  case PrimitiveNode.CHAR:
	  case PrimitiveNode.LONG:
	  case PrimitiveNode.SHORT:
	  case PrimitiveNode.LONGLONG:
	  case PrimitiveNode.ULONG:
	  case PrimitiveNode.ULONGLONG:
	  case PrimitiveNode.USHORT:
            break;
          default:
            error("Comp.AST.invalidSwitchType",  ((PrimitiveNode)discImpl).typeName()); 
            discImpl = (Node)discImpl._repository.LONG_TYPE;
        }
	break;

      case Node.ENUM:
	break;

      default: 
        error("Comp.AST.invalidSwitchType",  discImpl.typeName()); 
        discImpl = (Node)discImpl._repository.LONG_TYPE;
    } // switch
    // Stored resolved, so the identity check against an enum label's _definingEnum in
    // verifyLabelTypeMatch works even when the union was declared through a typedef. Example: a
    // float discriminator is reported, LONG_TYPE is stored, and false is returned.
    _discriminator = (Type)discImpl;
    return discImpl == original;
  } // discriminator

  /**
   * Linear scan over every member's labels using equals, so a Long 1 and a Character with code 1
   * are distinct labels.
   */
  public boolean labelExists(Object labelVal) {
    int size = _memberLabels.size();
    for (int i = 0; i < size; i++) {
      Vector vLabels;
      vLabels = (Vector)_memberLabels.elementAt(i);
      int jsize = vLabels.size();
      for (int j = 0; j < jsize; j++) {
        if (vLabels.elementAt(j).equals(labelVal)) {
          return true;
        } // if
      } // for
    } // for

    return false;
  } // labelExists

  /**
   * Numeric labels arrive as Long and are accepted only for the integer discriminator kinds,
   * within that kind's range. Boolean and Character labels need the matching primitive, and enum
   * names must come from the discriminator enum itself. Each rejection reports one error and
   * returns false.
   */
  public boolean verifyLabelTypeMatch(Object labelVal) {

    if (labelVal instanceof Long) {
      if (!(_discriminator instanceof PrimitiveNode))
        return badLabel(labelVal);
      
      switch(((PrimitiveNode)_discriminator)._pkind) {
	case PrimitiveNode.LONG:
	case PrimitiveNode.ULONG:
	case PrimitiveNode.ULONGLONG:
	case PrimitiveNode.SHORT:
	case PrimitiveNode.USHORT:
	case PrimitiveNode.LONGLONG:
          // Example: label 70000 on a ushort discriminator fails numberFits and reports
          // numberOutOfRange.
          if (numberFits(((Long)labelVal).longValue(), ((PrimitiveNode)_discriminator)._pkind))
            return true;
          else {
            error("Comp.AST.numberOutOfRange",
                  new Object[] { PrimitiveNode.format(labelVal), ((Node)_discriminator).typeName() });
            return false;
          } // else
        default:
          return badLabel(labelVal);
      } // switch
    } else
    if (labelVal instanceof Boolean) {
      return _discriminator instanceof PrimitiveNode 
          && ((PrimitiveNode)_discriminator)._pkind == PrimitiveNode.BOOLEAN ? true : badLabel(labelVal);
    } else
    if (labelVal instanceof Character) {
      return _discriminator instanceof PrimitiveNode 
          && ((PrimitiveNode)_discriminator)._pkind == PrimitiveNode.CHAR ? true : badLabel(labelVal);
    } else 
    if (labelVal instanceof EnumNameNode) {
      EnumNameNode en = (EnumNameNode)labelVal;
      if (en._definingEnum == _discriminator)
        return true;
      else
      if (_discriminator instanceof EnumNode) {
        error("Comp.AST.badEnumName", new Object[] { en._name, ((EnumNode)_discriminator)._name});
        return false;
      } else
        return badLabel(labelVal);
    } else
      return badLabel(labelVal);
  } // verifyLabel

  public boolean badLabel(Object labelVal) {
    error("Comp.AST.invalidLabelType",
          new Object[] { PrimitiveNode.format(labelVal), ((Node)_discriminator).typeName() });
    return false;
  } // badLabel

  /**
   * The two checks below open label vectors so that labels collected while _memberNames holds n
   * entries land in vector n. When the vector count starts equal to n, one vector is added; when
   * it starts one behind, two are added; when it is already n + 1, none are. A null label
   * (default) only opens the vector. Duplicates are checked before type, so a duplicate gets only
   * the duplicate error.
   */
  public void addLabel(Object labelVal) {
    if (_memberNames.size() > _memberLabels.size()) {
      // if this is the first label for that member, create a vector for the label
      _memberLabels.addElement(new Vector());
    } // if

    if (_memberNames.size() == _memberLabels.size()) { 
      // start a fresh label vector
      _memberLabels.addElement(new Vector());
    } // if

    if (labelVal == null) {
      // case default
      return;
    } // if

    if (labelExists(labelVal)) {
      error("Comp.AST.duplicateLabel",  PrimitiveNode.format(labelVal));
      return;
    } // if

    if (!verifyLabelTypeMatch(labelVal))
      return;

    ((Vector)_memberLabels.elementAt(_memberLabels.size() - 1)).addElement(labelVal);
  } // addLabel

  /**
   * Only one default label is allowed; its member index is the current _memberNames size, the same
   * index whose label vector addLabel(null) just made sure exists.
   */
  public void addLabel() {
    if (_defaultIndex != -1) {
      error("Comp.AST.duplicateDefaultLabel");
      return;
    } // if
    addLabel(null);
    _defaultIndex = _memberNames.size();
  } // addLabel

  /**
   * Counts first, then fills backwards, so the order is reversed: vectors [[1, 2], [3]] give [3,
   * 2, 1].
   */
  public Object[] allLabels() {
    int size = 0;
    for (int i = 0, imax = _memberLabels.size(); i < imax; i++) {
      for (int j = 0, jmax = ((Vector)_memberLabels.elementAt(i)).size(); j < jmax; j++) {
        size++;
      } // for
    } // for

    // filled from the end towards the front
    Object[] result = new Object[size];
    for (int i = 0, imax = _memberLabels.size(); i < imax; i++) {
      Vector v = (Vector)_memberLabels.elementAt(i);
      for (int j = 0, jmax = v.size(); j < jmax; j++)
        result[--size] = v.elementAt(j);
    } // for

    return result;
  } // allLabels

  /**
   * ULONGLONG is capped at Long.MAX_VALUE because labels are held in a long, and LONGLONG accepts
   * any long. Example: 65535 fits USHORT, 65536 does not.
   */
  public static final boolean numberFits(long num, int typeKind) {
    final long shortMin = -32768L;
    final long shortMax = 32767L;
    final long ushortMin = 0L;
    final long ushortMax = 65535L;
    final long longMin = -2147483648L;
    final long longMax = 2147483647L;
    final long ulongMin = 0L;
    final long ulongMax = 4294967295L;
    final long ulonglongMin = 0L; 
    final long ulonglongMax = Long.MAX_VALUE;

    switch (typeKind) {
      case PrimitiveNode.USHORT:
        return num >= ushortMin && num <= ushortMax;
      case PrimitiveNode.SHORT:
        return num >= shortMin && num <= shortMax; 
      case PrimitiveNode.LONG:
        return num >= longMin && num <= longMax;
      case PrimitiveNode.ULONG:
        return num >= ulongMin && num <= ulongMax;
      case PrimitiveNode.LONGLONG:
        return true;
      case PrimitiveNode.ULONGLONG:
        return num >= ulonglongMin && num <= ulonglongMax;
      default:
        return false;
    }
  } // numberFits

  /**
   * Counts real label values only; a default label adds none.
   */
  public long numRealLabels() {
    long labelCount = 0L;
    for (int i = 0, imax = _memberLabels.size(); i < imax; i++)
      labelCount += ((Vector)_memberLabels.elementAt(i)).size();
    return labelCount;
  } // numRealLabels

  /**
   * For an enum discriminator the result is its member count minus the labels used; example: 3
   * enum members with 2 labels leaves 1. For primitives it is a fixed domain size minus the labels
   * used, and 0 means every value is labelled.
   */
  public long remainingDomainSpace() {
    Node discImpl = (Node)_discriminator;
    switch (discImpl._kind) {
      case Node.ENUM:
        return ((EnumNode)_discriminator)._memberNames.size() - numRealLabels();
    } // enum

    // must be primitive

    switch (((PrimitiveNode)discImpl)._pkind) {
      case PrimitiveNode.BOOLEAN:
        return (long)2 - numRealLabels();
      case PrimitiveNode.CHAR:
        return (256 - numRealLabels());
      case PrimitiveNode.USHORT:
      case PrimitiveNode.SHORT:
        return (65536L - numRealLabels());
      case PrimitiveNode.ULONGLONG:
      case PrimitiveNode.LONGLONG:
        return (4294967296L - numRealLabels());
      case PrimitiveNode.LONG:
      case PrimitiveNode.ULONG:
        return (4294967296L - numRealLabels());
      default:
        _repository._ER.internalError("unexpected discriminator type in UnionNode.domainCovered");
        return 0;
    } // switch
  } // remainingDomainSpace

  /**
   * Returns the first discriminator value not used by any label. For an enum this is whichever
   * remaining member name the Hashtable enumerates first, not necessarily the first declared.
   * Callers reach it only when remainingDomainSpace is not 0.
   */
  private Object chooseDefaultLabelsValue() {
    Node discImpl = (Node)_discriminator.trueType();

    long min = 0;
    long max = 0;

    Object[] labelArr = allLabels();

    if (discImpl._kind == Node.ENUM) {

      Vector enumMembers = ((EnumNode)discImpl)._memberNames;
      // use hash table to remember which ones matched
      Hashtable discriminators = new Hashtable(enumMembers.size());

      for (int i = 0; i < enumMembers.size(); i++) {
        discriminators.put(enumMembers.elementAt(i), enumMembers.elementAt(i));
      }
      for (int i = 0; i < labelArr.length; i++) {
        discriminators.remove(((EnumNameNode)labelArr[i])._name);
      }
      return discriminators.elements().nextElement();
    }
    int primKind = ((PrimitiveNode)discImpl)._pkind;
    switch (primKind) {
      case PrimitiveNode.USHORT:
        min = 0;
        max = 65534; 
        break;
      case PrimitiveNode.SHORT:
        min = -32768; 
        max = 32767;
        break;
      case PrimitiveNode.LONG:
        min = -2147483648L;
        max = 2147483647L;
        break;
      case PrimitiveNode.ULONG:
        min = 0;
        max = 4294967294L;
        break;
      case PrimitiveNode.LONGLONG:
        min = Long.MIN_VALUE;
        max = Long.MAX_VALUE;
        break;
      case PrimitiveNode.ULONGLONG:
        min = 0;
        max = 4294967294L;
        break;
      case PrimitiveNode.BOOLEAN:
        min = 0;
        max = 1;
        break;
      case PrimitiveNode.CHAR:
        min = 0;
        max = 255;
        break;
      default:
        _repository._ER.internalError("unexpected discriminator type in JUnionNode.chooseDefaultLabelsValue");
        break;
    } // switch

    // Scans upward from min. Example: a short discriminator with labels -32768 and -32767 gives
    // Long(-32766); a boolean with only TRUE used gives Boolean.FALSE.
    for (long label = min; label <= max; label++) {
      int i;
      for (i = 0; i < labelArr.length; i++) {
        if (integralValue(labelArr[i]) == label)
          break; // value already used
      } // for
      if (i == labelArr.length)
        switch (primKind) {
          case PrimitiveNode.LONG:
          case PrimitiveNode.ULONG:
          case PrimitiveNode.ULONGLONG:
          case PrimitiveNode.LONGLONG:
          case PrimitiveNode.USHORT:
          case PrimitiveNode.SHORT:
            return new Long(label);
          case PrimitiveNode.CHAR:
            return new Character((char)label);
          case PrimitiveNode.BOOLEAN:
            return label == 0 ? Boolean.FALSE : Boolean.TRUE;
        }
    } // for
    // Reached only if every value from min to max is used.
    return Boolean.TRUE;
  } // chooseDefaultLabelsValue

  public boolean defaultValueProcessing() {
    // When every value is labelled, an explicit default is either unreachable or redundant. It is
    // an error (false is returned) if the default member has no other labels. Otherwise it is a
    // warning, and the default is dropped.
    boolean ok = true;
    if (remainingDomainSpace() == 0L) {
      if (_defaultIndex >= 0) { // explicit default label

        if (((Vector)_memberLabels.elementAt(_defaultIndex)).size() == 0)
        { error("Comp.AST.unreachableDefault", _fullName); ok = false; }
	else {
	  _repository._ER.warn("Comp.AST.spuriousDefault", _fullName);
          _defaultIndex = -1;
        } // else
      } // if
    } else {
      // A default value is picked whenever values remain, even when an explicit default label
      // exists.
      _defaultValue = chooseDefaultLabelsValue(); 
    }

    // An implicit default applies only without an explicit one; when every value is labelled and
    // there is no explicit default, both flags end up false.
    _explicitDefault = _defaultIndex >= 0;
    _implicitDefault = !_explicitDefault && _defaultValue != null;
    return ok;
  } // defaultValueProcessing

  /**
   * Enum labels become the mapper's fullName for the enum node, given the enum's literal for the
   * label; other kinds use the discriminator's own literal form.
   */
  protected String createLabel(Object label) {
    if (_discriminator.kind() == Node.ENUM) {
      EnumNode enumDisc = (EnumNode)_discriminator;

      return enumDisc._repository._mapper.fullName(
             enumDisc, enumDisc.toLiteral(label));
    } else
      return _discriminator.toLiteral(label);
  } // createLabel

  /**
   * Maps a label to a long so that chooseDefaultLabelsValue can compare it with its scan counter;
   * Boolean TRUE is 1 and FALSE is 0, and characters use their code.
   */
  private long integralValue(Object labelVal) {
    if (labelVal instanceof Boolean)
      return labelVal == Boolean.TRUE  ? 1 : 0;
    else
    if (labelVal instanceof Long)
      return ((Long)labelVal).longValue();
    else
    if (labelVal instanceof Integer)
      return ((Integer)labelVal).intValue();
    else
    if (labelVal instanceof Short)
      return ((Short)labelVal).shortValue();
    else
    if (labelVal instanceof Character)
      return ((Character)labelVal).charValue();
    else {
      _repository._ER.internalError("unexpected Object class in UnionNode.integralValue");
      return 0;
    }
  } // integralValue

  public boolean finish(int state) {
    super.finish(state);

    // Runs after the superclass finish; its ok result is not passed on, so finish returns true
    // even when an unreachable default was reported.
    defaultValueProcessing();

    return true;
  } // finish
} // class UnionNode
