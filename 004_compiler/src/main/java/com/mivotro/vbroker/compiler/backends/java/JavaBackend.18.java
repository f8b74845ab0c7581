package com.mivotro.vbroker.compiler.backends.java;

import com.mivotro.vbroker.compiler.ast.Node;
import com.mivotro.vbroker.compiler.ast.Type;
import com.mivotro.vbroker.compiler.backends.java.ast.JAliasNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JArrayNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JEnumNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JExceptionNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JFixedNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JInterfaceNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JPrimitiveNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JSequenceNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JStringNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JStructNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JUnionNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JValueBoxNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JValueNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JWStringNode;

public final class JavaBackend extends JavaBase
{
    // print out a union expression
    private final void toString( JUnionNode self )
    {
        if( _options._ObjectMethods )
        {
            // gen printMap to aceept toString recursion
            if( self.javaHasRecursePotential )
                println("private transient java.util.Hashtable _printMap = null;");
            // write the toString() method
            println("public java.lang.String toString() {");
            Indent++;
                print("final java.lang.StringBuffer _ret = new java.lang.StringBuffer(\"union ");
                add(self._beFullName);
                addln(" {\");");
                // need to gen printMap funct?
                if (self.javaHasRecursePotential)
                {
                    println("final java.lang.Thread _currentThread = java.lang.Thread.currentThread();");
                    println("boolean justCreated = false;");
                    // Double-checked creation of the per-object map under the object's monitor.
                    // justCreated skips the lookup when this call made the map, because a new map
                    // cannot hold an entry for this thread.
                    println("if (_printMap == null) {");
                    Indent++;
                        println("synchronized (this) {");
                        Indent++;
                            println("if (_printMap == null) {");
                            Indent++;
                                println("justCreated = true;");
                                println("_printMap = new java.util.Hashtable();");
                            Indent--; println('}');
                        Indent--; println('}');
                    Indent--; println('}');
                    println("if (!justCreated) {");
                    Indent++;
                        // An entry for the current thread means this toString() is already running
                        // on the call stack. Printing "...}" stops endless recursion through
                        // cyclic references.
                        println("if (_printMap.get(_currentThread) != null) {");
                        Indent++;
                            println("_ret.append(\"...}\");");
                            println("return _ret.toString();");
                        Indent--; println('}');
                    Indent--; println('}');
                    // The entry is keyed by thread, so other threads printing the same object are
                    // not cut short. It must be removed before the final return below, or later
                    // calls from this thread would print only "...}".
                    println("_printMap.put(_currentThread, this);");
                }
                // gen the switch stmt
                if (self._implicitDefault) println("if (!_defaultState) {");
                println("_ret.append(\"\\n\");");
                if (self._implicitDefault) println('}');
                print("switch (_disc");
                add(self.javaDiscSuffix);
                addln(") {");
                Indent++;
                    for (int i=0; i<self.javaMemberTypes.length; ++i)
                    {
                        String labels[] = self.javaMemberCaseLabels[i];
                        // write out label(s)
                        if (i!=self._defaultIndex)
                        {
                            // this is not the default: label, so gen the case labels
                            indent();
                            // save indent point
                            int iPos = _horizPos;
                            // With several labels, each "case" goes on its own line, aligned under
                            // the first.
                            for (int il=0; il<labels.length; ++il)
                            {
                                add("case "); add(labels[il]); add(": ");
                                if(il < labels.length - 1)
                                {
                                    newLine();
                                    indentTo(iPos);
                                }
                            }
                        }
                        else
                        {
                            // this is the default: label
                            indent();
                            add("default: ");
                        }
                        // case body
                        addln('{');
                        Indent++;
                            print("_ret.append(\"");
                            add(self.javaMemberTypeNames[i]); add(' ');
                            add(self.javaMemberNames[i]); addln("=\");");
                            memberToString(self.javaMemberTypes[i],
                                           "_ret",
                                           self.javaMemberNames[i] + "()");
                            println("break;");
                        Indent--; println('}');
                    }
                Indent--; println('}');
                // terminate string with newline
                if (self._implicitDefault) println("if (!_defaultState) {");
                println("_ret.append(\"\\n\");");
                if (self._implicitDefault) println('}');
                // finish stringbuffer + return
                if (self.javaHasRecursePotential)
                    println("_printMap.remove(_currentThread);");
                println("_ret.append(\"}\");");
                println("return _ret.toString();");
            Indent--; println('}');
        }
    }

