/*
 * Wraps one pooled JDBC Connection so that idle time, availability, keep-alive and timeouts can be
 * tracked while callers use it as an ordinary Connection. Most Connection methods record the
 * current time in lastUsed and then delegate to the wrapped m_conn. The methods that take SQL
 * first pass the text through SyntaxParser.substitutePresCommands when pres mode is on. The
 * statement factories wrap their results in read-only or pres-aware statements, depending on the
 * m_readOnly and m_activatePres flags. The pool-facing methods handle the rest: setFreeTime and
 * getTimeToReleaseFreeConnection age a free connection, isConnectionOverDue and isAlive decide
 * whether it needs checking, and resetFlags restores per-borrow state. setConnectionTimeOut,
 * startTimeout and isConnectionTimeOut measure how long a borrowed connection has been active, and
 * isCaseSensetive reads a registry entry or falls back to a probe query whose answer it writes
 * back.
 */
package com.sydalia.shared.connectionpool;

import com.ibm.db2.jcc.DB2Connection;
import com.sydalia.shared.pres.SyntaxParser;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;
import com.sydalia.shared.util.registry.RegistryResponseHandler;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import org.jdom.Element;

/**
 * Decorator over one physical connection held in m_conn. Each delegating call reaches that
 * connection directly, so calling close on this wrapper closes the physical connection itself.
 */
public class ConnectionTimestamp implements Connection
{
    /**
     * Minutes a connection may stay in the free list, counted from freeTime by
     * getTimeToReleaseFreeConnection. The default of 15 is overwritten by both constructors.
     */
    private int m_freeMinuetsToKeep = 15;
    private Connection m_conn = null;
    /**
     * Idle limit in hours used by isConnectionOverDue; any value below 1 turns that check off.
     * originalCheckTime keeps the value given to the first constructor so that resetFlags can undo
     * setCheckTime.
     */
    private int m_checkTime = -1;
    private int originalCheckTime = -1;
    /**
     * Keep-alive mode given to the first constructor, restored by resetFlags. The second
     * constructor leaves it at its default of 1.
     */
    private int originalKeepAlive = 1;
    /**
     * Epoch milliseconds of the last stamping call. It stays 0 until the first delegating call or
     * setLastUsed.
     */
    private long lastUsed;
    /**
     * Set by setFreeTime and null until then. getTimeToReleaseFreeConnection dereferences it, so
     * setFreeTime must run first.
     */
    private Date freeTime = null;
    private String m_usingConnection = null;
    private String m_poolName = null;
    /**
     * Free-or-in-use marker kept only for the pool's bookkeeping; resetFlags sets it back to true.
     */
    private boolean m_isAvailible = true;
    /**
     * When true, SQL text is rewritten by the parser and plain statements are wrapped in
     * StatementPres. resetFlags clears it.
     */
    private boolean m_activatePres = false;
    /**
     * Mode read by isAlive: 1 runs a probe query, 2 pushes module and action names to the
     * database, and any other value counts the connection as alive without contacting the
     * database.
     */
    private int m_keepAlive = 1;
    private SyntaxParser parser = null;
    /**
     * Message of the exception that stopped the parser from being built. It becomes the reason of
     * the SQLException raised when a substitution call hits a NullPointerException.
     */
    private String parserError = null;
    private String m_poolType = null;
    private String m_poolVersion = null;
    /**
     * Set when a caller changes auto-commit, isolation or read-only on the physical connection,
     * and read back through the isXxxChanged getters. resetFlags clears only the auto-commit flag;
     * the other two stay set until their setters clear them.
     */
    private boolean wasAutoCommitChanged = false;
    private boolean wasIsolationChanged  = false;
    private boolean wasReadOnlyChanged   = false;
    /**
     * Wrapper-level read-only mode, separate from setReadOnly on the physical connection.
     * setReadOnlyConnection changes only this flag, and the statement factories act on it by
     * wrapping what they return.
     */
    private boolean m_readOnly = false;
    private boolean m_isUsingPartitions;
    /**
     * Database session id fetched by setConnectionTimeOut. A value of 0 means it was never fetched
     * or the lookup found no row.
     */
    private int m_sessionId = 0;
    /**
     * Allowed active time in milliseconds, compared against m_startTimeout in isConnectionTimeOut.
     * A value of 0 or less disables the timeout.
     */
    private long m_timeout = 0;
    private Date m_startTimeout = null;
    /**
     * Gates two methods in opposite ways: setConnectionTimeOut does its work only while this is
     * false, and startTimeout records a start only while it is true.
     */
    private boolean m_hasTimeoutDef = false;

    // This is the select statement to get the session id.
    private final static String GET_SESSION_ID =
        "SELECT sid FROM v$session WHERE audsid = " +
        "sys_context('userenv','sessionid')";

    /** The logger */
    protected Logger log = LogService.loadLogger( "com.sydalia.shared.connectionpool", null, "IN" ,"INBA",
                                                  null, null, false, null );

    /**
     * Constructor
     * @param conn
     * @param poolName
     * @param checkTime
     * @param freeMinuetsToKeep
     * @param usingConnection
     * @param keepAlive
     *            1 = real check, 2 = action module update, any other value = no check
     *            
     */
    public ConnectionTimestamp( Connection conn, String poolName, int checkTime,
                                int freeMinuetsToKeep, String usingConnection, 
                                int keepAlive, boolean startTimeout )
    {
        m_conn               = conn;
        m_poolName           = poolName;
        m_checkTime          = checkTime;
        // The constructor values are copied so that resetFlags can later undo calls to
        // setCheckTime and setKeepAlive.
        originalCheckTime    = checkTime;
        m_freeMinuetsToKeep  = freeMinuetsToKeep;
        m_usingConnection    = usingConnection;
        m_keepAlive          = keepAlive;
        originalKeepAlive    = keepAlive;

        // setting the parser
        try
        {
            // An exception from the parser or from any ConnectionManager lookup leaves parser null
            // and records parserError. Fields assigned before the failure keep their values; for
            // example, if getPoolType throws, the pool type, version and partition flag all stay
            // at their defaults.
            parser = new SyntaxParser();
            ConnectionManager cm = ConnectionManager.getInstance();
            m_poolType          = cm.getPoolType(poolName);
            m_poolVersion = cm.getPoolVersion(poolName);
            m_isUsingPartitions = cm.isUsingPartitions(poolName, conn);
        }
        catch (Exception e)
        {
            parser = null;
            parserError = e.getMessage();
        }

        // startTimeout records a start time only when m_hasTimeoutDef is already true.
        if (startTimeout)
        {
            startTimeout();
        }
    }

