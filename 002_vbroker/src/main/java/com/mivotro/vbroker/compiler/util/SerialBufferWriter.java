package com.mivotro.vbroker.compiler.util;

import com.mivotro.vbroker.util.SimpleStringBuffer;
import com.mivotro.vbroker.util.Timer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Stack;

/**
 * Writes buffers to files and keeps each opened FileWriter in _pathTable. A later write to the
 * same name with close false continues on that writer.
 */
public
class SerialBufferWriter extends BufferWriter {

    private static final
    boolean _time = false;

    private
    Timer _timer;

    private
    Hashtable _pathTable = new Hashtable();

    public
    SerialBufferWriter(ErrorReporter ER, BufferReader reader) {
        super(ER, reader);

        if (_reader == null) {
            _reader = new SerialBufferReader(_ER);
        }
    }

    public
    SerialBufferWriter(ErrorReporter ER) {
        this(ER, new SerialBufferReader(ER));
    }

    public
    boolean write(String name, SimpleStringBuffer buf, boolean close, Stack pool,
                  boolean overwrite) {

        try {
            // first check if name is "-", in which case we print to stdout:
            if (name.equals("-")) {
                System.out.println(buf.toString());
                return true;
            }

            name = Utils.mapHyphenNames(name);

            // A name already in the table is not checked against disk again.
            Object o = _pathTable.get(name);

            if (o != null) {
                if (o == Boolean.FALSE) {
                    return false; // can't open
                }
                else {
                    return doWrite((FileWriter)o, buf, close, name); // already there, already opened
                }
            }

            // not a file that we've already been asked for,
            // so check if it doesn't already exist (i.e., in prior result),

            mkdirs(name);

            File oldFile = new File(name);

            if (oldFile.exists() == false) {
                return doWrite(oldFile, buf, close, name); // first time
            }
            
            // The comparison runs only for a complete (closing) write. An identical existing file
            // is left untouched and false is returned.
            if (close == true && doVerify(oldFile, buf, name)) {
                return false; // unchanged
            }

            // When overwrite is false, an existing file that differs is kept.
            if (overwrite == false) {
                return false;
            }

            // ok, this file has been updated, so write it

            return doWrite(oldFile, buf, close, name); // file was written
        }
        finally {
            // The buffer is always reset and returned to the pool, even on early return or
            // exception, so the caller must not use it afterwards.
            buf.reset();

            if (pool != null) {
                pool.addElement(buf);
            }
        }
    }

    public
    void done() {
        // nothing to do
    }

    private
    void mkdirs(String name) {
        // Creates the parent directories. A name without a separator needs none.
        int idx = name.lastIndexOf(File.separatorChar);

        if (idx != -1) {
            String dirOnly = name.substring(0, idx);

            new File(dirOnly).mkdirs();
        }
    }

    /**
     * Returns true only if the file's bytes equal the buffer's chars truncated to 8 bits and the
     * file has nothing more. A short single read counts as different.
     */
    private
    boolean doVerify(File oldFile, SimpleStringBuffer sb, String name) {
        try {
            if (oldFile.canRead() && oldFile.isFile()) {
                InputStream in = _reader.getInputStream(oldFile);

                boolean same = true;

                // Assume that _StringBuffer is represented in 1 byte.

                int len = sb.length();

                byte[] oldBytes = new byte[len];

                if (in.read(oldBytes) == len) {
                    char[] portableBytes = sb.toReadOnlyArray();
                    for (int i = 0; i < len; i++) {
                        if (oldBytes[i] != (byte)portableBytes[i]) {
                            same = false;
                            break;
                        }
                    }
                    
                    // For example, a 10-char buffer matched against a 12-byte file fails here
                    // because the second read returns data.
                    if (same && in.read(oldBytes) == -1) {
                        in.close();
                        return true; // same
                    }
                }
                in.close();
            }
        }
        
        catch(IOException e) {
            _ER.warn("Comp.Util.BufferWriter.unableToVerify", name);
            _ER.warn("Comp.Util.BufferWriter.unableToVerifyAdd");
        }

        return false;
    }

    private
    boolean doWrite(File oldFile, SimpleStringBuffer sb, boolean close, String name) {
        try {
            FileWriter writer = new FileWriter(oldFile);

            // Registered before writing, so later writes to this name reuse the writer. If opening
            // fails, nothing is registered.
            _pathTable.put(name, writer);

            return doWrite(writer, sb, close, name);
        }
        catch (IOException ioe) {
            _ER.error("Comp.Util.BufferWriter.badWriteOpen", name);
            return false;
        }
    }

    private
    boolean doWrite(FileWriter w, SimpleStringBuffer sb, boolean close, String name) {
        // Tells a write failure apart from a close failure in the error message. When close is
        // false the writer stays open.
        boolean writing = true;
        try {
            w.write(sb.toReadOnlyArray(), 0, sb.length());

            writing = false;

            if (close) {
                w.close();
            }
            return true;
        }
        catch (IOException ioe) {
            if (writing) {
                _ER.error("Comp.Util.BufferWriter.badWrite", name);

                if (close) {
                    try {
                        w.close();
                    }
                    catch (IOException closeError) {
                        // the write error has already been reported
                    }
                }
            }
            else {
                _ER.error("Comp.Util.BufferWriter.badClose", name);
            }
            return false;
        }
    }
}
