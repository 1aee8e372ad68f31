package com.sydalia.shared.ddml.tables;

import com.sydalia.shared.dbms.utils.BooleanUtil;
import com.sydalia.shared.ddml.DatabaseEntity;
import com.sydalia.shared.ddml.DdmlFileReader;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.ddml.DdmlLogger;
import com.sydalia.shared.ddml.columns.Column;
import com.sydalia.shared.ddml.columns.ColumnsFactory;
import com.sydalia.shared.ddml.columns.StatisticableColumn;
import com.sydalia.shared.ddml.columns.TimestampStatisticsColumn;
import com.sydalia.shared.ddml.indexes.Index;
import com.sydalia.shared.ddml.indexes.IndicesFactory;
import com.sydalia.shared.ddml.views.StatisticsView;
import com.sydalia.shared.ddml.views.View;
import com.sydalia.shared.partition.PartitionUtilitySQLServer;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.StringUtil;
import com.sydalia.shared.util.xml.XmlUtility;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.jdom.Element;

/**
 * Class StatisticsTable represents the definition of a statistics table.
*/
public class StatisticsTable extends Table {
	
	public final static Timestamp startTimeS=Timestamp.valueOf("1970-01-01 00:00:00.0");
    public final static Timestamp endTimeS=Timestamp.valueOf("1970-12-31 23:59:59.0");

	/**
	     * summary level for weekly
	 */
    public static final String WEEK = "W";
	
	/**
	     * summary level for monthly
	 */
    public static final String MONTH = "M";
	
	/**
	     * summary level for hourly
	 */
    public final static String HOUR = "H";
	
	/**
	     * summary level for daily
	 */
    public final static String DAY = "D";

    public final static String ENVIRONMENT_ID = "_ENV_ID";

    public final static int PARTITION_RANGE_FOR_T_BY_DAYS = 1;
    public final static int PARTITION_RANGE_FOR_D_BY_DAYS = 7;
    public final static int PARTITION_RANGE_FOR_M_BY_MONTHS = 1;

	/** the XML tag name of the baseline table */
	public final static String BASELINE = "baseline";
	
	/** Separator preceding the level suffix of a table name */
	public final static String PRE_SUFFIX = "_";
	
	/** 
	     * The possible literals to designate the various summary levels.
	     */
	public static String[] SUMMARY_LITERALS = {"S", "T5", "T", "H", "G", "D", "W", "M"};

	/** the XML tag name of time slice summary level */
    private static final String SUMMARY_TIMESLICE = "summary-timeslice";
	
	/** the XML tag name of hour summary level */
    private static final String SUMMARY_HOUR = "summary-hour";
	
	/** the XML tag name of day summary level */
    private static final String SUMMARY_DAY = "summary-day";
	
	/** the XML tag name of week summary level */
    private static final String SUMMARY_WEEK = "summary-week";
	
	/** the XML tag name of month summary level */
    private static final String SUMMARY_MONTH = "summary-month";
	
	/** 
	     * The XML tags to designate the various summary levels.
	     */
    public static String[] SUMMARY_TAGS = { null,
								 null,
								 SUMMARY_TIMESLICE,
								 SUMMARY_HOUR,
								 null,
								 SUMMARY_DAY,
								 SUMMARY_WEEK,
								 SUMMARY_MONTH };

	/** the XML tag name of hook procedure for summarization/purge event */
    private static final String SUMMARY_HOOK = "summary-hook";
	
	/** the XML tag name of external flag for purge event */
    private static final String EXTERNAL_PURGE = "external-purge";
	
	/** 
	     * The possible literals to designate the various summary levels in foresight.
	     */
    private static String[] SUMMARY_LITERALS_FORESIGHT = {"T",
						                                 "H",
						                                 "G",
						                                 "D",
						                                 "W",
						                                 "M",
									     "Q"};

	/** 
	     * The possible names of the various summary levels.
	     */
    private static final String[] SUMMARY_LEVELS_NAMES = {"Short Time Slice",
									"",
									"Time Slice",
									"Hour",
									"4 Hours",
									"Day",
									"Week",
									"Month"};

	/** 
	     * The values to be used in enums to designate the various summary levels.
	     */
    private static final int[] SUMMERY_LEVEL_ENUMS = {1, 5, 10, 20, 30, 40, 50, 60};

	/** 
	     * The values to be used in enums to designate the various summary levels in foresight.
	     */
	public static int[] SUMMERY_LEVEL_ENUMS_FORESIGHT = {10,
							     20,
							     30,
							     40,
							     50,
							     60,
								       70};

	/** 
	     * The literals to designate the partition for each summary levels.
	     */
    private static final String[] PARTITIONS_FOR_SUMMARY = {"T", "D", "D", "W", "W", "M", "M", "M"};

    private final static String INSTANCE_ID = "_PWII_INSTANCE_ID";
	

	/** 
	     * A two-dimensional array containing mandatory information about the columns that must be part of each
	     * statistics table: name suffix, data type, type, data length and nullability.
	     */
	private static final String[][] MANDAROY_COLUMNS =
	{
		{"PWHG_ID", "INTEGER", "IDENTIFIER", String.valueOf(4), "FALSE"},
	{"PWII_INSTANCE_ID", "INTEGER", "IDENTIFIER", "9", "FALSE"},
	{"TIMESTAMP", "TIMESTAMP", "DATE", null, "FALSE"},
	{"RECIEVED_TIMESTAMP", "TIMESTAMP", "DATE", null, "FALSE"}
	};
	
	private static final String[] controlTables = {"PS_PWTR_TABLE_RANGE", 
		                                       "PS_PWPR_PARTITION_RANGE",
		                                       "PS_PWSC_SUMMARY_CONTROLLER"};
	
	/** NCI index name part */
	private static final String  NCI = "_NCI_";
	
    protected boolean m_ignoreOnLoad;

    protected String partitionName;

	/** Time slice summary tables by name, used to link a summary table to its source table */
	private static HashMap<String, StatisticsTable> m_sourceTablesHash = null;

	/** The baseline table (if there is one) */
	private BaselineTable m_baselineTable;

	/** The external purge targets */
	private ArrayList<String> m_externalPurge;

	/** Array of summary level tables */
	private StatisticsTable[] m_summaryLevelTables;

	/** Set of source tables whose temporary table was already generated */
	private static HashSet<String> m_sourceTables = new HashSet<String>();

	/** The summary view (if there is one) */
	private View m_summaryView;
	
	/** The procedure to be executed before summarization/purge */
	private String m_summaryHook =  null;

	private Element m_xml;

	/**
	 * Create a StatisticsTable.
	 * @param inputTable <table-definition> tag for this table
	 */
	public StatisticsTable(Element inputTable)
	{
		super(inputTable);
		m_xml = inputTable;
	}

	public static void refreshSourceTables()
	{
		m_sourceTables.clear();
	}
	
    /**
	 * Get the attribute names that are valid in the <table-definition> tag of a statistics table.
	 */ 
    @Override
    protected List<String> getValidAttributesNames()
	{
		List<String> addValidAttribute = super.getValidAttributesNames();
		addValidAttribute.add("filterable");
		addValidAttribute.add(SUMMARY_HOOK);
		addValidAttribute.add(EXTERNAL_PURGE);
		return addValidAttribute;
	}
	
    /**
	 * Validate <table-definition> tag.
	 * @param table <table-definition> tag for this table 
	 */
    @Override
    protected void validate(Element table)
	{
		super.validate(table);
		
		// Validate the full-text-select attribute
      if (table.getAttribute("full-text-select") != null)
      {
         DdmlLogger.println("Error: Invalid attribute name \"full-text-select\" found in <table-definition> tag of statistics table");
         valid = false;
      } 
		
      
		// Validate the ignore-on-load attribute
		setIgnoreOnLoad(table.getAttributeValue("ignore-on-load"));

		setSummaryHook(table.getAttributeValue(SUMMARY_HOOK));
		
      setExternalPurge(table.getAttributeValue(EXTERNAL_PURGE));
		
		// Validate the columns
		checkColumnsValidity(MANDAROY_COLUMNS);

		// On SQL Server a non-unique clustered index is added on timestamp. The instance column is
		// preferred as the leading key, then the environment column. The index is added only if
		// the table is not already clustered under that name.
		if (DdmlFileReader.dbms.equals("mssql"))
		{
			Element uniqueIndex = new Element("index-definition");
			String indexName = "IW_" + getShortcut() + "_CLUS_" + getSuffix();
				uniqueIndex.setAttribute("name", indexName);
				uniqueIndex.setAttribute("unique", "FALSE");
				uniqueIndex.setAttribute("primary", "FALSE");
				uniqueIndex.setAttribute("clustered", "TRUE");
				uniqueIndex.setAttribute("sts-only-index", "FALSE");

				//check if need to add env
				boolean isEnvColumnExists = false;
				boolean isInstanceColumnExists = false;
                for(int i=0;i< m_columns.size();i++)
				{
					Column c = m_columns.get(i);
					if (c.getName().equals(getInstanceColumnName())) {
						isInstanceColumnExists = true;
					}
					if (c.getName().equals(getEnvColumnName())) {
						isEnvColumnExists = true;
					}
				}
				if (isInstanceColumnExists) 
				{
					uniqueIndex.setAttribute("columns-order", getInstanceColumnName() + " " + "ASC" + 
							" " + getShortcut() + "_TIMESTAMP" + " " + "ASC");
				} 
				else if (isEnvColumnExists) {
					uniqueIndex.setAttribute("columns-order", getEnvColumnName() + " " + "ASC" + 
												" " + getShortcut() + "_TIMESTAMP" + " " + "ASC");
				}
				else
				{
					uniqueIndex.setAttribute("columns-order", getShortcut() + "_TIMESTAMP" + " " + "ASC");
				}
				Index ind = IndicesFactory.createIndex(uniqueIndex , this);
	            // This check keeps the clustered index from being added twice for the same table.
	            if(!isClusteredTable(indexName , "mssql"))
				 m_indices.add(ind);
		}
	}


	
	public String getEnvColumnName()
	{
		return getShortcut()+ENVIRONMENT_ID;
	}


