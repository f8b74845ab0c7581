/*
 * Parses Java source text with one static recursive-descent parser and builds a migration AST
 * under a UnitNode repository. ReInit or make installs the reader, repository, node factory and
 * error reporter into static fields, and parse then runs CompilationUnit, which descends through
 * one method per grammar rule. Each rule method reads the next token kind through the cached
 * jj_ntk, consumes tokens with jj_consume_token, and creates nodes either by define on the
 * enclosing scope Block or through the factory via getExpression and getPrimitive. Where one token
 * cannot pick a branch, the isXxx predicates peek ahead with getToken without consuming anything.
 * When a choice takes its default branch, the current generation is stored in jj_la1 so that
 * generateParseException can list the token kinds that were expected there. All parser state is
 * static, so only one parse can run at a time and the constructor may run only once.
 */
package com.mivotro.vbroker.migration;

import com.mivotro.vbroker.compiler.util.ErrorReporter;
import com.mivotro.vbroker.compiler.util.Options;
import com.mivotro.vbroker.migration.ast.AllocationOperationNode;
import com.mivotro.vbroker.migration.ast.ArrayInitializerExpressionNode;
import com.mivotro.vbroker.migration.ast.ArrayTypeNode;
import com.mivotro.vbroker.migration.ast.BinaryOperationNode;
import com.mivotro.vbroker.migration.ast.Block;
import com.mivotro.vbroker.migration.ast.BlockStatementNode;
import com.mivotro.vbroker.migration.ast.BraceOperationNode;
import com.mivotro.vbroker.migration.ast.CallOperationNode;
import com.mivotro.vbroker.migration.ast.ClassNode;
import com.mivotro.vbroker.migration.ast.ConditionalOperationNode;
import com.mivotro.vbroker.migration.ast.DoStatementNode;
import com.mivotro.vbroker.migration.ast.EmptyStatementNode;
import com.mivotro.vbroker.migration.ast.Expression;
import com.mivotro.vbroker.migration.ast.FieldDeclarationNode;
import com.mivotro.vbroker.migration.ast.FieldNode;
import com.mivotro.vbroker.migration.ast.ForStatementNode;
import com.mivotro.vbroker.migration.ast.GoStatementNode;
import com.mivotro.vbroker.migration.ast.IfStatementNode;
import com.mivotro.vbroker.migration.ast.IndexOperationNode;
import com.mivotro.vbroker.migration.ast.Instance;
import com.mivotro.vbroker.migration.ast.InstanceNode;
import com.mivotro.vbroker.migration.ast.InstanceOfOperationNode;
import com.mivotro.vbroker.migration.ast.LiteralNode;
import com.mivotro.vbroker.migration.ast.MethodNode;
import com.mivotro.vbroker.migration.ast.NamedNode;
import com.mivotro.vbroker.migration.ast.Node;
import com.mivotro.vbroker.migration.ast.NodeFactory;
import com.mivotro.vbroker.migration.ast.ObjectTypeNode;
import com.mivotro.vbroker.migration.ast.PrimaryOperationNode;
import com.mivotro.vbroker.migration.ast.SelectOperationNode;
import com.mivotro.vbroker.migration.ast.Statement;
import com.mivotro.vbroker.migration.ast.StatementExpressionNode;
import com.mivotro.vbroker.migration.ast.SwitchStatementNode;
import com.mivotro.vbroker.migration.ast.SynchronizedStatementNode;
import com.mivotro.vbroker.migration.ast.TryStatementNode;
import com.mivotro.vbroker.migration.ast.Type;
import com.mivotro.vbroker.migration.ast.TypecastOperationNode;
import com.mivotro.vbroker.migration.ast.UnaryOperationNode;
import com.mivotro.vbroker.migration.ast.UnitNode;
import com.mivotro.vbroker.migration.ast.VariableDeclarationNode;
import com.mivotro.vbroker.migration.ast.WhileStatementNode;
import com.mivotro.vbroker.util.StringFunctions;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Vector;

/**
  Static JavaCC-style parser for Java source text.  The nonterminals
  of the grammar are implemented below as methods of this class; they
  build the migration AST through the node factory by calling
  "getExpression(x)", "define(...)" etc.
  */

public final class Java implements JavaConstants {

  // Error reporter
  static ErrorReporter      _ER;

  /**
   * Set by the ReInit that takes options; it supplies the node factory, and its Options view
   * supplies the error reporter.
   */
  static MigratorOptions _options;
  /**
   * The single parser instance, built on the first ReInit and returned again by every later ReInit
   * and make.
   */
  static Java    _parser;
  /**
   * Root of the AST: the package and import declarations write into it, top-level types are
   * defined in it, and addClass registers every referenced or nested class with it;
   * CompilationUnit calls finish on it only after reaching end of file.
   */
  public static UnitNode     _repository;
  /**
   * Every expression node and primitive type in this parser comes from this factory, through
   * getExpression and getPrimitive.
   */
  static NodeFactory  _factory;

  /**
   * Recorded at the start of each parse so that tokenToLexeme can tell an error at the very
   * beginning of the input from one at its end.
   */
  static Token        _firstToken;

  /**
   * Set by whichever constructor runs; a second construction prints a message and throws Error,
   * and the four-argument ReInit tests it to build the parser only once.
   */
  private static boolean jj_initialized_once = false;
  /**
   * The token manager that the constructors store; token fetching in this file goes through the
   * static JavaTokenManager.getNextToken.
   */
  public static JavaTokenManager token_source;
  /**
   * Character stream wrapping the Reader or InputStream; the static ReInit overloads reinitialize
   * this existing object, so one of the stream or reader constructors must have created it first.
   */
  static ASCII_UCodeESC_CharStream jj_input_stream;
  /**
   * Last consumed token; its next chain holds lookahead tokens already read from the token
   * manager, and a fresh empty Token acts as the head before anything is consumed.
   */
  public static Token token;
  /**
   * Scratch slot jj_ntk uses to hold token.next while reading its kind.
   */
  public static Token jj_nt;
  /**
   * Cached kind of the next token, or -1 when it has to be read again; each consume resets it, so
   * every switch after a consume refetches.
   */
  private static int jj_ntk;
  /**
   * Generation counter, raised by one for each consumed token; choice points stamp jj_la1 with it
   * so that only choices passed since the last consumed token are reported on error.
   */
  private static int jj_gen;
  /**
   * One slot per choice point (110 of them); each holds the generation at which that choice last
   * fell into its default branch, and -1 after any constructor or ReInit.
   */
  private static final int[] jj_la1 = new int[110];
  /**
   * Four parallel 110-entry tables filled by the static initializer; for choice point i, bit j of
   * the four words marks token kinds j, 32+j, 64+j and 96+j as acceptable there.
   */
  private static final int[] jj_la1_0;
  private static final int[] jj_la1_1;
  private static final int[] jj_la1_2;
  private static final int[] jj_la1_3;
  /**
   * Reused by generateParseException to collect expected kinds; it is cleared on each call and
   * each element is a one-element int array.
   */
  private static Vector jj_expentries;
  private static int[] jj_expentry;
  /**
   * Token kind wanted by the last failed jj_consume_token, or -1 when none is pending;
   * generateParseException adds it to the expected set and resets it.
   */
  private static int jj_kind;

  // Expected-token bit sets per choice point (token kinds 0-31, 32-63, 64-95, 96-127)
  static {
    int[] la1_0 = new int[110];
    la1_0[2] = 537927680;
    la1_0[4] = 8192;
    la1_0[5] = 536879104;
    la1_0[6] = 536879104;
    la1_0[7] = 134217728;
    la1_0[9] = -1575395328;
    la1_0[10] = 536879104;
    la1_0[11] = 536879104;
    la1_0[12] = -1576452096;
    la1_0[13] = 8192;
    la1_0[14] = 8192;
    la1_0[15] = 536879104;
    la1_0[16] = 536879104;
    la1_0[17] = 134217728;
    la1_0[18] = -1575395328;
    la1_0[19] = -1576452096;
    la1_0[20] = 536870912;
    la1_0[21] = 536870912;
    la1_0[25] = -1844887552;
    la1_0[26] = -1844887552;
    la1_0[28] = 536879104;
    la1_0[29] = 536879104;
    la1_0[34] = -1576452096;
    la1_0[35] = 536870912;
    la1_0[39] = -1285963776;
    la1_0[40] = -1844887552;
    la1_0[42] = -2113323008;
    la1_0[44] = -2113323008;
    la1_0[45] = -2113323008;
    la1_0[67] = -1844887552;
    la1_0[70] = -1844887552;
    la1_0[74] = 268435456;
    la1_0[78] = 268435456;
    la1_0[79] = 268435456;
    la1_0[80] = -1844887552;
    la1_0[87] = -1823883264;
    la1_0[88] = -1285963776;
    la1_0[89] = -1822834688;
    la1_0[90] = 536870912;
    la1_0[95] = -1844887552;
    la1_0[96] = 8519680;
    la1_0[97] = -1285963776;
    la1_0[98] = 8519680;
    la1_0[99] = 67108864;
    la1_0[100] = -1308016640;
    la1_0[101] = -1844887552;
    la1_0[102] = -1844887552;
    la1_0[103] = -1844887552;
    la1_0[107] = -1844887552;
    la1_0[108] = 262144;
    la1_0[109] = 1073741824;
    // Slots never assigned above keep the array default of zero, so those choice points add no
    // kinds from this word when an error is reported.
    jj_la1_0 = la1_0;
    int[] la1_1 = new int[110];
    la1_1[0] = 4096;
    la1_1[1] = 16;
    la1_1[2] = 32896;
    la1_1[4] = 32896;
    la1_1[5] = 32768;
    la1_1[6] = 32768;
    la1_1[8] = 8;
    la1_1[9] = 841409472;
    la1_1[10] = 319488;
    la1_1[11] = 319488;
    la1_1[12] = 570876224;
    la1_1[13] = 32768;
    la1_1[14] = 32768;
    la1_1[15] = 319488;
    la1_1[16] = 319488;
    la1_1[18] = 841409472;
    la1_1[19] = 570876224;
    la1_1[20] = 570744832;
    la1_1[21] = 570744832;
    la1_1[25] = -1807086272;
    la1_1[26] = -1807086272;
    la1_1[28] = 2417152;
    la1_1[29] = 2417152;
    la1_1[30] = 16777216;
    la1_1[34] = 131392;
    la1_1[36] = 57344;
    la1_1[37] = 57344;
    la1_1[38] = 16777216;
    la1_1[39] = -587526843;
    la1_1[40] = -1807086272;
    la1_1[41] = 262144;
    la1_1[42] = 131392;
    la1_1[44] = 131392;
    la1_1[45] = 268566848;
    la1_1[57] = 32;
    la1_1[67] = -1807086272;
    la1_1[70] = -1807086272;
    la1_1[74] = -2075653120;
    la1_1[77] = Integer.MIN_VALUE;
    la1_1[78] = -2080372736;
    la1_1[79] = 67108864;
    la1_1[80] = -1807086272;
    la1_1[84] = 1024;
    la1_1[87] = -587526843;
    la1_1[88] = -587526843;
    la1_1[89] = -587526715;
    la1_1[95] = -1807086272;
    la1_1[97] = -587526843;
    la1_1[100] = -1807086272;
    la1_1[101] = -1807086272;
    la1_1[102] = -1807086272;
    la1_1[103] = -1807086272;
    la1_1[107] = -1807086272;
    jj_la1_1 = la1_1;
    int[] la1_2 = new int[110];
    la1_2[2] = 65536;
    la1_2[3] = 262144;
    la1_2[4] = 65536;
    la1_2[9] = 4224;
    la1_2[12] = 128;
    la1_2[18] = 128;
    la1_2[19] = 128;
    la1_2[22] = 131072;
    la1_2[23] = 524288;
    la1_2[24] = 16384;
    la1_2[25] = 12588264;
    la1_2[26] = 12588264;
    la1_2[27] = 131072;
    la1_2[31] = 69632;
    la1_2[32] = 16384;
    la1_2[33] = 131072;
    la1_2[34] = 128;
    la1_2[39] = 70888;
    la1_2[40] = 1256;
    la1_2[42] = 128;
    la1_2[43] = 16384;
    la1_2[45] = 128;
    la1_2[46] = 131072;
    la1_2[47] = 524288;
    la1_2[48] = 524288;
    la1_2[49] = 16777216;
    la1_2[50] = 1073741824;
    la1_2[51] = Integer.MIN_VALUE;
    la1_2[55] = 603979776;
    la1_2[56] = 603979776;
    la1_2[58] = 405798912;
    la1_2[59] = 405798912;
    la1_2[67] = 12584168;
    la1_2[68] = 12582912;
    la1_2[69] = 12582912;
    la1_2[70] = 1256;
    la1_2[73] = 1024;
    la1_2[74] = 1128;
    la1_2[75] = 128;
    la1_2[76] = 279552;
    la1_2[77] = 104;
    la1_2[78] = 104;
    la1_2[80] = 12584168;
    la1_2[81] = 131072;
    la1_2[82] = 4096;
    la1_2[83] = 17408;
    la1_2[85] = 16384;
    la1_2[86] = 16384;
    la1_2[87] = 70888;
    la1_2[88] = 70888;
    la1_2[89] = 70888;
    la1_2[91] = 131072;
    la1_2[93] = 524288;
    la1_2[94] = 524288;
    la1_2[95] = 1256;
    la1_2[97] = 70888;
    la1_2[100] = 1256;
    la1_2[101] = 12584168;
    la1_2[102] = 1256;
    la1_2[103] = 1256;
    la1_2[104] = 131072;
    la1_2[105] = 128;
    la1_2[106] = 128;
    la1_2[107] = 12584168;
    jj_la1_2 = la1_2;
    int[] la1_3 = new int[110];
    la1_3[25] = 15;
    la1_3[26] = 15;
    la1_3[39] = 3;
    la1_3[47] = 16769024;
    la1_3[48] = 16769024;
    la1_3[52] = 128;
    la1_3[53] = 256;
    la1_3[54] = 64;
    la1_3[60] = 7168;
    la1_3[61] = 7168;
    la1_3[62] = 12;
    la1_3[63] = 12;
    la1_3[64] = 560;
    la1_3[65] = 560;
    la1_3[66] = 12;
    la1_3[67] = 15;
    la1_3[71] = 3;
    la1_3[72] = 3;
    la1_3[80] = 15;
    la1_3[87] = 3;
    la1_3[88] = 3;
    la1_3[89] = 3;
    la1_3[92] = 3;
    la1_3[93] = 16769027;
    la1_3[94] = 16769027;
    la1_3[95] = 3;
    la1_3[97] = 3;
    la1_3[100] = 3;
    la1_3[101] = 15;
    la1_3[102] = 3;
    la1_3[103] = 3;
    la1_3[107] = 15;
    jj_la1_3 = la1_3;
    // jj_kind starts at -1 so that the first generated exception adds no spurious expected kind.
    jj_expentries = new Vector();
    jj_kind = -1;
  }


/** Returns a Parser configured for the given declaration and options
  * @param r the repository for the declarations
  * @param f the name of the file being parsed
  * @param s a Reader from which to read the source text for parsing
  * @param opt the migrator options supplying the node factory and error reporter
  * @return the actualized Parser object
  */
  static Java ReInit(UnitNode r, String f, Reader s, MigratorOptions opt) {

    // If this is the first use, create the parser.
    if (!jj_initialized_once) _parser = new Java(s);

    // Ask the tokenmanager (via the parser) to re-initialize
    // for parsing the given Reader.
    ReInit(s);

    // Initialize private members and status ivars
    _repository = r;
    // The options are kept so that later factory and reporter lookups in this parse use the same
    // configuration.
    _options = opt;
    _factory = _options.getNodeFactory();
    // The reporter is taken from the options cast to Options, so the migrator options object must
    // also be an Options.
    _ER = ((Options)_options)._ER;
    _ER._currentLineNumber = 1;
    _ER.setFile(f);

    // The same static instance is handed back every time; a caller holding an earlier reference
    // shares its state with this parse.
    return _parser;

  }

/**
  Access the input stream for this parser.
  @return the character stream that is the parser's input
  */

