/*
 * Runs an adaptive process on a collector for one JVM at the GUI's request and streams its
 * progress back as GUI progress messages. performRequest reads the parameters, sends a cancel when
 * asked, and then sends set-and-run. Its first response seeds lastStep and totalNumOfSteps. When
 * that response has an error, progress is reported and completed at once. Otherwise a
 * CheckAdaptiveStatusThread polls get-adaptive-status every 300 ms, reports each step change and
 * completes the progress when the collector stops running. Both threads share messageText,
 * lastStep and totalNumOfSteps and report through the synchronized updateProgress.
 */
package com.sydalia.j2ee.focalpoint.collectorComm;

import com.sydalia.j2ee.focalpoint.FpLogger;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.ui.UiMessage;

import org.jdom.Document;
import org.jdom.Element;

public class AdaptiveRequestHandler extends GuiApiProgress
{
  /**
   * Request names sent to the collector through CollectorUtils.
   */
  private final String GET_ADAPTIVE_STATUS = "get-adaptive-status";
  private final String SET_AND_RUN_ADAPTIVE = "set-and-run-adaptive";
  private final String CANCEL_ADAPTIVE = "cancel-adaptive";
  
  /**
   * The budget and collect-data settings carry one name in the GUI request and another in the
   * collector request; duration uses the same name in both.
   */
  public static final String OVERHEAD_BUDGET_GUI_TAG = "overheadBudget";
  public static final String OVERHEAD_BUDGET_COLLECTOR_TAG = "budget";
  public static final String DURATION_TAG = "duration";
  public static final String COLLECT_DATA_COLLECTOR_TAG = "collect-data";
  public static final String COLLECT_DATA_GUI_TAG = "chkDuration";
  
  public static final String JVM_NAME_TAG = "jvmName";
  public static final String JVM_HOST_TAG = "jvmHost";
  public static final String CANCEL_REQUEST_TAG = "cancel";
  public static final String JVM_ID_TAG = "jvmId";
  
  public static final String ERROR_TAG = "error";
  public static final String INFO_TAG = "info";
  public static final String DESCRIPTION_TAG = "description";
  
  public static final String TOTAL_STEPS_TAG = "totalSteps";
  public static final String STEP_COUNTER_TAG = "stepCount";
  public static final String ADAPTIVE_STATUS = "status";
  
  /**
   * Status value that means the collector is still running; any other value ends polling.
   */
  public static final String RUNNING_STATUS = "1";
  
  /**
   * Step total used until the first collector response replaces it.
   */
  public static final int DEFAULT_NUM_OF_LEVELS = 4;
  
  // For adding the new information line to the information we already reported
  private String messageText = "";
  
  /**
   * Last step number reported to the GUI; the poller compares against it to detect a change.
   */
  private int lastStep;
  private int totalNumOfSteps = DEFAULT_NUM_OF_LEVELS;
 
/**
 * The JVM id is read from the jvmName parameter and sent to the collector as jvmId. The host is
 * taken from the request element's jvmHost child.
 */
@Override
public void performRequest (Element request, Element response) throws PssInternalException
  {
    // Check if you need to cancel an active adaptive process
    String cancelRequest = request.getAttributeValue(CANCEL_REQUEST_TAG);
    
    // Get the id of the jvm to run adaptive on
    String jvmId = getRequestParameterValue(JVM_NAME_TAG);
    
    String jvmHost = this.getRequest().getChildText(JVM_HOST_TAG);
    
    if( (cancelRequest != null) && (cancelRequest.equals("true")) )
    {
      runCancelAdaptive(jvmId, jvmHost);
    }
    
    // Get the GUI params and send to the collector (budget, duration and collect data flag)
    String overheadBudget = getRequestParameterValue(OVERHEAD_BUDGET_GUI_TAG);
    String duration = getRequestParameterValue(DURATION_TAG);
    // Example: "0" becomes "false"; any other value, such as "1", becomes "true".
    String collectData = (getRequestParameterValue(COLLECT_DATA_GUI_TAG).equals("0")) ? "false" : "true";
    
    runSetAndRunAdaptive( jvmId, jvmHost, overheadBudget, duration, collectData);
  }
  
