package com.sydalia.api.retriever.translation;

import com.sydalia.api.retriever.ARetrieverConfigCache;
import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/*
 * API Retriever translators cache
 * 
 * The translators cache is a cache of all translators which have been
 * defined in 'translators.xml'.
 * 
 * The cache is a singleton.
 * 
 *
 */
public class TranslatorsCache extends ARetrieverConfigCache {

    /**
     * The name of the configuration directory in which
     * the translators configuration XML file is located
     */
    private static final String TRANSLATORS_CONFIG_FOLDER_NAME =
        "translators";

    /**
     * The translators configuration XML file filter string
     */
    private static final String TRANSLATORS_CONFIG_FILE_FILTER_STRING =
        "translators.xml";
    /**
     * XML Attribute that contain the datasource name
     */
    private static final String TRANSLATOR_DATASOURCE_ATTRIBUTE =
        "datasource";

    /**
     * XML child element that contains the translator's
     * java class name
     */
    private static final String TRANSLATOR_CLASS_ATTRIBUTE =
        "class";


    /**
     * The one and only instance of the translators cache
     */
    private static TranslatorsCache m_instance = null;

    /**
     * c'tor
     * @throws FocalPointException
     */
    protected TranslatorsCache() throws FocalPointException {

    	super();
    }

    /**
     * Get the one and only instance of the cache.
     * The cache is created upon the very first call to
     * getInstance ().
     */
    public static TranslatorsCache getInstance() throws FocalPointException {

        // The check and creation are not synchronized, so concurrent first calls may each build a
        // cache.
        if (m_instance == null) {
            m_instance = new TranslatorsCache();
        }

        return (m_instance);
    }

    /**
     * @see ARetrieverConfigCache#initConfigXmlFolderName()
     */
    @Override
    protected void initConfigXmlFolderName() {

        setCacheXmlFolderName(TRANSLATORS_CONFIG_FOLDER_NAME);
    }

    /**
     * @see ARetrieverConfigCache#initFileNameFilterString()
     */
    @Override
    protected void initFileNameFilterString() {

        setFileNameFilterString(TRANSLATORS_CONFIG_FILE_FILTER_STRING);
    }


    /**
     * Load the translators' file into the cache.
     * First get the file's elements. Then, create a new instance
     * of every translator defined in the file and cache it
     * 
     * @param xmlConfigFile the translators configuration file
     */
    @Override
    protected void loadCacheFromXml(File xmlConfigFile)
    	throws FocalPointException {

        Document doc = null;

        /*
         * General errors which are not FocalPointExceptions
         * are catched and thrown as FocalPointExceptions
         */
        try {
        	SAXBuilder saxBuilder;
            saxBuilder = new SAXBuilder();
            // do not resolve external entities
            saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // Any failure from here on, including a malformed file, becomes FocalPointException
            // 9020013 in the outer catch.
            doc = saxBuilder.build(xmlConfigFile);

            String productId = null;
            String datasource = null;            
            Element translatorElement = null;
            Element translatorClassElement = null;
            String translatorClassName = null;            
            Class<?> translatorClass = null;
            ITranslator translator = null;

            /*
             * For every element in the translators' configuration file
             */
            Iterator<?> docIterator = doc.getRootElement().getChildren().iterator();            
            while (docIterator.hasNext()) {
                translatorElement = (Element)docIterator.next();

                /*
                 * Get atributes and element values
                 */
                productId = translatorElement.getAttributeValue(
                                        "product");
                datasource = translatorElement.getAttributeValue(
                                        TRANSLATOR_DATASOURCE_ATTRIBUTE);
                translatorClassElement = translatorElement.getChild(
                                        TRANSLATOR_CLASS_ATTRIBUTE);
                // A translator element with no "class" child throws NullPointerException here,
                // which aborts loading the rest of the file.
                translatorClassName = translatorClassElement.getText();

                translatorClass = null;

                /*
                 * If an exception has occurred (Class.forName(), newInstance()),
                 * discard the translator
                 */
                try {
                    // An unknown class is logged only at finest level and skipped, so a misspelt
                    // name fails quietly.
                    translatorClass = Class.forName(translatorClassName);
                } catch (ClassNotFoundException e) {
                    // a missing class is logged below
                }

                /*
                 * If class not found, discard the translator
                 */
                if (translatorClass != null) {
                    translator = null;

                    try {
                        // Requires a public no-arg constructor; construction also runs
                        // initDbDictionariesCache through the ATranslator constructor.
                        translator = (ITranslator)translatorClass.newInstance();
                    } catch (Exception e) {
                        Logger.severe(
                        			"9020604",
                        			new Object[]{
                        					translatorClassName,
                        					"translator"
                        			}, new Object[]{e});                       
                        translator = null;
                    }

                    /*
                     * If go no error, then add the translator to the cache
                     */
                    if (translator != null) {
                        // Entries missing the product or datasource attribute are silently dropped
                        // here; a duplicate key is handled by addToCache.
                        addTranslator(productId, datasource, translator);
                    }
                }
                else {// class not found
                    Logger.finest(
                    			"9020605",
                    			new Object[]{
                    					translatorClassName,
                    					"translators"
                    			});
                }

            } //// for each XML element
        } catch (Exception e) {
        	String errorCode = "9020013";
            Logger.severe(errorCode, new Object[]{getClass().getName()}, null);
            
            // The original exception is kept as the cause.
            throw (new FocalPointException(
            				9020013,
            				Logger.getLogMSG(
            						errorCode,
            						new Object[]{getClass().getName()}),
            				e));
        }

    }//// load cache from an XML


    /**
     * Returns an entry of a given product and datasource
     * @param productId
     * @param datasource
     * @returns Translator
     */
    public ITranslator getTranslator(String productId, String datasource) {

        TranslatorConfigCacheKey key =
            new TranslatorConfigCacheKey(productId, datasource);
        ITranslator translator = (ITranslator)getCachedValue(key);
        
        // If there is no exact match, the translator registered for product "psai" with the same
        // datasource is used; null is returned only when neither exists.
        if (translator == null) {        
	        // Fall back to the API product's translator for this datasource
	        TranslatorConfigCacheKey apiTranslatorKey =
	           new TranslatorConfigCacheKey("psai", datasource);
	        translator = (ITranslator)getCachedValue(apiTranslatorKey);	        
        }
        
        return (translator);
    }


    /**
     * Add a translator instance to the cache
     * 
     * @param productId
     * @param datasource
     * @param translator
     */
    private void addTranslator(
            String productId, String datasource,ITranslator translator) {
        if (productId != null && datasource != null && translator != null) {
	        TranslatorConfigCacheKey key =
	            new TranslatorConfigCacheKey(productId, datasource);
	        addToCache(key, translator);
        }
    }


    private void printCache() {

        Iterator<?> it = getCacheEntriesIterator();
        Map.Entry<?, ?> entry = null;
        String translatorName = null;
        ITranslator translator = null;

        while (it.hasNext()) {

            entry = (Map.Entry<?, ?>)it.next();
            translatorName = (String)entry.getKey();
            // Casts the key to String, but keys added by addTranslator are
            // TranslatorConfigCacheKey, so a non-empty cache makes this throw ClassCastException.
            translator = (ATranslator)entry.getValue();
            System.out.println("Printing cache");
            System.out.println("translator name: " + translatorName);
            System.out.println("translator object: " + translator);
        }
    }


    public static void main(String[] args) {
        try {
            TranslatorsCache cache = TranslatorsCache.getInstance();
            cache.printCache();
        } catch (Exception e) {
            System.err.println("Exception ... :-(");
            e.printStackTrace();
        }
    }
}