  public static final ASCII_UCodeESC_CharStream getInputStream() {
    return jj_input_stream;
  }

  // The following nonterminals begin the real productions in the grammar.

  final public void parse()
  {
     // Cleared first so that a failure before the first token is read cannot be compared against a
     // token left over from an earlier parse.
     _firstToken=null;
    try
    {
       // getToken(1) only peeks and links the token into the chain, so CompilationUnit later
       // consumes this same object.
       _firstToken=getToken(1);
       // Runs the whole grammar; on success the repository has been finished, and on any failure
       // below it has not.
       CompilationUnit();
    }
    catch(ParseException e)
    {
      // A syntax error is reported and parse returns normally, leaving the partly built AST in the
      // repository without a finish call.
      reportError(e);
    }
    catch (TokenMgrError tokenMgrError)
    {
      // Tokenizer errors are turned into an internal error report rather than propagated to the
      // caller.
      _ER.internalError("TokenMgrError caught in Parser.parse instead of being natively processed");
    }
    catch (Throwable t)
    {
      // Every other throwable is also routed to internalError, so callers of parse see failures
      // only through the reporter.
      _ER.internalError(t);
    }
  }

/** CompilationUnit ::= [PackageDeclaration]
                              {ImportDeclaration}
                              {TypeDeclaration}<EOF>
  * @throws ParseException
  */

  public static final void CompilationUnit() throws ParseException {
    // The package declaration is optional: it is parsed only when the next kind is the one
    // PackageDeclaration consumes first, and otherwise choice point 0 is stamped for error
    // reporting.
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 44:
      PackageDeclaration(_repository);
      break;
    default:
      jj_la1[0] = jj_gen;
      ;
    }
    // Imports repeat until the next token cannot start one, so imports after a type declaration
    // are not reached by this loop and lead to a parse error later.
    label_1:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 36:
        ImportDeclaration(_repository);
        break;
      default:
        jj_la1[1] = jj_gen;
        break label_1;
      }
    }
    // The accepted kinds are those a TypeDeclaration can begin with: class and interface
    // modifiers, the two declaration keywords and a lone semicolon.
    label_2:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 13:
      case 20:
      case 29:
      case 39:
      case 47:
      case 80:
        TypeDeclaration(_repository);
        break;
      default:
        jj_la1[2] = jj_gen;
        break label_2;
      }
    }
    // Kind 0 is end of file; any leftover token fails here, and the exception lists it with the
    // kinds stamped at the type-declaration loop as expected.
    jj_consume_token(0);
    // Finishing happens only after the input has been consumed completely without error.
    _repository.finish();
  }

/** ImportDeclaration ::= <IMPORT> PackageName ["." "*"] <SEMICOLON>
  */

  public static final void ImportDeclaration(UnitNode r) throws ParseException {
    Token   t,u;
    NamedNode ns;

    // Consumes the import keyword; Name then merges the dotted path into a single token.
    jj_consume_token(36);
    t = Name();
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    // A trailing ".*" is folded into the name token: for "import a.b.*;" the image becomes "a.b.*"
    // and the end position moves to the star, so the import node spans the wildcard too.
    case 82:
      jj_consume_token(82);
      u = jj_consume_token(100);
            t.image = t.image + ".*";
            t.endLine = u.endLine;
            t.endColumn = u.endColumn;
      break;
    default:
      jj_la1[3] = jj_gen;
      ;
    }
    jj_consume_token(80);
    // The import is defined unnamed in the repository, positioned, and only then given its full
    // dotted text as both short and full name.
    ns = (NamedNode)r.define(0,null);
    setLock(ns,t);
    ns._fullName = ns._name = t.image;
  }

/** PackageDeclaration ::= <PACKAGE> PackageName <SEMICOLON>
  */

  public static final void PackageDeclaration(UnitNode r) throws ParseException {
    Token   t;

    jj_consume_token(44);
    t = Name();
    jj_consume_token(80);
    // The repository node takes the position of the merged name token, so it spans the whole
    // dotted package name.
    setLock(r,t);
    // Both names get the dotted text, for example "a.b" for "package a.b;".
    r._fullName = r._name = t.image;
  }

/** PackageName ::= <IDENTIFIER>
                  | PackageName "." <IDENTIFIER>
  */

  public static final Token Name() throws ParseException {
    Token   t,u;

    // The first identifier becomes the result token; later components are appended to its image,
    // so the returned token no longer reflects a single source token.
    t = jj_consume_token(71);
    label_3:
    while (true) {
      // Two-token lookahead: the loop continues only on a dot followed by an identifier, so a dot
      // before "*", "class", "this" or "super" is left for the caller to handle.
      if (getToken(1).kind == 82 && getToken(2).kind == 71) {
        ;
      } else {
        break label_3;
      }
      jj_consume_token(82);
      u = jj_consume_token(71);
            // For "a . b . c" the image grows to "a.b" then "a.b.c", and the end line and column
            // track the last identifier so setLock spans the full path.
            t.image = t.image + '.' +u.image;
            t.endLine = u.endLine;
            t.endColumn = u.endColumn;
    }
    return t;
  }

/** TypeDeclaration ::= ClassModifiersopt ClassDeclaration
  *                     | InterfaceModifiersopt InterfaceDeclaration
  *                     | <SEMICOLON>
  */

  public static final void TypeDeclaration(UnitNode parentScope) throws ParseException {

    // Class modifiers can be skipped without limit to find the class keyword, so classes are
    // recognized by lookahead before the interface and semicolon cases are tried.
    if (isClassDeclaration()) {
      ClassDeclaration(parentScope);
    } else {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 13:
      case 39:
      case 47:
        InterfaceDeclaration(parentScope);
        break;
      case 80:
        jj_consume_token(80);
        break;
      default:
        jj_la1[4] = jj_gen;
        // Passing -1 makes jj_consume_token fail on a token of any other kind, and because
        // generateParseException ignores a negative jj_kind, the exception lists only the kinds
        // stamped in this generation; the throw after it is not reached in that case.
        jj_consume_token(-1);
        throw new ParseException();
      }
    }
  }

/** ClassDeclaration ::= ClassModifiers ClassDeclaration
  *                    | UnmodifiedClassDeclaration
  */

  public static final ClassNode ClassDeclaration(UnitNode r) throws ParseException {
    ClassNode cn;
    boolean   isAbstract=false,
              isFinal   =false;
    int       access    =0;

    // Modifiers may appear in any order and may repeat; a repeated access modifier simply sets the
    // same value again.
    label_4:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 13:
      case 29:
      case 47:
        ;
        break;
      default:
        jj_la1[5] = jj_gen;
        break label_4;
      }
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 29:
        jj_consume_token(29);
        isFinal = true;
        break;
      case 47:
        jj_consume_token(47);
        access = 3;
        break;
      case 13:
        jj_consume_token(13);
        isAbstract = true;
        break;
      default:
        jj_la1[6] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
    }
    // The flags are applied only after the whole class, body included, has been parsed, so code
    // reading them while the body is parsed sees the defaults.
    cn = UnmodifiedClassDeclaration(r);
    cn._abstract = isAbstract;
    cn._final    = isFinal;
    cn._access   = access;
    return cn;
  }

/** UnmodifiedClassDeclaration ::= <CLASS> <IDENTIFIER>
  *                                [<EXTENDS> ClassType]
  *                                [<IMPLEMENTS> NameList]
  *                                ClassBody
  */

  public static final ClassNode UnmodifiedClassDeclaration(Block s) throws ParseException {
    ClassNode cn;
    Token   t,u;

    jj_consume_token(20);
    t = jj_consume_token(71);
    // The class is defined in the given scope under its identifier and positioned at that
    // identifier token.
    cn = (ClassNode)s.define(2,t.image);
    setLock(cn,t);
    // Only class declarations set _class; UnmodifiedInterfaceDeclaration leaves it unset, which is
    // how the two kinds of ClassNode differ here.
    cn._class   = true;
    cn._declaration = true;
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    // The base class is defined inside the class node itself, registered with the repository, and
    // installed as the type of the class's _super.
    case 27:
      jj_consume_token(27);
      u = Name();
                        cn._baseClass = (ObjectTypeNode)
                                        cn.define(6,u.image);
                        setLock(cn._baseClass,u);
                        _repository.addClass(cn._baseClass);
                        cn._super._type = cn._baseClass;
      break;
    default:
      jj_la1[7] = jj_gen;
      ;
    }
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    // Implemented interfaces are appended to _baseInterfaces by NameList and then each one is
    // registered with the repository.
    case 35:
      jj_consume_token(35);
      NameList(6,s, cn._baseInterfaces);
                        populateBases(cn._baseInterfaces);
      break;
    default:
      jj_la1[8] = jj_gen;
      ;
    }
    ClassBody(cn);
    return cn;
  }

/** NestedClassDeclaration ::= ClassModifiersopt UnmodifiedClassDeclaration
  */

  public static final ClassNode NestedClassDeclaration(Block s) throws ParseException {
    ClassNode cn;
    boolean   isStatic  =false,
              isAbstract=false,
              isFinal   =false;
    int       access    =0;

    // Same modifier loop as ClassDeclaration, widened to static and the two other access
    // modifiers, each of which sets a different access value.
    label_5:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 13:
      case 29:
      case 45:
      case 46:
      case 47:
      case 50:
        ;
        break;
      default:
        jj_la1[10] = jj_gen;
        break label_5;
      }
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 29:
        jj_consume_token(29);
        isFinal = true;
        break;
      case 50:
        jj_consume_token(50);
        isStatic = true;
        break;
      case 46:
        jj_consume_token(46);
        access = 2;
        break;
      case 13:
        jj_consume_token(13);
        isAbstract = true;
        break;
      case 47:
        jj_consume_token(47);
        access = 3;
        break;
      case 45:
        jj_consume_token(45);
        access = 1;
        break;
      default:
        jj_la1[11] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
    }
    // The class is defined in the enclosing scope s, which is the outer class or interface node.
    cn = UnmodifiedClassDeclaration(s);
    cn._static   = isStatic;
    cn._abstract = isAbstract;
    cn._final    = isFinal;
    cn._access   = access;
    // Nested classes are registered with the repository here; top-level classes from
    // ClassDeclaration are not registered by this parser.
    _repository.addClass(cn);
    return cn;
  }

/** ClassBody ::= "{"  {ClassBodyDeclaration} "}"
 */

  public static final void ClassBody(ClassNode cn) throws ParseException {
    // Members are parsed until a token that cannot start a ClassBodyDeclaration, which should be
    // the closing brace.
    jj_consume_token(76);
    label_6:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 13:
      case 14:
      case 16:
      case 19:
      case 20:
      case 25:
      case 29:
      case 31:
      case 38:
      case 39:
      case 40:
      case 41:
      case 45:
      case 46:
      case 47:
      case 49:
      case 50:
      case 53:
      case 57:
      case 60:
      case 61:
      case 71:
      case 76:
        ClassBodyDeclaration(cn);
        break;
      default:
        jj_la1[9] = jj_gen;
        break label_6;
      }
    }
    jj_consume_token(77);
  }

/** ClassBodyDeclaration ::= Initializer
                           | ClassModifiersopt
                             (UnmodifiedClassDeclaration | UnmodifiedInterfaceDeclaration)
                           | ModifiersOpt
                             (ConstructorDeclaration | MethodDeclaration | FieldDeclaration)
*/

  public static final void ClassBodyDeclaration(ClassNode cn) throws ParseException {

    // Test order matters: isMethodDeclaration accepts anything with a left parenthesis before a
    // semicolon, so nested types whose bodies contain methods, and constructors such as "Foo(",
    // must be recognized before it.
    if (isInitializer()) {
      Initializer(cn);
    } else if (isNestedClassDeclaration()) {
      NestedClassDeclaration(cn);
    } else if (isNestedInterfaceDeclaration()) {
      NestedInterfaceDeclaration(cn);
    } else if (isConstructorDeclaration()) {
      ConstructorDeclaration(cn);
    } else if (isMethodDeclaration()) {
      MethodDeclaration(cn);
    } else {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 14:
      case 16:
      case 19:
      case 25:
      case 29:
      case 31:
      case 38:
      case 40:
      case 45:
      case 46:
      case 47:
      case 49:
      case 50:
      case 57:
      case 61:
      case 71:
        // Whatever the earlier lookaheads rejected but a field can start with is parsed as a
        // field; anything else raises the error through the -1 consume.
        FieldDeclaration(cn);
        break;
      default:
        jj_la1[12] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
    }
  }

/** NestedInterfaceDeclaration ::= ClassModifiersopt UnmodifiedInterfaceDeclaration
  */

  public static final ClassNode NestedInterfaceDeclaration(Block s) throws ParseException {
    ClassNode cn;
    boolean   isStatic  =false,
              isAbstract=false,
              isFinal   =false;
    int       access    =0;

    // Mirrors NestedClassDeclaration's modifier loop, using separate choice-point slots for error
    // reporting.
    label_7:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 13:
      case 29:
      case 45:
      case 46:
      case 47:
      case 50:
        ;
        break;
      default:
        jj_la1[15] = jj_gen;
        break label_7;
      }
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 29:
        jj_consume_token(29);
        isFinal = true;
        break;
      case 50:
        jj_consume_token(50);
        isStatic = true;
        break;
      case 46:
        jj_consume_token(46);
        access = 2;
        break;
      case 13:
        jj_consume_token(13);
        isAbstract = true;
        break;
      case 47:
        jj_consume_token(47);
        access = 3;
        break;
      case 45:
        jj_consume_token(45);
        access = 1;
        break;
      default:
        jj_la1[16] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
    }
    cn = UnmodifiedInterfaceDeclaration(s);
    cn._static   = isStatic;
    cn._abstract = isAbstract;
    cn._final    = isFinal;
    cn._access   = access;
    // Nested interfaces are registered with the repository just as nested classes are.
    _repository.addClass(cn);
    return cn;
  }

/** ConstructorDeclaration ::= ConstructorModifiersopt
                               <IDENTIFIER> FormalParameters
                               [<THROWS> NameList]
                               <LEFTBRACE>
                               [ExplicitConstructorInvocation]
                               {BlockStatement}
                               <RIGHTBRACE>
  */

  public static final MethodNode ConstructorDeclaration(ClassNode cn) throws ParseException {
    Token t;
    int   access=0;

    // At most one access modifier is accepted here, since the inner switch consumes a single token
    // rather than looping.
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 45:
    case 46:
    case 47:
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 47:
        jj_consume_token(47);
        access = 3;
        break;
      case 46:
        jj_consume_token(46);
        access = 2;
        break;
      case 45:
        jj_consume_token(45);
        access = 1;
        break;
      default:
        jj_la1[36] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
      break;
    default:
      jj_la1[37] = jj_gen;
      ;
    }
    t = jj_consume_token(71);
    // The constructor is defined as a MethodNode in the class under the identifier's text, so it
    // is a method node named after the class.
    MethodNode mn = (MethodNode)cn.define(9,t.image);
    setLock(mn,t);
    mn._access = access;
    FormalParameters(mn);

    // Thrown types are collected in the method's _exceptions and each one is registered with the
    // repository.
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 56:
      jj_consume_token(56);
      NameList(6,cn, mn._exceptions);
                        populateBases(mn._exceptions);
      break;
    default:
      jj_la1[38] = jj_gen;
      ;
    }
    jj_consume_token(76);

    // The explicit this(...) or super(...) call, plain or qualified, is recognized by lookahead
    // and parsed before the ordinary body statements.
    if (isConstructorInvocation())
      ExplicitConstructorInvocation(mn);
    // Remaining body statements are parsed into the constructor's own scope.
    label_8:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 14:
      case 15:
      case 16:
      case 19:
      case 20:
      case 22:
      case 24:
      case 25:
      case 28:
      case 29:
      case 31:
      case 32:
      case 34:
      case 38:
      case 40:
      case 42:
      case 43:
      case 48:
      case 49:
      case 51:
      case 52:
      case 53:
      case 54:
      case 55:
      case 58:
      case 59:
      case 60:
      case 62:
      case 63:
      case 67:
      case 69:
      case 70:
      case 71:
      case 74:
      case 76:
      case 80:
      case 96:
      case 97:
        BlockStatement(mn);
        break;
      default:
        jj_la1[39] = jj_gen;
        break label_8;
      }
    }
    jj_consume_token(77);
    return mn;
  }

