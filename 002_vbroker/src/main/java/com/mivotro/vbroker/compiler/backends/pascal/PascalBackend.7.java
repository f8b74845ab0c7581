package com.mivotro.vbroker.compiler.backends.pascal;
import com.mivotro.vbroker.compiler.ast.ContainedNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PAttributeNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PExceptionNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PInterfaceNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PMethod;
import com.mivotro.vbroker.compiler.backends.pascal.ast.POperationNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PStructNode;
import com.mivotro.vbroker.compiler.backends.pascal.ast.PUnionNode;

import java.security.MessageDigest;

public final class PascalBackend extends PascalBase
{
	// ----------------------------------------------------------------------------
	// Private Members:
	// ----------------------------------------------------------------------------
	private int _pass;
	
	// ----------------------------------------------------------------------------
	// Private Functions:
	// ----------------------------------------------------------------------------
	private void	writeCopyMethods(PExceptionNode inode, int writeMode)
	{
		
		// The buffer is switched before the mode is checked, so even a mode other than 35 or 36
		// leaves the exception methods buffer selected.
		usePascalExceptionMethodsBuffer(_pass, inode);
		switch (writeMode)
		{
		// Mode 35 writes only the override declarations inside the class body, two levels deep.
		// Mode 36 writes the bodies, and any other mode writes nothing.
		case 35:
			indent(2);
			println("procedure Copy(const _Input : InputStream); override;");
			println("procedure WriteExceptionInfo(var _Output : OutputStream); override;");
			indent(-2);
			break;
		case 36:
			newLine();
			println("procedure " + inode.pascalName + ".Copy(const _Input: InputStream);");
			println("begin");
			indent(1);
			// Copy reads the members in the same order WriteExceptionInfo writes them, so the two
			// loops must keep the same order. The loop runs over pascalMemberNames but indexes the
			// other member arrays, so they all need at least that many entries.
			for (int i = 0; i < inode.pascalMemberNames.length; i++)
				if (inode.pascalMemberHelperFullNames[i] != null)
					println(inode.pascalFieldNames[i] + " := " + inode.pascalMemberHelperFullNames[i] + ".Read(_Input);");
				else
				{
					println("_Input.Read" + inode.pascalMemberReadWritePrefixes[i] + "(" + inode.pascalFieldNames[i] + ");");
					// The range check is written after the read here but before the write in
					// WriteExceptionInfo, so the value is checked once it is in the field.
					writeReadRangeCheck(inode.pascalMemberTypes[i], inode.pascalFieldNames[i], inode.pascalFullName);
				}
			indent(-1);
			println("end;");
			newLine();
			println("procedure " + inode.pascalName +
					".WriteExceptionInfo(var _Output : OutputStream);");
			println("begin");
			indent(1);
			// The repository id is written ahead of the members, but Copy starts reading at the
			// first member, so the id is never read back by the generated Copy.
			println("_Output.WriteString('" + inode._repId + "');");
			for (int i = 0; i < inode.pascalMemberNames.length; i++)
				if (inode.pascalMemberHelperFullNames[i] != null)
					println(inode.pascalMemberHelperFullNames[i] + ".Write(_Output, " +
							inode.pascalFieldNames[i] + ");");
				else
				{
					writeWriteRangeCheck(inode.pascalMemberTypes[i], inode.pascalFieldNames[i], inode.pascalFullName);
					println("_Output.Write" + inode.pascalMemberReadWritePrefixes[i] + "(" +
							inode.pascalFieldNames[i] + ");");
				}
			indent(-1);
			println("end;");
			break;
		
		default:;
		}
	}
	
	private final void	writeExceptionProxyVar(PExceptionNode inode)
	{
		
		usePascalUnitImplementationVarBuffer(_pass, inode);
		indent(1);
		writeIdlSectionComment(
				inode,
				"Pascal proxy \""+inode.pascalProxyFullName+"\" for the IDL exception "+inode._name+".");
		newLine();
		// Declares one proxy description variable per exception in the unit's implementation var
		// section.
		println(inode.pascalProxyName+" : PExceptionDescription;");
		indent(-1);
	}
	
	private final void	writeFactoryMethod(PExceptionNode inode)
	{
		
		usePascalUnitImplementationBuffer(_pass, inode);
		println("");
		println("function  " + inode.pascalFactoryName
				+ ": PExceptionProxy; cdecl;");
		println("begin");
		indent(1);
		// The factory creates a new exception object and returns its Proxy. It is declared cdecl,
		// so it must match the calling convention of whatever calls it.
		println("with " + inode.pascalFullName + ".Create() do Result := Proxy;");
		indent(-1);
		println("end;");
	}
	
