/*
 * Holds the values of one data row as RecordFieldData objects, one per column of the file's
 * dictionary table, in column order. Two indexes store positions in that list: tag name to
 * position, and classification to the positions of every column carrying it. The parser creates
 * one instance per file, clears it at each row and fills it by tag name. Classification lookups
 * serve the iid, source_id, client_ip, location and timestamp accessors, each taking the first
 * matching column.
 */
package com.sydalia.insight.loading.fwr2;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.loading.dictionary.ColumnData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * keeps information about the current record
 */
public class InputRecordData
{
	public boolean reloadRecord   = false;
	
	private InputFileData fileData;
	/**
	 * Both indexes store positions in this list; removeField leaves the entry in place, so other
	 * positions stay valid.
	 */
	private List fields;
	private Map fieldsByName;
	private Map fieldsByClassification;
	private long recordCounter = 0;
	/**
	 * Overrides the iid field when greater than zero; -1 means unset.
	 */
	private int falseIid = -1;

	public InputRecordData(InputFileData fileData)
	{
		this.fields               = new ArrayList();
		this.fieldsByName         = new HashMap();
		this.fieldsByClassification = new HashMap();

		this.fileData = fileData;

		List dictFields = 
			fileData.techDictEntry.getColumns();

		Iterator it = dictFields.iterator();

		int i=0;

		while (it.hasNext())
		{
			ColumnData cd = (ColumnData)it.next();
			
			this.fields.add(new RecordFieldData(cd));
							
			Integer fldIdx = new Integer(i);
			fieldsByName.put(cd.getTagName(), fldIdx);

			// A column with several classifications is listed under each, e.g. column 2 classified
			// "iid" and "location" adds 2 to both lists.
			for (int j=0;j<cd.getClassifications().length;j++)
			{
				String classification = cd.getClassifications()[j];
				List classifFields = (List)fieldsByClassification.get(classification);
				if (classifFields == null)
				{
					classifFields = new ArrayList();
				}
				classifFields.add(fldIdx);
				fieldsByClassification.put(classification,classifFields);
			}
							
			i++;
		}
	}
	
	public void cleanAllFields()
	{
		Iterator it = this.fields.iterator();
	
		while(it.hasNext())
		{
			((RecordFieldData) it.next()).cleanFieldValue();
		}
	}
	
	public void setRecordCounter(long cnt)
	{
		this.recordCounter = cnt;
	}

	/**
	 * Clears the value and drops the field from both indexes, so lookups no longer find it; it
	 * stays in the list, so getAllFields and the ForLoad lists still visit it.
	 */
	public void removeField(String name)
	{
		RecordFieldData field = getFieldDataByName(name);

		if (field != null)
		{
			field.cleanFieldValue();
			Integer fldIdx = (Integer)fieldsByName.get(name);
			fieldsByName.remove(name);

			// fldIdx is an Integer, so List.remove(Object) deletes that position value, not the
			// element at that index.
			for (int i=0;i<field.getDictDef().getClassifications().length;i++)
			{
				((List)fieldsByClassification.get(field.getDictDef().getClassifications()[i])).remove(fldIdx);
			}
		}
	}	
	
	/**
	 * Returns null for a tag outside the dictionary; the parser turns that into an error.
	 */
	public RecordFieldData getFieldDataByName(String name)
	{
		Integer ret = (Integer)fieldsByName.get(name);

		if (ret != null)
		{
			return (RecordFieldData)fields.get(ret);
		}
		else
		{
			return null;
		}
	}

	public RecordFieldData getFieldDataByClassification(String classification)
	{
		List classifFields = (List)fieldsByClassification.get(classification);

		if (classifFields != null && !classifFields.isEmpty())
		{
			// Returns the first field of the classification; a list emptied by removeField
			// counts as no field.
			return (RecordFieldData)fields.get((Integer)classifFields.get(0));
		}
		else
		{
			// No field has this classification
			return null;
		}
	}	

	public List getAllFieldDataByClassification(String classification)
	{
		List retFields = new ArrayList();
		List classifFields = (List)fieldsByClassification.get(classification);

		if (classifFields != null)
		{
			Iterator it = classifFields.iterator();
			while (it.hasNext())
			{
				Integer i = (Integer)it.next();
				retFields.add((RecordFieldData)fields.get(i));
			}
		}
		
		return retFields;
	}

	
	public List getAllFields()
	{
		return fields;
	}
		
	
	public List getFieldsForLoad()
	{
		List fieldList = new ArrayList();
		
		Iterator it = fields.iterator();
		while(it.hasNext())
		{
			RecordFieldData field = (RecordFieldData) it.next();
			
			if((field != null) && (field.isToBeLoaded()))
			{
				fieldList.add(field);
			}
		}
		
		return fieldList;
	}
	
	/**
	 * Same filter and order as getFieldsForLoad, so the i-th value belongs to the i-th field
	 * there.
	 */
	public List getFieldValuesForLoad()
	{
		List fieldList = new ArrayList();
		
		Iterator it = fields.iterator();
		
		while(it.hasNext())
		{
			RecordFieldData field = (RecordFieldData) it.next();
			
			if((field != null) && (field.isToBeLoaded()))
			{
				fieldList.add(field.getFieldValue());				
			}
		}
		
		return fieldList;
	}

	/**
	 * Get record's actual savvy - if source_id exists use its value.
	 * Else use file's savvy.
	 * 
	 * @return actual savvy
	 * @throws InsightException
	 */
	public String getActualSavvy() throws InsightException
	{
		RecordFieldData sourceId = this.getFieldDataByClassification("source_id");

		if (sourceId != null)
			return sourceId.getFieldValue();
		else
			return this.fileData.savvy;
	}
	
	public int getIid() throws InsightException
	{
		// Only a positive override counts; setIid(0) or a negative value falls back to the iid
		// field.
		if(this.falseIid > 0)
		{
			return this.falseIid;
		}
		
		RecordFieldData fld = 
			this.getFieldDataByClassification("iid");
		
		if(fld != null)
		{			
			// A row lacking its iid value fails with message 3010267 naming the tag and the row,
			// e.g. "#5" for the fifth row.
			if(fld.getFieldValue() == null)
			{
				throw new InsightException(new PsiLogMsg(
					"3010267",fld.getDictDef().getTagName(),
					"#" + String.valueOf(this.recordCounter)));
			}
			
			// Non-numeric text throws NumberFormatException; with no iid column the method returns
			// -1.
			return Integer.parseInt(this.getFieldDataByClassification(
				"iid").getFieldValue());
		}	
		else
		{
			return -1;
		}
	}

	public void setIid(int iid)
	{
		// a positive value overrides the iid of the record fields
		this.falseIid = iid;
	}
	
	public RecordFieldData getClientIp()
	{
		return this.getFieldDataByClassification("client_ip");
	}
	
	public RecordFieldData getLocation()
	{
		return this.getFieldDataByClassification("location");
	}
	
	public RecordFieldData getTimestamp()
	{
		return this.getFieldDataByClassification("timestamp");
	}

}
