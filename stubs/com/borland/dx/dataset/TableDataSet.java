// Stand-in for the maker's data-set library (not served by any registry): one table of a data
// store (DataStoreConnection) with a cursor. Columns are defined before a new table is opened;
// locate option 32 finds the first matching row, option 2 the next one after the cursor. Rows are
// added, updated and deleted under the table's lock, under which commit writes it.
package com.borland.dx.dataset;

import com.borland.datastore.DataStoreConnection;

import java.util.ArrayList;
import java.util.List;

public class TableDataSet {
    private static final int FIRST = 32;

    private final List<String> _newColumns = new ArrayList<String>();
    private DataStoreConnection _store;
    private String _name;
    private DataStoreConnection.Table _table;
    private int _row;

    public void addColumn(String name, int type) throws DataSetException {
        _newColumns.add(name);
    }

    public void setStore(DataStoreConnection store) {
        _store = store;
    }

    public DataStoreConnection getStore() {
        return _store;
    }

    public void setStoreName(String name) {
        _name = name;
    }

    public void open() throws DataSetException {
        if (_store == null || _name == null)
            throw new DataSetException("No store or table name set");
        _table = _store.table(_name, _newColumns);
        _row = 0;
    }

    public void close() throws DataSetException {
        _table = null;
    }

    private DataStoreConnection.Table table() throws DataSetException {
        if (_table == null)
            throw new DataSetException("Table " + _name + " is not open");
        return _table;
    }

    List<String> columns() throws DataSetException {
        return table().columns;
    }

    int columnIndex(String column) throws DataSetException {
        int i = table().columns.indexOf(column);
        if (i < 0)
            throw new DataSetException("No column " + column + " in " + _name);
        return i;
    }

    public void first() throws DataSetException {
        table();
        _row = 0;
    }

    public void next() throws DataSetException {
        table();
        _row++;
    }

    public boolean inBounds() {
        return _table != null && _row >= 0 && _row < _table.rows.size();
    }

    public int getRow() throws DataSetException {
        table();
        return _row;
    }

    public void goToRow(int row) throws DataSetException {
        table();
        _row = row;
    }

    private Object[] current() throws DataSetException {
        if (!inBounds())
            throw new DataSetException("No current row in " + _name);
        return _table.rows.get(_row);
    }

    public int getInt(String column) throws DataSetException {
        Object value = current()[columnIndex(column)];
        return value == null ? 0 : ((Integer) value).intValue();
    }

    public String getString(String column) throws DataSetException {
        return (String) current()[columnIndex(column)];
    }

    /** Appends the row; the cursor moves to it. */
    public void addRow(DataRow row) throws DataSetException {
        Object[] values = new Object[table().columns.size()];
        for (java.util.Map.Entry<String, Object> e : row.values.entrySet())
            values[columnIndex(e.getKey())] = e.getValue();
        synchronized (_table) {
            _table.rows.add(values);
            _row = _table.rows.size() - 1;
        }
    }

    /** Sets the current row's columns that the row has values for. */
    public void updateRow(DataRow row) throws DataSetException {
        Object[] values = current();
        synchronized (_table) {
            for (java.util.Map.Entry<String, Object> e : row.values.entrySet())
                if (e.getValue() != null)
                    values[columnIndex(e.getKey())] = e.getValue();
        }
    }

    /** Deletes the current row; the cursor is then on the row that followed it. */
    public void deleteRow() throws DataSetException {
        current();
        synchronized (_table) {
            _table.rows.remove(_row);
        }
    }

    /** Moves the cursor to the first (option 32) or the next (otherwise) row with the row's values. */
    public boolean locate(DataRow row, int option) throws DataSetException {
        List<Object[]> rows = table().rows;
        for (int i = (option & FIRST) != 0 ? 0 : _row + 1; i < rows.size(); i++) {
            boolean match = true;
            for (java.util.Map.Entry<String, Object> e : row.values.entrySet()) {
                Object value = rows.get(i)[columnIndex(e.getKey())];
                if (value == null ? e.getValue() != null : !value.equals(e.getValue())) {
                    match = false;
                    break;
                }
            }
            if (match) {
                _row = i;
                return true;
            }
        }
        return false;
    }
}
