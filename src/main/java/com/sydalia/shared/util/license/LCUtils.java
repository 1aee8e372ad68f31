/*
 * Static helpers for the license classes. They cover JDOM child lookups that throw InfraException
 * instead of returning null, query execution with the error wrapped, reading affected-row counts
 * and error codes from result XML, GMT date conversion and a non-empty string test.
 */
package com.sydalia.shared.util.license;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.time.PsDateFormat;

import java.text.ParseException;
import java.util.Date;

import org.jdom.Element;

public class LCUtils
{
    /**
     * Looks only at direct children, and throws rather than returning null so that callers can
     * chain lookups.
     */
    public static Element getSubElement(
            Element e,
            String name)
    throws PssInternalException
    {
        Element node = e.getChild(name);
        if (node == null)
        {
            throw new InfraException(
                    null,
                    "element ("
                    + name
                    + ") not found in xml");
        }
        return node;
    }

    /**
     * An empty but present child returns "" rather than throwing.
     */
    public static String getSubElementText(
            Element e,
            String name)
    throws PssInternalException
    {
        Element node = e.getChild(name);
        if (node == null)
        {
            throw new InfraException(
                    null,
                    "element ("
                    + name
                    + ") not found in xml");
        }
        return node.getText();
    }

    public static void checkNull(
            Object o,
            String s)
    throws PssInternalException
    {
        if (o == null)
        {
            throw new InfraException(null, s);
        }
    }

    /**
     * Any PssInternalException from runAndCheck is rethrown as InfraException naming the query,
     * with the original as cause.
     */
    public static Element performQuery(
            Parameters parms,
            String file,
            String query)
    throws PssInternalException
    {
        try
        {
            return I3DbQuery.runAndCheck(query, file, parms);
        }
        catch (PssInternalException e)
        {
            throw new InfraException(e, "error in query " + query);
        }
    }

    /**
     * No "error" child means success; any code other than "0" throws with the element name, code
     * and description.
     */
    static void checkElementError(
            Element e)
    throws PssInternalException
    {
        Element error = e.getChild("error");
        if (error == null)
        {
            return;
        }

        if (!error.getChildText("code").equals("0"))
        {
            throw new InfraException(
                    null, "Error in element ("
                    + e.getName()
                    + ")"
                    + error.getChildText("code")
                    + " "
                    + error.getChildText("description"));
        }
    }

    /**
     * Walks result, rowset, rowset-info, affected-rows, null-checking each step with its own
     * message. The text is trimmed before parsing, so " 3 " gives 3; non-numeric text throws
     * NumberFormatException.
     */
    public static int affectedRows(
            Element result)
    throws PssInternalException
    {
        checkNull(result, "cannot find result in query.");
        Element elTmp = result.getChild("rowset");
        checkNull(elTmp, "cannot find column rowset in query result");
        elTmp = elTmp.getChild("rowset-info");
        checkNull(elTmp, "cannot find column rowset-info in query result");
        elTmp = elTmp.getChild("affected-rows");
        checkNull(elTmp, "cannot find column affected-rows in query result");
        String affectedText = elTmp.getText();
        return new Integer(affectedText.trim()).intValue();
    }

    static String dateToString(Date date)
    {
        return PsDateFormat.formatGMT(date);
    }

    /**
     * A parse failure is rethrown as InfraException quoting the input string.
     */
    static Date stringToDate(String str) throws PssInternalException
    {
        long time;
        try
        {
            time = PsDateFormat.parseGMT(str).getTime();
        }
        catch (ParseException e)
        {
            throw new InfraException(
                    e,
                    "cannot format date ("
                    + str
                    + ")");
        }

        return new Date(time);
    }

    /**
     * False only for null or zero length; " " counts as filled.
     */
    static boolean isFilled(String str)
    {
        if (str == null)
        {
            return false;
        }
        if (str.length() == 0)
        {
            return false;
        }

        return true;
    }
}
