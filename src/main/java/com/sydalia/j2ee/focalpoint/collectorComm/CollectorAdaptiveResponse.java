package com.sydalia.j2ee.focalpoint.collectorComm;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Holds one progress report from a collector, parsed once from the XML response; every field is
 * fixed after construction.
 */
public class CollectorAdaptiveResponse {

	
	private String errorMsg;
	private String infoMsg;
	private int currentStep;
	private int totalStepNum;
	private String processStatus;

	/**
	 * Constructor
	 * 
	 * @param collectorResponse the adaptive response from collector
	 */
	CollectorAdaptiveResponse(Document collectorResponse) {
		this.errorMsg = this.getErrors(collectorResponse, "error");
		this.infoMsg = this.getErrors(collectorResponse, "info");
		String tmpCurrStep = this.getTag(collectorResponse, "stepCount");
		// A missing stepCount means the first step, so a response without progress data still
		// reports step 1.
		if (tmpCurrStep == null) {
			currentStep = 1;
		}
		else {
			// A present but non-numeric stepCount throws NumberFormatException out of the
			// constructor.
			this.currentStep = Integer.parseInt(tmpCurrStep);
		}
		String tmpTotalSteps = this.getTag(collectorResponse, "totalSteps");
		if (tmpTotalSteps == null) {
			// Without totalSteps the process is taken to have 4 steps, so step 1 of 4 is reported
			// when both tags are absent.
			this.totalStepNum = 4;
		}
		else {
			this.totalStepNum = Integer.parseInt(this.getTag(collectorResponse, "totalSteps"));
		}
		processStatus = this.getTag(collectorResponse, "status");
	}
	
    /**
     * Gets all error messages
     * 
     * @return the error message
     */
    public String getErrorMsg() {
        return errorMsg;
    }
    
    /**
     * Gets the info sent by collector
     * 
     * @return the info message as returned by collector
     */
    public String getInfoMsg() {
        return infoMsg;
    }
    /**
     * Gets the number of step which information were just sent
     * 
     * @return number of the step which information were just sent
     */
    public int getCurrentStep() {
        return currentStep;
    }
    /**
     * Gets the number of step the collector will performe
     * 
     * @return number of the total step the collector will perform
     */
    public int getTotalStepNum() {
        return totalStepNum;
    }
	
	/**
     * Gets the status of the process
     * 
     * @return status of the process
     */
    public String getProcessStatus() {
        return processStatus;
    }
    /**
     * Gets the value desired from the given XML Document,
     * 
     * @param collectorResponse the  document to get the field value desired
     * @param tagName the tag name which needed to get.
     * 
     * @return the the value specified or null if could not be found
     * 
     */
	private String getTag(Document collectorResponse, String tagName) {
	    Element root = collectorResponse.getRootElement();
        // Only direct children of the root are searched; nested tags with the same name are not
        // seen.
        return root.getChildText(tagName);
	}
	
	
	/**
	 * Builds a string of all the errors occurred which needed to be print. 
	 * 
	 * @param collectorResponse the XML document to get the field value desired from.
	 * @param tagName the tag name which needed to get.
	 * 
	 * @return the string of all the errors occurred.
	 */
	@SuppressWarnings("unchecked")
	private String getErrors(Document collectorResponse, String tagName)
	{
		// Returns an empty string, never null, when no entry qualifies.
		String errorMsg = "";
		List<Element> errors = collectorResponse.getRootElement()
												.getChildren(tagName);
		for (Element error : errors)
		{
			if(error != null)
			{
				// Entries with code "0" or an empty description are dropped; an entry lacking a
				// code or description child throws NullPointerException here.
				if (!error.getChildText("code").equals("0") 
						&& error.getChildText("description").equals("") == false) 
				{
					// Each description ends with a newline, e.g. two errors "a" and "b" give
					// "a\nb\n".
					errorMsg = errorMsg + error.getChildText("description") + "\n";
				}
			}
		}
		
		return errorMsg;
	}
	
	@Override
	public String toString() { 
		return "CollectorAdaptiveResponse [currentStep=" + currentStep + ", errorMsg=" + errorMsg + ", infoMsg=" + infoMsg
				+ ", processStatus=" + processStatus + ", totalStepNum=" + totalStepNum + "]";
	}

}
