/*
 * Lists data sources as XML. Each given element is wrapped in an I3DataSource with the adapter key
 * "i3v85" and marked selected when its name equals the selected name. It is then added as a
 * DataSourceElement under a "result" root. toStringXML and toStringResultXML both build and
 * serialize a fresh copy of this tree.
 */
package com.sydalia.renderer.flash.renderersBuilders;

import com.sydalia.portal.exceptions.AdapterNotFoundException;
import com.sydalia.portal.shared.Util;
import com.sydalia.portal.shared.communication.I3DataSource;
import com.sydalia.renderer.flash.RendererAPI;
import com.sydalia.renderer.flash.RendererUserAPI;
import com.sydalia.renderer.flash.rendererElements.DataSourceElement;

import java.util.List;

import org.jdom.Element;


public class DataSourceBuilder implements RendererUserAPI{

	private List<Element> datasources;
	private String selectedName;
	
	public DataSourceBuilder(List<Element> datasources, String selectedName)
	{
		this.datasources = datasources;
		this.selectedName = selectedName;
	}

	public String toStringXML() {
		return Util.getStringFromElement(getXmlElement());
	}
	
	private Element getXmlElement() {
		Element root = new Element("result");
		for(Element dataSourceObject : datasources)
		{
			String selected = "false";
			I3DataSource I3DataSourceObject;
			try {
				I3DataSourceObject = new I3DataSource(dataSourceObject, "i3v85");
				// The comparison is called on selectedName, so that must not be null; a source
				// whose name is null is simply not selected, and several sources sharing the name
				// are all selected.
				if ( selectedName.equals(I3DataSourceObject.getName()) )
				{
					selected = "true"; 
				}
				root.addContent(new DataSourceElement(I3DataSourceObject, selected, "i3v85").getXmlElement());
			} catch (AdapterNotFoundException e) {
				// data sources without an adapter are skipped
			}
		}
		return root;
	}
	@Override
	public List<RendererAPI> getRenderersList() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String toStringResultXML() {
		return Util.getStringFromElement(getXmlElement());
	}

}
