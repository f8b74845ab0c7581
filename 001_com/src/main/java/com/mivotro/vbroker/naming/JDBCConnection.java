package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.properties.PropertyManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;

/**
 * The JDBC store's pool of connections to vbroker.naming.url (as vbroker.naming.loginName /
 * loginPwd, vbroker.naming.poolSize connections, default 5). Callers take a slot with getIdx and
 * lock that connection while they use it; a connection found broken is opened again.
 */
class JDBCConnection {
    private static String _url;

    private final String _login;
    private final String _password;
    private final Connection[] _pool;
    private int _next;

    JDBCConnection(ORB orb, JDBCFactory factory) throws CannotProceed {
        PropertyManager pm = ((com.mivotro.vbroker.orb.ORB) orb).getPropertyManager();
        _url = pm.getString("vbroker.naming.url");
        _login = pm.getString("vbroker.naming.loginName");
        _password = pm.getString("vbroker.naming.loginPwd");
        _pool = new Connection[Math.max(1, pm.getInt("vbroker.naming.poolSize", 5))];
        try {
            for (int i = 0; i < _pool.length; i++)
                _pool[i] = connect();
        } catch (CannotProceed e) {
            for (int i = 0; i < _pool.length; i++) {
                try {
                    if (_pool[i] != null)
                        _pool[i].close();
                } catch (SQLException ignored) {
                }
            }
            throw e;
        }
    }

    static String getUrl() {
        return _url;
    }

    private Connection connect() throws CannotProceed {
        try {
            return DriverManager.getConnection(_url, _login, _password);
        } catch (SQLException e) {
            JDBCContext.printSQLException(e);
            throw new CannotProceed(null, new NameComponent[0]);
        }
    }

    /** Creates the tables when the database has none yet, then prepares the statements of every connection. */
    void initDB(ORB orb) throws CannotProceed {
        try {
            synchronized (_pool[0]) {
                if (!Schema.checkDefinition(_pool[0])) {
                    _pool[0].setAutoCommit(false);
                    Schema.create(_pool[0]);
                    _pool[0].commit();
                    _pool[0].setAutoCommit(true);
                }
            }
            PreparedStatements.prepare(_pool);
        } catch (SQLException e) {
            JDBCContext.printSQLException(e);
            throw new CannotProceed(null, new NameComponent[0]);
        }
    }

    /** The next slot of the pool, in turn. */
    synchronized int getIdx() throws CannotProceed {
        int idx = _next;
        _next = (_next + 1) % _pool.length;
        if (_pool[idx] == null)
            reopen(idx);
        return idx;
    }

    Connection getConn() throws CannotProceed {
        return _pool[getIdx()];
    }

    Connection[] getConnectionPool() {
        return _pool;
    }

    /** The modifier of the table names of the factory with object id fac: "_" and its letters and digits. */
    String getModifier(String fac) {
        return fac == null ? "" : "_" + fac.replaceAll("[^A-Za-z0-9]", "").toUpperCase();
    }

    int getMaxTableNameLen() throws CannotProceed {
        try {
            return _pool[0].getMetaData().getMaxTableNameLength();
        } catch (SQLException e) {
            throw new CannotProceed(null, new NameComponent[0]);
        }
    }

    /** Whether ex came from a broken connection; a broken one is replaced by a new connection. */
    boolean isBroken(Connection conn, SQLException ex) {
        for (int i = 0; i < _pool.length; i++)
            if (_pool[i] == conn)
                return isBroken(i, ex);
        return false;
    }

    boolean isBroken(int idx, SQLException ex) {
        try {
            if (_pool[idx] != null && _pool[idx].isValid(5))
                return false;
        } catch (SQLException e) {
        }
        try {
            reopen(idx);
        } catch (CannotProceed e) {
        }
        return true;
    }

    private synchronized void reopen(int idx) throws CannotProceed {
        try {
            if (_pool[idx] != null)
                _pool[idx].close();
        } catch (SQLException e) {
        }
        _pool[idx] = null;
        _pool[idx] = connect();
        try {
            PreparedStatements.prepare(_pool);
        } catch (SQLException e) {
            throw new CannotProceed(null, new NameComponent[0]);
        }
    }

    public void finalize() {
        PreparedStatements.closePreparedStatements(_pool);
        for (int i = 0; i < _pool.length; i++) {
            try {
                if (_pool[i] != null)
                    _pool[i].close();
            } catch (SQLException e) {
            }
        }
    }
}