    // print out a valuebox expression
    private final void toString( JValueBoxNode self )
    {
        if( _options._ObjectMethods )
        {
            println("public java.lang.String toString() {");
            Indent++;
                print("java.lang.StringBuffer _ret = new java.lang.StringBuffer(\"valuebox ");
                add(self._beFullName);
                addln(" {\");");
                // write value type + Entry
                print("_ret.append(\"");
                add(self.javaFullTypeName); addln(" value=\");");
                // Value boxes get no recursion guard; the boxed value is printed directly.
                memberToString((Type) self._type, "_ret", "value");
                // finish
                println("_ret.append(\"}\");");
                println("return _ret.toString();");
            Indent--; println('}');
        }
    }

    // print out a valuetype expression
    private final void toString( JValueNode self )
    {
        if( _options._ObjectMethods )
        {
            // gen printMap to accept toString recursion
            if (self.javaHasRecursePotential &&
                self.javaMembers.length > 0)
            {
                println("private transient java.util.Hashtable _printMap = null;");
            }

            // write the toString() method
            println("public java.lang.String toString() {");
            Indent++;
                print("final java.lang.StringBuffer _ret = new java.lang.StringBuffer(\"valuetype ");
                add(self._beFullName);
                addln(" {\");");
                // go through the members
                if (self.javaMembers.length > 0)
                {
                    // need to gen printMap funct?
                    if (self.javaHasRecursePotential)
                    {
                        println("final java.lang.Thread _currentThread = java.lang.Thread.currentThread();");
                        println("boolean justCreated = false;");
                        println("if (_printMap == null) {");
                        Indent++;
                            println("synchronized (this) {");
                            Indent++;
                                println("if (_printMap == null) {");
                                Indent++;
                                    println("justCreated = true;");
                                    println("_printMap = new java.util.Hashtable();");
                                Indent--; println('}');
                            Indent--; println('}');
                        Indent--; println('}');
                        println("if (!justCreated) {");
                        Indent++;
                            println("if (_printMap.get(_currentThread) != null) {");
                            Indent++;
                                println("_ret.append(\"...}\");");
                                println("return _ret.toString();");
                            Indent--; println('}');
                        Indent--; println('}');
                        println("_printMap.put(_currentThread, this);");
                    }
                    Indent--; newLine(); Indent++;
                    println("_ret.append(\"\\n\");");
                    for (int i=0; i<self.javaMembers.length; ++i)
                    {
                        print("_ret.append(\"");
                        add(self.javaMembers[i].javaTypeName); add(' ');
                        add(self.javaMembers[i]._beName); addln("=\");");
                        memberToString((Type) self.javaMembers[i]._type, "_ret",
                                       self.javaMembers[i]._beName);
                        // write comma between entries
                        if (i<self.javaMembers.length-1)
                            println("_ret.append(\",\\n\");");
                    }
                    // terminate string with newline
                    println("_ret.append(\"\\n\");");
                    // finish stringbuffer + return
                    if (self.javaHasRecursePotential)
                        println("_printMap.remove(_currentThread);");
                }
                println("_ret.append(\"}\");");
                println("return _ret.toString();");
            Indent--; println('}');
        }
    }

    private final void typeCode( Node self, String v )
    {
        // Dispatch on the node kind. Only alias, enum, exception, interface, struct, union and
        // value box kinds have TypeCode generators; any other kind is an internal error.
        switch( self._kind )
        {
            case 9  : typeCode( (JAliasNode)     self, v ); break;
            case 12 : typeCode( (JEnumNode)      self, v ); break;
            case 4  : typeCode( (JExceptionNode) self, v ); break;
            case 5  : typeCode( (JInterfaceNode) self, v ); break;
            case 10 : typeCode( (JStructNode)    self, v ); break;
            case 11 : typeCode( (JUnionNode)     self, v ); break;
            case 21 : typeCode( (JValueBoxNode)  self, v ); break;
            default :
                _ER.internalError("invalid type " + self.typeName() + " in JavaBackend.typeCode(Node, String)");
        }
    }