/** ExplicitConstructorInvocation ::= <THIS> Arguments <SEMICOLON>
                                    | <SUPER> Arguments <SEMICOLON>
                                    | PrimaryExpression  <DOT> <SUPER> Arguments <SEMICOLON>
*/

  public static final void ExplicitConstructorInvocation(Block blk) throws ParseException {
    Token   t;
    PrimaryOperationNode                self;
    InstanceNode                    target;
    SelectOperationNode                 select=null;
    Instance                   enclosing=null;

    // The statement node is defined in the block first, so it precedes any nodes defined while its
    // expression is parsed.
    StatementExpressionNode stmt = (StatementExpressionNode)
                                   blk.define(23,null);

    // Enclosing class of the block, used to type the this or super target.
    ClassNode def = ((Node)blk).lookupClass();

    // For "this(...)" the target is a FieldNode named by the token text and typed with the
    // enclosing class; _instance and rightAttribute link it both ways to the call node, making the
    // chain this → call.
    if (getToken(1).kind == 54 && getToken(2).kind == 74) {
      t = jj_consume_token(54);
      self = Arguments(blk);
      jj_consume_token(80);
      target = (FieldNode) blk.define(8,t.image);
      setLock(target,t);
      target._type = def;
      self._instance = target;
      target.rightAttribute(self);
      stmt._expression = target;
    } else {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 14:
      case 16:
      case 19:
      case 25:
      case 28:
      case 31:
      case 38:
      case 40:
      case 42:
      case 43:
      case 49:
      case 51:
      case 54:
      case 58:
      case 60:
      case 63:
      case 67:
      case 69:
      case 70:
      case 71:
      case 74:
        // Any start other than "super" followed by "(" is a qualified call such as
        // "outer.super(x)"; PrimaryExpression stops before ".super" because isPrimarySuffix
        // rejects a dot followed by super.
        if (!(getToken(1).kind == 51 && getToken(2).kind== 74)) {
          enclosing = PrimaryExpression(blk);
          jj_consume_token(82);
          select = (SelectOperationNode)
                           getExpression(16, blk);
          select._instance = enclosing;
          enclosing.rightAttribute(select);
        }
        t = jj_consume_token(51);
        self = Arguments(blk);
        jj_consume_token(80);
        target = (FieldNode) blk.define(8,t.image);
        setLock(target,t);
        // The super target is typed with the enclosing class's superclass.
        target._type = def.lookupSuperClass();
        // Unqualified calls chain super → call; qualified ones chain enclosing → select → call,
        // with the super node as selector, and the statement holds the leftmost element, for
        // "outer.super(x);" the outer instance.
        if (select == null) {
          self._instance = target;
          target.rightAttribute(self);
          stmt._expression = target;
        } else {
          self._instance = select;
          select.rightAttribute(self);
          select._selector = target;
          select._selector._selectee = enclosing;
          stmt._expression = enclosing;
        }
        break;
      default:
        jj_la1[40] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
    }
  }

/** FormalParameters ::= <LEFTPAREN> [FormalParameterList] <RIGHTPAREN>
  */

  public static final void FormalParameters(MethodNode mn) throws ParseException {

    // The parameter list is optional: when the next kind cannot start a FormalParameter the
    // default stamps choice 34 and the closing parenthesis is expected.
    jj_consume_token(74);
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 14:
    case 16:
    case 19:
    case 25:
    case 29:
    case 31:
    case 38:
    case 40:
    case 49:
    case 71:
      // Parameters are added to the method in source order, each separated by a comma.
      mn.addParam(FormalParameter(mn));
      label_9:
      while (true) {
        switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
        case 81:
          jj_consume_token(81);
          mn.addParam(FormalParameter(mn));
          break;
        default:
          jj_la1[33] = jj_gen;
          break label_9;
        }
      }
      break;
    default:
      jj_la1[34] = jj_gen;
      ;
    }
    jj_consume_token(75);
  }

/** FormalParameter ::= [<FINAL>] Type VariableDeclaratorId
*/

  public static final InstanceNode FormalParameter(Block mn) throws ParseException {
    Type      t;
    boolean final_ = false;

    // The final modifier is optional and is stored on the parameter after it is declared.
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 29:
      jj_consume_token(29);
      final_=true;
      break;
    default:
      jj_la1[35] = jj_gen;
      ;
    }
    t = Type(mn);
    // Mode 3 is the define kind used for parameters and locals; the parameter is defined in the
    // method or catch scope passed in.
    final InstanceNode fn = VariableDeclaratorId(3, mn, t);
    fn._final=final_;
    return fn;
  }

/** FieldDeclaration ::= FieldModifiersopt Type VariableDeclarators <SEMICOLON>
  */

  public static final FieldDeclarationNode FieldDeclaration(ClassNode cn) throws ParseException {
    // The declaration node is defined before its modifiers are read, so each modifier is written
    // directly onto it.
    FieldDeclarationNode fdn = (FieldDeclarationNode)
                               cn.define(33,null);
    FieldNode         fn;
    label_10:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 29:
      case 45:
      case 46:
      case 47:
      case 50:
      case 57:
      case 61:
        ;
        break;
      default:
        jj_la1[20] = jj_gen;
        break label_10;
      }
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 61:
        jj_consume_token(61);
        fdn._volatile = true;
        break;
      case 57:
        jj_consume_token(57);
        fdn._transient = true;
        break;
      case 46:
        jj_consume_token(46);
        fdn._access = 2;
        break;
      case 47:
        jj_consume_token(47);
        fdn._access = 3;
        break;
      case 45:
        jj_consume_token(45);
        fdn._access = 1;
        break;
      case 50:
        jj_consume_token(50);
        fdn._static = true;
        break;
      case 29:
        jj_consume_token(29);
        fdn._final = true;
        break;
      default:
        jj_la1[21] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
    }
    // All declarators share this type object; a declarator with its own brackets, as b in "int a,
    // b[];", wraps it through addDimension instead.
    fdn._type = Type(cn);
    // Kind 8 makes each declarator a FieldNode; the declaration's modifiers are copied onto every
    // field it declares.
    fn = (FieldNode)VariableDeclarator(8, cn, fdn._type);
    fn._access    = fdn._access;
    fn._static    = fdn._static;
    fn._final     = fdn._final;
    fn._transient = fdn._transient;
    fn._volatile  = fdn._volatile;
    fdn.addInstance(fn);
    // Further comma-separated declarators get the same type and modifiers and are added in order.
    label_11:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 81:
        jj_consume_token(81);
        fn = (FieldNode)VariableDeclarator(8,cn, fdn._type);
        fn._access    = fdn._access;
        fn._static    = fdn._static;
        fn._final     = fdn._final;
        fn._transient = fdn._transient;
        fn._volatile  = fdn._volatile;
        fdn.addInstance(fn);
        break;
      default:
        jj_la1[22] = jj_gen;
        break label_11;
      }
    }
    jj_consume_token(80);
    return fdn;
  }

  /**
   * Parses one name with its optional initializer; mode is the define kind, 8 for fields and 3 for
   * locals in this file.
   */
  public static final InstanceNode VariableDeclarator(int mode, Block s, Type t) throws ParseException {
    InstanceNode fn;

    fn = VariableDeclaratorId(mode,s,t);
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    // When the token that introduces an initializer follows, the parsed initializer becomes an
    // expression of the declared instance.
    case 83:
      jj_consume_token(83);
      fn.addExpression(VariableInitializer(s));
      break;
    default:
      jj_la1[23] = jj_gen;
      ;
    }
    return fn;
  }

  /**
   * Defines the named instance in scope s with the given type, then lets any bracket pairs after
   * the name raise its array dimension.
   */
  public static final InstanceNode VariableDeclaratorId(int mode, Block s, Type t) throws ParseException {
    Token     tn;
    InstanceNode     fn;

    tn = jj_consume_token(71);
    fn = (InstanceNode)s.define(mode,tn.image);
    setLock(fn,tn);
    fn._type = t;
    // Each "[]" after the name calls addDimension: for "int x[][]" the first pair wraps int in an
    // array type with one dimension and the second adds a dimension to that same node.
    label_12:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 78:
        jj_consume_token(78);
        jj_consume_token(79);
        fn._type = addDimension(fn._type,s);
        break;
      default:
        jj_la1[24] = jj_gen;
        break label_12;
      }
    }
    return fn;
  }

  /**
   * A left brace starts an array initializer; every other acceptable start goes to Expression.
   */
  public static final Expression VariableInitializer(Block s) throws ParseException {

    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 14:
    case 16:
    case 19:
    case 25:
    case 28:
    case 31:
    case 38:
    case 40:
    case 42:
    case 43:
    case 49:
    case 51:
    case 54:
    case 58:
    case 60:
    case 63:
    case 67:
    case 69:
    case 70:
    case 71:
    case 74:
    case 86:
    case 87:
    case 96:
    case 97:
    case 98:
    case 99:
      return Expression(s);
    case 76:
      return ArrayInitializer(s);
    default:
      jj_la1[25] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
  }

  public static final ArrayInitializerExpressionNode ArrayInitializer(Block s) throws ParseException {
    // The node is created before its brace is consumed, so it takes its container and depth from
    // the enclosing scope.
    ArrayInitializerExpressionNode aie =
     (ArrayInitializerExpressionNode)getExpression(19,s);

    jj_consume_token(76);
    // An empty "{}" produces a node with no expressions; elements may themselves be nested array
    // initializers.
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 14:
    case 16:
    case 19:
    case 25:
    case 28:
    case 31:
    case 38:
    case 40:
    case 42:
    case 43:
    case 49:
    case 51:
    case 54:
    case 58:
    case 60:
    case 63:
    case 67:
    case 69:
    case 70:
    case 71:
    case 74:
    case 76:
    case 86:
    case 87:
    case 96:
    case 97:
    case 98:
    case 99:
      aie.addExpression(VariableInitializer(s));
      label_13:
      while (true) {
        // moreVariableInitializers stops at a comma that is followed by the closing brace, so a
        // trailing comma is left for the optional comma below.
        if (moreVariableInitializers()) {
          ;
        } else {
          break label_13;
        }
        jj_consume_token(81);
        aie.addExpression(VariableInitializer(s));
      }
      break;
    default:
      jj_la1[26] = jj_gen;
      ;
    }
    // One trailing comma is allowed, so "{1, 2,}" parses like "{1, 2}" and "{,}" parses as empty.
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 81:
      jj_consume_token(81);
      break;
    default:
      jj_la1[27] = jj_gen;
      ;
    }
    jj_consume_token(77);
    return aie;
  }

/** MethodDeclaration ::= MethodModifiersopt
  *                       ResultType MethodDeclarator
  *                       [<THROWS> NameList] (Block | <SEMICOLON>)
  */

  public static final MethodNode MethodDeclaration(ClassNode cn) throws ParseException {
    boolean isAbstract=false,
            isFinal   =false,
            isNative  =false,
            isSynch   =false,
            isStatic  =false;
    int     access    =0;

    // Modifiers repeat in any order; the flags are collected in locals and copied onto the method
    // once its declarator has been defined.
    label_14:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 13:
      case 29:
      case 41:
      case 45:
      case 46:
      case 47:
      case 50:
      case 53:
        ;
        break;
      default:
        jj_la1[28] = jj_gen;
        break label_14;
      }
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 41:
        jj_consume_token(41);
        isNative = true;
        break;
      case 53:
        jj_consume_token(53);
        isSynch = true;
        break;
      case 13:
        jj_consume_token(13);
        isAbstract = true;
        break;
      case 29:
        jj_consume_token(29);
        isFinal = true;
        break;
      case 47:
        jj_consume_token(47);
        access = 3;
        break;
      case 46:
        jj_consume_token(46);
        access = 2;
        break;
      case 45:
        jj_consume_token(45);
        access = 1;
        break;
      case 50:
        jj_consume_token(50);
        isStatic = true;
        break;
      default:
        jj_la1[29] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
    }
    // The result type is parsed before the declarator defines the method, so it is stored only
    // after the MethodNode exists.
    Type rt = ResultType(cn);
    MethodNode md = MethodDeclarator(cn);
    md._access    = access;
    md._static    = isStatic;
    md._abstract  = isAbstract;
    md._final     = isFinal;
    md._native    = isNative;
    md._synchronized = isSynch;
    md._type      = rt;

    // Thrown types are collected like a constructor's and registered with the repository.
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 56:
      jj_consume_token(56);
      NameList(6,cn, md._exceptions);
                              populateBases(md._exceptions);
      break;
    default:
      jj_la1[30] = jj_gen;
      ;
    }
    // A semicolon ends a body-less method; otherwise the body is parsed with the method as scope
    // so its statements belong to it.
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 80:
      jj_consume_token(80);
      break;
    case 76:
      Block(md);
      break;
    default:
      jj_la1[31] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
    return md;
  }

/** MethodDeclarator ::= <IDENTIFIER> FormalParameters {"[" "]"}
  */

  public static final MethodNode MethodDeclarator(ClassNode cn) throws ParseException {
    Token     t;

    t = jj_consume_token(71);
    // The method is defined in the class and positioned at its name token before the parameters
    // are parsed into it.
    MethodNode md = (MethodNode) cn.define(9, t.image);
    setLock(md,t);

    FormalParameters(md);
    // Bracket pairs after the parameter list apply addDimension to md._type as it stands when each
    // pair is read.
    label_15:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 78:
        jj_consume_token(78);
        jj_consume_token(79);
        md._type = addDimension(md._type, cn);
        break;
      default:
        jj_la1[32] = jj_gen;
        break label_15;
      }
    }
    return md;
  }

/** NameList ::= Name {"," Name}
  */

  public static final void NameList(int kind, Block s, Vector names) throws ParseException {
    Token t;

    t = Name();
    // Each name is defined through Node.define with the caller's kind, scope and vector and
    // positioned at its merged name token; the callers here pass kind 6 and then call
    // populateBases on the vector.
    setLock((NamedNode)Node.define(kind,t.image,s,names),t);
    label_18:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 81:
        jj_consume_token(81);
        t = Name();
        setLock((NamedNode)Node.define(kind,t.image,s,names),t);
        break;
      default:
        jj_la1[46] = jj_gen;
        break label_18;
      }
    }
  }

/** ResultType ::= Type | <VOID>
  */

  public static final Type ResultType(Block s) throws ParseException {

    // void maps to primitive index 0, the same index NullLiteral uses to type null.
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 14:
    case 16:
    case 19:
    case 25:
    case 31:
    case 38:
    case 40:
    case 49:
    case 71:
      return Type(s);
    case 60:
      jj_consume_token(60);
      return getPrimitive(0);
    default:
      jj_la1[45] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
  }

/** Interface Declaration ::= InterfaceModifiers InterfaceDeclaration
*/

  public static final ClassNode InterfaceDeclaration(UnitNode r) throws ParseException {
    ClassNode cn;
    boolean   isAbstract=false;
    int access=0;

    // Top-level interfaces accept only two modifiers here; other modifiers end the loop and the
    // interface keyword is then required.
    label_16:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 13:
      case 47:
        ;
        break;
      default:
        jj_la1[13] = jj_gen;
        break label_16;
      }
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 47:
        jj_consume_token(47);
        access = 3;
        break;
      case 13:
        jj_consume_token(13);
        isAbstract = true;
        break;
      default:
        jj_la1[14] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
    }
    cn = UnmodifiedInterfaceDeclaration(r);
    cn._abstract = isAbstract;
    cn._access   = access;
    return cn;
  }

