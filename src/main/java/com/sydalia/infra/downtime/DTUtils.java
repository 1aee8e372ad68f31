package com.sydalia.infra.downtime;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.Iterator;

import org.jdom.Element;

/**
 * <pre>
 * this class contains utility functions that are used in downtime code
 * most of them are used to get subelements from XML elements as strings.
 * 
 */
public class DTUtils {

    /**
     * @param main
     *            Element
     * @param name
     *            String
     * @return String returns the value of a subelement of main whose name is 'name'.
     * @throws PssInternalException
     */
    public static String getSubElementString(Element main, String name)
            throws PssInternalException {
        String sub = main.getChildText(name);
        // getChildText returns null only when the child is missing. An empty child gives "" and
        // passes this check.
        if (sub == null) {
            throw new InfraException(null, name + " element missing");
        }
        return sub;
    }

    /**
     * @param main
     *            Element
     * @param name
     *            String
     * @return int returns the value of a subelement of main whose name is 'name' as an integer
     */
    public static int getSubElementInteger(Element main, String name)
            throws PssInternalException {
        String result = getSubElementString(main, name);
        // Text that is not an integer, including "", throws NumberFormatException.
        return new Integer(result).intValue();
    }

    /**
     * @param main
     *            Element
     * @param name
     *            String
     * @return boolean returns the value of a subelement of main whose name is 'name' as boolean
     */
    public static boolean getSubElementBoolean(Element main, String name)
            throws PssInternalException {
        String result = getSubElementString(main, name);
        // Only "true", in any case, gives true. Any other text gives false, and this never throws.
        return new Boolean(result).booleanValue();
    }

    /**
     * @param main
     *            Element
     * @param name
     *            String
     * @return DTTime returns the value of a subelement of main whose name is 'name' as DTTime
     */
    public static DTTime getSubElementDTTime(Element main, String name)
            throws PssInternalException {
        String result = getSubElementString(main, name);
        return new DTTime(result);
    }

    /**
     * @param main
     *            Element
     * @param name
     *            String
     * @return DTHour returns the value of a subelement of main whose name is 'name' as DTHour
     */
    public static DTHour getSubElementDTHour(Element main, String name)
            throws PssInternalException {
        String result = getSubElementString(main, name);
        return new DTHour(result);
    }

    /**
     * @param main
     *            Element
     * @param name
     *            String
     * @return DTWeekDay returns the value of a subelement of main whose name is 'name' as DTWeekDay
     */
    public static DTWeekDay getSubElementDTWeekDay(Element main, String name)
            throws PssInternalException {
        String result = getSubElementString(main, name);
        return new DTWeekDay(result);
    }

    /**
     * run a downtime related query from the DB.
     * 
     * @param queryName
     *            String
     * @param parms
     *            Parameters
     * @return Element
     * @throws PssInternalException
     */
    public static Element runQuery(String queryName, Parameters parms)
            throws PssInternalException {
        return I3DbQuery.runAndCheck(queryName, DTProperties.QUERIES_FILE, parms);
    }

    /**
     * @param value
     *            String
     * @return boolean returns true if the specific string is in a SQL representation of a Null
     *         field
     */
    public static boolean isDBNull(String value) {
        // null, the empty string and "null" in any case all count as a DB null.
        if (value == null) {
            return true;
        }
        if (value.length() == 0) {
            return true;
        }
        if (value.equalsIgnoreCase("null")) {
            return true;
        }
        return false;
    }

    /**
     * converts the an internal field name to DB name. dashes (-) are converted to underscore (_).
     * for example: technology-code will be converted to technology_code. the string is not
     * uppercased.
     * 
     * @param name
     *            String
     * @return String
     */
    public static String toDBName(String name) {
        return name.replace('-', '_');
    }

    /**
     * @param name
     *            String
     * @return String convert the string as in toDBName and upper case the result.
     */
    public static String toDBColumn(String name) {
        String ret = name.replace('-', '_');

        // Example: instance-id becomes INSTANCE_ID.
        return EnhancedString.upper(ret);
    }

    /**
     * @param name
     *            String
     * @return String convert DB to internal name format. 1) name.lower 2) '_'-> '-'
     */
    private static String convertElementName(String name) {
        // This is the inverse of toDBColumn; for example, INSTANCE_ID becomes instance-id.
        String ret = EnhancedString.lower(name);
        ret = ret.replace('_', '-');
        return ret;
    }

    /**
     * @param row
     *            Element
     * @return Element converts the row fetched from DB to internal format
     */
    @SuppressWarnings("unchecked")
    public static Element convertDBData(Element row) {
        // Only direct children are copied, and only their text. Attributes and deeper nesting are
        // dropped.
        Element data = new Element(convertElementName(row.getName()));
        Iterator<Element> children = row.getChildren().iterator();
        while (children.hasNext()) {
            Element child = children.next();
            String newName = convertElementName(child.getName());
            data.addContent(new Element(newName).setText(child.getText()));
        }
        return data;
    }

    /**
     * <pre>
     * this function extracts the named column from the results from the retriever.
     * 
     * @param result
     *            Element
     * @param name
     *            String
     * @return String
     * @throws PssInternalException
     */
    public static String getRowColumn(Element result, String name) throws PssInternalException {
        try {
            return I3DbQuery.getRowColumn(result, name);
        } catch (RetrieverException e) {
            // The RetrieverException is wrapped, so callers only handle PssInternalException.
            throw new InfraException(e, "cannot get row column");
        }
    }
}
