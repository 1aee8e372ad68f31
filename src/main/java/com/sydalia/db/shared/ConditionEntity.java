/*
 * Represents one field condition of a query and serves it in two ways: as a SQL fragment and as an
 * in-memory row filter. Construction stores the field name, the operator and either one value or a
 * list of values, builds the QueryPredicateType from the operator and validates the pair, throwing
 * IllegalArgumentException for an unknown operator. getSqlString turns the condition into a
 * parenthesised SQL predicate from the column's data type and the DBMS name. For filtering,
 * initConditionDataForFilter must run first: it parses the string value once into the typed field,
 * byte array or LIKE regex that the check methods then compare each field value against.
 */
package com.sydalia.db.shared;

import com.sydalia.shared.dbms.utils.DBTypes;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.regex.Pattern;

public final class ConditionEntity {
	// condition field
	private final String condFieldName;
	/**
	 * Raw operator text such as "eq", "neq", "in" or "lk"; validateCondition accepts only the
	 * listed operators.
	 */
	private final String condFieldOperator; 
	private final QueryPredicateType condFieldPredicate;
	// condition field values
	private final String condFieldSingleValue;
	/**
	 * Holds the single value as its only element in the first constructor and the given list in
	 * the second; the third constructor leaves it empty.
	 */
	private final ArrayList condFieldListValue = new ArrayList(0);
	// is navigation condition 
	private final boolean navCondition;
	// is valid 
	private boolean condValid=false;
	// condition values for runtime filter
	private int dataType=-1;
	/**
	 * Charset name set by initConditionDataForFilter. It is used both to encode the value into
	 * stringByteArraySingleValue and to decode field bytes for LIKE checks.
	 */
	private String encoding=null;
	// values by data type
	private int intSingleValue=-1;
	/**
	 * Shared by data types 3 and 6 (a parsed long) and type 4 (a timestamp in whole seconds).
	 */
	private long longSingleValue=-1;
	private float floatSingleValue=-1;
	private boolean booleanSingleValue=false;
	/**
	 * Encoded value for data types 0 and 7, which compareByteArray requires to be non-null; the
	 * LIKE regex below is compiled only for like/not like on those types.
	 */
	private byte[] stringByteArraySingleValue=null;
	// regular expression for sql like/not like
	private Pattern sqlLikeReObject=null;
	
	/**
	 * Single-value condition. The value is also stored as the only list element, which is what
	 * validateCondition's size check for single-value operators expects.
	 */
	public ConditionEntity(final String fieldName, final String fieldOperator,
			final String singleValue) {
		condFieldName = fieldName;
		condFieldOperator = fieldOperator;
		condFieldPredicate = new QueryPredicateType(fieldOperator);
		condFieldSingleValue = singleValue;
		condFieldListValue.add(singleValue);
		navCondition = false;
		// validate condition
		validateCondition();
	}

	/**
	 * List condition, marked as navigation. The single value is the empty string, so with a
	 * single-value operator such as eq, validation leaves condValid false rather than throwing.
	 */
	public ConditionEntity(final String fieldName, final String fieldOperator,
			final ArrayList listValue) {
		condFieldName = fieldName;
		condFieldOperator = fieldOperator;
		condFieldPredicate = new QueryPredicateType(fieldOperator);
		condFieldSingleValue = "";
		condFieldListValue.addAll(listValue);
		navCondition = true;
		// validate condition
		validateCondition();
	}

	/**
	 * Defaults to the eq operator and marks the condition as navigation. Unlike the first
	 * constructor, it does not add the value to the list, so the size check in validateCondition
	 * leaves condValid false.
	 */
	public ConditionEntity(final String fieldName, final String singleValue) {
		condFieldName = fieldName;
		condFieldOperator = "eq";
		condFieldPredicate = new QueryPredicateType("eq");
		condFieldSingleValue = singleValue;
		navCondition = true;
		// validate condition
		validateCondition();
	}

