package com.mivotro.vbroker.migration.subst;

import java.io.FileInputStream;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

final public class Substitution implements SubstitutionConstants {

    static final String DEFAULT_OUT_NAME = "SubstitutionTable";
    static final String DEFAULT_PACKAGE_NAME = "migration.subst";

    static final String COMMENTS[] = {
        "/**",
        " *",
        " * WARNING! GENERATED CODE. DO NOT EDIT",
        " */"
    };

    static final String IDENTS[] = {
        "",
        "  ",
        "    ",
        "      ",
        "        "
    };

    static final String LINE_SEP = System.getProperty("line.separator");

    public static Hashtable _table = new Hashtable();

    static public void main(String args[]) {
        if (args.length < 1) {
            System.err.println("Nothing to do");
            return;
        }

        FileInputStream in = null;
        try {
            in = new FileInputStream(args[0]);
            Substitution parser = new Substitution(in);

            parser.SubstitutionTable();

            generateOutTable((args.length > 1) ? args[1] : DEFAULT_OUT_NAME,
                                                    ((args.length > 2) ? args[2] : DEFAULT_PACKAGE_NAME));
        }
        catch(Throwable t) {
            t.printStackTrace();
            if (in != null) {
                try { in.close(); } catch (java.io.IOException e) { }
            }
            System.exit(1);
        }
        if (in != null) {
            try { in.close(); } catch (java.io.IOException e) { }
        }
    }

  final public static void Argument(MethodElement me) throws ParseException {
    String str;
    switch ((nextKind==-1) ? nextTokenKind() : nextKind) {
    case 25:{
      jj_consume_token(25);
      Type();
      jj_consume_token(26);
      break;
      }
    default:
      choiceGens[5] = generation;
      break;
    }
    str = Name();
    me._args.addElement(str);
  }

  final public static void ArgumentList(MethodElement me) throws ParseException {
    Argument(me);
    label_1:
    while (true) {
      switch ((nextKind==-1) ? nextTokenKind() : nextKind) {
      case 27:{
        ;
        break;
        }
      default:
        choiceGens[4] = generation;
        break label_1;
      }
      jj_consume_token(27);
      Argument(me);
    }
  }

  final public static void Arguments(MethodElement me) throws ParseException {
    jj_consume_token(25);
    switch ((nextKind==-1) ? nextTokenKind() : nextKind) {
    case 25:
    case 22:{
      ArgumentList(me);
      break;
      }
    default:
      choiceGens[3] = generation;
      break;
    }
    jj_consume_token(26);
  }

  final public static void ClassDeclarator(ClassElement ce) throws ParseException {
    jj_consume_token(29);
    jj_consume_token(22);
    jj_consume_token(30);
    ce._name = Type();
    ce._arg = "{name}";
  }

  final public static ClassElement ClassDefinition() throws ParseException {
    // 3 is the class element kind
    ClassElement ce = (ClassElement) MigrationElementFactory.getElement(3);
    ClassDeclarator(ce);
    jj_consume_token(31);
    ClassSubstitution(ce);
    return ce;
  }

  final public static void ClassSubstitution(ClassElement ce) throws ParseException {
    String str;
    ce._beName = Type();
    jj_consume_token(29);
    switch ((nextKind==-1) ? nextTokenKind() : nextKind) {
    case 22:{
      jj_consume_token(22);
      break;
      }
    default:
      choiceGens[12] = generation;
      break;
    }
    jj_consume_token(30);
    str = Type();
    ce._beName += "{name}" + str;
  }

  final public static void MethodDeclarator(MethodElement me) throws ParseException {
    Token t;
    switch ((nextKind==-1) ? nextTokenKind() : nextKind) {
    case 25:{
      jj_consume_token(25);
      me._class = Type();
      jj_consume_token(26);
      break;
      }
    default:
      choiceGens[2] = generation;
      break;
    }
    t = jj_consume_token(22);
    me._name = t.image;
    Arguments(me);
  }

  final public static MethodElement MethodDefinition() throws ParseException {
    // 2 is the method element kind
    MethodElement me = (MethodElement) MigrationElementFactory.getElement(2);
    MethodDeclarator(me);
    jj_consume_token(31);
    MethodSubstitution(me);
    return me;
  }

