package com.sydalia.shared.ddml.tables;

import com.sydalia.shared.ddml.DatabaseEntity;
import com.sydalia.shared.ddml.DdmlLogger;
import com.sydalia.shared.ddml.indexes.Index;
import com.sydalia.shared.ddml.indexes.IndicesFactory;
import com.sydalia.shared.pres.SyntaxParser;
import com.sydalia.shared.util.hash.ConsistentHashValue;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Element;

/**
 * A lookup table whose columns and indexes are generated: ID, hash value, string value and
 * timestamp, all prefixed with the four-character code from the name.
 */
public class NormalizedTable extends Table {

	public static final String cleanS = "clean";
	protected static final String syncS = "sync";
	protected static final String initializeCacheSizeS = "initialize-cache-size";
	protected static final String maxCacheSizeS = "max-cache-size";
	protected static final String idS = "ID";
	protected static final String hashValueS = "HASH_VALUE";
	protected static final String stringValueS = "STRING_VALUE";
	protected static final String timeStampS = "TIMESTAMP";
	
	protected List<String[]> syncColumns = null; // List of columns to sync
	
	protected boolean clean = false; // True if table is to be cleaned on PW install

	protected int initializeCacheSize = 2000;
	protected int maxCacheSize = 10000;

	/**
	 * Names look like PW_ABCD_SOMETHING_N: prefix PW or PS, a four-character code, then 2 to 20
	 * characters and the _N suffix. The bracketed | characters also match a literal |.
	 */
	private static final String normalizedTableNameRegExpS = 
		"^(P[W|S])_([A-Z|0-9]{4})_([A-Z|0-9|_]{2,20})_[N]$";
	
