package com.sydalia.sap.bi.pw;

/**
 * This class is a holder of several IDs
 */
public class InitialIDs {
	
	// DB Types (enum for SP or DB)
	public static final String dbTypeSP = "SP";
	public static final String dbTypeDB = "DB";
	
	// Instance name
	public String instanceName;
	// Instance ID
	public String instanceID;
	// Host server name
	public String serverName;
	// DB Type
	public String DBType;
	// Apptier ID
	public String apptierID;
	
	/**
	 * Set instance name
	 * @param instanceName
	 */
	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}
	
	/**
	 * Get instance name
	 * @return
	 */
	public String getInstanceName() {
		return instanceName;
	}	
		
	/**
	 * Set instance ID
	 * @param instanceID
	 */
	public void setInstanceID(String instanceID) {
		this.instanceID = instanceID;
	}
	
	/**
	 * Get instance ID
	 * @return
	 */
	public String getInstanceID() {
		return instanceID;
	}
	
	/**
	 * Set server host name
	 * @param serverName
	 */
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	
	/**
	 * Get server host name
	 * @return
	 */
	public String getServerName() {
		return serverName;
	}	
	
	/**
	 * Set DB Type, converted according to convert type (SP or DB)
	 * @param DBType
	 * @param convertType
	 */
	public void setDBType(String DBType, String convertType) {
		convertDBType(DBType, convertType);
	}
	
	/**
	 * Set Apptier ID
	 * @param apptierID
	 */
	public void setApptierID(String apptierID) {
		this.apptierID = apptierID;
	}
	
	/**
	 * Get Apptier ID
	 */
	public String getApptierID() {
		return apptierID;
	}

	/**
	 * Returns true if none of the IDs is set.
	 */
	public boolean isEmpty()
	{
		// True only while every field is still null; a row holding even one non-null column makes
		// the object non-empty.
		return (
			instanceName == null &&
			instanceID == null &&
			serverName == null &&
			DBType == null &&
			apptierID == null);
	}

	/**
	 * Get DB Type
	 * @return
	 */
	public String getDBType() {
		return DBType;
	}

	
	/**
	 * Convert DB type according to convert type ("SP" or "DB")
	 */	
	private void convertDBType(String DBType, String convertType) {

		// A null convertType or DBType stores the raw value unchanged.
		if (convertType == null || DBType == null)
			this.DBType = DBType;
		else if (convertType.equals(dbTypeSP)) {
			// With "SP" the input is a name, so ORACLE becomes OR, MSSQL becomes SQ and anything
			// else becomes UD.
			if (DBType.equals("ORACLE"))
				this.DBType = "OR";
			else if (DBType.equals("MSSQL"))
				this.DBType = "SQ";
			else
				this.DBType = "UD";
		}
		else if (convertType.equals(dbTypeDB)) {
			// With "DB" the input is a numeric code, so 1 becomes OR, 2 becomes SQ and anything
			// else becomes UD. Any other convertType leaves DBType untouched.
			if (DBType.equals("1"))
				this.DBType = "OR";
			else if (DBType.equals("2"))
				this.DBType = "SQ";
			else
				this.DBType = "UD";
		}
	}
}
