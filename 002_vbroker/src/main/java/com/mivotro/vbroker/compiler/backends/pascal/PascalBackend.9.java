package com.mivotro.vbroker.compiler.backends.pascal;
import com.mivotro.vbroker.compiler.ast.ContainedNode;
import com.mivotro.vbroker.compiler.ast.Type;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PAttributeNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PExceptionNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PInterfaceNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PMethod;
import com.mivotro.vbroker.compiler.backends.pascal.ast.POperationNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PStructNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PUnionNode;
import java.util.Date;

public final class PascalBackend extends PascalBase
{
   private int _pass;
   // ----------------------
   // write methods
   // ----------------------

   private final void writeMethod(
      POperationNode operationNode,
      int mode)
   {
      int indentAmount = -1;

      switch (mode)
      {
         case 11:
         case 31:
         case 81:
            indentAmount = 2;
            break;

         case 33:
         case 55:
         case 56:
         case 71:
         case 72:
         case 82:
            indentAmount = 1;
            break;

         case 83:
            break;

         default:
            _ER.internalError(
               "invalid mode " +
               mode +
               " passed to writeMethod(POperationNode)"
            );
      }

      if (indentAmount > -1)
      {
         indent(indentAmount);
         writeIdlSectionComment(operationNode);
         indent(-1 * indentAmount);

         writeMethod(operationNode.pascalMethod, mode);
      }
   }

   // Pascal keyword that opens the method declaration
   private String writeMethodTypeText(PMethod pmethod)
   {
      return (pmethod.hasReturnValue) ? "function  " : "procedure ";
   }

   private final void writeMethods(
      PExceptionNode node,
      int mode)
   {
      PAttributeNode[] members = node.pascalMembers;

      node.componentBuffers.reset(this._pass);

      if (members != null)
         for (int i = 0, n = members.length; i < n; ++i)
         {
            usePascalPropertyMethodsBuffer(this._pass, node);
            writeMethod(members[i], mode);
            usePascalPropertiesBuffer(this._pass, node);
            writeProperty(members[i], mode);
            usePascalExceptionFieldsBuffer(this._pass, node);
            writePropertyField(members[i], mode);
         }
   }

   private final void writeMethods(
      PInterfaceNode node,
      int mode)
   {
      ContainedNode[] methods = node._beMethods;
      ContainedNode   methodNode;

      if (methods != null)
         for (int i = 0, n = methods.length; i < n; ++i)
         {
            methodNode = methods[i];
            switch (methodNode._kind)
            {
               case 7:   // operation
                  usePascalInterfaceMethodsBuffer(this._pass, node);
                  writeMethod((POperationNode) methods[i], mode);
                  break;
               case 2:   // attribute
                  if (mode == 55)
                     usePascalInterfaceMethodsBuffer(this._pass, node);
                  else
                     usePascalPropertyMethodsBuffer(this._pass, node);

                  writeMethod((PAttributeNode) methods[i], mode);
                  usePascalPropertiesBuffer(this._pass, node);
                  writeProperty((PAttributeNode) methods[i], mode);
                  break;

               default:
                  _ER.internalError(
                     "invalid kind " +
                     methods[i]._kind +
                     " passed to writeMethods (PInterfaceNode, int)"
                  );
                  break;
            }
         }
   }

   private final void writeMethods(
      PStructNode node,
      int mode)
   {
      PAttributeNode[] members = node.pascalMembers;

      node.componentBuffers.reset(this._pass);

      if (members != null)
         for (int i = 0, n = members.length; i < n; ++i)
         {
            usePascalPropertyMethodsBuffer(this._pass, node);
            writeMethod(members[i], mode);
            usePascalPropertiesBuffer(this._pass, node);
            writeProperty(members[i], mode);
         }
   }

   private final void writeMethods(
      PUnionNode node,
      int mode)
   {
      PAttributeNode[] members = node.pascalMembers;

      node.componentBuffers.reset(this._pass);

      if (members != null)
         for (int i = 0, n = members.length; i < n; ++i)
         {
            usePascalPropertyMethodsBuffer(this._pass, node);
            writeMethod(members[i], mode);
            usePascalPropertiesBuffer(this._pass, node);
            writeProperty(members[i], mode);
         }
   }

