package com.sydalia.insight.midnight;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * RSA decryption of a value the browser encrypted with the focal point's public key: the
 * clear value is value^exponent mod modulus, read back as UTF-8 text.
 */
public class RsaDecrypt
{
	/**
	 * @param encrypted the encrypted value, most significant byte first
	 * @param modulus the key's modulus, in decimal
	 * @param exponent the private exponent, in decimal
	 * @param removePadding whether the clear block carries PKCS#1 v1.5 padding (00 02 ... 00) before the text
	 * @return the clear text
	 */
	public static String rsaDecrypt(byte[] encrypted, String modulus, String exponent, boolean removePadding)
	{
		BigInteger clear = new BigInteger(1, encrypted).modPow(new BigInteger(exponent), new BigInteger(modulus));
		byte[] block = clear.toByteArray();
		int start = 0;

		if (removePadding)
		{
			// toByteArray drops the leading 00, so the block starts at the 02; the text follows the first 00
			while (start < block.length && block[start] != 0)
				start++;
			start++;
		}
		return new String(Arrays.copyOfRange(block, Math.min(start, block.length), block.length), StandardCharsets.UTF_8);
	}
}