	/**
	 * Set the external purge attribute.
	 */
	protected void setExternalPurge(String source)
	{
		if (source != null) 
		{
			m_externalPurge = new ArrayList<String>();
			// "all" (any case) is stored as the single entry; anything else is split on commas.
			if (source.equalsIgnoreCase("all"))
			{
				m_externalPurge.add(source);
			}
			else
			{
				StringTokenizer tokens= new StringTokenizer(source, ",");
							
				while (tokens.hasMoreTokens()) 
				{

					String token = tokens.nextToken();
					m_externalPurge.add(token);
				}
			}
		}
	}


	/**
	 * Set the summary hook attribute.
	 */
	protected void setSummaryHook(String source)
	{
		if (source != null) 
		{
			m_summaryHook = source;
		}
	}


	/**
	 * get the summary hook procedure.
	 */
	public String getSummaryHook()
	{
		return m_summaryHook;
	}

	/**
	 * get external-purge sttribute.
	 */
	public ArrayList<String> getExternalPurge()
	{
		return m_externalPurge;
	}

	/**
	 * Initialize the summary level tables.
	 */
	protected void initializeSummaryLevels()
	{
		m_summaryLevelTables = new StatisticsTable[SUMMARY_LITERALS.length];
		for (int i = 0; i < m_summaryLevelTables.length; i++)
		{
			m_summaryLevelTables[i] = null;
		}
		
		m_baselineTable = null;
		m_summaryView = null;
	}
	
	public int getSummaryLevel()
	{
		return getLevelEnum(getName().substring(getName().length() - 1));
	}

	/**
	 * Validation the columns defined per table type
	 */
	protected void checkColumnsValidity(String[][] columnsData)
	{
		for(int i = 0; i < columnsData.length; i++)

		{
			Column currentColumn = getColumn(getShortcut()+ 
				"_" + columnsData[i][0]);
			if(currentColumn == null)
			{
				// The instance column is mandatory only for statistics tables
				if (INSTANCE_ID.equals("_" + columnsData[i][0]))
				{
					if (getTableType().equals("STATISTICS")) {
						DdmlLogger.println("Error: The " + getTableType() + " Table \"" +
							getName() + "\" must include the \"" + 
							getShortcut() + "_" + 
							columnsData[i][0] + "\" column.");
						valid = false;
					}
				}
				else
				{
					DdmlLogger.println("Error: The " + getTableType() + " Table \"" +
						getName() + "\" must include the \"" + 
						getShortcut() + "_" + 
						columnsData[i][0] + "\" column.");
					valid = false;
				}
			}
			else
			{
				// Check data type
				if(!currentColumn.getDataType().equals(columnsData[i][1]))
				{
					DdmlLogger.println("Error: The column \"" + currentColumn.getName() +
						"\" in " + getTableType() + " Table \"" + getName() +
						"\" must be of data type \"" + columnsData[i][1] + "\".");
					valid = false;
				}


				// Check data length
				if(currentColumn.requiresDataLength() && 
					currentColumn.getDataLength().intValue() != 
					Integer.parseInt(columnsData[i][3]))
				{
					DdmlLogger.println("Error: The data length of column \"" + currentColumn.getName() +
						"\" in " + getTableType() + " Table \"" + getName() +
						"\" should be \"" + columnsData[i][3] + "\".");
					valid = false;
				}


				// Check nullability
				if(currentColumn.isNullable() != BooleanUtil.convertBooleanStringToBoolean(columnsData[i][4]))
				{
					DdmlLogger.println("Error: The column \"" + currentColumn.getName() +
						"\" must " +  (currentColumn.isNullable() ? "not" : "") + " accept nulls.");
					valid = false;
				}


				// Check the column kind
				if(!(currentColumn instanceof StatisticableColumn))
				{
					DdmlLogger.println("Internal Error: Column \"" + currentColumn.getName() +
						"\" is not a " + getTableType() + " Table column.");
					valid = false;
				}
				else
				{
					// Check the type
					StatisticableColumn currentStatColumn = (StatisticableColumn) currentColumn;
					if(currentStatColumn.getType()!=null && !currentStatColumn.getType().equals(columnsData[i][2]))
					{
						DdmlLogger.println("Error: The column \"" + currentColumn.getName() +
							"\" in " + getTableType() + " Table \"" + getName() +
							"\" must be of type \"" + columnsData[i][2] + "\".");
						valid = false;
					}
				}


			}
		}
	}

    /**
	 * Set the table name and initialize the summary levels.
	 * @param inputName
	 */
	@Override
	protected void setName(String inputName)
	{
		setName(inputName, true);
	}

	/**
	 * Set the table name, initializing the summary levels if requested and the name is valid.
	 * @param inputName
	 */
	protected void setName(String inputName, boolean initSLT)
	{
		// Names must look like PW_XXXX_NAME_L, where L is one of S, H, T, D, W or M.
		tableNameRegExpS = "^(PW)_([A-Z|0-9]{4})_([A-Z|0-9|_]{2,20})_[S|H|T|D|W|M]$";
		super.setName(inputName);

		// Summary slots are created only for a valid name. Otherwise m_summaryLevelTables stays
		// null and setSummaryLevelTable returns -1.
		if (valid && initSLT)
		{
			initializeSummaryLevels();
		}
	}


	/**
	 * Set the m_baselineTab value
	 */
	protected void setBaselineTable(BaselineTable inputTable)
	{
		m_baselineTable = inputTable;
	}


	/**

	 * Set the m_ignoreOnLoad value
	 */
	protected void setIgnoreOnLoad(String inputIgnoreOnLoad)
	{
		// A table with a source is always ignored on load, whatever the attribute says.
		if (m_source != null)
		{
			m_ignoreOnLoad = true;
			return;
		}


		// Process the attribute
		if(inputIgnoreOnLoad != null)
		{
			try
			{
				m_ignoreOnLoad = BooleanUtil.convertBooleanStringToBoolean(inputIgnoreOnLoad);
			}
			catch(IllegalArgumentException e)
			{
				m_ignoreOnLoad = false;
			}
			
		}
		else
		{
			m_ignoreOnLoad = false;
		}
	}


	/**
	 * Set the source table name. overwrite source method in the super, easy to handle ignoreOnLoad attribute
	 */
	@Override
	protected void setSource(String inputSource)
	{
		super.setSource(inputSource);

		if (m_source != null)
		{
			setIgnoreOnLoad("true");
		}
	}

	/**
	 * Get instance column name.
	 */	
	public String getInstanceColumnName()
	{
		return getShortcut() + INSTANCE_ID;
	}

	
	/**
	 * Handle one child for the statistics table.
	 * @param inputChild The current child
	 * @param table BaseTable element
	 */
	@Override
	protected boolean handleChild(Element inputChild, Element table)
	{
		// First try the base class.
		if (super.handleChild(inputChild, table)) return true;
		// Children are processed only while the table is still valid.
		if (!valid) return false;
		
		// Check for baseline table
		if(inputChild.getName().equalsIgnoreCase(BASELINE) &&
			!(this instanceof SummaryTable)&&
			checkBaselineTableName(inputChild.getAttributeValue("name"), inputChild.getName()))
		{
			// Construct a new baseline table xml doc 
			Element baselineElement = (Element) table.clone();
			baselineElement.setAttribute("name", inputChild.getAttributeValue("name"));

			// Create the new baseline table
			BaselineTable baselineTable = new BaselineTable(baselineElement, table.getAttributeValue("name"));

			// add the new baseline table
			setBaselineTable(baselineTable);
			return true;
		}

		// Check for summary tables
		else if( inputChild.getName().equalsIgnoreCase(SUMMARY_TIMESLICE) ||
				 inputChild.getName().equalsIgnoreCase(SUMMARY_HOUR) ||
				 inputChild.getName().equalsIgnoreCase(SUMMARY_DAY) ||
				 inputChild.getName().equalsIgnoreCase(SUMMARY_WEEK) ||
				 inputChild.getName().equalsIgnoreCase(SUMMARY_MONTH))
		{
			return addSummaryTable(table, inputChild);
		}

		return false;
	}

