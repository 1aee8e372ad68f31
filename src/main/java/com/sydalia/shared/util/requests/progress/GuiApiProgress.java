package com.sydalia.shared.util.requests.progress;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

/**
Basically you extend this abstract class for the actual creation
of the request that runs in a progress bar.

The main method to implement is {@link #performRequest(org.jdom.Element, org.jdom.Element)}, but this class also exposes
several other public methods.
*/

public abstract class GuiApiProgress extends GuiApi
	{
	public GuiApiProgress()
		{
		// Unlike GuiApi, passes false as the wait flag to the request thread.
		m_wait=false;
		}
	@Override
	protected void init() throws Throwable
		{
		super.init();
		// Total of 100; stored in the session before the request thread starts, since doWork calls
		// init before getRequestThread.
		Progress p=new Progress(100,"default progress");
		p.setInitialProgressMode();
		setSessionObject("__progress",p);		
		}
	

	/**
	This sets a new progress object into the session.
	@param progress The progress bar object.
	*/
	public void setProgress(Progress progress) throws PssInternalException
		{
		Progress.logProgress(progress,"setting to session");
		setSessionObject("__progress",progress);
		}
	/**
	This method works together with the {@link #setProgress(Progress)} method, and it gets the current
	values that were set last time on the progress bar.
	@return A progress object.
	*/
	public Progress getProgress() throws PssInternalException
		{
		// The lookup is mandatory; an object of another type under this name throws
		// ClassCastException.
		return (Progress)getSessionObject("__progress");
		}
	/**
	 * Returns the given weight normalized by the current progress.
	 */
	public int getGuiNormalizedWeight(int weight) throws PssInternalException
		{
		return getProgress().getGuiNormalizedWeight(weight);	
		}
	/**
	Checks whether the progress bar of the given gui api can be updated.
	*/
	private static boolean needToUpdate(GuiApi guiApi) throws PssInternalException
		{
		// All update methods below silently do nothing unless this returns true.
		if(!GuiApi.isGuiMode(guiApi))
			return false; // no gui running -> no update
		if(!(guiApi instanceof GuiApiProgress))
			return false; // there is a GUI but GuiAPI hasn't progress bar -> wrong implementation
		if(!(guiApi.getOriginalGuiApi() instanceof GuiApiProgress))
			return false; // wrong implementation - the general GuiAPI is not the progress type
		return true;
		}
	public static void updateProgress(GuiApi guiApi,Progress progress) throws PssInternalException
		{
		if(!needToUpdate(guiApi))
			return;
		// The cast cannot fail: needToUpdate checked the type.
		GuiApiProgress guiApiProgress=(GuiApiProgress)guiApi;
		guiApiProgress.setProgress(progress);
		}	
	public static void updateProgress(GuiApi guiApi,int addToCurrent,String reason) throws PssInternalException
		{
		if(!needToUpdate(guiApi))
			return;		
		GuiApiProgress guiApiProgress=(GuiApiProgress)guiApi;
		// The changed progress is written back through setProgress so subclasses that override it,
		// such as sub components, pass the change on.
		Progress progress=guiApiProgress.getProgress();
		progress.addToCurrent(addToCurrent,reason);
		guiApiProgress.setProgress(progress);
		}
	public static void updateProgress(GuiApi guiApi,int current,int total,String reason) throws PssInternalException
		{
		if(!needToUpdate(guiApi))
			return;
		GuiApiProgress guiApiProgress=(GuiApiProgress)guiApi;
		Progress progress=guiApiProgress.getProgress();
		progress.setStatus(current,total,reason);
		guiApiProgress.setProgress(progress);
		}
	public static void updateProgressCompleted(GuiApi guiApi) throws PssInternalException
		{
		if(!needToUpdate(guiApi))
			return;
		GuiApiProgress guiApiProgress=(GuiApiProgress)guiApi;
		Progress progress=guiApiProgress.getProgress();
		progress.setCompleted();
		guiApiProgress.setProgress(progress);
		}
	public static void updateProgressMessage(GuiApi guiApi,UiMessage uiMessage) throws PssInternalException
		{
		if(!needToUpdate(guiApi))
			return;
		GuiApiProgress guiApiProgress=(GuiApiProgress)guiApi;
		Progress progress=guiApiProgress.getProgress();
		progress.setUiMessage(uiMessage);
		guiApiProgress.setProgress(progress);
		}
	/**
	 * Check if we running in gui and if there is a progress bar to be set/updated
	 * e.g. return the general api is type progress bar.
	 * @param guiApi to check if it is running in GUI progresses
	 * @return Returns if there is a gui interface
	 */
	static public boolean isGuiProgressMode(GuiApi guiApi)
		{
		// Unlike needToUpdate, guiApi itself need not be a GuiApiProgress; only its original api
		// must be.
		if(!GuiApi.isGuiMode(guiApi))
			return false;
		if(!(guiApi.getOriginalGuiApi() instanceof GuiApiProgress))
			return false;
		return true;			
		}
	}
