/*
 * Runs predefined queries from a named query file against the "pw" database pool through
 * QueriesBuilder, and turns the XML answer into raw row elements or into objects of a class the
 * caller gives. Each runQuery overload builds a fresh builder, adds one request, runs it and
 * checks the root's error block. It then reads the row children of the first rowset. Objects are
 * filled by parseRow, which tries a public one-String setter for each child element of a row and
 * falls back to a public field. checkForQueriesErrors sums up the error blocks of all rowsets into
 * one text and a count of rowsets that have no error.
 */
package com.sydalia.tpm.shared;

import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlUtility;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.jdom.Document;
import org.jdom.Element;

public class QueryUtilities {

    /**
     * Pool name handed to every QueriesBuilder created here; it is the same string as
     * XMLTags.PW_POOL_NAME.
     */
    private static final String PW_DB_POOL = "pw";

    /**
     * Maps each row to a new returnRowCls instance, made through its public no-argument
     * constructor and filled by parseRow. A row whose instance can't be created is dropped without
     * notice, so the list can be shorter than the number of rows.
     */
    public static List<?> runQuery(String queryName, String PDQ_file_name, Hashtable parameters, List<BindVariable> variables, Class<?> returnRowCls)
            throws Exception {
        List<Object> returnRows = new ArrayList<Object>();

        // build query
        QueriesBuilder queriesBuilder = new QueriesBuilder(PW_DB_POOL, true);
        queriesBuilder.addPreDefinedRequest(queryName, queryName, PDQ_file_name, null, parameters, variables);

        // Run query
        Document doc = queriesBuilder.runRequestInFocal();

        // A non-zero code in the root's error block stops the call before any row is read.
        if (isErrorResponse(doc.getRootElement())) {
            throw new PssInternalException("Unable to run predefined query " + queryName);
        }

        // go through the result, construct objects of the given class and set their fields according to the xml
        Element rowsets = doc.getRootElement();
        Element rowset = rowsets.getChild(XMLTags.ROWSET);
        // Only direct children named row are taken, so a rowset's own error block is not mistaken
        // for a row.
        List<Element> rows = rowset.getChildren("row");

        for (Element row : rows) {
            // newInstance returns null instead of throwing, which is why a null check follows.
            Object returnRow = newInstance(returnRowCls);
            if (returnRow != null) {
                parseRow(returnRow, row);
                returnRows.add(returnRow);
            }
        }
        return returnRows;
    }

    /**
     * Same request and error check as the mapping overload, but it returns the row Elements
     * themselves; callers cast the wildcard list to Element.
     */
    public static List<?> runQuery(String queryName, String PDQ_file_name, Hashtable parameters, List<BindVariable> variables)
            throws Exception {
        // build query
        QueriesBuilder queriesBuilder = new QueriesBuilder(PW_DB_POOL, true);
        queriesBuilder.addPreDefinedRequest(queryName, queryName, PDQ_file_name, null, parameters, variables);
        // Run query
        Document doc = queriesBuilder.runRequestInFocal();
        if (isErrorResponse(doc.getRootElement())) {
            throw new PssInternalException("Unable to run predefined query " + queryName);
        }
        // return the raw row elements of the result
        Element rowsets = doc.getRootElement();
        Element rowset = rowsets.getChild(XMLTags.ROWSET);
        List<Element> rows = rowset.getChildren("row");

        return rows;
    }

    /**
     * Checks the answer with I3DbQuery.checkAnswer instead of isErrorResponse. Per-rowset error
     * text goes into the caller's buffer, which must not be null, and rows are still returned when
     * that text is not empty.
     */
    public static List<?> runQuery(String queryName, String PDQ_file_name, Hashtable parameters, List<BindVariable> variables,
            StringBuffer errorsDetailsSbf) throws Exception {
        // build query
        QueriesBuilder queriesBuilder = new QueriesBuilder(PW_DB_POOL, true);
        queriesBuilder.addPreDefinedRequest(queryName, queryName, PDQ_file_name, null, parameters, variables);
        // Run query
        Document doc = queriesBuilder.runRequestInFocal();
        I3DbQuery.checkAnswer(doc.getRootElement(), queryName, PDQ_file_name);
        // collect the query errors, then return the raw row elements of the result
        Element rowsets = doc.getRootElement();
        // Appends an empty string when every rowset has code 0; the count of valid rowsets is not
        // used here.
        errorsDetailsSbf.append(checkForQueriesErrors(rowsets).getDescription());
        Element rowset = rowsets.getChild(XMLTags.ROWSET);
        return rowset.getChildren("row");
    }

