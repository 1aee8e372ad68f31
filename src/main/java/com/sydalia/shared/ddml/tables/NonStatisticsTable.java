package com.sydalia.shared.ddml.tables;

import com.sydalia.shared.dbms.utils.BooleanUtil;
import com.sydalia.shared.dbms.utils.DateUtil;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.partition.PartitionUtilitySQLServer;
import com.sydalia.shared.pw.HourOfOffSet;
import com.sydalia.shared.pw.OracleDateUtil;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.time.I3Time;

import java.sql.Timestamp;
import java.util.List;

import org.jdom.Element;

/**
 * Base for table definitions that are not statistics tables; adds partitioning, tablespace size
 * and the clear-deleted-instance-data flag.
 */
public abstract class NonStatisticsTable extends Table {
	
	protected boolean m_clearDeletedInstanceData;
	
	/**
    * Creates a new table definition from the given input table element and
    * sets its tablespace.
    */
	public NonStatisticsTable(Element inputTable) {
		super(inputTable);
		
		// An empty tablespace-size attribute is treated like a missing one, so the base default
		// stays.
		String tSize = inputTable.getAttributeValue("tablespace-size");
		if ((tSize != null) && (tSize.length() > 0))
			setTablespaceSize(tSize);
		//reload the tablespace using the size set above
		setTablespace();
	}
	@Override
	protected List<String> getValidAttributesNames(){
		// Extends the parent's list so these attributes are accepted on top of the common ones.
		List<String> addValidAttribute = super.getValidAttributesNames();

		addValidAttribute.add("version-greater");
		addValidAttribute.add("version-less");
		addValidAttribute.add("version-greater-equal");
		addValidAttribute.add("partition-column");
		addValidAttribute.add("partition-by");
		addValidAttribute.add("clear-deleted-instance-data");
		return addValidAttribute;
	}
	
	@Override
	protected void setPartitionColumn(String partCol)
	{
		// An empty or null value leaves any earlier partition column untouched.
		if (partCol != null && partCol.length() > 0)
		{
			super.partitionColumn = partCol;
		}
	}
	@Override
	protected void setPartitionMethod(String partBy)
	{
		if (partBy != null) 
		{
			// Any value other than RANGE, LIST or HASH falls back to LIST instead of failing;
			// valid values are stored upper case.
			if ((!partBy.equalsIgnoreCase("RANGE")) 
					&& (!partBy.equalsIgnoreCase("LIST"))
					&& (!partBy.equalsIgnoreCase("HASH"))){
				partitionBy = "LIST";
			}
			else {
				partitionBy = EnhancedString.upper(partBy);
			}
		}
		else if (this.partitionColumn != null) {
			// Default for all currently partitioned tables
			partitionBy = "LIST";
		}
	}
	
	@Override
	protected void setClearDeletedInstanceData(String attributeValue) {
		// A missing value or one the converter rejects both leave the flag false.
		if (attributeValue != null) {
			try {
				m_clearDeletedInstanceData = BooleanUtil.convertBooleanStringToBoolean(attributeValue);
			} catch (IllegalArgumentException e) {
				m_clearDeletedInstanceData = false;
			}
		} else {
			m_clearDeletedInstanceData = false;
		}
	}
	
