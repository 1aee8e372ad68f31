package com.sydalia.db.loader;

import com.sydalia.db.loader.conf.LoaderConfiguration;
import com.sydalia.db.shared.FpRequestHandler;
import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.db.shared.XMLErrorElement;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Notification from PW about files that have been loaded to the central DB.
 * Set the status for all files to the prepared files manager and remove 
 * those that have processed with no errors
 *
 */
public class FilesLoadedRequestHandler extends FpRequestHandler 
{
	private static final String OK				= "OK";
	private static final String FAIL			= "FAIL";
	private static final String FILES			= "files";			
	private static final String LOAD_STATUS		= "load-status";	
	private static final String LOADED_TIME		= "loaded-time";	
	private static final String PRODUCT_STATUS	= "product-status";	
	private static final String LOADED_FILES	= "loaded-files";	
	private Document inpXML = null;
	
	private Element inpRootEl = null;
	
	protected String instanceName = null;

	protected String server = null;
	
	private PreparedFilesManager fileManager = null;
	

	public FilesLoadedRequestHandler()
	{
		// The response is built as a whole document and written in one step rather than streamed.
		useStream = false;
	}
	
	/**
	 * Get the loaded files info and update it in the prepared file manager.
	 */
	public XMLErrorElement executeLogic(Document inpDoc, OutputStream xmlOutputStream)
	{
		try
		{
			inpXML = inpDoc;
			Document response = handleLoadedFiles();
			outputXMLResponse(response, xmlOutputStream);
		}
		catch(Throwable t)
		{
			log.severe("5500006", null, null, t);
			return new XMLErrorElement(LoaderConstants.LOAD_INTERNAL_ERROR_CODE, t);
		}
		return null;
	}
	
	/*
	 * @see com.sydalia.db.shared.FpRequestHandler#getResponseRootTag()
	 */
	public String getResponseRootTag()
	{
		return LOADED_FILES;
	}

	
	/**
	 * Handle load of files that were loaded by PW 
	 */
	public Document handleLoadedFiles()
	{
		try
		{
			parseRequest();
			// The request must hold a files element; a missing one raises a NullPointerException,
			// which is caught below and turned into an error document.
			List files = inpRootEl.getChild(FILES).getChildren("file");
			Iterator i = files.iterator();
			while(i.hasNext())
			{
				Element file = (Element)i.next();
				String name = XMLUtils.getAttribute(file, "name", false, true);
				String loadStatus = XMLUtils.getAttribute(file, LOAD_STATUS, false, true);
				// Each file element is reused in the reply: the load details are stripped and
				// replaced by the product status computed for that file.
				file.removeAttribute(LOAD_STATUS);
				file.removeAttribute("error");
				file.removeAttribute(LOADED_TIME);
				file.setAttribute(PRODUCT_STATUS, proceesFile(name, loadStatus));
			}
			return inpXML;
		}
		catch(Throwable t)
		{
			log.severe("5500006", null, null, t);
			Element errorEl = new XMLErrorElement(LoaderConstants.LOAD_INTERNAL_ERROR_CODE, t).toElement(getErrorCodeOffset());
			return new Document(new Element(LOADED_FILES).addContent(errorEl));
		}
	}

	
	/**
	 * Process one file according to the file manager priority 
	 * @param name, file name to process
	 * @param loadStatus file status that was loaded by PW 
	 * @return New status after file processing
	 */
	private String proceesFile(String name, String loadStatus)
	{
		try
		{
			// A null load status throws here, and the catch-all below reports that file as FAIL.
			if(loadStatus.equals(OK))
			{
				// A file loaded without error is deleted, and OK tells the sender to drop it from
				// its list.
				fileManager.deleteFile(name);
				return OK;
			}
			else
			{
				PreparedFile file = new PreparedFile(name, fileManager, log);
				boolean canRetry = fileManager.handleFailureRetries(file);
				// When no retries remain, the file is reported as OK so that it stops being
				// offered for load.
				if(!canRetry)
				{
					return OK;
				}
				else
				{
					// A file that may still be retried gets its crash retry count reset, and FAIL
					// keeps it pending.
					file.resetCrashRetries();
					return FAIL;
				}
			}
		} 
		catch (FileNotFoundException fe)
		{
			// A prepared file that no longer exists is reported as OK so the notification about it
			// is dropped.
			if(isLogFine)
			{
				log.fine("Prepared file " + name + " doen't exist. Should be removed from PW notification.");
			}
			return OK;
		}
		catch (Throwable t)
		{
			log.severe("5500004", null, new Object[]{name}, t);
			return FAIL;
		}
	}


	/**
	 * Parse the request. Get the instance i3 ID and conver to instance name.
	 * Get server name. Create appropriate log.
	 * 
	 * @throws Exception	If operation fails for any reason.
	 */
	private void parseRequest() throws Exception
	{
		inpRootEl = inpXML.getRootElement();
		String instanceId = XMLUtils.getAttribute(inpRootEl, "instance", false, true);
		instanceName = getInstanceById(instanceId);
		server = XMLUtils.getAttribute(inpRootEl, "server", false, true);
		// The per-instance logger replaces the default one only after the server and instance are
		// known; until then getLogger falls back to the main logger.
		log = LoaderConstants.instanceLoadLogger(productCode , server, instanceName);
		isLogFine = log.isLoggerLevelEnabled(Level.FINE);
		LoaderConfiguration config = LoaderConfiguration.getConfiguration(productCode, productFolder);
		fileManager = new PreparedFilesManager(server, instanceName, config, log);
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
	 * Translate useCase ('i3 id') to instance name.
	 * @param instanceId Id of instance (aka tech model or i3 id)
	 * @return	Name of instance with given ID 
	 */
	protected String getInstanceById(String instanceId)
	{
		return GlobalParamsMgr.getParamsByI3Id(instanceId).instance();
	}
	
}
