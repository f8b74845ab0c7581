package com.mivotro.vbroker.compiler.preprocessor;

import com.mivotro.vbroker.compiler.util.BufferReader;
import com.mivotro.vbroker.compiler.util.ErrorReporter;
import com.mivotro.vbroker.compiler.util.Utils;
import com.mivotro.vbroker.util.LexicalTables;
import com.mivotro.vbroker.util.SimpleStringBuffer;
import com.mivotro.vbroker.util.StringFunctions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The character classes used throughout come from the IDLCharClass table of LexicalTables. Class 0
 * is whitespace, 1 an identifier start, 2 a digit, 3 a byte copied through unchanged, and 5
 * punctuation handled by the switch in process().
 */
public final class IDLpp implements LexicalTables {
    private static final boolean Debug = false;
    private static final boolean Trace = false;
    private static final boolean Timing = false;

    /**
     * Captured statically because the bootstrap builders are static and cannot reach the instance
     * field LineSeparator.
     */
    private static final String _lineSeparator = System.getProperty("line.separator");

    /**
     * Pairs the preprocessed text with the summary status that the error reporter returns once the
     * run is finished.
     */
    public static final class Result {
        public String _output;
        public int _status;

        public Result(String output, int status) {
            _output = output;
            _status = status;
        }
    }

    /**
     * Buffers output bytes in Buf and hands them to Stream when the buffer fills or flush() is
     * called. The no-argument constructor builds a temporary sink backed by a
     * ByteArrayOutputStream, whose gathered text is read back, and emptied, through toString() or
     * toByteArray().
     */
    class Sink {
        OutputStream Stream;
        byte[] Buf;
        int I; // next avail position in Buf
        int Len; // length of Buf
        private boolean Temporary; // true for OneLineSink and MacroArgSink
        boolean Ignore = false; // true if none of the input data so far is actually
        // being used (see startGeneratingOutput() and stopGeneratingOutput()).

        Sink(OutputStream outStream) {
            Stream = outStream;
            Len = 1153433;
            Buf = new byte[Len];
            I = 0;
            Temporary = false;
        }

        Sink() {
            Stream = new ByteArrayOutputStream();
            // Temporary sinks start small. When Buf fills they spill into the
            // ByteArrayOutputStream, so their capacity is not limited by Len.
            Len = 256;
            Buf = new byte[Len];
            I = 0;
            Temporary = true;
        }

        int flush() throws IOException {
            if (Ignore == false)
                Stream.write(Buf, 0, I);
            I = 0;
            return 0;
        }

        /**
         * Empties only the buffer of the real sink. A temporary sink also clears its backing
         * stream, so nothing gathered before survives.
         */
        void reset() {
            I = 0;
            if (Temporary)
                ((ByteArrayOutputStream) Stream).reset();
        }

        /**
         * Consumes everything gathered since the last read and decodes it as ISO-8859-1, one char
         * per byte. Either branch leaves the sink empty, so a second call right after returns an
         * empty string.
         */
        public String toString() {
            if (Ignore) {
                reset();
                return "";
            }

            if (Temporary) {
                ByteArrayOutputStream baos = (ByteArrayOutputStream) Stream;
                String rc = null;

                // A non-empty stream means earlier bytes were already flushed into it, for example
                // by pushTemporaryInput(). The rest of Buf must therefore be flushed after them to
                // keep the text in order.
                if (baos.size() > 0) {
                    try {
                        flush();
                    } catch (IOException e) {
                    }

                    try {
                        rc = baos.toString("8859_1");
                    } catch (UnsupportedEncodingException e) {
                    }

                    baos.reset();
                } else {
                    try {
                        rc = new String(Buf, 0, I, "8859_1");
                    } catch (UnsupportedEncodingException e) {
                    }

                    I = 0;
                }

                return rc;
            } else {
                // Only temporary sinks hold readable text. Asking the real sink is reported as an
                // internal error and yields null.
                ER.internalError("attempted to call toString() on a real output Sink instance");
                return null;
            }
        }

        /**
         * Same consume-and-empty rule as toString(), but returns the raw bytes. Under Ignore it
         * returns an empty array.
         */
        byte[] toByteArray() {
            if (Ignore) {
                reset();
                return new byte[0];
            }

            if (Temporary) {
                ByteArrayOutputStream baos = (ByteArrayOutputStream) Stream;
                byte[] rc;

                if (baos.size() > 0) {
                    try {
                        flush();
                    } catch (IOException e) {
                    }

                    rc = baos.toByteArray();
                    baos.reset();
                } else {
                    rc = new byte[I];
                    System.arraycopy(Buf, 0, rc, 0, I);
                    I = 0;
                }

                return rc;
            } else {
                ER.internalError("attempted to call toString() on a real output Sink instance");
                return null;
            }
        }
    }

    // instance fields
    private String CurrentWorkingDirectory;
    /**
     * Canonical path of the idl directory below the install-directory system property, or null
     * when that property is absent. It is used only to leave one candidate out of the cannot-open
     * report for #include.
     */
    private String _sysInclLoc;
    String LineSeparator;
    /**
     * The first byte of the platform line separator. startsLineSep() and processNewline() test it
     * so that a separator is recognised from its first byte.
     */
    byte FirstLineSeparatorChar;
    int LineSeparatorLength;
    private ErrorReporter ER;
    private OpenStream Input; // current input stream

    /**
     * Counts files opened by openFile() that readFrom() has not yet finished. The bootstrap stream
     * is not counted, so the first real input file brings the depth to 1.
     */
    private long InputDepth = 0;
    private long SavedInputDepth = -1; // InputDepth saved while an included file is processed, reported if an IOException occurs
    private BufferReader Reader;
    /**
     * The sink all output code writes to. It is NormalSink unless a directive line is being
     * re-scanned (OneLineSink) or macro arguments are being gathered (MacroArgSink).
     */
    private Sink Out;
    /**
     * Holds the sink that was active when argument gathering began, so stopMacroArgs() can restore
     * it. Only one level is saved.
     */
    private Sink PreviousSink;
    private Sink NormalSink;
    /**
     * Receives the output of process() while the text of a directive line is re-scanned. While it
     * is active, reload() refuses to move on into the real input.
     */
    private Sink OneLineSink = new Sink();
    /** The stream of the line being gathered into OneLineSink. */
    private OpenStream OneLineInput;
    /**
     * Receives the text of the actual argument currently being gathered. A comma at nesting level
     * 1, or the closing parenthesis, takes this text out as one argument.
     */
    private Sink MacroArgSink = new Sink();

    private boolean GenerateOutput = true;

    private IDLppOptions _options;
    private boolean GenerateLineDirectives = true;
    private boolean NotifyInclusions = false;
    private boolean RetainComments = false;
    private boolean RetainLineDirectives = true;
    private boolean ShowAllLines = false;
    private Vector IncludePaths = new Vector();
    /**
     * Line ends counted by processNewline() but not yet written. They stay pending while output is
     * off, while a sink other than the real one is active, or after a line continuation. They are
     * written later, so the output keeps as many lines as the input.
     */
    private long PendingOutputNewlines = 0;
    /**
     * Holds the line of the last BadChar warning, so handleErrorChar() warns at most once per
     * input line.
     */
    private long LastErrorCharLineNumber = -1; // set to -1 if not set

    /**
     * Maps macro name to Macro. A macro being expanded is removed here until its expansion stream
     * is used up, which blocks recursive expansion.
     */
    private final Hashtable MacroTable = new Hashtable(8 * 16);
    /**
     * A first-byte filter. process() only gathers a whole identifier and looks it up when some
     * installed macro began with that byte. Entries are never cleared, so a true entry means only
     * that a match is possible.
     */
    final boolean[] MacroHitTable = new boolean[256];
    FunctionalMacro BuiltinDefinedMacro; // to be installed if #if or #elif seen
    /**
     * When false, identifiers are copied as plain text. It is cleared while macro arguments are
     * gathered and while directive text that must not be expanded is re-scanned.
     */
    private boolean SubstituteMacros = true;

    /**
     * Together with CurrentMacro, this decides how process() treats identifiers, commas,
     * parentheses and '#'.
     */
    private int Mode = NORMAL_MODE;
    private static final int NORMAL_MODE = 0;
    private static final int GATHERING_MACRO_ARGS_MODE = 1;
    private static final int READING_MACRO_BODY_MODE = 2;

    private FunctionalMacro CurrentMacro; // non-null during macro instantiation and when defining a functional macro
    /**
     * Holds the formal parameter names while a functional macro is being defined, and the actual
     * argument texts while one is being invoked.
     */
    private Vector MacroArgs = new Vector();
    private int ParenNestingLevel; // counts paren around macro call args
    /**
     * Scratch buffer shared by gatherIdentifier() and gatherUntilNewline(). Each clears it first,
     * and each returns a String copy, so a later call cannot change an earlier result.
     */
    private StringBuffer StrBuf = new StringBuffer(128);

    /**
     * Evaluates the already macro-expanded expression text of #if and #elif to true or false.
     */
    private final ConstExprParserWrapper ConstParser = new ConstExprParserWrapper();

    /**
     * When not null, collects the names of files included directly by a top-level input file.
     */
    private Vector TopLevelIncludedFiles;

    /**
     * Preprocesses one file into a string. It briefly lets the error reporter put several messages
     * on one line and restores the caller's setting afterwards. When the install-directory
     * property is set, that directory's idl subdirectory is inserted into the caller's include
     * list, which changes the options object itself.
     */
    public static Result VisiBrokerPreprocess(IDLppOptions options, String inputFilename, BufferReader reader, Vector topLevelFiles) {
        ErrorReporter ER = options._ER;
        boolean saveMRPL = ER._multipleMessagesPerLine;

        ER._multipleMessagesPerLine = true;

        String idlDir = System.getProperty("vbroker.installDir");
        if (idlDir != null) {
            idlDir = Utils.canonicalize(idlDir + File.separatorChar + "idl");
            // Index 0 puts this directory before the user's include paths. It is therefore tried
            // right after the including file's own directory.
            options._includes.insertElementAt(idlDir, 0);
        }

        Vector filenames = new Vector();
        filenames.addElement(inputFilename);

        Result rc = preprocessToString(options, filenames, reader, topLevelFiles);

        ER._multipleMessagesPerLine = saveMRPL;

        return rc;
    }

    /**
     * The directory given here is the bootstrap stream's directory, which is where relative
     * #include names in the bootstrap text are resolved. The bootstrap stream's file name is
     * empty, so readFrom() writes no #line when control returns to it.
     */
    public IDLpp(String directory, InputStream bootstrap, OutputStream stream, IDLppOptions options, BufferReader reader, Vector topLevelFiles) {
        LineSeparator = System.getProperty("line.separator");
        LineSeparatorLength = LineSeparator.length();
        FirstLineSeparatorChar = (byte) LineSeparator.charAt(0);

        _options = options;
        ER = options._ER;
        Reader = reader;
        TopLevelIncludedFiles = topLevelFiles;

        // Compared with each stream's directory in fileSpecToPathNames(). A file in the working
        // directory is looked up by its bare relative name.
        CurrentWorkingDirectory = System.getProperty("user.dir");

        String idlDir = System.getProperty("vbroker.installDir");
        if (idlDir != null) {
            idlDir = idlDir + File.separatorChar + "idl";
            _sysInclLoc = Utils.canonicalize(idlDir);
        }

        try {
            // As for standard input in openFile(), -1 is passed as the stream length because the
            // bootstrap text is not a file.
            Input = new OpenStream(bootstrap, "", directory, -1);
            Out = NormalSink = new Sink(stream);
        } catch (IOException e) // major trouble, should never happen
        {
            // On this path Input and Out are never set, so a later execute() has no stream or sink
            // to work with.
            ER.internalError("unable to read from bootstrap stream");
        }
    }

