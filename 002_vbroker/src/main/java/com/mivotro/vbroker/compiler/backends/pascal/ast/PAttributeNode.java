/*
 * Turns an interface attribute into the Pascal method descriptions used to generate its accessors.
 * finish, run once, maps the scope and name, registers the attribute's scope and its type's scope
 * with the container, then builds a getter PMethod and, unless the attribute is read-only, a
 * setter PMethod. Array and sequence attribute types are wrapped in a freshly finished anonymous
 * PAliasNode, which the getter returns and the setter takes as its single parameter, so both
 * accessors see one type object. The PType getters only answer scope and full name; the rest
 * return null.
 */
package com.mivotro.vbroker.compiler.backends.pascal.ast;

import com.mivotro.vbroker.compiler.ast.AttributeNode;
import com.mivotro.vbroker.compiler.ast.ContainedNode;
import com.mivotro.vbroker.compiler.ast.InheritableNode;
import com.mivotro.vbroker.compiler.ast.Node;
import com.mivotro.vbroker.compiler.ast.OperationNode;

import java.util.Vector;

public final class PAttributeNode extends AttributeNode implements PascalMapperDefs, PType, PascalBufferMgr
{
   public transient String pascalScope;
   public transient String pascalName;
   public transient String pascalFullName;
   public transient String pascalFieldName;
   public transient PType pascalType;

   public transient boolean pascalIsAnonymousAlias;

   public transient PMethod pascalGetMethod;
   public transient PMethod pascalSetMethod;

   public transient Vector pascalListOfAnymembers;

   public transient boolean pascalFinished = false;
   
