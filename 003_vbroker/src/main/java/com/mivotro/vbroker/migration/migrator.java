package com.mivotro.vbroker.migration;

import com.mivotro.vbroker.compiler.tools.tool;
import com.mivotro.vbroker.compiler.util.BufferReader;
import com.mivotro.vbroker.compiler.util.BufferWriter;
import com.mivotro.vbroker.compiler.util.ErrorReporter;
import com.mivotro.vbroker.compiler.util.SerialBufferReader;
import com.mivotro.vbroker.compiler.util.SerialBufferWriter;
import com.mivotro.vbroker.compiler.util.Utils;
import com.mivotro.vbroker.migration.ast.NodeFactory;
import com.mivotro.vbroker.migration.subst.Migrator;

/**
 * Parses and migrates each named file in turn. _exitCode is 20 for a usage error or no input, 40
 * for an unreadable file or one that does not parse, and 50 for migration errors.
 */
public class migrator extends tool {

  public migrator(Class mainClass,
                  ErrorReporter er,
                  BufferReader r,
                  BufferWriter w,
                  String[] args) {
    super(er);
    // If the reader & writer were not provided...
    if (r == null) r = new SerialBufferReader(er);
    if (w == null) w = new SerialBufferWriter(er, r);

    MigratorOptions options = new MigratorOptions(er);
    NodeFactory nf = options.getNodeFactory();
     
    boolean[] flags = new boolean[2];
    String[] files = options.parse(args, flags);

    options.checkForUnusedFlags(files, flags);
    // flags[0] only prints usage. flags[1] stops the run before any file is read.
    if (flags[0])
      options.printUsage(null, new String[] { "Comp.Tools.oneOrMoreFiles" });

    if (flags[1]) {
      _exitCode = 20;
      return;
    }

    // -----------------------------------------------------------------------
    // Migrate each Java source file...

    boolean foundFile = false;

    String filename;
    for (int i = 0; i < files.length; i++) {
      // Null entries are skipped and do not count as a found file.
      if (files[i] == null) continue;

      filename = Utils.canonicalize(files[i]);
      foundFile = true;

      // Read the source file...
      String source = readFrom(filename, r);
      // An unreadable file stops the whole run, and later files are not processed.
      if (source == null) {
        _exitCode = 40;
        return;
      }
      
      Java compilationUnit = Java.make(nf._repository, filename, source, options);
      compilationUnit.parse();

      // Shorthand used below 
      _frontEndResult = _ER.getSummary();

      // Now report any warnings...
      _ER.report();

      // If it went well, go ahead and migrate somethings.
      if (_frontEndResult >= 0) {
          // generate the code
          Migrator.doMigration(compilationUnit, filename, source, w);

          // The line number is reset after migration, before the error count is checked.
          _ER._currentLineNumber = 0L;

          if (_ER._numErrors > 0) {
            _exitCode = 50;
          }
      } else {
          // A file that does not parse is not migrated.
          _exitCode = 40;
      }

      // The first file that sets an exit code ends the loop.
      if (_exitCode != 0) return;

      // Forget the types defined by this file...
      nf._repository.clear();
    }
      
    // Reached only when the list is empty or every entry is null.
    if (!foundFile) {
      _ER.error("Comp.Tools.noInputFiles");
      options.printUsage(null, new String[] { "Comp.Tools.oneOrMoreFiles" });
      _exitCode = 20;
      return;
    }
  }
}
