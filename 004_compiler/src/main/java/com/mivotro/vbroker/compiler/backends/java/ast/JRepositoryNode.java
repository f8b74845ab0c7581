/*
 * Java backend repository root that hands the node factory, error reporter, type mapper and
 * options to RepositoryNode and adds nothing.
 */
package com.mivotro.vbroker.compiler.backends.java.ast;

import com.mivotro.vbroker.compiler.ast.NodeFactory;
import com.mivotro.vbroker.compiler.ast.RepositoryNode;
import com.mivotro.vbroker.compiler.ast.TypeMapper;
import com.mivotro.vbroker.compiler.backends.common.CommonOptions;
import com.mivotro.vbroker.compiler.util.ErrorReporter;

public final class JRepositoryNode
extends RepositoryNode {

  public JRepositoryNode(NodeFactory factory, ErrorReporter ER,
                         TypeMapper mapper, CommonOptions options) {
    super(factory, ER, mapper, options);
  }

}