	public String getName() {
		return condFieldName;
	}

	public String getOperator() {
		return condFieldOperator;
	}

	public String getSingleValue() {
		return condFieldSingleValue;
	}

	public ArrayList getListValue() {
		return condFieldListValue;
	}

	public boolean isNavCondition() {
		return navCondition;
	}

	public QueryPredicateType getPredicate() {
		return condFieldPredicate;
	}

	/**
	 * Compact label, e.g. "[size,gt]" for field size with operator gt.
	 */
	public String getNameAndOperator() {
		return "[" + condFieldName + "," + condFieldOperator + "]";
	}

	public String toString() {
		return "{ condFieldName=" + condFieldName + ", condFieldOperator="
				+ condFieldOperator + ", condFieldSingleValue="
				+ condFieldSingleValue + "," + "condFieldListValue= "
				+ condFieldListValue + ", condFieldPredicate="
				+ condFieldPredicate + " }";
	}

	/**
	 * When doCheck is set and the column rejects this check type, returns "( 1 = 1 )", an
	 * always-true term, so the enclosing AND/OR text stays well-formed. colI is dereferenced on
	 * every path and must not be null. dbmsType is read only for data type 4.
	 */
	public String getSqlString(boolean doCheck, short conditionCheckType,
			ColumnInterface colI,String dbmsType) {
		// check HHSO only && MHSO only && Navigation only - skip condition
		if ((doCheck) && (!colI.checkWhereHavingClause(conditionCheckType))) {
			// no condition added
			return "( 1 = 1 )";
		}
		// check if expression or valid column
		String leftSideOperand = ((colI.isColExprValue()) ? colI
				.getColExprValue() : "!" + getName() + "!");
		// The field name is wrapped in '!' marks unless the column supplies its own expression,
		// and those marks stay in the returned text.
		String condValueExpr = "";
		// predicates 6 and 7 take a list of values
		if ((getPredicate().getPred() != QueryPredicateType.QPT_IN) && (getPredicate().getPred() != QueryPredicateType.QPT_NOT_IN)) {
			// Types 1, 2, 3 and 6 become unquoted normalised numbers. Types 0, 5 and any unlisted
			// type become quoted strings. Type 4 becomes a DBMS-specific timestamp.
			switch (colI.getDataType()) {
			case 1:
			case 2:
			case 3:
			case 6:
				// E.g. " 42 " becomes 42, trimmed and unquoted; non-numeric text throws
				// NumberFormatException.
				condValueExpr = numericLiteral(getSingleValue());
				break;
			case 0:
			case 5:
				condValueExpr=addCastIfNeeded(getSingleValue());
				break;
			case 4: 
				// check generator type 
				if ((dbmsType.equals("oracle") || (dbmsType.equals("udb")))) {
					// Oracle and UDB get to_date with the value reformatted as yyyy-MM-dd
					// HH:mm:ss, which matches the YYYY-MM-DD HH24:MI:SS mask in the same call.
					SimpleDateFormat sqlSimpleDateFormatter=Utils.getFormatter(Constants.timestampFormat);
					Timestamp timestampVal=Utils.parseGMT(getSingleValue());
					condValueExpr="to_date( '"+sqlSimpleDateFormatter.format(timestampVal)+"' , '"+Constants.oracleDateFormat+"' )";
				} else if (dbmsType.equals(DBTypes.MSSQLSERVER)) {
					// format datetime for sqlServer
					SimpleDateFormat sqlSimpleDateFormatter=Utils.getFormatter(Constants.sqlServerDateFormatString);
					// SQL Server gets a quoted MM/dd/yy HH:mm string, so the seconds of the value
					// are dropped.
					Timestamp timestampVal=Utils.parseGMT(getSingleValue());
					condValueExpr="'"+sqlSimpleDateFormatter.format(timestampVal)+"'";
				} else {
					// Any other DBMS name has no timestamp syntax here, so SQL generation stops
					// with an exception.
					throw new IllegalArgumentException("Cannot build sql condition, unsupported DBMS type "+dbmsType);
				}
				break;
			default:
				condValueExpr=addCastIfNeeded(getSingleValue());
				break;
			}
			return "( " + leftSideOperand + " "
					+ getPredicate().getSqlString() + " " + condValueExpr
					+ " )";
		} else {
			// in list
			StringBuffer valuesList = new StringBuffer();
			// Elements are joined with ", ". String columns quote each element, which must then be
			// a String; other columns normalise it as a number. E.g. [3, "07"] on a numeric column
			// gives the list "3, 7".
			for (int i = 0; i < getListValue().size(); i++) {
				if (i > 0) {
					valuesList.append(", ");
				}
				// check is string
				valuesList.append((colI.isColString())?addCastIfNeeded((String)getListValue().get(i)):numericLiteral(getListValue().get(i)));
				
			}
			return "( " + leftSideOperand + " "
					+ getPredicate().getSqlString() + " ( " + valuesList
					+ " ) " + " )";
		}
	}

