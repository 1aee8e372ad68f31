package com.sydalia.shared.pw;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.loader.LoaderException;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * This the singleton-class that encapsulates the functioning with the
 * error_codes file. It loads the per-database error lists from the
 * error_codes xml file and tells whether a given SQL code belongs to a list.
 */
public class ErrorCodesHolder {

    /** error codes reported to the client **/
    public static final int RETRIEVER_ERROR_CODE = 8200;

    public static final int RETRIEVER_ERROR_CODE_GUI = 8100;

    public static final int CONNECTION_POOL_ERROR_CODE = 9200;

    public static final int CONNECTION_POOL_ERROR_CODE_GUI = 9100;

    public static final int LOADER_ERROR_CODE = 10200;

    public static final int LOADER_ERROR_CODE_GUI = 10100;

    public static final int NRT_QUERY_ERROR_CODE = 11200;

    /** names of the error lists in the error codes file */
    public static final String SHUTDOWN = "shutdown";
    public static final String GUI = "gui";
    public static final String DEADLOCK = "deadlock";
    public static final String UNIQUE_INDEX = "unique-index";
    public static final String FOREIGN_KEY = "foreign-key";
    public static final String TABLE_NOT_EXISTS = "table-not-exists";
    public static final String TABLE_EXISTS = "table-exists";
    public static final String OBJECT_NOT_EXISTS = "object-not-exists";
    public static final String OBJECT_EXISTS = "object-exists";
    public static final String SPLIT_PARTITION = "split-partition";
    public static final String INVALID_OPTION = "invalid-option";
    public static final String PARTITION_NOT_EXISTS = "partition-not-exists";
    public static final String USER_LOCKED = "user-locked";
    public static final String NOT_ENOUGH_SPACE = "not-enough-space";
    public static final String TRANSACTION_LOG_FULL = "transaction-log-full";

    /** Retriever-type **/
    public static final int RETRIEVER = 0;

    /** Connection-pool-type **/
    public static final int CONNECTION_POOL = 1;

    /** Loader-type **/
    public static final int LOADER = 2;

    /** Flag that indicated if the unique object holder are set */
    private static volatile boolean isSet = false;

    /** singleton object **/
    private static ErrorCodesHolder singleton = null;

    /**
     * the elements representing list of errors sql-code for a database type.
     */
    private Element oracleErrors = null;

    private Element db2Errors = null;

    private Element mssqlErrors = null;

    private ConnectionManager cm = null;

    /** class logger */
    static Logger logger = LogService.loadLogger("com.sydalia.shared.pw", null, "IN", "INBA", null, null, false, null);

    /** ctor - single - to forbid create the class out of the class */
    private ErrorCodesHolder() throws ConnectionPoolException, PssInternalException {
        // The connection manager must be available before the file is read; its failure aborts
        // construction.
        cm = ConnectionManager.getInstance();

        SAXBuilder builder = new SAXBuilder();
        Document doc = null;
        boolean throwIOException = false;
        try {
            // The flag is always false, so this branch never runs.
            if (throwIOException) {
                throw new IOException("never");
            }
            String path = CommunicationRootFolder
                    .getFullPath("products/dbms/files/error_codes/error_codes.xml");
            // Any failure to locate or parse the error codes file becomes an InfraException, and
            // no instance is created.
            doc = builder.build(new File(path));
        } catch (Exception e) {
            throw new InfraException(e, logger.getMSGTranslation("2050063", null,
                    null));
        }
        // The root must have children named after the database types; missing ones leave that
        // field null.
        getErrorsLists(doc.getRootElement());
    }

    /**
     * @param errors the element hold the list.
     */
    private void getErrorsLists(Element errors) {
        // Only Oracle, UDB and MSSQL lists are loaded; HSQL reuses the MSSQL list later.
        oracleErrors = errors.getChild(DBType.ORACLE);

        db2Errors = errors.getChild(DBType.UDB);

        mssqlErrors = errors.getChild(DBType.MSSQL);
    }

    /**
     * gets instance , if there is no such object it creates it
     * 
     * @return ErrorCodesHolder the single instance
     */
    public static ErrorCodesHolder getInstance() throws ConnectionPoolException, PssInternalException {

        // Double checked creation: the flag is set only after the constructor returns, so a failed
        // construction leaves it false and the next call tries again.
        if (!isSet) {
            synchronized ( ErrorCodesHolder.class ) { 
                if (!isSet) {
                    singleton = new ErrorCodesHolder();
                    if (singleton != null) {
                        isSet = true;
                    }
                }
            }
        }

        return singleton;
    }

