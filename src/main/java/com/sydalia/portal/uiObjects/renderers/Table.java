/*
 * Renders XML rows as an HTML table. Column definitions come from the fields' format, width and
 * caption, and each column's data key is the field "id". For every row, each child found by id is
 * formatted and pushed into a RowBuffer, which is then added to the TableBuffer. Icon-format cells
 * become img tags and are collected into a legend, which toString places under the table when the
 * legend is non-empty.
 */
package com.sydalia.portal.uiObjects.renderers;

import com.sydalia.portal.exceptions.ValidationException;
import com.sydalia.portal.shared.format.FormatTypes;
import com.sydalia.portal.shared.format.Formatter;
import com.sydalia.portal.uiObjects.table.ColumnDef;
import com.sydalia.portal.uiObjects.table.Icon;
import com.sydalia.portal.uiObjects.table.IconsLegend;
import com.sydalia.portal.uiObjects.table.RowBuffer;
import com.sydalia.portal.uiObjects.table.TableBuffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.jdom.Element;

public class Table extends BaseRenderer{
		
	protected TableBuffer _tbbTable;
	protected String[] _arrFields;
	protected IconsLegend iconsLegend;
	
	/**
	 * Holds the opening "<img src='" plus the images path; each icon cell completes it with its
	 * formatted value and "'>".
	 */
	private StringBuffer _sbImage = new StringBuffer();	
	/**
	 * $1 is the field id and $2 the zero-based row index.
	 */
	private static String _MSG_FIELD_DOESNOT_EXIT_IN_ROW = 
		"Declared field '$1' does not exist in data row(row index - $2)";

	public Table(HashMap hmParams) throws Exception{
		super(hmParams);
		_sbImage.append("<img src='"+ _themeGeneral.getImagesPath());
		iconsLegend = new IconsLegend();
		ArrayList alCType = _buildTableBuffer();
		_buildRows(alCType);
	}

	protected void _buildRows(ArrayList alCType) throws ValidationException{
		// One RowBuffer instance is created for all rows and passed to addRow after each row's
		// pushes.
		RowBuffer rb =  new RowBuffer(alCType);
		for(int iR = 0 ; iR < _lxeRows.size() ; iR++){
			Element elxRow = (Element)_lxeRows.get(iR);
			for(int iF = 0 ; iF < _arrFields.length ; iF++){
				Element elxField = elxRow.getChild(_arrFields[iF]);
				// A row lacking any declared field aborts the whole build; empty element text is
				// still accepted.
				if (elxField == null)
					throw _getFieldMissingErr(_arrFields[iF], iR);
				ColumnDef cdCurrent = (ColumnDef)alCType.get(iF);
				String strToFormat = elxField.getText();
				Formatter.FormatResults formatResults = _formatter.format(strToFormat, cdCurrent.strFormatType);
				if(cdCurrent.strFormatType.equals(FormatTypes.ICON.getFormat())){ 
					String strHTMLImg = _sbImage.toString() + formatResults.m_strValue + "'>";
					formatResults.m_strValue = strHTMLImg;
					// The legend description is looked up by the raw cell text, before formatting.
					String strIconDesc = _resWebApp.get("iconLegendDescription." + strToFormat);
					Icon icon = new Icon(strToFormat, formatResults.m_strValue, strIconDesc);																	
					iconsLegend.addIcon(icon);					
				}
				rb.push(formatResults.m_strValue);
			}
			_tbbTable.addRow(rb);
		}
	}
	
	private ValidationException _getFieldMissingErr(String strField, int intRowIndex){
		// Example: field "price" at row 3 gives "Declared field 'price' does not exist in data
		// row(row index - 3)".
		String strMsg = _MSG_FIELD_DOESNOT_EXIT_IN_ROW.replace("$1", strField);
		strMsg = strMsg.replace("$2", Integer.toString(intRowIndex));
		return new ValidationException(strMsg);
	}
	
	private ArrayList _buildTableBuffer(){
		ArrayList alCType = _createColDefs();
		_tbbTable = new TableBuffer(alCType);
		return alCType;
	}
	
	/**
	 * _arrFields is filled in parallel with the column definitions, so _buildRows can pair them by
	 * index.
	 */
	private ArrayList _createColDefs(){
		ArrayList alCType = new ArrayList();
		int iF = 0;
		_arrFields = new String[_lxeFields.size()];
		for(Iterator itrFields = _lxeFields.iterator();itrFields.hasNext();){
			Element elxField = (Element)itrFields.next();
			String strFormat = elxField.getAttributeValue("format");
			String strColCaption = elxField.getAttributeValue("caption");
			String strColWidth = elxField.getAttributeValue("width");
			alCType.add(new ColumnDef(strFormat, strColWidth, strColCaption));
			_arrFields[iF++] = elxField.getAttributeValue("id");
		}
		return alCType;
	}
	
	/**
	 * When icons were used, the legend goes below the table, after a 16 px spacer row.
	 */
	public String toString(){
		String strLegend = iconsLegend.toString();
		if(!"".equals(strLegend)){
			StringBuffer sb = new StringBuffer("<TABLE cellPadding=0 cellSpacing=0>");
			sb.append("<TR><TD>");
			sb.append(_tbbTable.toString());
			sb.append("</TD></TR>");
			sb.append("<TR><TD height=16px noWrap>&nbsp;</TD></TR>");
			sb.append("<TR><TD>");
			sb.append(strLegend);
			sb.append("</TD></TR>");
			sb.append("</TABLE>");
			return sb.toString();
		}
		else
			return _tbbTable.toString();
	}
}
