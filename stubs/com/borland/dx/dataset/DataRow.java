// Stand-in for the maker's data-set library (not served by any registry): a row of values for
// some columns of a table (all of them, one, or those named), used to add, update and locate rows.
package com.borland.dx.dataset;

import java.util.LinkedHashMap;
import java.util.Map;

public class DataRow {
    final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public DataRow(TableDataSet table) throws DataSetException {
        for (String column : table.columns())
            values.put(column, null);
    }

    public DataRow(TableDataSet table, String column) throws DataSetException {
        this(table, new String[] { column });
    }

    public DataRow(TableDataSet table, String[] columns) throws DataSetException {
        for (String column : columns) {
            table.columnIndex(column);
            values.put(column, null);
        }
    }

    public void setInt(String column, int value) throws DataSetException {
        set(column, Integer.valueOf(value));
    }

    public void setString(String column, String value) throws DataSetException {
        set(column, value);
    }

    private void set(String column, Object value) throws DataSetException {
        if (!values.containsKey(column))
            throw new DataSetException("No column " + column + " in this row");
        values.put(column, value);
    }
}
