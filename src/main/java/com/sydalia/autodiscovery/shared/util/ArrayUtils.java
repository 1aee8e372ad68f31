/*
 * Checks whether two string arrays share at least one element by walking both in sorted order and
 * always moving past the smaller value.
 */
package com.sydalia.autodiscovery.shared.util;

import java.util.Arrays;

public class ArrayUtils {

	/**
	 * Sorts both arrays in place, so the caller's element order changes; neither array may be null
	 * here.
	 */
	public static boolean doArraysIntersect(String[] str1, String[] str2) {
		Arrays.sort(str1);
		Arrays.sort(str2);

		return doSortedArraysIntersect(str1, str2);

	}

	public static boolean doSortedArraysIntersect(String[] str1,
			String[] str2) {

		boolean f_arraysIntersect = false;

		if (str1 != null && str1.length > 0 && str2 != null
				&& str2.length > 0) {
			int i = 0;
			int j = 0;

			while ((i < str1.length) && (j < str2.length)
					&& !f_arraysIntersect) {

				// Example: with {"a","c"} and {"b","c"}, "a"<"b" moves i, "c">"b" moves j, and
				// "c"=="c" stops the loop with true.
				int l_compareResult = str1[i].compareTo(str2[j]);

				if (l_compareResult < 0) {
					i++;
				} else if (l_compareResult == 0) {
					f_arraysIntersect = true;
				} else {
					j++;
				}
			}
		}

		return f_arraysIntersect;
	}
}
