/*
 * Describes a sequence type by its element type and bound, which RepositoryNode interns and
 * rebinds.
 */
package com.mivotro.vbroker.compiler.ast;

public class SequenceNode extends Node implements Type {
    public final static SequenceNode ERROR = new SequenceNode();

    public Type _type;
    public int _bound;

    public SequenceNode() {
        super(SEQUENCE);
    }
}
