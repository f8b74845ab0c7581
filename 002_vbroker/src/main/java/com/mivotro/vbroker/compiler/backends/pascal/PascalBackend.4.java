package com.mivotro.vbroker.compiler.backends.pascal;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PEnumNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PInterfaceNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PStructNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PUnionNode;

/**
 * Emits the Pascal helper class implementations for enum, interface, struct and union IDL nodes,
 * using the output buffer selected for the current _pass.
 */
public final class PascalBackend extends PascalBase {
    private int _pass;

    private final void pascalHelperImplementation (PEnumNode _idlNode)
    {
      int idx;

      // Selects the target buffer. It must run before any print, because every later print,
      // println and add call writes into whichever buffer is current.
      usePascalUnitImplementationBuffer(_pass, _idlNode);
      writeIdlSectionComment(_idlNode, "Implementation of Pascal helper class : ",
                                      _idlNode.pascalHelperFullName,
                             "supporting Pascal interface           : ",
                                      _idlNode.pascalFullName);

      newLine();

      // Insert
      println("class procedure " + _idlNode.pascalHelperName +
              ".Insert(var _A : CORBA.Any; const _Value : " + _idlNode.pascalFullName + ");");
      println("begin");
      indent(1);
      println("_A := _Value;");
      indent(-1);
      println("end;");

      newLine();

      // Extract
      println("class function " + _idlNode.pascalHelperName +
              ".Extract(const _A : CORBA.Any) : " + _idlNode.pascalFullName + ";");
      println("begin");
      indent(1);
      println("Result := " + _idlNode.pascalFullName + "(_A);");
      indent(-1);
      println("end;");

      newLine();

      // TypeCode
      println("class function " + _idlNode.pascalHelperName +
              ".TypeCode : CORBA.TypeCode;");
      println("begin");
      indent(1);
      print("Result := ORB.CreateEnumTC(RepositoryId, '" + _idlNode.pascalName + "'" +
            ", [");

      // Separators go only between names. Members A, B, C give ['A', 'B', 'C'], and an empty
      // member list gives [].
      for (idx = 0; idx < _idlNode._memberNames.size(); idx++)
      {
        add ("'" + _idlNode._memberNames.elementAt(idx).toString() + "'");

        if (idx < _idlNode._memberNames.size() - 1)
          add (", ");
      }
      addln("]);");
      indent(-1);
      println("end;");

      newLine();

      // RepositoryId
      println("class function " + _idlNode.pascalHelperName +
              ".RepositoryId: string;");
      println("begin");
      indent(1);
      println("Result := '" + _idlNode._repId + "';");
      indent(-1);
      println("end;");

      newLine();

      // Read
      println("class function " + _idlNode.pascalHelperName +
              ".Read(const _Input : CORBA.InputStream) : " + _idlNode.pascalFullName + ";");
      println("var");
      indent(1);
      println("_Temp: Cardinal;");
      indent(-1);
      println("begin");
      indent(1);
      // The enum goes on the wire as an unsigned long held in a Cardinal. Write below uses
      // WriteULong with the same cast, so change both together or values will not round-trip.
      println("_Input.ReadULong(_Temp);");
      println("Result := " + _idlNode.pascalFullName + "(_Temp);");
      indent(-1);
      println("end;");

      newLine();

      // Write
      println("class procedure " + _idlNode.pascalHelperName +
              ".Write(const _Output : CORBA.OutputStream; const _Value  : " + _idlNode.pascalFullName + ");");
      println("begin");
      indent(1);
      println("_Output.WriteULong(Cardinal(_Value));");
      indent(-1);
      println("end;");
    }

