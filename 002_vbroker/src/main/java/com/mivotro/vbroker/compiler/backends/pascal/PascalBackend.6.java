package com.mivotro.vbroker.compiler.backends.pascal;
import com.mivotro.vbroker.compiler.backends.common.GenericBackend;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PExceptionNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PInterfaceNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PModuleNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PRepositoryNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PStructNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PUnionNode;

/** 
 * A backend which supports the generation of code for Pascal.
 **/
public final class PascalBackend extends PascalBase
{
	/** 
	 * The pass used by the associated generator 
	 * to generate code.
	 */ 
	private int _pass;

	private final void pascalStubImplementation(PStructNode pType) 
	{
		usePascalUnitImplementationBuffer(_pass, pType);
		writeIdlSectionComment(pType, "Implementation of Pascal stub class : ", pType.pascalStubFullName, "supporting Pascal interface         : ", pType.pascalFullName);

		newLine();
		println( "constructor " + pType.pascalStubName + ".Create;" );
		println( "begin" );
		indent(1);
		println( "inherited Create;" );
		indent(-1);
		println( "end;" );

		newLine();

		//  constructor taking one value per member
		print( "constructor " + pType.pascalStubName + ".Create(" );
		int pos = horizPos();
		int len = pType.pascalMemberNames.length;
		for ( int i = 0; i < len; i++)
		{
			add( "const " + pType.pascalMemberNames[i] + ": " + pType.pascalMemberTypeNames[i] );

			// ";" separates the parameters and is not written after the last one. Each following
			// parameter is aligned to the column after the opening parenthesis.
			if (i < len - 1)
			{
				addln(";");
				indentTo(pos);
			}
		}
		println( ");" );

		println( "begin" );
		indent(1);

		len = pType.pascalMemberNames.length;

		for (int i = 0; i < len; i++)
		{
			// "Self." is needed because each constructor parameter has the same name as its member
			// and shadows it.
			println( "Self." + pType.pascalMemberNames[i] + " := " + pType.pascalMemberNames[i] + ";" );
		}


		indent(-1);
		println( "end;" );

		//
		//   for each member generate get and set methods
		//
		len = pType.pascalMemberNames.length;
		for ( int i = 0; i < len; i++)
		{
			newLine();
			println( "function  " + pType.pascalStubName + "." + pType.pascalMembers[i].pascalGetMethod.pascalName + ": " + pType.pascalMemberTypeNames[i] + ";");
			println( "begin" );
			indent(1);
			println( "Result := " + pType.pascalMemberNames[i] + ";" );
 		    // The read check runs after Result is loaded, so it tests the value actually returned.
 		    writeReadRangeCheck( pType.pascalMemberTypes[i], "Result", pType.pascalFullName );
			indent(-1);
			println( "end;" );
			newLine();
			println( "procedure " + pType.pascalStubName + "." + pType.pascalMembers[i].pascalSetMethod.pascalName + "(const _Value : " + pType.pascalMemberTypeNames[i] + ");");
			println( "begin" );
			indent(1);
			// The write check comes before the assignment, so the check runs before the member is
			// changed.
			writeWriteRangeCheck(pType.pascalMemberTypes[i], "_Value", pType.pascalFullName);
			println( pType.pascalMemberNames[i] + " := _Value;" );
			indent(-1);
			println( "end;" );
		}

	}
	
