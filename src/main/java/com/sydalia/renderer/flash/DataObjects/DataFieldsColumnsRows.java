/*
 * Turns an XML web-service response into fields, one column of cells per field, and rows that cut
 * across those columns, all inside the constructor. Fields come from the field elements of an init
 * document when one is given. Otherwise they come from the child names of the first response row,
 * each with format "string". createFieldsRowsColumnsData reads one rowset, then builds fields,
 * columns and rows in that order. updateDisplayValueFormat then formats every cell by its field's
 * format. Columns are built in field order, so field i and column i describe the same field.
 */
package com.sydalia.renderer.flash.DataObjects;

import com.sydalia.portal.exceptions.ResponseException;
import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.Util;
import com.sydalia.portal.shared.format.Formatter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

public class DataFieldsColumnsRows {
	protected final static Logger m_loggerDataFieldsColumnsRows = Logger.getLogger(DataFieldsColumnsRows.class.getName());
	private List<Field>fields;
	private List <Column> columns;
	private List <Row> rows;
	/**
	 * Chooses which rowset of the response is read. The shorter constructor leaves it at 0, the
	 * first rowset.
	 */
	private int rowSetIndex;
	private Resource res;
	private Resource resWebApp;
	private String contextPath;
	private Document initXml;
	private Formatter formatter;
	private String rendererClassName;
	private String WSResponseData;
	private TimeZone userTimeZone;
	private List<Element> groups;
	private List<Element> table_stack_bar_groups;
	
	
	public DataFieldsColumnsRows(Resource res , Resource resWebApp ,String contextPath, Document initXml, String WSResponseData, String rendererClassName, Formatter formatter, TimeZone userTimeZone, List<Element> groups,List<Element> table_stack_bar_groups , int rowSetIndex) throws JDOMException, IOException, ResponseException{
		fields = new ArrayList<Field>();
		columns = new ArrayList<Column>();
		rows = new ArrayList<Row>();
		this.rowSetIndex = 0;
		this.rowSetIndex = rowSetIndex;
		this.res = res;
		this.resWebApp = resWebApp;
		this.contextPath = contextPath;
		this.initXml = initXml;
		this.WSResponseData = WSResponseData;
		this.rendererClassName = rendererClassName;
		this.formatter = formatter;
		this.userTimeZone = userTimeZone;
		this.groups = groups;
		this.table_stack_bar_groups = table_stack_bar_groups ; 
		// createFieldsRowsColumnsData must run first, because updateDisplayValueFormat reads the
		// fields and columns it fills.
		createFieldsRowsColumnsData();
		updateDisplayValueFormat();
	}
	
	/**
	 * Leaves rowSetIndex at 0 and table_stack_bar_groups null, so only the first rowset is read.
	 */
	public DataFieldsColumnsRows(Resource res , Resource resWebApp ,String contextPath, Document initXml, String WSResponseData, String rendererClassName, Formatter formatter, TimeZone userTimeZone, List<Element> groups) throws JDOMException, IOException, ResponseException{
		fields = new ArrayList<Field>();
		columns = new ArrayList<Column>();
		rows = new ArrayList<Row>();
		this.res = res;
		this.resWebApp = resWebApp;
		this.contextPath = contextPath;
		this.initXml = initXml;
		this.WSResponseData = WSResponseData;
		this.rendererClassName = rendererClassName;
		this.formatter = formatter;
		this.userTimeZone = userTimeZone;
		this.groups = groups;
		createFieldsRowsColumnsData();
		updateDisplayValueFormat();
	}
	
	/**
	 * For each field, looks up its column by id and sets every cell's display value to the
	 * Formatter's output for that field's format. Cells of a field whose format is "link" also get
	 * a fixed link prefix.
	 */
	private void updateDisplayValueFormat() {
		for (int i = 0; i < fields.size(); i++) {
			Column column = getColumnByFieldId(fields.get(i).getId());
			for (int j = 0; j < column.size(); j++) {
				Cell cell = column.get(j);
				if (fields.get(i).getFormat().equals("link")) {
					cell.setLinkDisplayValue("Export.htm?class=");
				}
				cell.setDisplayValue(formatter.format(cell.getValue(), fields.get(i).getFormat()).m_strValue);
			}
		}
	}

	public TimeZone getTimeZone() {
		return userTimeZone;
	}

	public Document getInitXml() {
		return initXml;
	}

	public void setInitXml(Document initXml) {
		this.initXml = initXml;
	}
	
	public int getFieldsSize(){
		return this.fields.size();
	}
	
	public int getColumnsSize(){
		return this.columns.size();
	}

	public Field getField(int index){
		return this.fields.get(index);
	}

	public Column getColumnByIndex(int index){
		return this.columns.get(index);
	}

	/**
	 * Uses an exact, case-sensitive match, and the first column with that fieldId wins. Returns
	 * null when nothing matches.
	 */
	public Column getColumnByFieldId(String index){
		for(int i = 0 ; i<columns.size()  ;i++){
			if(index.equals(columns.get(i).fieldId))
				return columns.get(i);
		}
		return null;
	}

