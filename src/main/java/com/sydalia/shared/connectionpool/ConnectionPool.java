/*
 * Pools JDBC connections for one named pool. getConnection hands out a wrapped connection, either
 * by reusing one from the end of the free list or by opening one through the JDBC driver while
 * under m_maxConn. freeConnection resets its transaction state and puts it back on the free list.
 * freeConnections, usedConnections and m_timeoutConnections are shared between callers and the
 * daemon thread the constructor starts, and list changes are made under the m_object lock. Each
 * minute that thread closes idle free connections above the minimum, every sixteenth pass it
 * closes overdue used connections, and on each pass it kills and closes connections whose timeout
 * expired; release stops the thread and closes connections.
 */
package com.sydalia.shared.connectionpool;

import com.sydalia.shared.connectionpool.trace.ConnectionTrace;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.time.PsDateFormat;

import java.lang.reflect.Constructor;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * A JDBC connection pool. A background thread closes idle free connections, overdue used connections and
 * connections that reached their timeout.
 */
public final class ConnectionPool implements Runnable
{
    
    /**
     * Many calls on this logger pass a numeric message key together with a default format string
     * and its arguments.
     */
    protected Logger		        log                   = LogService.loadLogger("com.sydalia.shared.connectionpool", null, "IN", "INBA", null, null, false, null);
    
    /**
     * Set by release; the background thread reads it only after each one-minute sleep, so the
     * thread may run for up to a minute after release.
     */
    private boolean m_removeThread = false;
    /**
     * Lock object for the three connection lists.
     */
    private Object m_object = new Object();
    private String m_name;
    private String m_URL;
    private String m_user;
    private String m_password;
    /**
     * Upper bound on used connections; 0 means no limit, as tested in getConnection.
     */
    private int m_maxConn;
    /**
     * Number of connections createMinConnections opens, and the number of leading free-list
     * entries the idle cleaner never closes.
     */
    private int m_minConn;
    public int m_timeout;
    private int m_timeToKeepConnection;
    /**
     * -1 leaves the driver's default isolation; any other value is set on new connections and
     * restored on freed ones whose isolation was changed.
     */
    private int m_isolation;
    private int m_checkConnection = -1;
    private int m_keepAlive = 1;
    /**
     * SQL statements run in order on each newly opened connection before it is handed out.
     */
    private String[] m_initializeCommands = null;
    /**
     * Driver properties shared by every newConnection call, so keys put for one connection stay
     * set for later ones.
     */
    private Properties m_properties = null;
    /**
     * getConnection takes from the end of this list, while the idle cleaner only examines entries
     * from index m_minConn onward.
     */
    private ArrayList<ConnectionTimestamp> freeConnections = new ArrayList<ConnectionTimestamp>();
    private ArrayList<ConnectionTimestamp> usedConnections = new ArrayList<ConnectionTimestamp>();
    
    // A list of connections that are time out connections and will have to be killed
    private ArrayList<ConnectionTimestamp> m_timeoutConnections = new ArrayList<ConnectionTimestamp>();
    
    /**
     * Anonymous block run by killConnection, with the target session id as its single bind
     * parameter.
     */
    private static final String KILL_SESSION = "begin sys.Precise_Kill_I4o_Session(?); end;";
    
    /**
     * Only stores the settings and starts the cleaner thread; no connection is opened until
     * getConnection or createMinConnections is called.
     */
    public ConnectionPool(String name, String URL, String user, String password, int maxConn, int minConn, int timeout,
            int timeToKeepConnection, int isolation, int checkConnection, int keepAlive, String[] initializeCommands,
            Properties properties)
    {
        m_name = name;
        m_URL = URL;
        m_user = user;
        m_password = password;
        m_maxConn = maxConn;
        m_minConn = minConn;
        m_timeout = timeout;
        m_timeToKeepConnection = timeToKeepConnection;
        m_isolation = isolation;
        m_checkConnection = checkConnection;
        m_keepAlive = keepAlive;
        m_initializeCommands = initializeCommands;
        // A null argument gets an empty Properties object, so newConnection can always put driver
        // keys into it.
        if(properties != null)
        {
        	m_properties = properties;
        }
        else
        {
        	m_properties = new Properties();
        }
        Thread t = new Thread(this);
        // As a daemon, the cleaner thread does not keep the JVM alive; the pool name in the thread
        // name identifies it in thread dumps.
        t.setDaemon(true);
        t.setName("ConnectionPool-" + name);
        t.start();
    }
    
