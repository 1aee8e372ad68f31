/*
 * Holds one row of data retriever output, with each field's value stored in a buffer for its
 * primitive type, and lets that row be filled, rendered as XML, sorted and filtered. The
 * constructor looks up every field definition in the shared dictionary, gives each field a slot in
 * the buffer for its type, and turns the select, sort and filter names into field positions.
 * getNextRow fills the buffers from an InspectDataRetriever, addXml and convertToXml write the
 * selected fields as XML, compareTo orders rows by the sort columns, and checkRowAgainstFilter
 * applies the filter conditions. init must run before any row is built, because the constructor
 * reads the static dictionary. The copy constructor shares this layout but gets its own value
 * buffers, so many rows can be held and compared at once.
 */
package com.sydalia.oracle.pv;

import com.sydalia.db.shared.ConditionEntity;
import com.sydalia.db.shared.DictionaryItem;
import com.sydalia.db.shared.FPDictionary;
import com.sydalia.db.shared.PssInspectRunTimeException;
import com.sydalia.db.shared.SortColumnEntity;
import com.sydalia.oracle.shared.PssOracleFpLoggers;
import com.sydalia.oracle.shared.SharedUtilities;
import com.sydalia.oracle.shared.XmlUtilities;
import com.sydalia.oracle.tuner.parserServices.formatter.Formatter;
import com.sydalia.shared.util.time.PsDateFormat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Natural ordering follows the sort list given at construction; a row built without sort columns
 * cannot be compared.
 */
final class DataRetrieverRow implements Comparable
{
	/**
	 * Set only by init(); the constructor calls getItem on it for every field name, so building a
	 * row before init fails with a NullPointerException.
	 */
	private static FPDictionary  pwDict = null;
	private static final String HOST_NAME_FILTER_FIELD = "host-name";
	private static final String SID_NAME_FILTER_FIELD = "sid-name";
	private static final String TOP_INSTANCE_NAME_FILTER_FIELD = "top-instance-name";
	
	/**
	 * Appended to a SQL text field's name to form the element that carries the unformatted text in
	 * addXml.
	 */
	private static final String UNFORMAT_TEXT_FIELD_SUFFIX = "-unformat"; 
	
	
	/**
	 * Field definitions in the order the retriever delivers values; getNextRow walks them in this
	 * order.
	 */
	private final ArrayList fldDefsList;
	/**
	 * One entry per expanded field (an array field adds one entry per element); an index into this
	 * list is the "field position" that all the index arrays below refer to.
	 */
	private final ArrayList fldDefsNamesList;		
	private final ArrayList dictItemsList;
	private final DataRetrieverFieldDef[] fldDefsArray;
	private final DictionaryItem[]        dictItemsArray;
	/**
	 * For each field position, the offset into the buffer of that field's type; for strings it is
	 * a byte offset into byteBuffer.
	 */
	private final int[]  fldPosArray;
	private final ArrayList selectList;
	/**
	 * Field position for each select-list entry, or -1 for a record that is missing but has a
	 * default in v85Records.
	 */
	private final int[]  fldSelectArray;
	private final ArrayList sortList;
	/**
	 * Both sort arrays are parallel to sortList and are null when there is no sort list.
	 */
	private final int[]  fldSortIndexArray;
	private final boolean[] fldSortDirArray;
	private final ArrayList filterCondsList;
	/**
	 * Field position for each filter condition, or -1 when the condition is ignored.
	 */
	private final int[]  fldFilterIndexArray;
	private final ConditionEntity[] filterCondsArray;
	
	/**
	 * Value buffers; each slot is reserved by addFldItem and written by getNextRow.
	 */
	private final byte[]  byteBuffer;
	/**
	 * Both length arrays are indexed by field position, not by buffer offset; the max length is 0
	 * for fields that are not strings.
	 */
	private final int[]   stringMaxLenBuffer;
	private final int[]   stringLenBuffer;
	private final int[]   intBuffer;
	private final float[] floatBuffer;
	private final long[]  longBuffer;
	private final boolean[]  booleanBuffer;
	
	private final String  encoding;
	/**
	 * Set only when getNextRow reads a 'T' field; while it is still null, addXml throws on a
	 * selected 'T' field.
	 */
	private String stmtTextFormatted;
	private String stmtTextUnformatted;
	/**
	 * -1 means SQL text is never truncated.
	 */
	private int maxTextLen;
	
