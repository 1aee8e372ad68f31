/*
 * Builds JDBC connection URLs and driver class names from a database type plus host, port,
 * database and instance values. Each builder compares the type's string form against fixed names
 * such as "oracle", "mssql" and "hsql". It then joins a driver-specific prefix constant to the
 * remaining values. Depending on the method, a type it does not cover either gives an empty string
 * or throws InvalidDbmsTypeException. Every method is static and the methods share only the
 * constant prefixes. The mssql branch of the widest getJdbcUrl overload may also read the
 * Windows-authentication choice from a registry backup file when the caller passes none.
 */
package com.sydalia.shared.dbms.utils;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

import org.jdom.Element;

public class JdbcUrlBuilder {
    private static final String ORACLE_URL = "jdbc:oracle:thin:@";
    private static final String MS_SQL_URL = "jdbc:sqlserver://";
    private static final String HSQL_URL = "jdbc:hsqldb:";
    private static final String DB2_URL = "jdbc:db2://";
    private static final String MSSQL_STS_URL = "jdbc:jtds:sqlserver://";
    private static final String POSTGRE_URL = "jdbc:postgresql://";
    /**
     * Connection property appended, after a semicolon, to every mssql and jTDS URL built here.
     */
    private static final String SendStringParametersAsASCII = "sendStringParametersAsUnicode=false";

    /**
     * Nothing needs an instance, because every method is static.
     */
    public JdbcUrlBuilder() {
    }

    /**
     * Narrower builder that only builds "oracle" and "hsql" URLs. "udb", "mysql" and "mssql" are
     * accepted but return the empty initial URL, and any other type throws.
     */
    public static String getJdbcUrl(DBTypes databaseType,
                                    String hostName,
                                    int port,
                                    String dbmsName,
                                    String hsqlPath,
                                    String driverClassName,
                                    String instanceName,
                                    String oracleServiceName) throws InvalidDbmsTypeException{

        String jdbcURL = "";
        // The type is matched by its toString value, so a null databaseType fails here with a
        // NullPointerException before any branch runs.
        String databaseTypeString = databaseType.toString();
        if(databaseTypeString.equals("oracle")) {
            // A non-null service name selects the slash form: host "dbhost", port 1521 and service
            // "orcl" give "jdbc:oracle:thin:@dbhost:1521/orcl". Otherwise dbmsName follows a
            // colon, as in "jdbc:oracle:thin:@dbhost:1521:orcl".
            if(oracleServiceName!=null)
            {
                jdbcURL = ORACLE_URL + hostName + ":" + port + "/"+oracleServiceName;
            }else {
                jdbcURL = ORACLE_URL + hostName + ":" + port + ":" + dbmsName;
            }
        } else if(databaseTypeString.equals("hsql")) {
            //Here String hsqlPath should end with "/"
            jdbcURL = HSQL_URL + hsqlPath+dbmsName+";shutdown=true";
        } else if(databaseTypeString.equals("udb") ||
                  databaseTypeString.equals("mysql") ||
                  databaseTypeString.equals("mssql")) {

        } else {
            // Unlisted types throw instead of returning "", so callers can tell them apart from
            // the accepted types that build no URL.
            throw new InvalidDbmsTypeException("Error: Unknown DBMS type \""+
            databaseTypeString+"\".");
        }

        return jdbcURL;
    }


    public static String getJdbcUrl(DBTypes databaseType,
                                    String hostName,
                                    int    port,
                                    String dbmsName,
                                    String hsqlPath,
                                    String driverClassName,
                                    String instanceName,
                                    String logonUser,
                                    String logonPassword,
                                    String oracleServiceName) throws InvalidDbmsTypeException {

        // Passing null for useWinAuth makes the mssql branch look up the Windows-authentication
        // setting in the registry backup file.
        return getJdbcUrl(databaseType, hostName, port, dbmsName, hsqlPath,
                          driverClassName, instanceName, logonUser, logonPassword,
                          oracleServiceName, null);

    }

