/*
 * Service "in-lm" parses the request XML from the call's stream, builds an LC from it and loads it
 * from the database. It returns that LC's document, or an error response when a
 * PssInternalException occurs.
 */
package com.sydalia.shared.util.license;

import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlBuilderTraced;

import org.jdom.Document;
import org.jdom.Element;

public class LM implements ServerClassInterface
{
    public static final String SERVICE_ID = "in-lm";

    /**
     * @see ServerClassInterface#serverClassFunction(ServerClassDataInterface)
     */
    public void serverClassFunction(ServerClassDataInterface data)
    throws PssInternalException
    {
        //  read input parameters
        XmlBuilder xmlBold = XmlBuilderTraced.loadStream(
                data.getInputStream());
        Document doc = xmlBold.getDocument();

        Document resp = doWork(doc);
        data.putXml(resp);
    }

    private Document doWork(Document doc)
    {
        try
        {
            LC lc = new LC(doc);
            lc.getFromDB();
            return lc.toDocument(true);
        }
        catch (PssInternalException e)
        {
            LCLogger.logError(e, "1001300");
            return errorGenerate(e);
        }
    }

    /**
     * Builds response/error with code and description. The code defaults to "1" unless the error
     * number is nonzero, and the description defaults to "general error" unless a message exists;
     * number 0 with message "x" gives code 1, description "x".
     */
    private Document errorGenerate(PssInternalException e)
    {
        Element code = new Element("code");
        code.setText("1");
        if (e.getErrorNumber() != 0)
        {
            code.setText(String.valueOf(e.getErrorNumber()));
        }

        Element desc = new Element("description");
        desc.setText("general error");
        if (e.getMessage() != null)
        {
            desc.setText(e.getMessage());
        }
        Element error = new Element("error");
        error.addContent(code);
        error.addContent(desc);

        Element main = new Element("response");
        main.addContent(error);

        return new Document(main);
    }
}
