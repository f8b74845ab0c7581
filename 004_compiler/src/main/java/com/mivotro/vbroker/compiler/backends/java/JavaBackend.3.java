package com.mivotro.vbroker.compiler.backends.java;

import com.mivotro.vbroker.compiler.ast.AliasNode;
import com.mivotro.vbroker.compiler.ast.AttributeNode;
import com.mivotro.vbroker.compiler.ast.ConstantNode;
import com.mivotro.vbroker.compiler.ast.ContainedNode;
import com.mivotro.vbroker.compiler.ast.EnumNameNode;
import com.mivotro.vbroker.compiler.ast.EnumNode;
import com.mivotro.vbroker.compiler.ast.ExceptionNode;
import com.mivotro.vbroker.compiler.ast.FieldNode;
import com.mivotro.vbroker.compiler.ast.InheritableNode;
import com.mivotro.vbroker.compiler.ast.InterfaceNode;
import com.mivotro.vbroker.compiler.ast.Node;
import com.mivotro.vbroker.compiler.ast.ValueMemberNode;
import com.mivotro.vbroker.compiler.backends.common.CommonOptions;
import com.mivotro.vbroker.compiler.backends.common.GenericBackend;
import com.mivotro.vbroker.compiler.backends.java.ast.JAliasNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JConstantNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JEnumNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JExceptionNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JInterfaceNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JMethod;
import com.mivotro.vbroker.compiler.backends.java.ast.JSequenceNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JStringNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JStructNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JUnionNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JValueBoxNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JValueNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JWStringNode;

public final class JavaBackend extends JavaBase {

  //--------------------------------------------------------------------------
  //  extractFromAny

  private final void extractFromAny (JSequenceNode node, String expr, String var) {
    // A sequence has no helper extract call here, so its elements are read from an input stream
    // opened on the any.
    print ("final org.omg.CORBA.portable.InputStream _input = ");
    add (expr);
    addln (".create_input_stream();");
    readMemberFromStream (node, "_input", var);
  }

  /**
   * Strings and wide strings use the any's own extract methods rather than a helper class.
   */
  private final void extractFromAny (JStringNode node, String expr, String var) {
    print (var);
    add (" = ");
    add (expr);
    addln (".extract_string();");
  }

  private final void extractFromAny (JStructNode node, String expr, String var) {
    print (var);
    add (" = ");
    add (node.javaFullHelperName);
    add (".extract(");
    add (expr);
    addln (");");
  }

  private final void extractFromAny (JUnionNode node, String expr, String var) {
    print (var);
    add (" = ");
    add (node.javaFullHelperName);
    add (".extract(");
    add (expr);
    addln (");");
  }

  private final void extractFromAny (JValueBoxNode node, String expr, String var) {
    print (var);
    add (" = ");
    add (node.javaFullHelperName);
    add (".extract(");
    add (expr);
    addln (");");
  }

  private final void extractFromAny (JWStringNode node, String expr, String var) {
    print (var);
    add (" = ");
    add (expr);
    addln (".extract_wstring();");
  }

  //--------------------------------------------------------------------------
  //  factory 

  private final void factory (JValueNode node) {
    // No factory file is written for non-IDL entities, abstract values or pseudo values.
    if (node._idlEntity == false || node._abstract || node._pseudo) {
      return;
    }

    useFile (node.javaScope, node.javaFactoryName);
    indent ();
    pushConditional ();
    add ("package ");
    add (node.javaScope);
    addln (';');
    importDependencies (node);
    newLine();
    newLine();

    popConditional (11);
    genComments (node);

    print ("public class ");
    add (node.javaFactoryName);
    add (" implements ");
    // The generated value-factory interface is implemented only when the value declares
    // initializers. Otherwise the plain portable ValueFactory is used.
    if (node.javaInitMethods.length > 0) {
      add (node.javaFullValueFactoryName);
    }
    else {
      add ("org.omg.CORBA.portable.ValueFactory");
    }
    addln (" {");
    Indent++;

    // Read Value.
    println ("public java.io.Serializable read_value (org.omg.CORBA_2_3.portable.InputStream is) {");
    Indent++;
    // Without a create method, read_value is emitted as a template that throws NO_IMPLEMENT until
    // the implementation class is filled in.
    if (node.javaHasCreateMethod == false) {
      println ("// INSTANTIATE IMPLEMENTATION CLASS ON THE LINE BELOW:");
      println ("java.io.Serializable val = null;");
      println ("// REMOVE THE LINE BELOW AFTER FINISHING IMPLEMENTATION");
      println ("throw new org.omg.CORBA.NO_IMPLEMENT();");
    }
    else {
      print ("java.io.Serializable val = ");
      add (node.javaCreateMethod);
      addln ("();");
    }
    println ("return is.read_value(val);");
    Indent--;
    println ('}');
    Indent--;
    newLine();

    // Initializers.
    Indent++;
    // Each initializer is emitted inside the factory class body, one level deeper than the class
    // header.
    for (int i = 0; i < node.javaInitMethods.length; i++) {
      genMethod (node.javaInitMethods[i], 19);
    }
    Indent--;

    println ('}');
    closeFile (false);
  }

