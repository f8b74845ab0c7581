package com.mivotro.vbroker.naming;

/** The InMemoryDB store's named counter (the meta row): the last index given out. */
class IndexRecord {
    private final String _name;
    private int _value;

    IndexRecord(String name, int value) {
        _name = name;
        _value = value;
    }

    int value() {
        return _value;
    }

    void value(int value) {
        _value = value;
    }
}
