/*
 * Builds the JMethod describing one operation when finished: its names, container names, contexts,
 * exceptions, parameter types mapped by mode, the value parameters to copy, and the result type.
 * The container must be an InheritableNode. When it is an interface, its operations names are
 * copied, so the interface must set them before finishing its methods. setConcreteContainer lets a
 * concrete interface claim an operation inherited through abstract bases, and the first claim is
 * kept.
 */
package com.mivotro.vbroker.compiler.backends.java.ast;

import com.mivotro.vbroker.compiler.ast.ContainerNode;
import com.mivotro.vbroker.compiler.ast.InheritableNode;
import com.mivotro.vbroker.compiler.ast.Node;
import com.mivotro.vbroker.compiler.ast.NativeNode;
import com.mivotro.vbroker.compiler.ast.OperationNode;
import com.mivotro.vbroker.compiler.ast.PrimitiveNode;
import com.mivotro.vbroker.compiler.ast.Type;

import java.util.Vector;

public final class JOperationNode
extends OperationNode implements JavaMapperDefs {

  public transient JMethod javaMethod;

  /**
   * Each call creates a new JMethod and drops the old one, so setConcreteContainer must be called
   * after the last finish or its claim is lost.
   */
  public boolean finish(int stage) {
    super.finish(stage);
    InheritableNode c = (InheritableNode)_container;
    javaMethod = new JMethod();
    javaMethod.node = this;
    // For an IDL entity container both names are _beName; otherwise javaName is _originalName
    // while javaCorbaName stays _beName.
    if (c._idlEntity) {
      javaMethod.style = 0;
      javaMethod.javaName = javaMethod.javaCorbaName = _beName;
    } else {
      javaMethod.style = 1;
      javaMethod.javaCorbaName = _beName;
      javaMethod.javaName = _originalName;
    }
    javaMethod.javaContainerName = c._beName;
    javaMethod.javaFullContainerName = c._beFullName;
    // Only interface containers (Node.INTERFACE), cast to JInterfaceNode, supply operations names. That interface sets
    // them before it finishes its methods.
    if (c._kind == Node.INTERFACE) {
      javaMethod.javaFullContainerOpName = ((JInterfaceNode)c).javaFullOperationsName;
      javaMethod.javaFullContainerOWOpName = ((JInterfaceNode)c).javaFullOWOperationsName;
    }
    // With contexts and two parameters the comma is ", "; with contexts and no parameters it stays
    // "".
    if (_contexts.size() > 0) {
      javaMethod.javaContexts = new String[_contexts.size()];
      _contexts.copyInto(javaMethod.javaContexts);
      if (_paramTypes.size() > 0)
        javaMethod.javaContextComma = ", ";
    }
    javaMethod.oneway = _oneWay;
    if (_exceptions.size() > 0) {
      javaMethod.javaExceptions = new JExceptionNode[_exceptions.size()];
      _exceptions.copyInto(javaMethod.javaExceptions);
      javaMethod.javaExceptionComma = ", ";
    }
    if (_paramTypes.size() > 0) {
      javaMethod.javaParamTypes = new Type[_paramTypes.size()];
      Vector valueTypes = new Vector(javaMethod.javaParamTypes.length);
      Vector valueNames = new Vector(javaMethod.javaParamTypes.length);
      _paramTypes.copyInto(javaMethod.javaParamTypes);
      javaMethod.javaParamNames = new String[javaMethod.javaParamTypes.length];
      javaMethod.javaParamTypeNames = new String[javaMethod.javaParamTypes.length];
      javaMethod.javaParamModes = new int[javaMethod.javaParamTypes.length];
      for (int i=0; i<javaMethod.javaParamTypes.length; i++) {
        // _paramModes holds Byte objects, so each is unboxed before the switch.
        javaMethod.javaParamModes[i] = ((Byte)_paramModes.elementAt(i)).intValue();
        // parameter mode as passed to the type mapper: IN, OUT or INOUT
        int paramMode = JavaMapperDefs.IN;
        // Stored modes 0, 1 and 2 become IN, OUT and INOUT. Any other value stays IN.
        switch(javaMethod.javaParamModes[i]) {
        case 0:
          paramMode = JavaMapperDefs.IN;
          break;
        case 1:
          paramMode = JavaMapperDefs.OUT;
          break;
        case 2:
          paramMode = JavaMapperDefs.INOUT;
          break;
        }
        javaMethod.javaParamNames[i] = _repository._mapper.mapIdentifier((String)_paramNames.elementAt(i));
        javaMethod.javaParamTypeNames[i] = 
          _repository._mapper.map(javaMethod.javaParamTypes[i],
                                  paramMode,
                                  _repository);
        // A null mapping for a native type is reported and replaced with "???". For any other
        // kind it is an internal error.
        if (javaMethod.javaParamTypeNames[i] == null) {
          if (javaMethod.javaParamTypes[i].kind() == Node.NATIVE) {
            NativeNode nn = (NativeNode)javaMethod.javaParamTypes[i];
            // The report names the operation, its container, the parameter index and the native
            // type.
            _repository._ER.error("Comp.BE.JAVA.unknownNativeHolder", new Object[] {_beName, c._beFullName, new Integer(i), nn._fullName});
            javaMethod.javaParamTypeNames[i] = "???";
          } else {
            _repository._ER.internalError("JOperationNode.finish(): non-native type for param " + i + " unresolvable");
          }
        }
        // In and inout parameters of value or value box type are listed for copying. An inout parameter p is
        // copied through its holder as "p.value".
        if ((paramMode == JavaMapperDefs.IN || paramMode == JavaMapperDefs.INOUT) &&
            (javaMethod.javaParamTypes[i].kind() == Node.VALUE ||
             javaMethod.javaParamTypes[i].kind() == Node.VALUEBOX)) {
          javaMethod.javaCopyValues = true;
          valueTypes.addElement(javaMethod.javaParamTypes[i]);
          if (paramMode == JavaMapperDefs.IN)
            valueNames.addElement(javaMethod.javaParamNames[i]);
          else
            valueNames.addElement(javaMethod.javaParamNames[i] + ".value");
        }
      }
      // Both arrays are rebuilt even when empty, so a method with parameters but no value
      // parameters gets new zero-length arrays.
      javaMethod.javaValueTypes = new Type[valueTypes.size()];
      valueTypes.copyInto(javaMethod.javaValueTypes);
      javaMethod.javaValueNames = new String[valueTypes.size()];
      valueNames.copyInto(javaMethod.javaValueNames);
    }
    // Compares by identity with the repository's shared void primitive.
    javaMethod.hasReturnValue = _result != _repository.getPrimitive(PrimitiveNode.VOID);
    javaMethod.resultType = _result;
    javaMethod.javaResultType = _repository._mapper.map(_result, JavaMapperDefs.RESULT, _repository);
    // The wire name is the IDL _name, unlike javaName and javaCorbaName.
    javaMethod.javaWireName = _name;
    javaMethod.containerAbstract = c._abstract;
    // Only a non-abstract container is recorded here; operations of abstract interfaces wait for
    // setConcreteContainer.
    if (!c._abstract)
      javaMethod.concreteContainer = c;
    return true;
  }

  /**
   * finish must have run first, because javaMethod is dereferenced. A container already set is
   * never replaced.
   */
  public void setConcreteContainer(ContainerNode c) {
    if (javaMethod.concreteContainer == null)
      javaMethod.concreteContainer = c;
  }

}
