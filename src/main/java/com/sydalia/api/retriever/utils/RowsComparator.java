/*
 * Orders JDOM row elements by a list of OrderByColumnInfo columns, comparing each row's child
 * element named by the column's log name through ValueComperator, using the type code at the same
 * index in m_dataType. Columns are tried in list order; the first column that does not compare
 * equal decides the result, and a descending column flips its sign.
 */
package com.sydalia.api.retriever.utils;

import com.sydalia.api.retriever.query.OrderByColumnInfo;

import java.util.Comparator;
import java.util.List;

import org.jdom.Element;

public class RowsComparator implements Comparator<Object> {

	List<?> m_orderByInfo;
	/**
	 * Type codes parallel to m_orderByInfo: entry i applies to column i, so the array needs at
	 * least as many entries as there are columns.
	 */
	int[] m_dataType;
	
	public RowsComparator(List<?> orderByInfoList, int[] dataType) {
		m_orderByInfo = orderByInfoList;
		m_dataType = dataType;
	}
	
	@Override
	public int compare(Object o1, Object o2) {
		Element row1 = (Element) o1;
		Element row2 = (Element) o2;
		
		int result = 0;
		
		for (int i = 0 ; ((result == 0) && (i < m_orderByInfo.size())) ; i++) {
			OrderByColumnInfo column = (OrderByColumnInfo) m_orderByInfo.get(i);
			String fieldName = column.getLogName();
			String firstValue = row1.getChild(fieldName).getText();
			String secondValue = row2.getChild(fieldName).getText();
			if (!ValueComperator.compare(firstValue, secondValue, m_dataType[i], "=")){
				// An N/A or unparsable value fails every test, even against itself: such values
				// sort before all others and tie with each other.
				if (ValueComperator.compare(firstValue, secondValue, m_dataType[i], ">"))
					result = 1;
				else if (ValueComperator.compare(firstValue, secondValue, m_dataType[i], "<"))
					result = -1;
				else
					result = Boolean.compare(ValueComperator.compare(firstValue, firstValue, m_dataType[i], "="),
							ValueComperator.compare(secondValue, secondValue, m_dataType[i], "="));
				if (!column.isAscOrder())
					result *= -1;
			}
		}
		
		return result;
	}

}