	private final void	writeFileComments(
			int pass, String idlFileName, String interfaceUnit,
			String clientUnit, String serverUnit, String implementationUnit)
	{
		
		String	unitName = null;
		// pass must be 0 to 3, picking the interface, client, server or implementation unit. Any
		// other value leaves unitName null and the first equals call fails.
		switch (pass)
		{
		case 0:
			unitName = interfaceUnit;
			break;
		case 1:
			unitName = clientUnit;
			break;
		case 2:
			unitName = serverUnit;
			break;
		case 3:
			unitName = implementationUnit;
		}
		
		// These two header lines are always written; the description and unit list below need
		// idlHints.
		writeIdlFixedComment(pass, "Delphi Pascal unit      : "+unitName);
		writeIdlFixedComment(pass, "derived from IDL module : "+idlFileName);
		
		newLine();
		if (unitName.equals(interfaceUnit))
		{
			writeIdlComment(pass, "This unit declares the interfaces and variables used by the other generated");
			writeIdlComment(pass, "units and must be used with the following generated units;");
		}
		else if (unitName.equals(clientUnit))
		{
			writeIdlComment(pass, "This unit implements the client-side stub and helper classes and must be used");
			writeIdlComment(pass, "with the following generated units;");
		}
		else if (unitName.equals(serverUnit))
		{
			writeIdlComment(pass, "This unit implements the server-side skeleton classes and must be used with");
			writeIdlComment(pass, "the following generated units;");
		}
		else if (unitName.equals(implementationUnit))
		{
			writeIdlComment(pass, "This unit supports the user-coded server implementation classes and must be");
			writeIdlComment(pass, "used with the following generated units;");
		}
		// Every unit except the current one is listed. If two unit names are equal, both are left
		// out.
		if (!unitName.equals(interfaceUnit))
			writeIdlComment(pass, "* interface unit      : "+interfaceUnit);
		if (!unitName.equals(clientUnit))
			writeIdlComment(pass, "* client unit         : "+clientUnit);
		if (!unitName.equals(serverUnit))
			writeIdlComment(pass, "* server unit         : "+serverUnit);
		if (!unitName.equals(implementationUnit))
			writeIdlComment(pass, "* implementation unit : "+implementationUnit);
	}
	
	// The GUID is an MD5 digest of the full Pascal name and the members.
	private final void	writeGuid(PInterfaceNode inode)
	{
		
		try {
			// MD5 gives the same GUID for the same full name and members, so regenerating keeps
			// the GUID stable until one of them changes. getBytes uses the platform default
			// charset, so a non-ASCII name can hash differently on other platforms.
			MessageDigest	digest = MessageDigest.getInstance("MD5");
			digest.update(inode.pascalFullName.getBytes());
			calcMethodGuids(inode._beMethods, digest, 12);
			println("['{"+formatGuid(digest)+"}']");
		} catch (Exception e) {
			_ER.internalError("invalid GUID digest Algorihm in calcGuid(PInterfaceNode)");
		}
	}
	
	private final void	writeGuid(PStructNode inode)
	{
		
		try {
			MessageDigest	digest = MessageDigest.getInstance("MD5");
			digest.update(inode.pascalFullName.getBytes());
			calcMethodGuids(inode.pascalMembers, digest, 12);
			println("['{"+formatGuid(digest)+"}']");
		} catch (Exception e) {
			_ER.internalError("invalid GUID digest Algorihm in calcGuid(PStructNode)");
		}
	}
	
	private final void	writeGuid(PUnionNode inode)
	{
		
		try {
			MessageDigest	digest = MessageDigest.getInstance("MD5");
			digest.update(inode.pascalFullName.getBytes());
			calcMethodGuids(inode.pascalMembers, digest, 12);
			println("['{"+formatGuid(digest)+"}']");
		} catch (Exception e) {
			_ER.internalError("invalid GUID digest Algorihm in calcGuid(PUnionNode)");
		}
	}
	
