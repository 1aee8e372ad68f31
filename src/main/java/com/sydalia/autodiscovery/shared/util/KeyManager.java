package com.sydalia.autodiscovery.shared.util;

public class KeyManager {
	private static final KeyManager m_instance = new KeyManager();
	//TODO - this should be entered by system administrator
	private final static byte[] keyBytes =  new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00 };
	
	private KeyManager() {
		super();
	}

	public static KeyManager getInstance() {
		return m_instance;
	}
	
	/**
	 * Returns the shared array itself, so changes made by any caller are seen by all.
	 */
	public byte[] getKey(){
		return keyBytes;
	}
}
