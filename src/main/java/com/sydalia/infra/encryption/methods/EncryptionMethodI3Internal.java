/*
 * Reversible character scrambling that maps text to characters from '@' to 'O'. A length byte and
 * each character are XOR-chained into bytes, and each byte is written as two characters that carry
 * its high and low nibble.
 */
package com.sydalia.infra.encryption.methods;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class EncryptionMethodI3Internal extends EncryptionMethod {
	
	private static final int ENCRYPT1 = 0x95;
	private static final int ENCRYPT2 = 0x59;

	public String decrypt(String encr ) throws PssInternalException
	{
		if( encr.length() < 2 ) 
			throw new InfraException(null, "invalid data to decrypt");
		
		// A two-character input is only valid as "IE", which is what encrypt produces for an empty
		// string.
		if( encr.length() == 2 )
			if( !encr.equals("IE") )
				throw new InfraException(null, "invalid data to decrypt");			

		int bufferLength = encr.length() * 2 + 4;
		
		char[] c = new char[bufferLength];
		char[] tar = new char[bufferLength];
		
		int len = encr.length() / 2;
		for( int i=0 ; i < len ; i++ )
		{
			c[i] = (char)( ((encr.charAt(i*2) << 4) | (encr.charAt(i*2+1) & 0x0F)) & 0xFF);	
		}
		// The first decoded byte holds the length, so the character count is one less than the
		// byte count.
		len--;
		for( int i=len ; i>2 ; i-- )
		{
			// Undoes the chain in encrypt: character k was stored in byte k+1 as its value XORed
			// with byte k-2.
			tar[i-1] = (char)((int)(c[i]) ^ c[i-3]);
		}
		
		tar[0] = (char)(((int)c[1]) ^ ENCRYPT1);
		tar[1] = (char)(((int)c[2]) ^ ENCRYPT2);
		tar[len] = 0;		
		return new String( tar,0,len).trim();
	}	
	
	/**
	 * Encrypts the password
	 *
	 * @param   clearPassword   The password to encrypt as a string
	 */
	public String encrypt(String clearPassword)
	{
		int i,temp;
		int len = clearPassword.length();
		int bufferLength = len * 2 + 4;
		char enc_l = (char)(len & 0xFF);
		char[] c = new char[bufferLength];
		char[] tar = new char[bufferLength];
		
		c[0] = (char)(((int)enc_l) ^ ENCRYPT1);
		if( len > 0 )
		{
			temp = (int)( clearPassword.charAt(0) );
			temp ^= ENCRYPT1;
			c[1] = (char)(temp & 0xFF);
		}
		else
			c[1] = (char)ENCRYPT1;

		if( len > 1 )
		{
			temp = (int)( clearPassword.charAt(1) );
			temp ^= ENCRYPT2;
			c[2] = (char)(temp & 0xFF);
		}
		// From the third character on, each one is XORed with c[i-2], three slots before its own,
		// and only its low eight bits are kept.
		for( i=2 ; i < len ; i++ )
		{
			temp = (int)( clearPassword.charAt(i) );
			temp ^= (int)c[i-2];
			c[i+1] = (char)(temp & 0xFF);
		}
		
		for( i=0 ; i<= len ; i++ )
		{
			tar[i*2]   =  (char)(((c[i] >> 4) | 0x40) & 0xFF);
			tar[i*2+1] = (char)(((c[i] & 0x0F) | 0x40) & 0xFF);
		}
		tar[i*2] = 0;
		return new String( tar ).trim();
	}//end encrypt
}
