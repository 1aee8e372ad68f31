package com.sydalia.insight.focalManager.controller;

import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.StringUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * This is an abstract class that represents a single validity check that is 
 * performed on some resource, such as database CPU install parameters or VMS logical name.
 * It can be derived to include any functionality that is requiered.
 *   
 */
public abstract class ValidityCheck 
{
	protected String checkName;
	protected int checkTypeCode;
	/**
	 * Whether to run the check when initializing (running) a new IVP configuration 
	 */
	private boolean m_runIvp;
	protected Map resourceMap = new HashMap();
	protected String checkOutput="";
    /**
     * Starts true, so the first failure logs the fail message and a success logs only after a
     * failure.
     */
    private boolean checkStatus = true;

	/**
	 * The resources of a check, read from a "resources" element of its description.
	 * For more info, see {@link #setSuccessStatus(String resId)} and {@link #setFailStatus(String resId)}
	 */
	class ValidityCheckResources 
	{
		public static final String DEFAULT_ID = "default";
		/**
		 * The resource ID, "default" when not given
		 */
		String id = DEFAULT_ID;
		/**
		 * The message key of the report title
		 */
		String checkTitle;
	
		/**
		 * Will be used when a certain check was failed or assume to be failed  
		 */
		ErrorBlock errorBlock;
		/**
		 * Will be used when certain checks fail or assumed to fail.<BR>
		 * Must refer to a logging Id.
		 */
		String failLogMsgId;
		/**
		 * Will be used when certain checks pass successfully after previously failing.<BR>
		 * Must refer to a logging Id.
		 */
		String successLogMsgId;
	
		/**
		 * Attributes other than id may be null; a null gui-response is passed to the error manager
		 * as is.
		 */
		ValidityCheckResources(Element resElm)
		{
			if (resElm.getAttributeValue("id") != null)
			{
				this.id = resElm.getAttributeValue("id");
			}
			this.checkTitle = resElm.getAttributeValue("report-title");
			this.errorBlock = ErrorManager.getInstance().getErrorBlock(
				resElm.getAttributeValue("gui-response"));
			this.failLogMsgId = resElm.getAttributeValue("fail-log-msg");
			this.successLogMsgId = resElm.getAttributeValue("success-log-msg");
		}
	}
    
    /**
     * Remembers which resource the last failure used, so getFailedErrorBlock can return that
     * resource's block; reset to null on success.
     */
    private String failResId=null;

	private Set dependencies = new HashSet();

    public ValidityCheck() 
	{
        checkName = "undefined";
        // The no-argument constructor has no resources or dependencies, so status changes log
        // nothing and getErrorBlock falls back to block "1200".
        checkTypeCode = 2;
    }
    
    public ValidityCheck(Element ValidityCheckElement) 
	{
        checkName = ValidityCheckElement.getAttributeValue("name");
		m_runIvp = false;
		String runIvp = ValidityCheckElement.getAttributeValue("run-in-ivp");
		if (runIvp != null && runIvp.equalsIgnoreCase("true"))
		{
			m_runIvp = true;
		}

		String checkType = ValidityCheckElement.getAttributeValue("type");
		// Scans checkCodes for the "type" attribute; when nothing matches, the loop ends with the
		// code equal to the array length, which is then reset to the default 2.
		checkTypeCode = 0; 
		while (checkTypeCode < PsiConstants.checkCodes.length &&
		    	   !PsiConstants.checkCodes[checkTypeCode].equals(checkType) ) 
		{	
        	if (checkTypeCode>=PsiConstants.checkCodes.length)
		    	checkTypeCode = 2;
            checkTypeCode++;
        }
		if (checkTypeCode >= PsiConstants.checkCodes.length)
			checkTypeCode = 2;
		// Resources with the same id replace earlier ones, so the last one listed wins.
		for (Iterator it = ValidityCheckElement.getChildren("resources").iterator(); it.hasNext();)
		{
			ValidityCheckResources vcr = new ValidityCheckResources((Element)it.next());
			resourceMap.put(vcr.id, vcr);
		}
		
		// Get dependencies
		Element depElm = ValidityCheckElement.getChild("dependencies");
		if (depElm != null)
		{
			for (Iterator it = depElm.getChildren("check").iterator(); it.hasNext();)
			{
				// Dependency names are class names in this package, used by checkDependencies
				// through reflection.
				dependencies.add(((Element)it.next()).getAttributeValue("name"));
			}
		}
    }
	
	/**
	 * @return Whether to run this check in the IVP phase
	 */
	public boolean isRunIvp()
	{
		return m_runIvp;
	}
	
	/**
	 * @return Whether the dependencies were successfully tested 
	 */
	public boolean checkDependencies()
	{
		// Each dependency is built fresh with its no-argument constructor and run, so its result
		// does not come from the instance held by the manager.
		for (Iterator it = dependencies.iterator(); it.hasNext();)
		{
			String checkClassName = (String)it.next();
			try
			{
				// Prepare the dependent check
				Class checkClass = Class.forName("com.sydalia.insight.focalManager.controller."+checkClassName);
				ValidityCheck currCheck = (ValidityCheck)checkClass.newInstance();
				if (currCheck.isRelevant())
				{
					currCheck.runCheck();
					if (!currCheck.getCheckStatus())
					{
						checkOutput = StringUtils.replaceStringParam(
							ErrorManager.getInstance().getMessage("CHECK_DEPENDENCY_FAILED"), checkClassName )
							+ ErrorConstants.CR;
						return false;
					}
				}
			}
			catch(Exception e)
			{
				// A dependency that cannot be loaded or run does not fail this check; the loop
				// continues and can still return true.
				errorRunningValidityCheck(e);
			}
		}
		return true;
	}