/** UnmodifiedInterfaceDeclaration ::= <INTERFACE > <IDENTIFIER>
                                       [<EXTENDS> NameList]
                                       <LEFTBRACE>
                                       {InterfaceMemberDeclaration}
                                       <RIGHTBRACE>
*/

  public static final ClassNode UnmodifiedInterfaceDeclaration(Block s) throws ParseException {
    ClassNode cn;
    Token       t;

    jj_consume_token(39);
    t = jj_consume_token(71);
    // Defined the same way as a class, but _class is left unset.
    cn = (ClassNode)s.define(2,t.image);
    setLock(cn,t);
    cn._declaration = true;
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    // An extends list on an interface fills _baseInterfaces, since an interface may extend
    // several.
    case 27:
      jj_consume_token(27);
      NameList(6,s, cn._baseInterfaces);
                        populateBases(cn._baseInterfaces);
      break;
    default:
      jj_la1[17] = jj_gen;
      ;
    }
    jj_consume_token(76);
    // Members are parsed until a token that cannot start one, normally the closing brace.
    label_17:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 13:
      case 14:
      case 16:
      case 19:
      case 20:
      case 25:
      case 29:
      case 31:
      case 38:
      case 39:
      case 40:
      case 41:
      case 45:
      case 46:
      case 47:
      case 49:
      case 50:
      case 53:
      case 57:
      case 60:
      case 61:
      case 71:
        InterfaceMemberDeclaration(cn);
        break;
      default:
        jj_la1[18] = jj_gen;
        break label_17;
      }
    }
    jj_consume_token(77);
    return cn;
  }

/** InterfaceMemberDeclaration ::= InterfaceFieldDeclaration
  *                                | InterfaceMethodDeclaration
  *                                | NestedClassDeclaration
  *                                | NestedInterfaceDeclaration
  */

  public static final void InterfaceMemberDeclaration(ClassNode s) throws ParseException {

    // Unlike ClassBodyDeclaration there is no initializer or constructor test; nested types are
    // checked before methods for the same reason as there.
    if (isNestedClassDeclaration()) {
      NestedClassDeclaration(s);
    } else if (isNestedInterfaceDeclaration()) {
      NestedInterfaceDeclaration(s);
    } else if (isMethodDeclaration()) {
      MethodDeclaration(s);
    } else {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 14:
      case 16:
      case 19:
      case 25:
      case 29:
      case 31:
      case 38:
      case 40:
      case 45:
      case 46:
      case 47:
      case 49:
      case 50:
      case 57:
      case 61:
      case 71:
        FieldDeclaration(s);
        break;
      default:
        jj_la1[19] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
    }
  }

/** Initializer ::= [<STATIC>] Block
  */

  public static final BlockStatementNode Initializer(Block blk) throws ParseException {
    // The initializer is a BlockStatementNode defined in the class, and its block is parsed with
    // that node as scope.
    BlockStatementNode stmt = (BlockStatementNode)
                                  blk.define(22,null);

    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 50:
      jj_consume_token(50);
      stmt._static=true;
      break;
    default:
      jj_la1[41] = jj_gen;
      ;
    }
    Block(stmt);
    return stmt;
  }

/** Type ::= (PrimitiveType | Name) {"[" "]"}
  */

  public static final Type Type(Block s) throws ParseException {
    Type t;
    Token tn;

    // Primitive keywords come from the factory; a name is defined as an ObjectTypeNode in scope s,
    // positioned at the merged name and registered with the repository.
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 14:
    case 16:
    case 19:
    case 25:
    case 31:
    case 38:
    case 40:
    case 49:
      t = PrimitiveType();
      break;
    case 71:
      tn = Name();
      t = (ObjectTypeNode) s.define(6,tn.image);
      setLock((Node)t,tn);
      _repository.addClass((ObjectTypeNode)t);
      break;
    default:
      jj_la1[42] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
    // Each "[]" pair after the base type adds one dimension, so "String[][]" yields one array node
    // with two dimensions.
    label_20:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 78:
        jj_consume_token(78);
        jj_consume_token(79);
        t = addDimension(t,s);
        break;
      default:
        jj_la1[43] = jj_gen;
        break label_20;
      }
    }
    return t;
  }

/** PrimitiveType ::= <BOOLEAN>
                  | <BYTE>
                  | <CHAR>
                  | <SHORT>
                  | <INT>
                  | <LONG>
                  | <FLOAT>
                  | <DOUBLE>
 */

  public static final Type PrimitiveType() throws ParseException {

    // Each primitive keyword maps to a fixed factory index; the same indexes are reused elsewhere
    // in this file to type literals.
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 14:
      jj_consume_token(14);
      return getPrimitive(1);
    case 19:
      jj_consume_token(19);
      return getPrimitive(2);
    case 49:
      jj_consume_token(49);
      return getPrimitive(4);
    case 40:
      jj_consume_token(40);
      return getPrimitive(6);
    case 25:
      jj_consume_token(25);
      return getPrimitive(8);
    case 38:
      jj_consume_token(38);
      return getPrimitive(5);
    case 31:
      jj_consume_token(31);
      return getPrimitive(7);
    case 16:
      jj_consume_token(16);
      return getPrimitive(3);
    default:
      jj_la1[44] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
  }

/** Block ::= <LEFTBRACE> {BlockStatement} <RIGHTBRACE>
  */

  public static final void Block(Block blk) throws ParseException {

    jj_consume_token(76);
    label_21:
    while (true) {
      // Statements are parsed until a token that cannot start one; the closing brace is then
      // required, and any other token fails there with choice 88's kinds listed as expected.
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 14:
      case 15:
      case 16:
      case 19:
      case 20:
      case 22:
      case 24:
      case 25:
      case 28:
      case 29:
      case 31:
      case 32:
      case 34:
      case 38:
      case 40:
      case 42:
      case 43:
      case 48:
      case 49:
      case 51:
      case 52:
      case 53:
      case 54:
      case 55:
      case 58:
      case 59:
      case 60:
      case 62:
      case 63:
      case 67:
      case 69:
      case 70:
      case 71:
      case 74:
      case 76:
      case 80:
      case 96:
      case 97:
        BlockStatement(blk);
        break;
      default:
        jj_la1[88] = jj_gen;
        break label_21;
      }
    }
    jj_consume_token(77);
  }

/** BlockStatement ::= LocalVariableDeclaration <SEMICOLON>
                     | Statement
                     | UnmodifiedClassDeclaration
                     | UnmodifiedInterfaceDeclaration
*/

  public static final void BlockStatement(Block blk) throws ParseException {

    // The local-declaration lookahead runs first because a declaration such as "a.B x" starts with
    // an identifier, which the Statement case would also accept.
    if (isLocalVariableDeclaration()) {
      LocalVariableDeclaration(blk);
      // The semicolon is consumed here rather than in LocalVariableDeclaration because ForInit
      // reuses that method where the for statement consumes the semicolon itself.
      jj_consume_token(80);
    } else {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 14:
      case 15:
      case 16:
      case 19:
      case 22:
      case 24:
      case 25:
      case 28:
      case 31:
      case 32:
      case 34:
      case 38:
      case 40:
      case 42:
      case 43:
      case 48:
      case 49:
      case 51:
      case 52:
      case 53:
      case 54:
      case 55:
      case 58:
      case 59:
      case 60:
      case 62:
      case 63:
      case 67:
      case 69:
      case 70:
      case 71:
      case 74:
      case 76:
      case 80:
      case 96:
      case 97:
        Statement(blk);
        break;
      // Local class and interface declarations take no modifiers here and are defined in the
      // current block.
      case 20:
        UnmodifiedClassDeclaration(blk);
        break;
      case 39:
        UnmodifiedInterfaceDeclaration(blk);
        break;
      default:
        jj_la1[89] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
    }
  }

  /**
   * Parses an optional final, a type and one or more declarators, defining the declaration node in
   * the block before anything else.
   */
  public static final VariableDeclarationNode LocalVariableDeclaration(Block blk) throws ParseException {
    VariableDeclarationNode stmt = (VariableDeclarationNode)
                                blk.define(32,null);

    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 29:
      jj_consume_token(29);
      stmt._final=true;
      break;
    default:
      jj_la1[90] = jj_gen;
      ;
    }
    stmt._type = Type(blk);
    // Each declarator is a kind-3 instance that gets the shared type and the declaration's final
    // flag and is added to the statement in order.
    InstanceNode init0 = VariableDeclarator(3,blk,stmt._type);
                  init0._final = stmt._final; stmt.addInstance(init0);
    label_22:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 81:
        jj_consume_token(81);
        InstanceNode initN = VariableDeclarator(3,blk,stmt._type);
                  initN._final = stmt._final; stmt.addInstance(initN);
        break;
      default:
        jj_la1[91] = jj_gen;
        break label_22;
      }
    }
    return stmt;
  }

  /**
   * Picks the statement form from the next token, with two-token lookahead for labels; each branch
   * defines its node in the given scope.
   */
  public static final Statement Statement(Block blk) throws ParseException {

    // An identifier followed by a colon is a label; this check comes before the expression case,
    // which would otherwise take the identifier.
    if (getToken(1).kind == 71 && getToken(2).kind == 89) {
      return LabeledStatement(blk);
    } else {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 63:
      case 67:
      case 69:
      case 70:
      case 28:
      case 58:
      case 43:
      case 42:
      case 54:
      case 51:
      case 71:
      case 40:
      case 31:
      case 25:
      case 19:
      case 49:
      case 16:
      case 38:
      case 14:
      case 96:
      case 97:
      case 74:
      case 60:
        // Expression statements must end with a semicolon, which is consumed here rather than in
        // StatementExpression so that for-statement lists can reuse it.
        StatementExpressionNode se = StatementExpression(blk);
                         jj_consume_token(80);
        return se;
      case 52:
        return SwitchStatement(blk);
      case 24:
        return DoStatement(blk);
      case 22:
        return ContinueStatement(blk);
      case 15:
        return BreakStatement(blk);
      case 32:
        return ForStatement(blk);
      case 55:
        return ThrowStatement(blk);
      case 76:
        // A nested block becomes a BlockStatementNode whose statements are parsed into it.
        BlockStatementNode bs = (BlockStatementNode) blk.define(22,null);
        Block(bs);
        return bs;
      case 62:
        return WhileStatement(blk);
      case 53:
        return SynchronizedStatement(blk);
      case 59:
        return TryStatement(blk);
      case 34:
        return IfStatement(blk);
      case 80:
        return EmptyStatement(blk);
      case 48:
        return ReturnStatement(blk);
      default:
        jj_la1[87] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
    }
  }

/** IfStatement ::= <IF> <LEFTPAREN> Expression <RIGHTPAREN> Statement
                  [<ELSE> Statement]
*/

  public static final IfStatementNode IfStatement(Block blk) throws ParseException {
    // The condition is parsed in the outer scope and both branches in the if node's scope; because
    // the nested Statement call sees an else first, an else binds to the innermost if.
    IfStatementNode in = (IfStatementNode)blk.define(25,null);

    jj_consume_token(34);
    jj_consume_token(74);
    in._condition = Expression(blk);
    jj_consume_token(75);
    in._if = Statement(in);
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 26:
      jj_consume_token(26);
      in._else = Statement(in);
      break;
    default:
      jj_la1[99] = jj_gen;
      ;
    }
    return in;
  }

/** EmptyStatement ::= <SEMICOLON>
 */

  public static final EmptyStatementNode EmptyStatement(Block blk) throws ParseException {
    EmptyStatementNode En = (EmptyStatementNode) blk.define(21,null);
    jj_consume_token(80);
    return En;
  }

/** LabeledStatement ::= IDENTIFIER : Statement
  */

  public static final Statement LabeledStatement(Block blk) throws ParseException {
    Token t;
    Statement stmt;

    t = jj_consume_token(71);
    jj_consume_token(89);
    stmt = Statement(blk);
                  // The label is attached after the statement is built; for "a: b: x();" the
                  // statement gets label b first, then a.
                  stmt.addLabel(t.image); return stmt;
  }

/** StatementExpression ::= PreIncrementExpression
  *                       | PreDecrementExpression
  *                       | PrimaryExpression[PostIncr|PostDecr| AssignmentOperator Expression]
  */

  public static final StatementExpressionNode StatementExpression(Block blk) throws ParseException {
    UnaryOperationNode una;
    // The statement node is defined before its expression so it precedes the expression's nodes in
    // the block.
    StatementExpressionNode stmt = (StatementExpressionNode)
                                   blk.define(23,null);

    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 96:
      stmt._expression = PreIncrementExpression(blk);
      break;
    case 97:
      stmt._expression = PreDecrementExpression(blk);
      break;
    case 14:
    case 16:
    case 19:
    case 25:
    case 28:
    case 31:
    case 38:
    case 40:
    case 42:
    case 43:
    case 49:
    case 51:
    case 54:
    case 58:
    case 60:
    case 63:
    case 67:
    case 69:
    case 70:
    case 71:
    case 74:
      // A primary expression may be followed by an assignment or a postfix increment or decrement;
      // with neither, the primary itself is the statement.
      stmt._expression = PrimaryExpression(blk);
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 83:
      case 96:
      case 97:
      case 109:
      case 110:
      case 111:
      case 112:
      case 113:
      case 114:
      case 115:
      case 116:
      case 117:
      case 118:
      case 119:
        switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
        case 83:
        case 109:
        case 110:
        case 111:
        case 112:
        case 113:
        case 114:
        case 115:
        case 116:
        case 117:
        case 118:
        case 119:
          BinaryOperationNode bin = AssignmentOperator(blk);
                                // The intermediate stores into stmt._expression are replaced at
                                // once; in the end bin holds the primary on the left and the full
                                // right-hand Expression, so "a = b = c" becomes a = (b = c).
                                stmt._expression = bin._left = stmt._expression;
                                stmt._expression = bin._right = Expression(blk);
                                stmt._expression = bin;
          break;
        case 96:
        case 97:
          int kind;

          switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
          case 96:
            jj_consume_token(96);
            kind = 4;
            break;
          case 97:
            jj_consume_token(97);
            kind = 5;
            break;
          default:
            jj_la1[92] = jj_gen;
            jj_consume_token(-1);
            throw new ParseException();
          }
                                // Postfix operators use the same unary kinds as the prefix forms
                                // and are told apart only by _postfix.
                                una = (UnaryOperationNode)
                                                 getExpression(10, kind, blk);
                                una._postfix = true;
                                una._operand = stmt._expression;
                                stmt._expression = una;
          break;
        default:
          jj_la1[93] = jj_gen;
          jj_consume_token(-1);
          throw new ParseException();
        }
        break;
      default:
        jj_la1[94] = jj_gen;
        ;
      }
      break;
    default:
      jj_la1[95] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
    return stmt;
  }

  /**
   * Creates a binary node first and then records which assignment operator was read in _okind;
   * plain assignment is 0.
   */
  public static final BinaryOperationNode AssignmentOperator(Block blk) throws ParseException {
    BinaryOperationNode assign = (BinaryOperationNode)getExpression(13, blk);

    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 111:
      jj_consume_token(111);
      assign._okind=1;
      break;
    case 112:
      jj_consume_token(112);
      assign._okind=2;
      break;
    case 113:
      jj_consume_token(113);
      assign._okind=9;
      break;
    case 115:
      jj_consume_token(115);
      assign._okind=10;
      break;
    case 114:
      jj_consume_token(114);
      assign._okind=11;
      break;
    case 116:
      jj_consume_token(116);
      assign._okind=3;
      break;
    case 117:
      jj_consume_token(117);
      assign._okind=6;
      break;
    case 118:
      jj_consume_token(118);
      assign._okind=7;
      break;
    case 119:
      jj_consume_token(119);
      assign._okind=8;
      break;
    case 83:
      jj_consume_token(83);
      assign._okind=0;
      break;
    case 109:
      jj_consume_token(109);
      assign._okind=4;
      break;
    case 110:
      jj_consume_token(110);
      assign._okind=5;
      break;
    default:
      jj_la1[48] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
    return assign;
  }

  /**
   * Assignment is recognized after a full conditional expression and recurses on the right, making
   * it right-associative: "a = b += c" becomes a = (b += c).
   */
  public static final Expression Expression(Block blk) throws ParseException {
    Expression expr = ConditionalExpression(blk);
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 83:
    case 109:
    case 110:
    case 111:
    case 112:
    case 113:
    case 114:
    case 115:
    case 116:
    case 117:
    case 118:
    case 119:
      BinaryOperationNode op = AssignmentOperator(blk);
                           expr = op._left = expr;
                           expr = op._right = Expression(blk);
                           expr = op;
      break;
    default:
      jj_la1[47] = jj_gen;
      ;
    }
    return expr;
  }