	//union
	private final void pascalStubImplementation(PUnionNode pType) 
	{
		usePascalUnitImplementationBuffer(_pass, pType);
		writeIdlSectionComment(pType, "Implementation of Pascal stub class : ", pType.pascalStubFullName, "supporting Pascal interface         : ", pType.pascalFullName);

		newLine();
		println( "constructor " + pType.pascalStubName + ".Create;" );
		println( "begin" );
		indent(1);
		// The discriminator starts at pascalDiscInitValue, cast to the discriminator type.
		println( "Self._discriminator := " + pType.pascalDiscTypeName + "(" + pType.pascalDiscInitValue + ");" );
		indent(-1);
		println( "end;" );

		//create discriminator header

		newLine();
		println( "function  " + pType.pascalStubName + "._get_discriminator: " + pType.pascalDiscTypeName + ";");
		println( "begin" );
		indent(1);
		println( "Result := _discriminator;" );
   		writeReadRangeCheck( pType._discriminator, "Result", pType.pascalFullName );

		indent(-1);
		println( "end;" );

	//   for each member generate get and set methods
		int len = pType.pascalMemberNames.length;

		for ( int i = 0; i < len; i++)
		{
			//the getter raises BAD_OPERATION unless the discriminator selects this member
			int lLen;

			newLine();
			println( "function  " + pType.pascalStubName + "." + pType.pascalMembers[i].pascalGetMethod.pascalName + ": " + pType.pascalMemberTypeNames[i] + ";");
			println( "begin" );
			indent(1);
			print("if ( ");
			int pos = horizPos();

			// A null label array gives -1, so the label loop never runs and the default test below
			// is written without a leading "and".
			if(pType.pascalMemberLabels[i] != null)
				lLen = pType.pascalMemberLabels[i].length;
			else
				lLen = -1;

			for (int j=0; j< lLen; j++)
			{
				// The getter raises unless the discriminator equals one of this member's labels,
				// so the labels are joined as "<>" tests with "and". For example, labels 1 and 2
				// give "( _discriminator <> 1 )  and ( _discriminator <> 2 )".
				add("( _discriminator <> " + pType.pascalMemberLabels[i][j] + " ) ");

				if (j < lLen - 1)
				{
					addln(" and");
				    indentTo(pos);
				}
			}

			if (pType.pascalDefaultExists && pType._defaultIndex == i)
			{
				// "and" is needed only when at least one label test came before the default test.
				if(lLen > 0)
				{
					addln(" and");
				    indentTo(pos);
				}
				add("( _discriminator <> " + pType.pascalDefaultDescValue + " ) ");
			}

			newLine();
			// The closing parenthesis goes on its own line, one column left of where the first
			// test starts.
			indentTo(pos - 1);
			addln(")");

			indent(1);
				println( "then raise BAD_OPERATION.Create(0, COMPLETED_YES);" );
			indent(-1);

			println( "Result := " + pType.pascalMemberNames[i] + ";" );
		    writeReadRangeCheck( pType.pascalMemberTypes[i], "Result", pType.pascalFullName );
			// This closes the indent opened after "begin". The indent around the "then raise" line
			// is already balanced.
			indent(-1);
			println( "end;" );
			newLine();
			println( "procedure " + pType.pascalStubName + "." + pType.pascalMembers[i].pascalSetMethod.pascalName + "(const _Value : " + pType.pascalMemberTypeNames[i] + ");");
			println( "begin" );
			indent(1);

			print("_discriminator := ");
			// Setting a member also switches the union to it. The first label is used, or the
			// default discriminator value when the member has no labels.
			if (pType.pascalMemberLabels[i] != null && pType.pascalMemberLabels[i].length > 0)
			{
				add(pType.pascalMemberLabels[i][0]);
			}
			else
				add(pType.pascalDefaultDescValue);

			addln(";");

			writeWriteRangeCheck(pType.pascalMemberTypes[i], "_Value", pType.pascalFullName);
			println( pType.pascalMemberNames[i] + " := _Value;" );
			indent(-1);
			println( "end;" );
		}
	}

	private final void pascalStubInitialization(PExceptionNode pType)
	{
	   usePascalUnitInitialisationExceptionBuffer(_pass, pType);
	   writeIdlSectionComment(pType, "Initalization of Pascal stub class : ", pType.pascalFullName,
								 "supporting Pascal exception        : ", pType.pascalFullName,
								 "IDL exception                      : ", pType._name);

	   // The proxy variable is assigned the result of registering the exception's name, repository
	   // id and factory.
	   println( pType.pascalProxyFullName + " := RegisterUserException('" + pType._name +
					   "', '" + pType._repId + "', @" + pType.pascalFactoryFullName + ");" );
	}

