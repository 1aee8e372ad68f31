/*
 * Converts Java values to SQL literal text and reads typed values back from untyped database
 * fields. The static helpers build literal text: booleans become T or F, times become GMT strings
 * without milliseconds, and null becomes the unquoted word NULL. An instance wraps one raw field
 * value, and its getters treat null or empty text as a database null. The isValidDbTextField
 * overloads accept only ASCII letters, digits, underscore, hyphen, space, dot or extra characters
 * the caller lists, and they either return false or throw a numbered DatabaseException.
 */
package com.sydalia.shared.util.dbms;

import com.sydalia.infra.db.DatabaseException;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.time.PsDateFormat;

import java.text.ParseException;

public class DbField
{
	public static final String QUOTE = "&#146;";
	public static final String NULL = "NULL";
	  
	/**
	 * Raw value from the data source. It may be null or any object, and its text is taken through
	 * toString.
	 */
	private Object m_field;
	  
	public DbField(Object field)
	{
		m_field = field;	  
	}
	  
	public static String toIndication( boolean value )
	{
		if(value)
		{
			return "T";
		}
		
		else
		{
			return "F";
		  }
	}
	  
	public static String toTime( Long value )
	{
		String retVal;
		retVal = PsDateFormat.formatGMTNoMilliseconds(value);
		return retVal;
	  }
	  
	  /**
	   * With quotations the formatted time is single-quoted and wrapped in a TO_DATE escape with
	   * the mask YYYY-MM-DD HH24:MI:SS. Without them only the formatted text is returned. Null
	   * gives NULL either way.
	   */
	  public static String toTimeNullable(Long value, boolean includeQuotations)
	  {
		  if(value == null)
		  {
			  return  NULL;
		  }
		  
		  String retVal;
		  retVal = PsDateFormat.formatGMTNoMilliseconds(value);
		
		  if(includeQuotations)
		  {
			  retVal = DbField.wrapNullable(retVal, true);
			  retVal = "{pss TO_DATE(" + retVal + ",'YYYY-MM-DD HH24:MI:SS')}"; 
		  }
		  
		  return retVal;	  
	  }
	  
	  public static String toInteger(Integer value)
	  {
		  if(value == null)
		  {
			  // For null, wrapNullable returns the bare word NULL whatever the quotation flag is,
			  // so no quoted or zero value is produced.
			  return wrapNullable(value, true); // null can't be with quotations, but also can't pass a 0 if null
		  }
		  return value.toString();
	  }
	  
	  public static String wrapNullable(Object obj, boolean includeQuotations)
	  {
		  if(obj == null)
		  {
			  return NULL;
		  }
		  
		  // Text that already starts and ends with a single quote is not quoted again: 'abc' stays
		  // 'abc', while abc becomes 'abc'.
		  if(includeQuotations == true && alreadyWrapped(obj) == false)
		  {
			  return "'" + obj.toString() + "'";
		  }
		  
		  return obj.toString();
	  }
	  
	  /**
	   * A one-character string made of a single quote counts as wrapped, because it both starts
	   * and ends with a quote.
	   */
	  private static boolean alreadyWrapped(Object obj)
	  {
		  String str = obj.toString();
		  
		  if(str.startsWith("'") && str.endsWith("'"))
		  {
			  return true;
		  }
		  return false;
	  }
	  
	  public static String wrapNullableNonQuated(Object obj)
	  {
		  if(obj != null)
		  {
			  return obj.toString();
		  }
		  else
		  {
			  return NULL;
		  }	  
	  }
	  
	  public boolean getIndication()
	  {
		  if(m_field.equals("T"))
		  {
			  return true;
		  }
		  
		  else
		  {
			  return false;
		  }  
	  }
	  
	  /**
	   * Non-numeric text makes the Long constructor throw NumberFormatException. The same holds
	   * for getInteger.
	   */
	  public Long getLong()
	  {
		  if(isDbNull())
		  {
			  return null;
		  }
		  
		  Long retVal = new Long(m_field.toString());
		  return(retVal);	  
	  }
	  
