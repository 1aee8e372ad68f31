/*
 * Holds one sample of a single indicator as public string fields, plus a few boolean change flags
 * and some lists. Callers can fill it by element name through setElement and read it back through
 * getElement; both use long case-insensitive if/else chains that map a tag name to a field.
 * Unmatched names are ignored on write and give null on read. The two chains cover different name
 * sets, so some fields can only be reached directly. The constructor pre-fills both item name
 * lists with ten blanks that getElement and toString index into, and toString dumps most fields as
 * name:value lines.
 */
package com.sydalia.pulse.pulsefocal.xml;

import com.sydalia.pulse.pulsefocal.logic.ActionDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * An instance of this class is data (delivered from the server) of a single 
 * indicator at a given time stamp.
 */
public class Elements
{
	/**
	 * Identity of the sample's environment, technology, application tier and instance; setElement
	 * writes and getElement reads all eight under these exact names.
	 */
	public String environment_id;
	public String environment_name;
	public String technology_id;
	public String technology_name;
	public String apptier_id;
	public String apptier_name;
	public String instance_id;
	public String instance_name;
	public String snmp_status;
	/* A unique node identifier property */
	public String node_id;	
	/** Product type value is represented in </? table=typeman> values? table = 
	 * indicatormg >...</indicatormg> tag */
	public String product_type;  
	public String installation_type;
	public String group_id;
	public String group_name;
	public String indicator_id;
	/** Indicator type value is represented in 
	 * </? table = typeman> values? table = indicatormg >...</indicatormg> tag */
	public String indicator_type;
	/**
	 * Kept as text exactly as received; nothing in this class parses it, so ordering or comparison
	 * is left to callers.
	 */
	public String sample_id;
	/** sample TimeStamp in GMT */
	public String timestamp;	
	/**
	 * all the values of the indicator at one node. if sort has:<ul>
	 * <li /> 2 - it is ascend by time stamp.
	 * <li /> 1 - it is ascend by values.
	 * <li /> -2 - it is descend by time stamp.
	 * <li /> -1 - it is descend by values.</ul>
	 */
	public String sort;
	/**
	 * The flags from here down to is_important are stored as strings rather than booleans, so
	 * callers compare their text; of these, is_important has no getElement or setElement branch
	 * and is only printed by toString.
	 */
	public String only_exceptions;
	public String is_list;
	public String is_enabled;
	public String ignore_planned_downtime;
	public String default_mail;
	public String is_important;
	
	/**
	 * Not mapped by getElement or setElement under any name, so it can only be set and read as a
	 * field.
	 */
	public String parentValue; //value of link table of parent_id
	
	/**	The current sample value OR first breakdown value */
	public String value;
	/**
	 * Breakdown slots two to twenty-five, one per field; value holds slot one, and setElement also
	 * accepts the name "value1" for it, while getElement only answers to "value".
	 */
	public String value2;
	public String value3;
	public String value4;
	public String value5;
	public String value6;
	public String value7;
	public String value8;
	public String value9;
	public String value10;
	public String value11;
	public String value12;
	public String value13;
	public String value14;
	public String value15;
	public String value16;
	public String value17;
	public String value18;
	public String value19;
	public String value20;
	public String value21;
	public String value22;
	public String value23;
	public String value24;
	public String value25;

	/*
	The number of items in the above value,value1...valueN series
	The default number of items is 0, in which case only ‘value’ has a value with no breakdown.
	The system allows breakdowns up to 25 values.
	Any value higher than 0 means that "value" and "value_X" values are breakdowns.
	The actual number of breakdowns is the value of this element
	*/
	public String number_breakdown_values = "0";
	
