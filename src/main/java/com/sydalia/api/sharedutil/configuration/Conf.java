package com.sydalia.api.sharedutil.configuration;

import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.api.sharedutil.utilities.XMLUtil;
import com.sydalia.infra.db.InfraQueriesBuilder;
import com.sydalia.shared.dbms.utils.InstanceParamsManager;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.exception.PssInternalRuntimeException;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;
import com.sydalia.shared.util.registry.RegistryResponseHandler;
import com.sydalia.shared.util.streams.EnhancedInputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * <p>Title: Conf.java</p>
 * <p>Description: A single parameterized entry.</p>
 *
 */
public class Conf implements ConfKeys {

	/**The included files will be cashed so they can be reused by any other element.
	* The key in this table will be the file object.
	*/
	protected static Hashtable<File, Element> includes = new Hashtable<File, Element>();
    /** String representation of configuration from Registry. */
    protected String registryElemStr = null;
    /** Attribute for referenced configurations.*/
	protected final static String ATT_REF = "ref";
	/** Attribute for included file references.*/
	protected final static String ATT_INCLUDE = "include";
	/** Attribute for Registry entry.*/
	protected final static String ATT_REGISTRY = "registry";
	/** Attribute for Registry backup-file entry.*/
    protected final static String ATT_BACKUP = "backup-file";
	/** Attribute for PDQ configuration entry.*/
	protected final static String ATT_PREDQUERY = "predquery";
	/** Attribute for Filter Query configuration entry.*/
	protected final static String ATT_FILTER = "filterquery";
	/** Constants for PDQ Query Conf entry.*/
	protected final static String QUERY_FILE_NAME = "file-name";
	/** Constants for PDQ Query Conf entry.*/
	protected final static String QUERY_CONN_POOL = "conn-pool";
	/** Constants for PDQ Query Conf entry.*/
	protected final static String QUERY_SINGLE_CONN = "single-conn";

	protected final static String DEFAULT_ENCODING = "UTF-8";
	
	/**The element of this configuration*/
	protected Element m_elem;
	/**The context in which this object is created.*/
	protected Map<Object, Configurable> confContext=null;

	/**The entry node that identified this configuration if was created based on this entry node*/
	protected Element confSignature =null;

	/**The hash code of registry configuration*/
	protected int m_registryHash = 0;

	/**
	 * Constructor.
	 *
	 * @param anElement entry element for this conf.
	 */
	protected Conf(Element anElement) {
		// Delegates with a null context, so nested confs built from this one also get no context
		// until setContext is called.
		this(anElement, null);
	}

    /**
     * Copy constructor: the element and signature are cloned, so edits to this copy do not touch
     * the source tree, but the context map is shared with the source.
     */
    public Conf(Conf other) {
        this.m_elem = (Element)other.m_elem.clone();
        this.registryElemStr = other.registryElemStr;
        this.confContext = other.confContext;
        if (other.confSignature != null)
        {
            this.confSignature = (Element)other.confSignature.clone();
        }
        this.m_registryHash = other.m_registryHash;
    }
    
	  /**
	   * Protected constructor - use only with Registry.
	   *
	   * @param anElement entry element for this conf.
	   * @param hashCodeValue hash code of served registry entry
	   */
	protected Conf(Element anElement, int hashCodeValue) {
		// The hash is set before resolving so that isChanged compares against the served registry
		// hash during referenceConfCached.
		m_registryHash = hashCodeValue;
		referenceConfCached(anElement);
	}

	/**
	 * Protected constructor.
	 *
	 * @param anElement entry element for this conf.
	 * @param context the execution context in which this object is created.
	 *
	 */
	protected Conf(Element anElement, Map<Object, Configurable> context) {
		m_elem = referenceConf(anElement);
		confContext = context;
	}
	
	/**
	 * The element may be a reference to an alternative configuration if needed for substitution  
	 * @param anElement
	 * @return configuration to substitute 
	 */
	protected Element referenceConf(Element anElement) {
		return referenceConf(anElement, true);
	}

	/**
	 * The element may be a reference to an alternative configuration if needed for substitution  
	 * The substitution will be cached and used if has not changed in central configuration.  
	 * @param anElement
	 */
	protected void referenceConfCached(Element anElement) {
		// Not forced: a registry element is re-parsed only when the fetched string's hash differs
		// from m_registryHash; otherwise m_elem stays null.
		m_elem = referenceConf(anElement, false);
	}

