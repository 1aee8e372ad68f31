/*
 * Lists environments as XML under a "result" element, with one EnvElement per container in list
 * order. Entries whose id equals the selected id are flagged "true" and all others "false", and
 * both XML methods rebuild and serialize this tree.
 */
package com.sydalia.renderer.flash.renderersBuilders;

import com.sydalia.portal.shared.Util;
import com.sydalia.portal.shared.communication.EnvContainer;
import com.sydalia.renderer.flash.RendererAPI;
import com.sydalia.renderer.flash.RendererUserAPI;
import com.sydalia.renderer.flash.rendererElements.EnvElement;

import java.util.List;

import org.jdom.Element;


public class EnvBuilder implements RendererUserAPI{

	private List<EnvContainer> envs;
	private String selectedEnvId;
	
	public EnvBuilder(List<EnvContainer> envs, String selectedEnvId) {
		this.envs = envs;
		this.selectedEnvId = selectedEnvId;
	}

	@Override
	public String toStringXML() {
		return Util.getStringFromElement(getXmlElement());
	}

	private Element getXmlElement() {
		Element root = new Element("result");
		for(EnvContainer envObject : envs){
			String selected = "false";
			// selectedEnvId must not be null; if several containers share the matching id, each of
			// them is marked selected.
			if(selectedEnvId.equals(envObject.getEnvId()))
				selected = "true";
			root.addContent(new EnvElement(envObject, selected).getXmlElement());
		}
		return root;
	}

	@Override
	public List<RendererAPI> getRenderersList() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String toStringResultXML() {
		return toStringXML();
	}

}
