package com.sydalia.db.dblayer.batch;

import com.sydalia.db.dblayer.DBConnection;
import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.db.dblayer.DBStatement;
import com.sydalia.db.dblayer.RowSet;
import com.sydalia.db.shared.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.jdom.Element;

/**
 * <p>Represents a single SQL statement</p>
 *
 */
public class SQLStatement
        extends SQLBatch {
    /** SQL batch type query */
    public static final short QUERY = 0;

    /** SQL batch type update */
    public static final short UPDATE = 1;

    /** SQL batch type procedure */
    public static final short PROCEDURE = 2;

    /** SQL batch type fragment */
    public static final short FRAGMENT = 3;

    /** statement type */
    private static final String TYPE_ATTR = "type";

    /** query type */
    private static final String QUERY_TYPE = "QUERY";

    /** update type */
    private static final String UPDATE_TYPE = "UPDATE";

    /** procedure type */
    private static final String PROCEDURE_TYPE = "PROCEDURE";

    /** fragment type */
    private static final String FRAGMENT_TYPE = "FRAGMENT";

    /** statement includes another statement */
    private static final String INCLUDE_MARK = "##include";

    /** statement references variables as ? */
    private static final String BIND_VAR_JDBC_STYLE = "?";

    /** statement references variables as :AN (where N - digit) */
    private static final String BIND_VAR_DBLAYER_STYLE = ":A";

    /** length of include mark */
    private static final int INCLUDE_MARK_LEN = INCLUDE_MARK.length();

    /** length for bind variable reference as ? */
    private static final int BIND_VAR_JDBC_STYLE_LEN = BIND_VAR_JDBC_STYLE.
            length();

    /** length for bind variable reference as :AN */
    private static final int BIND_VAR_DBLAYER_STYLE_LEN = BIND_VAR_DBLAYER_STYLE.
            length();

    /** text element */
    private static final String TEXT = "text";

    /** statement version defining attribute */
    private static final String VERSION_ATTR = "version";

    /** default statement version */
    private static final String VERSION_DEFAULT = "default";

    /** statement type */
    private short type = QUERY;

    /** SQL text as an object of the class StatementText */
    private StatementText defaultSQLText = null;

    /** version specific texts, if present */
    private Object[] availableVersions = null;

    /** statement texts specific by version where index in availableVersions */
    private StatementText[] textByVersion = null;

    /**
     * <p>Constructor assisting quick statement definition.</p>
     *
     * @param name counterpart to the name in regular definition
     * @param text will be held as body in regular definition
     * @param type defines statement type
     * @param connection JDBC connection pool name
     * @throws DBLayerException DALException
     */
    SQLStatement(String name,
                 String text,
                 short type, String connection) throws DBLayerException {
        super(name, null, connection);

        // Type codes must lie between QUERY (0) and FRAGMENT (3).
        if ( (type < QUERY) || (type > FRAGMENT)) {
            throw new BatchLoadException(fullName,
                                         "Unsupported statement type " + type);
        }

        this.type = type;
        this.defaultSQLText = initText(text, null);
    }

    /**
     * <p>Constructor for statement loaded from a definition element.</p>
     *
     * @param name       qualified name
     * @param fileName   name of a file being loaded
     * @param definition definition element
     * @throws DBLayerException DALException
     */
    SQLStatement(String name,
                 String fileName,
                 Element definition) throws DBLayerException {
        super(name, fileName, definition);

        String typeAttr = definition.getAttributeValue(TYPE_ATTR);

        // A missing type attribute means QUERY; matching is exact and case-sensitive.
        if ( (typeAttr == null) || typeAttr.equals(QUERY_TYPE)) {
            type = QUERY;
        } else if (typeAttr.equals(UPDATE_TYPE)) {
            type = UPDATE;
        } else if (typeAttr.equals(PROCEDURE_TYPE)) {
            type = PROCEDURE;
        } else if (typeAttr.equals(FRAGMENT_TYPE)) {
            type = FRAGMENT;
        } else {
            throw new BatchLoadException(fullName,
                                         "Unsupported statement type " +
                                         typeAttr);
        }

        List textByVersionList = definition.getChildren(TEXT);

        // Without <text> children the element's own text is the SQL and the statement has no
        // versions.
        if (textByVersionList.isEmpty()) {
            defaultSQLText = initText(definition.getText(), null);
        } else { // version dependent
            HashMap textByVer = new HashMap();

            Iterator i = textByVersionList.iterator();

            while (i.hasNext()) {
                Element textEl = (Element) i.next();
                String versions = textEl.getAttributeValue(VERSION_ATTR);

                // At most one default text is allowed, given either with no version attribute or
                // with version="default".
                if ( (versions == null) || versions.equals(VERSION_DEFAULT)) {
                    if (defaultSQLText != null) {
                        throw new BatchLoadException(fullName,
                                                     "Syntax error, duplicate definition for default statement text.");
                    }

                    defaultSQLText = initText(textEl.getText(), null);
                } else {
                    // One <text> may serve several comma-separated versions, e.g. version="9, 10"
                    // registers "9" and "10"; each version may appear only once.
                    StringTokenizer st = new StringTokenizer(versions, ",");

                    while (st.hasMoreTokens()) {
                        String ver = st.nextToken().trim();

                        if (textByVer.containsKey(ver)) {
                            throw new BatchLoadException(fullName,
                                                         "Syntax error, duplicate definition for version " +
                                                         ver +
                                                         " statement text.");
                        }

                        textByVer.put(ver,
                                      initText(textEl.getText(),
                                               ver));
                    }
                }
            }

            if ( !textByVer.isEmpty()) {
                availableVersions = textByVer.keySet().toArray();

                // Sorting longest first makes findTextByVersion prefer the most specific prefix:
                // for database version "10.2" the key "10.2" is tried before "10".
                Arrays.sort(availableVersions,
                            new Comparator() { // in reverse order by length
                    @Override
                    public int compare(Object o1,
                                       Object o2) {
                        int l1 = ((String) o1).length();
                        int l2 = ((String) o2).length();
                        return l2 - l1;
                    }
                }

                );

                // textByVersion[j] holds the text for availableVersions[j]; both arrays share one
                // index.
                textByVersion = new StatementText[availableVersions.length];

                for (int j = 0; j < availableVersions.length; j++) {
                    textByVersion[j] =
                            (StatementText) textByVer.get(availableVersions[j]);
                }
            }
        }
    }

    /**
     * <p>Returns statement type.</p>
     *
     * @return type - type of SQL Statement
     */
    public short type() {
        return type;
    }

    /**
     * <p>Returns "true" if statement has "?" in SQL.</p>
     *
     * @return boolean
     */
    public boolean hasBindVariables() {
        return hasBindVariables(null);
    }

    /**
     * <p>Returns "true" if SQL statement for given version has "?" in
     * it.</p>
     *
     * @param version statement version
     * @return boolean
     */
    public boolean hasBindVariables(String version) {
        return findTextByVersion(version).hasBindVars;
    }

    /**
     * <p>Returns the order in which variables should be associated with "?" (so
     * it differs from "trivial" order which is 1,2,3,4,5..).</p>
     *
     * @return int[]
     */
    public int[] bindVariablesOrder() {
        return bindVariablesOrder(null);
    }

    /**
     * <p>Returns the order in which variables should be associated with "?" for given
     * version (so it differs from "trivial" order which is 1,2,3,4,5..).</p>
     *
     * @param version statement version
     * @return int[]
     */
    public int[] bindVariablesOrder(String version) {
        return findTextByVersion(version).bindVarsOrder;
    }

    /**
     * <p>Returns statement text after replacement of the property placeholders
     * inside the text.</p>
     *
     * @param prop properties
     * @return SQL Text
     */
    public String getSQLText(Properties prop) {
        return getSQLText(prop, null);
    }

    /**
     * <p>Returns statement text for given version after replacement of the
     * property placeholders inside the text.</p>
     *
     * @param prop    properties
     * @param version statement version
     * @return SQL Text
     */
    public String getSQLText(Properties prop, String version) {
        String sqlText = findTextByVersion(version).text;
        return Utils.replaceParams(sqlText, prop);
    }

    /**
     * <p>Replaces statement text by new one with replaced properties.</p>
     *
     * @param prop properties
     *
     * @throws DBLayerException DALException
     */
    public void setSQLTextWithProperties(Properties prop) throws DBLayerException {
        String sqlText = findTextByVersion(null).text;
        defaultSQLText = initText(Utils.replaceParams(sqlText, prop),
                                  null);
    }

    /**
     * <p>Returns "true" if SQL statement has different versions.</p>
     *
     * @return boolean
     */
    public boolean isVersionDependent() {
        return availableVersions != null;
    }

    /**
     * <p>Runs the statement on a connection.</p>
     *
     * @param conn            SQL connection
     * @param batchProperties batch properties
     * @param bindVars        bind variables
     * @param commit          should a transaction be committed after batch
     * @return RowSet
     * @throws DBLayerException DALException
     */
    @Override
    public RowSet execute(DBConnection conn,
                          Properties batchProperties,
                          Object[] bindVars,
                          boolean commit) throws DBLayerException {
        // The statement is closed right away only on DBLayerException; on success it closes once
        // the result has been used.
        DBStatement stmt = conn.prepareStatement(null, this,
                                                 batchProperties);

        try {
            RowSet res = null;

            String version = null;

            if (isVersionDependent()) {
                // The version is needed only to pick the text; it decides whether bind variables
                // are passed.
                version = conn.getDatabaseVersion();
            }

            if (hasBindVariables(version)) {
                res = stmt.execute(bindVars);
            } else {
                res = stmt.execute();
            }

            if (commit) {
                conn.commit();
            }

            stmt.closeWhenResultUsed();
            return res;
        } catch (DBLayerException e) {
            stmt.close();
            throw e;
        }
    }

    /**
     * <p>Initializes statement text handling included statements as well --
     * resolves ##include(name) marks and converts :AN bind variables to "?".</p>
     *
     * @param text    to be woked up with
     * @param version for which statement is designated; can be null meaning
     *                for all versions
     * @return StatementText
     * @throws DBLayerException DALException
     */
    protected StatementText initText(String text,
                                     String version) throws DBLayerException {
        if ( (text == null) || (text.length() == 0)) {
            throw new BatchLoadException(fullName,
                                         "Empty SQL statement" +
                                         ( (version == null) ? "." :
                                          " for version " + version));
        }

        StatementText stmtTxt = new StatementText();

        StringBuffer textSB = new StringBuffer(text);
        int startPos = 0;

        while (true) {
            // Each include is replaced by the referenced statement's text for the same version, so
            // the referenced statement must be loaded first.
            int includeStart = textSB.indexOf(INCLUDE_MARK, startPos);

            if (includeStart == -1) {
                break;
            }

            // The include ends at the first ')' after the mark, so the name itself cannot contain
            // ')'.
            int includeEnd = textSB.indexOf(")", includeStart + 1);

            if (includeEnd == -1) {
                throw new BatchLoadException(fullName,
                                             "Syntax error, ##include(name) is expected.");
            }

            String includeName = textSB.substring(includeStart +
                                                  INCLUDE_MARK_LEN,
                                                  includeEnd);
            includeName = includeName.trim();

            // Text between the mark and ')' must start with '(' after trimming; an empty name
            // fails the charAt(0) check with an exception.
            if (includeName.charAt(0) != '(') {
                throw new BatchLoadException(fullName,
                                             "Syntax error, ##include(name) is expected.");
            }

            includeName = includeName.substring(1);
            includeName = includeName.trim();

            SQLStatement refStmt = (SQLStatement) SQLBatchFactory.
                                   getInstance().
                                   getReferenceBatch(this.fileName,
                                                     includeName);

            String includeTxt = refStmt.findTextByVersion(version).text;
            textSB.replace(includeStart, includeEnd + 1, includeTxt);

            // Scanning resumes after the inserted text, so includes inside the included text are
            // not expanded again here; that text was already expanded when its own statement was
            // built.
            startPos = includeStart + includeTxt.length();
        }

        // If any '?' is present, :AN markers are not converted and no bind order is recorded;
        // bindVarsOrder stays null.
        if (textSB.indexOf(BIND_VAR_JDBC_STYLE) != -1) {
            stmtTxt.hasBindVars = true;
        } else {
            startPos = 0;

            ArrayList varsOrder = new ArrayList();
            int bindVarsCnt = 0;

            while (true) {
                int varStart = textSB.indexOf(BIND_VAR_DBLAYER_STYLE,
                                              startPos);

                if (varStart == -1) {
                    break;
                }

                // ":A" must be followed by at least one digit, and all following digits are taken
                // as the number.
                int varEnd = varStart + BIND_VAR_DBLAYER_STYLE_LEN;

                while ( (varEnd < textSB.length()) &&
                       Character.isDigit(textSB.charAt(varEnd))) {
                    varEnd++;
                }

                if (varEnd == varStart + BIND_VAR_DBLAYER_STYLE_LEN) {
                    throw new BatchLoadException(fullName,
                                                 "Syntax error, :AN is expected.");
                }

                // The Nth '?' gets the number from the Nth marker: "x=:A2 and y=:A1" becomes "x=?
                // and y=?" with order {2, 1}.
                varsOrder.add(new Integer(Integer.parseInt(textSB.substring(
                        varStart +
                        BIND_VAR_DBLAYER_STYLE_LEN, varEnd))));
                bindVarsCnt++;

                textSB.replace(varStart, varEnd,
                               BIND_VAR_JDBC_STYLE);
                // Scanning resumes right after the inserted '?', because replacing shortens the
                // buffer.
                startPos = varStart + BIND_VAR_JDBC_STYLE_LEN;
            }

            if (bindVarsCnt > 0) {
                stmtTxt.hasBindVars = true;
                stmtTxt.bindVarsOrder = new int[bindVarsCnt];

                for (int i = 0; i < bindVarsCnt; i++) {
                    stmtTxt.bindVarsOrder[i] = ( (Integer) varsOrder.get(i)).
                                               intValue();
                }
            }
        }

        stmtTxt.text = textSB.toString();

        return stmtTxt;
    }

    /**
     * <p>Returns statement text object for given version.</p>
     *
     * @param version of interest
     * @return StatementText
     */
    protected StatementText findTextByVersion(String version) {
        StatementText text = defaultSQLText;

        // With no version requested, or no version-specific texts, the default text is used; it
        // may be null if only versioned texts were defined.
        if ( (version == null) || (availableVersions == null)) {
            return text;
        }

        // Matching is by prefix: key "10" matches "10.2.0". If nothing matches, the default text
        // is returned.
        for (int i = 0; i < availableVersions.length; i++) { // longest matching version prefix wins
            if (version.startsWith( (String) availableVersions[i])) {
                text = textByVersion[i];
                break;
            }
        }

        return text;
    }

    /**
     * <p>This is inner class for storing statement texts.</p>
     *
     */
    protected static class StatementText {
        /** statement text */
        public String text;

        /** boolean flag determining if statement has bind variables */
        public boolean hasBindVars;

        /** array of int values, picturing order of bind variables */
        public int[] bindVarsOrder;
    }
}
