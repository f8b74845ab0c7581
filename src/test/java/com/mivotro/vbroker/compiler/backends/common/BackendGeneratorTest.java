/*
 * Tests the BackendGenerator command by running it as a separate Java process in a temporary
 * folder that holds copies of the test schemas and templates. Each test then checks what the
 * process printed and, where one is written, the Java source it made. A correct schema must print
 * nothing and yield TplBackend.java, which javac must compile together with TplBase.java. Broken
 * schemas and templates must print errors naming the file and line. Each test gets a fresh folder,
 * so files written by one test do not reach another.
 */
package com.mivotro.vbroker.compiler.backends.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the template compiler as its command does, in a folder holding the schemas and templates
 * of src/test/resources/backendgen.
 */
public class BackendGeneratorTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private File dir;

  @Before
  public void copyResources() throws Exception {
    dir = tmp.getRoot();
    // Every test starts with these seven files; a name absent from the test resources makes in
    // null, and Files.copy then throws.
    for (String name : new String[] {"tpl.schema", "header.tpl", "struct.tpl", "TplBase.java",
                                     "missing.schema", "bad.schema", "bad.tpl"}) {
      try (InputStream in = getClass().getResourceAsStream("/backendgen/" + name)) {
        Files.copy(in, new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  /**
   * Runs BackendGenerator in the folder and returns what it printed.
   */
  private String run(String schema) throws Exception {
    // The child uses the test's JVM and class path and runs with the folder as its working
    // directory, so the schema name and the template names inside it resolve there; stderr is
    // merged into the output.
    Process p = new ProcessBuilder(
        new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path"),
        BackendGenerator.class.getName(), schema)
        .directory(dir).redirectErrorStream(true).start();
    // The output is read to its end before waitFor, so the child cannot block on a full pipe;
    // ISO-8859-1 maps each byte to one char, so no byte fails to decode. The exit code is not
    // checked.
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
    p.waitFor();
    return out;
  }

  @Test
  public void generatesBackendThatCompiles() throws Exception {
    // An empty output means the generator printed no message at all.
    assertEquals("", run("tpl.schema"));
    File gen = new File(dir, "TplBackend.java");
    String src = new String(Files.readAllBytes(gen.toPath()), StandardCharsets.ISO_8859_1);

    // the helper with the signature its template declares, and the template texts
    assertTrue(src, src.contains("private final void header(final String title) {"));
    assertTrue(src, src.contains("print(\"//\");"));
    assertTrue(src, src.contains("addln(title);"));
    assertTrue(src, src.contains("private final void emitStruct (final StructNode def) {"));
    assertTrue(src, src.contains("header(def._name);"));
    assertTrue(src, src.contains("print(\"struct\");"));
    assertTrue(src, src.contains("add(def._name);"));
    assertTrue(src, src.contains("if (def._comment != null) {"));
    assertTrue(src, src.contains("addln(def._comment);"));
    assertTrue(src, src.contains("import java.io.*;"));
    // the dispatcher fires the template in the declared pass
    assertTrue(src, src.contains("protected final void genStruct (final StructNode def, final String declarator) {"));
    assertTrue(src, src.contains("case emit:"));

    // Compiling the generated class with TplBase.java shows that the emitted helpers and
    // dispatcher are valid Java; javac returns 0 on success.
    JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
    File classes = tmp.newFolder("classes");
    int rc = javac.run(null, null, null, "-nowarn", "-d", classes.getPath(),
                       "-cp", System.getProperty("java.class.path"),
                       gen.getPath(), new File(dir, "TplBase.java").getPath());
    assertEquals(0, rc);
    assertTrue(new File(classes, "com/mivotro/vbroker/compiler/backends/tpl/TplBackend.class").exists());
  }

  @Test
  public void missingSchemaFile() throws Exception {
    String out = run("nothere.schema");
    assertTrue(out, out.contains("BackendGenerator: error: schema file \"nothere.schema\" does not exist"));
    assertFalse(new File(dir, "TplBackend.java").exists());
  }

  @Test
  public void missingTemplateFile() throws Exception {
    String out = run("missing.schema");
    assertTrue(out, out.contains("error: cannot read file \"missing.tpl\""));
  }

  @Test
  public void syntaxErrorInTemplate() throws Exception {
    String out = run("bad.schema");
    assertTrue(out, out.contains("bad.tpl:2: error: syntax error after "));
    assertTrue(out, out.contains("bad.tpl:2: error: but got $]"));
    // the rest of the line is skipped: one error only
    assertEquals(out, 1, out.split("syntax error").length - 1);
  }

  @Test
  public void errorsAtTheEndOfALineNameThatLine() throws Exception {
    Files.write(new File(dir, "late.schema").toPath(),
                "LANGUAGE = Tpl\n\"late.tpl\" TEMPLATE;\n".getBytes(StandardCharsets.ISO_8859_1));
    Files.write(new File(dir, "late.tpl").toPath(),
                "struct\n  ${\"$#\"}\n  $[\n  ${unclosed\n".getBytes(StandardCharsets.ISO_8859_1));
    String out = run("late.schema");
    assertTrue(out, out.contains("late.tpl:2: error: iterator index used outside"));
    assertTrue(out, out.contains("late.tpl:3: error: iterator with neither"));
    assertTrue(out, out.contains("late.tpl:4: error: but got ${unclosed"));
  }
}
