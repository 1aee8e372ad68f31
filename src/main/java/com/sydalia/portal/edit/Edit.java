package com.sydalia.portal.edit;

import com.liferay.portal.model.UserGroupModel;
import com.sydalia.portal.edit.dynamicObjects.BaseObject;
import com.sydalia.portal.exceptions.AdapterNotFoundException;
import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.Util;
import com.sydalia.portal.shared.communication.AdaptersUtil;
import com.sydalia.portal.shared.communication.I3DataSource;
import com.sydalia.portal.shared.format.FormatTypes;
import com.sydalia.portal.shared.general.User;
import com.sydalia.portal.shared.sdk.SDKManager;
import com.sydalia.portal.shared.sdk.SDKObject;
import com.sydalia.portal.wsinterface.WSResponse;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.filter.ElementFilter;

/**
 * Edit CTID Master Class
 */
public class Edit
{
	protected static final Logger m_loggerEtid = Logger.getLogger(Edit.class.getName());

	protected        SDKObject sdkObject;
	protected        Element               elementInit;
	protected        Resource              resGeneral;
	protected        Resource              resWebapp;
	protected        PortletPreferences    prefs;
	protected        PortletSession        portletSession;
	protected        String                wsAddress;
	protected        String                wsName;
	protected        String                errorResponse = "";
	protected        String                errorGeneral = "";
	protected        List                  lstUserGroups;
	protected        HashMap               hashHtmlObjects = new HashMap();

	@SuppressWarnings("rawtypes")
	protected        HashMap               editMap;
	protected        String                portletName;
	protected        String                getContextPathName;
	protected        String[]              precise_support_adapters;
	private          String                selected;

	@SuppressWarnings("unchecked")
	public Edit(RenderRequest renderRequest, PortletConfig portletConfig) {
		resWebapp = new Resource(renderRequest, portletConfig);
		resGeneral = new Resource(renderRequest);
		User user = new User(renderRequest);
		lstUserGroups = user.getGroupList();
		String precise_support_adapters_string = portletConfig.getInitParameter("precise_support_adapters");
		// An empty or missing parameter becomes {"all"}. Items are split on commas without
		// trimming, so "a, b" gives "a" and " b".
		if(precise_support_adapters_string != null && !precise_support_adapters_string.equals(""))
			precise_support_adapters = precise_support_adapters_string.split(",");
		else
			precise_support_adapters  = new String[]{"all"};
		portletName = portletConfig.getPortletName();
		getContextPathName = portletConfig.getPortletContext().getPortletContextName();
		prefs = renderRequest.getPreferences();

		portletSession = renderRequest.getPortletSession();
		lstUserGroups = (new User(renderRequest)).getGroupList();
		editMap = (HashMap<String, String []>)portletSession.getAttribute("editMap", PortletSession.PORTLET_SCOPE);
		if (editMap == null) {
			m_loggerEtid.debug("Use preferences in the Edit mode (or default values in the first time) - external loading");
			// empty map
			portletSession.setAttribute("editMap", new HashMap(), PortletSession.PORTLET_SCOPE);
			// The map is read back from the session, so the preferences and the flag below go into
			// the map the session returns.
			editMap = (HashMap<String, String []>)portletSession.getAttribute("editMap", PortletSession.PORTLET_SCOPE);

			// fill with preferences
			editMap.putAll(prefs.getMap());
			// "false" marks values taken from preferences; "true" marks values carried over in the
			// session from an earlier render.
			editMap.put("blnUseSession", new String[]{"false"});
		} else {
			m_loggerEtid.debug("Use parameters from the session in the Edit mode - internal loading");
			// exists, mark it as loaded from the session
			editMap.put("blnUseSession", new String[]{"true"});
		}
	}

	/**
	 * get sdkObject, elementInit and wsAddress by the selected data source
	 * @param dataSource
	 */
	protected void updateEditParametersByDatasource(I3DataSource dataSource)
	{

		// This loads the SDK registered for this portlet and context under the source's adapter
		// name.
		sdkObject = SDKManager.getSDKObject(portletName, getContextPathName, dataSource.getWsName());
		elementInit = sdkObject.getInitXML();
		wsName = dataSource.getWsName();
		wsAddress = dataSource.getPath();
	}
	// *****************************************************************************************************************
	// ********************** Getters for all objects in the jsp and other calls from the jsp **************************
	// *****************************************************************************************************************

	/**
	 * get the portlet name
	 * @return  the portlet name
	 */
	@SuppressWarnings("unchecked")
	public String getTitle() {

		String title = "";
		try {
			// This returns "" when _portletName is missing or has no value.
			title = ((String [])editMap.get("_portletName"))[0];
		} catch (Exception e) {}
		return title;
	}

