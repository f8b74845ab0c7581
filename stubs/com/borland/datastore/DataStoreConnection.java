// Stand-in for the maker's data-store library (not served by any registry): a connection to a
// data store kept in one file (setFileName). The connections of a JVM to the same file share its
// tables; commit writes all of them to the file, rollback returns them to the last commit. A table's
// rows change and are written under the table's lock (TableDataSet), so that requests of one JVM
// may do both at once. The file is read once per JVM: another process on it does not see later commits.
package com.borland.datastore;

import com.borland.dx.dataset.DataSetException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataStoreConnection {

    /** A table: its column names and its rows of values. */
    public static class Table implements Serializable {
        public final List<String> columns;
        public final List<Object[]> rows = new ArrayList<Object[]>();

        Table(List<String> columns) {
            this.columns = new ArrayList<String>(columns);
        }

        /** Written by commit under the table's lock, which TableDataSet holds while it changes rows. */
        private synchronized void writeObject(ObjectOutputStream out) throws IOException {
            out.defaultWriteObject();
        }
    }

    /** The open stores of this JVM by file. */
    private static final Map<String, Map<String, Table>> _stores = new HashMap<String, Map<String, Table>>();

    private String _fileName;
    private Map<String, Table> _tables;
    /** The tables as this connection last opened them (kept after close, for release). */
    private Map<String, Table> _opened;

    public void setFileName(String fileName) {
        _fileName = fileName;
    }

    public void setUserName(String userName) {
    }

    public void setPassword(String password) {
    }

    public void open() throws DataSetException {
        if (_fileName == null)
            throw new DataSetException("No data store file name set");
        synchronized (_stores) {
            _tables = _stores.get(_fileName);
            if (_tables == null) {
                _tables = read();
                _stores.put(_fileName, _tables);
            }
            _opened = _tables;
        }
    }

    /** Drops the tables this connection opened from the JVM, so that the next open reads the file again. */
    void release() {
        synchronized (_stores) {
            if (_opened != null)
                _stores.remove(_fileName, _opened);
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Table> read() throws DataSetException {
        File file = new File(_fileName);
        if (!file.exists())
            return new HashMap<String, Table>();
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (Map<String, Table>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new DataSetException("Cannot read data store " + _fileName + ": " + e);
        }
    }

    private Map<String, Table> tables() throws DataSetException {
        if (_tables == null)
            throw new DataSetException("The data store connection is not open");
        return _tables;
    }

    public void close() throws DataSetException {
        _tables = null;
    }

    public boolean tableExists(String name) throws DataSetException {
        return tables().containsKey(name);
    }

    /** The table of that name, created with the columns given when it does not exist. */
    public Table table(String name, List<String> columns) throws DataSetException {
        synchronized (_stores) {
            Table table = tables().get(name);
            if (table == null) {
                if (columns.isEmpty())
                    throw new DataSetException("Table " + name + " does not exist and has no columns");
                table = new Table(columns);
                _tables.put(name, table);
            }
            return table;
        }
    }

    public void commit() throws DataSetException {
        synchronized (_stores) {
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(_fileName))) {
                out.writeObject(tables());
            } catch (IOException e) {
                throw new DataSetException("Cannot write data store " + _fileName + ": " + e);
            }
        }
    }

    public void rollback() throws DataSetException {
        synchronized (_stores) {
            Map<String, Table> committed = read();
            for (Map.Entry<String, Table> e : tables().entrySet()) {
                Table table = committed.get(e.getKey());
                synchronized (e.getValue()) {
                    e.getValue().rows.clear();
                    if (table != null)
                        e.getValue().rows.addAll(table.rows);
                }
            }
        }
    }
}