    /**
     * Runs when a non-transient stream runs out. A functional macro call still waiting for its
     * closing parenthesis is reported and dropped, with the sink restored first. Mode,
     * substitution and pending newlines are reset so that nothing carries into the including file.
     * readFrom() then writes a #line to bring the output back in step.
     */
    private void EOFCleanup() throws IOException {
        if (Mode == GATHERING_MACRO_ARGS_MODE) {
            stopMacroArgs();
            error("MacroUse.EOF", CurrentMacro.name());
            CurrentMacro = null;
        }

        LastErrorCharLineNumber = -1;

        Mode = NORMAL_MODE;
        SubstituteMacros = true;
        PendingOutputNewlines = 0;
    }

    /**
     * Appends the line separator byte by byte, the way every writer here appends to Out.
     */
    private void _newLine() throws IOException {
        for (int i = 0; i < LineSeparatorLength; ++i)
            Out.Buf[(Out.I < Out.Len) ? Out.I++ : flushOutputAndNext()] = (byte) LineSeparator.charAt(i);
    }

    /**
     * Expands the builtin defined(x) into "0L" or "1L", a long literal that the
     * constant-expression parser can read. Arguments are gathered with substitution off, so
     * defined(FOO) tests the name FOO itself. A wrong argument count is reported and yields "0L".
     */
    private String builtinFunctionalMacro(String name, Vector args) {
        // assumes that name is a special macro
        if (name.equals("defined")) {
            if (args.size() != 1) {
                error("MacroUse.argNumberMismatch", "defined");
                return "0L";
            }

            String arg = (String) args.elementAt(0);

            if (MacroTable.get(arg) == null)
                return "0L";
            else
                return "1L";
        }

        ER.internalError("unknown builtin macro name " + name);

        return null;
    }

    /**
     * Builds the text for __LINE__, __FILE__, __DATE__ and __TIME__. The caller pushes the result
     * back as input, so it is scanned like any other text.
     */
    private String builtinSimpleMacro(String name) {
        // assumes that name is a special builtin macro

        if (name.equals("__LINE__"))
            return "" + Input.LineNumber;

        if (name.equals("__FILE__"))
            return "\"" + Input.FileName + "\"";

        if (name.equals("__DATE__"))
            return getDateAsLiteralString();

        if (name.equals("__TIME__"))
            return getTimeAsLiteralString();

        ER.internalError("unknown builtin macro name " + name);

        return null;
    }

    /**
     * Consumes one line separator if it is the next input. Callers use a false result, meaning end
     * of input or some other byte, to learn that the output needs a separator before the next
     * #line they write.
     */
    private boolean cleanupNewline() throws IOException // returns true iff one was scanned and eliminated
    {
        if (Input.Index == Input.Length) {
            if (reload() == false)
                return false;
        }

        if (startsLineSep(Input.Buffer[Input.Index])) {
            processNewline(false);
            return true;
        }

        return false;
    }

    // returns byte[] of reprocessed stuff; input must be terminated IMMEDIATELY by
    // a newline character
    private byte[] collectAndProcessUntilNewline(boolean substitute, String sentinel) throws IOException {
        // The sentinel ends the last token before the buffer runs out. createSimpleMacro() passes
        // a single space.
        String accum = gatherUntilNewline() + sentinel; // include the space so that last token is terminated

        // Empty only when both the line and the sentinel are empty.
        if (accum.length() == 0)
            return new byte[0];

        // Re-scans the gathered text through process() into OneLineSink. Input is replaced by a
        // stream over the text and OneLineInput marks it, so reload() stops at its end instead of
        // reading on into the real input. Both are restored afterwards, with Input back at the
        // unconsumed line separator.
        startLineGather();

        if (substitute == false)
            SubstituteMacros = false;

        OpenStream SavedInput = Input;

        Input = new OpenStream(accum.getBytes("8859_1"), Input, null);
        OpenStream SavedOneLineInput = OneLineInput;
        OneLineInput = Input;
        process();
        OneLineInput = SavedOneLineInput;
        Input = SavedInput;

        // Read before stopLineGather(). Reading empties OneLineSink, so the next one-line re-scan
        // starts with nothing left over.
        byte[] rc = Out.toByteArray();

        stopLineGather();

        // Resets substitution unconditionally, so it must not be called while SubstituteMacros was
        // already false for another reason.
        if (substitute == false)
            SubstituteMacros = true;

        return rc;
    }

    /**
     * Reads the formals into MacroArgs and then re-scans the body in READING_MACRO_BODY_MODE. In
     * that mode process() hands every identifier to outputIdentifierInMacroBody(), so the body is
     * not expanded now. Instead it is split into literal pieces and formal indexes. For "#define
     * ADD(a,b) a + b", a becomes formal 0, the trimmed text "+" becomes a literal, and b becomes
     * formal 1.
     */
    private void createFunctionalMacro(String name) throws IOException {
        gatherFormalArgs();

        CurrentMacro = new FunctionalMacro(name, Input.FileName, Input.LineNumber, MacroArgs.size(), false);
        Mode = READING_MACRO_BODY_MODE;

        // Whatever the re-scan left in OneLineSink after the last formal or '#' is returned here.
        // Any text left after trimming becomes the final literal piece of the body.
        String textBeforePound1 = stringCopyOfProcessedTextUntilNewline(true).trim();

        if (textBeforePound1.equals("") == false) {
            String emsg = CurrentMacro.addLiteralString(textBeforePound1);

            if (emsg != null)
                error(emsg);
        }

        // there will not be a pound before this because a newline terminates all macro bodies

        String emsg = CurrentMacro.finishDefinition();

        if (emsg != null)
            error(emsg);

        // Normal mode is restored before installing, so later input is scanned as ordinary text.
        Mode = NORMAL_MODE;

        installMacro(CurrentMacro, true);
    }

    /**
     * The stored value is the rest of the line as process() outputs it: each comment becomes a
     * space (unless comments are kept), each whitespace run becomes one space, and the trailing
     * sentinel space is added. The file and line are recorded for redefinition warnings.
     */
    private void createSimpleMacro(String name) throws IOException {
        byte[] value = collectAndProcessUntilNewline(false, " "); // macros in the value are substituted
        // when it is instantiated
        installMacro(new SimpleMacro(name, Input.FileName, Input.LineNumber, value), true);
    }

    /**
     * These helpers add a directive-specific prefix to the message key. They return the reporter's
     * answer, which callers use to decide whether to attach follow-up lines with ER.add.
     */
    private boolean directiveError(String baseMsgKey) {
        return ER.error("Comp.PP.Directive." + baseMsgKey, ER.setFile(Input.FileName), Input.LineNumber);
    }

    private boolean directiveError(String baseMsgKey, String arg1) {
        return ER.error("Comp.PP.Directive." + baseMsgKey, ER.setFile(Input.FileName), Input.LineNumber, arg1);
    }

    private boolean directiveWarn(String baseMsgKey) {
        return ER.warn("Comp.PP.Directive." + baseMsgKey, ER.setFile(Input.FileName), Input.LineNumber);
    }

    private boolean directiveWarn(String baseMsgKey, String arg1) {
        return ER.warn("Comp.PP.Directive." + baseMsgKey, ER.setFile(Input.FileName), Input.LineNumber, arg1);
    }

    /**
     * Reports a warning tied to two lines of the current file, such as a conditional left open and
     * the line where it began.
     */
    private boolean directiveWarn(String baseMsgKey, String baseMsgKeyOfArg2, long secondLineNumber) {
        return ER.warn2("Comp.PP.Directive." + baseMsgKey, ER.setFile(Input.FileName), Input.LineNumber,
                "Comp.PP.Directive." + baseMsgKeyOfArg2, ER.setFile(Input.FileName), secondLineNumber);
    }

    /**
     * Expects Input on a backslash. When the byte after it starts a line separator, the newline is
     * consumed and counted but not written at once. For example, "a \" then "b" across two lines
     * followed by a newline outputs "a b" with two newlines, so the total line count is kept.
     */
    private boolean eliminateLineContinuation() throws IOException {
        if (Input.advance() && startsLineSep(Input.Buffer[Input.Index])) {
            processNewline(true);
            return true;
        }

        return false;
    }

    /**
     * Same as the directive helpers, but with the general preprocessor prefix and the current file
     * and line.
     */
    private boolean error(String msgKey) {
        return ER.error("Comp.PP." + msgKey, ER.setFile(Input.FileName), Input.LineNumber);
    }

    private boolean error(String msgKey, String arg1) {
        return ER.error("Comp.PP." + msgKey, ER.setFile(Input.FileName), Input.LineNumber, arg1);
    }

    /**
     * Masks the byte to 0..255 before turning it into a quoted printable form for messages.
     */
    private String escChar(byte b) {
        return escChar((char) (b & 0xFF));
    }

    /**
     * Wraps the printable form of the character in single quotes, which is how a bad character is
     * named in messages.
     */
    private String escChar(char c) {
        return "'" + StringFunctions.ISOLatin1CharToPrintable(c, false) + "'";
    }

    public void execute() {
        // The four simple builtins must exist before the first line is scanned.
        initializeBuiltinMacros(); // builtin macros always there

        try {
            process();
        } catch (IOException e) {
            // A very deep saved include depth picks a message that also reports that depth. Any
            // other I/O failure gets the plain I/O error message.
            if (SavedInputDepth > 100)
                ER.fatal("Comp.IOErrorMaybeInputDepth", new Object[]{new Long(SavedInputDepth)});
            else
                ER.fatal("Comp.IOError");
        }
    }

    private int flushOutputAndNext() throws IOException {
        Out.flush();
        return Out.I++;
    }

    /**
     * Drops the first and last characters, which are the quotes or angle brackets; both forms are
     * resolved alike. An absolute name gives one candidate, and "-" gives null, meaning standard
     * input. Otherwise the name is looked up first in the including stream's directory and then in
     * each include path. For example, foo.idl included from /src with include paths [/inc] gives
     * /src/foo.idl and then /inc/foo.idl.
     */
    String[] fileSpecToPathNames(String s) {
        String filenameWithoutQuotes = Utils.canonicalize(s.substring(1, s.length() - 1));
        String[] pathNames;

        if ((new File(filenameWithoutQuotes)).isAbsolute()) {
            pathNames = new String[1];
            pathNames[0] = filenameWithoutQuotes;
        } else if (filenameWithoutQuotes.equals("-")) {
            pathNames = new String[1];
            pathNames[0] = null;
        } else {
            filenameWithoutQuotes = Utils.mapHyphenNames(filenameWithoutQuotes);
            pathNames = new String[IncludePaths.size() + 1];

            // When the including stream's directory is the working directory, the bare relative
            // name is used.
            if (Input.Directory.equals(CurrentWorkingDirectory))
                pathNames[0] = filenameWithoutQuotes;
            else
                pathNames[0] = (new File(Input.Directory, filenameWithoutQuotes)).getAbsolutePath();

            for (int i = 0; i < IncludePaths.size(); ++i)
                pathNames[i + 1] = (String) IncludePaths.elementAt(i) + File.separatorChar + filenameWithoutQuotes;
        }

        return pathNames;
    }