	private boolean addSummaryTable(Element table, Element inputChild)
	{
		// Check the name
		if(!checkSummaryTableName(inputChild.getAttributeValue("name"), inputChild.getName()))
		{
			return false;
		}

		// Construct a new summary table xml doc
		Element summaryElement = (Element) table.clone();
		String summaryName = StringUtil.replaceSuffix(inputChild.getAttributeValue("name"),
			getLevelLiteral(inputChild.getAttributeValue("name")));

		summaryElement.setAttribute("name", summaryName);
		
		// set the source attribute of the summary table
		String baseSource = summaryElement.getAttributeValue("source");
		String summarySource =  "";
		if(baseSource != null)
		{

			StringTokenizer st = new StringTokenizer(baseSource, ",");
			while (st.hasMoreTokens()) {
				String currTable = st.nextToken();
				if(!summarySource.equals("")) {
					summarySource += ",";
				}

				// Check if it is a summary source. If it is, then its name must be changed
				String summarySuffix = currTable.substring(currTable.length() - 2);
				if(summarySuffix.equals("_S") ||
				   summarySuffix.equals("_T") ||
				   summarySuffix.equals("_H") ||
				   summarySuffix.equals("_G") ||
				   summarySuffix.equals("_D") ||
				   summarySuffix.equals("_W") ||
				   summarySuffix.equals("_M"))
				{
					summarySource += StringUtil.replaceSuffix(currTable,
						getLevelLiteral(summaryName));
				}
				else  // No summarization, use the original name (could be STS table). 
				{
					summarySource += currTable;
				}
				
			}

			summaryElement.setAttribute("source", summarySource);
		}


		// Cut the children of the summary tables (so they will not look recursively)
		summaryElement.removeChild(SUMMARY_TIMESLICE);
		summaryElement.removeChild(SUMMARY_HOUR);
		summaryElement.removeChild(SUMMARY_DAY);
		summaryElement.removeChild(SUMMARY_WEEK);
		summaryElement.removeChild(SUMMARY_MONTH);

		// Create the new summary table
		SummaryTable summaryTable = new SummaryTable(summaryElement, m_name);
		summaryTable.setTableType(getTableType());
		summaryTable.setParentTable(this);

		// Add the new summary table
		setSummaryLevelTable(summaryTable);
		
		// set summary parameters
		setSummaryTableParameters(summaryTable, inputChild);

		// The time-slice map is static and shared across all tables. It lets a later _T summary
		// link to an earlier _T table whose name equals its source string.
		if(summaryName.endsWith("_T")  && m_sourceTablesHash == null)
		{
			m_sourceTablesHash = new HashMap<String, StatisticsTable>();
		}

		// check if need to set a source table
		if(!summarySource.isEmpty() && summaryName.endsWith("_T"))
		{
			// The lookup key is the whole comma-joined source string, so only a single-source
			// table can match an entry.
			StatisticsTable sTable = m_sourceTablesHash.get(summarySource);
			if (sTable != null)
			{
				summaryTable.setSourceTable(sTable);
			}
		}
		
		// save it to set next tables later if necessary
		if(summaryName.endsWith("_T"))
		{
			m_sourceTablesHash.put(summaryName, summaryTable);
		}

		return true;
	}


	/**
	 * Set one of the m_summaryLevelTables.
	 */
	protected int setSummaryLevelTable(SummaryTable inputTable)
	{
		// Translate the table name to summary literal
		String levelLiteral = getLevelLiteral(inputTable.getName());

		// Put the new table on the right place in the array
		if(m_summaryLevelTables != null)
		{
			for(int i = 0; i < SUMMARY_LITERALS.length; i++)
			{
				if(SUMMARY_LITERALS[i].equalsIgnoreCase(levelLiteral))
				{
					// Check for duplicate summary tables
					if(m_summaryLevelTables[i] != null)
					{
						DdmlLogger.println("Error: Duplicate summary table \"" +
							inputTable.getName() + "\".");
						valid = false;
					}
					else
					{
						m_summaryLevelTables[i] = inputTable;
					}

					// The slot index is returned even when the table was rejected as a duplicate.
					return i;
				}
			}
		}

		return -1;
	}
	


	/**
	 * Set the summary table parameters
	 */
	protected void setSummaryTableParameters(SummaryTable summaryTable, Element summaryElement)
	{
		summaryTable.setPctfree(summaryElement.getAttributeValue("pctfree"));
		summaryTable.setPctused(summaryElement.getAttributeValue("pctused"));
		summaryTable.setInitrans(summaryElement.getAttributeValue("initrans"));
		summaryTable.setMaxtrans(summaryElement.getAttributeValue("maxtrans"));
		summaryTable.setOracleStorageClause(summaryElement.getAttributeValue("oracle-storage-clause"));
	}


	/**
	 * Take the table name and return the level literal part of it.
	 * @param tableName
	 * @return Level literal part of tableName (its last character).
	 */
	public static String getLevelLiteral(String tableName)
	{
		if (tableName != null) {
			return tableName.substring(tableName.length() - 1);
		}
		return null;
	}


	/**
	 * Cheack the name of a summary table:
	 * - Its corresponding tag (inputTag) must be found
	 * - The current name (summaryTableName) must end with corresponding suffix
	 * - The prefixes must equal
	 */
	protected boolean checkSummaryTableName(String summaryTableName, String inputTag)
	{
		if(summaryTableName == null)
		{
			DdmlLogger.println("Error: Missing name attribute in <" + inputTag + "> tag.");
			valid = false;
			return false;
		}

		// Find the corresponding suffix and check prefixes
		for(int i = 0; i < SUMMARY_TAGS.length; i++)
		{
			if(SUMMARY_TAGS[i] != null && SUMMARY_TAGS[i].equalsIgnoreCase(inputTag))
			{
				// The expected name is the base name with its last literal-length characters
				// swapped for the level literal. For example, base PW_ABCD_FOO_S with tag
				// summary-hour (literal "H") expects PW_ABCD_FOO_H.
				if(summaryTableName.equals(m_name.substring(0, m_name.length() - SUMMARY_LITERALS[i].length()) + SUMMARY_LITERALS[i]))
				{
					return true;
				}
				else
				{
					DdmlLogger.println("Error: Summary table name: " + summaryTableName + " does not match base table name.");
					valid = false;
					return false;
				}
			}
		}

		DdmlLogger.println("Internal Error: Unknown summary tag: \"" + inputTag + "\".");
		valid = false;
		return false;
	}


	/**
	 * Cheack the name of a baseline table:
	 * - The current name (baselineTableName) must end with "B"
	 * - The prefixes must equal
	 */
	protected boolean checkBaselineTableName(String baselineTableName, String inputTag)
	{
		if(baselineTableName == null)
		{
			DdmlLogger.println("Error: Missing name attribute in <" + inputTag + "> tag.");
			valid = false;
			return false;
		}

		// Check prefixes and suffix
		if(baselineTableName.equals(m_name.substring(0, m_name.length() - 1) + "B"))
		{
			return true;
		}
		else
		{
			DdmlLogger.println("Error: Baseline table name: " + baselineTableName + " does not match base table name.");
			valid = false;
			return false;
		}
	}

	
	/**
	 * Get the DDL definition of the table partition definition.
	 * @return String containing the Partition definition.
	 */
    @Override
    public String getPartitioning(String dbms,String version, boolean usePartition)
	{
		if (dbms.equalsIgnoreCase("oracle"))
		{
			if (DdmlFileReader.partitionEnabled)
			{
				// Environment tables get a single dummy range partition. Other tables are also
				// sub-partitioned by the instance column.
				if (getTableType().equals("ENVIRONMENT"))
					return " PARTITION BY RANGE(" + getShortcut() + "_TIMESTAMP" + ")" +
		     " (PARTITION PW_DUMMY VALUES LESS THAN " +
		     "(TO_DATE('01-01-1970', 'DD-MM-YYYY'))" + ")";
				else
				return " PARTITION BY RANGE(" + getShortcut() + "_TIMESTAMP" + ") " +
		     "SUBPARTITION BY LIST(" + getShortcut() + INSTANCE_ID + ") " + 
		     "(PARTITION PW_DUMMY VALUES LESS THAN " +
		     "(TO_DATE('01-01-1970', 'DD-MM-YYYY')) " +
		         "(SUBPARTITION PW_DUMMY_SUB VALUES (null)))";
			}
			else
			{
				return "";
			}
		}
		
		if (PartitionUtilitySQLServer.isCompositePartition(version, dbms, usePartition))
		{
			return getSqlPartitionStatement();			
		}
		else
		{
			return "";	
		}
	}//end of method getPartitioning
	
	
	/**
	 * Get the DDL definition of this table.
	 * @param dbms DBMS code.
	 * @param version
	 * @param usePartition
	 * @param delimiter String containing the Database specific statement delimiter.
	 * @param indentation String containing the indentation string.
	 * @param inScript Boolean value indicating if this DDL is part of the product creation script.
	 * @param tableName
	 * @param externalTable Boolean value indicating whether this table is an external table.
	 * @return String containing the DDL definition.
	 */
	@Override
	public String getDDL(String dbms, String version, boolean usePartition, String delimiter, String indentation,
			boolean inScript, String tableName, boolean externalTable, String installationType)
	{
		if (!isUpgradeRequired(dbms, installationType, version))
			return "";
		StringBuilder sqlText = new StringBuilder();
		
		createPartitionFunctionAndSchema(dbms, version, usePartition, delimiter,
				indentation, inScript, sqlText);
		
		
		sqlText.append(getTableCreationClause(dbms, version, usePartition, delimiter, indentation, inScript, tableName, externalTable, installationType));

		// Add the baseline table definition
		if(m_baselineTable != null && !externalTable && !(this instanceof SummaryTable))
		{
			sqlText.append(delimiter);
			sqlText.append(m_baselineTable.getDDL(dbms, version, usePartition,
							      delimiter,
							      indentation,
							      inScript,
							      null,
							      false,
								  installationType));
		}

		// Add the summary tables definition
		if (!externalTable)
		{
			if ((installationType == null || !installationType.equals("PRE_UPGRADE")) && m_summaryLevelTables != null)
			{
				// Index 0 (the "S" level) is skipped. When this table is itself the short time
				// slice, that slot holds no separate table.
				for(int i = 1; i < m_summaryLevelTables.length; i++)
				{
					if(m_summaryLevelTables[i] != null)
					{
						sqlText.append(delimiter);
						sqlText.append(m_summaryLevelTables[i].getDDL(dbms, version, usePartition,
											      delimiter,
											      indentation,
											      inScript,
											      tableName,
											      false,
												  installationType));
					}
				}
			}
			
			
			
			// Add the summary view definition for hourly tables
			if(m_summaryView != null)
			{
				// The view is appended after every summary table, so its DDL follows the tables it
				// may select from.
				sqlText.append(delimiter);
				sqlText.append(m_summaryView.getDBMSSpecificDDL(dbms, version, usePartition, delimiter, indentation, inScript, installationType));
			}
		}

		return sqlText.toString();
	}

