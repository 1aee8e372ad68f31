/*
 * Holder for one DDL statement together with the DBMS, installation type and optional minimum and
 * maximum versions it applies to. The constructor parses the version strings once into
 * MultiLevelVersion objects, and the getters expose every field as stored.
 */
package com.sydalia.shared.ddml.tables;

import com.sydalia.shared.dbms.utils.InvalidVersionException;
import com.sydalia.shared.dbms.utils.MultiLevelVersion;

public class DDLStatement {
    String statement;
    String dbms;
    String installationType;
    MultiLevelVersion minVersion;
    MultiLevelVersion maxVersion;
    
    /**
     * Constructor for DDLStatemet obj.
     * @param iStatement
     * @param iDbms
     * @param iMinVersion
     * @param iMaxVersion
     * @param iInstallationType
     */
    public DDLStatement(String iStatement, String iDbms, String iMinVersion, String iMaxVersion, String iInstallationType) {
        statement = iStatement;
        dbms = iDbms;
        installationType = iInstallationType;
        // Both bounds default to null, and they stay null when the matching input is null.
        minVersion = null;
        maxVersion = null;
        
        if (iMinVersion != null) {
            try {
                minVersion = new MultiLevelVersion(iMinVersion);
            } catch (InvalidVersionException e) {
                // An unparseable version only prints a stack trace, and construction still
                // succeeds. The bound stays null, just as when no version is given.
                e.printStackTrace();
            }
        }
        
        if (iMaxVersion != null) {
            try {
                maxVersion = new MultiLevelVersion(iMaxVersion);
            } catch (InvalidVersionException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @getter statement
     * @return
     */
    public String getStatement() {
        return statement;
    }

    /**
     * @getter dbms
     * @return
     */
    public String getDBMS() {
        return dbms;
    }

    /**
     * @getter installationType
     * @return
     */
    public String getInstallationType() {
        return installationType;
    }

    /**
     * @getter minVersion
     * @return
     */
    public MultiLevelVersion getMinVersion() {
        return minVersion;
    }

    /**
     * @getter maxVersion
     * @return
     */
    public MultiLevelVersion getMaxVersion() {
        return maxVersion;
    }
    
}
