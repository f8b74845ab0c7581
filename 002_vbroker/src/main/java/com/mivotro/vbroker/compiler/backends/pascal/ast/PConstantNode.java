/*
 * Maps a constant onto Pascal: finish, run once, derives the scope and qualified name, registers
 * its own scope and its type's scope with the container, takes the type's full name, renders the
 * value as a Pascal literal through the type, and marks the constant inlined when its container is
 * inheritable. The node owns no write buffers.
 */
package com.mivotro.vbroker.compiler.backends.pascal.ast;

import com.mivotro.vbroker.compiler.ast.ConstantNode;

public final class PConstantNode extends ConstantNode implements PascalMapperDefs, PascalBufferMgr
{
   public transient String pascalName;
   public transient String pascalFullName;
   public transient boolean pascalInlined;
   public transient String pascalScope;

   public transient PType pascalType;
   public transient String pascalTypeName;

   public transient String pascalValue;

   // flags of what is still to be written
   public transient boolean[] pascalUnwritten = {true, true, true, true};

   public transient boolean pascalFinished = false;

   public boolean finish(int recursionDepth)
   {
      if (!pascalFinished)
      {
         super.finish(recursionDepth);

         pascalScope = ((PascalMapper)_repository._mapper).mapPackage(_container);
         ((PContainerNode)_container).addToInterfaceUnitsUsedTables(pascalScope);
         pascalName = _beFullName;
         pascalFullName = PascalMapper.genIfaceModuleQualifiedName(pascalScope, pascalName);

         pascalType = (PType)  _type;
         pascalTypeName = pascalType.getTypeFullName();
         ((PContainerNode)_container).addToCFileUnitsUsedTables(pascalType.getScope());

         // The literal text comes from the constant's type, so the same _value renders differently
         // per PType implementation.
         pascalValue = pascalType.toLiteral(_value);

         // Constants of inheritable containers are inlined
         pascalInlined = _container.isInheritable();

         pascalFinished = true;
      }
      return true;
   }

   // PascalBufferMgr interface implementation:
   public boolean hasWriteBufferGroup(int pass, int bufGroup)
   {
      // No write buffers belong to a constant.
      return false;
   }

   public Object getWriteBuffer(int pass, int buffer)
   {
      return null;
   }
}
