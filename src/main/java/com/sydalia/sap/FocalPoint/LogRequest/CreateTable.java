/*
 * Turns the XML result sets of logged requests into string grids and then into JTables. logTable
 * reads each query of a request and builds one grid for it. A row result gets a header row and a
 * row-number column. An error result gets a two-row grid. The grids go into a TableTab, and the
 * tab and its title go into parallel lists. getTable first calls mergeTabs, which stacks the same
 * query index of every logged request into one grid with topic rows in between. It then builds a
 * JTable for each merged grid, with fixed-width columns and MyTableCellRenderer. It returns null
 * until logTable has stored a tab.
 */
package com.sydalia.sap.FocalPoint.LogRequest;

import com.sydalia.sap.FocalPoint.DataHandlers.QueryInfo;
import com.sydalia.sap.FocalPoint.DataHandlers.ReqInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

import org.jdom.Element;

/**
 * <b>CreateTable</b> - This class gets an XML Element: The result set from the request. <br> 
 * it creates a Java <b>"JTable"</b> which represents the result set. 
 * 
 */  
public class CreateTable  {

	private Vector  colVector ;
	private Vector  dataVector ;
	/**
	 * Grid rebuilt for each row-style query: row 0 holds the column names and column 0 the 1-based
	 * row number, so 3 rows of 2 columns give a 4 by 3 grid.
	 */
	private String[][] tableData ; 
	private String[] columnNames;
	/**
	 * Parallel to _topics: entry i there is the title passed to logTable for the TableTab at entry
	 * i here, and mergeTabs reads both by the same index.
	 */
	private Vector _tab = new Vector();
	private Vector _topics = new Vector();
	private boolean firstTime;


	/**
	 *Constructor
	 */
	public CreateTable() {
		colVector = new Vector();
		dataVector = new Vector();
		firstTime = true;
	}

	/**
	 * This function creates the Java JTables for every query from the "resultSet" Element
	 * @return array of tables
	 */

	public JTable[] getTable() {
		int i,j;
		
		if(_tab.size() == 0)
			return null;
		
		// Afterwards _tab holds a single merged TableTab, so only entry 0 is read below.
		mergeTabs();
		int size = ((TableTab)_tab.get(0)).size();
		JTable[] table = new JTable[size];
		
			
			
		for(i = 0 ;i <size;i++) {
			table[i] = new JTable(((TableTab)_tab.get(0)).getTableData(i), ((TableTab)_tab.get(0)).getTableHeader(i));
			table[i].setToolTipText("The table represents the result set of a request. If there exists more then one table\n" +
					"in a tab then every table represents a different stage of the formation of the request");
			TableColumn column = null;
			for (j= 0 ; j < ((TableTab)_tab.get(0)).getTableHeader(i).length ; j++){
				column = table[i].getColumnModel().getColumn(j);
				column.setPreferredWidth(150);
				column.setMaxWidth(150);
				MyTableCellRenderer tableCellRenderer = new MyTableCellRenderer();
				TableColumn tableColumn = table[i].getColumnModel().getColumn(j);
				tableColumn.setCellRenderer(tableCellRenderer);

			}
		}	
			
		return table ;
	}

	/**
	 * The number of merged grids is the query count of the first logged tab. For query index j,
	 * grid j of each tab that has one is appended in logging order. For example, tabs with 2 and 1
	 * grids give 2 merged grids: the first joins both first grids, the second holds only the first
	 * tab's second grid.
	 */
	private void mergeTabs() {
		Vector vec = new Vector();
		for(int j=0;j<((TableTab)_tab.get(0)).size();j++){
			String[][] str = null;
			for(int i=0; i< _tab.size();i++){
				if(j < ((TableTab)_tab.get(i)).size())
					str = mergeArray(str,((TableTab)_tab.get(i)).getTableData(j), (String)_topics.get(i));
			}
			vec.add(str);
		}
		TableTab t = new TableTab("");
		for(int i=0;i< vec.size();i++){
			// Row 0 of each merged grid serves as its header; mergeArray puts the first topic at
			// [0][0] and blanks in the rest of that row.
			t.addTab((String[][])vec.get(i), ((String[][])vec.get(i))[0]);
		}
		_tab = new Vector();
		_tab.add(t);
	}

	/**
	 * This function enters a newly created Table to a created Tab (&Topic)
	 * @param str topic (title) of a tab
	 * @param request the ReqInfo of the request
	 */
	