	private final void pascalStubInitialization(PInterfaceNode pType) 
	{
		usePascalUnitInitialisationManagerBuffer(_pass, pType);
		writeIdlSectionComment(pType, "Initialization of Pascal stub class : ", pType.pascalStubFullName, "supporting Pascal interface         : ", pType.pascalFullName);

		// Registers the stub class against its Pascal interface with the stub manager.
		println( "CORBA.StubManager.RegisterStub(" + pType.pascalFullName + ", " + pType.pascalStubFullName + ");" ); 
	}

	private final void pascalStubSignature(PExceptionNode pType)
	{
        pascalStubFwdDef(pType);
		usePascalUnitInterfaceDescriptionBuffer(_pass, pType);
		indent(1);
		writeIdlSectionComment(pType, "Signature of Pascal stub class : ", pType.pascalStubFullName, "supporting IDL exception       : ", pType._name);

		newLine();
		println( pType.pascalStubName + " = class(UserException)" );

		// This node's component buffers for the current pass are reset before the write calls
		// below fill them.
		pType.componentBuffers.reset(_pass);
		writeMethods (pType, 35);
		writeConstructors (pType, 35);

		/* now do the copy methods */
		writeCopyMethods ( pType, 35);


				assembleSignature(pType);
		println( "end;");
		indent(-1);
	}

	private final void pascalStubSignature(PInterfaceNode pType)
	{
        pascalStubFwdDef(pType);
		usePascalUnitInterfaceDescriptionBuffer(_pass, pType);
		indent(1);
		writeIdlSectionComment(pType, "Signature of Pascal stub class : ", pType.pascalStubFullName, "supporting Pascal interface    : ", pType.pascalFullName);

		newLine();
		print( pType.pascalStubName + " = class" );

		writeStubInheritance(pType);

		pType.componentBuffers.reset(_pass);

		writeMethods (pType, 31);
		writeSecondaryMethods (pType, 31);
		writeInheritedMethods (pType, 31);

		/* switch back to the description buffer before assembling the signature */
		usePascalUnitInterfaceDescriptionBuffer(_pass, pType);
		assembleSignature(pType);
		println( "end;" );
		indent(-1);
	}
	
	private final void pascalStubSignature(PStructNode pType)
	{
        pascalStubFwdDef(pType);
		usePascalUnitInterfaceDescriptionBuffer(_pass, pType);
		indent(1);
		writeIdlSectionComment(pType, "Signature of Pascal stub class : ", pType.pascalStubFullName, "supporting Pascal interface    : ", pType.pascalFullName);

		newLine();
		println( pType.pascalStubName + " = class (TInterfacedObject, " + pType.pascalFullName + ")" );

		pType.componentBuffers.reset(_pass);

		writeMethods (pType, 34);
		writeConstructors(pType, 34);

		usePascalUnitInterfaceDescriptionBuffer(_pass, pType);
		assembleSignature(pType);
		println( "end;" );
		indent(-1);
	}
	
	private final void pascalStubSignature(PUnionNode pType)
	{
        pascalStubFwdDef(pType);
		usePascalUnitInterfaceDescriptionBuffer(_pass, pType);
		indent(1);
		writeIdlSectionComment(pType, "Signature of Pascal stub class : ", pType.pascalStubFullName, "supporting Pascal interface    : ", pType.pascalFullName);

		newLine();
		println( pType.pascalStubName + " = class (TInterfacedObject, " + pType.pascalFullName + ")" );

		pType.componentBuffers.reset(_pass);
		writeMethods (pType, 34);
		writeConstructors(pType, 34);

		usePascalUnitInterfaceDescriptionBuffer(_pass, pType);
		assembleSignature(pType);
		println( "end;" );
		indent(-1);
	}

