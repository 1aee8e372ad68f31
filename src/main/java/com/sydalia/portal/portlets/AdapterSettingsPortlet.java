/*
 * Serves an adapter-settings screen. The render phase records a per-portlet resource id and the
 * Flash movie name in the portlet preferences, then includes a JSP. Resource requests carry a
 * resourceId parameter that serveResource uses to pick one of six handlers. Each handler loads the
 * shared adapters XML tree through AdaptersUtil, edits it in place, saves it and writes back a
 * result element listing every adapter, with password values blanked. Data source passwords are
 * encrypted before saving, and after an add or edit the adapter's test-connection request is run.
 * Any exception that reaches serveResource is sent as an error XML document instead.
 */
package com.sydalia.portal.portlets;

import com.liferay.portal.theme.PortletDisplay;
import com.liferay.portal.theme.ThemeDisplay;
import com.sydalia.portal.shared.Util;
import com.sydalia.portal.shared.communication.AdaptersUtil;
import com.sydalia.portal.wsinterface.WSResponse;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import javax.portlet.PortletException;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.ResourceRequest;
import javax.portlet.ResourceResponse;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class AdapterSettingsPortlet extends MainPortlet {
	
	private static final Logger logger = Logger.getLogger(AdapterSettingsPortlet.class.getName());
	
	protected static final String RESOURCE_ID = "resourceId";
	protected static final String RESULT = "result";
	
	protected static final String FLASH_RENDERER_SWF_NAME = "flashRendererSWFName";
	protected static final String ADAPTER_SETTINGS_SWF = "adapterSettings.swf";
	protected static final String ADAPTER_SETTINGS_VIEW_JSP = "/jsp/adapterSettingsFlashView.jsp";
	
	//Resource ID(s)
	protected static final String GET_ADAPTERS = "getAdapters";
	
	protected static final String ADD_ADAPTER = "addAdapter";
	protected static final String ADAPTER_PATH = "adapterPath";
	
	protected static final String REMOVE_ADAPTER = "removeAdapter";
	protected static final String ADAPTER_NAME = "adapterName";
	
	protected static final String ADD_DATA_SOURCE = "addDataSource";
	protected static final String DATA_SOURCE = "dataSource";
	
	protected static final String REMOVE_DATA_SOURCE = "removeDataSource";
	
	protected static final String EDIT_DATA_SOURCE = "editDataSource";
	protected static final String OLD_DATA_SOURCE_NAME = "oldDataSourceName";
	
	/**
	 * Used only to escape entity characters in the error messages that createResultErrorResponce
	 * writes.
	 */
	private XMLOutputter outputter = new XMLOutputter();
	
	/* (non-Javadoc)
	 * @see javax.portlet.GenericPortlet#doView(javax.portlet.RenderRequest, javax.portlet.RenderResponse)
	 */
	public void doView(RenderRequest renderRequest,
			RenderResponse renderResponse) throws IOException, PortletException {
		
		_setPortalSessionParams(renderRequest);
		ThemeDisplay themeDisplay = (ThemeDisplay) renderRequest.getAttribute("THEME_DISPLAY");
        PortletDisplay portletDisplay = themeDisplay.getPortletDisplay();
        
        // The id is the portlet context name followed by the portlet instance id, so two instances
        // of this portlet on one page get different values.
        String resourceId = this.getPortletContext().getPortletContextName() + portletDisplay.getId();
        
        PortletPreferences preferences = renderRequest.getPreferences();
        preferences.setValue(RESOURCE_ID, resourceId);
        preferences.setValue(FLASH_RENDERER_SWF_NAME, ADAPTER_SETTINGS_SWF);
        preferences.store();
		
		renderResponse.setContentType("text/html; charset=UTF-8");
		
		PortletRequestDispatcher prd = getPortletContext().getRequestDispatcher(ADAPTER_SETTINGS_VIEW_JSP);
		prd.include(renderRequest, renderResponse);
	}
	
	/* (non-Javadoc)
	 * @see javax.portlet.ResourceServingPortlet#serveResource(javax.portlet.ResourceRequest, javax.portlet.ResourceResponse)
	 */
	public void serveResource(ResourceRequest request, ResourceResponse response)
	throws PortletException, IOException {
		
		// resourceId selects the operation; a missing or unrecognised value matches no branch and
		// leaves the response empty.
		String resourceId = request.getParameter(RESOURCE_ID);
		
		try {
			if (GET_ADAPTERS.equals(resourceId)) {
				
				getAdapters(response);
				
			} else if (ADD_ADAPTER.equals(resourceId)) {
				
				String adapterPath = request.getParameter(ADAPTER_PATH);
				addAdapter(adapterPath, response);
				
			} else if (REMOVE_ADAPTER.equals(resourceId)) {
				
				String adapterName = request.getParameter(ADAPTER_NAME);
				removeAdapter(adapterName, response);
				
			} else if (ADD_DATA_SOURCE.equals(resourceId)) {
				
				String adapterName = request.getParameter(ADAPTER_NAME);
				String dataSource = request.getParameter(DATA_SOURCE);
				
				addDataSource(dataSource, adapterName, response);
				
			} else if (EDIT_DATA_SOURCE.equals(resourceId)) {
				String adapterName = request.getParameter(ADAPTER_NAME);
				String oldDataSourceName = request.getParameter(OLD_DATA_SOURCE_NAME);
				String dataSource = request.getParameter(DATA_SOURCE);

				editDataSource(dataSource, oldDataSourceName, adapterName, response);
			} else if (REMOVE_DATA_SOURCE.equals(resourceId)) {
					
				String adapterName = request.getParameter(ADAPTER_NAME);
				String dataSource = request.getParameter(DATA_SOURCE);
					
				removeDataSource(dataSource, adapterName, response);
			}
		} catch (Exception e) {
			// Every handler failure ends here and is sent to the client as an error element rather
			// than rethrown, including the localized validation messages thrown as plain
			// Exceptions.
			logger.error(e);
			writeErrorResponse(response, e.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see com.sydalia.portal.portlets.MainPortlet#writeErrorResponse(javax.portlet.ResourceResponse, java.lang.String)
	 */
	protected void writeErrorResponse(ResourceResponse responce, String message) {
		// The message passes through convertHtmlTagToFlex first, so "a<br>b" is sent as "a", a
		// newline, then "b"; a null message becomes an empty string.
		String errorXml = Util.getStringFromElement(Util.createErrorElement(null, convertHtmlTagToFlex(message)));
		try {
			responce.getWriter().write(errorXml);
		} catch (IOException e) {
			// A write failure is only logged, so the client then receives no body.
			logger.error("Error while writing response in serveResource.");
		}
	}
	

	protected void getAdapters(ResourceResponse response) throws IOException, PssInternalException {
		// cloneContent copies the adapters' children, so blanking passwords below never alters the
		// stored tree; the copy may hold non-element nodes, which decryptPassword skips.
		List<Element> adaptersXML = AdaptersUtil.getAdaptersXML().cloneContent();
		decryptPassword(adaptersXML);
		Element result = new Element(RESULT);
		result.addContent(adaptersXML);
		
		String resultXml = Util.getStringFromElement(result);
		response.getWriter().write(resultXml);
	}

	protected void addAdapter(String adapterPath, ResourceResponse response) throws Exception {
		if (adapterPath == null || "".equals(adapterPath)) {
			// An empty or missing path is rejected before any web service call is made.
			throw new Exception(_resWebApp.get("adapterSettings.error.addAdapter.empty.address"));
		} else {
			// The adapter's web service is queried at the given path; a non-null code other than
			// "0" is thrown as the exception message itself.
			WSResponse wsResponce = Util.getAdapterPropertiesFromWS("", adapterPath);
			String errorCode = wsResponce.getErrorCode();
			if(errorCode != null && !"0".equals(errorCode)){
				throw new Exception(errorCode);
			}
			
			String strResponce = wsResponce.getResponse();
			
			Element adapterElement = Util.getElementFromString(strResponce);
			// The root element name of the returned description serves as the adapter name and as
			// its key in the adapters tree.
			String adapterName = adapterElement.getName();
			
			boolean adapterExists = false;
			try{
				// A lookup that throws is read as "no such adapter", so any exception here, not
				// only a miss, lets the add go ahead.
				AdaptersUtil.getSingleAdapter(adapterName);
				adapterExists = true;
			}catch (Exception e) {
				adapterExists = false;
			}
			
			if(adapterExists){
				throw new Exception(_resWebApp.get("adapterSettings.error.existingAdapter"));
			} else {
				Element xePath = adapterElement.getChild("adapter-parameters").getChild("path");
				// The path the user entered replaces the path in the returned description, so the
				// stored adapter keeps the address that answered.
				xePath.setText(adapterPath);
				
				Element adaptersElement = AdaptersUtil.getAdaptersXML();

				logger.debug("Adding Adapter " + adapterPath);
				// A clone is added because the parsed element already belongs to a document, and a
				// JDOM element can have only one parent.
				adaptersElement.addContent((Element) adapterElement.clone());
				
				AdaptersUtil.saveAdaptersXML(adaptersElement);
				getAdapters(response);
			}
		}
		
	}

	protected void removeAdapter(String adapterName, ResourceResponse response) throws Exception {
		Element adaptersElement = AdaptersUtil.getAdaptersXML();
		
		logger.debug("Removing Adapter " + adapterName);
		// removeChild drops only the first child with this name and returns false when none
		// exists; in that case nothing is saved and a localized error is thrown.
		boolean removed = adaptersElement.removeChild(adapterName);
		
		if(removed){
			AdaptersUtil.saveAdaptersXML(adaptersElement);
			getAdapters(response);
		} else {
			throw new Exception(_resWebApp.get("adapterSettings.error.removeAdapter"));
		}
	}

	protected void addDataSource(String dataSource, String adapterName, ResourceResponse response) throws Exception {
		Element adaptersElement = AdaptersUtil.getAdaptersXML();
		// The named adapter must already exist, and the new data source goes under its
		// data-sources child.
		Element dataSourcesElement  = adaptersElement.getChild(adapterName).getChild("data-sources");
		
		Element dataSourceElement = Util.getElementFromString(dataSource);
		String dataSourceName = dataSourceElement.getAttributeValue("name");
		
		// The lookup runs before the name check, but its result is only used once the name is
		// known to be non-empty.
		Element existingDataSource = AdaptersUtil.getDataSource(adapterName, dataSourceName);
		if(dataSourceName == null || "".equals(dataSourceName)){
			throw new Exception(_resWebApp.get("adapterSettings.error.addDataSource.name.missing"));
		} else {
			if(existingDataSource == null){
				
				// Password parameters are encrypted before the element joins the tree, so they are
				// saved in encrypted form.
				encryptPassword(dataSourceElement, adapterName);
				
				logger.debug("Adding Data Source " + dataSourceName);
				dataSourcesElement.addContent((Element) dataSourceElement.clone());
				
				AdaptersUtil.saveAdaptersXML(adaptersElement);
				
				// The data source is already saved, so a failed connection test does not undo the
				// add; the client instead gets the adapter list plus an error element.
				try{
					testDataSourceConnection(adapterName, dataSourceName, response);
				}catch (Exception e){
					createResultErrorResponce(e.getMessage(), response);
				}
				
			} else {
				throw new Exception(_resWebApp.get("adapterSettings.error.existingDataSource"));
			}
		}
	}
	
	protected void editDataSource(String dataSource, String oldDataSourceName, String adapterName, ResourceResponse response) throws Exception {
		// The parsed element is cloned so that it has no parent and can be put into the live
		// data-sources list.
		Element dataSourceElement = (Element) Util.getElementFromString(dataSource).clone();
		
		Element adaptersElement = AdaptersUtil.getAdaptersXML();
		// getChildren returns JDOM's live list, so the set call below edits the same tree that is
		// then saved.
		List dataSources = adaptersElement.getChild(adapterName).getChild("data-sources").getChildren();
		 
		int dataSourceIndex = AdaptersUtil.getDataSourceIndex(dataSources, oldDataSourceName);
		
		// Order matters: a password left empty in the form is first refilled with the stored value
		// in decrypted form, then encryptPassword encrypts every password. In the reverse order
		// the refilled value would be saved unencrypted.
		keepStoredPassword(dataSourceElement, (Element) dataSources.get(dataSourceIndex), adapterName);
		encryptPassword(dataSourceElement, adapterName);
		
		logger.debug("Editing Data Source " + oldDataSourceName);
		dataSources.set(dataSourceIndex, dataSourceElement);
		
		AdaptersUtil.saveAdaptersXML(adaptersElement);
		
		try{
			// The test uses the name from the submitted element, because an edit may rename the
			// data source.
			testDataSourceConnection(adapterName, dataSourceElement.getAttributeValue("name"), response);
		}catch (Exception e){
			createResultErrorResponce(e.getMessage(), response);
		}
		
	}
	
	private void testDataSourceConnection(String adapterName,
			String dataSourceName, ResourceResponse response) throws Exception {
		Element adapterElement = AdaptersUtil.getSingleAdapter(adapterName);		
		Element testConnectionElement = adapterElement.getChild("test-connection-request");
		
		// An adapter without a non-empty test-connection-request is not tested; the client just
		// receives the updated list.
		if(testConnectionElement != null && testConnectionElement.getText() != null && !"".equals(testConnectionElement.getText())) {
			
			String request = testConnectionElement.getText();
			String wsAddress = AdaptersUtil.getAdapterDefaultAddress(adapterName);
			
			Map dataSourceParams = AdaptersUtil.getDataSourceParameters(adapterName, dataSourceName);
			
			WSResponse resData = Util.getDataFromWS(adapterName, wsAddress, dataSourceParams, request);
			
			String errorCode = resData.getErrorCode();
			
			if(errorCode != null && !errorCode.equals("0")){
				String errorMessage = _resWebApp.get("admin.test_connection_error") + "\n";
				// The error code is used as a MessageFormat pattern with the data source name as
				// argument 0, so any {0} in the code is replaced by that name.
				errorMessage += MessageFormat.format(errorCode, dataSourceName); 
				errorMessage = convertHtmlTagToFlex(errorMessage);
				throw new Exception(errorMessage);
			} else {
				getAdapters(response);	
			}
		} else {
			getAdapters(response);
		}
	}

	/**
	 * For each adapter parameter defined with format "password", the submitted parameter is
	 * checked: if its text is empty and the stored parameter holds a value, the stored value is
	 * decrypted into it. Saving an edit without retyping the password therefore keeps the old one.
	 * A parameter missing from either element is left alone.
	 */
	private void keepStoredPassword(Element elDataSource, Element elOldDataSource, String strAdapter) throws PssInternalException {
		List lstParamsList = AdaptersUtil.getAdapterParamList(strAdapter);
		for(int i = 0; i < lstParamsList.size(); i++) {
			Element elParamDef = (Element) lstParamsList.get(i);
			if ("password".equals(elParamDef.getAttributeValue("format"))) {
				Element elParam = AdaptersUtil.getParamElementByID(elDataSource, elParamDef.getAttributeValue("id"));
				Element elOldParam = AdaptersUtil.getParamElementByID(elOldDataSource, elParamDef.getAttributeValue("id"));
				if (elParam != null && elOldParam != null && "".equals(elParam.getText())) {
					String strOld = elOldParam.getText();
					if (strOld != null && !"".equals(strOld)) {
						elParam.setText(new I3Encrypt().decryptI3Internal(strOld));
					}
				}
			}
		}
	}

	private String convertHtmlTagToFlex(String value){
		if(value == null){
			return "";
		}
		
		// Only the exact lower-case "<br>" is converted; as a regular expression it matches those
		// four characters literally.
		return value.replaceAll("<br>", "\n");
	}

	private void encryptPassword(Element elDataSource, String strAdapter ) throws PssInternalException {
		List lstParamsList = AdaptersUtil.getAdapterParamList(strAdapter);
		for(int i = 0; i < lstParamsList.size(); i++) {
			Element elParamDef = (Element) lstParamsList.get(i);
			// Only definitions with format "password" are acted on; each matching parameter's text
			// is replaced by its encrypted form.
			if (elParamDef.getAttributeValue("format").equals("password")) {
				Element elParam = AdaptersUtil.getParamElementByID(elDataSource,
						elParamDef.getAttributeValue("id"));
				String strPass = elParam.getText();
				strPass =  new I3Encrypt().encryptI3Internal(strPass);
				elParam.setText(strPass);
			}
		}
	}
	
	/**
	 * Every non-empty password parameter in every data source of the given adapters is set to an
	 * empty string, so responses carry no stored password text. Entries that are not Elements are
	 * skipped.
	 */
	private void decryptPassword(List adapters) throws PssInternalException {
		for(int i=0; i < adapters.size(); i++){
			Object adapter = adapters.get(i);
			Element adapterElement = null;
			if(adapter instanceof Element){
				adapterElement = (Element) adapter;
			
				List paramsList = AdaptersUtil.getAdapterParamList(adapterElement.getName());
				for(int j = 0; j < paramsList.size(); j++) {
					Element paramDefElement = (Element) paramsList.get(j);
					if(paramDefElement.getAttributeValue("format").equals("password")){
						List<Element> dataSources = adapterElement.getChild("data-sources").getChildren("data-source");
						for(Element dataSourceElement : dataSources){
							Element elParam = AdaptersUtil.getParamElementByID(dataSourceElement, paramDefElement.getAttributeValue("id"));
							String strPass = elParam.getText();
							if(strPass != null && !"".equals(strPass)){
								strPass = "";
							}
							elParam.setText(strPass);
						}
					}
				}
			}
		}
	}

	private void createResultErrorResponce(String errorMessage, ResourceResponse response) throws IOException, PssInternalException {
		if(errorMessage == null){
			errorMessage = "";
		}
		// The message is entity-escaped here, so characters such as < and & stay text inside the
		// error element.
		Element error = Util.createErrorElement(null, outputter.escapeElementEntities(errorMessage));
		
		List<Element> adaptersXML = AdaptersUtil.getAdaptersXML().cloneContent();
		decryptPassword(adaptersXML);
		Element result = new Element(RESULT);
		result.addContent(adaptersXML);
		
		// Detaching ensures the error element has no parent before it is appended after the
		// adapter list, since JDOM rejects content that already has one.
		error.detach();
		result.addContent(error);
		
		String resultXml = Util.getStringFromElement(result);
		response.getWriter().write(resultXml);
	}

	protected void removeDataSource(String dataSource, String adapterName, ResourceResponse response) throws Exception {
		Element adaptersElement = AdaptersUtil.getAdaptersXML();
		List dataSources = adaptersElement.getChild(adapterName).getChild("data-sources").getChildren();
		
		// The index is found by matching the data source name in the live list, so removing it
		// edits the tree that is then saved.
		int dataSourceIndex = AdaptersUtil.getDataSourceIndex(dataSources, dataSource);
		
		try{
			logger.debug("Removing Data Source " + dataSource);
			dataSources.remove(dataSourceIndex);
			
			AdaptersUtil.saveAdaptersXML(adaptersElement);
			getAdapters(response);
		} catch (Exception e) {
			// Any failure in the removal, the save or the response write is replaced by one
			// localized message, so the original cause is not passed on.
			throw new Exception(_resWebApp.get("adapterSettings.error.removeDataSource"));
		}
	}
}