	/**
	 * Counters that grow in addFldItem while the constructor runs; they end up holding the field
	 * count and the size of each buffer.
	 */
	private int fldPosArraySize = 0;
	private int byteBufferSize = 0;
	private int intBufferSize  = 0;
	private int floatBufferSize  = 0;
	private int longBufferSize  = 0;
	private int boolBuffSize  = 0;
	
	
	// Default values for records that collectors older than 8.5 do not return
	private static Hashtable v85Records= new Hashtable();
	
	static
    {
        v85Records.put("kill-session-status",
                       "3");

        v85Records.put("kill-session-icon", "0");
    }

	
	/**
	 * Builds the layout in one pass over the field definitions, then resolves the select, sort and
	 * filter names against fldDefsNamesList; an unknown select or sort name, or a filter name
	 * whose item is sent to the retriever, throws.
	 */
	public DataRetrieverRow(ArrayList newFldDefsList,
	                        ArrayList newSelectList, 
	                        ArrayList newSortList,        
	                        ArrayList newFilterCondsList,
	                        String    newEncoding,  
	                        int       maxTextLen)
	{
	    DictionaryItem newItem;
	    
		fldDefsList      = newFldDefsList;
		selectList       = newSelectList;
		sortList         = newSortList;
		filterCondsList  = newFilterCondsList;
		encoding         = newEncoding;
		
		dictItemsList = new ArrayList();
		fldDefsNamesList = new ArrayList();
		// Scratch arrays bound the number of expanded fields to 1000; a larger field set throws
		// ArrayIndexOutOfBoundsException.
		int[] tempFldPosArray = new int[1000];
	    int[] tempStrLenArray = new int[1000];
	    DataRetrieverFieldDef fldDef;
		for (int i = 0; i < fldDefsList.size(); i++)
		{
		    fldDef = (DataRetrieverFieldDef)fldDefsList.get(i);
		    // Each element of an array field is looked up under its own name, so an int array of
		    // length 3 takes three consecutive field positions and three consecutive intBuffer
		    // slots.
		    if (fldDef.getFldArrayLen() > 0)
		    {
		        ArrayList fldList = fldDef.getFldArrayNames();
		        for (int j = 0; j < fldList.size(); j++)
		        {
		            newItem = pwDict.getItem((String)(fldList.get(j)));
		            addFldItem(tempFldPosArray, tempStrLenArray, fldDef, newItem);
		        }
		    }
		    else
		    {
		        newItem = pwDict.getItem(fldDef.getFldName());
		        addFldItem(tempFldPosArray, tempStrLenArray, fldDef, newItem);
		    }
		}
		
		// Trims the scratch positions to the number of fields actually added.
		fldPosArray = new int[fldPosArraySize];
		System.arraycopy(tempFldPosArray, 0, fldPosArray, 0, fldPosArray.length);
		printIntArray("fldPosArray",fldPosArray);
		        
		PssOracleFpLoggers.guiLogger.fine("selectList=" + selectList);
		fldSelectArray = new int[selectList.size()];
		for (int j = 0; j < selectList.size(); j++)
		{
		    Object recordName = selectList.get(j);
			// Matches against the dictionary items' logical names that addFldItem collected, not
			// against the definitions' field names.
			int fldPos = fldDefsNamesList.indexOf(recordName);
			if(fldPos==-1)
			{
				if(v85Records.containsKey(recordName))
				{
					PssOracleFpLoggers.guiLogger.fine("Record " + recordName + " ignored. The server i3 version is lower than 8.5.0");
				}
				else
				{
		            throw new PssInspectRunTimeException("DataRetrieverRow:DataRetrieverRow (1)" + 
		                            " - select field " + recordName + 
		                            " is not present in pss_data_retiriever output " + 
		                            fldDefsNamesList);
				}
			}
            // For a tolerated missing record this stores -1, which addXml checks before using the
            // position.
            fldSelectArray[j] = fldPos;
		}
		printIntArray("fldSelectArray",fldSelectArray);
		
		PssOracleFpLoggers.guiLogger.fine("sortList=" + sortList);
		// With no sort columns both arrays stay null, and compareTo then throws.
		if (sortList.size() > 0)
		{
    		fldSortIndexArray = new int[sortList.size()];
			fldSortDirArray = new boolean[sortList.size()];
    		for (int j = 0; j < sortList.size(); j++)
    		{
    			int fldPos = fldDefsNamesList.indexOf(((SortColumnEntity)sortList.get(j)).getName());
    			if (fldPos == -1)
    			{
    				throw new PssInspectRunTimeException("DataRetrieverRow:DataRetrieverRow (1)" + 
				                    " - sort field " + sortList.get(j) +
				                    " is not present in pss_data_retiriever output " + 
				                    fldDefsNamesList);
    			}
                fldSortIndexArray[j] = fldPos;
    			
				// The direction flag is applied in compareTo, which negates the result when the
				// flag is false.
				fldSortDirArray[j] = ((SortColumnEntity)sortList.get(j)).getOrder();
    		}
    		printIntArray("fldSortIndexArray",fldSortIndexArray);
		}
		else
		{
		    fldSortIndexArray = null;
	        fldSortDirArray = null;
	    }
		
		PssOracleFpLoggers.guiLogger.fine("filterCondsList=" + filterCondsList);
		if (filterCondsList.size() > 0)
		{
    		fldFilterIndexArray = new int[filterCondsList.size()];
    		int filterStringByteArrayOffset= 0;
    		for (int j = 0; j < filterCondsList.size(); j++)
    		{
    		    ConditionEntity condEntity = (ConditionEntity)filterCondsList.get(j);
    			int fldPos = fldDefsNamesList.indexOf(condEntity.getName());
    			if (fldPos == -1)
    			{
					// A filter on a field absent from the row is ignored only when the dictionary
					// item is not sent to the data retriever. Otherwise construction fails.
					if (!pwDict.getItem(condEntity.getName()).isSendItemToDr())
    				{
						PssOracleFpLoggers.guiLogger.fine("-1","DataRetrieverRow: filter Condition " + 
	                        condEntity.getName() + " with value " + 
	                        condEntity.getSingleValue() + " was ignored.", null);
    			        fldFilterIndexArray[j] = -1;
    			    }
    			    else
    			    {
    			        throw new PssInspectRunTimeException("DataRetrieverRow:DataRetrieverRow (1)" + 
    			                        " - filter field " + condEntity.getName() +
    			                        " is not present in pss_data_retiriever output " + 
    			                        fldDefsNamesList);
    			    }
    			}
    			else
    			{
    			    fldFilterIndexArray[j] = fldPos;
                
    			    // dictItemsList and fldDefsNamesList share indices, so fldPos picks the
    			    // matching item; the condition gets the field's data type and the row encoding
    			    // before any row is checked.
    			    DictionaryItem di = (DictionaryItem)dictItemsList.get(fldPos);
    			    condEntity.initConditionDataForFilter(di.getDataType(), encoding);
                }
            }
    		printIntArray("fldFilterIndexArray",fldFilterIndexArray);
            ConditionEntity[] allFilterCondsArray = new ConditionEntity[filterCondsList.size()];
            // Parallel to fldFilterIndexArray, and it includes ignored conditions so the two
            // arrays keep the same indices.
            filterCondsArray = (ConditionEntity[])filterCondsList.toArray(allFilterCondsArray);  
		}
		else
		{
			fldFilterIndexArray = null;
			filterCondsArray = null;
		}
		// Copies the per-position string max sizes recorded by addFldItem; fields that are not
		// strings keep the scratch array's default of 0.
		stringMaxLenBuffer = new int[fldPosArray.length];
		System.arraycopy(tempStrLenArray, 0, stringMaxLenBuffer, 0, stringMaxLenBuffer.length);
		printIntArray("stringMaxLenBuffer",stringMaxLenBuffer);
		stringLenBuffer = new int[fldPosArray.length];
		
		// Each buffer gets at least one element, even when no field of that type exists.
		byteBuffer  = new byte[byteBufferSize > 0 ? byteBufferSize : 1];
		intBuffer   = new int[intBufferSize > 0 ? intBufferSize : 1];
		floatBuffer = new float[floatBufferSize > 0 ? floatBufferSize : 1];
        longBuffer  = new long[longBufferSize > 0 ? longBufferSize : 1];
		booleanBuffer  = new boolean[boolBuffSize > 0 ? boolBuffSize : 1];
		
		DataRetrieverFieldDef[] allFldDef = new DataRetrieverFieldDef[fldDefsList.size()];
		fldDefsArray = (DataRetrieverFieldDef[])fldDefsList.toArray(allFldDef);
		PssOracleFpLoggers.guiLogger.fine("fldDefsArray=" + Arrays.asList(fldDefsArray));
		
		DictionaryItem[] allDictItemsArray = new DictionaryItem[dictItemsList.size()];
		dictItemsArray = (DictionaryItem[])dictItemsList.toArray(allDictItemsArray);
		PssOracleFpLoggers.guiLogger.fine("dictItemsArray=" + Arrays.asList(dictItemsArray));
		stmtTextFormatted = null;
		stmtTextUnformatted = null;
		
		this.maxTextLen = maxTextLen;
	}
    

