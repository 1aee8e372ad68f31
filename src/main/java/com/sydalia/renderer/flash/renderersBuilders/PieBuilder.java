/*
 * Builds a pie chart element from the first data row. buildElement creates the element, its type
 * comes from the renderer class name, and one series is added. A dataset then gets one item per
 * row cell, holding the value, its display text and the caption of the field at the same index.
 * Subclasses change the element kind by overriding buildElement, which runs from this constructor
 * after rendererData is set but before any subclass field is initialized.
 */
package com.sydalia.renderer.flash.renderersBuilders;

import com.sydalia.portal.shared.Util;
import com.sydalia.renderer.flash.DataObjects.Field;
import com.sydalia.renderer.flash.DataObjects.PieRendererData;
import com.sydalia.renderer.flash.DataObjects.Row;
import com.sydalia.renderer.flash.RendererAPI;
import com.sydalia.renderer.flash.RendererFactoryActivator;
import com.sydalia.renderer.flash.rendererElements.DatasetElement;
import com.sydalia.renderer.flash.rendererElements.ItemAttribute;
import com.sydalia.renderer.flash.rendererElements.PieElement;

import org.jdom.Element;


public class PieBuilder implements RendererAPI{

	public PieBuilder(PieRendererData rendererData) throws Exception{
		this.rendererData = rendererData;
		rendererDataToChart();
	}
	
	/**
	 * Set before rendererDataToChart runs, so buildElement overrides called from the constructor
	 * can already read it.
	 */
	protected PieRendererData rendererData;
	
	protected PieElement element;

	/**
	 * Attribute keys written on every dataset item: the numeric value, the slice name and the
	 * display text.
	 */
	protected String fieldValue= "fieldValue";
	protected String nameField = "nameField";
	protected String displayValue = "displayValue";
	
	protected PieElement buildElement()
	{
		return new PieElement(rendererData.getVisualAttributes());
	}
	
	private void rendererDataToChart(){
		element = buildElement();
		element.setType(RendererFactoryActivator.getType(rendererData.getRendererClassName()));
		
		element.addSeriesElement();
		DatasetElement datasetElement = element.addDatasetElement();
		// Only row 0 is read, and field i supplies the caption for cell i, so there must be at
		// least as many fields as cells in that row; each value goes through
		// Util.checkNumberFormat first.
		for(int i=0;i< rendererData.getRows().get(0).getRowSize();i++){
			Util.checkNumberFormat(rendererData.getRows().get(0).get(i).getValue());

			datasetElement.addItemElement(new ItemAttribute(fieldValue,rendererData.getRows().get(0).get(i).getValue()),i);
			datasetElement.addItemElement(new ItemAttribute(displayValue,rendererData.getRows().get(0).get(i).getDisplayValue()), i);
			datasetElement.addItemElement(new ItemAttribute(nameField,rendererData.getFields().get(i).getCaption()),i);
		}
		element.addChartGroupName(rendererData.getChartGroupName());

	}
	
	public String toStringHTML() {
		throw new UnsupportedOperationException();
	}

	public String toStringXML() {
		
		return Util.getStringFromElement(getXmlElement());
	}

	public Element getXmlElement() {
		return element.getXmlElement();
	}

}
