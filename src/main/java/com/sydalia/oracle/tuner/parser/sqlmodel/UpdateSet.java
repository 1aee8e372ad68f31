/*
 * Models the SET clause as an ordered list of assignment items. Scanning first adds an outdent, a
 * newline and an indent keyed to this node, then scans the items two indent levels deeper,
 * separated by a comma and a newline at that depth.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.db.tuner.StringManipulation;
import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parserServices.formatter.FormatActionContainer;

public class UpdateSet extends ParserObject implements InterfaceClause
{	
	/*
	SET {
		{column = { expr | (subquery) } | (column [, column]...) = (subquery)} 
			[, {column = { expr | (subquery) } | (column [, column]...) = (subquery)}]... 
	}
	*/

	private ModelList m_updateSetItems = new ModelList();

	public UpdateSet()
	{
		super();
	}

	public void addUpdateSetItems(UpdateSetItem updateSetItem)
	{
		m_updateSetItems.add(updateSetItem);

	}

	public void performStandaloneDataScan(int indent, ModelScan scan) throws ParserException  
 	{
		scan.addFormat(getUSN(), FormatActionContainer.getFormatIndentOut());
		scan.addFormat(getUSN(), FormatActionContainer.getFormatNL());
		scan.addFormat(getUSN(), FormatActionContainer.getFormatIndentIn());
		

		// For example, at indent 1 the items are scanned at indent 3 with ',' plus a newline at
		// indent 3 between them.
		m_updateSetItems.performScan(indent+2, ','+StringManipulation.getNewLine(indent+2), scan);
	}
}
