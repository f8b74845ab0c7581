/*
 * Pascal view of an array type that has no names of its own: finish, run once, stores the element
 * type, and every PType getter forwards to that element type, so an array reports its element's
 * helper, scope and type name.
 */
package com.mivotro.vbroker.compiler.backends.pascal.ast;

import com.mivotro.vbroker.compiler.ast.ArrayNode;

public final class PArrayNode extends ArrayNode implements PType, PascalBufferMgr
{
   public transient PType pascalType;
   public transient String pascalName;
   public transient String pascalFullName;
   public transient String pascalTypeName;
   public transient String pascalTypeFullName;
   public transient String pascalDeclaredFullName;
   public transient String pascalReadWritePrefix;
   public transient String pascalHelperName;
   public transient String pascalHelperFullName;
   public transient String pascalMemberTkName;
   public transient String pascalMemberTkHelperName;
   public transient String pascalMemberTkHelperFullName;

   public transient boolean pascalFinished = false;

   public boolean finish(int recursionDepth)
   {
      if (!pascalFinished)
      {
         super.finish(recursionDepth);

         // Every getter below dereferences pascalType, so finish must run before any of them;
         // until then the field is null and a call throws NullPointerException.
         this.pascalType = (PType) _type;

         pascalFinished = true;
      }

      return true;
   }

   // Pascal mapper interface
   public String getHelperFullName()
   {
      // When the element is itself a PArrayNode the call forwards again, one level per nesting.
      return pascalType.getHelperFullName();
   }

   public String getReadWritePrefix()
   {
      return pascalType.getReadWritePrefix();
   }

   public String getScope()
   {
      return pascalType.getScope();
   }

   public String getTkHelperFullName()
   {
      return pascalType.getTkHelperFullName();
   }

   public String getTkName()
   {
      return pascalType.getTkName();
   }

   public String getTypeFullName()
   {
      return pascalType.getTypeFullName();
   }

   // PascalBufferMgr interface implementation:
   public boolean hasWriteBufferGroup(int pass, int bufGroup)
   {
      // No write buffers belong to an array node.
      return false;
   }

   public Object getWriteBuffer(int pass, int buffer)
   {
      return null;
   }
}
