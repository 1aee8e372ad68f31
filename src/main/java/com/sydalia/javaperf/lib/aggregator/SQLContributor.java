package com.sydalia.javaperf.lib.aggregator;

/**
 * Encapsulates the statistic of a single SQL statement 
 *
 */

/**
 * Holds a SQLStatement instead of a String; more than one instance of
 * SQLContributor can use the same SQLStatement object.
 *  
 */

public class SQLContributor implements java.io.Serializable 
{
    /**
     * Changing this value makes previously serialized contributors unreadable.
     */
    private static final long serialVersionUID = -1736293408181421817L;

    /**
     * The total duration of the db event
     */
    double duration;
    
    /**
     * Number of invocation when multiple SQL contributors where aggregated into one.
     */
    
    long invocations = 1;
    
    /**
     * The SQLStatement object
     */
    private SQLStatement sqlStatement;

    /**
     * Constructor
     * @param statement The SQL statement of the contributors
     * @param duration The total duration of the db event
     */
    SQLContributor(SQLStatement statement, double duration)
    {
        // Shares the reset path with reuse, so a recycled contributor starts with one invocation
        // like a new one.
        initialize(statement, duration);
    }

    /**
     * This method will be called if the SQLContributer was created and must be initialized
     * @param statement
     * @param duration
     */
    void initialize(SQLStatement statement, double duration)
    {
        this.sqlStatement = statement;
        this.duration = duration;
        this.invocations = 1;
    }
    
    public String getStatement()
    {
        return sqlStatement.getStatement();
    }

    public SQLStatement getSqlStatement()
    {
        return sqlStatement;
    }
    
    public double getDuration()
    {
        return duration;
    }

    public long getInvocations()
    {
        return invocations;
    }
    
    public String getHashCode()
    {
        return sqlStatement.getHashCode();
    }
    
    public long getSmartlinkHashCode()
    {
        // Converts the stored base64 hash back to a long for the numeric hash in the XML output.
        return com.sydalia.insight.shared.Base64.decodeLong(sqlStatement.getHashCode());
    }
    
    public void addDuration (double duration)
    {
        this.duration = this.duration + duration;
    }
    
    public void addInvocations (long invocations)
    {
        this.invocations = this.invocations + invocations;
    }
}
