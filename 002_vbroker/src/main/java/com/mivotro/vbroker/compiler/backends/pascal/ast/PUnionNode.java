/*
 * Extends a parsed union node with the names and tables the Pascal back end needs to write a union
 * type. finish does the work once, guarded by pascalFinished. It maps the enclosing scope, builds
 * per-member name arrays, wraps array and sequence members in anonymous aliases, and turns every
 * case label into a literal. It also picks an initial discriminator value and a spare value for an
 * implicit default, and builds one attribute per member plus a read-only _discriminator attribute.
 * The PType getters then return these results, and the unit-table methods forward to _container,
 * which must be a PContainerNode.
 */
package com.mivotro.vbroker.compiler.backends.pascal.ast;

import com.mivotro.vbroker.compiler.ast.Node;
import com.mivotro.vbroker.compiler.ast.PrimitiveNode;
import com.mivotro.vbroker.compiler.ast.Type;
import com.mivotro.vbroker.compiler.ast.UnionNode;
import com.mivotro.vbroker.compiler.backends.pascal.PascalAdtBuffers;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class PUnionNode extends UnionNode
  implements PType, PContainerNode, PascalBufferMgr
{
  public transient String pascalScope;
  public transient String pascalName;
  public transient String pascalFullName;
  public transient String pascalStubName;
  public transient String pascalStubFullName;
  public transient String pascalHelperName;
  public transient String pascalHelperFullName;
  /**
   * Like the other member arrays, this is indexed by member position in _memberNames and sized in
   * finish.
   */
  public transient String[] pascalMemberNames;
  public transient String[] pascalMemberTypeNames;
  public transient String[] pascalMemberReadWritePrefixes;
  public transient String[] pascalMemberHelperNames;
  public transient String[] pascalMemberHelperFullNames;
  public transient PType[] pascalMemberTypes;
  public transient boolean[] pascalMembersAreAnonymousAliases;
  /**
   * One row per member, holding that member's case labels as discriminator literals.
   */
  public transient String[][] pascalMemberLabels;
  /**
   * Holds every label of every member, flattened in member order; it is the input to defaultLabel.
   */
  public transient String[] pascalAllLabels;
  /**
   * Counts labels, not members, plus one if an explicit default exists.
   */
  public transient int pascalNumMembers;
  public transient String[] pascalMemberTkNames;
  public transient String[] pascalMemberTkHelperNames;
  public transient String[] pascalMemberTkHelperFullNames;
  public transient boolean pascalDiscIsEnum;
  public transient PType pascalDiscType;
  public transient String pascalDiscTypeName;
  public transient String pascalDiscHelperName;
  public transient String pascalDiscHelperFullName;
  public transient String pascalDiscReadWritePrefix;
  public transient String pascalDiscTkName;
  public transient String pascalDiscInitValue;
  /**
   * Starts empty; finish does not set it.
   */
  public transient String pascalDiscLabelString = "";
  /**
   * Holds a discriminator literal that no label uses, or null if none was found.
   */
  public transient String pascalDefaultDescValue;
  public transient boolean pascalDefaultExists = false;
  public transient boolean pascalDefaultIsImplicit = false;
  /**
   * Has one slot per member plus a final slot for the discriminator attribute.
   */
  public transient PAttributeNode[] pascalMembers = null;
  /**
   * Holds four buffers; unlike the fields around it, it is not marked transient.
   */
  public PascalAdtBuffers componentBuffers = new PascalAdtBuffers(4);
  public transient boolean[] pascalUnwritten = { true, true, true, true };
  public transient boolean pascalFinished = false;

  /**
   * Forwards to the container; a container that is not a PContainerNode causes a
   * ClassCastException here.
   */
  public void addMultInheritanceBaseToCFileIfaceUnitsUsedTable(String packageFullName)
  {
    ((PContainerNode)this._container).addMultInheritanceBaseToCFileIfaceUnitsUsedTable(packageFullName);
  }

  public void addToCFileIfaceUnitsUsedTable(String packageFullName) {
    ((PContainerNode)this._container).addToCFileIfaceUnitsUsedTable(packageFullName);
  }

  public void addToCFileUnitsUsedTables(String packageFullName) {
    ((PContainerNode)this._container).addToCFileUnitsUsedTables(packageFullName);
  }

  public void addToInterfaceUnitsUsedTables(String packageFullName) {
    ((PContainerNode)this._container).addToInterfaceUnitsUsedTables(packageFullName);
  }

  // Returns a discriminator value not used by any of the given labels, or null.
  private String defaultLabel(String[] usedLabels, Type discType) {
    // The kind checks below use trueType() of the discriminator, not the declared type.
    Type trueDiscType = discType.trueType();
    long low = 0L;
    long high = 0L;

    // An ENUM is read as a PEnumNode. A Hashtable's element order is not defined, so when several
    // enum members are unused, which one is returned is not fixed.
    switch (trueDiscType.kind()) { case Node.ENUM:
      String[] enumMembers = ((PEnumNode)trueDiscType).pascalMemberNames;
      // Fills the table with every enum member name, then removes each one found among the labels.
      Hashtable unusedMembers = new Hashtable(enumMembers.length);
      for (int j = 0; j < enumMembers.length; j++) {
        unusedMembers.put(enumMembers[j], enumMembers[j]);
      }
      // Labels that are not enum member names are simply not found, so they remove nothing.
      for (int j = 0; j < usedLabels.length; j++) {
        if (unusedMembers.get(usedLabels[j]) != null) {
          unusedMembers.remove(usedLabels[j]);
        }
      }
      Enumeration unused = unusedMembers.elements();
      if (!unused.hasMoreElements())
      {
        // Every enum member is used as a label, so no spare value exists.
        return null;
      }

      return (String)unused.nextElement();
    case Node.PRIMITIVE:
      // Sets the inclusive range to scan. For example, SHORT gives -32768..32767 and CHAR gives
      // 0..255. Any pkind not listed has no range and yields null.
      switch (((PPrimitiveNode)trueDiscType)._pkind)
      {
      case PrimitiveNode.SHORT:  low = Short.MIN_VALUE;
        high = Short.MAX_VALUE;
        break;
      case PrimitiveNode.LONG:
        // The scan starts one above Integer.MIN_VALUE.
        low = -Integer.MAX_VALUE;
        high = Integer.MAX_VALUE;
        break;
      case PrimitiveNode.USHORT:
        low = 0L;
        high = 0xFFFFL;
        break;
      case PrimitiveNode.ULONG:
        low = 0L;
        high = 0xFFFFFFFFL;
        break;
      case PrimitiveNode.BOOLEAN:
        low = 0L;
        high = 1L;
        break;
      case PrimitiveNode.CHAR:
        low = 0L;
        high = 255L;
        break;
      case PrimitiveNode.LONGLONG:
        low = Long.MIN_VALUE;
        high = Long.MAX_VALUE;
        break;
      case PrimitiveNode.ULONGLONG:
        low = 0L;
        // 2^64 - 1 does not fit in a long, so the scan stops at Long.MAX_VALUE.
        high = Long.MAX_VALUE;
        break;
      case PrimitiveNode.FLOAT:
      case PrimitiveNode.DOUBLE:
      case PrimitiveNode.OCTET:
      case PrimitiveNode.ANY:
      case PrimitiveNode.TYPECODE:
      case PrimitiveNode.PRINCIPAL:
      case PrimitiveNode.STRING:
      case PrimitiveNode.OBJREF:
      default:
        return null;
      }
    }for (long value = low; value <= high; value += 1L)
      if (trueDiscType.kind() == Node.PRIMITIVE) {
        String candidate;
        switch (((PrimitiveNode)trueDiscType)._pkind)
        {
        case PrimitiveNode.BOOLEAN:
          if (value == 0L)
            candidate = "False";
          else
            candidate = "True";
          break;
        case PrimitiveNode.CHAR:
          // Codes 32..127 are written as the character itself, so 65 gives "Chr($A)". Other codes
          // are written in base 16, so 10 gives "Chr($a)".
          if ((value >= 32L) && (value <= 127L))
            candidate = String.valueOf(new StringBuffer("Chr($").append((char)(int)value).append(")"));
          else
            candidate = String.valueOf(new StringBuffer("Chr($").append(Integer.toString((int)value, 16)).append(")"));
          break;
        default:
          candidate = String.valueOf(value);
        }

        // Labels are compared as exact strings, so they must be formatted the same way as candidate
        // above. A label "1" does not match a generated "01".
        int labelIndex;
        // Linear search: labelIndex reaches usedLabels.length only when no label equals candidate.
        for (labelIndex = 0; (labelIndex < usedLabels.length) && 
          (!usedLabels[labelIndex].equals(candidate)); labelIndex++);
        if (labelIndex == usedLabels.length) {
          return candidate;
        }
      }
    return null;
  }

  /**
   * Only the first call does any work, whatever stage is passed. Every call returns true.
   */
  public boolean finish(int stage)
  {
    if (!this.pascalFinished) {
      // The base finish runs first. The code below reads _memberNames, _memberTypes,
      // _memberLabels, _discriminator and _defaultIndex.
      super.finish(stage);
      // The scope is the mapped package of the container and is registered in the container's
      // interface unit tables.
      this.pascalScope = ((PascalMapper)this._repository._mapper).mapPackage(this._container);
      ((PContainerNode)this._container).addToInterfaceUnitsUsedTables(this.pascalScope);

      this.pascalName = this._beFullName;
      this.pascalFullName = PascalMapper.genIfaceModuleQualifiedName(this.pascalScope, this.pascalName);
      this.pascalHelperName = PascalMapper.genHelperName(this.pascalName);
      this.pascalHelperFullName = PascalMapper.genClientModuleQualifiedName(this.pascalScope, this.pascalHelperName);
      this.pascalStubName = PascalMapper.genAdtStubName(this.pascalName);
      this.pascalStubFullName = PascalMapper.genClientModuleQualifiedName(this.pascalScope, this.pascalStubName);
      // All per-member arrays are sized from _memberNames. copyInto throws if _memberTypes holds
      // more entries than that.
      this.pascalMemberNames = new String[this._memberNames.size()];
      this.pascalMemberTypeNames = new String[this.pascalMemberNames.length];
      this.pascalMemberTypes = new PType[this.pascalMemberNames.length];
      this.pascalMembersAreAnonymousAliases = new boolean[this.pascalMemberNames.length];
      this.pascalMemberReadWritePrefixes = new String[this.pascalMemberNames.length];
      this.pascalMemberHelperNames = new String[this.pascalMemberNames.length];
      this.pascalMemberHelperFullNames = new String[this.pascalMemberNames.length];
      this.pascalMemberTkNames = new String[this.pascalMemberNames.length];
      this.pascalMemberTkHelperNames = new String[this.pascalMemberNames.length];
      this.pascalMemberTkHelperFullNames = new String[this.pascalMemberNames.length];
      this._memberTypes.copyInto(this.pascalMemberTypes);
      for (int i = 0; i < this.pascalMemberNames.length; i++)
      {
        // The Pascal member name is the mapper's identifier form of the parsed name. The alias
        // below reuses it as its back-end name.
        this.pascalMemberNames[i] = this._repository._mapper.mapIdentifier((String)this._memberNames.elementAt(i));
        // Member types of kind SEQUENCE or ARRAY are wrapped in an anonymous PAliasNode named
        // union_member, so union "U" with member "m" gives "U_m". The alias replaces the member's
        // type from here on.
        if ((this.pascalMemberTypes[i].kind() != Node.ARRAY) && (this.pascalMemberTypes[i].kind() != Node.SEQUENCE))
        {
          this.pascalMembersAreAnonymousAliases[i] = false;
        }
        else {
          PAliasNode paliasnode = new PAliasNode();
          paliasnode._repository = this._repository;
          paliasnode._container = this;
          paliasnode._name = this._memberNames.elementAt(i).toString();
          paliasnode._type = this.pascalMemberTypes[i];
          paliasnode._beName = this.pascalMemberNames[i];
          paliasnode._beFullName = String.valueOf(new StringBuffer(String.valueOf(this._beFullName)).append('_').append(paliasnode._beName));
          paliasnode.isAnonymous = true;
          // The alias is finished at stage 0 before it replaces the member type, so the getters
          // read below return its computed names.
          paliasnode.finish(0);

          this.pascalMemberTypes[i] = paliasnode;
          this.pascalMembersAreAnonymousAliases[i] = true;
        }
        // Every name is read from the possibly substituted type, so an aliased member gets the
        // alias's names rather than the raw sequence or array names.
        this.pascalMemberTypeNames[i] = this.pascalMemberTypes[i].getTypeFullName();
        this.pascalMemberReadWritePrefixes[i] = this.pascalMemberTypes[i].getReadWritePrefix();
        this.pascalMemberHelperNames[i] = this.pascalMemberTypes[i].getHelperFullName();
        this.pascalMemberHelperFullNames[i] = this.pascalMemberTypes[i].getHelperFullName();
        this.pascalMemberTkNames[i] = this.pascalMemberTypes[i].getTkName();
        this.pascalMemberTkHelperNames[i] = this.pascalMemberHelperNames[i];
        this.pascalMemberTkHelperFullNames[i] = this.pascalMemberHelperFullNames[i];
        ((PContainerNode)this._container).addToCFileUnitsUsedTables(this.pascalMemberTypes[i].getScope());
      }
      Vector allLabels = new Vector();
      this.pascalMemberLabels = new String[this.pascalMemberNames.length][];
      // Iterates over _memberLabels, which must not have more entries than there are members or
      // the row index overflows pascalMemberLabels. For decimal literals, member a with labels 1
      // and 2 and member b with label 3 give pascalAllLabels {"1", "2", "3"}.
      for (int i = 0; i < this._memberLabels.size(); i++) {
        Vector memberLabels = (Vector)this._memberLabels.elementAt(i);
        this.pascalMemberLabels[i] = new String[memberLabels.size()];
        for (int j = 0; j < this.pascalMemberLabels[i].length; j++) {
          this.pascalMemberLabels[i][j] = this._discriminator.toLiteral(memberLabels.elementAt(j));
          allLabels.addElement(this.pascalMemberLabels[i][j]);
        }
      }
      this.pascalAllLabels = new String[allLabels.size()];
      allLabels.copyInto(this.pascalAllLabels);
      // The discriminator must implement PType, or this cast throws.
      this.pascalDiscType = ((PType)this._discriminator);
      this.pascalDiscIsEnum = (this.pascalDiscType.kind() == Node.ENUM);
      this.pascalDiscTypeName = this.pascalDiscType.getTypeFullName();
      this.pascalDiscReadWritePrefix = this.pascalDiscType.getReadWritePrefix();
      this.pascalDiscHelperName = this.pascalDiscType.getHelperFullName();
      this.pascalDiscHelperFullName = this.pascalDiscType.getHelperFullName();
      this.pascalDiscTkName = this.pascalDiscType.getTkName();
      this.pascalDiscInitValue = initialDiscValue(this.pascalDiscType);
      ((PContainerNode)this._container).addToCFileUnitsUsedTables(this.pascalDiscType.getScope());
      // For example, three labels plus an explicit default give 4; without a default they give 3.
      this.pascalNumMembers = this.pascalAllLabels.length;
      if (this._defaultIndex != -1) {
        this.pascalDefaultExists = true;
        this.pascalNumMembers += 1;
      }
      // The spare value is computed even when an explicit default exists; only the flag below
      // depends on that.
      this.pascalDefaultDescValue = defaultLabel(this.pascalAllLabels, this.pascalDiscType);

      // An implicit default exists only if a spare value was found and no explicit default was
      // declared. A boolean union labelled both True and False gets null here, so it is not
      // implicit.
      if ((this.pascalDefaultDescValue != null) && (!this.pascalDefaultExists))
      {
        this.pascalDefaultIsImplicit = true;
      } else
      {
        this.pascalDefaultIsImplicit = false;
      }

      // After the member loop, i equals the member count, so the last slot is then filled with the
      // discriminator attribute.
      this.pascalMembers = new PAttributeNode[this._memberNames.size() + 1];
      int i;
      for (i = 0; i < this._memberNames.size(); i++) {
        this.pascalMembers[i] = new PAttributeNode();
        this.pascalMembers[i]._container = this;
        this.pascalMembers[i].pascalName = this.pascalMemberNames[i];
        this.pascalMembers[i]._readOnly = false;
        // Each member gets a get method that returns the member type and a one-argument set
        // method.
        this.pascalMembers[i]._beGetWireName = PascalMapper.genGetMethodName(this.pascalMemberNames[i]);
        this.pascalMembers[i].pascalGetMethod = new PMethod();
        this.pascalMembers[i].pascalGetMethod.pascalName = this.pascalMembers[i]._beGetWireName;
        this.pascalMembers[i].pascalGetMethod.hasReturnValue = true;
        this.pascalMembers[i].pascalGetMethod.pascalResultTypeName = this.pascalMemberTypeNames[i];
        this.pascalMembers[i].pascalGetMethod.pascalReturnHelperName = this.pascalMemberHelperNames[i];

        this.pascalMembers[i]._beSetWireName = PascalMapper.genSetMethodName(this.pascalMemberNames[i]);
        this.pascalMembers[i].pascalSetMethod = new PMethod();
        this.pascalMembers[i].pascalSetMethod.pascalName = this.pascalMembers[i]._beSetWireName;
        this.pascalMembers[i].pascalSetMethod.hasReturnValue = false;
        this.pascalMembers[i].pascalSetMethod.pascalResultTypeName = "void";
        // The set method's single const parameter takes the member's own Pascal name and type.
        this.pascalMembers[i].pascalSetMethod.pascalParamNames = new String[] { this.pascalMembers[i].pascalName };
        this.pascalMembers[i].pascalSetMethod.pascalParamDirections = new String[] { "const" };
        this.pascalMembers[i].pascalSetMethod.pascalParamTypeNames = new String[] { this.pascalMemberTypeNames[i] };
        this.pascalMembers[i].pascalSetMethod.pascalParamReadWritePrefixes = new String[] { this.pascalMemberReadWritePrefixes[i] };
        this.pascalMembers[i].pascalSetMethod.pascalParamHelperNames = new String[] { this.pascalMemberHelperNames[i] };
      }

      // The discriminator attribute is read-only and gets only a get method, typed with the
      // discriminator's names.
      this.pascalMembers[i] = new PAttributeNode();
      this.pascalMembers[i]._container = this;
      this.pascalMembers[i].pascalName = "_discriminator";
      this.pascalMembers[i]._readOnly = true;

      this.pascalMembers[i]._beGetWireName = PascalMapper.genGetMethodName(this.pascalMembers[i].pascalName);
      this.pascalMembers[i].pascalGetMethod = new PMethod();
      this.pascalMembers[i].pascalGetMethod.pascalName = this.pascalMembers[i]._beGetWireName;
      this.pascalMembers[i].pascalGetMethod.hasReturnValue = true;
      this.pascalMembers[i].pascalGetMethod.pascalResultTypeName = this.pascalDiscTypeName;
      this.pascalMembers[i].pascalGetMethod.pascalReturnReadWritePrefix = this.pascalDiscReadWritePrefix;
      this.pascalMembers[i].pascalGetMethod.pascalReturnHelperName = this.pascalDiscHelperName;
      this.pascalMembers[i].pascalGetMethod.pascalReturnHelperFullName = this.pascalDiscHelperFullName;

      this.pascalFinished = true;
    }
    return true;
  }

  public String getHelperFullName()
  {
    return this.pascalHelperFullName;
  }

  public String getReadWritePrefix()
  {
    return null;
  }

  public String getScope()
  {
    return this.pascalScope;
  }

  /**
   * Returns the same value as getHelperFullName.
   */
  public String getTkHelperFullName()
  {
    return this.pascalHelperFullName;
  }

  public String getTkName()
  {
    return null;
  }

  public String getTypeFullName()
  {
    return this.pascalFullName;
  }

  /**
   * Delegates to componentBuffers, built with four buffers.
   */
  public Object getWriteBuffer(int pass, int buffer)
  {
    return this.componentBuffers.getBuffer(pass, buffer);
  }

  public boolean hasWriteBufferGroup(int pass, int bufGroup)
  {
    // Only the adt buffer group is reported, whatever the first argument is.
    if (bufGroup == PascalAdtBuffers.GROUP_ID) {
      return true;
    }

    return false;
  }

  /**
   * Returns the Pascal literal the discriminator starts with, or null for kinds not handled. The
   * kind is read from discType itself, with no trueType() step.
   */
  private String initialDiscValue(Type discType) {
    String initValue = null;
    Node discNode = (Node)discType;

    switch (discNode._kind) { case Node.ENUM:
      initValue = ((PEnumNode)discType)._memberNames.firstElement().toString();
      break;
    case Node.PRIMITIVE:
      switch (((PPrimitiveNode)discType)._pkind)
      {
      case PrimitiveNode.SHORT:
      case PrimitiveNode.USHORT:
        // The values in this switch are Pascal hexadecimal literals, written with a leading $.
        initValue = "$8000";
        break;
      case PrimitiveNode.LONG:
      case PrimitiveNode.ULONG:
        initValue = "$80000000";
        break;
      case PrimitiveNode.BOOLEAN:
        initValue = "True";
        break;
      case PrimitiveNode.CHAR:
        initValue = "Chr($0)";
        break;
      case PrimitiveNode.OCTET:
        initValue = "$80";
        break;
      case PrimitiveNode.LONGLONG:
      case PrimitiveNode.ULONGLONG:
        // The cases that follow do nothing, so this value is kept until the break.
        initValue = "$8000000000000000";
      // These pkinds leave initValue null.
      case PrimitiveNode.FLOAT:
      case PrimitiveNode.DOUBLE:
      case PrimitiveNode.ANY:
      case PrimitiveNode.TYPECODE:
      case PrimitiveNode.PRINCIPAL:
      case PrimitiveNode.STRING:
      case PrimitiveNode.OBJREF:
      }break;
    // None of these kinds sets a value, so null is returned.
    case Node.MODULE:
    case Node.OPERATION:
    case 8:
    case Node.ALIAS:
    case Node.STRUCT:
    case Node.UNION:
    case Node.STRING:
    case Node.SEQUENCE:
    }return initValue;
  }
}