	/**
	 * The element may be a reference to an alternative configuration if needed for substitution  
	 * @param anElement
	 * @param force - substitute even if conf is not changed (due to caching)
	 * @return configuration to substitute 
	 */
	private Element referenceConf(Element anElement, boolean force)
	{
		// Include, ref and registry are exclusive in that order; predquery and filterquery are
		// checked afterwards and override any earlier result.
		Element resElem = anElement;
		//If include attribute was found it means that the current element points to a different file (included file).
		if (anElement.getAttribute(ATT_INCLUDE) != null) {
			resElem = includeFile(anElement);
		}
		//If ref attribute was found it means that the current element points to a different location in the same file.
		else if (anElement.getAttribute(ATT_REF) != null) {
			resElem = drillInto(anElement, anElement.getAttribute(ATT_REF).getValue());
		}
		//If registry attribute was found it means that the current element points to a different location in registry.
		else if (anElement.getAttribute(ATT_REGISTRY) != null) {
			// The original entry is kept as the signature, so the registry path and backup file
			// stay available after m_elem is replaced.
			confSignature = (Element) anElement.clone();
            Attribute backupAtt = anElement.getAttribute(ATT_BACKUP);
            String backupFileName = null;

            if (backupAtt != null) {
                backupFileName = backupAtt.getValue();
            }

            try {
                // The raw string is kept because hashCode prefers it, which lets a later refresh
                // detect change by comparing string hashes.
                registryElemStr = getRegistryString(anElement.getAttribute(ATT_REGISTRY).getValue(), backupFileName);

    			//Force reading from registry for non-cached conf or if cached conf is changed 
    			if (force || (registryElemStr != null && isChanged())) {
                    resElem = getRegistryElementFromString(registryElemStr);
                }
            } catch (PssInternalException ex) {
                //can't read from registry than do the "old" thing
                registryElemStr = null;
                // Fallback path: registryElemStr is cleared first, so hashCode falls back to
                // hashing the serialized element.
                resElem = getRegistry(anElement.getAttribute(ATT_REGISTRY).getValue(), backupFileName);
            }
		}
		//If predquery attribute was found it means that the current element points to a predefined query to execute
		if (anElement.getAttribute(ATT_PREDQUERY) != null) {
			confSignature = (Element) anElement.clone();
			// Signature is overwritten here, so when both predquery and filterquery are present
			// the filter query wins for both result and signature.
			resElem = getPDQ(anElement);
		}
		//If filterquery attribute was found it means that the current element points to a filter query to execute
		if (anElement.getAttribute(ATT_FILTER) != null) {
			confSignature = (Element) anElement.clone();
			resElem = getFilterQuery(anElement);
		}
		return resElem;
	}
	
	/**
	 * Has conf from central registry. If changed, use the new conf (substitution). 
	 * @return true if conf changed from central registry.
	 */
	protected boolean isChanged() {
		//!!! always should be checked cached conf hashcode with String.hashCode() method
		return this.hashCode() != m_registryHash;
	}

	/**
	 * Retrieves the configuration tag.
	 *
	 * @return the configuration tag.
	 */
	public String getHeader() {
		return m_elem.getName();
	}

    /**
     * Retrieves the tags of configuration. Works only for 1st level.
     *
     * @return the configurations tags.
     */
    public List<String> getConfsHeader() {
        List<?> list = m_elem.getChildren();
        int listSize = list.size();
        ArrayList<String> confsHeader = new ArrayList<String>(listSize);
        for (int i = 0; i < listSize; i++) {
            confsHeader.add(((Element)list.get(i)).getName());
        }
        return confsHeader;
    }
    
	/**
	 * Retrieves the configuration value.
	 *
	 * @return the configuration value. Strips white spaces from both ends.
	 */
	public String getValue() {
		return m_elem.getText().trim();
	}

	  /**
	   * Retrieves the configuration value.
	   *
	   * @param defaultValue
	   * @return the configuration value. If empty value is found return the default value.
	   * Strips white spaces from both ends.
	   */
	public String getValue(String defaultValue) {
		String val = m_elem.getText();
		// An empty or whitespace-only text yields the default value.
		return (val == null || val.trim().length() == 0) ? defaultValue : val.trim();
	}

