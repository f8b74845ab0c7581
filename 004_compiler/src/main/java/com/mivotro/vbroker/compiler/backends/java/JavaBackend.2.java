package com.mivotro.vbroker.compiler.backends.java;

import com.mivotro.vbroker.compiler.ast.AliasNode;
import com.mivotro.vbroker.compiler.ast.ContainedNode;
import com.mivotro.vbroker.compiler.ast.InheritableNode;
import com.mivotro.vbroker.compiler.ast.Node;
import com.mivotro.vbroker.compiler.ast.PrimitiveNode;
import com.mivotro.vbroker.compiler.ast.Type;
import com.mivotro.vbroker.compiler.ast.UnionNode;
import com.mivotro.vbroker.compiler.ast.ValueBoxNode;
import com.mivotro.vbroker.compiler.ast.ValueMemberNode;
import com.mivotro.vbroker.compiler.backends.common.CommonOptions;
import com.mivotro.vbroker.compiler.backends.common.GenericBackend;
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

public final class JavaBackend
         extends JavaBase
{
  private final void equals(final JStructNode node)
  {
    // Structs without members get no generated equals.
    if (super._options._ObjectMethods &&
        node.javaMemberNames.length > 0)
    {
      if (node.javaHasRecursePotential)
      {
        // Transient, so the per-thread comparison state is never serialized with the struct.
        println("private transient java.util.Hashtable _cmpMap = null;");
      }
      println("public boolean equals (java.lang.Object o) {");
      Indent++;
      println("if (this == o) return true;");
      println("if (o == null) return false;");
      Indent--;
      newLine();

      Indent++;
      if (node.javaHasRecursePotential)
      {
        // The generated guard keys _cmpMap by thread, so concurrent equals calls on one instance
        // each keep their own entry.
        println("final java.lang.Thread _currentThread = java.lang.Thread.currentThread();");
        println("boolean justCreated = false;");
        // The map is created lazily under a double check, so an instance that is never compared
        // never allocates one.
        println("if (_cmpMap == null) {");
        Indent++;
        println("synchronized (this) {");
        Indent++;
        println("if (_cmpMap == null) {");
        Indent++;
        println("justCreated = true;");
        println("_cmpMap = new java.util.Hashtable();");
        Indent--;
        println('}');
        Indent--;
        println('}');
        Indent--;
        println('}');

        // A map this call just created holds no entries yet, so the lookup is skipped.
        println("if (!justCreated) {");
        Indent++;
        println("final java.lang.Object _cmpObj;");
        println("_cmpObj= _cmpMap.get(_currentThread);");

        // Re-entry on the same thread means a cycle: this instance is already being compared to
        // _cmpObj, so identity with it stands in for deep equality and the recursion ends.
        println("if (_cmpObj != null) return o == _cmpObj;");
        Indent--;
        println('}');
      }
      print("if (o instanceof "); add(node._beFullName); addln(") {");
      Indent++;
      if (node.javaHasRecursePotential)
      {
        // Recorded before any member is compared so that a recursive call back into this instance
        // finds it.
        println("_cmpMap.put(_currentThread, o);");
      }

      print("final "); add(node._beFullName);
      add(" obj = ("); add(node._beFullName); addln(")o;");
      println("boolean res = true;");
      // The do/while(false) gives a block that break can leave, so comparison stops at the first
      // unequal member.
      println("do {");
      Indent++;
      for (int i = 0; i < node.javaMemberNames.length; i++)
      {
        compare(node.javaMemberTypes[i],
                new StringBuffer("this.").append(node.javaMemberNames[i]).toString(),
                new StringBuffer("obj.").append(node.javaMemberNames[i]).toString(), "res");
        // The last member needs no break because the loop ends right after it.
        if (i < node.javaMemberNames.length - 1)
        {
          println("if (!res) break;");
        }
      }
      Indent--;
      println("} while (false);");

      // Removed on the normal path so a later, separate comparison on this thread does not see a
      // stale entry.
      if (node.javaHasRecursePotential)
      {
        println("_cmpMap.remove(_currentThread);");
      }
      println("return res;");
      Indent--;
      println('}');
      println("else {");
      Indent++;
      println("return false;");
      Indent--;
      println('}');
      Indent--;
      println('}');
    }
  }

  private final void equals(final JUnionNode node)
  {
    if (super._options._ObjectMethods)
    {
      if (node.javaHasRecursePotential)
      {
        println("private transient java.util.Hashtable _cmpMap = null;");
      }
      println("public boolean equals (java.lang.Object o) {");
      Indent++;
      println("if (this == o) return true;");
      println("if (o == null) return false;");
      Indent--;
      newLine();

      Indent++;
      if (node.javaHasRecursePotential)
      {
        println("final java.lang.Thread _currentThread = java.lang.Thread.currentThread();");
        println("boolean justCreated = false;");
        println("if (_cmpMap == null) {");
        Indent++;
        println("synchronized (this) {");
        Indent++;
        println("if (_cmpMap == null) {");
        Indent++;
        println("justCreated = true;");
        println("_cmpMap = new java.util.Hashtable();");
        Indent--;
        println('}');
        Indent--;
        println('}');
        Indent--;
        println('}');

        println("if (!justCreated) {");
        Indent++;
        println("final java.lang.Object _cmpObj;");
        println("_cmpObj= _cmpMap.get(_currentThread);");

        println("if (_cmpObj != null) return o == _cmpObj;");
        Indent--;
        println('}');
      }
      print("if (o instanceof "); add(node._beFullName); addln(") {");
      Indent++;
      if (node.javaHasRecursePotential)
      {
        println("_cmpMap.put(_currentThread, o);");
      }

      print("final "); add(node._beFullName);
      add(" obj = ("); add(node._beFullName); addln(")o;");
      println("boolean res = true;");
      // The discriminators are compared first; the branch values are compared only when they
      // match, since values of different branches are not comparable.
      compare((Type)((UnionNode)node)._discriminator, "this._disc", "obj._disc", "res");
      println("if (res) {");
      Indent++;
      // No member type is passed because the selected branch's type is known only at run time.
      defaultCompare(null, "this._object", "obj._object", "res");
      Indent--;
      println('}');

      if (node.javaHasRecursePotential)
      {
        println("_cmpMap.remove(_currentThread);");
      }
      println("return res;");
      Indent--;
      println('}');
      // The else branch has no braces, so the single return stays one level in and Indent drops by
      // two to close the method.
      println("else");
      Indent++;
      println("return false;");
      Indent -= 2;
      println('}');
    }
  }

  private final void equals(final JValueBoxNode node)
  {
    if (super._options._ObjectMethods)
    {
      println("public boolean equals (java.lang.Object o) {");
      Indent++;
      println("if (this == o) return true;");
      println("if (o == null) return false;");
      Indent--;
      newLine();
      Indent++;
      print("if (o instanceof "); add(node._beFullName); addln(") {");
      Indent++;
      print("final "); add(node._beFullName);
      add(" obj = ("); add(node._beFullName); addln(")o;");
      // Starts false, unlike the struct and value forms; the generated comparison is what sets it
      // true.
      println("boolean res = false;");
      compare((Type)((ValueBoxNode)node)._type, "this.value", "obj.value", "res");
      println("return res;");
      Indent--;
      println('}');
      println("else");
      Indent++;
      println("return false;");
      Indent -= 2;
      println('}');
    }
  }

  private final void equals(final JValueNode node)
  {
    // Value types without state members get no generated equals.
    if (super._options._ObjectMethods &&
        node.javaMembers.length > 0)
    {
      if (node.javaHasRecursePotential)
      {
        println("private transient java.util.Hashtable _cmpMap = null;");
      }
      println("public boolean equals (java.lang.Object o) {");
      Indent++;
      println("if (this == o) return true;");
      println("if (o == null) return false;");
      Indent--;
      newLine();

      Indent++;
      if (node.javaHasRecursePotential)
      {
        println("final java.lang.Thread _currentThread = java.lang.Thread.currentThread();");
        println("boolean justCreated = false;");
        println("if (_cmpMap == null) {");
        Indent++;
        println("synchronized (this) {");
        Indent++;
        println("if (_cmpMap == null) {");
        Indent++;
        println("justCreated = true;");
        println("_cmpMap = new java.util.Hashtable();");
        Indent--;
        println('}');
        Indent--;
        println('}');
        Indent--;
        println('}');

        println("if (!justCreated) {");
        Indent++;
        println("final java.lang.Object _cmpObj;");
        println("_cmpObj= _cmpMap.get(_currentThread);");

        println("if (_cmpObj != null) return o == _cmpObj;");
        Indent--;
        println('}');
      }
      print("if (o instanceof "); add(node._beFullName); addln(") {");
      Indent++;
      if (node.javaHasRecursePotential)
      {
        println("_cmpMap.put(_currentThread, o);");
      }

      print("final "); add(node._beFullName);
      add(" obj = ("); add(node._beFullName); addln(")o;");
      println("boolean res = true;");
      println("do {");
      Indent++;
      for (int i = 0; i < node.javaMembers.length; i++)
      {
        // Value members are read through their back-end names, while struct members use the
        // precomputed javaMemberNames.
        compare((Type)((ValueMemberNode)node.javaMembers[i])._type,
                new StringBuffer("this.").append(((ContainedNode)node.javaMembers[i])._beName).toString(),
                new StringBuffer("obj.").append(((ContainedNode)node.javaMembers[i])._beName).toString(), "res");
        if (i < node.javaMembers.length - 1)
        {
          println("if (!res) break;");
        }
      }
      Indent--;
      println("} while (false);");

      if (node.javaHasRecursePotential)
      {
        println("_cmpMap.remove(_currentThread);");
      }
      println("return res;");
      Indent--;
      println('}');
      println("else {");
      Indent++;
      println("return false;");
      Indent--;
      println('}');
      Indent--;
      println('}');
    }
  }

  private final void example(final JInterfaceNode node)
  {
    // Examples are produced only for concrete interfaces, and only when both servant and example
    // generation are enabled.
    if (!node._abstract &&
        ((CommonOptions)super._options)._servant &&
        super._options._examples)
    {
      useFile(node.javaScope, new StringBuffer("_example_").append(node._beName).toString());
      indent();
      pushConditional();
      add("package "); add(node.javaScope); addln(';');

      importDependencies(node);
      newLine();
      newLine();
      popConditional(11);

      print("import "); add(node.javaFullServantName); addln(';');
      newLine();
      newLine();

      genComments(node);
      print("public class _example_"); add(node._beName);
      add(" extends ");
      // Under BOA the example extends the ImplBase class; otherwise it extends the servant class.
      if (((CommonOptions)super._options)._boa)
      {
        add(node.javaImplBaseName);
      }
      else
      {
        add(node.javaServantName);
      }
      addln(" {");
      Indent++;
      // constructor
      if (((CommonOptions)super._options)._comments)
        println("/** Construct a transient object. */");
      print("public _example_"); add(node._beName); addln(" () {");
      Indent++;
      println("super();");
      Indent--;
      println('}');

      // Indent is dropped for the blank lines and restored so the methods are emitted one level
      // inside the class.
      Indent--;
      newLine();
      newLine();
      Indent++;
      genMethods(((InheritableNode)node)._beAllMethods, 6);
      Indent--;
      println('}');
      closeFile();
    }
  }

  private final void extractFromAny(final Node node, final String any, final String target)
  {
    // Each node kind is cast to its own node class so the matching overload emits the extraction;
    // any other kind is an internal error rather than silently emitting nothing.
    switch (node._kind)
    {
      case 4:
        extractFromAny((JExceptionNode)node, any, target);
        break;
      case 5:
        extractFromAny((JInterfaceNode)node, any, target);
        break;
      case 9:
        extractFromAny((JAliasNode)node, any, target);
        break;
      case 10:
        extractFromAny((JStructNode)node, any, target);
        break;
      case 11:
        extractFromAny((JUnionNode)node, any, target);
        break;
      case 12:
        extractFromAny((JEnumNode)node, any, target);
        break;
      case 13:
        extractFromAny((JPrimitiveNode)node, any, target);
        break;
      case 14:
        extractFromAny((JStringNode)(Object)node, any, target);
        break;
      case 15:
        extractFromAny((JSequenceNode)node, any, target);
        break;
      case 16:
        extractFromAny((JArrayNode)node, any, target);
        break;
      case 18:
        extractFromAny((JWStringNode)(Object)node, any, target);
        break;
      case 19:
        extractFromAny((JFixedNode)(Object)node, any, target);
        break;
      case 21:
        extractFromAny((JValueBoxNode)node, any, target);
        break;

      default:
        _ER.internalError(
          new StringBuffer("invalid type ")
          .append(node.typeName()).
          append(" in extractFromAny(Node, String, String)").toString());
    }
  }

  private final void extractFromAny(final Type type, final String any, final String target)
  {
    extractFromAny((Node)type, any, target);
  }

  private final void extractFromAny(final JAliasNode node, final String any, final String target)
  {
    // An alias that needs a holder has its own helper; any other alias extracts as its aliased
    // type.
    if (node.needsHolder())
    {
      print(target); add(" = "); add(node.javaFullHelperName);
      add(".extract("); add(any); addln(");");
    }
    else
    {
      extractFromAny((Type)((AliasNode)node)._type, any, target);
    }
  }

  private final void extractFromAny(final JArrayNode node, final String any, final String target)
  {
    // This declares a local named _input in the generated code, so the surrounding generated scope
    // must not already declare one.
    print("final org.omg.CORBA.portable.InputStream _input = "); add(any);
    addln(".create_input_stream();");
    readMemberFromStream(node, "_input", target);
  }

  private final void extractFromAny(final JEnumNode node, final String any, final String target)
  {
    print(target); add(" = "); add(node.javaFullHelperName);
    add(".extract("); add(any); addln(");");
    newLine();
  }

  /**
   * Emits only the extract expression, with no target or line end, so callers can embed it in a
   * larger statement.
   */
  private final void extractFromAny(final JExceptionNode node, final String any)
  {
    add(node.javaFullHelperName); add(".extract("); add(any); add(");");
  }

  private final void extractFromAny(final JExceptionNode node, final String any, final String target)
  {
    print(target); add(" = "); add(node.javaFullHelperName);
    add(".extract("); add(any); addln(");");
  }

  private final void extractFromAny(final JFixedNode node, final String any, final String target)
  {
    println("// Not supported in 4.0");
  }

  private final void extractFromAny(final JInterfaceNode node, final String any, final String target)
  {
    print(target); add(" = "); add(node.javaFullHelperName);
    add(".extract("); add(any); addln(");");
  }

  private final void extractFromAny(final JPrimitiveNode node, final String any, final String target)
  {
    // This kind is extracted through extract_Value, which returns a general value type, so the
    // result is cast to the Java type; every other primitive uses its own typed extract method.
    if (((PrimitiveNode)node)._pkind == 21)
    {
      print(target); add(" = (");
      add(node.javaType); add(')');
      add(any); addln(".extract_Value();");
    }
    else
    {
      print(target); add(" = "); add(any); add(".extract_");
      add(((PrimitiveNode)node).shortTypeName());
      addln("();");
    }
  }
}
