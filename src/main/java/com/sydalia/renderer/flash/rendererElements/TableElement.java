/*
 * Builds the "table" element: a type attribute, the visual attributes, a legend from a
 * TableLegendManager, one child per column, and the dataset. Columns are appended with
 * addColumnElement or replaced as a whole with setColumnElements, and getColumnsByMemeber finds
 * the column that holds a member id. Before getXmlElement is called, addLegendElement and
 * addDatasetElement (or setDatasetElement) must have run, because the legend manager and dataset
 * fields start as null and are used without checks.
 */
package com.sydalia.renderer.flash.rendererElements;

import com.sydalia.renderer.flash.VisualDataObjects.TableVisualAttributes;
import com.sydalia.renderer.flash.VisualDataObjects.VisualAttributesElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

public class TableElement {
   /**
    * TYPE is both the element name and the default type attribute; setType changes only the
    * attribute.
    */
   private static final String TYPE = "table";

   private String m_type = TYPE;

   private List<ColumnElement> m_columnsList = null;

   private DatasetElement m_datasetElement = null;

   private TableLegendManager m_tableLegendElement = null;

   private TableVisualAttributes m_visualAttributes = null;

   public TableElement() {
      m_columnsList = new ArrayList<ColumnElement>();
      m_visualAttributes = new TableVisualAttributes();
   }

   public TableElement(VisualAttributesElement visualAttributes) {
      // this() first creates the empty column list and default attributes, and the lines below may
      // then replace those attributes.
      this();
      if (visualAttributes instanceof TableVisualAttributes) {
         // Other subtypes, or null, keep a fresh default TableVisualAttributes.
         this.m_visualAttributes = (TableVisualAttributes) visualAttributes;
      } else {
         this.m_visualAttributes = new TableVisualAttributes();
      }
   }

   /**
    * add dataset element and return it.
    */
   public DatasetElement addDatasetElement() {
      m_datasetElement = new DatasetElement();
      return m_datasetElement;
   }

   /**
    * add column element to columns list.
    */
   public void addColumnElement(int mem, String header, String dataField,
         String width, String format, String group) {
      // Columns keep insertion order, which is also their output order, and duplicates are not
      // checked.
      m_columnsList.add(new ColumnElement(mem, header, dataField, width, format, group));
   }

   /**
    * @param datasetElement the datasetElement to set
    */
   public void setDatasetElement(DatasetElement datasetElement) {
      this.m_datasetElement = datasetElement;
   }

   /**
    * @return the datasetElement
    */
   public DatasetElement getDatasetElement() {
      return m_datasetElement;
   }

   /**
    * @param columnsList the columns list to set
    */
   public void setColumnElements(List<ColumnElement> columnsList) {
      // The given list is kept, not copied, so later addColumnElement calls append to the caller's
      // own list object.
      m_columnsList = columnsList;
   }

   /**
    * return a table element.
    */
   public Element getXmlElement() {
      // The element name is always "table", even after setType has changed the type attribute.
      Element table = new Element(TYPE);
      table.setAttribute(getTypeAttribute());
      table.addContent(m_visualAttributes.getXmlElement());
      table.addContent(m_tableLegendElement.getXmlElement());
      table.addContent(getColumnsListXmlElement());
      table.addContent(m_datasetElement.getXmlElement());
      return table;
   }

   /**
    * return columns elements list.
    */
   private List<Element> getColumnsListXmlElement() {
      // A new list is built on each call, and addContent adds all its elements as children of the
      // table.
      List<Element> columnElementList = new ArrayList<Element>();
      ColumnElement columnElement;
      for (Iterator<ColumnElement> iterator = m_columnsList.iterator(); iterator.hasNext();) {
         columnElement = iterator.next();
         columnElementList.add(columnElement.getXmlElement());
      }
      return columnElementList;
   }

   /**
    * @return the type
    */
   public String getType() {
      return m_type;
   }

   public Attribute getTypeAttribute() {
      return new Attribute("type", m_type);
   }

   /**
    * @param type the type to set
    */
   public void setType(String type) {
      this.m_type = type;
   }

   public List<ItemElement> getItemList() {
      return m_datasetElement.getItemList();
   }

   public List<ColumnElement> getColumnsList() {
      return m_columnsList;
   }

   /**
    * Returns the first column whose members list contains the given member id, or null.
    */
   public ColumnElement getColumnsByMemeber(Integer i) {
      ColumnElement columnElement;
      for (Iterator<ColumnElement> iterator = m_columnsList.iterator(); iterator.hasNext();) {
         columnElement = iterator.next();
         // contains uses Integer equality. When several columns list the same id, the one added
         // first wins.
         if (columnElement.getMembersList().contains(i)) {
            return columnElement;
         }
      }
      return null;
   }

   /**
    * Sets the table legend manager.
    */
   public void addLegendElement(TableLegendManager legendElement) {
      // Replaces any earlier manager. getXmlElement needs this method to have been called.
      m_tableLegendElement = legendElement;
   }
}
