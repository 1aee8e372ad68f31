/*
 * Runs a setup from an XML request and writes the resulting action items into the response.
 * handleSetup reports progress to an optional GuiApi on a 1,000,000 scale and parses the request
 * into Parameters. It runs SetupProcess with an optional user ID. It then adds the action items to
 * the response through EntryActionItems and also as their own XML. doWork calls it with no GuiApi.
 */
package com.sydalia.infra.setup.requests;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.infra.setup.core.EntryActionItems;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.requests.progress.GuiApiProgressSubComponent;
import com.sydalia.shared.util.requests.progress.Progress;

import java.io.InputStream;

import org.jdom.Element;

public class RequestSetup implements InterfaceRequestXml
{
	public static final String REQUEST_TYPE = "simple-setup";

	/*
	 * we define an overall one million progress.
	 * We then break this to two sections: one for collection and other for setup.
	 */
	private static final int PROGRESS_COLLECTION = 100000;
	/**
	 * Together with PROGRESS_COLLECTION this makes the 1,000,000 total: 100,000 for collection
	 * plus 900,000 for setup.
	 */
	private static final int PROGRESS_SETUP = 900000;

	@Override
	public void doWork(Element request, Element response) throws Throwable
	{
		handleSetup(null, request, response);
	}

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}

	public static void handleSetup(GuiApi guiApi, Element request, Element response) throws PssInternalException
	{
		// Marks the current thread as a main thread before any setup work runs.
		MainThread.setMainThread(true);
		
		GuiApiProgress.updateProgress(guiApi, new Progress(PROGRESS_SETUP + PROGRESS_COLLECTION, "setup and collection"));
		
		GuiApiProgressSubComponent subComponent = new GuiApiProgressSubComponent(guiApi, PROGRESS_COLLECTION, "collection");
		
		Parameters setupParameters = ParametersXml.produce(request);		
		
		subComponent = new GuiApiProgressSubComponent(guiApi, PROGRESS_SETUP, "setup");
		
		// the logged in user ID, when given, is passed on to the setup process
		String userIdString =  request.getChildText("login-user-id");
		Integer userId = null;
		if (userIdString != null)
		{
			// new Integer throws NumberFormatException for text that is not a decimal integer, so
			// "42" gives 42 but "abc" fails the whole request.
			userId = new Integer(userIdString);
		}

		SetupProcess process = SetupProcess.produceAndRun(setupParameters, subComponent, userId, false);
		ActionItems items = process.getActionItems();
		
		EntryActionItems.addActionItemsForGuiInResponse(items, response);
		
		// Items are saved to the session only when a GuiApi is given, so calls through doWork skip
		// this step.
		if (guiApi != null)
		{
			items.saveToSession(guiApi);
		}
		
		response.addContent(items.toXml(null));

		// Completion is reported only after the response has been fully built.
		GuiApiProgress.updateProgressCompleted(guiApi);
	}
}
