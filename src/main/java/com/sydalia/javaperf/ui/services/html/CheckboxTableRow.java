/*
 * Renders one table row that begins with a checkbox cell whose value is the text of the row's
 * 1-based key column, checked when the checked flag is set. CheckboxTable sets the name and key
 * column before each display, and canDisplay requires both.
 */
package com.sydalia.javaperf.ui.services.html;

import java.io.PrintWriter;

public class CheckboxTableRow extends TableRow {
	protected int keyColumn;
	protected String name;
	private boolean checked;
	
	public CheckboxTableRow() {
		super();
	}
		
	public CheckboxTableRow(String text) {
		super(text);
	}
	
	public CheckboxTableRow(HTMLObject object) {
		super(object);
	}
	
	public void setKeyColumn(int col) {
		keyColumn = col;
	}
	
	public int getKeyColumn() {
		return keyColumn;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}	
	
	public boolean getChecked() {
	    return checked;
	}
	
	public void setChecked(boolean checked) {
	    this.checked = checked;
	}
	
	protected boolean canDisplay() {
		if(!super.canDisplay()) {
			return false;
		}
		if(keyColumn<1) {
			return false;
		}
		if(name == null) {
			return false;
		}
		return true;
	}
	
	/**
	 * Column numbers are 1-based: column 1 reads the cell at index 0. A column past the row's size
	 * gives null, which prints as the text null. The code expects every cell to be a TableCell.
	 */
	protected String valueOf(int col) {
		if(objects != null) { 
			if(col<=objects.size()) {
				TableCell tempCell = (TableCell)objects.elementAt(col-1);
				return tempCell.getValue();
			} else {
				return null;
			}
		} 
		return null;
	}
	
	
	public void display(PrintWriter out){
		prepareElements();
		if(canDisplay()) {
		
			out.print("<tr ");
			if(bgColor != null)
				out.print("bgcolor=\""+bgColor+"\" ");
			out.println(">");
			
			// Writes a debug line with the row and its checked state to standard error on each
			// display.
			System.err.println(this + ": " + checked);
			out.println("<td width=35 align=center> <input type=checkbox name=\""+name+"\" value=\""+valueOf(keyColumn) +"\""+ (checked ? " checked" : "") + "> </td>");
			for(int i=0; i<elements.length; i++) 
				elements[i].display(out);
			out.println("</tr>");
		}
	}
	
}
