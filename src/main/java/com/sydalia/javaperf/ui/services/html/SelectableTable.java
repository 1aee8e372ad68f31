package com.sydalia.javaperf.ui.services.html;

import java.io.PrintWriter;
import java.sql.Connection;

/**
 * An HTML table containing checkboxes in the first column and an HTML form {@code Submit} button.
 */
public class SelectableTable extends Form {
    
    /**
     * Table containing all components of this Object.
     */
    protected Table componentTable = new Table();
    
    /**
     * Table containing the action button components.
     */
    protected Table actionButtonTable = new Table();
    
    /**
     * Table containing the selectable components.
     */
    protected CheckboxTable selectableTable = new CheckboxTable();
    
    /**
     * String used if the user wishes to override the defaulted text of the action button.
     */
    protected String actionButtonText = null;
    
    /**
     * String used if the user wishes to override the defaulted text of the action button table.
     */
    protected String actionButtonTableText = null;
    
    /**
     * String used to define the left header cell above the tables, if it exists.
     */
    protected String leftComponentHeader = null;
    
    /**
     * String used to define the right header cell above the tables, if it exists.
     */
    protected String rightComponentHeader = null;
    
    /**
     * This integer value is used to determine the column of the table that the id values are stored in.
     * By default, it is column 0 (i.e. the first column).
     */
    protected int keyColumn;
    
    /**
     * This {@code String} is used as the name attribute of the checkbox.
     */
    protected String checkboxName = null;
    
    
    /**
     * Sets the name of the checkboxes.
     * 
     * @param name - The name of the checkboxes
     */
    public void setCheckboxName (String name) {
        checkboxName = name;
    }
    
    /**
     * Gets the name of the checkboxes.
     * 
     * @return String
     */
    public String getCheckboxName () {
        return checkboxName;
    }
    
    /**
     * Sets the column that the id value should be stored in.
     * 
     * @param col - The column to use
     */
    public void setKeyColumn(int col) {
        keyColumn = col;
    }
    
    /**
     * Returns the column that the id is stored in.
     * 
     * @return int - The column the id is stored in
     */
    public int getKeyColumn() {
        return keyColumn;
    }
    
    /**
     * Sets the <font color="#ff0000">background color</font> for this table.
     * 
     * @param color The color to use
     */
    public void setBgColor (String color) {
        componentTable.setBgColor(color);
    }
    
    /**
     * Returns the <font color="#ff0000">background color</font> for this table.
     * 
     * @return A String specifying the color
     */
    public String getBgColor () {
        return componentTable.getBgColor();
    }
    
    /**
     * Sets the <font color="#ff0000">background color</font> of the banner that houses the action button.
     * 
     * @param color - The color to use
     */
    public void setActionBannerBgColor (String color) {
        actionButtonTable.setBgColor(color);
    }
    
    /**
     * Returns the <font color="#ff0000">background color</font> of the banner that houses the action button.
     * 
     * @return String - A String specifying the color
     */
    public String getActionBannerBgColor () {
        return actionButtonTable.getBgColor();
    }
    
    /**
     * Sets the <font color="#ff0000">background color</font> of the table located below the action button's banner.
     * 
     * @param color - The color to use
     */
    public void setContentBgColor (String color) {
        selectableTable.setBgColor(color);
    }
    
    /**
     * Returns the <font color="#ff0000">background color</font> of the table located below the action button's 
     * banner.
     * 
     * @return String - A String specifying the color
     */
    public String getContentBgColor () {
        return selectableTable.getBgColor();
    }
    
    /**
     * Sets the text to be placed in the left cell of the header of the component.
     * 
     * @param text - The text to place in the left header cell
     */
    public void setLeftHeader (String text) {
        leftComponentHeader = text;
    }
    
    /**
     * Returns the left header text.
     * 
     * @return String - A String containing the text in the left header cell
     */
    public String getLeftHeader () {
        return leftComponentHeader;
    }
    
    /**
     * Sets the text to be placed in the right cell of the header of the component.
     * 
     * @param text - The text to place in the right header cell
     */
    public void setRightHeader (String text) {
        rightComponentHeader = text;
    }
    
    /**
     * Returns the right header text.
     * 
     * @return String - A String containing the text in the right header cell
     */
    public String getRightHeader () {
        return rightComponentHeader;
    }
    
    /**
     * Sets the text of the action button.
     * 
     * @param text - The text to place into the button
     */
    public void setButtonText (String text) {
        actionButtonText = text;
    }
    