    private final void typeCode( Type self, String v )
    {
        // Type values are dispatched through the Node overload, so the object must also be a Node
        // or the cast fails.
        typeCode( (Node) self, v );
    }

    // helper function to write TypeCode init. code
    private final void typeCode( JAliasNode self, String v )
    {
        print("org.omg.CORBA.TypeCode originalType = ");
        memberTypeCode( (Type) self._type );
        addln(';');
        print(v); add(" = _orb().create_alias_tc(id(), ");
        add('\"'); add(self._name); addln("\", originalType);");
    }

    private final void typeCode( JEnumNode self, String v )
    {
        print("final java.lang.String members[] = new java.lang.String[] {");
        // Each enum name goes on its own line, aligned with the first name after the opening
        // brace.
        int iPos = _horizPos;
        for( int i = 0; i < self._memberNames.size(); i++ )
        {
            add('\"');
            add((String)self._memberNames.elementAt(i));
            add('\"');
            if( i < self._memberNames.size() - 1 )
            {
                add(',');
                newLine();
                indentTo(iPos);
            }
        }
        addln("};");

        print(v); add(" = _orb()");
        add(".create_enum_tc(id(), ");
        add('\"'); add(self._name); addln("\", members);");
    }

    // helper function to write TypeCode init. code
    private final void typeCode( JExceptionNode self, String v )
    {
        print("final org.omg.CORBA.StructMember[] members"
                              + " = new org.omg.CORBA.StructMember[");
        // The array is sized from javaMemberTypes but filled by index from javaMemberNames, so
        // both arrays must have the same length.
        add(self.javaMemberTypes.length); addln("];");
        indent();
        int iPos = _horizPos;
        for( int i = 0; i < self.javaMemberNames.length; i++ )
        {
            add("members["); add(i); add("]"
                              + " = new org.omg.CORBA.StructMember(");
            add('\"'); add(self.javaMemberNames[i]); add("\", ");
            memberTypeCode( self.javaMemberTypes[i] );
            add(", null);");
            // A new line is started only when the preferred width is already exceeded and more
            // members follow. Short member lists stay on one line.
            if (i < self.javaMemberNames.length - 1 &&
                _horizPos > _preferredLineWidth)
            {
                newLine();
                indentTo(iPos);
            }
        }
        newLine();
        print(v); add(" = _orb().create_exception_tc(id(), ");
        add('\"'); add(self._name);
        addln("\", members);");
    }

    private final void typeCode( JInterfaceNode self, String v )
    {
        print("_type = _orb().create_");
        // Abstract interfaces use create_abstract_interface_tc; all others use
        // create_interface_tc.
        if (self._abstract)
            add("abstract_");
        add("interface_tc(id(), ");
        add('\"'); add(self._name); addln("\");");
    }

    // helper function to write TypeCode init. code
    private final void typeCode( JStructNode self, String v )
    {
        // must return existing, recursive tc if re-entered
        println("if (_initializing) {");
        Indent++;
        println("return _orb().create_recursive_tc(id());");
        Indent--;
        println('}');
        println("_initializing = true;");
        // can gen typecodes for struct members
        print("final org.omg.CORBA.StructMember[] members"
                              + " = new org.omg.CORBA.StructMember[");
        add(self.javaMemberTypes.length); addln("];");
        indent();
        int iPos = _horizPos;
        for( int i = 0; i < self.javaMemberNames.length; i++ )
        {
            add("members["); add(i); add("]"
                              + " = new org.omg.CORBA.StructMember(");
            add('\"'); add(self.javaMemberNames[i]); add("\", ");
            memberTypeCode( self.javaMemberTypes[i] );
            add(", null);");
            if (i < self.javaMemberNames.length - 1 &&
                _horizPos > _preferredLineWidth)
            {
                newLine();
                indentTo(iPos);
            }
        }
        newLine();
        print(v); add(" = _orb().create_struct_tc(id(), ");
        add('\"'); add(self._name);
        addln("\", members);");
        println("_initializing = false;");
    }