    /**
     * Constructor
     * @param conn
     * @param poolType
     * @param poolVersion
     * @param isUsingPartitions
     * @param checkTime
     * @param freeMinuetsToKeep
     * @param usingConnection    
     */
    public ConnectionTimestamp ( Connection conn, String poolType, String poolVersion,
                                 boolean isUsingPartitions,
                                 int checkTime, int freeMinuetsToKeep, String usingConnection, 
                                 boolean doKeepAlive, boolean startTimeout )
    {
        // Pool type, version and partition use come from the caller instead of ConnectionManager.
        // m_poolName, originalCheckTime, originalKeepAlive and m_keepAlive keep their field
        // defaults, so a later resetFlags sets m_checkTime to -1, which disables the overdue
        // check, and m_keepAlive to 1.
        m_conn               = conn;
        m_checkTime          = checkTime;
        m_freeMinuetsToKeep  = freeMinuetsToKeep;
        m_usingConnection    = usingConnection;
        m_poolType          = poolType;
        m_poolVersion = poolVersion;
        m_isUsingPartitions = isUsingPartitions;

        // setting the parser
        try
        {
            // Only the parser can fail here. After such a failure, every pres substitution reports
            // parserError.
            parser = new SyntaxParser();
        }
        catch (Exception e)
        {
            parser = null;
            parserError = e.getMessage();
        }

        if (startTimeout)
        {
            startTimeout();
        }
    }

    /**
     * @see Connection#setTypeMap(Map)
     */
    @Override
    public void setTypeMap( Map<String, Class<?>> map ) throws SQLException
    {
        lastUsed = System.currentTimeMillis();
        m_conn.setTypeMap(map);
    }

    /**
     * @see Connection#getTypeMap()
     */
    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException
    {
        lastUsed = System.currentTimeMillis();
        return m_conn.getTypeMap();
    }

    /**
     * @see Connection#prepareCall(String, int, int)
     */
    @Override
    public CallableStatement prepareCall( String sql, int resultSetType,
            int resultSetConcurrency ) throws SQLException
    {
        // The rewritten text goes into sqlText while sql keeps the caller's original, and that
        // original is what any SQLException below carries.
        lastUsed = System.currentTimeMillis();

        String sqlText = sql;
        if ( m_activatePres )
        {
            try
            {
                sqlText = parser.substitutePresCommands(sql, m_poolType, m_poolVersion);
            }
            catch ( NullPointerException npe )
            {
                // A null parser, left behind by a failed constructor, surfaces here, so
                // parserError supplies the construction failure as the reason. A
                // NullPointerException raised inside the parser is reported the same way.
                throw new SQLException( parserError, sql );
            }
            catch ( Exception e )
            {
                // Any other parser failure is turned into an SQLException carrying the parser's
                // message, so callers handle a single exception type.
                throw new SQLException( e.getMessage() , sql);
            }
        }

        // Callable statements are returned unwrapped, so m_readOnly has no effect on them.
        return m_conn.prepareCall( sqlText, resultSetType,
                resultSetConcurrency );
    }

    /**
     * @see Connection#prepareStatement(String, int, int)
     */
    @Override
    public PreparedStatement prepareStatement( String sql, int resultSetType,
            int resultSetConcurrency ) throws SQLException
    {
        lastUsed = System.currentTimeMillis();

        String sqlText = sql;
        if ( m_activatePres )
        {
            try
            {
                sqlText = parser.substitutePresCommands(sql, m_poolType, m_poolVersion);
            }
            catch ( NullPointerException npe )
            {
                throw new SQLException( parserError, sql );
            }
            catch ( Exception e )
            {
                throw new SQLException( e.getMessage(), sql );
            }
        }

        PreparedStatement pstmt = m_conn.prepareStatement( sqlText, resultSetType,
                resultSetConcurrency );
        
        // Example: with m_readOnly true, the caller receives a ReadOnlyPreparedStatement around
        // pstmt instead of pstmt itself.
        if ( m_readOnly )
        {
            return new ReadOnlyPreparedStatement(pstmt);
        }
        
        return pstmt;
    }

    /**
     * @see Connection#createStatement(int, int)
     */
    @Override
    public Statement createStatement( int resultSetType,
            int resultSetConcurrency ) throws SQLException
    {
        lastUsed = System.currentTimeMillis();
        Statement state = m_conn.createStatement( resultSetType,
                resultSetConcurrency );

        // Pres mode takes precedence over read-only mode. StatementPres receives the m_readOnly
        // value itself, so the two wrappers are never stacked.
        if ( m_activatePres )
        {
            return new StatementPres( state, m_activatePres,
                    m_poolType, m_poolVersion, parser, parserError, m_readOnly );
        }
        
        if ( m_readOnly )
        {
            return new ReadOnlyStatement(state);
        }

        return state;
    }

    /**
     * @see Connection#clearWarnings()
     */
    @Override
    public void clearWarnings() throws SQLException
    {
        lastUsed = System.currentTimeMillis();
        m_conn.clearWarnings();
    }

    /**
     * @see Connection#getWarnings()
     */
    @Override
    public SQLWarning getWarnings() throws SQLException
    {
        lastUsed = System.currentTimeMillis();
        return m_conn.getWarnings();
    }

