/*
 * Builds the renderer XML for one chart portlet and stores it in the application-scoped portlet
 * session under the resource id. Hidden dynamic objects are refreshed first, because their values
 * are written into the preferences that getWSResponse later sends through pf.getMap(). The main
 * data fetch then goes through factories chosen by the capitalized renderer class name to process
 * the response and the fields. The renderer's XML gets drop-down panel entries and the addTPMLogic
 * hook, and it is validated before it is stored. getWSResponse serves both the main fetch and the
 * dynamic-object refresh, and turns every non-"0" error code into an I3ServerResponseException.
 */
package com.sydalia.portal.portlets;

import com.sydalia.portal.exceptions.AdapterNotFoundException;
import com.sydalia.portal.exceptions.DataSourceNotFoundException;
import com.sydalia.portal.exceptions.I3ServerResponseException;
import com.sydalia.portal.exceptions.ResponseException;
import com.sydalia.portal.fieldsProcessors.FieldsProcessor;
import com.sydalia.portal.fieldsProcessors.FieldsProcessorFactory;
import com.sydalia.portal.responseProcessors.ResponseProcessor;
import com.sydalia.portal.responseProcessors.ResponseProcessorFactory;
import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.Util;
import com.sydalia.portal.shared.Validation;
import com.sydalia.portal.shared.communication.AdaptersUtil;
import com.sydalia.portal.shared.format.Formatter;
import com.sydalia.portal.shared.sdk.SDKObject;
import com.sydalia.portal.uiObjects.renderers.RXMultiplePie;
import com.sydalia.portal.uiObjects.renderers.RXPie;
import com.sydalia.portal.uiObjects.renderers.RXRing;
import com.sydalia.portal.wsinterface.WSResponse;
import com.sydalia.renderer.flash.DataObjects.DataFieldsColumnsRows;
import com.sydalia.renderer.flash.RendererFactoryActivator;
import com.sydalia.renderer.flash.RendererUserAPI;
import com.sydalia.renderer.flash.VisualDataObjects.VisualAttributesElement;
import com.sydalia.renderer.flash.VisualDataObjects.VisualAttributesFactory;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import javax.portlet.PortletPreferences;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.filter.ElementFilter;
import org.jdom.input.SAXBuilder;

