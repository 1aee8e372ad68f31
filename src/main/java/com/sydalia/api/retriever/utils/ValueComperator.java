/*
 * Evaluates one comparison operator between two values held as strings, reading them by an integer
 * type code: 1 as Timestamps, 2 as plain strings, and 3, 5 and 6 as doubles. Any case that cannot
 * be judged yields false: a null value, a type code outside those five, an operator not handled
 * for that type, "N/A" in a non-string type, or an exception while parsing. RowsComparator builds
 * its sort order from the "=", ">" and "<" answers.
 */
package com.sydalia.api.retriever.utils;

import java.sql.Timestamp;

public class ValueComperator {

	/**
	 * Operators must match exactly, except like and not like, which ignore case; so "LIKE" works,
	 * but " =" with a space leaves false.
	 */
	public static boolean compare(String firstValue, String secondValue, int dataType, String operator) {
		
		boolean result = false;
		
		// Exceptions from Timestamp.valueOf, Double.parseDouble or a bad regex in a like pattern
		// are swallowed below, so malformed values give false instead of throwing.
		try {
			if ((firstValue != null) && (secondValue != null)) {
				switch (dataType) {
				case 1 : // timestamp
					// if one of them N/A, return not equal
					if ( (firstValue.compareToIgnoreCase("N/A") != 0) && (secondValue.compareToIgnoreCase("N/A") != 0)) {
						if (operator.compareTo("=") == 0) {
							// Timestamp.valueOf needs the JDBC escape layout year-month-day
							// hours:minutes:seconds with optional fractional seconds; any other
							// layout throws, and the result is false.
							result = (Timestamp.valueOf(firstValue).equals(Timestamp.valueOf(secondValue)));
						}
						else if (operator.compareTo(">") == 0) {
							result = (Timestamp.valueOf(firstValue).after(Timestamp.valueOf(secondValue)));
						}
						else if (operator.compareTo("<") == 0) {
							result = (Timestamp.valueOf(firstValue).before(Timestamp.valueOf(secondValue)));
						}
						else if (operator.compareTo(">=") == 0) {
							// Timestamp has no combined test, so >= and <= join after or before
							// with equals.
							result = ((Timestamp.valueOf(firstValue).after(Timestamp.valueOf(secondValue))) || (Timestamp.valueOf(firstValue).equals(Timestamp.valueOf(secondValue))));
						}
						else if (operator.compareTo("<=") == 0) {
							result = ((Timestamp.valueOf(firstValue).before(Timestamp.valueOf(secondValue))) || (Timestamp.valueOf(firstValue).equals(Timestamp.valueOf(secondValue))));
						}
						else if (operator.compareTo("<>") == 0) {
							result = ( Timestamp.valueOf(firstValue).equals(Timestamp.valueOf(secondValue)) ? false : true );
						}
					}
				break;
					
				case 2 : // string
					if (operator.compareTo("=") == 0) {
						// Strings are ordered by String.compareTo, case-sensitive and by character
						// code, so "10" sorts before "9" and "Z" before "a".
						result = (firstValue.compareTo(secondValue) == 0);
					}
					else if (operator.compareTo(">") == 0) {
						result = (firstValue.compareTo(secondValue) > 0);
					}
					else if (operator.compareTo("<") == 0) {
						result = (firstValue.compareTo(secondValue) < 0);
					}
					else if (operator.compareTo(">=") == 0) {
						result = (firstValue.compareTo(secondValue) >= 0);
					}
					else if (operator.compareTo("<=") == 0) {
						result = (firstValue.compareTo(secondValue) <= 0);
					}
					else if (operator.compareTo("<>") == 0) {
						result = ( firstValue.equals(secondValue) ? false : true );
					}
					else if (operator.compareToIgnoreCase("like") == 0) {
						// SQL wildcards become regex, % to .* and _ to ., so "ab%" becomes "ab.*"
						// and matches "abc"; matches needs the whole string to fit, and other
						// regex characters in the pattern keep their regex meaning.
						String regex = secondValue.replace("%", ".*").replace("_", ".");
						result = firstValue.matches(regex);
					}
					else if (operator.compareToIgnoreCase("not like") == 0) {
						String regex = secondValue.replace("%", ".*").replace("_", ".");
						result = !firstValue.matches(regex);
					}
				break;
				case 3 : // numeric
					// if one of them N/A, return not equal
					if ( (firstValue.compareToIgnoreCase("N/A") != 0) && (secondValue.compareToIgnoreCase("N/A") != 0)) {
						if (operator.compareTo("=") == 0) {
							// Values compare as doubles, so "10" > "9" here although type 2 orders
							// them the other way, and "1.0" = "1".
							result = (Double.parseDouble(firstValue) == Double.parseDouble(secondValue));
						}
						else if (operator.compareTo(">") == 0) {
							result = (Double.parseDouble(firstValue) > Double.parseDouble(secondValue));
						}
						else if (operator.compareTo("<") == 0) {
							result = (Double.parseDouble(firstValue) < Double.parseDouble(secondValue));
						}
						else if (operator.compareTo(">=") == 0) {
							result = (Double.parseDouble(firstValue) >= Double.parseDouble(secondValue));
						}
						else if (operator.compareTo("<=") == 0) {
							result = (Double.parseDouble(firstValue) <= Double.parseDouble(secondValue));
						}
						else if (operator.compareTo("<>") == 0) {
							result = ( Double.parseDouble(firstValue) == Double.parseDouble(secondValue) ? false : true );
						}
					}
				break;
				case 5 : // seconds
					// if one of them N/A, return not equal
					if ( (firstValue.compareToIgnoreCase("N/A") != 0) && (secondValue.compareToIgnoreCase("N/A") != 0)) {
						// The first value is parsed before the operator is checked, so an
						// unparsable first value ends in false even for an unknown operator;
						// seconds compare as plain numbers, the same as type 3.
						double secondsNum = Double.parseDouble(firstValue);
				
						if (operator.compareTo("=") == 0) {
							result = (secondsNum == Double.parseDouble(secondValue));
						}
						else if (operator.compareTo(">") == 0) {
							result = (secondsNum > Double.parseDouble(secondValue));
						}
						else if (operator.compareTo("<") == 0) {
							result = (secondsNum < Double.parseDouble(secondValue));
						}
						else if (operator.compareTo(">=") == 0) {
							result = (secondsNum >= Double.parseDouble(secondValue));
						}
						else if (operator.compareTo("<=") == 0) {
							result = (secondsNum <= Double.parseDouble(secondValue));
						}
						else if (operator.compareTo("<>") == 0) {
							result = (  secondsNum == Double.parseDouble(secondValue) ? false : true );
						}
					}
				break;
				case 6 : // hours
					// if one of them N/A, return not equal
					if ( (firstValue.compareToIgnoreCase("N/A") != 0) && (secondValue.compareToIgnoreCase("N/A") != 0)) {
						double hoursNum = Double.parseDouble(firstValue);
			
						if (operator.compareTo("=") == 0) {
							result = (hoursNum == Double.parseDouble(secondValue));
						}
						else if (operator.compareTo(">") == 0) {
							result = (hoursNum > Double.parseDouble(secondValue));
						}
						else if (operator.compareTo("<") == 0) {
							result = (hoursNum < Double.parseDouble(secondValue));
						}
						else if (operator.compareTo(">=") == 0) {
							result = (hoursNum >= Double.parseDouble(secondValue));
						}
						else if (operator.compareTo("<=") == 0) {
							result = (hoursNum <= Double.parseDouble(secondValue));
						}
						else if (operator.compareTo("<>") == 0) {
							result = (  hoursNum == Double.parseDouble(secondValue) ? false : true );
						}
					}
				break;
					
				}
			}
		}
		catch (Exception e){
		}
		
		return result;
	}

}
