/*
 * Builds the HTML fragments that JSP pages embed to manage one adapter's data sources. The
 * fragments are a grid with edit and remove links, an entry form, option lists and a hidden span
 * of names. The constructor settles the adapter name once, either from portlet preferences under
 * an optionally prefixed key or else as the first adapter AdaptersUtil lists, and every later
 * method reads it. Each fragment is built from the adapter's XML elements: parameter definitions
 * become columns or inputs, and data-source children become rows or options. The session attribute
 * under CHANGED_DC carries the name of the data source being edited into the form and name-list
 * builders.
 */
package com.sydalia.portal.portlets.adapterSettings;

import com.sydalia.portal.exceptions.AdapterNotFoundException;
import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.communication.AdaptersUtil;
import com.sydalia.portal.shared.format.FormatTypes;
import com.sydalia.portal.shared.general.User;
import com.sydalia.portal.uiObjects.table.ColumnDef;
import com.sydalia.portal.uiObjects.table.RowBuffer;
import com.sydalia.portal.uiObjects.table.TableBuffer;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.WindowState;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Holds the user, resources and adapter name resolved at construction; no method changes
 * _strAdapter afterwards, so a different adapter needs a new instance.
 */
public class AdapterSettingsRenderer
{
  private static final Logger m_loggerAdapterSettingsRenderer = Logger.getLogger(AdapterSettingsRenderer.class.getName());
  
  /**
   * Base preference key for the adapter; with prefix "main" the key becomes "main_selAdapters".
   */
  public static final String ADAPTER_PARAM_NAME = "selAdapters";
  public static final String DATA_SOURCE_PARAM_NAME = "selDataSource";
  /**
   * Portlet-scope session attribute holding the name of the data source being edited;
   * getDataSourceForm and buildDCNamesObject read it when their edit flag is true.
   */
  public static final String CHANGED_DC = "changedDC";
  
  private User _usr = null;
  private String _strAdapter = null;
  private Resource _res = null;
  /**
   * Null or empty means the bare key names are used unchanged.
   */
  private String _adapterNamePrefix = "";
  
  public AdapterSettingsRenderer(RenderRequest renderRequest, PortletConfig portletConfig) throws IOException, PortletException
  {
    // An empty prefix makes both preference keys the unprefixed constants.
    this(renderRequest, portletConfig, "");
  }
  
  public AdapterSettingsRenderer(RenderRequest renderRequest, PortletConfig portletConfig, String adapterNamePrefix) throws IOException, PortletException
  {
    _adapterNamePrefix = adapterNamePrefix;
    // Must run first, since getDataSourcesTable reads _res for link texts and getGridWidth reads
    // _usr.
    _setPortalSessionParams(renderRequest, portletConfig);
    setAdapter(renderRequest.getPreferences());
  }
  
  /**
   * Null or "" gives "selAdapters"; prefix "main" gives "main_selAdapters".
   */
  private String getAdapterNameInPrefs () 
  {
  	if (_adapterNamePrefix == null || "".equals(_adapterNamePrefix)) 
  	{
  		return ADAPTER_PARAM_NAME;
  	}
  	
  	return _adapterNamePrefix + "_" + 
  									ADAPTER_PARAM_NAME;
  }
  
  /**
   * Same rule for the data-source key; only fillDataSourcesList reads it, and nothing here writes
   * it.
   */
  private String getDataSourceNameInPrefs ()
  {
    if (_adapterNamePrefix == null || "".equals(_adapterNamePrefix))
    {
      return DATA_SOURCE_PARAM_NAME;
    }
    
    return _adapterNamePrefix + "_" + 
        DATA_SOURCE_PARAM_NAME;
  }
  
  /**
   * Fallback order: keep an existing name, else the stored preference, else the first listed
   * adapter; with no stored value and no adapters the name stays empty.
   */
  private void setAdapter(PortletPreferences portletPreferences) throws IOException, PortletException
  {
    if (_strAdapter == null || 
        _strAdapter.equals(""))
    {
      _strAdapter = portletPreferences.getValue(getAdapterNameInPrefs(), "");
    }
    if ((_strAdapter == null) || _strAdapter.equals(""))
    {
      List lstAdaptersList = com.sydalia.portal.shared.communication.AdaptersUtil.getAdaptersList();
      if (lstAdaptersList.size() > 0)
      {
        _strAdapter = ((Element) lstAdaptersList.get(0)).getName();
      }
    }
    m_loggerAdapterSettingsRenderer.debug("Adapter entered topreferences: " + _strAdapter);
    
    try
    {
      // Preferences can only be stored in the action phase, so a call from rendering throws
      // IllegalStateException, which is caught and logged; the chosen name then lives only in this
      // instance.
      portletPreferences.setValue(getAdapterNameInPrefs(), _strAdapter);
      portletPreferences.store();
    }
    catch (IllegalStateException e)
    {
      m_loggerAdapterSettingsRenderer.debug("Preferences not stored in render phase: " + e.getMessage());
    }
  }
  
