/*
 * Holds one collector record as an array of typed field values laid out by a table dictionary
 * entry, built by parsing newline-separated name=value text. The parsing constructor sizes the
 * array from the dictionary columns, creates a holder per loadable column, then fills values
 * through createRecord; the cloning constructor copies each holder and shares the name-to-index
 * map. Fields whose summary type contains "CNT" become counters and all others identifiers:
 * compareForSummary orders two records by their identifier fields and sumRecordCounters adds
 * counters together, both pairing fields by array index. Filter grading, identifier resets and
 * output rendering read the same array through dictionary-supplied locations.
 */
package com.sydalia.insight.agents.collector.record;

import com.sydalia.end2end.collector.records.AbstractCollectorRecord;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.insight.agents.collector.Constants;
import com.sydalia.insight.agents.collector.configuration.dictionary.ColumnData;
import com.sydalia.insight.agents.collector.configuration.dictionary.TableData;
import com.sydalia.insight.commonutils.InsightException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class InsightCollectorRecord extends AbstractCollectorRecord {
	private static final long serialVersionUID = 1L;

	/**
	 * Dictionary entry that supplies the column list, the name-to-index map and the classified
	 * field locations used by the getters below.
	 */
	private TableData techDictEntry;

	// fields data from the record
	private RecordFieldData[] fields;

	// fields by agent name {key: agent name Value: array location}
	private Map<String, Integer> fieldsByName;

	/**
	 * Used by createRecord and getValuesList; the parsing constructor assigns a new logger named
	 * for this package rather than the one passed in.
	 */
	AppLogger logger;

	// Constructor for cloning
	public InsightCollectorRecord(AppLogger logger, long nInstanceId, long nMappingId, String strVersion,
			int nRecordType, RecordFieldData[] tmpFields, TableData techDictEntry,
			Map<String, Integer> tmpFieldsByName) {
		super(nInstanceId, nMappingId, strVersion, nRecordType);
		this.logger = logger;
		this.techDictEntry = techDictEntry;
		fieldsByName = tmpFieldsByName;
		// Each holder is copied with RecordFieldData.clone, so a later setFieldValue on the copy
		// leaves the source record untouched, while the name map is shared.
		fields = new RecordFieldData[tmpFields.length];

		for (int i = 0; i < tmpFields.length; i++) {
			fields[i] = tmpFields[i].clone();
		}

	}

	/**
	 * Builds a record from raw text; the holders must exist before createRecord runs, because
	 * parsing writes into holders found by index.
	 */
	public InsightCollectorRecord(AppLogger logger, long nInstanceId, long nMappingId, String strVersion,
			int nRecordType, String record, TableData techDictionary) throws InsightException {
		super(nInstanceId, nMappingId, strVersion, nRecordType);
		this.logger = new AppLogger("insight.agents.collector.record");

		this.techDictEntry = techDictionary;

		// One slot per dictionary column; each column's getLocationInArray picks its slot.
		fields = new RecordFieldData[techDictEntry.getColumns().size()];
		fieldsByName = techDictionary.getFieldsLocationByName();

		List<ColumnData> dictFields = techDictEntry.getColumns();
		Iterator<ColumnData> it = dictFields.iterator();
		while (it.hasNext()) {
			ColumnData cd = it.next();
			// No holder is created for no-load columns.
			if (cd.isNoLoad())
				continue;

			fields[cd.getLocationInArray()] = new RecordFieldData(cd);
		}

		createRecord(record);

	}

	/**
	 * Splits the text into lines, one field per line, and stores each value in the holder the name
	 * map points to.
	 */
	private void createRecord(String record) {

		// the record to parse
		StringTokenizer fieldSeparator = new StringTokenizer(record, "\n");
		int numOfTokens = fieldSeparator.countTokens();

		for (int i = 0; i < numOfTokens; i++) {
			String field = fieldSeparator.nextToken();
			StringTokenizer st = new StringTokenizer(field, "=");

			// Text before the first '=' is the field name and the next token is the value, so for
			// "D=12" the name is D and the value 12.
			String name = st.nextToken();// name of the field
			RecordFieldData rec = null;
			Integer fieldIndex = fieldsByName.get(name);// location of the field in the array from the hashMap
			// Names missing from the dictionary map are dropped, except MILISEC, which sets the
			// start time.
			if (fieldIndex == null) { // check unique field

				if (name.equalsIgnoreCase("MILISEC")) {
					String value = st.nextToken();
					value = E2EUtils.removeEndLine(value);
					// The value is multiplied by 1000, so MILISEC=5 gives a start time of 5000.
					this.setStartTime((Long.parseLong(value) * 1000));

				}
			} else {

				rec = fields[fieldIndex.intValue()];
				String SummeryFieldType = rec.getDictDef().getSummaryFieldType();
				int valueType = getRecordObjectType(SummeryFieldType);
				String value;

				// A name with no value gets an empty string for string fields and "0" otherwise,
				// so numeric parsing still succeeds.
				if (!st.hasMoreElements()) {
					if (valueType == Constants.valueType.STRING)
						value = "";
					else
						value = "0";
				} else {
					value = st.nextToken();
					value = E2EUtils.removeEndLine(value);
				}

				boolean isIdentifier;

				// A summary type containing "CNT" marks a counter that sumRecordCounters adds up;
				// anything else is an identifier used by compareForSummary.
				if (SummeryFieldType.indexOf("CNT") != -1) {
					isIdentifier = false;
				} else {
					isIdentifier = true;
				}

				// An unrecognised summary type gives type code -1, and getValueAsObject then
				// returns null.
				rec.setFieldValue(getValueAsObject(value, valueType), valueType, isIdentifier);

			}

		}

		logger.fine("finished creating record : " + record);

	}

	/**
	 * Applies the same type and identifier rules as createRecord to a value that is already
	 * converted; the value is stored as given.
	 */
	public void setRecordFieldData(RecordFieldData rec, Object value) {
		String SummeryFieldType = rec.getDictDef().getSummaryFieldType();
		int valueType = getRecordObjectType(SummeryFieldType);

		boolean isIdentifier;

		if (SummeryFieldType.indexOf("CNT") != -1) {
			isIdentifier = false;
		} else {
			isIdentifier = true;
		}

		rec.setFieldValue(value, valueType, isIdentifier);
	}

	public RecordFieldData getSlaField() { // return a reference to the field and not a copy
		return fields[techDictEntry.getSlaClassifiedLocation()];
	}

	public RecordFieldData getIpField() {
		return fields[techDictEntry.getIpClassifiedLocation()];
	}

	public RecordFieldData getLocationField() {
		return fields[techDictEntry.getLocationClassifiedLocation()];
	}

	/**
	 * Returns references, not copies, to the execution-classified holders, in the order the
	 * dictionary lists their locations.
	 */
	public RecordFieldData[] getExecutionFields() {
		int[] fieldsLocations = techDictEntry.getExecutionClassifiedLocation();
		RecordFieldData[] fields = new RecordFieldData[fieldsLocations.length];

		for (int i = 0; i < fieldsLocations.length; i++) {
			fields[i] = this.fields[fieldsLocations[i]];
		}

		return fields;
	}

	/**
	 * Same as getExecutionFields, for the app-time locations.
	 */
	public RecordFieldData[] getAppTimeFields() {
		int[] fieldsLocations = techDictEntry.getAppTimeLocations();
		RecordFieldData[] fields = new RecordFieldData[fieldsLocations.length];

		for (int i = 0; i < fieldsLocations.length; i++) {
			fields[i] = this.fields[fieldsLocations[i]];
		}

		return fields;
	}

	// return the actual source Id of the record
	public String getActualSavvy() throws InsightException {
		// The SI field value takes precedence, and the dictionary tech code is used when the
		// record has no such field.
		RecordFieldData sourceId = getFieldDataByName("SI");
		if (sourceId != null) {
			return (String) sourceId.getFieldValue();
		} else {
			return techDictEntry.getTechCode();
		}
	}

	public TableData getTechDictEntry() {
		return this.techDictEntry;
	}

	public RecordFieldData getFieldDataByName(String fieldName) {
		// first check the fieldname specified, then its lower and upper case forms
		Integer fieldIndex = fieldsByName.get(fieldName);
		if (fieldIndex == null) {
			fieldIndex = fieldsByName.get(fieldName.toLowerCase());
		}
		if (fieldIndex == null) {
			fieldIndex = fieldsByName.get(fieldName.toUpperCase());
		}
		if (fieldIndex != null) {
			return fields[(fieldIndex).intValue()];
		}

		return null;
	}

	/**
	 * Uses the boxed valueOf parsers, so a non-numeric value for a numeric type throws
	 * NumberFormatException out of createRecord.
	 */
	private Object getValueAsObject(String value, int valueType) {

		if (valueType == Constants.valueType.STRING)
			return value;
		if (valueType == Constants.valueType.INTEGER)
			return Integer.valueOf(value);
		if (valueType == Constants.valueType.DOUBLE)
			return Double.valueOf(value);
		if (valueType == Constants.valueType.LONG)
			return Long.valueOf(value);

		return null;
	}

	// 1 = int, 2 = string, 3 = double, 4 = long, -1 = unknown
	private int getRecordObjectType(String objectType) {
		// Matches by substring in this order, so the first of STRING, INT, DOUBLE and LONG found
		// in the summary type wins; "CNT_INT", for example, gives INTEGER.
		if (objectType.indexOf("STRING") != -1)
			return Constants.valueType.STRING;
		if (objectType.indexOf("INT") != -1)
			return Constants.valueType.INTEGER;
		if (objectType.indexOf("DOUBLE") != -1)
			return Constants.valueType.DOUBLE;
		if (objectType.indexOf("LONG") != -1)
			return Constants.valueType.LONG;

		return -1;
	}

	/**
	 * Writes one tagName=value line; a field with any other type code writes nothing.
	 */
	private void addFieldLine(RecordFieldData field, StringBuilder buff) {
		int type = field.getValueType();

		if (type == Constants.valueType.DOUBLE) {
			Double num = (Double) field.getFieldValue();
			buff.append(field.getDictDef().getTagName()).append("=");
			buff.append(num.toString());
			buff.append("\n");
		} else if (type == Constants.valueType.INTEGER) {
			Integer num = (Integer) field.getFieldValue();
			buff.append(field.getDictDef().getTagName()).append("=");
			buff.append(num.toString());
			buff.append("\n");
		} else if (type == Constants.valueType.STRING) {
			String stringValue = (String) field.getFieldValue();
			buff.append(field.getDictDef().getTagName()).append("=");
			buff.append(stringValue);
			buff.append("\n");
		} else if (type == Constants.valueType.LONG) {
			Long num = (Long) field.getFieldValue();
			buff.append(field.getDictDef().getTagName()).append("=");
			buff.append(num.toString());
			buff.append("\n");
		}
	}

	/**
	 * Orders first by type code, so fields of different types never compare by value. Two fields
	 * of type 0 (never set) are equal, and when exactly one value is null the result is -1
	 * whichever side holds it.
	 */
	private int compareFields(RecordFieldData field_1, RecordFieldData field_2) {

		// returns: equal 0,less -1,greater 1

		int type1 = field_1.getValueType();
		int type2 = field_2.getValueType();

		if (type1 > type2)
			return 1;
		if (type1 < type2)
			return -1;
		if (type1 == 0) // no field on no field - no value
			return 0;
		if (field_1.getFieldValue() == null && field_2.getFieldValue() == null)
			return 0;
		if (field_1.getFieldValue() == null || field_2.getFieldValue() == null)
			return -1;

		if (type1 == Constants.valueType.DOUBLE) {
			Double num1 = (Double) field_1.getFieldValue();
			Double num2 = (Double) field_2.getFieldValue();
			return num1.compareTo(num2);
		} else if (type1 == Constants.valueType.INTEGER) {
			Integer num1 = (Integer) field_1.getFieldValue();
			Integer num2 = (Integer) field_2.getFieldValue();
			return num1.compareTo(num2);
		} else if (type1 == Constants.valueType.STRING) {

			String string1 = (String) field_1.getFieldValue();
			String string2 = (String) field_2.getFieldValue();

			// compare the string values themselves
			return string1.compareTo(string2);

		} else if (type1 == Constants.valueType.LONG) {

			Long num1 = (Long) field_1.getFieldValue();
			Long num2 = (Long) field_2.getFieldValue();
			return num1.compareTo(num2);

		} else // for unknown type - should never get here
			return 1;
	}

	/**
	 * Adds field_2 into field_1 in place and marks the result as a counter. Returns false for a
	 * null holder or for differing types, and leaves string fields unchanged.
	 */
	private boolean sumFields(RecordFieldData field_1, RecordFieldData field_2) {
		Double num1, num2;
		Integer num3, num4;

		if ((field_1 == null) || (field_2 == null))
			return false;

		int type1 = field_1.getValueType();
		int type2 = field_2.getValueType();

		if (type1 != type2)
			return false; // mismatching types

		if (type1 == Constants.valueType.DOUBLE) {
			num1 = (Double) field_1.getFieldValue();
			num2 = (Double) field_2.getFieldValue();

			field_1.setFieldValue(new Double(num1.doubleValue() + num2.doubleValue()), Constants.valueType.DOUBLE,
					false);

		} else if (type1 == Constants.valueType.INTEGER) {
			num3 = (Integer) field_1.getFieldValue();
			num4 = (Integer) field_2.getFieldValue();

			field_1.setFieldValue(new Integer(num3.intValue() + num4.intValue()), Constants.valueType.INTEGER, false);

		} else if (type1 == Constants.valueType.STRING) {

			return true; // do nothing strings are not allowed for sums
		} else if (type1 == Constants.valueType.LONG) {

			long num5 = (Long) field_1.getFieldValue();
			long num6 = (Long) field_2.getFieldValue();

			field_1.setFieldValue(new Long(num5 + num6), Constants.valueType.LONG, false);

		}
		return true;
	}

	public void setField(int fieldNum, String val, StringBuilder sblHelperBuffer) throws Exception {
		return;

	}

	public void setField(String name, String value) throws Exception {
		return;
	}

	public void setField(int fieldNum, char[] arr, int fieldStartPos, int fieldLen, StringBuilder sblHelperBuffer)
			throws Exception {
		return;
	}

	public String[] getRecordForRemoteOutput() {
		return getValuesList();
	}

	public RecordFieldData[] getFields() {
		return fields;
	}

	/**
	 * Walks the fields by index up to the other record's length and returns the first non-zero
	 * comparison among fields this record marks as identifiers; 0 means every identifier matches.
	 * Both records must share a dictionary layout for the indexes to line up.
	 */
	public int compareForSummary(AbstractCollectorRecord inputRec) {
		InsightCollectorRecord rec = (InsightCollectorRecord) inputRec;
		int value = 0;

		for (int i = 0; i < rec.fields.length; i++) {
			if (fields[i].isIdentifier()) {
				value = compareFields(fields[i], rec.getFields()[i]);
				if (value != 0)
					break;
			}
		}

		return value;

	}

	public String toShortString() {
		return null;
	}

	@Override
	public void getRecordStringForOutput(StringBuilder buff) {
		for (int i = 0; i < fields.length; i++)
			addFieldLine(fields[i], buff);

	}

	/**
	 * Adds each counter of the other record into this one, pairing fields by index; a false result
	 * from sumFields has no effect.
	 */
	public void sumRecordCounters(AbstractCollectorRecord inputRec) {
		InsightCollectorRecord rec = (InsightCollectorRecord) inputRec;
		for (int i = 0; i < rec.fields.length; i++) {
			if (!fields[i].isIdentifier()) {
				if (!sumFields(fields[i], rec.getFields()[i])) {
					// should not get here - critical error
				}
			}
		}

	}

	public void doGlobalSummary() {

	}

	/**
	 * Also carries startTime: copyToMe true pulls it from newRec, and false pushes it into newRec.
	 */
	@Override
	protected void copyCommonFields(AbstractCollectorRecord newRec, boolean copyToMe) {
		super.copyCommonFields(newRec, copyToMe);
		if (copyToMe) {
			startTime = newRec.getStartTime();
		} else {
			newRec.setStartTime(startTime);
		}
	}

	@Override
	public AbstractCollectorRecord clone() {
		// Goes through the cloning constructor, so holders are copied but the dictionary entry and
		// name map are shared, then pushes the common fields, startTime included, into the copy.
		InsightCollectorRecord rec = new InsightCollectorRecord(logger, instanceId, mappingId, versionStr, recordType,
				this.fields, techDictEntry, fieldsByName);
		copyCommonFields(rec, false);
		return rec;
	}

	public long getPeriodForSplit() {
		// N/I

		return 0;
	}

	public void splitCounters() {
		// N/I

	}

	/**
	 * Sums the app-time field values, casting each to Double, so those fields must hold doubles;
	 * returns 0 when the dictionary gives no locations.
	 */
	public double getPeriodForFilter() {
		double value = 0;

		int[] fieldsLocations = techDictEntry.getAppTimeLocations();

		if (fieldsLocations != null) {
			for (int i = 0; i < fieldsLocations.length; i++) {
				value = value + ((Double) fields[fieldsLocations[i]].getFieldValue()).doubleValue();
			}
		}

		return value;
	}

	/**
	 * Same summing and Double cast as getPeriodForFilter, over the execution-classified locations.
	 */
	public double getExecutionsForFilter() {
		double value = 0;

		int[] fieldsLocations = techDictEntry.getExecutionClassifiedLocation();

		if (fieldsLocations != null) {
			for (int i = 0; i < fieldsLocations.length; i++) {
				value = value + ((Double) fields[fieldsLocations[i]].getFieldValue()).doubleValue();
			}
		}

		return value;
	}

	// resets all identifiers except duration, instance id, CPU count, source id and timestamp fields
	public void resetAllIdentifiers() {
		int i = 0;
		for (i = 0; i < fields.length; i++) {
			if (fields[i].isIdentifier()
					&& !(fields[i].getDictDef().getTagName().equalsIgnoreCase("D")
							|| fields[i].getDictDef().getTagName().equalsIgnoreCase("IID")
							|| fields[i].getDictDef().getTagName().equalsIgnoreCase("NCPU")
							|| fields[i].getDictDef().getTagName().equalsIgnoreCase("SI")
					|| fields[i].getDictDef().isTimeStamp())

			) {
				// Uses the same placeholders as resetIdentifier: -1 for non-string values and
				// _I3OTHER_ for strings.
				if (fields[i].getValueType() != Constants.valueType.STRING) {
					fields[i].setFieldValue(-1, fields[i].getValueType(), true);
				} else {
					if (fields[i].getDictDef().isTimeStamp() && fields[i].getDictDef().isfilered()) {
						fields[i].setFieldValue("1970-01-01 00:00:00.0", Constants.valueType.STRING, true);
					} else {
						fields[i].setFieldValue("_I3OTHER_", Constants.valueType.STRING, true);
					}
				}
			}
		}
	}

	// resets a single identifier to its placeholder value
	public boolean resetIdentifier(int identifier) {
		// Works whether or not the field is currently an identifier, and marks it as one
		// afterwards; the index must lie within the fields array. Always returns true.
		if (fields[identifier].getValueType() != Constants.valueType.STRING) {
			fields[identifier].setFieldValue(-1, fields[identifier].getValueType(), true);
		} else {
			if (fields[identifier].getDictDef().isTimeStamp() && fields[identifier].getDictDef().isfilered()) {
				fields[identifier].setFieldValue("1970-01-01 00:00:00.0", Constants.valueType.STRING, true);
			} else {
				fields[identifier].setFieldValue("_I3OTHER_", Constants.valueType.STRING, true);
			}
		}
		return true;

	}

	public void setFilterGrade(int exVsAvgTimeWeight, int SLAweight) {
		double executions = getExecutionsForFilter();
		double duration = getPeriodForFilter();

		// For OS, a total duration of 2.0 over 5 executions becomes 10.0 before grading.
		if (techDictEntry.getTechCode().equalsIgnoreCase("OS")) { // for OS the duration is multiplied by the
																	// executions
			duration = duration * executions;
		}

		// slaSevere and slaWarning are inherited state from the base record.
		filterGrade = calcFilteringGrade(executions, duration, slaSevere, slaWarning, exVsAvgTimeWeight, SLAweight);

	}

	public String[] getValuesList() {
		// Sized by all dictionary columns but filled compactly: each to-be-loaded field takes the
		// next slot, so skipped fields shift later values left and unused trailing slots stay
		// null.
		String[] values = new String[techDictEntry.getAllColumns().length];
		RecordFieldData[] fields = getFields();
		int index = 0;
		for (int i = 0; i < fields.length; i++) {
			// only fields that are to be loaded get a value
			if (fields[i].isToBeLoaded()) {
				if (index < values.length) {
					values[index] = fields[i].getFieldValueAsString();
					index++;
				} else {
					// Having more loadable fields than columns is logged instead of thrown, and
					// the extra values are dropped.
					logger.severe("3000443", "Dictionary-hole?!?", Integer.valueOf(i), Integer.valueOf(index));
				}
			}
		}
		return values;
	}
}
