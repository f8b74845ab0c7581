/*
 * Generates Java source and optionally compiles it, as the shared base of Java backends.
 * initialize must run first: it sets _options and decides whether top-level, non-module
 * definitions need import lines. Subclasses then call useFile to pick output paths, genName for
 * unique identifiers, importDependencies (which recurses through doImport) for import lines, and
 * printIdlSource to echo IDL into comments. finish runs last and passes every file marked in
 * FileTable to the JDK compiler or to an external command. printIdlSource writes through one
 * static IdlBackend that all instances share.
 */
package com.mivotro.vbroker.compiler.backends.java;

import com.mivotro.vbroker.compiler.ast.AliasNode;
import com.mivotro.vbroker.compiler.ast.ArrayNode;
import com.mivotro.vbroker.compiler.ast.ContainedNode;
import com.mivotro.vbroker.compiler.ast.InheritableNode;
import com.mivotro.vbroker.compiler.ast.Node;
import com.mivotro.vbroker.compiler.ast.NodeFactory;
import com.mivotro.vbroker.compiler.ast.RepositoryNode;
import com.mivotro.vbroker.compiler.ast.SequenceNode;
import com.mivotro.vbroker.compiler.backends.common.GenericBackend;
import com.mivotro.vbroker.compiler.backends.depsolver.DepSolver;
import com.mivotro.vbroker.compiler.backends.idl.IdlBackend;
import com.mivotro.vbroker.compiler.backends.java.ast.JRepositoryNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JValueBoxNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JavaBeOptions;
import com.mivotro.vbroker.compiler.backends.java.ast.JavaNodeFactory;
import com.mivotro.vbroker.compiler.util.BufferWriter;
import com.mivotro.vbroker.compiler.util.ErrorReporter;
import com.mivotro.vbroker.util.SimpleStringBuffer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.tools.ToolProvider;

public abstract class JavaBase extends GenericBackend
{
    /**
     * Set in initialize by casting the superclass options, so it is null until initialize has run;
     * finish reads it unguarded.
     */
    protected JavaBeOptions  _options;
    /**
     * Scratch buffer shared by genName and useFile; each resets it and converts it to a String
     * before returning, so neither result depends on the other call.
     */
    private SimpleStringBuffer _buf = new SimpleStringBuffer();
    /**
     * Increases on every genName call and is never reset, so names stay distinct for the life of
     * this backend instance.
     */
    private int                _uniqueNameCounter;
    /**
     * True only when the repository holds some top-level entry that is not a module;
     * importDependencies does nothing while it is false.
     */
    private boolean            _needGlobalDefnCheck;


    protected JavaBase (RepositoryNode root, BufferWriter buf, String Pass, Vector args)
    {
        // A new JavaDependencySpec is created for each backend and handed to GenericBackend
        // together with the pass name and output buffer.
        super(root, new JavaDependencySpec(), Pass, buf);
    }

