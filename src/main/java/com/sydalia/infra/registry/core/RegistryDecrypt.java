/*
 * Reads a value under the registry/ prefix through QuickRegistry, so a path p is read as
 * registry/p, and decrypts it with I3Encrypt.
 */
package com.sydalia.infra.registry.core;

import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.registry.QuickRegistry;

/**
	register data decryption.
*/
public class RegistryDecrypt
{
	String answer = null;
	String decAnswer = null;
	String path = null;
	
	public RegistryDecrypt( String _path )
	{
		path = _path;
	}
	
	public String perform() throws Exception
	{
		try{
			answer = QuickRegistry.getValue( "registry/" + path );
			decAnswer = new I3Encrypt().decrypt(answer);
		}catch( Exception e ){
            System.out.println("Error : " + e.getMessage());
		}
		
		return decAnswer;
	}
}