	private final void	writeHookMethods(PInterfaceNode inode, int writeMode)
	{
		
		ContainedNode[]	pascalMembers = inode._beMethods;
		if (pascalMembers != null)
		{
			for (int i = 0, n = pascalMembers.length; i < n; i++)
			switch (pascalMembers[i]._kind)
			{
			// Attributes and operations go to separate buffers. The buffer is reselected for every
			// member, so each buffer keeps the members in declaration order.
			case 2:
				usePascalPropertyMethodsBuffer(_pass, inode);
				writeMethod((PAttributeNode) pascalMembers[i], writeMode);
				break;
			case 7:
				usePascalInterfacePropertyMethodsBuffer(_pass, inode);
				writeMethod((POperationNode) pascalMembers[i], writeMode);
				break;
			
			default:
				_ER.internalError("invalid kind "+
			pascalMembers[i]._kind+" passed to PascalBackend.writeHookMethods (PInterfaceNode, int)");
			}
		}
	}
	
	private final void	writeIdlComment(int pass, String comment)
	{
		
		if (_options.idlHints)
			writeIdlFixedComment(pass, comment);
	}
	
	private final void	writeIdlComment(String comment)
	{
		
		if (_options.idlHints)
			writeIdlComment(_pass, comment);
	}
	
	private final void writeIdlFixedComment(int pass, String comment)
		
	{
		
		println(pass, padCommentToLength(comment));
	}
	
	private final void	writeIdlSectionComment(int pass, ContainedNode inode)
	{
		
		if (_options.idlHints)
		{
			// Writes the source file and line, repository id and IDL type, which lets generated
			// code be traced back to its IDL.
			println(padCommentToLength("IDL Source    : ", "\""+inode.ER().getFileName(inode._fileNumber)+"\", line "+inode._lineNumber));
			println(padCommentToLength("Repository Id : ", "\""+inode._repId+"\""));
			println(padCommentToLength("IDL Type      : ", inode.typeName()));
		}
	}
	
	private final void	writeIdlSectionComment(int pass, ContainedNode inode,
			String commentPrefix)
	{
		
		// The blank line depends on codeHints, but the prefix and source details depend on
		// idlHints, so either can appear without the other.
		if (_options.codeHints)
			newLine(pass);
		writeIdlComment(pass, commentPrefix);
		writeIdlSectionComment(pass, inode);
	}
	
	private final void	writeIdlSectionComment(ContainedNode inode)
	{
		
		writeIdlSectionComment(_pass, inode);
	}
	
	private final void	writeIdlSectionComment(ContainedNode inode,
			String commentPrefix)
	{
		
		writeIdlSectionComment(_pass, inode, commentPrefix);
	}
	
	private final void	writeIdlSectionComment(ContainedNode inode,
			String comment1, String comment2)
	{
		
		writeIdlSectionComment(inode, comment1, comment2, "", "");
	}
	
	private final void	writeIdlSectionComment(ContainedNode inode,
			String comment1, String comment2, String comment3, String comment4)
	{
		
		writeIdlSectionComment(inode, comment1, comment2, comment3, comment4, "", "");
	}
	
	private final void	writeIdlSectionComment(ContainedNode inode,
			String comment1, String comment2, String comment3,
			String comment4, String comment5, String comment6)
	{
		
		// The six caption lines need codeHints, while the source details written after them need
		// idlHints.
		if (_options.codeHints)
		{
			newLine(_pass);
			writeComments(_pass, comment1, comment2, comment3, comment4, comment5, comment6);
		}
		writeIdlSectionComment(_pass, inode);
	}
	
	private final void	writeIdlSectionComment(String comment1, String comment2,
			String comment3, String comment4)
	{
		
		writeComments(_pass, comment1, comment2, comment3, comment4, "", "");
	}
	
	private void	writeIfaceInheritance(PInterfaceNode inode)
	{
		
		// Only the first base is written, since a Pascal interface names one ancestor.
		if (inode._bases.size() > 0)
			addln(" ("+((PInterfaceNode) inode._bases.elementAt(0)).pascalFullName+")");
		else
			newLine();
	}
	
