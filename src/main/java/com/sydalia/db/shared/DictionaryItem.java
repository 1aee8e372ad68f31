/*
 * Builds the description of one dictionary column from a JDOM entity element. The constructor
 * resolves the entity type through the caller's name-to-code map and maps the data-type letter to
 * a DT_ code. It then reads the optional flags, the normalization-table join settings, the
 * expressions and the holes-filling text, and finally works out whether and how the column joins
 * an inner select. Every field is set in the constructor and the later methods only read them,
 * though the list getters hand out the internal lists themselves. The ColumnInterface methods at
 * the end answer condition checks and inner-select questions from those fields.
 */
package com.sydalia.db.shared;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.jdom.Element;

public final class DictionaryItem implements ColumnInterface
{
	public final static String LOGICAL_NAME = "logical-name";   
	public final static String MAX_SIZE = "max-size"; 
	public final static String WHERE_CLAUSE = "where-clause";
	public final static String HAVING_CLAUSE = "having-clause";
	public final static String GROUPABLE = "groupable";
	public final static String ADD_GROUP_BY = "add-group-by";
	public final static String NORM_TABLE = "norm-table";
	public final static String NORM_TABLE_ID_LEFT = "norm-table-id-left";
	public final static String NORM_TABLE_ID_RIGHT = "norm-table-id-right";
	public final static String NORM_TABLE_INNER_COND = "norm-table-inner-join-cond";
	public final static String NORM_TABLE_OUTER_COND = "norm-table-outer-join-cond";
	public static final String INNER_JOIN_ONLY = "inner-join-only";
	public final static String DATA_TYPE = "data-type";
	public final static String EXPR_VALUE = "expr-value";
	public final static String EXPR_GROUP_BY = "expr-group-by";
	public final static String SEND_TO_DR = "send-to-dr";
	
	public static final String INNER_AGGREGATION = "inner-aggregation";   
	public static final String INNER_COLUMNS = "inner-columns";   
	public static final String INNER_EXPRESSION = "inner-expression";   
	public static final String HOLES_FILLING = "holes-filling";   
		
	/**
	 * Child tag names handed to XMLUtils.validateElements before any field is read; the
	 * constructor then dereferences the entity and data-type children directly.
	 */
	private static final Set entityMandatoryElementTags = new HashSet (Arrays.asList( new String[] {
					LOGICAL_NAME,					
					"entity",
					DATA_TYPE
		}));
	
	public final static int DT_INVALID	= -1;
	public final static int DT_STRING=0;
	public final static int DT_INT=1;
	public final static int DT_FLOAT=2;
	public final static int DT_LONG=3;
	public final static int DT_DATE=4;
	public final static int DT_BOOLEAN=5;
	public final static int DT_HASH_VAL = 6;
	public final static int DT_SQL_TEXT = 7;
	
	/**
	 * The index of each letter equals its DT_ code, so the eight letters line up with DT_STRING
	 * (0) through DT_SQL_TEXT (7); the String copy lets indexOf do the reverse lookup.
	 */
	private final static char[] dataTypeLiterals = { 'S', 'I', 'F', 'L', 'D', 'B', 'H' , 'T'};
	private final static String dataTypeLiteralsStr = new String(dataTypeLiterals);
	/**
	 * Any code outside 0..7, DT_INVALID included, makes charAt throw
	 * StringIndexOutOfBoundsException.
	 */
	public static char getDataTypeLiteral(int itemTypeInt) { 
		return dataTypeLiteralsStr.charAt(itemTypeInt); 
	} 
	/**
	 * Returns -1 (DT_INVALID) for any letter not in the table, e.g. 'F' gives 2 (DT_FLOAT) while
	 * 'X' gives -1; the constructor relies on the negative result to reject a bad type.
	 */
	public static int getDataTypeInt(char typeLiteral) { 
		return dataTypeLiteralsStr.indexOf(typeLiteral);
	} 
	
	public final static int ET_INVALID	= -1;
	
	private String itemLogicalName;
	private int itemEntityType;
	private String entityTypeStr;
	private int itemDataType;
	/**
	 * Default kept when the entity has no max-size element.
	 */
	private int itemMaxSize = 100;
	