	/**
	 * Wraps a call to GenericBackend#print(int, String)
	 * that passes {@link #_pass} as the PASS parameter.
	 **/
	protected final void print(String str)
	{
		super.print(_pass, str);
	}

	/**
	 * A private mechanism for writing delimited section content
	 * to the backend output file.
	 */
	private void printSectionToFile(String title, String desc, String nodeType, String nodeName)
	{
		// Nothing is written when both desc and nodeName are empty. Neither may be null here,
		// because length() is called on both.
		if (desc.length() != 0 || nodeName.length() != 0)
		{
			if (title != null && title.length() > 0)
			{
				// A section title is preceded by two line separators, while a subsection title is
				// preceded by one.
				printDirect(GenericBackend.LINE_SEP);
				printDirect(GenericBackend.LINE_SEP);
				printDirect(title);
				printDirect(GenericBackend.LINE_SEP);
			}

			printToFile(desc, nodeType, nodeName);
		}
	}

	/**
	 * A private mechanism for writing delimited subsection content
	 * to the backend output file.
	 */
	private void printSubsectionToFile(String title, String desc, String nodeType, String nodeName)
	{
		if (desc.length() != 0 || nodeName.length() != 0)
		{
			if (title != null && title.length() > 0)
			{
				printDirect(GenericBackend.LINE_SEP);
				printDirect(title);
				printDirect(GenericBackend.LINE_SEP);
			}

			printToFile(desc, nodeType, nodeName);
		}
	}

	/**
	 * A private mechanism for writing content to the backend output file.
	 */
	private void printToFile(String desc, String nodeType, String nodeName)
	{
		// Without a description, only the node name is written as a heading. With one, the node
		// type heading comes first and then the description.
		if (desc == null || desc.length() == 0)
		{
			if (nodeName != null && nodeName.length() > 0)
			{
				printDirect("  { " + nodeName + " }");
				printDirect(GenericBackend.LINE_SEP);
			}
		}
		else
		{
			if (nodeType != null && nodeType.length() > 0)
			{
				printDirect("  { " + nodeType + " }");
				printDirect(GenericBackend.LINE_SEP);
			}
			printDirect(desc);
            // A separator is added only when desc does not already end with one, so no empty line
            // is doubled.
            if (!desc.endsWith(GenericBackend.LINE_SEP))
				printDirect(GenericBackend.LINE_SEP);
		}
	}

	/**
	 * Wraps a call to GenericBackend#printUnindented(int, String)
	 * that passes {@link #_pass} as the PASS parameter.
	 **/
	private final void printUnindented(String str)
	{
           super.printUnindented(_pass, str);
	}

	/**
	 * Wraps a call to GenericBackend#println(int, String)
	 * that passes {@link #_pass} as the PASS parameter.
	 **/
	protected final void println(String str)
	{
   	   super.println(_pass, str);
	}

	/**
	 * The unit header must be the first line of the preamble. setUnit is therefore called right
	 * after the preamble buffer is chosen.
	 */
	private final void setUnit(int unitType, String name)
	{
		println(unitType, "unit " + name + ";");
    }

	private final void startPascalCFile(PModuleNode pType)
	{
		// The file is selected before its preamble buffer. Unit type 1 is the stub (C) unit, 0 the
		// interface (I) unit, 2 the skeleton (S) unit and 3 the implementation (P) unit.
		useFile(pType.pascalCUnitName);
		usePascalUnitPreambleBuffer(1, pType);
		setUnit(1, pType.pascalCUnitName);
		writeUserComments(1, pType);
		writeIdlSectionComment(pType, "This unit contains the stub code for IDL module : ", pType._name);
	}

