/*
 * Parses and checks a collection parameters XML element in its constructor and keeps the results
 * in final fields read through accessors. The duration value is required and must be an integer.
 * The free-fs-space value defaults to 0 when absent. The entities element yields a logical
 * operator plus a Vector of entity filters; filters with no condition are dropped. An optional
 * schedule gives a start time and, if a repeat child is present, a cycle code and end time. Any
 * invalid tag, type, operator, number or date raises PssInspectRunTimeException, so no instance is
 * built from bad input.
 */
package com.sydalia.oracle.pv;

import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.oracle.shared.PssOracleFpLoggers;
import com.sydalia.oracle.shared.XmlUtilities;
import com.sydalia.shared.util.time.PsDateFormat;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 *	Collection parameters processor
 */
final class PssPvCollectionParametersProcessor {

	/**
	 * 	Tags constants for create collection element
	 */
	private static final String [] parametersElementsTags = 
		{"duration", "schedule", "entities", "free-fs-space"};
	/**
	 * Flags line up by index with parametersElementsTags: duration and entities are mandatory,
	 * while schedule and free-fs-space are optional.
	 */
	private static final boolean [] parametersElementsMandatoryFlags = 
		{true, false, true, false};
	/**
	 * Shared by the duration and free-fs-space elements, both of which carry their number in a
	 * value attribute.
	 */
	private static final String [] collectionValueAttributesTags = 
			{"value"};
	private static final String [] collectionScheduleAttributesTags = {"start-time"};
	private static final boolean [] collectionScheduleAttributesMandatoryFlags =
		{true};
	private static final String [] collectionScheduleElementsTags = 
		{"repeat"};
	private static final boolean [] collectionScheduleElementsMandatoryFlags =
		{false};
	private static final String [] collectionRepeatAttributesTags = 
		{"cycle-size", "end-time"};
	private static final boolean [] collectionRepeatAttributesMandatoryFlags =
		{true, true};
	
	/**
	 * One entity filter: type is one of entityTypeTags, and include and exclude hold the
	 * conditions, null when absent or empty.
	 */
	public class CollectionEntityType {
		public String type = null;
		public String include = null;
		public String exclude = null;
		/**
		 * With type program, include a and exclude b the result is
		 * "program,INCLUDE,a\nEXCLUDE,b\n"; the type prefix appears only once, and when both
		 * conditions are null the buffer is cleared and an empty string is returned.
		 */
		public String toString() {
			StringBuffer result = new StringBuffer();
			result.append(type + ",");
			if (include != null) result.append("INCLUDE," + include + "\n");
			if (exclude != null) result.append("EXCLUDE," + exclude + "\n");
			if ((include == null) && (exclude == null)) result.setLength(0);
			return result.toString();
		}
		/**
		 * For include a this gives "program,INCLUDE,a" with no trailing newline; a null include
		 * clears the buffer and returns an empty string.
		 */
		public String getIncludeString() {
			StringBuffer result = new StringBuffer();
			result.append(type + ",");
			if (include != null) result.append("INCLUDE," + include);
			else result.setLength(0);
			return result.toString();
		}
		/**
		 * Mirrors getIncludeString for the exclude condition, returning an empty string when
		 * exclude is null.
		 */
		public String getExcludeString() {
			StringBuffer result = new StringBuffer();
			result.append(type + ",");
			if (exclude != null) result.append("EXCLUDE," + exclude);
			else result.setLength(0);
			return result.toString();
		}
	}
	/**
	 * 	Attributes XML element tags 
	 */
	private static final String [] collectionEntitiesAttributesTags = {"operator"};
	/**
	 * Only type is mandatory; include and exclude may be missing and are treated as absent when
	 * empty.
	 */
	private static final String [] collectionEntityAttributesTags = 
			{"type", "include", "exclude"};
	private static final boolean [] collectionEntityAttributesMandatoryFlags =
		{true, false, false};	
	private static final String [] entityTypeTags = {"program", "orauser", "osuser", "machine", "module", "action", "shv", "worktype"};
	/**
	 * Set form of entityTypeTags for the membership check on each entity type; matching is exact
	 * and case-sensitive.
	 */
	private static final HashSet entityTypeTagsHashSet = new HashSet(Arrays.asList(entityTypeTags));
	private static final String [] cycleSizeTags = {"day", "week", "month"};
	/**
	 * cycleSizeTags and cycleSizeCodes are parallel arrays: indexOf on this Vector picks the code,
	 * for example week has index 1 and maps to 204.
	 */
	private static final Vector cycleSizeTagsVector = new Vector(Arrays.asList(cycleSizeTags));
	private static final int [] cycleSizeCodes = {203, 204, 205};
	private static final String [] entitiesLogicalOperatorTags = {"and", "or"};
	/**
	 * An entities operator is accepted only if it equals and or or exactly.
	 */
	private static final HashSet entitiesLogicalOperatorTagsHashSet = new HashSet(Arrays.asList(entitiesLogicalOperatorTags));
	
	
    