	public Field removeField(int index){
		return this.fields.remove(index);
	}

	public Column removeColumn(int index){
		return this.columns.remove(index);
	}

	/**
	 * For each field, in field order, scans every child of every row and keeps the children whose
	 * tag name equals the field id, ignoring case. For example, two rows each holding
	 * <a>1</a><b>2</b>, with fields a and b, give two columns of two cells each. A row that lacks
	 * or repeats a child leaves that column shorter or longer than the row count.
	 */
	private void createColumns(List<Element> listXmlRows){
		int numberOfdataInFields = fields.size();
		for( int i = 0 ; i < numberOfdataInFields ; i++){
			Field field = getField( i) ;
			Column column = new Column(field.getId());
			for(int j = 0 ; j < listXmlRows.size() ; j++){
				Element row = listXmlRows.get(j);
				List<Element> dataRow = row.getChildren();
				for(int k = 0 ; k< dataRow.size()  ; k++){
					if (dataRow.get(k).getName().equalsIgnoreCase(field.getId()))
						column.add(dataRow.get(k));
				}
			}
			columns.add(column);
		}
	}
	
	/**
	 * Copies each XML attribute onto a new Field. For chart-group and table-stack-bar-group
	 * attributes it also stores a translated caption under a "-caption" key. When a field has no
	 * chart-group caption and no is-x-axis attribute, its own translated caption becomes its
	 * chart-group caption.
	 */
	private void createFields(List<Element> listXmlFields){
		for(int i = 0 ; i<listXmlFields.size() ;i++){
			Field field = new Field();
			Element lxeField = listXmlFields.get(i);
			List <Attribute>attList=lxeField.getAttributes();
			for(int j=0; j<attList.size();j++){			
				Attribute att = attList.get(j);
				field.addAttribute(att.getName(), att.getValue());
				if(att.getName().equals("chart-group")){
					field.addAttribute("chart-group-caption", getGroup(att.getValue()));
				}
				if(att.getName().equals("table-stack-bar-group")){
					field.addAttribute("table-stack-bar-group-caption", getTableStackBarGroup(att.getValue()));
				}
			}
			if(field.getAttribute("chart-group-caption").equals("") && field.getAttribute("is-x-axis").equals(""))
				field.addAttribute("chart-group-caption", resWebApp.get(field.getAttribute("caption").toString())); 
			fields.add(field);
		}
	}
	
	/**
	 * Returns the translated caption of the first group whose chart-group attribute equals
	 * groupName. When no group matches, it returns groupName unchanged.
	 */
	private String getGroup(String groupName) {
		for(Element group : groups) {
			if(group.getAttributeValue("chart-group").equals(groupName)) {
				return resWebApp.get(group.getAttributeValue("caption").toString());
			}
		}
		
		return groupName;
	}

	/**
	 * Works like getGroup, but matches on the table-stack-bar-group attribute of the table stack
	 * bar groups.
	 */
	private String getTableStackBarGroup(String groupName) {
		for(Element group : table_stack_bar_groups ) {
			if (group.getAttributeValue("table-stack-bar-group").equals(groupName)) {
				return resWebApp.get(group.getAttributeValue("caption").toString());
			}
	
		}
		return groupName;
	}
	
	
	/**
	 * Prints field i beside column i, so it depends on both lists having the same order and
	 * length.
	 */
	public String toString(){
		String ans = "";
		for(int i=0; i<fields.size() ;i++){
			ans=ans+"Field "+i+" - ";
			ans = ans+fields.get(i).toString()+"\n";
			ans = ans+"Column "+i+" - \n";
			ans=ans+columns.get(i).toString()+"\n\n";
		}
		for(int i=0; i<rows.size() ;i++){
			ans=ans+"Row "+i+" - \n";
			ans=ans+rows.get(i).toString()+"\n";
		}
		return ans;
	}

	public String getRendererClassName() {
		return rendererClassName;
	}

	public void setRendererClassName(String strClassName) {
		this.rendererClassName = strClassName;
	}

	public Formatter getFormatter() {
		return formatter;
	}

	public void setFormatter(Formatter formatter) {
		this.formatter = formatter;
	}

	public Resource getRes() {
		return res;
	}

	public void setRes(Resource res) {
		this.res = res;
	}

	public Resource getResWebApp() {
		return resWebApp;
	}

	public void setResWebApp(Resource resWebApp) {
		this.resWebApp = resWebApp;
	}

	public String getContextPath() {
		return contextPath;
	}

	public void setContextPath(String contextPath) {
		this.contextPath = contextPath;
	}

	public List<Field> getFields() {
		return fields;
	}

	public List<Column> getColumns() {
		return columns;
	}

	public String getWSResponseData() {
		return WSResponseData;
	}

	public void setWSResponseData(String responseData) {
		WSResponseData = responseData;
	}
	