  /**
   * May be empty when no preference was stored and no adapters exist.
   */
  public String getSelectedAdapter()
  {
    return _strAdapter;
  }
  
  /**
   * Columns are four fixed ones (edit 40, remove 60, name 140, group 70) plus a 100-wide column
   * per non-password parameter. Rows are one per data-source child. The result is wrapped in a
   * scrolling div.
   */
  public String getDataSourcesTable(PortletPreferences prefs, WindowState windowState, RenderRequest renderRequest, PortletConfig portletConfig)
  {
    Resource res = new Resource(renderRequest, portletConfig);
    StringBuffer strHTML = new StringBuffer(500);
    ArrayList<ColumnDef> alColDef = new ArrayList<ColumnDef>();
    Element elAdapter;
    try
    {
      elAdapter = AdaptersUtil.getSingleAdapter(_strAdapter);
    }
    catch (AdapterNotFoundException e)
    {
      // An unknown adapter yields an empty string, so the page shows no grid rather than an error.
      return "";
    }
    
    alColDef.add(new ColumnDef(FormatTypes.STRING.getFormat(), "40", res.get("admin.edit")));
    alColDef.add(new ColumnDef(FormatTypes.STRING.getFormat(), "60", res.get("admin.remove")));
    alColDef.add(new ColumnDef(FormatTypes.STRING.getFormat(), "140", res.get("ADAPTER.NAME.CAPTION")));
    alColDef.add(new ColumnDef(FormatTypes.STRING.getFormat(), "70", res.get("GROUP.CAPTION")));
    
    Element elParameters = elAdapter.getChild("adapter-parameters");
    if (elParameters != null)
    {
      List lstParams = elParameters.getChildren("param");
      for (int i = 0; i < lstParams.size(); i++)
      {
        Element elParam = (Element) lstParams.get(i);
        String strFormat = elParam.getAttributeValue("format");
        String strCaption = elParam.getAttributeValue("caption");
        String strID = elParam.getAttributeValue("id");
        
        // Password parameters get no column, so their values never reach the grid; the row loop
        // reads alColDef from index 4, so cells stay aligned with the columns kept.
        if (!strFormat.equals("password"))
        {
          alColDef.add(new ColumnDef(strFormat, "100", strCaption, strID));
        }
      }
    }
    
    TableBuffer tableBuffer = new TableBuffer(alColDef);
    // A single RowBuffer is filled for every data source and passed to addRow after each.
    RowBuffer rowBuffer = new RowBuffer(alColDef);
    
    Element elDataSources = elAdapter.getChild("data-sources");
    List lstDataSource = elDataSources.getChildren("data-source");
    for (int r = 0; r < lstDataSource.size(); r++)
    {
      Element elDataSource = (Element) lstDataSource.get(r);
      
      StringBuffer sbTemp = new StringBuffer(100);
      sbTemp.append("<a href=\"javaScript:performSubmit('/jsp/adapterSettings/editDataSource.jsp',");
      sbTemp.append("7,'");
      sbTemp.append(escapeJsString(elDataSource.getAttributeValue("name")));
      sbTemp.append("')\">" + _res.get("admin.edit") + "</a>");
      rowBuffer.pushHTML(sbTemp.toString());
      
      sbTemp = new StringBuffer(100);
      sbTemp.append("<a href=\"javaScript:performSubmit('/jsp/adapterSettings/adapterSettings.jsp',");
      sbTemp.append("4,'");
      sbTemp.append(escapeJsString(elDataSource.getAttributeValue("name")));
      sbTemp.append("')\">" + _res.get("admin.remove") + "</a>");
      rowBuffer.pushHTML(sbTemp.toString());
      
      rowBuffer.push(elDataSource.getAttributeValue("name"));
      // Group is optional; a missing child still pushes an empty cell so the row keeps one cell
      // per column.
      if (elDataSource.getChild("group") != null)
        rowBuffer.push(elDataSource.getChild("group").getValue());
      else
        rowBuffer.push("");

      // columns after the four fixed ones hold the adapter parameters
      for (int t = 4; t < alColDef.size(); t++)
      {
        ColumnDef colDef = alColDef.get(t);
        String strColID = colDef.strID;
        // Each value is found by the column's ID, which came from the parameter's id attribute.
        rowBuffer.push(AdaptersUtil.getParameterValueByID(elDataSource, strColID));
      }
      
      tableBuffer.addRow(rowBuffer);
    }
    
    // Width comes from getGridWidth: a maximized window with portlet width 800 gives 790, any
    // other state 540.
    strHTML.append("<div style='overflow:auto; width:" + this.getGridWidth(windowState) + "; height:153'>");
    strHTML.append(tableBuffer.toString());
    strHTML.append("</div>");
    
    m_loggerAdapterSettingsRenderer.debug("DataSource Grid HTML returned to JSP file: " + strHTML);
    return strHTML.toString();
  }
  
