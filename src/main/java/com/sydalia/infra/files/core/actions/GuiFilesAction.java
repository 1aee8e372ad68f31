/*
 * Hands a list of file actions to the GUI in rounds and gathers what the GUI reports as handled.
 * The constructor builds an empty actions list of the given class and registers it with
 * TransferredFiles. handleAll then keeps invoking the wrapped process. Each round moves the
 * handled files into m_results and works out the first unhandled file. That file either raises an
 * error the user can skip, or it ends the loop once it is dropped.
 */
package com.sydalia.infra.files.core.actions;

import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.process.GuiInteractiveWrapperStandardLog;
import com.sydalia.shared.util.requests.progress.user.UserResponse;
import com.sydalia.shared.util.requests.progress.user.notify.NotifyRequestFiles;
import com.sydalia.shared.util.requests.progress.user.notify.actions.files.ActionFile;
import com.sydalia.shared.util.requests.progress.user.notify.actions.files.ActionsFiles;
import com.sydalia.shared.util.ui.UiMessage;

public abstract class GuiFilesAction extends GuiInteractiveWrapperStandardLog
{
	private Class<? extends ActionsFiles> m_actionsClass;
	
	private int m_errorResource;
	
	private String m_actionDescription;

	private GuiApi m_guiApi;
	
	private ActionsFiles m_filesActions;
	
	private ActionsFiles m_results;
	
	/**
	 * The file right after the last one the GUI handled, or null when none is left over.
	 * handleSkipIgnore reads it.
	 */
	private ActionFile m_problematicFile;

	public GuiFilesAction(GuiApi guiApi, TransferredFiles transferredFiles, Class<? extends ActionsFiles> filesActionsClass, int errorResource, String actionDescription, boolean withProgress) throws PssInternalException
	{
		super(guiApi, SetupLogger.getLogger());
		
		setIncludeIgnore(false);
		
		m_guiApi = guiApi;
		m_actionsClass = filesActionsClass;
		m_errorResource = errorResource;
		m_actionDescription = actionDescription;
		
		// Creates an instance reflectively, so filesActionsClass needs a public no-argument
		// constructor. Any failure becomes an InfraException.
		m_filesActions = createActionsInstance();

		// The list is registered before any request, so TransferredFiles can fill m_filesActions.
		transferredFiles.addFilesActions(m_filesActions, withProgress, m_guiApi);
	}

	private ActionsFiles createActionsInstance() throws PssInternalException
	{
		try
		{
			return m_actionsClass.newInstance();
		}
		catch (Throwable e)
		{
			throw new InfraException(e, "cannot create files actions class");
		}
	}

	/**
	 * Must be called before the process runs, because doUnsafeProcess adds to m_results.
	 */
	public void handleAll() throws PssInternalException
	{
		m_results = createActionsInstance();
		
		while (true)
		{
			invoke();
			
			// When the round finishes, any actions still pending are added to the results.
			if (isCompleted())
			{
				m_results.addFiles(m_filesActions);
				break;
			}
			else
			{
				// Otherwise the failing file is dropped, and the next round asks again for the
				// files after it.
				m_filesActions.removeFileByName(m_problematicFile.getFileName());
			}
		}
	}
	
	public ActionsFiles getResults()
	{
		return m_results;
	}

	protected void doUnsafeProcess() throws PssInternalException
	{
		// Cleared first so that an error thrown before the GUI replies is rethrown by
		// handleSkipIgnore rather than treated as a skipped file.
		m_problematicFile = null;
		
		NotifyRequestFiles request = new NotifyRequestFiles(m_filesActions);

		SetupLogger.trace(getClass().getSimpleName() + " requesting:\n" + m_filesActions);
		
		UserResponse response = m_guiApi.signalUserAction(request, null);

		ActionsFiles handledFiles = createActionsInstance().getFromResponse(response);
		
		SetupLogger.trace(getClass().getSimpleName() + " received:\n" + handledFiles);
		
		m_results.addFiles(handledFiles);

		// For example, if actions A, B and C are sent and the GUI returns A and B, then C is the
		// problem file. If all three come back, the value is null.
		m_problematicFile = m_filesActions.getFileAfter(handledFiles.getLastFile());
		
		m_filesActions.removeFiles(handledFiles);
		
		if (m_problematicFile == null)
		{
			return;
		}
		else
		{
			UiMessage myError = handledFiles.getResult();
			
			// A code of 0 means the GUI gave no specific error, so the class's own error resource
			// is used.
			if (myError.getCode() == 0)
			{
				myError = new UiMessage(m_errorResource);
			}
			
			myError.setParameter("file", m_problematicFile.getFileName());
			
			InfraException setupException = new InfraException(myError);
			setupException.setLogData("1002204", new Object[] {m_problematicFile.getFileName()});
			
			throw setupException;
		}
	}

	protected void handleSkipIgnore(PssInternalException e) throws PssInternalException
	{
		// Without a problem file there is nothing to skip, so the original error propagates.
		if (m_problematicFile == null)
		{
			throw e;
		}
		
		SetupLogger.trace("skipped file (" + m_problematicFile.getFileName() + ") " + m_actionDescription);
	}
}
