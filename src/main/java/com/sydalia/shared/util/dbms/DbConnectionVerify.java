/*
 * Verifies a database connection by running a check query that each subclass supplies, inside a
 * GUI-interactive process with standard logging. doUnsafeProcess first posts a progress message
 * carrying the connection description, then runs the query. Any PssInternalException from the
 * query is rethrown as a RetrieverException with the connection name and the original message as
 * parameters. The constructor calls setIncludeIgnore(false), and handleSkipIgnore does nothing.
 */
package com.sydalia.shared.util.dbms;

import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.requests.progress.process.GuiInteractiveWrapperStandardLog;
import com.sydalia.shared.util.ui.UiMessage;

public abstract class DbConnectionVerify extends GuiInteractiveWrapperStandardLog
{
	protected abstract void runCheckQuery() throws PssInternalException;
	protected abstract String getConnectionDescription();
	
	public DbConnectionVerify(GuiApi i_guiApi, Logger i_logger)
	{
		super(i_guiApi, i_logger);
		setIncludeIgnore(false);
	}

	protected void doUnsafeProcess() throws PssInternalException
	{
		UiMessage message = new UiMessage(17621);
		message.setParameter("name", getConnectionDescription());
		GuiApiProgress.updateProgressMessage(getGuiApi(), message);

		try
		{
			runCheckQuery();
		}
		catch(PssInternalException exception)
		{
			// The original exception is kept as the cause. The error number and the two parameters
			// let the UI message show both the connection name and the underlying message text.
			RetrieverException thrown = new RetrieverException("open connection for DBMS " + getConnectionDescription() + " failed", exception);
			thrown.setErrorNumber(17620);
			thrown.setParameter("name", getConnectionDescription());
			thrown.setParameter("internal", exception.getMessage());

			throw thrown;
		}
			
	}

	protected void handleSkipIgnore( PssInternalException i_exception ) throws PssInternalException 
	{
	}
}
