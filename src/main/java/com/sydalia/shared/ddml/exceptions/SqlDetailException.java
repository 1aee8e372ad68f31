package com.sydalia.shared.ddml.exceptions;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Wraps a SQLException together with the statement that caused it.
 */
public class SqlDetailException extends IOException {

    private  String statement = null;
    private  SQLException sqlException = null;

    /**
     * Initialise the SQLException and its statement
     */
    public SqlDetailException(SQLException e, String stmt) {
        // e must not be null, because its message is read here.
        super(e.getMessage());
        sqlException = e;
        statement = stmt;
    }

    /**
     * Return the statement that caused the SQLException
     *
     * @return The statement that caused the SQLException
     */
    public String getStatement() {
        return statement;
    }
    
    /**
     * Return the SQLException that caused the exception
     *
     * @return The SQLException that caused the exception
     */
    public SQLException getSQLException() {
        return sqlException;
    }

	private static final long serialVersionUID = 1L;
}
