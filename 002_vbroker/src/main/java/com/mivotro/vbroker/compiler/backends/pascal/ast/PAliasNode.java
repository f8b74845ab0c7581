/*
 * Maps a type alias onto Pascal names and records the shape of the array and sequence nesting it
 * wraps. finish runs once, guarded by pascalFinished: it derives the unit scope and qualified
 * names, registers the alias's own scope and its target type's scope with the enclosing container,
 * and fills pascalDimensions from the nested wrappers. The PType getters then hand these
 * precomputed names to the writers, and the node owns no write buffers.
 */
package com.mivotro.vbroker.compiler.backends.pascal.ast;

import com.mivotro.vbroker.compiler.ast.AliasNode;
import com.mivotro.vbroker.compiler.ast.Node;
import com.mivotro.vbroker.compiler.ast.Type;

public final class PAliasNode extends AliasNode implements PType, PascalBufferMgr
{
   public transient String pascalScope;
   public transient String pascalName;
   public transient String pascalFullName;
   public transient String pascalHelperName;
   public transient String pascalHelperFullName;
   public transient String pascalTypeName;
   public transient String pascalTypeFullName;
   public transient String pascalReadWritePrefix;
   public transient String pascalAliasHelperName;
   public transient String pascalAliasHelperFullName;

   public transient PType pascalType;
   public transient boolean isAnonymous = false;
   public transient int[] pascalDimensions;

   // flags of what is still to be written
   public transient boolean[] pascalUnwritten = {true, true, true, true};

   public transient boolean pascalFinished = false;

   public boolean finish(int recursionDepth)
   {
      // Later calls skip all the work and still return true, so the container registrations happen
      // once per node.
      if (!pascalFinished)
      {
         super.finish(recursionDepth);

         this.pascalScope = ((PascalMapper)_repository._mapper).mapPackage(_container);
         ((PContainerNode)_container).addToInterfaceUnitsUsedTables(pascalScope);

         this.pascalName = _beFullName;
         this.pascalFullName = PascalMapper.genIfaceModuleQualifiedName(pascalScope, pascalName);
         this.pascalHelperName = PascalMapper.genHelperName(pascalName);
         this.pascalHelperFullName = PascalMapper.genClientModuleQualifiedName(pascalScope, pascalHelperName);

         // Get the type associated with the alias, which could be a multi-dimensional array:
         pascalType = (PType) _type;
         ((PContainerNode)_container).addToCFileUnitsUsedTables(pascalType.getScope());

         // seqOrArray is declared as the base Type so the loops can step through nodes of both
         // wrapper classes by testing kind().
         Type seqOrArray = pascalType;
         int countDims = 0;
         // The first walk only counts the nested ARRAY / SEQUENCE wrappers so the dimension array
         // can be sized. For example, an array of 3 of a sequence bounded by 5 gives countDims 2.
         while ((seqOrArray.kind() == Node.ARRAY) || (seqOrArray.kind() == Node.SEQUENCE))
         {
            countDims++;
            if (seqOrArray.kind() == Node.ARRAY)
            {
               seqOrArray = ((PArrayNode)seqOrArray).pascalType;
            }
            else
            {
               seqOrArray = ((PSequenceNode)seqOrArray).pascalType;
            }
         }
         pascalDimensions = new int[countDims];
         // The second walk restarts at the alias's own type and records each wrapper's size in
         // nesting order; for the array of 3 of a sequence bounded by 5, pascalDimensions ends up
         // {3, 5}. The innermost element type that stops the walk is not recorded.
         seqOrArray = pascalType;
         for (int i = 0; i < countDims; i++)
         {
            if (seqOrArray.kind() == Node.ARRAY)
            {
               pascalDimensions[i] = ((PArrayNode)seqOrArray)._length;
               seqOrArray = ((PArrayNode)seqOrArray).pascalType;
            }
            else if (seqOrArray.kind() == Node.SEQUENCE)
            {
               pascalDimensions[i] = ((PSequenceNode)seqOrArray)._bound;
               seqOrArray = ((PSequenceNode)seqOrArray).pascalType;
            }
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
      return pascalReadWritePrefix;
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
      // An alias keeps no write buffers of its own, so every pass and group answers false and
      // getWriteBuffer gives null.
      return false;
   }

   public Object getWriteBuffer(int pass, int buffer)
   {
      return null;
   }
}