	/**
	 * get the HTML for the group of fields
	 * @return HTML for the group of fields
	 */
	@SuppressWarnings("unchecked")
	public String getFields()
	{
		// if there is problem in retrieveing the sdk
		if(elementInit == null) {
			m_loggerEtid.error(Util.getLoggerMessages("edit.error.no.sdk"));
			return "";
		}

		// get all the fields
		Element elemFields = elementInit.getChild("fields");
		if(elemFields == null)
			return "";
		String checked = "";

		// get default fields (from preferences)
		List    elemDefaultFields = null;
		StringBuffer html = new StringBuffer(100);
		String defaultFields = null;
		try {
			// "fields" holds an XML string whose field children carry the ids chosen earlier. A
			// missing key or empty array leaves it null.
			defaultFields = ((String [])editMap.get("fields"))[0];
		} catch (Exception e) {}

		// if there are default fields in the preferences
		if(defaultFields != null && !defaultFields.equals(""))
			elemDefaultFields = Util.getElementFromString(defaultFields).getChildren("field");

		html.append("<table id=\"tblFields\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");

		// go over all the fields appeared in the sdk, and if it is default, check it
		List   fields = elemFields.getChildren("field");
		for (int i=0; i < fields.size(); i++) {

			Element xmlNode = (Element)fields.get(i);
			String caption  = xmlNode.getAttributeValue("caption");
			String id       = xmlNode.getAttributeValue("id");
			String format   = xmlNode.getAttributeValue("format");

			String isXaxis  = xmlNode.getAttributeValue("is-x-axis");
			String xAxisText;
			if(isXaxis != null && isXaxis.equals("true"))
				xAxisText = resGeneral.get("edit.xAxis");
			else
				xAxisText = "";

			checked = "";
			// if there are default fields in the preferences
			if(elemDefaultFields != null) {
				for (int j=0; j < elemDefaultFields.size(); j++) {
					if(((Element)elemDefaultFields.get(j)).getAttributeValue("id").equals(id)) {
						checked = "checked";
						break;
					}
				}
			} else {
				String isDefault = xmlNode.getAttributeValue("is-default");
				if(isDefault != null && isDefault.equals("true"))
					checked = "checked";
			}

			if(i != 0)
				html.append("<tr><td style=\"height:5\"></td></tr>");

			// hidden export fields are always checked
			if(xmlNode.getAttributeValue("export") != null) {
				html.append("<tr style=\"display:none;\"><td class=\"labelPadding\" ><input type=\"checkbox\" id=\"" + id + "\" " + "checked" + " export=\"true\"" + " xmlDefinition=\"" + Util.getStringFromElement(xmlNode) + "\" /></td>");
				html.append("<td nowrap style=\"padding-right:20;\">" + resWebapp.get(caption) + "&nbsp;</td>");
				html.append("<td nowrap style=\"padding-right:20;\">" + resGeneral.get("unit."+ FormatTypes.getUnitForFormat(format)) + "&nbsp;</td>");
				html.append("<td nowrap>" + xAxisText + "&nbsp;</td>");
				html.append("<td width=\"100%\" /></tr>");
			} //for other fields (no export attribute)
			else {
				html.append("<tr><td class=\"labelPadding\" ><input type=\"checkbox\" id=\"" + id + "\" " + checked + " xmlDefinition=\"" + Util.getStringFromElement(xmlNode) + "\" /></td>");
				html.append("<td nowrap style=\"padding-right:20;\">" + resWebapp.get(caption) + "&nbsp;</td>");
				html.append("<td nowrap style=\"padding-right:20;\">" + resGeneral.get("unit."+ FormatTypes.getUnitForFormat(format)) + "&nbsp;</td>");
				html.append("<td nowrap>" + xAxisText + "&nbsp;</td>");
				html.append("<td width=\"100%\" /></tr>");
			}
		}
		html.append("</table>");
		return html.toString();
	}

	// ************** Data Sources *****************************