	//--------------------------------------------------------------------------------------
	/**
	 * 	The collection duration time
	 */
	private final int collectionDuration;
	/**
	 * 	The collection free filesystem space limit
	 */
	private final int collectionFreeFsSpace;

	/**
	 * 	Collection schedule definition- start time, repeat cycle, end time
	 */
	public class CollectionScheduleType {
		public Date startTime = null;
		/**
		 * -1 marks a schedule without a repeat element; endTime is set only together with a real
		 * cycle code.
		 */
		public int cycle = -1;
		public Date endTime = null;
		/**
		 * startTime is always set before a schedule object is stored, and endTime is printed only
		 * when cycle is no longer -1.
		 */
		public String toString() {
			StringBuffer result = new StringBuffer();
			result.append("startTime=" + startTime.toString() + " ");
			if(cycle != -1) result.append(" cycle=" + Integer.toString(cycle) + "," + " endTime=" + endTime.toString());
			return "{ " + result.toString() + " }";
		}
	};

	/**
	 * 	a pointer to the collection schedule, or null if no schedule was specified
	 */
	private final CollectionScheduleType collectionSchedule;
	
	/**
	 * 	The collection entities list
	 */
	private final Vector entities = new Vector(0);
	/**
	 *	The collection entities list logical operator
	 */
	private final String entitiesLogicalOperator;

