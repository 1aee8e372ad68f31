/*
 * Serves a dashboard request by turning the XML request's parameter elements into a name-to-value
 * map, handing that map to the subclass's getResponse, and writing the returned data model back as
 * one serialized Java object. Subclasses choose which parameter ids are accepted through
 * getParamsMap and build the answer in getResponse. Failures while reading or answering are logged
 * and replaced by a model that carries only an error code and a message, so the client gets a
 * model unless the write itself fails. The handler also keeps application groups by id, which
 * subclasses fill and then query to learn whether a grouping type is present.
 */
package com.sydalia.insight.dashboard;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.nuf.model.IDataModel;
import com.sydalia.nuf.model.ModelMetaData;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import nuf.tpm.dashboard.model.tpm_dashboard__dataModel;

import org.jdom.Document;
import org.jdom.Element;

public abstract class AbstractDashboardRequestHandler implements ServerClassInterface {
    
    protected static final String FROM_DATE_QUERY_PARAM = "FromDate";
    protected static final String TO_DATE_QUERY_PARAM = "ToDate";
    protected static final String USER_ID_QUERY_PARAM = "UserId";
    protected static final String SUMMARY_LEVEL_QUERY_PARAM = "Summary_Level";
    protected static final String APP_ID_QUERY_PARAM = "Application_Id";
    protected static final String PARENT_ID_QUERY_PARAM = "Parent_Id";
    protected static final String CHILD_APP_IDS_QUERY_PARAM = "Application_Ids";
    protected static final String CATEGORY_QUERY_PARAM = "Category";
    
    /**
     * Values for cacheMode, which is an instance field: a request without a CACHE_MODE parameter
     * leaves it at 0 or at whatever an earlier request on the same instance set.
     */
    protected static final int CACHE_MODE_FALSE = 2;
    protected static final int CACHE_MODE_TRUE = 1;
    
    protected int cacheMode;
    
    /**
     * Parallel lists in which entry i of the names is run with entry i of the parameters; addQuery
     * appends to both together to keep them aligned.
     */
    protected ArrayList<String> predefinedQueryNameList = new ArrayList<String>();
    protected ArrayList<Hashtable<String, String>> parametersList = new ArrayList<Hashtable<String,String>>();
    
    private Map<String, ApplicationGroup> applicationGroups = new HashMap<String, ApplicationGroup>();
    
    /**
     * Formats in GMT, set in the constructor, rather than in the server's default zone.
     */
    protected SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    public AbstractDashboardRequestHandler() {
        dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
    }
    
    protected void addQuery(String aQueryName, Hashtable<String, String> aParamMap) {
        predefinedQueryNameList.add(aQueryName);
        parametersList.add(aParamMap);
    }
    