    /**
     * All m_minConn connections are checked out before any is freed, so each getConnection call
     * finds no usable free one and opens a new connection; with m_minConn 3 this leaves three
     * distinct connections on the free list. Any SQLException is wrapped in a
     * ConnectionPoolException that carries the pool name.
     */
    public void createMinConnections() throws ConnectionPoolException
    {
        ArrayList<Connection> list = new ArrayList<Connection>(m_minConn);
        try
        {
            for (int counter = 0; counter < m_minConn; counter++)
            {
            	// No presentation flag, writable, the pool's keep-alive value, no timeout and no
            	// start timeout.
            	list.add(getConnection(false, false, m_keepAlive, 0, false));
            }
            for (int counter = 0; counter < m_minConn; counter++)
            {
            	freeConnection(list.get(counter));
            }
        }
        catch (SQLException sqlE)
        {
        	throw new ConnectionPoolException(log.getMSGTranslation(new String("2050600"),"ERROR unable to create minimum conenctions for pool %s", new Object[] {m_name}), sqlE);
        }
    }
    
    /**
     * Returns a connection registered as used by the calling thread, or null if newConnection
     * produced none. The free list is searched from last to first for an available, open, alive
     * entry. If none is found, a new connection is opened when the used count is below m_maxConn,
     * and otherwise an SQLException is thrown. A positive timeOut registers the connection for the
     * cleaner's timeout kill.
     */
    public Connection getConnection(boolean usePres, boolean readOnly, int keepAlive, long timeOut, boolean startTimeout) throws SQLException
    {
    	ConnectionTimestamp con = null;
        log.finer("Getting connection for thread "+Thread.currentThread().toString());
        boolean connectionFound = false;
        synchronized (m_object)
        {
			if (freeConnections.size() > 0)
			{
				// Scanning from the end reuses the most recently freed connection first and leaves
				// older entries at the front.
				int counter = freeConnections.size() - 1;
				while ((counter >= 0) && (!connectionFound))
				{
					con = freeConnections.get(counter);
					// Entries reporting not available are skipped and stay on the free list.
					if (con.isAvailible())
					{
                        try
                        {
                            log.finer("removed connection (" + con + ") from free list for thread " + Thread.currentThread().toString());
                            // The entry leaves the free list before its health is checked, so a
                            // closed or dead connection just drops out of the pool without being
                            // closed here.
                            freeConnections.remove(con);
                            con.setKeepAlive(keepAlive);
                            if (con.isClosed() || !con.isAlive())
                            {
                                log.finer("Removed connection from " + m_name + " closed=" + con.isClosed() + " alive=" + con.isAlive());
                            }
                            else
                            {
                                //the next line checks if we already have this connection in our used list.
                                if (usedConnections.contains(con))
                                {
                                    log.finer("Connection (" + con + ") is already in used list for thread " + Thread.currentThread().toString());
                                    continue;
                                }
                                else
                                {
                                    log.finer("Adding connection(" + con + ") to used list for thread " + Thread.currentThread().toString());
                                    usedConnections.add(con);
                                    if (timeOut > 0)
                                    {
                                        m_timeoutConnections.add(con);
                                    }
                                    connectionFound = true;
                                }
                            }
                        }
                        catch (SQLException e)
                        {
                            // An SQLException from these checks leaves the connection out of both
                            // lists, and the scan moves on to the next index.
                            log.log(Level.WARNING, new String("2050601"), "Removed bad connection from pool %s", new Object[] {m_name}, e);
                        }
                    }
                    counter--;
                }
                // con still refers to the last entry examined; resetting it sends control to the
                // new-connection branch below.
                if (!connectionFound)
                {
                    con = null;
                }
            }
        }
        if (null == con)
        {
            // Example: with m_maxConn 10 and 10 used connections the else branch throws; with
            // m_maxConn 0 a new connection is always attempted.
            if ((m_maxConn == 0) || (usedConnections.size() < m_maxConn))
            {
                log.finer("getting new connection for thread " + Thread.currentThread().toString());
                // The connection is opened outside the lock, so a slow login does not block other
                // threads borrowing or freeing connections.
                con = (ConnectionTimestamp) newConnection(startTimeout);
                if (null == con)
                {
                    log.fine("Received null connection from the driver for thread " + Thread.currentThread().toString() + " (might be due to timeout)");
                }
                if (null != con)
                {
                    synchronized (m_object)
                    {
                        usedConnections.add(con);
                    }
                }
            }
            else if (m_maxConn != 0 && usedConnections.size() >= m_maxConn)
            {
                throw new SQLException("Used connections got to the limit.");
            }
        }
        if (null != con)
        {
            // These per-checkout settings are applied the same way to reused and newly opened
            // connections.
            con.setLastUsed();
            con.setUsingConnection(Thread.currentThread().toString());
            con.setActivatePres(usePres);
            con.setReadOnlyConnection(readOnly);
            if (timeOut > 0)
            {
                con.setConnectionTimeOut(timeOut);
                synchronized (m_object)
                {
                    m_timeoutConnections.add(con);
                }
            }
        }
        return con;
    }
    
