/*
 * Variant of the file-output batch store that bypasses the pool: each initCon opens a connection
 * to the embedded Derby database in connectionUrl through DriverManager, and freeCon closes it
 * rather than returning it. The inherited init still requires the configured pool to exist in the
 * connection manager.
 */
package com.sydalia.api.dataloader.infra.datarepository.datastoreengine;

import com.sydalia.api.dataloader.infra.datarepository.DataRepositoryException;
import com.sydalia.shared.connectionpool.ConnectionPoolException;

import java.sql.DriverManager;
import java.sql.SQLException;

public class DerbyFileOutputDbDataStore extends FileOutputDbDataStore {
    String JDBCDriver = "org.apache.derby.jdbc.EmbeddedDriver";
    String connectionUrl = "jdbc:derby:i3db";

    public DerbyFileOutputDbDataStore() throws DataRepositoryException {
        super();
        try {
            // A missing driver class is only printed, so construction still succeeds.
            Class.forName(JDBCDriver);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    protected synchronized void freeCon() {

        try {
            if (m_con != null) {
                m_con.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        m_con = null;

    }

    protected synchronized void initCon() throws ConnectionPoolException {

        try {
            // SQL errors are rethrown as ConnectionPoolException, so callers handle them like a
            // pool failure.
            m_con = DriverManager.getConnection(connectionUrl, null, null);
        } catch (SQLException e) {
            throw new ConnectionPoolException(e.getMessage(), e);
        }

    }

}
