package com.mivotro.vbroker.compiler.backends.tpl;

import com.mivotro.vbroker.compiler.ast.RepositoryNode;
import com.mivotro.vbroker.compiler.backends.common.GenericBackend;
import com.mivotro.vbroker.compiler.util.BufferWriter;

import java.util.Vector;

/**
 * The base class that the back end generated from tpl.schema extends.
 */
abstract class TplBase extends GenericBackend {

  /**
   * The indentation state the generated methods read and adjust.
   */
  static final class State {
    public int Indent, _horizPos, _preferredLineWidth = 78;
  }

  protected final State _isbCurrentBuffer = new State();

  TplBase(RepositoryNode repository, BufferWriter out, String rootFile, Vector inclFiles) {
    super(repository, null, rootFile, out);
  }
}
