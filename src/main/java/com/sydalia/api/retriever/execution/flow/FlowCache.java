package com.sydalia.api.retriever.execution.flow;

import com.sydalia.api.retriever.ARetrieverConfigCache;
import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.RequestEntry;
import com.sydalia.api.retriever.RequestEntryInterface;
import com.sydalia.api.retriever.RequestExit;
import com.sydalia.api.retriever.RequestExitInterface;
import com.sydalia.api.retriever.manager.ManagerInterface;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * This class takes a flow.xml file, and places the request entry,
 * flow manager and request exit objects listed in the file
 * in its cache object. 
 * 
 *
 */
public class FlowCache extends ARetrieverConfigCache {

	//
	// Constants
	//
	private static final String FLOW_CONFIG_FOLDER_NAME          = "flow"; 
	private static final String FLOW_CONFIG_FILE_FILTER_STRING   = "flow.xml"; 
	private static final String REQUEST_ENTRY_HANDLER            = "requestEntryHandler"; 
	private static final String REQUEST_EXIT_HANDLER             = "requestExitHandler"; 
	private static final String FLOW_MANAGER                     = "flow"; 
	private static final String FLOW_MANAGER_CLASS               = "class-name"; 

	//
	// Data fields
	//
	private static FlowCache  m_instance = null;      // singleton cache object
	

	/**
	 * Singleton accessor 
	 * 
	 * @return FlowCache
	 * @throws FocalPointException 
	 */
	public static FlowCache getInstance() throws FocalPointException {
		if ( m_instance == null ) {
			m_instance = new FlowCache();
		}
		return m_instance;
	}

	/**
	 * Constructor 
	 * 
	 * @throws FocalPointException 
	 */
	private FlowCache() throws FocalPointException {
	}

	/**
	 * Initialize cache config folder name
	 */
	protected void initConfigXmlFolderName() {
		setCacheXmlFolderName(FLOW_CONFIG_FOLDER_NAME);
	}

	/**
	 * Initialize cache file selector string
	 */
	protected void initFileNameFilterString() {
		setFileNameFilterString(FLOW_CONFIG_FILE_FILTER_STRING);
	}

	/**
	 * Load cache from the configuration file files according to:
	 * * 'product' - defines a product Id 
	 * 'requestEntryHandler' - defines the class which implements an object of type RequestEntryInterface.
	 * 'requestExitHandler' - defines the class which implements an object of type RequestExitInterface.
	 * 'flow' - defines a flow.
	 * 'class-name' - defines a class which implements an object of type ManagerInterface. 
	 * 
	 * @param xmlConfigFile
	 * @throws FocalPointException
	 */
	@SuppressWarnings("unchecked")
	protected void loadCacheFromXml(File xmlConfigFile) throws FocalPointException {

		// non global variables
		Document doc = null;
		String productId = null;
		String requestEntryHandlerName = null;
		String requestExitHandlerName = null;
		String flowClassName = null;

		try {

			SAXBuilder saxBuilder = new SAXBuilder(); // instantiate Sax object
			// do not resolve external entities
			saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// External entities are switched off so that building the flow file never loads
			// outside content.
			saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			doc = saxBuilder.build(xmlConfigFile); // Build the file into a jdom tree

			Iterator<?> docIterator = doc.getRootElement().getChildren().iterator();

			while (docIterator.hasNext()) {

				FlowCacheElement flowCacheElement = new FlowCacheElement();

				Element element = (Element) docIterator.next(); // get 'flow' element

				// get the product id value
				productId = element.getAttributeValue("product"); 

				// requestEntryHandler
				requestEntryHandlerName = element.getAttributeValue(REQUEST_ENTRY_HANDLER);
				// If the named class cannot be loaded, or the attribute is absent, RequestEntry is
				// used as the default.
				Class<?> requestEntryHandlerClass = getClass(REQUEST_ENTRY_HANDLER, requestEntryHandlerName, RequestEntry.class);
				try {
					flowCacheElement.setRequestEntry((RequestEntryInterface)requestEntryHandlerClass.newInstance());
				} catch (Exception e) {
					Logger.severe("9020604", new Object[]{requestEntryHandlerClass, FLOW_MANAGER}, null);
				}

				// requestExitHandler
				requestExitHandlerName = element.getAttributeValue(REQUEST_EXIT_HANDLER); 
				// If the named class cannot be loaded, or the attribute is absent, RequestExit is
				// used as the default.
				Class<?> requestExitHandlerClass = getClass(REQUEST_EXIT_HANDLER, requestExitHandlerName, RequestExit.class);
				try {
					flowCacheElement.setRequestExit((RequestExitInterface)requestExitHandlerClass.newInstance());
				} catch (Exception e) {
					Logger.severe("9020604", new Object[]{requestExitHandlerClass, FLOW_MANAGER}, null);
				}

				// flow
				Iterator<?> flowIterator = element.getChildren().iterator();
				// Each child of a product element is a <flow> element whose <class-name> child
				// names a ManagerInterface class. Document order sets the run position.
				if ( flowIterator.hasNext() ) {
					int i = 0;
					while ( flowIterator.hasNext() ) {
						Element flowElement = (Element) flowIterator.next(); // <flow> element 
						Element flowClassElement = flowElement.getChild(FLOW_MANAGER_CLASS);
						flowClassName = flowClassElement.getText();   // <class-name> element
						// There is no default here, so an unloadable class returns null.
						// newInstance then throws, the exception is caught below, and that flow is
						// skipped.
						Class<?> flowClass = getClass(FLOW_MANAGER, flowClassName, null);
						try {
							flowCacheElement.addFlowManagers(i, (ManagerInterface)flowClass.newInstance()); 
							// i advances only after a successful add, so positions stay
							// contiguous. For example, if the second of three flows fails, the
							// third takes position 1.
							i++;
						} catch (Exception e) {
							Logger.severe("9020604", new Object[]{flowClass, FLOW_MANAGER}, null);
						}
					}
				}
				// The element is cached even when a handler or flow failed to instantiate, so its
				// entry, exit or manager list may be incomplete.
				addFlow(productId, flowCacheElement);
			}
		} catch (Exception jdomex) {
			String errorCode = "9020013";
			Logger.severe(errorCode, new Object[]{getClass().getName()}, null); 
			// Any exception not handled per element stops the whole file and is rethrown wrapped.
			// Elements already added stay cached.
			throw new FocalPointException(9020013, Logger.getLogMSG(errorCode, new Object[]{getClass().getName()}), jdomex);
		}
	}

