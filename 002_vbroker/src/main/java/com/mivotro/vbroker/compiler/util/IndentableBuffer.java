package com.mivotro.vbroker.compiler.util;

import com.mivotro.vbroker.compiler.ast.Type;

import java.util.Vector;

/*
 * This class handles an output buffer and maintains the current indentation
 * information.
 *
 * A line of output is terminated with <code>\n</code> -- don't use <code>\r</code>
 */
public interface IndentableBuffer {

  /** add a String to the current text without using <code>\n</code> */
  public void add(String str);
  /**
   * Like add(String): appended without a line break.
   */
  public void add(int i);
  public void add(char c);

  /** add a String to the current text and append a <code>\n</code> */
  public void addln(String str);
  /**
   * These overloads append the value followed by \n.
   */
  public void addln(char c);
  public void addln(int i);
  public void addln(long l);

  /** insert a tab at the beginning of the output */
  public void indent();

  /** return the current indentation string */
  public String getCurrentIndent();

  /** insert enough tabs to fill <code>l</code> indentation levels */
  public void indentTo(int l);

  /** insert \n */
  public void newLine();

  /** print a String that is not to be indented and not to be followed by \n. */
  public void print(String str);
  /**
   * Like print(String): neither indented nor followed by \n.
   */
  public void print(int i);
  public void print(char c);

  public void println(String str);
  public void println(char c);

  /** ensure to be at the starting position of a new line */
  public void ensureNewLine();

  /** ensure to be indented at the current indentation level */
  public void ensureIndent();

  /** start normal line breaking: each new line is indented the same as the
      previous line, all newlines are preserved */
  public void beginLineBreaking();

  /** finish normal line breaking */
  public void endLineBreaking();

  /** Constructional IndentableBuffer operations:
    * These operations do not print any output but only experiment until
    * <code>pushConditional</code> is called. After calling
    * <code>pushConditional</code> output will be printed until one level of
    * <code>popConditional</code> is undone. */
  public void pushConditional();
  /**
   * Must follow an earlier pushConditional, one level per call.
   */
  public void popConditional(int ret);

  /** This method prints a comma separated list of definitions to the current buffer,
  * separated by <code>,\n</code> and printing every definition
  * (maybe doing updates of an environment or printing comments).
  * @param defs The list of definitions
  * @param expressionForceParens Replace <code>[</code> by <code>(</code>
  * for expressions of known length */
  public void commaSepDefs(Vector defs, boolean expressionForceParens);

  /**
   * Takes the same arguments as commaSepDefs.
   */
  public void commaSepDefsWithoutNewline(Vector defs, boolean expressionForceParens);

  /** This method prints a comma separated list of expressions of a given type
    * to the current buffer, separated by <code>,\n</code> and printing every
    * expression including comments.
    * @param listType The type of the list */
  public void commaSepList(Type listType, Vector exprs);

}