    /**
     * Sets the time out on the connection and registers it for timeout checking.
     * @param con {@link ConnectionTimestamp}.
     * @param timeOut {@link Long}.
     */
    public void setTimeOutLong(ConnectionTimestamp con, long timeOut)
    {
    	// A null connection or a timeout of zero or less is ignored, the same rule getConnection
    	// uses to decide whether to register a timeout.
    	if(null != con && timeOut > 0)
    	{
    		con.setConnectionTimeOut(timeOut);
    		synchronized (m_object)
    		{
    			m_timeoutConnections.add(con);
    		}
    	}
    }
    
    /**
     * Builds driver properties from the pool's type in ConnectionManager, connects through the
     * driver registered for m_URL, and wraps the result in a trace wrapper, a plain
     * ConnectionTimestamp or a configured class. It then applies isolation, turns auto-commit on
     * and runs the initialize commands. SQLExceptions from connecting or from the commands
     * propagate to the caller.
     */
    private Connection newConnection(boolean startTimeout) throws SQLException
    {
        ConnectionTimestamp conT = null;
        Connection con = null;
        ConnectionManager cm = null;
        // The program name reported to the server is a fixed prefix plus the calling thread's
        // group name.
        String programName = "Precise - " + Thread.currentThread().getThreadGroup().getName();
        String poolUseWin = null;
        
        try
        {
            cm = ConnectionManager.getInstance();
            String poolType = cm.getPoolType(m_name);
            String poolVersion = cm.getPoolVersion(m_name);
            if (poolType.equals("oracle"))
            {
            	// The compatibility flag is set only when the pool's configured version starts
            	// with "8".
            	if (poolVersion.startsWith("8"))
            	{
            	    m_properties.put("oracle.jdbc.V8Compatible", "true");
            	}
                m_properties.put("TCP.NODELAY", "YES");
                
                // Set program name to the current thread group name.
                m_properties.put("v$session.program", programName.subSequence(0, Math.min(63, programName.length())));
            }
            else if (poolType.equals("mssql"))
            {
                // Set program name to the current thread group name.
                m_properties.put("applicationName", programName);
            	m_properties.put("appName", programName);
            	// The login timeout comes from the pool configuration and is passed to the driver
            	// as a property.
            	String poolLoginTimeoutSeconds = cm.getLoginTimeout(m_name);
            	m_properties.put("loginTimeout", poolLoginTimeoutSeconds);
            }
        }
        catch (Exception ex)
        {
            // Failures while reading the pool configuration are logged at fine level only, and the
            // connection is still attempted with the properties gathered so far.
            log.fine("Unable to check db compatiblity.");
        }
        // Credentials are added unless the pool is configured for Windows authentication, where
        // the driver logs in without them.
        if (m_user != null)
        {
            // Check if we need to login using Windows Authentication.
            poolUseWin = cm.getPoolUseWinAuth(m_name);
            if (poolUseWin == null || !poolUseWin.equals("true")) {
            	// add properties only if NT authentication was not set
	            m_properties.put("user", m_user);
	            m_properties.put("password", m_password);
            }
        }
        // DriverManager.getDriver throws SQLException when no registered driver accepts the URL,
        // and under the JDBC contract Driver.connect returns null when the driver does not handle
        // it.
        Driver driver = DriverManager.getDriver(m_URL);
        con = driver.connect(m_URL, m_properties);
        
        // Check if user specified the full name of the implementing connection class.
        if (ConnectionManager.getImplementingConnectionClassName() == null)
        {
            // A trace-mode setting for the pool selects the tracing wrapper, which writes to the
            // pool's configured trace file.
            if ((cm != null) && (cm.getTraceMode(m_name) != null))
            {
                conT = new ConnectionTrace(con, m_name, m_checkConnection, m_timeToKeepConnection, Thread.currentThread().toString(), m_keepAlive, cm.getTraceFile(m_name),startTimeout);
            }
            else
            {
                conT = new ConnectionTimestamp(con, m_name, m_checkConnection, m_timeToKeepConnection, Thread.currentThread().toString(), m_keepAlive,startTimeout);
                
            }
        }
        else
        {
            // Used when a connection class name is configured; this path returns null if that
            // class cannot be constructed.
            conT = getConnectionFromImplementingClass(con);
        }
        try
        {
        	// After setting the pool's isolation the changed flag is cleared, so freeConnection
        	// does not treat the pool's own setting as a change made by a caller.
        	if(m_isolation != -1)
        	{
        		conT.setTransactionIsolation(m_isolation);
        		conT.setIsolationChanged(false);
        	}
        }
        catch (SQLException sqlE)
        {
            log.fine("Unable to set transaction isolation, assuming default");
        }
        // New connections start in auto-commit mode, and freeConnection restores it when a caller
        // turns it off.
        conT.setAutoCommit(true);
        if(m_initializeCommands != null)
        {
        	if(m_initializeCommands.length > 0)
        	{
        		Statement stmt = null;
        		try
        		{
        			// One statement runs every command; the finally block closes it even when a
        			// command throws, and that exception reaches the caller of getConnection.
        			stmt = conT.createStatement();
        			for(int i=0;i<m_initializeCommands.length;i++)
        			{
                        stmt.execute(m_initializeCommands[i]);
        			}
        		}
        		finally
        		{
        			if(stmt != null)
        		    {
        		    	stmt.close();
        		    }
        		}
        	}
        }
    
        return conT;
    }
    
