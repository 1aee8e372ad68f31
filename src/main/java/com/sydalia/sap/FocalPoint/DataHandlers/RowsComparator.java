package com.sydalia.sap.FocalPoint.DataHandlers;

import java.util.ArrayList;
import java.util.Comparator;

import org.jdom.Element;

/**
 *
 * Allowed specifying a sort order over table columns of type element.
 */
public class RowsComparator implements Comparator
{
	ArrayList m_OrderByInfo;
	int[] m_DataType;

	/**
	 * Constructs a comparator for sorting elements according to a given list of fields
	 * and their corresponding data types.
	 * @param OrderByInfo list of <code>OrderByColumnInfo</code> describing the sort columns.
	 * @param DataType list of data types of the corresponding columns.
	 */
	public RowsComparator(ArrayList OrderByInfo, int[] DataType)
		{
		m_OrderByInfo = OrderByInfo;
		m_DataType = DataType;
		}

	/**
	 * Compares its two elements for order. The comparison forces the attribute types according
	 * to the corresponding <code>OrderByColumnInfo</code>, starting with the first,
	 * and ending with the one satisfying inequality between the two entities.
	 * If no inequality was found, the entities are considered equal.
	 * @return a negative integer,zero,or a positive integer as the left attribute is less than,
	 * equal to, or greater than the right one.
	 */
	public int compare(Object o1, Object o2)
		{
		// Each row must be a JDOM Element. Any other object type throws ClassCastException here.
		Element Row1 = (Element)o1;
		Element Row2 = (Element)o2;
		int Result = 0, i = 0;
		String Val1, Val2, FieldName;

		// Columns are checked in sort order, and the loop stops at the first column that tells the
		// rows apart. With an empty order list the rows count as equal.
		while (Result == 0 && i < m_OrderByInfo.size())
			{
			OrderByColumnInfo Col = (OrderByColumnInfo)(m_OrderByInfo.get(i));
			// Value comparison
			FieldName = Col.getLogName();
			// Every sort column must exist as a child of both rows. If one is missing, getChild
			// returns null and this throws.
			Val1 = (Row1.getChild(FieldName)).getText();
			Val2 = (Row2.getChild(FieldName)).getText();
			// The data type list is indexed in step with the order list, so it must be at least as
			// long.
			if (ValueComperator.compare(Val1, Val2, m_DataType[i], ResourcesTags.OP_EQ_VAL))
				Result = 0;
			else if (ValueComperator.compare(Val1, Val2, m_DataType[i], ResourcesTags.OP_GT_VAL))
				Result = 1;
			else if (ValueComperator.compare(Val1, Val2, m_DataType[i], ResourcesTags.OP_LT_VAL))
				Result = -1;
			else	// N/A or unparsable, not even equal to itself: before all others, tied with its like
				Result = Boolean.compare(ValueComperator.compare(Val1, Val1, m_DataType[i], ResourcesTags.OP_EQ_VAL),
						ValueComperator.compare(Val2, Val2, m_DataType[i], ResourcesTags.OP_EQ_VAL));

			// For a descending column the sign is flipped, and equal stays 0.
			if (!Col.IsAscOrder())
				Result *= -1;
			i++;
			}
		return Result;
		}
}
