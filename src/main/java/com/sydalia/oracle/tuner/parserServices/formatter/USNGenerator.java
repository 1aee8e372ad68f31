/*
 * Hands out increasing numbers from one static counter, starting at 1.
 */
package com.sydalia.oracle.tuner.parserServices.formatter;

public class USNGenerator {
	private static int m_cnt = 0;
	
	public static int next() {
		return ++m_cnt;
	}
}
