/*
 * Maps an enumeration onto Pascal names. finish, run once, derives the scope, qualified name and
 * helper names, registers the scope with the container, and maps every member name through the
 * repository mapper. The PType getters return these names, with null for the read/write prefix and
 * type-code name, and the node owns no write buffers.
 */
package com.mivotro.vbroker.compiler.backends.pascal.ast;

import com.mivotro.vbroker.compiler.ast.EnumNode;

import java.util.Vector;

public final class PEnumNode extends EnumNode implements PType, PascalBufferMgr
{
   public transient String pascalScope;
   public transient String pascalName;
   public transient String pascalFullName;
   public transient String pascalHelperName;
   public transient String pascalHelperFullName;
   public transient String[] pascalMemberNames;
   public transient Vector   pascalListOfAnymembers;

   // flags of what is still to be written
   public transient boolean[] pascalUnwritten = {true, true, true, true};

   public transient boolean pascalFinished = false;

   public boolean finish(int recursionDepth)
   {
      if (!pascalFinished)
      {
         super.finish(recursionDepth);
         this.pascalScope = ((PascalMapper)_repository._mapper).mapPackage(_container);
         ((PContainerNode)_container).addToInterfaceUnitsUsedTables(this.pascalScope);
         this.pascalName = _beFullName;
         this.pascalFullName = PascalMapper.genIfaceModuleQualifiedName(this.pascalScope, this.pascalName);
         this.pascalHelperName = PascalMapper.genHelperName(pascalName);
         this.pascalHelperFullName = PascalMapper.genClientModuleQualifiedName(pascalScope, pascalHelperName);

         // pascalMemberNames keeps the order of _memberNames, so index i names the same member in
         // both; an enum with no members gets an empty array.
         this.pascalMemberNames = new String[_memberNames.size()];
         int memberCount = pascalMemberNames.length;
         for (int i = 0; i < memberCount; i++)
         {
            // Each element of _memberNames is cast to String, so the vector must hold only
            // strings.
            pascalMemberNames[i] = _repository._mapper.mapIdentifier((String) _memberNames.elementAt(i));
         }

         pascalFinished = true;
      }

      return true;
   }

   // Pascal mapper interface
   public String getHelperFullName()
   {
      return pascalHelperFullName;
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
      // The type-code helper is the same name as the marshalling helper.
      return pascalHelperFullName;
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
      return false;
   }

   public Object getWriteBuffer(int pass, int buffer)
   {
      return null;
   }
}