    protected void finish ()
    {
        // Compilation is opt-in; when the option is off, finish does nothing.
        if (_options._compile)
        {
            Vector argv = new Vector();
            // The first two arguments are always the classpath flag and this JVM's own class path,
            // so generated code compiles against the same classes that run the compiler.
            argv.addElement("-classpath");
            argv.addElement(System.getProperty("java.class.path"));

            // Extra command-line options
            if (_options._compilerflags != null)
            {
                // Flags split on single spaces; StringTokenizer skips repeated delimiters, so "-g
                // -nowarn" gives two tokens, but a flag value that contains a space cannot be
                // passed.
                StringTokenizer toks = new StringTokenizer(_options._compilerflags, " ");
                while (toks.hasMoreTokens())
                    argv.addElement(toks.nextToken());
            }

            // Add all the java source files to the command line
            Enumeration fileNames = FileTable.keys();
            while (fileNames.hasMoreElements()) {
                String fileName = (String)fileNames.nextElement();
                // Only files whose table entry is Boolean.TRUE are compiled; each is prefixed with
                // the root directory when one is set.
                if (FileTable.get(fileName) == Boolean.TRUE)
                    argv.addElement(_options._rootDir == null ? fileName
                                    : _options._rootDir + File.separatorChar + fileName);
            }

            if (_options._compiler == null) {       // Use the JDK's compiler (javax.tools)
                String[] args = new String[argv.size()];
                argv.copyInto(args);

                try {
                    // argv always starts with the two classpath entries, so a length of 2 means no
                    // flags and no files; for example, with nothing generated the compiler is not
                    // started at all.
                    if (args.length > 2)
                        if (ToolProvider.getSystemJavaCompiler().run(null, null, _ER._printToStdout ? System.out : System.err, args) != 0)
                            _ER.error("Comp.BE.JAVA.javaCompileFailed");
                } catch (Throwable e) {
                    // ToolProvider.getSystemJavaCompiler returns null when the runtime has no
                    // compiler, so the resulting exception, like any other Throwable, ends here as
                    // an error followed by a fatal report.
                    _ER.error("Comp.BE.JAVA.CouldNotLoadCompiler");
                    _ER.fatal("Comp.BE.JAVA.CouldNotLoadCompilerAdd");
                }
            } else {                                // Use specified compiler
                // The external compiler gets the same arguments, each kept whole; the joined
                // command string is only shown when it cannot be run.
                SimpleStringBuffer command = new SimpleStringBuffer();

                // This joined text is only used in the couldNotExec report below; it does not
                // decide how the process is started.
                command.append(_options._compiler);
                command.append(' ');

                for (Enumeration e = argv.elements(); e.hasMoreElements();)
                {
                    command.append((String)e.nextElement());
                    command.append(' ');
                }

                try {
                    Vector cmd = new Vector();
                    // The compiler setting is split on whitespace, and the arguments in argv are
                    // appended whole; for example, "javac -g" gives javac, -g, -classpath, <path>,
                    // then the file names.
                    StringTokenizer ctoks = new StringTokenizer(_options._compiler);
                    while (ctoks.hasMoreTokens())
                        cmd.addElement(ctoks.nextToken());
                    cmd.addAll(argv);
                    String[] cmdArray = new String[cmd.size()];
                    cmd.copyInto(cmdArray);
                    ProcessBuilder pb = new ProcessBuilder(cmdArray);
                    // Merging stderr into stdout leaves a single stream to drain; the child cannot
                    // block on a full, unread error pipe.
                    pb.redirectErrorStream(true);
                    Process proc = pb.start();
                    InputStream in = proc.getInputStream();
                    PrintStream out = _ER._printToStdout ? System.out : System.err;
                    byte[] chunk = new byte[4096];
                    int len;
                    // All output is copied until end of stream before waitFor, so the compiler's
                    // messages appear before any failure is reported.
                    while ((len = in.read(chunk)) != -1)
                        out.write(chunk, 0, len);
                    out.flush();
                    if (proc.waitFor() != 0)
                        _ER.error("Comp.BE.JAVA.javaCompileFailed");
                } catch (InterruptedException ie) {
                    // Restores the interrupt flag that waitFor cleared, then reports the compile
                    // as failed.
                    Thread.currentThread().interrupt();
                    _ER.error("Comp.BE.JAVA.javaCompileFailed");
                } catch (IOException ioe) {
                    // Reached when the process cannot be started or its output cannot be read; the
                    // fatal report shows the joined command text.
                    _ER.error("Comp.BE.JAVA.couldNotExec");
                    _ER.fatal("Comp.BE.JAVA.couldNotExecCommand", new Object[]{command.toString()});
                }
            }
        }
    }

    /**
     * Returns "$" + pre + counter; with pre "tmp" the first call returns "$tmp0" and the next
     * "$tmp1".
     */
    protected final String genName (String pre)
    {
        _buf.reset();
        _buf.append('$');
        _buf.append(pre);
        _buf.append(java.lang.Integer.toString(_uniqueNameCounter++));
        return _buf.toString();
    }