	@SuppressWarnings("unchecked")
	public NormalizedTable(Element inputTable) {
		super(inputTable);
		
		setSyncColumns(inputTable.getAttributeValue(syncS));
		setCleanFlag(inputTable.getAttributeValue(cleanS));
		setInitializeCacheSize(inputTable.getAttributeValue(initializeCacheSizeS));
		setMaxCacheSize(inputTable.getAttributeValue(maxCacheSizeS));
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void validate(Element table) {
		// If we have no table definition, the table is invalid
		if (!table.getName().equalsIgnoreCase("table-definition")) {
			DdmlLogger.println("Error: Encountered invalid tag: <" + table.getName() + ">."
							+ " Expected: <" + "table-definition"
							+ "> tag.");
			valid = false;
		}

		// Runs before setName, so the name pattern is set by this class's setName.
		super.validateEntity(table);
		
		setProduct(table.getAttributeValue("product"));
		setName(table.getAttributeValue("name"));
		
		String tSize = (table.getAttributeValue("tablespace-size"));
		if ((tSize != null) && (tSize.length() > 0))
			setTablespaceSize(tSize);
		else
			setTablespaceSize("medium");
		setTablespace();
		
		// The string column defaults to 2048 and larger values are cut to 2048; a non-numeric
		// value marks the table invalid but keeps the text as given.
		String colSize = table.getAttributeValue("size");
		if (colSize == null) {
			colSize = "2048";
		} else {
			try {
				int colSizeInt = Integer.parseInt(colSize);
				if (colSizeInt > 2048) {
					colSize = "2048";
					DdmlLogger.println("Error: Exceeded maximum size value. " 
							+ "Truncated to 2048." );
				}
			} catch (Exception e) {
				DdmlLogger.println("Error: Encountered invalid size value: " + colSize + ".");
				valid = false;
			}
		}

		// Normalized table must not define its own columns
		List<Element> tableChildren = XmlUtility.getChildren(table);
		// A normalized table must declare no columns of its own, since the four below are always
		// generated.
		if (tableChildren.size() > 0) {
			DdmlLogger.println("Error : Normalized table has no children ");		
			valid = false;		
		}
		
		// add columns : id / hash / string / timestamp
		
		String columnPrefix = table.getAttributeValue("name").substring(3, 7)+"_";
		
		// clustered id
		Element id = new Element("column-definition");
		id.setAttribute("name", columnPrefix+"ID");
		id.setAttribute("data-type", "INTEGER");
		// This one table needs a wider ID, matching the 20-digit hash column.
		if (m_name.equalsIgnoreCase("PW_TAWH_WEB_SQL_HASH_N"))
		{
			id.setAttribute("data-length", "20");
		}
		else
		{
			id.setAttribute("data-length", "9");
		}
		
		id.setAttribute("null", "FALSE");
		tableChildren.add(id);

		// hash value
		Element hashValue = new Element("column-definition");
		hashValue.setAttribute("name", columnPrefix+"HASH_VALUE");
		hashValue.setAttribute("data-type", "INTEGER");
		hashValue.setAttribute("data-length", "20");
		hashValue.setAttribute("null", "FALSE");
		tableChildren.add(hashValue);

		// string value
		Element string = new Element("column-definition");
		string.setAttribute("name", columnPrefix+"STRING_VALUE");
		string.setAttribute("data-type", "VARCHAR");
		string.setAttribute("data-length", colSize);
		string.setAttribute("null", "FALSE");
		tableChildren.add(string);

		// timestamp column
		Element timestamp = new Element("column-definition");
		timestamp.setAttribute("name", columnPrefix+"TIMESTAMP");
		timestamp.setAttribute("data-type", "TIMESTAMP");
		timestamp.setAttribute("null", "TRUE");
		timestamp.setAttribute("default", "CURRENT TIMESTAMP");
		tableChildren.add(timestamp);

		Iterator<Element> i = tableChildren.iterator();

		while (i.hasNext()) {
			Element tableChild = i.next();
			handleChild(tableChild, table);
		}
		
		// add indexes
		
		Index ind = null;
		
		// id index
		Element clusterdIndex = new Element("index-definition");
		clusterdIndex.setAttribute("name", "IS_" + columnPrefix + "PK");
		clusterdIndex.setAttribute("unique", "TRUE");
		clusterdIndex.setAttribute("primary", "TRUE");
		clusterdIndex.setAttribute("clustered", "TRUE");
		clusterdIndex.setAttribute("columns-order", columnPrefix + "ID" + " " + "ASC");
		// The clustered primary key index applies only to mssql; on Oracle the key is declared
		// inline by addPrimaryKey with an index-organized table.
		clusterdIndex.setAttribute("dbms", "mssql");

		ind = IndicesFactory.createIndex(clusterdIndex, this);
		m_indices.add(ind);
		
		// hash index
		
		Element uniqueIndex = new Element("index-definition");
		uniqueIndex.setAttribute("name", "IS_" + columnPrefix + "HASH");
		uniqueIndex.setAttribute("unique", "TRUE");
		uniqueIndex.setAttribute("primary", "FALSE");
		uniqueIndex.setAttribute("clustered", "FALSE");
		uniqueIndex.setAttribute("columns-order", columnPrefix + "HASH_VALUE" + " " + "ASC");

		ind = IndicesFactory.createIndex(uniqueIndex, this);
		m_indices.add(ind);
	
	}
	
	@Override
	protected List<String> getValidAttributesNames() {
		List<String> addValidAttribute = super.getValidAttributesNames();
		
		addValidAttribute.add("name");
		addValidAttribute.add("type");
		addValidAttribute.add(cleanS);
		addValidAttribute.add(syncS);
		addValidAttribute.add("size");
		addValidAttribute.add(initializeCacheSizeS);
		addValidAttribute.add(maxCacheSizeS);
		return addValidAttribute;
	}
	
	//normalized table names must match the normalized naming pattern
	@Override
	protected void setName(String inputName){
		tableNameRegExpS = normalizedTableNameRegExpS;
		super.setName(inputName);
	}
	// COULD BE CALLED ONLY FOR NORMALIZED TABLE
	protected void setCleanFlag(String cleanFlag) {
		clean = false;
		if (cleanFlag != null) {
				clean = cleanFlag.equalsIgnoreCase("TRUE");
		}
	}
	// COULD BE CALLED ONLY FOR NORMALIZED TABLE
	protected void setSyncColumns(String columnsList) {
		syncColumns = new ArrayList<String[]>();
		if (columnsList == null) {
			return;
		}
		
		StringTokenizer st = new StringTokenizer(columnsList, " ");
		while (st.hasMoreTokens()) {
			String currTableColumn = st.nextToken();
			int seperator = currTableColumn.indexOf('~');
			// Each token has the form table~column; a token without ~ makes indexOf return -1 and
			// substring throws.
			syncColumns.add(new String[] {currTableColumn.substring(0, seperator), currTableColumn.substring(seperator + 1, currTableColumn.length())});
		}
	}
	
	private void setMaxCacheSize(String attributeValue) {
		if (attributeValue != null) {
			maxCacheSize = Integer.parseInt(attributeValue);
		}
		//max cache size has to be at least the size of initialize cache
		if (maxCacheSize < initializeCacheSize) {
			maxCacheSize = initializeCacheSize;
		}
	}

	private void setInitializeCacheSize(String attributeValue) {
		if (attributeValue != null) {
			initializeCacheSize = Integer.parseInt(attributeValue);
		}
	}

	public List<String[]> getSyncColumns() {
		return syncColumns;
	}
	public boolean getCleanFlag() {
		return clean;
	}
	
	@Override
	public String getTableType(){
		return "NORMALIZED";
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public String getDDL(String dbms, String version, boolean usePartition, String statementDelimiter, String sqlBlockDelimiter, boolean isScript,String tableName,boolean externalTable,String installationType) {
	
		StringBuilder sqlText = new StringBuilder();
		//create the table 
		sqlText.append(super.getDDL(dbms, version, usePartition, statementDelimiter, sqlBlockDelimiter, isScript,tableName,externalTable,installationType));
		// Delete then insert makes the reserved row with ID 0 repeatable when the script runs
		// again.
		sqlText.append("DELETE FROM " + m_name + " WHERE " + getShortcut() + "_" + idS + " = 0");
		DatabaseEntity.addStatementEnd(sqlText, dbms, isScript, statementDelimiter);
		// Values must follow the generated column order: ID, hash, string, timestamp.
		sqlText.append("INSERT INTO " + m_name + " VALUES( 0," + ConsistentHashValue.getHashValue("_I3OTHER_") + ",'_I3OTHER_',{pss getdate()})");
		DatabaseEntity.addStatementEnd(sqlText, dbms, isScript, statementDelimiter);
		
		//before passing on handle any pres command in the syntax
		try
		{
			//use the actual parser to substitute
			SyntaxParser parser = new SyntaxParser();
			return parser.substitutePresCommands(sqlText.toString(), dbms, version);
		}
		catch(Throwable th)
		{
			//in case we have parsing problems we log an error and return null
			DdmlLogger.println("Error : unable to run the PRES parser for command " + sqlText.toString());
			th.printStackTrace();
			// Callers receive null rather than partial SQL when substitution fails.
			return null;
		}
	}

	/**
	 * Returns the definiton of the primary key that will be used at create table
	 * @param dbms
	 * @param version
	 * @param tableNameToCreate Set when need to get the name from the sub (normally the create table is done by the parent element ) 
	 * @return The definiton of the primary key that will be used at create table
	 */
	@Override
	public String addPrimaryKey(String dbms, String version, String tableNameToCreate) {
		if(dbms.equals("oracle")){
			return " ," + "constraint" + " IS_" + getShortcut() + "_PK " + "primary" + " key (" + getShortcut() + "_" + idS + ")";
		}
		return "";
	}
	/**
	 * Returns the definiton of the organization index configuration
	 * @param dbms
	 * @param version
	 * @return the organization index clause for oracle, else an empty string
	 */
	@Override
	protected String addOrganizationIndex(String dbms, String version) {
		if(dbms.equals("oracle")){
			return " " + "organization" + " index ";
		}
		return "";
	}
	
	@Override
	public String getTablespace(String dbms, String version, boolean usePartitioning ) {
		if(dbms.equals("oracle")){
			String result =  super.getTablespace(dbms, version, usePartitioning );
			// An index-organized table needs an overflow segment, placed in the same tablespace as
			// the table.
			result += " " + "overflow" + " " + super.getTablespace(dbms, version, usePartitioning ) + " ";
			return result;
		}else if (dbms.equals("mssql")){
			return super.getTablespace(dbms, version, usePartitioning);
		}
		// DBMSs other than oracle and mssql get no tablespace clause.
		return "";
	}
	
	public int getInitializeCacheSize() {
		return this.initializeCacheSize;
	}

	public int getMaxCacheSize() {
		return this.maxCacheSize;
	}
	
	@Override
	protected String getTableTypeElementName() {
		return "normalized-fg-name";
	}
}