/** ConditionalExpression ::= ConditionalOrExpression
                             | ConditionalOrExpression "?" Expression ":" ConditionalExpression
*/

  public static final Expression ConditionalExpression(Block blk) throws ParseException {
    Expression Cn = ConditionalOrExpression(blk);

    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    // The conditional node is created after the true branch is parsed; the false branch recurses
    // into ConditionalExpression, so "a ? b : c ? d : e" nests in the false branch.
    case 88:
      jj_consume_token(88);
      Expression Te = Expression(blk);
      ConditionalOperationNode CO = (ConditionalOperationNode)getExpression(14,blk);
      CO._condition = Cn;
      Cn = CO;
      CO._trueExpr = Te;
      jj_consume_token(89);
      Expression Fe = ConditionalExpression(blk);
      CO._falseExpr = Fe;
      break;
    default:
      jj_la1[49] = jj_gen;
      ;
    }
    return Cn;
  }

/** ConditionalOrExpression ::= ConditionalAndExpression
                              | ConditionalOrExpression "||" ConditionalAndExpression
*/

  public static final Expression ConditionalOrExpression(Block blk) throws ParseException {
    Expression Cn = ConditionalAndExpression(blk);
    label_23:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 94:
        // The two-argument getExpression hands the operator kind to the factory; the loop makes
        // "||" left-associative, so "a || b || c" becomes (a || b) || c.
        BinaryOperationNode CO = (BinaryOperationNode)getExpression(
                                  13, 12,blk);
                  CO._left = Cn; Cn = CO;
        jj_consume_token(94);
        CO._right = ConditionalAndExpression(blk);
        break;
      default:
        jj_la1[50] = jj_gen;
        break label_23;
      }
    }
    return Cn;
  }

/** ConditionalAndExpression ::= InclusiveOrExpression
                               | ConditionalAndExpression "&&" InclusiveOrExpression
*/

  public static final Expression ConditionalAndExpression(Block blk) throws ParseException {
    Expression Cn = InclusiveOrExpression(blk);
    label_24:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 95:
        // Same left-associative pattern for "&&", with its own factory operator kind.
        BinaryOperationNode CO = (BinaryOperationNode)getExpression(
                                  13, 13,blk);
                  CO._left = Cn; Cn = CO;
        jj_consume_token(95);
        CO._right = InclusiveOrExpression(blk);
        break;
      default:
        jj_la1[51] = jj_gen;
        break label_24;
      }
    }
    return Cn;
  }

/** InclusiveOrExpression ::= ExclusiveOrExpression
                            | InclusiveOrExpression "|" ExclusiveOrExpression
*/

  public static final Expression InclusiveOrExpression(Block blk) throws ParseException {
    Expression Cn = ExclusiveOrExpression(blk);
    label_25:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 103:
        // Same pattern for "|", built on the exclusive-or level.
        BinaryOperationNode CO = (BinaryOperationNode)getExpression(
                                  13, 14,blk);
                  CO._left = Cn; Cn = CO;
        jj_consume_token(103);
        CO._right = ExclusiveOrExpression(blk);
        break;
      default:
        jj_la1[52] = jj_gen;
        break label_25;
      }
    }
    return Cn;
  }

/** ExclusiveOrExpression ::= AndExpression
                            | ExclusiveOrExpression "^" AndExpression
*/

  public static final Expression ExclusiveOrExpression(Block blk) throws ParseException {
    Expression Cn = AndExpression(blk);
    label_26:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 104:
        // Same pattern for "^", built on the and level.
        BinaryOperationNode CO = (BinaryOperationNode)getExpression(
                                  13, 15,blk);
                  CO._left = Cn; Cn = CO;
        jj_consume_token(104);
        CO._right = AndExpression(blk);
        break;
      default:
        jj_la1[53] = jj_gen;
        break label_26;
      }
    }
    return Cn;
  }

/** AndExpression ::= EqualityExpression
                    | AndExpression "&" EqualityExpression
*/

  public static final Expression AndExpression(Block blk) throws ParseException {
    Expression Cn = EqualityExpression(blk);
    label_27:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 102:
        // Same pattern for "&", built on the equality level.
        BinaryOperationNode CO = (BinaryOperationNode)getExpression(
                                  13, 16,blk);
                  CO._left = Cn; Cn = CO;
        jj_consume_token(102);
        CO._right = EqualityExpression(blk);
        break;
      default:
        jj_la1[54] = jj_gen;
        break label_27;
      }
    }
    return Cn;
  }

/** EqualityExpression ::= InstanceOfExpression {("==" | "!=") InstanceOfExpression}
*/

  public static final Expression EqualityExpression(Block blk) throws ParseException {
    Expression Cn = InstanceOfExpression(blk);
    label_28:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 90:
      case 93:
        // The node is created with the one-argument getExpression and its operator is set
        // afterwards from whichever of the two tokens follows.
        BinaryOperationNode CO = (BinaryOperationNode)getExpression(13,blk);
                           CO._left = Cn; Cn = CO;
        switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
        case 90:
          jj_consume_token(90);
          CO._okind = 17;
          break;
        case 93:
          jj_consume_token(93);
          CO._okind = 18;
          break;
        default:
          jj_la1[56] = jj_gen;
          jj_consume_token(-1);
          throw new ParseException();
        }
        CO._right = InstanceOfExpression(blk);
        break;
      default:
        jj_la1[55] = jj_gen;
        break label_28;
      }
    }
    return Cn;
  }

/** InstanceOfExpression ::= RelationalExpression [<INSTANCEOF> Type]
*/

  public static final Expression InstanceOfExpression(Block blk) throws ParseException {
    Expression Cn = RelationalExpression(blk);
    // At most one instanceof is accepted at this level, since it is a switch rather than a loop;
    // its type is parsed with Type, brackets included.
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 37:
      InstanceOfOperationNode CO = (InstanceOfOperationNode)getExpression(11,blk);
                  CO._operand = Cn; Cn = CO;
      jj_consume_token(37);
      CO._checkType = Type(blk);
      break;
    default:
      jj_la1[57] = jj_gen;
      ;
    }
    return Cn;
  }

/** RelationalExpression  ::= ShiftExpression
                            {("<" | ">" | "<=" | ">=") ShiftExpression}
*/

  public static final Expression RelationalExpression(Block blk) throws ParseException {
    Expression Cn = ShiftExpression(blk);
    label_29:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 84:
      case 85:
      case 91:
      case 92:
        // The four comparison tokens share one loop and are left-associative; _okind records which
        // one was read.
        BinaryOperationNode CO = (BinaryOperationNode)getExpression(13,blk);
                           CO._left = Cn; Cn = CO;
        switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
        case 91:
          jj_consume_token(91);
          CO._okind = 21;
          break;
        case 92:
          jj_consume_token(92);
          CO._okind = 22;
          break;
        case 84:
          jj_consume_token(84);
          CO._okind = 20;
          break;
        case 85:
          jj_consume_token(85);
          CO._okind = 19;
          break;
        default:
          jj_la1[59] = jj_gen;
          jj_consume_token(-1);
          throw new ParseException();
        }
        CO._right = ShiftExpression(blk);
        break;
      default:
        jj_la1[58] = jj_gen;
        break label_29;
      }
    }
    return Cn;
  }

/** ShiftExpression :=  AdditiveExpression
                      {("<<" | ">>" | ">>>") AdditiveExpression}
*/

  public static final Expression ShiftExpression(Block blk) throws ParseException {
    Expression Cn = AdditiveExpression(blk);
    label_30:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 106:
      case 107:
      case 108:
        // The three shift operators each set their own _okind; the right operand is an additive
        // expression.
        BinaryOperationNode CO = (BinaryOperationNode)getExpression(13,blk);
                           CO._left = Cn; Cn = CO;
        switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
        case 106:
          jj_consume_token(106);
          CO._okind = 23;
          break;
        case 107:
          jj_consume_token(107);
          CO._okind = 24;
          break;
        case 108:
          jj_consume_token(108);
          CO._okind = 25;
          break;
        default:
          jj_la1[61] = jj_gen;
          jj_consume_token(-1);
          throw new ParseException();
        }
        CO._right = AdditiveExpression(blk);
        break;
      default:
        jj_la1[60] = jj_gen;
        break label_30;
      }
    }
    return Cn;
  }

/** AdditiveExpression ::= MultiplicativeExpression
                         | AdditiveExpression "+" MultiplicativeExpression
                         | AdditiveExpression "-" MultiplicativeExpression
*/

  public static final Expression AdditiveExpression(Block blk) throws ParseException {
    Expression Cn = MultiplicativeExpression(blk);
    label_31:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 98:
      case 99:
        // Plus and minus form one left-associative level: "a - b + c" becomes (a - b) + c.
        BinaryOperationNode CO = (BinaryOperationNode)getExpression(13,blk);
                           CO._left = Cn; Cn = CO;
        switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
        case 98:
          jj_consume_token(98);
          CO._okind = 26;
          break;
        case 99:
          jj_consume_token(99);
          CO._okind = 27;
          break;
        default:
          jj_la1[63] = jj_gen;
          jj_consume_token(-1);
          throw new ParseException();
        }
        CO._right = MultiplicativeExpression(blk);
        break;
      default:
        jj_la1[62] = jj_gen;
        break label_31;
      }
    }
    return Cn;
  }

/** MultiplicativeExpression ::= UnaryExpression
                               | MultiplicativeExpression "*" UnaryExpression
                               | MultiplicativeExpression "/" UnaryExpression
                               | MultiplicativeExpression "%" UnaryExpression
*/

  public static final Expression MultiplicativeExpression(Block blk) throws ParseException {
    Expression Cn = UnaryExpression(blk);
    label_32:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 100:
      case 101:
      case 105:
        // The three multiplicative operators form the innermost binary level, each operand being a
        // unary expression.
        BinaryOperationNode CO = (BinaryOperationNode)getExpression(13,blk);
                           CO._left = Cn; Cn = CO;
        switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
        case 100:
          jj_consume_token(100);
          CO._okind = 28;
          break;
        case 101:
          jj_consume_token(101);
          CO._okind = 29;
          break;
        case 105:
          jj_consume_token(105);
          CO._okind = 30;
          break;
        default:
          jj_la1[65] = jj_gen;
          jj_consume_token(-1);
          throw new ParseException();
        }
        CO._right = UnaryExpression(blk);
        break;
      default:
        jj_la1[64] = jj_gen;
        break label_32;
      }
    }
    return Cn;
  }

/** UnaryExpression ::= PreIncrementExpression
                      | PreDecrementExpression
                      | + UnaryExpression
                      | - UnaryExpression
                      | UnaryExpressionNotPlusMinus
*/

  public static final Expression UnaryExpression(Block blk) throws ParseException {
    Expression Un=null;

    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 98:
    case 99:
      // Unary plus and minus recurse into UnaryExpression, so "- - x" produces two nested unary
      // nodes.
      UnaryOperationNode UO = (UnaryOperationNode)getExpression(10,blk);

      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 98:
        jj_consume_token(98);
        UO._okind = 0;
        break;
      case 99:
        jj_consume_token(99);
        UO._okind = 1;
        break;
      default:
        jj_la1[66] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
      UO._operand = UnaryExpression(blk);
      Un = UO;
      break;
    case 96:
      Un =  PreIncrementExpression(blk);
      break;
    case 97:
      Un =  PreDecrementExpression(blk);
      break;
    case 14:
    case 16:
    case 19:
    case 25:
    case 28:
    case 31:
    case 38:
    case 40:
    case 42:
    case 43:
    case 49:
    case 51:
    case 54:
    case 58:
    case 60:
    case 63:
    case 67:
    case 69:
    case 70:
    case 71:
    case 74:
    case 86:
    case 87:
      Un =  UnaryExpressionNotPlusMinus(blk);
      break;
    default:
      jj_la1[67] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
    return Un;
  }

/** UnaryExpressionNotPlusMinus ::= PostfixExpression
                                  | ~ UnaryExpression
                                  | ! UnaryExpression
                                  | CastExpression
*/

  public static final Expression UnaryExpressionNotPlusMinus(Block blk) throws ParseException {
    Expression Un = null;
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    // The two tokens consumed here, ~ and !, recurse into UnaryExpression with their own _okind
    // values.
    case 86:
    case 87:
      UnaryOperationNode UO = (UnaryOperationNode)getExpression(10,blk);
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 87:
        jj_consume_token(87);
        UO._okind = 3;
        break;
      case 86:
        jj_consume_token(86);
        UO._okind = 2;
        break;
      default:
        jj_la1[68] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
      UO._operand = UnaryExpression(blk);
      Un = UO;
      break;
    default:
      jj_la1[69] = jj_gen;
      // Choice 69 is stamped before the cast test; a cast is tried before a postfix expression
      // because both can begin with a left parenthesis.
      if (isTypeCast()) {
        Un = CastExpression(blk);
      } else {
        switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
        case 14:
        case 16:
        case 19:
        case 25:
        case 28:
        case 31:
        case 38:
        case 40:
        case 42:
        case 43:
        case 49:
        case 51:
        case 54:
        case 58:
        case 60:
        case 63:
        case 67:
        case 69:
        case 70:
        case 71:
        case 74:
          Un = PostfixExpression(blk);
          break;
        default:
          jj_la1[70] = jj_gen;
          jj_consume_token(-1);
          throw new ParseException();
        }
      }
    }
    return Un;
  }

/** PostfixExpression ::= PrimaryExpression ["++" | "--"]
  */

  public static final Expression PostfixExpression(Block blk) throws ParseException {
    // At most one postfix increment or decrement follows a primary, stored as a unary node with
    // _postfix set.
    Expression Pn = PrimaryExpression(blk);
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 96:
    case 97:
      UnaryOperationNode UO = (UnaryOperationNode)getExpression(10,blk);
      UO._postfix = true;
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 96:
        jj_consume_token(96);
        UO._okind = 4;
        break;
      case 97:
        jj_consume_token(97);
        UO._okind = 5;
        break;
      default:
        jj_la1[71] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
      UO._operand = Pn;
      Pn = UO;
      break;
    default:
      jj_la1[72] = jj_gen;
      ;
    }
    return Pn;
  }

/** PreIncrementExpression ::= "++" PrimaryExpression
*/

  public static final Expression PreIncrementExpression(Block blk) throws ParseException {
    // The factory builds the node with its operator kind already supplied, and the operand is a
    // primary expression rather than a unary one.
    UnaryOperationNode UN =
     (UnaryOperationNode)getExpression(10,4,blk);

    jj_consume_token(96);
    UN._operand = PrimaryExpression(blk);
    return UN;
  }

/** PreDecrementExpression ::= "--"  PrimaryExpression
*/

  public static final Expression PreDecrementExpression(Block blk) throws ParseException {
    // Same as the increment form, with the decrement kind.
    UnaryOperationNode UN =
     (UnaryOperationNode)getExpression(10,5,blk);

    jj_consume_token(97);
    UN._operand = PrimaryExpression(blk);
    return UN;
  }

/** CastExpression ::= "(" PrimitiveType ")" UnaryExpression
                     | "(" Type ")" UnaryExpressionNotPlusMinus
*/

  public static final Expression CastExpression(Block blk) throws ParseException {
    // The cast node is created before its parentheses are read; isPrimitiveTypeCast inspects only
    // the token after "(", so "(int[]) x" also takes the first branch.
    TypecastOperationNode CN = (TypecastOperationNode)getExpression(12,blk);

    if (isPrimitiveTypeCast()) {
      jj_consume_token(74);
      CN._type = Type(blk);
      jj_consume_token(75);
      // A primitive cast may be followed by a signed operand, as in "(int) -x"; a reference cast
      // takes only a not-plus-minus operand, which isTypeCast also enforces when choosing the
      // cast.
      CN._operand = UnaryExpression(blk);
    } else {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 74:
        jj_consume_token(74);
        CN._type = Type(blk);
        jj_consume_token(75);
        CN._operand = UnaryExpressionNotPlusMinus(blk);
        break;
      default:
        jj_la1[73] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
    }
    return CN;
  }

