package com.sydalia.javaperf.security;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Encrypts and decrypts data with a password based cipher whose key is made from a pass phrase.
 * Instances are obtained from the <code>CipherManagerFactory</code>.
 * <p>
 * The encrypted form starts with the cipher parameters (salt, iteration count and, where the
 * cipher uses one, initialisation vector) chosen at random for each encryption, as a two byte
 * length followed by their encoded form, and then carries the cipher text.
 */
public class CipherManager {
	/**
	 * Cipher transformation, e.g. PBEWithHmacSHA256AndAES_128.
	 */
	private String transformation;
	/**
	 * Name of the crypto provider, or null for the installed default.
	 */
	private String provider;
	private SecretKey key;

	public CipherManager(String transformation, String provider, String passPhrase)
			throws GeneralSecurityException {
		this.transformation = transformation;
		this.provider = provider;
		PBEKeySpec keySpec = new PBEKeySpec(passPhrase.toCharArray());
		String algorithm = getAlgorithm();
		SecretKeyFactory keyFactory = (null == provider)
				? SecretKeyFactory.getInstance(algorithm)
				: SecretKeyFactory.getInstance(algorithm, provider);
		key = keyFactory.generateSecret(keySpec);
		keySpec.clearPassword();
	} /* end of constructor */

	/**
	 * The algorithm part of the transformation, without mode and padding.
	 */
	private String getAlgorithm() {
		int slash = transformation.indexOf('/');
		return (slash < 0) ? transformation : transformation.substring(0, slash);
	} /* end of getAlgorithm method */

	private Cipher getCipher() throws GeneralSecurityException {
		return (null == provider)
				? Cipher.getInstance(transformation)
				: Cipher.getInstance(transformation, provider);
	} /* end of getCipher method */

	public byte[] encrypt(byte[] data) throws GeneralSecurityException, IOException {
		Cipher cipher = getCipher();
		// The cipher chooses a random salt (and IV) itself; they are kept in front of the result.
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] encryptedData = cipher.doFinal(data);
		byte[] parameters = cipher.getParameters().getEncoded();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(parameters.length);
		out.write(parameters);
		out.write(encryptedData);
		out.close();
		return bytes.toByteArray();
	} /* end of encrypt method */

	public byte[] decrypt(byte[] data) throws GeneralSecurityException, IOException {
		if (data.length < 2) {
			throw new GeneralSecurityException("Encrypted data is too short"); //$NON-NLS-1$
		}
		int parametersLength = ((data[0] & 0xff) << 8) | (data[1] & 0xff);
		if (data.length < 2 + parametersLength) {
			throw new GeneralSecurityException("Encrypted data is too short"); //$NON-NLS-1$
		}
		byte[] encodedParameters = new byte[parametersLength];
		System.arraycopy(data, 2, encodedParameters, 0, parametersLength);
		AlgorithmParameters parameters = (null == provider)
				? AlgorithmParameters.getInstance(getAlgorithm())
				: AlgorithmParameters.getInstance(getAlgorithm(), provider);
		parameters.init(encodedParameters);
		Cipher cipher = getCipher();
		cipher.init(Cipher.DECRYPT_MODE, key, parameters);
		return cipher.doFinal(data, 2 + parametersLength, data.length - 2 - parametersLength);
	} /* end of decrypt method */
} /* end of CipherManager class */