    /**
     * return true - if the given SQL error-code is one of
     * "unique-index"-error . false else
     * @param poolType dbms type, or null to look it up by pool name
     * @param poolName connection pool name
     * @param SQLCode SQLCode
     * @return boolean - true is SQL code is unique index
     */
    public boolean isUniqueIndexSqlCode(String poolType, String poolName, int SQLCode) {

        return isInListSqlCode(poolType, poolName, SQLCode, UNIQUE_INDEX);
    }
    
    /**
     * return true - if the given SQL error-code is one of
     * "user-locked"-error . false else
     * @param poolType dbms type, or null to look it up by pool name
     * @param poolName connection pool name
     * @param SQLCode SQLCode
     * @return boolean - true is SQL code is user locked
     */
    public boolean isUserLockedSqlCode(String poolType, String poolName, int SQLCode) {
    	return isInListSqlCode(poolType, poolName, SQLCode, USER_LOCKED);
    }

    /**
     * return true - if the given SQL error-code is one of
     * "foreign-key"-error . false else
     * @param poolType dbms type, or null to look it up by pool name
     * @param poolName connection pool name
     * @param SQLCode SQLCode
     * @return boolean - true is SQL code is foreign key
     */
    public boolean isForeignKeySqlCode(String poolType, String poolName, int SQLCode) {

        return isInListSqlCode(poolType, poolName, SQLCode, FOREIGN_KEY);
    }

    /**
     * return true - if the given SQL error-code is one of
     * "table-not-exists"-error . false else
     * @param poolType dbms type, or null to look it up by pool name
     * @param poolName connection pool name
     * @param SQLCode SQLCode
     * @return true is SQL code is one of table not exists - false otherwise
     */
    public boolean isTableNotExistsSqlCode(String poolType, String poolName, int SQLCode) {

        return isInListSqlCode(poolType, poolName, SQLCode, TABLE_NOT_EXISTS);
    }

    /**
     * return true - if the given SQL error-code is one of
     * "table-exists"-error . false else
     * @param poolType dbms type, or null to look it up by pool name
     * @param poolName connection pool name
     * @param SQLCode SQLCode
     * @return true is SQL code is one of table exists - false otherwise
     */
    public boolean isTableExistsSqlCode(String poolType, String poolName, int SQLCode) {

        return isInListSqlCode(poolType, poolName, SQLCode, TABLE_EXISTS);
    }

    /**
     * return true - if the given SQL error-code is one of
     * "object-not-exists"-error . false else
     * @param poolType dbms type, or null to look it up by pool name
     * @param poolName connection pool name
     * @param SQLCode SQLCode
     * @return true is SQL code is one of object not exists - false otherwise
     */
    public boolean isObjectNotExistsSqlCode(String poolType, String poolName, int SQLCode) {

        return isInListSqlCode(poolType, poolName, SQLCode, OBJECT_NOT_EXISTS);
    }
    
    /**
     * return true - if the given SQL error-code is the
     * "column to be modified to NULL is already NULL" error . false else
     * @param poolType not in use
     * @param poolName not in use
     * @param SQLCode SQLCode
     * @return true is SQL code is 1451 - false otherwise
     */
    public boolean isNullToNull(String poolType, String poolName, int SQLCode) {
    	//right now we support this only in oracle
    	if (SQLCode == 1451) {
    		return true;
    	} else {    	
    		return false;
    	}
    }
    
    /**
     * return true - if the given SQL error-code is one of
     * "object-exists"-error . false else
     * @param poolType dbms type, or null to look it up by pool name
     * @param poolName connection pool name
     * @param SQLCode SQLCode
     * @return true is SQL code is one of object exists - false otherwise
     */
    public boolean isObjectExistsSqlCode(String poolType, String poolName, int SQLCode) {

        return isInListSqlCode(poolType, poolName, SQLCode, OBJECT_EXISTS);
    }
    
    /**
     * return true - if the given SQL error-code is one of
     * "invalid-option"-error . false else
     * @param poolType dbms type, or null to look it up by pool name
     * @param poolName connection pool name
     * @param SQLCode SQLCode
     * @return true is SQL code is one of invalid option - false otherwise
     */
    public boolean isInvalidOptionSqlCode(String poolType, String poolName, int SQLCode) {

        return isInListSqlCode(poolType, poolName, SQLCode, INVALID_OPTION);
    }
    