	/**
	 * Readable and writable by name; setElement stores whatever text is passed, including null.
	 */
	public String alert;
	public String did_status_change;
	/* An indicator sample is compound from item's names & item's values */
	public ArrayList<String> item_names = new ArrayList<String>(10);	
	/**
	 * setElement deliberately skips this name, so the field stays null unless a caller assigns it
	 * directly; getElement still returns it.
	 */
	public String num_of_item_names;
	/**	The number of items in a multi-item sample. */
	public String total_items;	
	/**
	 * The name of the server machine, where the indicator data is 
	 * collected from.
	 */
	public String server_machine_name;
	public String sort_id;	// db internal param
	public String[][] items;
	/**
	 * Kept parallel to item_names: ten blank entries from the constructor, read by getElement
	 * under "item_name_text_id" and "item_name_text_idN".
	 */
	public ArrayList<String> item_name_text_ids = new ArrayList<String>(10);
	public String item_value_text_id;
	public String clean_db;
	public String is_max;
	/**
	 * setElement fills this from the name "point_installation_id", while getElement answers to
	 * "installation_id", so the read and write names differ.
	 */
	public String installation_id;
	/**
	 * Change flags start false and have no name in getElement or setElement; only direct
	 * assignment changes them, and toString reports them.
	 */
	public boolean isUdfChanged = false;
	/** indicator name, if we sent only the id. */
	public String indicator_name;
	public String explanation;	
	public boolean isMetricChanged = false;
	public String data_source;
	public String api;
	public boolean isSampleChanged = false;
	/**
	 * Readable through getElement but setElement has no branch for these names, so they must be
	 * assigned directly.
	 */
	public String sampling_rate;
	public String sampling_period;
	public boolean isActivityChanged = false;
	public boolean isThresholdsChanged = false;
	/**
	 * Display and threshold settings: getElement returns each by name, setElement has no branch
	 * for them.
	 */
	public String display_type;
	public String warning_threshold;
	public String critical_threshold;
	public String reversed_threshold;
	public String include_list;
	public String exclude_list;	
	public String min_value_to_sample;
	public boolean isActionsChanged = false;
	/**
	 * Starts as an empty Vector, whose methods are synchronized; toString prints it through the
	 * Vector's own toString, which lists its elements.
	 */
	public Vector<ActionDefinition> action = new Vector<ActionDefinition>();
	/**
	 * Action settings kept as text; getElement returns each by its field name, and none of them is
	 * written by setElement.
	 */
	public String action_type;
	public String alert_status;
	public String lasting_period;
	public String parameters;
	public String text;
	
	/**
	 * These six are covered by both setElement and getElement under the same names, so a value
	 * written by name can be read back by name.
	 */
	public String timing_base;
	public String availability_delta;
	public String time_slice_metric_type;
	public String sample_on_startup;
	public String metric_weight;
	public String actual_sample_time;
	public String sample_range_start;
	public String sample_range_end;
	/**
	 * Indicates the reason for the sample status (logs data).
	 */
	public String sample_reason;
	/**
	 *  Indicates if the elements is a parent observed by rule tree.
	 */
	public String is_parent;    // parent is updated if parent value changed
	/*
	 * Indicates if the elements is a urgent status update.
	 */
	public String is_urgent;
	/**
	 * Null until a caller assigns a list, so code that iterates it must check for null first;
	 * toString prints "null" in that case.
	 */
	public List<?> metricSons = null;	// sons are updated if parent value changed
	public String critical_event;
	public String near_critical_event;
	public String normal_event;
	/**
	 * Explicitly null like the other unset fields, so getElement("severe_history") returns null
	 * until assigned.
	 */
	public String severe_history = null;
	public String updating_user;
	public String status;
	public String status_update_time;
	/**
	 * expected time when the indicator will be completely updated
	 * (or 0 if unknown).
	 */
	public String estimated_process_time;
	/**
	 * The running Id of the event.
	 */
	public String event_id;
	/**
	 * Only toString reports this field; it has no getElement or setElement branch.
	 */
	public String event_id_change;
	public String is_upgraded;
	/** upgrade_time-epoch */
	public String upgrade_time;
	public String upgrade_success;

	/**
	 * Empty at construction; entries are Parent objects created against this instance.
	 */
	public Vector<Parent> parent = new Vector<Parent>();
	/**
	 * Starts empty and is not read or written by any method here, nor printed by toString.
	 */
	public Vector<String> nodes = new Vector<String> ();

	/**
	 * Groups, as text, one son indicator's id with its warning and critical thresholds, enabled
	 * flag and include/exclude lists. Being a non-static inner class, each instance is tied to an
	 * enclosing Elements, so outside code creates it as element.new Parent(...).
	 */
	public class Parent {
		public String son_indicator_id;
		public String warning_threshold;
		public String critical_threshold;
		public String is_enabled;
		public String include_list;
		public String exclude_list;