  /**
   * Uses _usr, set in the constructor, for the maximized width.
   */
  private int getGridWidth(WindowState windowState)
  {
    if (windowState == WindowState.MAXIMIZED)
    {
      return _usr.getPortletMaximizedWidth() - 10;
    }
    else
      return 540;
  }
  /**
   * Sets resources and user only while _usr is still null; the constructor is its only caller.
   */
  private void _setPortalSessionParams(RenderRequest renderRequest, PortletConfig portletConfig)
  {
    if (_usr == null)
    {
      _res = new Resource(renderRequest, portletConfig);
      _usr = new User(renderRequest);
    }
  }
  
  /**
   * Writes one option per adapter element, valued by the element name and labelled by its
   * display-name attribute, else by the name. The option equal to the current adapter is marked
   * selected.
   */
  public String fillAdaptersList()
  {
    StringBuffer strHTML = new StringBuffer(500);
    List lstAdapters = AdaptersUtil.getAdaptersList();
    for (int i = 0; i < lstAdapters.size(); i++)
    {
      Element elAdapter = (Element) lstAdapters.get(i);
      strHTML.append("<option value=\"");
      strHTML.append(elAdapter.getName());
      strHTML.append("\"");
      if (elAdapter.getName().equals(_strAdapter))
      {
        strHTML.append(" selected='true'");
      }
      strHTML.append(">");
      
      if (elAdapter.getAttribute("display-name") != null)
        strHTML.append(elAdapter.getAttribute("display-name").getValue());
      else
        strHTML.append(elAdapter.getName());
      
      strHTML.append("</option>");
    }
    
    m_loggerAdapterSettingsRenderer.debug("AdaptersList HTML returned to JSP file: " + strHTML);
    return strHTML.toString();
  }
  /**
   * In edit mode it loads the data source named in the session under CHANGED_DC. Otherwise
   * parameter fields start from each parameter element's text. Rows cover name, group, then one
   * per parameter. All parameter inputs share the name dynamicInput and differ by id, which is the
   * parameter id.
   */
  public String getDataSourceForm(PortletSession ps, boolean blnEdit, RenderRequest renderRequest, PortletConfig portletConfig)
      throws PssInternalException
  {
    Resource res = new Resource(renderRequest, portletConfig);
    StringBuffer strHTML = new StringBuffer(500);
    List lstParam = AdaptersUtil.getAdapterParamList(_strAdapter);
    String strDC;
    Element elDataSource = null;
    if (blnEdit)
    {
      strDC = (String) ps.getAttribute(CHANGED_DC, PortletSession.PORTLET_SCOPE);
      elDataSource = AdaptersUtil.getDataSource(_strAdapter, strDC);
    }
    
    strHTML.append("<table>");
    strHTML.append("<tr>");
    strHTML.append("<td>" + res.get("ADAPTER.NAME.CAPTION") + "</td>");
    // The valid attribute carries the allowed characters: letters, digits, underscore, space and
    // hyphen.
    strHTML.append("<td><input valid=\"regExp:[a-zA-Z0-9_ -]\" type='text' id='name' name='name' style='width:250' value='");
    // Guarded against a missing data source, in which case the name field stays empty.
    if (blnEdit && elDataSource != null)
      strHTML.append(escapeHtml(elDataSource.getAttribute("name").getValue()));
    strHTML.append("'/></td>");
    strHTML.append("</tr>");
    
    strHTML.append("<tr>");
    strHTML.append("<td>" + res.get("GROUP.CAPTION") + "</td>");
    strHTML.append("<td><input type='text' id='group' name='group' style='width:250' value='");
    if (blnEdit && elDataSource != null && elDataSource.getChild("group") != null)
    {
      strHTML.append(escapeHtml(elDataSource.getChild("group").getValue()));
    }
    strHTML.append("'/></td>");
    strHTML.append("</tr>");
    
    if (lstParam != null)
    {
      for (int i = 0; i < lstParam.size(); i++)
      {
        Element elParam = (Element) lstParam.get(i);
        String strID = elParam.getAttribute("id").getValue();
        String strCaption = elParam.getAttribute("caption").getValue();
        String strFormat = elParam.getAttribute("format").getValue();
        
        strHTML.append("<tr>");
        strHTML.append("<td>");
        strHTML.append(strCaption);
        strHTML.append("</td>");
        
        // Format "password" gives a masked input and "number" adds valid='int'; any other format
        // gives a plain text field.
        if (strFormat.equals("password"))
        {
          strHTML.append("<td><input type='password' style='width:250' type='text' name='dynamicInput' id='");
        }
        else if (strFormat.equals("number"))
        {
          strHTML.append("<td><input valid='int' style='width:250' type='text' name='dynamicInput' id='");
        }
        else
        {
          strHTML.append("<td><input style='width:250' type='text' name='dynamicInput' id='");
        }
        strHTML.append(strID);
        strHTML.append("' value='");
        if (blnEdit)
        {
          if (strFormat.equals("password"))
          {
            // the stored password stays on the server: the field is left empty, and an edit saved
            // with it empty keeps the stored password (AdapterSettingsPortlet.keepStoredPassword)
          }
          else
          {
            strHTML.append(escapeHtml(AdaptersUtil.getParameterValueByID(elDataSource, strID)));
          }
        }
        else
        {
          // A new data source starts with the parameter element's own text as the default value.
          strHTML.append(escapeHtml(elParam.getValue()));
        }
        strHTML.append("'>");
        strHTML.append("</td>");
        strHTML.append("</tr>");
      }
    }
    strHTML.append("</table>");
    
    m_loggerAdapterSettingsRenderer.debug("DataSource Form HTML returned to JSP file: " + strHTML);
    return strHTML.toString();
  }
  