	/**
	 * Goes through String.valueOf, trim and BigDecimal: " 12.50" gives "12.50" and "07" gives "7".
	 * Non-numeric text, including "null" from a null element, throws NumberFormatException.
	 */
	private static String numericLiteral(final Object value) {
		return new BigDecimal(String.valueOf(value).trim()).toString();
	}

	/**
	 * Two conditions are equal when their field names match, whatever their operators or values;
	 * the argument must be a ConditionEntity.
	 */
	public boolean equals(Object condObj) {
		return (this.getName().equals(((ConditionEntity) condObj).getName()));
	}

	/**
	 * Single-value operators need exactly one list element and a non-empty single value; a null
	 * single value throws NullPointerException here. in and nin need at least one list element.
	 * Any other operator throws.
	 */
	private void validateCondition() {
		if ((getOperator().equals("eq")) || (getOperator().equals("neq"))
				|| (getOperator().equals("gt")) || (getOperator().equals("lt"))
				|| (getOperator().equals("le")) || (getOperator().equals("ge"))
				|| (getOperator().equals("lk")) || (getOperator().equals("nlk"))
				) {
			// valid if has single value
			if ((condFieldListValue.size() == 1)
					&& (!condFieldSingleValue.equals(""))) {
				condValid = true;
			}
		} else if ((getOperator().equals("in")) || (getOperator().equals("nin"))) {
			// valid if has list value
			if (condFieldListValue.size() > 0) {
				condValid = true;
			}
		} else {
			condValid = false;
			// invalid condition
			throw new IllegalArgumentException(
					"validate condition - Invalid condition "+this.toString());
		}
	}

	// RUNTIME FILTER METHODS
	
