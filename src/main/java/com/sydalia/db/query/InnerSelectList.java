/*
 * Builds a comma-separated inner SELECT list from dictionary columns, adding each column at most
 * once and expanding composite columns into their component columns by name.
 */
package com.sydalia.db.query;

import com.sydalia.db.shared.DictionaryItem;
import com.sydalia.db.shared.FPDictionary;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class InnerSelectList
{
	private HashSet columns = new HashSet();
	private StringBuffer selectList = new StringBuffer();
	FPDictionary pwDict;
	boolean first = true;
		
	public InnerSelectList() {
		pwDict = FPDictionary.getDictionary();
	}
	/**
	 * Skips columns not marked for the inner select and columns already added. Otherwise it uses
	 * the column's expression as is, recurses into its component columns, or emits
	 * aggregation(!name!) as !name!, e.g. sum(!bytes!) as !bytes!.
	 */
	public void addColumn(DictionaryItem column) {
		
		if (!column.addToInnerSelect())
			return;
		if (columns.contains(column))
			return;
		
		// The column is recorded before recursing, so a component list that leads back to it
		// cannot expand it again.
		columns.add(column);
		
		String expr = column.getInnerSelectExspression();

		if (expr != null) {
			selectList.append((first ? "" : ", ") + expr);
			first = false;
		} else {
			List colList = column.getInnerSelectColumns();
			if (colList.size() > 0) {
				for (Iterator colIt = colList.iterator(); colIt.hasNext();)
					addColumn((String)colIt.next());
			} else {
			
				selectList.append((first ? "" : ", ") + column.getInnerSelectAggregation());
				selectList.append("(!");
				selectList.append(column.getLogicalName());
				selectList.append("!) as !");
				selectList.append(column.getLogicalName());
				selectList.append("!");
				first = false;
			}
		}
	}
	public void addColumn(String column) {
		addColumn(pwDict.getItem(column));	
	}
	@Override
	public String toString() {
		// With nothing appended, the list renders as the literal 0 instead of an empty string.
		if (first)
			return "0";
		else
			return selectList.toString();
	}
}