/** PrimaryExpression   ::= PrimaryPrefix { PrimarySuffix }
*/

  public static final Instance PrimaryExpression(Block blk) throws ParseException {
    Instance       e,p;

    // The prefix may already be a chain, since possiblySelectOperation returns the qualifier
    // linked to a select node, so the loop walks rightAttribute to the rightmost element before
    // appending suffixes.
    Instance fp = PrimaryPrefix(blk);
    for (p = fp; p.rightAttribute()!= null; p = p.rightAttribute()) ;
    label_33:
    while (true) {
      if (isPrimarySuffix()) {
        ;
      } else {
        break label_33;
      }
      // Each suffix links itself after the current rightmost element and becomes the new one; for
      // "a.b(c)[0]" the chain is a → select b → call → index, and the head a is returned.
      e = PrimarySuffix(blk,p);
      p = e;
    }
    return fp /* leftmost element */;
  }

/*
  NOTE: The java specification does not show the qualified Name as separate from
  Primary Expressions. Thus discriminating between what represents a PackageName
  and what represents a suffix of a Primary Expression requires an infinite lookahead
  (whenever we see the first Node of the Name).
  In essence
    Name(ClassName) <dot> ClassSuffix
    Name(VarName)   <dot> VarNameSuffix
  cannot be disambiguated.
*/

  public static final Instance PrimaryPrefix(Block blk) throws ParseException {
    Token tn;
    // Enclosing class of the scope, used to define and type the this and super targets.
    ClassNode def = ((Node)blk).lookupClass();

    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 28:
    case 58:
    case 43:
    case 63:
    case 67:
    case 69:
    case 70:
      return Literal(blk);
    case 51: {
      // "super" here must be followed by ".name": a FieldNode is defined in the class, typed with
      // its superclass, and linked to a select whose selector is the member name.
      tn = jj_consume_token(51);
      jj_consume_token(82);
      SelectOperationNode so = (SelectOperationNode)
                     getExpression(16,blk);
      FieldNode fn = (FieldNode)def.define(8,tn.image);
      setLock(fn,tn);
      fn._type = def.lookupSuperClass();
      so._instance = fn;
      fn.rightAttribute(so);
      Token member = jj_consume_token(71);
      so._selector = (NamedNode) blk.define(0,member.image);
      setLock(so._selector,member);
      so._selector._selectee = fn;
      return so;
    }
    case 54: {
      tn = jj_consume_token(54);
      // "this" becomes a FieldNode defined in the enclosing class and typed with it.
      FieldNode fn = (FieldNode)def.define(8,tn.image);
      setLock(fn,tn);
      fn._type = def;
      return fn;
    }
    case 42:
      return AllocationExpression(blk);
    case 74: {
      // A parenthesized expression is wrapped in a node spanning from "(" to ")"; getToken(0)
      // returns the token just consumed, which is the ")".
      tn = jj_consume_token(74);
      Expression Pe = Expression(blk);
      jj_consume_token(75);
      BraceOperationNode BO = (BraceOperationNode)getExpression(20,blk);
      setLock(BO,tn);
      endLock(BO,getToken(0));
      BO._expression = Pe; return BO;
    }
    default:
      jj_la1[74] = jj_gen;
      // Class literals such as "int.class" or "a.B[].class": the type is parsed with ResultType,
      // and an instance named by its literal text and typed with primitive index 10 selects the
      // "class" member.
      if (isClassSelector()) {
        Type strippedType = ResultType(blk);
        jj_consume_token(82);
        Token t = jj_consume_token(20);
        SelectOperationNode so = (SelectOperationNode)
                       getExpression(16,blk);
             InstanceNode pn = (InstanceNode) blk.define(3,strippedType.toLiteral());
             setLock(pn,(Node)strippedType);
             pn._type = getPrimitive(10);
             pn.rightAttribute(so);
             so._instance = pn;
         so._selector = (NamedNode) blk.define(0,t.image);
        setLock(so._selector,t);
             so._selector._selectee = pn;
        return so;
      } else {
        switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
        case 71:
          // Any other identifier start is a dotted name, split into qualifier and member by
          // possiblySelectOperation.
          tn = Name();
          return possiblySelectOperation(tn,blk);
        default:
          jj_la1[75] = jj_gen;
          jj_consume_token(-1);
          throw new ParseException();
        }
      }
    }
  }

/** PrimarySuffix ::= "." IDENTIFIER
                   | "[" Expression "]"
                   | Arguments
                   | "." <THIS>
                   | "." AllocationExpression
*/

  public static final Instance PrimarySuffix(Block blk,Instance left) throws ParseException {
    Token tn;

    // Enclosing class of the scope, used to type a qualified ".this".
    ClassNode def = ((Node)blk).lookupClass();

    // ".this" gives a select whose selector is a this FieldNode typed with the class enclosing the
    // scope, whatever the qualifier names.
    if (getToken(1).kind==82 && getToken(2).kind==54) {
      jj_consume_token(82);
      tn = jj_consume_token(54);
        SelectOperationNode so = (SelectOperationNode)
                     getExpression(16,blk);
             so._instance = left;
        left.rightAttribute(so);
      FieldNode fn = (FieldNode)blk.define(8,tn.image);
      setLock(fn,tn);
      fn._type = def;
      so._selector = fn;
      so._selector._selectee = left;
      return so;
    } else if (getToken(1).kind==82 && getToken(2).kind==42) {
      jj_consume_token(82);
      AllocationOperationNode ao = AllocationExpression(blk);
        SelectOperationNode so = (SelectOperationNode)
                     getExpression(16,blk);
             so._instance = left;
        left.rightAttribute(so);
        so._selector = ao;
        so._selector._selectee = left;
      return so;
    } else
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      // A call suffix: the argument node's _instance points to the left element, which links
      // forward to it.
      case 74:
        CallOperationNode co = Arguments(blk);
                            co._instance = left;
                            left.rightAttribute(co);
                            return co;
      // Each "[expr]" suffix makes its own index node spanning the brackets, so "a[i][j]" produces
      // two index nodes in the chain.
      case 78:
        tn = jj_consume_token(78);
        Expression Ie = Expression(blk);
        jj_consume_token(79);
        IndexOperationNode IO = (IndexOperationNode)getExpression(17,blk);
        setLock(IO,tn);
        endLock(IO,getToken(0));
        IO._instance = left;
                         left.rightAttribute(IO);
              IO.addIndex(Ie); return IO;
      // ".name" makes a select whose selector is defined by name in the scope and points back to
      // the left element.
      case 82:
        jj_consume_token(82);
        tn = jj_consume_token(71);
          SelectOperationNode so = (SelectOperationNode)
                     getExpression(16,blk);
             so._instance = left;
        left.rightAttribute(so);
           so._selector = (NamedNode) blk.define(0,tn.image);
        setLock(so._selector,tn);
             so._selector._selectee = left;
           return so;
      default:
        jj_la1[76] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
  }

/** AllocationExpression ::= <NEW> PrimitiveType
                       ArrayDimsAndInits
                       | <NEW> Name
                       Arguments [ClassBody]
                       | <NEW> Name
                       ArrayDimsAndInits
*/

  public static final AllocationOperationNode AllocationExpression(Block blk) throws ParseException {
    // The allocation node is created before "new" is consumed so that it takes the enclosing
    // scope's container and depth.
    AllocationOperationNode alloc =
               (AllocationOperationNode)getExpression(15,blk);
    Token tn;

    // An identifier after "new" means a class or reference-array allocation; otherwise a primitive
    // array is expected.
    if (getToken(2).kind == 71) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 42:
        jj_consume_token(42);
        setLock(alloc,getToken(0));
        tn = Name();
          // The allocated type is defined as a ClassNode under the merged name, unlike Type, which
          // defines an ObjectTypeNode.
          alloc._type = (ClassNode)blk.define(2,tn.image);
        setLock((Node)alloc._type,tn);
        switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
        case 74:
          // Only the argument vector of the temporary call node is kept, as the constructor
          // arguments.
          alloc._initializers = Arguments(blk)._args;
          switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
          // A brace after the arguments is an anonymous class body, parsed into the node that
          // getClassBody returns.
          case 76:
            ClassBody(alloc.getClassBody());
            break;
          default:
            jj_la1[82] = jj_gen;
            ;
          }
          break;
        case 78:
          ArrayDimsAndInits(alloc,blk);
          break;
        default:
          jj_la1[83] = jj_gen;
          jj_consume_token(-1);
          throw new ParseException();
        }
        break;
      default:
        jj_la1[84] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
    } else {
      // Primitive allocation: "new" with a primitive type must be followed by array dimensions or
      // an array initializer.
      jj_consume_token(42);
      setLock(alloc,getToken(0));
      alloc._type = PrimitiveType();
      ArrayDimsAndInits(alloc,blk);
    }
    // The node ends at the last consumed token, whichever form was parsed.
    endLock(alloc,getToken(0));
    return alloc;
  }

/** ArrayDimsAndInits ::= {"[" Expression "]"}+ { "[" "]"}*
                        | {"[" "]"}+ ArrayInitializer
*/

  public static final void ArrayDimsAndInits(AllocationOperationNode alloc,Block blk) throws ParseException {
    Expression expr;

    // The second token decides the form: "[" followed by anything other than "]" means sized
    // dimensions; "[]" means unsized dimensions followed by an initializer.
    if ((getToken(2).kind != 79)) {
      label_34:
      while (true) {
        // Each sized dimension adds one array level and records its size expression in order.
        jj_consume_token(78);
        expr = Expression(blk);
        jj_consume_token(79);
        alloc._type = addDimension(alloc._type,blk);
        alloc.addExpression(expr);
        if ((getToken(1).kind==78) && (getToken(2).kind != 79))
          ;
        else
          break label_34;
      }
      // Trailing "[]" pairs add levels without expressions: "new int[2][]" has two levels and one
      // size expression.
      while ((getToken(1).kind == 78 && getToken(2).kind == 79)) {
        jj_consume_token(78);
        jj_consume_token(79);
        alloc._type = addDimension(alloc._type,blk);
      }
    } else {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 78:
        // For "new int[][]{{1}}" two levels are added and the initializer becomes the allocation's
        // only expression.
        label_36:
        while (true) {
          jj_consume_token(78);
          jj_consume_token(79);
          alloc._type = addDimension(alloc._type,blk);
          switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
          case 78:
            ;
            break;
          default:
            jj_la1[85] = jj_gen;
            break label_36;
          }
        }
        expr = ArrayInitializer(blk);
                                alloc.addExpression(expr);
        break;
      default:
        jj_la1[86] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
    }
  }

/** Arguments ::= "(" [ArgumentList] ")"
*/

  public static final CallOperationNode Arguments(Block blk) throws ParseException {
    // The call node is created first and spans from "(" to ")"; its arguments are filled in by
    // ArgumentList.
    CallOperationNode co = (CallOperationNode)getExpression(18,blk);

    jj_consume_token(74);
    setLock(co,getToken(0));
    // The argument list is optional; "()" produces a call node with no arguments.
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 14:
    case 16:
    case 19:
    case 25:
    case 28:
    case 31:
    case 38:
    case 40:
    case 42:
    case 43:
    case 49:
    case 51:
    case 54:
    case 58:
    case 60:
    case 63:
    case 67:
    case 69:
    case 70:
    case 71:
    case 74:
    case 86:
    case 87:
    case 96:
    case 97:
    case 98:
    case 99:
      ArgumentList(co,blk);
      break;
    default:
      jj_la1[80] = jj_gen;
      ;
    }
    jj_consume_token(75);
    endLock(co,getToken(0));
    return co;
  }

/** ArgumentList ::= Expression
                   | ArgumentList "," Expression
*/

  public static final void ArgumentList(CallOperationNode co,Block blk) throws ParseException {
    // Arguments are full expressions, assignments included, and are added in source order.
    co.addArgument(Expression(blk));
    label_37:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 81:
        jj_consume_token(81);
        co.addArgument(Expression(blk));
        break;
      default:
        jj_la1[81] = jj_gen;
        break label_37;
      }
    }
  }

/** Literal ::= <INTEGER_LITERAL>
            | <FLOATING_POINT_LITERAL>
            | <CHARACTER_LITERAL>
            | <STRING_LITERAL>
            | BooleanLiteral
            | NullLiteral
*/

  public static final LiteralNode Literal(Block blk) throws ParseException {
    Token t;
    LiteralNode ln;

    // Each literal is defined under its source text, positioned at its token and typed with a
    // factory primitive index chosen by the literal's token kind.
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 70:
    case 67:
    case 63:
    case 69:
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 63:
        t = jj_consume_token(63);
        ln = (LiteralNode)blk.define(4,t.image);
        setLock(ln,t);
        ln._type = getPrimitive(6);
        return ln;
      case 67:
        t = jj_consume_token(67);
        ln = (LiteralNode)blk.define(4,t.image);
        setLock(ln,t);
        ln._type = getPrimitive(8);
        return ln;
      case 70:
        t = jj_consume_token(70);
        ln = (LiteralNode)blk.define(4,t.image);
        setLock(ln,t);
        ln._type = getPrimitive(11);
        return ln;
      case 69:
        t = jj_consume_token(69);
        ln = (LiteralNode)blk.define(4,t.image);
        setLock(ln,t);
        ln._type = getPrimitive(2);
        return ln;
      default:
        jj_la1[77] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
    case 58:
    case 28:
      return BooleanLiteral(blk);
    case 43:
      return NullLiteral(blk);
    default:
      jj_la1[78] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
  }

/** BooleanLiteral     ::= <TRUE> | <FALSE>
*/

  public static final LiteralNode BooleanLiteral(Block blk) throws ParseException {
    Token t;
    LiteralNode ln;

    // Both boolean literals are defined under their own text and typed with the same primitive
    // index.
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 28:
      t = jj_consume_token(28);
      break;
    case 58:
      t = jj_consume_token(58);
      break;
    default:
      jj_la1[79] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
    ln = (LiteralNode)blk.define(4,t.image);
    setLock(ln,t);
    ln._type = getPrimitive(1);
    return ln;
  }

/** NullLiteral ::= <NULL>
*/

  public static final LiteralNode NullLiteral(Block blk) throws ParseException {
    Token t;
    LiteralNode ln;

    // null is typed with primitive index 0, the same index ResultType returns for void.
    t = jj_consume_token(43);
    ln = (LiteralNode)blk.define(4,t.image);
    setLock(ln,t);
    ln._type = getPrimitive(0);
    return ln;
  }

/** StatementExpressionList ::= StatementExpression
                              | StatementExpressionList <COMMA> StatementExpression
*/

  public static final void StatementExpressionList(Block blk) throws ParseException {
    // Each expression statement is defined in the for node's scope and marked _inlist to tell it
    // apart from a standalone statement.
    StatementExpressionNode ln = StatementExpression(blk); ln._inlist = true;
    label_38:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 81:
        jj_consume_token(81);
        ln = StatementExpression(blk); ln._inlist = true;
        break;
      default:
        jj_la1[104] = jj_gen;
        break label_38;
      }
    }
  }

