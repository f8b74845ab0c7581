/*
 * Adds to an interface AST node the Java class names and base-interface tables that code
 * generation reads. finish fills the simple and fully qualified generated names the first time it
 * runs, picking prefixes and suffixes by _style and by options, and then finishes this interface's
 * own methods at stage 6. At stage 6 it also calls getBaseInfo, which splits the direct bases into
 * abstract bases, one concrete base and secondary bases and builds the method lists. It reads
 * javaAllBases and javaFullStubName of the concrete base, so that base must have finished stage 6
 * first.
 */
package com.mivotro.vbroker.compiler.backends.java.ast;

import com.mivotro.vbroker.compiler.ast.ContainedNode;
import com.mivotro.vbroker.compiler.ast.InheritableNode;
import com.mivotro.vbroker.compiler.ast.InterfaceNode;
import com.mivotro.vbroker.compiler.ast.Node;

import java.util.Vector;

public final class JInterfaceNode
extends InterfaceNode {

  /**
   * Besides holding the package from mapPackage, a non-null javaScope marks the names as computed,
   * because finish fills every name field only while it is still null.
   */
  public transient String javaScope;
  /**
   * Each simple name below is the mapped interface name with a fixed prefix or suffix, and each
   * javaFull counterpart is that name passed through mapper.fullName.
   */
  public transient String javaHelperName;
  public transient String javaFullHelperName;
  public transient String javaHolderName;
  public transient String javaFullHolderName;
  public transient String javaOWOperationsName;
  public transient String javaFullOWOperationsName;
  public transient String javaBaseOWName;
  public transient String javaFullBaseOWName;
  public transient String javaStubOWName;
  public transient String javaFullStubOWName;
  public transient String javaUOWName;
  public transient String javaFullUOWName;
  public transient String javaStubName;
  public transient String javaFullStubName;  // full of javaStubName
  public transient String javaStubBaseName;
  public transient String javaInterfaceBaseName;
  public transient String javaLocalStubName;
  public transient String javaFullLocalStubName; // full of javaLocalStubName
  public transient String javaOperationsName;
  public transient String javaFullOperationsName;
  public transient String javaInvokeHandlerName;
  public transient String javaFullInvokeHandlerName;
  public transient String javaServantName;
  public transient String javaFullServantName;
  public transient String javaImplBaseName;
  public transient String javaServantBaseName;
  public transient String javaServantTieName;
  public transient String javaFullServantTieName;
  /**
   * javaOldTieName and javaImplBaseName are set only when the _boa option is on and stay null
   * otherwise.
   */
  public transient String javaOldTieName;
  public transient String javaDelegateName;
  public transient JInterfaceNode[] javaBases;  // direct bases

  public transient JInterfaceNode javaConcreteBase; // null if all bases are abstract

  // all, primary inherited, and secondary inherited bases;
  // primary and secondary are disjoint.
  //
  public transient JInterfaceNode[] javaAllBases;
  /**
   * javaPrimaryBases is the concrete base's own javaAllBases array, shared and not copied, so its
   * index 0 is the concrete base; it is empty when there is no concrete base.
   */
  public transient JInterfaceNode[] javaPrimaryBases;
  /**
   * Secondary bases are the concrete direct bases after the first, plus whatever recGenBases puts
   * in the list, minus any entry found in javaPrimaryBases.
   */
  public transient JInterfaceNode[] javaSecondaryBases;

  // direct abstract bases
  public transient JInterfaceNode[] javaAbstractBases;

  /**
   * javaAllIds[i] is the repository id of javaAllBases[i], so index 0 holds this interface's own
   * id.
   */
  public transient String[] javaAllIds; // ids of javaAllBases
  /**
   * The inherited part holds only methods reached through direct abstract bases, with those of the
   * concrete base taken out.
   */
  public transient ContainedNode[] javaLocalMethods;     // inherited then own methods
  public transient ContainedNode[] javaSecondaryMethods; // methods of secondary inheritance
  /**
   * Set for every style 2 interface, and by such an interface on each of its non-abstract bases
   * whose style is not 0.
   */
  public transient boolean javaNeedsInvokeHandler = false;

  /**
   * Returns _defined whatever the stage. Names are computed on the first call at any stage, while
   * base info and base class names are computed only at stage 6.
   */
  public boolean finish(int stage) {
    super.finish(stage);
    JavaMapper mapper = (JavaMapper) _repository._mapper;
    if (javaScope == null) {
      String name = mapper.mapIdentifier(this);
      javaScope = mapper.mapPackage(this);
      javaHelperName = name + "Helper";
      javaHolderName = name + "Holder";
      javaBaseOWName = name + "ObjectWrapper";
      javaInvokeHandlerName = name + "POAInvokeHandler";
      // For a mapped name Foo this gives _FooLocalStub and FooPOA.
      javaLocalStubName = "_" + name + "LocalStub";
      javaServantName = name + "POA";
      // Style 1 gives _Foo_Tie, any other style FooPOATie.
      if (_style == 1) {
        javaServantTieName = "_" + name + "_Tie";
      } else {
        javaServantTieName = name + "POATie";
      }
      // Style 0 gives _FooStub, any other style _Foo_Stub.
      if (_style != 0) {
        javaStubName = "_" + name + "_Stub";
      } else {
        javaStubName = "_" + name + "Stub";
      }
      javaStubOWName = "_client" + name + "StubObjectWrapper";
      javaOWOperationsName = name + "ObjectWrapperOperations";
      javaUOWName = "_untyped" + name + "ObjectWrapper";
      // An abstract interface uses its plain name, so javaFullOperationsName is then its own full
      // name.
      if (_abstract) {
        javaOperationsName = name;
      } else {
        javaOperationsName = name + "Operations";
      }
      javaServantBaseName = ((JavaBeOptions)_repository._options)._dynamic ?
        "org.omg.PortableServer.DynamicImplementation" : "org.omg.PortableServer.Servant";
      // If fullName returns a.b.Foo, the delegate name is __a_b_Foo.
      javaDelegateName = "__" + mapper.fullName(this, name).replace('.', '_');
      javaFullBaseOWName = mapper.fullName(this, javaBaseOWName);
      javaFullHelperName = mapper.fullName(this, javaHelperName);
      javaFullHolderName = mapper.fullName(this, javaHolderName);
      javaFullInvokeHandlerName = mapper.fullName(this, javaInvokeHandlerName);
      javaFullLocalStubName = mapper.fullName(this, javaLocalStubName);
      javaFullOperationsName = mapper.fullName(this, javaOperationsName);
      javaFullServantName = mapper.fullName(this, javaServantName);
      javaFullServantTieName = mapper.fullName(this, javaServantTieName);
      javaFullStubName = mapper.fullName(this, javaStubName);
      javaFullStubOWName = mapper.fullName(this, javaStubOWName);
      javaFullUOWName = mapper.fullName(this, javaUOWName);
      javaFullOWOperationsName = mapper.fullName(this, javaOWOperationsName);
      if (_repository._options._boa) {
        javaImplBaseName = "_" + name + "ImplBase";
        javaOldTieName = "_tie_" + name;
      }
      // Own methods are finished here, after javaFullOperationsName and javaFullOWOperationsName
      // are set, because JOperationNode.finish copies both from its interface container.
      for (int i=0; i<_beMethods.length; i++)
        _beMethods[i].finish(6);
    }
    if (stage == 6) {
      getBaseInfo();
      // Without a concrete base the stub extends a fixed class chosen by style and the _strict
      // option; with one it extends that base's stub.
      if (javaConcreteBase == null) {
        if (_style == 0) {
          if (((JavaBeOptions)_repository._options)._strict)
            javaStubBaseName = "org.omg.CORBA.portable.ObjectImpl";
          else
            javaStubBaseName = "com.mivotro.vbroker.CORBA.portable.ObjectImpl";
        } else {
          javaStubBaseName = "javax.rmi.CORBA.Stub";
        }
      } else {
        javaStubBaseName = javaConcreteBase.javaFullStubName;
      }
      // A _style other than 0, 1 or 2 leaves javaInterfaceBaseName null.
      switch (_style) {
      case 0:
        javaInterfaceBaseName = ((JavaBeOptions)_repository._options)._strict ?
          "org.omg.CORBA.Object" : "com.mivotro.vbroker.CORBA.Object";
        break;
      case 1:
        javaInterfaceBaseName = "java.rmi.Remote";
        break;
      case 2:
        // Names that isEJBBaseName accepts get java.rmi.Remote, all others javax.ejb.EJBObject.
        javaInterfaceBaseName = isEJBBaseName(_fullName) ?
          "java.rmi.Remote" : "javax.ejb.EJBObject";
        break;
      }

      if (_style == 2) {
        javaNeedsInvokeHandler = true;
        // javaAllBases starts with this interface, which has style 2, so the loop just sets its
        // flag again when it is not abstract. A non-abstract base of style 0 is reported as an EJB
        // conflict instead of being flagged.
        for (int i=0; i<javaAllBases.length; i++) {
          JInterfaceNode base = javaAllBases[i];
          if (!base._abstract) {
            if (base._style == 0)
              ER().error("Comp.AST.ejbConflict", new Object[] {_beFullName, base._beFullName});
            else
              base.javaNeedsInvokeHandler = true;
          }
        }
      }
    }
    return _defined;
  }

  /**
   * Fills the base and method tables from _bases, _allBases and _beAllMethods of this interface
   * and its bases.
   */
  private void getBaseInfo() {
    javaBases = new JInterfaceNode[_bases.size()];
    _bases.copyInto(javaBases);
    // this interface first, then all inherited bases
    javaAllBases = new JInterfaceNode[_allBases.size() + 1];
    javaAllBases[0] = this;
    for (int i=1; i<javaAllBases.length; i++)
      javaAllBases[i] = (JInterfaceNode)_allBases.elementAt(i-1);
    Vector allMethods = new Vector(_beAllMethods.length);
    Vector secondaryBases = new Vector(javaAllBases.length);
    Vector abstractBases = new Vector(javaAllBases.length);
    // Example: direct bases A abstract, B concrete, C concrete, D abstract give abstract bases A
    // and D, concrete base B and secondary base C. Methods of abstract bases are collected once
    // each, checked with contains.
    for (int i=0; i<javaBases.length; i++) {
      if (javaBases[i]._abstract) {
        abstractBases.addElement(javaBases[i]);
        for (int j=0; j<javaBases[i]._beAllMethods.length; j++) {
          ContainedNode c = javaBases[i]._beAllMethods[j];
          if (!allMethods.contains(c))
            allMethods.addElement(c);
        }
      } else if(javaConcreteBase == null) {
        javaConcreteBase = javaBases[i];
      } else {
        secondaryBases.addElement(javaBases[i]);
      }
    }
    javaPrimaryBases = (javaConcreteBase == null) ?
        new JInterfaceNode[0] : javaConcreteBase.javaAllBases;

    // recursively determine all secondary bases
    for (int i=0; i<secondaryBases.size(); i++)
      recGenBases((InheritableNode)secondaryBases.elementAt(i), secondaryBases);

    // remove from secondary any base already in javaPrimaryBases
    for (int i=0; i<javaPrimaryBases.length; i++) {
      // indexOf finds only the first match, so each primary base removes at most one occurrence.
      int j = secondaryBases.indexOf(javaPrimaryBases[i]);
      if (j >= 0)
        secondaryBases.removeElementAt(j);
    }
    javaSecondaryBases = new JInterfaceNode[secondaryBases.size()];
    secondaryBases.copyInto(javaSecondaryBases);
    javaAbstractBases = new JInterfaceNode[abstractBases.size()];
    abstractBases.copyInto(javaAbstractBases);

    // repository ids of all bases
    javaAllIds = new String[javaAllBases.length];
    for (int i=0; i<javaAllBases.length; i++)
      javaAllIds[i] = javaAllBases[i]._repId;

    // remove from allMethods those already in concrete base
    if (javaConcreteBase != null && allMethods.size() > 0) {
      // beAllMethods elements from concrete base can be removed
      int n = javaConcreteBase._beAllMethods.length;
      for (int i=0; i<n; i++) {
        int j = allMethods.indexOf(javaConcreteBase._beAllMethods[i]);
        if (j >= 0)
          allMethods.removeElementAt(j);
      }
    }

    // in case this interface is concrete, set it as the
    // concrete container of inherited operations/attributes
    if (!_abstract) {
      int j = allMethods.size();
      for (int i=0; i<j; i++) {
        Node n = (Node)allMethods.elementAt(i);
        switch(n._kind) {
        // Attribute nodes are cast to JAttributeNode and operation nodes to JOperationNode. Other kinds
        // are left alone.
        case Node.ATTRIBUTE:
          ((JAttributeNode)n).setConcreteContainer(this);
          break;
        case Node.OPERATION:
          ((JOperationNode)n).setConcreteContainer(this);
          break;
        }
      }
    }

    // local methods: inherited methods first, then own methods
    javaLocalMethods = new ContainedNode[_beMethods.length + allMethods.size()];
    allMethods.copyInto(javaLocalMethods);
    System.arraycopy(_beMethods, 0, javaLocalMethods, allMethods.size(),
      _beMethods.length);
    // methods declared directly in secondary bases, filled from the end
    int nsec = 0;
    // Example: secondary bases S1 with m1, m2 and S2 with m3 give nsec 3, then m1 goes to slot 2,
    // m2 to slot 1 and m3 to slot 0.
    for (int i=0; i<javaSecondaryBases.length; i++)
      nsec += javaSecondaryBases[i]._beMethods.length;
    javaSecondaryMethods = new ContainedNode[nsec];
    for (int i=0; i<javaSecondaryBases.length; i++) 
      for (int j=0; j<javaSecondaryBases[i]._beMethods.length; j++)
        javaSecondaryMethods[--nsec] = javaSecondaryBases[i]._beMethods[j];
  }

}