    /**
     * The configured class needs a public constructor taking (Connection, String, int, int,
     * String, int). It receives the connection, pool name, check-connection value, time to keep,
     * thread name and keep-alive, but no startTimeout flag. Any reflection or constructor failure
     * is logged at severe level and null is returned.
     */
    private ConnectionTimestamp getConnectionFromImplementingClass(Connection con)
    {
        ConnectionTimestamp conT = null;
        try
        {
            Class<?> connectionClass = Class.forName(ConnectionManager.getImplementingConnectionClassName());
            Class<?>[] paramTypes = {Class.forName("java.sql.Connection"), Class.forName("java.lang.String"), Integer.TYPE, Integer.TYPE, Class.forName("java.lang.String"), Integer.TYPE};
            Object[] funcParams = {con, m_name, new Integer(m_checkConnection), new Integer(m_timeToKeepConnection), Thread.currentThread().toString(), new Integer(m_keepAlive)};
            Constructor<?> constructor = connectionClass.getConstructor(paramTypes);
            conT = (ConnectionTimestamp)constructor.newInstance(funcParams);
        }
        catch (Exception e)
        {
        	log.log(Level.SEVERE, "unable to construct the " + ConnectionManager.getImplementingConnectionClassName() + " class, return null", e);
        }
        return conT;
    }
    
