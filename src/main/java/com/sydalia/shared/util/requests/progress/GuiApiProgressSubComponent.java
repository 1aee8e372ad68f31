/*
 * Lets a nested step report progress into its parent's progress bar: the step's own progress out
 * of 100 is merged with the parent's progress by a weight through ProgressesJoin, and the joined
 * value is written back through the parent. User questions and aborts are forwarded to the parent
 * api. Outside GUI mode, or when the parent has no progress bar, setProgress does nothing and
 * getProgress returns null.
 */
package com.sydalia.shared.util.requests.progress;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.user.UserResponse;
import com.sydalia.shared.util.requests.progress.user.notify.NotifyRequest;

import org.jdom.Element;

public class GuiApiProgressSubComponent extends GuiApiProgress	
	{
	private GuiApi m_originGuiApi;
	private GuiApi m_mainGuiApi;
	private GuiApiProgress m_mainGuiApiProgress=null;
	private Progress m_subProgress=null;
	
	private ProgressesJoin m_joinedProgress;

	public GuiApiProgressSubComponent(GuiApi mainRequest,int subComponentWeight,String description) throws PssInternalException
		{
		m_mainGuiApi=mainRequest;
		if(mainRequest!=null)
			m_pr=mainRequest.m_pr;
		if(!GuiApi.isGuiMode(mainRequest))
			{
			// not in gui mode, e.g. when mainRequest is null
			m_subProgress=null;
			return;
			}
		// Keeping the outermost api means sub-components nested several levels deep still count as
		// GUI mode for isGuiMode and needToUpdate.
		m_originGuiApi=mainRequest.getOriginalGuiApi();
		if(m_mainGuiApi instanceof GuiApiProgress)
			{
			m_mainGuiApiProgress=(GuiApiProgress)m_mainGuiApi;
			m_subProgress=new Progress(100,"progress ["+description+"] sub of ["+m_mainGuiApiProgress.getProgress().getName()+"]");
			m_subProgress.setInitialProgressMode();
			m_joinedProgress=new ProgressesJoin(m_mainGuiApiProgress.getProgress(),m_subProgress,subComponentWeight);
			}
		}
	@Override
	public void performRequest(Element request,Element response) throws Throwable
	    {
	    throw new InfraException(null,"wrong usage - this should not be invoked");
	    }
	@Override
	public Progress getProgress() throws PssInternalException
	    {
		return m_subProgress;
	    }

	@Override
	public void setProgress(Progress progress) throws PssInternalException
	    {
		if(m_mainGuiApiProgress==null)
			return;
		// The merged value is set on the parent, which for a nested parent repeats this merge up
		// the chain.
		m_subProgress=progress;
		m_joinedProgress.update(progress);
		m_mainGuiApiProgress.setProgress(m_joinedProgress.getJoinedProgress());
		// The message is passed up separately.
		if(progress!=null && progress.isMessageSet())
			updateProgressMessage(m_mainGuiApiProgress, progress.getUiMessage());
	    }
	@Override
	public synchronized UserResponse signalUserAction(NotifyRequest request,Throwable errorToLog) throws PssInternalException
		{
		return m_mainGuiApi.signalUserAction(request, errorToLog);
		}
	@Override
	public void signalProcessAbort(Throwable e)
	    {
		m_mainGuiApi.signalProcessAbort(e);	    
	    }
	@Override
	public GuiApi getOriginalGuiApi()
		{
		return m_originGuiApi;
		}
	@Override
	public Element getRequest()
		{
		if(m_mainGuiApiProgress==null)
			return null;
		return m_mainGuiApi.getRequest();
		}
	@Override
	public int getGuiNormalizedWeight(int weight) throws PssInternalException
	    {
	    if(m_mainGuiApiProgress==null)
	    	return 0;
	    // The weight is first scaled to this step's share of the parent, then normalized by the
	    // parent.
	    int relativeWeight=m_joinedProgress.getParentWeight(weight);
	    return m_mainGuiApiProgress.getGuiNormalizedWeight(relativeWeight);
	    }
	}
