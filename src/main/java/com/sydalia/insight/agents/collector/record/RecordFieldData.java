/*
 * Holds one record field: its dictionary column, its current value as an Integer, String, Double
 * or Long, the numeric type code for that value, and whether it acts as an identifier or a
 * counter. setFieldValue sets the three mutable parts together, and clone copies all of them.
 */
package com.sydalia.insight.agents.collector.record;

import com.sydalia.insight.agents.collector.Constants;
import com.sydalia.insight.agents.collector.configuration.dictionary.ColumnData;

public class RecordFieldData {
	private ColumnData columnData;
	/**
	 * Stays null until setFieldValue runs; until then the type code is 0 and the identifier flag
	 * is false.
	 */
	private Object fieldValue = null;
	private boolean isIdentifier;
	private int valueType;

	public RecordFieldData(ColumnData cd) {
		columnData = cd;
	}

	public void cleanFieldValue() {
		fieldValue = null;
	}

	/**
	 * The value's class must match valueType, because getFieldValueAsString casts according to the
	 * code.
	 */
	public void setFieldValue(Object fieldValue, int valueType, boolean isIdentifier) {
		this.fieldValue = fieldValue;
		this.valueType = valueType;
		this.isIdentifier = isIdentifier;
	}

	/**
	 * A field is loaded unless its column is flagged no-output.
	 */
	public boolean isToBeLoaded() {
		return (columnData.isNoOutput()) ? false : true;
	}

	public Object getFieldValue() {
		return fieldValue;
	}

	public ColumnData getDictDef() {
		return columnData;
	}

	public boolean isIdentifier() {
		return isIdentifier;
	}

	public int getValueType() {
		return valueType;
	}

	// value types: 1 = int, 2 = string, 3 = double, 4 = long
	public String getFieldValueAsString() {
		// Returns null for an unset value or an unknown type code.
		if (fieldValue == null) {
			return null;
		} else {

			switch (valueType) {
			case Constants.valueType.INTEGER:
				return ((Integer) fieldValue).toString();
			case Constants.valueType.STRING:
				return (String) fieldValue;
			case Constants.valueType.DOUBLE:
				return ((Double) fieldValue).toString();
			case Constants.valueType.LONG:
				return ((Long) fieldValue).toString();

			default:
				return null;
			}
		}
	}

	@Override
	public RecordFieldData clone() {
		RecordFieldData field = new RecordFieldData(columnData);
		field.fieldValue = this.fieldValue;
		field.isIdentifier = this.isIdentifier;
		field.valueType = this.valueType;

		return field;
	}

}