    /**
     * Shares the read-only layout and lists with baseRow but allocates fresh value buffers of the
     * same lengths, so filling this row never overwrites baseRow. The SQL text is reset to null,
     * so getNextRow must run before addXml when a 'T' field is selected.
     */
    public DataRetrieverRow(DataRetrieverRow baseRow)
    {
		fldDefsList          = baseRow.fldDefsList;
		fldDefsNamesList     = baseRow.fldDefsNamesList;
		dictItemsList        = baseRow.dictItemsList;
		dictItemsArray       = baseRow.dictItemsArray;
		fldDefsArray         = baseRow.fldDefsArray;
		selectList           = baseRow.selectList;
		fldSelectArray       = baseRow.fldSelectArray;
		sortList             = baseRow.sortList;
		fldSortIndexArray    = baseRow.fldSortIndexArray;
		fldSortDirArray      = baseRow.fldSortDirArray;
		filterCondsList      = baseRow.filterCondsList;
		fldFilterIndexArray  = baseRow.fldFilterIndexArray;
		filterCondsArray     = baseRow.filterCondsArray;
    	encoding             = baseRow.encoding;
    	fldPosArray          = baseRow.fldPosArray; 
		stringMaxLenBuffer   = baseRow.stringMaxLenBuffer;
		
		byteBuffer           = new byte[baseRow.byteBuffer.length]; 		
        stringLenBuffer      = new int[baseRow.stringLenBuffer.length]; 		
        intBuffer            = new int[baseRow.intBuffer.length];   		
        floatBuffer          = new float[baseRow.floatBuffer.length]; 		
        longBuffer           = new long[baseRow.longBuffer.length]; 		
        booleanBuffer        = new boolean[baseRow.booleanBuffer.length]; 		
        
    	fldPosArraySize      = baseRow.fldPosArraySize;
		byteBufferSize       = baseRow.byteBufferSize;
    	intBufferSize        = baseRow.intBufferSize;
		floatBufferSize      = baseRow.floatBufferSize;
		longBufferSize       = baseRow.longBufferSize; 
		boolBuffSize         = baseRow.boolBuffSize;
		
		stmtTextFormatted = null;
		stmtTextUnformatted = null;
		
		maxTextLen = baseRow.maxTextLen;
    }
	