    private final void typeCode( JUnionNode self, String v )
    {
        // must return existing, recursive tc if re-entered
        println("if (_initializing) {");
        Indent++;
        println("return _orb().create_recursive_tc(id());");
        Indent--;
        println('}');
        println("_initializing = true;");
        // can gen typecodes for union members --- expand labels as necessary
        print("org.omg.CORBA.UnionMember[] members");
        add(" = new org.omg.CORBA.UnionMember[");
        add(self.javaNumLabels); addln("];");

        // each case can have multiple labels value
        int l1 = 0, l2 = 0;
        for (int i=0; i<self.javaNumLabels; ++i)
        {
            // write label subblock
            println('{');
            Indent++;
            println("org.omg.CORBA.Any label = _orb().create_any();");

            // check for default value
            if (l1 == self._defaultIndex &&
                l2 == self.javaMemberLabels[l1].length-1)
                // default label is written as a primitive zero
                insertIntoAny((JPrimitiveNode)self._repository.getPrimitive
                                                      (10),
                              "label", "0");
            else
                // discriminator type
                insertIntoAny((Type) self._discriminator, "label", self.javaMemberLabels[l1][l2]);

            print("members[");
            add(i); add("] = new org.omg.CORBA.UnionMember(");
            add('\"'); add(self.javaMemberNames[l1]);
            add("\", label, ");
            memberTypeCode(self.javaMemberTypes[l1]);
            addln(", null);");

            // prepare for next labelarray
            if (l2 == self.javaMemberLabels[l1].length-1)
            {
                l1 = l1+1;
                l2 = 0;
            }
            else
                l2 = l2+1;
            Indent--; println('}');
        }

        // write typecode creation
        print(v); add(" = _orb()");
        add(".create_union_tc(id(), \"");
        add(self._name); add("\", ");
        memberTypeCode((Type) self._discriminator);
        addln(", members);");
        println("_initializing = false;");
    }

    private final void typeCode( JValueBoxNode self, String v )
    {
        print("final org.omg.CORBA.TypeCode originalType = ");
        memberTypeCode( (Type) self._type );
        addln(';');
        print(v); add(" = _orb().create_value_box_tc(id(), ");
        add('\"'); add(self._name); addln("\", originalType);");
    }

    private final void typeFromAny( Node self,
                              String argStr, String tmpStr )
    {
        switch( self._kind )
        {
            case 9  : typeFromAny( (JAliasNode)     self, argStr, tmpStr ); break;
            case 16 : typeFromAny( (JArrayNode)     self, argStr, tmpStr ); break;
            case 12 : typeFromAny( (JEnumNode)      self, argStr, tmpStr ); break;
            case 4  : typeFromAny( (JExceptionNode) self, argStr, tmpStr ); break;
            case 5  : typeFromAny( (JInterfaceNode) self, argStr, tmpStr ); break;
            case 15 : typeFromAny( (JSequenceNode)  self, argStr, tmpStr ); break;
            case 10 : typeFromAny( (JStructNode)    self, argStr, tmpStr ); break;
            case 11 : typeFromAny( (JUnionNode)     self, argStr, tmpStr ); break;
            case 20 : typeFromAny( (JValueNode)     self, argStr, tmpStr ); break;
            case 13 : typeFromAny( (JPrimitiveNode) self, argStr, tmpStr ); break;
            // These casts go through Object so they compile even if the node class is not declared
            // as a Node subtype. A mismatch then fails at run time with ClassCastException.
            case 14 : typeFromAny( (JStringNode)    (Object) self, argStr, tmpStr ); break;
            case 18 : typeFromAny( (JWStringNode)   (Object) self, argStr, tmpStr ); break;
            case 19 : typeFromAny( (JFixedNode)     (Object) self, argStr, tmpStr ); break;
            case 21 : typeFromAny( (JValueBoxNode)  self, argStr, tmpStr ); break;
            default :
                _ER.internalError("invalid type " + self.typeName() + " in typeFromAny(Node, String, String)");
        }
    }

    private final void typeFromAny( Type self,
                              String argStr, String tmpStr )
    {
        typeFromAny( (Node) self, argStr, tmpStr );
    }
}