    /**
     * Takes the rest of the line, trimmed, and consumes its separator. This keeps the text after a
     * bad directive from being scanned as ordinary input.
     */
    private String gatherErrorText() throws IOException {
        String rc = gatherUntilNewline().trim();
        cleanupNewline();
        return rc;
    }

    /**
     * Expects Input on the '(' after the macro name and fills MacroArgs with the comma-separated
     * identifiers. An empty slot is warned about; in the middle it becomes "", at the end it is
     * dropped. So "(a,,b)" gives [a, "", b], "(a,)" gives [a], and "()" gives an empty list with
     * no warning.
     */
    private void gatherFormalArgs() throws IOException {
        MacroArgs.setSize(0);

        String currentFormalStr = null;
        boolean erroneousForm = false;
        boolean commaStreak = false;

        ++Input.Index; // skip the '('

        for (; ; ) {
            if (Input.Index == Input.Length && (reload() == false)) {
                directiveError("define.formals.EOF");
                return;
            }

            byte b = Input.Buffer[Input.Index];

            // A second identifier before the next comma is reported and ignored, so the first one
            // stays as the formal.
            if (IDLCharClass[b & 0xFF] == 1) { // identifier start
                String s = gatherIdentifier();

                if (currentFormalStr == null)
                    currentFormalStr = s;
                else
                    directiveError("define.formals.multiForm", s);

                commaStreak = false;
            } else if (IDLCharClass[b & 0xFF] == 0) { // whitespace
                // Whitespace between formals goes through the normal whitespace path, which writes
                // one space to the current sink.
                outputWhitespace(); // from input to output
            } else if (b == '\\') {
                if (eliminateLineContinuation() == false)
                    error("LonelyBackslash");
            } else if (b == ')') {
                if ((currentFormalStr == null) && commaStreak)
                    directiveWarn("define.formals.emptyArg");

                if (currentFormalStr != null) {
                    // A duplicate name is reported but still appended. Later lookups with indexOf
                    // find its first position.
                    if (MacroArgs.contains(currentFormalStr)) {
                        directiveError("define.formals.dupName", currentFormalStr);
                    }

                    MacroArgs.addElement(currentFormalStr);
                }

                ++Input.Index;

                return;
            } else if (b == ',') {
                if (currentFormalStr == null) {
                    directiveWarn("define.formals.emptyArg");
                    currentFormalStr = "";
                } else {
                    if (MacroArgs.contains(currentFormalStr)) {
                        directiveError("define.formals.dupName", currentFormalStr);
                    }
                }

                MacroArgs.addElement(currentFormalStr);

                currentFormalStr = null;
                commaStreak = true;
                ++Input.Index;
            } else if (startsLineSep(b)) {
                directiveError("define.formals.unterminated");
                return;
            } else {
                // Only the first bad character of a formal list is reported; later ones are
                // skipped without a message.
                if (erroneousForm == false) {
                    erroneousForm = true;
                    directiveError("define.formals.badChar", escChar(b));
                }

                ++Input.Index;
            }
        }
    }

    /**
     * Expects Input on an identifier-start byte. It collects identifier characters and digits,
     * joins them across backslash-newline continuations, and leaves the first other byte
     * unconsumed.
     */
    private String gatherIdentifier() throws IOException {
        StrBuf.setLength(0);
        StrBuf.append((char) (Input.Buffer[Input.Index] & 0xFF));
        ++Input.Index; // buffer has at least one more byte

        while ((Input.Index != Input.Length) || reload()) {
            byte b = Input.Buffer[Input.Index];

            if ((IDLCharClass[b & 0xFF] == 1) || (IDLCharClass[b & 0xFF] == 2)) { // identifier char or digit
                StrBuf.append((char) (b & 0xFF));
                ++Input.Index;
            } else if (b != '\\')
                break;
            else if (eliminateLineContinuation() == false) {
                error("LonelyBackslash");
                break; // kill the loop with error
            }
            // else eliminated line continuation, go around again
        }

        return StrBuf.toString();
    }

    /**
     * Returns the raw line text up to, but not including, its separator. Continuations are joined,
     * and a backslash that does not start one is kept. Comments stay in the text; they are removed
     * only if the caller re-scans it through process(). Input is left on the separator.
     */
    private String gatherUntilNewline() throws IOException {
        StrBuf.setLength(0);
        byte b;

        loop:
        for (; ; ) {
            if (Input.Index == Input.Length && reload() == false)
                break;

            switch (b = Input.Buffer[Input.Index]) {
                case '\\':
                    if (eliminateLineContinuation() == false)
                        StrBuf.append((char) (b & 0xFF));

                    break;

                default:
                    if (startsLineSep(b))
                        break loop;
                    else
                        StrBuf.append((char) (b & 0xFF));

                    ++Input.Index;
                    break;
            }
        }

        return StrBuf.toString();
    }

    /**
     * Builds the __DATE__ value as a quoted "Mmm dd yyyy" in the default locale. A leading zero in
     * the day is replaced by a space, so day 05 is shown as a space and 5 and keeps the same width
     * as a two-digit day.
     */
    private String getDateAsLiteralString() {
        String quote = "\"";
        DateFormat monthFormat = new SimpleDateFormat("MMM");
        DateFormat dayFormat = new SimpleDateFormat("dd");
        DateFormat yearFormat = new SimpleDateFormat("yyyy");
        Date today = new Date();

        String month = monthFormat.format(today);
        String day = dayFormat.format(today);
        String year = yearFormat.format(today);

        if (day.charAt(0) == '0')
            day = " " + day.charAt(1);

        return quote + month + " " + day + " " + year
                + quote;
    }

    /**
     * Gives the 24-hour wall-clock time, quoted, at the moment the macro is expanded.
     */
    private String getTimeAsLiteralString() {
        String quote = "\"";
        DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss"); // "12:10:56"

        return quote + dateFormat.format(new Date()) + quote;
    }

    /**
     * Called with Input just past a '#' at the start of a line. It skips whitespace and
     * continuations, reads the keyword and dispatches. Conditionals are handled even when output
     * is off, so that nesting stays correct. A '#' alone on a line is accepted, while any other
     * byte is reported and the rest of its line discarded.
     */
    private void handleDirective() throws IOException {
        byte b;

        for (; ; ) {
            if (Input.Index == Input.Length) {
                if (reload() == false)
                    return;
            }

            b = Input.Buffer[Input.Index];

            if (IDLCharClass[b & 0xFF] == 0) { // whitespace
                outputWhitespace();
                continue;
            }

            if (IDLCharClass[b & 0xFF] == 1) { // identifier start
                String s = gatherIdentifier();

                // #include and #line consume their own separator, because they must write #line
                // text after it. Every other directive leaves it for cleanupNewline() below.
                if (s.equals("include")) {
                    processIncludeDirective(); // takes care of its own newline
                    return;
                } else if (s.equals("define"))
                    processDefineDirective();
                else if (s.equals("if"))
                    processIfDirective();
                else if (s.equals("else"))
                    processElseDirective();
                else if (s.equals("endif"))
                    processEndIfDirective();
                else if (s.equals("ifdef"))
                    processIfDefDirective(false);
                else if (s.equals("ifndef"))
                    processIfDefDirective(true);
                else if (s.equals("undef"))
                    processUnDefDirective();
                else if (s.equals("line")) {
                    processLineDirective(); // takes care of its own newline
                    return;
                } else if (s.equals("elif"))
                    processElIfDirective();
                else if (s.equals("error"))
                    processErrorDirective();
                else if (s.equals("pragma"))
                    processPragmaDirective();
                else {
                    // An unknown keyword is reported and its whole line discarded, separator
                    // included, so the separator is not consumed twice.
                    directiveError("unknown", s);
                    gatherErrorText();
                    return;
                }

                cleanupNewline();

                return;
            }

            if (b != '\\')
                break;

            if (eliminateLineContinuation() == false) {
                directiveError("lonelyBackslash1");
                return;
            }
        }

        if (startsLineSep(b))
            cleanupNewline();
        else {
            directiveError("badPostScratchChar", escChar(b));
            gatherErrorText(); // so that the letters afterwards aren't processed
        }
    }

    /**
     * Called for a byte that no token rule accepts, and for a '#' in the wrong place. The byte is
     * still copied to the output, with a warning at most once per input line.
     */
    private void handleErrorChar(byte b) throws IOException {
        if ((b == '\r') && (FirstLineSeparatorChar != b)) {
            ++Input.Index; // stray carriage returns are dropped silently
        } else {
            if (Input.LineNumber != LastErrorCharLineNumber) {
                warn("BadChar", escChar(b));
                LastErrorCharLineNumber = Input.LineNumber;
            }

            Out.Buf[(Out.I < Out.Len) ? Out.I++ : flushOutputAndNext()] = b;
            ++Input.Index;
        }
    }

    /**
     * The four simple builtins are installed without the redefinition check. defined is only built
     * here; it is installed just while an #if or #elif expression is expanded, so elsewhere it is
     * an ordinary identifier.
     */
    private void initializeBuiltinMacros() {
        installMacro(new SimpleMacro("__DATE__"), false);
        installMacro(new SimpleMacro("__FILE__"), false);
        installMacro(new SimpleMacro("__LINE__"), false);
        installMacro(new SimpleMacro("__TIME__"), false);
        BuiltinDefinedMacro = new FunctionalMacro("defined", null, -1, 1, true);
    }

    // returns true for success, false for failure (which means that macro not installed)
    private boolean installMacro(Macro m, boolean reportOnOverwrite) {
        // When reporting is on, an existing builtin cannot be replaced and the result is false. An
        // identical definition is accepted silently. A different one draws a warning that points
        // to the earlier definition's line, naming its file if it differs, and is then replaced.
        // Reinstalling a macro after its expansion passes false and skips all of this.
        String name = m.name();

        if (reportOnOverwrite) {
            Macro curDefToOverwrite;

            if ((curDefToOverwrite = (Macro) MacroTable.get(name)) != null) {
                if (curDefToOverwrite.isBuiltin()) {
                    directiveError("define.builtin");
                    return false;
                } else if (curDefToOverwrite.equals(m))
                    return true;
                else {
                    if (directiveWarn("define.exists", name)) {
                        if (curDefToOverwrite.fileName().equals(Input.FileName))
                            ER.add("Comp.PP.Directive.define.exists1", new Object[]{
                                    new Long(curDefToOverwrite.lineNumber())
                            });
                        else
                            ER.add("Comp.PP.Directive.define.exists2", new Object[]{
                                    prepFilename(curDefToOverwrite.fileName()), new Long(curDefToOverwrite.lineNumber())
                            });
                    }
                }
            }
        }

        MacroTable.put(name, m);

        byte firstChar = (byte) name.charAt(0); // names must be at least one char long
        // Every install sets the first-byte flag, so that process() will gather and look up
        // identifiers starting with this byte.
        MacroHitTable[firstChar] = true;

        return true;
    }