	//--------------------------------------------------------------------------------------
	/**
	 * 	Constructor
	 * 
	 * 	@param parametersElement	The parameters XML element
	 */
	public PssPvCollectionParametersProcessor  (Element parametersElement) {
		PssOracleFpLoggers.guiLogger.fine("Starting...");
		//	parse parameters XML element
		CollectionScheduleType newCollectionSchedule = null;
		XmlUtilities.validateElements(parametersElementsTags, parametersElementsMandatoryFlags,
				parametersElement.getChildren());
		
		//	Get duration parameter
		Element collectionDurationElement = parametersElement.getChild("duration");
		// The value attribute is converted with getIntValue: value="30" gives 30, while
		// value="abc" throws DataConversionException, which is wrapped in
		// PssInspectRunTimeException.
		XmlUtilities.validateAllAttributes(collectionValueAttributesTags, 
				collectionDurationElement.getAttributes()); 
		try {
			Attribute valueAttr = collectionDurationElement.getAttribute("value");
			collectionDuration = valueAttr.getIntValue();
		} catch (DataConversionException dce) {
			throw new PssInspectRunTimeException
				("PssPvCollectionParametersProcessor:PssPvCollectionParametersProcessor - " 
					+ "Illegal duration value", dce);
		}
		
		//	Get FS Space parameter
		Element collectionFreeSpaceElement = parametersElement.getChild("free-fs-space");
		// Both branches assign the final field: the parsed value when the element is present,
		// otherwise 0.
		if (collectionFreeSpaceElement != null) {
			XmlUtilities.validateAllAttributes(collectionValueAttributesTags, 
					collectionFreeSpaceElement.getAttributes());
			try {
				Attribute valueAttr = collectionFreeSpaceElement.getAttribute("value");
				collectionFreeFsSpace = valueAttr.getIntValue();
			} catch (DataConversionException dce) {
				throw new PssInspectRunTimeException
					("PssPvCollectionParametersProcessor:PssPvCollectionParametersProcessor - " 
						+ "Illegal free space value", dce);
			}
		}
		else
			collectionFreeFsSpace = 0;
		
		//	Get Entities parameter
		String newLogicalOperator = null;
		Element collectionEntitiesElement = parametersElement.getChild("entities");
        if (collectionEntitiesElement != null) {
				XmlUtilities.validateAllAttributes(collectionEntitiesAttributesTags, 
						collectionEntitiesElement.getAttributes());
				// A missing operator attribute yields null, which the set does not contain, so the
				// operator is in effect required whenever an entities element is present.
				newLogicalOperator = collectionEntitiesElement.getAttributeValue("operator");
				if (entitiesLogicalOperatorTagsHashSet.contains(newLogicalOperator) == false) {
					throw new PssInspectRunTimeException
					("PssPvCollectionParametersProcessor:PssPvCollectionParametersProcessor - " 
							+ "Invalid logical operator " + newLogicalOperator);
				}
		        for (Iterator entityItr = collectionEntitiesElement.getChildren().iterator() ; entityItr.hasNext() ; ) {
					Element entityElement = (Element)entityItr.next();
					// Every child of entities must be named entity; any other element aborts the
					// whole parse.
					if (entityElement.getName().equals("entity") == false) {
						throw new PssInspectRunTimeException
						("PssPvCollectionParametersProcessor:PssPvCollectionParametersProcessor - " 
								+ "Expecting entity element, instead got " + entityElement.getName());
					}
					XmlUtilities.validateAttributes(collectionEntityAttributesTags, 
							collectionEntityAttributesMandatoryFlags, 
							entityElement.getAttributes());
					CollectionEntityType newEntity = new CollectionEntityType();
					String newType = entityElement.getAttributeValue("type");
					String newInclude = null;
					String newExclude = null;
					if (entityTypeTagsHashSet.contains(newType) == false) {
						throw new PssInspectRunTimeException
						("PssPvCollectionParametersProcessor:PssPvCollectionParametersProcessor - " 
								+ "Invalid entity type " + newType);
					}
					// An attribute given as an empty string is treated like a missing one.
					if (entityElement.getAttribute("include") != null) {
						newInclude = entityElement.getAttributeValue("include");
						if (newInclude.equals("")) newInclude = null;
					}
					if (entityElement.getAttribute("exclude") != null) {
						newExclude = entityElement.getAttributeValue("exclude");
						if (newExclude.equals("")) newExclude = null;
					}
					// An entity with neither condition is logged and skipped rather than stored;
					// for example, an entity with type module and an empty include adds nothing.
					if ((newInclude == null) && (newExclude == null)) {
						PssOracleFpLoggers.guiLogger.fine("No condition set for " + newType);
						continue;
					}
					newEntity.type = newType;
					newEntity.include = newInclude;
					newEntity.exclude = newExclude;
					entities.add(newEntity);
					PssOracleFpLoggers.guiLogger.fine("newEntity=" + newEntity);
				}
			}
		// Stays null when there is no entities element; the entities Vector is then left empty.
		entitiesLogicalOperator = newLogicalOperator;
		
		//	now take care of schedule element
		Element collectionScheduleElement = parametersElement.getChild("schedule");
		if (collectionScheduleElement != null) {
			XmlUtilities.validateElements(collectionScheduleElementsTags, collectionScheduleElementsMandatoryFlags,
					collectionScheduleElement.getChildren());
			XmlUtilities.validateAttributes(collectionScheduleAttributesTags, collectionScheduleAttributesMandatoryFlags, 
					collectionScheduleElement.getAttributes());
			// The schedule object is filled in a local first and assigned to the final field only
			// after every check has passed.
			newCollectionSchedule = new CollectionScheduleType();
			String scheduleStartDateStr = collectionScheduleElement.getAttributeValue("start-time");
			try {
				// parseGMT reads the start-time text as GMT; a ParseException is rethrown with the
				// offending string in the message.
				newCollectionSchedule.startTime = new Date(PsDateFormat.parseGMT(scheduleStartDateStr).getTime());
			} catch (ParseException pe) {
				throw new PssInspectRunTimeException
				("PssPvCollectionParametersProcessor:PssPvCollectionParametersProcessor - Invalid date format " + scheduleStartDateStr, pe);
			}
			Element collectionRepeatElement = collectionScheduleElement.getChild("repeat");
			if (collectionRepeatElement != null) {
				XmlUtilities.validateAttributes(collectionRepeatAttributesTags, collectionRepeatAttributesMandatoryFlags, 
						collectionRepeatElement.getAttributes());
				String newCycleSize = collectionRepeatElement.getAttributeValue("cycle-size");
				if (cycleSizeTagsVector.contains(newCycleSize) == false) {
					throw new PssInspectRunTimeException
					("PssPvCollectionParametersProcessor:PssPvCollectionParametersProcessor - Invalid cycle size " + newCycleSize);
				}
				// Safe to index because the contains check above guarantees indexOf returns a
				// valid position.
				newCollectionSchedule.cycle = cycleSizeCodes[cycleSizeTagsVector.indexOf(newCycleSize)];
				String endDateStr = collectionRepeatElement.getAttributeValue("end-time");
				try {
					newCollectionSchedule.endTime = new Date(PsDateFormat.parseGMT(endDateStr).getTime());
				} catch (ParseException pe) {
					throw new PssInspectRunTimeException
					("PssPvCollectionParametersProcessor:PssPvCollectionParametersProcessor - Invalid date format " + endDateStr, pe);
				}
			}
		}
		// null when the schedule element is absent.
		collectionSchedule = newCollectionSchedule;
		PssOracleFpLoggers.guiLogger.fine("collectionSchedule=" + collectionSchedule);
	}
	
    
    /**
     * 	Accessor method
     * 
     *  @return	The collection duration
     */ 
    public int
    getCollectionDuration() {
    	return collectionDuration;
    }

    /**
     * 	Accessor method
     * 
     *  @return	The collection free file system space limit
     */ 
    public int
    getCollectionFreeFsSpace() {
    	return collectionFreeFsSpace;
    }
    /**
     * 	Accessor method
     * 
     *  @return	The collection schedule if exists (null if no schedule)
     */ 
    public CollectionScheduleType
    getCollectionSchedule() {
    	// Callers must handle null, which means no schedule was given.
    	return collectionSchedule;
    }
    /**
     * 	Accessor method
     * 
     *  @return	The collection entities vector
     */ 
    public Vector
    getCollectionEntities() {
    	// Returns the internal Vector itself, so changes made by a caller are seen by this object.
    	return entities;
    }
    /**
     * 	Accessor method
     * 
     *  @return	The collection entities logical operator
     */ 
    public String
    getCollectionEntitiesOperator() {
    	// Returns and or or, or null when no entities element was present.
    	return entitiesLogicalOperator;
    }
}
