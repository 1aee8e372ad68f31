package com.sydalia.autodiscovery.shared.session;

/**
 * Holds specific details about a Transport, such as:
 * <ul>
 * <li> Transport protocol (ssh/telnet)
 * <li> File Injection mechanism
 * <li> UUDecode availability
 * <li> Unzip availability
 * </ul>
 *
 */
public class TransportDetails {

	/**
	 * Session type name as given by the caller, e.g. ssh or telnet.
	 */
	private String m_session;
	private String m_fileInjector;
	/**
	 * A Boolean object, so null can mean the uudecode check has not been done yet, unlike
	 * m_unzipExists, which starts as false.
	 */
	private Boolean m_uuDecodeExists = null;
	private boolean m_unzipExists = false;
	
	/** Constructor */
	public TransportDetails(String session){
		// Leaves the file injector null until setFileInjector is called.
		m_session = session;
	}

    /**
     * 
     * Constructs a TransportDetails object
     * 
     * @param session Session type (ssh/ftp/telnet)
     * @param injector Name of the file injector
     */
    public TransportDetails(String session, String injector){
        m_fileInjector = injector;
        m_session = session;
    }
    
    /**
     * Returns the name of the file injector used to transfer files
     * 
     * @return The name of the file injector used to transfer files
     */
    public String getFileInjector() {
        return m_fileInjector;
    }

    /**
     * Sets the name of the file injector used to transfer files
     * 
     * @param injector Name of the file injector used to transfer files
     */
    
    public void setFileInjector(String injector) {
        m_fileInjector = injector;
    }
    
    /**
     * Returns the type of the session used to connect to the physical host 
     * 
     * @return The type of the session (ssh/ftp/telnet)
     */
    public String getSession() {
        return m_session;
    }

    /**
     * Sets the type of the session used to connect to the physical host 
     * 
     * @param session The type of the session to set
     */
    public void setSession(String session) {
        m_session = session;
    }
    
    /**
     * Returns the existence of the UUDecode utility
     * 
     * @return The existence of the UUDecode utility
     */
    public Boolean getUudecodeExists() {
        // May return null while the check has not been done; unboxing it then throws
        // NullPointerException.
        return m_uuDecodeExists;
    }

    /**
     * Sets the existence of the UUDecode utility
     * 
     * @param decodeExists The existence of the UUDecode utility
     */
    public void setUudecodeExists(Boolean decodeExists){
        m_uuDecodeExists = decodeExists;
    }
    
    /**
     * Returns the existence of the Unzip utility
     * 
     * @return The existence of the Unzip utility
     */
    public boolean getUnzipExists() {
        return m_unzipExists;
    }

    /**
     * Sets the existence of the Unzip utility
     * 
     * @param unzipExists The existence of the Unzip utility
     */
    public void setUnzipExists(boolean unzipExists){
        m_unzipExists = unzipExists;
    }
    
    /** 
     * Returns the class fields in a human-readable format 
     * 
     * @return The class fields in a human-readable format
     */
    public String toString(){
        // Null fields print as the text "null".
        return "Session: " + m_session +
               "\nFile Injector: " + m_fileInjector + 
               "\nUUDecode exists: " + m_uuDecodeExists + 
	           "\nUnzip exists: " + m_unzipExists;
    }
}
