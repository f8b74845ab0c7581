/*
 * Builds, in finish, the JMethod descriptors for an attribute's getter and, unless the attribute
 * is read-only, its setter. Both draw the container's names, style and operations names from the
 * containing inheritable node and map types through the repository's mapper. setConcreteContainer
 * later fills the concrete container that finish leaves unset for abstract containers, so it must
 * be called only after finish.
 */
package com.mivotro.vbroker.compiler.backends.java.ast;

import com.mivotro.vbroker.compiler.ast.AttributeNode;
import com.mivotro.vbroker.compiler.ast.ContainerNode;
import com.mivotro.vbroker.compiler.ast.InheritableNode;
import com.mivotro.vbroker.compiler.ast.Node;
import com.mivotro.vbroker.compiler.ast.OperationNode;
import com.mivotro.vbroker.compiler.ast.PrimitiveNode;
import com.mivotro.vbroker.compiler.ast.Type;

public final class JAttributeNode extends AttributeNode implements JavaMapperDefs
{
    // Attached entities
    public transient JMethod                 javaGetMethod;
    public transient JMethod                 javaSetMethod;

    public boolean finish (int Pass)
    {
        super.finish(Pass);

        // Retrieve configuration into convenience variables
        InheritableNode n = (InheritableNode)_container;
        // Style 0 applies to IDL-entity containers and names the getter and setter after _beName;
        // style 1 uses _accessorName and _mutatorName instead.
        int style = ((n._idlEntity) ? 0 : 1);
        // The accessors' operation names on the wire.
        _beGetWireName = "_get_" + _name;
        // For an attribute named count the wire names are _get_count and _set_count.
        _beSetWireName = "_set_" + _name;

        javaGetMethod = new JMethod();

        // Setup get method
        {
            javaGetMethod.node = this;
            javaGetMethod.style = style;
            javaGetMethod.javaName = (style == 0) ? _beName : _accessorName;
            javaGetMethod.javaCorbaName = _beName;
            javaGetMethod.javaContainerName = n._beName;
            javaGetMethod.javaFullContainerName = n._beFullName;
            javaGetMethod.javaCopyValues = false;
            // Only interface containers (Node.INTERFACE) are cast to JInterfaceNode for operations names. For other
            // containers those fields stay unset.
            if (n._kind == Node.INTERFACE)
            {
                javaGetMethod.javaFullContainerOpName = ((JInterfaceNode)n).javaFullOperationsName;
                javaGetMethod.javaFullContainerOWOpName = ((JInterfaceNode)n).javaFullOWOperationsName;
            }
            javaGetMethod.hasReturnValue = true;
            javaGetMethod.resultType = _type;
            javaGetMethod.javaResultType = (_repository._mapper.map(_type, _repository));
            javaGetMethod.javaWireName = _beGetWireName;

            // Not all containers are concrete
            javaGetMethod.containerAbstract = n._abstract;
            // For an abstract container this stays null until setConcreteContainer supplies one.
            if (! n._abstract)
                javaGetMethod.concreteContainer = n;
        }

        // Setup set method if applicable
        if (! _readOnly)
        {
            // javaSetMethod stays null for read-only attributes, which is why setConcreteContainer
            // checks _readOnly before touching it.
            javaSetMethod = new JMethod();
            javaSetMethod.node = this;
            javaSetMethod.style = style;
            javaSetMethod.javaName = (style == 0) ? _beName : _mutatorName;
            javaSetMethod.javaCorbaName = _beName;
            javaSetMethod.javaContainerName = n._beName;
            javaSetMethod.javaFullContainerName = n._beFullName;
            if (n._kind == Node.INTERFACE)
            {
                javaSetMethod.javaFullContainerOpName = ((JInterfaceNode)n).javaFullOperationsName;
                javaSetMethod.javaFullContainerOWOpName = ((JInterfaceNode)n).javaFullOWOperationsName;
            }
            javaSetMethod.hasReturnValue = false;
            // The setter's result type is the repository's void primitive, mapped the same way as
            // any other type.
            javaSetMethod.resultType = _repository.getPrimitive(PrimitiveNode.VOID);
            javaSetMethod.javaResultType = _repository._mapper.map(javaSetMethod.resultType, _repository);
            javaSetMethod.javaWireName = _beSetWireName;
            javaSetMethod.javaParamTypes = new Type[]{_type};
            // The parameter type is mapped in ACCESSOR mode, which can differ from the plain
            // mapping used for the getter's result type.
            javaSetMethod.javaParamTypeNames = new String[]{_repository._mapper.map(_type, JavaMapperDefs.ACCESSOR, _repository)};
            javaSetMethod.javaParamNames = new String[]{_repository._mapper.mapIdentifier(_name)};
            javaSetMethod.javaParamModes = new int[]{OperationNode.PARAM_IN.intValue()};
            // Only for value and value box types do the value arrays get filled, and they then share
            // the parameter arrays.
            javaSetMethod.javaCopyValues = ((_type.kind() == Node.VALUE) || _type.kind() == Node.VALUEBOX);
            if (javaSetMethod.javaCopyValues)
            {
                javaSetMethod.javaValueTypes = javaSetMethod.javaParamTypes;
                javaSetMethod.javaValueNames = javaSetMethod.javaParamNames;
            }

            // Not all containers are concrete
            javaSetMethod.containerAbstract = n._abstract;
            if (! n._abstract)
                javaSetMethod.concreteContainer = n;
        }

        return true;
    }

    /**
     * Only the first call after finish takes effect; later calls leave an existing concrete
     * container unchanged. javaGetMethod must already exist, so finish must have run.
     */
    public void setConcreteContainer (ContainerNode n)
    {
        if (javaGetMethod.concreteContainer == null)
        {
            javaGetMethod.concreteContainer = n;
            if (! _readOnly)
                javaSetMethod.concreteContainer = n;
        }
    }
    
}
