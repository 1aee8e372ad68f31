/*
 * Keeps a dictionary of pre-parse database objects keyed by each object's getKey() and answers
 * name lookups against it, resolving synonyms to their base objects. The plan-id constructor first
 * runs a stored call that builds the pre-parse rows for a plan, then reads them back, creating one
 * object per group of rows through PreParseObjectFactory. enrichDictionary builds such a temporary
 * instance for a statement's plan and merges its entries into this map; in actual mode it prepares
 * a temporary table first. getObjectPure reads the map, and produceCreateStatements and print walk
 * all its values.
 */
package com.sydalia.oracle.tuner.explain.entities;

import com.sydalia.db.tuner.StringManipulation;
import com.sydalia.oracle.tuner.explain.entities.actualEntities.ObjectsActualRepository;
import com.sydalia.oracle.tuner.explain.entities.preparse.InterfaceCreateableDbObject;
import com.sydalia.oracle.tuner.explain.entities.preparse.OracleSynonym;
import com.sydalia.oracle.tuner.explain.entities.preparse.PreParseObject;
import com.sydalia.oracle.tuner.explain.entities.preparse.PreParseObjectFactory;
import com.sydalia.oracle.tuner.explain.entities.preparse.PreParseRawData;
import com.sydalia.oracle.tuner.explain.explainBatch.ExplainBatchManager;
import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.explain.util.ExplainException;
import com.sydalia.oracle.tuner.util.TunerErrorCodes;
import com.sydalia.oracle.tuner.util.TunerLogger;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * The class represents pre parse information. The information is contained
 * within m_objects attribute.
 * 
 */
public final class PreParseInformation implements Serializable {

    private static final long serialVersionUID = 876458768527L;

    private static final String BUILD_PRE_PARSE_INFO = "build-preparse-info";

    private static final String GET_PRE_PARSE_INFO = "get-preparse-info";

    /**
     * Lookups in getObjectPure use OWNER.NAME or PUBLIC.NAME keys; a later object with the same
     * key replaces the earlier one.
     */
    private final HashMap<String, PreParseObject> m_objects = new HashMap<String, PreParseObject>();

    /**
     * Transient, so it is not part of the serialized form; a deserialized instance holds null
     * here.
     */
    private final transient ExplainConnectionManager m_connectionManager;

    /**
     * Constructor - keeps the given connection manager; <code>m_objects</code>
     * stays empty.
     *
     * @param connectionManager connection to physical explain schema
     */
    public PreParseInformation(ExplainConnectionManager connectionManager) {
        // Starts with an empty map; entries come later through addObject or enrichDictionary.
        m_connectionManager = connectionManager;
    }

