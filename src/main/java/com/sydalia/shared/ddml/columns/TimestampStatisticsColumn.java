/*
 * A TIMESTAMP column that also carries statistics metadata through a StatisticsColumn built during
 * validate, and forwards getType and getLastLevelLiteral to it. On mssql with partition views
 * enabled, the column whose unprefixed name is TIMESTAMP gets a CHECK constraint bounding it
 * between a start and an end time. The bounds start from StatisticsTable's static values and can
 * be replaced through the setters.
 */
package com.sydalia.shared.ddml.columns;

import com.sydalia.shared.ddml.DdmlFileReader;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.ddml.tables.Table;

import java.sql.Timestamp;

import org.jdom.Element;

public class TimestampStatisticsColumn extends TimestampColumn 
	implements StatisticableColumn {

	/**
	 * Built only in validate, so getType and getLastLevelLiteral throw NullPointerException if
	 * called before validate.
	 */
	StatisticsColumn statisticsColumn;
	
	Timestamp startTime=null;
	Timestamp endTime=null;

	public TimestampStatisticsColumn(Element inputColumn,
			Table inputMotherTable) {
		super(inputColumn, inputMotherTable);
		
		startTime = StatisticsTable.startTimeS;
		endTime = StatisticsTable.endTimeS;
	}

	/**
	 * Runs the inherited column validation, then the statistics validation, and the column stays
	 * valid only if both pass.
	 */
	public void validate(Element column) {
		statisticsColumn = new StatisticsColumn(column);
		
		super.validate(column);

		statisticsColumn.validate(column);
		
		if (!statisticsColumn.isValid()) {
			valid = false;
		}
	}
	
	public String getType() {
		return statisticsColumn.getType();
	}
	
	public String getLastLevelLiteral() {
		return statisticsColumn.getLastLevelLiteral();
	}
	
	/**
	 * Matches "mssql" case-sensitively, unlike the other dbms checks. substring(0, 19) keeps
	 * "yyyy-mm-dd hh:mm:ss", which is the format convert style 120 expects. For example, the check
	 * reads >= convert(datetime,'2004-01-01 00:00:00',120).
	 */
	protected String getDBMSSpecificCheckConstraint(String dbms, String version) {

		if (dbms.equals("mssql")
				&& DdmlFileReader.partitionViewEnabled) {
			if (getNameWithoutShortcut().equalsIgnoreCase(
					"TIMESTAMP")) {
				return " CHECK (" + getName()
						+ " >= convert(datetime,'"
						+ startTime.toString().substring(0, 19)
						+ "',120) AND " + getName()
						+ " < convert(datetime,'"
						+ endTime.toString().substring(0, 19)
						+ "',120))";
			}
			else	return "";
		}
		else	return "";
	}
	
	/**
	 * Returns "" when no upgrade is needed. Otherwise it joins name, type, default and
	 * nullability; the check constraint is not part of this text.
	 */
	public String getDDL(String dbms, String version, String installationType) {
		if (isUpgradeRequired(dbms, installationType, version) == false)
			return "";
		
		return (getName() + " "
				+ getDBMSSpecificDataType(dbms, version)
				+ getDBMSSpecificDefault(dbms, version)
				+ getNullability(dbms, version));
	}

	/**
	 * Replaces the lower bound used by the mssql CHECK constraint, which is inclusive (>=).
	 */
	public void setMssqlConstraintStartTime(Timestamp t)
	{
		startTime = t;
	}
	
	/**
	 * Replaces the upper bound, which is exclusive (<).
	 */
	public void setMssqlConstraintEndTime(Timestamp t)
	{
		endTime = t;
	}
	
}
