/*
 * Compares two values held as strings, reading them by a data-type code and applying an operator
 * given as text: =, >, <, >=, <=, and <> for every type except string. Timestamps are parsed with
 * Timestamp.valueOf, while numeric, seconds and hours values are parsed with Double.parseDouble;
 * strings use lexical compareTo. The result is false when either value is null, when the type or
 * operator is not matched, when a typed value is N/A, or when anything throws, because every
 * exception is caught and discarded.
 */
package com.sydalia.sap.FocalPoint.DataHandlers;

import java.sql.Timestamp;

public class ValueComperator
{
	public static boolean compare(String Val1, String Val2, int DataType , String Operator)
	{
		// Stays false unless a matching branch assigns it, which is how every unmatched case
		// returns false.
		boolean Result = false;
		// Exceptions from parsing, and a NullPointerException from a null Operator once a type
		// case is reached, end up in the empty catch, and the method returns false.
		try{
			if (Val1 != null && Val2 != null)
			{
				//switch by data type
				switch(DataType)
				{
					case Constants.TIMESTAMP:
						// N/A in either value, in any letter case, ends this case with false
						// before any parsing. Both strings must follow the yyyy-[m]m-[d]d
						// hh:mm:ss[.f...] form, or valueOf throws IllegalArgumentException.
						if(Val1.compareToIgnoreCase("N/A") != 0 && Val2.compareToIgnoreCase("N/A") != 0)
						{
							// construct the Timestamps
							// perform the compare by OPERATION
							if (Operator.compareTo("=") == 0)
							{// Val1 == Val2
								// Timestamp equality includes the nanosecond part, so two values
								// that differ only in fractional seconds are not equal.
								Result = (Timestamp.valueOf(Val1).equals(Timestamp.valueOf(Val2))) ? true : false;
							}
							else
								if (Operator.compareTo(">") == 0)
								{// Val1 > Val2
									Result = (Timestamp.valueOf(Val1).after(Timestamp.valueOf(Val2))) ? true : false;
								}
								else
									if (Operator.compareTo("<") == 0)
									{// Val1 < Val2
										Result = (Timestamp.valueOf(Val1).before(Timestamp.valueOf(Val2))) ? true : false;
									}
									else
										if (Operator.compareTo(">=") == 0)
										{// Val1 >= Val2
											// >= is built from after OR equals and parses both
											// values again for each test; <= below works the same
											// way with before.
											Result = ((Timestamp.valueOf(Val1).after(Timestamp.valueOf(Val2))) || (Timestamp.valueOf(Val1).equals(Timestamp.valueOf(Val2)))) ? true : false;
										}
										else
											if (Operator.compareTo("<=") == 0)
											{// Val1 <= Val2
												Result = ((Timestamp.valueOf(Val1).before(Timestamp.valueOf(Val2))) || (Timestamp.valueOf(Val1).equals(Timestamp.valueOf(Val2)))) ? true : false;
											}
											else
												if (Operator.compareTo("<>") == 0)
												{// Val1 <> Val2
													Result = (!Timestamp.valueOf(Val1).equals(Timestamp.valueOf(Val2))) ? true : false;
												}
						}
						break;
						
					// Type 2 compares strings case-sensitively by character order, for =, >, <, >=
					// and <=. Other operators give false.
					case Constants.STRING:
						// Operators are matched exactly and case-sensitively, here and in every
						// other case.
						if (Operator.compareTo("=") == 0)
						{// Val1 == Val2
							// compareTo orders by UTF-16 code units, so "10" < "9" and "B" < "a"
							// are both true here, unlike in the numeric cases.
							Result = (Val1.compareTo(Val2) == 0) ? true : false;
						}
						else
							if (Operator.compareTo(">") == 0)
							{// Val1 > Val2
								Result = (Val1.compareTo(Val2) > 0) ? true : false;
							}
							else
								if (Operator.compareTo("<") == 0)
								{// Val1 < Val2
									Result = (Val1.compareTo(Val2) < 0) ? true : false;
								}
								else
									if (Operator.compareTo(">=") == 0)
									{// Val1 >= Val2
										Result = (Val1.compareTo(Val2) >= 0) ? true : false;
									}
									else
										if (Operator.compareTo("<=") == 0)
										{// Val1 <= Val2
											Result = (Val1.compareTo(Val2) <= 0) ? true : false;
										}
						break;
						
					case Constants.NUMERIC:
						// Values are parsed as doubles, so "10" > "9" is true here. A value that
						// is not a number throws NumberFormatException, which the outer catch
						// turns into false.
						if(Val1.compareToIgnoreCase("N/A") != 0 && Val2.compareToIgnoreCase("N/A") != 0)
						{
							if (Operator.compareTo("=") == 0)
							{// Val1 == Val2
								// == on doubles treats "1.0" and "1" as equal; a "NaN" operand
								// makes = false and <> true.
								Result = (Double.parseDouble(Val1) == Double.parseDouble(Val2)) ? true : false;
							}
								else
									if (Operator.compareTo(">") == 0)
									{// Val1 > Val2
										Result = (Double.parseDouble(Val1) > Double.parseDouble(Val2)) ? true : false;
									}
									else
										if (Operator.compareTo("<") == 0)
										{// Val1 < Val2
											Result = (Double.parseDouble(Val1) < Double.parseDouble(Val2)) ? true : false;
										}
										else
											if (Operator.compareTo(">=") == 0)
											{// Val1 >= Val2
												Result = (Double.parseDouble(Val1) >= Double.parseDouble(Val2)) ? true : false;
											}
											else
												if (Operator.compareTo("<=") == 0)
												{// Val1 <= Val2
													Result = (Double.parseDouble(Val1) <= Double.parseDouble(Val2)) ? true : false;
												}
												else
													if (Operator.compareTo("<>") == 0)
													{// Val1 <> Val2
														Result = (Double.parseDouble(Val1) != Double.parseDouble(Val2)) ? true : false;
													}
						}
						break;
						
					case Constants.SECONDS:
						if(Val1.compareToIgnoreCase("N/A") != 0 && Val2.compareToIgnoreCase("N/A") != 0)
						{
							// Val1 is parsed once up front, and Val2 is parsed in each branch. The
							// comparisons match the numeric case, and neither value is scaled.
							double secondsNum = Double.parseDouble(Val1);
							
							if (Operator.compareTo("=") == 0)
							{// Val1 == Val2
								Result = (secondsNum == Double.parseDouble(Val2)) ? true : false;
							}
								else
									if (Operator.compareTo(">") == 0)
									{// Val1 > Val2
										Result = (secondsNum > Double.parseDouble(Val2)) ? true : false;
									}
									else
										if (Operator.compareTo("<") == 0)
										{// Val1 < Val2
											Result = (secondsNum < Double.parseDouble(Val2)) ? true : false;
										}
										else
											if (Operator.compareTo(">=") == 0)
											{// Val1 >= Val2
												Result = (secondsNum >= Double.parseDouble(Val2)) ? true : false;
											}
											else
												if (Operator.compareTo("<=") == 0)
												{// Val1 <= Val2
													Result = (secondsNum <= Double.parseDouble(Val2)) ? true : false;
												}
												else
													if (Operator.compareTo("<>") == 0)
													{// Val1 <> Val2
														Result = (secondsNum != Double.parseDouble(Val2)) ? true : false;
													}
							
						}
						break;
						
					case Constants.HOURS:
						if(Val1.compareToIgnoreCase("N/A") != 0 && Val2.compareToIgnoreCase("N/A") != 0)
						{
							// Same comparisons as the seconds case; no conversion is applied to
							// either value.
							double hoursNum = Double.parseDouble(Val1);
							
							if (Operator.compareTo("=") == 0)
							{
								Result = (hoursNum == Double.parseDouble(Val2)) ? true : false;
							}
							else
								if (Operator.compareTo(">") == 0)
								{// Val1 > Val2
									Result = (hoursNum > Double.parseDouble(Val2)) ? true : false;
								}
								else
									if (Operator.compareTo("<") == 0)
									{// Val1 < Val2
										Result = (hoursNum < Double.parseDouble(Val2)) ? true : false;
									}
									else
										if (Operator.compareTo(">=") == 0)
										{// Val1 >= Val2
											Result = (hoursNum >= Double.parseDouble(Val2)) ? true : false;
										}
										else
											if (Operator.compareTo("<=") == 0)
											{// Val1 <= Val2
												Result = (hoursNum <= Double.parseDouble(Val2)) ? true : false;
											}
											else
												if (Operator.compareTo("<>") == 0)
												{// Val1 <> Val2
													Result = (hoursNum != Double.parseDouble(Val2)) ? true : false;
												}
						}
						break;
						
					// An unknown type code leaves Result false.
					default:
						break;
				}
			}
		}catch(Exception e){}
		
		return Result;
	}
}