    /**
     * Needs an error child holding a decimal code; for example, code "0" gives false and "12"
     * gives true.
     */
    private static boolean isErrorResponse(Element response) {
        Element errorBlock = response.getChild(XMLTags.ERROR);
        String error = errorBlock.getChildText(XMLTags.CODE);
        return (Integer.parseInt(error) != 0);
    }

    /**
     * Each rowset must carry an error block with a numeric code, because getErrorDetails reads it.
     * Example: rowsets with codes 0, 5 and 0 give a valid count of 2 and one "### Query: <id>
     * error code: 5 ..." entry. A null list from XmlUtility.getChildren gives empty text and a
     * count of 0.
     */
    public static ResponseErrorDetails checkForQueriesErrors(Element response) {
        List<Element> queriesRowsetsList = XmlUtility.getChildren(response, XMLTags.ROWSET);
        StringBuffer errorsDetailsSbf = new StringBuffer("");
        int errorCode;
        int validCounter = 0;

        if (queriesRowsetsList != null) {
            for (Element rowset : queriesRowsetsList) {
                ResponseErrorDetails errorDetails = RequestParser.getErrorDetails(rowset);
                errorCode = errorDetails.getCode();
                if (errorCode != 0) {
                    String queryName = rowset.getAttributeValue(XMLTags.ID);
                    String errorDesc = errorDetails.getDescription();
                    errorsDetailsSbf.append("### Query: ").append(queryName).append(" error code: ").append(errorCode);
                    errorsDetailsSbf.append(" error description: ").append(errorDesc).append("  ");
                } else {
                    validCounter++;
                }
            }
        }

        return new ResponseErrorDetails(errorsDetailsSbf.toString(), validCounter);
    }

    /**
     * Any failure gives null, not an exception: no public no-argument constructor, an abstract
     * class, or a constructor that throws.
     */
    private static Object newInstance(Class<?> cls) {

        try {
            Constructor<?> ctor = cls.getConstructor();
            return ctor.newInstance();
        } catch (Throwable t) {
            return null;
        }

    }

    /**
     * Element names are lowercased with Locale.US before matching. For example, <USER_NAME> looks
     * for setUser_name(String) and then for a public field user_name. A child that matches neither
     * is skipped without notice. Values always go in as Strings from getValue, which joins the
     * text of all descendants.
     */
    public static void parseRow(Object rowObj, Element elm) {
        List<Element> fields = elm.getChildren();
        for (Element field : fields) {
            String fieldName = field.getName().toLowerCase(Locale.US);
            String fieldValue = field.getValue();
            boolean success = trySetMethod(rowObj, fieldName, fieldValue);

            // A setter that exists but throws also falls through to setting the field directly.
            if (!success) { // set field
                trySettingField(rowObj, fieldName, fieldValue);
            }
        }
    }

    /**
     * Returns false both when there is no setter and when calling it fails, so the caller can't
     * tell these two cases apart.
     */
    private static boolean trySetMethod(Object obj, String fieldName, String value) {
        Method setMethod = getSetMethod(obj.getClass(), fieldName);

        if (setMethod != null) {
            try {
                setMethod.invoke(obj, value);
                return true;
            } catch (Throwable t) {
                return false;
            }
        }
        return false;
    }

    private static Method getSetMethod(Class<?> cls, String fieldName) {
        // Capitalises the first letter and prefixes "set"; for example, "name" becomes "setName"
        // and "x" becomes "setX".
        String setMethodName = "set" + fieldName.substring(0, 1).toUpperCase(Locale.US);
        if (fieldName.length() > 1) {
            setMethodName += fieldName.substring(1);
        }

        Method mtd = null;

        try {
            // getMethod finds only public methods, inherited ones included, that take exactly one
            // String; if there is none, mtd stays null.
            mtd = cls.getMethod(setMethodName, String.class);
        } catch (Throwable t) {
        }

        return mtd;

    }

    /**
     * The field must be public and accept a String; a field of another type makes set throw, and
     * that is reported as false.
     */
    private static boolean trySettingField(Object obj, String fieldName, String value) {
        Field fld = getField(obj.getClass(), fieldName);

        if (fld != null) {
            try {
                fld.set(obj, value);
                return true;
            } catch (Throwable t) {
                return false;
            }
        }
        return false;
    }

    private static Field getField(Class<?> cls, String fieldName) {
        Field fld = null;

        try {
            // getField is case-sensitive and finds only public fields, so only a field whose name
            // is fully lowercase can match the lowercased element name.
            fld = cls.getField(fieldName);
        } catch (Throwable t) {

        }
        return fld;
    }

}