    /**
     * Returns the current action button text.
     * 
     * @return String - A String containing the action button's text
     */
    public String getButtonText () {
        return actionButtonText;
    }
    
    /**
     * Sets the text associated with the action button banner (the table containing the action button).
     * 
     * @param text - The text to use in the action button banner
     */
    public void setActionBannerText (String text) {
        actionButtonTableText = text;
    }
    
    /**
     * Returns the current action button banner text.
     * 
     * @return String - The text in the action button banner
     */
    public String getActionBannerText () {
        return actionButtonTableText;
    }
    
    /**
     * Instantiates a new {@code SelectableTable} object.
     */
    public SelectableTable (String name, String actionURL, String method) {
        // The form name, action URL and method go to Form; the name is also the prefix of the
        // submit button's name.
        super(name, actionURL, method);
        keyColumn = 0; // Default key column value.
    }
    
    /**
     * Create the body of this object from a SQL statement and a database connection.
     * This method passes its arguments to the CheckboxTable and calls its createTable method.
     * <br>Note: All objects stored in the result set created from the SQL statement
     * should be of <i>String</i> values. This table object is a String based table, any
     * transaction will result in the conversion of the objects to Strings.
     * 
     * @param sql - A String containing the SQL statement 
     * @param dbCon - A connection to a database
     */
    public void createTable (String sql, Connection dbCon) {
        selectableTable.createTable(sql, dbCon);
    }
    
    /**
     * Creates the body of a table using a 2 dimensional array. The table will be displayed as it appears in 
     * construction of the array.
     * This method passes the tableData to the CheckboxTable and calls its createTable method.
     * 
     * @param tableData - A two dimensional array containing the objects
     */
    public void createTable (String[][] tableData) {
        selectableTable.createTable(tableData);
    }
    
    /**
     * Creates the body of a table using an array of table rows. 
     * This method passes the rows to the CheckboxTable and calls its createTable method.
     * 
     * @param rows - An array of TableRows that will be added to the table body in first to last order
     */
    public void createTable (TableRow[] rows) {
        selectableTable.createTable(rows);
    }
    
    /**
     * Creates the body of the table using a single dimensional array 
     * and a specified number of cols.
     * This method passes its arguments to the CheckboxTable and calls its createTable method.
     * 
     * @param cols - An integer used to determine the number of columns that are left to right
     * @param cellData	- The array containing the information to put in each cell
     */
    public void createTable (int cols, String[] cellData) {
        selectableTable.createTable(cols, cellData);
    }
    
    /**
     * Creates the body of the table using an array of TableCells. 
     * This method passes its arguments to the CheckboxTable and calls its createTable method.
     * 
     * @param cols - An integer used to determine the number of columns the table has, left to right
     * @param cells - An array of TableCells
     */
    public void createTable (int cols, TableCell[] cells) {
        selectableTable.createTable(cols, cells);
    }

    /**
     * Adds a header text to the headers array.
     * This method passes the header to the CheckboxTable and calls its addHeader method.
     * 
     * @param text The header to add, if there was any headers already added, the new one will be added to those.
     */
    public void addHeader (String text) {
        selectableTable.addHeader(text);
    }
    
    /**
     * The input headers will be added to the exsisting list of headers. (messages text).
     * This method passes the headers as array to the CheckboxTable and calls its addHeaders method.
     * 
     * @param texts The headers to add, if there was any headers already added, the new one will be added to those.
     */
    public void addHeaders (String[] texts) {
        selectableTable.addHeaders(texts);
    }
    
    /**
     * Adds an HTML object to the headers array.
     * This method passes the header to the CheckboxTable and calls its addHeader method.
     * 
     * @param object The header to add, if there was any headers already added, the new one will be added to those.
     */
    public void addHeader (HTMLObject object) {
        selectableTable.addHeader(object);
    }
    
    /**
     * The input headers will be added to the exsisting list of headers. (messages html objects).
     * This method passes the headers as array to the CheckboxTable and calls its addHeaders method.
     * 
     * @param objects The headers to add, if there was any headers already added, the new one will be added to those.
     */
    public void addHeaders (HTMLObject[] objects) {
        selectableTable.addHeaders(objects);
    }
    
    /**
     * The input headers will be added to the existing list of headers.
     * This method passes the headers as array to the CheckboxTable and calls its addHeaders method.
     * 
     * @param headers The headers to add, if there was any headers already added, the new one will be added to those.
     */
    public void addHeaders (TableHeader[] headers) {
        selectableTable.addHeaders(headers);
    }
    
