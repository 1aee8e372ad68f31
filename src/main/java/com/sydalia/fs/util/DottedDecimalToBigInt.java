package com.sydalia.fs.util;

import java.math.BigInteger;

/**
 * Converts a four-part dotted string such as "a.b.c.d" into one signed 64-bit value, using 16 bits
 * per part.
 */
public class DottedDecimalToBigInt {

    public DottedDecimalToBigInt() {
    }

    public static long parseDottedDecimal(String number) {
        // Needs at least four parts, each a decimal integer. Fewer parts throw
        // ArrayIndexOutOfBoundsException, and only the first four are used.
        String[] nums = number.split("\\.");
         /*
         * can't just use the value of these numbers separated by 4 0's as they're unsigned
         * so we need to convert this to a real long
         *
         */
         BigInteger result = new BigInteger("0");
         BigInteger multVal = new BigInteger("65536");
         for(int i=0; i<4; i++)
         {
             result = result.multiply(multVal);
             result = result.add(new BigInteger(nums[i]));
         }
         
        int highBit = Integer.parseInt(nums[0]);
        // Four 16-bit parts span 2^64. When the first part exceeds 32767 the top bit is set, so
        // 2^64 is subtracted to get the two's-complement value. For example,
        // "65535.65535.65535.65535" gives -1.
        if(highBit > 32767)
        {
            // first number above 32767 means the value is negative as a signed long
            result = result.subtract(new BigInteger("18446744073709551616"));
        }

        return result.longValue();
    }

}
