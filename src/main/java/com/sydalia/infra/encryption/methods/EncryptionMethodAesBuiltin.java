/*
 * Encrypts strings with AES in CFB mode without padding. Encrypt takes the UTF-8 bytes of the
 * text, runs them through the cipher and returns hex, and decrypt reverses each step. The key and
 * IV live in protected fields. The constructor fills them with fixed index-derived bytes, and
 * subclasses overwrite them before any call, since aesEncrypt reads them afresh each time.
 */
package com.sydalia.infra.encryption.methods;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionMethodAesBuiltin extends EncryptionMethod {	
	static final public int KEY_LEN = 32;
	
	public EncryptionMethodAesBuiltin() {
		initializeKey();
	}
	
	/**
	 * Both arrays are 16 bytes, so the key selects AES-128; subclass constructors run after this
	 * one and replace these defaults.
	 */
	private void initializeKey() {
		for (int i=0; i<m_iv.length; i++)
			m_iv[i] = (byte)(i ^ 0x45);
		
		for (int i=0; i<m_key.length; i++)
			m_key[i] = (byte)(i ^ 0x13);
	}
	
	private byte[] aesEncrypt(byte[] s, int mode) throws PssInternalException {
		try {
			ByteArrayInputStream dataStream = new ByteArrayInputStream(s);
			IvParameterSpec iv = new IvParameterSpec(m_iv);
			SecretKeySpec secretKey = new SecretKeySpec(m_key, "AES");

			// CFB without padding acts as a stream mode, so output length equals input length:
			// three UTF-8 bytes give three cipher bytes.
			Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
			cipher.init(mode, secretKey, iv);
			CipherInputStream cipherInput = new CipherInputStream(dataStream, cipher);

			return new EnhancedInputStream(cipherInput).loadToBuffer();

		} catch (Exception e) {
			// Any failure, such as an IV that is not 16 bytes long, is wrapped with this message.
			throw new InfraException(e, "AES encryption failed");	
		}
	}

	public String decrypt(String s) throws PssInternalException
	{
		try {
			byte[] input = new EnhancedString(s).toHexBytes();		// translate from Hex to bytes
			byte[] output = aesEncrypt(input, Cipher.DECRYPT_MODE);  // decrypt
			String clear = new String(output, "UTF-8");				// translate from UTF8 to String
			return clear;

		} catch (PssInternalException e) {
			throw new InfraException(e, "encoding failed");	
			
		} catch (UnsupportedEncodingException e) {
			throw new InfraException(e, "encoding failed");	
		}
	}
		
	public String encrypt(String s) throws PssInternalException
	{
		try {
			byte[] input = s.getBytes("UTF-8");						// translate from source String to UTF8
			byte[] output = aesEncrypt(input, Cipher.ENCRYPT_MODE);  // encrypt
			String hex = EnhancedString.fromHexBytes(output);		// translate from bytes to Hex
			return hex;
			
		} catch (UnsupportedEncodingException e) {
			throw new InfraException(e, "encoding failed");	
		} catch (PssInternalException e) {
			throw new InfraException(e, "encoding failed");	
		}
	}
	
	protected byte[] m_iv  = new byte[16];
	protected byte[] m_key = new byte[16];
}