    /**
     * Must be called once before the first constructor call; it caches the dictionary in the
     * static field.
     */
    public static void init()
    {
    	pwDict   		   = FPDictionary.getDictionary();
    }
	
	/**
	 * Compares two strings in lexicographic order at the same offset in both rows' byte buffers,
	 * which is valid because rows built from one base share fldPosArray. Bytes compare as signed
	 * Java values, so 0x80 (-128) sorts before 'a' (97). When one string is a prefix of the other,
	 * the shorter one comes first: "ab" against "abc" gives -1.
	 */
	private int compareByteArray(int offset, int myLen, int otherLen, byte[] otherByteBuffer)
	{
		int shorterLen = Math.min(myLen, otherLen);
		int i;
		for (i = 0; i < shorterLen; i++)
		{
			if (byteBuffer[offset + i] != otherByteBuffer[offset + i])
			{
				if (byteBuffer[offset + i] > otherByteBuffer[offset + i])
				{
					return 1;
				}
				else
				{
					return -1;
				}
			}
		}
		if (myLen == otherLen)
		{
			return 0;
		}
		else if (myLen < otherLen)
		{
			return -1;
		}
		
		return 1;
	}
    /**
     * Logs each element at finer level for tracing the layout.
     */
    private void printIntArray(String arrayName, int[] intArray)
    {
        for (int i = 0; i < intArray.length; i++) 
        {
            PssOracleFpLoggers.guiLogger.finer(arrayName + "[" + i + "]=" +
                intArray[i]);
        }
    }
    