  final public static void MethodSubstitution(MethodElement me) throws ParseException {
    Token t;
    switch ((nextKind==-1) ? nextTokenKind() : nextKind) {
    case 25:{
      jj_consume_token(25);
      me._beClass = Type();
      jj_consume_token(26);
      break;
      }
    default:
      choiceGens[9] = generation;
      break;
    }
    t = jj_consume_token(22);
    me._beName = t.image;
    Parameters(me);
  }

  final public static String Name() throws ParseException {
    Token t;
    t = jj_consume_token(22);
    return t.image;
  }

  final public static void ParamList(MethodElement me) throws ParseException {
    String str;
    str = Value();
    me._beArgs.addElement(str);
    label_2:
    while (true) {
      switch ((nextKind==-1) ? nextTokenKind() : nextKind) {
      case 27:{
        ;
        break;
        }
      default:
        choiceGens[11] = generation;
        break label_2;
      }
      jj_consume_token(27);
      str = Value();
      me._beArgs.addElement(str);
    }
  }

  final public static void Parameters(MethodElement me) throws ParseException {
    jj_consume_token(25);
    switch ((nextKind==-1) ? nextTokenKind() : nextKind) {
    case 14:
    case 18:
    case 20:
    case 21:
    case 22:
    case 25:{
      ParamList(me);
      break;
      }
    default:
      choiceGens[10] = generation;
      break;
    }
    jj_consume_token(26);
  }

  public Substitution(java.io.InputStream stream) {
    if (initializedOnce) {
      System.out.println("ERROR: Second call to constructor of static parser.  You must");
      System.out.println("       either use ReInit() or set the JavaCC option STATIC to false");
      System.out.println("       during parser generation.");
      throw new Error();
    }
    initializedOnce = true;
    jj_input_stream = new ASCII_UCodeESC_CharStream(stream, 1, 1);
    token_source = new SubstitutionTokenManager(jj_input_stream);
    token = new Token();
    nextKind = -1;
    generation = 0;
    for (int i = 0; i < 13; i++) choiceGens[i] = -1;
    for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
  }

  public static void ReInit(java.io.InputStream s) {
    jj_input_stream.ReInit(s, 1, 1);
    SubstitutionTokenManager.ReInit(jj_input_stream);
    token = new Token();
    nextKind = -1;
    generation = 0;
    for (int i = 0; i < 13; i++) choiceGens[i] = -1;
    for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
  }

  final public static void SingleSubstitution() throws ParseException {
    MigrationElement e;
    if (jj_2_1(Integer.MAX_VALUE)) {
      e = MethodDefinition();
    } else if (jj_2_2(Integer.MAX_VALUE)) {
      e = ClassDefinition();
    } else {
      switch ((nextKind==-1) ? nextTokenKind() : nextKind) {
      case 22:{
        e = TypeDefinition();
        break;
        }
      default:
        choiceGens[1] = generation;
        jj_consume_token(-1);
        throw new ParseException();
      }
    }
    _table.put(e.mangle(), e);
  }

  final public static void SubstitutionTable() throws ParseException {
    label_3:
    while (true) {
      switch ((nextKind==-1) ? nextTokenKind() : nextKind) {
      case 22:
      case 29:
      case 25:{
        ;
        break;
        }
      default:
        choiceGens[0] = generation;
        break label_3;
      }
      SingleSubstitution();
    }
    jj_consume_token(0);
  }

  final public static String Type() throws ParseException {
    String str;
    Token t;
    t = jj_consume_token(22);
    str = t.image;
    label_4:
    while (true) {
      switch ((nextKind==-1) ? nextTokenKind() : nextKind) {
      case 28:{
        ;
        break;
        }
      default:
        choiceGens[6] = generation;
        break label_4;
      }
      jj_consume_token(28);
      t = jj_consume_token(22);
      str += "." + t.image;
    }
    return str;
  }

  final public static void TypeDeclarator(NameElement ne) throws ParseException {
    ne._name = Type();
  }

  final public static NameElement TypeDefinition() throws ParseException {
    // 1 is the type element kind
    NameElement ne = (NameElement) MigrationElementFactory.getElement(1);
    TypeDeclarator(ne);
    jj_consume_token(31);
    TypeSubstitution(ne);
    return ne;
  }

  final public static void TypeSubstitution(NameElement ne) throws ParseException {
    ne._beName = Type();
  }

