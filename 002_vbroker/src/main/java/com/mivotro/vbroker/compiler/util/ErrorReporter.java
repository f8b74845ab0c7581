package com.mivotro.vbroker.compiler.util;

import com.mivotro.vbroker.util.StringFunctions;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public abstract class ErrorReporter {
    public final static Object[] NO_ARGS = new Object[0];
    /**
     * Message type codes handed to process().
     */
    public final static int FATAL = 0;
    public final static int ERROR = 1;
    public final static int WARNING = 2;
    public final static int ADDON = 3;
    public final static int MESSAGE = 4;
    public boolean _verbose = false;
    public boolean _multipleMessagesPerLine = false;
    private String _toolName;
    protected ResourceBundle _messageTranslations;
    public int _numErrors = 0;
    public int _numWarns = 0;
    public int _maxErrors = Integer.MAX_VALUE;        // should we error out that we've had too many?
    public int _maxWarns = Integer.MAX_VALUE;        // ditto for warnings
    public boolean _warnImpliesError = false;        // if warning, turn into error
    public boolean _errorImpliesFatal = false;        // if error, turn into fatal
    public final int _defaultFatalExitCode = 1;        // the exit code if fatal occurs and no specific code is given
    public int _currentFileNumber;        //  the file that errors and warnings are currently reported against
    public long _currentLineNumber;        //  the line that errors and warnings are currently reported against
    private int _numFiles;                                // the number of filenames registered so far
    /**
     * Indexed by file number. Slots not yet registered are null, which getFileName() reports as an
     * unknown file.
     */
    public String[] _files = new String[50];        // file number is the index
    public Hashtable _fileMap = new Hashtable(50);    // maps filename to file number (as Integer)
    public int _previousFileNumber;    // the file of the other location used by error2() and warn2()
    public long _previousLineNumber;    //  the line of the other location used by error2() and warn2()
    public int _lastFileNumber;        // the file of the last registered error or warning
    public long _lastLineNumber;    //  the line of the last registered error or warning
    // the following two fields are for the register() sanity check:
    private int _lastErrorFileNumber = -1;
    /**
     * A value of -1 in _lastErrorFileNumber means no error has been recorded yet, so nothing is
     * suppressed.
     */
    private long _lastErrorLineNumber;
    private String _lastToolName;

    public boolean _printToStdout = false;    // should we print to stderr or stdout
    public boolean _print = true;            // should we actually print at all or not?

    /**
     * The default handler ends the JVM. setExitHandler() can replace it; if the new handler
     * returns, code after each exit call runs.
     */
    private ExitHandler _exitHandler = new ExitHandler() {
        public void exit(int status) {
            System.exit(status);
        }
    };

    /**
     * Loads the bundle by name; a missing bundle makes getBundle throw MissingResourceException.
     */
    public ErrorReporter(String defaultResourceBundle) {
        _messageTranslations = ResourceBundle.getBundle(defaultResourceBundle);
    }

    protected ErrorReporter(ResourceBundle messageTranslations) {
        _messageTranslations = messageTranslations;
    }

    /**
     * Append a translated message to the last error or warning.  The prolog
     * for the last reported location is prepended to the message and the
     * result is handed to process() as ADDON.  This is not counted as an
     * error or warning.
     */
    public final void add(String s) {
        add(s, NO_ARGS);
    }

    /**
     * Append a translated message to the last error or warning.  The prolog
     * for the last reported location is prepended to the message and the
     * result is handed to process() as ADDON.  This is not counted as an
     * error or warning.
     * <p>
     * The fileNumber and lineNumber are from the last <i>error or warning</i>.
     *
     * @param s A message string.
     * @param args An array of strings or java.lang.Long objects.
     */
    public final void add(String s, Object[] args) {
        // This uses the error-style prefix of the last location, even when that was a warning.
        process(prolog(_lastFileNumber, _lastLineNumber, true) +
                MessageFormat.format(getMesg(s), args),
                ADDON,
                s,
                _lastFileNumber,
                _lastLineNumber,
                args);
    }

    /**
     * Issue an error for the current file and line.
     * @param   s   message string
     * @return  false if the error message was not printed because an error has
     *          already been reported for the same file and line number
     * @see #internalError
     * @see #fatal
     * @see #warn
     * @see #warn2
     */
    public final boolean error(String s) {
        return error(s, _currentFileNumber, _currentLineNumber);
    }

    /**
     * Issue an error for the given file and line.
     * @param   s   message string
     * @param   fileNumber   number of file on which the error occurred
     * @param   lineNumber   number of line on which the error occurred
     * @return  false if the error message was not printed because an error has
     *          already been reported for the same file and line number
     * @see #internalError
     * @see #fatal
     * @see #warn
     * @see #warn2
     */
    public final boolean error(String s, int fileNumber, long lineNumber) {
        return error(s, fileNumber, lineNumber, NO_ARGS);
    }

    /**
     * Issue an error for the given file and line.
     * @param   s   messagekey string
     * @param   fileNumber   number of file on which the error occurred
     * @param   lineNumber   number of line on which the error occurred
     * @param   arg   the string to insert into message s
     * @return  false if the error message was not printed because an error has
     *          already been reported for the same file and line number
     * @see #internalError
     * @see #fatal
     * @see #warn
     * @see #warn2
     */
    public final boolean error(String s, int fileNumber, long lineNumber, String arg) {
        // A null argument is an internal error, which ends the run through the exit handler. Only
        // a handler that returns lets the call go on.
        if (arg == null) {
            internalError("null string passed to error function with message " + s);
        }
        Object[] args = new Object[]{arg};
        return error(s, fileNumber, lineNumber, args);
    }

    /**
     * Issue an error for the given file and line.
     * @param    s   message
     * @param fileNumber   number of file on which the error occurred
     * @param lineNumber   number of line on which the error occurred
     * @param   args   strings or java.lang.Long objects to insert into message s
     * @return  false if the error message was not printed because an error has already been reported for the same file and line number
     * @see #internalError
     * @see #fatal
     * @see #warn
     * @see #warn2
     */
    public final boolean error(String s, int fileNumber, long lineNumber, Object[] args) {
        if (!register(true, fileNumber, lineNumber)) {
            return false;
        }

        process(prolog(fileNumber, lineNumber, true) +
                MessageFormat.format(getMesg(s),
                        args),
                ERROR,
                s,
                fileNumber,
                lineNumber,
                args);
        // The error is processed before the exit, so it is printed even when errors are made
        // fatal.
        if (_errorImpliesFatal) {
            _exitHandler.exit(_defaultFatalExitCode);
        }
        return true;
    }

    /**
     * Issue an error for the current file and line.
     * This will not print a second error for the same line.
     *
     * @param s message string
     * @param arg message parameter
     * @return false if the error message was not printed because an error has
     * already been reported for the same file and line number
     *
     * @see #internalError
     * @see #fatal
     * @see #warn
     * @see #warn2
     */
    public final boolean error(String s, String arg) {
        return error(s, _currentFileNumber, _currentLineNumber, arg);
    }

    /**
     * Issue an error for the current file and line.
     * This will not print a second error for the same line.
     *
     * @param   s   messagekey string
     * @param   args   strings or java.lang.Long objects to insert into message s
     * @return  false if the error message was not printed because an error has
     *          already been reported for the same file and line number
     * @see #internalError
     * @see #fatal
     * @see #warn
     * @see #warn2
     */

    public final boolean error(String s, Object[] args) {
        return error(s, _currentFileNumber, _currentLineNumber, args);
    }

    /**
     * Issue a 2-line error for the given file and line.
     *
     * @param s message key.
     * @param fileNumber number of file on which the error occurred.
     * @param lineNumber number of line on which the error occurred.
     * @param arg message key for the other line's error message.
     * @param otherFileNumber number of file on which the other line is.
     * @param otherLineNumber number of the other line.
     * @return false if the error message was not printed because an
     *        error has already been reported for the same file and
     *        line number.
     * @see #internalError
     * @see #fatal
     * @see #warn
     * @see #warn2
     */

    public final boolean error2(String s,
                                int fileNumber,
                                long lineNumber,
                                String arg,
                                int otherFileNumber,
                                long otherLineNumber) {
        if (!register(true, fileNumber, lineNumber)) {
            return false;
        }

        Object[] args;
        String mesg;
        // When both locations share a file, the key with a SameFile suffix is used, with the
        // translated other message as {0} and the other line as {1}. The plain key gets the other
        // message as {0}, the other file name as {1} and the line as {2}.
        if (fileNumber == otherFileNumber) {
            args = new Object[]{getMesg(arg), new Long(otherLineNumber)};
            mesg = prolog(fileNumber, lineNumber, true) +
                    MessageFormat.format(getMesg(s + "SameFile"), args);
        } else {
            args = new Object[]{getMesg(arg), _files[otherFileNumber], new Long(otherLineNumber)};
            mesg = prolog(fileNumber, lineNumber, true) +
                    MessageFormat.format(getMesg(s), args);
        }

        process(mesg, ERROR, s, fileNumber, lineNumber, args);
        if (_errorImpliesFatal) {
            _exitHandler.exit(_defaultFatalExitCode);
        }
        return true;
    }

    /**
     * Issue a 2-line error for the given file and line.
     *
     * @param s message.
     * @param fileNumber number of file on which the error occurred.
     * @param lineNumber number of line on which the error occurred.
     * @param args messages or java.lang.Long objects to insert into message s.
     * @param otherFileNumber number of file on which the other line is.
     * @param otherLineNumber number of the other line.
     * @return false if the error message was not printed because an
     *         error has already been reported for the same file and
     *         line number.
     * @see #internalError
     * @see #fatal
     * @see #warn
     * @see #warn2
     */

    public final boolean error2(String s,
                                int fileNumber,
                                long lineNumber,
                                Object[] args,
                                int otherFileNumber,
                                long otherLineNumber) {
        if (!register(true, fileNumber, lineNumber)) {
            return false;
        }

        Object[] newargs;
        String mesg;
        if (fileNumber == otherFileNumber) {
            // The caller's arguments keep their positions and the other location is appended. With
            // two args, the SameFile key sees the line as {2}, while the plain key sees the file
            // as {2} and the line as {3}.
            newargs = new Object[args.length + 1];
            for (int i = 0; i < args.length; i++) {
                newargs[i] = args[i];
            }
            newargs[args.length] = new Long(otherLineNumber);
            mesg = prolog(fileNumber, lineNumber, true) +
                    MessageFormat.format(getMesg(s + "SameFile"), newargs);
        } else {
            newargs = new Object[args.length + 2];
            for (int i = 0; i < args.length; i++) {
                newargs[i] = args[i];
            }
            newargs[args.length + 0] = _files[otherFileNumber];
            newargs[args.length + 1] = new Long(otherLineNumber);
            mesg = prolog(fileNumber, lineNumber, true) +
                    MessageFormat.format(getMesg(s), newargs);
        }

        process(mesg, ERROR, s, fileNumber, lineNumber, newargs);
        if (_errorImpliesFatal) {
            _exitHandler.exit(_defaultFatalExitCode);
        }
        return true;
    }

    /**
     * Issue a 2-line error for the current file and line.
     *
     * @param s message.
     * @param arg message key for the other line's error message.
     *
     * @return false if the error message was not printed because an
     *         error has already been reported for the same file and
     *         line number.
     *
     * @see #internalError
     * @see #fatal
     * @see #warn
     * @see #warn2
     */

    public final boolean error2(String s, String arg) {
        // The other location is taken from the _previous fields, and the current location is the
        // primary one.
        return error2(s,
                _currentFileNumber,
                _currentLineNumber,
                arg,
                _previousFileNumber,
                _previousLineNumber);
    }

    /**
     * Issue a 2-line error for the current file and line.
     *
     * @param s message.
     * @param args messages or java.lang.Long objects to insert into message s.
     *
     * @return false if the error message was not printed because an
     *        error has already been reported for the same file and
     *        line number.
     *
     * @see #internalError
     * @see #fatal
     * @see #warn
     * @see #warn2
     */
    public final boolean error2(String s, Object[] args) {
        return error2(s,
                _currentFileNumber,
                _currentLineNumber,
                args,
                _previousFileNumber,
                _previousLineNumber);
    }

    /**
     * Issue a fatal error and exit with default exit code.
     * @param   s   message string
     * @see #internalError
     * @see #error
     * @see #warn
     * @see #warn2
     */
    public final void fatal(String s) {
        fatal(s, _defaultFatalExitCode);
    }

    /**
     * Issue a fatal error and exit with the given code.
     * @param   s   message string
     * @param   exitCode     the value to which to set the runtime code upon exit
     * @see #fatal
     * @see #internalError
     * @see #error
     * @see #warn
     * @see #warn2
     */
    public final void fatal(String s, int exitCode) {
        fatal(s, NO_ARGS, exitCode);
    }

    /**
     * Issue a fatal error and exit with the default code, passing the given parameters.
     * @param   s   message string
     * @param   args   the objects to insert into message s
     * @see #fatal
     * @see #internalError
     * @see #error
     * @see #warn
     * @see #warn2
     */
    public final void fatal(String s, Object[] args) {
        fatal(s, args, _defaultFatalExitCode);
    }

    /**
     * Issue a fatal error and exit with the given code.
     * @param   s   message string
     * @param   args   an array of objects that will be included in the message substitutions ({0}, {1}, ...)
     * @param   exitCode     the value to which to set the runtime code upon exit
     * @see #fatal
     * @see #internalError
     * @see #error
     * @see #warn
     * @see #warn2
     */

    public final void fatal(String s, Object[] args, int exitCode) {

        // The translated message becomes {1} of the Comp.Fatal wrapper, with the tool name as {0}.
        // process() gets -1 for file and line.
        String mesg = MessageFormat.format(getMesg(s), args);
        process(MessageFormat.format(getMesg("Comp.Fatal"), _toolName, mesg),
                FATAL,
                s,
                -1,
                -1,
                args);
        // Exits through the handler, so with a handler that returns, fatal() returns to its
        // caller.
        _exitHandler.exit(exitCode);

    }

    public String getFileName() {
        return _files[_currentFileNumber] == null ? "<<unknown file>>"
                : _files[_currentFileNumber];
    }

    public String getFileName(int num) {
        return _files[num] == null ? "<<unknown file>>"
                : _files[num];
    }

    public final String getMesg(String s) {
        // This is returned only if the exit handler below returns.
        String mesg = "???";
        try {
            mesg = _messageTranslations.getString(s);
        } catch (MissingResourceException e) {
            // This goes straight to stderr rather than through process(), since reporting would
            // itself need a translation.
            System.err.println(_toolName + ": " +
                    "unable to translate message: \"" +
                    s +
                    "\" " +
                    "(Missing, incomplete or damaged resource bundle?)");
            _exitHandler.exit(_defaultFatalExitCode);
        }
        return mesg;
    }

    public final ResourceBundle getMessageTranslations() {
        return _messageTranslations;
    }

    public final int getSummary() {
        // This is negative when any error occurred, otherwise the warning count. Two errors and
        // five warnings give -2; no errors and five warnings give 5.
        return (_numErrors > 0) ? -_numErrors : _numWarns;
    }

    public final String getToolName() {
        return _toolName;
    }

    /**
     * Issue an fatal error because of an internal error, and exit with the
     * default error code.
     * @see #internalError(Throwable e)
     * @see #internalError
     *
     * @param s message string.
     */
    public final void internalError(String s) {
        // The location is appended only when a current file number is set and a positive line is
        // known.
        if (_currentFileNumber != -1 && _currentLineNumber > 0) {
            s += " (may have happened near line " +
                    _currentLineNumber +
                    ", file " +
                    "\"" +
                    getFileName() +
                    "\"" +
                    ")";
        }
        // In verbose mode a different message key wraps the same text.
        fatal(_verbose ? "Comp.VerboseInternal" : "Comp.Internal",
                new Object[]{s});
    }

    /**
     * Issue an fatal error because of an internal error caught in the compiler,
     * and exit with the default error code.
     * @see #internalError(String s)
     * @see #internalError
     *
     * @param t the Throwable from which to print the message.
     */
    public final void internalError(Throwable t) {
        // The stack trace is included only in verbose mode.
        if (_verbose) {
            fatal("Comp.VerboseInternal",
                    new Object[]{"unexpected exception: " +
                            Utils.getStackTrace(t)});
        } else {
            fatal("Comp.Internal");
        }
    }

    /**
     * Print a given message string.
     *
     * @param s a resource message string key.
     * @param args args for the resource.
     */

    public final void print(String s, Object[] args) {
        String mesg = MessageFormat.format(getMesg(s), args);
        // Reported against the last error or warning location, though no prefix is added.
        process(mesg, MESSAGE, s, _lastFileNumber, _lastLineNumber, args);
    }

    /**
     * Print a given untranslated string.
     *
     * @param s the text to print.
     */

    public final void printUntranslated(String s) {
        print("Comp.Tools.printUntranslated", new Object[]{s});
    }

    /**
     * Print an untranslated message.
     *
     * @param message message to print.
     */
    public final void untranslatedMessage(String message) {
        // The raw text gets the error-style prefix of the last location, and process() receives
        // null as the key.
        process(prolog(_lastFileNumber, _lastLineNumber, true) +
                message,
                MESSAGE,
                null,
                _lastFileNumber,
                _lastLineNumber,
                NO_ARGS);
    }

    /**
     * Subclasses decide where output goes. mesg is the full text, and s is the untranslated key or
     * null. fileNumber and lineNumber are -1 for fatal messages.
     */
    protected abstract void process(String mesg,
                                    int type,
                                    String s,
                                    int fileNumber,
                                    long lineNumber,
                                    Object[] args);

    /**
     * Build the message prefix for the given location; falls back to the
     * tool name when no line number is known.
     */
    private final String prolog(int fileNumber, long lineNumber, boolean isError) {
        String which = isError ? "Comp.Error" : "Comp.Warn";
        String toolWhich = isError ? "Comp.ToolError" : "Comp.ToolWarn";

        // Only a positive line number selects the file-and-line prefix. Zero or negative uses the
        // tool-name prefix and never reads _files, so locationless callers may pass -1 as the file
        // number.
        if (lineNumber > 0) {
            String fName = StringFunctions.prepFilename(_files[fileNumber]);
            return MessageFormat.format(getMesg(which), fName, new Long(lineNumber));
        }
        return MessageFormat.format(getMesg(toolWhich), _toolName);
    }

    /**
     * Count the given error or warning and decide whether it should be
     * reported.  A message is suppressed when an error from the same tool
     * was already reported for the same file and line, unless
     * _multipleMessagesPerLine is set.
     *
     * @param isError true if the message is an error, false if it is a warning
     *
     * @return false if the message should be suppressed, else true.
     */
    private final boolean register(boolean isError,
                                   int fileNumber,
                                   long lineNumber) {
        // can we ignore this?
        if (_lastToolName != null
                && _lastToolName.equals(_toolName)
                && _lastErrorFileNumber != -1
                && _lastErrorFileNumber == fileNumber
                && _lastErrorLineNumber == lineNumber
                && !_multipleMessagesPerLine) {
            // Suppression compares against the last error only. After an error at a location,
            // later errors and warnings there are dropped. Repeated warnings at one location are
            // all reported, because warnings never set _lastErrorFileNumber. A change of tool name
            // lets the same location report again. Suppressed messages are not counted.
            return false;
        }

        // it's a new one, so record its location
        _lastFileNumber = fileNumber;
        // Both errors and warnings move the last location, which add(), warnAdd(), print() and
        // untranslatedMessage() report against.
        _lastLineNumber = lineNumber;

        if (isError) {
            // The pre-increment counts the current message before the check. With _maxErrors at 3,
            // the third error calls fatal before it is processed. If the exit handler returns,
            // that error is still counted and reported.
            if (++_numErrors == _maxErrors) {
                fatal("maxErrorsReached");
            }
            // Only errors arm the same-location suppression.
            _lastToolName = _toolName;
            _lastErrorFileNumber = fileNumber;
            _lastErrorLineNumber = lineNumber;
        } else {
            if (++_numWarns == _maxWarns) {
                fatal("maxWarnsReached");
            }
        }
        return true;
    }

    public interface ExitHandler {
        public void exit(int status);
    }

    /** Hook for subclasses to report a summary; does nothing by default. */
    public void report() {}

    public void setExitHandler(ExitHandler exitHandler) {
        _exitHandler = exitHandler;
    }

    /**
     * Set the current file name, registering it if it has not been seen before.
     *
     * @param filename the name of the file for which messages will be printed
     * @return the current file's number, which indexes the ErrorReporter's array of filenames
     */
    public int setFile(String filename) {
        Object n = _fileMap.get(filename);
        if (n != null) {
            // A name seen before keeps its number and becomes current. Numbers are never reused or
            // removed.
            return _currentFileNumber = ((Integer)n).intValue();
        }
        int len = _files.length;
        // The array doubles when full: registering the 51st file grows it from 50 to 100 slots.
        if (_numFiles == len) {
            String[] dup = new String[len * 2];
            System.arraycopy(_files, 0, dup, 0, len);
            _files = dup;
        }
        _files[_numFiles] = filename;
        _fileMap.put(filename, new Integer(_numFiles));
        _currentFileNumber = _numFiles;
        // Returns the new number and then advances the count, so numbers run 0, 1, 2 in order of
        // first registration.
        return _numFiles++;
    }

    /**
     * The argument is a message key, and the tool name is its translation. Until this is called
     * the tool name is null, which keeps register() from suppressing anything, since _lastToolName
     * then stays null.
     */
    public final void setToolName(String committee) {
        _toolName = getMesg(committee);
    }

    public final void unimplemented(String s) {
        internalError("unimplemented routine " + s);
    }

    /**
     * Issue a warning for the current file and line.
     *
     * @param   s   messagekey string
     * @return  false if the warning message was not printed because an error has
     *          already been reported for the same file and line number
     * @see #internalError
     * @see #fatal
     * @see #error
     * @see #warn2
     */
    public final boolean warn(String s) {
        return warn(s, _currentFileNumber, _currentLineNumber);
    }

    /**
     * Issue a warning for the given file and line.
     *
     * @param   s   messagekey string
     * @param   fileNumber   number of file on which the error occurred
     * @param   lineNumber   number of line on which the error occurred
     * @return  false if the warning message was not printed because an error has
     *          already been reported for the same file and line number
     * @see #internalError
     * @see #fatal
     * @see #error
     * @see #warn2
     */
    public final boolean warn(String s, int fileNumber, long lineNumber) {
        return warn(s, fileNumber, lineNumber, NO_ARGS);
    }

    /**
     * Issue a warning for the given file and line.
     *
     * @param   s   messagekey string
     * @param   fileNumber   number of file on which the error occurred
     * @param   lineNumber   number of line on which the error occurred
     * @param   arg   the string to insert into message s
     * @return  false if the warning message was not printed because an error has
     *          already been reported for the same file and line number
     * @see #internalError
     * @see #fatal
     * @see #error
     * @see #warn2
     */
    public final boolean warn(String s, int fileNumber, long lineNumber, String arg) {
        if (arg == null) {
            internalError("null string passed to error function with message " + s);
        }

        Object[] args = new Object[]{arg};
        return (warn(s, fileNumber, lineNumber, args));
    }

    /**
     * Issue a warning for the given file and line.
     *
     * @param s message string
     * @param fileNumber number of file on which the error occurred
     * @param lineNumber number of line on which the error occurred
     * @param args the strings to insert into message s ({0}, {1}, ...)
     * @return  false if the warning message was not printed because an error has
     *          already been reported for the same file and line number
     * @see #internalError
     * @see #fatal
     * @see #error
     * @see #warn2
     */

    public final boolean warn(String s,
                              int fileNumber,
                              long lineNumber,
                              Object[] args) {
        // This check comes before register(), so a promoted warning is counted, limited and
        // suppressed as an error, never as a warning.
        if (_warnImpliesError) {
            return error(s, fileNumber, lineNumber, args);
        }

        if (!register(false, fileNumber, lineNumber)) {
            return false;
        }

        process(prolog(fileNumber, lineNumber, false) +
                MessageFormat.format(getMesg(s),
                        args),
                WARNING,
                s,
                fileNumber,
                lineNumber,
                args);

        return true;
    }

    /**
     * Issue a warning for the current file and line.
     *
     * @param s message
     * @param arg message parameter
     *
     * @return false if the warning message was not printed because an
     *         error has already been reported for the same file and
     *         line number.
     *
     * @see #internalError
     * @see #fatal
     * @see #error
     * @see #warn2
     */

    public final boolean warn(String s, String arg) {
        return warn(s, new Object[]{arg});
    }

    /**
     * Issue a warning for the current file and line.
     *
     * <p>Objects are converted into strings by MessageFormat.
     *
     * @param message the message to print.
     * @param args the message parameters to print.
     *
     * @return false if the warning message was not printed because an
     *         error has already been reported for the same file and
     *         line number.
     *
     * @see #internalError
     * @see #fatal
     * @see #error
     * @see #warn2
     */
    public final boolean warn(String message,
                              Object[] args) {
        return warn(message, _currentFileNumber, _currentLineNumber, args);
    }

    /**
     * Issue a 2-line warning for the given file and line.
     *
     * <p>Objects are converted into strings by MessageFormat.
     *
     * @param message the message to print.
     * @param fileNumber the number of message file.
     * @param lineNumber the line to print the message.
     * @param args the message parameters to print.
     * @param otherFileNumber number of file on which the other line is.
     * @param otherLineNumber the other line of the message to print.
     *
     * @return false if the warning message was not printed because
     *         an error has already been reported for the same
     *         file and line number.
     *
     * @see #internalError
     * @see #fatal
     * @see #error
     */
    public final boolean warn2(String message,
                               int fileNumber,
                               long lineNumber,
                               Object[] args,
                               int otherFileNumber,
                               long otherLineNumber) {
        // As in warn(), promotion happens before any counting.
        if (_warnImpliesError) {
            return error2(message,
                    fileNumber,
                    lineNumber,
                    args,
                    otherFileNumber,
                    otherLineNumber);
        }

        if (!register(false, fileNumber, lineNumber)) {
            return false;
        }

        Object[] newargs;
        String mesg;
        if (fileNumber == otherFileNumber) {
            // Same argument layout as error2(): the other line, or the other file and line, follow
            // the caller's arguments.
            newargs = new Object[args.length + 1];
            for (int i = 0; i < args.length; i++) {
                newargs[i] = args[i];
            }
            newargs[args.length] = new Long(otherLineNumber);
            mesg = prolog(fileNumber, lineNumber, false) +
                    MessageFormat.format(getMesg(message + "SameFile"), newargs);
        } else {
            newargs = new Object[args.length + 2];
            for (int i = 0; i < args.length; i++) {
                newargs[i] = args[i];
            }
            newargs[args.length + 0] = _files[otherFileNumber];
            newargs[args.length + 1] = new Long(otherLineNumber);
            mesg = prolog(fileNumber, lineNumber, false) +
                    MessageFormat.format(getMesg(message), newargs);
        }

        process(mesg, WARNING, message, fileNumber, lineNumber, newargs);
        return true;
    }

    /**
     * Issue a 2-line warning for the current file and line.
     *
     * @param s message key.
     * @param arg message key for the other line's message.
     *
     * @return false if the warning message was not printed because an
     *         error has already been reported for the same file and
     *         line number.
     *
     * @see #internalError
     * @see #fatal
     * @see #error
     */

    public final boolean warn2(String s, String arg) {
        return warn2(s,
                _currentFileNumber,
                _currentLineNumber,
                arg,
                _previousFileNumber,
                _previousLineNumber);
    }

    public final boolean warn2(String s,
                               int fileNumber,
                               long lineNumber,
                               String arg,
                               int otherFileNumber,
                               long otherLineNumber) {
        // As in warn(), promotion happens before any counting.
        if (_warnImpliesError) {
            return error2(s,
                    fileNumber,
                    lineNumber,
                    arg,
                    otherFileNumber,
                    otherLineNumber);
        }

        if (!register(false, fileNumber, lineNumber)) {
            return false;
        }

        Object[] args;
        String mesg;
        if (fileNumber == otherFileNumber) {
            args = new Object[]{getMesg(arg), new Long(otherLineNumber)};
            mesg = prolog(fileNumber, lineNumber, false) +
                    MessageFormat.format(getMesg(s + "SameFile"), args);
        } else {
            args = new Object[]{getMesg(arg), _files[otherFileNumber], new Long(otherLineNumber)};
            mesg = prolog(fileNumber, lineNumber, false) +
                    MessageFormat.format(getMesg(s), args);
        }

        process(mesg, WARNING, s, fileNumber, lineNumber, args);
        return true;
    }

    /**
     * Issue a 2-line warning for the current file and line.
     *
     * @param message the message to print.
     * @param args the message parameters to print.
     *
     * @return false if the warning message was not printed because an
     *         error has already been reported for the same file and
     *         line number.
     *
     * @see #internalError
     * @see #fatal
     * @see #error
     */
    public final boolean warn2(String message, Object[] args) {
        return warn2(message,
                _currentFileNumber,
                _currentLineNumber,
                args,
                _previousFileNumber,
                _previousLineNumber);
    }

    /**
     * Append a translated message to the last warning, prefixed with a
     * warning prolog.  Behaves like add() when warnings are treated as errors.
     *
     * @param message the message to print.
     */
    public final void warnAdd(String message) {
        // When warnings are promoted, the add-on gets the error prefix to match the error it
        // follows.
        if (_warnImpliesError) {
            add(message);
            return;
        }
        // Unlike add(), the text is used as translated, with no argument substitution.
        process(prolog(_lastFileNumber, _lastLineNumber, false) +
                getMesg(message),
                ADDON,
                message,
                _lastFileNumber,
                _lastLineNumber,
                NO_ARGS);
    }
}