    /**
     * Checks that the definition's type matches the dictionary item (except for audit-sid), then
     * gives the field the next slot for its type. A string reserves getMaxSize bytes: strings of
     * max 30 and 64 get offsets 0 and 30, and byteBufferSize becomes 94. Other types, such as 'T',
     * reserve no slot and keep a scratch offset of 0, but still take a field position, a
     * dictionary item and a name.
     */
    private void addFldItem(int[] tempFldPosArray, int[] tempStrLenArray, 
                            DataRetrieverFieldDef fldDef, DictionaryItem dictItem)
    {
        if (fldDef.getFldType() !=
            DictionaryItem.getDataTypeLiteral(dictItem.getDataType()) &&
            !fldDef.getFldName().equals("audit-sid"))
        {
            throw new
            PssInspectRunTimeException("DataRetrieverRow:addFldItem - " +
                "field " + fldDef + " does not match dictionary item " + dictItem);

        }
        switch (fldDef.getFldType())
        {
            case 'D' :
            case 'H' :
            case 'L' :
                tempFldPosArray[fldPosArraySize] = longBufferSize;
                longBufferSize++;
                break;
            case 'I' :
                tempFldPosArray[fldPosArraySize] = intBufferSize;
                intBufferSize++;
                break;
            case 'F' :
                tempFldPosArray[fldPosArraySize] = floatBufferSize;
                floatBufferSize++;
                break;
            case 'B' :
                tempFldPosArray[fldPosArraySize] = boolBuffSize;
                boolBuffSize++;
                break;
            case 'S' :
                tempFldPosArray[fldPosArraySize] = byteBufferSize;
                byteBufferSize += dictItem.getMaxSize();
                tempStrLenArray[fldPosArraySize] = dictItem.getMaxSize();
                break;                    
        }
        fldPosArraySize++;
        dictItemsList.add(dictItem);
        fldDefsNamesList.add(dictItem.getLogicalName());
    }
    
    /**
     * Reads one row in fldDefsArray order, which must match the order the retriever emits values.
     * The per-type indices advance in the same order addFldItem assigned offsets, so each value
     * lands in the slot fldPosArray gives it. fldIndex follows field position so the string length
     * arrays line up.
     */
    public void getNextRow(InspectDataRetriever dataRet)
    {
        int i;
        int fldIndex = 0;
        int intIndex = 0;
        int byteIndex = 0;
        int floatIndex = 0;
        int longIndex = 0;
		int boolIndex = 0;
        DataRetrieverFieldDef fldDef;
        for (i = 0; i < fldDefsArray.length; i++)
        {    
        	fldDef = fldDefsArray[i];
        	PssOracleFpLoggers.guiLogger.finer("i=" + i + ",fldDef=" + fldDef + 
				",fldIndex=" + fldIndex);
        	// Only int and float arrays can be read; the whole array is read in one call into
        	// consecutive slots, and fldIndex skips one position per element.
        	if (fldDef.getFldArrayLen() > 0)
        	{
        	    switch (fldDef.getFldType())
        	    {
	        	    case 'I' :
	        	        dataRet.getNextIntArrayParam(fldDef.getFldName(), intBuffer, intIndex,
	        				fldDef.getFldArrayLen());
	        	        intIndex += fldDef.getFldArrayLen();
	        	        break;
					case 'F' :
						dataRet.getNextFloatArrayParam(fldDef.getFldName(), floatBuffer, floatIndex,
							fldDef.getFldArrayLen());
						floatIndex += fldDef.getFldArrayLen();
						break;
		        	default:
		        	    throw new PssInspectRunTimeException("DataRetrieverRow:addFldItem - " +
		                    "unsupported array type " + fldDef);
        	    }
        	    fldIndex += fldDef.getFldArrayLen();
        	}
        	else
        	{
	        	switch (fldDef.getFldType())
	        	{
	        		case 'D':
	        		case 'H':
	        		case 'L':
						longBuffer[longIndex++] = 
	        				dataRet.getNextLongParam(fldDef.getFldName());
						break;
	        		case 'I':
						intBuffer[intIndex++] = 
	        				dataRet.getNextIntParam(fldDef.getFldName());
						break;
	        		case 'F':
						floatBuffer[floatIndex++] = 
	        				dataRet.getNextFloatParam(fldDef.getFldName());
						break;
					case 'B':
						booleanBuffer[boolIndex++] = 
	        				dataRet.getNextBooleanParam(fldDef.getFldName());
						break;
	        		case 'S':
	        			// Stores the returned length, which addXml and compareTo use, but advances
	        			// byteIndex by the reserved max size so the next string starts at the
	        			// offset addFldItem gave it.
	        			stringLenBuffer[fldIndex] = 
	        				dataRet.getNextStringBufferParam(fldDef.getFldName(), 
	        				                                 byteBuffer, byteIndex,
															 stringMaxLenBuffer[fldIndex]);
	        			byteIndex += stringMaxLenBuffer[fldIndex];
	        			break;
					// Decodes the SQL text with the row encoding and keeps both a formatted and an
					// unformatted form; the case then falls into the empty default, and fldIndex
					// still advances.
					case 'T':
	        			try
	        			{
							String strFldValue = new String(dataRet.getNextSqlTextStringParam(fldDef.getFldName()), encoding);
							Formatter format = new Formatter();
							stmtTextFormatted = format.doFormat(strFldValue);
							stmtTextUnformatted = Formatter.doUnformat(strFldValue);
		        		}
						catch (UnsupportedEncodingException uee)
		        		{
							throw new PssInspectRunTimeException("DataRetrieverRow:getNextRow - " +
									encoding + " encoding not supported!!", uee);
						}
		        	default:
		        	    ;
	        	}
				fldIndex++;
        	}
        }
    }