	@Override
	protected boolean clearDeletedInstanceData() {
		return m_clearDeletedInstanceData;
	}
	/**
    * Retrieves necessary data from the table definition and constructs the
    * appropriate sql statements for creating the table.<br>
    * 
    * The basic statement as defined in the XML includes : The basic SQL
    * structure: CREATE sql for table COMMENT ON TABLE (table comment comment)
    * for each column there's a column statement COMMENT ON TABLE.COLUMN (column
    * comment)
    * 
    * @return table creation sql statements
    */
	@Override
	public String getDDL(String iDbms, String iVersion, boolean usePartition,
			String statementDelimiter, String sqlBlockDelimiter,
			boolean isScript, String tableName,boolean externalTable,String installationType) {

		// A table bound to another DBMS or installation type yields no DDL at all.
		if ((m_dbmsTag != null) && (!m_dbmsTag.equalsIgnoreCase(iDbms)))
			return "";
		if ((m_installationType != null)
				&& (!m_installationType.equalsIgnoreCase(installationType)))
			return "";
		
		StringBuffer createTableStrBuf = new StringBuffer();
		//add partition function and scheme scripts in SQL Server installation
		if(partitionColumn != null && partitionBy.equals("RANGE") && iDbms.equalsIgnoreCase("mssql") && 
				                        PartitionUtilitySQLServer.isCompositePartition(iVersion, iDbms, usePartition))
		{
			createTableStrBuf.append(PartitionUtilitySQLServer.getPFCreateByDateStmt(iDbms, iVersion, getName(), statementDelimiter, sqlBlockDelimiter, isScript));
			createTableStrBuf.append(PartitionUtilitySQLServer.getPSCreateByDateStmt(iDbms, iVersion, getName(), statementDelimiter, sqlBlockDelimiter, isScript));
		}
		//add table script
		createTableStrBuf.append(super.getDDL(iDbms, iVersion, usePartition, statementDelimiter, sqlBlockDelimiter, isScript,tableName,externalTable,installationType));
		
		//add staging table creating script
		if (m_name != null && m_name.contains("PS_PE")){
			String stagingTable = m_name + "_STAGING";
			createTableStrBuf.append(super.getDDL(iDbms, iVersion, usePartition, statementDelimiter, sqlBlockDelimiter, isScript,stagingTable,externalTable,installationType));
		}
		
		return createTableStrBuf.toString();
	}

	/**
     * Returns the partitioning clause of the table as a String
     * 
     * @param dbms
     *            The dbms in use
     * @param dbmsVersion
     *            Fully qualified version of the dbms
     * @param usePartition
     *            true = partitioning is used
     * 
     * @return partition statement if partitioning is used and partitionColumn is defined, else an empty string
     * 
     */
    @Override
	public String getPartitioning(String dbms, String dbmsVersion, boolean usePartition) {

        String partitionStr = "";

        // Nothing is produced unless partitioning is on and a partition column is set; partitionBy
        // is then at least LIST.
        if ((usePartition) && (this.partitionColumn != null)) {

        	if (dbms.equalsIgnoreCase("oracle")) {
        		if( this.partitionBy.equals("LIST")) {

        			// A single default partition holding rows whose key is NULL.
        			partitionStr = "\nPARTITION BY LIST(" + this.partitionColumn +
        			")(\n" + "PARTITION " + this.m_shortcut + "_DEFAULT_PART" + " VALUES (NULL)" + ")";

        		}
        		else if( this.partitionBy.equals("RANGE")) {

        			// Current time shifted back by the hour offset (3.6E06 ms per hour), so an
        			// offset of 2 moves it back 7,200,000 ms.
        			Timestamp currentTime = new Timestamp((long)(I3Time.getTime()  - 3.6E06 * HourOfOffSet.getHourOfOffSet()));
        			// The first partition's upper bound is one second after the local end of
        			// today.
        			Timestamp partitionHighValueTimestamp = DateUtil.addSecs(DateUtil.getEndOfDayInLocalTime(currentTime), 1);
        			// The partition name is built from the high value timestamp

        			String partitionName = this.m_shortcut + "_" +
						partitionHighValueTimestamp.toString().substring(0,19).replace('-','_').replace(':','_').replace(' ', '_');

        			partitionStr =
        				"\nPARTITION BY RANGE(" + this.partitionColumn + ")(\n" +
        				"PARTITION " + partitionName + " VALUES LESS THAN (" +
        				OracleDateUtil.getOracleToDate(partitionHighValueTimestamp) + ")" + ")";
        		}
        		else if (this.partitionBy.equals("HASH")) {
        			partitionStr = "\nPARTITION BY HASH(" + this.partitionColumn +
        			")(\n" + "PARTITION " + this.m_shortcut + "_DEFAULT_PART" + ")";
        		}
        	}
        	else if(dbms.equalsIgnoreCase("mssql")&&PartitionUtilitySQLServer.isCompositePartition(dbmsVersion, dbms, usePartition)) {

        		// On SQL Server only RANGE produces a clause, placing the table on its partition
        		// scheme; LIST and HASH produce nothing.
        		if( this.partitionBy.equals("RANGE")) {
	        		StringBuffer str = new StringBuffer("");
	        		str.append(" on ");
	        		str.append(getPartitionSchemeName());
	        		str.append(" (");
	        		str.append(this.partitionColumn);
	        		str.append(") ");
	        		partitionStr = str.toString();
        		}
        	}
        }
        return partitionStr;
    }
    public String getPartitionSchemeName() {
		// Must match the scheme name used by the creation statements added in getDDL.
		return getName() + "_PARTITION_SCHEMA";
	}
	public String getPartitionFunctionName() {
		return getName() + "_PARTITION_FUNC";
	}
    /*
	 * The next method should be called only by the DDML Admin /obnview We do
	 * it because we need to support upgrading single tables
	 */