  /**
   * Emits a hidden span holding one child span per data-source name, each with id set to the
   * escaped name and text "true". In edit mode the name being edited is skipped, so a lookup by
   * the current name finds nothing.
   */
  public String buildDCNamesObject(PortletSession ps, boolean blnEdit)
  {
    String strOldDCName = "";
    if (blnEdit)
      strOldDCName = (String) ps.getAttribute(CHANGED_DC, PortletSession.PORTLET_SCOPE);
    
    StringBuffer sbScript = new StringBuffer();
    List lstDC = AdaptersUtil.getDataSourcesForAdapter(_strAdapter);
    sbScript.append("<span id='objDCNames' style='display:none'>");
    for (int i = 0; i < lstDC.size(); i++)
    {
      Element elDC = (Element) lstDC.get(i);
      String strName = elDC.getAttributeValue("name");
      if (!strName.equals(strOldDCName))
        sbScript.append("<span id='" + escapeHtml(strName) + "'>" + "true" + "</span>");
    }
    
    sbScript.append("</span>");
    return sbScript.toString();
  }
  
  public String fillDataSourcesList(PortletPreferences portletPrefs)
  {
    StringBuffer strHTML = new StringBuffer(500);
    // Reloads before reading, unlike the other builders here, which read the adapter data without
    // reloading.
    AdaptersUtil.reload();
    
    List dataSources = AdaptersUtil.getDataSourcesForAdapter(_strAdapter);
    
    for (Object datasource : dataSources) 
    {
      Element dataSourceSlement = (Element)datasource;
      String dataSourceName = dataSourceSlement.getAttributeValue("name");
      
      strHTML.append("<option value=\"");
      strHTML.append(escapeHtml(dataSourceName));
      strHTML.append("\"");
      
      // An option is selected only when it equals the stored preference; with null preferences or
      // no stored value, none is selected.
      if ((portletPrefs != null) && dataSourceName.equals(portletPrefs.getValue(getDataSourceNameInPrefs(), null)))
      {
        strHTML.append(" selected='true'");
      }
      strHTML.append(">");
      strHTML.append(escapeHtml(dataSourceName));
      strHTML.append("</option>");
    }
    
    return strHTML.toString();
  }
  
  /**
   * Reads from portlet scope before removing, so a value is still returned when blnRemove clears
   * it; a missing attribute gives "".
   */
  public String getSessionParameter(PortletSession ps, String strParam, boolean blnRemove)
  {
    String strValue = (String) ps.getAttribute(strParam, PortletSession.PORTLET_SCOPE);
    
    if (blnRemove)
      ps.removeAttribute(strParam);
    
    if (strValue != null)
      return strValue;
    else
      return "";
  }
  
  /**
   * Replaces the five characters that can end an attribute or open markup; "a<b'c" becomes
   * "a&lt;b&#39;c". A null input stays null.
   */
  private static String escapeHtml(String value)
  {
    if (value == null)
      return null;
    StringBuilder sb = new StringBuilder(value.length() + 16);
    for (int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      switch (c)
      {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
  
  private static String escapeJsString(String value)
  {
    if (value == null)
      return null;
    StringBuilder sb = new StringBuilder(value.length() + 16);
    for (int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ' || c == '_' || c == '-' || c == '.')
        sb.append(c);
      else
        sb.append(String.format("\\u%04x", (int) c));
    }
    return sb.toString();
  }
}
