package com.mivotro.vbroker.compiler.backends.pascal;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PAliasNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PArrayNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PPrimitiveNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PSequenceNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PType;

/**
 * Emits the Pascal implementation of helper classes for IDL aliases. Each overload writes Insert,
 * Extract, TypeCode, RepositoryId, Read and Write, for an alias of an array, of a sequence, or of
 * any other type.
 */
public final class PascalBackend extends PascalBase {
    private int _pass;

    private final void pascalHelperImplementation(PAliasNode n, PArrayNode node) {

        usePascalUnitImplementationBuffer(_pass, n);
        writeIdlSectionComment(n, "Implementation of Pascal helper class : ", n.pascalHelperFullName,
                "supporting Pascal interface           : ", n.pascalFullName);
        newLine();

        // INSERT
        println("class procedure " + n.pascalHelperName + ".Insert(var _A: CORBA.Any; const _Value : " + n.pascalFullName + ");");
        println("var");
        indent(1);
        println("_Output : CORBA.OutputStream;");
        indent(-1);
        println("begin");
        indent(1);
        println("_Output := ORB.CreateOutputStream;");
        println(n.pascalHelperName + ".Write(_Output, _Value);");
        println("ORB.PutAny(_A, " + n.pascalHelperName + ".TypeCode, _Output);");
        indent(-1);
        println("end;");

        // EXTRACT
        newLine();
        println("class function  " + n.pascalHelperName + ".Extract(const _A : CORBA.Any): " + n.pascalFullName + ";");
        println("var");
        indent(1);
        println("_Input : CORBA.InputStream;");
        indent(-1);
        println("begin");
        indent(1);
        println("Orb.GetAny(_A, _Input);");
        println("Result := " + n.pascalHelperName + ".Read(_Input);");
        indent(-1);
        println("end;");

        //TYPECODE
        newLine();
        println("class function  " + n.pascalHelperName + ".TypeCode: CORBA.TypeCode;");
        println("begin");
        indent(1);
        // The element TypeCode comes from the element's helper when one exists. Otherwise it is
        // built from the element's kind name.
        print("Result := ORB.CreateArrayTC(" + node._length + ", ");
        if (node.getTkHelperFullName() != null)
            add(node.getTkHelperFullName() + ".TypeCode()");
        else
            add("ORB.CreateTC(Integer(" + node.getTkName() + "))");

        addln(");");

        indent(-1);
        println("end;");

        //repositoryid implementation
        newLine();
        println("class function  " + n.pascalHelperName + ".RepositoryId: string;");
        println("begin");
        indent(1);
        println("Result := '" + n._repId + "';");
        indent(-1);
        println("end;");

        /**
         * Read / Write
         */
        PAliasNode a = n;

        // aAgg selects one element and aDim is the declaration list. For three dimensions they are
        // "[I0][I1][I2]" and "I0, I1, I2".
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < a.pascalDimensions.length; i++)
            out.append("[I" + i + "]");
        String aAgg = out.toString();
        out = new StringBuffer();
        for (int i = 0; i < a.pascalDimensions.length; i++) {
            if (i > 0)
                out.append(", ");
            out.append("I".concat(String.valueOf(i)));
        }
        String aDim = out.toString();

        newLine();
        println("class function  " + n.pascalHelperName + ".Read(const _Input: CORBA.InputStream) : " + n.pascalFullName + ";");
        println("var");
        indent(1);
        // All loop indices share one Cardinal declaration, so this path expects at least one
        // dimension. With none, the line would declare no name.
        println(aDim + " : Cardinal;");
        indent(-1);
        println("begin");
        // for
        for (int i = 0; i < a.pascalDimensions.length; i++) {
            indent(1);
            // The upper bound is computed here, so a dimension of 3 emits "for I0 := 0 to 2 do".
            println("for I" + i + " := 0 to " + (a.pascalDimensions[i] - 1) + " do");
            println("begin");
        }
        indent(1);
        if (node.getHelperFullName() != null)
            println("Result" + aAgg + " := " + node.getHelperFullName() + ".Read(_Input);");
        else
            println("_Input.Read" + node.getReadWritePrefix() + "(Result" + aAgg + ");");