    private void createPartitionFunctionAndSchema(String dbms, String version,
	    boolean usePartition, String delimiter, String indentation,
	    boolean inScript, StringBuilder sqlText)
    {
	if ((dbms.equalsIgnoreCase("mssql"))
                && (PartitionUtilitySQLServer.isCompositePartition(version, dbms, usePartition)))
	   {
		sqlText.append(PartitionUtilitySQLServer.getPFCreateByDateStmt(dbms, version, getName(), 
			delimiter, indentation, inScript));
		sqlText.append(PartitionUtilitySQLServer.getPSCreateByDateStmt(dbms, version, getName(), 
			delimiter, indentation, inScript));
	   }
    }
	
	/**
	 * Get the DDL definition of this table without the table's attached views, indices, const, etc.
	 * @param dbms DBMS code.
	 * @param delimiter String containing the Database specific statement delimiter.
	 * @param indentation String containing the indentation string.
	 * @param inScript Boolean value indicating if this DDL is part of the product creation script.
	 * @param tableName name of the (temporary) table
	 * @param externalTable
	 * @return String containing the DDL definition.
	 */
	public String getTableCreationClause(String dbms,
						String version,
						boolean usePartition,
						String delimiter,
						String indentation,
						boolean inScript,
						String tableName,
						boolean externalTable,
						String installationType)
	{
		if (!isUpgradeRequired(dbms, installationType, version))
			return "";
		StringBuilder sqlText = new StringBuilder();
		
		sqlText.append(super.getDDL(dbms, version, usePartition, delimiter, indentation, inScript, tableName, externalTable, installationType));
	
		
		// Recreate the staging table
		recreateStagingTable(dbms, version, usePartition, delimiter, indentation, inScript,
		            installationType, externalTable, sqlText);



		if (dbms != null && dbms.equalsIgnoreCase("oracle") && m_sourceTable != null) 
		{
			try 
			{
				// fall back to the current name when there is no previous name
				String sourceTabName = m_sourceTable.getPrevName();
				if (sourceTabName == null) sourceTabName = m_sourceTable.getName();
				// The static set keeps one temporary-table request per source table across all
				// tables. refreshSourceTables must clear it before a new generation run.
				if (!m_sourceTables.contains(sourceTabName))
				{
					sqlText.append(m_sourceTable.generateTemporaryTableRequest(dbms,
									version));
					// This ends the statement after the temporary table request.
					DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);
					m_sourceTables.add(sourceTabName);
				}
			}
			catch (PssInternalException exp) 
			{
			}
		}
		