	private void writeImplImlpMethod(PInterfaceNode iheadnode,
			PMethod imethod, int paramMode, int methodMode)
	{
		
		PInterfaceNode	iparentnode = (PInterfaceNode) imethod.node._container;
		newLine();
		print(writeMethodTypeText(imethod));
		switch (paramMode)
		{
		// 101 qualifies the method with the implementation class of the interface that declares
		// it, and 102 with the head interface. Any other value leaves the name starting with ".".
		case 101:
			add(iparentnode.pascalImplName);
			break;
		case 102:
			add(iheadnode.pascalImplName);
			
		}
		add("."+imethod.pascalImplName+" ");
		if (imethod.pascalParamNames.length > 0)
		{
			add("(");
			// Continuation lines are indented to the column just after "(", so each parameter
			// lines up under the first.
			int valueThreshold = horizPos();
			for (int i = 0, n = imethod.pascalParamTypeNames.length; i < n; i++)
			{
				add(" "+imethod.pascalParamDirections[i]+" "+imethod.pascalParamNames[i]+" : "+
				imethod.pascalParamTypeNames[i]);
				if (i < n - 1)
				{
					add(";");
					newLine();
					indentTo(valueThreshold);
				}
			}
			add(")");
		}
		if (imethod.hasReturnValue)
			add(": "+writeReturnText(imethod, methodMode));
		addln(";");
		println("begin");
		indent(1);
		println("{ *************************** }");
		println("{ *** User code goes here *** }");
		println("{ *************************** }");
		indent(-1);
		println("end;");
	}
	
	private void writeImplImplMethod(PInterfaceNode iheadnode,
			PMethod imethod, int paramMode, int methodMode)
	{
		
		PInterfaceNode	iparentnode = (PInterfaceNode) imethod.node._container;
		newLine();
		print(writeMethodTypeText(imethod));
		switch (paramMode)
		{
		case 101:
			add(iparentnode.pascalImplName);
			break;
		case 102:
			add(iheadnode.pascalImplName);
			
		}
		add("."+imethod.pascalImplName+" ");
		if (imethod.pascalParamNames.length > 0)
		{
			add("(");
			int valueThreshold = horizPos();
			for (int i = 0, n = imethod.pascalParamTypeNames.length; i < n; i++)
			{
				add(" "+imethod.pascalParamDirections[i]+" "+imethod.pascalParamNames[i]+" : "+
				imethod.pascalParamTypeNames[i]);
				if (i < n - 1)
				{
					add(";");
					newLine();
					indentTo(valueThreshold);
				}
			}
			add(")");
		}
		if (imethod.hasReturnValue)
			add(": "+writeReturnText(imethod, methodMode));
		addln(";");
		println("begin");
		indent(1);
		println("{ *************************** }");
		println("{ *** User code goes here *** }");
		println("{ *************************** }");
		indent(-1);
		println("end;");
	}
	
	private void writeImplInheritance(PInterfaceNode inode)
	{
		
		add("(");
		// With no bases or one base, the class descends from TInterfacedObject and implements only
		// its own interface.
		if (inode.pascalBases.length == 0)
		{
			add("TInterfacedObject");
			add(", "+inode.pascalFullName);
		}
		else if (inode.pascalBases.length == 1)
		{
			add("TInterfacedObject");
			add(", "+inode.pascalFullName);
		}
		else
		{
			// With bases A, B and C, this writes (AImpl, B, C, own interface). The first base
			// supplies the ancestor class and the rest are added as interfaces. The loop counts
			// _bases but indexes pascalBases, so both must have the same length.
			add(((PInterfaceNode) inode._bases.elementAt(0)).pascalImplFullName);
			for (int i = 1, nbases = inode._bases.size(); i < nbases; i++)
				add(", "+inode.pascalBases[i].pascalFullName);
			add(", "+inode.pascalFullName);
		}
		addln(")");
	}
	
	private void writeImplPropertyProxyMethod(PMethod imethod, int methodMode)
	{
		
		switch (methodMode)
		{
		// Only mode 82 writes anything; every other mode leaves the output unchanged.
		case 82:
		{
			PInterfaceNode	iparentnode = (PInterfaceNode) imethod.node._container;
			newLine();
			print(writeMethodTypeText(imethod)+iparentnode.pascalImplName+"."+imethod.pascalImplName+" ");
			if (imethod.pascalParamNames.length > 0)
			{
				add("(");
				int valueThresh = horizPos();
				for (int i = 0, n = imethod.pascalParamTypeNames.length; i < n; i++)
				{
					add(" "+imethod.pascalParamDirections[i]+" "+imethod.pascalParamNames[i]+" : "+
					imethod.pascalParamTypeNames[i]);
					if (i < n - 1)
					{
						add(";");
						newLine();
						indentTo(valueThresh);
					}
				}
				add(")");
			}
			if (imethod.hasReturnValue)
				add(": "+writeReturnText(imethod, methodMode));
			addln(";");
			println("begin");
			indent(1);
			println("{ *************************** }");
			println("{ *** Optional user code  *** }");
			println("{ ***      goes here      *** }");
			println("{ *************************** }");
			if (imethod.hasReturnValue)
				println("Result := _"+imethod.pascalName.substring(5)+";");
			else
				println("_"+imethod.pascalParamNames[0]+" := "+imethod.pascalParamNames[0]+";");
			indent(-1);
			println("end;");
			break;
		}
		}
	}
	
