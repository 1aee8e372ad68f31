/*
 * Builds a table element from table renderer data in the constructor, in three passes. The first
 * pass creates column definitions from the fields, merging fields of the same table group into one
 * column and recording icon fields for the legend. The second pass fills one dataset item per row,
 * storing field i's cell under "Column"+i and offering every cell to the legend.
 * stackBarGroupUpdate then adds to each item one combined attribute for every column with more
 * than one member field. The XML methods only serialize the finished element.
 */
package com.sydalia.renderer.flash.renderersBuilders;

import com.sydalia.portal.shared.Util;
import com.sydalia.portal.shared.colorPool.ColorPool;
import com.sydalia.portal.shared.format.Formatter;
import com.sydalia.renderer.flash.DataObjects.Column;
import com.sydalia.renderer.flash.DataObjects.Field;
import com.sydalia.renderer.flash.DataObjects.TableRendererData;
import com.sydalia.renderer.flash.RendererAPI;
import com.sydalia.renderer.flash.rendererElements.ColumnElement;
import com.sydalia.renderer.flash.rendererElements.DatasetElement;
import com.sydalia.renderer.flash.rendererElements.ItemAttribute;
import com.sydalia.renderer.flash.rendererElements.ItemElement;
import com.sydalia.renderer.flash.rendererElements.TableElement;
import com.sydalia.renderer.flash.rendererElements.TableLegendManager;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;


public class TableBuilder implements RendererAPI {
	/**
	 * Prefix of every cell key and data field; field i is always keyed "Column"+i, so keys follow
	 * field order rather than column order.
	 */
	private static final String COLUMN = "Column";
	private TableRendererData m_rendererData;
	private TableElement m_tableElement;
	private Formatter formatter;
	
	public TableBuilder(TableRendererData rendererData, Formatter formatter){
		this.formatter = formatter;
		m_rendererData = rendererData;
		renderDataToTable();
	}
	
	 
	private void renderDataToTable(){
		
		TableLegendManager legendElement = new TableLegendManager();
		m_tableElement = new TableElement(m_rendererData.getVisualAttributes());
		for (int i = 0; i < m_rendererData.getFields().size(); i++) {
			Field currentField = m_rendererData.getFields().get(i);
			String group = currentField.getTableGroup();
			boolean created = false;
			// A grouped field joins the existing column of the same group, adding its key and
			// index as a member; only the group's first field creates the column, titled with the
			// group name and using that field's width and format.
			if(group != null && !"".equals(group)){
				for (ColumnElement column : m_tableElement.getColumnsList()) {
					if(group.equals(column.getGroup())){
						created = true;
						column.addDataField(COLUMN +i);
						column.addMember(i);
					}
				}
				if(!created){
					created = true;
					m_tableElement.addColumnElement(i, currentField.getTableGroupName(), COLUMN + i, currentField.getWidth(), currentField.getFormat(),group);
					
				}
			}else{
				created = true;
				// An ungrouped field whose export flag is "true" gets no column, yet its cells are
				// still written to the dataset below; the flag must not be null.
				if(!currentField.getExport().equals("true"))
				m_tableElement.addColumnElement(i, currentField.getCaption(), COLUMN + i,
						currentField.getWidth(), currentField.getFormat(),"");
			}
			// Icon fields are registered for the legend whether or not they are grouped.
			if(currentField.isIcon()){
				legendElement.addColumn(COLUMN + i);
			}
		}

		DatasetElement datasetElement = m_tableElement.addDatasetElement();
		for (int i = 0; i < m_rendererData.getFields().size(); i++) {
			// Items are indexed by row j, so every field's cell for one row lands on the same
			// item.
			Column column = m_rendererData.getColumns().get(i);
			for (int j = 0; j < column.size(); j++) {
				
				// Fields with a non-empty "table-stack-bar-group" attribute keep the raw value,
				// fields formatted "link" get a built link text, and all others store the display
				// value.
				if(m_rendererData.getFields().get(i).getAttribute("table-stack-bar-group") != null && !"".equals(m_rendererData.getFields().get(i).getAttribute("table-stack-bar-group"))){
					datasetElement.addItemElement(new ItemAttribute(COLUMN + i, column.get(j).getValue()), j);
				} else if(m_rendererData.getFields().get(i).getAttribute("format").equalsIgnoreCase("link"))
				{
					// The text joins the cell's link display value, the caption of field 2 and
					// parameters read back from item j's Column1, Column2 and Column0; fields are
					// filled in index order, so those hold values only when fields 0 to 2 come
					// before this one.
					datasetElement.addItemElement(new ItemAttribute(COLUMN + i, column.get(j).getLinkDisplayValue()+
							m_rendererData.getFields().get(2).getCaption() + 
							"&gmtDate=" + datasetElement.getItemElement(j).getXmlElement().getAttributeValue("Column1")+
							"&value=" + datasetElement.getItemElement(j).getXmlElement().getAttributeValue("Column2")+
							"&status=" + m_rendererData.getFields().get(i).getCaption() +
							"&date=" + datasetElement.getItemElement(j).getXmlElement().getAttributeValue("Column0")), j);
					datasetElement.addItemElement(new ItemAttribute(COLUMN + i+"DisplayValue", column.get(j).getDisplayValue()), j);
				} else{
					datasetElement.addItemElement(new ItemAttribute(COLUMN + i, column.get(j).getDisplayValue()), j);
				}
				// Every cell is offered to the legend manager, with its display value and the text
				// looked up under "iconLegendDescription." plus its raw value.
				legendElement.addLegendElement(COLUMN + i, column.get(j).getDisplayValue(),
						m_rendererData.getResWebAppText("iconLegendDescription."+column.get(j).getValue()));
			}
		}
		m_tableElement.addLegendElement(legendElement);
		// Must run after the dataset is complete, since it reads the attributes already written on
		// each item.
		stackBarGroupUpdate();

	}
	

