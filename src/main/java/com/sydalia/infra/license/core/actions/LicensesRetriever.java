/*
 * Loads every license row from the database once, through a named query, and keeps the rows in
 * memory so they can be written out as an XML document. retrieveAllLicenses builds the object and
 * fills it before returning it, so callers never get an unfilled instance. listRetrievedLicenses
 * then walks the kept list without touching the database again. Query failures and an empty result
 * both become InfraException with a message number.
 */
package com.sydalia.infra.license.core.actions;

import com.sydalia.infra.license.core.LicenseLimits;
import com.sydalia.infra.license.core.LicenseRow;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.dbms.I3DbResultSetQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.streams.DynamicBufferOutputStream;
import com.sydalia.shared.util.streams.EnhancedOutputStream;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.xml.XmlStreamWriter;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;

public class LicensesRetriever
{
    /**
     * Rows are kept in the order the query returned them; the list is filled only during
     * retrieveAllLicenses and read by fillLicenseContent.
     */
    private LinkedList<LicenseRow> m_retrivedLicenses = new LinkedList<LicenseRow>();

    private static int RES_11264 = 11264; // Failed Retrieving Licenses list from i3 FocalPoint database
    private static int RES_11265 = 11265; // No license exists in i3 FocalPoint system
    private static int RES_11266 = 11266; // Failed retrieving license data from result

    /**
     * The constructor is private so instances come only from retrieveAllLicenses, which fills the
     * list before handing the object out.
     */
    private LicensesRetriever()
    {

    }

    public static LicensesRetriever retrieveAllLicenses() throws PssInternalException
    {
        LicensesRetriever licensesRetriever = new LicensesRetriever();
        licensesRetriever.retrieveAllLicensesFromDB();
        return licensesRetriever;
    }

    private void retrieveAllLicensesFromDB() throws PssInternalException
    {
        I3DbResultSetQuery allLicenses = new I3DbResultSetQuery("GetLicensesList", "in_license.xml");
        try
        {
            setRetrievedLicensesList(allLicenses);
        }
        catch (RetrieverException e)
        {
            InfraException licensesException = new InfraException(e, "Failed retrieving licenses list from i3 FocalPoint database");
            licensesException.setErrorNumber(RES_11264);
            throw licensesException;
        }
        finally
        {
            // The query is freed in finally, so its resources are released whether reading
            // succeeds, finds no rows or fails.
            allLicenses.free();
        }
    }

    private void setRetrievedLicensesList(I3DbResultSetQuery allLicenses) throws PssInternalException
    {
        try
        {
            // This flag records whether getNext returned at least one row, because an empty result
            // is treated as an error rather than as an empty list.
            boolean hasLicense = false;
            HashMap<String, String> retrievedLicense;
            // getNext yields one row as a map from column name to value, and null after the last
            // row.
            while ((retrievedLicense = allLicenses.getNext()) != null)
            {
                hasLicense = true;
                addLicenseToList(retrievedLicense);
            }
            if (! hasLicense)
            {
                UiMessage message = new UiMessage(RES_11265);
                throw new InfraException(message);
            }
        }
        catch (RetrieverException e)
        {
            InfraException licensesException = new InfraException(e, "Failed retrieving license data from result");
            licensesException.setErrorNumber(RES_11266);
            throw licensesException;
        }
    }

    private void addLicenseToList(HashMap<String, String> retrievedLicense) throws PssInternalException
    {
        // Each map is turned into a LicenseRow; a failing conversion propagates out of
        // retrieveAllLicenses.
        LicenseRow license = new LicenseRow(retrievedLicense);
        m_retrivedLicenses.add(license);
    }

    /**
     * The method opens rowsets, rowset and row, then writes the nested block from addLicenseRow
     * inside row. It closes the three tags in reverse order and flushes so the whole document
     * reaches the stream.
     */
    public void listRetrievedLicenses(PrintStream output) throws PssInternalException
    {
        XmlStreamWriter.printXmlTagStart(output, "rowsets", null);
        XmlStreamWriter.printXmlTagStart(output, "rowset", null);
        XmlStreamWriter.printXmlTagStart(output, "row", null);
        addLicenseRow(output);
        XmlStreamWriter.printXmlTagEnd(output, "row");
        XmlStreamWriter.printXmlTagEnd(output, "rowset");
        XmlStreamWriter.printXmlTagEnd(output, "rowsets");
        output.flush();
    }

    private void addLicenseRow(PrintStream output) throws PssInternalException
    {
        // The operation=append attribute uses the same attribute name and value that
        // LicenseOperation.getOperation checks for.
        Hashtable<String, String> attributes = new Hashtable<String, String>();
        attributes.put("operation", "append");
        XmlStreamWriter.printXmlTagStart(output, "rowsets", attributes);
        fillLicenseContent(output);
        XmlStreamWriter.printXmlTagEnd(output, "rowsets");
    }

    private void fillLicenseContent(PrintStream output) throws PssInternalException
    {
        // Content is built in a growable memory buffer through a UTF-8 print stream and then
        // copied to output as one string, so nothing reaches output if a row or the limits fail to
        // print.
        DynamicBufferOutputStream bufferOutputStream = new DynamicBufferOutputStream();
        EnhancedOutputStream enhancedOutputStream = new EnhancedOutputStream(bufferOutputStream);
        PrintStream out = enhancedOutputStream.getUtf8PrintStream();
        XmlStreamWriter.printXmlTagStart(out, "rowset", null);
        // The rowset holds one entry per kept license, each written by its LicenseRow;
        // LicenseLimits output follows after the closing rowset tag.
        for (LicenseRow retrievedLicense: m_retrivedLicenses)
        {
            retrievedLicense.listRetrievedLicense(out);
        }
        XmlStreamWriter.printXmlTagEnd(out, "rowset");
        LicenseLimits.printLimits(out);
        String licenseData = bufferOutputStream.getResultString();
        output.print(licenseData);
    }
}