    /**
     * This method, which is implemented in subclasses, runs the current check.
     * It should initialize all necessary objects and use them to check the specific
     * resource of interest (for example Windows registry or UNIX kernel parameters).
     * It must set the appropriate check status (success/fail) at the end.
     * In case the check fails, it must also set an appropriate output message.
     * If an exception occurs within this method, it should use {@link #errorRunningValidityCheck}
     * in order to notify the user of this error (and provide some additional
     * information about it in the output).
     */
    public abstract void runCheck();
    
    
    /**
     * This method returns true if the validity check can be performed. Otherwise, will return false
     * For example, if for some reason we cannot know the relevant resource parameters, or if the check
     * makes no sense for some reason, then the method should return false.
     */
    public abstract boolean isRelevant();
	
	protected synchronized void setSuccessStatus()
	{
		setSuccessStatus(ValidityCheckResources.DEFAULT_ID);
	}
	
	/**
	 * @param resId The ID of the relevant resource in the description file
	 */
	protected synchronized void setSuccessStatus(String resId)
	{
		failResId = null;
		ValidityCheckResources vcr = (ValidityCheckResources)resourceMap.get(resId);
		if (vcr != null) 
		{
			// Logs only on a fail-to-success transition; "-1" turns the log message off.
			if(!checkStatus && 
				vcr.successLogMsgId != null && 
				!vcr.successLogMsgId.equals("-1"))
			{
				PsiLog.logInfo(vcr.successLogMsgId);
			}
		}
		this.checkStatus=true;
		// The success message always replaces the output, whatever failure text came before.
		this.checkOutput = ErrorManager.getInstance().getMessage("SUCCESS_MSG");
	}
	
	protected synchronized void setFailStatus()
	{
		setFailStatus(ValidityCheckResources.DEFAULT_ID);
	}
	
	/**
	 * @param resId The ID of the relevant resource in the description file
	 */
	protected synchronized void setFailStatus(String resId)
	{
		failResId = resId;
		ValidityCheckResources vcr = (ValidityCheckResources)resourceMap.get(resId);
		if (vcr != null)
		{
			// Logs only on a success-to-fail transition, so repeated failures log once.
			if(checkStatus && 
				vcr.failLogMsgId != null && 
				!vcr.failLogMsgId.equals("-1"))
			{
				PsiLog.logWarning(vcr.failLogMsgId);
			}
			
			if (vcr.errorBlock != null) 
			{
				// Output is taken from the error block at this moment, so message parameters must
				// be set on the block before this call.
				this.checkOutput = vcr.errorBlock.formatLogErr();
			}
		}
		this.checkStatus=false;
	}
	
	/**
	 * The subclasses can call this method if they have any exception occurs, so that the 
	 * appropriate error message will get logged, and to give the status as succeeded   
	 * (so as to not disrupt the rest of the checks).
	 * @param e The exception that occurs.
	 */
	protected synchronized void errorRunningValidityCheck (java.lang.Exception e)
	{
		PsiLog.logError("3010154", e);
		this.checkOutput = ErrorManager.getInstance().getMessage("CHECK_ERR_MSG");
		// An exception counts as success so that it does not hold back the components that depend
		// on this check.
		this.checkStatus = true;
	}
	
	/**
	 * @return The title message matching the 'default' resId, when available
	 */
	public String getCheckTitle()
	{
		return getCheckTitle(ValidityCheckResources.DEFAULT_ID);		
	}
	
	/**
	 * @param resId The ID of the relevant resource in the description file
	 */
	public String getCheckTitle(String resId)
	{
		ValidityCheckResources vcr = (ValidityCheckResources)resourceMap.get(resId);
		if (vcr != null)
		{
			return ErrorManager.getInstance().getMessage(vcr.checkTitle);
		}
		return "no title";
	}
	
	/**
	 * @return The error block matching the 'default' resId, when available
	 */
	public ErrorBlock getErrorBlock()
	{
		return getErrorBlock(ValidityCheckResources.DEFAULT_ID);		
	}
	
	/**
	 * @return The error block matching the failed resource ID, when available
	 */
	public ErrorBlock getFailedErrorBlock()
	{
		if (failResId != null)
		{
			return getErrorBlock(failResId);
		}
		else
		{
			return getErrorBlock();
		}
	}

	/**
	 * @param resId The ID of the relevant resource in the description file
	 */
	public ErrorBlock getErrorBlock(String resId)
	{
		ValidityCheckResources vcr = (ValidityCheckResources)resourceMap.get(resId);
		if(vcr != null)
		{
			return vcr.errorBlock;			
		}
		else		// Fallback in case of a coding or configuration file error
		{
			// Unknown resource IDs fall back to block "1200" rather than returning null.
			return ErrorManager.getInstance().getErrorBlock("1200");		
		}
	}

	public synchronized boolean getCheckStatus()
	{
		return checkStatus;
	}
    
    public synchronized int getCheckTypeCode()
	{
        return checkTypeCode;
    }
    
    public synchronized String getCheckOutput()
	{
        return checkOutput;
    }
    
	/**
	 * Can overwrite the status after setFailStatus without logging or changing the output.
	 */
	protected synchronized void setCheckStatus(boolean checkStatus)
	{
		this.checkStatus = checkStatus;
	}
}
