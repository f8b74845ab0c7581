package com.mivotro.vbroker.naming;

import java.sql.PreparedStatement;

/**
 * Driver-specific speed-ups of the JDBC store. init loads the JDBC driver class that
 * vbroker.naming.jdbcDriver names (drivers that register themselves by the service mechanism
 * need none). preDefineColType tells a driver the result columns of a query before it runs; the
 * drivers this build knows find the types themselves, so it asks nothing of them.
 */
class Accelerator {

    static void init(String driver) {
        if (driver == null || driver.length() == 0)
            return;
        try {
            Class.forName(driver);
        } catch (ClassNotFoundException e) {
            System.err.println("JDBC driver " + driver + " not found");
        }
    }

    static void preDefineColType(PreparedStatement statement, String table, String[] columns) {
    }

    static void preDefineColType(PreparedStatement statement, int[] types) {
    }
}
