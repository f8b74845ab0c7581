/*
 * Runs the idl2idl tool as its own java process with this test's class path, inside a temporary
 * folder, and checks the exit status and the merged stdout and stderr text. run builds the command
 * line and reads the output to its end before waitFor, so the child never blocks on a full pipe.
 * It then leaves the status and text in fields that each test reads after the call. write creates
 * input files relative to the same folder that serves as the child's working directory.
 */
package com.mivotro.vbroker.compiler.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * idl2idl as a user runs it, in a JVM of its own (the tool ends with System.exit).
 */
public class Idl2idlTest {
  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  private int exit;
  private String out;

  private void run(String... args) throws Exception {
    String[] cmd = new String[args.length + 4];
    // The java binary is taken from java.home, so the child runs on the same JVM installation as
    // the tests.
    cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    cmd[1] = "-cp";
    cmd[2] = System.getProperty("java.class.path");
    cmd[3] = "com.mivotro.vbroker.compiler.tools.idl2idl";
    System.arraycopy(args, 0, cmd, 4, args.length);
    // The working directory is the temporary folder, so relative names like a.idl and inc resolve
    // there, and stderr is merged into the one stream read below.
    Process p = new ProcessBuilder(cmd).directory(dir.getRoot()).redirectErrorStream(true).start();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    InputStream in = p.getInputStream();
    byte[] buf = new byte[4096];
    for (int n; (n = in.read(buf)) > 0;)
      bytes.write(buf, 0, n);
    exit = p.waitFor();
    // ISO-8859-1 maps every byte to one character, so decoding the output cannot fail.
    out = bytes.toString("ISO-8859-1");
  }

  private void write(String name, String text) throws IOException {
    File f = new File(dir.getRoot(), name);
    // Parent folders are created so that names like inc/types.idl work.
    f.getParentFile().mkdirs();
    FileWriter w = new FileWriter(f);
    w.write(text);
    w.close();
  }

  @Test
  public void preprocessOnlyPrintsThePreprocessedIdl() throws Exception {
    write("inc/types.idl", "typedef long Count;\n");
    write("a.idl", "#include \"types.idl\"\n"
        + "#define TWICE(x) ((x) * 2)\n"
        + "#ifdef SIZE\n"
        + "const long size = TWICE(SIZE);\n"
        + "#else\n"
        + "const long size = 0;\n"
        + "#endif\n"
        + "#if TWICE(SIZE) > 10 && !defined(SMALL)\n"
        + "module big {};\n"
        + "#elif 1\n"
        + "module small {};\n"
        + "#endif\n");
    // -I inc lets "types.idl" be found under inc. TWICE(7) is 14, which is above 10, and SMALL is
    // left undefined, so module big is chosen and the #elif branch is dropped.
    run("-preprocess_only", "-I", "inc", "-DSIZE=7", "-USMALL", "a.idl");
    assertEquals(out, 0, exit);
    String text = out.replaceAll("[ \t]+", " ");
    assertTrue(text, text.contains("#line 1 \"a.idl\""));
    // The include is reported by folder plus platform separator, and its text follows directly
    // after the #line line.
    assertTrue(text, text.contains("#line 1 \"inc" + File.separator + "types.idl\"\ntypedef long Count;"));
    assertTrue(text, text.contains("#line 2 \"a.idl\""));
    // The macro expansion keeps spaces around the substituted argument, which the replaceAll above
    // collapses to single spaces.
    assertTrue(text, text.contains("const long size = (( 7 ) * 2) ;"));
    assertTrue(text, text.contains("module big {};"));
    assertFalse(text, text.contains("size = 0"));
    assertFalse(text, text.contains("small"));
  }

  @Test
  public void aRealRunStopsAtTheLicenceCheck() throws Exception {
    write("a.idl", "module M { interface I { void op(); }; };\n");
    run("a.idl");
    // Without -preprocess_only the run goes past preprocessing and exits with 1 and a licence
    // message.
    assertEquals(out, 1, exit);
    assertTrue(out, out.contains("No valid licence"));
  }

  @Test
  public void usageAndMissingFile() throws Exception {
    run();
    // No input files prints the usage and exits with 20, the same status that -help gives.
    assertEquals(out, 20, exit);
    assertTrue(out, out.contains("idl2idl: error: no input files"));
    assertTrue(out, out.contains("-preprocess_only"));

    run("-help");
    assertEquals(out, 20, exit);
    assertTrue(out, out.contains("<file.idl> ..."));

    run("nosuch.idl");
    // A missing input is reported by the preprocessor with status 30. With -no_preprocess it is
    // reported as a missing file with 40.
    assertEquals(out, 30, exit);
    assertTrue(out, out.contains("cannot open include file nosuch.idl"));

    run("-no_preprocess", "nosuch.idl");
    assertEquals(out, 40, exit);
    assertTrue(out, out.contains("file \"nosuch.idl\" does not exist"));
  }

  @Test
  public void optionErrors() throws Exception {
    write("a.idl", "module M {};\n");
    run("-preprocess_only", "a.idl", "-D");
    // -D as the last argument has no value and ends the run with 20.
    assertEquals(out, 20, exit);
    assertTrue(out, out.contains("flag -D needs an argument"));

    run("-preprocess_only", "-bogus", "a.idl");
    // An unknown flag is only reported; the run still succeeds with status 0.
    assertEquals(out, 0, exit);
    assertTrue(out, out.contains("unknown or unused flag -bogus"));
  }
}
