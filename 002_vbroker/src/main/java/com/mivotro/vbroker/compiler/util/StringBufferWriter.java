package com.mivotro.vbroker.compiler.util;

import com.mivotro.vbroker.util.SimpleStringBuffer;

import java.util.Stack;

/**
 * Appends every write into one in-memory buffer whatever the name. close and overwrite are
 * ignored, and write always returns true.
 */
public
class StringBufferWriter extends BufferWriter {

    private
    SimpleStringBuffer _buf;
    
    public
    StringBufferWriter(ErrorReporter ER) {
        this(ER, null);
    }

    public
    StringBufferWriter(ErrorReporter ER, BufferReader reader) {
        super(ER, reader);

        _buf = new SimpleStringBuffer(1024);
    }

    public
    boolean write(String name, SimpleStringBuffer buf, boolean close, Stack pool,
                  boolean overwrite) {
        _buf.append(buf.toString());

        // Like the file writer, it resets the buffer and gives it back to the pool.
        buf.reset();

        if (pool != null) {
            pool.addElement(buf);
        }

        return true;
    }

    public
    String toString() {
        return _buf.toString();
    }
}