    /**
     * Returns null, not an empty array, when the named sub-conf is missing; resolution errors from
     * getConf are swallowed.
     */
    public String[] getStringArray(String name, String nameEllement) {
        String[] res = null;
        
        try
        {
            List<Conf> l = getConf(name).getConfsList(nameEllement);
            res = new String[l.size()];
            
            Iterator<Conf> it = l.iterator();
            int idx = 0;
            while (it.hasNext())
            {
                String val = it.next().getValue();
                res[idx] = val;
                idx++;
            }
        }
        catch (ConfigurationException ex)
        {}
        
        return res;
    }

    /**
     * Duplicate child names collapse to one key; leaf lookup uses the first child of each name,
     * and a child with children makes getString throw.
     */
    public HashMap<String, String> createHashMap() {
        List<?> list = m_elem.getChildren();
        int size = list.size();
        HashMap<String, String> hash = new HashMap<String, String>(size);
        
        String key = null;
        String val = null;
        for (int i = 0; i < size; i++) {
            key = ((Element)list.get(i)).getName();
            val = getString(key);
            hash.put (key, val);
        }
        return hash;
    }
        
	/**
	 * Retrieves a string conf value.
	 *
	 * @param name
	 * @return the configuration string value.
	 * @throws ConfigurationException
	 */
	public String getString(String name) {
		return getValueWithException(name);
	}

	/**
	 * Retrieves a long conf value.
	 *
	 * @param name
	 * @return the requested configuration value.
	 * @throws ConfigurationException
	 */
	public long getLong(String name) {
		return Long.parseLong(getValueWithException(name));
	}

	  /**
	   * Retrieves a boolean conf value.
	   *
	   * @param name
	   * @return the requested configuration value.
	   * @throws ConfigurationException
	   */

    public boolean getBoolean(String name) {
      // Any value other than "true", ignoring case, including "yes" or "1", gives false.
      return getValueWithException(name).equalsIgnoreCase("true");
    }

    /**
	* Retrieves a double conf value.
	*
	* @param name
	* @return the requested configuration value.
	* @throws ConfigurationException
	*/
	public double getDouble(String name) {
		return Double.parseDouble(getValueWithException(name));
	}
		
	/**
	 * Retrieves a string conf value.
	 * If a null is found returns the default value &#33;&#063;
	 * 
	 * @param name
	 * @param defaultValue
	 * @return the requested configuration value.
	 */
	public String getString(String name, String defaultValue) {
		// Missing entries and entries with children both give the default, since getValue0 maps
		// both failures to null.
		String res = getValue0(name);
		return (res == null) ? defaultValue : res;
	}

	/**
	 * Retrieves a long conf value.
	 * If a null is found returns the default value &#33;&#063;
	 * In case that the value is not a pure long a NumberFormatException will be thrown
	 * 
	 * @param name
	 * @param defaultValue
	 * @return the requested configuration value.
	 * @throws NumberFormatException
	 */
	public long getLong(String name, long defaultValue) {
		String res = getValue0(name);
		return (res == null) ? defaultValue : Long.parseLong(res);
	}

	/**
	 * Retrieves a double conf value.
	 * If a null is found returns the default value &#33;&#063;
	 * In case that the value is not a pure double a NumberFormatException will be thrown
	 * 
	 * @param name
	 * @param defaultValue
	 * @return the requested configuration value.
	 * @throws NumberFormatException
	 */
	public double getDouble(String name, double defaultValue) {
		String res = getValue0(name);
		return (res == null) ? defaultValue : Double.parseDouble(res);
	}
		
	/**
	 * Retrieves a boolean conf value.
	 * If a null is found returns the default value &#33;&#063;
	 * 
	 * @param name
	 * @param defaultValue
	 * @return the requested configuration value.
	 */
    public boolean getBoolean(String name, boolean defaultValue) {
      String res = getValue0(name);
      // The value is looked up a second time; the result matches res because the same child is
      // resolved again.
      return (res == null) ? defaultValue : getValueWithException(name).equalsIgnoreCase("true");
   }    
	/**
	 * Retrieves a sub-configuration by name.
	 *
	 * @param name
	 * @return the requested sub-configuration.
	 * @throws ConfigurationException
	 */
	public Conf getConf(String name) {
		Element child = m_elem.getChild(name);
		if(child != null) {
			// References on the child are resolved here and again in the Conf constructor, so a
			// reference target that itself carries a reference is followed twice.
			child = referenceChild(child);
			return new Conf(child, confContext);
		} else {
			throw new ConfigurationException(
				"Entry \"" + name + "\" in element \"" + m_elem.getName() +  "\" was not found");	
		}
	}

