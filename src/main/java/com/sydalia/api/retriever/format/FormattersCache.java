package com.sydalia.api.retriever.format;

import com.sydalia.api.retriever.ARetrieverConfigCache;
import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class FormattersCache extends ARetrieverConfigCache
{
    private static final String FORMATTERS_CONFIG_FOLDER_NAME = "formatters";
    private static final String FORMATTERS_CONFIG_FILE_FILTER_STRING = "formatters.xml";
    private static final String FORMATTER_NAME_ATTRIBUTE = "name";
    private static final String FORMATTER_CLASS_ATTRIBUTE = "class";
    private static final String FORMAT_INFO_CLASS_ATTRIBUTE = "formatInfoClass";
    private static FormattersCache m_instance = null;

    protected FormattersCache() throws FocalPointException
    {
        super();
    }

    public static FormattersCache getInstance() throws FocalPointException
    {

        // Lazy singleton without synchronization; concurrent first calls may build more than one
        // cache.
        if (m_instance == null) {
            m_instance = new FormattersCache();
        }
        return m_instance;
    }

    /**
     * @see com.sydalia.api.retriever.ARetrieverConfigCache#initConfigXmlFolderName()
     */
    @Override
    protected void initConfigXmlFolderName()
    {
        setCacheXmlFolderName(FORMATTERS_CONFIG_FOLDER_NAME);
    }

    /**
     * @see com.sydalia.api.retriever.ARetrieverConfigCache#initFileNameFilterString()
     */
    @Override
    protected void initFileNameFilterString()
    {
        setFileNameFilterString(FORMATTERS_CONFIG_FILE_FILTER_STRING);
    }

    /**
     * @see com.sydalia.api.retriever.ARetrieverConfigCache#loadCacheFromXml(java.io.File)
     */
    @Override
    protected void loadCacheFromXml(File xmlConfigFile) throws FocalPointException
    {
        Document doc = null;
        try {
            SAXBuilder saxBuilder = new SAXBuilder();
            // Do not resolve external entities
            saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            doc = saxBuilder.build(xmlConfigFile);

            // Get all the formatters (define by the product and formatter name)
            Iterator<?> docIterator = doc.getRootElement().getChildren().iterator();
            while (docIterator.hasNext()) {
                Element formatterElement = (Element) docIterator.next();
                // Entries without a product or name attribute are parsed but never added by
                // addFormatter.
                String productId = formatterElement.getAttributeValue("product");
                String formatterName = formatterElement.getAttributeValue(FORMATTER_NAME_ATTRIBUTE);

                Element formatterClassElement = formatterElement.getChild(FORMATTER_CLASS_ATTRIBUTE);
                // A formatter element without a class child throws here, and that aborts the load
                // of the whole file.
                String formatterClassName = formatterClassElement.getText();
                Class<?> formatterClass = null;
                IFormatter formatter = null;

                try {
                    // An unknown class is only logged at finest level further down, and loading
                    // goes on with the next entry.
                    formatterClass = Class.forName(formatterClassName);
                } catch (ClassNotFoundException e) {
                    /*
                     * In case that the formatter class is not found - it is reported below and the other
                     * formatters in the xml file are still checked
                     */
                }

                if (formatterClass != null) {
                    try {
                        formatter = (IFormatter) formatterClass.newInstance();
                    } catch (Exception e) {
                        Logger.severe("9020013", new Object[] {
                                formatterClassName, "formatter" }, new Object[] { e });
                        formatter = null;
                    }

                    if (formatter != null) {
                        // Get the format info class (if exists)
                        Class<?> formatInfoClass = getFormatInfoClass(formatterElement);

                        // If exists - set it in the formatter
                        if (formatInfoClass != null) {
                            formatter.setFormatInfoClass(formatInfoClass);
                        }

                        // Create the key and add it to the cache
                        addFormatter(productId, formatterName, formatter);
                    } // end if - there is a formatter
                } else {
                    Logger.finest("9020605", new Object[] {
                            formatterClassName, FORMATTERS_CONFIG_FOLDER_NAME });
                } // end else - no format class is found

            } // end while - on all formatters

        } catch (Exception jdomex) {
            /*
             * If we got here then there was a problem with creating the jdom document (probably the parsing), therefore
             * the exception is thrown
             */
            String errorCode = "9020013";
            Logger.severe(errorCode, new Object[] { getClass().getName() }, null);

            throw new FocalPointException(9020013, Logger.getLogMSG(errorCode,
                    new Object[] { getClass().getName() }), jdomex);
        }
    }

    /**
     * Returns a IFormatter.
     * 
     * @param productId the product this formatter belongs to.
     * @param formatterName the name of the formatter.
     * @return IFormatter for the given product name and formatter type.
     */
    public IFormatter getFormatter(String productId, String formatterName)
    {

        // Keys are lower-cased, so lookups ignore case; this assumes names in the XML are lower
        // case too.
        String formatterNameInLowCase = EnhancedString.lower(formatterName);
        IFormatter formatter = null;

        FormatterConfigCacheKey key = new FormatterConfigCacheKey(productId, formatterNameInLowCase);

        formatter = (IFormatter) getCachedValue(key);

        // Falls back to the shared "psai" formatter when the product defines none; it may still
        // return null.
        if (formatter == null) {
            FormatterConfigCacheKey apiFormatterKey = new FormatterConfigCacheKey("psai",
                    formatterNameInLowCase);
            formatter = (IFormatter) getCachedValue(apiFormatterKey);
        }

        return formatter;
    }

    /**
     * Adds a formatter to the cache.<br>
     * Used only for initiating and loading the cache from xml.
     * 
     * @param productId the product the formatter belongs to.
     * @param formatterName the name of the formatter.
     * @param formatter the formatter itself.
     */
    private void addFormatter(String productId, String formatterName, IFormatter formatter)
    {

        if ((productId != null) && (formatterName != null) && (formatter != null)) {
            FormatterConfigCacheKey key = new FormatterConfigCacheKey(productId, formatterName);
            addToCache(key, formatter);
        }
    }

    /**
     * This method is used for debugging purposes.
     */
    private void printCache()
    {
        Iterator<?> it = getCacheEntriesIterator();

        while (it.hasNext()) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) it.next();

            // Cast to String assumes the cache keys are strings; with FormatterConfigCacheKey keys
            // this throws ClassCastException.
            String formatterName = (String) entry.getKey();
            IFormatter formatter = (IFormatter) entry.getValue();

            System.out.println("Printing cache");
            System.out.println("Formatter name: " + formatterName);
            System.out.println("Formatter object: " + formatter);
        }
    }

    /**
     * Get the <code>IFormatInfo</code> instance class for a given formatter.
     * 
     * @param formatterElement the formatter Element in the xml.
     * @return the class of the <code>IFormatInfo</code> object related to the given formatter or <code>null</code> if
     * no <code>IFormatInfo</code> is related to the formatter.
     */
    private Class<?> getFormatInfoClass(Element formatterElement)
    {

        Class<?> formatInfoClass = null;
        Element formatInfoClassElement = formatterElement.getChild(FORMAT_INFO_CLASS_ATTRIBUTE);

        if (formatInfoClassElement != null) {
            String formatInfoClassName = formatInfoClassElement.getText();
            try {
                formatInfoClass = Class.forName(formatInfoClassName);
            } catch (ClassNotFoundException e) {
                // A missing info class is logged, and the formatter is still registered without
                // one.
                Logger.severe("9020605", new Object[] { formatInfoClassName,
                        FORMATTERS_CONFIG_FOLDER_NAME }, new Object[] { e });
            }

        } // end if - an IFormatInfo exists for the current formatter

        return formatInfoClass;
    }

    /** The main method for debugging */
    public static void main(String args[])
    {
        try {
            FormattersCache cache = FormattersCache.getInstance();
            cache.printCache();
        } catch (Exception e) {
            System.err.println("Exception ... :-(");
            e.printStackTrace();
        }
    }
}
