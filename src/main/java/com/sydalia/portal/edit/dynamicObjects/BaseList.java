/*
 * Builds an HTML select element from the "row" children of the element's "rows" child. The text of
 * each row's child named by the key-visible attribute is used as the option value, and also as its
 * label unless it is translated through the resources. The preselected row is picked by
 * getSelectedIndex. The adapter-params-def pairs become extra option attributes, and the selected
 * option also copies them into the shared parameter map.
 */
package com.sydalia.portal.edit.dynamicObjects;

import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.Util;

import java.util.HashMap;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public abstract class BaseList extends BaseObject {

	/**
	 * A non-empty value makes the select call internalSubmit with this control's id when it
	 * changes.
	 */
	protected String _influence;
	protected String _keyVisible;
	/**
	 * A comma-separated list of "name:childName" pairs read from the adapter-params-def attribute.
	 */
	protected String _adapterParams;
	/**
	 * Only the exact string "true" adds a leading empty option.
	 */
	protected String _isAddEmpty;
	
	public BaseList(Element xmlElement,Resource resWebapp,Resource res, String selectedValue, HashMap hashParam) {
		super(xmlElement,resWebapp,res, selectedValue,hashParam);
		_influence = _xmlElement.getAttributeValue("influence");
		_keyVisible = _xmlElement.getAttributeValue("key-visible");
		_adapterParams = _xmlElement.getAttributeValue("adapter-params-def");
		_isAddEmpty = _xmlElement.getAttributeValue("is-add-empty");
	}
	
	/**
	 * When blnTranslate is "true", each label is looked up as a resource key; otherwise the raw
	 * row text is shown. Any exception, such as a missing "rows" child or a row without the
	 * key-visible child, makes the whole control render as "".
	 */
	protected String getStrHTML(String blnTranslate){
		try {
			if(_width == null || _width.equals("")) {
				_width = "200";
			}
			if(_height == null || _height.equals("")) {
				_height = "18";
			}
			StringBuffer strOptions = new StringBuffer(50);
			String keyValue = "";
			String onchange = "";
			String[] arrParamDef = null;
			if(_adapterParams != null && !_adapterParams.equals("")) {
				arrParamDef = _adapterParams.split(",");
			}
			java.util.List listRows = _xmlElement.getChild("rows").getChildren("row");
			int selectedIndex = getSelectedIndex(listRows);
			
			if(_influence != null && !_influence.equals("")) {
				onchange = " onchange=internalSubmit(\""+_id+"\")";	
			}
			strOptions.append("<select id=\""+_id+"\" name=\""+_id+"\""+onchange+" style=\"width:"+_width+";height:"+_height+"\">");
			// With the empty option, no match leaves the empty option selected. Without it, an
			// index of -1 becomes 0, so the first row is selected instead.
			if(_isAddEmpty != null && _isAddEmpty.equals("true")) {
				addOption("", Util.getAnyResource("instance.all",_res,_resWebapp), arrParamDef, strOptions, null, (selectedIndex == -1));
			} else if(selectedIndex == -1) {
				selectedIndex = 0;
			}
			for(int i=0;i<listRows.size();i++) {
				Element row = (Element) listRows.get(i);
				Element elem = row.getChild(_keyVisible);
				String attributeValue = elem.getText();
				
				if(blnTranslate.equals("true")) {
					keyValue = Util.getAnyResource(attributeValue,_res,_resWebapp);
				} else {
					keyValue = attributeValue;
				}
				addOption(attributeValue, keyValue, arrParamDef, strOptions, row, (i == selectedIndex));
			}
			strOptions.append("</select>");
			return strOptions.toString();
		} catch(Exception e) {
			return "";
		}
	}
	
	/**
	 * Without a selected value, returns the first row whose key-visible child has
	 * is-default="true". Otherwise returns the first row whose key text equals the selected value,
	 * so with duplicates the first one wins. Returns -1 when nothing matches.
	 */
	private int getSelectedIndex(java.util.List listRows){
		if(_selectedValue == null) {
			for(int i=0;i<listRows.size();i++) {
				String isDefault = ((Element)listRows.get(i)).getChild(_keyVisible).getAttributeValue("is-default");
				if(isDefault != null && isDefault.equals("true")) {
					return i;
				}
			}
		} else {
			for(int i=0;i<listRows.size();i++) {
				String rowValue = ((Element)listRows.get(i)).getChild(_keyVisible).getText();
				if (_selectedValue.equals(rowValue)){
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * row is null for the empty option, so each parameter lookup there throws and falls back to
	 * "".
	 */
	private void addOption(String attributeValue,String displayedValue, String[] arrParamDef, StringBuffer strOptions, Element row, boolean blnSelected) {
		strOptions.append("<option value=\""+escapeAttribute(attributeValue)+"\"");
		if(blnSelected) {
			strOptions.append(" selected");
		}
		if(arrParamDef != null) {
			strOptions.append(" adapterParams=\""+_adapterParams+"\"");
			for (int j=0; j<arrParamDef.length; j++) {
				// For example, "city:cityCode" adds city="…" filled from the row's cityCode child.
				// Entries that do not split into exactly two parts are skipped.
				String[] paramDef = arrParamDef[j].split(":");
				if(paramDef.length == 2) {
					String paramValue;
					try {
						paramValue = row.getChild(paramDef[1]).getText();
					} catch (Exception e) {
						paramValue = ""; 
					}
					String paramName = paramDef[0];
					strOptions.append(" " + paramName + "=\"" + escapeAttribute(paramValue) + "\"");
					
					// Only the selected option writes to the map, so it ends up holding the
					// current selection's parameter values. A failing put is ignored.
					if(blnSelected) {
						try {
							_hashParam.put(paramName,new String[] {paramValue});
						} catch (Exception e) {
						}
					}
				}
			}
		}
		strOptions.append(">"+ escapeText(displayedValue) +"</option>");
	}
	
	private String escapeAttribute(String value) {
		return value == null ? null : new XMLOutputter().escapeAttributeEntities(value);
	}
	
	private String escapeText(String value) {
		return value == null ? null : new XMLOutputter().escapeElementEntities(value);
	}
}