	/**
	 * Unlike the module variant, no section comment naming an IDL module is written.
	 */
	private final void startPascalCFile(PRepositoryNode pType)
	{
		useFile(pType.pascalCUnitName);
		usePascalUnitPreambleBuffer(1, pType);
		setUnit(1, pType.pascalCUnitName);
		writeUserComments(1, pType);
	}


	private final void startPascalIFile(PModuleNode pType)
	{
	   	useFile(pType.pascalIUnitName);
		usePascalUnitPreambleBuffer(0, pType);
		setUnit(0, pType.pascalIUnitName);
		writeUserComments(0, pType);
		writeIdlSectionComment(pType, "This unit contains the pascal interface code for IDL module : ", pType._name);

	}

	private final void startPascalIFile(PRepositoryNode pType)
	{
		useFile(pType.pascalIUnitName);
		usePascalUnitPreambleBuffer(0, pType);
		setUnit(0, pType.pascalIUnitName);
		writeUserComments(0, pType);
	}

	private final void startPascalPFile(PModuleNode pType)
	{
		useFile(pType.pascalPUnitName);
		usePascalUnitPreambleBuffer(3, pType);
		setUnit(3, pType.pascalPUnitName);
		writeUserComments(3, pType);
		writeIdlSectionComment(pType, "This unit contains the implementation code for IDL module : ", pType._name );
	}

	private final void startPascalPFile(PRepositoryNode pType)
	{
		useFile(pType.pascalPUnitName);
		usePascalUnitPreambleBuffer(3, pType);
		setUnit(3, pType.pascalPUnitName);
		writeUserComments(3, pType);
	}

	private final void startPascalSFile(PModuleNode pType)
	{
		useFile(pType.pascalSUnitName);
		usePascalUnitPreambleBuffer(2, pType);
		setUnit(2, pType.pascalSUnitName);
		writeUserComments(2, pType);
		writeIdlSectionComment(pType, "This unit contains the skeleton code for IDL module : ", pType._name);
	}

	private final void startPascalSFile(PRepositoryNode pType)
	{
		useFile(pType.pascalSUnitName);
		usePascalUnitPreambleBuffer(2, pType);
		setUnit(2, pType.pascalSUnitName);
		writeUserComments(2, pType);
	}

	/**
	 * Wraps a call to GenericBackend#useFile(String).
	 **/
	protected final void useFile(String filename)
	{
	   super.useFile(filename);
	}

	private final void writeComments(int type, String first, String firstComment, String second, String secondComment, String third, String thirdComment)
	{
	    // Hint comments are written only when codeHints is set. Each label and comment pair is
	    // skipped when both parts are empty.
	    if (_options.codeHints)
		{
		    if (first.length() > 0 || firstComment.length() > 0)
				println(padCommentToLength(first, firstComment));
		    if (second.length() > 0 || secondComment.length() > 0)
				println(padCommentToLength(second, secondComment));
		    if (third.length() > 0 || thirdComment.length() > 0)
				println(padCommentToLength(third, thirdComment));
		}
	}