	/**
	 * Resolves references of a child element, keeping this conf's registry data and signature.
	 */
	private Element referenceChild(Element child) {
		String savedStr = registryElemStr;
		Element savedSig = confSignature;
		try {
			return referenceConf(child);
		} finally {
			registryElemStr = savedStr;
			confSignature = savedSig;
		}
	}

	  /**
	   * Retrieves an element using its path from root.
	   *
	   * @param drillFrom  the Element to drill from
	   * @param path  the path from root = "/<element-name>/<element-2-name>/../<target name>"
	   * @return the element located in path.
	   * @throws ConfigurationException
	   */
	protected Element drillInto(Element drillFrom, String path) {

		// Only absolute paths are accepted; e.g. "/a/b" walks root→a→b, with the root's own name
		// not part of the path.
		if (path.startsWith("/") ) {
			return drillIntoFromRoot(drillFrom.getDocument().getRootElement(), path);
		} else {
			throw new ConfigurationException(
				"Specified reference path is unkonwn: " + path);
		}
	}

	/**
	 * Retrieves an element using its path from root.
	 *
	 * @param root  the root element
	 * @param path  the path from root = "/<element-name>/<element-2-name>/../<target name>"
	 * @return the element located in path.
	 * @throws ConfigurationException
	 */
	protected Element drillIntoFromRoot(Element root, String path) {
		Element anElem = root;

		try {
			StringTokenizer tokenizer = new StringTokenizer(path, "/");
			while (tokenizer.hasMoreTokens()) {
				// A missing step yields null and the next step throws a NullPointerException,
				// which the catch below rewraps with the path.
				anElem = anElem.getChild(tokenizer.nextToken());
			}
			if (anElem == null) {
				throw new ConfigurationException(
					"Wrong reference path " + path);
			}
		} catch (Exception ex) {
			throw
				new ConfigurationException(
					"Exception while creating reference: " +
					path +
					"( " +
					ex.getMessage() +
					" )");
		}
		return anElem;
	}

	/**
	 * Retrieves an element that is located in an included file.
	 *
	 * @param anElement
	 * @return the element located in a file specified in the "include" attribute.
	 * @throws ConfigurationException
	 */

	protected Element includeFile(Element anElement) {
		File file = new File(anElement.getAttribute(ATT_INCLUDE).getValue());
		if (!file.exists()) {
			throw new ConfigurationException(
				"File \"" +
				file.getAbsolutePath() +
				"\" in element \"" +
				anElement.getName() +
				"\" for attribute:\"" +
				ATT_INCLUDE +
				"\" was not found");
		}

		// Check if it's a refered configuration
		if (anElement.getAttribute(ATT_REF) == null) {
			throw new ConfigurationException(
				"Element \"" +
				anElement.getName() +
				"\" " +
				"has an \"" +
				ATT_INCLUDE +
				"\" attribute but \"" +
				ATT_REF +
				"\" attribute was not found");
		}

		String path = anElement.getAttribute(ATT_REF).getValue();
		Element root = null;

		//If the current file already was cashed then return it from cashe
		if (includes.containsKey(file)) {
			root = includes.get(file);
		}
		//If this is a new file then build it and keep it in cashe 
		else {
			SAXBuilder saxBuilder = new SAXBuilder();
			try {
				root = saxBuilder.build(file).getRootElement();
			} catch (Exception ex) {
				throw new ConfigurationException(ex);
			}
			// The cached root is shared by every conf that includes this file, so mutating a
			// returned element changes what later includes see.
			includes.put(file, root);
		}
		return drillInto(root, path);
	}