    private final void pascalHelperImplementation(PInterfaceNode _idlNode)
    {
        usePascalUnitImplementationBuffer(_pass, _idlNode);
        writeIdlSectionComment(_idlNode, "Implementation of Pascal helper class : ",
                _idlNode.pascalHelperFullName,
                "supporting Pascal interface           : ",
                _idlNode.pascalFullName, "", "");
        newLine();
        // Insert
        println("class procedure " + _idlNode.pascalHelperName +
                ".Insert(var _A : CORBA.Any; const _Value : " + _idlNode.pascalFullName + ");");
        println("begin");
        indent(1);
        println("_A := Orb.MakeObjectRef( " +  _idlNode.pascalHelperName + ".TypeCode, _Value as CORBA.CORBAObject);");
        indent(-1);
        println("end;");

        newLine();
        // Extract
        println("class function " + _idlNode.pascalHelperName +
                ".Extract(var _A : CORBA.Any): " + _idlNode.pascalFullName + ";");
        println("var");
        indent(1);
        println("_obj : Corba.CorbaObject;");
        indent(-1);
        println("begin");
        indent(1);
        println("_obj := Orb.GetObjectRef(_A);");
        println("Result := " + _idlNode.pascalHelperName + ".Narrow(_obj, True);");
        indent(-1);
        println("end;");
        newLine();

        // TypeCode
        println("class function " + _idlNode.pascalHelperName +
                ".TypeCode : CORBA.TypeCode;");
        println("begin");
        indent(1);
        println("Result := ORB.CreateInterfaceTC(RepositoryId, '" +
                _idlNode.pascalName + "');");
        indent(-1);
        println("end;");
        newLine();

        // RepositoryId
        println("class function " + _idlNode.pascalHelperName +
                ".RepositoryId : string;");
        println("begin");
        indent(1);
        println("Result := '" + _idlNode._repId + "';");
        indent(-1);
        println("end;");
        newLine();

        // Read
        println("class function " + _idlNode.pascalHelperName +
                ".Read(const _Input : CORBA.InputStream) : " + _idlNode.pascalFullName + ";");
        println("var");
        indent(1);
        println("_Obj : CORBA.CORBAObject;");
        indent(-1);
        println("begin");
        indent(1);
        println("_Input.ReadObject(_Obj);");
        println("Result := Narrow(_Obj, True)");
        indent(-1);
        println("end;");
        newLine();

        // Write
        println("class procedure " + _idlNode.pascalHelperName +
                ".Write(const _Output : CORBA.OutputStream; " +
                "const _Value : " + _idlNode.pascalFullName + ");");
        println("begin");
        indent(1);
        println("_Output.WriteObject(_Value as CORBA.CORBAObject);");
        indent(-1);
        println("end;");
        newLine();

        // Narrow
        println("class function " + _idlNode.pascalHelperName +
                ".Narrow(const _Obj : CORBA.CORBAObject; _IsA : Boolean) : " +
                _idlNode.pascalFullName + ";");
        println("begin");
        indent(1);
        println("Result := nil;");
        // A nil object gives nil. A QueryInterface result of 0 means the object already supports
        // the interface, so Result is already set and Narrow exits without making a stub.
        println("if (_Obj = nil) or (_Obj.QueryInterface(" + _idlNode.pascalFullName + ", Result) = 0) then");
        indent(1);
        println("exit;");
        indent(-1);
        // A stub wraps the object only when the caller asked for the _IsA check and the object
        // confirms the repository id. Otherwise Result stays nil.
        println("if _IsA and _Obj._IsA(RepositoryId) then");
        indent(1);
        println("Result := " + _idlNode.pascalStubName + ".Create(_Obj);");
        // Steps back two levels at once, closing both the if body and the method body, because the
        // if body above is not closed on its own.
        indent(-2);
        println("end;");
        newLine();

        // Bind 1
        println("class function " + _idlNode.pascalHelperName +
                ".Bind(const _InstanceName : string = ''; " +
                "_HostName: string = '') : " + _idlNode.pascalFullName + ";");
        println("begin");
        indent(1);
        // Both Bind overloads narrow with _IsA set to True, so a bound object that fails the
        // repository id check comes back as nil.
        println("Result := Narrow(ORB.bind(RepositoryId, _InstanceName, _HostName), True);");
        indent(-1);
        println("end;");
        newLine();

        // Bind 2
        println("class function " + _idlNode.pascalHelperName +
                ".Bind(_Options : BindOptions; const _InstanceName : string = ''; " +
                "_HostName : string = '') : " + _idlNode.pascalFullName + ";");
        println("begin");
        indent(1);
        println("Result := Narrow(ORB.bind(RepositoryId, _Options, _InstanceName, _HostName), True);");
        indent(-1);
        println("end;");
    }