	  public String getString()
	  {
		  if(isDbNull())
		  {
			  return null;
		  }
		  return m_field.toString();  
	  }
	  
	  public Integer getInteger()
	  {
		  if(isDbNull())
		  {
			  return null;
		  }
		  Integer retVal = new Integer(m_field.toString());
		  return(retVal);  
	  }
	  
	  
	  /**
	   * Parses text in the GMT form PsDateFormat reads and returns epoch milliseconds. A
	   * ParseException becomes a RetrieverException that names the field value.
	   */
	  public Long getTime() throws PssInternalException
	  {
		  if (isDbNull())
		  {
			  return null;
		  }
	
		  String str = m_field.toString();
	
		  try
		  {
			  return new Long(PsDateFormat.parseGMT(str).getTime());
		  }
		  catch(ParseException exception)
		  {
			  throw new RetrieverException("error formatting date field " + m_field, exception);
		  } 
	  }
	  
	  
	  public boolean isDbNull()
	  {
		  return isDbNull(false);
	  }
	  
	  /**
	   * With nullWord true, the text NULL in any letter case, such as "null", also counts as null.
	   * The no-argument form passes false and does not check for it.
	   */
	  public boolean isDbNull(boolean nullWord)
	  {
		  if(m_field == null)
		  {
			  return true;
		  }
		  if(m_field.toString().length() == 0)
		  {
			  return true;
		  }
		  if(nullWord == true && m_field.toString().equalsIgnoreCase(NULL))
		  {
			  return true;
		  }
		  return false;
	  }
	  
	  /**
	   * Checks the characters in order and stops at the first invalid one. An empty string passes.
	   * field must not be null in this overload.
	   */
	  public static boolean isValidDbTextField(String field,boolean throwException,char... validChars) throws PssInternalException
	  {
		  char c;
		  int stringLength = field.length();
		  for(int i=0;i<stringLength;i++)
		  {
			  c = field.charAt(i);
			  if(isValidChar(c,validChars) == false)
			  {
				  if(throwException)
				  {
					  DatabaseException exception = new DatabaseException(null,"invalid character");
					  exception.setErrorNumber(17533);
					  exception.setParameter("char", Character.toString(c));
					  exception.setParameter("field", field);
					  throw exception; 
				  }
				  else
				  {
					  return false;
				  }
			  }
		  }
		  return true;
	  }
	  
	  /**
	   * Null is treated as empty. Empty text that is not nullable throws only when throwException
	   * is true. Otherwise the empty string reaches the per-character check and returns true.
	   */
	  public static boolean isValidDbTextField(String field,boolean throwException ,boolean nullable,char... validChars) throws PssInternalException
	  {
		  if(field == null)
		  {
			  field = "";
		  }
		  if (field.equals("") && !nullable && throwException)
		  {
			  DatabaseException exception = new DatabaseException(null,"cannot be empty");
			  exception.setErrorNumber(17532);
			  throw exception;
		  }
		  return isValidDbTextField(field, throwException, validChars);
	  }

	  /**
	   * extraChars is scanned only when the character falls outside the built-in set. For example,
	   * '@' passes only if the caller lists it.
	   */
	  public static boolean isValidChar(char c,char... extraChars)
	  {
		  boolean result = false;
		  if (
				  (c <= 'z' && c >= 'a') ||
				  (c <= 'Z' && c >= 'A') ||
				  (c == '_') ||
				  (c == '-') ||
		          (c == ' ') ||
		          (c <= '9' && c >= '0') ||
		          (c == '.'))
		  {
			  result = true;
		  }
		  if (result == false)
		  {
			  for (char currChar : extraChars)
			  {
				  if (c == currChar)
				  {
					  result = true;
					  break;
				  }
			  }
		  }
		  return result;
	  }
	}
