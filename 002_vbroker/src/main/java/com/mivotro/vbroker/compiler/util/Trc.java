/*
 * Writes a call-trace log. Each new Trc(this) records an entry line, and the instance's println
 * and ret record a comment line and a return line. Each record finds its caller by printing a
 * throwaway exception's stack trace to a string and reading the line just below Trc's own frames.
 * The enabled columns are then joined with "|" and written to the shared writer (trc.log, opened
 * on first use) and to outStream when set. A constructor must run first because it writes the
 * header, and println or ret before that turns tracing off; since disabled is static, one error
 * stops every later call.
 */
package com.mivotro.vbroker.compiler.util;

import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class Trc
{

    private static final transient String TRACE_VERSION = "00.00.00.A1.05";
	private static final transient String TRACE_SEP = "|";

	// markers for the type of trace record and their numeric codes
    private static final transient String MODE_ENTER = ">";
    private static final transient String MODE_PRINTLN = "P";
    private static final transient String MODE_RETURN = "<";
    private static final transient String MODE_FINALIZE = "F";
    private static final transient String MODE_UNKNOWN = "?";
    /**
     * logLine maps each code to the marker above; any other code writes "?" and disables tracing.
     */
    private static final transient int MODE_CODE_ENTER = 1;
    private static final transient int MODE_CODE_PRINTLN = 2;
    private static final transient int MODE_CODE_RETURN = 3;
    private static final transient int MODE_CODE_FINALIZE = 4;

	private static transient boolean useFinalizers = false;

	private static transient boolean globalsSet = false;

	// the disabled flag is the static switch that controls whether or not
	// tracing occurs. Once an error is detected, tracing stays turned off.
    private static transient boolean disabled = false;

	// As long as this flag is set, there has been no successful parsing of trace
	// stack for line number yet.
    private static transient boolean stackLineUnknown = true;
    private static transient int stackLine = 0;

    /**
     * Shared record counter; each record takes the value before the increment as its sequence
     * number, so the first record is 0.
     */
    private static transient long traceCount = 0;
    private static transient boolean firstTraceCall = true;

	/**
	 * Column switches. logHeader and logLine test the same flags in the same order, so the key
	 * line lists exactly the columns each record carries; logDepth prints a literal "?" as the
	 * depth.
	 */
	private static transient boolean logDepth = false;
    private static transient boolean logThread = false;
    private static transient boolean logType = false;
    private static transient boolean logHash = false;
    private static transient boolean logRetType = false;
    private static transient boolean logPackage = false;
    private static transient boolean logClass = true;
    private static transient boolean logMethod = true;
    private static transient boolean logParams = true;
    private static transient boolean logComment = true;

	// private info for this instance of the class
	private transient String threadName;
	private transient String hashName;
	private transient String typeName;
	private transient Class tracedClass;
	private transient String tracedClassName;
	private transient String stackedPackageName;
	private transient String stackedClassName;
	private transient String stackedMethodName;
	private transient String stackedParameters;
	private transient String stackedReturnType;
	private transient boolean isConstructor;
	private transient long traceDepth;

	private transient String traceText;
	private static transient String traceFileName = "trc.log";

	/**
	 * Both targets get the header and every record; threadInit creates outWriter for traceFileName
	 * while it is still null.
	 */
	private static transient OutputStreamWriter outWriter = null;
	private static transient PrintStream outStream = null;

	private transient boolean error;				// if true trace gets disabled
	private transient String errorMsg;				// message describing the error

	// -----------------------------------------------------------------------------------------
	// CONSTRUCTORS

	public Trc(Object calledFrom)
	{
		if(Trc.disabled)
			return;
		try {
			long traceCount = Trc.traceCount++;
			threadInit(calledFrom);
			if(firstTraceCall)
				logHeader();
			getStackedMethod();
			logLine(traceCount, null, Trc.MODE_CODE_ENTER);
		} catch(Exception e) {
			panic(e.toString());
		}
		// Any error from the steps above, including a failed file open or write, sets the static
		// flag, so tracing stops for all instances and threads.
		if(error) Trc.disabled = true;
	}

	public Trc(Object calledFrom, String comment)
	{
		if(Trc.disabled)
			return;
		try {
			long traceCount = Trc.traceCount++;
			threadInit(calledFrom);
			if(firstTraceCall)
				logHeader();
			getStackedMethod();
			// Same sequence as the one-argument constructor; the text lands in the UserComment
			// column.
			logLine(traceCount, comment, Trc.MODE_CODE_ENTER);
		} catch(Exception e) {
			panic(e.toString());
		}
		if(error) Trc.disabled = true;
	}


	// -----------------------------------------------------------------------------------------
	// METHODS

	// Called by Trc constructors, println() and ret()
	private void getStackedMethod()
	{
		String stack = null;

		// the stack dump is built as a single string by printing a throwaway exception
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			Exception trcException = new Exception("Trc Exception used to generate a stack dump - ignore me!");
			trcException.printStackTrace(pw);
			stack = sw.toString();
		} catch(Exception e) {
			errorMsg = e.toString();
			error = true;
		}

		if(stack == null)
			error = true;
		// The full scan runs only until the caller's line is found once; after that the cached
		// stackLine lets ripStackDump go straight to that line.
		if(error || !Trc.stackLineUnknown)
			ripStackDump(stack);
		else
			parseStackDump(stack);
		return;
	}

	private void logHeader()
	{
		// threadInit normally creates outWriter before this, so this branch is reached only when
		// opening the trace file failed.
		if((Trc.outStream == null) && (Trc.outWriter == null)) {
			System.err.println("TRC(" + Trc.TRACE_VERSION + ") : No destination specified for execution trace output. Trace disabled.");
			error = true;
		} else {
			if((Trc.outStream != System.out) && (Trc.outStream != System.err) && (Trc.outWriter != null)) {
				System.err.println("TRC(" + Trc.TRACE_VERSION + ") : Execution trace output is being written to " + Trc.traceFileName + ".");
			}
		}
		String th = "TRC(" + Trc.TRACE_VERSION + ") : Trace output for thread \"" + Thread.currentThread().toString() + "\"\n" +
					"Key : " + Trc.TRACE_SEP + 
					"Mode" +
					Trc.TRACE_SEP + 
					"Count" +
					(Trc.logDepth?(Trc.TRACE_SEP + "Depth"):"") +
					(Trc.logThread?(Trc.TRACE_SEP + "Thread"):"") +
					(Trc.logType?(Trc.TRACE_SEP + "Class/Iface"):"") +
					(Trc.logHash?(Trc.TRACE_SEP + "Hash"):"") +
					(Trc.logRetType?(Trc.TRACE_SEP + "ReturnType"):"") +
					(Trc.logPackage?(Trc.TRACE_SEP + "Package"):"") +
					(Trc.logClass?(Trc.TRACE_SEP + "Class"):"") +
					(Trc.logMethod?(Trc.TRACE_SEP + "Method"):"") +
					(Trc.logParams?(Trc.TRACE_SEP + "(Parameters)"):"") +
					(Trc.logComment?(Trc.TRACE_SEP + "UserComment"):"") +
					Trc.TRACE_SEP + '\n' +
					"(Usefull parameter information may not be availiable under the 1.2 JVM.)\n";

		if(Trc.outWriter != null) {
			try {
				Trc.outWriter.write(th);
			} catch(IOException ioe) {
				errorMsg = ioe.toString();
				error = true;
			}
		}
		if(Trc.outStream != null) {
			Trc.outStream.print(th);
			if(Trc.outWriter != null) {
				Trc.outStream.print("(Execution trace output is also being written to " + Trc.traceFileName + ")\n");
			}
			Trc.outStream.print("\n");
		}
		// Cleared after the first header, so later constructors skip it and println and ret are
		// allowed.
		Trc.firstTraceCall = false;
		return;
	}

	private void logLine(long traceCount, String comment, int traceMode)
	{
		String tpre = null;
		switch(traceMode) {
			case Trc.MODE_CODE_ENTER:
				tpre = Trc.MODE_ENTER;
				break;
			case Trc.MODE_CODE_PRINTLN:
				tpre = Trc.MODE_PRINTLN;
				break;
			case Trc.MODE_CODE_RETURN:
				tpre = Trc.MODE_RETURN;
				if(traceDepth < 0) error = true;
				break;
			case Trc.MODE_CODE_FINALIZE:
				tpre = Trc.MODE_FINALIZE;
				if(traceDepth < 0) error = true;
				break;
			default:
				tpre = Trc.MODE_UNKNOWN;
				error = true;
				break;
		}
		String regSection = null;
		String useComment = null;
		// On an earlier error the record keeps only the count and, when logComment is on, shows
		// errorMsg or a default text, so the failing step appears in the log before tracing stops.
		if(!error) {
			traceText = Trc.TRACE_SEP + (new Long(traceCount)).toString() + 
							(Trc.logDepth?(Trc.TRACE_SEP + "?"):"") +
							(Trc.logThread?(Trc.TRACE_SEP + threadName):"") +
							(Trc.logType?(Trc.TRACE_SEP + typeName):"") +
							(Trc.logHash?(Trc.TRACE_SEP + hashName):"") +
							(Trc.logRetType?(Trc.TRACE_SEP + stackedReturnType):"") +
							(Trc.logPackage?(Trc.TRACE_SEP + stackedPackageName):"") +
							(Trc.logClass?(Trc.TRACE_SEP + stackedClassName):"") +
							(Trc.logMethod?(Trc.TRACE_SEP + stackedMethodName):"") +
							(Trc.logParams?(Trc.TRACE_SEP + stackedParameters):"");
			if(comment == null) {
				useComment = "";
			} else {
				useComment = comment;
			}
		} else {
			traceText = Trc.TRACE_SEP + (new Long(traceCount)).toString();
			if((errorMsg == null) || errorMsg.length() == 0) {
				errorMsg = "Error detected. Trace will beb disabled for this thread";
			}
			useComment = errorMsg;
		}

		// With the default flags, an entry from Foo.bar with no comment and count 12 becomes
		// "|>|12|Foo|bar|(Foo.java:10)||".
		regSection = Trc.TRACE_SEP + tpre + traceText +
									(Trc.logComment?(Trc.TRACE_SEP + useComment):"") +
									Trc.TRACE_SEP;

		String tl = regSection + '\n';

		// Flushing after every record keeps the file complete up to the last traced call.
		if(Trc.outWriter != null) {
			try {
				Trc.outWriter.write(tl);
				Trc.outWriter.flush();
			} catch(IOException ioe) {
				errorMsg = ioe.toString();
				error = true;
			}
		}
		if(Trc.outStream != null) {
			Trc.outStream.print(tl);
			Trc.outStream.flush();
		}

		return;
	}

	// Called by Trc constructors, println() and ret()
	private void panic(String msg)
	{
		// Marks only this instance; each public caller then copies error into the static disabled
		// flag.
		error = true;
		errorMsg = msg;
		System.err.println("Trc : Unexpected Exception \"" + errorMsg + "\". Trace disabled for thread " + 
							Thread.currentThread().toString());
		return;
	}

	// Called by getStackedMethod only but only if stackLineUnknown is set
	private void parseStackDump(String stack)
	{
		int l = 0;
		int s = 0;
		int e = l;

		int stackLen = getClass().getName().length();

		error = true;
		Trc.stackLine = 0;

		// Each search starts one name length past the previous hit, so s ends at the deepest frame
		// naming this class, or 0 when none lies past the first stackLen characters.
		while(l >= 0) {
			s = l;
			l = stack.indexOf(getClass().getName(), s + stackLen);
		}

		if(s > 0) {
			e = stack.indexOf('\n', s + stackLen);
			// e must end that frame and another line, the caller's, must follow it.
			if((e >= 0) && (e < stack.indexOf('\n', e + 1))) {
				for(int i = e-1;i >= 0;i = stack.lastIndexOf('\n', i-1))
					Trc.stackLine++;
				if(Trc.stackLine >= 0) {
					parseStackedMethod(stack, e, stack.indexOf('\n', e + 1));
					Trc.stackLineUnknown = false;
					error = false;
				}
			}
		}
		return;
	}

	// Called by parseStackDump or ripStackDump
	private void parseStackedMethod(String stack, int s, int e)
	{
		int m = -1;
		int cc = -1;
		int t = -1;
		int rt = -1;
		int p = -1;
		// s and e are the newlines around one frame line; every field is cut backwards from its
		// last '('.
		p = stack.lastIndexOf('(', e);
		stackedParameters = stack.substring(p, e);
		// A standard "at" line carries no return type, and its constructors already read "<init>".
		int a = stack.indexOf("at ", s);
		boolean atFrame = (a >= 0) && (a < p);
		// Any other line with no space before '(' counts as a constructor. Its last name becomes
		// the class, and the method is reported as "<init>".
		isConstructor = !atFrame && stack.indexOf(' ',s) >= p;
		// "\tat com.x.Foo.bar(Foo.java:10)" gives method bar, class Foo, package com.x and
		// parameters "(Foo.java:10)". "\tvoid com.x.Foo.bar(int)" gives the same names plus return
		// type void, read back to the tab. "\tcom.x.Foo(int)" gives class Foo, method <init> and
		// package com.x.
		m = stack.lastIndexOf('.', p-1);
		stackedMethodName = stack.substring(m + 1, p);
		if(isConstructor) {
			stackedClassName = stackedMethodName;
			cc = m;
			stackedMethodName = "<init>";
		} else {
			cc = stack.lastIndexOf('.', m - 1);
			stackedClassName = stack.substring(cc + 1, m);
		}
		t = stack.lastIndexOf(isConstructor?'\t':' ', cc-1);
		stackedPackageName = stack.substring(t + 1, cc);
		if(isConstructor || atFrame) {
			stackedReturnType = "";
		} else {
			rt = stack.lastIndexOf('\t', t - 1);
			stackedReturnType = stack.substring(rt + 1, t);
		}
		return;
	}

	public void println(String comment)
	{
		if(Trc.disabled)
			return;
		try {
			long traceCount = Trc.traceCount++;
			// Fails and disables tracing unless a constructor has already written the header. It
			// reuses the thread and class names set by this instance's constructor and refreshes
			// only the frame fields.
			if(firstTraceCall)
				error = true;
			getStackedMethod();
			logLine(traceCount, comment, Trc.MODE_CODE_PRINTLN);
		} catch(Exception e) {
			panic(e.toString());
		}
		if(error) Trc.disabled = true;
	}

	protected void ret()
	{
		if(Trc.disabled)
			return;
		try {
			long traceCount = Trc.traceCount++;
			// Same rule as println; the record carries the "<" marker and no comment.
			if(firstTraceCall)
				error = true;
			getStackedMethod();
			logLine(traceCount, null, Trc.MODE_CODE_RETURN);
		} catch(Exception e) {
			panic(e.toString());
		}
		if(error) Trc.disabled = true;
	}

	// Called by getStackedMethod when an error occurred or the stack line is already known
	private void ripStackDump(String stack)
	{
		error = true;
		int s = 0;
		int e = 0;
		for(int i=0;i <= Trc.stackLine;i++)
			e = stack.indexOf('\n', e + 1);
		if(e > 0) {
			s = stack.lastIndexOf('\n', e-1);
			if(s >= 0) {
				parseStackedMethod(stack, s, e);
				error = false;
			}
		}
		return;
	}

	private void threadInit(Object calledFrom)
	{
		try {
			// The check and creation share the class lock, so concurrent first calls open at most
			// one writer.
			synchronized(Trc.class) {
				if(Trc.outWriter == null)
					Trc.outWriter = new FileWriter(Trc.traceFileName);
			}
		} catch(IOException ioe) {
			errorMsg = ioe.toString();
			error = true;
		}
		tracedClass = calledFrom.getClass();
		tracedClassName = tracedClass.getName();
		threadName = Thread.currentThread().toString();
		hashName = Integer.toHexString(tracedClass.hashCode()).toUpperCase();
		typeName = tracedClass.isInterface()?"I":"C";
	}
}
