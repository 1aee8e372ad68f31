/*
 * Asks the collector listener for an instance status and turns its text reply into a
 * FormattedTextResult. check(Object) appends instanceName and agent arguments to the configured
 * command, and check() sends it through Communication and hands the reply to processResult. A
 * +SUCCESS prefix maps to OK, a +FAIL prefix to a failure carrying the rest of the reply, and
 * anything else to an error message. The last processed result is kept for getResult.
 */
package com.sydalia.ifweb.ivp.function;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.end2end.shared.E2EConstants;
import com.sydalia.ifweb.Shared.Communication;
import com.sydalia.ifweb.ivp.AbstractResult;
import com.sydalia.ifweb.ivp.FormattedTextResult;
import com.sydalia.ifweb.ivp.Function;

public class CheckNewCollector implements Function{
	private String cmd;
	private String agent;
	
	private static final String FAIL_RESULT = "+FAIL";
	private static final String SUCCESS_RESULT = "+SUCCESS";

	protected FormattedTextResult result = null;
	
	/**
	 * Loads the check configuration
	 */
    public void init(Conf configuration) throws Exception {
        cmd = configuration.getString("cmd");
        agent = configuration.getString("agent");
    }

	public FormattedTextResult processResult(String formattedMessage) throws Exception {
		if(formattedMessage.startsWith(FAIL_RESULT)){
			// If fail - remove first '+FAIL '
			int startIndex = formattedMessage.indexOf("+", FAIL_RESULT.length());
			result = FormattedTextResult.failed(formattedMessage.substring(startIndex));
		}else if(formattedMessage.startsWith(SUCCESS_RESULT)){
			result = FormattedTextResult.OK;
		}else {
			// On exception we will have result, start with cmdError:  
			result = FormattedTextResult.failed("+3538:Failed to verify i4web collector instance status. Got error: " + 
				"%error%" + E2EConstants.NEW_LINE_STR + 
				"+PARAM error=" + formattedMessage.substring("cmdError:".length()));
		}
		
		return result;
	}

	@Override
	public AbstractResult getResult() {
		return result;
	}

	@Override
	public AbstractResult check(Object param) {
		String baseCmd = cmd;
		if(param != null){
			// The arguments are appended to the field for this call only; the base command is
			// restored afterwards.
			cmd += " instanceName=" + param;
		}
		
		if(agent != null){
			cmd += " agent=" + agent;
		}
		
		try {
			return check();
		} finally {
			cmd = baseCmd;
		}
	}
	
	public static Object[] exceptionToArr (Throwable e) {

		Object[] objArray = new Object[1];
		objArray[0] = e;
		return objArray;

	}

	@Override
	public AbstractResult check() {
		FormattedTextResult formattedResult = null;
		try {
		
			String result = Communication.sendToCollectorListener(cmd);
            formattedResult = processResult(result);
           
           	return formattedResult;
        } catch (Exception e) {
            Logger.severe("6570050", e);
            
            // This failure is returned without being stored in result, so getResult still returns
            // the earlier value.
            return FormattedTextResult.failed("+3530: Cannot communicate with Precise for Web Collector.");
        }
	}
	

}