    @Override
    public void serverClassFunction(ServerClassDataInterface aDataObject) {
        Document request = null;
        int errorId = -1;
        String errorText = null;
        IDataModel model = null;
        try {
            request = aDataObject.getXml();
            // Expects the path root/request/parameters/parameter; a missing request or parameters
            // element makes getChild return null, and the resulting exception ends in the generic
            // error 600.
            List<Element> paramElements = request.getRootElement().getChild("request").getChild("parameters").getChildren("parameter");
            Map<String, QueryParameter> queryParamsMap = getParamsMap();
            Map<String, String> map = new HashMap<String, String>();
            for (Object object : paramElements) {
                Element element = (Element)object;
                // An element without an id attribute gets "" and is skipped unless the subclass
                // maps "".
                String attribute = element.getAttributeValue("id", "");
                if (queryParamsMap.containsKey(attribute)) {
                    QueryParameter parameter = queryParamsMap.get(attribute);
                    // The key is the QueryParameter's own name, not the XML id, and the value is
                    // what the QueryParameter extracts from the element; a repeated id overwrites
                    // the earlier value.
                    map.put(parameter.getName(), parameter.getValue(element));   
                }
                // CACHE_MODE is checked on its own, so it applies even when getParamsMap does not
                // list it; any text other than "true", in any case, gives CACHE_MODE_FALSE.
                if (attribute.equals("CACHE_MODE")){
                    if (element.getValue().equalsIgnoreCase("true")){
                        cacheMode = CACHE_MODE_TRUE;
                    } else{
                        cacheMode = CACHE_MODE_FALSE;
                    }
                }
            }
            model = getResponse(map);
        } catch (PssInternalException requestsExp) {
            PsiLog.logError(new PsiLogMsg("3010500"), requestsExp);
            model = new tpm_dashboard__dataModel();
            ModelMetaData modelMetaData = new ModelMetaData();
            errorText=requestsExp.getMessage();
            errorId=requestsExp.getErrorNumber();
            // Only error numbers 11135 and 11132 reach the client with their own text, reworded
            // from group to Business Transaction; every other number becomes 600 with the generic
            // message. Example: 11132 with "Group name 'X' ..." becomes "Business Transaction name
            // 'X' ...".
            if (errorId!=11135 && errorId!=11132) {
                errorId = 600;
                errorText="An error occurred. Check the Insight FocalPoint log file (insight.focal.trc).";
            } else if (errorId==11135) {
                errorText=errorText.replace("included in the group", "included in the Business Transaction");
            } else if (errorId==11132) {
                errorText=errorText.replace("Group name '", "Business Transaction name '");
            }
            modelMetaData.setErrorCode(String.valueOf(errorId));
            modelMetaData.setErrorMessage(errorText);
            model.setModelMetaData(modelMetaData);
        } catch (Exception ex) {
            PsiLog.logError(new PsiLogMsg("3010500"), ex);
            model = new tpm_dashboard__dataModel();
            ModelMetaData modelMetaData = new ModelMetaData();
            errorId = 600;
            errorText="An error occurred. Check the Insight FocalPoint log file (insight.focal.trc).";
            modelMetaData.setErrorCode(String.valueOf(errorId));
            modelMetaData.setErrorMessage(errorText);
            model.setModelMetaData(modelMetaData);
        }
        
        try {
            OutputStream os = aDataObject.getOutputStream();
            // A new ObjectOutputStream writes its stream header before the model, so the client
            // must read it with an ObjectInputStream; a failure here is only logged, and no other
            // response is sent.
            ObjectOutputStream oos = new ObjectOutputStream(os);
            oos.writeObject(model);
        } catch (Exception ex) {
            PsiLog.logError(new PsiLogMsg("3010500"), ex);
        }
    }
    
    protected abstract Map<String, QueryParameter> getParamsMap();
    
    /**
     * Receives only the parameters that getParamsMap accepted, keyed by QueryParameter name; a
     * PssInternalException thrown here keeps its number for the error mapping in
     * serverClassFunction.
     */
    protected abstract IDataModel getResponse(Map<String, String> requestParamsMap)
        throws CommunicationException, PssInternalException, InsightException, ParseException, PssInternalException;
    
    protected ApplicationGroup getApplicationGroup(String anId) {
        return applicationGroups.get(anId);
    }
    
    protected Collection<ApplicationGroup> getApplicationGroups() {
        return Collections.unmodifiableCollection(applicationGroups.values());
    }
    
    /**
     * Groups are keyed by getId, so adding a group whose id already exists replaces the earlier
     * one.
     */
    protected void addApplicationGroup(ApplicationGroup anApplicationGroup) {
        applicationGroups.put(anApplicationGroup.getId(), anApplicationGroup);
    }
    
    /**
     * True when at least one stored group lists the type and false when there are no groups; the
     * loop visits every group instead of stopping at the first match.
     */
    protected boolean hasGrouping(BaseAppObject.GroupingType aGroupingType) {
        boolean result = false;
        for (ApplicationGroup group : applicationGroups.values()) {
            result |= group.getGroupingTypes().contains(aGroupingType);
        }
        return result;
    }
    
    protected boolean hasGrouping(String aGroupId, String anApplicationId, BaseAppObject.GroupingType aGroupingType) {
        ApplicationGroup group = applicationGroups.get(aGroupId);
        // An unknown group id counts as having the grouping, so callers treat it as a match.
        if (group == null) {
            return true;
        }
        // When the application id equals the group's own id, the group-level set of types is
        // checked; otherwise the named child must exist in the group and be an Application.
        if (aGroupId.equals(anApplicationId)) {
            return group.getGroupingTypes().contains(aGroupingType);
        } else {
            Application app = (Application) group.getChild(anApplicationId);
            return app.getGroupingType().equals(aGroupingType);
        }
    }
    
}