	/**
	 * Retrieves necessary data from the table definition and constructs the
	 * appropriate sql statements for creating the table.<br>
	 * The is basic statement as defined in the xml includes : The basic sql
	 * structure: CREATE sql for table COMMENT ON TABLE
	 * (table comment commnet)
	 * for each column there's a column statement 
	 * COMMENT ON TABLE.COLUMN (column comment.
	 * 
	 * @return table creation sql statement
	 */
	public String getDBMSSpecificDDLTableOnly(String iDbms, String iVersion,
			boolean usePartition, String statementDelimiter, String sqlBlockDelimiter,
			boolean isScript, String prefix, String tableName,boolean externalTable, boolean getSubstitute, String installationType)
			throws PssInternalException {

		// Returns an empty string when no upgrade is needed, so callers may append the result
		// unconditionally.
		if (!isUpgradeRequired(iDbms, installationType, iVersion)) {
			return "";
		}

		// create the table's code
		StringBuffer createTablesStrBuf = new StringBuffer();

		// Calls the base DDL directly, so neither the SQL Server partition function and scheme nor
		// the staging table are created here.
		createTablesStrBuf.append(super.getDDL(iDbms, iVersion, usePartition, statementDelimiter, sqlBlockDelimiter, 
				isScript,tableName,externalTable,installationType));
		if (getSubstitute)
			return DdmlFilesReader
					.getSubstituted(createTablesStrBuf.toString());
		else
			return createTablesStrBuf.toString();

	}
	
	/**
	 * Returns the tablespace of the table as a String
	 * 
	 * @param dbms
	 *            The dbms in use
	 * @param dbmsVersion
	 *            Fully qualified version of the dbms
	 * @param usePartitions
	 *            true = partitioning is used
	 * 
	 * @return the tablespace
	 * 
	 */
	@Override
	public String getTablespace(String dbms, String dbmsVersion,boolean usePartitions) 
	{
		// Every branch currently returns the base tablespace.
		if(!dbms.equalsIgnoreCase("mssql"))
		{
			return super.getTablespace(dbms, dbmsVersion, usePartitions);
		}
		else
		{
			if(PartitionUtilitySQLServer.isCompositePartition(dbmsVersion, dbms, usePartitions))
			{
				return super.getTablespace(dbms, dbmsVersion, usePartitions);
			}
			else
			{
				return super.getTablespace(dbms, dbmsVersion, usePartitions);
			}
		}
		
	}
	@Override
	protected String getSpecificFileGroupClause(boolean usePartition) {
		// A partitioned table takes its storage from the partition clause, so no file group clause
		// is added.
		if(usePartition && partitionColumn != null){
			return "";
		}
		return super.getSpecificFileGroupClause(usePartition);
	}
}
