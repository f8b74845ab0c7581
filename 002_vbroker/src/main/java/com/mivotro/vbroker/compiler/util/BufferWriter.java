/*
 * Base for output writers whose subclasses implement write(); each holds the error reporter and
 * reader given to its constructor.
 */
package com.mivotro.vbroker.compiler.util;

import com.mivotro.vbroker.util.SimpleStringBuffer;

import java.util.Stack;

public abstract class BufferWriter {
    protected ErrorReporter _ER;
    protected BufferReader _reader;

    public BufferWriter(ErrorReporter er, BufferReader reader) {
        this._ER = er;
        this._reader = reader;
    }

    public abstract boolean write(String run, SimpleStringBuffer b,
                                  boolean topBlockLike, Stack basenames, boolean running);

    /**
     * Does nothing by default; subclasses may override it.
     */
    public void done() {}

} // End abstract class BufferWriter.
