/*
 * Mutable holder for the settings of one database instance and the schema to install into it. It
 * holds connection details, schema and DBA credentials, tablespaces and data files, version, NLS
 * settings and an OA flag. The password setters keep a clear form and an I3Encrypt-encrypted form
 * of each password together. setHome trims one trailing separator and setManualSchemaInstall
 * parses a string flag; every other setter stores its value as given. Unset fields stay null, -1,
 * false, or 0 for i3ListenerPort.
 */
package com.sydalia.oracle.install;

import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.PssInternalException;

public class OrCollectorData
{
    private String host = null;
    private String sid = null;
    private String instanceUrl;
    private String i3ListenerHostPlatformFlavor;
    private String m_virtualHost = null;
    private boolean m_isManualSchemaInstall = false;

    private String schemaUser;
    private String schemaPassword;
    private String schemaEncryptedPassword;
    private String tabTableSpace = null;
    private String tempTableSpace = null;
    private String tabTableSpaceDataFile = null;
    private String tempTableSpaceDataFile = null;
    private String dataFilesDir = null;
    /**
     * version and fullVersion are stored independently; nothing here derives one from the other,
     * though CommonProcedures.fullVersionToVersion can.
     */
    private String version = null;
    private String fullVersion = null;
    private String home = null;
    /**
     * -1 marks the listener port as unset; i3ListenerPort has no such marker and defaults to 0.
     */
    private int listenerPort = -1;
    private int i3ListenerPort;
    private String bits = null;
    private String dbaUser = null;
    private String dbaPassword = null;
    private String dbaEncryptedPassword = null; 
    private String dbaConnectAs = null;
    private String nlsLang = null;
    private String nlsCharSet = null;
    private boolean OAInstalled = false;

    public String getBits() {
        return bits;
    }
    public void setBits(String bits) {
        this.bits = bits;
    }
    public String getDbaConnectAs() {
        return dbaConnectAs;
    }
    public void setDbaConnectAs(String dbaConnectAs) {
        this.dbaConnectAs = dbaConnectAs;
    }
    public String getDbaEncryptedPassword() {
        return dbaEncryptedPassword;
    }
    /**
     * The encrypted value is stored before decryption, so if decrypt throws, dbaEncryptedPassword
     * has changed while dbaPassword keeps its old value.
     */
    public void setDbaEncryptedPassword(String dbaEncryptedPassword) throws PssInternalException {
        this.dbaEncryptedPassword = dbaEncryptedPassword;
        this.dbaPassword = (new I3Encrypt()).decrypt(dbaEncryptedPassword);
    }
    public String getDbaPassword() {
        return dbaPassword;
    }
    /**
     * isEncrypted says which form is passed, and the other form is derived from it. On the
     * encrypted path a failing decrypt leaves both fields unchanged, since it runs before either
     * assignment. On the clear path dbaPassword is set before encrypt runs.
     */
    public void setDbaPassword(String dbaPassword, boolean isEncrypted) throws PssInternalException {
        if(isEncrypted){
            this.dbaPassword = (new I3Encrypt()).decrypt(dbaPassword);
            this.dbaEncryptedPassword = dbaPassword;
        } else{
            this.dbaPassword = dbaPassword;
            this.dbaEncryptedPassword = (new I3Encrypt()).encrypt(dbaPassword);
        }
    }
    public String getDbaUser() {
        return dbaUser;
    }
    public void setDbaUser(String dbaUser) {
        this.dbaUser = dbaUser;
    }
    public String getHome() {
        return home;
    }
    public void setHome(String home) {
        // Only one trailing separator is removed: "/opt/db/" becomes "/opt/db", but "/opt/db//"
        // keeps one slash. A null home is stored as null.
        if(home != null && (home.endsWith("/") || home.endsWith("\\")))
            home = home.substring(0,home.length()-1);
        this.home = home;
    }
    public String getHost() {
        return host;
    }
    public void setHost(String host) {
        this.host = host;
    }
    public String getI3ListenerHostPlatformFlavor() {
        return i3ListenerHostPlatformFlavor;
    }
    public void setI3ListenerHostPlatformFlavor(String listenerHostPlatformFlavor) {
        this.i3ListenerHostPlatformFlavor = listenerHostPlatformFlavor;
    }

    public int getI3ListenerPort()
    {
        return i3ListenerPort;
    }