	private void writeImplProxyAttributes(PInterfaceNode inode, int writeMode)
	{
		
		ContainedNode[]	methodNodes = inode._beMethods;
		if (methodNodes != null)
		{
			for (int i = 0, n = methodNodes.length; i < n; i++)
			switch (methodNodes[i]._kind)
			{
			case 2:
				usePascalInterfacePropertyMethodsBuffer(_pass, inode);
				writePropertyField((PAttributeNode) methodNodes[i], writeMode);
				break;
			// Operations have no backing field, so only attributes produce one here.
			case 7:
				break;
			
			default:
				_ER.internalError("invalid kind "+
			methodNodes[i]._kind+" passed to PascalBackend.writeImplProxyAttributes(PInterfaceNode, int)");
			}
		}
	}
	
	private final void	writeInheritedHookMethods(PInterfaceNode inode, int writeMode)
	{
		
		ContainedNode[]	pascalInheritedMethods = inode.pascalInheritedMethods;
		if (pascalInheritedMethods != null)
		{
			for (int i = 0, n = pascalInheritedMethods.length; i < n; i++)
			switch (pascalInheritedMethods[i]._kind)
			{
			case 2:
				usePascalPropertyMethodsBuffer(_pass, inode);
				writeSecondaryMethods(inode, (PAttributeNode) pascalInheritedMethods[i], writeMode);
				break;
			case 7:
				usePascalInterfacePropertyMethodsBuffer(_pass, inode);
				writeSecondaryMethod(inode, ((POperationNode) pascalInheritedMethods[i]).pascalMethod, writeMode);
				break;
			
			default:
				_ER.internalError("invalid kind "+
			pascalInheritedMethods[i]._kind+" passed to writeSecondaryHookMethods (PInterfaceNode, int)");
			}
		}
	}
	
	private void writeInheritedMethod(PInterfaceNode iheadnode,
			PMethod imethod, int methodMode)
	{
		
		writeSecondaryMethod(iheadnode, imethod, methodMode);
	}
	
	private final void	writeInheritedMethods(PInterfaceNode inode, int writeMode)
	{
		
		ContainedNode[]	pascalInheritedMethods = inode.pascalInheritedMethods;
		if (pascalInheritedMethods != null)
		{
			for (int i = 0, n = pascalInheritedMethods.length; i < n; i++)
			switch (pascalInheritedMethods[i]._kind)
			{
			case 2:
				// Mode 55 puts inherited attribute accessors with the interface methods. Other
				// modes put them with the property methods.
				if (writeMode == 55)
					usePascalInterfaceMethodsBuffer(_pass, inode);
				else
					usePascalPropertyMethodsBuffer(_pass, inode);
				writeSecondaryMethods(inode, (PAttributeNode) pascalInheritedMethods[i], writeMode);
				// An inherited attribute writes its accessors first and then its property, each in
				// its own buffer.
				usePascalPropertiesBuffer(_pass, inode);
				writeSecondaryProperty(inode, (PAttributeNode) pascalInheritedMethods[i], writeMode);
				break;
			case 7:
				usePascalInterfaceMethodsBuffer(_pass, inode);
				writeSecondaryMethod(inode, ((POperationNode) pascalInheritedMethods[i]).pascalMethod, writeMode);
				break;
			
			default:
				_ER.internalError("invalid kind "+
			pascalInheritedMethods[i]._kind+" passed to genSecondaryMethods (PInterfacesNode, PInterfaceNode, int)");
			}
		}
	}
	
	private final void	writeInheritedMethods(PInterfaceNode iheadnode,
			PAttributeNode imethod, int methodMode)
	{
		
		writeSecondaryMethods(iheadnode, imethod, methodMode);
	}
	
	private final void	writeInheritedProperty(PInterfaceNode iheadnode,
			PAttributeNode imethod, int methodMode)
	{
		
		writeSecondaryProperty(iheadnode, imethod, methodMode);
	}
}
