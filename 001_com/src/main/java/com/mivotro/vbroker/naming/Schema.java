package com.mivotro.vbroker.naming;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The naming store's schema: the tables of the JDBC store (contexts, the graph of bindings,
 * clusters with their criterion, and the meta row that counts context indexes), the isolation of
 * their transactions, and the criterion types the stores keep for each cluster (their index in
 * CRITERION_NAME_MAP).
 */
class Schema {
    static final String[] CRITERION_NAME_MAP = { "RoundRobin", "SmartRoundRobin" };

    static final int ISOLATIONLEVEL = Connection.TRANSACTION_READ_COMMITTED;

    static String TABLE_CTX_NAME = "VBINS_CTX_TBL";
    static String TABLE_GRAPH_NAME = "VBINS_GRAPH_TBL";
    static String TABLE_CLUSTER_NAME = "VBINS_CLUSTER_TBL";
    static String TABLE_META_NAME = "VBINS_META_TBL";

    /** The type of a criterion name; null and "" are RoundRobin, as CriterionManager takes them; -1 for any other name. */
    static int getCriterionType(String criterion) {
        if (criterion == null || criterion.length() == 0)
            return 0;
        for (int i = 0; i < CRITERION_NAME_MAP.length; i++)
            if (CRITERION_NAME_MAP[i].equals(criterion))
                return i;
        return -1;
    }

    /**
     * Appends a factory's modifier to the table names, so several factories can share a database;
     * a name longer than the database allows (maxLen, 0 for no limit) keeps its last characters.
     */
    static void setTableNames(String modifier, int maxLen) {
        TABLE_CTX_NAME = tableName("VBINS_CTX_TBL", modifier, maxLen);
        TABLE_GRAPH_NAME = tableName("VBINS_GRAPH_TBL", modifier, maxLen);
        TABLE_CLUSTER_NAME = tableName("VBINS_CLUSTER_TBL", modifier, maxLen);
        TABLE_META_NAME = tableName("VBINS_META_TBL", modifier, maxLen);
    }

    private static String tableName(String base, String modifier, int maxLen) {
        String name = base + modifier;
        return maxLen > 0 && name.length() > maxLen ? name.substring(name.length() - maxLen) : name;
    }

    /** Whether the tables are there (looked up as the database stores names, upper or lower case). */
    static boolean checkDefinition(Connection conn) throws SQLException {
        DatabaseMetaData md = conn.getMetaData();
        String[] names = { TABLE_CTX_NAME, TABLE_GRAPH_NAME, TABLE_CLUSTER_NAME, TABLE_META_NAME };
        for (int i = 0; i < names.length; i++) {
            String name = md.storesLowerCaseIdentifiers() ? names[i].toLowerCase() : names[i];
            ResultSet rs = md.getTables(null, null, name, null);
            boolean found = rs.next();
            rs.close();
            if (!found)
                return false;
        }
        return true;
    }

    /** Creates the four tables and the meta row from which context indexes are counted (the first given out is 3). */
    static void create(Connection conn) throws SQLException {
        Statement st = conn.createStatement();
        try {
            st.executeUpdate("create table " + TABLE_CTX_NAME + " (CTX_INDEX integer not null primary key, CTX_TYPE integer not null)");
            st.executeUpdate("create table " + TABLE_GRAPH_NAME + " (PARENT_CTX_INDEX integer not null, NAME_ID varchar(255) not null, "
                    + "NAME_KIND varchar(255) not null, C_TYPE integer not null, REFERENCE varchar(4000), "
                    + "primary key (PARENT_CTX_INDEX, NAME_ID, NAME_KIND))");
            st.executeUpdate("create table " + TABLE_CLUSTER_NAME + " (CLUSTER_INDEX integer not null primary key, CRITERION_TYPE integer not null)");
            st.executeUpdate("create table " + TABLE_META_NAME + " (C_TYPE varchar(32) not null primary key, INDEX_VALUE integer not null)");
        } finally {
            st.close();
        }
        PreparedStatement ps = conn.prepareStatement("insert into " + TABLE_META_NAME + " (C_TYPE, INDEX_VALUE) values (?, ?)");
        try {
            ps.setString(1, "CTX_INDEX");
            ps.setInt(2, 0);
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }
}