    private final void pascalHelperImplementation(PStructNode _idlNode)
    {
        // All pascalMember* arrays are read at the same index as pascalMemberNames, so each must
        // hold at least Count1 entries.
        final int Count1 = _idlNode.pascalMemberNames.length;
        int idx;

        usePascalUnitImplementationBuffer(_pass, _idlNode);
        writeIdlSectionComment(_idlNode, "Implementation of Pascal helper class : ",
                                        _idlNode.pascalHelperFullName,
                               "supporting Pascal interface           : ",
                                        _idlNode.pascalFullName);
        newLine();
        println("class procedure " + _idlNode.pascalHelperName +
                ".Insert(var _A : CORBA.Any; const _Value : " + _idlNode.pascalFullName + ");");
        println("var");
        indent(1);
        println("_Output : CORBA.OutputStream;");
        indent(-1);
        println("begin");
        indent(1);
        // Insert marshals through Write and Extract unmarshals through Read, so the Any contents
        // are correct only while Read and Write stay exact inverses.
        println("_Output := ORB.CreateOutputStream;");
        println(_idlNode.pascalHelperName + ".Write(_Output, _Value);");
        println("ORB.PutAny(_A, " + _idlNode.pascalHelperName + ".TypeCode, _Output);");
        indent(-1);
        println("end;");
        newLine();

        println("class function " + _idlNode.pascalHelperName +
                ".Extract(const _A : CORBA.Any) : " + _idlNode.pascalFullName + ";");
        println("var");
        indent(1);
        println("_Input : CORBA.InputStream;");
        indent(-1);
        println("begin");
        indent(1);
        println("Orb.GetAny(_A, _Input);");
        println("Result := " + _idlNode.pascalHelperName + ".Read(_Input);");
        indent(-1);
        println("end;");
        newLine();

        println("class function " + _idlNode.pascalHelperName + ".TypeCode : CORBA.TypeCode;");
        println("var");
        indent(1);
        println("_Seq: StructMemberSeq;");
        indent(-1);
        println("begin");
        indent(1);
        // One entry per member, filled at indices 0 to Count1-1. Two members fill _Seq[0] and
        // _Seq[1].
        println("SetLength(_Seq, " + _idlNode.pascalMemberNames.length + ");");

        for (idx = 0; idx < Count1; idx++)
        {
          println("_Seq[" + idx + "].Name := '" + _idlNode.pascalMemberNames[idx] + "';");
          print  ("_Seq[" + idx + "].TC   := ");
          // A member type with its own helper supplies that helper's TypeCode. Otherwise a basic
          // TypeCode is built from the member's kind name.
          if (_idlNode.pascalMemberTkHelperFullNames[idx] != null)
            add(_idlNode.pascalMemberTkHelperFullNames[idx] + ".TypeCode");
          else
            add("ORB.CreateTC(Integer(" + _idlNode.pascalMemberTkNames[idx] + "))");
          addln(";");
        }

        println("Result := ORB.MakeStructureTypecode(RepositoryID, '" + _idlNode.pascalName + "', _Seq);");
        indent(-1);
        println("end;");
        newLine();

        println("class function " + _idlNode.pascalHelperName + ".RepositoryId : string;");
        println("begin");
        indent(1);
        println("Result := '" + _idlNode._repId + "';");
        indent(-1);
        println("end;");
        newLine();

        println("class function " + _idlNode.pascalHelperName +
                ".Read(const _Input : CORBA.InputStream) : " + _idlNode.pascalFullName + ";");
        println("var");
        indent(1);
        println("_Value : " + _idlNode.pascalStubFullName + ";");
        indent(-1);
        println("begin");
        indent(1);
        println("_Value := " + _idlNode.pascalStubFullName + ".Create;");
        // Members are read in declaration order. Write below must use the same order, because the
        // stream carries no field names.
        for (idx = 0; idx < Count1; idx++)
        {
          if (_idlNode.pascalMemberHelperFullNames[idx] != null)
            println("_Value." + _idlNode.pascalMemberNames[idx] + " := " +
                    _idlNode.pascalMemberHelperFullNames[idx] + ".Read(_Input);");
          else
            println("_Input.Read" + _idlNode.pascalMemberReadWritePrefixes[idx] + "(_Value." +
                    _idlNode.pascalMemberNames[idx] + ");");

          // Each member is range-checked right after it is read. In Write, the check comes before
          // the value is written.
          writeReadRangeCheck(_idlNode.pascalMemberTypes[idx], "_Value." + _idlNode.pascalMemberNames[idx],
                              _idlNode.pascalFullName);
        }
        println("Result := _Value;");
        indent(-1);
        println("end;");
        newLine();

        println("class procedure " + _idlNode.pascalHelperName +
                ".Write(const _Output : CORBA.OutputStream; const _Value : " + _idlNode.pascalFullName + ");");
        println("begin");
        indent(1);
        for (idx = 0; idx < Count1; idx++)
        {
          writeWriteRangeCheck(_idlNode.pascalMemberTypes[idx], "_Value." + _idlNode.pascalMemberNames[idx],
                               _idlNode.pascalFullName);

          if (_idlNode.pascalMemberHelperFullNames[idx] != null)
            println(_idlNode.pascalMemberHelperFullNames[idx] + ".Write(_Output, _Value." + _idlNode.pascalMemberNames[idx] + ");");
          else
            println("_Output.Write" + _idlNode.pascalMemberReadWritePrefixes[idx] + "(_Value." + _idlNode.pascalMemberNames[idx] + ");");
        }
        indent(-1);
        println("end;");
    }

