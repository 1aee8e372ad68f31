package com.sydalia.db.loader;

import com.sydalia.db.loader.conf.LoaderConfiguration;
import com.sydalia.db.shared.FpRequestHandler;
import com.sydalia.db.shared.XMLErrorElement;
import com.sydalia.shared.loader.LoaderException;
import com.sydalia.shared.loader.productDirectLoad.ProductDirectLoader;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;

public class LoadRequestHandler extends FpRequestHandler
{
	/**
	 * Context of the incoming load request
	 */
	protected LoadRequestContext m_requestContext = null;
	
	/**
	 * Stream to output response. Based on HTTP/n servlet output.
	 */
	protected OutputStream m_outStream = null;

	/**
	 * Incoming request XML
	 */
	protected Document m_inpXML = null;
	
	/**
	 * Prepared files manager for the loader
	 */
	protected PreparedFilesManager m_fileMgr = null;
	
	/**
	 * Configuration for the loader based on the loader configuration
	 * in the corresponding product folder.
	 */
	protected LoaderConfiguration m_config = null;
	
	/**
	 * Direct loader to the central database. 
	 */
	protected ProductDirectLoader m_productLoader = null;
	
	/**
	 * Success status of the current load process.
	 */
	protected boolean m_succeed = true;
	
	/**
	 * Exception that happened during load, if any.
	 */
	protected Exception m_lastException = null;


	/*
	 * @see com.sydalia.db.shared.FpRequestHandler#executeLogic(org.jdom.Document, java.io.OutputStream)
	 */
	public XMLErrorElement executeLogic(Document inpDoc, OutputStream xmlOutputStream)
	{
		m_inpXML = inpDoc;
		m_outStream = xmlOutputStream;
		handleLoad();
		return null;
	}
	
	/**
	 * Perform load for the current instance. 
	 */
	public void handleLoad()
	{
		try
		{
			// Check validity of all conditions and get latest available files.
			List filesReadyForLoad = initLoad();
			// A null list means initLoad has already reported the outcome, either with a retry
			// response or an error, so nothing is loaded here.
			if(filesReadyForLoad == null)
			{
				return;
			}
			// Perform actual load
			performLoad(filesReadyForLoad);
		}
		finally
		{
			// Always sends the final status; this relies on m_productLoader having been created on
			// every path, or the NullPointerException is only logged.
			loadCompleted();
		}
	}
	
	/**
	 * Initialize the environment and return a list of files to be loaded.
	 * If no files are ready, a retry response is sent and null is returned.
	 *  
	 * @return List of latest files ready for load.
	 */
	private List<Object[]> initLoad()
	{
		List<Object[]> filesReadyForLoad = null;
		try
		{
			// init may already have built the context; it is created here only when that step did
			// not run.
			if(m_requestContext == null)
			{
				m_requestContext = initLoadRequestContext();
			}
			
			if(m_requestContext.server() != null)
			{
				log = LoaderConstants.instanceLoadLogger(productCode, m_requestContext.server(), m_requestContext.instanceName());
			}
			else if (productCode.equals("ST"))
			{
				log = LoaderConstants.StorageLoadLogger();
			}
			else
			{
				log = LoaderConstants.mainLogger(productCode);
			}
			isLogFine = log.isLoggerLevelEnabled(Level.FINE);
			// First check that all load conditions are fine.
			checkLoadConditions();
			m_requestContext.encoding(getFileEncoding());
			if(isLogFine)
			{
				log.fine("Starting load process.");
			}
			
			m_config = LoaderConfiguration.getConfiguration(productCode, productFolder);
			if(m_config == null)
			{
				// terminate the load process immediately, we can't load w/o the config
				throw new Exception("Failed to load loader configuration");
			}
			m_fileMgr	= new PreparedFilesManager(m_requestContext.server(), m_requestContext.instanceName(), m_config, log);
			filesReadyForLoad = m_fileMgr.getAvailableFilesList(messageCode);
			// Nothing to load right now, ask for a retry.
			if(filesReadyForLoad.size() == 0)
			{
				sendLoadRetryResponse(m_config);
				return null;
			}

			// Initiate the PD load process.
			m_productLoader	= new ProductDirectLoader();
			m_productLoader.startLoadProcess("pw", m_requestContext.getJobGroup());
			// Loading continues past failures of individual files, and a retry time of 0 means no
			// retry is requested after a real load.
			m_productLoader.setContinueOnError(true);
			m_productLoader.setRetryTime(0);
			return filesReadyForLoad;
		}
		catch(Throwable t)
		{
			log.severe("5500001", null, null, t);
			endLoadProcessWithError(log.getMSGTranslation("5500001", null, null));
			return null;
		}
	}


