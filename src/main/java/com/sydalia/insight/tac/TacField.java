package com.sydalia.insight.tac;

/**
 * This class holds the data of a single field. Id, front end, back end and type
 * 
 *
 */

public class TacField 
{
	private static final String SEQUENCE_TYPE = "IDENTITY-SEQ";
	private static final String BASE64_TYPE = "BASE64-HASH";
	
	public static final int SEQUENCE_TYPE_CODE = 0;
	public static final int BASE64_TYPE_CODE = 1;
	
	/**
	 * True it the field is a front end field
	 */
	private boolean isForntEndField;
	
	/**
	 * True it the field is a back end field
	 */
	private boolean isBackEndField;
	
	
	/**
	 * Field name in tac
	 */
	private String alias;
	
	
	/**
	 * Type is integer representing system constant
	 */
	private int typeCode;
	
	
	/**
	 * CTOR
	 * @param alias
	 * @param isFrontEnd
	 * @param isBackEnd
	 * @param type
	 */
	public TacField(String alias, boolean isFrontEnd, boolean isBackEnd, String type)
	{
		this.alias = alias;
		isForntEndField = isFrontEnd;
		isBackEndField = isBackEnd;
		
		// Any type other than IDENTITY-SEQ, including an unknown one, is treated as BASE64.
		if(type.equals(SEQUENCE_TYPE))
		{
			typeCode = SEQUENCE_TYPE_CODE;
		}
		else
		{
			typeCode = BASE64_TYPE_CODE;
		}
			
	}
	
	public String getAlias()
	{
		return alias;
	}
	
	public boolean getIsForntEndField()
	{
		return isForntEndField;
	}
	
	public boolean getIsBackEndField()
	{
		return isBackEndField;
	}
	
	public int getType()
	{
		return typeCode;
	}
	
}
