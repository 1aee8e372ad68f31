package com.sydalia.infra.communication.core.streams.crypt;

import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.time.ExpirationFile;
import com.sydalia.shared.util.time.I3Time;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.jdom.Element;

/**
 * creates in and output stream
 * 
 */

public class CryptStreamFactory {
	/**
	 * crypt config file
	 */
	public static final String CONFIG_FILE_NAME = "crypt.xml";
	/**
	 * cnfiguration file
	 */
	public static final String CONFIG_FILE = CommunicationRootFolder
			.getFullPath("./infra/listener/etc/crypt/crypt.xml");
	/** no encryption */
	public static final String CRYPT_TYPE_NONE = "none";
	/** allows encryption with some operation */
	public static final String CRYPT_TYPE_SIMPLE = "simple";
	/** allows encryption with aes */
	public static final String CRYPT_TYPE_AES = "aes";
	/**
	 * name of key file element
	 */
	private static final String KEY_FILE = "key-file";

	/**
	 * instances per folder
	 */
	private static volatile HashMap<String, CryptStreamFactory> m_instances = new HashMap<String, CryptStreamFactory>();

	/**
	 * expiration file
	 */
	private static volatile ExpirationFile m_expirationFile = new ExpirationFile(
			CommunicationRootFolder
					.getFullPath("./infra/listener/etc/crypt_expires.txt"));

	/**
	 * type of crypt
	 */
	private String m_type = null;

	/**
	 * current crypt xml element
	 */
	private Element m_configuration = null;

	/**
	 * expires time
	 */
	private long m_expiresTime;

	/**
	 * refresh time for crypt
	 */
	private long m_reloadPeriod = 0;

	/**
	 * aes key, if needed
	 */
	private AESKey m_aesKey;

	/**
	 * ctor
	 * 
	 * @param folder
	 *            folder to load configuration from, or default if null
	 * @param installMode
	 *            if true, load install crypt
	 * @throws CommunicationException
	 *             problem retrieving crypt
	 */
	private CryptStreamFactory(String folder, boolean installMode)
			throws CommunicationException {
		try {
			loadCrypt(folder, installMode);
		} catch (Exception e) {
			// Any failure while reading the xml or key file is wrapped here. A null folder shows
			// as "null" in the message.
			throw new CommunicationException(
					"cannot load crypt config file ("
							+ folder + ")",
					e);
		}
	}

	/**
	 * returns a crypt entry. via cache
	 * 
	 * @return external rep
	 * @throws CommunicationException
	 *             problem reading from storage
	 */
	public synchronized static CryptStreamFactory getInstance()
			throws CommunicationException {
		try {
			// verify cached records are not expired
			if (m_expirationFile.isExpired()) {
				// Replacing the map drops every cached factory, so each is rebuilt from disk on
				// its next request.
				clearCacheMemory();
			}
			// The default configuration in regular mode. The delegate repeats the expiration-file
			// check.
			return getInstance(null, false);
		} catch (Exception e) {
			throw new CommunicationException("error getting instance", e);
		}
	}

	/**
	 * returns a crypt entry. via cache
	 * 
	 * @param folder
	 *            physical folder to load definitions from
	 * @param installMode
	 *            if true, load install values
	 * @return external rep
	 * @throws CommunicationException
	 *             problem reading from storage
	 */
	public synchronized static CryptStreamFactory getInstance(String folder,
			boolean installMode) throws CommunicationException {
		try {
			// verify cached records are not expired
			if (m_expirationFile.isExpired()) {
				clearCacheMemory();
			}
		} catch (Exception e) {
			throw new CommunicationException("error getting instance", e);
		}

		// first, check among produced instances
		String key = installMode + " - " + folder;
		// The key combines mode and folder, e.g. "false - null" for the default folder, so install
		// and regular configurations of one folder are cached separately.
		CryptStreamFactory instance = m_instances.get(key);
		if (instance != null) {
			// An expired entry is rebuilt, rereading the xml and the key file.
			if (instance.isExpired()) {
				// depcreate this entry. the entry needs to be reloaded
				instance = null;
			}
		}

		// verify newly produced entry
		if (instance == null) {
			// If loading throws, nothing is put, so the map keeps its old entry and the next call
			// tries again.
			instance = new CryptStreamFactory(folder, installMode);
			m_instances.put(key, instance);
		}
		return instance;
	}