    /**
     * Called at the ')' that closes a functional macro call. What remains in the argument sink is
     * the last argument. For example, "F(a, (b,c))" gives [a, "(b,c)"], "F()" gives no arguments,
     * and "F(,)" gives ["", ""].
     */
    private void invokeMacro() throws IOException {
        String lastArg = Out.toString().trim();

        stopMacroArgs();

        // An empty last argument is kept only when earlier commas produced arguments, so that
        // "F()" counts as zero arguments.
        if ((MacroArgs.size() > 0) || (lastArg.length() > 0))
            MacroArgs.addElement(lastArg);

        Mode = NORMAL_MODE;
        SubstituteMacros = true;

        // Substitution is turned back on before the result is pushed, so the pushed text is
        // scanned again and any macros in it are expanded.
        if (CurrentMacro.isBuiltin())
            pushTemporaryInput((builtinFunctionalMacro(CurrentMacro.name(), MacroArgs)).getBytes("8859_1"),
                    null); // builtin defined
        else {
            // remove name before expanding the instance, but reinstall it after
            // this prevents recursive expansion

            MacroTable.remove(CurrentMacro.name());

            // A count mismatch is reported, but the expansion still goes ahead with the arguments
            // that were given.
            if (MacroArgs.size() != CurrentMacro.numArgs())
                error("MacroUse.argNumberMismatch", CurrentMacro.name());

            pushTemporaryInput(CurrentMacro.value(MacroArgs), CurrentMacro);
        }

        CurrentMacro = null;
    }