    /**
     * Emits import lines for a top-level definition, recursing through aliases, value boxes,
     * arrays and sequences to reach the type that is finally imported; nodes nested inside
     * anything other than the repository produce no output.
     */
    private final void doImport (Node node)
    {
        // Skip contained nodes that are not defined in the global scope
        if (! node.isContained()
            || (((ContainedNode)node)._container == _repository))
        {
            if (node.isInheritable())
            {
                InheritableNode n = (InheritableNode)node;
                print("import ");
                add(n._beFullName);
                addln(";");
                // Abstract types import only the type itself. Concrete ones also import Helper and
                // Holder, and an interface (Node.INTERFACE) additionally imports Operations.
                if (! n._abstract)
                {
                    print("import ");
                    add(n._beFullName);
                    addln("Helper;");
                    print("import ");
                    add(n._beFullName);
                    addln("Holder;");
                    if (n._kind == Node.INTERFACE)
                    {
                        print("import ");
                        add(n._beFullName);
                        addln("Operations;");
                    }
                }
            }
            else if (node._kind == Node.ALIAS)
            {
                // An alias imports only its Helper, then recurses on the resolved true type so
                // that the underlying type is imported too.
                AliasNode anode = (AliasNode)node;
                print("import ");
                add(anode._beFullName);
                addln("Helper;");
                doImport((Node)anode.trueType());
            }
            else if (node._kind == Node.VALUEBOX)
            {
                // A value box imports its own class only when needsMain is true; otherwise it
                // imports the boxed type. Helper and Holder are imported in both cases.
                JValueBoxNode vbox = (JValueBoxNode)node;
                if (vbox.needsMain())
                {
                    print("import ");
                    add(vbox._beFullName);
                    addln(";");
                }
                else
                    doImport((Node)vbox._type);
                print("import ");
                add(vbox._beFullName);
                addln("Helper;");
                print("import ");
                add(vbox._beFullName);
                addln("Holder;");
            }
            else if (node.isContained())
            {
                // Any other top-level contained node imports its type, Helper and Holder;
                // non-contained arrays and sequences below recurse into their element type.
                ContainedNode contained = (ContainedNode)node;
                print("import ");
                add(contained._beFullName);
                addln(";");
                print("import ");
                add(contained._beFullName);
                addln("Helper;");
                print("import ");
                add(contained._beFullName);
                addln("Holder;");
            }
            else if (node._kind == Node.ARRAY)
                doImport((Node)((ArrayNode)node)._type);
            else if (node._kind == Node.SEQUENCE)
                doImport((Node)((SequenceNode)node)._type);
        }
    }

    /**
     * Returns at once for top-level nodes and when initialize found only modules; otherwise it
     * asks the dependency solver for the node's entry and imports each of its global dependencies.
     */
    protected final void importDependencies (ContainedNode node)
    {
        DepSolver.DepNode n;

        if (! _needGlobalDefnCheck
            || (node._container == node._repository)) {
            return;
        }

        n = _depSolver.idlDefn2DepNode(node, true);

        // A null list means the solver recorded no global dependencies for this node.
        if (n.GlobalDeps == null) {
            return;
        }

        for (int i = 0, nglobs = n.GlobalDeps.size(); i < nglobs; i++)
            doImport((Node)n.GlobalDeps.elementAt(i));
    }

    protected final void initialize ()
    {
        // The superclass must initialize first, because _repository and super._options are read
        // immediately afterwards.
        super.initialize();

        JRepositoryNode root = (JRepositoryNode)_repository;
        _options = (JavaBeOptions)super._options;

        // Global dependencies only need importing when the repository
        // contains entries other than modules (Node.MODULE)
        _needGlobalDefnCheck = false;
        // One non-module entry is enough to stop the scan; an empty repository leaves the flag
        // false.
        for (int i = 0, count = _repository._contents.size(); i < count; i++)
            if (((ContainedNode)_repository._contents.elementAt(i))._kind != Node.MODULE)
            {
                _needGlobalDefnCheck = true;
                break;
            }
    }

    public static NodeFactory makeNodeFactory (ErrorReporter ER)
    {
        return new JavaNodeFactory(ER);
    }


    ////////////////////////////////////////////////////////////////////////////////
    // stuff to reuse the IdlBackend for the generation of IDL code in comments
    ////////////////////////////////////////////////////////////////////////////////

    private static IdlBackend _idlBackend;

    /**
     * Runs once per class load: the single IdlBackend is configured for comment output as HTML and
     * then shared by every JavaBase instance.
     */
    static
    {
        _idlBackend = new IdlBackend();
        _idlBackend._forComments = true;
        _idlBackend.OutputAsHTML = true;
    }

    protected final void printIdlSource (ContainedNode node)
    {
        // The shared backend is pointed at this backend's indent and buffer before each dispatch,
        // so the IDL text lands in the current output; each call overwrites the previous caller's
        // settings.
        _idlBackend.Indent = Indent;
        _idlBackend.Buffer = Buffer;
        _idlBackend.dispatch(node);
    }

    /**
     * Turns a dotted scope into a directory path; with scope "a.b" and name "X" the file is
     * a/b/X.java on Unix, and an empty scope gives just X.java.
     */
    protected final void useFile (String scope, String name)
    {
        _buf.reset();
        if (scope.length() > 0)
        {
            _buf.append(scope.replace('.', File.separatorChar));
            _buf.append(File.separatorChar);
        }
        _buf.append(name);
        _buf.append(".java");

        super.useFile(_buf.toString());
    }
}