	/**
	 * returns true if this entry is expired
	 * 
	 * @return expiration status
	 */
	private boolean isExpired() {
		// Strictly greater: at exactly m_expiresTime the entry is still valid.
		if (I3Time.getTime() > m_expiresTime) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * returns the reload period of this crypt type.
	 * 
	 * @return reload period
	 * @throws CommunicationException
	 *             problem loading
	 */
	public long getReloadTime() throws CommunicationException {
		return m_reloadPeriod;
	}

	/**
	 * loads crypt configuration
	 * 
	 * @param folder
	 *            folder to load configuration from, of null for default
	 * @param installMode
	 *            if true, load install crypt
	 * @throws PssInternalException
	 *             probmel loading crypt xml
	 */
	private void loadCrypt(String folder, boolean installMode)
			throws PssInternalException {
		// load xml
		String file;
		if (folder == null) {
			file = CONFIG_FILE;
		} else {
			// With an explicit folder the config is folder + "/crypt.xml".
			file = folder + "/" + CONFIG_FILE_NAME;
		}
		XmlBuilder builder = new XmlBuilder(file);
		Element main = builder.getRoot();

		// set expiration time
		m_reloadPeriod = XmlUtility.getAttributeMandatoryAsLong(main, "reload");
		// Must be set before choosing the crypt, because useCryptOK may only lower it. For
		// example, reload 60000 loaded at time T gives T + 60000, in I3Time.getTime() units.
		m_expiresTime = m_reloadPeriod + I3Time.getTime();

		// choose crypt
		if (installMode) {
			chooseCryptInstall(folder, main);
		} else {
			chooseCryptRegular(folder, main);
		}
	}

	/**
	 * chooses install crypt
	 * 
	 * @param folder
	 *            phyhsical folder
	 * @param main
	 *            xml root
	 * @throws PssInternalException
	 *             problem loading crypt info
	 */
	private void chooseCryptInstall(String folder, Element main)
			throws PssInternalException {
		// Install mode uses the single install-crypt element; its expires attribute is never
		// checked.
		Element crypt = main.getChild("install-crypt");
		if (crypt == null) {
			throw new CommunicationException(
					"cannot find install-crypt element in folder" + folder);
		}
		loadCryptElement(folder, crypt);
	}

	/**
	 * load crypt configuration
	 * 
	 * @param folder
	 *            folder to load configuration from, of null for default
	 * @param main
	 *            root element loaded
	 * @throws PssInternalException
	 *             probmel loading crypt xml
	 */
	private void chooseCryptRegular(String folder, Element main)
			throws PssInternalException {
		Element crypt = null;
		// Every crypt element is checked and a later usable one overwrites an earlier one, so the
		// last unexpired crypt wins. Checking also lets each unexpired expires value shorten the
		// cache lifetime, even for crypts not chosen.
		for (Iterator<?> crypts = main.getChildren("crypt").iterator(); crypts
				.hasNext();) {
			Element xml = (Element) crypts.next();
			if (useCryptOK(xml)) {
				crypt = (Element) xml.clone();
			}
		}
		if (crypt == null) {
			throw new CommunicationException("no valid crypt found in folder "
					+ folder);
		}
		loadCryptElement(folder, crypt);
	}

	/**
	 * returns true if crypt is ok to be used
	 * 
	 * @param crypt
	 *            crypt definition
	 * @return ok status
	 */
	private boolean useCryptOK(Element crypt) {
		// if time expired, entry cannot be used
		String expires = crypt.getAttributeValue("expires");
		if (expires == null) {
			// no expiration date
			return true;
		} else {
			// check expiration not passed
			long expiresLong = new Long(expires).longValue();
			// A non-numeric expires throws NumberFormatException, which the constructor wraps. A
			// crypt whose expires equals the current time counts as expired. Lowering
			// m_expiresTime makes the cached factory reload when this crypt lapses, so a following
			// crypt can be picked.
			if (I3Time.getTime() < expiresLong) {
				// if earlier than current expiration, update it
				if (expiresLong < m_expiresTime) {
					m_expiresTime = expiresLong;
				}
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * loads crypt from xml element
	 * 
	 * @param folder
	 *            phyhsical folder
	 * @param main
	 *            xml element
	 * @throws PssInternalException
	 *             problem loading crypt xml
	 */
	private void loadCryptElement(String folder, Element main)
			throws PssInternalException {
		String cryptType = main.getAttributeValue("type");
		if (cryptType == null) {
			throw new CommunicationException("missing crypt type in folder "
					+ folder);
		}
		// The settings child is named after the type, e.g. type "aes" reads the aes child. It may
		// be null for types without one.
		Element cryptConf = main.getChild(cryptType);
		if (cryptConf != null) {
			cryptConf = (Element) cryptConf.clone();
		}

		// store on state
		m_type = cryptType;
		m_configuration = cryptConf;

		// special case for aes - we need to load key
		if (m_type.equals(CRYPT_TYPE_AES)) {
			loadAesKey(folder);
		}
	}

	/**
	 * loads aes key
	 * 
	 * @param folder
	 *            folder to load from
	 * @throws PssInternalException
	 *             problem retreiving crypt config
	 */
	private void loadAesKey(String folder) throws PssInternalException {
		// The key-file text comes from the aes child element cloned above.
		String fileName = m_configuration.getChildText(KEY_FILE);
		if (fileName == null) {
			throw new CommunicationException(
					"missing (key-file) in crypt config file");
		}
		if (folder == null) {
			fileName = CommunicationRootFolder.getFullPath(fileName);
		} else {
			// just use the last bit of file name
			fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
			// With an explicit folder only the name after the last slash is kept, e.g.
			// "keys/k1.key" becomes folder + "/k1.key".
			fileName = folder + "/" + fileName;
		}
		m_aesKey = new AESKey(fileName);
	}

	/**
	 * creates a crypt input stream from given orig
	 * 
	 * @param in
	 *            orignal input stream
	 * @param msgCode
	 *            message code
	 * @return crypt stream
	 * @throws CommunicationException
	 *             problem creating stream
	 */
	public InputStream produceInputStream(InputStream in, String msgCode)
			throws CommunicationException {
		// Unknown types are accepted at load time and only rejected here, when a stream is
		// requested.
		if (m_type.equals(CRYPT_TYPE_NONE)) {
			return in;
		} else if (m_type.equals(CRYPT_TYPE_SIMPLE)) {
			// msgCode is the key source, so reader and writer must pass the same code.
			return new SimpleCryptInputStream(in, msgCode);
		} else if (m_type.equals(CRYPT_TYPE_AES)) {
			return new AESInputStream(in, m_aesKey);
		} else {
			throw new CommunicationException("uknown crypt type (" + m_type
					+ ")");
		}
	}

	/**
	 * creates a crypt output stream from given orig
	 * 
	 * @param out
	 *            orignal output stream
	 * @param msgCode
	 *            message code
	 * @return crypt stream
	 * @throws CommunicationException
	 *             problem creating stream
	 */
	public OutputStream produceOutputStream(OutputStream out, String msgCode)
			throws CommunicationException {
		if (m_type.equals(CRYPT_TYPE_NONE)) {
			return out;
		} else if (m_type.equals(CRYPT_TYPE_SIMPLE)) {
			return new SimpleCryptOutputStream(out, msgCode);
		} else if (m_type.equals(CRYPT_TYPE_AES)) {
			return new AESOutputStream(out, m_aesKey);
		} else {
			throw new CommunicationException("uknown crypt type (" + m_type
					+ ")");
		}
	}

	/**
	 * clear cached data
	 */
	private static synchronized void clearCacheMemory() {
		// Assigns a new map rather than clearing the old one.
		m_instances = new HashMap<String, CryptStreamFactory>();
	}

	/**
	 * clear cached data
	 * 
	 * @throws PssInternalException
	 *             problem clearing data
	 */
	public static synchronized void clearCache() throws PssInternalException {
		clearCacheMemory();
		// Unlike clearCacheMemory, this also calls clearCache on the expiration file.
		m_expirationFile.clearCache();
	}

	/**
	 * returns id of current crypt. check CRYPT_TYPE_NONE, CRYPT_TYPE_SIMPLE and
	 * CRYPT_TYPE_AES
	 * 
	 * @return crypt id
	 * @throws CommunicationException
	 *             problem accessing crypt
	 */
	public String getCryptId() throws CommunicationException {
		if (m_type.equals(CRYPT_TYPE_AES)) {
			// Strips the directory and the last 4 characters, e.g. "keys/k1.key" gives "k1". The
			// name after the last slash must be at least 4 characters long.
			String id = m_configuration.getChildText(KEY_FILE);
			// just shave file prefix and postfix
			id = id.substring(id.lastIndexOf("/") + 1, id.length() - 4);
			return id;
		} else {
			// Any type other than aes, including none, reports "simple".
			return CRYPT_TYPE_SIMPLE;
		}
	}

	/**
	 * returns configuration of current crypt
	 * 
	 * @return xml configuration
	 * @throws CommunicationException
	 *             problem accessing crypt
	 */
	public Element getCryptConfiguration() throws CommunicationException {
		return m_configuration;
	}

	/**
	 * returns the type of current crypt
	 * 
	 * @return crypt type
	 */
	public String getType() {
		return m_type;
	}
}