    public void setI3ListenerPort(int listenerPort)
    {
        this.i3ListenerPort = listenerPort;
    }

    public String getInstanceUrl() {
        return instanceUrl;
    }
    public void setInstanceUrl(String instanceUrl) {
        this.instanceUrl = instanceUrl;
    }
    public String getVirtualHost() {
        return m_virtualHost;
    }
    public void setVirtualHost(String logicalHost) {
        this.m_virtualHost = logicalHost;
    }

    public int getListenerPort() {
        return listenerPort;
    }
    public void setListenerPort(int listenerPort) {
        this.listenerPort = listenerPort;
    }

    public boolean isManualSchemaInstall() {
        return m_isManualSchemaInstall;
    }

    /**
     * Only a case-insensitive "true" sets the flag. Any other value, including null, leaves it as
     * it was, so this method never clears a flag once set.
     */
    public void setManualSchemaInstall(String isManualSchemaInstall) {
        if (isManualSchemaInstall != null && isManualSchemaInstall.equalsIgnoreCase("true"))
            m_isManualSchemaInstall = true;
    }

    public String getSchemaEncryptedPassword() {
        return schemaEncryptedPassword;
    }
    /**
     * Same order as setDbaEncryptedPassword: if decrypt throws, the encrypted field has already
     * been replaced.
     */
    public void setSchemaEncryptedPassword(String schemaEncryptedPassword) throws PssInternalException {
        this.schemaEncryptedPassword = schemaEncryptedPassword;
        this.schemaPassword = (new I3Encrypt()).decrypt(schemaEncryptedPassword);
    }
    public String getSchemaPassword() {
        return schemaPassword;
    }
    /**
     * There is no isEncrypted flag here: the argument is always the clear password, and
     * setSchemaEncryptedPassword takes an encrypted one.
     */
    public void setSchemaPassword(String schemaPassword) throws PssInternalException {
        this.schemaPassword = schemaPassword;
        this.schemaEncryptedPassword = (new I3Encrypt()).encrypt(schemaPassword);
    }
    public String getSchemaUser() {
        return schemaUser;
    }
    public void setSchemaUser(String schemaUser) {
        this.schemaUser = schemaUser;
    }
    public String getSid() {
        return sid;
    }
    public void setSid(String sid) {
        this.sid = sid;
    }
    public String getFullVersion() {
        return fullVersion;
    }
    public void setFullVersion(String fullVersion) {
        this.fullVersion = fullVersion;
    }

    public String getVersion() {
        return version;
    }
    public void setVersion(String version) {
        this.version = version;
    }
    public String getTabTableSpace() {
        return tabTableSpace;
    }
    public void setTabTableSpace(String tabTableSpace) {
        this.tabTableSpace = tabTableSpace;
    }
    public String getTempTableSpace() {
        return tempTableSpace;
    }
    public void setTempTableSpace(String tempTableSpace) {
        this.tempTableSpace = tempTableSpace;
    }
    public String getDataFilesDir() {
        return dataFilesDir;
    }
    public void setDataFilesDir(String dataFilesDir) {
        this.dataFilesDir = dataFilesDir;
    }
    public String getTabTableSpaceDataFile() {
        return tabTableSpaceDataFile;
    }
    public void setTabTableSpaceDataFile(String tabTableSpaceDataFile) {
        this.tabTableSpaceDataFile = tabTableSpaceDataFile;
    }
    public String getTempTableSpaceDataFile() {
        return tempTableSpaceDataFile;
    }
    public void setTempTableSpaceDataFile(String tempTableSpaceDataFile) {
        this.tempTableSpaceDataFile = tempTableSpaceDataFile;
    }
    public String getNlsCharSet() {
        return nlsCharSet;
    }
    public void setNlsCharSet(String nlsCharSet) {
        this.nlsCharSet = nlsCharSet;
    }
    public String getNlsLang() {
        return nlsLang;
    }
    public void setNlsLang(String nlsLang) {
        this.nlsLang = nlsLang;
    }
    /**
     * OAInstalled and OANotInstalled set the flag that isOAInstalled reads; it starts false.
     */
    public void OAInstalled(){
        this.OAInstalled = true;
    }
    public void OANotInstalled(){
        this.OAInstalled = false;
    }
    public boolean isOAInstalled(){
        return this.OAInstalled;
    }

}