    /**
     * Every connection passed in is cast to ConnectionTimestamp. A connection missing from the
     * used list is ignored if it is already free, and is otherwise closed and logged as unknown. A
     * known connection is moved to the free list, rolled back if needed and reset to the pool
     * defaults.
     */
    public void freeConnection(Connection con)
    {
        log.fine("freeing connection(" + con + ")(pool=" + m_name + ", using thread=" + ((ConnectionTimestamp) con).getUsingConnection() + ") from thread " + Thread.currentThread().toString());
        boolean result = false;
        synchronized (m_object)
        {
            // Leaving the timeout list first keeps the cleaner from killing a connection that was
            // returned in time.
            m_timeoutConnections.remove(con);
            result = usedConnections.remove(con);
            if (!result)
            {
                // Freeing a connection that is already on the free list is a no-op.
                result = freeConnections.contains(con);
                if (result)
                {
                    return;
                }
                try
                {
                    con.close();
                }
                catch (SQLException e)
                {
                }
                log.log(Level.FINE, new String("2050603"), "Got request to free unknown connection (pool=%s, using thread=%s) from thread %sn", new Object[] {m_name, ((ConnectionTimestamp) con).getUsingConnection(), Thread.currentThread().toString()});
                return;
            }
            ((ConnectionTimestamp) con).setIsAvailible(false);
            ((ConnectionTimestamp) con).setFreeTime();
            log.fine("adding connection to the free list(" + con + ")(pool=" + m_name + ", using thread=" + ((ConnectionTimestamp) con).getUsingConnection() + ") from thread " + Thread.currentThread().toString());
			freeConnections.add((ConnectionTimestamp)con);
			// The rollback check covers writable connections and read-only ones whose auto-commit
			// was changed; uncommitted work is discarded only when auto-commit is off.
			if(!((ConnectionTimestamp)con).getReadOnlyConnection() || ((ConnectionTimestamp)con).isAutoCommitChanged())
			{
				try
				{
					if(!((ConnectionTimestamp)con).getAutoCommit())
					{
						con.rollback();
					}
				}
				catch(Throwable t)
				{
					try
					{
						// If the auto-commit check or rollback fails, the connection is taken back
						// off the free list and closed, so it is not lent out again.
						freeConnections.remove(con);
						log.log(Level.SEVERE, new String("2050604"), "Recieved error while checking recieved connection (pool=%s, using connection=%s)", new Object[] {m_name, ((ConnectionTimestamp)con).getUsingConnection()}, t);
						con.close();
						return;
					}
					catch(Throwable t2)
					{
						return;
					}
				}
			}
			// These steps undo caller changes so the next borrower gets read-write, auto-commit
			// and the pool's isolation; any exception is swallowed and the connection stays on the
			// free list.
			try
			{
            	((ConnectionTimestamp)con).setReadOnlyConnection(false);
				if(((ConnectionTimestamp)con).isAutoCommitChanged())
				{
					con.setAutoCommit(true);
				}
				if(((ConnectionTimestamp)con).isReadOnlyChanged())
				{
					con.setReadOnly(false);
				}
				if(((ConnectionTimestamp)con).isIsolationChanged())
				{
					// With m_isolation at -1 there is no pool level to restore, so the
					// isolation-changed flag stays set.
					if (m_isolation != -1)
					{
						con.setTransactionIsolation(m_isolation);
						((ConnectionTimestamp)con).setIsolationChanged(false);
					}
				}
				if(((ConnectionTimestamp)con).hasTimeout())
				{
					((ConnectionTimestamp)con).setHasTimeoutDefinition(false);
				}
			}
			catch(Exception e) {}
            ((ConnectionTimestamp) con).resetFlags();
        }
    }
    