    /**
     * Accepts only ASCII: a letter or underscore, then letters, digits or underscores. The empty
     * string is rejected.
     */
    private static boolean isLegalIdent(String s) {
        if (s.length() == 0)
            return false;

        char c = s.charAt(0);

        if (!(((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z')) || (c == '_')))
            return false;

        int n = s.length();

        for (int i = 1; i < n; ++i) {
            c = s.charAt(i);

            if (((c < 'a') || (c > 'z')) && ((c < 'A') || (c > 'Z')) && (c != '_') && ((c < '0') || (c > '9')))
                return false;
        }

        return true;
    }

    private static ByteArrayInputStream makeBootstrapStream(IDLppOptions options, String filename) {
        // Wraps one #include of the given name in the common bootstrap text.
        return makeBootstrapStreamWorker(options, "#include \"" + filename + "\"" + _lineSeparator);
    }

    /**
     * Emits one #include line per file, in order. A null list includes "-", which
     * fileSpecToPathNames() maps to standard input.
     */
    private static ByteArrayInputStream makeBootstrapStream(IDLppOptions options, Vector filenames) {
        SimpleStringBuffer work = new SimpleStringBuffer();

        if (filenames == null)
            work.append(("#include \"" + "-" + "\"" + _lineSeparator));
        else {
            for (int i = 0; i < filenames.size(); ++i) {
                work.append("#include \"");
                work.append((String) filenames.elementAt(i));
                work.append(("\"" + _lineSeparator));
            }
        }

        return makeBootstrapStreamWorker(options, work.toString());
    }

    private static ByteArrayInputStream makeBootstrapStreamWorker(IDLppOptions options, String inputText) {
        SimpleStringBuffer work = new SimpleStringBuffer();

        work.append(("#line " + Integer.MIN_VALUE + _lineSeparator));

        Vector incls = options._includes;
        int size = (incls == null) ? 0 : incls.size();

        for (int i = 0; i < size; ++i) {
            work.append("#pragma Mivotro IDLpp appendToIncludePaths \"");
            work.append((String) incls.elementAt(i));
            work.append(("\"" + _lineSeparator));
        }

        if (options._lineDirectives == false) {
            work.append("#pragma Mivotro IDLpp suppressLinePragmas" + _lineSeparator);
        }

        if (options._showInclusions) {
            work.append("#pragma Mivotro IDLpp showInclusions" + _lineSeparator);
        }

        if (options._retainComments) {
            work.append("#pragma Mivotro IDLpp retainComments" + _lineSeparator);
        }

        String name;
        String val;

        // Each define is wrapped in #ifdef, #undef and #endif before its #define, so a repeated
        // name replaces the earlier value without a redefinition warning. For example, "X=3"
        // produces "#define X 3", while a plain "X" produces "#define X " with no value after the
        // space.
        for (int i = 0; i < options._defines.size(); ++i) {
            if (options._defOrUndef.elementAt(i) == Boolean.TRUE) {
                name = (String) options._defines.elementAt(i);

                if (name.indexOf('=') != -1) {
                    val = name.substring(name.indexOf('=') + 1, name.length());
                    name = name.substring(0, name.indexOf('='));
                } else
                    val = "";

                work.append("#ifdef ");
                work.append(name);
                work.append(_lineSeparator + "#undef ");
                work.append(name);
                work.append(_lineSeparator + "#endif" + _lineSeparator + "#define ");
                work.append(name);
                work.append(" ");
                work.append(val);
                work.append(_lineSeparator);
            } else {
                name = (String) options._defines.elementAt(i);

                work.append("#ifdef ");
                work.append(name);
                work.append(_lineSeparator + "#undef ");
                work.append(name);
                work.append(_lineSeparator + "#endif" + _lineSeparator);
            }
        }

        work.append("#define __STD_IDL__ 1" + _lineSeparator);
        work.append("#define __MIVOTRO__ 1" + _lineSeparator);
        work.append("#define __MAJOR_VERSION__ 04" + _lineSeparator);
        work.append("#define __MINOR_VERSION__ 00" + _lineSeparator);
        work.append(inputText);

        try {
            return new ByteArrayInputStream(work.toString().getBytes("8859_1"));
        } catch (UnsupportedEncodingException e) {
            return null;
        } // will not happen since ISO8859_1 always supported
    }

    /**
     * A builtin simple macro pushes its generated text. A user simple macro with a non-empty value
     * is removed and its value pushed, so nested macros in it are expanded; with an empty value
     * the name simply disappears. A functional macro looks past whitespace and comments for '('.
     * If one is found, argument gathering starts; otherwise the name is written as plain text.
     */
    private void maybeInstantiateMacro(String name, Macro m) throws IOException {
        if (m.isSimple()) {
            if (m.isBuiltin())
                pushTemporaryInput(builtinSimpleMacro(name).getBytes("8859_1"), null); // builtin simple
            else {
                byte[] value = ((SimpleMacro) m).value();

                if (value.length > 0) {
                    // delete name before expanding the instance, but reinstall after
                    // this prevents recursive expansion

                    MacroTable.remove(m.name());
                    pushTemporaryInput(value, m);
                }
            }
        } else {
            CurrentMacro = (FunctionalMacro) m;

            byte c = outputOptionalWhitespaceOrComment(); // eliminates whitespace between macro name
            // and '('; keeps comments

            if ((Input.Index != Input.Length) && (Input.Buffer[Input.Index] == '(')) {
                ++Input.Index;
                ParenNestingLevel = 1;
                Mode = GATHERING_MACRO_ARGS_MODE;
                MacroArgs.setSize(0);
                SubstituteMacros = false;

                // A '/' or '\\' result means that byte was consumed without being a comment or a
                // continuation, so it is pushed back as input to be scanned again.
                if ((c == '/') || (c == '\\'))
                    pushBack(c);

                // The sink is switched after any pushback, so the flush done by
                // pushTemporaryInput() lands in the previous sink.
                startMacroArgs();
            } else {
                writeString(name);

                if ((c == '/') || (c == '\\'))
                    pushBack(c);
            }
        }
    }

    /**
     * Called after an included file is fully processed. Each conditional still open is warned
     * about, together with its keyword and opening line.
     */
    private void maybeWarnOfOpenConditionals(ConditionalInfo[] array) {
        if (array == null)
            return;

        for (int i = 0; i < array.length; ++i)
            directiveWarn("OpenConditional", array[i].Type, array[i].LineNumber);
    }

    /**
     * Writes a line end. With ShowAllLines and line directives on, it also writes "#line N", where
     * N is the input line number that processNewline() has just advanced, which is the number of
     * the line that follows.
     */
    private void newLine() throws IOException {
        _newLine();

        // with showAllLines, every output line is followed by a #line directive

        if (GenerateLineDirectives && ShowAllLines) {
            writeString("#line " + Input.LineNumber);
            _newLine();
        }

    }

    /**
     * A null path opens standard input under a localized name, and does not raise the depth. A
     * missing or unreadable file gives null, so the caller tries the next candidate. An opened
     * file raises InputDepth, and its parent directory becomes the base for its own relative
     * includes.
     */
    private OpenStream openFile(String pathName) throws IOException {
        if (pathName == null)
            return new OpenStream(System.in, ER.getMesg("Comp.Stdin"), CurrentWorkingDirectory, -1);
        else {
            File f = Reader.getFile(pathName);

            if (f.exists() == false || (f.canRead() == false))
                return null;
            else {
                InputStream is = Reader.getInputStream(f);
                ++InputDepth;
                String dir = (new File(f.getAbsolutePath())).getParent();

                return new OpenStream(is, pathName, dir, (int)f.length());
            }
        }
    }

    /**
     * Expects Input on a '/'. It returns false when the next byte is neither '*' nor '/'; by then
     * the slash is consumed and the caller must output it. Newlines inside a block comment go
     * through processNewline(), so line numbers and output lines stay in step. A line comment
     * stops before its separator and leaves it for the caller.
     */
    private boolean outputComment() throws IOException {
        // comments are copied to the output if RetainComments is set,
        // otherwise they are replaced by a single space

        long StartingLineNumber = Input.LineNumber;

        byte b;
        boolean multiLine;
        boolean starSeen;

        ++Input.Index;

        scan:
        for (; ; ) {
            if (Input.Index == Input.Length && (reload() == false) /* premature EOF */)
                return false;

            switch (b = Input.Buffer[Input.Index]) {
                case '*':
                    multiLine = true;
                    ++Input.Index;
                    break scan;

                case '/':
                    multiLine = false;
                    ++Input.Index;
                    break scan;

                case '\\':
                    if (eliminateLineContinuation())
                        break; // go around again

                    return false;

                default:
                    return false; // wasn't any kind of comment, so slash has already been consumed
            }
        }

        if (RetainComments) {
            Out.Buf[(Out.I < Out.Len) ? Out.I++ : flushOutputAndNext()] = '/';
            Out.Buf[(Out.I < Out.Len) ? Out.I++ : flushOutputAndNext()] = multiLine ? (byte) '*' : (byte) '/';
        } else
            Out.Buf[(Out.I < Out.Len) ? Out.I++ : flushOutputAndNext()] = ' ';

        starSeen = false;

        for (; ; ) {
            if (Input.Index == Input.Length && (reload() == false)) {
                // A block comment still open at end of input is warned about with its starting
                // line. A line comment may end at end of input without a message.
                if (multiLine)
                    warn("Comment.unterminated", "" + StartingLineNumber);

                return true; // return true in both cases, EOF allowed on either a C-style or
                // C++ style comment
            }

            b = Input.Buffer[Input.Index];

            if (startsLineSep(b)) {
                if (multiLine == false)
                    return true; // EOL ends C++ style comment
                else
                    processNewline(false);
            } else {
                switch (b) {
                    case '*':
                        starSeen = true;

                        if (RetainComments)
                            Out.Buf[(Out.I < Out.Len) ? Out.I++ : flushOutputAndNext()] = b;

                        ++Input.Index;
                        break;

                    case '/':
                        ++Input.Index;

                        if (multiLine && starSeen) {
                            if (RetainComments)
                                Out.Buf[(Out.I < Out.Len) ? Out.I++ : flushOutputAndNext()] = b;

                            return true;
                        } else {
                            if (RetainComments)
                                Out.Buf[(Out.I < Out.Len) ? Out.I++ : flushOutputAndNext()] = b;

                            starSeen = false;
                        }

                        break;

                    // A backslash-newline inside a comment is joined like anywhere else, so a
                    // retained comment loses that line break.
                    case '\\':
                        if (eliminateLineContinuation())
                            break; // go around again

                        if (RetainComments)
                            Out.Buf[(Out.I < Out.Len) ? Out.I++ : flushOutputAndNext()] = b;

                        starSeen = false;
                        break;

                    default:
                        if (RetainComments)
                            Out.Buf[(Out.I < Out.Len) ? Out.I++ : flushOutputAndNext()] = b;

                        ++Input.Index;
                        starSeen = false;
                        break;
                }
            }
        }
    }

    /**
     * Called after a '.' has been output. It copies the fraction digits and then an optional
     * exponent with sign and digits followed by an f/F or l/L suffix. Without an exponent a d/D
     * suffix is accepted instead. For example, "1.5e-3f" and "2.50d" pass through whole.
     */
    private void outputEndOfFixedOrFloatingPointLiteral() throws IOException {
        outputInteger(10);

        if (outputIfPresent('e', 'E')) // looking for the exponent
        {
            outputIfPresent('+', '-');
            outputInteger(10);

            if (outputIfPresent('f', 'F'))
                return;

            outputIfPresent('l', 'L');
        } else
            outputIfPresent('d', 'D'); // = decimal point NOT followed by exponent
    }

    /**
     * The fast path for an identifier whose first byte no macro begins with. It is copied byte by
     * byte without building a String, and continuations are joined as it goes.
     */
    private void outputIdentifier(byte b) throws IOException {
        Out.Buf[(Out.I < Out.Len) ? Out.I++ : flushOutputAndNext()] = b;
        ++Input.Index;

        while ((Input.Index != Input.Length) || reload()) {
            byte next = Input.Buffer[Input.Index];

            if ((IDLCharClass[next & 0xFF] == 1) || (IDLCharClass[next & 0xFF] == 2)) { // identifier char or digit
                Out.Buf[(Out.I < Out.Len) ? Out.I++ : flushOutputAndNext()] = next;
                ++Input.Index;
            } else if (next != '\\')
                break;
            else if (eliminateLineContinuation() == false) {
                error("LonelyBackslash");
                return; // kill the loop with error
            }
            // else go around again
        }
    }

    /**
     * In a macro body, a formal name closes the literal text gathered so far, which is trimmed and
     * added if not empty, and then adds the formal's index. Any other identifier stays in the sink
     * as literal text.
     */
    private void outputIdentifierInMacroBody(String s) throws IOException {
        if (MacroArgs.contains(s)) {
            String str = Out.toString().trim();

            if (str.equals("") == false) {
                String emsg = CurrentMacro.addLiteralString(str);

                if (emsg != null)
                    error(emsg);
            }

            CurrentMacro.addFormal(MacroArgs.indexOf(s));
        } else
            writeString(s);
    }

    private boolean outputIfPresent(char c) throws IOException {
        return outputIfPresent(c, c);
    }

    /**
     * Copies one byte when it equals either character. After consuming the last byte of the buffer
     * it reloads at once, so the next check sees fresh input.
     */
    private boolean outputIfPresent(char c, char C) throws IOException {
        if (Input.Index == Input.Length && (reload() == false))
            return false;

        if ((Input.Buffer[Input.Index] == c) || (Input.Buffer[Input.Index] == C)) {
            Out.Buf[(Out.I < Out.Len) ? Out.I++ : flushOutputAndNext()] = Input.Buffer[Input.Index++];

            if (Input.Index == Input.Length)
                reload(); // buffer soon over so reload

            return true;
        }

        return false;
    }

    /**
     * Copies digits valid for the base; base 16 also takes a-f and A-F. It continues across buffer
     * reloads and line continuations. Octal stops at 8 or 9 and leaves it, so in "019" the 9
     * becomes the start of a new literal and the output bytes still read 019.
     */
    private void outputInteger(int base) throws IOException {
        digits:
        for (; ; ) {
            if (base == 10) {
                while (Input.Index < Input.Length && (IDLCharClass[Input.Buffer[Input.Index] & 0xFF] == 2))
                    Out.Buf[(Out.I < Out.Len) ? Out.I++ : flushOutputAndNext()] = Input.Buffer[Input.Index++];
            } else if (base == 8) {
                byte b;

                while (Input.Index < Input.Length && (IDLCharClass[(b = Input.Buffer[Input.Index]) & 0xFF] == 2) && (b != '8') && (b != '9'))
                    Out.Buf[(Out.I < Out.Len) ? Out.I++ : flushOutputAndNext()] = Input.Buffer[Input.Index++];
            } else if (base == 16) {
                byte b;

                while ((Input.Index < Input.Length)
                        && ((IDLCharClass[(b = Input.Buffer[Input.Index]) & 0xFF] == 2) || ((b >= 'a') && (b <= 'f'))
                        || ((b >= 'A') && (b <= 'F'))))
                    Out.Buf[(Out.I < Out.Len) ? Out.I++ : flushOutputAndNext()] = Input.Buffer[Input.Index++];
            } else
                ER.internalError("unknown base for reading numeric literal");

            if (Input.Index == Input.Length) {
                if (reload()) {
                    continue;
                }
            } else if (Input.Buffer[Input.Index] == '\\') {
                if (eliminateLineContinuation()) {
                    continue;
                }
                error("LonelyBackslash");
            }

            break digits;
        }
    }

    /**
     * A leading '0' selects octal or hex; any other digit starts a decimal literal, which may
     * carry a fraction. Then optional u/U and l/L suffixes are copied.
     */
    private void outputNumericLiteral() throws IOException {
        byte b = Input.Buffer[Input.Index];
        boolean decimalPossible = false;

        if (b == '0') {
            Out.Buf[(Out.I < Out.Len) ? Out.I++ : flushOutputAndNext()] = '0';

            if (++Input.Index == Input.Length) {
                if (reload() == false)
                    return;
            }

            byte next = Input.Buffer[Input.Index];

            // "0.5" ends here after the '0'. process() then meets the '.' and processPeriod()
            // copies the fraction.
            if ((next >= '0') && (next <= '7'))
                outputInteger(8);
            else if ((next == 'x') || (next == 'X')) {
                ++Input.Index;
                // The hex marker is always written as lower-case x, so "0X1F" comes out as "0x1F".
                Out.Buf[(Out.I < Out.Len) ? Out.I++ : flushOutputAndNext()] = 'x';
                outputInteger(16);
            } else
                return; // fixed-point zero literal, or decimal point, or error
        } else {
            outputInteger(10);
            decimalPossible = true;
        }

        outputIfPresent('u', 'U');
        outputIfPresent('l', 'L');

        if (decimalPossible == false)
            return;

        if (outputIfPresent('.')) {
            // scan decimal-fractional part

            outputEndOfFixedOrFloatingPointLiteral();
        }
    }

    /**
     * Copies whitespace and comments up to the next meaningful byte. It returns 0 when that byte
     * is something else or input has ended, and '/' when a lone slash was consumed. It returns
     * '\\' when a backslash that does not start a continuation was met, either directly or at the
     * end of a whitespace run.
     */
    private byte outputOptionalWhitespaceOrComment() throws IOException {
        byte b;

        for (; ; ) {
            if ((Input.Index == Input.Length) && (reload() == false))
                return 0; // end of input
            else if (IDLCharClass[(b = Input.Buffer[Input.Index]) & 0xFF] == 0) { // whitespace
                if (outputWhitespace() == false) {
                    return '\\'; // so that caller doesn't treat a pure whitepace result as a real comment to be
                    // returned to the input later
                }
            } else if (b == '/') {
                if (outputComment() == false)
                    return '/';
            } else if (b == '\\') {
                if (eliminateLineContinuation())
                    continue; // go around again

                return '\\';
            } else
                return 0;
        }
    }

    /**
     * Expects Input on the opening quote. Escape pairs are copied as written, so \" and \\ and \n
     * pass through unchanged, and an escaped delimiter does not end the literal. A line end or end
     * of input before the closing quote is reported, and false is returned with the separator left
     * unconsumed.
     */
    private boolean outputStringOrCharacterLiteral(byte delimiter) throws IOException // returns true iff recognized as
    {
        // well formed string or char lit
        byte b;

        // A backslash is held back until the next byte is known, and only then written together
        // with that byte.
        boolean backSlashSeen = false;
        String literalType = (delimiter == '"' ? "StringLit" : "CharLit");

        Out.Buf[(Out.I < Out.Len) ? Out.I++ : flushOutputAndNext()] = Input.Buffer[Input.Index++];

        loop:
        for (; ; ) {
            if ((Input.Index == Input.Length) && (reload() == false)) {
                error(literalType + ".EOLN");
                return false;
            } else {
                b = Input.Buffer[Input.Index];

                if (b == delimiter) {
                    if (backSlashSeen) {
                        Out.Buf[(Out.I < Out.Len) ? Out.I++ : flushOutputAndNext()] = '\\';
                        Out.Buf[(Out.I < Out.Len) ? Out.I++ : flushOutputAndNext()] = delimiter;

                        backSlashSeen = false;
                        ++Input.Index;
                    } else // ends the literal
                    {
                        Out.Buf[(Out.I < Out.Len) ? Out.I++ : flushOutputAndNext()] = delimiter;
                        ++Input.Index;
                        break loop;
                    }
                } else if (b == '\\') {
                    Input.advance();

                    if (backSlashSeen) {
                        Out.Buf[(Out.I < Out.Len) ? Out.I++ : flushOutputAndNext()] = '\\';
                        Out.Buf[(Out.I < Out.Len) ? Out.I++ : flushOutputAndNext()] = '\\';
                        backSlashSeen = false;
                    } else
                        backSlashSeen = true;
                } else if (startsLineSep(b)) {
                    error(literalType + ".EOLN");
                    return false;
                } else {
                    if (backSlashSeen)
                        Out.Buf[(Out.I < Out.Len) ? Out.I++ : flushOutputAndNext()] = '\\';

                    backSlashSeen = false;
                    Out.Buf[(Out.I < Out.Len) ? Out.I++ : flushOutputAndNext()] = b;
                    ++Input.Index;
                }
            }
        }

        // now, we've seen an unescaped closing quote -- the closing quote has
        // already been output
        return true;
    }

    /**
     * Used after #else and #endif, where only whitespace and comments may follow. Any other text
     * is reported once and skipped byte by byte, and the line separator is consumed.
     */
    private void outputThruNewline() throws IOException {
        byte b;

        boolean DirectiveErrorReported = false;

        while ((Input.Index != Input.Length) || reload()) {
            b = Input.Buffer[Input.Index];

            if (IDLCharClass[b & 0xFF] == 0) { // whitespace
                outputWhitespace();
                continue;
            }

            if (b == '/') {
                if (outputComment())
                    continue;
            } else if (b == '\\') {
                if (eliminateLineContinuation())
                    continue; // go around again

                directiveError("lonelyBackslash2");

                return;
            }

            if (startsLineSep(b)) {
                processNewline(false);

                return;
            }

            if (DirectiveErrorReported == false) {
                DirectiveErrorReported = true;

                directiveError("extraText");
            }

            ++Input.Index;
        }
    }

    /**
     * Expects Input on a whitespace byte. It writes a single space for the whole run, joining
     * continuations, and returns false only when the run ends at a backslash that does not start a
     * continuation.
     */
    private boolean outputWhitespace() throws IOException {
        ++Input.Index;
        Out.Buf[(Out.I < Out.Len) ? Out.I++ : flushOutputAndNext()] = ' ';

        spaces:
        for (; ; ) {
            if ((Input.Index < Input.Length) && (IDLCharClass[Input.Buffer[Input.Index] & 0xFF] == 0)) {
                ++Input.Index;
                continue; // tight loop
            } else if (Input.Index != Input.Length) {
                if (Input.Buffer[Input.Index] == '\\') {
                    if (eliminateLineContinuation())
                        continue; // go around again

                    return false; // for the purpose of telling invoker of outputOptionalWhitespaceOr
                    // Comment()
                }
            } else if (reload()) {
                continue; // go around again
            }

            break spaces;
        }

        return true;
    }

    private String prepFilename(String name) {
        return StringFunctions.prepFilename(name);
    }

    /**
     * Runs one file into memory with no list of top-level includes and decodes the output bytes
     * with the platform default charset.
     */
    public static Result preprocess(IDLppOptions options, String inputFile, BufferReader reader) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(8 * 512);

        int status = preprocess(options, inputFile, baos, reader, null);
        return new Result(baos.toString(), status);
    }

    /**
     * Names the tool for the error reporter, runs one instance over the bootstrap stream, and
     * returns the reporter's summary as the status.
     */
    public static int preprocess(IDLppOptions options, String inputFile, OutputStream out, BufferReader reader, Vector topLevelFiles) {
        options._ER.setToolName("preprocessor");

        ByteArrayInputStream bs = makeBootstrapStream(options, inputFile);
        IDLpp iden = new IDLpp(System.getProperty("user.dir"), bs, out, options, reader, topLevelFiles);

        iden.execute();

        return options._ER.getSummary();
    }

    /**
     * Same as the single-file form, but the bootstrap stream includes each file of the list in
     * order.
     */
    public static int preprocess(IDLppOptions options, Vector inputFiles, OutputStream out, BufferReader reader, Vector topLevelFiles) {
        options._ER.setToolName("preprocessor");

        ByteArrayInputStream bs = makeBootstrapStream(options, inputFiles);
        IDLpp iden = new IDLpp(System.getProperty("user.dir"), bs, out, options, reader, topLevelFiles);

        iden.execute();

        return options._ER.getSummary();
    }

    /**
     * Collects the multi-file output in memory and pairs it with the status.
     */
    public static Result preprocessToString(IDLppOptions options, Vector inputFiles, BufferReader reader, Vector topLevelFiles) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(8 * 512);

        int status = preprocess(options, inputFiles, baos, reader, topLevelFiles);

        return new Result(baos.toString(), status);
    }

    /**
     * Main scanner. The outer loop starts each line, where a '#' after leading whitespace or
     * comments begins a directive. The inner loop handles the rest of the line until its separator
     * sends control back to the outer loop. It returns when reload() finds no more input.
     * Directive handling calls it again on a stream of its own, with Out set to the one-line sink.
     */
    private void process() throws IOException {
        byte b;

        lines:
        while ((Input.Index != Input.Length) || reload()) { // the loop where we spend most of our time
            b = Input.Buffer[Input.Index];

            if (IDLCharClass[b & 0xFF] == 0) { // whitespace
                outputWhitespace(); // from input to output
                continue;
            }

            // The leading slash was not a comment, so it is copied to the output and the following
            // byte is examined in its place.
            if (b == '/') {
                if (outputComment())
                    continue;

                // it wasn't a comment, so output the character now and go on with the next one

                Out.Buf[(Out.I < Out.Len) ? Out.I++ : flushOutputAndNext()] = '/';

                if (Input.Index == Input.Length)
                    break;

                b = Input.Buffer[Input.Index];
            } else {
                if (startsLineSep(b)) {
                    processNewline(false);
                    continue;
                }

                if (b == '\\') {
                    if (eliminateLineContinuation())
                        continue;

                    error("LonelyBackslash");
                }
            }

            // processPound(true) returns true only after a directive has been handled, and the
            // outer loop then starts on the next line. In a macro body it returns false and the
            // rest of the line is scanned.
            if ((b == '#') && processPound(true))
                continue; // process new directive line

            // rest of the line
            while ((Input.Index != Input.Length) || reload()) {
                byte next = Input.Buffer[Input.Index];

                if (IDLCharClass[next & 0xFF] == 0) { // whitespace
                    outputWhitespace();
                    continue;
                }

                if (IDLCharClass[next & 0xFF] == 3) { // copied through unchanged
                    Out.Buf[(Out.I < Out.Len) ? Out.I++ : flushOutputAndNext()] = next;
                    ++Input.Index;
                    continue;
                }

                if (next == '/') {
                    if (outputComment() == false)
                        Out.Buf[(Out.I < Out.Len) ? Out.I++ : flushOutputAndNext()] = '/';

                    continue;
                }

                if (IDLCharClass[next & 0xFF] == 1) { // identifier start
                    // Outside macro bodies, an identifier whose first byte no macro begins with
                    // takes the fast copy path.
                    if ((Mode != READING_MACRO_BODY_MODE) && (!MacroHitTable[next])) {
                        outputIdentifier(next);
                        continue;
                    }

                    String name = gatherIdentifier();

                    // An L immediately followed by a quote is the wide-literal prefix and is never
                    // looked up as a macro.
                    if (("L".equals(name))
                            && Input.Index < Input.Length && ((Input.Buffer[Input.Index] == '\'') || (Input.Buffer[Input.Index] == '\"'))) {
                        writeString("L");
                    } else if (SubstituteMacros == false)
                        writeString(name);
                    else {
                        Macro m;

                        if (Mode == READING_MACRO_BODY_MODE)
                            outputIdentifierInMacroBody(name);
                        else if ((m = (Macro) MacroTable.get(name)) != null)
                            maybeInstantiateMacro(name, m);
                        else
                            writeString(name);
                    }
                    continue;
                }

                if (startsLineSep(next)) {
                    processNewline(false);
                    continue lines;
                }

                if (IDLCharClass[next & 0xFF] == 5) { // punctuation handled here
                    switch (next) {
                        case ',':
                            // Only a comma at nesting level 1 separates arguments. Commas inside
                            // nested parentheses stay part of the argument text.
                            if ((Mode == GATHERING_MACRO_ARGS_MODE) && (ParenNestingLevel == 1))
                                MacroArgs.addElement(Out.toString().trim());
                            else
                                Out.Buf[(Out.I < Out.Len) ? Out.I++ : flushOutputAndNext()] = next;

                            ++Input.Index;
                            break;

                        case '(':
                            if (Mode == GATHERING_MACRO_ARGS_MODE) {
                                ++ParenNestingLevel;
                            }

                            Out.Buf[(Out.I < Out.Len) ? Out.I++ : flushOutputAndNext()] = next;

                            ++Input.Index;
                            break;

                        case ')':
                            ++Input.Index;

                            // The post-decrement closes the call at the ')' that matches the
                            // opening one. That ')' is not copied; inner ones are.
                            if ((Mode == GATHERING_MACRO_ARGS_MODE) && ((ParenNestingLevel--) == 1))
                                invokeMacro();
                            else
                                Out.Buf[(Out.I < Out.Len) ? Out.I++ : flushOutputAndNext()] = next;

                            break;

                        case '"':
                            outputStringOrCharacterLiteral(next);
                            break;

                        case '\'':
                            outputStringOrCharacterLiteral(next);
                            break;

                        case '.':
                            processPeriod();
                            break;

                        case '\\':
                            if (eliminateLineContinuation() == false)
                                error("LonelyBackslash");

                            break;

                        // A '#' in the middle of a line is allowed only in a macro body. Anywhere
                        // else processPound() reports it.
                        case '#':
                            processPound(false);
                            break;

                        default:
                            ER.internalError("unhandled OTHER class for character " + escChar(next));
                            break;
                    }

                    continue;
                }

                if (IDLCharClass[next & 0xFF] == 2) { // digit
                    outputNumericLiteral();
                    continue;
                }

                // Any byte that no rule above accepted goes through the bad-character handling.
                handleErrorChar(next);
            }

            break;
        }

        // The end-of-input reset is skipped for transient streams, so reaching their end leaves
        // Mode, substitution and pending newlines as they were.
        if (Input.isTransient() == false)
            EOFCleanup();
    }

    /**
     * Skipped entirely in an inactive branch. A '(' right after the name, with no space, makes a
     * functional macro; anything else makes a simple one. So "#define F (x)" defines a simple
     * macro whose value is "(x)". A name at the very end of input gets an empty value.
     */
    private void processDefineDirective() throws IOException {
        if (GenerateOutput == false) {
            gatherErrorText();
            return;
        }

        byte b = outputOptionalWhitespaceOrComment();

        // A slash that is not a comment cannot begin a macro name, so the whole line is reported
        // as malformed.
        if (b == '/') {
            directiveError("define.malformed", "/" + gatherUntilNewline().trim());
            cleanupNewline();
            return;
        }
        if (b == '\\') {
            directiveError("lonelyBackslash2");
            gatherErrorText();
            return;
        }

        if (Input.Index == Input.Length && (reload() == false)) {
            directiveError("define.empty");
            return;
        }

        if (IDLCharClass[Input.Buffer[Input.Index] & 0xFF] == 1) { // identifier start
            String name = gatherIdentifier();

            if (Input.Index == Input.Length)
                installMacro(new SimpleMacro(name, Input.FileName, Input.LineNumber, "".getBytes("8859_1")), true);
            else if (Input.Buffer[Input.Index] == '(')
                createFunctionalMacro(name);
            else
                createSimpleMacro(name);
        } else {
            directiveError("define.malformedIdent");
            gatherErrorText();
        }
    }

    // conditional status values: 0 = no branch taken yet, 2 = current branch taken,
    // 1 = a branch was taken earlier
    private void processElIfDirective() throws IOException {
        // Re-evaluates only if no earlier branch was taken. A taken branch moves to 1 and later
        // ones are skipped without evaluating their expressions. For "#if 0", "#elif 1", "#elif
        // 1", the first #elif sets 2, the second sets 1 and skips its text.
        if (Input.conditionalStackEmpty()) {
            directiveError("elif.unmatched");
            gatherErrorText();
            return;
        }

        // defined is installed only while the expression is expanded and is removed again below.
        installMacro(BuiltinDefinedMacro, false); // allow "defined" to
        // be used in #elif

        ConditionalInfo ci = Input.conditionalStackPop();
        byte status = ci.Status;

        if (status == 0) {
            String expr = stringCopyOfProcessedTextUntilNewline(true).trim();

            if (ConstParser.eval(ER, expr, Input.FileName, Input.LineNumber))
                status = 2;

            cleanupNewline();
        } else if (status == 2) {
            status = 1;
            gatherErrorText();
        } else
            gatherErrorText();

        updateConditionalStack(ci, status);

        MacroTable.remove("defined");
    }

    /**
     * Moves status 0 to 2 and 2 to 1, and leaves 1 as it is. The finally block checks and consumes
     * the rest of the line even when there is no matching #if.
     */
    private void processElseDirective() throws IOException {
        try {
            if (Input.conditionalStackEmpty()) {
                directiveError("else.unmatched");
                return;
            }

            ConditionalInfo ci = Input.conditionalStackPop();
            byte status = ci.Status;

            if (status == 0)
                status = 2;
            else if (status == 2)
                status = 1;

            updateConditionalStack(ci, status);
        } finally {
            outputThruNewline();
        }
    }

    /**
     * After the pop, output resumes only if no conditional is left open or the enclosing one is in
     * its taken branch. The finally block still checks the rest of the line when there is no
     * matching conditional.
     */
    private void processEndIfDirective() throws IOException {
        try {
            if (Input.conditionalStackEmpty()) {
                directiveWarn("endif.unmatched");
                return;
            }

            Input.conditionalStackPop();

            if (Input.conditionalStackEmpty() || (Input.conditionalStackPeek() == 2))
                startGeneratingOutput();
            else
                stopGeneratingOutput();
        } finally {
            outputThruNewline();
        }
    }

    /**
     * Reads the text with no macro substitution. In active code it only produces a warning
     * carrying that text, and preprocessing continues.
     */
    private void processErrorDirective() throws IOException {
        String info = stringCopyOfProcessedTextUntilNewline(false);

        if (GenerateOutput == false)
            return;

        directiveWarn("error", info);
    }

    /**
     * An empty or malformed name is reported and treated as undefined. Negation then applies, so
     * an empty #ifndef takes its branch. Every form pushes a conditional, even in inactive code,
     * so the later #endif finds its match.
     */
    private void processIfDefDirective(boolean negate) throws IOException {
        String name = stringCopyOfProcessedTextUntilNewline(false).trim();

        boolean defined = false;

        if (name.length() == 0) {
            if (directiveError("ifdef.empty"))
                ER.add("Comp.PP.Directive.conditional.assumedFalse");
        } else if (isLegalIdent(name) == false) {
            if (directiveError("ifdef.malformedIdent", name))
                ER.add("Comp.PP.Directive.conditional.assumedFalse");
        } else
            defined = (MacroTable.get(name) != null);

        if (negate)
            defined = !defined;

        updateConditionalStack(negate ? "ifndef" : "ifdef", defined ? (byte) 2 : (byte) 0);
    }

    /**
     * The finally block consumes the separator and removes defined even when evaluation throws.
     */
    private void processIfDirective() throws IOException {
        byte status;
        String expr;

        installMacro(BuiltinDefinedMacro, false); // allow "defined"
        // to be used in #if

        try {
            expr = stringCopyOfProcessedTextUntilNewline(true).trim();

            if (ConstParser.eval(ER, expr, Input.FileName, Input.LineNumber))
                status = 2;
            else
                status = 0;

            updateConditionalStack("if", status);
        } finally {
            cleanupNewline();
            MacroTable.remove("defined");
        }
    }

    private void processIncludeDirective() throws IOException {
        String included = stringCopyOfProcessedTextUntilNewline(true).trim();
        boolean cleanupDone = false;

        try {
            if (GenerateOutput == false)
                return;

            int len = included.length();

            if (len == 0) {
                directiveError("include.empty");
                return;
            }

            if (len < 3) {
                directiveError("include.malformed", included);
                return;
            }

            if (included.charAt(0) == '"') {
                if (included.charAt(len - 1) != '"') {
                    directiveError("include.unterminatedString", included.substring(1));
                    return;
                }
            } else if (included.charAt(0) == '<') {
                if (included.charAt(len - 1) != '>') {
                    directiveError("include.unterminatedString", included.substring(1));
                    return;
                }
            } else {
                directiveError("include.malformed", included);
                return;
            }

            String pathNames[] = fileSpecToPathNames(included);

            if (pathNames.length == 0) {
                directiveWarn("include.noDirs"); // effectively inactivates #include
                // directive
                return;
            }

            // found file ?
            for (int i = 0; i < pathNames.length; ++i) {
                OpenStream os;

                if ((os = openFile(pathNames[i])) != null) {
                    if (NotifyInclusions)
                        System.out.println("including \"" + (pathNames[i] == null ? "-" : pathNames[i]) + "\"");

                    // Depth 2 means the file was opened from a top-level input file. The bootstrap
                    // opens a.idl at depth 1, and an #include in a.idl raises it to 2, so only
                    // that name is recorded.
                    if (InputDepth == 2 && TopLevelIncludedFiles != null) {
                        TopLevelIncludedFiles.addElement(included.substring(1, len - 1));
                    }

                    // False means the directive was the last text of its input. A separator is
                    // then written first, so the #line starts on a line of its own.
                    boolean lineAfterThisNeedsLeadingNewline = (cleanupNewline() == false);
                    cleanupDone = true;

                    if (GenerateLineDirectives) {
                        if (lineAfterThisNeedsLeadingNewline)
                            writeString(LineSeparator);

                        writeString("#line 1 \"" + (pathNames[i] == null ? "-" : pathNames[i]) + "\"" + LineSeparator);
                    }

                    readFrom(os);
                    return;
                }
            }

            if (directiveError("include.cantopen", prepFilename(pathNames[0]))) {
                boolean sysInclReported = false;

                // In the list of other candidates, one candidate located directly in the system
                // idl directory is left out.
                for (int i = 1; i < pathNames.length; ++i) {
                    if (_sysInclLoc != null && sysInclReported == false) {
                        File dir = new File(pathNames[i]);

                        if (dir.getParent() != null && dir.getParent().equals(_sysInclLoc)) {
                            sysInclReported = true;
                            continue;
                        }
                    }

                    ER.add("Comp.PP.Directive.include.orthisone", new Object[]{
                            pathNames[i]
                    });
                }
            }

            return;
        } finally {
            // Consumes the separator on every early return; once a file has been opened, it has
            // already been consumed.
            if (cleanupDone == false)
                cleanupNewline();
        }
    }

    private void processLineDirective() throws IOException {
        String lineInfo = stringCopyOfProcessedTextUntilNewline(true).trim();

        if (GenerateOutput == false)
            return;

        boolean cleanupDone = false;
        boolean inputLineNumberModified = false;
        boolean inputFileNameModified = false;
        long newLineNumber = Input.LineNumber; // default
        String newSystemFilename = Input.FileName; // default

        try {
            String s = "";
            int i;

            if (lineInfo.length() == 0) {
                directiveError("line.empty");
                return;
            }

            i = 0;

            // A leading minus is kept as part of the number, so the bootstrap's own #line parses
            // as a negative value.
            if (lineInfo.charAt(0) == '-') {
                s = "-";
                i = 1;
            }

            for (; i < lineInfo.length(); ++i) {
                char c = lineInfo.charAt(i);

                if ((c < '0') || (c > '9'))
                    break;

                s += c;
            }

            if (s.equals("") || s.equals("-")) // no leading digits found
            {
                directiveError("line.malformed");
                return;
            }

            newLineNumber = Long.parseLong(s);
            inputLineNumberModified = (newLineNumber != Input.LineNumber);

            String restOfLine = lineInfo.substring(s.length()).trim();

            if (restOfLine.length() > 0) {
                if (restOfLine.charAt(0) != '"') {
                    directiveError("line.malformed2");
                    return;
                }

                if (restOfLine.charAt(restOfLine.length() - 1) != '"') {
                    directiveError("line.unterminatedString", restOfLine);
                    return;
                }

                // now I know its of the form "string"

                newSystemFilename = restOfLine.substring(1, restOfLine.length() - 1); // drop quotes
                inputFileNameModified = !(Input.FileName.equals(newSystemFilename));
            }

            boolean lineAfterThisNeedsLeadingNewline = (cleanupNewline() == false);
            cleanupDone = true;

            // A number of zero or below still updates the stream in the finally block, but writes
            // no #line.
            if (RetainLineDirectives && newLineNumber > 0) {
                if (inputLineNumberModified || inputFileNameModified) {
                    if (lineAfterThisNeedsLeadingNewline)
                        writeString(LineSeparator);

                    writeString("#line " + newLineNumber);

                    if (inputFileNameModified)
                        writeString(" \"" + newSystemFilename + "\"");

                    writeString(LineSeparator);

                    // the line separator has just been written, so the next line
                    // does not need a leading newline

                    Input.EndedWithLineSep = true;
                }
            }

            return;
        } finally {
            if (cleanupDone == false)
                cleanupNewline();

            if (inputLineNumberModified)
                Input.LineNumber = newLineNumber;

            if (inputFileNameModified)
                Input.FileName = newSystemFilename;
        }
    }

    /**
     * Consumes one line end. With a separator of LF or CR LF, each of CR LF, a lone LF and a lone
     * CR counts as exactly one. It raises the line number and the pending count, but writes the
     * newline only for the real sink with output on and no continuation.
     */
    private void processNewline(boolean indicatedByContinuation) throws IOException {
        int i = 0;
        byte b = Input.Buffer[Input.Index];

        if (b == FirstLineSeparatorChar) {
            ++Input.Index;
            i = 1;
        } else if (b == '\r') // a lone carriage return also ends a line
        {
            ++Input.Index;
        }

        for (; (i < LineSeparatorLength) && ((Input.Index != Input.Length) || (reload())); ++i) {
            if (Input.Buffer[Input.Index] == LineSeparator.charAt(i))
                ++Input.Index;
        }

        // Marks that the stream ended right after a line separator. readFrom() reads this to
        // decide whether a separator must come before its #line.
        if (Input.Index == Input.Length) {
            if (reload() == false)
                Input.EndedWithLineSep = true;
        }

        ++Input.LineNumber;
        ++PendingOutputNewlines;

        if (GenerateOutput && (indicatedByContinuation == false) && (Out == NormalSink))
            processPendingNewlines();
    }

    /**
     * Writes every pending newline. Starting output again this way makes skipped conditional lines
     * show up as blank lines.
     */
    private void processPendingNewlines() throws IOException {
        while (PendingOutputNewlines > 0) {
            --PendingOutputNewlines;
            newLine();
        }
    }

    /**
     * Copies the '.', and when a digit follows, the rest of a fixed or floating-point literal.
     * Otherwise the period stands alone.
     */
    private void processPeriod() throws IOException {
        byte b;
        Out.Buf[(Out.I < Out.Len) ? Out.I++ : flushOutputAndNext()] = '.';
        ++Input.Index;

        period:
        for (; ; ) {
            if ((Input.Index == Input.Length) && (reload() == false))
                break;

            switch (b = Input.Buffer[Input.Index]) {
                case '\\':
                    if (eliminateLineContinuation()) {
                        break; // go around again
                    }
                    error("LonelyBackslash");
                    break period;

                default:
                    if (IDLCharClass[b & 0xFF] == 2) { // digit
                        outputEndOfFixedOrFloatingPointLiteral();
                    }
                    break period;
            }
        }
    }

    /**
     * Consumes the '#'. In a macro body, the text gathered so far becomes a literal and
     * CurrentMacro handles the pound. At the start of a line it runs a directive and returns true.
     * Anywhere else it reports the '#' as a bad character.
     */
    private boolean processPound(boolean startOfLine) throws IOException {
        ++Input.Index;

        if (Mode == READING_MACRO_BODY_MODE) {
            String emsg;
            String str = Out.toString().trim();

            if (str.equals("") == false) {
                emsg = CurrentMacro.addLiteralString(str);

                if (emsg != null)
                    error(emsg);
            }

            if ((emsg = CurrentMacro.processPound()) != null)
                error(emsg);

            return false;
        } else if (startOfLine) {
            handleDirective();
            return true;
        } else {
            // it's an error currently to have any # char not on the left
            // margin or in a macro body

            handleErrorChar((byte) '#');
            return false;
        }
    }

    private void processPragmaDirective() throws IOException {
        String s = stringCopyOfProcessedTextUntilNewline(false);
        String t = s.trim();

        if (GenerateOutput == false)
            return;

        if (t.startsWith("Mivotro ") == false)
            writeString("#pragma " + s);
        else {
            t = t.substring("Mivotro ".length(), t.length()).trim();

            if (t.startsWith("IDLpp ") == false) {
                if (t.equals("IDLpp"))
                    directiveWarn("pragma.empty");
                else
                    writeString("#pragma " + s);
            } else {
                String option = t.substring("IDLpp ".length(), t.length()).trim();

                // options are case-sensitive, even if parameters are not

                if ((option.length() > 0) && (option.charAt(0) >= 'a') && (option.charAt(0) <= 'z')) {
                    if (option.equals("suppressLinePragmas"))
                        GenerateLineDirectives = false;
                    else if (option.equals("nosuppressLinePragmas"))
                        GenerateLineDirectives = true;
                    else if (option.equals("showInclusions"))
                        NotifyInclusions = true;
                    else if (option.equals("noshowInclusions"))
                        NotifyInclusions = false;
                    else if (option.equals("retainComments"))
                        RetainComments = true;
                    else if (option.equals("noretainComments"))
                        RetainComments = false;
                    else if (option.equals("retainLineDirective") || option.equals("retainLineDirectives"))
                        RetainLineDirectives = true;
                    else if (option.equals("noretainLineDirectives"))
                        RetainLineDirectives = false;
                    else if (option.equals("showAllLines"))
                        ShowAllLines = true;
                    else if (option.equals("noshowAllLines"))
                        ShowAllLines = false;
                    else if (option.equals("clearIncludePaths"))
                        IncludePaths.removeAllElements();
                    else if (option.startsWith("appendToIncludePaths ")) {
                        // 21 is the length of "appendToIncludePaths " including its trailing
                        // space. The argument must be a quoted directory of at least one
                        // character.
                        String arg = option.substring(21, option.length()).trim();

                        if (arg.length() == 0)
                            directiveError("pragma.missingDirectory");

                        if ((arg.length() < 3) || (arg.charAt(0) != '"') || (arg.charAt(arg.length() - 1) != '"'))
                            directiveError("pragma.malformedDirectory");
                        else {
                            String pathName = arg.substring(1, arg.length() - 1);
                            IncludePaths.addElement(pathName);
                        }
                    } else
                        directiveError("pragma.unrecognized", option);
                } else
                    directiveError("pragma.unrecognized", option);
            }
        }
    }

    /**
     * Reads the name without substitution and acts only in active code. An unknown name draws a
     * warning, and a builtin cannot be removed. The first-byte hit flag stays set after removal.
     */
    private void processUnDefDirective() throws IOException {
        String name = stringCopyOfProcessedTextUntilNewline(false).trim();

        if (GenerateOutput == false)
            return;

        if (name.length() == 0) {
            directiveError("undef.empty");
            return;
        }

        if (isLegalIdent(name) == false) {
            directiveError("undef.malformedIdent", name);
            return;
        }

        Macro m = (Macro) MacroTable.get(name);

        if (m == null) {
            directiveWarn("undef.pointless", name);
            return;
        }

        if (m.isBuiltin())
            directiveWarn("undef.builtin");
        else
            MacroTable.remove(name);
    }

    /**
     * Makes one byte the next input again by pushing it as a one-byte stream.
     */
    private void pushBack(byte b) throws IOException {
        pushTemporaryInput(new byte[]{b}, null);
    }

    /**
     * Flushing first moves a temporary sink's buffered bytes into its backing stream, which is why
     * Sink.toString() checks that stream's size. A non-null macro marks the stream so that
     * reload() reinstalls the macro when the stream ends.
     */
    private void pushTemporaryInput(byte[] array, Macro currentMacroBeingExpanded) throws IOException {
        Out.flush();
        Input = new OpenStream(array, Input, currentMacroBeingExpanded);
    }

    private void readFrom(OpenStream os) throws IOException {
        OpenStream saveInput = Input;

        Input = os;

        try {
            Out.flush();
            SavedInputDepth = InputDepth;
            process();

            maybeWarnOfOpenConditionals(Input.openConditionals());
            SavedInputDepth = -1;
        } finally {
            Input.finished();
            --InputDepth;

            // latch the flag because Input is replaced below
            boolean EndedWithLineSeparatorFlag = !Input.EndedWithLineSep;
            Input = saveInput;

            if (GenerateLineDirectives && (Input.FileName.equals("") == false)) {
                if (EndedWithLineSeparatorFlag)
                    writeString(LineSeparator);

                writeString("#line " + Long.toString(Input.LineNumber) + " \"" + Input.FileName + "\"" + LineSeparator);
                Input.EndedWithLineSep = true;
            }
        }
    }

    /**
     * On the normal path it flushes, then asks the current stream for more bytes. When the stream
     * is used up, it reinstalls the macro the stream carried and returns to the previous stream.
     * File streams are built with no previous stream, so reload() reports false at the end of each
     * file, and readFrom() then restores the includer.
     */
    private boolean reload() throws IOException {
        // While output is going to OneLineSink, reload never moves on to another stream, except
        // back from a finished macro expansion to the rest of the line it was used in. A one-line
        // reprocess therefore stops at the end of its own bytes instead of running on into the
        // real input.
        if (Out == OneLineSink) {
            if (Input.reload())
                ER.internalError("shouldn't be able to reload when collecting output in OneLineSink.");

            if (Input != OneLineInput && Input.PreviousStream != null) {
                if (Input.Macro != null)
                    installMacro(Input.Macro, false);
                Input = Input.PreviousStream;
                return Input.Index < Input.Length ? true : reload();
            }
            return false;
        }

        Out.flush();

        if (Input.reload())
            return Input.Index < Input.Length ? true : reload();
        else if (Input.PreviousStream != null) {
            if (Input.Macro != null)
                installMacro(Input.Macro, false);

            Input = Input.PreviousStream;

            return Input.Index < Input.Length ? true : reload();
        } else {
            return false;
        }
    }

    /**
     * Throws away anything buffered while output was off, lifts Ignore, and writes the pending
     * newlines.
     */
    private void startGeneratingOutput() throws IOException {
        if (GenerateOutput == false) {
            Out.reset();
            Out.Ignore = false;
            GenerateOutput = true;
            processPendingNewlines();
        }
    }

    /**
     * Sends output to the one-line sink; stopLineGather() returns it to the real sink.
     */
    private void startLineGather() {
        Out = OneLineSink;
    }

    /**
     * Saves the current sink in PreviousSink so stopMacroArgs() can bring it back. Only one level
     * is kept, so gathering cannot nest.
     */
    private void startMacroArgs() {
        PreviousSink = Out;
        Out = MacroArgSink;
    }

    /**
     * Carriage return and line feed always count as line starts, together with whatever byte
     * begins the platform separator.
     */
    private boolean startsLineSep(byte b) {
        return (b == FirstLineSeparatorChar) || (b == '\n') || (b == '\r');
    }

    /**
     * Writes pending newlines and flushes what is buffered while output is still on, then sets
     * Ignore so that later text is dropped.
     */
    private void stopGeneratingOutput() throws IOException {
        if (GenerateOutput) {
            processPendingNewlines();

            Out.flush();
            Out.Ignore = true;
            GenerateOutput = false;
        }
    }

    private void stopLineGather() {
        Out = NormalSink;
    }

    private void stopMacroArgs() {
        Out = PreviousSink;
    }

    /**
     * Like collectAndProcessUntilNewline(), but it adds no sentinel and returns the result as a
     * String. An empty line is returned at once without a re-scan. Input is left on the separator
     * for the caller to consume.
     */
    private String stringCopyOfProcessedTextUntilNewline(boolean substitute) throws IOException {
        // returns text until newline with backslashed newlines removed
        String line = gatherUntilNewline();

        if (line.length() == 0)
            return line;

        startLineGather();

        if (substitute == false)
            SubstituteMacros = false;

        OpenStream SavedInput = Input;

        Input = new OpenStream(line.getBytes("8859_1"), Input, null);
        OpenStream SavedOneLineInput = OneLineInput;
        OneLineInput = Input;
        process();
        OneLineInput = SavedOneLineInput;
        Input = SavedInput;

        String rc = Out.toString();

        stopLineGather();

        if (substitute == false)
            SubstituteMacros = true;

        return rc;
    }

    /**
     * The boolean returned by the stream's conditional stack decides whether output runs or stops
     * after the change.
     */
    private void updateConditionalStack(ConditionalInfo ci, byte newTruthStatus) throws IOException {
        if (Input.updateConditionalStack(ci, newTruthStatus))
            startGeneratingOutput();
        else
            stopGeneratingOutput();
    }

    /**
     * Opens a new conditional with the given keyword; the result switches output in the same way.
     */
    private void updateConditionalStack(String keyword, byte newTruthStatus) throws IOException {
        if (Input.updateConditionalStack(keyword, newTruthStatus))
            startGeneratingOutput();
        else
            stopGeneratingOutput();
    }

    /**
     * Warnings with the general preprocessor prefix at the current file and line.
     */
    private boolean warn(String msgKey) {
        return ER.warn("Comp.PP." + msgKey, ER.setFile(Input.FileName), Input.LineNumber);
    }

    private boolean warn(String msgKey, String arg1) {
        return ER.warn("Comp.PP." + msgKey, ER.setFile(Input.FileName), Input.LineNumber, arg1);
    }

    private boolean warn(String msgKey, String otherMsgKey, long secondLineNumber) {
        return ER.warn2("Comp.PP." + msgKey, ER.setFile(Input.FileName), Input.LineNumber, "Comp.PP." + otherMsgKey,
                ER.setFile(Input.FileName), secondLineNumber);
    }

    /**
     * Each char is cast to a byte, which keeps text intact for chars 0..255, the range ISO-8859-1
     * decoding produces.
     */
    private void writeString(String s) throws IOException {
        for (int i = 0; i < s.length(); ++i)
            Out.Buf[(Out.I < Out.Len) ? Out.I++ : flushOutputAndNext()] = (byte) s.charAt(i);
    }
}