		return sqlText.toString();
	}

    public String getDBMSSpecificDDLTableOnly(String dbms,
	    String version,
	    boolean usePartition,
	    String delimiter,
	    String indentation,
	    boolean inScript,
	    Timestamp startDate,
	    Timestamp endDate, 
	    String partitionLevel,
	    String tableName,
	    boolean externalTable,
	    boolean getSubstitute,
	    String installationType)
    throws PssInternalException
    {
	if (!isUpgradeRequired(dbms, installationType, version))
		return "";
	StringBuilder sqlText = new StringBuilder();

	if(dbms.equals("mssql"))
	{
	       partitionName = tableName;
	       
	       setTimestampColumnConstraint(startDate, endDate);
	       sqlText.append(super.getDDL(dbms, version, usePartition,
		       delimiter, indentation, inScript, 
		       tableName, externalTable, installationType));

	       //rename the the table reference in the creation ddl
	       if (tableName==null)
	       {
		       // Offset 13 assumes the generated DDL begins with a 13-character prefix before the
		       // table name. Only the first occurrence of the name is replaced with the partition
		       // name, and only when no explicit table name was passed.
		       sqlText.replace(13, 13+getName().length(),getPartitionName());
		       sqlText.append(delimiter);
	       }
           
		}
		else
		{
			sqlText.append(super.getDDL(dbms, version, usePartition,
	                    	    delimiter,
	                    	    indentation,
	                    	    inScript,
	                    	    tableName,
	                    	    externalTable,
								installationType));
		}
		if (getSubstitute)
		return DdmlFilesReader.getSubstituted(sqlText.toString());
    return sqlText.toString();
    }

    protected void getDBMSSpecificPartitionedViewCreationText(StringBuilder sqlText,
	    String dbms,
	    String version, 
	    String delimiter,
	    boolean inScript)
    {//rename the the table reference in the creation ddl
	    // Every occurrence of the table name in the DDL is renamed to the partition name. The
	    // search resumes after each replacement, so a partition name that contains the table name
	    // is not matched again.
	    for (int start = sqlText.indexOf(m_name),end;start > -1; start = sqlText.indexOf(m_name,end))
	    {
		    end = start + m_name.length();
	    	    sqlText.replace(start,end,getPartitionName());
	    }

	    sqlText.append(delimiter);
	    sqlText.append(getDBMSSpecificPartitionedView(dbms, version));
	    DatabaseEntity.addStatementEnd(sqlText, dbms, inScript,
		    delimiter);
        sqlText.append(updatePartitionRange(dbms, version));
        DatabaseEntity.addStatementEnd(sqlText, dbms, inScript,
    	    delimiter);

    }
    
    private String updatePartitionRange(String dbms, String version)
    {
	    if (dbms.equals("oracle"))
		    return "";
	    
	    // Each partition is registered with the fixed 1970 start and end bounds, an id of 0 and
	    // summary level 10.
	    return "INSERT INTO PS_PWPR_PARTITION_RANGE " +
	    "(PWPR_TABLE_NAME," +
	    "PWPR_PARTITION_NAME, " +
	    "PWPR_START_TIMESTAMP, " +
	    "PWPR_END_TIMESTAMP, " +
	    "PWPR_PWII_ID," +
	    "PWPR_SUMMARY_LEVEL, " +
	    "PWPR_SUBPARTITION_NAME) " +
	    "VALUES " +
	    "('" + getName() + "','" + getPartitionName() +
	    "',convert(datetime,'"+startTimeS+"',120)," +
	    "convert(datetime,'"+endTimeS+"',120),0,10,NULL)" ;
    }
	
    private void setTimestampColumnConstraint(Timestamp startTime, Timestamp endTime)
    {
    	TimestampStatisticsColumn col = (TimestampStatisticsColumn) getColumn(m_shortcut + "_TIMESTAMP");
    	col.setMssqlConstraintStartTime(startTime);
    	col.setMssqlConstraintEndTime(endTime);
    }
    
	/**
	 * Get the DDL for dropping this table during upgrade, 
	 * including its staging, baseline and summary tables and its control table entries.
	 * @param dbms DBMS code.
	 * @param delimiter String containing the Database specific statement delimiter.
	 * @param indentation String containing the indentation string.
	 * @param inScript Boolean value indicating if this DDL is part of the product creation script.
	 * @return String containing the DDL definiton.
	 */
	@Override
	public String getDropDDLUpgrade(String dbms, String version, String delimiter,
			String indentation, boolean inScript, String installationType)
	{
		if (!isUpgradeRequired(dbms, installationType, version))
			return "";
		
		// Drop the staging table for mssql
		StringBuilder sqlText = new StringBuilder();
		
		// The staging table on SQL Server and the temporary table on Oracle are dropped before the
		// main table.
		if (dbms.equals("mssql"))
		{
			addDropTableText(sqlText, dbms, m_name + "_STAGING", inScript, version, delimiter);
		}
		else if (dbms.equalsIgnoreCase("oracle"))
		{
			addDropTableText(sqlText, dbms, getTmpTableName(dbms), inScript, version, delimiter);
		}

		addDropTableText(sqlText, dbms, m_name, inScript, version, delimiter);
		sqlText.append(checkForConstraintsFromOtherTables(m_name, dbms));
	    DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);
		
		if(m_baselineTable != null && !(this instanceof SummaryTable))
		{
			sqlText.append(delimiter);
			sqlText.append(m_baselineTable.getDropDDL(dbms, version, delimiter, indentation, inScript, installationType));
		}

		// Drop the summary view for hourly tables
		if(m_summaryView != null)
		{
			sqlText.append(m_summaryView.getDBMSSpecificDropDDL(dbms, version, delimiter, indentation, inScript, installationType));
		}


	//   delete from PS_PWSC_SUMMARY_CONTROLLER pwsc  where pwsc.pwsc_table_name like "tablename%"
	StringBuilder deleteTablesText = new StringBuilder();
	// Control-table rows are matched by name prefix with LIKE, so rows of this table's summary
	// levels (same prefix) are deleted too. The key column is characters 3..7 of the control table
	// name, for example PWTR from PS_PWTR_TABLE_RANGE.
	for(int tableIndex = 0; tableIndex < controlTables.length; tableIndex++)
		{   
		    if (dbms.equals("oracle"))
		    {
			deleteTablesText.append(" DELETE FROM  ").append(controlTables[tableIndex]).append(
				"  WHERE ").append(controlTables[tableIndex].substring(3,7)).
				append("_TABLE_NAME ").append("  like  '").append(
				m_name).append("%' ").append(delimiter);
			DatabaseEntity.addStatementEnd(deleteTablesText, dbms, inScript,
				    delimiter);
		    }
			else if (dbms.equals("mssql") && !controlTables[tableIndex].equals("PS_PWPR_PARTITION_RANGE"))
			{
	    		    deleteTablesText.append(" IF OBJECT_ID('" + controlTables[tableIndex]+ "') IS NOT NULL " +
				    "DELETE FROM  ").append(controlTables[tableIndex]).append("  WHERE ").append(
				    controlTables[tableIndex].substring(3,7)).append("_TABLE_NAME ").append("  like  '").append(
					m_name).append("%' ").append(delimiter);
	    			DatabaseEntity.addStatementEnd(deleteTablesText, dbms, inScript,
	    					    delimiter);
			}
		}
	sqlText.append(deleteTablesText);
	
	   // Drop the summary tables
	Table[] summaryTables = this.getSummaryTables();
	if (summaryTables != null)
	{
		for (int i = 0; i < summaryTables.length; i++)
		{
			Table summaryTable = summaryTables[i];
			if (summaryTable != null)
			{
				sqlText.append(summaryTable.getDropDDLUpgrade(dbms, version, delimiter,
								  indentation, inScript, installationType));
			}
		}
	}	    
		return sqlText.toString();
	}	
	
	private void addDropTableText (StringBuilder sqlText, String dbms, String tableName, boolean inScript, 
	        				String version, String delimiter)
	{
	    if (dbms.equals("mssql"))
	    	sqlText.append(" IF OBJECT_ID('" + tableName + "') IS NOT NULL " + 
				    "DROP TABLE " + tableName);
	   	else if (dbms.equalsIgnoreCase("oracle"))
	   	    sqlText.append("DROP TABLE " + tableName);
	   	DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);
	}

	/**
	 * Get the DDL for dropping this table, 
	 * including its staging, baseline and summary tables and its control table entries.
	 * @param dbms DBMS code.
	 * @param delimiter String containing the Database specific statement delimiter.
	 * @param indentation String containing the indentation string.
	 * @param inScript Boolean value indicating if this DDL is part of the product creation script.
	 * @return String containing the DDL definiton.
	 */
	@Override
	public String getDropDDL(String dbms, String version, String delimiter, String indentation, boolean inScript, String installationType)
	{
		if (!isUpgradeRequired(dbms, installationType, version))
			return "";
		
		// Drop the staging table for mssql
		StringBuilder sqlText;
		if (dbms.equals("mssql"))
		{
			String stagingTable = m_name + "_STAGING";
			sqlText = new StringBuilder(" IF OBJECT_ID('" + stagingTable +
							"') IS NOT NULL " +
							"DROP TABLE " + stagingTable);
			DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);
			
			sqlText.append(checkForConstraintsFromOtherTables(m_name, dbms));
		    DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);
		}
		else
		{
			sqlText = new StringBuilder();
			sqlText.append(checkForConstraintsFromOtherTables(m_name, dbms));
		    DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);
			
			sqlText.append("DROP TABLE " + m_name);
			DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);
		}
		
		// This adds a further statement end after the branch-specific drops.
		DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);
		
		if(m_baselineTable != null && !(this instanceof SummaryTable))
		{
			sqlText.append(delimiter);
			sqlText.append(m_baselineTable.getDropDDL(dbms, version, delimiter, indentation, inScript, installationType));
		}

		// Drop the summary view for hourly tables
		if(m_summaryView != null)
		{
			sqlText.append(m_summaryView.getDBMSSpecificDropDDL(dbms, version, delimiter, indentation, inScript, installationType));
		}


		if (dbms.equalsIgnoreCase("oracle"))
		{
			sqlText.append("DROP TABLE " + getTmpTableName(dbms));
		}
		DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);
    
	    

	    sqlText.append(getDBMSSpecificDropPartitionTablePLSQL(dbms, version, delimiter, 
	    	inScript, getName()));
	    
	    
	    //   delete from PS_PWSC_SUMMARY_CONTROLLER pwsc  where pwsc.pwsc_table_name like "tablename%"
	    StringBuilder deleteTablesText = new StringBuilder();
	    for(int tableIndex = 0; tableIndex < controlTables.length; tableIndex++)
    		{   
    		    if (dbms.equals("oracle"))
    		    {
    			deleteTablesText.append(" DELETE FROM  ").append(controlTables[tableIndex]).append(
				"  WHERE ").append(controlTables[tableIndex].substring(3,7)).
				append("_TABLE_NAME ").append("  like  '").append(
				m_name).append("%' ").append(delimiter);
    			DatabaseEntity.addStatementEnd(deleteTablesText, dbms, inScript,
    				    delimiter);
    		    }
    		    
    			else if (dbms.equals("mssql") && !controlTables[tableIndex].equals("PS_PWPR_PARTITION_RANGE"))
    			{
    			    deleteTablesText.append(" IF OBJECT_ID('" + controlTables[tableIndex]+
					 "') IS NOT NULL DELETE FROM  ").append(controlTables[tableIndex]).append("  WHERE ").append(
					 controlTables[tableIndex].substring(3,7)).append("_TABLE_NAME ").append("  like  '").append(
					m_name).append("%' ").append(delimiter);
    				DatabaseEntity.addStatementEnd(deleteTablesText, dbms, inScript,
    						    delimiter);
    			}
    		}
	    sqlText.append(deleteTablesText);
	    
	       // Drop the summary tables
	    Table[] summaryTables = this.getSummaryTables();
	    if (summaryTables != null)
	    {
		    for (int i = 0; i < summaryTables.length; i++)
		    {
			    Table summaryTable = summaryTables[i];
			    if (summaryTable != null)
			    {
				    sqlText.append(summaryTable.getDropDDL(dbms, version, delimiter,
						    indentation, inScript, installationType));
			    }
		    }
	    }

		if (dbms.equals("mssql"))
		{
			sqlText.append(PartitionUtilitySQLServer.getPSDropStmt(dbms, version, getName(),
					delimiter, indentation, inScript));
			sqlText.append(PartitionUtilitySQLServer.getPFDropStmt(dbms, version, getName(),
					delimiter, indentation, inScript));
		}

	    return sqlText.toString();
	}

	/**
	 * Get the DDL to drop the partition table refered by this object.
	 * @param version Version to create.
	 * @return String containing the DDL definiton.
	 */
	private Object getDBMSSpecificDropPartitionTablePLSQL(String dbms, String version, String delimiter, boolean inScript, String name)
	{
		StringBuilder sqlText = new StringBuilder("");
	    if (dbms.equals("mssql"))
	    {
			sqlText.append("IF OBJECT_ID('"+getName()+"') IS NOT NULL "+				     
				     "DROP TABLE "+getName());
			DatabaseEntity.addStatementEnd(sqlText, dbms, inScript,
					    delimiter);
		
	    }
	    return sqlText.toString();
	}	
	
	public Table getBaselineTable()
	{
		return m_baselineTable;
	}

	
	@Override
	public String getTableType() {
		return "STATISTICS";
	}
	
	
	public boolean getIgnoreOnLoad() 
	{
		return m_ignoreOnLoad;
	}
	
	@Override
	public void setProduct(String product)
	{
		super.setProduct(product);
		
		if (m_baselineTable != null)
		{
			m_baselineTable.setProduct(product);
		}
		
		if (m_summaryLevelTables != null)
		{									    
			for (int i = 0; i < m_summaryLevelTables.length; i++)
			{
				if (m_summaryLevelTables[i] != null)
				{
					((SummaryTable)m_summaryLevelTables[i]).setProduct(product);
				}
				
			}
		}
	}
	
	/**
	* Get the statistics type of each column, keyed by column name.
	*/
	public Properties getColumnsType()
	{
		Properties cols = new Properties();

		for (int colCounter = 0; colCounter < m_columns.size(); colCounter++)
		{
				// This requires every column to be a StatisticableColumn; any other column throws
				// ClassCastException.
				cols.setProperty((m_columns.get(colCounter)).getName(), 
					((StatisticableColumn)m_columns.get(colCounter)).getType());
		}
		return cols;
	}


	/**
	* Get columns for baseline table where condition.
	*/
	public java.util.List<Column> getBaselinesWhereColumns()
	{
		ArrayList<Column> cols = new ArrayList<Column>();

		for (int colCounter = 0; colCounter < m_columns.size(); colCounter++)
		{
			String baselineVal = m_columns.get(colCounter).getBaselineValue();
			if (baselineVal != null)
			{
				cols.add(m_columns.get(colCounter));
			}
		}
		return cols;
	}


	public static int getLevelEnum(String inputLevelLiteral)
	{
		for(int i = 0; i < SUMMARY_LITERALS.length; i++)
		{
			if(SUMMARY_LITERALS[i].equalsIgnoreCase(inputLevelLiteral))
			{
				return SUMMERY_LEVEL_ENUMS[i];
			}
		}

		return -1;
	}


	public static int getLevelEnumFS(String inputLevelLiteral)
	{
		for(int i = 0; i < SUMMARY_LITERALS_FORESIGHT.length; i++)
		{
			if(SUMMARY_LITERALS_FORESIGHT[i].equalsIgnoreCase(inputLevelLiteral))
			{
				return SUMMERY_LEVEL_ENUMS_FORESIGHT[i];
			}
		}

		return -1;
	}


	public static String getLevelString(int levelEnum)
	{
		for(int i = 0; i < SUMMERY_LEVEL_ENUMS.length; i++)
		{
			if(SUMMERY_LEVEL_ENUMS[i] == levelEnum) return SUMMARY_LITERALS[i];
		}

		return null;
	}


	public static String getLevelStringFS(int levelEnum)
	{
		for(int i = 0; i < SUMMERY_LEVEL_ENUMS_FORESIGHT.length; i++)
		{
			if(SUMMERY_LEVEL_ENUMS_FORESIGHT[i] == levelEnum) return SUMMARY_LITERALS_FORESIGHT[i];
		}

		return null;
	}


	public static String getPartitionLevel(int levelEnum)
	{
		for(int i = 0; i < SUMMERY_LEVEL_ENUMS.length; i++)
		{
			if(SUMMERY_LEVEL_ENUMS[i] == levelEnum)
			{
				return PARTITIONS_FOR_SUMMARY[i];
			}
		}

		return null;
	}


	public static String getLevelName(int levelEnum)
	{
		for(int i = 0; i < SUMMERY_LEVEL_ENUMS.length; i++)
		{
			if(SUMMERY_LEVEL_ENUMS[i] == levelEnum)
			{
				return SUMMARY_LEVELS_NAMES[i];
			}
		}

		return null;
	}


	/**
	 * Get the next summary level (the current one is given as literal) or null, if it is the last one.
	 * @param inputLevelLiteral Summary level as literal
	 * @return Next summary level as literal or null (also for an unknown literal).
	 */
	public static String getNextSummaryLevel(String inputLevelLiteral) throws ArrayIndexOutOfBoundsException
	{
		// Levels follow the SUMMARY_LITERALS order. For example, the next level after "T" is "H",
		// and after "M" it is null.
		for(int i = 0; i < SUMMARY_LITERALS.length; i++)
		{
			if(SUMMARY_LITERALS[i].equalsIgnoreCase(inputLevelLiteral))
			{
				try
				{
					return SUMMARY_LITERALS[i + 1];
				}
				catch(ArrayIndexOutOfBoundsException e)
				{
					// There is no next level
					return null;
				}
			}
		}

		// Unknown level literal
		return null;
	}
    
	/**
	 * Get the previous summary level (the current one is given as literal) or null, if it is the first one.
	 * @param inputLevelLiteral Summary level as literal
	 * @return Previous summary level as literal or null (also for an unknown literal).
	 */
	public static String getPrevSummaryLevel(String inputLevelLiteral) throws ArrayIndexOutOfBoundsException
	{
		for(int i = SUMMARY_LITERALS.length - 1; i >= 0; i--)
		{
			if(SUMMARY_LITERALS[i].equalsIgnoreCase(inputLevelLiteral))
			{
				try
				{
					return SUMMARY_LITERALS[i - 1];
				}
				catch(ArrayIndexOutOfBoundsException e)
				{
					// There is no previous level
					return null;
				}
			}
		}

		// Unknown level literal
		return null;
	}
	
	public String getPartitionName() {
	
	    return partitionName;
		
	}

	/**
	 * Generatr DDL for partitioned views.
	 * @param dbms DBMS code.
	 * @param version
	 * @return String containing the DDL definition (empty for Oracle).
	 */
		
	protected String getDBMSSpecificPartitionedView (String dbms, String version) 
	{
		if (dbms.equals("oracle")) 
		{
			return "";
		} else {
			return "CREATE VIEW " + getName() + " AS" +
			" SELECT * FROM " + getPartitionName();
			}
	}	//end of method getDBMSSpecificPartitionedView

	
    /**
	 * Add Primary Key.
	 */	
	@Override
	public String addPrimaryKey(String dbms, String version, String tableNameToCreate)
	{
		if (dbms.equals("oracle")) 
		{
			return "";
		}
		String instanceAddition = "";
		if(!getTableType().equals("ENVIRONMENT"))
		{
			instanceAddition = getShortcut() + INSTANCE_ID +" ASC, ";
		}
		
		// This table family adds locale and application-server keys to its primary key.
		// IGNORE_DUP_KEY drops duplicate rows instead of failing.
		if (getName().startsWith("PW_SPVS_AVAIL_STAT_LS_")) 
		{
			return ",CONSTRAINT IW_" + tableNameToCreate + "_PK1_" + getLevelLiteral(getName()) +
					" PRIMARY KEY NONCLUSTERED " +
					"(" + instanceAddition  +
					getShortcut() + "_RECIEVED_TIMESTAMP" + " ASC, " +
					getShortcut() + "_TIMESTAMP" + " ASC ," +
					getShortcut() + "_LOCALE_KEY ASC, " +
					getShortcut() + "_APPSVR_KEY ASC " +
					" ) WITH (IGNORE_DUP_KEY = ON) ";
		} 
		else 
		{

		return ",CONSTRAINT IW_" + tableNameToCreate + "_PK1_" + getLevelLiteral(getName()) +
					" PRIMARY KEY NONCLUSTERED " +
					"(" + instanceAddition  +
					getShortcut() + "_RECIEVED_TIMESTAMP" + " ASC, " +
					getShortcut() + "_TIMESTAMP" +
					" ASC " +
					" ) WITH (IGNORE_DUP_KEY = ON) ";
		}

	}
    
    /**
    * create index by default when summarize (environment tables use the environment column instead of the instance)
    */
    @Override
    public String addIndexForSummary(String dbms,
			String version,
			String tableNameToCreate)
    {
		if (dbms.equals("oracle")) 
		{
			return "";
		}
		
		String instanceAddition = "";
		boolean isEnvColumnExists = false;
		if(!getTableType().equals("ENVIRONMENT"))
		{
			instanceAddition = getShortcut() + INSTANCE_ID +" ASC, \n";
		}
		else //check if need to add env
				{
		    	for(int i=0;i<m_columns.size();i++)
				{
					Column c = m_columns.get(i);
					if (c.getName().equals(getEnvColumnName())) 
					{
						isEnvColumnExists = true;
					}
				}
				if (isEnvColumnExists) 
				{
					instanceAddition = getEnvColumnName() + " ASC, \n"; 
				}
		}
		String levelLiteral = getLevelLiteral(getName());
		String shortcut = getShortcut();
	    
	    //for summary
		String result = "IF NOT EXISTS (SELECT name FROM sys.indexes where name =  'IW_" + tableNameToCreate + NCI + levelLiteral + "') \n" +
						"CREATE NONCLUSTERED INDEX IW_" + tableNameToCreate + NCI + levelLiteral + " ON " + tableNameToCreate + "( \n" +  
						instanceAddition + 
						shortcut + "_RECIEVED_TIMESTAMP" + " ASC, \n" +
						shortcut + "_TIMESTAMP" + " ASC ";
		
		if (getName().startsWith("PW_SPVS_AVAIL_STAT_LS_"))
		{			
			result += ", \n" + shortcut + "_LOCALE_KEY ASC, \n" +
			          shortcut + "_APPSVR_KEY ASC ";
		}
		
		result += ")";
									
				
		return result;
	}
	
	public String dropIndexForSummary(String dbms,
			String version,
			String tableNameToCreate)
    {
		return "DROP INDEX " + tableNameToCreate + ".IW_" + tableNameToCreate + NCI + getLevelLiteral(getName());
	}
	
	/**
	 * Delete Primary Key.
	 */	
	public String dropPrimaryKey(String dbms, String version, String tableNameToCreate)
	{
		if (dbms.equals("oracle")) 
		{
			return "";
		}

		// This derives DROP from the ADD text. The leading comma is replaced with "ALTER TABLE x
		// DROP ", and everything from "PRIMARY KEY" onward is removed, leaving "ALTER TABLE x DROP
		// CONSTRAINT IW_x_PK1_L NONCLUSTERED"-style text cut before the key list.
		StringBuilder sqlText = new StringBuilder(addPrimaryKey(dbms, version, tableNameToCreate));
		sqlText.replace(0, 1, "ALTER TABLE " + tableNameToCreate + " DROP ");
		int start = sqlText.indexOf("PRIMARY KEY");
		int end = sqlText.length();
        sqlText.replace(start, end, "");
		sqlText.append("\n");
		return sqlText.toString();
	}

	
	/**
	 * Create Primary Key.
	 */	
	public String createPrimaryKey(String dbms, String version, String tableNameToCreate)
	{
		if (dbms.equals("oracle")) 
		{
			return "";
		}

		StringBuilder sqlText = new StringBuilder(addPrimaryKey(dbms, version, tableNameToCreate));
        if (sqlText.length() == 0)
		{
			return "";
		}
		// This replaces the leading comma of the inline constraint clause, turning it into a
		// standalone ALTER TABLE ... ADD statement.
		sqlText.replace(0, 1, "ALTER TABLE " + tableNameToCreate + " ADD "); 
		sqlText.append("\n");
		return sqlText.toString();
	}
	
    /**
     * Get Partition Scheme Name
     */
	public String getPartitionSchemeName()
	{
		return getName() + "_PARTITION_SCHEMA";
	}
	
    /**
     * Get Partition Function Name
     */
	public String getPartitionFunctionName()
	{
		return getName() + "_PARTITION_FUNC";		
	}
	
	/**
	 * Generate partition clause for SQL Server
	 * @return sql text
	 */
	protected String getSqlPartitionStatement()
	{
		StringBuilder sqlText = new StringBuilder("");
		sqlText.append(" on ");		
		sqlText.append(getPartitionSchemeName());
		sqlText.append(" (");		
		sqlText.append(getShortcut());
		sqlText.append("_TIMESTAMP) ");
		
		return sqlText.toString();
	}

	public StatisticsTable[] getSummaryTables()
	{
		return m_summaryLevelTables;
	}

	protected void setHourlySummaryView(Element inputChild)
	{
        Element summaryViewElement = new Element("view-definition");
		summaryViewElement.setAttribute("name", inputChild.getAttributeValue("name"));

		String view_header = "";
		for (int i = 0; i < m_columns.size(); i++)
		{
			StatisticableColumn c = (StatisticableColumn)m_columns.get(i);
			
			view_header += c.getName() + " ";
		}

		summaryViewElement.setAttribute("view-columns", view_header);

		String select_header = "SELECT ";
		for (int i = 0; i < m_columns.size(); i++)
		{
			if (i > 0)
			{
				select_header += ",";
			}
			
			StatisticableColumn c = (StatisticableColumn)m_columns.get(i);
			String type = null;

			type = c.getType();
			
			String colName = c.getName();
			// SUM columns other than the minutes count are divided by the minutes count, giving a
			// per-minute average in the view.
			if (type.equals("SUM") && 
					(!colName.equals(m_shortcut + "_MINUTES_COUNT_SUM")))
			{
				select_header += (colName + "/" + 
						m_shortcut + "_MINUTES_COUNT_SUM" + " ");
			}
			else
			{
				select_header += (colName + " ");
			}
		}

		summaryViewElement.setAttribute("as-query", select_header + " FROM " + m_name + " ");
		summaryViewElement.setAttribute("type", "STATISTICS");

		// Create the summary view
		m_summaryView = new StatisticsView(summaryViewElement);
	}
	
	public String getNextLevelTableName()
	{
		if (getSummaryLevelTables() != null)
		{
			// Return the first existing summary level table
			for (int i = 0; i < (getSummaryLevelTables().length - 1); i++)
			{
				if (getSummaryLevelTables()[i] != null)
				{
					return (getSummaryLevelTables()[i].getName());
				}
			}
		}
		return null;
	}
	
	public String getNextLevelTableName(String currentTableName)
	{
		//To return the next level table name for the "currentTableName" argument.
		//The next level means the one which one level higher than currentTableName
		if (currentTableName == null)
		{
			return null;
		}
		
		if (getSummaryLevelTables() != null)
		{
			for (int i = 0; i < (getSummaryLevelTables().length - 1); i++)
			{
				if (getSummaryLevelTables()[i] != null)
				{
					// If currentTableName is name of the object itself then the
					// next level is the first existing summary level
					if (this.getName().equals(currentTableName))
					{
						return (getSummaryLevelTables()[i].getName());
					}
					
					// If currentTableName is name of the summaryTable then the
					// next level is the next existing level in the array
					if (this.getSummaryLevelTables()[i].getName().equals(currentTableName))
					{
						// This skips empty slots to reach the next defined level. It returns null
						// when the scan reaches the final slot without finding one.
						while(getSummaryLevelTables()[i+1] == null)
						{
							i++;
							
							if (i == (getSummaryLevelTables().length - 1))
								return null;
						}
						
						return (getSummaryLevelTables()[i+1].getName()); 
					}
				}
			}
		}
		
		return null;
	}
	
	public String getPreviousLevelTableName(String currentLevelTableName)
	{
		if ((currentLevelTableName == null) || (currentLevelTableName.equals(this.getName())))
		{
			return null;
		}
		
		// Month tables always map back to the day table by name, without consulting the summary
		// array.
		if (currentLevelTableName.endsWith("_M"))
		{
			return (currentLevelTableName.substring(0,currentLevelTableName.lastIndexOf("_"))+"_D");
		}
		
		if (getSummaryLevelTables() != null)
		{
			for (int i = (getSummaryLevelTables().length -1); i > 0; i--)
			{
				if (getSummaryLevelTables()[i] != null)
				{
					if (this.getSummaryLevelTables()[i].getName().equals(currentLevelTableName))
					{
						// This walks down past empty slots. When it reaches slot 0, the base table
						// itself is the previous level.
						while(getSummaryLevelTables()[i-1] == null)
						{
							i--;
							
							if (i == 0)
								return getName();
						}
							
						return (getSummaryLevelTables()[i-1].getName()); 
					}
				}
			}
		}
		
		return null;
	}
	
	public Table[] getSummaryLevelTables()
	{
		return m_summaryLevelTables;
	}
	
	public static int getEnumSummaryLevel(String tableName)
	{
		// The level is the text after the last underscore; a name without an underscore is passed
		// whole.
		String level = tableName.substring(tableName.lastIndexOf("_") + 1);
		return getLevelEnum(level);
	}

    @Override
    protected String getTableTypeElementName()
    {       
        return "stats-fg-name";
    }

    @Override
    public String getTablespace(String dbms,
	    String version,
	    boolean usePartitions)
    {     
	    if (!(dbms.equalsIgnoreCase("mssql")))
	    {              
		     return super.getTablespace(dbms, version, usePartitions);
		    }
	    // Composite-partitioned SQL Server tables are placed by the partition scheme instead of a
	    // filegroup.
	    if (PartitionUtilitySQLServer.isCompositePartition(version, dbms, usePartitions))
	    {
		return "";
	    }
	    else
	    {
	    	
		    return super.getTablespace(dbms, version, usePartitions);
	    }
    }

    @Override
    protected String upgradeChangeName(String dbms,
	    String version,
	    boolean usePartition,
	    String delimiter,
	    String indentation,
	    boolean inScript,
	    Object object,
	    boolean externalTable,
	    String installationType)
    throws PssInternalException
    {
	StringBuilder sqlText = new StringBuilder();
	
	sqlText.append(super.upgradeChangeName(dbms,
		version,
		usePartition,
		delimiter,
		indentation,
		inScript,
		object,
		externalTable,
		installationType));

	String oldPrefix = getNameWithoutSummaryLevel(getOldName());
	String newPrefix = getNameWithoutSummaryLevel(getName());
	
	if (dbms.equalsIgnoreCase("oracle"))
	{
		sqlText.append("UPDATE PS_PWPR_PARTITION_RANGE SET PWPR_TABLE_NAME = REPLACE(PWPR_TABLE_NAME," +
				    "'"+oldPrefix+"','"+newPrefix+"') where PWPR_TABLE_NAME like '"+oldPrefix+"%'"+"\n");
		DatabaseEntity.addStatementEnd(sqlText, dbms, inScript,
			    delimiter);
	}
	
	createPartitionFunctionAndSchema(dbms, version, usePartition,
		delimiter, indentation, inScript, sqlText);
	
	sqlText.append("UPDATE PS_PWTR_TABLE_RANGE SET PWTR_TABLE_NAME = REPLACE(PWTR_TABLE_NAME," +
		    "'"+oldPrefix+"','"+newPrefix+"') where PWTR_TABLE_NAME like '"+oldPrefix+"%'"+"\n");
	DatabaseEntity.addStatementEnd(sqlText, dbms, inScript,
		    delimiter);
	
	sqlText.append("UPDATE PS_PWSC_SUMMARY_CONTROLLER SET PWSC_TABLE_NAME = REPLACE(PWSC_TABLE_NAME,"+
	    		"'"+oldPrefix+"','"+newPrefix+"') where PWSC_TABLE_NAME like '"+oldPrefix+"%'"+"\n");
	DatabaseEntity.addStatementEnd(sqlText, dbms, inScript,
		    delimiter);
	
	return sqlText.toString();
    }

    private String getNameWithoutSummaryLevel(String name) throws PssInternalException
    {
	// Everything before the last underscore is the prefix. For example, PW_ABCD_FOO_H gives
	// PW_ABCD_FOO.
	int position = name.lastIndexOf('_');
	if (position == -1)
	{
		throw new InfraException(null, "unable to find summary level in " + name);
	}
	return name.substring(0, position);
    }
    
    @Override
    public String getUpgradeDDL(String dbms,
                String version,
                boolean usePartition,
                String delimiter,
                String indentation,
                boolean inScript,
                String installationType, 
                boolean externalTable,
                Table oldTable, 
                ArrayList<Index> indices)
		throws PssInternalException {
	    	if (!isUpgradeRequired(dbms, installationType, version))
	    		return "";

    	
    	// With no old table this is a fresh install, so the full DDL is returned.
    	if (oldTable == null)
    		return getDDL(dbms, version, usePartition, delimiter, indentation, inScript, null, externalTable, installationType);
    	
    	// An old table of another kind produces no upgrade DDL.
    	if (!(oldTable instanceof StatisticsTable))
    		return "";
    	
    	StatisticsTable olsStatisticTab = (StatisticsTable) oldTable;
    	StringBuilder sqlText = new StringBuilder();
    	
    	sqlText.append(super.getUpgradeDDL(dbms, version, usePartition,
					    delimiter,
					    indentation,
					    inScript,
					    installationType,
						externalTable,olsStatisticTab, indices));
    	
    	if (!externalTable)
    	{
    	       // Recreate the staging table for mssql
    	    recreateStagingTable(dbms, version, usePartition, delimiter, indentation, inScript, installationType, externalTable, sqlText);
    		// Upgrade the summary tables
    		if(m_summaryLevelTables != null)
    		{
    			// Starting at 1 matches getDDL; slot 0 is never upgraded here.
    			for(int i = 1; i < m_summaryLevelTables.length; i++)
    			{
    				if(m_summaryLevelTables[i] != null)
    				{
    					Table summaryLevelTable = m_summaryLevelTables[i];//current summary table
    						    					
    					String tableName;
    					if(summaryLevelTable.isChangedName)
    						tableName = summaryLevelTable.getOldName();
    					else
    						tableName = summaryLevelTable.getName();
				
    					Table oldSummaryLevelTable = olsStatisticTab.getSummaryTable(tableName);
    					
			sqlText.append(summaryLevelTable.getUpgradeDDL(dbms, version, usePartition,
								       delimiter,
								       indentation,
								       inScript,
								       installationType,
								       externalTable,
								       oldSummaryLevelTable, indices));
				    
			// Each matched old summary table is marked to be kept. Any old table left marked is
			// dropped by the loop below.
			if(oldSummaryLevelTable!=null)
			    oldSummaryLevelTable.setOldTableToBeDroppedInUpgrade(false);
				}
			    }
			    
			    //drop removed summary tables
			    Table[] oldsummaryTables = olsStatisticTab.getSummaryLevelTables();
			    for(int currentTable = 0; currentTable < oldsummaryTables.length; currentTable++) {
				Table[] localSummaryLevelTables = olsStatisticTab.getSummaryLevelTables();
				Table oldT = localSummaryLevelTables[currentTable];
				if (oldT != null && oldT.getOldElementToBeDroppedInUpgrade())
				     sqlText.append( oldT.getDropDDL(dbms, version, delimiter, indentation, inScript, installationType));
			    }
		    }
			    
			    //baseline
			    Table oldBaselineTab = olsStatisticTab.getBaselineTable();
			    
			    
			    if(m_baselineTable != null)
			    {
				sqlText.append(m_baselineTable.getUpgradeDDL(dbms, version, usePartition,
								 delimiter,
								 indentation,
								 inScript,
								 installationType,
								 externalTable,
								 oldBaselineTab, indices));
			    }
		    

		    
		    // in case baseline table removed
		    if(m_baselineTable == null && oldBaselineTab != null)
		    {
			sqlText.append(oldBaselineTab.getDropDDL(dbms, version, delimiter, indentation, inScript, installationType));
		    }
		}
		
		if(m_summaryView != null)
		{
			View oldView;
			if (oldTable instanceof StatisticsTable)
			{
				oldView = ((StatisticsTable)oldTable).m_summaryView;
			}
			else
			{
				oldView = null;
			}
			sqlText.append(delimiter);
			sqlText.append(m_summaryView.getDBMSSpecificUpgradeDDL(dbms, version, usePartition, delimiter, indentation, inScript, installationType, oldView));
		}
		
		//drop any tmp table in the end of update 
		if (!sqlText.toString().equals("") && getIsLoadLevelTab()&& dbms.equalsIgnoreCase("oracle"))
		{   
			sqlText.append("DROP TABLE " + getTmpTableName(dbms, false));
			DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);
		}
		

		if (m_sourceTable != null && dbms.equalsIgnoreCase("oracle"))
		{
			try
			{
				// fall back to the current name when there is no previous name
				String sourceTabName = m_sourceTable.getPrevName();
				if (sourceTabName == null) sourceTabName = m_sourceTable.getName();
				// This shares the same static set as getTableCreationClause, so a source handled
				// there is not dropped and recreated here.
				if (!m_sourceTables.contains(sourceTabName))
				{
					sqlText.append("DROP TABLE " + m_sourceTable.getTmpTableName(dbms, false));
					DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);
					sqlText.append(m_sourceTable.generateTemporaryTableRequest(dbms, version));
					DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);
					m_sourceTables.add(sourceTabName);
				}
			}
			catch (PssInternalException exp)
			{
			}
		}

    	return sqlText.toString();
	}

    private void recreateStagingTable(String dbms,
	    String version,
	    boolean usePartition,
	    String delimiter,
	    String indentation,
	    boolean inScript,
	    String installationType,
	    boolean externalTable,StringBuilder sqlText)
    {

	// Staging tables exist only on SQL Server. They are dropped and recreated with this table's
	// column definitions.
	if (dbms == null) return;
	if (!dbms.equalsIgnoreCase("mssql"))
		return;

	String stagingTable = m_name + "_STAGING";
	sqlText.append(" IF OBJECT_ID('" + stagingTable + "') IS NOT NULL " + " DROP TABLE "
		+ stagingTable);
	DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);

	sqlText.append(super.getDDL(dbms, version, usePartition,
			delimiter, indentation, inScript, stagingTable,
			externalTable, installationType));
	
        DatabaseEntity.addStatementEnd(sqlText, dbms, inScript, delimiter);
    }


    public Table getSummaryTable(String name)
    {
	for (int i = 0; i < m_summaryLevelTables.length; i++)
	{
		Table t = m_summaryLevelTables[i];
		if (t != null && t.getName().equals(name))
			return m_summaryLevelTables[i];
	}								
	return null;
    }
    
    // Turns this table into the short time slice table and re-adds its previous name as the time slice summary table
    public void updateForAddSts(StatisticsTable newTable) throws PssInternalException {
	
	// Change the current table name
	String currentName = m_name;
	// The table takes the "S" suffix. Its former name is then re-added below as the time-slice
	// summary, so summary levels must already be initialized.
	m_name =  m_name.substring(0, m_name.length() - 1) + "S";
	// Add sts table
    Element inputChild = new Element(StatisticsTable.SUMMARY_TIMESLICE);
	inputChild.setAttribute("name", currentName);
	addSummaryTable(m_xml, inputChild);
	
	// Update the table space size size 
	setTablespaceSize("sts");
	setTablespace();
	
	//update columns
	m_columns = new ArrayList<Column>();
	for(Element child : XmlUtility.getChildren(newTable.m_xml, "column-definition"))
	{
		Column col = ColumnsFactory.createColumn(child, this);
		m_columns.add(col);
	}

    }

}