/** SwitchStatement ::= <SWITCH> <LEFTPAREN> Expression <RIGHTPAREN>
                      <LEFTBRACE> {SwitchLabel {BlockStatement}} <RIGHTBRACE>
*/

  public static final SwitchStatementNode SwitchStatement(Block blk) throws ParseException {
    // Statements after the labels are parsed into the switch node, which groups them into
    // branches.
    SwitchStatementNode sn =
                 (SwitchStatementNode)blk.define(24,null);
    // Tracks whether the current label group has statements; consecutive labels such as "case 1:
    // case 2: x();" then share one branch.
    boolean pending = false;

    jj_consume_token(52);
    jj_consume_token(74);
    sn._condition = Expression(blk);
    jj_consume_token(75);
    jj_consume_token(76);
    // One branch is opened before the first label, so the first group's labels and statements go
    // into it.
    sn.createBranch();
    label_39:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 17:
      case 23:
        SwitchLabel(sn);
        label_40:
        while (true) {
          switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
          case 14:
          case 15:
          case 16:
          case 19:
          case 20:
          case 22:
          case 24:
          case 25:
          case 28:
          case 29:
          case 31:
          case 32:
          case 34:
          case 38:
          case 40:
          case 42:
          case 43:
          case 48:
          case 49:
          case 51:
          case 52:
          case 53:
          case 54:
          case 55:
          case 58:
          case 59:
          case 60:
          case 62:
          case 63:
          case 67:
          case 69:
          case 70:
          case 71:
          case 74:
          case 76:
          case 80:
          case 96:
          case 97:
            BlockStatement(sn);
              pending = true;
            break;
          default:
            jj_la1[97] = jj_gen;
            break label_40;
          }
        }
        // A new branch is opened only after a group that had statements; the last group therefore
        // leaves one empty branch open when the closing brace is reached.
        if (pending) {
                  sn.createBranch();
                  pending = false;
                }
        break;
      default:
        jj_la1[96] = jj_gen;
        break label_39;
      }
    }
    jj_consume_token(77);
    return sn;
  }

/** SwitchLabel ::= <CASE> ConstantExpression <COLON>
               | <DEFAULT> <COLON>
*/

  public static final void SwitchLabel(SwitchStatementNode sn) throws ParseException {

    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 17:
      jj_consume_token(17);
      // The case label accepts any expression, parsed with the switch node as scope.
      sn.addCaseLabel(Expression(sn));
      jj_consume_token(89);
      break;
    case 23:
      jj_consume_token(23);
      sn.addDefaultLabel();
      jj_consume_token(89);
      break;
    default:
      jj_la1[98] = jj_gen;
      jj_consume_token(-1);
      throw new ParseException();
    }
  }

/** WhileStatement ::= <WHILE> <LEFTPAREN> Expression <RIGHTPAREN> Statement
*/

  public static final WhileStatementNode WhileStatement(Block blk) throws ParseException {
    // The condition is parsed in the outer scope and the body with the while node as scope.
    WhileStatementNode wn = (WhileStatementNode)blk.define(26,null);

    jj_consume_token(62);
    jj_consume_token(74);
    wn._condition = Expression(blk);
    jj_consume_token(75);
    wn._body = Statement(wn);
    return wn;
  }

/** DoStatement ::= <DO> Statement <WHILE> <LEFTPAREN> Expression <RIGHTPAREN> <SEMICOLON>
*/

  public static final DoStatementNode DoStatement(Block blk) throws ParseException {
    // The body is parsed in the do node's scope and the condition, after it, in the outer scope.
    DoStatementNode dn = (DoStatementNode)blk.define(27,null);
    jj_consume_token(24);
    dn._body = Statement(dn);
    jj_consume_token(62);
    jj_consume_token(74);
    dn._condition = Expression(blk);
    jj_consume_token(75);
    jj_consume_token(80);
    return dn;
  }

/** ForStatement ::= <FOR> <LEFTPAREN> [ForInit] <SEMICOLON>
                                           [Expression] <SEMICOLON>
                                           [ForUpdate] <RIGHTPAREN> Statement
*/

  public static final ForStatementNode ForStatement(Block blk) throws ParseException {
    // All three header parts are optional, so "for (;;)" parses with no init, condition or update.
    ForStatementNode fn = (ForStatementNode)blk.define(28,null);

    jj_consume_token(32);
    jj_consume_token(74);
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 14:
    case 16:
    case 19:
    case 25:
    case 28:
    case 29:
    case 31:
    case 38:
    case 40:
    case 42:
    case 43:
    case 49:
    case 51:
    case 54:
    case 58:
    case 60:
    case 63:
    case 67:
    case 69:
    case 70:
    case 71:
    case 74:
    case 96:
    case 97:
      ForInit(fn);
      break;
    default:
      jj_la1[100] = jj_gen;
      ;
    }
    jj_consume_token(80);
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 14:
    case 16:
    case 19:
    case 25:
    case 28:
    case 31:
    case 38:
    case 40:
    case 42:
    case 43:
    case 49:
    case 51:
    case 54:
    case 58:
    case 60:
    case 63:
    case 67:
    case 69:
    case 70:
    case 71:
    case 74:
    case 86:
    case 87:
    case 96:
    case 97:
    case 98:
    case 99:
      // Unlike while and do, the condition here is parsed with the for node itself as scope.
      fn._condition = Expression(fn);
      break;
    default:
      jj_la1[101] = jj_gen;
      ;
    }
    jj_consume_token(80);
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 14:
    case 16:
    case 19:
    case 25:
    case 28:
    case 31:
    case 38:
    case 40:
    case 42:
    case 43:
    case 49:
    case 51:
    case 54:
    case 58:
    case 60:
    case 63:
    case 67:
    case 69:
    case 70:
    case 71:
    case 74:
    case 96:
    case 97:
      ForUpdate(fn);
      break;
    default:
      jj_la1[102] = jj_gen;
      ;
    }
    jj_consume_token(75);
    fn._body = Statement(fn);
    return fn;
  }

/** ForInit ::= StatementExpressionList
             | [<FINAL>] Type VariableDeclarators
*/

  public static final void ForInit(ForStatementNode fn) throws ParseException {

    // _mode is 1 while the init part is being defined in the for node and 2 during the update; it
    // is reset to 0 when that part succeeds.
    fn._mode = 1;
    if (isLocalVariableDeclaration()) {
      // A declaration in the init part is marked _inlist; the semicolon after it is consumed by
      // ForStatement.
      LocalVariableDeclaration(fn)._inlist = true;
    } else {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 63:
      case 67:
      case 69:
      case 70:
      case 28:
      case 58:
      case 43:
      case 42:
      case 54:
      case 51:
      case 71:
      case 40:
      case 31:
      case 25:
      case 19:
      case 49:
      case 16:
      case 38:
      case 14:
      case 96:
      case 97:
      case 74:
      case 60:
        StatementExpressionList(fn);
        break;
      default:
        jj_la1[103] = jj_gen;
        jj_consume_token(-1);
        throw new ParseException();
      }
    }
    fn._mode = 0;
  }

/** ForUpdate ::= StatementExpressionList
*/

  public static final void ForUpdate(ForStatementNode fn) throws ParseException {
    // The update part is an expression list only, defined while _mode is 2.
    fn._mode = 2;
    StatementExpressionList(fn);
    fn._mode = 0;
  }

/** BreakStatement ::= <BREAK> [IDENTIFIER] <SEMICOLON>
  */

  public static final GoStatementNode BreakStatement(Block blk) throws ParseException {
    // break, continue, return and throw all become GoStatementNode, distinguished by _gkind values
    // 0 to 3.
    GoStatementNode gn = (GoStatementNode)blk.define(29,null);
    gn._gkind = 0;

    jj_consume_token(15);
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 71:
      // The optional label is kept as plain text; it is not checked against any enclosing labeled
      // statement here.
      gn._label = jj_consume_token(71).image;
      break;
    default:
      jj_la1[105] = jj_gen;
      ;
    }
    jj_consume_token(80);
    return gn;
  }

/** ContinueStatement ::= <CONTINUE> [IDENTIFIER] <SEMICOLON>
  */

  public static final GoStatementNode ContinueStatement(Block blk) throws ParseException {
    // Same as break, with _gkind 1 and its own choice slot.
    GoStatementNode gn = (GoStatementNode)blk.define(29,null);
    gn._gkind = 1;

    jj_consume_token(22);
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 71:
      gn._label = jj_consume_token(71).image;
      break;
    default:
      jj_la1[106] = jj_gen;
      ;
    }
    jj_consume_token(80);
    return gn;
  }

/** ReturnStatement ::= <RETURN> [Expression] <SEMICOLON>
  */

  public static final GoStatementNode ReturnStatement(Block blk) throws ParseException {
    // The result expression is optional; a bare "return;" leaves _result unset.
    GoStatementNode gn = (GoStatementNode)blk.define(29,null);
    gn._gkind = 2;

    jj_consume_token(48);
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 14:
    case 16:
    case 19:
    case 25:
    case 28:
    case 31:
    case 38:
    case 40:
    case 42:
    case 43:
    case 49:
    case 51:
    case 54:
    case 58:
    case 60:
    case 63:
    case 67:
    case 69:
    case 70:
    case 71:
    case 74:
    case 86:
    case 87:
    case 96:
    case 97:
    case 98:
    case 99:
      gn._result = Expression(blk);
      break;
    default:
      jj_la1[107] = jj_gen;
      ;
    }
    jj_consume_token(80);
    return gn;
  }

/** ThrowStatement ::= <THROW> Expression <SEMICOLON>
  */

  public static final GoStatementNode ThrowStatement(Block blk) throws ParseException {
    // Unlike return, throw requires an expression.
    GoStatementNode gn = (GoStatementNode)blk.define(29,null);
    gn._gkind = 3;

    jj_consume_token(55);
    gn._result = Expression(blk);
    jj_consume_token(80);
    return gn;
  }

/** SynchronizedStatement ::= <SYNCHRONIZED> <LEFTPAREN> Expression <RIGHTPAREN>
                            Block
*/

  public static final SynchronizedStatementNode SynchronizedStatement(Block blk) throws ParseException {
    // The lock expression is parsed in the outer scope and the block into the synchronized node.
    SynchronizedStatementNode sn =
                 (SynchronizedStatementNode)blk.define(30,null);

    jj_consume_token(53);
    jj_consume_token(74);
    sn._synch = Expression(blk);
    jj_consume_token(75);
    Block(sn);
    return sn;
  }

/** TryStatement ::= <TRY> Block
              {<CATCH> <LEFTPAREN> FormalParameter <RIGHTPAREN> Block}
              [<FINALLY> Block]
*/

  public static final TryStatementNode TryStatement(Block blk) throws ParseException {
    // A try with no catch and no finally is accepted, since both loops are optional.
    TryStatementNode tn = (TryStatementNode)blk.define(31,null);

    jj_consume_token(59);
    Block(tn);
    label_41:
    while (true) {
      switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
      case 18:
        MethodNode catchBlock;
        jj_consume_token(18);
        jj_consume_token(74);
        // Each catch gets a MethodNode from createCatch, which holds the caught parameter and the
        // catch block as a method would.
        catchBlock = tn.createCatch();
        catchBlock.addParam(FormalParameter(catchBlock));
        jj_consume_token(75);
        Block(catchBlock);
        break;
      default:
        jj_la1[108] = jj_gen;
        break label_41;
      }
    }
    switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
    case 30:
      MethodNode finallyBlock;
      jj_consume_token(30);
      // The finally block is parsed into the node that createFinally returns.
      Block(finallyBlock = tn.createFinally());
      break;
    default:
      jj_la1[109] = jj_gen;
      ;
    }
    return tn;
  }

  /**
   * Copies the token's begin and end position onto the node so that it spans exactly that token,
   * or a merged name token.
   */
  static final void setLock(Node n, Token t)
  {
    n._beginLine = t.beginLine;
    n._beginColumn = t.beginColumn;
    n._endLine = t.endLine;
    n._endColumn = t.endColumn;
  }

  /**
   * Copies another node's full span, used where a node takes the position of a type already
   * parsed.
   */
  static final void setLock (Node n,Node s)
  {
    n._beginLine = s._beginLine;
    n._beginColumn = s._beginColumn;
    n._endLine = s._endLine;
    n._endColumn = s._endColumn;
   }

   /**
    * Moves only the end of the node to the token's end; after setLock on the opening token this
    * gives a node spanning opening to closing token.
    */
   static final void endLock(Node n, Token t)
  {
    n._endLine = t.endLine;
    n._endColumn = t.endColumn;
  }

  /**
   * Node-to-node form of endLock, moving only the end position.
   */
  static final void endLock(Node n, Node s)
  {
    n._endLine = s._endLine;
    n._endColumn = s._endColumn;
  }

  /**
   * Advances one token, reusing a token already fetched by lookahead when there is one; it resets
   * the kind cache and raises the generation like a successful consume.
   */
  public static final Token getNextToken() {
    if (token.next != null) token = token.next;
    else token = token.next = JavaTokenManager.getNextToken();
    jj_ntk = -1;
    jj_gen++;
    return token;
  }

  /**
   * Peeks without consuming: index 0 is the last consumed token and 1 the next; missing tokens are
   * fetched and linked into the chain, so the lookahead predicates can scan far ahead and later
   * consumes reuse those tokens.
   */
  public static final Token getToken(int index) {
    Token t = token;
    for (int i = 0; i < index; i++) {
      if (t.next != null) t = t.next;
      else t = t.next = JavaTokenManager.getNextToken();
    }
    return t;
  }

  public static final JavaTokenManager getTokenSource() {
    return token_source;
  }

  /**
   * Reads the kind of the token after token, fetching it if needed, and caches it in jj_ntk until
   * the next consume.
   */
  private static final int jj_ntk() {
    if ((jj_nt=token.next) == null)
      return (jj_ntk = (token.next=JavaTokenManager.getNextToken()).kind);
    else
      return (jj_ntk = jj_nt.kind);
  }

  /**
   * Each constructor refuses a second instance; the -1 stamps can never equal the starting
   * generation 0, so no choice point is reported before parsing begins.
   */
  public Java(JavaTokenManager tm) {
    if (jj_initialized_once) {
      System.out.println("ERROR: Second call to constructor of static parser.  You must");
      System.out.println("       either use ReInit() or set the JavaCC option STATIC to false");
      System.out.println("       during parser generation.");
      throw new Error();
    }
    jj_initialized_once = true;
    token_source = tm;
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 110; i++) jj_la1[i] = -1;
  }

  /**
   * Builds the character stream and token manager from a byte stream, then resets the parse state
   * the same way as the other constructors.
   */
  public Java(InputStream stream) {
    if (jj_initialized_once) {
      System.out.println("ERROR: Second call to constructor of static parser.  You must");
      System.out.println("       either use ReInit() or set the JavaCC option STATIC to false");
      System.out.println("       during parser generation.");
      throw new Error();
    }
    jj_initialized_once = true;
    jj_input_stream = new ASCII_UCodeESC_CharStream(stream, 1, 1);
    token_source = new JavaTokenManager(jj_input_stream);
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 110; i++) jj_la1[i] = -1;
  }

  /**
   * Same as the stream constructor but for a character Reader; the four-argument ReInit uses this
   * one.
   */
  public Java(Reader reader) {
    if (jj_initialized_once) {
      System.out.println("ERROR: Second call to constructor of static parser.  You must");
      System.out.println("       either use ReInit() or set the JavaCC option STATIC to false");
      System.out.println("       during parser generation.");
      throw new Error();
    }
    jj_initialized_once = true;
    jj_input_stream = new ASCII_UCodeESC_CharStream(reader, 1, 1);
    token_source = new JavaTokenManager(jj_input_stream);
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 110; i++) jj_la1[i] = -1;
  }

  /**
   * Swaps in a different token manager and clears the token chain, cache, generation and choice
   * stamps.
   */
  public void ReInit(JavaTokenManager tm) {
    token_source = tm;
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 110; i++) jj_la1[i] = -1;
  }

  public static void ReInit(InputStream stream) {
    jj_input_stream.ReInit(stream, 1, 1);
    JavaTokenManager.ReInit(jj_input_stream);
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 110; i++) jj_la1[i] = -1;
  }

  /**
   * Reader form of the static ReInit; it resets the same state.
   */
  public static void ReInit(Reader reader) {
    jj_input_stream.ReInit(reader, 1, 1);
    JavaTokenManager.ReInit(jj_input_stream);
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 110; i++) jj_la1[i] = -1;
  }

  /**
   * On a mismatch the token position is restored to the last good token and the wanted kind is
   * stored before the exception is built, so error messages point just past the last accepted
   * token.
   */
  private static final Token jj_consume_token(int kind) throws ParseException {
    Token oldToken;
    if ((oldToken = token).next != null) token = token.next;
    else token = token.next = JavaTokenManager.getNextToken();
    jj_ntk = -1;
    if (token.kind == kind) {
      jj_gen++;
      return token;
    }
    token = oldToken;
    jj_kind = kind;
    throw generateParseException();
  }

  public static final ParseException generateParseException() {
    // The expected set is the failed kind, if any, plus the bits of every choice point stamped
    // with the current generation, that is, every choice passed since the last consumed token; if
    // ClassBody's loop stamped choice 9 and the "}" consume then fails, the error lists "}" and
    // every kind that can start a class member.
    jj_expentries.removeAllElements();
    boolean[] la1tokens = new boolean[120];
    for (int i = 0; i < 120; i++) {
      la1tokens[i] = false;
    }
    if (jj_kind >= 0) {
      la1tokens[jj_kind] = true;
      jj_kind = -1;
    }
    for (int i = 0; i < 110; i++) {
      if (jj_la1[i] == jj_gen) {
        for (int j = 0; j < 32; j++) {
          if ((jj_la1_0[i] & (1<<j)) != 0) {
            la1tokens[j] = true;
          }
          if ((jj_la1_1[i] & (1<<j)) != 0) {
            la1tokens[32+j] = true;
          }
          if ((jj_la1_2[i] & (1<<j)) != 0) {
            la1tokens[64+j] = true;
          }
          if ((jj_la1_3[i] & (1<<j)) != 0) {
            la1tokens[96+j] = true;
          }
        }
      }
    }
    for (int i = 0; i < 120; i++) {
      if (la1tokens[i]) {
        // Each expected kind is reported as its own one-token sequence.
        jj_expentry = new int[1];
        jj_expentry[0] = i;
        jj_expentries.addElement(jj_expentry);
      }
    }
    int[][] exptokseq = new int[jj_expentries.size()][];
    for (int i = 0; i < jj_expentries.size(); i++) {
      exptokseq[i] = (int[])jj_expentries.elementAt(i);
    }
    // The exception carries the last consumed token and the expected sequences.
    return new ParseException(token, exptokseq, tokenImage);
  }

  public static final void enable_tracing() {
  }

  public static final void disable_tracing() {
  }