    public ArrayList<ConnectionTimestamp> getFreeConnections()
    {
        // Returns the list the pool itself mutates under m_object, not a copy.
        return freeConnections;
    }
    
    public ArrayList<ConnectionTimestamp> getUsedConnections()
    {
        // Returns the live used list, not a copy.
        return usedConnections;
    }
    
    /**
     * Stops the cleaner thread and closes connections. With refreshPoolRelease false, both free
     * and used connections are closed and the timeout list is cleared. With true, only free
     * connections are closed, yet the used list is still cleared and the timeout list is kept; a
     * later freeConnection of a connection then in use finds it in neither list and closes it as
     * unknown.
     */
    public void release(boolean refreshPoolRelease)
    {
        synchronized (m_object)
        {
            m_removeThread = true;
            // Closing runs over a copy, and both lists are cleared afterwards.
            ArrayList<ConnectionTimestamp> connections = new ArrayList<ConnectionTimestamp>(freeConnections);
            if(!refreshPoolRelease)
            {
                connections.addAll(usedConnections);
            }
            Iterator<ConnectionTimestamp> allConnections = connections.iterator();
            while (allConnections.hasNext())
            {
                Connection con = allConnections.next();
                try
                {
                    con.close();
                }
                catch (SQLException e)
                {
                    log.log(Level.SEVERE, new String("2050606"), "Cannot close idle connection for pool %s", new Object[] {m_name}, e);
                }
            }
            freeConnections.clear();
            usedConnections.clear();
            if(!refreshPoolRelease)
            {
                m_timeoutConnections.clear();
            }
        }
    }
    
    @Override
    public void run()
    {
        // Counts passes since the last overdue-connection check.
        int minuetsCounter = 0;
        while (true)
        {
            minuetsCounter ++;
            try
            {
                // An interrupt ends the sleep early and the pass runs at once.
                Thread.sleep(60000);
            }
            catch (InterruptedException ie)
            {
            }
            if (m_removeThread)
            {
                return;
            }

            // Clean connections that were not used for some time - every minute
            List<ConnectionTimestamp> connections = new ArrayList<ConnectionTimestamp>();
            // Example: with m_minConn 2 and 5 free connections, entries at indexes 2 to 4 are
            // examined; those whose getTimeToReleaseFreeConnection is below 2 are removed and
            // closed.
            if (freeConnections.size() > m_minConn)
            {
                synchronized (m_object)
                {
                    for (int counter = m_minConn; counter < freeConnections.size(); counter++)
                    {
                        ConnectionTimestamp conn = freeConnections.get(counter);
                        if (conn.getTimeToReleaseFreeConnection() < 2)
                        {
                            log.fine("removing free connection (" + conn + ") that was last used to at " + PsDateFormat.format(conn.getLastUsed()));
                            freeConnections.remove(counter);
                            connections.add(conn);
                        }
                    }
                }
                // Closing happens outside the lock, so a slow close does not block getConnection
                // or freeConnection.
                for (int counter = 0; counter < connections.size(); counter++)
                {
                    try
                    {
                        connections.get(counter).close();
                    }
                    catch (SQLException e)
                    {
                        log.log(Level.WARNING, new String("2050605"), "Unable to close idle free connetion", null, e);
                    }
                }
            }
            connections.clear();

            // Every 16 minutes, close overdue connections that remained in the 'used' list.
            if (minuetsCounter > 15)
            {
                if (usedConnections.size() > 0)
                {
                    synchronized (m_object)
                    {
                        for (int counter = 0; counter < usedConnections.size(); counter++)
                        {
                            ConnectionTimestamp conn = usedConnections.get(counter);
                            if (conn.isConnectionOverDue())
                            {
                            	log.config("2050611", "Closing overdue connection, used by thread: %s, last used at %s, pool: %s.", new Object[]{conn.getUsingConnection(), PsDateFormat.format(conn.getLastUsed()),conn.getPoolName()});
                                usedConnections.remove(counter);
                                if (conn.hasTimeout())
                                {
                                	m_timeoutConnections.remove(conn);
                                }
                                connections.add(conn);
                            }
                        }
                    }
                }
                minuetsCounter = 0;
                // Overdue connections were already removed from both lists, so a failed close is
                // only logged.
                for (int counter = 0; counter < connections.size(); counter++)
                {
                    try
                    {
                        connections.get(counter).close();
                    }
                    catch (SQLException e)
                    {
                    	log.config("2050612", "Unable to close overdue connection, used by thread: %s, last used at %s.", new Object[]{connections.get(counter).getUsingConnection(), PsDateFormat.format(connections.get(counter).getLastUsed())});
                    }
                }
            }
            connections.clear();
            connections = null;
            // The timeout check runs on every pass. Connections are killed while iterating, and
            // list removal happens in a second loop so m_timeoutConnections is not changed during
            // its own iteration.
            if(m_timeoutConnections.size() > 0)
            {
            	synchronized (m_object)
                {
            		ArrayList<ConnectionTimestamp> killedConnections = new ArrayList<ConnectionTimestamp>();
					Iterator<ConnectionTimestamp> itor = m_timeoutConnections.iterator();
					while(itor.hasNext())
					{
						ConnectionTimestamp con = itor.next();
						if(con.isConnectionTimeOut())
						{
							log.config("2050614", "The connection used by thread %s, which started at %s, reached its timeout. The connection will be killed.", new Object[]{con.getUsingConnection(), con.getStartTime()});
							// The database session is killed first and the JDBC connection closed
							// after, while m_object is held for the whole step.
							killConnection(con);
							killedConnections.add(con);
						}
					}
					// Now go over all the killed connections
					for(int i=0;i<killedConnections.size();i++)
					{
						ConnectionTimestamp con = killedConnections.get(i);
						m_timeoutConnections.remove(con);
						boolean result = usedConnections.remove(con);
						if (!result)
						{
							// A timed-out connection that is no longer in use may sit on the free
							// list, so it is removed from there instead.
							freeConnections.remove(con);
						}
						try 
						{
							con.close();
							con = null;
						}
						catch (SQLException e) 
						{
							log.config("2050615", "Unable to close a killed session connection, used by thread: %s, which started at %s.", new Object[]{con.getUsingConnection(), con.getStartTime()});
						}
					}
				}
            }
        }
    }
    