    /**
     * Widest builder, which adds "mssql", "postgres" and "udb" URLs and the Windows-authentication
     * switch. "mysql" is accepted with an empty result, and any unlisted type throws.
     */
    public static String getJdbcUrl(DBTypes databaseType,
                                    String hostName,
                                    int    port,
                                    String dbmsName,
                                    String hsqlPath,
                                    String driverClassName,
                                    String instanceName,
                                    String logonUser,
                                    String logonPassword,
                                    String oracleServiceName,
                                    String useWinAuth) throws InvalidDbmsTypeException
    {
        String jdbcURL =  "";
        String databaseTypeString = databaseType.toString();
        if(databaseTypeString.equals("oracle")) {
        	if(oracleServiceName!=null)
        	{
        		jdbcURL = ORACLE_URL + hostName + ":" + port + "/"+oracleServiceName;
        	}else
        	{
        		jdbcURL = ORACLE_URL + hostName + ":" + port + ":" + dbmsName;
        	}

        }else if(databaseTypeString.equals("mssql")) {
            if(dbmsName==null)
            {
                if(port == 0)
                {
                    jdbcURL = MS_SQL_URL + instanceName + ";" + SendStringParametersAsASCII;
                } else
                {
                    jdbcURL = MS_SQL_URL + instanceName+":"+port + ";" + SendStringParametersAsASCII;
                }
            }else
            {
                // When a database is named, a non-null instanceName wins over hostName as the
                // server part, and the database goes in a ";database=" property ahead of the
                // shared property.
                if(instanceName!=null)
                {
                    if(port==0)
                    {
                    	jdbcURL = MS_SQL_URL +
                                      instanceName +
                                      ";database=" + dbmsName + ";"  + SendStringParametersAsASCII;
                    }
                    else
                    {
                        jdbcURL = MS_SQL_URL +
                                  instanceName+":"+port +
                                  ";database=" + dbmsName + ";"  + SendStringParametersAsASCII;
                    }
                }else
                {
                    if(port == 0)
                    {
                    	jdbcURL = MS_SQL_URL + hostName + ";database=" + dbmsName + ";"  + SendStringParametersAsASCII;
                    }
                    else
                    {
                    	jdbcURL = MS_SQL_URL + hostName + ":" + port + ";database=" + dbmsName + ";" + SendStringParametersAsASCII;
                    }
                }
            }

            boolean isUseWinAuth = false;

            // Null means the caller did not choose, so the setting comes from the backup registry
            // tree. There, only the exact lower-case text "true" enables it.
            if(useWinAuth == null)
            {
                //if the useWinAuth is not set, find the option from backup registry file
                try
                {
                    // Any PssInternalException from this lookup is swallowed, which leaves
                    // integrated security off.
                    Element pwFpElement = QuickRegistry.getTree("registry/products/pw/focalpoint/",
                                                                "products/dbms/files/tmp/pw_params.backup");

                    String regUseWinAuth = pwFpElement.getChild("database").getChildText("use_win_authentication");
                    if(regUseWinAuth!=null && regUseWinAuth.equals("true"))
                    {
                        isUseWinAuth = true;
                    }
                }catch(PssInternalException e)
                {
                    //do nothing;
                }
            } else if (useWinAuth.equalsIgnoreCase("true"))
            {
                // An explicit value is compared ignoring case, so "TRUE" also enables it. Any
                // other text, such as "yes", leaves it off.
                isUseWinAuth = true;
            }

            if(isUseWinAuth)
            {
                // Appended last, giving for example
                // "...;sendStringParametersAsUnicode=false;integratedSecurity=true".
                jdbcURL += ";integratedSecurity=true";
            }
        } else if(databaseTypeString.equals("postgres")) {
            if(port==0)
            {
                jdbcURL = POSTGRE_URL + hostName + "/"+dbmsName;
            }else
            {
                jdbcURL = POSTGRE_URL + hostName + ":"+port + "/"+dbmsName;
            }
        }else if(databaseTypeString.equals("hsql")) {
            //Here String hsqlPath should end with "/"
            jdbcURL = HSQL_URL + hsqlPath + dbmsName + ";shutdown=true";
        }else if(databaseTypeString.equals("udb")) {
            jdbcURL = DB2_URL + hostName + ":" + port + "/" + dbmsName;

        }else if(databaseTypeString.equals("mysql")) {
            //no URL is built for MySQL
        } else {
            //notify the user by sending an exception
            throw new InvalidDbmsTypeException("Error: Unknown DBMS type \""+
                        databaseTypeString +"\".");
        }

        return jdbcURL;
    }

