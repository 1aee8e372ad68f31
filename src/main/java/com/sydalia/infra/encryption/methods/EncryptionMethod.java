/*
 * Abstract contract for reversible string encryption, where encrypt and decrypt may both fail with
 * PssInternalException.
 */
package com.sydalia.infra.encryption.methods;

import com.sydalia.shared.util.exception.PssInternalException;

public abstract class EncryptionMethod {	
	
	public abstract String encrypt(String s) throws PssInternalException;
	
	public abstract String decrypt(String s) throws PssInternalException;
}