    /**
     * Writes one element per select entry in select-list order; a missing pre-8.5 record is
     * skipped here, and all defaults are written once at the end.
     */
    public void addXml(PrintStream printStream)
    {
		int i;
		int fldPos, fldIndex;
		char fldKind;
		String selectFldName;
		boolean addV85Records=false;
        for (i = 0; i < fldSelectArray.length; i++)
        {
            fldPos = fldSelectArray[i];
            selectFldName = (String)selectList.get(i);
			if(fldPos<0)
			{
				if(v85Records.containsKey(selectFldName))
				{
					PssOracleFpLoggers.guiLogger.fine("The current collector is not upgraded to version 8.5 yet. The record [" + selectFldName + "] default value will be used.");
					addV85Records = true;
					continue;
				}
			}
            
            // The type comes from the dictionary item at this position, while fldIndex is the
            // offset into that type's buffer.
            fldKind = DictionaryItem.getDataTypeLiteral(dictItemsArray[fldPos].getDataType());
            fldIndex = fldPosArray[fldPos];
        	PssOracleFpLoggers.guiLogger.finer("i=" + i + ",fldPos=" + fldPos +
				",fldKind=" + fldKind + ",fldIndex=" + fldIndex + ",selectFldName=" + selectFldName);
        	
        	switch (fldKind)
        	{
				case 'D' :
					// The stored value is multiplied by 1000 before formatting, so 86400 is passed
					// as 86400000.
					long dateFldValue = longBuffer[fldIndex];
				    XmlUtilities.outputXmlStreamElement(printStream, 
					    	selectFldName, PsDateFormat.formatGMT(dateFldValue * 1000));
					break;
				case 'H' :
					long shvFldValue = longBuffer[fldIndex];
					XmlUtilities.outputXmlStreamElement(printStream, 
							selectFldName, InspectHashValue.toString(shvFldValue));
					break;
				case 'L' :
					long longFldValue = longBuffer[fldIndex];
					XmlUtilities.outputXmlStreamElement(printStream, 
							selectFldName, Long.toString(longFldValue));
					break;
				case 'F' :
					float floatFldValue = floatBuffer[fldIndex];
				    XmlUtilities.outputXmlStreamElement(printStream, 
					    	selectFldName, Float.toString(SharedUtilities.round(floatFldValue,2)));
					break;
				case 'I' :
					int intFldValue = intBuffer[fldIndex];
					XmlUtilities.outputXmlStreamElement(printStream, 
						selectFldName, Integer.toString(intFldValue));
					break;
				case 'B' :
					boolean boolFldValue = booleanBuffer[fldIndex];
					XmlUtilities.outputXmlStreamElementBoolean(printStream, 
						selectFldName, boolFldValue);
					break;
				case 'S' :
        			try
                    {
						String strFldValue = 
		        			new String(byteBuffer, fldIndex, stringLenBuffer[fldPos], encoding);
						XmlUtilities.outputXmlStreamElement(printStream, 
							selectFldName, strFldValue, true);
					}
                    catch (UnsupportedEncodingException uee)
                    {
                        throw new PssInspectRunTimeException("DataRetrieverRow:addXml - " +
                                encoding + " encoding not supported!!", uee);
                    }
					break;
				// Writes two elements, the formatted text under the field name and the unformatted
				// text under the suffixed name; each is cut to maxTextLen characters unless that
				// is -1, so with 100 a 250-character text keeps its first 100.
				case 'T':
					if (stmtTextFormatted == null)
					{
						throw new PssInspectRunTimeException("DataRetrieverRow:addXml - " +
								selectFldName + " field did not get any data!");
					}
					String strFldValue = stmtTextFormatted;
					if (maxTextLen != -1 && strFldValue.length() > maxTextLen)
					{
						strFldValue = strFldValue.substring(0, maxTextLen);
					}
					XmlUtilities.outputXmlStreamElement(printStream, 
							selectFldName, strFldValue, true);
					strFldValue = stmtTextUnformatted;
					if (maxTextLen != -1 && strFldValue.length() > maxTextLen)
					{
						strFldValue = strFldValue.substring(0, maxTextLen);
					}
					XmlUtilities.outputXmlStreamElement(printStream, 
							selectFldName + UNFORMAT_TEXT_FIELD_SUFFIX, strFldValue, true);

        		default:
				
        	}
        }
		
		// Every default in v85Records is written after the selected fields, in the Hashtable's
		// iteration order, which is not fixed.
		if(addV85Records)
		{
			PssOracleFpLoggers.guiLogger.fine("Adding version 8.5 default values for 8.0 collector.");
			Iterator it = v85Records.keySet().iterator();
			while(it.hasNext())
			{
				String recordName = (String)it.next();
				String recordValue = (String)v85Records.get(recordName);
				XmlUtilities.outputXmlStreamElement(printStream, recordName,recordValue);
			}
		}
    }
	