    //Builds a SQL Server URL, optionally using Windows (integrated) authentication
    public static String getSqlJdbcUrl(DBTypes databaseType,
                                    String hostName,
                                    String dbmsName,
                                    String instanceName,
                                    String logonUser,
                                    String logonPassword,
                                    boolean windowsAuthentication)
    {
        // Never throws. Any type other than "mssql" yields "", no port is ever written, and the
        // Windows-authentication choice comes only from the flag, with no registry lookup.
        String jdbcURL =  "";
        String databaseTypeString = databaseType.toString();
        if(databaseTypeString.equals("mssql")) {
            // The server part follows the same precedence as getJdbcUrl: instanceName when no
            // database is named or when it is non-null, otherwise hostName.
            if(dbmsName==null)
            {
                jdbcURL = MS_SQL_URL + instanceName + ";"  + SendStringParametersAsASCII;
            }else
            {
                if(instanceName!=null)
                {
                    jdbcURL = MS_SQL_URL +
                                  instanceName +
                                  ";database=" + dbmsName + ";" + SendStringParametersAsASCII;

                } else
                {
                    jdbcURL = MS_SQL_URL + hostName + ";database=" + dbmsName + ";" + SendStringParametersAsASCII;
                }
            }

            if(windowsAuthentication)
            {
                jdbcURL += ";integratedSecurity=true";
            }
        }

        return jdbcURL;
    }

    /**
     * Builds a jTDS URL, where the database is a path segment after "/" and a named instance goes
     * in a separate ";instance=" property.
     */
    public static String getSqlSTSJdbcUrl(String hostName,
                                    String dbmsName,
                                    String instanceName)
    {
        String jdbcURL =  "";
        String hostSTS = "";
        String instSTS = "";

        // A backslash splits instanceName at its first occurrence into server and instance:
        // "srv\inst" gives hostSTS "srv" and instSTS "inst".
        if(instanceName != null && instanceName.indexOf("\\") != -1)
        {
            hostSTS = instanceName.substring(0, instanceName.indexOf("\\"));
            instSTS = instanceName.substring(instanceName.indexOf("\\") + 1); 
        }

        if(dbmsName==null)
        {
            if(instanceName != null && instanceName.indexOf("\\") != -1)
            {
                jdbcURL = MSSQL_STS_URL + hostSTS + ";instance=" + instSTS + ";" + SendStringParametersAsASCII;
            }else
            {
                jdbcURL = MSSQL_STS_URL + (instanceName != null ? instanceName : hostName) + ";" + SendStringParametersAsASCII;
            }
        }else
        {
            if(instanceName!=null)
            {
                if(instanceName.indexOf("\\")!=-1)
                {
                    jdbcURL = MSSQL_STS_URL +
                                  hostSTS + "/" + dbmsName + ";instance=" + instSTS + ";" + SendStringParametersAsASCII;
                }else
                {
                    jdbcURL = MSSQL_STS_URL +
                                  instanceName + "/" + dbmsName + ";"  + SendStringParametersAsASCII;
                }

            } else
            {
                jdbcURL = MSSQL_STS_URL + hostName + "/" + dbmsName + ";" + SendStringParametersAsASCII;
            }
        }
        return jdbcURL;
    }


    /**
     * Returns the appropriate JDBC driver class name for the given database type.
     *
     * @return String The fully qualified class name for the JDBC driver.
     * @throws InvalidDbmsTypeException EXCEPTION: Occurs if the given database type
     *           is not supported.
     */
    public static String getDriverClassName(String databaseType)
        throws InvalidDbmsTypeException {

        // Takes the type as a plain string rather than a DBTypes value. "mysql" is not matched
        // here, so it throws even though getJdbcUrl accepts it, and a null argument raises
        // NullPointerException.
        String driverClassName = "";

        if(databaseType.equals("oracle")) {
            driverClassName = "oracle.jdbc.OracleDriver";
        }else if(databaseType.equals("mssql")) {
            driverClassName = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
        }else if(databaseType.equals("hsql")) {
            driverClassName = "org.hsqldb.jdbcDriver";
        }else if(databaseType.equals("udb")) {
            driverClassName = "com.ibm.db2.jcc.DB2Driver";
        }else if(databaseType.equals("postgres")) {
            driverClassName = "org.postgresql.Driver";
        } else {
            //notify the user by sending an exception
            throw new InvalidDbmsTypeException("Error: Unknown DBMS type \""+
                        databaseType +"\".");
        }
        return driverClassName;
    }

}