    /**
     * @see Connection#getTransactionIsolation()
     */
    @Override
    public int getTransactionIsolation() throws SQLException
    {
        lastUsed = System.currentTimeMillis();
        return m_conn.getTransactionIsolation();
    }

    /**
     * @see Connection#setTransactionIsolation(int)
     */
    @Override
    public void setTransactionIsolation( int level ) throws SQLException
    {
        lastUsed = System.currentTimeMillis();
        // The flag stays true across resetFlags until setIsolationChanged(false) clears it.
        wasIsolationChanged = true;
        m_conn.setTransactionIsolation(level);
    }

    /**
     * @see Connection#getCatalog()
     */
    @Override
    public String getCatalog() throws SQLException
    {
        lastUsed = System.currentTimeMillis();
        return m_conn.getCatalog();
    }

    /**
     * @see Connection#setCatalog(String)
     */
    @Override
    public void setCatalog( String catalog ) throws SQLException
    {
        lastUsed = System.currentTimeMillis();
        m_conn.setCatalog(catalog);
    }

    /**
     * @see Connection#isReadOnly()
     */
    @Override
    public boolean isReadOnly() throws SQLException
    {
        lastUsed = System.currentTimeMillis();
        return m_conn.isReadOnly();
    }

    /**
     * @see Connection#setReadOnly(boolean)
     */
    @Override
    public void setReadOnly( boolean readOnly ) throws SQLException
    {
        lastUsed = System.currentTimeMillis();
        // Like the isolation flag, this stays set across resetFlags; it records changes to the
        // physical connection, not the wrapper's m_readOnly mode.
        wasReadOnlyChanged = true;
        m_conn.setReadOnly(readOnly);
    }

    /**
     * @see Connection#getMetaData()
     */
    @Override
    public DatabaseMetaData getMetaData() throws SQLException
    {
        lastUsed = System.currentTimeMillis();
        return m_conn.getMetaData();
    }

    /**
     * @see Connection#isClosed()
     */
    @Override
    public boolean isClosed() throws SQLException
    {
        lastUsed = System.currentTimeMillis();
        return m_conn.isClosed();
    }

    /**
     * @see Connection#close()
     */
    @Override
    public void close() throws SQLException
    {
        // lastUsed is stamped before the physical connection is closed.
        lastUsed = System.currentTimeMillis();
        m_conn.close();
    }

    /**
     * @see Connection#rollback()
     */
    @Override
    public void rollback() throws SQLException
    {
        lastUsed = System.currentTimeMillis();
        m_conn.rollback();
    }

    /**
     * @see Connection#rollback(Savepoint)
     */
    @Override
    public void rollback( Savepoint savepoint ) throws SQLException
    {
        lastUsed = System.currentTimeMillis();
        m_conn.rollback( savepoint );

    }

    /**
     * @see Connection#releaseSavepoint(Savepoint)
     */
    @Override
    public void releaseSavepoint( Savepoint savepoint ) throws SQLException
    {
        lastUsed = System.currentTimeMillis();
        m_conn.releaseSavepoint( savepoint );
    }

    /**
     * @see Connection#setHoldability(int)
     */
    @Override
    public void setHoldability( int holdability ) throws SQLException
    {
        lastUsed = System.currentTimeMillis();
        m_conn.setHoldability( holdability );
    }

    /**
     * @see Connection#getHoldability()
     */
    @Override
    public int getHoldability() throws SQLException
    {
        lastUsed = System.currentTimeMillis();
        return m_conn.getHoldability();
    }

    /**
     * @see Connection#setSavepoint()
     */
    @Override
    public Savepoint setSavepoint() throws SQLException
    {
        // Unlike most delegating methods, neither setSavepoint overload stamps lastUsed, so
        // creating savepoints does not push back isConnectionOverDue.
        return m_conn.setSavepoint();
    }

    /**
     * @see Connection#setSavepoint(String)
     */
    @Override
    public Savepoint setSavepoint( String str ) throws SQLException
    {
        return m_conn.setSavepoint( str );
    }

    /**
     * @see Connection#prepareStatement(String, String[])
     */
    @Override
    public PreparedStatement prepareStatement( String sql, String[] columnNames )
            throws SQLException
    {
        lastUsed = System.currentTimeMillis();
        if ( m_activatePres )
        {
            try
            {
                // The value returned by the parser replaces sql, so the substituted text is what
                // reaches the driver below.
                sql = parser.substitutePresCommands(sql, m_poolType, m_poolVersion);
            }
            catch ( NullPointerException npe )
            {
                // If substitution throws, sql was never reassigned, so the exception still quotes
                // the caller's original text.
                throw new SQLException( parserError, sql );
            }
            catch ( Exception e )
            {
                throw new SQLException( e.getMessage(), sql );
            }
        }

        // With pres on, sql now holds the substituted text, and that text is what the driver
        // prepares.
        PreparedStatement pstmt = m_conn.prepareStatement( sql, columnNames );
        
        if ( m_readOnly )
        {
            return new ReadOnlyPreparedStatement(pstmt);
        }
        
        return pstmt;
    }

    /**
     * @see Connection#prepareStatement(String, int[])
     */
    @Override
    public PreparedStatement prepareStatement( String sql, int[] intArray )
            throws SQLException
    {
        lastUsed = System.currentTimeMillis();
        if ( m_activatePres )
        {
            try
            {
                // Same substitution pattern as the other variants: on success sql is replaced, and
                // on failure it still holds the original.
                sql = parser.substitutePresCommands(sql, m_poolType, m_poolVersion);
            }
            catch ( NullPointerException npe )
            {
                throw new SQLException( parserError, sql );
            }
            catch ( Exception e )
            {
                throw new SQLException( e.getMessage(), sql );
            }
        }

        PreparedStatement pstmt = m_conn.prepareStatement( sql, intArray );
        
        if ( m_readOnly )
        {
            return new ReadOnlyPreparedStatement(pstmt);
        }
        
        return pstmt;

    }