    /**
     * return true - if the given SQL error-code is one of
     * "not-enough-space"-error . false else
     * @param poolType dbms type, or null to look it up by pool name
     * @param poolName connection pool name
     * @param SQLCode SQLCode
     * @return true is SQL code is one of not enough space - false otherwise
     */
    public boolean isNotEnoughSpaceSqlCode(String poolType, String poolName, int SQLCode) {
        return isInListSqlCode(poolType, poolName, SQLCode, NOT_ENOUGH_SPACE);
    }
    
    /**
     * return true - if the given SQL error-code is one of
     * "transaction-log-full"-error . false else
     * @param poolType dbms type, or null to look it up by pool name
     * @param poolName connection pool name
     * @param SQLCode SQLCode
     * @return true is SQL code is one of transaction log full - false otherwise
     */
    public boolean isTransactionLogFullSqlCode(String poolType, String poolName, int SQLCode) {
        return isInListSqlCode(poolType, poolName, SQLCode, TRANSACTION_LOG_FULL);
    }

    /**
     * return true - if the given SQL error-code is one of
     * "shutdown"-error . false else
     * @param poolType dbms type, or null to look it up by pool name
     * @param poolName connection pool name
     * @param SQLCode SQLCode
     * @return true is SQL code is one of shut down - false otherwise
     */
    public boolean isShutdownSqlCode(String poolType, String poolName, int SQLCode) {

        return isInListSqlCode(poolType, poolName, SQLCode, SHUTDOWN);
    }

    /**
     * return true - if the given SQL error-code is one of
     * "gui"-error . false else
     * @param poolType dbms type, or null to look it up by pool name
     * @param poolName connection pool name
     * @param SQLCode SQLCode
     * @return true is SQL code is one of GUI - false otherwise
     */
    public boolean isGUISqlCode(String poolType, String poolName, int SQLCode) {

        return isInListSqlCode(poolType, poolName, SQLCode, GUI);
    }

    /**
     * return true - if the given SQL error-code is one of
     * "deadlock"-error . false else
     * @param poolType dbms type, or null to look it up by pool name
     * @param poolName connection pool name
     * @param SQLCode SQLCode
     * @return true is SQL code is one of deadlock - false otherwise
     */
    public boolean isDeadlockCode(String poolType, String poolName, int SQLCode) {

        return isInListSqlCode(poolType, poolName, SQLCode, DEADLOCK);
    }

    /**
     * return true - if the given SQL error-code is one of
     * "split-partition"-error . false else
     * @param poolType dbms type, or null to look it up by pool name
     * @param poolName connection pool name
     * @param SQLCode SQLCode
     * @return true is SQL code is one of split partition - false otherwise
     */
    public boolean isSplitPartitionError(String poolType, String poolName, int SQLCode) {

        return isInListSqlCode(poolType, poolName, SQLCode, SPLIT_PARTITION);
    }

    /**
     * return true - if the given SQL error-code is one of
     * the list type.
     * 
     * @param poolType
     *            , the dbms type (string)
     * @param poolName
     *            connection pool name
     * @param SQLCode SQLCode
     * @param listType
     *            , the list tested e.g. split-partition , etc.
     * @return false if the dbms type is not supported
     */
    public boolean isInListSqlCode(String poolType, String poolName, int SQLCode,
                                   String listType) {

        logger.fine("SQLCode: " + SQLCode + " poolType: " + poolType);
        String type = null;
        // A null pool type makes the pool name mandatory, as the type is then read from the
        // connection manager.
        if (poolType == null) {
            type = cm.getPoolType(poolName);
        } else {
            type = poolType;
        }
        Element errors = null;
        // A null type from the connection manager throws a NullPointerException here; comparison
        // is case sensitive, unlike the pres commands.
        if (type.equals(DBType.ORACLE)) {
            // If the file had no element for this database, the per database field is null and
            // this throws.
            errors = oracleErrors.getChild(listType);
        } else if (type.equals(DBType.UDB)) {
            errors = db2Errors.getChild(listType);
        } else if (type.equals(DBType.MSSQL)) {
            errors = mssqlErrors.getChild(listType);
        } else if (type.equals(DBType.HSQL)){
            // HSQL uses the MSSQL error list.
         	   errors = mssqlErrors.getChild(listType);
        }
        else {
            return false;
        }

        // A list type missing from the file gives a null element, which isInList treats as no
        // match.
        return isInList(errors, SQLCode);
        
    }

