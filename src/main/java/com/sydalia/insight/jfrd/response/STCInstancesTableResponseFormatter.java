/*
 * Post-processes an instance table response held in context.pwResponse after the base formatter
 * has run. Each row element gets gross and net time percentages measured against the
 * responseTimeTotal query parameter, plus a SELECTED_ROW_FLAG, and its TECH_CODE may be rewritten.
 * When there are several rows, or a single row whose sub-tech code is not WC, WS, JE, DN or plain
 * SP, the rows' executions, times, active and stale counts and web-service counts are also summed
 * into an extra row named All. Depending on the sub-tech code, the instance rows are then either
 * kept beside that summary row or removed so it stands alone. For TU summaries,
 * addTACTiersForTuxedoLaunch uses the query's env_id predicate and the request's user id to attach
 * launch fields.
 */
package com.sydalia.insight.jfrd.response;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.NumberUtils;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.jfrd.request.Predicate;
import com.sydalia.insight.stc.StcSingleton;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * 根据每行的基础数据进行了百分比的计算，并在需要时添加"全部实例"汇总行。
 */
public class STCInstancesTableResponseFormatter extends BasicResponseFormater
{
    public static final long NOT_AVAILABLE = -1;

    /**
     * format the response
     *
     * @throws InsightException
     */
    @Override
    public void format() throws InsightException
    {
        // The base formatter runs first and must leave an error child with a code child; a missing
        // one fails here, outside the try block, and any code other than "0" leaves the rows
        // untouched.
        super.format();
        String strRootResponseTimeSum = "";
        if (!(context.pwResponse.getChild("error")
                        .getChildText("code")
                        .equals("0")))
        {
            // error
            return;
        }
        try
        {
            String strTechCode = "";
            String strSubTechCode = "";
            String strActivityServer = "";
            String strAppTierTech = "";

            // responseTimeTotal is the shared denominator for every percentage; if the key is
            // absent, toString on null fails and is reported through the catch at the end as
            // message 3010137.
            HashMap paramsMap = context.guiQuery.getQuery()
                    .getFreeParamsMap();
            strRootResponseTimeSum = paramsMap.get("responseTimeTotal")
                    .toString();

            if(strRootResponseTimeSum == null || strRootResponseTimeSum == "")
            {
                throw new InsightException(new PsiLogMsg("3010137"));
            }
            // Accumulators for the summary row. The -1 start values mean "not seen": the active,
            // stale and web-service totals switch to 0 only when the first row carrying that child
            // appears, so rows lacking them leave those summary fields out or empty.
            double allNetTimeSummed = 0, allGrossTimeSummed = 0;
            long allExcecutions = 0;
            float allNetPercent = 0.0f;
            float allGrossPercent = 0.0f;
            long allActiveExecutions = -1;
            long allStaleExcecutions = -1;
            double allWSExecutions = -1;
            double allWSErrors = -1;
            double allWSErrorsPercent = -1;
            double lRootResponseTimeSum = Double.parseDouble(strRootResponseTimeSum);
            boolean bCalcAllInstances = false;
            boolean bSPWithJEInstance = false;

            // Decides whether a summary row is built. Two or more rows always get one. A single TU
            // row passes the exclusion test and gets one, while a single WC, WS, JE or DN row gets
            // none. A single SP row gets one only when its TREE_NODE_APPTIER_TECH is JE, because
            // bSPWithJEInstance then makes the last clause true.
            if (context.pwResponse.getChildren("row").size() > 0)
            {
                bCalcAllInstances = context.pwResponse.getChildren("row").size() > 1; // more that one instance
                
                if(!bCalcAllInstances)
                {
                    Element row = (Element)context.pwResponse.getChildren("row").get(0);
                    if(row != null)
                    {
                        String strSubTech = row.getChild("SUB_TECH_CODE").getText();
                        strAppTierTech = row.getChild("TREE_NODE_APPTIER_TECH").getText();
                        
                        // bSPWithJEInstance is only set in this single-row branch, so with several
                        // SP rows it stays false and the summary later keeps the original tech
                        // code.
                        if (strSubTech.equalsIgnoreCase("SP") && 
                            strAppTierTech.equals("JE") && 
                            !bSPWithJEInstance) // Check if it is a SP with JE instance
                        {
                            bSPWithJEInstance = true;
                        }
                        
                        if(!strSubTech.equalsIgnoreCase("WC") && 
                           !strSubTech.equalsIgnoreCase("WS") &&
                           !strSubTech.equalsIgnoreCase("JE") &&
                           !strSubTech.equalsIgnoreCase("DN") &&
                           !(strSubTech.equalsIgnoreCase("SP") && !bSPWithJEInstance))
                        {
                            bCalcAllInstances = true; // single instance that still gets an all instances row
                        }
                    }
                }
            }

            // bSelectedRowFound limits the flag to one row. bCurrentMode records whether any
            // aggregated row reported ACTIVITY_EXECUTIONSCURRENT instead of ACTIVITY_EXECUTIONS,
            // and later picks the summary row's execution tag.
            boolean bSelectedRowFound = false;
            boolean bCurrentMode = false;
            for (Iterator rowsItr = context.pwResponse.getChildren("row")
                    .iterator(); rowsItr.hasNext();)
            {
                Element row = (Element) rowsItr.next();
                // In the multi-row case strAppTierTech was not read above, so it is taken from the
                // first row and reused for the summary row.
                if (strAppTierTech.equals(""))
                {
                    strAppTierTech = row.getChild("TREE_NODE_APPTIER_TECH")
                            .getText();
                    
                }
                Element elActivityNetTimePercent = new Element("ACTIVITY_NET_TIME_PERCENT");
                Element elActivityGrossTimePercent = new Element("ACTIVITY_GROSS_TIME_PERCENT");
                // Missing or non-numeric time children throw here and abort the whole formatting
                // through the catch at the end.
                double activityNetTime = Double.parseDouble(row.getChild("ACTIVITY_NET_TIME").getText());
                double activityGrossTime = Double.parseDouble(row.getChild("ACTIVITY_GROSS_TIME").getText());

                // Each row's percentages come from NumberUtils.percentRatio of its own time
                // against responseTimeTotal, cast to float and passed to NumberUtils.round with 2.
                // They are appended as new children, so the row keeps its raw times as well.
                float activityGrossTimePercent = NumberUtils.round((float) NumberUtils.percentRatio(
                                lRootResponseTimeSum,
                                activityGrossTime),
                                                                  2);
                float activityNetTimePercent = NumberUtils.round((float) NumberUtils.percentRatio(lRootResponseTimeSum,
                                                                                                  activityNetTime),
                                                                 2);
                elActivityGrossTimePercent.setText(String.valueOf(activityGrossTimePercent));
                elActivityNetTimePercent.setText(String.valueOf(activityNetTimePercent));
                row.addContent(elActivityGrossTimePercent);
                row.addContent(elActivityNetTimePercent);
                // Every row gets this child; it stays empty unless the first aggregated row is a
                // JE/SP instance.
                Element elSelectedRowFlag = new Element("SELECTED_ROW_FLAG");

                if (bCalcAllInstances)
                {
                    long lExecutions = 0;

                    // Rows without ACTIVITY_EXECUTIONS must carry ACTIVITY_EXECUTIONSCURRENT,
                    // otherwise getChild returns null and the parse fails.
                    if (row.getChild("ACTIVITY_EXECUTIONS") != null)
                    {
                        lExecutions = Long.parseLong(row.getChild("ACTIVITY_EXECUTIONS")
                                        .getText());
                    }
                    else
                    {
                        lExecutions = Long.parseLong(row.getChild("ACTIVITY_EXECUTIONSCURRENT")
                                        .getText());
                        bCurrentMode = true;
                    }

                    allNetTimeSummed += activityNetTime;
                    allGrossTimeSummed += activityGrossTime;
                    allExcecutions += lExecutions;

                    // Active and stale counts are summed as a pair keyed on CURR_ACTIVE_EXEC_TREE,
                    // so a row with that child but no CURR_STALE_EXEC_TREE fails in the second
                    // parse.
                    if (row.getChild("CURR_ACTIVE_EXEC_TREE") != null)
                    {
                        if (allActiveExecutions == -1)
                        {
                            allActiveExecutions = 0;
                            allStaleExcecutions = 0;
                        }

                        long instanceActiveExec = Long.parseLong(row.getChild("CURR_ACTIVE_EXEC_TREE")
                                        .getText());
                        long instanceStaleExec = Long.parseLong(row.getChild("CURR_STALE_EXEC_TREE")
                                        .getText());
                        allActiveExecutions += instanceActiveExec;
                        allStaleExcecutions += instanceStaleExec;
                    }
                    // Tech code, server and sub-tech code are taken from the first aggregated row
                    // only and describe the whole summary. This is also the only point where a row
                    // can be flagged as selected.
                    if (strTechCode.equalsIgnoreCase(""))
                    {
                        strTechCode = row.getChild("TECH_CODE")
                                .getText();
                        strActivityServer = row.getChild("ACTIVITY_SERVER")
                                .getText();
                        strSubTechCode = row.getChild("SUB_TECH_CODE")
                                .getText();
                        // mark JE/SP instance as the default selected instance
                        if (strTechCode.equalsIgnoreCase("JE") && strSubTechCode.equalsIgnoreCase("SP") && !bSelectedRowFound)
                        {
                            elSelectedRowFlag.setText("1");
                            bSelectedRowFound = true;
                        }
                    }

                    // Web-service counts come only from rows whose raw TECH_CODE is WW. Empty or
                    // missing TREE_WS_EXEC and TREE_WEB_ERRORS text is skipped rather than parsed,
                    // so a total stays -1 only if no WW row had that value.
                    if (row.getChild("TECH_CODE")
                            .getText().equals("WW"))
                    {
                        
                        if(row.getChildText("TREE_WS_EXEC") != null && !row.getChildText("TREE_WS_EXEC").equals(""))
                        {
                            if(allWSExecutions == -1 ){
                                allWSExecutions = 0;
                            }
                            allWSExecutions += Long.parseLong(row.getChild("TREE_WS_EXEC").getText());
                        }
                        if(row.getChildText("TREE_WEB_ERRORS") != null && !row.getChildText("TREE_WEB_ERRORS").equals(""))
                        {
                            if(allWSErrors == -1){
                                 allWSErrors = 0;
                             }
                            allWSErrors += Long.parseLong(row.getChild("TREE_WEB_ERRORS").getText());
                        }
                     }
                }

                row.addContent(elSelectedRowFlag);

                // The tooltip prefix is applied after TECH_CODE was copied into strTechCode, so
                // strTechCode keeps the raw code (JE, not 1005JE) for the comparisons that follow.
                Element techCodeEl = row.getChild("TECH_CODE");
                setInstanceToolTipCode(techCodeEl);
            }

          
            if (bCalcAllInstances)
            {
                allGrossPercent = NumberUtils.round((float) NumberUtils.percentRatio(lRootResponseTimeSum,
                                                                                     allGrossTimeSummed),
                                                    2);
                allNetPercent = NumberUtils.round((float) NumberUtils.percentRatio(lRootResponseTimeSum,
                                                                                   allNetTimeSummed),
                                                  2);
                
                // The error percentage needs both totals. For example, a WW row with TREE_WS_EXEC
                // text but empty TREE_WEB_ERRORS leaves allWSErrors at -1, so the percentage stays
                // -1 and TREE_WEB_ERRORS_PERCENT is written empty.
                if(allWSExecutions != -1 && allWSErrors != -1)
                {
                    allWSErrorsPercent = NumberUtils.round((float) NumberUtils.percentRatio(allWSExecutions,allWSErrors),2);                
                }
                
                Element elAllInstancesRow = new Element("row");
                Element elSubTechCode = new Element("SUB_TECH_CODE");

                // SP summaries keep SP as their sub-tech code; every other summary uses the tech
                // code of the first aggregated row.
                if (strSubTechCode.equals("SP"))
                {
                    elSubTechCode.setText(strSubTechCode);
                }
                else
                {
                    elSubTechCode.setText(strTechCode);
                }
                elAllInstancesRow.addContent(elSubTechCode);

                Element elInstanceName = new Element("TREE_NODE_INSTANCE_NAME");
                elInstanceName.setText("All");
                elAllInstancesRow.addContent(elInstanceName);

                Element elAppTierTech = new Element("TREE_NODE_APPTIER_TECH");
                elAppTierTech.setText(strAppTierTech);
                elAllInstancesRow.addContent(elAppTierTech);

                Element elInstanceID = new Element("TREE_NODE_INSTANCE_ID");
                elInstanceID.setText("ALL_INSTANCES");// we will set this ID for UI to know that we are
                elAllInstancesRow.addContent(elInstanceID);// on All instances row

                Element elExecutions;
                // The summary uses the same execution tag as the rows; a single current-mode row
                // is enough to switch the total to ACTIVITY_EXECUTIONSCURRENT.
                if (!bCurrentMode)
                {
                    elExecutions = new Element("ACTIVITY_EXECUTIONS");
                }
                else
                {
                    elExecutions = new Element("ACTIVITY_EXECUTIONSCURRENT");
                }

                elExecutions.setText(String.valueOf(allExcecutions));
                elAllInstancesRow.addContent(elExecutions);

                Element elActivityNetTime = new Element("ACTIVITY_NET_TIME");
                elActivityNetTime.setText(String.valueOf(allNetTimeSummed));
                elAllInstancesRow.addContent(elActivityNetTime);

                Element elActivityGrossTime = new Element("ACTIVITY_GROSS_TIME");
                elActivityGrossTime.setText(String.valueOf(allGrossTimeSummed));
                elAllInstancesRow.addContent(elActivityGrossTime);

                Element elAllActivityNetTimePercent = new Element("ACTIVITY_NET_TIME_PERCENT");
                elAllActivityNetTimePercent.setText(String.valueOf(allNetPercent));
                elAllInstancesRow.addContent(elAllActivityNetTimePercent);

                Element elAllActivityGrossTimePercent = new Element("ACTIVITY_GROSS_TIME_PERCENT");
                elAllActivityGrossTimePercent.setText(String.valueOf(allGrossPercent));
                elAllInstancesRow.addContent(elAllActivityGrossTimePercent);
                Element elSelectedRowFlag = new Element("SELECTED_ROW_FLAG"); // we dont signify in the ALL INSTANCES row that
                elAllInstancesRow.addContent(elSelectedRowFlag); // it is selected
                
                Element elActivityServer = new Element("ACTIVITY_SERVER");
                elActivityServer.setText(strActivityServer);
                elAllInstancesRow.addContent(elActivityServer); 


                Element elAllWebErrors = new Element("TREE_WEB_ERRORS_PERCENT");
                if(allWSErrorsPercent != -1){
                	elAllWebErrors.setText(String.valueOf(allWSErrorsPercent));
                }
                elAllInstancesRow.addContent(elAllWebErrors);
                
                // Active and stale totals are written only when some row supplied them, since both
                // leave -1 together.
                if (allActiveExecutions != -1)
                {
                    Element elCurrActiveExec = new Element("CURR_ACTIVE_EXEC_TREE");
                    elCurrActiveExec.setText(String.valueOf(allActiveExecutions));
                    elAllInstancesRow.addContent(elCurrActiveExec);

                    Element elCurrStaleExec = new Element("CURR_STALE_EXEC_TREE");
                    elCurrStaleExec.setText(String.valueOf(allStaleExcecutions));
                    elAllInstancesRow.addContent(elCurrStaleExec);
                }
                
                // Tuxedo rows need extra TAC information for the launch
                if(strSubTechCode.equals("TU"))
                {
                  // The TAC fields are appended before TECH_CODE. The call logs and records its
                  // own failures in the row, so the summary is still added when no launch data can
                  // be found.
                  this.addTACTiersForTuxedoLaunch(elAllInstancesRow);
                }
                
                Element elTechCode = new Element("TECH_CODE");

                // The tech code decides whether instance rows survive. WC, WS, JE, DN, and SP
                // without a JE app tier keep them beside the summary. For instance, several SP
                // rows keep theirs because bSPWithJEInstance stays false when there is more than
                // one row.
                if (strSubTechCode.equalsIgnoreCase("WC") || strSubTechCode.equalsIgnoreCase("WS") ||
                    strSubTechCode.equalsIgnoreCase("JE") || 
                    strSubTechCode.equalsIgnoreCase("DN") ||
                    (strSubTechCode.equalsIgnoreCase("SP") && !bSPWithJEInstance))
                {
                    // for WC/WS/JE/DN we want to keep the same tech code and just add a row with ALL INSTANCES
                    elTechCode.setText(strTechCode);
                }
                else
                {
                    // DB keeps its tech code, a single SP row on a JE app tier becomes
                    // SP_JE_INSTANCE, and any other code such as TU becomes ALL_INSTANCES. In all
                    // three cases the instance rows are removed.
                    if (strSubTechCode.equalsIgnoreCase("DB"))
                    {
                        elTechCode.setText(strTechCode);
                    }
                    else if (strSubTechCode.equalsIgnoreCase("SP"))
                    {
                        elTechCode.setText("SP_JE_INSTANCE");
                    }
                    else
                    {

                        elTechCode.setText("ALL_INSTANCES");// used as the tech code of the all instances row
                    }

                    // we will remove the instance rows, so that all client will see is All Instances
                    for (Iterator rowsIterForDelete = context.pwResponse.getChildren("row")
                            .iterator(); rowsIterForDelete.hasNext();)
                    {
                        // The rows are deleted before the summary row is appended, so the summary
                        // is not among them.
                        rowsIterForDelete.next();
                        rowsIterForDelete.remove();
                    }

                    context.pwResponse.removeChildren("row");

                   
                }
                // The prefix applies here too, so a kept JE becomes 1005JE, while SP_JE_INSTANCE
                // and ALL_INSTANCES are left unchanged.
                setInstanceToolTipCode(elTechCode);
                elAllInstancesRow.addContent(elTechCode);

                // The summary is appended after any remaining instance rows, so it is always the
                // last row element.
                context.pwResponse.addContent(elAllInstancesRow);
            }
        }
        catch (Exception e)
        {
            // Every failure inside the try, including the InsightException thrown above and any
            // parsing or missing-child error, is rethrown as message 3010137 carrying the cause.
            throw new InsightException(new PsiLogMsg("3010137"),
                            e);
        }
    }