/** Adds a new dimension to the given type, wrapping it in a new
  * ArrayTypeNode first if it is not already an array type.
  */
  static final ArrayTypeNode addDimension(Type expr,Block blk) {
    ArrayTypeNode    arr;

    // Kind 7 marks a node already made by this method, which defines kind 7 as an ArrayTypeNode;
    // so int becomes a new array node with one dimension, and a second call adds a dimension to
    // that same node.
    if (expr.kind() != 7) {
      arr = (ArrayTypeNode)blk.define(7,null);
      arr._type = expr;
    } else
      arr = (ArrayTypeNode)expr;
    arr.addDimension();
    return arr;
  }

  static final void populateBases(Vector bases) {
    // Registers every vector entry with the repository; the cast requires each entry to be an
    // ObjectTypeNode.
    int c = bases.size();
    ObjectTypeNode classbase;

    for(int i=0;i<c;i++) {
            classbase=(ObjectTypeNode) bases.elementAt(i);
      _repository.addClass(classbase);
    }
  }

  static final Expression getExpression(int b,int k, Block scope) {
    // The factory builds the node with its operator kind; the node is put in the scope's container
    // one level deeper than the scope, and no define is done on the scope.
    Node loc = (Node)scope, e = (Node)_factory.getExpression(b,k);

    e._container = loc._container; e._depth = loc._depth+1;
    return (Expression)e;
  }

  static final Expression getExpression(int b, Block scope) {
    // One-argument form, used where the operator kind is set afterwards through _okind.
    Node loc = (Node)scope, e = (Node)_factory.getExpression(b);

    e._container = loc._container; e._depth = loc._depth+1;
    return (Expression)e;
  }

  static final Type getPrimitive(int m) {
    return _factory.getPrimitive(m);
  }

  // Splits a dotted name into an instance for the qualifier and a select
  // operation for the last component.
  static final Instance possiblySelectOperation(Token tn,Block blk) {
    InstanceNode        pn;

    // A dotted name is split at its last dot: for "a.b.c" the qualifier "a.b" becomes an instance
    // and "c" the selected member; tn.image is shortened in place to the qualifier.
    int st = tn.image.lastIndexOf('.');
    if (st>=0) {
    String memberName = tn.image.substring(st+1);
       tn.image = tn.image.substring(0,st);
     // Looked up before the qualifier itself is defined as a kind-3 name, which the lookup would find.
     boolean known = blk.lookup(3,tn.image,false)!=null || blk.lookup(8,tn.image,false)!=null;
     pn = (InstanceNode) blk.define(3,tn.image);
     setLock(pn,tn);
     // The qualifier's end column is recomputed as begin plus length minus one, which assumes the
     // name lies on one line: "a.b" beginning at column 5 ends at 7.
     pn._endColumn = pn._beginColumn + tn.image.length() -1;

    // A qualifier that is not already a known name is taken as a type name and given a defined
    // ObjectTypeNode; a known one is typed with primitive index 9.
    if (!known)
      pn._type = (ObjectTypeNode) blk.define(6,tn.image);
    else
      pn._type = getPrimitive(9);

    // The select links the qualifier to its member both ways: its _instance is pn, and pn's right
    // attribute is the select.
    SelectOperationNode so = (SelectOperationNode) getExpression(16,blk);
    so._instance = pn;
    pn.rightAttribute(so);

    // The member is defined in pn's container rather than in blk, then placed at the merged token.
    so._selector = (NamedNode) pn._container.define(0,memberName);
    setLock(so._selector,tn);
    // The member's begin column is derived from the token end: for "a.b.c" spanning columns 5 to
    // 9, "c" begins at 9.
    so._selector._beginColumn = so._selector._endColumn-memberName.length()+1;
    so._selector._selectee = pn;
    // The qualifier, not the select, is returned; PrimaryExpression walks to the select before
    // appending suffixes.
    return pn;
    }
    else {
    // A name without a dot is a single instance typed with primitive index 9, with no lookup.
    pn = (InstanceNode) blk.define(3,tn.image);
    setLock(pn,tn);
    pn._type = getPrimitive(9);
    return pn;
    }
  }

  static final boolean moreVariableInitializers() {
    // A comma followed by anything but the closing brace means another element follows; for "{1,}"
    // this is false at the comma, leaving it as the trailing comma.
    return getToken(1).kind == 81 && getToken(2).kind != 77;
  }

  static final boolean isInitializer() {
    Token t;

    // A bare brace, or static followed by a brace, starts an initializer; "static class" fails the
    // second test and is left to the nested-class check.
    t = getToken(1);
    if (t.kind==76)
      return true;
    if (t.kind==50 && getToken(2).kind==76)
      return true;
    return false;
  }


// Class modifiers can be skipped without recourse to unbounded lookahead

  static final boolean isClassDeclaration() {
    // Skips any number of class modifiers and answers true only when the class keyword follows;
    // "public interface X" gives false and is handled by the interface case.
    int offset = 1;

    for (;;)
      switch (getToken(offset).kind) {
      case 13:
      case 29:
      case 47:
        offset++;
        continue;
      case 20:
        return true;
      default:
        return false;
      }
  }

  /**
   * The skipped kinds are the six nested-type modifiers; a token that marks a method or field,
   * such as the native, synchronized, transient or volatile modifiers, ends the scan with false.
   */
  static final boolean isNestedClassDeclaration() {
    /* don't be fooled by resemblances to MethodModifiers or FieldModifiers */
    int offset = 1;

    for (;;)
      switch (getToken(offset).kind) {
      case 13:
      case 29:
      case 50:
      case 46:
      case 47:
      case 45:
        offset++;
        continue;
      case 20:
        return true;
      default:
        return false;
      }
  }

  static final boolean isNestedInterfaceDeclaration() {
    // Same modifier skipping as for nested classes, ending in the interface keyword.
    int offset = 1;

    for (;;)
      switch (getToken(offset).kind) {
      case 13:
      case 29:
      case 50:
      case 46:
      case 47:
      case 45:
        offset++;
        continue;
      case 39:
        return true;
      default:
        return false;
      }
  }

  static final boolean isConstructorDeclaration() {
    int offset=1;

    // At most one access modifier is skipped, then an identifier, optionally dotted, must be
    // followed directly by "(": "public Foo(" gives true, while "Foo bar(" gives false because an
    // identifier follows Foo.
    switch (getToken(1).kind) {
    case 47:
    case 46:
    case 45:
      offset = 2;
      break;
    }
    if (getToken(offset++).kind!=71)
      return false;
    for (;;) {
      Token t;

      t = getToken(offset++);
      if (t.kind==74) {
        return true;
      } else if (t.kind!=82) {
        return false;
      } else if (getToken(offset++).kind!=71) {
        return false;
      }
    }
  }

  static final boolean isMethodDeclaration() {
    // Scans forward without bound: a "(" before any semicolon, end of file or initializer token
    // means a method, so "void f()" is true and "int x = f();" is false at the initializer token.
    int offset = 1;
    Token t;

    for(;;) {
      t = getToken(offset++);
      if (t.kind==74)
        return true;
      else if (t.kind==80 || t.kind==0 /* <EOF> */ || t.kind==83)
        return false;
    }
  }

  static final boolean isConstructorInvocation() {
    // For starts that may qualify a super call, the scan tracks bracket, parenthesis and brace
    // depth: super at depth 0 followed by "(" gives true, and a depth-0 semicolon or end of file
    // gives false.
    int  depth = 0, offset=1;

    switch(getToken(1).kind) {
    case 71:
    case 42:
    case 70:
    case 74:
      for (;;) {
        switch(getToken(offset++).kind) {
        case 51:
          if (depth==0)
            return getToken(offset).kind==74;
          continue;
        case 0:
          return false;
        case 76:
        case 78:
        case 74:
          depth++; continue;
        case 80:
          if (depth==0)
            return false;
          continue;
        case 75:
        case 79:
        case 77:
          depth--; continue;
          default:
          continue;
        }
      }
      case 51:        // super(...)
      case 54:        // this(...)
        // A plain this or super counts only when "(" comes right after it; "this.x = 1;" gives
        // false.
        return getToken(2).kind==74;
      default: return false;
    }
  }

  static final boolean isTypeCast() {
    // Offset 2 is the token after "("; after the dotted-name loop, t holds the first token that is
    // not a dot.
    int offset=2;
    Token t;

    if (isPrimitiveTypeCast())
      return true;

    if (getToken(1).kind != 74)
          return false;

    if (getToken(offset++).kind != 71)
      return false;

    for (;;) {
      t = getToken(offset++);
      if (t.kind != 82)
        break;
      if (getToken(offset++).kind != 71)
        return false;
    }

    // "(Name)" is a cast only when the next token can begin an operand: a literal, identifier,
    // this, super, new, "(", ~ or !; so "(String) x" is a cast but "(a) + b" and "(a);" are not.
    if (t.kind == 75) /* RIGHTPAREN */
      switch (getToken(offset).kind) {
      case 69:
      case 67:
      case 63:
      case 70:
      case 58:
      case 28:
      case 43:
      case 86:
      case 87:
      case 71:
      case 51:
      case 54:
      case 42:
      case 74:
        return true;
      default:
        return false;
    }
    else if (t.kind==78)      /* LEFTBRACKET */
      if (getToken(offset).kind != 79) /* RIGHTBRACKET */
        return false;
      else
        return true;
    return false;
  }

  static final boolean isPrimitiveTypeCast() {
    // "(" followed by a primitive keyword is always a cast here, whatever follows.
    if (getToken(1).kind != 74)
      return false;
    switch (getToken(2).kind) {
    case 14:
    case 16:
    case 19:
    case 25:
    case 31:
    case 38:
    case 40:
    case 49:
      return true;
    }
    return false;
  }

  static final boolean isPrimarySuffix() {
    Token tn;

    tn = getToken(1);
    // "(" and "[" always start a suffix; a dot does only before an identifier, this or new, so
    // ".class" and ".super" are left for other rules.
    switch(tn.kind) {
    case 74:
    case 78:
      return true;
    case 82:
      switch(getToken(2).kind) {
      case 71:
      case 54:
      case 42:
        return true;
      }
    }
    return false;
  }

  static final boolean isClassSelector() {
    int offset=1;
    Token t;

    // A first token that is not an identifier gives true; by this point literals, this, super, new
    // and "(" have been handled, so the remaining cases are primitive types and void, and
    // ResultType rejects anything else.
    if (getToken(offset++).kind != 71)
    return true;

    // Skips "[]" pairs and dotted identifiers: "a.b.class" gives true, "a.b" gives false at the
    // token after b, and "a[0]" gives false because "[" is not followed by "]".
    for (;;) {
      t = getToken(offset++);
      while (t.kind == 78)
        if (getToken(offset++).kind != 79)
          return false;
        else
          t = getToken(offset++);
      if (t.kind == 82) {
        t = getToken(offset++);
        if (t.kind==20)
          return true;
        if (t.kind==71)
          continue;
        else
          return false;
      } else
        return false;
    }
  }

  static final boolean isLocalVariableDeclaration() {
    int offset=1;
    Token token;

    // Accepts an optional final, a primitive keyword or dotted name, any "[]" pairs, and then
    // requires an identifier: "int x" and "a.b c" are declarations, while "a.b = c" and "a[i] = 1"
    // are not.
    token = getToken(offset++);
    if (token.kind==29)
    token = getToken(offset++);

    switch (token.kind) {

    case 14:
    case 16:
    case 19:
    case 25:
    case 31:
    case 38:
    case 40:
    case 49:
      token = getToken(offset++);
      break;
    case 71:    // IDENTIFIER
      for (;;) {
        token = getToken(offset++);
        if (token.kind != 82)
          break;
        if (getToken(offset++).kind != 71)
          return false;
      }
      break;
    default:
      return false;
    }

    while (token.kind==78) {
    // <LEFTBRACKET>
      if (getToken(offset++).kind != 79)
        return false;
      else
        token = getToken(offset++);
    }

  // has to be an <IDENTIFIER>
      return (token.kind==71);
  }

  private void reportError(ParseException pe) {
    // Printing is forced on for this report and the old setting restored in finally, even if
    // reporting throws.
    boolean old = _ER._print;
    try {
      _ER._print = true;
      // The lexeme is taken from the last consumed token, because a failed consume rolls token
      // back to it.
      String s = tokenToLexeme(token);
      // The error names the line of the token the parser met, which the parser message gives too.
      _ER._currentLineNumber = getToken(1).beginLine;
      // The raw parser message, with its expected-token list, is printed only when error returns
      // true.
      if (_ER.error("Comp.FE.IDL.ParserSyntaxError",s)) {
        _ER.printUntranslated(pe.getMessage());
      }
    } finally {
      _ER._print = old;
    }
  }

  /**
   * This routine returns an ASCII image of a token, suitable
   * for inclusion in error messages
   */

  public String tokenToLexeme(Token tok) {
    // A missing token is described as end of file.
    if(tok==null) {
         return _ER.getMesg("Comp.Token.EOF");
    }
    // A token of kind 0 is reported as the beginning of file when it is the first token or still
    // precedes it, meaning nothing has been consumed yet; otherwise it is reported as end of file.
    if(tok.kind == 0) {
      if(tok==_firstToken || getToken(1)==_firstToken)
         return _ER.getMesg("Comp.Token.BOF");
      else
         return _ER.getMesg("Comp.Token.EOF");
    }

    // Other tokens are described by their source image after passing it through
    // StringFunctions.ISOLatin1NoInvisibles.
    return StringFunctions.ISOLatin1NoInvisibles(tok.image);
  }

  /**
   * Parses from a string by wrapping it in a StringReader; the returned parser is the shared
   * static instance, ready for parse.
   */
  static public Java make(UnitNode r, String n, String item, MigratorOptions opts) {
    return ReInit(r,n, new StringReader(item), opts);
  }

}
