/*
 * Extracts a file on a server through FilesHandler, then deletes the file and its ".rsa" companion
 * from the server's "distribution" folder. Extraction errors go through handleError, where a
 * "locked" error can be ignored or kept out of the GUI's error handling, depending on two
 * constructor flags. A static lock lets only one extraction run at a time. isLockedError is public
 * and static, so other code can use the same test.
 */
package com.sydalia.infra.files.core.actions;

import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FileExtractEventType;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.requests.progress.process.GuiInteractiveWrapper;
import com.sydalia.shared.util.requests.progress.process.GuiInteractiveWrapperStandardLog;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.ui.UiMessage;

public class ExtractOnServer extends GuiInteractiveWrapperStandardLog
{
	/**
	 * Shared by all instances, so extractions from parallel steps in this JVM run one after
	 * another.
	 */
	private static volatile Object m_lock = new Object();
	
	private String m_fileName;
	
	private String m_serverFullName;
	
	private int m_port;
	
	private FileExtractEventType m_eventType;
	
	/**
	 * Both defaults are replaced by the constructor's arguments.
	 */
	private boolean m_showLockedErrorsInGui = true;
	private boolean m_ignoreLockedErrors = false;
	

	public ExtractOnServer(GuiApi guiApi, String fileName, String serverFullName, int port, FileExtractEventType eventType, boolean showLockedErrorsInGui, boolean ignoreLockedErrors)
	{
		super(guiApi, SetupLogger.getLogger());
		
		m_fileName = fileName;
		m_serverFullName = serverFullName;
		m_port = port;
		m_eventType = eventType;
		m_showLockedErrorsInGui = showLockedErrorsInGui;
		m_ignoreLockedErrors = ignoreLockedErrors;
	}

	protected void doUnsafeProcess() throws PssInternalException
	{
		synchronized (m_lock)
		{
			extract();
		}
	}

	private void extract() throws PssInternalException
	{
		SetupLogger.getLogger().fine("starting extract of file (" + m_fileName + ") on server (" + m_serverFullName + ") event (" + m_eventType.toString() + ")");
		
		UiMessage uiMessage = new UiMessage(17610);
		uiMessage.setParameter("server-name", m_serverFullName);
		uiMessage.setParameter("file-name", m_fileName);
		GuiApiProgress.updateProgressMessage(getGuiApi(), uiMessage);

		FilesHandler handler = new FilesHandler(m_serverFullName, m_port);
		
		try
		{
			// The null folder means no target folder is passed, as opposed to the local cache
			// extraction.
			handler.extractFile(m_fileName, true, null, m_eventType);
		}
		catch (PssInternalException e)
		{
			// If handleError returns instead of throwing, the deletes below still run.
			handleError(e);
		}
		
		SetupLogger.getLogger().fine("finished extract of file (" + m_fileName + ") on server (" + m_serverFullName + ")");
		
		// Remove the extracted file and its signature from the distribution folder.
		delete(handler, "distribution" + "/" + m_fileName);
		delete(handler, "distribution" + "/" + m_fileName + ".rsa");

		SetupLogger.getLogger().fine("finished delete of file (" + m_fileName + ") on server (" + m_serverFullName + ")");
	}

	private void handleError(PssInternalException e) throws PssInternalException
	{
		// An expected locked error is logged and the method returns, so extract goes on to the
		// deletes.
		if (m_ignoreLockedErrors && isLockedError(e))
		{
			SetupLogger.trace(e, "expected locked files error is ignored");
			return;
		}
		else
		{
			// A locked error is still thrown, but it is marked so the wrapper skips its usual
			// error handling.
			if (!m_showLockedErrorsInGui && isLockedError(e))
			{
				e.setInternalData(GuiInteractiveWrapper.SKIP_HANDLE_ERRORS, "true");
			}
			
			throw e;
		}
	}

	private void delete(FilesHandler handler, String path) throws PssInternalException
	{
		try
		{
			deleteWorker(handler, path);
		}
		catch (Exception e)
		{
			// A locked error gets one retry after a one-second wait. If the retry fails, that
			// exception propagates. Any other error becomes a plain InfraException.
			if (!isLockedError(e))
			{
				throw new InfraException(null, "failed deleting file");
			}
			else
			{
				EnhancedTime.sleep(1000);
				deleteWorker(handler, path);
			}
		}
	}

	private void deleteWorker(FilesHandler handler, String path) throws PssInternalException
	{
		handler.deleteFile(path);
	}

	protected void handleSkipIgnore(PssInternalException e)
	{
		SetupLogger.trace("skipped extract of file(" + m_fileName + ") on server(" + m_serverFullName + ")");
	}
	
	public static boolean isLockedError(Throwable e) throws PssInternalException
	{
		// Both conditions are required: the error code must be 11701, 11705 or 11699, and the
		// lowercased message stack must contain "cannot delete old" or "permission denied". For
		// example, code 11705 with "Permission Denied" is locked, but code 11705 with another text
		// is not.
		if (PssInternalException.getError(e).getCode() == 11701 ||
				PssInternalException.getError(e).getCode() == 11705  ||
				PssInternalException.getError(e).getCode() == 11699)
		{
			String stack = PssInternalException.getMessageStackTrace(e, true);
			stack = EnhancedString.lower(stack);

			if (stack.contains("cannot delete old"))
			{
				return true;
			}
			else if (stack.contains("permission denied"))
			{
				return true;
			}
		}

		return false;
	}
}
