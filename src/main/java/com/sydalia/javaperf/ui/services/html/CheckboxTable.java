/*
 * Renders a table in which each row starts with a checkbox whose value is the text of one 1-based
 * key column of that row. display prepares the elements, then requires the base table checks, a
 * key column of at least 1 and a non-null name. Each row is written as a CheckboxTableRow that
 * shares the table's name and key column, and plain TableRows are first copied into new checkbox
 * rows. When a form name is set, a script function plus Check All and Clear All links toggle every
 * element in that form with this name.
 */
package com.sydalia.javaperf.ui.services.html;

import java.io.PrintWriter;

public class CheckboxTable extends Table {
	/**
	 * Starts at 0, which fails canDisplay, so setKeyColumn must be given a column of 1 or more
	 * before display.
	 */
	protected int keyColumn;
	protected String name = null;
	protected String formName;
	
	public CheckboxTable() {
		super();
		keyColumn = 0;
	}
		
	public void setFormName(String name) {	
	    formName = name;
	} 
	
	public String getFormName() {
	    return formName;
	}
	
	public void setName(String name) {	
	    this.name = name;
	}
	
	public String getName() {
	    return name;
	}
	
	public void setKeyColumn(int col) {
		keyColumn = col;
	}
	
	public int getKeyColumn() {
		return keyColumn;
	}
	
	/**
	 * Rows added here render with a checkbox cell; rows added another way still get one through
	 * the conversion in display.
	 */
	public void newRow() {
		add(new CheckboxTableRow());
	}
	
	/**
	 * Each failed check prints a line naming it to standard output, and display then writes an
	 * error message in place of the table.
	 */
	protected boolean canDisplay() {
		if(!super.canDisplay()) {
			System.out.println("super.display == false");
			return false;
		}
		if(keyColumn<1) {
			System.out.println("keyColumn == false");
			return false;
		}
		if(name == null) {
			System.out.println("name == false");
			return false;
		}
		return true;
	}

	public void display(PrintWriter out) {
		prepareElements();
		
		if(canDisplay()) {
			
			if(formName != null) {		// add javascript to allow checking / unchecking whole column
				out.println("<script language=\"JavaScript\">");
				out.println("<!--");
				// The table name is appended to the function name, so a table named ids gets
				// SetCheckedids, and two tables with different names on one page do not clash.
				out.println("function SetChecked" + name + "(val) {");
				out.println("  dml=document." + formName + ";");
				out.println("  len = dml.elements.length;");
				out.println("  var i=0;");
				out.println("  for( i=0 ; i<len ; i++) {");
				out.println("    if (dml.elements[i].name=='" + name + "') {");
				out.println("      dml.elements[i].checked=val;");
				out.println("    }");
				out.println("  }");
				out.println("}");
				out.println("//-->");
				out.println("</script>");
			}
			
			out.print("<table ");
			if(width != null)
			    out.print("width=\""+width+"\" ");
			if(bgColor != null)
				out.print("bgcolor=\""+bgColor+"\" ");
			
			out.print("border=\""+border+"\" ");
			if(cellSpacing > 0)
				out.print("cellspacing=\""+cellSpacing+"\" ");
			if(cellPadding > 0)
				out.print("cellpadding=\""+cellPadding+"\" ");
			out.println(">");
				
			
			// create the caption element
			if(caption != null) {
				out.print("<caption ");
				if(captionAlign != null)
					out.print("align=\""+captionAlign+"\" ");
				out.println(">");
				out.println(caption);
				out.println("</caption>");
			}
			
			// create the title
			if(title != null) {
				out.print("<tr><td align=\"center\" colspan=\""+maxCols()+"\"> ");
				out.print(title);
				out.println(" </td></tr>");
			}
			
			// create the table headers
			if(tableHeaders != null && tableHeaders.length > 0) {
				out.println("<tr>");
				// An empty 35-pixel header cell sits above the checkbox column so the headers line
				// up with the data cells.
				out.println("<th width=35>&nbsp;</th>");
				for(int i=0; i < tableHeaders.length; i++) 
					tableHeaders[i].display(out);
				out.println("</tr>");
			}
			
			
			// display the row values
			for(int i=0; i < elements.length; i++) {
				// Elements that are neither CheckboxTableRow nor TableRow are skipped and not
				// displayed.
				if(elements[i] instanceof CheckboxTableRow) {
					CheckboxTableRow tempRow = (CheckboxTableRow)elements[i];
					tempRow.setName(name);
					tempRow.setKeyColumn(keyColumn);
					// The row background is forced to white here, overriding any colour set on the
					// row before.
					tempRow.setBgColor("#ffffff");
					elements[i].display(out);	
				} else if(elements[i] instanceof TableRow) {
					// A fresh row is built on every display, so it starts unchecked and nothing
					// set on it persists afterwards.
					CheckboxTableRow tempRow = new CheckboxTableRow();
					HTMLContainer tempContainer = (HTMLContainer)elements[i];
					tempRow.add(tempContainer.getElements());
					tempRow.setName(name);
					tempRow.setKeyColumn(keyColumn);
					tempRow.setBgColor("#ffffff");
					tempRow.display(out);	
				} 
			}
			
			if(formName != null) {		// add the "select all" javascript links
				// The colspan is one more than maxCols so the link cell also spans the added
				// checkbox column.
				out.print("<tr bgcolor=\"#ffffff\"><td colspan=\"" + (maxCols()+1) + "\"> &nbsp; <a href=\"javascript:SetChecked" + name + "(1)\">");
				out.println("Check All</a> -- <a href=\"javascript:SetChecked" + name + "(0)\">Clear All</a></td></tr>");

			}
			out.println("</table>");
		}
		else
			out.println("Unable to display checkbox table...");
	}

	/**
	 * Overrides the base factory so that rows the table creates itself are checkbox rows.
	 */
	protected TableRow createTableRow() {
		return new CheckboxTableRow();
	}
	
}