        // RUNTIME BOUND CHECK
      writeReadRangeCheck(node.pascalType ,"Result".concat(String.valueOf(aAgg)) , n.pascalFullName);


        indent(-1);

        // end for
        for (int i = 0; i < a.pascalDimensions.length; i++) {
            println("end;");
            indent(-1);
        }
        println("end;");

        newLine();
        println("class procedure " + n.pascalHelperName + ".Write(const _Output: CORBA.OutputStream; const _Value: " + n.pascalFullName + ");");
        println("var");
        indent(1);
        println(aDim + " : Cardinal;");
        indent(-1);
        println("begin");
        // for
        for (int i = 0; i < a.pascalDimensions.length; i++) {
            indent(1);
            println("for I" + i + " := 0 to " + (a.pascalDimensions[i] - 1) + " do");
            println("begin");
        }
        indent(1);


        // On write the range check runs before the element goes to _Output. On read it runs after
        // the read, once the value is in Result.
        writeWriteRangeCheck(node.pascalType ,"_Value".concat(String.valueOf(aAgg)) , n.pascalFullName);


        if (node.getHelperFullName() != null)
            println(node.getHelperFullName() + ".Write(_Output, _Value" + aAgg + ");");
        else
            println("_Output.Write" + node.getReadWritePrefix() + "(_Value" + aAgg + ");");

        indent(-1);
        // end for
        for (int i = 0; i < a.pascalDimensions.length; i++) {
            println("end;");
            indent(-1);
        }