    /**
     * @see Connection#prepareStatement(String, int, int, int)
     */
    @Override
    public PreparedStatement prepareStatement( String sql, int resultSetType,
            int resultSetConcurrency, int resultSetHoldability )
            throws SQLException
    {
        lastUsed = System.currentTimeMillis();
        if ( m_activatePres )
        {
            try
            {
                sql = parser.substitutePresCommands(sql, m_poolType, m_poolVersion);
            }
            catch ( NullPointerException npe )
            {
                throw new SQLException( parserError, sql );
            }
            catch ( Exception e )
            {
                throw new SQLException( e.getMessage(), sql );
            }
        }

        PreparedStatement pstmt = m_conn.prepareStatement( sql, resultSetType,
                resultSetConcurrency, resultSetHoldability);

        // The holdability variant wraps the result for read-only mode just like the shorter
        // overloads.
        if ( m_readOnly )
        {
            return new ReadOnlyPreparedStatement(pstmt);
        }

        return pstmt;
    }

    /**
     * @see Connection#prepareStatement(String, int)
     */
    @Override
    public PreparedStatement prepareStatement( String sql, int autoGeneratedKeys )
            throws SQLException
    {
        lastUsed = System.currentTimeMillis();
        if ( m_activatePres )
        {
            try
            {
                sql = parser.substitutePresCommands(sql, m_poolType, m_poolVersion);
            }
            catch ( NullPointerException npe )
            {
                throw new SQLException( parserError, sql );
            }
            catch ( Exception e )
            {
                throw new SQLException( e.getMessage(), sql );
            }
        }

        PreparedStatement pstmt = m_conn.prepareStatement( sql, autoGeneratedKeys );
        
        if ( m_readOnly )
        {
            return new ReadOnlyPreparedStatement(pstmt);
        }
        
        return pstmt;
    }

    /**
     * @see Connection#prepareCall(String, int, int, int)
     */
    @Override
    public CallableStatement prepareCall( String sql, int resultSetType,
            int resultSetConcurrency, int resultSetHoldability )
            throws SQLException
    {
        lastUsed = System.currentTimeMillis();

        String sqlText = sql;
        if ( m_activatePres )
        {
            try
            {
                sqlText = parser.substitutePresCommands(sql, m_poolType, m_poolVersion);
            }
            catch ( NullPointerException npe )
            {
                throw new SQLException( parserError, sql );
            }
            catch ( Exception e )
            {
                throw new SQLException( e.getMessage() , sql );
            }
        }

        // Returned unwrapped, like the other prepareCall overloads.
        return m_conn.prepareCall( sqlText, resultSetType, resultSetConcurrency,
                resultSetHoldability );
    }

    /**
     * @see Connection#createStatement(int, int, int)
     */
    @Override
    public Statement createStatement( int resultSetType,
            int resultSetConcurrency, int resultSetHoldability )
            throws SQLException
    {
        lastUsed = System.currentTimeMillis();
        Statement state = m_conn.createStatement( resultSetType,
                resultSetConcurrency, resultSetHoldability );

        if ( m_activatePres )
        {
            // The holdability variant makes the same choice as the shorter overloads: pres
            // wrapping first, then read-only wrapping, then the plain statement.
            return new StatementPres( state, m_activatePres,
                    m_poolType, m_poolVersion, parser, parserError, m_readOnly );
        }

        if ( m_readOnly )
        {
            return new ReadOnlyStatement(state);
        }

        return state;
    }

    /**
     * @see Connection#commit()
     */
    @Override
    public void commit() throws SQLException
    {
        // JDBC treats a commit in auto-commit mode as an error, so the call is skipped in that
        // case. lastUsed is stamped only when a commit actually reaches the database.
        if ( !m_conn.getAutoCommit() )
        {
            m_conn.commit();
            lastUsed = System.currentTimeMillis();
        }
    }

    /**
     * @see Connection#getAutoCommit()
     */
    @Override
    public boolean getAutoCommit() throws SQLException
    {
        lastUsed = System.currentTimeMillis();
        return m_conn.getAutoCommit();
    }

    /**
     * @see Connection#setAutoCommit(boolean)
     */
    @Override
    public void setAutoCommit( boolean autoCommit ) throws SQLException
    {
        lastUsed = System.currentTimeMillis();
        // The flag follows the latest request, whatever the physical state: turning auto-commit
        // off marks it as changed, and turning it on clears the mark.
        if ( !autoCommit )
        {
            wasAutoCommitChanged = true;
        }
        else
            wasAutoCommitChanged = false;

        // The driver is called only when the requested mode differs from the current one. Example:
        // asking for true while auto-commit is already true updates only lastUsed and the flag.
        boolean aCommit = m_conn.getAutoCommit();
        if ( !(aCommit == autoCommit) )
            m_conn.setAutoCommit(autoCommit);
    }

    /**
     * @see Connection#nativeSQL(String)
     */
    @Override
    public String nativeSQL( String sql ) throws SQLException
    {
        lastUsed = System.currentTimeMillis();
        // nativeSQL also runs pres substitution, so the text it returns matches what the prepare
        // calls would send.
        String sqlText = sql;
        if ( m_activatePres )
        {
            try
            {
                sqlText = parser.substitutePresCommands(sql, m_poolType, m_poolVersion);
            }
            catch ( NullPointerException npe )
            {
                throw new SQLException( parserError, sql );
            }
            catch ( Exception e )
            {
                throw new SQLException( e.getMessage(), sql );
            }
        }

        return m_conn.nativeSQL( sqlText );
    }