    private final void pascalHelperImplementation(PUnionNode _idlNode)
    {
      final int Count1 = _idlNode.pascalMemberNames.length;
      // Count2 sets the TypeCode sequence length. It must equal the total number of labels across
      // all members, plus one when a default exists. For example, members with 2 and 1 labels plus
      // a default give 4, and seqIdx fills indices 0 to 3.
      final int Count2 = _idlNode.pascalNumMembers;

      int idx1, idx3, Count3, seqIdx;

      usePascalUnitImplementationBuffer(_pass, _idlNode);
      writeIdlSectionComment(_idlNode, "Implementation of Pascal helper class : ",
                                       _idlNode.pascalHelperFullName,
                             "supporting Pascal interface           : ",
                                       _idlNode.pascalFullName);
      newLine();
      println("class procedure " + _idlNode.pascalHelperName +
              ".Insert(var _A : CORBA.Any; const _Value : " + _idlNode.pascalFullName + ");");
      println("var");
      indent(1);
      println("_Output : CORBA.OutputStream;");
      indent(-1);
      println("begin");
      indent(1);
      println("_Output := ORB.CreateOutputStream;");
      println(_idlNode.pascalHelperName + ".Write(_Output, _Value);");
      println("ORB.PutAny(_A, " + _idlNode.pascalHelperName + ".TypeCode, _Output);");
      indent(-1);
      println("end;");
      newLine();

      println("class function " + _idlNode.pascalHelperName +
              ".Extract(const _A : CORBA.Any) : " + _idlNode.pascalFullName + ";");
      println("var");
      indent(1);
      println("_Input : CORBA.InputStream;");
      indent(-1);
      println("begin");
      indent(1);
      println("Orb.GetAny(_A, _Input);");
      println("Result := " + _idlNode.pascalHelperName + ".Read(_Input);");
      indent(-1);
      println("end;");
      newLine();

      println("class function " + _idlNode.pascalHelperName + ".TypeCode : CORBA.TypeCode;");
      println("var");
      indent(1);
      println("Seq: UnionMemberSeq;");
      indent(-1);
      println("begin");
      indent(1);

      println("SetLength(Seq, " + Count2 + ");");

      // Insert TypeCodes into the SEQ variable
      seqIdx = 0;
      for (idx1 = 0; idx1 < Count1; idx1++)
      {
        // A member with null labels gets a count of -1, so the loop below skips it and it adds no
        // entry here.
        if (_idlNode.pascalMemberLabels[idx1] != null)
          Count3 = _idlNode.pascalMemberLabels[idx1].length;
        else
          Count3 = -1;

        // Adds one sequence entry per label, so a member with several labels appears several
        // times, each time with its own label.
        for (idx3 = 0; idx3 < Count3; idx3++)
        {
          writeTypecodeSequenceElement(_idlNode, idx1, idx3, seqIdx);
          seqIdx++;
        }
      }

      // The default entry is always placed after all labelled entries.
      if (_idlNode.pascalDefaultExists)
      {
        writeTypecodeSequenceDefaultElement(_idlNode, seqIdx);
        seqIdx++;
      }

      print("Result := ORB.CreateUnionTC(RepositoryID, '" + _idlNode.pascalName + "', ");
      // The discriminator TypeCode comes from its helper when one exists. Otherwise it comes from
      // the basic kind name.
      if (_idlNode.pascalDiscHelperName != null)
        add(_idlNode.pascalDiscHelperName + ".TypeCode");
      else
        add("ORB.CreateTC(Integer(" + _idlNode.pascalDiscTkName + "))");
      addln(", Seq);");

      indent(-1);
      println("end;");
      newLine();

      println("class function " + _idlNode.pascalHelperName + ".RepositoryId: string;");
      println("begin");
      indent(1);
      println("Result := '" + _idlNode._repId + "';");
      indent(-1);
      println("end;");
      newLine();

      println("class function " + _idlNode.pascalHelperName + ".Read(const _Input: CORBA.InputStream): " + _idlNode.pascalFullName + ";");
      println("var");
      indent(1);
      println("_Value : " + _idlNode.pascalStubFullName + ";");
      // An enum discriminator is read as a signed long into an Integer and then cast. Write
      // converts it back with Integer() and WriteLong, so the two must change together.
      if (_idlNode.pascalDiscIsEnum)
      {
        // Read needs a temporary variable for the enum discriminator.
        println("_Temp  : Integer;");
      }
      indent(-1);
      println("begin");
      indent(1);
      println("_Value := " + _idlNode.pascalStubName + ".Create;");

      if (_idlNode.pascalDiscIsEnum)
      {
        println("_Input.ReadLong(_Temp);");
        println("_Value._discriminator := " + _idlNode.pascalDiscTypeName + "(_Temp);");
      }
      else
        println("_Input.Read" + _idlNode.pascalDiscReadWritePrefix + "(_Value._discriminator);");

      // The discriminator is checked before the case dispatch, so an out-of-range value is caught
      // before any arm is chosen.
      writeReadRangeCheck(_idlNode._discriminator, "_Value._discriminator", _idlNode.pascalFullName);

      println("case _Value._discriminator of");
      indent(1);
      // Emits one case arm per label, in the same member and label order used for the TypeCode and
      // for Write.
      for (idx1 = 0; idx1 < Count1; idx1++)
      {
        if (_idlNode.pascalMemberLabels[idx1] != null)
          Count3 = _idlNode.pascalMemberLabels[idx1].length;
        else
          Count3 = -1;

        for (idx3 = 0; idx3 < Count3; idx3++)
          writeReadElement(_idlNode, idx1, idx3);
      }

      // The default arm is emitted after all labelled arms.
      if (_idlNode.pascalDefaultExists)
      {
        writeReadElement(_idlNode);
      }
      indent(-1);
      println("end;");
      println("Result := _Value;");
      indent(-1);
      println("end;");
      newLine();

      println("class procedure " + _idlNode.pascalHelperName +
              ".Write(const _Output : CORBA.OutputStream; const _Value : " + _idlNode.pascalFullName + ");");
      // The var section is emitted only for an enum discriminator, because only that path uses
      // temp.
      if (_idlNode.pascalDiscIsEnum)
      {
        println("var");
        indent(1);
        println("temp  : Integer;");
        indent(-1);
      }
      println("begin");
      indent(1);

      // The discriminator is range-checked before anything is written to the stream.
      writeWriteRangeCheck(_idlNode._discriminator, "_Value._discriminator", _idlNode.pascalFullName);

      if (_idlNode.pascalDiscIsEnum)
      {
        println("temp := Integer(_Value._discriminator);");
        println("_Output.WriteLong(temp);");
      }
      else
        println("_Output.Write" + _idlNode.pascalDiscReadWritePrefix + "(_Value._discriminator);");

      println("case _Value._discriminator of");
      indent(1);
      for (idx1 = 0; idx1 < Count1; idx1++)
      {
        if (_idlNode.pascalMemberLabels[idx1] != null)
          Count3 = _idlNode.pascalMemberLabels[idx1].length;
        else
          Count3 = -1;

        for (idx3 = 0; idx3 < Count3; idx3++)
          writeWriteElement(_idlNode, idx1, idx3);
      }
      if (_idlNode.pascalDefaultExists)
      {
        writeWriteElement(_idlNode);
      }
      // The first step back closes the case arms and the second closes the method body.
      indent(-1);
      println("end;");
      indent(-1);
      println("end;");
    }

    /**
     * Writes only the section comment into the initialisation buffer chosen for this pass.
     */
    private final void pascalHelperInitialization(PInterfaceNode _idlNode)
    {
      usePascalUnitInitialisationManagerBuffer(_pass, _idlNode);
      writeIdlSectionComment(_idlNode, "Initialization of the Pascal helper class : ",
                                       _idlNode.pascalStubFullName);
    }

}