	private boolean itemInWhereClause = false;
	private boolean itemInHavingClause = false;
	
	private boolean itemGroupable = false;
	private boolean itemAddGroupBy = false;
	
	private boolean itemInnerJoinOnly = false;
	
	/**
	 * An empty string means no normalization table; isNormTable tests exactly that, so this must
	 * stay non-null.
	 */
	private String itemNormTableName="";
	private String itemNormTableIdLeftLogicalName="";
	private String itemNormTableIdRightActualName="";
	
	/**
	 * Filled by splitting comma-separated join-condition text; the getters return these lists
	 * themselves, so changes made by callers show up here.
	 */
	private List entityNormTableInnerJoinCondList = new ArrayList();
	private List entityNormTableOuterJoinCondList = new ArrayList();
	
	/**
	 * Empty means no value expression; isExprValue depends on this default.
	 */
	private String itemExprValue="";
	private String itemExprGroupBy="";
	private String entityHolesFilling= "";
	
	private boolean sendItemToDr = false;
	
	/**
	 * Derived at the end of the constructor; it also decides whether the inner expression and
	 * inner columns are read at all.
	 */
	private boolean addToInnerSelect;
	private String innerSelectAggregation;
	private List innerSelectColumns = new ArrayList();
	private String innerSelectExspression;