    /**
     * @see Connection#prepareCall(String)
     */
    @Override
    public CallableStatement prepareCall( String sql ) throws SQLException
    {
        lastUsed = System.currentTimeMillis();

        String sqlText = sql;
        if ( m_activatePres )
        {
            try
            {
                sqlText = parser.substitutePresCommands(sql, m_poolType, m_poolVersion);
            }
            catch ( NullPointerException npe )
            {
                throw new SQLException( parserError, sql );
            }
            catch ( Exception e )
            {
                throw new SQLException( e.getMessage(), sql );
            }
        }

        return m_conn.prepareCall( sqlText );
    }

    /**
     * @see Connection#prepareStatement(String)
     */
    @Override
    public PreparedStatement prepareStatement( String sql ) throws SQLException
    {
        lastUsed = System.currentTimeMillis();

        String sqlText = sql;
        if ( m_activatePres )
        {
            try
            {
                sqlText = parser.substitutePresCommands(sql, m_poolType, m_poolVersion);
            }
            catch ( NullPointerException npe )
            {
                throw new SQLException( parserError, sql );
            }
            catch ( Exception e )
            {
                throw new SQLException( e.getMessage(), sql );
            }
        }
        

        // The single-argument form follows the same path: substitute when pres is on, prepare,
        // then wrap when read-only.
        PreparedStatement pstmt = m_conn.prepareStatement( sqlText );
        
        if ( m_readOnly )
        {
            return new ReadOnlyPreparedStatement(pstmt);
        }
        
        return pstmt;
    }

    /**
     * @see Connection#createStatement()
     */
    @Override
    public Statement createStatement() throws SQLException
    {
        lastUsed = System.currentTimeMillis();
        Statement state = m_conn.createStatement();

        // Same precedence as the other createStatement overloads: a StatementPres that carries the
        // read-only flag, otherwise a ReadOnlyStatement, otherwise the raw statement.
        if ( m_activatePres )
        {
            return new StatementPres( state, m_activatePres,
                    m_poolType, m_poolVersion, parser, parserError, m_readOnly );
        }

        if ( m_readOnly )
        {
            return new ReadOnlyStatement(state);
        }

        return state;
    }

    /**
     * Check if this connection is past "checktime" hours.
     * 
     * @return true if the connection is past "checktime" hours. if "checktime"
     *         is not set, return false.
     */
    public boolean isConnectionOverDue()
    {
        // An idle limit below 1 hour means no check at all, which includes the -1 default that
        // resetFlags can restore.
        if ( m_checkTime < 1 )
            return false;
        // Hours become milliseconds in long arithmetic. Example: m_checkTime 3 gives 10,800,000,
        // so a connection last used at time t is overdue once the clock passes t + 10,800,000.
        // Because lastUsed starts at 0, a wrapper that was never stamped counts as overdue
        // whenever the check is on.
        long time2check = ( (long) m_checkTime ) * 3600000L;
        if ( System.currentTimeMillis() > ( lastUsed + time2check ) )
            return true;
        return false;
    }

    /**
     * Save the time the connection was inserted to free list.
     */
    protected void setFreeTime()
    {
        // Records the wall-clock instant read later by getTimeToReleaseFreeConnection.
        freeTime = new Date();
    }

    /**
     * Save the time when connection was last used.
     */
    protected void setLastUsed()
    {
        lastUsed = System.currentTimeMillis();
    }

    /**
     * Set the entity who is using this connection.
     * @param usingConnection
     */
    public void setUsingConnection( String usingConnection )
    {
        m_usingConnection = usingConnection;
    }

    /**
     * Return the minuets left to keep the connection in the free list before
     * close the physical connection.
     * @return int
     */
    public int getTimeToReleaseFreeConnection()
    {
        // Elapsed minutes since freeTime come from integer division, and a negative remainder is
        // clamped to 0. Example: keep 15 and freed 4.5 minutes ago gives 15 - 4 = 11; freed 20
        // minutes ago gives -5, so 0 is returned.
        if ( m_freeMinuetsToKeep
                - (int) ( ( new Date().getTime() - freeTime.getTime() ) / 60000 ) < 0 )
            return 0;

        return m_freeMinuetsToKeep
                - (int) ( ( new Date().getTime() - freeTime.getTime() ) / 60000 );
    }

    /**
     * Returns the time the connection was last used.
     * @return long
     */
    public long getLastUsed()
    {
        return lastUsed;
    }

    /**
     * Returns who is using this connection.
     * @return String
     */
    public String getUsingConnection()
    {
        return m_usingConnection;
    }

    /**
     * Returns the name of the pool.
     * @return String
     */
    public String getPoolName()
    {
        return m_poolName;
    }

    /**
     * Set the status of the connection, free or in use.
     * @param isAvailible
     */
    public void setIsAvailible( boolean isAvailible )
    {
        // Only stores the flag; resetFlags sets it back to true.
        m_isAvailible = isAvailible;
    }

    /**
     * Return true if the connection is free and could be pulled.
     * @return boolean
     */
    public boolean isAvailible()
    {
        return m_isAvailible;
    }

    /**
     * Set the flag for using pres as command.
     * @param activatePres
     */
    public void setActivatePres( boolean activatePres )
    {
        // Only stores the flag, which is read when each statement is created or SQL is prepared.
        // Statements handed out earlier keep the mode they were created with.
        m_activatePres = activatePres;
    }

    /**
     * Set the connection to read only mode.
     * 
     * @param 'readOnly' true/false
     */
    public void setReadOnlyConnection( boolean readOnly )
    {
        // Read when statements are created; StatementPres gets a copy of the value, so statements
        // created earlier keep their mode.
        m_readOnly = readOnly;
    }

    /**
     * Get the connection read only mode.
     * 
     * @return true - read only <br>
     *         false - regular mode
     */
    public boolean getReadOnlyConnection()
    {
        return m_readOnly;
    }