	/**
	 * Wraps addXml's output in a row element in memory, parses the bytes back with SAXBuilder and
	 * returns the root element; a parse failure is rethrown as PssInspectRunTimeException.
	 */
	public Element convertToXml()
	{

		ByteArrayOutputStream dynamicBufferOs = new ByteArrayOutputStream(); 
		// The PrintStream writes UTF-8, which is what the parser expects when reading the bytes
		// back.
		PrintStream dynamicPs;
		try
		{
			dynamicPs = new PrintStream(dynamicBufferOs, false, "UTF-8");
		}
		catch (UnsupportedEncodingException uee)
		{
			throw new PssInspectRunTimeException("DataRetrieverRow:convertToXml - " +
					"UTF-8 encoding not supported!!", uee);
		}
		XmlUtilities.outputXmlStreamStartElement(dynamicPs, "row");
		this.addXml(dynamicPs);
		
		XmlUtilities.outputXmlStreamEndElement(dynamicPs, "row");
		dynamicPs.flush();


		InputStream dynamicIs = new ByteArrayInputStream(dynamicBufferOs.toByteArray());
		Document singleRowDoc;
        try 
        {
			SAXBuilder builder = new SAXBuilder();
            singleRowDoc = builder.build(dynamicIs);
        } 
        catch (JDOMException jde) 
        {
            throw new PssInspectRunTimeException("DataRetrieverRow:addXml Can't read input XML document",jde);
        } 
        catch (IOException ioe) 
        {
            throw new PssInspectRunTimeException("DataRetrieverRow:addXml Can't read input XML document",ioe);
        }
		
		
        return singleRowDoc.getRootElement();
	}
	