    /**
     * Constructor - Initializes <code>m_objects</code> and builds the
     * pre parse information in physical explain schema.
     * 
     * @param planInformationId plan information ID
     * @throws ExplainException
     */
    public PreParseInformation(long planInformationId, ExplainConnectionManager connectionManager) throws ExplainException {
        m_connectionManager = connectionManager;

        // build the pre parse information for the given plan
        try {
            // The build call runs before the query below, which reads the rows it prepared for the
            // same plan id.
            CallableStatement preParseInfoBuilder = connectionManager.getPhysicalExplainCallableStatement(BUILD_PRE_PARSE_INFO);
            preParseInfoBuilder.setLong(1, planInformationId);
            preParseInfoBuilder.execute();
        } catch (SQLException sqle) {
            // SQL failures are wrapped with the pre-parse Oracle error code, and the loading phase
            // is not reached.
            throw new ExplainException("unable to gather pre parse info!!!", TunerErrorCodes.EC_ORACLE_ERROR_DURING_PREPARSE, sqle, 1);
        } finally {
            // Closed in finally, so the named statement is released whether the build succeeds or
            // throws.
            connectionManager.closeStatement(BUILD_PRE_PARSE_INFO);
        }

        // load the pre parse info from the physical explain schema
        // it contains pre loaded information by build-preparse-info
        try {
            PreparedStatement preParseInfoStmt = connectionManager.getPhysicalExplainPreparedStatement(GET_PRE_PARSE_INFO);
            PreParseRawData preParseRawData;
            int rowNum = 0;
            preParseInfoStmt.setLong(1, planInformationId);
            preParseRawData = new PreParseRawData(preParseInfoStmt.executeQuery());
            // Positions the cursor on the first row before the loop tests isAfterLast.
            preParseRawData.next(); // this is done in order to make the cursor
            // be initialized
            while (!preParseRawData.isAfterLast()) {

                try {
                    rowNum = preParseRawData.rowNum();
                    // A row number of 0 is taken as an empty result: it is logged and loading
                    // stops with the map unchanged.
                    if (rowNum == 0) {
                        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER,
                                "The pre-parse info has no items for plan: " + planInformationId);
                        break;
                    }
                    PreParseObject object;
                    {
                        // The factory turns the current row group into one object; a null result
                        // is ignored by addObject.
                        object = PreParseObjectFactory.create(preParseRawData);
                        addObject(object);
                    }
                } catch (Throwable error) {
                    TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "Received unexcpected error while trying load dictionary items for plan: " + planInformationId + ". Some of the pre plan information will be skipped", error);
                    throw new ExplainException("Unable to load pre parse information", error);
                }

                // Moves to the first row of the next object, so each object is created once.
                rollForward(preParseRawData, rowNum);
            }
            preParseRawData.close();

        } catch (SQLException sqle) {
            throw new ExplainException("Unable to load pre parse information!!!", TunerErrorCodes.EC_ORACLE_ERROR_DURING_PREPARSE, sqle, 1);
        } finally {
            connectionManager.closeStatement(GET_PRE_PARSE_INFO);
        }
    }

    // skips the remaining rows of the current object and its nested levels
    private static void rollForward(PreParseRawData preParseRawData, int orgRowNum) throws SQLException {
        // Advances while the row still has the starting row number or is nested (non-zero level),
        // stopping at the next level-0 row with another number or at the end. Example with
        // (rowNum, level) rows (1,0),(1,1),(1,1),(2,0), starting on the first with orgRowNum 1:
        // three rows are skipped and the cursor stops on (2,0).
        while (!preParseRawData.isAfterLast() && (preParseRawData.rowNum() == orgRowNum || preParseRawData.getLevel() != 0)) {
            preParseRawData.next();
        }
    }

    /**
     * Add the given PreParseObject to m_objects
     * 
     * @param object
     */
    public void addObject(PreParseObject object) {

        // Null objects are ignored; a duplicate key overwrites the previous entry.
        if (object != null) {
            m_objects.put(object.getKey(), object);

            TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "Load dictionary object: " + object.getKey()
                    + " from DB!");
        }
    }

    /**
     * Return <code>PreParseInfoHolder</code>, contains information
     * about base object.
     *
     * @param objectName  object (table) name
     * @param objectOwner  object  owner
     * @param schemaPrefix - represents as the object name contain prefix as
     *        schema.
     * @return object from pre parsed data
     */
    public PreParseInfoHolder getObjectPure(String objectName, String objectOwner, String schemaPrefix) {
        PreParseObject oracleObject;
        boolean isPublic = false;

        TunerLogger log = TunerLoggerManager.getInstance();
        // Owner and name are stripped before forming the OWNER.NAME key.
        String oName = StringManipulation.getStrippedName(objectName);
        String oOwner = StringManipulation.getStrippedName(objectOwner);
        StringBuffer key = new StringBuffer(oOwner).append('.').append(oName);

        log.log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "Try to get object: " + key + " from dictionary! ");
        // With a schema prefix only the owner key is tried, and a miss returns null; without one,
        // a miss falls through to the public lookup.
        if ((m_objects.containsKey(key.toString())) || (schemaPrefix != null)) {
            oracleObject = m_objects.get(key.toString());
            if (oracleObject == null) {
                log.log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "Object: " + key + " Not Found!");
                return null;
            }
        } else {
            // Uses the raw objectName upper-cased with the English locale, not the stripped name,
            // e.g. "emp" gives PUBLIC.EMP; the fixed locale keeps the case conversion independent
            // of the default locale.
            key = new StringBuffer("PUBLIC").append('.').append(objectName.toUpperCase(Locale.ENGLISH));
            isPublic = true;
            if (m_objects.containsKey(key.toString())) {
                oracleObject = m_objects.get(key.toString());
                if (oracleObject == null) {
                    log.log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "Object: " + key + " Not Found!");
                    return null;
                }
            } else {
                log.log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "Object: " + key + " Not Found!");
                return null;
            }
        }
        // Exact class match, so only OracleSynonym itself, not a subclass, is resolved to its
        // base; the public flag is set only on this path.
        if (oracleObject.getClass().equals(OracleSynonym.class)) {
            // Resolves one level only: the holder wraps whatever getSynonymBase returns, which is
            // null when the base key is null or not in the map.
            PreParseObject baseObject = getSynonymBase((OracleSynonym) oracleObject);
            PreParseInfoHolder result = new PreParseInfoHolder(baseObject);
            result.setPublicSynonyms(isPublic);
            // True when the synonym's owner equals its base object's owner, compared with equals.
            result.setBaseOwnerEqualOwner(((OracleSynonym) oracleObject).getObjectOwner().equals(((OracleSynonym) oracleObject).getBaseObjectOwner()));
            return result;
        } else {
            log.log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "Found object: " + key + " from dictionary, Details:" + oracleObject.getObjectId() + " "
                    + oracleObject.getKey());
            // Non-synonym results keep the holder defaults: not public, and base owner equal to
            // owner.
            return new PreParseInfoHolder(oracleObject);
        }
    }

    /**
     * get the synonym base object
     * 
     * @param synonym
     * @return
     */
    private PreParseObject getSynonymBase(OracleSynonym synonym) {
        // A null base key yields null without a map lookup.
        String key = synonym.getBaseObjectKey();
        if (key == null) {
            return null;
        }

        return m_objects.get(key);
    }

    /**
     * Returns m_objects
     *
     * @return <code>HashMap<String, PreParseObject></code>
     */
    private HashMap<String, PreParseObject> getObjects() {
        return m_objects;
    }

    /**
     * Enrich m_objects with the pre parse information of the given
     * statement's plan. For actual plans the temporary table is prepared
     * first.
     *
     * @param statementInfo
     * @return true - in case of success.
     */
    public boolean enrichDictionary(SingleStatementInformation statementInfo) {
        // For type 'A' plans, object ids are gathered and a temporary table is prepared before the
        // pre-parse build; any failure there is logged under the statement id and returns false
        // with the map untouched.
        if (statementInfo.getType() == 'A') {
            String objectsList;
            try {
                ObjectsActualRepository repository = new ObjectsActualRepository(m_connectionManager, statementInfo.getInstanceId(),
                        statementInfo.getPlanId());
                objectsList = repository.getObjectsIdsText();
            } catch (ExplainException error) {
                TunerLoggerManager.getInstance().log(statementInfo.getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINE,
                        "Received unexcpected error while get objects ids list (before get preparse for Actual mode): " + statementInfo.getPlanId() + " :",
                        error);
                return false;
            }
            String planId = String.valueOf(statementInfo.getPlanId());
            try {
                ExplainBatchManager.prepareTmpPwTable(objectsList, m_connectionManager, statementInfo.getInstanceId(), false, planId);
            } catch (ExplainException error) {
                TunerLoggerManager.getInstance().log(statementInfo.getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINE,
                        "Received unexcpected error while trying prepare tmp table before get preparse (Actual mode): " + statementInfo.getPlanId() + " :",
                        error);
                return false;
            }
        }
        PreParseInformation tmpPreParseInfo;
        try {
            // A separate instance sharing this connection manager runs the build-and-load
            // sequence, so a failure leaves this map unchanged.
            tmpPreParseInfo = new PreParseInformation(statementInfo.getPlanId(), m_connectionManager);
        } catch (ExplainException error) {
            TunerLoggerManager.getInstance().log(statementInfo.getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINE,
                    "Received unexcpected error while trying load dictionary items for plan: " + statementInfo.getPlanId() + " :", error);
            return false;
        }
        // Merged entries replace existing ones with the same key.
        m_objects.putAll(tmpPreParseInfo.getObjects());

        return true;
    }

    /**
     * Print to log all the data contain in PreParseInformation m_objects.
     */
    public void print() {
        // Logs a header line, then delegates to each object's own print.
        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "pre parse info");
        Iterator iterator = m_objects.values().iterator();
        while (iterator.hasNext()) {
            PreParseObject obj = (PreParseObject) iterator.next();
            obj.print();
        }
    }

    /**
     * Create statements.
     *
     * @return statements as <code>String</code>
     */
    public String produceCreateStatements() {
        // Every value must implement InterfaceCreateableDbObject, or the cast throws
        // ClassCastException. Statements follow HashMap iteration order, each ending in a newline,
        // and an empty map gives an empty string.
        StringBuffer result = new StringBuffer(2000);
        Iterator iterator = m_objects.values().iterator();

        while (iterator.hasNext()) {
            InterfaceCreateableDbObject dbObj = (InterfaceCreateableDbObject) iterator.next();
            result.append(dbObj.produceCreateStatement()).append('\n');
        }

        return result.toString();
    }
}