    /**
     * Set the number of hours to check for needed creation of the physical
     * connection.
     * 
     * @param 'checkTime' the number of hours from being idle.
     */
    public void setCheckTime( int checkTime )
    {
        // Stores one more than the argument. Example: setCheckTime(2) leaves m_checkTime at 3, so
        // isConnectionOverDue waits 3 idle hours, and setCheckTime(0) turns the check on at 1
        // hour. resetFlags restores the constructor value.
        this.m_checkTime = checkTime + 1;
    }

    /**
     * Set the keep alive mode for this connection.
     * 
     * @param 'keepAlive' the type of KeepAlive to do.
     */
    public void setKeepAlive( int keepAlive )
    {
        // Overrides the mode until resetFlags restores originalKeepAlive.
        m_keepAlive = keepAlive;
    }

    /**
     * Implements the keep alive mode for this connection.
     * 
     * @return true if the connection is considered alive.
     */
    public boolean isAlive()
    {
        // check for real keep alive
        if ( m_keepAlive == 1 )
            return checkIsAlive();
        // check for update action mode keep alive
        if ( m_keepAlive == 2 )
            return updateActionModule();
        // mark the connection active
        return true;
    }

    /**
     * Check whether the connection is alive by running a select statement.
     * 
     * @return tru - alive
     *         false - not alive
     */
    public boolean checkIsAlive()
    {
        Statement stmt = null;
        try
        {
            // Uses m_conn directly, so the probe skips pres substitution, read-only wrapping and
            // the lastUsed stamp.
            stmt = m_conn.createStatement();
            // If the connection does't return after 90 the connection must have die.
            stmt.setQueryTimeout(90);
            // Pool types other than mssql, oracle and udb run no query, yet still count as alive
            // once the statement has been created and closed.
            if ( m_poolType.equals( "mssql" ) )
            {
                stmt.execute( "SELECT 1" );
            }
            else if ( m_poolType.equals( "oracle" ) )
            {
                stmt.execute( "SELECT 1 FROM DUAL" );
            }
            else if ( m_poolType.equals( "udb" ) )
            {
                stmt.execute( "SELECT 1 FROM SYSDUMMY" );
            }
            
            stmt.close();
        }
        catch (Throwable e)
        {
            // Catching Throwable means any failure reports the connection as dead after the
            // statement is closed, whether it is a driver error, the 90-second timeout or a null
            // m_poolType.
            closeStatement(stmt);
            return false;
        }

        return true;
    }

    /**
     * Set the module and action in the database for the connection.
     * 
     * @return true - success, false - failure
     */
    private boolean updateActionModule()
    {
        Statement stmt = null;
        PreparedStatement pstmt = null;

        try
        {
            // Module and action are taken from the calling thread, so the database shows which
            // thread group and thread currently hold the connection.
            String module = Thread.currentThread().getThreadGroup().getName();
            String action = Thread.currentThread().getName();

            if ( m_poolType.equals( "mssql" ) )
            {
                stmt = m_conn.createStatement();
                // The names are embedded as literals with single quotes doubled, joined by commas,
                // and cast to 128 bytes of CONTEXT_INFO for the session.
                stmt
                        .execute( "begin "
                                + "DECLARE @BinVar varbinary(128) SET @BinVar = CAST( "
                                + "'"
                                + module.replace( "'", "''" )
                                + ","
                                + action.replace( "'", "''" )
                                + ","
                                + ","
                                + "' AS varbinary(128) ) "
                                + "SET CONTEXT_INFO @BinVar "
                                + "end" );
                stmt.close();
            }
            else if ( m_poolType.equals( "oracle" ) )
            {
                // Oracle receives the names as bind parameters to
                // dbms_application_info.set_module, so no quoting is needed.
                String sqlText = "begin "
                        + "dbms_application_info.set_module(?,?); " + "end;";

                pstmt = m_conn.prepareStatement( sqlText );
                pstmt.setString( 1, module );
                pstmt.setString( 2, action );

                pstmt.execute();
                pstmt.close();
            }
            else if ( m_poolType.equals( "udb" ) )
            {
                DB2Connection conn = null;

                try
                {
                    // A failed cast, when the driver connection is not a DB2Connection, becomes an
                    // SQLException so that the shared catch below returns false.
                    conn = (DB2Connection) m_conn;
                }
                catch (Exception exp)
                {
                    throw new SQLException( exp.getMessage() );
                }

                conn.setDB2ClientApplicationInformation( module );
                conn.setDB2ClientAccountingInformation( action );

            }

        }
        catch (SQLException sqlE)
        {
            // Closes whichever statement was opened; the mssql path uses stmt and the oracle path
            // uses pstmt, and close failures are ignored so that false is still returned.
            closeStatement(stmt);
            if ( pstmt != null )
            {
                try
                {
                    pstmt.close();
                }
                catch (SQLException e)
                {
                }
            }

            return false;
        }

        // Also reached for pool types other than the three handled, which change nothing on the
        // database.
        return true;
    }