	/**
	 * Retrieves an element that is located in registery.
	 *
	 * @param path
	 * @return the element located in a file Registry
	 * @throws ConfigurationException
	 */
	protected Element getRegistry(String path) {
		RegistryRequestBuilder rb = new RegistryRequestBuilder(1);
		rb.addGet(1, path);

		RegistryResponseHandler rh = null;
		Element resultElem = new Element(EMPTY_ELEMENT);
		try {
			rh = rb.sendRequestToFocal();
			resultElem = rh.getResponse(1);
			Logger.trace(Logger.FINE, resultElem);
			// Only the first child of the response is returned; an empty response throws
			// IndexOutOfBoundsException, which is not caught here.
			return (Element) resultElem.getChildren().get(0);
		} catch (PssInternalException regex) {
			// 11182: the registry returned no data for the path
			if (rh != null && rh.getLastError() == 11182) {
				// For code 11182 an empty element named EMPTY_ELEMENT is returned instead of
				// failing.
				return resultElem;
			} else {
				throw new ConfigurationException(regex);
			}
		}
	}
	

	/**
	 * Retrieves an element that is located in either the real registry or a backup file.
	 *
	 * @param path
	 * @return the element located in a file Registry
	 * @throws ConfigurationException
	 */
	protected Element getRegistry(String path, String bakFileName) {
		if(bakFileName == null) {
			return getRegistry(path);
		}
		// With a backup file name the request is served from that file instead of the registry.
		RegistryRequestBuilder rb = new RegistryRequestBuilder(bakFileName);
		rb.addGet(1, path);

		RegistryResponseHandler rh = null;
		Element resultElem = new Element(EMPTY_ELEMENT);
		try {
			rh = rb.sendRequestToFocal();
			resultElem = rh.getResponse(1);
			Logger.trace(Logger.FINE, resultElem);
			return (Element) resultElem.getChildren().get(0);
		} catch (PssInternalException regex) {
			// 11182: the registry returned no data for the path
			if (rh != null && rh.getLastError() == 11182) {
				return resultElem;
			} else {
				throw new ConfigurationException(regex);
			}
		}
	}


    /**
     * Retrieve response stream in Registry  from either registry or backup file.
     * @param rb
     * @param path
     * @return
     * @throws PssInternalException
     */
    private InputStream getRegistryStream(RegistryRequestBuilder rb, String path)
        throws PssInternalException {
        rb.addGet(1, path);

        return rb.sendRequestToFocalGetStream();
    }

    /**
     * Retrieve response stream as string in Registry  from either registry or backup file.
     * @param path
     * @param bakFileName
     * @return
     * @throws PssInternalException
     */
    private String getRegistryString(String path, String bakFileName)			
    	throws PssInternalException 	{
       
    	RegistryRequestBuilder rb;
       
        if (bakFileName == null) {
            rb = new RegistryRequestBuilder(1);
        } else {
            rb = new RegistryRequestBuilder(bakFileName);
        }
       
        try
        {
            // Any failure, including stream reading, is rethrown as InfraException so the caller's
            // PssInternalException catch can fall back to getRegistry.
            String strTmp = new EnhancedInputStream(getRegistryStream(rb, path)).loadToString();
            Logger.trace(Logger.FINE, strTmp);
            return strTmp;
        }
        catch (Exception ex)
        {
            throw new InfraException(ex, "Can't read registry request. ");
        }
    }

        /**
     * Reads registry string, returns DOM representation.
     * @param registryResponse - string representation of response from Registry
     * @return DOM representation of response from Registry
     * @throws PssInternalException
     */
    private Element getRegistryElementFromString(String registryResponse) throws PssInternalException {
        Document doc = null;
        Element resultElem = null;

        RegistryResponseHandler rh = null;
        try {
            doc = (new SAXBuilder()).build(new StringReader(registryResponse));
            rh = new RegistryResponseHandler(doc);
            resultElem = rh.getResponse(1);
            return (Element) resultElem.getChildren().get(0);
        } catch (InfraException regex) {
            // rh is null if parsing failed before the handler was built, which would raise a
            // NullPointerException here.
            if (rh.getLastError() == 11182) {
                return new Element(EMPTY_ELEMENT);
            } else {
                throw new ConfigurationException(regex);
            }
        } catch (Exception ex) {
            Logger.warning("9010030", null, new Object[]{ ex });
            throw new InfraException(ex, "Can't perform registry transform from string.");
        }
    }

