package com.sydalia.api.retriever.execution;

import com.sydalia.api.retriever.ARetrieverConfigCache;
import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * This class holds data for all the <IExecuter> objects loaded from the various 
 * product's configuration file. Each executer object is stored in the cache based
 * on the product id and datasource name. The file located inside the executers
 * directory associates an executer object to a datasource.  
 * 
 *
 */
public class ExecutersCache extends ARetrieverConfigCache {

	//
	// Constants
	//
	private static final String EXECUTERS_CONFIG_FOLDER_NAME    = "executers"; 
	private static final String EXECUTERS_CONFIG_FILE_FILTER_STRING = "executers.xml"; 
	private static final String EXECUTER_DATASOURCE_ATTRIBUTE    = "datasource"; 
	private static final String EXECUTER_CLASS_ATTRIBUTE    = "class"; 

	//
	// Data fields
	//
	private static ExecutersCache m_instance        = null;   
	

	/**
	 * Singleton accessor 
	 * 
	 * @return ExecutersCache
	 * @throws FocalPointException 
	 */
	public static ExecutersCache getInstance() throws FocalPointException {
		// The instance is created lazily on first use and reused after that.
		if ( m_instance == null ) {
			m_instance = new ExecutersCache();
		}
		return m_instance;
	}

	/**
	 * Constructor 
	 * 
	 * @throws FocalPointException 
	 */
	private ExecutersCache() throws FocalPointException {
	}

	/**
	 * Initialize cache config folder name
	 */
	protected void initConfigXmlFolderName() {
		setCacheXmlFolderName(EXECUTERS_CONFIG_FOLDER_NAME);
	}

	/**
	 * Initialize cache file selector string
	 */
	protected void initFileNameFilterString() {
		setFileNameFilterString(EXECUTERS_CONFIG_FILE_FILTER_STRING);
	}

	/**
	 * Load cache from the configuration file files according to 
	 * * 'product' - defines a product Id 
	 * 'datasource' - defines the datasource for the executer object
	 * 'class' - defines a class 
	 * 
	 * @param xmlConfigFile
	 * @throws FocalPointException 
	 */
	protected void loadCacheFromXml(File xmlConfigFile) throws FocalPointException {

		// non global variables
		Document doc = null;
		String productId = null;
		String datasource = null;
		String executerClassName = null;
		Class<?> executerClass = null;
		IExecuter executer = null;


		try {

			// instantiate Sax build
			SAXBuilder saxBuilder = new SAXBuilder();
			// do not resolve external entities
			saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// External entities are switched off so that building the config file never loads
			// outside content.
			saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			// Build the file into a jdom tree
			doc = saxBuilder.build(xmlConfigFile);

			// Each child of the root element is one executer entry, carrying "product" and
			// "datasource" attributes and a "class" child element.
			Iterator<?> docIterator = doc.getRootElement().getChildren().iterator();

			while (docIterator.hasNext()) {
				Element executerElement =(Element) docIterator.next();

				//
				// get product id value
				//
				productId = executerElement.getAttributeValue("product");

				//
				// get datasource value
				//
				datasource = executerElement.getAttributeValue(EXECUTER_DATASOURCE_ATTRIBUTE);

				//
				// Instantiate
				//
				Element executerClassElement = executerElement.getChild(EXECUTER_CLASS_ATTRIBUTE);
				// The text of the "class" child must be a fully qualified class name that
				// Class.forName can load.
				executerClassName = executerClassElement.getText();

				//
				// Find class
				//
				executerClass = null;
				try {
					// An unknown class leaves executerClass null. The entry is then skipped with
					// only a finest-level log, and the rest of the file still loads.
					executerClass = Class.forName(executerClassName);
				} catch (ClassNotFoundException e) {
					// class not found - catch exception and produce different logger message
				}

				//
				// Create new executer object
				//
				executer = null;
				if (executerClass != null) {
					try {
						// The class needs an accessible no-argument constructor and must implement
						// IExecuter. Otherwise the exception is caught, logged as severe, and the
						// entry is skipped.
						executer = (IExecuter)executerClass.newInstance();
					} catch (Exception e) {
						Logger.severe("9020604", new Object[]{executerClassName, "executer"}, null);
					}
				} else {
					Logger.finest("9020605", new Object[]{executerClassName, "executers"});
				}


				//
				// Add executer object to cache 
				//
				if (executer != null) { 
					// addExecuter drops an entry without any message when its product or
					// datasource attribute is absent.
					addExecuter(productId, datasource, executer);
				}
			}
		} catch (Exception jdomex) {
			String errorCode = "9020013";
			Logger.severe(errorCode, new Object[]{getClass().getName()}, null); 
			throw new FocalPointException(9020013, Logger.getLogMSG(errorCode, new Object[]{getClass().getName()}), jdomex);
		}
	}

	/**
	 * Gets the executer object based on productId and datasource name. If not
	 * found by productId and datasource name, it looks for the API product id 
	 * 
	 * @param productId String
	 * @param datasource String
	 * 
	 * @return IExecuter executer object
	 */
	public IExecuter getExecuter(String productId,  String datasource) {
		ExecuterConfigCacheKey key = new ExecuterConfigCacheKey(productId, datasource);
		IExecuter executer = (IExecuter)getCachedValue(key);
		if (executer == null) {
			// When no executer exists for the request's product, the same datasource is looked up
			// under the "psai" product ID.
			ExecuterConfigCacheKey apiExecuterKey = new ExecuterConfigCacheKey("psai", datasource);
			executer = (IExecuter)getCachedValue(apiExecuterKey);
		}
		return executer;
	}

	/**
	 * Add an executer object to the cache according to a product Id and datasource 
	 * name
	 * 
	 * @param productId String
	 * @param datasourceName String
	 * @param executer IExecuter
	 */
	private void addExecuter(String productId, String datasourceName, IExecuter executer) {
		// Null values are skipped here so that the key's equals, compareTo and hashCode never meet
		// a null field.
		if (productId == null) return;
		if (datasourceName == null) return;
		if (executer == null) return;
		ExecuterConfigCacheKey key = new ExecuterConfigCacheKey(productId, datasourceName);
		addToCache(key, executer);
	}

	/**
	 * This is a test routine.  It is called from main() only and prints all of
	 * the values in the cache to the console.
	 */
	private void printCache() {
		Iterator<?> it = getCacheEntriesIterator();
		while (it.hasNext()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>)it.next();
			String executerName = String.valueOf(entry.getKey());
			IExecuter executer = (IExecuter)entry.getValue();
			System.out.println("Printing cache");
			System.out.println("executer name: " + executerName);
			System.out.println("executer object: " + executer);
		}
	}
	
	/**
	 * This is a test method which uses the run-time properties to 
	 * obtain a singleton instance of this class and then to call a
	 * test routine in this class. 
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			ExecutersCache cache = ExecutersCache.getInstance();
			cache.printCache();
		} catch (Exception e) {
			System.err.println("Exception ... :-(");
			e.printStackTrace();
		}
	}
}
