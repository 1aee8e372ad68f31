package com.sydalia.api.sharedutil.utilities.jdbc;

import com.sydalia.api.sharedutil.utilities.ApiException;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Holds at most one pooled connection at a time; a non-null con means a transaction is open, and
 * it goes back to the pool on commit, cancel or cleanup.
 */
public class JDBCConnection
{
    protected ConnectionManager cm;
    protected Connection con;
    protected boolean m_conReadOnly;
    protected String m_conPool;
    /**
     * Constructs a new JDBCConnection and initializes it with its parameters
     *
     * @throws ApiException
     */
    public JDBCConnection( String conPool ) throws ApiException{
        try
        {
            // m_conPool is set only after getInstance succeeds, so a failed lookup leaves no
            // half-built object behind the thrown ApiException.
            cm = ConnectionManager.getInstance();
            m_conPool = conPool;
        }
        catch(PssInternalException e)
        {
            throw new ApiException(e);
        }
    }

    public boolean isValid()
    {
        // True only if the pool name given to the constructor is known to the manager; a
        // connection is not opened or tested here.
        if( cm.isPoolDefined( m_conPool ) )
            return true;
        return false; 
    }
    
    public void cleanup() throws ApiException{
        // Clearing con after freeing it lets openTransaction run again and keeps a second cleanup
        // from freeing the same connection twice.
        if(cm!=null && con!=null){
            cm.freeConnection(m_conPool , con);
            con = null;
        }
    }
    /**
     * Open transaction if it was not yet opened or throws ApiException if it was already opened
     *
     * @throws ApiException
     */
    public void openTransaction() throws ApiException
    {
        if(con!=null)
            throw new ApiException("Can't open transaction (Opened transaction already exists)");
        try
        {
            con = cm.getConnection(m_conPool);
            // If isReadOnly throws, con is already set, so the connection stays held until cleanup
            // or cancelTransaction is called.
            m_conReadOnly = con.isReadOnly();
        }
        catch(ConnectionPoolException e)
        {
            throw new ApiException(e);
        }
        catch(SQLException e)
        {
            throw new ApiException(e);
        }
    }

    /**
     * Commit transaction if it was already opened or throws ApiException if no open transaction was found
     *
     * @throws ApiException
     */
    public void commitTransaction() throws ApiException
    {
        if(con==null)
            throw new ApiException("Can't commit transaction (There is no opened transaction)");
        try
        {
            con.commit();
            // cleanup runs only after a successful commit; if commit throws, con stays open and
            // the caller must cancel to release it.
            cleanup();
        }
        catch(SQLException e)
        {
            throw new ApiException(e);
        }
    }

    /**
     * Cancel open transaction if exists - can be called even if no open transaction
     *
     * @throws ApiException
     */
    public void cancelTransaction() throws ApiException
    {
        if(con!=null)
        {
            try
            {
                con.rollback();
                // A failed rollback skips cleanup, so the connection is still held after the
                // exception.
                cleanup();
            }
            catch(SQLException e)
            {
                throw new ApiException(e);
            }
        }
    }

}