    /**
     * Walks the sort columns in order, and the first one whose values differ decides the result;
     * if every column is equal it returns 0. The other row must share this row's layout, since the
     * same offsets are read from both. Example: 5 against 3 gives 1, or -1 when that column's
     * direction flag is false. Boolean and SQL text sort columns throw.
     */
    public int compareTo(Object o)
    {   
        if (fldSortIndexArray == null)
        {
            throw new PssInspectRunTimeException(
                "DataRetrieverRow:compareTo - Empty sort list");
        }
    	DataRetrieverRow otherRow = (DataRetrieverRow)o;
        char fldKind;
		String sortFldName;
        int fldPos, fldIndex;
    	int fResult = 0;
        int i = 0;
        while (i < fldSortIndexArray.length)
        {
        	fldPos = fldSortIndexArray[i];
            fldKind = DictionaryItem.getDataTypeLiteral(dictItemsArray[fldPos].getDataType());
            fldIndex = fldPosArray[fldPos];
			sortFldName = ((SortColumnEntity)sortList.get(i)).getName();
        	PssOracleFpLoggers.guiLogger.finer("i=" + i + ", fldPos=" + fldPos +
        		", fldKind=" + fldKind + ", fldIndex=" + fldIndex + 
			    ", sortFldName=" + sortFldName);
        	
        	switch (fldKind)
        	{
        		case 'B' :
        			throw new
					PssInspectRunTimeException("DataRetrieverRow:compareTo - " +
							sortFldName + " boolean not supported for sorting" );
                case 'D' :
                case 'H' :
                case 'L' :
					// Relational comparison keeps the result in -1..1 without subtracting longs,
					// so it cannot overflow.
					fResult =
						longBuffer[fldIndex] > otherRow.longBuffer[fldIndex] ? 1 :
						(longBuffer[fldIndex] < otherRow.longBuffer[fldIndex] ? -1 : 0);
					break;
				case 'F' :
					// A NaN is neither greater nor less than any value, so a NaN on either side
					// yields 0 and moves on to the next column.
					fResult =
						floatBuffer[fldIndex] > otherRow.floatBuffer[fldIndex] ? 1 :
						(floatBuffer[fldIndex] < otherRow.floatBuffer[fldIndex] ? -1 : 0);
					break;
                case 'I' :
                    fResult =
                        intBuffer[fldIndex] > otherRow.intBuffer[fldIndex] ? 1 :
                        (intBuffer[fldIndex] < otherRow.intBuffer[fldIndex] ? -1 : 0);
                    break;
                case 'S' :
                    // Each row passes its own string length, and the other row's bytes are read at
                    // the same offset.
                    fResult = compareByteArray(fldIndex, stringLenBuffer[fldPos],
                        otherRow.stringLenBuffer[fldPos], otherRow.byteBuffer);
					break;
                case 'T' :
                    throw new
					PssInspectRunTimeException("DataRetrieverRow:compareTo - " +
							sortFldName + " sql text not supported for sorting" );
	            default:
        	}
             
			// Only a nonzero result stops the loop; ties fall through to the next sort column.
			if (fResult != 0)
			{
				
				
				if (! fldSortDirArray[i])
				{
					fResult = -fResult;
				}
				
				break;
			}
			
			i++;
        }
        return fResult;
    }
    
    /**
     * Returns the AND of every active condition, or true when no filter is defined; conditions
     * marked -1 are skipped. The loop does not stop early, so every condition is checked even
     * after one fails: with three conditions and the second false, the result is false.
     */
    public boolean checkRowAgainstFilter()
    {
		if (fldFilterIndexArray == null)
		{
			PssOracleFpLoggers.guiLogger.finer("No <filter> defined!");
			return true;
		}
        boolean fResult = true;
        char fldKind;
		String filterFldName;
		ConditionEntity condEntity;
        int fldPos, fldIndex;
        int filterStringByteArrayOffset= 0;
        for (int i = 0; i < fldFilterIndexArray.length; i++)
        {
        	fldPos = fldFilterIndexArray[i];
			
			if (fldPos == -1)
			{
			    continue;
			}
            
            fldKind = DictionaryItem.getDataTypeLiteral(dictItemsArray[fldPos].getDataType());
			fldIndex = fldPosArray[fldPos];
			condEntity = filterCondsArray[i];
			filterFldName = condEntity.getName();
			PssOracleFpLoggers.guiLogger.finer("i=" + i + ", fldPos=" + fldPos +
				", fldKind=" + fldKind + ", fldIndex=" + fldIndex + ", filterFldName=" + filterFldName + ", condEntity=" + condEntity);
        	
        	switch (fldKind)
        	{
        		case 'B' :
					fResult &= condEntity.checkBooleanCondition(booleanBuffer[fldIndex]);
					
        			break;
                case 'D' :
                case 'H' :
                case 'L' :
					fResult &= condEntity.checkLongCondition(longBuffer[fldIndex]);
					break;
				case 'F' :
					fResult &= condEntity.checkFloatCondition(floatBuffer[fldIndex]);
					break;
				case 'I' :
					fResult &= condEntity.checkIntCondition(intBuffer[fldIndex]);
					break;
                case 'S' :
                    fResult &= condEntity.checkStringByteArrayCondition(byteBuffer, fldIndex,
                                                                     stringLenBuffer[fldPos]);
                    break;
                case 'T' :
		        	// SQL text is matched against the unformatted form, which is still null if
		        	// getNextRow has not read a 'T' field.
		        	fResult &= condEntity.checkStringCondition(stmtTextUnformatted);
					break;
	            default:
        	}
        }
        return fResult;
    }
}