	/**
	 * Perform all activity related to load process for each prepared file per object.
	 * Any abnormal conditions related to load of specific file SHOULD be handled inside
	 * the file itself (PreparedFile.load(...)) by the logic inside the PreparedFile object.
	 * 
	 * @param filesReadyForLoad All files that may be loaded
	 */
	private void performLoad(List<Object[]> filesReadyForLoad)
	{
		try
		{
			boolean allFilesLoaded = true;
			int fileCnt = 0;
			Iterator i = filesReadyForLoad.iterator();
			while(i.hasNext())
			{
				Object[] typeFiles = (Object[])i.next();
				String type = (String)typeFiles[0];
				List<PreparedFile> files = (List<PreparedFile>)typeFiles[1];
				if(isLogFine)
				{
					log.fine("Loading files for type " + type + ", number of files " + files.size());
				}
				Iterator<PreparedFile> f = files.iterator();
				while(f.hasNext())
				{
					PreparedFile file = f.next();
					if(isLogFine)
					{
						log.finer("Loading file " + file.name());
					}
					
					if(m_requestContext.containsKey("timestamp-string"))
					{
						// The previous file's timestamp is removed before storing this one, so
						// each file sees only its own value.
						m_requestContext.remove("timestamp-string");
					}
					// Only the first 19 characters of the timestamp are kept; a shorter string
					// throws StringIndexOutOfBoundsException, which fails the whole load.
					m_requestContext.put("timestamp-string", file.getFileTimestampString().substring(0,19));
					
					boolean loadResult = file.load(m_productLoader, m_requestContext);
					if(loadResult)
					{
						// Only successfully loaded files are deleted, so failed ones remain
						// available for the next request.
						m_fileMgr.deleteFile(file.name());
					}
					allFilesLoaded = loadResult && allFilesLoaded;
					// Flushing after each file pushes any partial output to the client while the
					// load goes on.
					m_outStream.flush();
					fileCnt++;
				}
			}
			// An empty file list counts as success; a single failed file ends the process with an
			// error even though the other files were loaded.
			if(allFilesLoaded || fileCnt == 0)
			{
				m_productLoader.endLoadProcess();
			}
			else
			{
				endLoadProcessWithError(log.getMSGTranslation("5500003", null, null));
			}
			if(isLogFine)
			{
				log.fine("Load Completed.");
			}
		}
		catch(Throwable t)
		{
			log.severe("5500003", null, null, t);
			// Notify PW of the Internal error.
			endLoadProcessWithError(log.getMSGTranslation("5500003", null, null));
			if (t instanceof Exception) {
				m_lastException = (Exception)t;
			} else {
				m_lastException = new Exception(t.getMessage());
			}
		}
	}

	private void endLoadProcessWithError(String description)
	{
		
		try
		{
			m_succeed = false;
			// Errors raised before the loader existed still need a started process to be ended, so
			// one is started here.
			if(m_productLoader == null)
			{
				m_productLoader = new ProductDirectLoader();
				m_productLoader.startLoadProcess("pw", m_requestContext.getJobGroup());
			}
			m_productLoader.endLoadProcessWithError(new LoaderException(description));
		}
		catch(Throwable t)
		{
			log.severe("5500002", null, null, t);
		}
	}

	
	/**
	 * Notify PW that loader is not ready for load at the moment.
	 * @param config Loader configuration supplying the retry interval.
	 */
	private void sendLoadRetryResponse(LoaderConfiguration config)
	{
		try
		{
			if(isLogFine)
			{
				log.fine("Prepared files are not ready, ask for retry request.");
			}
			m_productLoader	= new ProductDirectLoader();
			m_productLoader.startLoadProcess("pw", m_requestContext.getJobGroup());
			m_productLoader.setRetryTime(config.retryLoadAfter());
			m_productLoader.endLoadProcess();
		}
		catch(Throwable t)
		{
			log.severe("5500002", null, null, t);
			endLoadProcessWithError(log.getMSGTranslation("5500002", null, null));
		}
	}


	/**
	 * Supply a hook for implementer to do any product specific check in the loader. 
	 * 
	 * @throws Exception On failure to verify specific conditions within the implementing class.
	 */
	protected void checkLoadConditions() throws Exception
	{
		// do nothing in generic class 
		
	}

	/*
	 * @see com.sydalia.db.shared.FpRequestHandler#init(org.jdom.Document)
	 */
	protected void init(Document inpDoc)
	{
		super.init(inpDoc);
		m_inpXML = inpDoc;
		m_requestContext = initLoadRequestContext();
		// Requests carrying the same instance id are serialized under the PW load sync type.
		synchronizeThreads = true;
		syncType = "PW load";
		syncThreadId = m_requestContext.instanceId();
	}
	
	protected LoadRequestContext initLoadRequestContext()
	{
		return new LoadRequestContext(productCode, m_inpXML);
	}
	
	/*
	 * @see com.sydalia.db.shared.FpRequestHandler#getLogger()
	 */
	public Logger getLogger()
	{
		if(log == null)
		{
			return LoaderConstants.mainLogger(productCode);
		}
		return log;
	}
	
	/**
	 * Send the final load status to PW.
	 */
	protected void loadCompleted()
	{
		try
		{
			m_productLoader.sendResponseToPW(serverData, m_succeed, m_lastException);
		}
		catch (Exception e)
		{
			// Logged at config level only, because by this point the status can no longer be sent
			// to the caller.
			log.config("5500002", null, null, e);
		}
	}

	protected String getFileEncoding()
	{
		return "UTF-8";
	}

}