	/**
	 * Get PDQ result.
	 *
	 * @param elem
	 * @return the result of current element's PDQ
	 * @throws ConfigurationException
	 */
	protected Element getPDQ(Element elem)
   {
	  // set file name, query name, parameters for PDQ
	  String queryName = elem.getAttribute(ATT_PREDQUERY).getValue();
	  // file-name, conn-pool and single-conn are required; a missing one throws
	  // NullPointerException before any query runs.
	  String fileName = elem.getAttribute(QUERY_FILE_NAME).getValue();
	  String connPool = elem.getAttribute(QUERY_CONN_POOL).getValue();
	  String singleConn = elem.getAttribute(QUERY_SINGLE_CONN).getValue();
	  Document dbResponse = null;
	  
	  InfraQueriesBuilder queryBuilder = new InfraQueriesBuilder(connPool, Boolean.parseBoolean(singleConn));
	  Hashtable<String,String> parameterHash = getParameters(elem.getChild("parameters"));
	  queryBuilder.addPredefinedInfra(queryName, queryName, null, null, fileName, null, parameterHash, null);
	  try {
       // The query runs in-process on this machine type and is sent remotely otherwise.
       if ((new SiteConfigParms()).isI3fpMachine())  {
        dbResponse = queryBuilder.runRequestInFocal();
       } else {
        dbResponse = queryBuilder.sendRequestToFocal();
       }
       // DB error occurred. Handle it in a standard way
       if(getQueryErrorCode(dbResponse) != 0) {
          Logger.severe("9010001");
          throw new ConfigurationException(getQueryErrorMsg(dbResponse));
       }
	  }catch (Exception e) {
        // All failures, including the ConfigurationException thrown just above, surface as
        // PssInternalRuntimeException.
        throw new PssInternalRuntimeException(e, "error executing query "+queryName+" file "+fileName);
	  }
	  return dbResponse.getRootElement();
   }

	/**
	 * Get Filter Query result.
	 *
	 * @param elem
	 * @return the result of current element's Filter Query
	 * @throws ConfigurationException
	 */
	protected Element getFilterQuery(Element elem) {
    int alarmID;
    Document dbResponse;
    try
    {
       alarmID = elem.getAttribute(ATT_FILTER).getIntValue();
       dbResponse = null;
    }
    catch (DataConversionException e)
    {
       throw new ConfigurationException(e);
    }
    try {
       dbResponse = InstanceParamsManager.getProcessParametersByInstance(alarmID);
       // DB error occurred. Handle it in a standard way
       if (getQueryErrorCode(dbResponse) != 0) {
          Logger.severe("9010002");
          throw new ConfigurationException(getQueryErrorMsg(dbResponse));
       }
    }
    catch (Exception e) {
       throw new ConfigurationException(e);
    }
    return dbResponse.getRootElement();
 }
    
	/**
	 * Get parameters from parameter list.
	 *
	 * @param elem
	 * @return a Hashtable of name/value pairs
	 */

	protected Hashtable<String, String> getParameters(Element elem) {
	  Hashtable<String, String> parameterHash = null;
	  Element paramElem = null;
	  // Requires a parameters child: elem is not null-checked, so a predquery without one fails
	  // here.
	  List<?> childList  = elem.getChildren("parameter");
	  if (childList != null) {
	  Iterator<?> childIter = childList.iterator(); 
	  parameterHash = new Hashtable<String, String>();
         while(childIter.hasNext()) {
      	  	paramElem = (Element)childIter.next();
          // add parameter to hash table
      	  parameterHash.put(paramElem.getChildText("name"),paramElem.getChildText("val"));
   	  }
	  }
	 return parameterHash;
	}

	/**
	 * Retrieves the value of a sub-configuration by name.
	 *
	 * @param name
	 * @return the requested sub-configuration's value.
	 * @throws ConfigurationException
	 */
	protected String getValueWithException(String name) {
		  Element child = m_elem.getChild(name);
		  // Only leaf children count as values; an element with sub-elements is treated as not
		  // found.
		  if(child!=null && child.getChildren().size() == 0) {
			  child = referenceChild(child);
			// The text is returned untrimmed, so typed getters can fail on values with surrounding
			// whitespace.
			return child.getText(); 
		  } else {
			  throw new ConfigurationException(
				"Entry \"" + name + "\" in element \"" + m_elem.getName() +  "\" was not found");
		  }
	}

	  /**
	   * Retrieves the value of a sub-configuration by name without throwing an exception
	   *
	   * @param name
	   * @return the requested sub-configuration value. If doesn't exist then returns null.
	   */
	protected String getValue0(String name) {
		try {
			return getValueWithException(name);
		} catch(ConfigurationException ex) {
			return null;
		}
	}
	