   private final void writePreambleComments(
      int mode,
      String idlFileName)
   {
      Date date = new Date();

      newLine(mode);
      writeIdlFixedComment(mode, "This file was generated on " + date.toGMTString() + " by version " + "03.03.03.C1.A2");
      writeIdlFixedComment(mode, "of the Mivotro VisiBroker idl2pas CORBA IDL compiler.");
      newLine(mode);
      writeIdlFixedComment(mode, "Please do not edit the contents of this file. You should instead edit and");

      // long file names go on a line of their own
      if (idlFileName.length() > 17)
      {
         writeIdlFixedComment(mode, "recompile the original IDL which was located in the file");
         writeIdlFixedComment(mode, idlFileName + ".");
      }
      else
         writeIdlFixedComment(mode, "recompile the original IDL which was located in the file " + idlFileName + ".");
   }

   private final void writePreambleImplComments(
      int mode,
      String idlFileName)
   {
      Date date = new Date();

      newLine(mode);
      writeIdlFixedComment(mode, "This file was generated on " + date.toGMTString() + " by version " + "03.03.03.C1.A2");
      writeIdlFixedComment(mode, "of the Mivotro VisiBroker idl2pas CORBA IDL compiler.");
      newLine(mode);
   }

   private final void writeProperty(
      final PAttributeNode attributeNode,
      int mode)
   {
      switch (mode)
      {
         case 81:
         case 11:
         case 31:
            indent(2);
            print("property  " +
                  attributeNode.pascalName +
                  " : " +
                  writeReturnText(attributeNode.pascalGetMethod, mode) +
                  " read " +
                  attributeNode.pascalGetMethod.pascalName);
            if (!attributeNode._readOnly)
               add(" write " +
                   attributeNode.pascalSetMethod.pascalName);
            addln(";");
            indent(-2);
            break;

         case 34:
            indent(2);
            println(attributeNode.pascalName +
                    " : " + writeReturnText(attributeNode.pascalGetMethod, mode) +
                    ";");
            indent(-2);
            break;

         case 82:
            print(attributeNode.pascalName +
                  " : " +
                  writeReturnText(attributeNode.pascalGetMethod, mode) +
                  ";");
            break;

         case 35:
            indent(2);
            print("property  " +
                  attributeNode.pascalName +
                  " : " +
                  writeReturnText(attributeNode.pascalGetMethod, mode) +
                  " read " +
                  attributeNode.pascalGetMethod.pascalName);
            if (!attributeNode._readOnly)
               add(" write " +
                   attributeNode.pascalSetMethod.pascalName);
            addln(";");
            indent(-2);
            break;

         case 33:
         case 36:
         case 53:
         case 54:
         case 55:
         case 71:
         case 72:
         case 83:
            break;

         default:
            _ER.internalError(
               "invalid mode " +
               mode +
               " passed to writeProperty(final PAttributeNode, int)"
            );
      }
   }

   // Writes the field declaration that backs a property
   private final void writePropertyField(
      final PAttributeNode attributeNode,
      int mode)
   {
      switch (mode)
      {
         case 35:
            indent(2);
            println(attributeNode.pascalFieldName +
                    " : " +
                    writeReturnText(attributeNode.pascalGetMethod, mode) +
                    ";");
            indent(-2);
            break;

         case 83:
            indent(2);
            println("_" +
                    attributeNode.pascalName +
                    " : " +
                    writeReturnText(attributeNode.pascalGetMethod, mode) +
                    ";");
            indent(-2);
            break;

         case 11:
         case 31:
         case 33:
         case 34:
         case 36:
         case 53:
         case 54:
            break;

         default:
            _ER.internalError(
               "invalid mode " +
               mode +
               " passed to genPropertyField (final PAttributeNode, int)"
            );
            break;
      }
   }

   //================================================================
   private void writeReadElement(PUnionNode node)
   {
      print("else ");

      // a range check needs a begin/end block around the read
      if (needsRangeCheck(node.pascalMemberTypes[node._defaultIndex]))
      {
         println("begin");
      }
      // when there is an associated helper, its Read is invoked instead
      if (node.pascalMemberHelperFullNames[node._defaultIndex] != null)
      {
         add("_Value." +
             node.pascalMemberNames[node._defaultIndex] +
             " := " +
             node.pascalMemberHelperFullNames[node._defaultIndex] +
             ".Read(_Input);");
      }
      else
         add("_Input.Read" +
             node.pascalMemberReadWritePrefixes[node._defaultIndex] +
             "(_Value." +
             node.pascalMemberNames[node._defaultIndex] +
             ");");
      writeReadRangeCheck(node.pascalMemberTypes[node._defaultIndex], "_Value." + node.pascalMemberNames[node._defaultIndex],
                          node.pascalFullName, true, true);

      if (needsRangeCheck(node.pascalMemberTypes[node._defaultIndex]))
      {
         println("end;");
      }
   }