	// method to prepare condition values for runtime filter
	public void initConditionDataForFilter(final int dataType,final String encoding) {
		// Caches the type and encoding, then parses condFieldSingleValue once into the field for
		// that type, so the per-row checks do no parsing. A value that does not parse for its type
		// throws NumberFormatException; unlisted types leave the typed fields at their defaults.
		this.dataType=dataType;
		this.encoding=encoding;
		switch (dataType) {
			case 1: {
				intSingleValue=Integer.parseInt(this.condFieldSingleValue);
				break;
			}
			case 2: {
				floatSingleValue=Float.parseFloat(this.condFieldSingleValue);
				break;
			}
			case 0: 
			case 7: {
            	try {
            		// Types 0 and 7 keep the value as bytes in the given encoding for
            		// compareByteArray.
            		stringByteArraySingleValue=condFieldSingleValue.getBytes(encoding);
					// predicates 8 (like) and 9 (not like) are checked by regular expression
					if ((condFieldPredicate.getPred() == 8) || (condFieldPredicate.getPred() == 9)) {
						boolean like=(condFieldPredicate.getPred() == 8);
						String rePattern=Utils.sqlLikeToRePattern(condFieldSingleValue,like);
						// Compiled once here and later applied with matches(), so it must match
						// the whole field text, not just a part of it.
						sqlLikeReObject = Pattern.compile(rePattern);
					}
				} catch (UnsupportedEncodingException uee) {
					throw new IllegalArgumentException("ConditionEntity:initConditionDataForFilter - "+encoding+" encoding not supported!!");
				}
				break;
            }
            // treat boolean as integer, non zero is true
			case 5: {
				// E.g. "0" gives false, while "1" or "-3" gives true; text such as "true" throws
				// NumberFormatException.
				booleanSingleValue=(Integer.parseInt(this.condFieldSingleValue)!=0);
				break;
			}
			// as long
			case 3:
			case 6: {
				longSingleValue=Long.parseLong(condFieldSingleValue);
				break;
			}
			// timestamp kept as seconds
			case 4: {
				Timestamp timestampVal=Utils.parseGMT(condFieldSingleValue);
				// Milliseconds become whole seconds by integer division, e.g. 1500 ms gives 1, so
				// type 4 callers must pass seconds to checkLongCondition.
				longSingleValue=timestampVal.getTime()/1000L;
				break;
			}
			default:
				break;
		}
	}
	
	// check condition with field values of all types 
    public boolean checkIntCondition(int fldValue) {
		// Compares against the value parsed for type 1. Predicates other than the six comparisons,
		// such as in or like, fall to the default and return true, so they never reject a row
		// here.
		boolean checkResult=false;
		switch (condFieldPredicate.getPred()) {
			case QueryPredicateType.QPT_EQ: {
				checkResult=(fldValue==intSingleValue);
				break;
			}
			case QueryPredicateType.QPT_GT: {
				checkResult=(fldValue>intSingleValue);
				break;
			}
			case QueryPredicateType.QPT_LT: {
				checkResult=(fldValue<intSingleValue);
				break;
			}				
			case QueryPredicateType.QPT_NE: {
				checkResult=(fldValue!=intSingleValue);
				break;
			}				
			case QueryPredicateType.QPT_LE: {
				checkResult=(fldValue<=intSingleValue);
				break;
			}				
			case QueryPredicateType.QPT_GE: {
				checkResult=(fldValue>=intSingleValue);
				break;
			}				
			default:
				// other operators don't refer filter 
				checkResult=true; 
				break;
		} 
		return checkResult;
	}
    
    public boolean checkLongCondition(long fldValue) {
		// Same scheme for types 3, 6 and 4, all of which store their value in longSingleValue.
		boolean checkResult=false;
		switch (condFieldPredicate.getPred()) {
			case QueryPredicateType.QPT_EQ: {
				checkResult=(fldValue==longSingleValue);
				break;
			}
			case QueryPredicateType.QPT_GT: {
				checkResult=(fldValue>longSingleValue);
				break;
			}
			case QueryPredicateType.QPT_LT: {
				checkResult=(fldValue<longSingleValue);
				break;
			}		
			case QueryPredicateType.QPT_NE: {
				checkResult=(fldValue!=longSingleValue);
				break;
			}				
			case QueryPredicateType.QPT_LE: {
				checkResult=(fldValue<=longSingleValue);
				break;
			}				
			case QueryPredicateType.QPT_GE: {
				checkResult=(fldValue>=longSingleValue);
				break;
			}				
			default:
				// other operators don't refer filter 
				checkResult=true; 
				break;
		} 
		return checkResult;
	}