    // WW, JE and DN tech codes get "1005" prepended so the UI shows a special tooltip for these instances
    private void setInstanceToolTipCode(Element elTechCode)
    {
        String techCode = elTechCode.getText();
        // Matching is exact and case-sensitive: JE becomes 1005JE, but je and TU are left as they
        // are.
        if (techCode.equals("WW") || techCode.equals("JE") || techCode.equals("DN"))
        {
            techCode = "1005" + techCode;
            elTechCode.setText(techCode);
        }
    }

    /**
     * Returns the first value of the first where-clause predicate on column env_id, or null when
     * there is none; any failure while reading the query is wrapped as message 3010137.
     */
    private String getCurrentEnvironmentId() throws InsightException
    {
      String currentEnvId = null;
      
      try
      {
        // get the current environment id from the guiQuery.
        List currQueryWhereList = context.guiQuery.getQuery().getWhereClause();
        for (int i = 0; i < currQueryWhereList.size(); i++)
        {
            if (((Predicate)currQueryWhereList.get(i)).getColumn().equals("env_id"))
            {
                currentEnvId = ((Predicate)currQueryWhereList.get(i)).getValue()[0];
                break;
            }
        }
      }
      catch (Exception e)
      {
        throw new InsightException(new PsiLogMsg("3010137"),e);
      }
      return(currentEnvId);
    }
    