    String getURL()
    {
        return m_URL;
    }
    String getUser()
    {
        return m_user;
    }
    
    /**
     * Borrows a connection for the target's pool from ConnectionManager and runs the kill block
     * with the target's session id. Both failure types are logged at config level and swallowed,
     * so the caller continues to close the target regardless. The finally block closes the
     * statement and returns the borrowed connection whenever the manager instance was obtained.
     */
    public void killConnection(ConnectionTimestamp curCon) {
    	String poolName = curCon.getPoolName();
    	int sessionId = curCon.getSessionId();
    	Connection con = null;
        ConnectionManager cm = null;
        CallableStatement stmt = null;
    	try 
    	{			
			cm = ConnectionManager.getInstance();
	        con = cm.getConnection(poolName);	        
	        stmt = con.prepareCall(KILL_SESSION);
	        stmt.setInt(1, sessionId);
	        stmt.execute();
		} 
    	catch (ConnectionPoolException e) 
    	{
    		log.config("2050615", "Unable to close kill timeout-connection, used by thread: %s. Reason: %s", new Object[]{curCon.getUsingConnection(), e.getMessage()});
        	return;
		} 
    	catch (SQLException e) 
    	{
    		log.config("2050615", "Unable to close kill timeout-connection, used by thread: %s. Reason: %s", new Object[]{curCon.getUsingConnection(), e.getMessage()});
    		return;
		}
    	finally
        {
        	if(stmt != null)
            {
            	try 
            	{ 
            		stmt.close();
            	} 
            	catch(SQLException e) {}
            }
            if (cm != null) 
            {
            	cm.freeConnection(con);
            }
        }
	}

	public String getName()
    {
        return m_name;
    }
}