    /**
     * determines if the error-code is in the given list
     * @param errorList the list inspected
     * @param errorCode the error-code
     */
    private boolean isInList(Element errorList, int errorCode) {

        boolean result = false;
        String errorCodeS = Integer.toString(errorCode);
        Element tempError = null;
        if (null == errorList) {
            return result;
        }

        // Each child's text is compared as a string, so an entry with spaces or leading zeros,
        // like " 1", never matches 1.
        List<Element> errors = XmlUtility.getChildren(errorList);

        // The loop stops at the first match.
        for (int counter = 0; counter < errors.size() && result == false; counter++) {
            tempError = errors.get(counter);
            if (errorCodeS.equals(tempError.getText())) {
                result = true;
            }
        }
        return result;
    }

    /**
     * according to SQL code return a code that belongs to ConnectionPoolError or
     * ConnectionPooGUIError the decision is the following : if this is a
     * shutdown or gui problem - then it's GUIERROR else it's error
     * @param module module e.g. retriever
     * @param poolName server pool name
     * @param poolType type of pool
     * @param SQLCode sql code
     * @return the pw code
     */
    public int returnCodeForSqlError(int module, String poolName, String poolType,
                                     int SQLCode) {

        boolean result = false;
        // GUI or shutdown codes select the GUI variant of the module's client code, for example a
        // retriever shutdown gives 8100 instead of 8200.
        if (isGUISqlCode(poolType, poolName, SQLCode)
                || isShutdownSqlCode(poolType, poolName, SQLCode)) {
            result = true;
        }

        if (result) {
            if (module == RETRIEVER) {
                return RETRIEVER_ERROR_CODE_GUI;
            } else if (module == CONNECTION_POOL) {
                return CONNECTION_POOL_ERROR_CODE_GUI;
            } else if (module == LOADER) {
                return LOADER_ERROR_CODE_GUI;
            }

        } //if 
        else {
            if (module == RETRIEVER) {
                return RETRIEVER_ERROR_CODE;
            } else if (module == CONNECTION_POOL) {
                return CONNECTION_POOL_ERROR_CODE;
            } else if (module == LOADER) {
                return LOADER_ERROR_CODE;
            }

        } //else
        // Unknown module numbers fall back to the retriever code whatever the SQL code was.
        return RETRIEVER_ERROR_CODE;

    }

    /**
     * Restore exception out of code and the description.
     * @param code the exception-code, one of the error codes defined in this class
     * @param description the description of the exception.
     * @param externalCode external code [can be null]
     * @param externalDescription description of external problem [may be null]
     * @return the exception as existed in the system before exception code was sent to client
     */
    public static PssInternalException rebuildException(int code,
                                                     String description,
                                                     Integer externalCode,
                                                     String externalDescription) {
        SQLException sqlE = null;
        PssInternalException exception = null;
        // built as known SQL exception
        if (externalCode != null) {
            // The SQL state is not carried by the client, so a fixed placeholder state is used
            // with the external code as vendor code.
            sqlE = new SQLException(externalDescription, "Unknown state",
                    externalCode.intValue());
        }
        // Both the GUI and non GUI codes of a module rebuild the same exception class, so the GUI
        // distinction is lost.
        int module = moduleOfCode(code);
        if (module == RETRIEVER) {
            exception = new RetrieverException(description, sqlE);
        } else if (module == CONNECTION_POOL) {
            exception = new ConnectionPoolException(description, sqlE);
        } else if (module == LOADER) {
            exception = new LoaderException(description, sqlE);
        } else {
            exception = new PssInternalException(description, sqlE);
        }
        return exception;
    }

    /**
     * Maps client error codes back to module numbers; the NRT query code and any other value give
     * -1.
     */
    private static int moduleOfCode(int code) {
        if (code == RETRIEVER_ERROR_CODE || code == RETRIEVER_ERROR_CODE_GUI) {
            return RETRIEVER;
        } else if (code == CONNECTION_POOL_ERROR_CODE
                    || code == CONNECTION_POOL_ERROR_CODE_GUI) {
            return CONNECTION_POOL;
        } else if (code == LOADER_ERROR_CODE
                    || code == LOADER_ERROR_CODE_GUI) {
            return LOADER;
        } else {
            return -1;
        }
    }

    public void release() { }
    
}