public class MainSaveServletResourceResponseThread extends
		SaveServletResourceResponseThreadAbs {

	/**
	 * Renderer name; it is capitalized in place when the thread runs, and later comparisons and
	 * factory lookups use that form.
	 */
	protected String strRendererClass;
	protected SDKObject sdkObject = null;
	
	
	public MainSaveServletResourceResponseThread(PortletPreferences pf , String strRendererClass, RenderRequest req, String resourceId, 
			Resource _res, Resource _resWebApp,Formatter _formatter, SDKObject sdkObject,String schemeServerPort ,String contextPath,PortletSession pSession,ClassLoader classLoader){
		this.req = req;
		this.pf = pf;
		this.strRendererClass = strRendererClass;
		this.resourceId = resourceId;
		this._res = _res;
		this._resWebApp = _resWebApp;
		this._formatter = _formatter;
		this.sdkObject = sdkObject;
		this.schemeServerPort = schemeServerPort;
		this.contextPath = contextPath;
		this.pSession = pSession;
		this.classLoader = classLoader;
	}
	
	public void saveServletResourceResponseThreadExcute() throws Exception{
		// Upper-cases only the first character, for example "pie" becomes "Pie", so the name can
		// match class simple names and literals such as "Overlay" in validateResponse.
		strRendererClass = strRendererClass.substring(0, 1).toUpperCase() + strRendererClass.substring(1);
		handleDynamicObjects();
		List<Element> groups = sdkObject.getGroups();
		List<Element> table_stack_bar_groups = sdkObject.getTable_stack_bar_groups();
		pf.setValue("adapterParam",sdkObject.getAdapterParam());
		// Persists the adapter parameter before the fetch, so the stored preferences and the
		// request agree.
		pf.store();
		WSResponse wsResponse = getWSResponse(pf,sdkObject.getAdapterParam());
	    Document responseDataXML = new SAXBuilder().build(new StringReader(wsResponse.getResponseRowsets())).getDocument(); 
		ResponseProcessor responseProcessor = ResponseProcessorFactory.getResponseProcessor(strRendererClass, responseDataXML);
		String response = responseProcessor.getProcessedResponseString();
		Document fields = null;
		// A stored "fields" preference takes precedence. Otherwise the init XML's fields element
		// is used, and fields stays null if neither exists.
		String fieldsPref = pf.getValue("fields",null);
		if(fieldsPref != null){
			fields = new SAXBuilder().build(new StringReader(fieldsPref)).getDocument();
		}else{
			Element fieldsElement = sdkObject.getInitXML().getChild("fields");
			if(fieldsElement != null ){
	            // detach removes the element from the init XML, because JDOM only lets a
	            // parentless element become a document root.
	            fields = new Document((Element)fieldsElement.detach());
			}
		}
		FieldsProcessor fieldsProcessor = FieldsProcessorFactory.getFieldsProcessor(strRendererClass, fields, responseDataXML,pf);
		DataFieldsColumnsRows data = new DataFieldsColumnsRows(_res,_resWebApp,contextPath,fieldsProcessor.getProcessedFields(),response,strRendererClass,_formatter, _formatter.getTimeZone(),groups,table_stack_bar_groups,sdkObject.getRowSetIndex());
		
		VisualAttributesElement visualAttributes = VisualAttributesFactory.createVisualAttributesElement(strRendererClass, pf, fieldsProcessor, _resWebApp);
		RendererUserAPI renderer = RendererFactoryActivator.activate(data, visualAttributes, schemeServerPort+contextPath,_formatter);
		String XMLResponse = renderer.toStringResultXML();
		// The drop-down data is added before the hook, so subclass overrides of addTPMLogic see
		// the panel already in the XML.
		XMLResponse = addDropDownPanelData(XMLResponse, pf, sdkObject);
		XMLResponse = addTPMLogic(XMLResponse, pf, sdkObject,strRendererClass,wsResponse);
		// The XML is stored in the session only if both validations pass; either one throwing
		// leaves the previous session value in place.
		validateResponse(XMLResponse);
		Validation.validateByType(strRendererClass, XMLResponse);
		pSession.setAttribute(resourceId,XMLResponse,PortletSession.APPLICATION_SCOPE);		
	}
	
	/**
	 * Extension hook that returns the XML unchanged here.
	 */
	protected String addTPMLogic(String xMLResponse,PortletPreferences pf, SDKObject sdkObject, String strRendererClass, WSResponse wsResponse){
		return xMLResponse;
	}
	
	/**
	 * Throws only when a "charts" element exists but has no children and the renderer is a ring,
	 * pie, multiple-pie, overlay or line-combination type. A missing "charts" element passes.
	 */
	protected void validateResponse(String response) throws ResponseException{
		Element responseXml = Util.getElementFromString(response);
		if(responseXml.getChild("charts") != null && 
				responseXml.getChild("charts").getChildren().size() == 0 && 
				(strRendererClass.equals(RXRing.class.getSimpleName()) 
				|| strRendererClass.equals(RXPie.class.getSimpleName()) 
				|| strRendererClass.equals(RXMultiplePie.class.getSimpleName()) 
				|| strRendererClass.equals("Overlay")
				|| strRendererClass.equals("MultipleLine")
				|| strRendererClass.equals("LineOverColumns")
				|| strRendererClass.equals("LineOverColumnsMultiY")
			)){
			throw new ResponseException(_res.get("error.view.validation.error.none-numeric"));
		}
	}
	
	/**
	 * Only objects whose type attribute is exactly "HiddenWithRequest" are refreshed. Each refresh
	 * can stop the whole run by throwing.
	 */
	protected void handleDynamicObjects() throws Exception{
		//get hidden parameters from request
		List<Element> dynamicObjects = sdkObject.getDynamicObjects();
		for(Element dynamicObject : dynamicObjects){
			String type = dynamicObject.getAttributeValue("type");
			if (type != null && "HiddenWithRequest".equals(type)){
				refreshDynamicObjectValue(dynamicObject);
			}
		}
	}

	/**
	 * Queries the object's own adapter, takes the named column of the first "row" in the reply,
	 * and saves it as a preference.
	 */
	protected void refreshDynamicObjectValue(Element dynamicObject) throws Exception{
		try {
			String id = dynamicObject.getAttributeValue("id");
			m_loggerSaveServletResourceResponseThreadAbs.debug("Retrieve the dynamic object " + id);
			
			String adapterParamsDef = dynamicObject.getAttributeValue("adapter-params-def");
			String adapterParam = dynamicObject.getChildText("adapter-param");

			//format: preferenceName:columnName
			String paramName = null;
			String paramColumnName = null;

			// The format is preferenceName:columnName. For example "env:ENV_NAME" gives paramName
			// "env" and column "ENV_NAME". A value without a colon throws an index error, which
			// the final catch turns into the general error.
			if(adapterParamsDef != null && ! adapterParamsDef.equals("")){
				paramName = adapterParamsDef.split(":")[0];
				paramColumnName = adapterParamsDef.split(":")[1];
			}
			
			if(adapterParam != null){
				WSResponse res = getWSResponse(pf, adapterParam);
				Element xeResponse = Util.getElementFromString(res.getResponse());
				Element row = null;
				if(xeResponse != null){
					// next() throws NoSuchElementException when the reply has no row, and the
					// generic catch below reports it as the general error.
					row = (Element) xeResponse.getDescendants(new ElementFilter("row")).next();
				}
				if(row != null){
					String value = row.getChildText(paramColumnName);
					if(value != null && ! "".equals(value)){
						pf.setValue(paramName, value);
						pf.store();
					}else{
			            throw new Exception(_res.get("error.request.general"));
					}
				}else{
					throw new Exception(_res.get("error.request.general"));
				}

			}else{
	            throw new Exception(_res.get("error.request.general"));
			}

		} catch (DataSourceNotFoundException dsnfe){
			throw dsnfe;
		} catch (AdapterNotFoundException anfe){
			throw anfe;
		} catch (I3ServerResponseException isre){
			throw isre;
		} catch (Exception e){
            throw new Exception(_res.get("error.request.general"));
		}
	}
	
	/**
	 * The web-service name comes from the "_wsName" preference. A null result and any error code
	 * other than "0" both become I3ServerResponseException.
	 */
	protected WSResponse getWSResponse(PortletPreferences pf, String adapterParam) throws I3ServerResponseException, AdapterNotFoundException,
    DataSourceNotFoundException{
		String wsName = pf.getValue("_wsName", null);
		String wsAddress = AdaptersUtil.getAdapterDefaultAddress(wsName);
		WSResponse resData = Util.getDataFromWS(wsName, wsAddress, pf.getMap(), adapterParam);
		if(resData == null){
			String errorMessage = _res.get("error.request.general"); 
			throw new I3ServerResponseException(errorMessage);
		}
		String errorCode = resData.getErrorCode();
		if(errorCode != null && ! errorCode.equals("0")){
			String errorMessage = Util.getAnyResource(errorCode, _resWebApp, _res);
			// When the resource lookup returns the code itself, no message is defined for that
			// code, so the message is taken from the reply's error element instead.
			if(errorCode.equals(errorMessage)){
				errorMessage =  extractErrorCode(resData);		
			}
			throw new I3ServerResponseException(errorMessage);
		}
		return resData;		
	}
	
	/**
	 * Looks for an error element in five places, in this order: response/error,
	 * responses/response/error, response/error under a response child, rowsets/rowset/error,
	 * rowset/error. The first one found wins.
	 */
	private String extractErrorCode(WSResponse resData) {
		Element response = Util.getElementFromString(resData.getResponse());
		Element error = null;
		if(response != null){
			error = response.getChild("error");
		}
		
		if(error == null && response != null){
			Element responses = response.getChild("responses");
			if(responses != null){
				Element resp = responses.getChild("response");
				if(resp != null){
					error = resp.getChild("error");
				}
			}
		}
		
		if(error == null && response != null){
			Element resp = response.getChild("response");
			if(resp != null){
				error = resp.getChild("error");
			}
		}
		
		if(error == null && response != null){
			Element rowsets = response.getChild("rowsets");
			if(rowsets != null){
				Element rowset = rowsets.getChild("rowset");
				if(rowset != null){
					error = rowset.getChild("error");
				}
			}
		}
		
		if(error == null && response != null){
			Element rowset = response.getChild("rowset");
			if(rowset != null){
				error = rowset.getChild("error");
			}
		}
		
		if(error != null){
			String errorText = error.getChildText("description");
			if(errorText == null || "".equals(errorText)){
				// Without a description the code is shown instead, for example "Error code -
				// '42'", and the gap is logged.
				errorText = "Error code - '"+error.getChildText("code") + "'";
				m_loggerSaveServletResourceResponseThreadAbs.error("Error returned from the server without the message description. Look for "+errorText + " in \\products\\gui\\website\\webapps\\i3\\Shared\\resource");
			}
			// The general message and the server's text are joined with an HTML line break.
			return _res.get("error.request.general")+"<br>"+errorText ;
		}
		return  _res.get("error.request.general");
	}
		
	/**
	 * Builds a dropDownPanel with one name/value/type entry per qualifying dynamic object, plus an
	 * optional link entry. The panel is appended to the response root only if it ends up with
	 * children.
	 */
	protected String addDropDownPanelData(String response, PortletPreferences pf, SDKObject sdkObject) {
    	Element res = Util.getElementFromString(response);
    	Element dropDownPanel = new Element("dropDownPanel");
    	for(Element obj :  sdkObject.getDynamicObjects()){
    		String id = obj.getAttributeValue("id");
    		// The ids env, instance and apptier are always shown. Any other object needs
    		// showDropDownPanel="true".
    		if( "env".equals(id) || "instance".equals(id)  || "apptier".equals(id) || "true".equals(obj.getAttributeValue("showDropDownPanel"))){
    			Element element = new Element("element");
    			Element name = new Element("name");
    			//check if caption was defined drop-down-panel-caption property
    			String dropDownCaption = obj.getAttributeValue("drop-down-panel-caption"); 
    			if(dropDownCaption != null &&  ! "".equals(dropDownCaption)){
        			name.setText(_resWebApp.get(dropDownCaption));
    			}else{
        			name.setText(_resWebApp.get(obj.getAttributeValue("caption")));    				
    			}
    			Element value = new Element("value");
    			String valueText = pf.getValue(id,"");
    			// An empty value is shown as the "instance.all" text only when the object allows
    			// an empty choice through is-add-empty.
    			if("".equals(valueText)){
    				if("true".equals(obj.getAttributeValue("is-add-empty"))){
    					valueText =  Util.getAnyResource("instance.all", _res, _resWebApp);
    				}
    			}
    			value.setText(valueText);
    			Element type = new Element("type");
    			type.setText("string");
    			element.addContent(name);
    			element.addContent(value);
    			element.addContent(type);
    			
    			dropDownPanel.addContent(element);
    		}
    	}
    	addI3URL(response, pf, dropDownPanel);
    	if(dropDownPanel.getChildren().size() > 0){
    		res.addContent(dropDownPanel);
    	}
    	
    	return Util.getStringFromElement(res);
	}
	
	private void addI3URL(String response, PortletPreferences pf,
			Element dropDownPanel) {
		// The entry is added only when the "I3URL" preference is non-empty. Its tf parameter is
		// rewritten first.
		String i3url = pf.getValue("I3URL", null);
		if(i3url != null && !"".equals(i3url)){
			i3url = updateTimeFrameInUrl(i3url);
			Element element = new Element("element");
			Element name = new Element("name");
			name.setText("Link to Precise");
			Element value = new Element("value");
			value.setText(i3url);
			Element type = new Element("type");
			type.setText("link");
			element.addContent(name);
			element.addContent(value);
			element.addContent(type);
			
			dropDownPanel.addContent(element);			
		}
	}

	/**
	 * Rewrites the tf query value as start+range+summaryLevel. The start is shifted by the gap
	 * between the parsed local start time and the GMT start.
	 */
	private String updateTimeFrameInUrl(String i3url) {
		//get timeParameters from prefs
		String timeParametersString = pf.getValue("timeParametersString","");
		long fromGMT = Long.valueOf(getTimeParameter(timeParametersString, 3));
		long toGMT = Long.valueOf(getTimeParameter(timeParametersString, 4));
		//calc offset
		String timeFrameLocalString = pf.getValue("timeFrameLocalString","");
		int fromLocalIndex = timeFrameLocalString.indexOf(" to ");
		// Takes the text before " to ". It is parsed in the JVM's default time zone with US month
		// names, for example "Mar 5,2020 14:30".
		String fromLocalString = timeFrameLocalString.substring(0, fromLocalIndex);
		SimpleDateFormat sDateFormat = new SimpleDateFormat("MMM d,yyyy HH:mm", Locale.US);
		long fromLocal = 0;
		try {
			fromLocal = sDateFormat.parse(fromLocalString).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			// If the local start cannot be parsed, the URL is returned unchanged.
			return i3url;
		}
		long offset = fromLocal - fromGMT;
		//get summary level
		String summaryLevel = getTimeParameter(timeParametersString, 5);
		//replace the tf parameter value in the url
		int timeFrameStartIndex = i3url.indexOf("&tf=");
		// Only a tf that follows "&" is matched. Without one, the URL is returned unchanged.
		if(timeFrameStartIndex == -1){
			return i3url;
		}
		int timeFrameEndIndex = i3url.indexOf("&",timeFrameStartIndex + 1);
		if(timeFrameEndIndex == -1){
			timeFrameEndIndex = i3url.length();
		}
		long range = toGMT - fromGMT;
		// Example: fromGMT 10000, toGMT 14000, fromLocal 7000 give offset -3000, so "&tf=old&x=1"
		// becomes "&tf=13000+4000+H&x=1" for summary level H.
		String timeFrame = (fromGMT - offset) + "+" + range + "+" + summaryLevel;
		return i3url.substring(0, timeFrameStartIndex + 4) + timeFrame + i3url.substring(timeFrameEndIndex, i3url.length());
	}
	
	/**
	 * Splits on ";", picks entry i and returns the part after its first ":". For example,
	 * "a:1;b:2;c:3;d:1000" with i = 3 returns "1000".
	 */
	private String getTimeParameter(String timeParametrs, int i) {
		String[] array = timeParametrs.split(";");
		array = array[i].split(":");
		return array[1];
	}
}
