package com.sydalia.j2ee.focalpoint.informer;

import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.exception.PssInternalException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Run a predefined query in Focal Point and return the result as a list of
 * objects.
 */
public class QueryUtilities {

    private static final String PW_DB_POOL = "pw";
    private static final String PDQ_FILE_NAME = "in_je_predefined_queries.xml";

    /**
     * Run a pre-defined Query.
     *
     * The results of the query are expected to be returned in a rowset
     *
     * @param queryName the name of the query to execute
     * @param parameters input parameters for the query
     * @param bindVariables bind variables for the query
     * @param returnRowCls Java class used as a bean. The classes should have
     * setters or public fields to match the names of the columns returned by the query
     * @return list of row beans
     */
    public static List<?> runQuery(
            String queryName,
            Hashtable parameters,
            List<BindVariable> bindVariables,
            Class<?> returnRowCls)
            throws Exception {
        List<Object> returnRows = new ArrayList<Object>();

        QueriesBuilder queriesBuilder = new QueriesBuilder(PW_DB_POOL, true);

        queriesBuilder.addPreDefinedRequest(
                queryName,
                queryName,
                PDQ_FILE_NAME,
                null,
                parameters,
                bindVariables);

        // Throws if the root has no error element or its code is not an integer, because
        // isErrorResponse reads both without checks.
        Document doc = queriesBuilder.sendRequestToFocal();

        if (isErrorResponse(doc.getRootElement())) {
            throw new PssInternalException("Unable to run predefined query " + queryName);
        }

        Element rowsets = doc.getRootElement();
        // The first rowset child is the only one read; a response without one fails with a
        // NullPointerException.
        Element rowset = rowsets.getChild("rowset");

        List<Element> rows = rowset.getChildren("row");

        for (Element row : rows) {
            // Rows whose bean cannot be built through a public no-argument constructor are dropped
            // silently, so the result may be shorter than the rowset.
            Object returnRow = newInstance(returnRowCls);
            if (returnRow != null) {
                parseRow(returnRow, row);
                returnRows.add(returnRow);
            }
        }

        return returnRows;
    }

    private static boolean isErrorResponse(Element response) {

        Element errorBlock = response.getChild("error");
        String error = errorBlock.getChildText("code");

        // Any nonzero code counts as failure; a missing code element makes parseInt throw
        // NumberFormatException.
        return (Integer.parseInt(error) != 0);
    }

    private static Object newInstance(Class<?> cls) {
        Object inst = null;
        try {
            Constructor<?> ctor = cls.getConstructor();
            inst = ctor.newInstance();
        } catch (Throwable t) {
        }

        return inst;
    }

    public static void parseRow(Object obj, Element elm) {

        boolean success = false;
        List<Element> fields = elm.getChildren();
        for (Element field : fields) {
            // Lower-casing means a column "PATTERN" maps to setPattern or to a public field named
            // "pattern".
            String fieldName = field.getName().toLowerCase(Locale.US); // treat all SQL names as lower case;
            String fieldValue = field.getValue();

            // Try to find a setMethod() to set the field, otherwise a public field

            success = trySetMethod(obj, fieldName, fieldValue);
            if (!success) {
                trySettingField(obj, fieldName, fieldValue);
            }
        }
    }

    private static boolean trySetMethod(Object obj, String fieldName, String value) {
        boolean success;

        Method setMethod = getSetMethod(obj.getClass(), fieldName);
        if (setMethod != null) {
            try {
                setMethod.invoke(obj, value);
                success = true;
            } catch (Throwable t) {
                success = false;
            }
        } else {
            success = false;
        }
        return success;
    }

    private static Method getSetMethod(Class<?> cls, String fieldName) {
        // Builds "setYellow" from "yellow"; the setter must take exactly one String argument.
        String setMethodName = "set" + fieldName.substring(0, 1).toUpperCase(Locale.US);
        if (fieldName.length() > 1) {
            setMethodName += fieldName.substring(1);
        }

        Method mtd = null;
        try {
            mtd = cls.getMethod(setMethodName, String.class);
        } catch (Throwable t) {
        }

        return mtd;
    }

    private static boolean trySettingField(Object obj, String fieldName, String value) {
        boolean success = false;

        Field fld = getField(obj.getClass(), fieldName);
        if (fld != null) {
            try {
                // Only String-typed public fields accept the value; other types fail and are
                // skipped.
                fld.set(obj, value);
                success = true;
            } catch (Throwable t) {
                success = false;
            }
        }

        return success;
    }

    private static Field getField(Class<?> cls, String fieldName) {
        Field fld = null;
        try {
            fld = cls.getField(fieldName);
        } catch (Throwable t) {
        }

        return fld;
    }
}