   public boolean finish(int recursionDepth)
   {
      if (!pascalFinished)
      {
         super.finish(recursionDepth);

         this.pascalScope = ((PascalMapper)_repository._mapper).mapPackage(_container);
         ((PContainerNode)_container).addToInterfaceUnitsUsedTables(pascalScope);
         this.pascalName = _beName;
         this.pascalFullName = PascalMapper.genIfaceModuleQualifiedName(this.pascalScope, this.pascalName);

         pascalType = (PType) _type;      
         ((PContainerNode)_container).addToCFileUnitsUsedTables(pascalType.getScope());

         // Get method
         pascalGetMethod               = new PMethod();
         pascalGetMethod.node          = this;
         pascalGetMethod.pascalName          = PascalMapper.genGetMethodName(this.pascalName);
         // The getter's full name uses the one-argument qualifier with the generated method name
         // alone, not the attribute's scope.
         pascalGetMethod.pascalFullName      = PascalMapper.genIfaceModuleQualifiedName(pascalGetMethod.pascalName);
         pascalGetMethod.pascalSkeletonMarshalName = PascalMapper.genSkeletonMarshalName(pascalGetMethod.pascalName);

         pascalGetMethod.pascalImplName      = pascalGetMethod.pascalName;
      
         pascalGetMethod.hasReturnValue   = true;
      
         // An array or sequence attribute gets an anonymous alias as the return type
         if ( (pascalType.kind() == Node.ARRAY) || (pascalType.kind() == Node.SEQUENCE) )
         {
            // The alias copies the repository, the type and the backend names so its own finish
            // can derive its type and helper names; finishing it here, before the result names
            // below are read from it, lets getTypeFullName and getHelperFullName return those
            // computed names.
            PAliasNode param = new PAliasNode();
            param._repository = this._repository;
            param._container = null;
            param._type = this.pascalType;
            param._beName = this._beName;
            param._beFullName = this._beFullName;
            param.finish(0);
            pascalGetMethod.pascalResultType               = param;
            pascalGetMethod.pascalReturnIsAnonymousAlias   = true;
         }
         else
         {
            pascalGetMethod.pascalResultType               = pascalType;
            pascalGetMethod.pascalReturnIsAnonymousAlias   = false;
         }

         // The container is expected to be both a ContainedNode and an InheritableNode; these
         // casts throw ClassCastException otherwise.
         pascalGetMethod.pascalDefinedInName             = ((ContainedNode)_container)._beName;
         pascalGetMethod.pascalWireName                 = _beGetWireName;
         pascalGetMethod.containerAbstract               = ((InheritableNode)_container)._abstract;
         // Taken from the result type, which is the anonymous alias for arrays and sequences.
         pascalGetMethod.pascalResultTypeName            = pascalGetMethod.pascalResultType.getTypeFullName();
         pascalGetMethod.pascalReturnReadWritePrefix     = pascalGetMethod.pascalResultType.getReadWritePrefix();
         pascalGetMethod.pascalReturnHelperName          = pascalGetMethod.pascalResultType.getHelperFullName();
         // Both return helper fields hold the same string.
         pascalGetMethod.pascalReturnHelperFullName      = pascalGetMethod.pascalReturnHelperName;

         // For a read-only attribute no setter is built, so pascalSetMethod keeps whatever it
         // held, null by default.
         if (!_readOnly)
         {
            pascalSetMethod               = new PMethod();
            pascalSetMethod.node          = this;
            pascalSetMethod.pascalName          = PascalMapper.genSetMethodName(this.pascalName);
            // Unlike the getter, the setter's full name is left unqualified and equal to its bare
            // name.
            pascalSetMethod.pascalFullName      = pascalSetMethod.pascalName;
            pascalSetMethod.pascalSkeletonMarshalName = PascalMapper.genSkeletonMarshalName(pascalSetMethod.pascalName);

            pascalSetMethod.pascalImplName   = pascalSetMethod.pascalName;
            pascalSetMethod.pascalCorbaName      = pascalName;            
            pascalSetMethod.pascalDefinedInName = pascalGetMethod.pascalDefinedInName;
            pascalSetMethod.pascalWireName       = _beSetWireName;
            
            pascalSetMethod.containerAbstract   = pascalGetMethod.containerAbstract;
            pascalSetMethod.hasReturnValue = false;
            // The setter has no return value; its result type is the repository's primitive at
            // index 1, mapped to a Pascal name with mapFull.
            pascalSetMethod.pascalResultType = (PType)_repository.getPrimitive(1);
            
            pascalSetMethod.pascalResultTypeName = ((PascalMapper)_repository._mapper).mapFull(pascalSetMethod.pascalResultType);
           
            // Parameter names          
            pascalSetMethod.pascalParamNames = new String[] { _repository._mapper.mapIdentifier(_name) };
            // Parameter types
            if ( (pascalType.kind() == Node.ARRAY) || (pascalType.kind() == Node.SEQUENCE) )
            {
               // Reusing the getter's result alias means the setter parameter and the getter
               // result share one PAliasNode instance rather than two.
               pascalSetMethod.pascalParamTypes = new PType[] { pascalGetMethod.pascalResultType };
               pascalSetMethod.pascalParamsAreAnonymousAliases = new boolean[] { true };
            }
            else
            {
               pascalSetMethod.pascalParamTypes = new PType[] { pascalType };
               pascalSetMethod.pascalParamsAreAnonymousAliases = new boolean[] { false };
            }
            // Each parameter array below has exactly one entry, and index 0 of every array
            // describes the same parameter, so the arrays must stay parallel and of equal length.
            pascalSetMethod.pascalParamTypeNames = new String[] { pascalSetMethod.pascalParamTypes[0].getTypeFullName() };
            // Parameter read write prefixes
            pascalSetMethod.pascalParamReadWritePrefixes = new String[] { pascalSetMethod.pascalParamTypes[0].getReadWritePrefix() };
            // Parameter helper names
            pascalSetMethod.pascalParamHelperNames = new String[] { pascalSetMethod.pascalParamTypes[0].getHelperFullName() };          
            pascalSetMethod.pascalParamHelperFullNames = new String[] { pascalSetMethod.pascalParamHelperNames[0] };
            // Set method hard wire the parameter to IN mode
            pascalSetMethod.pascalParamModes = new int[] { OperationNode.PARAM_IN.intValue() };
            // Parameter directions
            pascalSetMethod.pascalParamDirections = new String[] { PMethod.setParamDirection(pascalSetMethod.pascalParamModes[0]) };
         }
         
         pascalFinished = true;
      }

      return true;
   }

   // Pascal mapper interface
   public String getHelperFullName()
   {
      // Helper, read/write prefix and type-code queries all return null for an attribute; the
      // per-accessor names live on pascalGetMethod and pascalSetMethod.
      return null;
   }

   public String getReadWritePrefix()
   {
      return null;
   }

   public String getScope()
   {
      return pascalScope;
   }

   public String getTkHelperFullName()
   {
      return null;
   }

   public String getTkName()
   {
      return null;
   }

   public String getTypeFullName()
   {
      return pascalFullName;
   }

   // PascalBufferMgr interface implementation:
   public boolean hasWriteBufferGroup(int pass, int bufGroup)
   {
      // No write buffers belong to an attribute node.
      return false;
   }

   public Object getWriteBuffer(int pass, int buffer)
   {
      return null;
   }
}