	/**
	 * For every column with several members, each item gets one attribute named by joining member
	 * keys with "ZZZ", whose value joins with "@" entries of the form
	 * "val=value?valFormat=caption: ?color=fill". For example, members 3 and 4 with values 5 and 7
	 * and captions A and B, where only A is "#ff0000", give "Column3ZZZColumn4" and
	 * "val=5?valFormat=A: ?color=0xff0000@val=7?valFormat=B: ?color=".
	 */
	private void stackBarGroupUpdate(){
		
		List<ItemElement> itemElementList = m_tableElement.getDatasetElement().getItemList();
		
		List<List<Integer>> listOfListIds = new ArrayList<List<Integer>>();
		
		for(ColumnElement columnElement:m_tableElement.getColumnsList())
		{
			// A column with a single field needs no combined attribute.
			if(columnElement.getMembersList().size() > 1){
				listOfListIds.add(columnElement.getMembersList());
			}
		}
		
		for(ItemElement itemElement: itemElementList){
			for(List<Integer> listIds: listOfListIds){
				
				String param = "";
				String val = "";
				
				for(Integer i: listIds)
				{
					for(ItemAttribute itemAttribute:itemElement.getListItemAttribute()){
						
						// Members are taken in list order and matched by their own key on the
						// item, so a member missing from an item is simply left out of the joined
						// name and value.
						if(itemAttribute.getParam().equals(COLUMN + i.toString()))
						{
							if(!param.equals("")){
								param = param+"ZZZ"+itemAttribute.getParam();
								val = val+"@val="+itemAttribute.getValue()+"?valFormat="+m_rendererData.getFields().get(i).getCaption()+": "+"?color="+setFill(m_rendererData.getFields().get(i).getColor());
							}else{
								param = itemAttribute.getParam();
								val = "val="+itemAttribute.getValue()+"?valFormat="+m_rendererData.getFields().get(i).getCaption()+": "+"?color="+setFill(m_rendererData.getFields().get(i).getColor());
							}
						}
					}
				}
				
				itemElement.addItemElement(new ItemAttribute(param, val));
			}
		}
	}
	/**
	 * Normalizes a color to the "0x" hex form. Null or empty gives "", and names starting with
	 * "color" are resolved through the color pool with the first two hex digits dropped. A "#" is
	 * replaced by "0x", and anything that does not end up with that prefix gives "". For example,
	 * "#FF0000" gives "0xFF0000", and "red" gives "".
	 */
	private String setFill(String fill) {
		String COLOR_PREFIX="0x";
		
		if (fill == null || "".equals(fill))
		{
			return "";
		}
		else
		{
			if (fill.startsWith("color"))
			{
				//get color from color pool
				String rgb= Integer.toHexString((ColorPool.getColorByKey(fill)).getRGB());
				//in case of CHX color formart should not contain alpha
				fill = COLOR_PREFIX + rgb.substring(2, rgb.length());
			}
			if ( fill.startsWith("#") )
			{
				fill = fill.replace( "#", COLOR_PREFIX );
			}
			if ( fill.startsWith( COLOR_PREFIX ))
			{
				return fill;	
			}
			else
			{
				return "";
			}
		}
	}
	
	public String toStringHTML() {
		throw new UnsupportedOperationException();
	}

	public String toStringXML() {
		return Util.getStringFromElement(getXmlElement());
	}

	public Element getXmlElement() {
		return m_tableElement.getXmlElement();
	}

}