	/**
	 * Throws IllegalArgumentException for an entity type missing from availableTypes, an unknown
	 * data-type letter or a non-positive max size; other runtime exceptions can escape too, such
	 * as NumberFormatException from a non-numeric max-size.
	 */
	public DictionaryItem(Element entityElement, Map availableTypes) {
		
		XMLUtils.validateElements(entityMandatoryElementTags, entityElement.getChildren());

		itemLogicalName = entityElement.getChildText(LOGICAL_NAME);
		
		entityTypeStr =  entityElement.getChild("entity").getText();
		// The lookup uses the raw element text, so a type name with surrounding whitespace will
		// not match a key.
		Integer itemEntityTypeInt = (Integer) availableTypes.get(entityTypeStr);
		if (itemEntityTypeInt == null)
		{
			throw new IllegalArgumentException("load dictionary: illegal entity type " 
					+ entityTypeStr + " for item " + itemLogicalName);
		}
		itemEntityType = itemEntityTypeInt.intValue();
		
		String dataTypeStr =  entityElement.getChild(DATA_TYPE).getText();
		// Only the first character counts, so "Int" and "I" both give DT_INT; an empty data-type
		// text makes charAt throw.
		itemDataType = getDataTypeInt(dataTypeStr.charAt(0));
		if (itemDataType<0)
		{
			throw new IllegalArgumentException("load dictionary: illegal data type " 
					+ dataTypeStr + " for item " + itemLogicalName);
		}
		
		Element maxSizeElement = entityElement.getChild(MAX_SIZE);
		if (maxSizeElement != null)
		{
			itemMaxSize = Integer.parseInt(maxSizeElement.getText());
		}
		
		// Because the default is 100, this fires only when a max-size element supplies zero or a
		// negative number.
		if (itemMaxSize <= 0)
		{
			throw new IllegalArgumentException("load dictionary: illegal entity max size " 
					+ maxSizeElement + " for item " + itemLogicalName);
		}
		
		
		Element whereElement = entityElement.getChild(WHERE_CLAUSE);
		if (whereElement != null)
		{
			// Exact, case-sensitive match: "Yes", " yes" or any other text leaves the flag false;
			// the same rule holds for every yes/no element below.
			itemInWhereClause = whereElement.getText().equals("yes"); 
		}
		
		Element havingElement = entityElement.getChild(HAVING_CLAUSE);
		if (havingElement != null)
		{
			itemInHavingClause = havingElement.getText().equals("yes"); 
		}
		
		Element groupElement = entityElement.getChild(GROUPABLE);
		if (groupElement != null)
		{
			itemGroupable = groupElement.getText().equals("yes");
		}
		
		Element addGroupByElement = entityElement.getChild(ADD_GROUP_BY);
		if (addGroupByElement != null)
		{
			itemAddGroupBy = addGroupByElement.getText().equals("yes");
		}
	
		Element innerJoinOnlyElement = entityElement.getChild(INNER_JOIN_ONLY);
		if (innerJoinOnlyElement!=null)
		{
			itemInnerJoinOnly = innerJoinOnlyElement.getText().equals("yes");
		}
		
		Element normTableNameElement = entityElement.getChild(NORM_TABLE);
		if (normTableNameElement != null)
		{
			itemNormTableName = normTableNameElement.getText();
		}

		Element normTableIdFieldLeftNameElement = entityElement.getChild(NORM_TABLE_ID_LEFT);
		if (normTableIdFieldLeftNameElement != null)
		{
			itemNormTableIdLeftLogicalName = normTableIdFieldLeftNameElement.getText();
		}
		
		Element normTableIdRightNameElement = entityElement.getChild(NORM_TABLE_ID_RIGHT);
		if (normTableIdRightNameElement != null)
		{
			itemNormTableIdRightActualName = normTableIdRightNameElement.getText();
		}
		
		Element entityNormTableInnerCondElement = entityElement.getChild(NORM_TABLE_INNER_COND);
		if (entityNormTableInnerCondElement != null)
		{
			// StringTokenizer drops empty tokens and keeps spaces, so "a,,b" yields [a, b] while
			// "a, b" yields [a, " b"].
			StringTokenizer st = new StringTokenizer(entityNormTableInnerCondElement.getText(),",");
			
			while (st.hasMoreTokens())
			{
				String str = (String) st.nextElement();
				entityNormTableInnerJoinCondList.add(str);
			}
		}
		
		Element entityNormTableOuterCondElement = entityElement.getChild(NORM_TABLE_OUTER_COND);
		if (entityNormTableOuterCondElement != null)
		{
			StringTokenizer st = new StringTokenizer(entityNormTableOuterCondElement.getText(),",");
			
			while (st.hasMoreTokens())
			{
				String str = (String) st.nextElement();
				entityNormTableOuterJoinCondList.add(str);
			}
		}
		
		
		Element exprValueElement = entityElement.getChild(EXPR_VALUE);
		if (exprValueElement != null)
		{
			itemExprValue = exprValueElement.getText();
		}
	
		Element exprGroupByElement = entityElement.getChild(EXPR_GROUP_BY);
		if (exprGroupByElement != null)
		{
			itemExprGroupBy = exprGroupByElement.getText();
		}
		
		Element holesFillingElement = entityElement.getChild(HOLES_FILLING);
		if (holesFillingElement != null)
		{
			entityHolesFilling = holesFillingElement.getText();
		}
		
		Element sendToDrlement = entityElement.getChild(SEND_TO_DR);
		if (sendToDrlement != null)
		{
			sendItemToDr = sendToDrlement.getText().equals("yes");
		}

		// Null when the element is absent, which the checks below treat as "not given".
		innerSelectAggregation = entityElement.getChildText(INNER_AGGREGATION);   
		
		// Must run after the groupable and norm-table elements are parsed, since it reads those
		// fields; groupable items, norm-table items and an explicit aggregation of "none" stay out
		// of the inner select.
		addToInnerSelect = ! (isGroupable() 
							  || isNormTable()
							  || ((innerSelectAggregation != null) 
									  && innerSelectAggregation.equals("none")));
		   
		if (addToInnerSelect) {
			String innerSelectColumnsStr = entityElement.getChildText(INNER_COLUMNS);   
			innerSelectExspression = entityElement.getChildText(INNER_EXPRESSION);
			
			// With no inner-select element at all, the data type decides: a non-groupable DT_INT
			// item with no norm table ends with addToInnerSelect true and aggregation "sum", while
			// a DT_STRING or DT_DATE item is dropped; boolean, hash and SQL-text types count as
			// numeric here.
			if ((innerSelectAggregation == null)
				&& (innerSelectColumnsStr == null)
				&& (innerSelectExspression == null)) {
				// no inner select info, set by type
				if ((itemDataType == DT_STRING) || (itemDataType == DT_DATE)) {
					addToInnerSelect = false;
				} else { // numeric data type
					innerSelectAggregation = "sum";
				}
			} else if (innerSelectColumnsStr != null) {				
				StringTokenizer st = new StringTokenizer(innerSelectColumnsStr,",");
				
				while (st.hasMoreTokens())
				{
					String str = (String) st.nextElement();
					innerSelectColumns.add(str);
				}
			}
		}
		
		}