  //--------------------------------------------------------------------------
  //  genAlias 

  protected final void genAlias (AliasNode _node) {
    JAliasNode node = (JAliasNode) _node;
    // An alias gets only a helper and a holder, with no main type of its own.
    helper (node);
    holder (node);
  }

  //--------------------------------------------------------------------------
  //  genComments 

  private final void genComments (ContainedNode node) {
    // Javadoc is produced only when comment generation is enabled. Otherwise nothing is printed.
    if (_options._comments == true) {
      println ("/**");
      print (' ');
      pushConditional();
      addln (node._comment);
      print (' ');
      popConditional(2);
      addln ("* <ul>");
      print (' ');
      add ("* <li> <b>IDL Source</b>    \"");
      // Backslashes are turned into forward slashes so the source path reads the same on every
      // platform in the generated Javadoc.
      add (_ER.getFileName(node._fileNumber).replace ('\\', '/'));
      addln ("\"");
      print (' ');
      add ("* <li> <b>IDL Name</b>      ");
      addln (node._fullName);
      print (' ');
      add ("* <li> <b>Repository Id</b> ");
      addln (node._repId);
      print (' ');
      addln ("* </ul>");
      print (' ');
      addln ("* <b>IDL definition:</b>");
      print (' ');
      addln ("* <pre>");
      print (' ');
      add ("* ");
      printIdlSource (node);
      print (' ');
      addln ("* </pre>");
      print (' ');
      addln ("*/");
    }
  }

  private final void genComments (EnumNameNode node) {
    if (_options._comments == true) {
      indent ();
      pushConditional ();
      addln ("/**");
      print (' ');
      addln (node._comment);
      print (' ');
      add ("*/");
      popConditional (9);
      newLine();
    }
  }

  private final void genComments (FieldNode node, int index) {
    if (_options._comments == true) {
      indent ();
      pushConditional ();
      addln ("/**");
      print (' ');
      // The member comment is looked up by the field's position, so index must be within
      // _memberComments.
      addln ((String) node._memberComments.elementAt (index));
      print (' ');
      add ("*/");
      popConditional (9);
      newLine();
    }
  }

  private final void genComments (ValueMemberNode node) {
    if (_options._comments == true) {
      println ("/**");
      print (' ');
      pushConditional();
      addln (node._comment);
      print (' ');
      popConditional(2);
      addln ("* <pre>");
      print (' ');
      add ("* ");
      printIdlSource (node);
      print (' ');
      addln ("* </pre>");
      print (' ');
      addln ("*/");
    }
  }

  private final void genComments (JMethod method) {
    if (_options._comments == true) {
      println ("/**");
      print (' ');
      pushConditional();
      addln (method.node._comment);
      print (' ');
      popConditional(2);
      addln ("* <pre>");
      print (' ');
      add ("* ");
      printIdlSource (method.node);
      print (' ');
      addln ("* </pre>");
      print (' ');
      addln ("*/");
    }
  }

  //--------------------------------------------------------------------------
  //  genConstant 

  protected final void genConstant (ConstantNode _node) {
    JConstantNode node = (JConstantNode) _node;
    main (node);
  }

  //--------------------------------------------------------------------------
  //  Enum 

  protected final void genEnum (EnumNode _node, String durationName) {
    JEnumNode node = (JEnumNode) _node;
    helper (node);
    holder (node);
    main (node);
  }

