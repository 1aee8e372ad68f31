/*
 * Renders every cell centered, with a background chosen by row. Selected cells take the table's
 * selection color. Otherwise row 0 is green and odd rows are white. A row whose first cell is the
 * "Row Number" label is orange. A row with text in its first column and a blank second column is
 * green, which marks the topic rows of a merged grid. Later checks override earlier ones.
 */
package com.sydalia.sap.FocalPoint.LogRequest;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

class MyTableCellRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			setOpaque(true);
			if (value != null)
			      setText(value.toString());
			
			    setForeground(table.getForeground());
			if (isSelected)
			    setBackground(table.getSelectionBackground());
			else {
			    if(row == 0 )
			    	 setBackground(Color.green);
			    else if (row % 2 != 0  || row == 0)
			    	setBackground(Color.white); 
			    if (table.getValueAt(row, 0) == "Row Number" )
			    	setBackground(Color.orange);
			    // Reading columns 0 and 1 needs at least two columns and non-null cells in them.
			    String first = table.getValueAt(row, 0).toString().trim() ;
			    String second = table.getValueAt(row, 1).toString().trim() ;
			    // topic rows have text only in the first column
			    if(!first.equals("") && second.equals(""))
			    	setBackground(Color.green);
			}
			
			table.getColumnModel().getColumn(0);
			
			if (hasFocus)
			    setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
				
			this.setHorizontalAlignment(SwingConstants.CENTER);
			
			return this;

		}
	}
