/*
 * Loads configuration entries from XML files into an in-memory sorted map. The constructor runs
 * the subclass hooks in a fixed order: the folder name first, since the folder path is built from
 * it, then the file-name suffix, then the load. Each matching file in that folder goes to the
 * subclass's loadCacheFromXml, which stores entries through addToCache. Lookups then go through
 * the getters and the entry iterator. The hooks run before any subclass field initializers, so
 * they must set values through the setters.
 */
package com.sydalia.api.retriever;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.io.File;
import java.io.FileFilter;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public abstract class ARetrieverConfigCache {

	protected static final String PRODUCT_ID_ATTRIBUTE = "product";
	
	private String m_cacheXmlFolderName;
	private File m_cacheFolder;
	protected String m_fileNameFilterString;
	private RetrieverConfigFileFilter m_configFileFilter;
	/**
	 * A TreeMap orders entries by the keys' compareTo, so keys must be comparable with each other.
	 * A duplicate key replaces the earlier value, and a null key makes put throw.
	 */
	private Map<IRetrieverConfigCacheKey, Object> m_cache;
	private boolean isCacheLoaded = false;
	
	protected ARetrieverConfigCache() throws FocalPointException {
		initConfigXmlFolderName();
		m_cacheFolder = new File(this.getCacheXmlFolderFullPath());
		
		// Fails construction when the path is missing or is a plain file, so no cache object
		// exists without a readable folder.
		if(!m_cacheFolder.isDirectory()) {
			Logger.severe("9020601", new Object[]{m_cacheXmlFolderName}, null);
			throw new FocalPointException(9020601);
		}
		
		initFileNameFilterString();
		m_configFileFilter = new RetrieverConfigFileFilter();
		m_cache = new TreeMap<IRetrieverConfigCacheKey, Object>();
		loadCacheFromXmlFolder();
	}
	
	protected abstract void initConfigXmlFolderName();
	
	protected abstract void initFileNameFilterString();
	
	protected String getCacheXmlFolderFullPath() {
		return RetrieverConfig.RETRIEVER_CONFIG_DIR + File.separator + m_cacheXmlFolderName;
	}
	
	protected File[] getConfigFilesFromConfigFolder() {
		return m_cacheFolder.listFiles(m_configFileFilter);
	}
	
	/**
	 * The flag and synchronized together mean that concurrent or repeated calls load only once. If
	 * listing fails, or a file load throws, the flag stays false and a later call tries again.
	 */
	protected synchronized void loadCacheFromXmlFolder() throws FocalPointException {
		
		if(isCacheLoaded) {
			return;
		}
		
		File[] configFiles = getConfigFilesFromConfigFolder();
		
		if(configFiles == null) {
			Logger.severe("9020609", new Object[]{m_cacheXmlFolderName}, null);
			return;
		}
		
		for(int i = 0; i < configFiles.length; i++)
		{
			loadCacheFromXml(configFiles[i]);
		}
		
		isCacheLoaded = true;
	}
	
	protected abstract void loadCacheFromXml(File configFile) throws FocalPointException;

	
	protected void addToCache(IRetrieverConfigCacheKey key, Object value) {
		
		m_cache.put(key, value);
	}
	
	protected Object getCachedValue(IRetrieverConfigCacheKey key) {
		
		return m_cache.get(key);
	}
	
	protected boolean isValueInTheCache(IRetrieverConfigCacheKey key) {
		return m_cache.containsKey(key);
	}
	
	protected Iterator<?> getCacheEntriesIterator() {
		return m_cache.entrySet().iterator();
	}
	
	protected String getCacheXmlFolderName() {
		return m_cacheXmlFolderName;
	}
	
	protected void setCacheXmlFolderName(String xmlFolderName) {
		m_cacheXmlFolderName = xmlFolderName;
	}

	protected String getFileNameFilterString() {
		return m_fileNameFilterString;
	}
	
	protected void setFileNameFilterString(String filenameFilterString) {
		m_fileNameFilterString = filenameFilterString;
	}
	
	private class RetrieverConfigFileFilter implements FileFilter {

		public RetrieverConfigFileFilter() {
			super();
		}

		/**
		 * Only regular files whose name ends with the suffix are accepted. With ".xml", a file
		 * "a.xml" passes and a directory "x.xml" does not.
		 */
		public boolean accept(File file) {
			if(!file.isFile()) {
				return false;
			}

			String filename = file.getName();
			return filename.endsWith(m_fileNameFilterString);
		}

	}
	
	protected File getCacheFolder() {
		return m_cacheFolder;
	}

	protected void setCacheFolder(File folder) {
		m_cacheFolder = folder;
	}

}