  //--------------------------------------------------------------------------
  //  Exception 

  protected final void genException (ExceptionNode _node) {
    JExceptionNode node = (JExceptionNode) _node;
    helper (node);
    holder (node);
    main (node);
  }

  //--------------------------------------------------------------------------
  //  Interface 

  protected final void genInterface (InterfaceNode _node) {
    // Every generator for the interface runs in this order. Each decides for itself whether it
    // produces output.
    JInterfaceNode node = (JInterfaceNode) _node;
    example (node);
    helper (node);
    holder (node);
    invokeHandler (node);
    main (node);
    oldSkel (node);
    oldTie (node);
    operations (node);
    servant (node);
    servantTie (node);
    stub (node);
    wrapperOperations (node);
    wrapper (node);
    wrapperImpl (node);
    stubWrapper (node);
  }

  //--------------------------------------------------------------------------
  //  invoke 

  /**
  * Output dynamic and static _invoke methods.
  */
  private final void genInvoke(JInterfaceNode node) {
    // a static initializer to map method names to method numbers
    println("private static java.util.Dictionary _methods = new java.util.Hashtable();");
    newLine();
    println("static {");
    Indent++;
    if (_options._dynamic) {
      int methodIndex = 0;

      for (int mcnt = 0; mcnt < node._beAllMethods.length; ++mcnt) {
        ContainedNode localnode = node._beAllMethods[mcnt];
        // kind 7 is an operation, anything else an attribute
        if (localnode._kind == 7) {
          // In dynamic mode each name maps to one running Integer across all operations and
          // attributes. An attribute takes one number for its getter and, unless read-only, the
          // next for its setter, so "a" (read-write) then "op" gives 0, 1 and 2.
          print("_methods.put(\"");
          add(localnode._name);
          add("\", new java.lang.Integer(");
          add(methodIndex++);
          addln("));");
        }
        else {
          AttributeNode anode = (AttributeNode) localnode;
          print("_methods.put(\"");
          add(anode._beGetWireName);
          add("\", new java.lang.Integer(");
          add(methodIndex++);
          addln("));");
          if (!anode._readOnly) {
            print("_methods.put(\"");
            add(anode._beSetWireName);
            add("\", new java.lang.Integer(");
            add(methodIndex++);
            addln("));");
          }
        }
      }
    }
    else {
      // In static mode each name maps to {base index, method index within that base}. The method
      // index restarts at 0 for every base.
      for (int index = 0; index < node.javaAllBases.length; ++index) {
        // Abstract bases get no entries, so their index is skipped and never appears as a switch
        // case. With bases [A abstract, B], B's operations map to {1, n}.
        if (((InheritableNode) node.javaAllBases[index])._abstract) {
          continue;
        }
        int methodIndex = 0;
        for (int mcnt = 0; mcnt < node.javaAllBases[index].javaLocalMethods.length; mcnt++) {
          ContainedNode localnode = node.javaAllBases[index].javaLocalMethods[mcnt];
          if (localnode._kind == 7) {
            print("_methods.put(\"");
            add(localnode._name);
            add("\", new int[] { ");
            add(index);
            add(", ");
            add(methodIndex++);
            addln(" });");
          }
          else {
            AttributeNode anode = (AttributeNode) localnode;
            print("_methods.put(\"");
            add(anode._beGetWireName);
            add("\", new int[] { ");
            add(index);
            add(", ");
            add(methodIndex++);
            addln(" });");
            if (!anode._readOnly) {
              print("_methods.put(\"");
              add(anode._beSetWireName);
              add("\", new int[] { ");
              add(index);
              add(", ");
              add(methodIndex++);
              addln(" });");
            }
          }
        }
      }
    }
    Indent--;
    println('}');

    // Only static mode gets this _invoke. It routes on the base index to that base's servant and
    // passes the per-base method index on.
    if (!_options._dynamic) {
      newLine();
      newLine();
      print("public org.omg.CORBA.portable.OutputStream _invoke (");
      beginLineBreaking();
      add("java.lang.String opName, ");
      add("org.omg.CORBA.portable.InputStream _input, ");
      add("org.omg.CORBA.portable.ResponseHandler handler");
      endLineBreaking();
      addln(") {");
      Indent++;
      println("int[] method = (int[]) _methods.get(opName);");
      // An unknown operation name is rejected before the array is indexed.
      println("if (method == null) {");
      Indent++;
      println("throw new org.omg.CORBA.BAD_OPERATION();");
      Indent--;
      println('}');
      println("switch (method[0]) {");
      Indent++;
      for (int index = 0; index < node.javaAllBases.length; index++) {
        if (((InheritableNode) node.javaAllBases[index])._abstract) {
          continue;
        }
        print("case ");
        add(index);
        addln(": {");
        Indent++;
        print("return ");
        add(node.javaAllBases[index].javaFullServantName);
        addln("._invoke(this, method[1], _input, handler);");
        Indent--;
        println('}');
      }
      Indent--;
      println('}');
      // Reached only if the base index matches no emitted case.
      println("throw new org.omg.CORBA.BAD_OPERATION();");
      Indent--;
      println('}');
    }

    newLine();
    newLine();

    // Dynamic mode dispatches every inherited method in one switch. Static mode covers only this
    // interface's own methods, since other bases are reached through their own servants above.
    ContainedNode[] tempMethods;
    if (_options._dynamic) {
      tempMethods = node._beAllMethods;
    }
    else {
      tempMethods = node.javaLocalMethods;
    }

    if (_options._dynamic) {
      println("public void invoke (org.omg.CORBA.ServerRequest _request) {");
      Indent++;
      print(node.javaFullOperationsName);
      addln(" _self = this;");

      // The id looked up here must be the number put into _methods for the same name. That only
      // holds if genSkeleton numbers methods in the same order and count as the static
      // initializer.
      println("java.lang.Object _method = _methods.get(_request.op_name());");
      println("if (_method == null) {");
      Indent++;
      println("throw new org.omg.CORBA.BAD_OPERATION(_request.op_name());");
      Indent--;
      println('}');
      println("int _method_id = ((java.lang.Integer) _method).intValue();");
      // Both branches raise and then restore Indent, so the single increment below indents the
      // body the same way in either mode.
      Indent--;
    }
    else {
      print("public static org.omg.CORBA.portable.OutputStream _invoke (");
      beginLineBreaking();
      if (_options._objectWrappers) {
        add(node.javaOWOperationsName);
      }
      else {
        add(node.javaFullOperationsName);
      }
      add(" _self, ");
      add("int _method_id, ");
      add("org.omg.CORBA.portable.InputStream _input, ");
      add("org.omg.CORBA.portable.ResponseHandler _handler");
      endLineBreaking();
      addln(") {");
      Indent++;

      println("org.omg.CORBA.portable.OutputStream _output = null;");
      Indent--;
    }

    Indent++;

    // With no methods no switch is emitted. Static mode returns the null _output, and dynamic mode
    // emits a bare return from the void invoke.
    if (tempMethods.length > 0) {
      // style 0 generates no try/catch wrapper
      if (((InterfaceNode) node)._style != 0) {
        print("try ");
      }
      else {
        indent();
      }
      addln('{');
      Indent++;
      println("switch (_method_id) {");
      int methodIndex = 0;
      for (int index = 0; index < tempMethods.length; index++) {
        // genSkeleton reports how many case numbers it used, such as two for a read-write
        // attribute. This keeps the running id aligned with the _methods numbering.
        methodIndex += genSkeleton (tempMethods[index], methodIndex,
                                    "_input", "_output");

      }
      println('}');
      println("throw new org.omg.CORBA.BAD_OPERATION();");
      Indent--;
      println('}');
      // SystemException is caught and rethrown before the Throwable clause, so CORBA system
      // exceptions pass through unwrapped. Every other throwable becomes an UnknownException.
      if (((InterfaceNode) node)._style != 0) {
        println("catch (org.omg.CORBA.SystemException ex) {");
        Indent++;
        println("throw ex;");
        Indent--;
        println('}');
        println("catch (Throwable ex) {");
        Indent++;
        println("throw new org.omg.CORBA.portable.UnknownException(ex);");
        Indent--;
        println('}');
      }
    }
    else {
      print("return ");
      if (!_options._dynamic) {
        add("_output");
      }
      addln(';');
    }

    Indent--;

    println('}');
  }

}