		/**
		 * Leaves every field null for callers that fill the fields one by one.
		 */
		public Parent(){}

		/**
		 * Stores the six arguments as given, with no checks, so null or empty strings are kept as
		 * they are.
		 */
		public Parent(String son_indicator_id, String warning_threshold,
				String critical_threshold, String is_enabled,
				String include_list, String exclude_list)
		{
			this.son_indicator_id = son_indicator_id;
			this.warning_threshold = warning_threshold;
			this.critical_threshold = critical_threshold;
			this.is_enabled = is_enabled;
			this.include_list = include_list;
			this.exclude_list = exclude_list;
		}
	}

	/**
	 * Ten blank entries must exist before any read: getElement calls get(index - 1) and toString
	 * calls get(0) through get(9), and both would throw IndexOutOfBoundsException on an empty
	 * list.
	 */
	public Elements()
	{
		// Both lists get an entry on each pass, so they stay the same length, ten each.
		for (int i = 0; i < 10; i++)
		{
			item_names.add("");
			item_name_text_ids.add("");
		}
	}

	/**
	 * Returns the field matching elementName, or null when no branch matches, so an unknown name
	 * and an unset field both yield null. A null elementName throws NullPointerException at the
	 * first comparison. Some fields, such as is_important, parentValue and the change flags, have
	 * no branch and also give null.
	 */
	public String getElement(String elementName)
	{
		// Exact names are tested first and prefix tests only later, so "item_name" and
		// "item_name_text_id" hit their exact branches before the numbered ones. Any name not
		// matched falls through to the final return of null.
		if (elementName.equalsIgnoreCase("node_id"))
			return node_id;
		else if (elementName.equalsIgnoreCase("indicator_id"))
			return indicator_id;
		else if (elementName.equalsIgnoreCase("instance_id"))
			return instance_id;
		else if (elementName.equalsIgnoreCase("apptier_id"))
			return apptier_id;
		else if (elementName.equalsIgnoreCase("apptier_name"))
			return apptier_name;
		else if (elementName.equalsIgnoreCase("technology_id"))
			return technology_id;
		else if (elementName.equalsIgnoreCase("technology_name"))
			return technology_name;
		else if (elementName.equalsIgnoreCase("product_type"))
			return product_type;
		else if (elementName.equalsIgnoreCase("installation_type"))
			return installation_type;
		else if (elementName.equalsIgnoreCase("environment_id"))
			return environment_id;
		else if (elementName.equalsIgnoreCase("environment_name"))
			return environment_name;
		else if (elementName.equalsIgnoreCase("snmp_status"))
			return snmp_status;
		else if (elementName.equalsIgnoreCase("value"))
			return value;
		else if (elementName.equalsIgnoreCase("value2"))
			return value2;
		else if (elementName.equalsIgnoreCase("value3"))
			return value3;
		else if (elementName.equalsIgnoreCase("value4"))
			return value4;
		else if (elementName.equalsIgnoreCase("value5"))
			return value5;
		else if (elementName.equalsIgnoreCase("value6"))
			return value6;
		else if (elementName.equalsIgnoreCase("value7"))
			return value7;
		else if (elementName.equalsIgnoreCase("value8"))
			return value8;
		else if (elementName.equalsIgnoreCase("value9"))
			return value9;
		else if (elementName.equalsIgnoreCase("value10"))
			return value10;
		else if (elementName.equalsIgnoreCase("value11"))
			return value11;
		else if (elementName.equalsIgnoreCase("value12"))
			return value12;
		else if (elementName.equalsIgnoreCase("value13"))
			return value13;
		else if (elementName.equalsIgnoreCase("value14"))
			return value14;
		else if (elementName.equalsIgnoreCase("value15"))
			return value15;
		else if (elementName.equalsIgnoreCase("value16"))
			return value16;
		else if (elementName.equalsIgnoreCase("value17"))
			return value17;
		else if (elementName.equalsIgnoreCase("value18"))
			return value18;
		else if (elementName.equalsIgnoreCase("value19"))
			return value19;
		else if (elementName.equalsIgnoreCase("value20"))
			return value20;
		else if (elementName.equalsIgnoreCase("value21"))
			return value21;
		else if (elementName.equalsIgnoreCase("value22"))
			return value22;
		else if (elementName.equalsIgnoreCase("value23"))
			return value23;
		else if (elementName.equalsIgnoreCase("value24"))
			return value24;
		else if (elementName.equalsIgnoreCase("value25"))
			return value25;
		else if (elementName.equalsIgnoreCase("number_of_breakdown_values"))
			return number_breakdown_values;
		else if (elementName.equalsIgnoreCase("alert"))
			return alert;
		else if (elementName.equalsIgnoreCase("group_id"))
			return group_id;
		else if (elementName.equalsIgnoreCase("group_name"))
			return group_name;
		else if (elementName.equalsIgnoreCase("instance_name"))
			return instance_name;
		else if (elementName.equalsIgnoreCase("indicator_type"))
			return indicator_type;
		else if (elementName.equalsIgnoreCase("is_parent"))
			return is_parent;
		else if (elementName.equalsIgnoreCase("sampling_rate"))
			return sampling_rate;
		else if (elementName.equalsIgnoreCase("sampling_period"))
			return sampling_period;
		else if (elementName.equalsIgnoreCase("sample_range_start"))
			return sample_range_start;
		else if (elementName.equalsIgnoreCase("sample_range_end"))
			return sample_range_end;
		else if (elementName.equalsIgnoreCase("sample_reason"))
			return sample_reason;
		else if (elementName.equalsIgnoreCase("actual_sample_time"))
			return actual_sample_time;
		else if (elementName.equalsIgnoreCase("sample_id"))
			return sample_id;
		else if (elementName.equalsIgnoreCase("timestamp"))
			return timestamp;
		else if (elementName.equalsIgnoreCase("sort"))
			return sort;
		else if (elementName.equalsIgnoreCase("only_exceptions"))
			return only_exceptions;
		else if (elementName.equalsIgnoreCase("warning_threshold"))
			return warning_threshold;
		else if (elementName.equalsIgnoreCase("critical_threshold"))
			return critical_threshold;
		else if (elementName.equalsIgnoreCase("reversed_threshold"))
			return reversed_threshold;
		else if (elementName.equalsIgnoreCase("display_type"))
			return display_type;
		else if (elementName.equalsIgnoreCase("is_list"))
			return is_list;
		else if (elementName.equalsIgnoreCase("is_enabled"))
			return is_enabled;
		else if (elementName.equalsIgnoreCase("ignore_planned_downtime"))
			return ignore_planned_downtime;
		else if (elementName.equalsIgnoreCase("did_status_change"))
			return did_status_change;
		else if (elementName.equalsIgnoreCase("item_name"))
			return item_names.get(0);
		else if (elementName.startsWith("item_name")
				&& !elementName.startsWith("item_name_text_id"))
		{
			// The prefix test that leads here is case-sensitive, unlike the exact-name tests, and
			// it excludes the text-id names, which a later branch handles.
			int index;
			// The digits after the last 'e' form the index: for "item_name3" the last 'e' is at
			// position 8, so substring(9) is "3". A non-numeric suffix makes parseInt throw
			// NumberFormatException.
			index = Integer.parseInt(elementName
					.substring(elementName.lastIndexOf('e') + 1));
			// Names are numbered from 1, so "item_name3" reads list entry 2 and "item_name1" reads
			// the same entry 0 as "item_name"; an index of 0, or one past the list size, throws
			// IndexOutOfBoundsException.
			return item_names.get(index - 1);
		}
		else if (elementName.equalsIgnoreCase("num_of_item_names"))
			return num_of_item_names;
		else if (elementName.equalsIgnoreCase("total_items"))
			return total_items;
		else if (elementName.equalsIgnoreCase("server_machine_name"))
			return server_machine_name;
		else if (elementName.equalsIgnoreCase("clean_db"))
			return clean_db;
		else if (elementName.equalsIgnoreCase("sort_id"))
			return sort_id;
		else if (elementName.equalsIgnoreCase("data_source"))
			return data_source;
		else if (elementName.equalsIgnoreCase("api"))
			return api;
		else if (elementName.equalsIgnoreCase("min_value_to_sample"))
			return min_value_to_sample;
		else if (elementName.equalsIgnoreCase("include_list"))
			return include_list;
		else if (elementName.equalsIgnoreCase("exclude_list"))
			return exclude_list;
		else if (elementName.equalsIgnoreCase("action_type"))
			return action_type;
		else if (elementName.equalsIgnoreCase("alert_status"))
			return alert_status;
		else if (elementName.equalsIgnoreCase("lasting_period"))
			return lasting_period;
		else if (elementName.equalsIgnoreCase("parameters"))
			return parameters;
		else if (elementName.equalsIgnoreCase("text"))
			return text;
		else if (elementName.equalsIgnoreCase("indicator_name"))
			return indicator_name;
		else if (elementName.equalsIgnoreCase("explanation"))
			return explanation;
		else if (elementName.equalsIgnoreCase("item_name_text_id"))
			return item_name_text_ids.get(0);
		else if (elementName.startsWith("item_name_text_id"))
		{
			// Reached only for names that start with "item_name_text_id" but are not exactly that
			// name, since the exact form matched just above.
			int index;
			// The suffix after the last 'd' is the number: in "item_name_text_id4" the 'd' is at
			// position 16, so substring(17) gives "4".
			index = Integer.parseInt(elementName
					.substring(elementName.lastIndexOf('d') + 1));
			// As with item names, the number is one-based: "item_name_text_id4" reads entry 3, and
			// numbers outside 1 to the list size throw.
			return item_name_text_ids.get(index - 1);
		}
		else if (elementName.equalsIgnoreCase("item_value_text_id"))
			return item_value_text_id;
		else if (elementName.equalsIgnoreCase("is_max"))
			return is_max;
		else if (elementName.equalsIgnoreCase("installation_id"))
			return installation_id;
		else if (elementName.equalsIgnoreCase("timing_base"))
			return timing_base;
		else if (elementName.equalsIgnoreCase("availability_delta"))
			return availability_delta;
		else if (elementName.equalsIgnoreCase("time_slice_metric_type"))
			return time_slice_metric_type;
		else if (elementName.equalsIgnoreCase("sample_on_startup"))
			return sample_on_startup;
		else if (elementName.equalsIgnoreCase("metric_weight"))
			return metric_weight;
		else if (elementName.equalsIgnoreCase("is_urgent"))
			return is_urgent;
		else if (elementName.equalsIgnoreCase("critical_event"))
			return critical_event;
		else if (elementName.equalsIgnoreCase("near_critical_event"))
			return near_critical_event;
		else if (elementName.equalsIgnoreCase("normal_event"))
			return normal_event;
		else if (elementName.equalsIgnoreCase("severe_history"))
			return severe_history;
		else if (elementName.equalsIgnoreCase("updating_user"))
			return updating_user;
		else if (elementName.equalsIgnoreCase("status"))
			return status;
		else if (elementName.equalsIgnoreCase("status_update_time"))
			return status_update_time;
		else if (elementName.equalsIgnoreCase("estimated_process_time"))
			return estimated_process_time;
		else if (elementName.equalsIgnoreCase("event_id"))
			return event_id;
		else if (elementName.equalsIgnoreCase("default_mail"))
			return default_mail;
		else if (elementName.equalsIgnoreCase("is_upgraded"))
			return is_upgraded;
		else if (elementName.equalsIgnoreCase("upgrade_time"))
			return upgrade_time;
		else if (elementName.equalsIgnoreCase("upgrade_success"))
			return upgrade_success;
		else
			return null;
	}