	/**
	 * get the HTML for the group of WS options
	 * for current wsName !
	 * @param _wsName
	 * @return HTML for the group of WS Options
	 * @throws AdapterNotFoundException
	 */
	public String getDataSources(String _wsName) throws AdapterNotFoundException
	{

		// A null or empty argument keeps the current wsName. An unknown adapter makes the address
		// lookup throw AdapterNotFoundException to the caller.
		if((!(_wsName == null)) && !("".equals(_wsName))){
			wsName = _wsName;
		}

		sdkObject = SDKManager.getSDKObject(portletName, getContextPathName, wsName);
		elementInit = sdkObject.getInitXML();
		wsAddress = AdaptersUtil.getAdapterDefaultAddress(wsName);

		List<I3DataSource> listDataSource = AdaptersUtil.getDataSourcesObjectsForAdapter(wsName);
		StringBuffer strOptions = new StringBuffer(100);
		strOptions.append("<select id=\"dataSource\" onchange=\"internalSubmit('dataSource')\" style=\"width:200;height:18\">");

		boolean isRelevantDataSourceExist = false;
		int i                             = 0;
		for (I3DataSource datasource : listDataSource)
		{
			// if the options is relevant to user
			String group = null;
			try {
				group = datasource.getGroup();
			} catch(Exception e) {}
			// A source with no group, or whose getGroup throws, is shown to every user.
			if(group == null || group.equals("") || isUserInGroup(group)) {

				strOptions.append("<option");
				strOptions.append(" _wsName=\"" + wsName + "\"");
				String dataSourceName = datasource.getName();
				strOptions.append(" value=\"" + dataSourceName + "\"");
				String selectedValue = getObjectValue("dataSource");
				// Here i never leaves 0, so with no stored selection every visible option is
				// marked selected and writes dataSource. The last one written wins in editMap.
				boolean blnSetRowParamsForRequest = (selectedValue != null && selectedValue.equals(dataSourceName)) || (selectedValue  == null && i == 0);
				if (blnSetRowParamsForRequest)
				{
					strOptions.append(" selected");

					if(wsAddress == null || wsAddress.equals("")) {
						wsAddress = AdaptersUtil.getAdapterDefaultAddress(wsName);
					}
					// set default data source
					editMap.put("dataSource", new String[]{datasource.getName()});
				}
				strOptions.append(" paramsNames=\"_wsName\"");
				strOptions.append(">" + dataSourceName +"</option>");
				isRelevantDataSourceExist = true;
			}
		}

		if(!isRelevantDataSourceExist) {
			if(listDataSource == null || listDataSource.size() == 0)
				setGeneralError("edit.message.noDataSource");
			else
				setGeneralError("edit.message.noDataSourceGroup");

			return "";
		}
		else {
			strOptions.append("</select>");
			String retVal = strOptions.toString();

			return retVal;
		}
	}

	/**
	 * Return list of data sources
	 */
	public List<I3DataSource> getAllDataSourcesList() {

		return AdaptersUtil.getDataSourcesForAllAdapters(precise_support_adapters);
	}

	/**
	 * get the HTML for the group of WS options
	 * for all WS
	 * @return HTML for the group of WS Options
	 */
	public String getAllDataSources() {

		List<I3DataSource> listDataSource = AdaptersUtil.getDataSourcesForAllAdapters(precise_support_adapters);
		StringBuffer strOptions = new StringBuffer(100);
		strOptions.append("<select id=\"dataSource\" onchange=\"internalSubmit('dataSource')\" style=\"width:200;height:18\">");

		boolean isRelevantDataSourceExist = false;
		int i                             = 0;

		// selected value will be the required
		// or the first in case selected not exists anymore
		String selectedValue;
		// The stored selection is kept only if it is still visible to this user. Otherwise
		// selectedValue is null and the first visible option is chosen, since i counts only
		// visible options.
		if(isDataSourceFound(getObjectValue("dataSource"), listDataSource))
			selectedValue = getObjectValue("dataSource");
		else
			selectedValue = null;

		for (I3DataSource datasource : listDataSource)
		{
			// if the options is relevant to user
			String group = null;
			try {
				group = datasource.getGroup();
			} catch(Exception e) {}
			if(group == null || group.equals("") || isUserInGroup(group)) {

				strOptions.append("<option");
				String path = datasource.getPath();
				strOptions.append(" _wsName=\"" + datasource.getWsName() + "\"");
				String dataSourceName = datasource.getName();
				strOptions.append(" value=\"" + dataSourceName + "\"");

				boolean blnSetRowParamsForRequest = (selectedValue != null && selectedValue.equals(dataSourceName)) || (selectedValue  == null && i == 0);
				if (blnSetRowParamsForRequest)
				{
					strOptions.append(" selected");

					// set the new sdk fields and other editing objects
					wsAddress = path;
					editMap.put("dataSource", new String[]{datasource.getName()});
					// Choosing an option loads that adapter's SDK, init XML, name and address.
					// Until this or getDataSources runs, elementInit is null and getFields,
					// getRenderers and getDynamicObjects return "".
					updateEditParametersByDatasource(datasource);
					isRelevantDataSourceExist = true;
				}
				strOptions.append(" paramsNames=\"_wsName\"");
				strOptions.append(">" + dataSourceName +"</option>");
				i++;
			}
		}

		// if data sources are min one relevant to user - need to return the options
		if(!isRelevantDataSourceExist) {
			if(listDataSource == null || listDataSource.size() == 0)
				setGeneralError("edit.message.noDataSource");
			else
				setGeneralError("edit.message.noDataSourceGroup");

			// When no option is usable, an SDK is still loaded so elementInit is not null. If the
			// address lookup fails, wsAddress keeps its previous value.
			sdkObject = SDKManager.getSDKObject(portletName, getContextPathName, "i3v9");
			elementInit = sdkObject.getInitXML();
			wsName = "i3v9";
			try {
				wsAddress = AdaptersUtil.getAdapterDefaultAddress(wsName);
			} catch (AdapterNotFoundException e) {}
			return "";
		}
		else {
			strOptions.append("</select>");
			String retVal = strOptions.toString();

			return retVal;
		}
	}