	public String getLogicalName() { return itemLogicalName; } 
	public int getEntityType() { return itemEntityType; } 
	public int getDataType() { return itemDataType; } 
	public int getMaxSize() { return itemMaxSize; } 
	public boolean isInWhereClause() { return itemInWhereClause; } 
	public boolean isInHavingClause() { return itemInHavingClause; } 
	public boolean isGroupable() { return itemGroupable; } 
	public boolean isAddGroupBy() { return itemAddGroupBy; } 
	public boolean isInnerJoinOnly() { return itemInnerJoinOnly; } 
	public boolean isNormTable() {return  ! itemNormTableName.equals("");}
	public String getNormTableName() {return itemNormTableName;}
	public String getNormTableIdLeftLogicalName() {return itemNormTableIdLeftLogicalName;}
	public String getNormTableIdRightActualName() {return itemNormTableIdRightActualName;}
	/**
	 * Returns the live list built in the constructor, empty when the element was absent.
	 */
	public List getEntityNormTableInnerJoinCondList() {return entityNormTableInnerJoinCondList;}
	public List getEntityNormTableOuterJoinCondList() {return entityNormTableOuterJoinCondList;}
	public boolean isExprValue() {return  ! itemExprValue.equals("");}
	public String getExprValue() {return itemExprValue;}
	public String getExprGroupBy() {return itemExprGroupBy;}
	public String getHolesFilling() {return entityHolesFilling;}
	public boolean isSendItemToDr() { return sendItemToDr; } 
	
	/**
	 * Shows the entity type as its code plus its source name, and the data type as its code plus
	 * its letter.
	 */
	public String toString() {
		return "{ "
		+ getLogicalName() 
		+", "+ getEntityType() +"/"+ entityTypeStr
		+","+ getDataType() +"/"+ getDataTypeLiteral(getDataType()) 
		+", "+getMaxSize()
		+", "+isInWhereClause()
		+", "+isInHavingClause()
		+", "+isGroupable()
		+", "+isAddGroupBy()
		+", "+isNormTable()
		+", "+getNormTableName()
		+", "+getNormTableIdLeftLogicalName()
		+", "+getNormTableIdRightActualName()
		+", "+isExprValue()
		+", "+getExprValue()
		+", "+getExprGroupBy()
		+", "+getHolesFilling()
		+", "+isSendItemToDr()
		+" }";
	}

	public boolean isColString() {
		return getDataType() == DictionaryItem.DT_STRING;
	}
	
	/**
	 * Three check codes are tested in order, and any other value falls through to the
	 * having-clause flag.
	 */
	public boolean checkWhereHavingClause(short conditionCheckType) {
		// inner join only
		if (conditionCheckType == INNER_JOIN_ONLY_CHECK)
		{
			return isInnerJoinOnly();
		}
		
		// inner join not allowed
		if (conditionCheckType == NOT_INNER_JOIN_ONLY_CHECK)
		{
			return ! isInnerJoinOnly();
		}

		// where clause
		if (conditionCheckType==WHERE_CLAUSE_CHECK)
		{	
			return isInWhereClause();
		} else {
			return isInHavingClause();
		}
	}

	public boolean isColExprValue() {
		return isExprValue();
	}

	public String getColExprValue() {
		return getExprValue();
	}
	
	/**
	 * When false, the inner expression is null and the inner-column list is empty, because they
	 * were either never read or absent.
	 */
	public boolean addToInnerSelect() {
		return addToInnerSelect;
	}

	/**
	 * Null when no inner-aggregation element was given and none was derived, "sum" when derived
	 * for a numeric type, or the element's text as given, "none" included.
	 */
	public String getInnerSelectAggregation() {
		return innerSelectAggregation;
	}

	public List getInnerSelectColumns() {
		return innerSelectColumns;
	}

	public String getInnerSelectExspression() {
		return innerSelectExspression;
	}


}