   //================================================================
   private void writeReadElement(PUnionNode node,
                                 int         memberIndex,
                                 int         labelIndex)
   {
      print(node.pascalMemberLabels[memberIndex][labelIndex] + " : ");

      // a range check needs a begin/end block around the read
      if (needsRangeCheck(node.pascalMemberTypes[memberIndex]))
      {
         println("begin");
      }

      // when there is an associated helper, its Read is invoked instead
      if (node.pascalMemberHelperFullNames[memberIndex] != null)
      {
         add("_Value." +
             node.pascalMemberNames[memberIndex] +
             " := " +
             node.pascalMemberHelperFullNames[memberIndex] +
             ".Read(_Input); ");
      }
      else
         add("_Input.Read" +
             node.pascalMemberReadWritePrefixes[memberIndex] +
             "(_Value." +
             node.pascalMemberNames[memberIndex] +
             "); ");
      writeReadRangeCheck(node.pascalMemberTypes[memberIndex], "_Value." + node.pascalMemberNames[memberIndex],
                          node.pascalFullName, true, false);
      newLine();

      if (needsRangeCheck(node.pascalMemberTypes[memberIndex]))
      {
         println("end;");
      }

   }

   //
   // Generates code which raises DATA_CONVERSION when the read value is negative
   //
   private void writeReadRangeCheck(Type type, String string, String contributor)
   {
      writeReadRangeCheck(type, string, contributor, false, true);
   }

   private void writeReadRangeCheck(Type type, String string, String contributor, boolean doNotWriteLineStart, boolean writeNewLine)
   {
      if (needsRangeCheck(type))
      {
         if (!doNotWriteLineStart)
            print("");

         add("if (" +
             string +
             " < 0) then raise DATA_CONVERSION.Create(0, COMPLETED_YES);");

         if (writeNewLine)
            newLine();
         else
            add(" ");
      }
   }

   private String writeReturnText(
      PMethod pmethod,
      int mode)
   {
      String rType = "";

      if (pmethod.hasReturnValue)
         rType = pmethod.pascalResultTypeName;

      return rType;
   }

   private final void writeSecondaryHookMethods(
      PInterfaceNode secondaryNode,
      int mode)
   {
      ContainedNode[] hookMethods = secondaryNode.pascalSecondaryMethods;

      if (hookMethods != null)
         for (int i = 0, n = hookMethods.length; i < n; ++i)
         {
            switch (hookMethods[i]._kind)
            {
               case 2:   // attribute
                  usePascalPropertyMethodsBuffer(this._pass, secondaryNode);
                  writeSecondaryMethods(secondaryNode, (PAttributeNode) hookMethods[i], mode);
                  break;
               case 7:   // operation
                  usePascalInterfacePropertyMethodsBuffer(this._pass, secondaryNode);
                  writeSecondaryMethod(secondaryNode, ((POperationNode) hookMethods[i]).pascalMethod, mode);
                  break;
               default:
                  _ER.internalError(
                     "invalid kind " +
                     hookMethods[i]._kind +
                     " passed to PascalBackend.writeSecondaryHookMethods(PInterfaceNode, int)"
                  );
                  break;
            }
         }
   }

   private void writeSecondaryMethod(
      PInterfaceNode secondaryNode,
      PMethod method,
      int mode)
   {
      switch (mode)
      {
         case 33:
            writeStubImpMethod(secondaryNode, method, 102, mode);
            break;
         case 82:
            writeImplImplMethod(secondaryNode, method, 102, mode);
            break;
         case 71:
            writeSkelImpMethod(secondaryNode, method, 102, mode);
            break;
         case 72:
            writeSkelMarshalMethod(secondaryNode, method, 102, mode);
            break;
         default:
            writeMethod(method, mode);
            break;
      }
   }