  final public static String Value() throws ParseException {
    String s;
    Token t;
    switch ((nextKind==-1) ? nextTokenKind() : nextKind) {
    case 25:{
      jj_consume_token(25);
      Type();
      jj_consume_token(26);
      break;
      }
    default:
      choiceGens[7] = generation;
      break;
    }
    switch ((nextKind==-1) ? nextTokenKind() : nextKind) {
    case 22:{
      s = Name();
      break;
      }
    case 14:{
      t = jj_consume_token(14);
      s = t.image;
      break;
      }
    case 18:{
      t = jj_consume_token(18);
      s = t.image;
      break;
      }
    case 20:{
      t = jj_consume_token(20);
      s = t.image;
      break;
      }
    case 21:{
      t = jj_consume_token(21);
      s = t.image;
      break;
      }
    default:
      choiceGens[8] = generation;
      jj_consume_token(-1);
      throw new ParseException();
    }
    return s;
  }

  /** Reinitialise. */
  public void ReInit(SubstitutionTokenManager tm) {
    token_source = tm;
    token = new Token();
    nextKind = -1;
    generation = 0;
    for (int i = 0; i < 13; i++) choiceGens[i] = -1;
    for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
  }

  /** Generate ParseException. */
  final public static ParseException generateParseException() {
    expectedEntries.removeAllElements();
    boolean[] la1tokens = new boolean[32];
    for (int i = 0; i < 32; i++) {
      la1tokens[i] = false;
    }
    if (expectedKind >= 0) {
      la1tokens[expectedKind] = true;
      expectedKind = -1;
    }
    for (int i = 0; i < 13; i++) {
      if (choiceGens[i] == generation) {
        for (int j = 0; j < 32; j++) {
          if ((choiceMasks[i] & (1<<j)) != 0) {
            la1tokens[j] = true;
          }
        }
      }
    }
    for (int i = 0; i < 32; i++) {
      if (la1tokens[i]) {
        expectedEntry = new int[1];
        expectedEntry[0] = i;
        expectedEntries.addElement(expectedEntry);
      }
    }
    endPos = 0;
    rescanToken();
    addErrorToken(0,0);
    int[][] exptokseq = new int[expectedEntries.size()][];
    for (int i = 0; i < expectedEntries.size(); i++) {
      exptokseq[i] = (int[])expectedEntries.elementAt(i);
    }
    return new ParseException(token, exptokseq, tokenImage);
  }

  final public static void disable_tracing() {
  }

  static void generateOutTable(String file, String pName) throws java.io.FileNotFoundException, java.io.IOException {
      // file name
      String fileName = file;
      String className = file;
      int idx = file.lastIndexOf('.');
      if (idx >= 0) {
          fileName = file;
          className = file.substring(0, idx);
      } else fileName += ".java";
      
      // generate the source
      StringBuffer sb = new StringBuffer();
      
      for (int i = 0; i < COMMENTS.length; i++) {
          sb.append(COMMENTS[i] + LINE_SEP);
      }
      
      if (pName != null && pName.trim().length() > 0) {
          sb.append("package " + pName + ';' + LINE_SEP);
      }        
      
      sb.append(LINE_SEP);
      
      sb.append(IDENTS[0] + "class " + className + " extends java.util.Hashtable {" + LINE_SEP);
      
      sb.append(IDENTS[1] + "public " + className + "() {" + LINE_SEP);
      
      MigrationElement me;
      
      for(Enumeration e = _table.elements(); e.hasMoreElements();) {
          me = (MigrationElement) e.nextElement();
              
          String decl = null;
          
          switch (me._kind) {
            case 2: // method element
              
              MethodElement me_m = (MethodElement)me;
              decl = "new MethodElement(\"" + me_m._name + '"' + ", " + '"' + me_m._class + '"' + ", " + LINE_SEP;
                                 
              decl += (IDENTS[4] + "new String[]{");
              for (int i = 0, max = me_m._args.size(); i < max; i++) {
                  String arg = (String) me_m._args.elementAt(i);
                  decl += '"' + arg + '"';
                  if (i < max - 1) decl += ", " + LINE_SEP;
              }
              decl += "}, " + '"' + me_m._beName + '"' + ", " + '"' + me_m._beClass + '"' + ", "  + LINE_SEP;
              
              decl += (IDENTS[4] + "new String[]{");
              for (int i = 0, max = me_m._beArgs.size(); i < max; i++) {
                  String arg = (String) me_m._beArgs.elementAt(i);
                  if(arg.startsWith("\"") && arg.endsWith("\"")) {
                      arg = "\\" + arg.substring(0, arg.length()-1) + "\\\"";
                  }
                  decl += '"' + arg + '"';
                  if (i < max - 1) decl += ", " + LINE_SEP;
              }
              
              decl += "})";
              
              break;
              
            case 1: // type element
              NameElement ne = (NameElement) me;
              decl = "new NameElement(\"" + ne._name + '"' + ", " + '"' + ne._beName + '"' + ")";
              break;
              
            case 3: // class element
              ClassElement ce = (ClassElement) me;
              
              decl = "new ClassElement(\"" + ce._name + '"' + ", " + '"' + ce._beName + '"' + ", " + '"' + ce._arg + '"' + ")";
              break;
          }
          
          // unknown kinds only get the statement terminator
          if (decl != null) {
              sb.append(IDENTS[2] + "put(" + '"' + me.mangle() + '"' + ", " + decl + ")");
          }
              
          sb.append(";" + LINE_SEP);
      }
      
      sb.append(IDENTS[1] + "}" + LINE_SEP);
      
      sb.append(IDENTS[0] + "}" + LINE_SEP);
      
      java.io.FileOutputStream fos = new java.io.FileOutputStream(fileName);
      
      fos.write(sb.toString().getBytes());
      
      fos.close();
  }