    /**
     * A failure while reading the request header surfaces as InsightException 3010137 rather than
     * a runtime exception.
     */
    private String getCurrentUserId() throws InsightException
    {
        String currentUserId = "";
        
        try
        {
            currentUserId = context.insightRequest.getHeader().getUserId();
        }
        catch (Exception e)
        {
            throw new InsightException(new PsiLogMsg("3010137"), e);
        }
        return (currentUserId);
    }
    
    /**
     * Appends LAUNCH_ERROR_ID, PSOFT_TU_APPTIER_ID, PSOFT_JE_APPTIER_ID and PSOFT_ENV_ID to the
     * summary row on every path. On success the error id is empty and the other three are filled;
     * otherwise the ids are empty and the error id is 10013 or 10014. Exceptions are logged here
     * and never propagate.
     */
    private void addTACTiersForTuxedoLaunch(Element elAllInstancesRow)
    {
    	// The app tier map must hold exactly two entries before any id is read from it.
    	final int FULL_MAP = 2;
     	final int EMPTY_MAP = 0;
    	
      String tacEnvId = "";
      String strTuxedoAppTierId = "";
      String strJEAppTierId = "";
      String strErrorResourceId = "";
      boolean bUserPermitted = false;
     
      try
      {
        String currentEnvId = getCurrentEnvironmentId();
        tacEnvId = StcSingleton.getConnectedTacEnvId(currentEnvId);
        String userId = getCurrentUserId();
        
        //	Check if environment is connected to TAC. If no then returned envId is empty string. 
        if( tacEnvId.length() > 0 )
        {
        	UserPermissionsManager userPermissionManager = new UserPermissionsManager(userId);
        	//	Check if user has the environment monitor view permission
        	bUserPermitted = userPermissionManager.hasPermission( UserPermissionsManager.RESOURCE_TYPE_ENVIRONMENT, tacEnvId, new Permission[]{UserPermissionsManager.MONITOR_VIEW} );
        	if(bUserPermitted)
        	{
    	      //	Check if we can obtain the appTier Map
    	      Map<String,Long> launchToAppTiersMap = StcSingleton.getConnectedTacAppTierIdsFor( currentEnvId );
    	      if( launchToAppTiersMap.size() == FULL_MAP )
    	      {
    	      	// A two-entry map is read by the keys TU and JE; if either key is missing,
    	      	// unboxing the null throws and the catch treats it like an unconnected
    	      	// environment.
    	      	long tuAppTierId = launchToAppTiersMap.get("TU");
    	      	long jeAppTierId = launchToAppTiersMap.get("JE");
    	      	strTuxedoAppTierId = new String(String.valueOf(tuAppTierId));
    	      	strJEAppTierId = new String(String.valueOf(jeAppTierId));
    	      }
    	      else
    	      {
    	      	if( launchToAppTiersMap.size() == EMPTY_MAP )
    	      		PsiLog.logWarning( new PsiLogMsg( "3010484" ) );//no app tier defined for Tuxedo and JE
    	      	else
    	      		PsiLog.logSevere( new PsiLogMsg( "3010486" ) );//only part of the Tuxedo and JE app tiers is defined
    	      	// Clearing tacEnvId turns a map of the wrong size into error id 10013 below, the
    	      	// same result as an unconnected environment.
    	      	tacEnvId="";
    	      }
        	}
        	else
        	{
        		// tacEnvId is left set here, which is how the check below tells a permission
        		// refusal apart from the other failures.
        		PsiLog.logWarning( new PsiLogMsg( "3010485" ) );//User is not authorized for currently selected environment
        	}
        }
      }
      catch (Exception ex)
      {
    	// Any exception, including one from the permission check or a null TAC env id, resets all
    	// three values, which leads to error id 10013.
    	PsiLog.logError( new PsiLogMsg( "3010484" ), ex );
    	tacEnvId = "";
      	strTuxedoAppTierId = "";
      	strJEAppTierId = "";
      }
      // Order matters: an empty TAC env id is tested first, so 10014 is chosen only when the
      // environment was connected but MONITOR_VIEW was denied, and PSOFT_ENV_ID is then written
      // empty.
      if( tacEnvId.equals("") )
      	strErrorResourceId = "10013";
      else if( tacEnvId.length() > 0 && !bUserPermitted ) //tell the client to pop up an info dialog about the missing permission
      {
      	strErrorResourceId = "10014";
      	tacEnvId = "";
      }
      
      //	XML elements related to currently selected environment identifier
      Element errorIDElement = new Element("LAUNCH_ERROR_ID");
      errorIDElement.setText(strErrorResourceId);
      elAllInstancesRow.addContent(errorIDElement);

      Element elTuAppTierId = new Element("PSOFT_TU_APPTIER_ID");
      elTuAppTierId.setText(strTuxedoAppTierId);
      elAllInstancesRow.addContent(elTuAppTierId);

      Element elJeAppTierId = new Element("PSOFT_JE_APPTIER_ID");
      elJeAppTierId.setText(String.valueOf(strJEAppTierId));
      elAllInstancesRow.addContent(elJeAppTierId);

      Element psoftEnvIdElement = new Element("PSOFT_ENV_ID");
      psoftEnvIdElement.setText(tacEnvId);
      elAllInstancesRow.addContent(psoftEnvIdElement);
    }

    
    public static void main(String[] args)
    {

    }

}
