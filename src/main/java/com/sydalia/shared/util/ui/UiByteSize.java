package com.sydalia.shared.util.ui;

/**
 * Converts a byte size (long) to a string
 */
public class UiByteSize {
	
	/**
	 * Returns a textual representation of the size.
	 * @param bytesSize
	 * @return
	 */
	public static String getText(long bytesSize) {
		long limit = 1024;
		// Values below 1024, including negative ones, are shown unscaled in bytes.
		if (bytesSize < limit) {
			return Long.toString(bytesSize) + " bytes";
		}
		limit *= 1024;
		if (bytesSize < limit) {
			// (bytesSize * 1024) / limit equals bytesSize / 1024, truncated. For example 1536
			// gives "1KB". The product stays below 2^40, so it cannot overflow.
			return Long.toString((bytesSize * 1024) / limit) + "KB";
		}
		limit *= 1024;
		if (bytesSize < limit) {
			return Long.toString((bytesSize * 1024) / limit) + "MB";
		}
		limit *= 1024;
		if (bytesSize < limit) {
			// From GB upward two decimals are shown. For example 1610612736 bytes gives size 1 and
			// remainder 512, so "1.50GB".
			return get2AfterDigit(bytesSize, limit) + "GB";
		}
		limit *= 1024;
		if (bytesSize < limit) {
			return get2AfterDigit(bytesSize, limit) + "TB";
		}
		// anything larger is shown in PB
		return get2AfterDigit(bytesSize, limit) + "PB";
	}
	
	// converts to be <previous fun>.<first 2 digits after dot>
	private static String get2AfterDigit(long bytesSize, long limit) {
		limit /= 1024;
		long size = bytesSize / limit;
		limit /= 1024;
		long reminder = bytesSize / limit;
		reminder -= size * 1024; //total cut, reminder=2^10*reminder+(other bits after).
		// The fraction is truncated, not rounded, so it stays within 0 to 99; a remainder of 1023
		// gives 99.
		int percent = (int)((100 * reminder) / 1024);//int is enough, between 0 to 100 
		// now we have reminder between 0-99, and size.
		// e.g. ("1" , "38") should return "1.38"
		String left = Long.toString(size);
		if (percent == 0) {
			// nothing after dot, e.g. "31412GB" is not "1.04PB"
			return left;
		}
		String right = Long.toString(percent);
		if (right.length() == 1) {
			// single digit, shouldn't be "8" but "08", e.g. 1.08PB not 1.8PB
			right = "0" + right;
		}
		return left + "." + right; 
	}

}
