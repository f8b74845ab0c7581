/*
 * Turns an IDL operation node into a PMethod descriptor for the Pascal back end. finish, guarded
 * to run once, calls the base finish and then copies names, contexts, exceptions, the oneway flag,
 * parameters and the result into the descriptor, deriving per-parameter type names, read/write
 * prefixes, helper names and directions from each PType. Along the way it asks the enclosing
 * container, which must be a PContainerNode, to add the scope of each parameter and result type to
 * its unit tables, so the container must have created them already. The node holds no write
 * buffers of its own.
 */
package com.mivotro.vbroker.compiler.backends.pascal.ast;

import com.mivotro.vbroker.compiler.ast.ContainedNode;
import com.mivotro.vbroker.compiler.ast.InheritableNode;
import com.mivotro.vbroker.compiler.ast.OperationNode;

public final class POperationNode extends OperationNode implements PascalMapperDefs, PascalBufferMgr {

    /**
     * Built by finish; null until then.
     */
    public transient PMethod pascalMethod;
    public transient boolean [] pascalUnwritten = { true, true, true, true };
    public transient boolean pascalFinished = false;

    public boolean finish(int phase) {

        if(pascalFinished)
            return true;

        super.finish(phase);

        pascalMethod = new PMethod();
        pascalMethod.node = this;
        pascalMethod.pascalName = _beName;
        // Wire name, impl name and Pascal name all equal the mapped back-end name; only the
        // skeleton marshal name is derived from it.
        pascalMethod.pascalWireName = pascalMethod.pascalName;

        pascalMethod.pascalSkeletonMarshalName = PascalMapper.genSkeletonMarshalName(pascalMethod.pascalName);
        pascalMethod.pascalImplName = pascalMethod.pascalName;

        // name of the interface (scope) that this method belongs to.
        pascalMethod.pascalDefinedInName = ((ContainedNode)_container)._beName;

        // Contexts and exceptions are copied only when present, so for an operation without them
        // these PMethod fields are not set here. copyInto throws ArrayStoreException if an element
        // does not fit the array type, so the exceptions must be PExceptionNode objects.
        if(_contexts.size() > 0) {
            pascalMethod.pascalContexts = new String[_contexts.size()];
            _contexts.copyInto(pascalMethod.pascalContexts);
        }

        pascalMethod.oneway = _oneWay;

        if(_exceptions.size() > 0) {
            pascalMethod.pascalExceptions = new PExceptionNode[_exceptions.size()];
            _exceptions.copyInto(pascalMethod.pascalExceptions);
        }

        // The container must also be an InheritableNode for this cast, besides a ContainedNode and
        // a PContainerNode.
        pascalMethod.containerAbstract = ((InheritableNode)_container)._abstract;

        if(_paramTypes.size() > 0) {

            // Load parallel vectors of name, mode and type names
            pascalMethod.pascalParamTypes = new PType[_paramTypes.size()];
            _paramTypes.copyInto(pascalMethod.pascalParamTypes);

            pascalMethod.pascalParamNames = new String[pascalMethod.pascalParamTypes.length];
            pascalMethod.pascalParamTypeNames = new String[pascalMethod.pascalParamTypes.length];
            pascalMethod.pascalParamModes = new int[pascalMethod.pascalParamTypes.length];
            pascalMethod.pascalParamReadWritePrefixes = new String[pascalMethod.pascalParamTypes.length];
            pascalMethod.pascalParamHelperNames = new String[pascalMethod.pascalParamTypes.length];
            pascalMethod.pascalParamHelperFullNames = new String[pascalMethod.pascalParamTypes.length];
            pascalMethod.pascalParamDirections = new String[pascalMethod.pascalParamTypes.length];

            int flag = 0;
            // Index i means the same parameter in every array; _paramNames and _paramModes must
            // have at least as many entries as _paramTypes.
            for(int i = 0; i < pascalMethod.pascalParamTypes.length; i++) {
                // Modes are stored as Byte values; the mode alone decides the direction string
                // given by setParamDirection.
                pascalMethod.pascalParamModes[i] = ((Byte)_paramModes.elementAt(i)).intValue();
                switch(pascalMethod.pascalParamModes[i]) {
                    case 0 : flag = 1; break;
                    case 1 : flag = 2; break;
                    case 2 : flag = 3; break;
                }

                // set type name
                pascalMethod.pascalParamTypeNames[i] = pascalMethod.pascalParamTypes[i].getTypeFullName();
                pascalMethod.pascalParamReadWritePrefixes[i] = pascalMethod.pascalParamTypes[i].getReadWritePrefix();
                pascalMethod.pascalParamHelperFullNames[i] = pascalMethod.pascalParamTypes[i].getHelperFullName();
                // The helper name is simply a copy of the full helper name.
                pascalMethod.pascalParamHelperNames[i] = pascalMethod.pascalParamHelperFullNames[i];
                // Param name
                pascalMethod.pascalParamNames[i] = _repository._mapper.mapIdentifier((String)_paramNames.elementAt(i));

                // Param modes
                pascalMethod.pascalParamDirections[i] = PMethod.setParamDirection(pascalMethod.pascalParamModes[i]);

                // Import type unit
                ((PContainerNode)_container).addToCFileUnitsUsedTables(
                    pascalMethod.pascalParamTypes[i].getScope());
            }
        }

        // Return type
        pascalMethod.hasReturnValue = (_result != _repository.getPrimitive(1));
        // hasReturnValue is false only when the result is, by reference, the object the repository
        // returns for primitive 1; any other result must be a PType for this cast.
        if (pascalMethod.hasReturnValue) {
            pascalMethod.pascalResultType = (PType)_result;
            pascalMethod.pascalResultTypeName = pascalMethod.pascalResultType.getTypeFullName();
            pascalMethod.pascalReturnReadWritePrefix = pascalMethod.pascalResultType.getReadWritePrefix();
            pascalMethod.pascalReturnHelperFullName = pascalMethod.pascalResultType.getHelperFullName();
            pascalMethod.pascalReturnHelperName = pascalMethod.pascalReturnHelperFullName;

            // Import types unit
            ((PContainerNode)_container).addToCFileUnitsUsedTables(
                    pascalMethod.pascalResultType.getScope());
        }

        // Set last, so a repeat call skips rebuilding the descriptor and re-adding units.
        pascalFinished = true;

        return true;
    }

    /**
     * Operations hold no buffers: this always returns null, and hasWriteBufferGroup reports no
     * group.
     */
    public Object getWriteBuffer(int pass, int buffer) {
        return null;
    }

    public boolean hasWriteBufferGroup(int pass, int bufGroup) {
        return false;
    }
}