  /**
   * Starts the adaptive process and decides from the first response whether a polling thread is
   * needed.
   */
  private void runSetAndRunAdaptive(String jvmId, String jvmHost, String budget, String duration, String collectData) throws PssInternalException
  {
      // Send the request to the collector
      String[] adaptiveParamsNames = {JVM_ID_TAG, OVERHEAD_BUDGET_COLLECTOR_TAG, DURATION_TAG, COLLECT_DATA_COLLECTOR_TAG, };
      // Names and values are matched by position, so both arrays must keep the same order.
      String[] adaptiveParamsValues = {jvmId, budget, duration, collectData};
      
      Document collectorResponseDoc = CollectorUtils.sendRequestToCollectorWithParams(SET_AND_RUN_ADAPTIVE, 
                                                                                      jvmHost, 
                                                                                      adaptiveParamsNames, 
                                                                                      adaptiveParamsValues);
      CollectorAdaptiveResponse collectorResponse = new CollectorAdaptiveResponse(collectorResponseDoc);
      
      // These set the starting point the poller compares against.
      lastStep = collectorResponse.getCurrentStep();
      totalNumOfSteps = collectorResponse.getTotalStepNum();
      
      // Do not run a new thread in case of an error
      if(!collectorResponse.getErrorMsg().equals(""))
      {
        // The error path reports the message and marks progress complete; no polling thread is
        // started.
        updateProgress( prepareUiErrorMessage(13109,
                                              collectorResponse.getErrorMsg(),
                                              "ERROR_MSG"),
                        lastStep,
                        totalNumOfSteps);
        GuiApiProgress.updateProgressCompleted(this);
      }
      else // no errors, run a thread to track collector job status
      {
          // Notify the user that the adaptive process entered the first level
          updateProgress(prepareUiMessage(13101), lastStep, collectorResponse.getTotalStepNum());
          
          // An info message from the first response is added to the history without stopping the
          // process.
          if(!collectorResponse.getInfoMsg().equals(""))
          {
              updateProgress( prepareUiErrorMessage(13112,
                                                    collectorResponse.getInfoMsg(),
                                                    "INFO_MSG"),
                              lastStep,
                              totalNumOfSteps);
          }
          
          // Run a thread to track the process
          CheckAdaptiveStatusThread checkStatus = new CheckAdaptiveStatusThread(jvmId, jvmHost, this);
            
          Thread t = new Thread(checkStatus);
          t.start();
      }
          
      
  }
  
  /**
   * The response is discarded, so a failed cancel is not reported to the GUI.
   */
  private void runCancelAdaptive(String jvmId, String jvmHost)
  {
     // Send the request to the collector
      String[] adaptiveParamsNames = {JVM_ID_TAG};
      String[] adaptiveParamsValues = {jvmId};
      
      // Ignore the response on the cancel request
      CollectorUtils.sendRequestToCollectorWithParams(CANCEL_ADAPTIVE, jvmHost, adaptiveParamsNames, adaptiveParamsValues); 
  }
  
  /**
   * Appends the text of the given message code to the running history and wraps the whole history
   * in message 13110. Example: after 13101 and then 13102, the second result shows both lines.
   */
  private UiMessage prepareUiMessage(int code) throws PssInternalException
  {
      messageText += new UiMessage(code).getText() + "\n";
      UiMessage uiMessage = new UiMessage(13110);
      uiMessage.setParameter("MESSAGE", messageText);
      
      return uiMessage;
  }
  
  /**
   * Fills the named parameter of the coded message before appending it, so the collector's own
   * text appears inside the line added to the history.
   */
  private UiMessage prepareUiErrorMessage(int code,
                                          String message,
                                          String msgParameterName) throws PssInternalException
  {
      UiMessage errorMsg = new UiMessage(code);
      errorMsg.setParameter(msgParameterName, message);
      messageText += errorMsg.getText() + "\n";
      
      UiMessage uiMessage = new UiMessage(13110);
      uiMessage.setParameter("MESSAGE", messageText);
      
      return uiMessage;
  }
  
  /**
   * Synchronized on the handler, so the request thread and the poller cannot interleave progress
   * updates. Example: current 2 with totalSteps 4 is reported as step 2 of 5.
   */
  public synchronized void updateProgress(UiMessage uiMessage, int current, int totalSteps) throws PssInternalException
  {
     
     FpLogger.getLogger().fine("In updateProgress. "
                            + "current = " + current
                            + " totalSteps = " + totalSteps
                             + " message = " + uiMessage.getText());
     updateProgressMessage(this, uiMessage);

     // Note: the total step number is increased by 1 for the final level, which reports an error or a successful completion
     this.updateProgress(this, current, totalSteps + 1, uiMessage.getText());
  }
  
  /**
   * Polls the collector until the process stops, an unknown step arrives or an error is raised,
   * and always tries to mark the GUI progress complete.
   */
  private class CheckAdaptiveStatusThread implements Runnable
  {
      private String jvmId;
      private String jvmHost;
      /**
       * The outer handler, used only to mark progress complete.
       */
      private GuiApi guiApi;
      
      public CheckAdaptiveStatusThread(String jvmId, String jvmHost, GuiApi guiApi)
      {
          this.jvmId = jvmId;
          this.jvmHost = jvmHost;
          this.guiApi = guiApi;
      }
      
      private Document runGetAdaptiveStatus(String jvmId, String jvmHost) throws PssInternalException
      {
          // Send the request to the collector
          String[] adaptiveParamsNames = {JVM_ID_TAG};
          String[] adaptiveParamsValues = {jvmId};
          
          return CollectorUtils.sendRequestToCollectorWithParams(GET_ADAPTIVE_STATUS, jvmHost, adaptiveParamsNames, adaptiveParamsValues);
      }