	public void logTable(String str,ReqInfo request) {
		TableTab tab = new TableTab(str);
		int i,j;
		
		// firstTime is set again for each query, so each row-style result fills in its own column
		// names.
		for(Iterator itr = request.GetAllQueries(); itr.hasNext() ;) {
			firstTime = true;
			QueryInfo currentQuery =(QueryInfo) itr.next();
			Element e = currentQuery.getResultSet();
			
			if(e==null)
				return;
			



			// Results may be wrapped in a rowsets element; the row elements are then read from
			// inside it.
			Element test = e.getChild("rowsets");
			if (test != null){
				e = test;
			}

			List childList = e.getChildren(); 

			// The first row element supplies the column names and the column count used for every
			// row.
			test = e.getChild("row");
			List rows = e.getChildren("row");
			if(test!=null){
				if(childList.size()==0)
					return ;	
				Element temp = (Element)childList.get(0);
				if(temp==null)
					return;
				List tableRows = test.getChildren();
				if(tableRows==null)
					return;



				List columns = test.getChildren();


				columnNames = new String[columns.size()+1];
				tableData = new String[rows.size()+1][columns.size()+1];


				if(firstTime){
					for( j = 0; j < columns.size(); j++) {
						Element tempE = (Element)columns.get(j);
						columnNames[j+1] = tempE.getName();
						tableData[0][j+1] = tempE.getName();
					}
					columnNames[0] = "Row Number";
					tableData[0][0] = "Row Number";
					firstTime = false;
				}



				// Starts at 1 because row 0 holds the column names.
				for( i = 1; i <= rows.size(); i++) {
					Element tempEl = (Element)rows.get(i-1);
					if (tempEl == null)
						break;


					List row = tempEl.getChildren();





					for( j = 0; j < columns.size(); j++) {
						Element tempE = (Element)row.get(j);
						List content = tempE.getContent();
						// A cell with no content stays null here; mergeArray later turns nulls
						// into empty strings.
						if(content.size()>0){
							if(content.get(0) != null ) {
								tableData[i][j+1] = tempE.getText();				
							}
							else 
								tableData[i][j+1] = "";		
						}	
					}//j




					tableData[i][0] = Integer.toString(i);

				}//i
				tab.addTab(tableData, tableData[0]);
			}
			
			else  {//this is an error query
				
				// A query with neither row nor error elements adds no grid, so later grids move up
				// one index.
				Element error = e.getChild("error");
				if(error == null)
					continue;
				List errorElements = error.getChildren();
				
				// The second cell of the data row is the text of the error element's first child.
				String[][] data = { {"Error In Query", "Code"} , {"",((Element)errorElements.get(0)).getText()} };
				
				tab.addTab(data,data[0]);

			}
		}
		_tab.add(tab);
		_topics.add(str);

	}


	/**
	 * Appends data2 below data1: data1's rows, a blank row, the topic row, a blank row, then
	 * data2, with the width of the wider grid. For example, 5 and 3 rows give 11 rows: data1 at 0
	 * to 4, the topic at 6, data2 at 8 to 10. With data1 null, the result is two lead rows with
	 * the topic at [0][0], then data2.
	 */
	public String[][] mergeArray(String[][] data1,String[][] data2,String topic){
		String[][] returnString = null;

		if (data1 == null){
			returnString = new String[data2.length+2][data2[0].length];
			for(int i=0; i<2 ;i++)
				for(int j=0;j<data2[0].length;j++)
					returnString[i][j] = " ";
			returnString[0][0] = topic;
			for(int i=0; i<data2.length ;i++)
				for(int j=0;j<data2[0].length;j++){
					if(data2[i][j] == null)
						returnString[i+2][j] = "";
					else returnString[i+2][j] = data2[i][j];
				}
			for(int i=0; i< returnString.length ;i++)
				for(int j=0;j< returnString[0].length;j++){
					if(returnString[i][j] == null)
						returnString[i][j] = "";
				}
			return returnString;
		}
		if (data2 == null)
			return data1;
		
		if (data1 == null && data2 == null)
			return null;
		
		
		
		returnString = new String[data1.length+data2.length + 3][Math.max(data1[0].length, data2[0].length)];

		int i = 0;
		for( i =0; i< data1.length ;i++)
			for(int j=0 ; j<data1[0].length;j++){

				returnString[i][j] = data1[i][j];

			}

		returnString[i+1][0] = topic;


		for(int k=0; k<data2.length ;k++)
			for(int j=0;j<data2[0].length;j++){
				returnString[i+k+3][j] = data2[k][j] ;
			}				
		for(i = 0; i < returnString.length; i++)
			for(int j = 0; j<returnString[0].length;j++){
				// Empty strings replace the separator rows and missing columns, so the renderer
				// can call toString on any cell.
				if(returnString[i][j] == null)
					returnString[i][j] = "";
			}
		return returnString;
	}
	
	
	public class TableTab {
		ArrayList _data;
		ArrayList _header;
		String _topic;
		
		public TableTab(String topic){
			_data = new ArrayList();
			_header = new ArrayList();
			_topic = topic;
		}
		
		public void addTab(String[][] data,String[] header){
			_data.add(data);
			_header.add(header);
			
		}
		public int size(){
			return _data.size();
		}
		public String getTopic(){
			return _topic;
		}
		
			public String[][] getTableData(int i){
			
			return ((String[][])_data.get(i));
		}
		/**
		 * Returns row 0 of the stored grid, not the entry kept in _header.
		 */
		public String[] getTableHeader(int i){
			return ((String[][])_data.get(i))[0];
		}
		
		
		
		
	}
}