  public Substitution(SubstitutionTokenManager tm) {
    if (initializedOnce) {
      System.out.println("ERROR: Second call to constructor of static parser.  You must");
      System.out.println("       either use ReInit() or set the JavaCC option STATIC to false");
      System.out.println("       during parser generation.");
      throw new Error();
    }
    initializedOnce = true;
    token_source = tm;
    token = new Token();
    nextKind = -1;
    generation = 0;
    for (int i = 0; i < 13; i++) choiceGens[i] = -1;
    for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
  }

  /** Reinitialise. */
  public static void ReInit(Reader stream) {
    jj_input_stream.ReInit(stream, 1, 1);
    SubstitutionTokenManager.ReInit(jj_input_stream);
    token = new Token();
    nextKind = -1;
    generation = 0;
    for (int i = 0; i < 13; i++) choiceGens[i] = -1;
    for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
  }

  /** Constructor. */
  public Substitution(java.io.Reader stream) {
    if (initializedOnce) {
      System.out.println("ERROR: Second call to constructor of static parser.  You must");
      System.out.println("       either use ReInit() or set the JavaCC option STATIC to false");
      System.out.println("       during parser generation.");
      throw new Error();
    }
    initializedOnce = true;
    jj_input_stream = new ASCII_UCodeESC_CharStream(stream, 1, 1);
    token_source = new SubstitutionTokenManager(jj_input_stream);
    token = new Token();
    nextKind = -1;
    generation = 0;
    for (int i = 0; i < 13; i++) choiceGens[i] = -1;
    for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
  }

  /** Get the next Token. */
  final public static Token getNextToken() {
    if (token.next != null) token = token.next;
    else token = token.next = SubstitutionTokenManager.getNextToken();
    nextKind = -1;
    generation++;
    return token;
  }

  /** Get the specific Token. */
  final public static Token getToken(int index) {
    Token t = lookingAhead ? jj_scanpos : token;
    for (int i = 0; i < index; i++) {
      if (t.next != null) t = t.next;
      else t = t.next = SubstitutionTokenManager.getNextToken();
    }
    return t;
  }

  static private final boolean jj_2_1(int xla) {
    jj_la = xla;
    jj_lastpos = jj_scanpos = token;
    boolean retval = !jj_3_1();
    jj_save(0, xla);
    return retval;
  }

  static private final boolean jj_2_2(int xla) {
    jj_la = xla;
    jj_lastpos = jj_scanpos = token;
    boolean retval = !jj_3_2();
    jj_save(1, xla);
    return retval;
  }

  static private final boolean jj_3R_5() {
    if (jj_scan_token(22)) return true;
    if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
    return false;
  }

  static private final boolean jj_3_1() {
    Token xsp = jj_scanpos;
    if (jj_3R_5()) jj_scanpos = xsp;
    else if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
    if (jj_scan_token(25)) return true;
    if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
    return false;
  }

  static private final boolean jj_3_2() {
    if (jj_scan_token(29)) return true;
    if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
    if (jj_scan_token(22)) return true;
    if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
    return false;
  }