    /**
     * Find out whether the connection is case sensitive.
     * First try and retreive the value from the registry.
     * If not found perform a query.
     * Update the registry with result.
     * @return true - the connection is case sensitive.
     *         false - the connection is not case sensitive.
     * @throws Exception 
     */
    public boolean isCaseSensetive() throws Exception
    {

        // check if there is a definition in the registry.
        try
        {
            // The same key, 3, is used for addGet and getResponse so that the response read below
            // belongs to this request.
            RegistryRequestBuilder rrb = new RegistryRequestBuilder();
            String poolCase = "registry/connection-pools/jdbc/pools/"
                    + this.m_poolName + "/" + "case-sensitive";
            rrb.addGet( 3, poolCase );
            RegistryResponseHandler rh = rrb.sendRequestToFocal();
            Element cs = rh.getResponse( 3 );
            String caseSensitive = cs.getChild( "case-sensitive" ).getText();

            // Any stored value other than NO, including a different letter case, means case
            // sensitive. A missing element or a failed request throws, and the code falls through
            // to the probe query.
            if ( !( caseSensitive.equals( "NO" ) ) )
                return true;
            return false;
        }
        catch (Exception e)
        {
            // do nothing
        }

        // run the query.
        ResultSet rs = null;
        Statement stmt = null;
        try
        {
            // The probe runs on the physical connection with a 90-second query limit.
            stmt = m_conn.createStatement();
            // If the connection does't return after 90 the connection must have die.
            stmt.setQueryTimeout(90);
            if ( m_poolType.equals( "mssql" ) )
            {
                // Comparing 'a' with 'A' returns a row only when the database compares text
                // case-insensitively. Example: a row makes res true, NO is stored, and the method
                // returns false.
                rs = stmt.executeQuery( "SELECT 1 as a WHERE 'a' = 'A'" );
            }
            else if ( m_poolType.equals( "oracle" ) )
            {
                rs = stmt.executeQuery( "SELECT 1 as a FROM DUAL WHERE 'a' = 'A'" );
            }
            else
            {
                if ( m_poolType.equals( "udb" ) )
                {
                    rs = stmt.executeQuery( "SELECT 1 as a FROM SYSDUMMY WHERE 'a' = 'A'" );
                }
                else
                    throw new Exception( "Pool type is not valid." );
            }

            boolean res = rs.next();
            rs.close();
            stmt.close();
            // The stored text is the inverse of res: a row means NO and no row means YES, matching
            // the NO test used when reading the registry.
            String isCase = ( res ) ? "NO" : "YES";

            // update the registry with the result.
            RegistryRequestBuilder rrb = new RegistryRequestBuilder( 1 );
            // The probe result is written back under the same registry path read above, so a later
            // call can answer from the registry.
            rrb.addSet( 0, "registry/connection-pools/jdbc/pools/"
                    + this.m_poolName + "/" + "case-sensitive", isCase );

            try
            {
                // If the write fails, the probe answer is discarded and the
                // ConnectionPoolException propagates through the outer catch.
                rrb.sendRequestToFocal();
                return !( res );
            }
            catch (PssInternalException re)
            {
                throw new ConnectionPoolException("ERROR updating the pool in registry", re);
            }
        }
        catch (Exception exp)
        {
            closeStatement(stmt);
            throw exp;
        }
    }

    private void closeStatement(Statement stmt)
    {
        // Tolerates null and swallows close failures, so it can run on error paths without
        // replacing the original outcome.
        if ( stmt == null )
            return;

        try
        {
            stmt.close();
        }
        catch (SQLException e)
        {
        }
    }

    /**
     * Reset the all the attribute to regular mode.
     */
    public void resetFlags()
    {
        // Restores per-borrow state. The isolation and read-only dirty flags, lastUsed, freeTime
        // and m_usingConnection are left as they are.
        wasAutoCommitChanged = false;
        m_activatePres = false;
        m_readOnly = false;
        m_isAvailible = true;
        m_checkTime = originalCheckTime;
        m_keepAlive = originalKeepAlive;
        m_sessionId = 0;
        // Clearing m_timeout and m_hasTimeoutDef lets setConnectionTimeOut run again for the next
        // borrower.
        m_timeout = 0;
        m_startTimeout = null;
        m_hasTimeoutDef = false;
    }

    /**
     * Returns the pool type.
     * @return String
     */
    public String getPoolType()
    {
        return m_poolType;
    }

    /**
     * Returns the pool version.
     * @return String
     */
    public String getPoolVersion()
    {
        return m_poolVersion;
    }

    /**
     * Set by setTransactionIsolation and cleared only through setIsolationChanged.
     */
    public boolean isIsolationChanged()
    {
        return wasIsolationChanged;
    }

    /**
     * Set by setReadOnly and cleared only through setReadOnlyChanged.
     */
    public boolean isReadOnlyChanged()
    {
        return wasReadOnlyChanged;
    }

    public boolean isAutoCommitChanged()
    {
        return wasAutoCommitChanged;
    }

    public boolean isUsingPartitions()
    {
        return m_isUsingPartitions;
    }

    public void setIsolationChanged( boolean isolationChanged )
    {
        this.wasIsolationChanged = isolationChanged;
    }

    public void setReadOnlyChanged( boolean readOnlyChanged )
    {
        this.wasReadOnlyChanged = readOnlyChanged;
    }

    public void setAutoCommitChanged( boolean autoCommitChanged )
    {
        this.wasAutoCommitChanged = autoCommitChanged;
    }

    /**
     * Exposes the physical connection. Calls made on it skip lastUsed stamping, pres substitution
     * and read-only wrapping.
     */
    public Connection getConnection()
    {
        return m_conn;
    }

    /**
     * Set a timeout definition for this connection.
     * 
     * @param timeout + the length of time the connection can remain active for.
     */
    public void setConnectionTimeOut(long timeout)
    {
        // Does its work once per definition: after the first call sets m_hasTimeoutDef, later
        // calls are ignored until resetFlags or setHasTimeoutDefinition(false). A timeout equal to
        // the stored one is also ignored, so a first call with 0 does nothing.
        if(!m_hasTimeoutDef && (m_timeout != timeout))
        {
            this.m_timeout = timeout;
            // The flag is set before the query runs, so a failed session lookup still counts as
            // defined and leaves m_sessionId at 0.
            m_hasTimeoutDef = true;
            
            Statement stmt = null;
            ResultSet rs   = null;
            
            try
            {
                // Goes through this wrapper, so lastUsed is stamped and, in pres or read-only
                // mode, the statement comes back wrapped. The query reads v$session for the
                // current audit session id.
                stmt = this.createStatement();
                rs = stmt.executeQuery(GET_SESSION_ID);
                if(rs.next())
                    m_sessionId = rs.getInt("sid");
                else
                    log.config( "2050613", "Unable to set timeout for connection: %s.",
                                            new Object[]{"v$mystat is empty."} ); 
                
                rs.close();
            }
            catch(SQLException e)
            {
                log.config( "2050613", "Unable to set timeout for connection: %s.",
                                       new Object[]{e.getMessage()} );  
            }
            finally
            {
                // Closing the statement in finally covers both the normal path and the logged
                // failure; the result set is closed only on the normal path.
                closeStatement(stmt);
            }
        }
    }
    