	// 35 writes the constructor declarations, 36 their implementations
	private void writeConstructors(PExceptionNode pType, int method)
	{
		switch (method)
		{
			// Code 35 writes the constructor declarations and 36 their bodies. Any other code
			// writes nothing.
			case 35:
            usePascalExceptionMethodsBuffer(_pass, pType);
		    indent(2);
			println( "constructor Create; overload;" );
			// The member-wise constructor is written only when the exception has members.
			// Otherwise only the parameterless Create exists.
			if ( pType.pascalMemberNames.length > 0 )
			{
				print( "constructor Create" );
				if (  pType.pascalMemberNames != null && pType.pascalMemberNames.length > 0 )
				{
					add("(");
					int pos = horizPos();
					int len = pType.pascalMemberNames.length;
					for( int i = 0; i < len ; i ++ )
					{
						add("const " + pType.pascalMemberNames[i] + " : " + pType.pascalMemberTypeNames[i]);
						if (i < len - 1)
						{
							add(";");
							newLine();
						    indentTo(pos);
						}
					}
				add(")");
				}
			addln("; overload;");
			}
			indent(-2);
			break;

			case 36:
            usePascalExceptionMethodsBuffer(_pass, pType);
			newLine();
		    println( "constructor " + pType.pascalName + ".Create;");
		    println( "begin" );
		    indent(1);
		    println( "inherited Create;" );
		    indent(-1);
		    println( "end;" );
			//  constructor taking one value per member
			if ( pType.pascalMemberNames.length > 0 )
			{
  			 	newLine();
				print( "constructor " + pType.pascalName + ".Create" );
				if (  pType.pascalMemberNames != null && pType.pascalMemberNames.length > 0 )
				{
					add("(");
					int pos = horizPos();
					int len = pType.pascalMemberNames.length;
					for( int i = 0; i < len ; i ++ )
					{
						add("const " + pType.pascalMemberNames[i] + " : " + pType.pascalMemberTypeNames[i]);
						if (i < len - 1)
						{
							add(";");
							newLine();
						    indentTo(pos);
						}
					}
					add(")");
				}
				addln(";");
		        println( "begin" );
		        indent(1);
		        println( "inherited Create;" );

				if (  pType.pascalMemberNames != null && pType.pascalMemberNames.length > 0 )
				{
					int len = pType.pascalMemberNames.length;
					for( int i = 0; i < len ; i ++ )
					{
						// The left side uses the field names and the right side the parameter
						// names, so no "Self." qualifier is written.
						println( pType.pascalFieldNames[i] + " := " + pType.pascalMemberNames[i] + ";" );
					}
				}

			    indent(-1);
			    println( "end;" );
			}
			break;

			default:
			break;
	 	}
	}

	private void writeConstructors(PInterfaceNode pType, int method)
	{
		// The branch depends on _pass and never reads method. Pass 2 declares a constructor that
		// takes an instance name and an implementation object, plus a destructor and
		// GetImplementation. Pass 3 declares only a plain Create.
		switch (_pass)
		{
			   case 2:
			   		usePascalInterfaceMethodsBuffer(_pass, pType);
					indent(2);
	                println("constructor Create(const InstanceName: string; const Impl: " + pType.pascalName + ");");
	                println("destructor Destroy; override;");

	                println("function GetImplementation : " + pType.pascalName + ";");
			   		indent(-2);
					break;
			   case 3:
			   		usePascalInterfaceMethodsBuffer(_pass, pType);
					indent(2);
					println("constructor Create;");
			   		indent(-2);
					break;
			   default:
					break;
		}

	}

	/**
	 * method is ignored here. The parameterless Create is declared in the properties buffer, and
	 * the member-wise overload in the property-methods buffer.
	 */
	private void writeConstructors(PStructNode pType, int method)
	{
		usePascalPropertiesBuffer(_pass, pType);
		indent(2);
		println( "constructor Create; overload;" );
		indent(-2);

		usePascalPropertyMethodsBuffer(_pass, pType);
		indent(2);

		print( "constructor Create (" );
		int pos = horizPos();
		int len = pType.pascalMemberNames.length;
		for ( int i = 0; i < len; i++)
		{
			add( "const " + pType.pascalMemberNames[i] + " : " + pType.pascalMemberTypeNames[i] );
			if (i < len - 1)
			{
				addln(";");
				print("");
				indentTo(pos);
			}
		}
		// The closing "); overload;" goes on its own line, one column left of the first parameter.
		newLine();
		indentTo(pos - 1);
		addln("); overload;");
				indent(-2);
	}
	private void writeConstructors(PUnionNode pType, int method)
	{
		usePascalPropertyMethodsBuffer(_pass, pType);
		indent(2);
		println("constructor Create;");
		indent(-2);
	}

}