    public boolean checkFloatCondition(float fldValue) {
		// Uses exact float equality for eq and neq, so a field matches only if it holds the very
		// float that the condition text parsed to.
		boolean checkResult=false;
		switch (condFieldPredicate.getPred()) {
			case QueryPredicateType.QPT_EQ: {
				checkResult=(fldValue==floatSingleValue);
				break;
			}
			case QueryPredicateType.QPT_GT: {
				checkResult=(fldValue>floatSingleValue);
				break;
			}
			case QueryPredicateType.QPT_LT: {
				checkResult=(fldValue<floatSingleValue);
				break;
			}		
			case QueryPredicateType.QPT_NE: {
				checkResult=(fldValue!=floatSingleValue);
				break;
			}				
			case QueryPredicateType.QPT_LE: {
				checkResult=(fldValue<=floatSingleValue);
				break;
			}				
			case QueryPredicateType.QPT_GE: {
				checkResult=(fldValue>=floatSingleValue);
				break;
			}				
			default:
				// other operators don't refer filter 
				checkResult=true; 
				break;
		} 
		return checkResult;
	}
    
    public boolean checkBooleanCondition(boolean fldValue) {
		// Only eq and neq are evaluated; ordering predicates pass through the default as true.
		boolean checkResult=false;
		switch (condFieldPredicate.getPred()) {
			case QueryPredicateType.QPT_EQ: {
				checkResult=(fldValue==booleanSingleValue);
				break;
			}
			case QueryPredicateType.QPT_NE: {
				checkResult=(fldValue!=booleanSingleValue);
				break;
			}				
			default:
				// other operators don't refer filter 
				checkResult=true; 
				break;
		} 
		return checkResult;
	}
    
    /**
     * Lexicographic comparison of the field slice starting at offset against the encoded value.
     * Returns -1, 0 or 1.
     */
    private int compareByteArray(final byte[] fldByteArray,final int offset,final int fldLen) {
    	int shorterLen=Math.min(fldLen, this.stringByteArraySingleValue.length);
    	for (int i=0 ; i<shorterLen ; ++i) {
    		if (fldByteArray[offset+i] != stringByteArraySingleValue[i]) {
    			// Bytes are compared unsigned, so 0xC3 ranks above 0x41 even though it is negative
    			// as a Java byte.
    			return (((fldByteArray[offset+i] & 0xFF) > (stringByteArraySingleValue[i] & 0xFF)) ? 1 : -1);
    		}
    	}
    	// When the common prefix is equal, the shorter sequence sorts first: field "ab" against
    	// value "abc" gives -1.
    	if (fldLen == stringByteArraySingleValue.length) {
    		return 0;
    	} else {
    		return ((fldLen < stringByteArraySingleValue.length) ? -1 : 1);
    	}
    }
    
    /**
     * The field is the slice of fldLen bytes starting at offset. Comparisons use raw byte order of
     * the encoding, not collation. like and not like decode the slice with the stored encoding and
     * need the regex from initConditionDataForFilter.
     */
    public boolean checkStringByteArrayCondition(byte[] fldByteArray,int offset,int fldLen) {
		boolean checkResult=false;
		String fldString;
		switch (condFieldPredicate.getPred()) {
			case QueryPredicateType.QPT_EQ: {
				checkResult=(compareByteArray(fldByteArray, offset, fldLen)==0);
				break;
			}
			case QueryPredicateType.QPT_GT: {
				checkResult=(compareByteArray(fldByteArray, offset, fldLen)>0);
				break;
			}
			case QueryPredicateType.QPT_LT: {
				checkResult=(compareByteArray(fldByteArray, offset, fldLen)<0);
				break;
			}		
			case QueryPredicateType.QPT_NE: {
				checkResult=(compareByteArray(fldByteArray, offset, fldLen)!=0);
				break;
			}				
			case QueryPredicateType.QPT_LE: {
				checkResult=(compareByteArray(fldByteArray, offset, fldLen)<=0);
				break;
			}				
			case QueryPredicateType.QPT_GE: {
				checkResult=(compareByteArray(fldByteArray, offset, fldLen)>=0);
				break;
			}				
			case QueryPredicateType.QPT_LIKE: {
				try {
					fldString=new String(fldByteArray, offset, fldLen, encoding);
					checkResult=sqlLikeReObject.matcher(fldString).matches();
				} catch (UnsupportedEncodingException uee) {
					throw new IllegalArgumentException("ConditionEntity:checkStringByteArrayCondition - "+encoding+" encoding not supported!!");
				}
				break;
			}				
			case QueryPredicateType.QPT_NOT_LIKE: {
				try {
					fldString=new String(fldByteArray, offset, fldLen, encoding);
					checkResult=!(sqlLikeReObject.matcher(fldString).matches());
				} catch (UnsupportedEncodingException uee) {
					throw new IllegalArgumentException("ConditionEntity:checkStringByteArrayCondition - "+encoding+" encoding not supported!!");
				}
				break;
			}				
			// other operators don't refer filter 
			default:
				checkResult=true; 
				break;
		} 
		return checkResult;
	}
    
