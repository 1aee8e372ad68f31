package com.sydalia.shared.ddml.tables;

import com.sydalia.shared.dbms.utils.DateUtil;
import com.sydalia.shared.ddml.DdmlFileReader;
import com.sydalia.shared.ddml.DdmlLogger;
import com.sydalia.shared.ddml.indexes.Index;
import com.sydalia.shared.ddml.indexes.IndicesFactory;
import com.sydalia.shared.pw.OracleDateUtil;
import com.sydalia.shared.util.time.I3Time;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Statistics table whose name ends in "_S"; TablesFactory picks this class over StatisticsTable by
 * that suffix.
 */
public class StsTable extends StatisticsTable {

	protected static final String TABLE_NAME_SUFFIX = "_S";

	/**
	 * One timeslice is 15 minutes, 900000 ms; partition limits fall on multiples of it.
	 */
	protected static final int TIMESLICE_MILLIS = 15 * 60 * 1000;

	/** Mandatory columns. */
	protected static String[][] mandatoryColumns = { { "PWII_INSTANCE_ID", "INTEGER", "IDENTIFIER", "9", "FALSE" }, // String Name in XML, String type,  String category, LenOrPrec, FTS
													 { "TIMESTAMP", "TIMESTAMP", "DATE", null, "FALSE" },
													 { "RECIEVED_TIMESTAMP", "TIMESTAMP", "DATE", null, "FALSE" } };

	public final static String instIdS = "_PWII_INSTANCE_ID";

    public StsTable(Element inputTable) {
    	super(inputTable);
    	tbsSize = "sts";
    }

    /**
     * @see com.sydalia.shared.ddml.tables.Table#getValidAttributesNames()
     */
    protected List<String> getValidAttributesNames() {
        return super.getValidAttributesNames();
    }

    /**
     * @see com.sydalia.shared.ddml.tables.Table#validate(org.jdom.Element)
     */
    protected void validate(Element table) {
        super.validate(table);

        // Set the name of the tablespace if tablespace is not specified in ddml
        setTablespaceSize("sts");
        setTablespace();

        // On mssql a clustered index on instance id then timestamp is added, but only if one of
        // that name is not already there, so running validate again never adds a duplicate.
        if (DdmlFileReader.dbms.equals("mssql")) {
            Element uniqueIndex = new Element("index-definition");
            String indexName = "IW_" + getShortcut() + "_CLUS_S";
            uniqueIndex.setAttribute("name", indexName);
            uniqueIndex.setAttribute("unique", "FALSE");
            uniqueIndex.setAttribute("primary", "FALSE");
            uniqueIndex.setAttribute("clustered", "TRUE");
            uniqueIndex.setAttribute("sts-only-index", "TRUE");
            // For a shortcut "AB" this gives "AB_PWII_INSTANCE_ID ASC AB_TIMESTAMP ASC".
            uniqueIndex.setAttribute("columns-order", getInstanceColumnName() + " " + "ASC" + " " + getShortcut() + "_TIMESTAMP" + " " + "ASC");
            Index ind = IndicesFactory.createIndex(uniqueIndex, this);

			Index existInd = this.getIndex(indexName, "mssql");
			if (existInd==null)
            	m_indices.add(ind);
        }

        // Check that full-text-select attribute is not specified in <table-definition> tag
        // in case of regular statistics table:
        if (table.getAttribute("full-text-select")!=null) {
            DdmlLogger.println("Error: Invalid attribute name \"full-text-select\" found in <table-definition> tag of statistics table");
            this.valid = false;
        }
    }

    /**
     * @see Table#getInstanceColumnName()
     */
    public String getInstanceColumnName() {
        // For shortcut "AB" this returns "AB_PWII_INSTANCE_ID".
        return getShortcut() + instIdS;
    }

    /**
     * @see com.sydalia.shared.ddml.tables.Table#setPctfree(java.lang.String)
     */
    protected void setPctfree(String inputPctfree) {
        // The input is ignored: these tables always get pctfree 0, and it counts as specified.
        pctfree = 0;
        pctfreeSpecified = true;
    }