    /**
     * Gets the session id of this connection.
     * 
     * @return the session id.
     */
    public int getSessionId()
    {
        return m_sessionId;
    }
    
    /**
     * Returns the timeout for this connection.
     * @return timeout
     */
    public long getTimeOut()
    {
        return m_timeout;
    }
    
    /**
     * Returns true if the connection has a timeout definition.
     */
    public boolean hasTimeout()
    {
        // This tests only the limit and ignores m_hasTimeoutDef and whether a start time has been
        // recorded.
        return (m_timeout > 0); 
    }
    
    /**
     * Return whether the connection has timed out or not.
     * 
     * @return true - timeout.
     *         fales - no timeout.
     */
    public boolean isConnectionTimeOut()
    {       
        // Returns false when no limit is set or the clock has not started. Example: with m_timeout
        // 60000 and a start at s, the connection times out once the current time exceeds s +
        // 60000.
        if((m_timeout < 1) || (m_startTimeout == null))
            return false;
          
        long currentTime = (new Date()).getTime();
        
        if(currentTime > ((m_startTimeout.getTime()) + m_timeout))
            return true;
        else 
            return false;     
    }
    
    /**
     * Returns the time the timeout has started.
     */
    public Date getStartTime()
    {
        return m_startTimeout;
    }
    
    /**
     * Start the time.
     */
    public void startTimeout()
    {
        // Records a start only under a timeout definition; otherwise m_startTimeout keeps its
        // previous value.
        if(m_hasTimeoutDef)
            this.m_startTimeout = new Date();
    }
    
    /**
     * Start the time.
     */
    public void startTimeout(long timeout)
    {
        // Sets the limit even when the definition flag is false. In that case no new start is
        // recorded, and isConnectionTimeOut depends on whatever start time was already stored.
        this.m_timeout = timeout;
        this.startTimeout();
    }
    
    /**
     * Stop the time.
     */
    public void stopTimeout()
    {
        // Clearing the start makes isConnectionTimeOut return false whatever m_timeout holds.
        m_startTimeout = null;
    }
    
    /**
     * Sets whether there is a time out definition in the registry for this
     * pool/user/connection, which will be used for the timeout of the connection.
     * 
     * @param hasTimeout
     */
    public void setHasTimeoutDefinition(boolean hasTimeout)
    {
        // Setting this to true before setConnectionTimeOut makes that method skip its session
        // lookup, and it allows startTimeout to record a start.
        this.m_hasTimeoutDef = hasTimeout;
    
    }

    
    @Override
    public Array createArrayOf( String typeName, Object[] elements ) throws SQLException
    {
        // Returns null without consulting m_conn; the other create methods below behave the same
        // way.
        return null;
    }

    
    @Override
    public Blob createBlob() throws SQLException
    {
        return null;
    }

    
    @Override
    public Clob createClob() throws SQLException
    {
        return null;
    }

    
    @Override
    public NClob createNClob() throws SQLException
    {
        return null;
    }

    
    @Override
    public SQLXML createSQLXML() throws SQLException
    {
        return null;
    }

    
    @Override
    public Struct createStruct( String typeName, Object[] attributes ) throws SQLException
    {
        return null;
    }

    
    @Override
    public Properties getClientInfo() throws SQLException
    {
        // Both getClientInfo overloads return null, and both setClientInfo overloads below accept
        // values without storing or forwarding them.
        return null;
    }

    
    @Override
    public String getClientInfo( String name ) throws SQLException
    {
        return null;
    }

    
    @Override
    public boolean isValid( int timeout ) throws SQLException
    {
        // Always returns false, whatever the state of the physical connection; liveness in this
        // class is tested by isAlive and checkIsAlive.
        return false;
    }

    
    @Override
    public void setClientInfo( Properties properties ) throws SQLClientInfoException
    {
    }

    
    @Override
    public void setClientInfo( String name, String value ) throws SQLClientInfoException
    {
    }

    
    @Override
    public boolean isWrapperFor( Class<?> iface ) throws SQLException
    {
        // Reports false for every interface, and unwrap returns null, so the physical connection
        // is reachable only through getConnection.
        return false;
    }

    
    @Override
    public <T> T unwrap( Class<T> iface ) throws SQLException
    {
        return null;
    }

    /**
     * @see Connection#setSchema(String)
     */
    @Override
    public void setSchema( String schema ) throws SQLException
    {
        lastUsed = System.currentTimeMillis();
        // Schema changes reach the physical connection, and resetFlags does not track or undo
        // them.
        m_conn.setSchema(schema);
    }

    /**
     * @see Connection#getSchema()
     */
    @Override
    public String getSchema() throws SQLException
    {
        lastUsed = System.currentTimeMillis();
        return m_conn.getSchema();
    }

    /**
     * @see Connection#abort(Executor)
     */
    @Override
    public void abort( Executor executor ) throws SQLException
    {
        // Goes straight to the driver without stamping lastUsed.
        m_conn.abort(executor);
    }

    /**
     * @see Connection#setNetworkTimeout(Executor, int)
     */
    @Override
    public void setNetworkTimeout( Executor executor, int milliseconds ) throws SQLException
    {
        lastUsed = System.currentTimeMillis();
        // Stamps lastUsed like the other delegating methods; the timeout is applied to the
        // physical connection and is not reset by resetFlags.
        m_conn.setNetworkTimeout(executor, milliseconds);
    }

    /**
     * @see Connection#getNetworkTimeout()
     */
    @Override
    public int getNetworkTimeout() throws SQLException
    {
        lastUsed = System.currentTimeMillis();
        return m_conn.getNetworkTimeout();
    }
}
