/*
 * Holds the settings the holes-filler formatter reads: the column to fill, its fixed range, the
 * step, the direction, the data type and the columns copied into filled rows. setDataType also
 * decides whether the range comes from the rows themselves (dynamic) or from the min and max
 * values. It should therefore be called before the formatter reads getIsDynamic.
 */
package com.sydalia.sap.FocalPoint.DataHandlers;

import com.sydalia.sap.FocalPoint.Dump;
import com.sydalia.sap.FocalPoint.Dumpable;
import com.sydalia.sap.FocalPoint.FocalPointConfig;

import java.util.ArrayList;

public class HolesFillerInfo implements Dumpable, InfoObject
{
	/**
	 * Indexes into each String[] entry of the duplicated-fields list; the formatter reads the
	 * column name at index COLUMN_NAME.
	 */
	public static int COLUMN_NAME = 0;
	public static int COLUMN_FILL_VALUE = 1;

	private String m_ColumnName;								// Name of the column for which the formatter should be executed
	private String m_MinValue;									// Lowest value of the range to fill
	private String m_MaxValue;									// Highest value of the range to fill
	private String m_StepValue;									// 'T' means the configured time slice type,
															// otherwise it is what user assigned.
	private boolean m_AscOrder;									// TRUE for ascending, FALSE for descending
	private int     m_DataType;
	private boolean m_IsDynamic;
	private ArrayList m_DuplicatedFields;						// Columns whose values are copied into the filled rows

	public InfoObject createCopy()
	{
		HolesFillerInfo Cloned = new HolesFillerInfo();
		Cloned.m_ColumnName = Utils.createCopyString ( m_ColumnName );
		Cloned.m_MinValue = Utils.createCopyString ( m_MinValue );
		Cloned.m_MaxValue = Utils.createCopyString ( m_MaxValue );
		Cloned.m_StepValue = Utils.createCopyString ( m_StepValue );
		Cloned.m_DataType = m_DataType;
		Cloned.m_AscOrder = m_AscOrder;
		Cloned.m_IsDynamic = m_IsDynamic;

		// The clone's list is the empty one its constructor created, passed here as the copy
		// target.
		Utils.createCopyArrayList ( m_DuplicatedFields, Cloned.m_DuplicatedFields );

		return Cloned;
	}

	public HolesFillerInfo()
	{
		m_AscOrder = true;	// Default
		m_IsDynamic = false;
		m_DuplicatedFields = new ArrayList ();
	}

	public String getColumnName()
	{
		return m_ColumnName;
	}

	public String getMinValue()
	{
		return m_MinValue;
	}

	public String getMaxValue()
	{
		return m_MaxValue;
	}

	public String getStepValue()
	{
		return m_StepValue;
	}

	public boolean getAscOrder()
	{
		return m_AscOrder;
	}

	public int getDataType()
	{
		return m_DataType;
	}

	public boolean getIsDynamic()
	{
		return m_IsDynamic;
	}

	public ArrayList getDuplicatedFields()
	{
		return m_DuplicatedFields;
	}

	public void setColumnName( String s )
	{
		m_ColumnName = s;
	}

	public void setMinValue( String s )
	{
		m_MinValue = s;
	}

	public void setMaxValue( String s )
	{
		m_MaxValue = s;
	}

	public void setStepValue( String s )
	{
		m_StepValue = s;
	}

	public void setAscOrder( boolean b )
	{
		m_AscOrder = b;
	}
	public void setDuplicatedFields( ArrayList d )
	{
		m_DuplicatedFields = d;
	}

	public void setDataType( int datatype )
	{
		m_DataType = datatype;

		// Only TIMESTAMP uses the fixed min and max values; any other type, including NUMERIC,
		// takes its start and end from the first and last rows.
		if ( m_DataType == Constants.TIMESTAMP )
		{
			m_IsDynamic = false;
		}
		else
		{
			m_IsDynamic = true;
		}
	}

	public String getDateSummeryLevel()
	{
		String level = "";
		// Requires a step value to be set. "T" in any case maps to the configured time slice type,
		// and any other value is returned as given.
		if ( m_StepValue.equalsIgnoreCase("T") )
		{
			level = FocalPointConfig.getConfig().getTimeSliceType();
		}
		else
		{
			level = m_StepValue;
		}

		return level;
	}

	public String dump( int Indent )
	{
		Dump.getIndentStr ( Indent );

		String out = new String();

		return out;
	}
}