    /**
     * Compares against the original text with String.compareTo, which uses UTF-16 code unit order,
     * and needs no byte array. like and not like still need sqlLikeReObject from
     * initConditionDataForFilter.
     */
    public boolean checkStringCondition(String fldString) {
		boolean checkResult=false;
		switch (condFieldPredicate.getPred()) {
			case QueryPredicateType.QPT_EQ: {
				checkResult=(fldString.equals(condFieldSingleValue));
				break;
			}
			case QueryPredicateType.QPT_GT: {
				checkResult=(fldString.compareTo(condFieldSingleValue)>0);
				break;
			}
			case QueryPredicateType.QPT_LT: {
				checkResult=(fldString.compareTo(condFieldSingleValue)<0);
				break;
			}		
			case QueryPredicateType.QPT_NE: {
				checkResult=!(fldString.equals(condFieldSingleValue));
				break;
			}				
			case QueryPredicateType.QPT_LE: {
				checkResult=(fldString.compareTo(condFieldSingleValue)<=0);
				break;
			}				
			case QueryPredicateType.QPT_GE: {
				checkResult=(fldString.compareTo(condFieldSingleValue)>=0);
				break;
			}				
			case QueryPredicateType.QPT_LIKE: {
				checkResult=sqlLikeReObject.matcher(fldString).matches();
				break;
			}				
			case QueryPredicateType.QPT_NOT_LIKE: {
				checkResult=!(sqlLikeReObject.matcher(fldString).matches());
				break;
			}				
			// other operators don't refer filter 
			default:
				checkResult=true; 
				break;
		} 
		return checkResult;
	}
    
    /**
     * Quotes a value as a SQL string literal and doubles each apostrophe. Trace for O'Neil: at n=1
     * it appends "O" and an extra quote and sets position to 1, so the final chunk starts with the
     * original quote, giving 'O''Neil'. Empty input gives ''.
     */
    public String addCastIfNeeded(final String condFieldSingleValueFilter) {
    	StringBuffer condFieldSingleValueFilterNew=new StringBuffer();
		// add apostrophe before checked expression and at the end
		// duplicate any apostrophe in condFieldSingleValueFilter
		int position=0;
		condFieldSingleValueFilterNew.append('\'');
		for (int n=0 ; n<condFieldSingleValueFilter.length() ; ++n) {
			if (condFieldSingleValueFilter.charAt(n)=='\'') {
				condFieldSingleValueFilterNew.append(condFieldSingleValueFilter.substring(position, n));
				condFieldSingleValueFilterNew.append('\'');
				// position stays on the apostrophe, so the next copied chunk emits it again; that
				// repetition is what doubles it.
				position=n;
			}
		}		
		condFieldSingleValueFilterNew.append(condFieldSingleValueFilter.substring(position,condFieldSingleValueFilter.length()));
		condFieldSingleValueFilterNew.append('\'');
		// return string 
		return condFieldSingleValueFilterNew.toString();
	}	
}