	// ************** Views ***********************************

	/**
	 * get the HTML for the group of Views (renderers)
	 * @return HTML for the group of Views
	 */
	public String getRenderers()
	{
		// if there is problem in retrieveing the sdk
		if(elementInit == null)
		{
			m_loggerEtid.error(Util.getLoggerMessages("edit.error.no.sdk"));
			return "";
		}

		String idObj = "_view";
		String htmlObj = "";
		BaseObject obj = (BaseObject)getObject("DecodeList", elementInit.getChild("renderers"), resWebapp, resGeneral, getObjectValue(idObj), editMap);
		if(obj != null)
			htmlObj = obj.getStrHTML();
		return  htmlObj;
	}

	// ************** Comment *********************************

	/**
	 * get the HTML for the comment
	 * @return HTML for the comment
	 */
	public String getComment()
	{
		String val = getObjectValue("_comment");
		if ( val==null )
			val = "";

		// The stored comment is user text, so it is escaped before going between the textarea
		// tags.
		return  "<textarea name=\"_comment\" style=\"width:100%;height:36;padding: 5px 0px;\">" + escapeHtml(val) +"</textarea>";
	}

	/**
	 * Escape text for output inside HTML
	 * @param text plain text
	 * @return HTML-encoded text
	 */
	private static String escapeHtml(String text)
	{
		// This escapes the five characters that can end a text node or an attribute; for example,
		// 'a<b & "c"' becomes 'a&lt;b &amp; &quot;c&quot;'. text must not be null.
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&':  sb.append("&amp;");  break;
				case '<':  sb.append("&lt;");   break;
				case '>':  sb.append("&gt;");   break;
				case '"':  sb.append("&quot;"); break;
				case '\'': sb.append("&#39;");  break;
				default:   sb.append(c);
			}
		}
		return sb.toString();
	}

	// ************** DynamicObjects ***************************

	/**
	 * Get the HTML for dynamic objects
	 * @return HTML for dynamic objects
	 */
	public String getDynamicObjects() {
		try {
			// if there is problem in retrieveing the sdk
			if(elementInit == null)
			{
				m_loggerEtid.error(Util.getLoggerMessages("edit.error.no.sdk"));
				return "";
			}

			StringBuffer html = new StringBuffer(300);

			String htmlObjRow = null;
			// get all the dynamic objects
			Element dynamicObjects = elementInit.getChild("dynamic-objects");
			if(dynamicObjects == null)
				return "";
			List    objects = dynamicObjects.getChildren("dynamic-object");
			html.append("<table id=\"tblDynamicObjects\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");

			for (int i=0; i < objects.size(); i++)//取得所有下拉框，循环
			{
				Element xmlNode = (Element)objects.get(i);//取得每个下拉框对像
				String id       = xmlNode.getAttributeValue("id"); //取得对像的id

				// check if htmlObjRow was existed
				try {
					// Rows are cached per id. An object already built through another object's
					// influence is reused here, not built again, so its row reflects the newer
					// selection.
					htmlObjRow = (String)hashHtmlObjects.get("html_"+ id);
				} catch(Exception e) {
					htmlObjRow = null;
				}
				if(htmlObjRow == null || htmlObjRow.equals(""))
				{
					// handle the dynamic object

					htmlObjRow = handleDynamicObject(id, xmlNode);
					// Any error already set stops the whole table, including one set earlier by
					// the data source step. The whole section then renders as an empty string.
					if(!errorGeneral.equals("") || !errorResponse.equals(""))
						return "";
				}

				if(i != 0)//从第二个下拉框开始设置布局（隔开几，虚线）
					html.append("<tr><td class=\"linesSpace\"></td></tr>");

				// finally, print the html object
				html.append(htmlObjRow);
			}
			html.append("</table>");

			return html.toString();
		} catch(Exception e) {
			return "";
		}
	}

	/**
	 * Handle of one dynamic object
	 * @param idObj the id of the dynamic object
	 * @param  elementDynamicObj If exist, the element of the object
	 * @return HTML for the dynamic object
	 */
	@SuppressWarnings("unchecked")
	private String  handleDynamicObject(String idObj, Element elementDynamicObj)
	{
		StringBuffer html = new StringBuffer(200);
		try {
			WSResponse res;
			m_loggerEtid.debug("Retrieve the dynamic object "+ idObj);
			// if the DynamicObject was not exist yet
			if(elementDynamicObj == null)
				elementDynamicObj = getElementDynamicObject(idObj);

			Element adapterParam = elementDynamicObj.getChild("adapter-param");
			if(adapterParam != null)// the object has an adapter request, fetch its data from the WS
			{
				// requestId tells the web service call which dynamic object the parameters belong
				// to.
				editMap.put("requestId", new String [] {idObj});

				String type = elementDynamicObj.getAttributeValue("type");

				// get the dynamic fields for Trend and overview object
				if(type.equals("trendFields") || type.equals("overviewFields")  ) {

					String root = adapterParam.getText();
					// selected is set only by an earlier dynamic object whose row contained a
					// selected option, so such an object must come first. If it is still null,
					// replaceAll throws and the catch below turns that into the general error.
					// Because setText writes into elementInit, the placeholder is gone after the
					// first replacement and later calls keep that first category.
					String replacedRoot1 = root.replaceAll("!~_selectedCategory!~", selected);

					// Adapter Parm에  !~_selectedCategory!~ 를 selected Category로 바꾸면서 query 실행
					adapterParam.setText(replacedRoot1);
				}

				// when the dynamic fields is Overview,
				// doing the complicated logic there, and return
				if(type.equals("overviewFields")) {

					// Overview fields need no web service data, so the method returns before the
					// request and yields an empty row.
					getOverviewFields(selected);
					return "";
				}

				res = Util.getDataFromWS(wsName, wsAddress, editMap, getAdapterParamText(adapterParam));

				// if response is not exists, it's mean that ws is not exists
				if(res == null)
				{
					m_loggerEtid.warn(Util.getLoggerMessages("errorEditRequest", new Object[]{idObj}));
					setResponseError("edit.error.dynamicObj");
					return "";
				}

				String errorCode = res.getErrorCode();
				// if response is exists and contain errors
				if(errorCode != null && !errorCode.equals("0")) {
					setResponseError(errorCode);
					return "";
				}

				// update the response
				Element xeResponse = Util.getElementFromString(res.getResponse());
				// The response is reduced to its first "rows" element when the root is not one. If
				// it is not a "rowset" but contains one, the children of the first rowset are
				// copied into a new "rows" element.
				if(!xeResponse.getName().equals("rows")) {

					Iterator rows = xeResponse.getDescendants(new ElementFilter("rows"));
					if(rows.hasNext())
						xeResponse = (Element)rows.next();
				}

				if(!xeResponse.getName().equals("rowset")) {
					Iterator<Element> rows = xeResponse.getDescendants(new ElementFilter("rowset"));
					if(rows.hasNext()) {
						xeResponse = new Element("rows");

						List<Element> dataList = rows.next().getChildren();
						for(Element data : dataList) {
							xeResponse.addContent((Element)data.clone());
						}
					}
				}
				// setContent replaces every child, adapter-param included, so this object is
				// fetched from the web service only once per elementInit; later calls skip the
				// request and reuse the stored rows. The clone is needed because xeResponse still
				// has a parent and JDOM refuses to add an attached element.
				elementDynamicObj.setContent((Element)xeResponse.clone());
			}
			String type = elementDynamicObj.getAttributeValue("type");
			if(type.equals("trendFields")) {
				// when the dynamic fields is Trend, doing the complicated logic there, and return
				getTrendFields(elementDynamicObj);
				return "";
			}

			//以下，只要不是trend,就行到这里来。
			BaseObject obj = (BaseObject)getObject(type, elementDynamicObj, resWebapp, resGeneral, getObjectValue(idObj), editMap);
			String htmlObj = obj.getStrHTML();

			html.append("<tr>");

			String caption = elementDynamicObj.getAttributeValue("caption");
			if(caption != null)
			{
				String valign = "center";
				if(type.equals("Textarea")) // Special treatment for text area object
					valign = "top";

				html.append("<td nowrap class=\"labelPadding\"\" valign=\"" + valign + "\">" + resWebapp.get(caption) + "</td>");
			} else {
				html.append("<td></td>");
			}

			html.append("<td align=\"left\" width=\"100%\">" + htmlObj + "</td>");
			html.append("</tr>");

			// return the objects result
			String retVal = html.toString();

			// put the html row in the hash
			hashHtmlObjects.put("html_"+ idObj, retVal);

			String idObjInfluence = elementDynamicObj.getAttributeValue("influence");
			try {
				// remember the text of the selected option as the selected category
				if(retVal.indexOf("selected") !=-1)
				{
					// This takes the text of the first selected option. For example, '<option
					// value="7" selected>Sales</option>' yields "Sales". If no "<" follows,
					// substring throws and the category falls back to "OTHER".
					String selectedVal = retVal.substring(retVal.indexOf("selected"));
					selectedVal = selectedVal.substring(0, selectedVal.indexOf("<"));

					selected = selectedVal.substring(selectedVal.indexOf(">") +1);
					try {
						// The category is also saved to preferences so it outlives the session. A
						// store failure is only logged at debug level.
						prefs.setValue("_selectedCategory",selected);
						this.prefs.store();
					} catch(Exception ex) {
						m_loggerEtid.debug(ex.getMessage(), ex);
					}
				}
			} catch(Exception e) {
				selected = "OTHER";
				e.printStackTrace();
			}

			// The influenced object is looked up again by id and rebuilt with the new selection,
			// which overwrites its cached row. Influence links are followed recursively with no
			// visited set.
			if(idObjInfluence != null && !idObjInfluence.equals("")) {
				// handle the influence, and force to retrive it dynamic object again
				handleDynamicObject(idObjInfluence, null);
			}

			return retVal;
		} catch(Throwable e) {
			setGeneralError("edit.error.dynamicObj");
			m_loggerEtid.warn(Util.getLoggerMessages("errorDynamicObj",  new Object[]{idObj}), e);
			return "";
		}
	}

	/**
	 * Get the dynamic fields for the Overview dynamic object
	 */
	@SuppressWarnings("unchecked")
	private void getOverviewFields(String selected_cat) {

		// create field element Date
		Element fieldsEle         = new Element("fields");
		Document doc              = new Document(fieldsEle);

		doc.setRootElement(fieldsEle);

		Element fieldEleDate = new Element("field");
		fieldEleDate.setAttribute(new Attribute("id", "TIMESTAMP"));
		fieldEleDate.setAttribute(new Attribute("caption", "Date"));
		fieldEleDate.setAttribute(new Attribute("format", "date"));
		fieldEleDate.setAttribute(new Attribute("export", "true"));
		fieldEleDate.setAttribute(new Attribute("is-default", "true"));
		fieldEleDate.setAttribute(new Attribute("width", "150"));
		fieldsEle.addContent(fieldEleDate);

		// create field element date with I3TIMESTAMP
		Element fieldEleGMTDate = new Element("field");

		fieldEleGMTDate.setAttribute(new Attribute("id", "I3TIMESTAMP"));
		fieldEleGMTDate.setAttribute(new Attribute("caption", "GMTDate"));
		fieldEleGMTDate.setAttribute(new Attribute("format", "date"));
		fieldEleGMTDate.setAttribute(new Attribute("export", "true"));
		fieldEleGMTDate.setAttribute(new Attribute("is-default", "true"));
		fieldEleGMTDate.setAttribute(new Attribute("width", "150"));
		fieldsEle.addContent(fieldEleGMTDate);

		// create field element classification
		Element fieldEleClass = new Element("field");

		fieldEleClass.setAttribute(new Attribute("id", "CLASSIFICATION"));
		// The classification column is captioned with the selected category itself; the other
		// captions are resource keys.
		fieldEleClass.setAttribute(new Attribute("caption", selected_cat));

		fieldEleClass.setAttribute(new Attribute("format", "string"));
		fieldEleClass.setAttribute(new Attribute("is-default", "true"));
		fieldEleClass.setAttribute(new Attribute("width", "120"));
		fieldsEle.addContent(fieldEleClass);

		// create field element count_up
		Element fieldEleUp = new Element("field");
		fieldEleUp.setAttribute(new Attribute("id", "COUNT_UP"));
		fieldEleUp.setAttribute(new Attribute("caption", "up"));
		fieldEleUp.setAttribute(new Attribute("format", "link"));
		fieldEleUp.setAttribute(new Attribute("is-default", "true"));
		fieldEleUp.setAttribute(new Attribute("width", "120"));
		fieldsEle.addContent(fieldEleUp);

		// create field element count_down
		Element fieldEleDown = new Element("field");
		fieldEleDown.setAttribute(new Attribute("id", "COUNT_DOWN"));
		fieldEleDown.setAttribute(new Attribute("caption", "down"));
		fieldEleDown.setAttribute(new Attribute("format", "link"));
		fieldEleDown.setAttribute(new Attribute("is-default", "true"));
		fieldEleDown.setAttribute(new Attribute("width", "120"));
		fieldsEle.addContent(fieldEleDown);

		// create field element sum
		Element fieldEleSum = new Element("field");
		fieldEleSum.setAttribute(new Attribute("id", "SUM"));
		fieldEleSum.setAttribute(new Attribute("caption", "total"));
		fieldEleSum.setAttribute(new Attribute("format", "link"));
		fieldEleSum.setAttribute(new Attribute("is-default", "true"));
		fieldEleSum.setAttribute(new Attribute("width", "120"));
		fieldsEle.addContent(fieldEleSum);

		Document fieldDoc = fieldsEle.getDocument();
		Element root = fieldDoc.getRootElement();
		Element rootCopy = (Element)root.clone();
		rootCopy.detach();
		// The clone is needed because fieldsEle is already the root of doc. The built fields are
		// appended to elementInit as a new child.
		elementInit.detach();
		elementInit.addContent(rootCopy);
	}


	/**
	 * Get the dynamic fields for the Trend dynamic object
	 * @param newfields the result of the new trend dynamic fields
	 * @throws PortletException
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	private void getTrendFields(Element newfields) throws PortletException, IOException {

		// create field element Date
		Element fieldsEle         = new Element("fields");
		Document doc              = new Document(fieldsEle);

		doc.setRootElement(fieldsEle);

		Element fieldEleDate = new Element("field");
		fieldEleDate.setAttribute(new Attribute("id", "TIMESTAMP"));
		fieldEleDate.setAttribute(new Attribute("caption", "Date"));
		fieldEleDate.setAttribute(new Attribute("format", "date"));
		fieldEleDate.setAttribute(new Attribute("is-default", "true"));
		fieldEleDate.setAttribute(new Attribute("is-x-axis", "true"));
		fieldEleDate.setAttribute(new Attribute("width", "100"));
		fieldsEle.addContent(fieldEleDate);

// Creating dynamic field based on the difined catagory
		ElementFilter filter = new ElementFilter("row");
		Iterator<Element> iterFields = newfields.getDescendants(filter);
		int i = 0;
		while (iterFields.hasNext())
		{

			Element class1 = iterFields.next();
			// create field element
			Element fieldEle = new Element("field");

			// Each row adds three fields with ids CLASS1_UP, CLASS1_DOWN and CLASS1_TOTAL. A row
			// without CLASS1 gives ids like "null_UP".
			fieldEle.setAttribute(new Attribute("id", class1.getChildText("CLASS1") + "_UP"));
			fieldEle.setAttribute(new Attribute("caption", class1.getChildText("CLASS1") + " up"));
			fieldEle.setAttribute(new Attribute("format", "string"));
			fieldEle.setAttribute(new Attribute("interval", "1"));
			fieldEle.setAttribute(new Attribute("is-default", "true"));
			fieldEle.setAttribute(new Attribute("width", "120"));
			fieldEle.setAttribute(new Attribute("chart-group", "trend"));
			// Colors advance by three per row: row k uses palette entries 3k, 3k+1 and 3k+2.
			fieldEle.setAttribute(new Attribute("color", getRandomColor(i++)));
			fieldsEle.addContent(fieldEle);

			Element fieldEleD = new Element("field");
			fieldEleD.setAttribute(new Attribute("id", class1.getChildText("CLASS1") + "_DOWN"));
			fieldEleD.setAttribute(new Attribute("caption", class1.getChildText("CLASS1") + " down"));
			fieldEleD.setAttribute(new Attribute("format", "string"));
			fieldEleD.setAttribute(new Attribute("interval", "1"));
			fieldEleD.setAttribute(new Attribute("is-default", "true"));
			fieldEleD.setAttribute(new Attribute("width", "120"));
			fieldEleD.setAttribute(new Attribute("chart-group", "trend"));
			fieldEleD.setAttribute(new Attribute("color", getRandomColor(i++)));
			fieldsEle.addContent(fieldEleD);

			Element fieldEleT = new Element("field");
			fieldEleT.setAttribute(new Attribute("id", class1.getChildText("CLASS1") + "_TOTAL"));
			fieldEleT.setAttribute(new Attribute("caption", class1.getChildText("CLASS1") + " total"));
			fieldEleT.setAttribute(new Attribute("format", "string"));
			fieldEleT.setAttribute(new Attribute("interval", "1"));
			fieldEleT.setAttribute(new Attribute("is-default", "true"));
			fieldEleT.setAttribute(new Attribute("width", "120"));
			fieldEleT.setAttribute(new Attribute("chart-group", "trend"));
			fieldEleT.setAttribute(new Attribute("color", getRandomColor(i++)));
			fieldsEle.addContent(fieldEleT);
		}

		Document fieldDoc = fieldsEle.getDocument();
		Element root = fieldDoc.getRootElement();
		Element rootCopy = (Element)root.clone();
		rootCopy.detach();
		elementInit.detach();
		elementInit.addContent(rootCopy);
	}

	// picks a chart color from a fixed palette, cycling by index
	private String getRandomColor (int i){
		String[] ColourValues = {
				"ff0000","00ff00","0000ff","ffff00","ff00ff","00ffff",
				"800000","008000","000080","808000","800080","008080","808080",
				"c00000","00c000","0000c0","c0c000","c000c0","00c0C0","c0c0c0",
				"400000","004000","000040","404000","400040","004040","404040",
				"200000","002000","000020","202000","200020","002020","202020",
				"600000","006000","000060","606000","600060","006060","606060",
				"a00000","00a000","0000a0","a0a000","a000a0","00a0a0","a0a0a0",
				"e00000","00e000","0000e0","e0e000","e000e0","00e0e0","e0e0e0"
		};
		// The palette has 55 entries, so index 55 wraps back to the first color, "#ff0000". Colors
		// repeat from the nineteenth category on.
		i =  i%ColourValues.length;
		return "#"+ColourValues[i];
	}

	/**
	 * Get element object for current dynamic id
	 * @param idObj the id of the element
	 * @return the element, or null if not found
	 */
	private Element getElementDynamicObject(String idObj) {

		List    objects = elementInit.getChild("dynamic-objects").getChildren("dynamic-object");
		for (int i=0; i < objects.size(); i++)
		{
			Element xmlNode = (Element)objects.get(i);
			String id       = xmlNode.getAttributeValue("id");

			if(id.equals(idObj))
				return xmlNode;
		}
		return null;
	}

	// ************* Generic functions **************************

	/**
	 * get internal value for identifier
	 * @param paramName String
	 * @return String null
	 */
	@SuppressWarnings("unchecked")
	public String getObjectValue(String paramName)
	{

		String val = null;
		try {
			// This returns the first value for the name. It returns null when the key is missing,
			// the array is empty or the value is not a String array.
			val = ((String [])editMap.get(paramName))[0];
		} catch (Exception e) {}
		return val;
	}

	/**
	 * Get the general Resource
	 */
	public   Resource getGeneralResource()
	{
		return resGeneral;
	}

	/**
	 * Get the webapp resource
	 */
	public Resource getWebappResource()
	{
		return resWebapp;
	}

	/**
	 * Get the general error if occurred in current page
	 */
	public String getGeneralError()
	{
		if(errorGeneral.equals(""))
			return "";
		return Util.getAnyResource(errorGeneral, resWebapp, resGeneral);
	}


	/**
	 * Get the response error if occurred in current page
	 */
	public String getResponseError()
	{
		if(errorResponse.equals(""))
			return "";
		return Util.getAnyResource(errorResponse, resWebapp, resGeneral);
	}


	/**
	 * Set general error
	 * @param error
	 */
	private void setGeneralError(String error)
	{
		// Only the first error of this instance is kept; later ones are ignored.
		if(errorGeneral == "")
			errorGeneral = error;
	}


	/**
	 * Set response error
	 * @param error
	 */
	private void setResponseError(String error)
	{
		if(errorResponse == "")
			errorResponse = error;
	}

	/**
	 * Check if the group is relevant the current user
	 * @param  groupName the group of the item list have
	 * @return true if the user is a part of the group
	 */
	private boolean isUserInGroup(String groupName)
	{
		// The group must match a Liferay user group name exactly, case included.
		for(int iGroup=0; iGroup<lstUserGroups.size(); iGroup++)
		{
			UserGroupModel group = (UserGroupModel)lstUserGroups.get(iGroup);
			if(group.getName().equals(groupName))
				return true;
		}
		return false;
	}

	/**
	 * return the param text
	 * @param elem Element
	 * @return text
	 */
	private String getAdapterParamText(Element elem) {

		if(elem == null)
			return "";
		String strText = elem.getText();
		// A missing element or text gives "", so the request gets an empty parameter string.
		if(strText == null)
			return "";
		return strText;
	}

	// ###################################################################################
	// static functions
	// ###################################################################################

	/**
	 * Instantiate Class by param class
	 * @param strClassName Name of Class to instantiate
	 * @param xmlElement Element params for Class
	 * @param resWebapp Webapp Resource for Portlet
	 * @param res General resource for Portlet
	 * @param value String param for selected value of dynamic element
	 * @param hashParam Map with all parameters for Portlet
	 * @return Object to instantiate dynamic class
	 */
	private static Object getObject(String strClassName,Element xmlElement, Resource resWebapp, Resource res, String value, HashMap hashParam)
	{
		try
		{
			Class classObject   = Class.forName("com.sydalia.portal.edit.dynamicObjects." + strClassName);
			Class classElement  = Class.forName("org.jdom.Element");
			Class classResource = Class.forName("com.sydalia.portal.shared.Resource");
			Class classString   = Class.forName("java.lang.String");
			Class classHashMap  = Class.forName("java.util.HashMap");


			Class[] arrParamClasses = { classElement, classResource, classResource, classString, classHashMap };
			// The class needs a declared constructor taking exactly (Element, Resource, Resource,
			// String, HashMap). Any failure is logged at debug level and yields null.
			Constructor constructor = classObject.getDeclaredConstructor(arrParamClasses);
			Object[]    arguments   = {xmlElement, resWebapp, res, value, hashParam };

			return constructor.newInstance(arguments);
		}
		catch(Exception e)
		{
			m_loggerEtid.debug(e.getMessage(), e);
		}
		return null;
	}

	// checks whether the selected data source is still available to the user
	private boolean isDataSourceFound(String selectedDatasourceName, List<I3DataSource> listDataSource) {


		// Only sources visible to this user count; a null name never matches.
		Boolean dataSourceFound = false;
		for (I3DataSource datasource : listDataSource)
		{
			// if the options is relevant to user
			String group = null;
			try {
				group = datasource.getGroup();
			} catch(Exception e) {}
			if(group == null || group.equals("") || isUserInGroup(group)) {
				String dataSourceName = datasource.getName();
				if (selectedDatasourceName !=null && selectedDatasourceName.equals(dataSourceName)){
					dataSourceFound = true;
				}
			}

		}
		return dataSourceFound;
	}


}