	/**
	 * Retrieves all sub-configurations by name.
	 *
	 * @param name
	 * @return the requested sub-configurations stream.
	 * @throws ConfigurationException
	 */
	public Iterator<Conf> getConfs(String name) {
        return getConfsList(name).iterator();
	}
	
	/**
	 * Retrieves all sub-configurations.
	 *
	 * @return all the sub-configurations stream.
	 * @throws ConfigurationException
	 */
	public Iterator<Conf> getConfs() {
        return getConfsList().iterator();
	}
	
    /**
     * Retrieves all sub-configurations.
     *
     * @return all the sub-configurations list.
     * @throws ConfigurationException
     */
    public List<Conf> getConfsList() {
        return getConfsList(null);
    }

    /**
     * Retrieves all sub-configurations by name.
     *
     * @param name
     * @return the requested sub-configurations list.
     * @throws ConfigurationException
     */
    public List<Conf> getConfsList(String name) {
        List<?> list = (name == null) ? m_elem.getChildren() : m_elem.getChildren(name);
        int listSize = list.size();
        ArrayList<Conf> confs = new ArrayList<Conf>(listSize);
        for (int i = 0; i < listSize; i++) {
            // Children are not reference-resolved here beyond what the Conf constructor does for
            // each.
            confs.add(new Conf((Element)list.get(i), confContext));
        }
        return confs;
    }

    /**
     * Compare Conf objects.
     *
     * @param obj an object to compare with
     * @return true if the Conf elements are identical.
     */
    public boolean eqals(Object obj) {
		if(obj == null) { return false; }
		return (obj instanceof Conf) ?  m_elem.equals(((Conf)obj).m_elem) : false;
	}

	/**
	 * Returns a hash code value for the object Conf.
	 *
	 * @return a hash code value for the object Conf.
	 */
	public int hashCode() {
		// Prefers the raw registry string's hash so it matches m_registryHash as computed when the
		// conf was served; -1 when there is neither.
		int hash = -1;
        if (registryElemStr != null)
        {
            hash = registryElemStr.hashCode();
        }
        else
        {
        	if (m_elem != null) {
        		String elemString = XMLUtil.XMLStructureToString(m_elem);
        		hash = elemString.hashCode(); 
        	}
        }
		return hash;
	}
	
	/** 
	 * Get conf, refreshable from central registry.
	 * @return refreshable Conf
	 */
    public RefreshableConf getRefreshableConf() {
        return new RefreshableConf(this);
    }
    

	/** returns the attributes as a list*/
	public List<?> getAttributes(){
		return m_elem.getAttributes();
	}
	
    /**
	 * returns attribute value according its name
	 * 
	 * @param attName
	 *            name of attribute to be returned
	 * @return Value of attribute or null if not found
	 */
	public String getAttributeValue(String attName) {
		return m_elem.getAttributeValue(attName);
	}

	
	/**
	 * Retrieves the error code from an executed query's response document.
	 *
	 * @param dbResponse
	 * @return error code (0: no error)
	 * @throws ConfigurationException
	 */
	public static int getQueryErrorCode(Document dbResponse)
	{
	   int errorCode = 0;
	   try {
	      Element error = dbResponse.getRootElement().getChild(ERROR);
         // A response with no error child throws here, since error is null, and is reported as a
         // ConfigurationException.
         errorCode = Integer.parseInt(error.getChildText(CODE));
	   } catch (Exception e) {
         throw new ConfigurationException("xml error occured ");
      }
	   return errorCode;
	}

   /**
    * Retrieves the external error code from an executed query's response document.
    *
    * @param dbResponse
    * @return external code (0: no error)
    * @throws ConfigurationException
    */
   public static int getQueryDbErrorCode(Document dbResponse)
   {
      int errorCode = 0;
      try {
         Element error = dbResponse.getRootElement().getChild(ERROR);
         errorCode = (error == null) ? 0 : Integer.parseInt(error.getChildText(EXTERNAL_CODE));
      } catch (Exception e) {
         throw new ConfigurationException("xml error occured ");
      }
      return errorCode;
   }