	/**
	 * Add partition statement to table creation
	 */
	public String getPartitioning(String dbms, String version, boolean usePartition) {

		// Partition DDL is returned only for oracle or mssql with partitioning enabled; every
		// other case gives an empty string, so no partition clause is added.
		if (dbms.equalsIgnoreCase("oracle")) {
		    if( DdmlFileReader.partitionEnabled ) {
				// Initialize partition limits with a list of timestamps with 15 minute difference
				ArrayList<Timestamp> partLimits = createInitialPartitionLimits();
				StringBuffer partitionsDdl = new StringBuffer("");
				Timestamp limit;;
				for (Iterator<Timestamp> iter = partLimits.iterator(); iter.hasNext();) {
					limit = iter.next();
					oracleSinglePartitionCreationDdl(partitionsDdl, limit);
				}

				return " PARTITION BY RANGE(" + getShortcut() + "_TIMESTAMP) " +
					   "SUBPARTITION BY LIST(" + getInstanceColumnName() + ") " +
					   "SUBPARTITION TEMPLATE (" + "SUBPARTITION " + getShortcut() + "_DFLT " + " values ( DEFAULT ) )" +
					   "(" + partitionsDdl.toString() + ")";
		    } else {
                return "";
            }
		} else if (dbms.equalsIgnoreCase("mssql")) {
            if( DdmlFileReader.partitionEnabled ) {
                return getSqlPartitionStatement();
            } else {
                return "";
            }
		} else { // not supported partitioning by other dbms: return ""
			return "";
		}
	}

	/**
	 * @see com.sydalia.shared.ddml.tables.Table#getSqlPartitionStatement()
	 */
	protected String getSqlPartitionStatement() {
		String result = " ON " + getName() + "_PARTITION_SCHEMA" +
		                " (" + getShortcut() + "_TIMESTAMP)" ;

		return result;
	}

	/**
	 * Returns an ArrayList with Timestamp limits for partitions to be created at installation.
	 * Limits are 15 minutes apart, starting at the next timeslice and ending before 3:15am
	 * of the next day (or of the day after, if the first limit is after 21:00).
	 * @return ArrayList with Timestamp
	 */
	protected static ArrayList<Timestamp> createInitialPartitionLimits() {

		// Calculate now
		long nextPartition = (I3Time.getTime() / TIMESLICE_MILLIS) * TIMESLICE_MILLIS + TIMESLICE_MILLIS;
		Timestamp firstPartitionLimit = new Timestamp(nextPartition);
		ArrayList<Timestamp> partitionsLimits = new ArrayList<Timestamp>();

		// Add partition to 3:15am of next day
		Calendar cal = new GregorianCalendar();
		cal.setTimeInMillis(nextPartition);
		// If the first limit is 22:00 or later the end moves two days ahead, so the list still
		// spans a night's worth of limits.
		if (cal.get(Calendar.HOUR_OF_DAY)>21)
			cal.add(Calendar.DATE, 2);
		else
			cal.add(Calendar.DATE, 1);
		cal.set(Calendar.HOUR_OF_DAY, 3);
		cal.set(Calendar.MINUTE, 15);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		Timestamp lastPartitionLimit = new Timestamp(cal.getTimeInMillis());

		// Generate all timestamps between firstPartitionLimit and lastPartitionLimit
		Timestamp currentPartLimit = firstPartitionLimit;
		// The end is exclusive, so the last limit is 03:00. Steps go through
		// addMinutesWithDayLight rather than plain milliseconds, in view of daylight-saving
		// changes.
		while(currentPartLimit.before(lastPartitionLimit)) {
			partitionsLimits.add(currentPartLimit);
            currentPartLimit = DateUtil.addMinutesWithDayLight(currentPartLimit, 15);
		}

		return partitionsLimits;
	}

	/**
	 * Calculates and returns partitions creation DDL for single Timestamp
	 * @param partitionLimit
	 * @return StringBuffer with partition creation DDL
	 */
	protected StringBuffer oracleSinglePartitionCreationDdl(StringBuffer ddl, Timestamp partitionLimit) {
		// A comma is added before every partition except the first, so the buffer must be empty on
		// the first call.
		if (!ddl.toString().equals(""))
			ddl.append(", ");

		ddl.append("\nPARTITION " + OracleDateUtil.getStsPartitionNameByTimestamp(partitionLimit)
					+ " VALUES LESS THAN(" + OracleDateUtil.getOracleToDate(partitionLimit) + ")"
					+ " PCTFREE 0");

		return ddl;
	}

	/**
	 * Always empty: this class never adds a primary key.
	 */
	public String addPrimaryKey(String dbms, String version, String tableNameToCreate) {
	    return  "";
	}

	/**
	 * @see com.sydalia.shared.ddml.tables.Table#getTableTypeElementName()
	 */
	protected String getTableTypeElementName() {
	    return "sts-fg-name";
	}

	/**
	 * Test main method to test Partition limits creation
	 */
	public static void main(String args[]) {
		ArrayList<Timestamp> partitionLimits = createInitialPartitionLimits();
		for (Iterator<Timestamp> iter = partitionLimits.iterator(); iter.hasNext();) {
			Timestamp element = iter.next();
			System.out.println(element.toString());
		}
	}
}