	/**
	 * Figures out which class to use for an entry with a given name. If the named class
	 * is not found then the default class passed (if any) is used. If that default class is null
	 * then null is returned. 
	 * 
	 * @param entryName String
	 * @param className String
	 * @param defaultClass Class
	 * 
	 * @return  Class
	 */
	private Class<?> getClass(String entryName, String className, Class<?> defaultClass) {
		Class<?> returnClass = null;
		try {
			returnClass = Class.forName(className);
		} catch (Exception e) {
			returnClass = defaultClass;
			// The level check avoids building the message string when finest logging is off.
			if ( Logger.isLoggerLevelEnabled(Logger.FINEST) ) {
				Logger.finest("No class defined for " + entryName + " using default " + returnClass, null);
			}
		}
		return returnClass;
	}
	
	/**
	 * Gets the flow cache element using the product ID as the search key.
	 * If the object is not found with the product ID, we attempt to find
	 * it using the API product ID as key. 
	 * 
	 * @param productId String
	 * @return FlowCacheElement object containing the request entry, request exit
	 *         and flow managers
	 */
	public FlowCacheElement getFlowElement(String productId) {
		FlowConfigCacheKey key = new FlowConfigCacheKey(productId);
		FlowCacheElement flowElement = (FlowCacheElement)getCachedValue(key);
		if (flowElement == null) {
			// When no flow exists for the product, the "psai" flow element is returned. This may
			// still be null.
			FlowConfigCacheKey apiFlowKey = new FlowConfigCacheKey("psai");
			flowElement = (FlowCacheElement)getCachedValue(apiFlowKey);
		}
		return flowElement;
	}

	/**
	 * Add FlowCacheElement data to the cache according to a product Id
	 * 
	 * @param productId String
	 * @param element FlowCacheElement 
	 */
	private void addFlow(String productId, FlowCacheElement element) {
		// A missing product attribute drops the element without a message, keeping null out of
		// FlowConfigCacheKey.
		if (productId == null) return;
		if (element == null) return;
		FlowConfigCacheKey key = new FlowConfigCacheKey(productId);
		addToCache(key, element);
	}

	/**
	 * This is a test routine.  It is called from main() only and prints all of
	 * the values in the cache to the console.
	 */
	private void printCache() {
		Iterator<?> it = getCacheEntriesIterator();
		while (it.hasNext()) {
			Map.Entry<FlowConfigCacheKey, FlowCacheElement> entry = (Map.Entry<FlowConfigCacheKey, FlowCacheElement>)it.next();
			FlowConfigCacheKey flowCacheKey = entry.getKey();
			FlowCacheElement flowCacheElement = entry.getValue();
			System.out.println("Printing cache");
			System.out.println("flow cache key: " + flowCacheKey.toString());
			System.out.println(flowCacheElement.toString());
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
			FlowCache cache = FlowCache.getInstance();
			cache.printCache();
		} catch (Exception e) {
			System.err.println("Exception ... :-(");
			e.printStackTrace();
		}
	}

}
