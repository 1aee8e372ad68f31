/*
 * Renders JDOM documents and elements as XML text through one shared instance, either logging that
 * text at FINE level or returning it as a string. All four methods share two XMLOutputter fields,
 * one for documents and one for elements. Only the printing methods are synchronized. Output
 * failures are logged as warnings under code 5080089 and are not rethrown.
 */
package com.sydalia.smartune.util;

import com.sydalia.shared.util.logger.Level;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * <p/>
 * XMLManager
 * implement singleton pattern
 */
public class XMLManager {

    /**
     * Created lazily by getInstance; the private constructor stops other classes from creating
     * more instances.
     */
    private static XMLManager _instance;
    private static String _logger_name = "com.sydalia.smartune.util";
    private static XMLOutputter _docOuter = new XMLOutputter();
    private static XMLOutputter _elementOuter = new XMLOutputter();

    private XMLManager() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized XMLManager getInstance() {
        if (_instance == null)
            _instance = new XMLManager();

        return _instance;
    }

    public synchronized void printXML(Document doc) {
        try {
            // A null document logs a fixed FINE message instead of XML and throws nothing.
            if( doc != null)
                SmtLogger.getMainLogger(_logger_name).log(Level.FINE, "-1", "XML: %s",  new Object[] {_docOuter.outputString(doc)});
            else
                SmtLogger.getMainLogger(_logger_name).log(Level.FINE, "-1", "XML document is null",  null);
        } catch (Exception e) {
            // The argument "document" tells the warning which kind of input failed; the element
            // overload passes "element".
            SmtLogger.getMainLogger(_logger_name).log(Level.WARNING, "5080089", null, new Object[]{"document"}, e);
        }
    }

    public synchronized void printXML(Element e) {
        try {
            if( e != null)
                SmtLogger.getMainLogger(_logger_name).log(Level.FINE, "-1", "XML: %s",  new Object[] {_elementOuter.outputString(e)});
            else
                SmtLogger.getMainLogger(_logger_name).log(Level.FINE, "-1", "XML element is null",  null);
        } catch (Exception ex) {
            SmtLogger.getMainLogger(_logger_name).log(Level.WARNING, "5080089", null, new Object[]{"element"}, ex);
        }
    }

    public String getXML(Element e) {
            try {
                if( e == null)  {
                    // Null input returns a placeholder string, so callers get text instead of
                    // null.
                    return "returnd xml element is NULL";        
                }
                else
                    return _elementOuter.outputString(e);
            } catch (Exception ex) {
                SmtLogger.getMainLogger(_logger_name).log(Level.WARNING, "5080089", null, new Object[]{"element"}, ex);
                // After logging, the error text is returned in place of XML, and callers get no
                // exception.
                return "Exception occured during getXML from element. Message is: " + ex.getMessage();
            }

    }

    public String getXML(Document doc) {
        try {
            if( doc == null)
                return "returnd xml element is NULL";

            return _docOuter.outputString(doc);

        } catch (Exception ex) {
            SmtLogger.getMainLogger(_logger_name).log(Level.WARNING, "5080089", null, new Object[]{"document"}, ex);
            return "Exception occured during getXML from document. Message is: " + ex.getMessage();
        }
    }
}