   /**
     * Retrieves the external error message from an executed query's response document.
     *
     * @param dbResponse
     * @return external error message ("" if no error)
     * @throws ConfigurationException
     */
    public static String getQueryDbErrorMsg(Document dbResponse)
    {
       String errorMsg = null;
       try {
          Element error = dbResponse.getRootElement().getChild(ERROR);
          errorMsg = (error == null) ? "" : error.getChildText(EXTERNAL_DESCRIPTION);
       } catch (Exception e) {
          throw new ConfigurationException("xml error occured ");
       }
       return errorMsg;
    }

   /**
    * Retrieves the error message from an executed query's response document.
    *
    * @param dbResponse
    * @return error message
    * @throws ConfigurationException
    */
   public static String getQueryErrorMsg(Document dbResponse)
   {
      String errorMsg = null;
      try {
         Element error = dbResponse.getRootElement().getChild(ERROR);
         errorMsg = (error == null) ? "" : error.getChildText(DESCRIPTION);
      } catch (Exception e) {
         throw new ConfigurationException("xml error occured ");
      }
      return errorMsg;
   }

	/** 
	 * Sets the context.
	 * @param context
	 */
	public void setContext(Map<Object, Configurable> context) {
		confContext = context;	
	}

	/** 
	 * Returns the context.
	 * @return the context
	 */
	public Map<Object, Configurable> getContext() {
		return confContext;	
	}
	
	/** 
	 * Checks if there is a context instance.
	 * @return has the context
	 */
	public boolean hasContext() {
		return confContext!= null;	
	}
	
	/** 
     * Check if there is anything in it. 
     * @return true if the element has no children 
      */ 
     public boolean isEmpty() { 
        return m_elem.getChildren().isEmpty(); 
     } 
     
     /** 
      * Remove a single element or the whole conf 
      * @param name - name of element to remove. If no name is given, the complete children are cleared. 
      */ 
     public void removeConfs(String name) { 
        if (name == null) { 
           m_elem.removeContent(); 
        } else { 
           m_elem.removeChildren(name); 
        } 
     } 
     
     /** 
      * Add a new element with value to current element 
      * @param name - name of added  
      * @param value 
      */ 
     public void addConf(String name, String value) { 
        Element child = new Element(name); 
        child.setText(value); 
        m_elem.addContent(child); 
     } 
     
     /** 
      * Add a sub-conf to current element 
      * @param childConf - the sub-conf to add; its element is detached from its former parent 
      */ 
     public void addConf(Conf childConf) { 
        // Detaching moves the child element out of its former parent, so the source conf loses it.
        Element tempElem = (Element) childConf.m_elem.detach(); 
        m_elem.addContent(tempElem); 
     } 
     
     /** 
      * Renames the current element 
      * @param newName 
      * @return The previous Name 
      */ 
     public String rename(String newName) { 
        String oldName = m_elem.getName(); 
        m_elem.setName(newName); 
        return oldName; 
     } 
     

     /** 
	 * Get conf String-XML representation 
	 * @return the String-XML representation of the Conf
	 */
	public String toString() {
		String xmlStr;
		try {
            XMLOutputter outputter = new XMLOutputter();
            Format format = outputter.getFormat();
            format.setTextMode(Format.TextMode.TRIM_FULL_WHITE);
            format.setExpandEmptyElements(true);
            format.setIndent("\t");
            outputter.setFormat(format);
            xmlStr = outputter.outputString(m_elem);                                    
		} catch (Exception e) {
			xmlStr = "Error while retrieving XML content of Conf Object";
		}
		return xmlStr;
	}

	
	
   /** write conf to xml file  
    * @param xmlFileName file name to save
    */
	public void write(String xmlFileName) {
		try {
	      FileOutputStream fos = new FileOutputStream(xmlFileName);
	      // The declaration names no encoding, but the body is written as UTF-8, which XML parsers
	      // assume by default.
	      fos.write("<?xml version=\"1.0\" ?>".getBytes(DEFAULT_ENCODING));
	      fos.write(toString().getBytes(DEFAULT_ENCODING));
	      // The stream stays open if a write throws.
	      fos.close();
		} catch (IOException ioe) {
			throw new ConfigurationException(ioe);
		}
	}

   /**
    * Clear static cache of files
    */
   public static void clearCacheOfIncludeFiles()
   {
   	// Required after an included file changes on disk, because includeFile otherwise keeps serving
   	// the parsed copy.
   	includes.clear();
   }
}