	/**
	 * Writes elementValue into the field matching elementName and silently ignores any name
	 * without a branch, such as node_id, indicator_id or the threshold names. It covers far fewer
	 * names than getElement, so a value set by name can be read back only where both chains share
	 * the name. A null elementName throws NullPointerException.
	 */
	public void setElement(String elementName, String elementValue)
	{
		// Item names are inserted with add, not replaced with set, so each call shifts the entries
		// at and after that position one place right and grows the list. For example, setting
		// "item_name" on a fresh instance puts the value at 0 and moves the ten blanks to
		// positions 1 to 10.
		if (elementName.equalsIgnoreCase("item_name"))
			item_names.add(0, elementValue);
		else if (elementName.startsWith("item_name"))
			item_names.add(
					Integer.parseInt(elementName
							.substring(elementName.lastIndexOf('e') + 1)) - 1,
							elementValue);
		else if (elementName.equalsIgnoreCase("num_of_item_names"))
		{
			// num_of_item_names is not taken from the input
		}
		else if (elementName.equalsIgnoreCase("value")
				|| elementName.equalsIgnoreCase("value1"))
			value = elementValue;
		else if (elementName.equalsIgnoreCase("value2"))
			value2 = elementValue;
		else if (elementName.equalsIgnoreCase("value3"))
			value3 = elementValue;
		else if (elementName.equalsIgnoreCase("value4"))
			value4 = elementValue;
		else if (elementName.equalsIgnoreCase("value5"))
			value5 = elementValue;
		else if (elementName.equalsIgnoreCase("value6"))
			value6 = elementValue;
		else if (elementName.equalsIgnoreCase("value7"))
			value7 = elementValue;
		else if (elementName.equalsIgnoreCase("value8"))
			value8 = elementValue;
		else if (elementName.equalsIgnoreCase("value9"))
			value9 = elementValue;
		else if (elementName.equalsIgnoreCase("value10"))
			value10 = elementValue;
		else if (elementName.equalsIgnoreCase("value11"))
			value11 = elementValue;
		else if (elementName.equalsIgnoreCase("value12"))
			value12 = elementValue;
		else if (elementName.equalsIgnoreCase("value13"))
			value13 = elementValue;
		else if (elementName.equalsIgnoreCase("value14"))
			value14 = elementValue;
		else if (elementName.equalsIgnoreCase("value15"))
			value15 = elementValue;
		else if (elementName.equalsIgnoreCase("value16"))
			value16 = elementValue;
		else if (elementName.equalsIgnoreCase("value17"))
			value17 = elementValue;
		else if (elementName.equalsIgnoreCase("value18"))
			value18 = elementValue;
		else if (elementName.equalsIgnoreCase("value19"))
			value19 = elementValue;
		else if (elementName.equalsIgnoreCase("value20"))
			value20 = elementValue;
		else if (elementName.equalsIgnoreCase("value21"))
			value21 = elementValue;
		else if (elementName.equalsIgnoreCase("value22"))
			value22 = elementValue;
		else if (elementName.equalsIgnoreCase("value23"))
			value23 = elementValue;
		else if (elementName.equalsIgnoreCase("value24"))
			value24 = elementValue;
		else if (elementName.equalsIgnoreCase("value25"))
			value25 = elementValue;
		else if (elementName.equalsIgnoreCase("number_of_breakdown_values"))
			number_breakdown_values = elementValue;
		else if (elementName.equalsIgnoreCase("alert"))
			alert = elementValue;
		else if (elementName.equalsIgnoreCase("environment_id"))
			environment_id = elementValue;
		else if (elementName.equalsIgnoreCase("environment_name"))
			environment_name = elementValue;
		else if (elementName.equalsIgnoreCase("technology_id"))
			technology_id = elementValue;
		else if (elementName.equalsIgnoreCase("technology_name"))
			technology_name = elementValue;
		else if (elementName.equalsIgnoreCase("apptier_id"))
			apptier_id = elementValue;
		else if (elementName.equalsIgnoreCase("apptier_name"))
			apptier_name = elementValue;
		else if (elementName.equalsIgnoreCase("instance_id"))
			instance_id = elementValue;
		else if (elementName.equalsIgnoreCase("instance_name"))
			instance_name = elementValue;
		else if (elementName.equalsIgnoreCase("snmp_status"))
			snmp_status = elementValue;
		else if (elementName.equalsIgnoreCase("point_installation_id"))
			installation_id = elementValue;
		else if (elementName.equalsIgnoreCase("actual_sample_time"))
			actual_sample_time = elementValue;
		else if (elementName.equalsIgnoreCase("sample_range_start"))
			sample_range_start = elementValue;
		else if (elementName.equalsIgnoreCase("sample_range_end"))
			sample_range_end = elementValue;
		else if (elementName.equalsIgnoreCase("sample_reason"))
			sample_reason = elementValue;
		else if (elementName.equalsIgnoreCase("timing_base"))
			timing_base = elementValue;
		else if (elementName.equalsIgnoreCase("availability_delta"))
			availability_delta = elementValue;
		else if (elementName.equalsIgnoreCase("time_slice_metric_type"))
			time_slice_metric_type = elementValue;
		else if (elementName.equalsIgnoreCase("sample_on_startup"))
			sample_on_startup = elementValue;
		else if (elementName.equalsIgnoreCase("metric_weight"))
			metric_weight = elementValue;
		else if (elementName.equalsIgnoreCase("is_urgent"))
			is_urgent = elementValue;
	}