   private final void writeSecondaryMethods(
      PInterfaceNode secondaryNode,
      int mode)
   {
      ContainedNode[] secondaries = secondaryNode.pascalSecondaryMethods;
      ContainedNode   methodNode;

      if (secondaries != null)
         for (int i = 0, n = secondaries.length; i < n; ++i)
         {
            methodNode = secondaries[i];
            switch (methodNode._kind)
            {
               case 7:   // operation
                  usePascalInterfaceMethodsBuffer(this._pass, secondaryNode);
                  writeSecondaryMethod(secondaryNode, ((POperationNode) secondaries[i]).pascalMethod, mode);
                  break;
               case 2:   // attribute
                  if (mode == 55)
                     usePascalInterfaceMethodsBuffer(this._pass, secondaryNode);
                  else
                     usePascalPropertyMethodsBuffer(this._pass, secondaryNode);

                  writeSecondaryMethods(secondaryNode, (PAttributeNode) secondaries[i], mode);
                  usePascalPropertiesBuffer(this._pass, secondaryNode);
                  writeSecondaryProperty(secondaryNode, (PAttributeNode) secondaries[i], mode);
                  break;
               default:
                  _ER.internalError(
                     "invalid kind " +
                     secondaries[i]._kind +
                     " passed to PascalBackend.genSecondaryMethods (PInterfacesNode, PInterfaceNode, int)"
                  );
                  break;
            }
         }
   }

   private final void writeSecondaryMethods(
      PInterfaceNode secondaryNode,
      PAttributeNode attributeNode,
      int mode)
   {
      if (mode != 33)
         writeMethod(attributeNode, mode);
      else
      {
         writeSecondaryMethod(secondaryNode, attributeNode.pascalGetMethod, mode);
         if (!attributeNode._readOnly)
         {
            newLine();
            writeSecondaryMethod(secondaryNode, attributeNode.pascalSetMethod, mode);
         }
      }
   }

   private final void writeSecondaryProperty(
      PInterfaceNode secondaryNode,
      PAttributeNode attributeNode,
      int mode)
   {
      if (mode != 33)
         writeProperty(attributeNode, mode);
   }

   private void writeSkelImpMethod(
      PInterfaceNode primaryNode,
      PMethod methodNode,
      int embedType,
      int mode)
   {
      PInterfaceNode contributor = (PInterfaceNode) methodNode.node._container;

      newLine();
      print(writeMethodTypeText(methodNode));

      // 101 qualifies with the declaring interface's skeleton, 102 with the primary node's
      switch (embedType)
      {
         case 101:
            add(contributor.pascalSkeletonName);
            break;
         case 102:
            add(primaryNode.pascalSkeletonName);
            break;
         default:
            break;
      }

      add("." + methodNode.pascalName + " ");

      if (methodNode.pascalParamNames.length > 0)
      {
         add("(");

         int horizPos = horizPos();

         for (int i = 0; i < methodNode.pascalParamTypeNames.length; i++)
         {
            add(" " +
                methodNode.pascalParamDirections[i] + " " +
                methodNode.pascalParamNames[i] + " : " +
                methodNode.pascalParamTypeNames[i]);
            if (i < methodNode.pascalParamTypeNames.length - 1)
            {
               add(";");
               newLine();
               indentTo(horizPos);
            }
         }
         add(")");
      }
      if (methodNode.hasReturnValue)
         add(": " + writeReturnText(methodNode, mode));

      addln(";");
      println("begin");
      indent(1);

      if (methodNode.hasReturnValue)
         print("Result := ");
      else
         print("");
      add("FImplementation." + methodNode.pascalName);

      if (methodNode.pascalParamNames.length > 0)
      {
         add("(");

         int horizPos = horizPos();

         for (int i = 0; i < methodNode.pascalParamTypeNames.length; i++)
         {
            add(" " + methodNode.pascalParamNames[i]);
            if (i < methodNode.pascalParamTypeNames.length - 1)
            {
               add(",");
               newLine();
               indentTo(horizPos);
            }
         }
         add(")");
      }

      addln(";");

      indent(-1);
      println("end;");
   }

   private void writeSkelInheritance(
      PInterfaceNode pinterface)
   {
      add("(");
      if (pinterface.pascalBases.length == 0)
         add("CORBA.TCorbaObject");
      else
         if (pinterface.pascalBases.length == 1)
            add("CORBA.TCorbaObject");
         else
            add(((PInterfaceNode) pinterface._bases.elementAt(0)).pascalSkeletonFullName);

      add(", " + pinterface.pascalFullName);
      addln(")");
   }

}
