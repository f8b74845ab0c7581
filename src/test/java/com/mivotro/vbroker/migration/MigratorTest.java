/*
 * Checks the migrator, which rewrites Java sources using a table of substitutions. Definitions are
 * parsed by the static Substitution parser into its shared table and copied into Migrator's table,
 * then the migrator runs on temporary files and writes the results under -root_dir. Further tests
 * cover token positions from the static Java lexer, exit code 40 for syntax errors and unreadable
 * files, and whether the shipped SubstitutionTable class matches the one the definition file
 * produces.
 */
package com.mivotro.vbroker.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivotro.vbroker.compiler.tools.tool;
import com.mivotro.vbroker.compiler.util.ErrorReporter;
import com.mivotro.vbroker.migration.subst.Migrator;
import com.mivotro.vbroker.migration.subst.Substitution;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MigratorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Records whether the static parser has been built yet, because after the first construction
     * it is re-initialised instead of rebuilt.
     */
    private static boolean substitutionParserMade;

    // The substitution parser is static: it is constructed once and re-initialised after that.
    private static synchronized Hashtable parseDefinitions(Reader r) throws Exception {
        // Returns the parser's own static table, which the next parse clears. Callers therefore
        // copy it with `putAll` or iteration before parsing again. The method is synchronized
        // because all of this state is static.
        Substitution._table.clear();
        if (!substitutionParserMade) {
            new Substitution(r);
            substitutionParserMade = true;
        } else {
            Substitution.ReInit(r);
        }
        Substitution.SubstitutionTable();
        return Substitution._table;
    }

    private ErrorReporter reporter() {
        // Turns any exit request into an IllegalStateException naming the status.
        ErrorReporter er = tool.createER("migrator", new String[0]);
        er.setExitHandler(status -> { throw new IllegalStateException("exit " + status); });
        return er;
    }

    private File write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        // ISO-8859-1 maps each char up to U+00FF to one byte and back, so writing and reading
        // round-trip the text exactly.
        Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        return f;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
    }

    private int migrate(File out, String... files) {
        // Builds "-root_dir", the output path and then the files; for one file, that is three
        // arguments. The migrator runs in its constructor, and `_exitCode` holds the result.
        String[] args = new String[files.length + 2];
        args[0] = "-root_dir";
        args[1] = out.getPath();
        System.arraycopy(files, 0, args, 2, files.length);
        return new migrator(null, reporter(), null, null, args)._exitCode;
    }

    @Test
    public void migratesImportTypeAndCall() throws Exception {
        // The Vector rule swaps the arguments and casts the receiver, so `v.insertElementAt(x, 0)`
        // becomes `((java.util.List)v).add(0, x)`. The Math rule only changes the class. The
        // DynamicImplementation import and the extends clause are both rewritten to the fully
        // qualified class. Comments and the unaffected Vector import pass through unchanged.
        Migrator._substTable.putAll(parseDefinitions(new StringReader(
            "(java.util.Vector) insertElementAt(obj, index) -> (java.util.List) add(index, obj)\n" +
            "(Math) max(a, b) -> (StrictMath) max(a, b)\n")));
        File in = write("Servant.java",
            "package app;\n\n" +
            "import org.omg.CORBA.DynamicImplementation;\n" +
            "import java.util.Vector;\n\n" +
            "public class Servant extends DynamicImplementation {\n" +
            "  public String[] _ids() {\n" +
            "    Vector v = new Vector();\n" +
            "    v.insertElementAt(\"IDL:app/Servant:1.0\", 0);\n" +
            "    int n = Math.max(v.size(), 1);\n" +
            "    return null; // ids\n" +
            "  }\n" +
            "}\n");
        // A second file with nothing to migrate comes out as it went in.
        String plainText = "class Plain extends Object {\n  Object o = null;\n}\n";
        File plain = write("Plain.java", plainText);
        File out = tmp.newFolder("out");

        assertEquals(0, migrate(out, in.getPath(), plain.getPath()));

        assertEquals(
            "package app;\n\n" +
            "import com.mivotro.vbroker.CORBA.portable.DynamicImplementation;\n" +
            "import java.util.Vector;\n\n" +
            "public class Servant extends com.mivotro.vbroker.CORBA.portable.DynamicImplementation {\n" +
            "  public String[] _ids() {\n" +
            "    Vector v = new Vector();\n" +
            "    ((java.util.List)v).add(0, \"IDL:app/Servant:1.0\");\n" +
            "    int n = StrictMath.max(v.size(), 1);\n" +
            "    return null; // ids\n" +
            "  }\n" +
            "}\n",
            read(new File(out, "Servant.java")));
        assertEquals(plainText, read(new File(out, "Plain.java")));
    }

    @Test
    public void lexesLiteralsCommentsAndUnicodeEscapes() throws Exception {
        MigratorOptions options = new MigratorOptions(reporter());
        Java.make(options.getNodeFactory()._repository, "Lex.java",
            "/**/ a /** doc */ b // line\n" +
            "0x1FL 017 1.5e3f .5 'x' '\\n' \"s\\\"t\" \\u0041b c /* x\n*/ d", options);
        String[] expected = {
            "71 a 1:6", "71 b 1:19",
            "63 0x1FL 2:1", "63 017 2:7", "67 1.5e3f 2:11", "67 .5 2:18", "69 'x' 2:21", "69 '\\n' 2:25",
            "70 \"s\\\"t\" 2:30", "71 Ab 2:37", "71 c 2:45", "71 d 3:4"};
        for (int i = 0; i < expected.length; i++) {
            Token t = Java.getNextToken();
            assertEquals(expected[i], t.kind + " " + t.image + " " + t.beginLine + ":" + t.beginColumn);
        }
        assertEquals(0, Java.getNextToken().kind);
    }

    @Test
    public void syntaxErrorIsReportedWithExitCode40() throws Exception {
        File in = write("Bad.java", "class Bad {\n  int x = ;\n}\n");
        // stderr is redirected to a buffer and restored in `finally` even if the migrator throws.
        // The final check shows that nothing is written to the output folder for a file that fails
        // to parse.
        PrintStream err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int code;
        System.setErr(new PrintStream(buf, true));
        try {
            code = migrate(tmp.newFolder("out"), in.getPath());
        } finally {
            System.setErr(err);
        }
        assertEquals(40, code);
        String text = buf.toString();
        assertTrue(text, text.contains("Bad.java:2: error: syntax error at ="));
        // Column 11 is the ";" in "  int x = ;".
        assertTrue(text, text.contains("Encountered \";\" at line 2, column 11."));
        assertTrue(new File(tmp.getRoot(), "out").list().length == 0);
    }

    @Test
    public void unreadableFileGivesExitCode40() throws Exception {
        // The file is never created, so the read fails and gives the same exit code as a syntax
        // error.
        assertEquals(40, migrate(tmp.newFolder("out"), new File(tmp.getRoot(), "Missing.java").getPath()));
    }

    @Test
    public void shippedTableIsTheOneTheDefinitionFileMakes() throws Exception {
        Hashtable expected = new Hashtable();
        // Parses the definition file shipped as a resource, then builds the compiled table through
        // its non-public constructor. Each entry is compared by its `toString` plus `_beName`, so
        // the tables match when every key maps to elements that print the same.
        Reader r = new InputStreamReader(getClass().getResourceAsStream(
            "/com/mivotro/vbroker/migration/subst/SubstitutionTable.subst"), StandardCharsets.ISO_8859_1);
        Hashtable parsed = parseDefinitions(r);
        for (Object key : parsed.keySet())
            expected.put(key, parsed.get(key).toString() + " -> " + ((com.mivotro.vbroker.migration.subst.MigrationElement)parsed.get(key))._beName);
        Hashtable shipped = new Hashtable();
        java.lang.reflect.Constructor c = Class.forName("com.mivotro.vbroker.migration.subst.SubstitutionTable").getDeclaredConstructor();
        c.setAccessible(true);
        Hashtable table = (Hashtable)c.newInstance();
        for (Object key : table.keySet())
            shipped.put(key, table.get(key).toString() + " -> " + ((com.mivotro.vbroker.migration.subst.MigrationElement)table.get(key))._beName);
        assertEquals(expected, shipped);
    }

    @Test
    public void simpleNameResolvesOnlyToTheImportOfThatName() throws Exception {
        // A HashMap rule must rewrite the import and the HashMap field, and must leave `Map` alone
        // because no import of that name exists.
        Migrator._substTable.putAll(parseDefinitions(new StringReader("java.util.HashMap -> java.util.TreeMap\n")));
        File in = write("A.java", "import java.util.HashMap;\n\nclass A {\n  Map m;\n  HashMap h;\n}\n");
        File out = tmp.newFolder("out");
        assertEquals(0, migrate(out, in.getPath()));
        assertEquals("import java.util.TreeMap;\n\nclass A {\n  Map m;\n  java.util.TreeMap h;\n}\n", read(new File(out, "A.java")));
    }
}