  static private void addErrorToken(int kind, int pos) {
    if (pos >= 100) return;
    if (pos == endPos + 1) {
      tokens[endPos++] = kind;
    } else if (endPos != 0) {
      expectedEntry = new int[endPos];
      for (int i = 0; i < endPos; i++) {
        expectedEntry[i] = tokens[i];
      }
      boolean exists = false;
      for (Enumeration e = expectedEntries.elements(); e.hasMoreElements();) {
        int[] oldentry = (int[]) e.nextElement();
        if (oldentry.length == expectedEntry.length) {
          exists = true;
          for (int i = 0; i < expectedEntry.length; i++) {
            if (oldentry[i] != expectedEntry[i]) {
              exists = false;
              break;
            }
          }
          if (exists) break;
        }
      }
      if (!exists) expectedEntries.addElement(expectedEntry);
      if (pos != 0) tokens[(endPos = pos) - 1] = kind;
    }
  }

  static final private Token jj_consume_token(int kind) throws ParseException {
    Token oldToken;
    if ((oldToken = token).next != null) token = token.next;
    else token = token.next = SubstitutionTokenManager.getNextToken();
    nextKind = -1;
    if (token.kind == kind) {
      generation++;
      if (++gcCounter > 100) {
        gcCounter = 0;
        for (int i = 0; i < jj_2_rtns.length; i++) {
          JJCalls c = jj_2_rtns[i];
          while (c != null) {
            if (c.gen < generation) c.first = null;
            c = c.next;
          }
        }
      }
      return token;
    }
    token = oldToken;
    expectedKind = kind;
    throw generateParseException();
  }

  static final private int nextTokenKind() {
    if ((jj_nt = token.next) == null)
      return (nextKind = (token.next = SubstitutionTokenManager.getNextToken()).kind);
    else
      return (nextKind = jj_nt.kind);
  }

  static final private void rescanToken() {
    rescanning = true;
    for (int i = 0; i < 2; i++) {
      JJCalls p = jj_2_rtns[i];
      do {
        if (p.gen > generation) {
          jj_la = p.arg;
          jj_lastpos = jj_scanpos = p.first;
          switch (i) {
            case 0: jj_3_1(); break;
            case 1: jj_3_2(); break;
          }
        }
        p = p.next;
      } while (p != null);
    }
    rescanning = false;
  }

  static final private void jj_save(int index, int xla) {
    JJCalls p = jj_2_rtns[index];
    while (p.gen > generation) {
      if (p.next == null) {
        p = p.next = new JJCalls();
        break;
      }
      p = p.next;
    }
    p.gen = generation + xla - jj_la;
    p.first = token;
    p.arg = xla;
  }

  static final private boolean jj_scan_token(int kind) {
    if (jj_scanpos == jj_lastpos) {
      jj_la--;
      if (jj_scanpos.next == null) {
        jj_lastpos = jj_scanpos = jj_scanpos.next = SubstitutionTokenManager.getNextToken();
      } else {
        jj_lastpos = jj_scanpos = jj_scanpos.next;
      }
    } else {
      jj_scanpos = jj_scanpos.next;
    }
    if (rescanning) {
      int i = 0;
      Token tok = token;
      while (tok != null && tok != jj_scanpos) {
        i++;
        tok = tok.next;
      }
      if (tok != null) addErrorToken(kind, i);
    }
    return (jj_scanpos.kind != kind);
  }

  static private boolean initializedOnce = false;

  public static SubstitutionTokenManager token_source;
  static ASCII_UCodeESC_CharStream jj_input_stream;
  /** Current token. */
  public static Token token;
  /** Next token. */
  public static Token jj_nt;
  /** Next token kind. */
  private static int nextKind;
  static private Token jj_scanpos, jj_lastpos;
  static private int jj_la;
  public static boolean lookingAhead = false;
  static private boolean jj_semLA;
  static private int generation;
  static final private int[] choiceGens = new int[13];
  static final private int[] choiceMasks = {
    0x22400000,
    0x400000,
    0x2000000,
    0x2400000,
    0x8000000,
    0x2000000,
    0x10000000,
    0x2000000,
    0x744000,
    0x2000000,
    0x2744000,
    0x8000000,
    0x400000,
  };
  static private final JJCalls[] jj_2_rtns = new JJCalls[2];
  static private boolean rescanning = false;
  static private int gcCounter = 0;

  static private Vector expectedEntries = new Vector();
  static private int[] expectedEntry;
  static private int expectedKind = -1;

  static private int[] tokens = new int[100];
  static private int endPos;

  /** Enable tracing. */
  final public static void enable_tracing() {
  }

  final static class JJCalls {
    int gen;
    Token first;
    int arg;
    JJCalls next;
  }
}