    /**
     * Add header to the collection of table headers.
     * This method passes the header to the CheckboxTable and calls its addHeader method.
     * <br>Note: This will add the table header to the subtable containing the selectable information.
     * 
     * @param header
     */
    public void addHeader (TableHeader header) {
        selectableTable.addHeader(header);
    }
    
    /**
     * This will return all the current headers that are set for the table.
     * This method calls the getHeaders method of the CheckboxTable.
     * 
     * @return TableHeader[] - All the current table headers
     */
    public TableHeader[] getHeaders () {
        return selectableTable.getHeaders();
    }
    
    /**
     * This method determines if all the necessary elements for this component are set enough to display.
     * This method returns {@code false} if the key column is negative or if the checkbox name isn't set.
     * 
     * @return {@code false} if the component cannot be displayed, {@code true} otherwise
     */
    protected boolean canDisplay() {
        if (keyColumn < 0) {
            return false;
        }
        
        if (checkboxName == null) {
            return false;
        }
        return true;
    }
    
    /**
     * This method constructs the entire object together, creates all HTMLObjects for this form by stringing
     * together the actionButtonTable, selectableTable and componentTable objects.
     * 
     * @param out - The writer to write to
     */
    public void display (PrintWriter out) {
        // Prepare the containing elements.
        prepareElements();
        
        // Determine if all elements are set to a value.
        if (canDisplay()) {
            // Storing the default in the field means getButtonText returns "Submit" after the
            // first display.
            if (actionButtonText == null) {
                actionButtonText = "Submit";
            }
            
            // Construct the action button table and add it to the componentTable.
            actionButtonTable.removeAllComponents();
            // The button is named after the form plus "Submit". For a form named "f" that gives
            // "fSubmit", so each form's button can be told apart.
            TableCell actionButtonCell = new TableCell(new com.sydalia.javaperf.ui.services.html.Button("Submit", actionButtonText, getName() + "Submit"));
            if (actionButtonTableText != null) {
                actionButtonCell.add(actionButtonTableText);
            }
            actionButtonTable.add(actionButtonCell);
            actionButtonTable.setBorder(0);
            actionButtonTable.setCellPadding(1);
            actionButtonTable.setCellSpacing(1);
            actionButtonTable.setWidth("100%");
            
            // Construct the selectableTable to be displayed (this is the table with the selectable elements).
            selectableTable.setKeyColumn(keyColumn + 1); // the CheckboxTable counts columns from 1
            selectableTable.setFormName(name);
            selectableTable.setName(checkboxName);
            selectableTable.setWidth("100%");
            selectableTable.setBorder(1);
            selectableTable.setCellPadding(3);
            
            // Construct the componentTable to hold the selectableTable and actionButtonTable.
            componentTable.removeAllComponents();
            componentTable.setWidth("100%");
            componentTable.setCellSpacing(0);
            componentTable.setBorder(0);
            componentTable.setCellPadding(1);
            
            // If there is a left header or a right header specified, add it to the component table header.
            if (leftComponentHeader != null || rightComponentHeader != null) {
                TableCell nextCell = new TableCell();
                nextCell.setAlign("left");
                if (leftComponentHeader != null) {
                    nextCell.add(leftComponentHeader);
                } else {
                    nextCell.add("&nbsp;");
                }
                
                TableCell secondCell = new TableCell();
                secondCell.setAlign("right");
                if (rightComponentHeader != null) {
                    secondCell.add(rightComponentHeader);
                } else {
                    secondCell.add("&nbsp;");
                }
                
                // Add the first and second cells to table and move to the next row.
                componentTable.add(nextCell);
                componentTable.add(secondCell);
                componentTable.newRow();
            }
            
            // Add the contents to the component table.
            TableCell nextCell = new TableCell();
            nextCell.setBgColor("#dcdcdc");
            
            // Add the contents to the first row.
            nextCell.setColSpan(2);
            nextCell.add(actionButtonTable);
            nextCell.add(selectableTable);
            componentTable.add(nextCell);
            componentTable.newRow();
            
            // Add the contents to the second row.
            nextCell = new TableCell();
            nextCell.setColSpan(2);
            nextCell.add(actionButtonTable);
            componentTable.add(nextCell);
            
            // Add component table to the Form for display.
            add(componentTable);
            
            // Display the super.
            super.display(out);
        }
    }
}