        println("end;");


    }


    private final void pascalHelperImplementation(PAliasNode n, PSequenceNode node) {

        usePascalUnitImplementationBuffer(_pass, n);
        writeIdlSectionComment(n, "Implementation of Pascal helper class : ", n.pascalHelperFullName,
                "supporting Pascal interface           : ", n.pascalFullName);
        newLine();

        // INSERT
        println("class procedure " + n.pascalHelperName + ".Insert(var _A : CORBA.Any; const _Value : "
                + n.pascalFullName + ");");
        println("var");
        indent(1);
        println("_Output : CORBA.OutputStream;");
        indent(-1);
        println("begin");
        indent(1);
        println("_Output := ORB.CreateOutputStream;");
        println(n.pascalHelperName + ".Write(_Output, _Value);");
        println("ORB.PutAny(_A, " + n.pascalHelperName + ".TypeCode, _Output);");
        indent(-1);
        println("end;");

        // EXTRACT
        newLine();
        println("class function " + n.pascalHelperName + ".Extract(const _A : CORBA.Any): "
                + n.pascalFullName + ";");
        println("var");
        indent(1);
        println("_Input : InputStream;");
        indent(-1);
        println("begin");
        indent(1);
        println("Orb.GetAny(_A, _Input);");
        println("Result := " + n.pascalHelperName + ".Read(_Input);");
        indent(-1);
        println("end;");

        //TYPECODE
        newLine();
        println("class function  " + n.pascalHelperName + ".TypeCode: CORBA.TypeCode;");
        println("begin");
        indent(1);
        print("Result := ORB.CreateSequenceTC(" + node._bound + ", ");
        if (node.getTkHelperFullName() != null)
            add(node.getTkHelperFullName() + ".TypeCode()");
        else
            add("ORB.CreateTC(Integer(" + node.getTkName() + "))");
        addln(");");
        indent(-1);
        println("end;");

        //repositoryid implementation
        newLine();
        println("class function  " + n.pascalHelperName + ".RepositoryId: string;");
        println("begin");
        indent(1);
        println("Result := '" + n._repId + "';");
        indent(-1);
        println("end;");

        /**
         * Read / Write
         */
        PAliasNode a = n;

        StringBuffer out = new StringBuffer();
        for (int i = 0; i < a.pascalDimensions.length; i++)
            out.append("[I" + i + "]");
        String aAgg = out.toString();
        out = new StringBuffer();
        StringBuffer lenOut = new StringBuffer();
        for (int i = 0; i < a.pascalDimensions.length; i++) {
            if (i > 0) {
                out.append(", ");
                lenOut.append(", ");
            }
            out.append("I".concat(String.valueOf(i)));
            lenOut.append("L".concat(String.valueOf(i)));
        }
        String aDim = out.toString();
        String lenDim = lenOut.toString();

        newLine();
        println("class function  " + n.pascalHelperName + ".Read(const _Input : CORBA.InputStream) : "
                + n.pascalFullName + ";");
        println("var");
        indent(1);
        // One Cardinal length variable per level (L0, L1, ...), each filled by ReadULong or
        // Length.
        println(lenDim + " : Cardinal;");
        println(aDim + " : Cardinal;");
        indent(-1);
        println("begin");
        // for
        for (int i = 0; i < a.pascalDimensions.length; i++) {
            indent(1);
            // array of sequence length expression
            out = new StringBuffer();
            for (int j = 0; j < i; j++)
                out.append("[I" + j + "]");
            String lenAgg = out.toString();
            // sequence length and bound check
            println("_Input.ReadULong(L" + i + ");");
            // A dimension of 0 marks an unbounded level, so its dynamic array is sized with
            // SetLength from the length just read. A nonzero value is the bound, and a longer
            // incoming length raises MARSHAL with COMPLETED_YES, since the length has already been
            // taken from the stream.
            if (a.pascalDimensions[i] != 0)
                println("if (L" + i + " > " + a.pascalDimensions[i] + ") then raise MARSHAL.Create(0, COMPLETED_YES);");
            else
                println("SetLength(Result" + lenAgg + ", L" + i + ");");
            // The L > 0 guard keeps an empty sequence out of the loop, because High of an empty
            // dynamic array is -1 and the loop index is a Cardinal.
            println("if (L" + i + " > " + "0" + ") then");
            println("begin");
            indent(1);
            println("for I" + i + " := 0 to High(Result" + lenAgg + ") do");
            println("begin");
        }

        indent(1);
        if (node.getHelperFullName() != null)
            println("Result" + aAgg + " := " + node.getHelperFullName() + ".Read(_Input);");
        else
            println("_Input.Read" + node.getReadWritePrefix() + "(Result" + aAgg + ");");

        // RUNTIME BOUND CHECK

        writeReadRangeCheck(node.pascalType ,"Result".concat(String.valueOf(aAgg + "")) , n.pascalFullName);

        indent(-1);
        // end for
        for (int i = 0; i < a.pascalDimensions.length; i++) {
            // Each level opened two begin blocks, one for the if and one for the for. So two end;
            // lines and two indent(-1) calls close it, matching the two indent(1) calls per level.
            println("end;");
            indent(-1);
            println("end;");
            indent(-1);
        }
        println("end;");

        newLine();
        println("class procedure " + n.pascalHelperName + ".Write(const _Output: CORBA.OutputStream; const _Value: "
                + n.pascalFullName + ");");
        println("var");
        indent(1);
        println(lenDim + " : Cardinal;");
        println(aDim + " : Cardinal;");
        indent(-1);
        println("begin");
        // for
        for (int i = 0; i < a.pascalDimensions.length; i++) {
            indent(1);
            // array of sequence length expression
            out = new StringBuffer();
            for (int j = 0; j < i; j++)
                out.append("[I" + j + "]");
            String lenAgg = out.toString();
            println("L" + i + " := Length(_Value" + lenAgg + ");");
            // The bound check comes before WriteULong, so an oversized sequence raises MARSHAL
            // with COMPLETED_NO and nothing for this level has been written.
            if (a.pascalDimensions[i] != 0)
                println("if (L" + i + " > " + a.pascalDimensions[i]
                        + ") then raise MARSHAL.Create(0, COMPLETED_NO);");
            println("_Output.WriteULong(L" + i + ");");
            println("if (L" + i + " > " + "0" + ") then");
            println("begin");
            indent(1);
            println("for I" + i + " := 0 to High(_Value" + lenAgg + ") do");
            println("begin");
        }


        indent(1);

        // Same order as the array Write: range check first, then the element is written.
        writeWriteRangeCheck(node.pascalType ,"_Value".concat(String.valueOf(aAgg  )) , n.pascalFullName);

        if (node.getHelperFullName() != null)
            println(node.getHelperFullName() + ".Write(_Output, _Value" + aAgg + ");");
        else
            println("_Output.Write" + node.getReadWritePrefix() + "(_Value" + aAgg + ");");


        indent(-1);
        // end for
        for (int i = 0; i < a.pascalDimensions.length; i++) {
            println("end;");
            indent(-1);
            println("end;");
            indent(-1);
        }
        println("end;");


    }

    private void pascalHelperImplementation(PAliasNode n, PType type) {

        usePascalUnitImplementationBuffer(_pass, n);
        writeIdlSectionComment(n, "Implementation of Pascal helper class : ", n.pascalHelperFullName,
                "supporting Pascal interface           : ", n.pascalFullName);
        newLine();

        // INSERT
        println("class procedure " + n.pascalHelperName + ".Insert(var _A : CORBA.Any; const _Value : " + n.pascalFullName + ");");
        // Insert relies on Pascal assignment from the value to CORBA.Any rather than on an output
        // stream.
        println("begin");
        indent(1);
        println("_A := _Value;");
        indent(-1);
        println("end;");

        // EXTRACT
        newLine();
        println("class function " + n.pascalHelperName + ".Extract(const _A : CORBA.Any) : " + n.pascalFullName + ";");
        // Kind 13 is cast to PPrimitiveNode, so only nodes of that class may carry it. For
        // primitive kind 9 the Any is assigned to a string and its first character is cast to the
        // alias type. Other primitives are read through a stream into a temporary of the
        // underlying type, then cast.
        if (type.kind() == 13) {
            if (((PPrimitiveNode) type)._pkind == 9) {
                println("var");
                indent(1);
                println("_s : String;");
                indent(-1);
                println("begin");
                indent(1);
                println("_s := _A;");
                println("Result := " + n.pascalFullName + "(_s[1]);");
                indent(-1);
                println("end;");
            } else {
                println("var");
                indent(1);
                println("_Input : InputStream;");
                println("_Temp  : " + type.getTypeFullName() + ";");
                indent(-1);
                println("begin");
                indent(1);
                println("Orb.GetAny(_A, _Input);");
                println("_Input.Read" + type.getReadWritePrefix() + "(_Temp);");
                println("Result := " + n.pascalFullName + "(_Temp);");
                indent(-1);
                println("end;");
            }
        } else {
            // Non-primitive aliased types hand Extract to the helper of the aliased type, so that
            // type must have a helper name.
            println("begin");
            indent(1);
            println("Result := " + type.getHelperFullName() + ".Extract(_A);");
            indent(-1);
            println("end;");
        }

        //TYPECODE
        newLine();
        println("class function  " + n.pascalHelperName + ".TypeCode : CORBA.TypeCode;");
        println("begin");
        indent(1);
        println("Result := ORB.CreateAliasTC(RepositoryId, '" + n.pascalName + "', ORB.CreateTC(Integer(0)));");
        indent(-1);
        println("end;");

        //repositoryid implementation
        newLine();
        println("class function  " + n.pascalHelperName + ".RepositoryId : string;");
        println("begin");
        indent(1);
        println("Result := '" + n._repId + "';");
        indent(-1);
        println("end;");


        newLine();
        println("class function  " + n.pascalHelperName + ".Read(const _Input: CORBA.InputStream) : " + n.pascalFullName + ";");
        println("begin");
        indent(1);

        // A type without a helper is read directly with the stream method named by its read/write
        // prefix, as _Input.Read<prefix>(Result).
        if (type.getHelperFullName() != null)
            println("Result := " + type.getHelperFullName() + ".Read(_Input);");
        else
            println("_Input.Read" + type.getReadWritePrefix() + "(Result);");

        // RUNTIME BOUND CHECK
        writeReadRangeCheck(type ,"Result" , n.pascalFullName);


        indent(-1);
        println("end;");

        newLine();
        println("class procedure " + n.pascalHelperName + ".Write(const _Output : CORBA.OutputStream; const _Value :" + n.pascalFullName + ");");
        println("begin");
        indent(1);


        writeWriteRangeCheck( type,"_Value" , n.pascalFullName);


        if (type.getHelperFullName() != null)
            println(type.getHelperFullName() + ".Write(_Output, _Value);");
        else
            println("_Output.Write" + type.getReadWritePrefix() + "(_Value);");

        indent(-1);
        println("end;");
    }
}
