/*
 * Renders the row elements as a table with one string column per entry in _lxeFields, each named
 * after its field element. The constructor first builds the column definitions and the
 * TableBuffer. It then fills in each row by reading the child whose name matches each field, in
 * column order. toString returns the TableBuffer's output.
 */
package com.sydalia.portal.uiObjects.renderers;

import com.sydalia.portal.shared.format.FormatTypes;
import com.sydalia.portal.uiObjects.table.ColumnDef;
import com.sydalia.portal.uiObjects.table.RowBuffer;
import com.sydalia.portal.uiObjects.table.TableBuffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.jdom.Element;

public class BasicTable extends BaseRenderer
{
	protected TableBuffer _tbbTable;
    protected String[] _arrFields;

    public BasicTable(HashMap hmParams) throws Exception
    {
        super(hmParams);

        // This order is required, because _buildRows depends on _arrFields and _tbbTable, which
        // _buildTableBuffer sets.
        ArrayList alCType = _buildTableBuffer();
        _buildRows( alCType );
    }


    protected void _buildRows(ArrayList alCType)
	{
		RowBuffer rb = new RowBuffer(alCType);

        Iterator itrRows = _lxeRows.iterator();

        while ( itrRows.hasNext() )
        {
            Element elxRow = (Element) itrRows.next();

            for ( int iF = 0; iF < _arrFields.length; iF++ )
            {

                // Every row must have a child for each field name. A missing child makes getText
                // throw NullPointerException.
                Element elxField = elxRow.getChild( _arrFields[ iF ] );
                // Values are pushed in field order, so the i-th value lines up with the i-th
                // column definition.
                rb.push(  elxField.getText() );

            } // for fields

            _tbbTable.addRow( rb );
        } // for rows
	}

    private ArrayList _buildTableBuffer()
    {
        ArrayList alCType = _createColDefs();

        _tbbTable = new TableBuffer( alCType );
        return alCType;
    }

    private ArrayList _createColDefs()
    {
        ArrayList alCType = new ArrayList();

        int iF = 0;
        _arrFields = new String[_lxeFields.size()];

        Iterator itrFields = _lxeFields.iterator();

		// One width is applied to every column, "90" when the "columnWidth" parameter is absent.
		String strColumnWidth = (String) _hmParams.get("columnWidth");
		if (strColumnWidth == null) strColumnWidth = "90";

        while ( itrFields.hasNext() )
        {
            Element elxField = (Element) itrFields.next();

            String strColCaption = elxField.getName();

			alCType.add( new ColumnDef( FormatTypes.STRING.getFormat(), strColumnWidth, strColCaption ) );

            // Entry iF of _arrFields matches column iF in alCType; _buildRows relies on this.
            _arrFields[ iF++ ] = strColCaption;
        }

        return alCType;
    }

    public String toString()
    {
        return _tbbTable.toString();
    }



}