      /**
       * The loop can only be left through break after collectorResponse is assigned, so the code
       * after it always has a response to read.
       */
      @Override
      public void run()
      {
          try
          {
          CollectorAdaptiveResponse collectorResponse;
          while(true)
          {
              Document collectorResponseDoc = runGetAdaptiveStatus(jvmId, jvmHost);
              collectorResponse = new CollectorAdaptiveResponse(collectorResponseDoc);
              
              // The total is refreshed on every poll; lastStep changes only when the step differs.
              totalNumOfSteps = collectorResponse.getTotalStepNum();
              
              // The process is no longer running
              if(!collectorResponse.getProcessStatus().equals(RUNNING_STATUS))
              {
                  // The process has stopped, so control moves to the final reporting after the
                  // loop.
                  break;
              }
              
              // Check if there was a change on the adaptive status
              if(collectorResponse.getCurrentStep() != lastStep)
              {
                  // Recorded before reporting, so the same step is not announced twice.
                  lastStep = collectorResponse.getCurrentStep();
                  int code;
                  // Steps 1 to 4 map to codes 13101 to 13104. Any other step is logged and ends
                  // polling, after which the final reporting below still runs.
                  if(collectorResponse.getCurrentStep() == 1)
                  {
                      code = 13101;
                  }
                  else if(collectorResponse.getCurrentStep() == 2)
                  {
                      code = 13102;
                  }
                  else if(collectorResponse.getCurrentStep() == 3)
                  {
                      code = 13103;
                  }
                  else if(collectorResponse.getCurrentStep() == 4)
                  {
                      code = 13104;
                  }
                  else // unknown status - quit polling
                  {
                      FpLogger.getLogger().fine("-1" , "Unknown status from the collector :  " + collectorResponse.getCurrentStep() , null);
                      break;
                  }
                  
                  updateProgress(prepareUiMessage(code), collectorResponse.getCurrentStep(), collectorResponse.getTotalStepNum());
                  
                  // Was there any info, error message from the collector to be displayed to the user
                  if(!collectorResponse.getInfoMsg().equals(""))
                  {
                      updateProgress( prepareUiErrorMessage(13112,
                                                            collectorResponse.getInfoMsg(),
                                                            "INFO_MSG"),
                              lastStep,
                              totalNumOfSteps);
                  }
                  // An error on a step change becomes an exception; the catch below reports it as
                  // message 13109.
                  if(!collectorResponse.getErrorMsg().equals(""))
                  {
                      throw new PssInternalException(collectorResponse.getErrorMsg());
                  }
                    
              }
              
              // Locks the runnable itself, not the handler, so updateProgress is not blocked
              // during the pause. An interrupt only cuts the pause short and polling continues.
              synchronized(this)
              {
                  try
                  {
                      Thread.sleep(300);
                  }
                  catch(InterruptedException e)
                  {
                      
                  }
              }
          }
          
          // Update the error information on the collectors call and exit
          if(!collectorResponse.getInfoMsg().equals(""))
          {
              // Info from the last poll is added to the history before the result is decided.
              updateProgress( prepareUiErrorMessage(13112,
                                                    collectorResponse.getInfoMsg(),
                                                    "INFO_MSG"),
                      lastStep,
                      totalNumOfSteps);
          }
          if(!collectorResponse.getErrorMsg().equals(""))
          {
              // A final error skips the success message and goes to the 13109 report in the catch.
              throw new PssInternalException(collectorResponse.getErrorMsg());
          }
          
          // Example: the last step 4 of 4 is reported as 5 of 4 + 1, which fills the extra final
          // level added in updateProgress.
          updateProgress( prepareUiMessage(13108),
                  collectorResponse.getCurrentStep() + 1,
                  collectorResponse.getTotalStepNum());
          
          GuiApiProgress.updateProgressCompleted(guiApi);
          }
          catch(PssInternalException pssException)
          {
              // Collector errors show the collector's own message; the generic catch below shows
              // only code 13111.
              try
              {
                  FpLogger.getLogger().severe("7020020","Error in adaptive process", null, pssException);
                  updateProgress(prepareUiErrorMessage(13109, pssException.getMessage(), "ERROR_MSG"), lastStep, totalNumOfSteps);
                  GuiApiProgress.updateProgressCompleted(guiApi);
              }
              catch(Exception messageError)
              {
                  // Failures while reporting are only logged, so the thread always ends quietly.
                  FpLogger.getLogger().severe("7020020","Error in adaptive process", null, messageError);
              }
          }
          catch(Exception e)
          {
              try
              {
                  FpLogger.getLogger().severe("7020020","Error in adaptive process", null, e);
                  // Unexpected exceptions show generic message 13111 instead of their text.
                  updateProgress(prepareUiMessage(13111), lastStep, totalNumOfSteps);
                  GuiApiProgress.updateProgressCompleted(guiApi);
              }
              catch(Exception messageError)
              {
                  FpLogger.getLogger().severe("7020020","Error in adaptive process", null, messageError);
              }
          }
          
      }
      
  }
  
}