	/**
	 * Builds a multi-line dump of most fields in declaration order, each as name:value; unset
	 * strings print as "null", and the item name loops need at least ten list entries, which the
	 * constructor supplies.
	 */
	public String toString()
	{
		// StringBuffer is the synchronized builder; the instance is local, so its locking only
		// adds cost.
		StringBuffer rc = new StringBuffer();
		rc.append("\nenvironment_id:" + environment_id);
		rc.append("\nenvironment_name:" + environment_name);
		rc.append("\ntechnology_id:" + technology_id);
		rc.append("\ntechnology_name:" + technology_name);
		rc.append("\napptier_id:" + apptier_id);
		rc.append("\napptier_name:" + apptier_name);
		rc.append("\ninstance_id:" + instance_id);
		rc.append("\ninstance_name:" + instance_name);
		rc.append("\nnode_id:" + node_id);
		rc.append("\nproduct_type:" + product_type);
		rc.append("\ninstallation_type:" + installation_type);
		rc.append("\ngroup_id:" + group_id);
		rc.append("\ngroup_name:" + group_name);
		rc.append("\nindicator_id:" + indicator_id);
		rc.append("\nindicator_type:" + indicator_type);
		rc.append("\nsample_id:" + sample_id);
		rc.append("\ntimestamp:" + timestamp);
		rc.append("\nsort:" + sort);
		rc.append("\nonly_exceptions:" + only_exceptions);
		rc.append("\nis_list:" + is_list);
		rc.append("\nis_enabled:" + is_enabled);
		rc.append("\nignore_planned_downtime:" + ignore_planned_downtime);
		rc.append("\ndefault_mail:" + default_mail);
		rc.append("\nis_important:" + is_important);
		rc.append("\nparentValue:" + parentValue);
		rc.append("\nvalue:" + value);
		rc.append("\nvalue2:" + value2);
		rc.append("\nvalue3:" + value3);
		rc.append("\nvalue4:" + value4);
		rc.append("\nvalue5:" + value5);
		rc.append("\nvalue6:" + value6);
		rc.append("\nvalue7:" + value7);
		rc.append("\nvalue8:" + value8);
		rc.append("\nvalue9:" + value9);
		rc.append("\nvalue10:" + value10);
		rc.append("\nvalue11:" + value11);
		rc.append("\nvalue12:" + value12);
		rc.append("\nvalue13:" + value13);
		rc.append("\nvalue14:" + value14);
		rc.append("\nvalue15:" + value15);
		rc.append("\nvalue16:" + value16);
		rc.append("\nvalue17:" + value17);
		rc.append("\nvalue18:" + value18);
		rc.append("\nvalue19:" + value19);
		rc.append("\nvalue20:" + value20);
		rc.append("\nvalue21:" + value21);
		rc.append("\nvalue22:" + value22);
		rc.append("\nvalue23:" + value23);
		rc.append("\nvalue24:" + value24);
		rc.append("\nvalue25:" + value25);
		rc.append("\nnumber_breakdown_values: " + number_breakdown_values);
		rc.append("\nalert:" + alert);
		rc.append("\ndid_status_change:" + did_status_change);
		// Entry 0 is printed on its own, then the loop below covers entries 1 to 9, so all ten
		// pre-filled slots appear.
		rc.append("\nitem_name:" + item_names.get(0));
		// Reads indices 1 through 9, so a list shorter than ten entries would throw
		// IndexOutOfBoundsException here.
		for (int i = 0; i < 9; i++)
		{
			rc.append("\nitem_name:" + i + 2 + ": " + item_names.get(i + 1));
		}
		rc.append("\nnum_of_item_names:" + num_of_item_names);
		rc.append("\ntotal_items:" + total_items);
		rc.append("\nserver_machine_name:" + server_machine_name);
		rc.append("\nserver_machine_name:" + server_machine_name);
		rc.append("\nsort_id:" + sort_id);
		rc.append("\nitems:" + items);
		// Prints the text ids the same way as the item names: entry 0 first, then entries 1 to 9
		// from the loop.
		rc.append("\nitem_name_text_id:" + item_name_text_ids.get(0));
		for (int i = 0; i < 9; i++)
		{
			rc.append("\nitem_name_text_id" + i + 2 + ": " + item_name_text_ids
					.get(i + 1));
		}
		rc.append("\nitem_value_text_id:" + item_value_text_id);
		rc.append("\nclean_db:" + clean_db);
		rc.append("\nis_max:" + is_max);
		rc.append("\ninstallation_id:" + installation_id);
		rc.append("\nisUdfChanged:" + isUdfChanged);
		rc.append("\nindicator_name:" + indicator_name);
		rc.append("\nexplanation:" + explanation);
		rc.append("\nisMetricChanged:" + isMetricChanged);
		rc.append("\ndata_source:" + data_source);
		rc.append("\napi:" + api);
		rc.append("\nisSampleChanged:" + isSampleChanged);
		rc.append("\nsampling_rate:" + sampling_rate);
		rc.append("\nsampling_period:" + sampling_rate);
		rc.append("\nisActivityChanged:" + isActivityChanged);
		rc.append("\nisThresholdsChanged:" + isThresholdsChanged);
		rc.append("\ndisplay_type:" + display_type);
		rc.append("\nwarning_threshold:" + warning_threshold);
		rc.append("\ncritical_threshold:" + critical_threshold);
		rc.append("\nreversed_threshold:" + reversed_threshold);
		rc.append("\ninclude_list:" + include_list);
		rc.append("\nexclude_list:" + exclude_list);
		rc.append("\nmin_value_to_sample:" + min_value_to_sample);
		rc.append("\nisActionsChanged:" + isActionsChanged);
		rc.append("\naction:" + action);
		rc.append("\naction_type:" + action_type);
		rc.append("\nalert_status:" + alert_status);
		rc.append("\nlasting_period:" + lasting_period);
		rc.append("\nparameters:" + parameters);
		rc.append("\ntext:" + text);
		rc.append("\ntiming_base:" + timing_base);
		rc.append("\navailability_delta:" + availability_delta);
		rc.append("\ntime_slice_metric_type:" + time_slice_metric_type);
		rc.append("\nsample_on_startup:" + sample_on_startup);
		rc.append("\nmetric_weight:" + metric_weight);
		rc.append("\nactual_sample_time:" + actual_sample_time);
		// From here the newline moves to the end of each entry instead of the start, so the whole
		// result begins with a newline and also ends with one.
		rc.append("\nsample_range_start:" + sample_range_start + "\n");
		rc.append("sample_range_end:" + sample_range_end + "\n");
		rc.append("sample_reason:" + sample_reason + "\n");
		rc.append("is_parent:" + is_parent + "\n");
		rc.append("is_urgent:" + is_urgent + "\n");
		// Prints "null" when no sons list was assigned, or the list's own toString otherwise.
		rc.append("metricSons:" + metricSons + "\n");
		rc.append("critical_event:" + critical_event + "\n");
		rc.append("near_critical_event:" + near_critical_event + "\n");
		rc.append("normal_event:" + normal_event + "\n");
		rc.append("severe_history:" + severe_history + "\n");
		rc.append("updating_user:" + updating_user + "\n");
		rc.append("status:" + status + "\n");
		rc.append("status_update_time:" + status_update_time + "\n");
		rc.append("estimated_process_time:" + estimated_process_time + "\n");
		rc.append("event_id:" + event_id + "\n");
		rc.append("event_id_change:" + event_id_change + "\n");
		rc.append("is_upgraded:" + is_upgraded + "\n");
		rc.append("upgrade_time:" + upgrade_time + "\n");
		rc.append("upgrade_success:" + upgrade_success + "\n");
		// The buffer is converted once at the end, so every append above contributes to a single
		// returned string.
		return (rc.toString());
	}
}