	/**
	 * The row count comes from the first column's size. getRow reads that index from every column,
	 * so each column must hold at least that many cells, and with no columns get(0) throws.
	 */
	public void createRows(){
		int columnSize = columns.get(0).size();
		for( int i = 0 ; i < columnSize ; i++){
			rows.add(getRow(i));
		}
	}
	/**
	 * Takes the cell at rowIndex from each column, in column order. The row holds the same Cell
	 * objects as the columns, so a display value set through either one is seen by both.
	 */
	public Row getRow(int rowIndex){
		Row row = new Row();
		for(int j = 0 ; j < columns.size() ;j++){
			row.add(columns.get(j).get(rowIndex));
		}
		return row;
	}
	
	public List<Row> getRows(){
		return rows;
	}
	
	public Field getFieldById(String id){
		for(int i = 0 ;i<fields.size();i++){
			if(id.equals(fields.get(i).getId()))
				return fields.get(i);
		}
		return null;
	}

	/**
	 * With an init document, its field captions are first translated in place and its field
	 * elements define the fields. Without one, the fields are made from the response rows. Either
	 * way, the rows come from the selected rowset.
	 */
	public void createFieldsRowsColumnsData() throws JDOMException, IOException, ResponseException{
		Element _xeInit = null;
		List<Element> _lxeFields;
		List<Element> _lxeRows;
		if (getInitXml() != null) {
			Document xdInit = getInitXml();
			_translateFieldsCaptions(xdInit, getResWebApp());
			setInitXml(xdInit);
			_xeInit = xdInit.getRootElement();			
			_lxeFields = _xeInit.getChildren("field");
			
			_lxeRows = getRowsList(getWSResponseData());
			
		
		} else {
			_lxeRows = getRowsList(getWSResponseData());
			_lxeFields = getFields(_lxeRows);
		
		}
		createFields(_lxeFields);
		createColumns(_lxeRows);
		createRows();
	}
	
	/**
	 * Overwrites each field element's caption attribute with its translation from the web-app
	 * resource, which changes the document itself.
	 */
	private void _translateFieldsCaptions(Document xdInit, Resource _resWebApp){
		List<Element> lxeFields = xdInit.getRootElement().getChildren("field");
		for(Element xeField : lxeFields)
	  	{
			String strCaption = xeField.getAttributeValue("caption");
			strCaption = _resWebApp.get(strCaption);
			xeField.setAttribute("caption", strCaption);
	  	}
	}
	
	/**
	 * Picks the rowset at rowSetIndex and falls back to the first one when the index is past the
	 * end. For example, with 2 rowsets and rowSetIndex 5, rowset 0 is read. A chosen rowset with
	 * no rows throws ResponseException, while a response with no rowsets gives an empty list.
	 */
	private List<Element> getRowsList(String strData) throws ResponseException
 	{
 		Element xeRowset;
 		List<Element> lxeRowsets;
 		List<Element> lxeRows = new ArrayList<Element>();
 		Element xeRowsets = DataToRowsets(strData);		
 		lxeRowsets = xeRowsets.getChildren("rowset");
 		if(lxeRowsets!=null && lxeRowsets.size()>0){
 			if(rowSetIndex != 0 && this.rowSetIndex > lxeRowsets.size() -1) 
 				rowSetIndex = 0;
 			xeRowset = lxeRowsets.get(rowSetIndex);
 			
 			if(xeRowset!=null){
 				lxeRows = xeRowset.getChildren("row");
 				if(lxeRows != null && lxeRows.size()==0)
 					throw new ResponseException(Util.getLoggerMessages("response.malformed.error.no.data"));
 			}
 		}
 		return lxeRows;
 	}
 	
 	/**
 	 * A string that cannot be parsed is logged and turned into a ResponseException, so callers
 	 * never get a null root.
 	 */
 	private Element DataToRowsets(String strData) throws ResponseException
 	{
 		Element xeRowsets = Util.getElementFromString(strData);
 		if(xeRowsets == null){
 			m_loggerDataFieldsColumnsRows.error(Util.getLoggerMessages("response.malformed.error.valid.xml"));
 			throw new ResponseException(Util.getLoggerMessages("response.malformed.error.general"));
 		}
 		return xeRowsets;
 	}
 	
 	/**
 	 * Makes one field element per child of the first row, using the child's tag name as both id
 	 * and caption, with format "string". getRow0 calls get(0), so an empty row list throws here.
 	 */
 	private List<Element> getFields(List<Element> lxeRows) {
		if(lxeRows==null)
			return null;
		List<Element> row0 = getRow0(lxeRows);
		List<Element> fields = new ArrayList<Element>();
		for(int i=0; i<row0.size(); i++){
			Element tempField = new Element("field");
			tempField.setAttribute("id", row0.get(i).getName());
			tempField.setAttribute("caption", row0.get(i).getName());
			tempField.setAttribute("format", "string");
			fields.add((Element)tempField.clone());

		}
		return fields;
	}
 	
	private List<Element> getRow0(List<Element> lxeRows){
 		Element row0 = lxeRows.get(0);
 		return row0.getChildren();
	}
}
