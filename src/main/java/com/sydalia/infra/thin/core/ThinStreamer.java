package com.sydalia.infra.thin.core;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Framing of the old thin protocol: an amount is written as a fixed width decimal number
 * (AMOUNT_SIZE digits, zero padded), and a buffer is written as its amount of bytes followed by
 * the bytes.
 */
public class ThinStreamer
{
	public static final int AMOUNT_SIZE = 10;

	/**
	 * Reads an amount whose first byte was already read by the caller.
	 */
	public static String readAmountStringWithCache(InputStream input, int firstByte) throws PssInternalException
	{
		byte[] amount = new byte[AMOUNT_SIZE];
		amount[0] = (byte)firstByte;
		readFully(input, amount, 1, AMOUNT_SIZE - 1);
		return new String(amount, 0, AMOUNT_SIZE, StandardCharsets.US_ASCII);
	}

	public static String readAmountString(InputStream input) throws PssInternalException
	{
		byte[] amount = new byte[AMOUNT_SIZE];
		readFully(input, amount, 0, AMOUNT_SIZE);
		return new String(amount, 0, AMOUNT_SIZE, StandardCharsets.US_ASCII);
	}

	/**
	 * Parses an amount and checks that it is between 0 and maxAmount.
	 */
	public static int verifyAmount(String amountString, int maxAmount) throws PssInternalException
	{
		int amount;
		try
		{
			amount = Integer.parseInt(amountString.trim());
		}
		catch (NumberFormatException e)
		{
			throw new InfraException(e, "invalid amount '" + amountString + "'");
		}
		if (amount < 0 || amount > maxAmount)
		{
			throw new InfraException(null, "invalid amount " + amount + ", the limit is " + maxAmount);
		}
		return amount;
	}

	/**
	 * Reads an amount, at most maxSize, and then that many bytes.
	 */
	public static byte[] readAmountAndBuffer(InputStream input, int maxSize) throws PssInternalException
	{
		int amount = verifyAmount(readAmountString(input), maxSize);
		byte[] buffer = new byte[amount];
		readFully(input, buffer, 0, amount);
		return buffer;
	}

	/**
	 * Writes the amount and then the first length bytes of the buffer.
	 */
	public static void writeAmountAndBuffer(OutputStream output, byte[] buffer, int length) throws PssInternalException
	{
		String amount = Integer.toString(length);
		StringBuffer padded = new StringBuffer(AMOUNT_SIZE);
		for (int i = amount.length(); i < AMOUNT_SIZE; i++)
		{
			padded.append('0');
		}
		padded.append(amount);
		try
		{
			output.write(padded.toString().getBytes(StandardCharsets.US_ASCII));
			output.write(buffer, 0, length);
		}
		catch (IOException e)
		{
			throw new InfraException(e, "failed writing to thin stream");
		}
	}

	private static void readFully(InputStream input, byte[] buffer, int offset, int length) throws PssInternalException
	{
		int done = 0;
		while (done < length)
		{
			int read;
			try
			{
				read = input.read(buffer, offset + done, length - done);
			}
			catch (IOException e)
			{
				InfraException infraException = new InfraException(e, "failed reading thin stream");
				if (e instanceof InterruptedIOException)
					infraException.setInternalData("stream_timeout", "true");
				throw infraException;
			}
			if (read == -1)
			{
				throw new InfraException(null, "unexpected EOF");
			}
			done += read;
		}
	}
}
