package com.sydalia.sap.FocalPoint.DataHandlers;

import com.sydalia.sap.FocalPoint.FocalPointException;
import com.sydalia.sap.FocalPoint.ISLogger;
import com.sydalia.shared.util.logger.Level;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.jdom.Element;

public class HolesFillerFormatter
{
	/**
	 * Rebuilds the rowset so that the column holds every value from start to end in steps of
	 * StepValue. Missing values get blank rows that keep only the duplicated fields. The existing
	 * rows must already be sorted in the requested order by that column. Parse errors are rethrown
	 * as 25254.
	 */
	public static void execute ( Element RowSet, HolesFillerInfo HoleFillInfo ) throws FocalPointException
	{
		long Start = 0;
		long End = 0;
		int StepValue = 0;
		int rowNum = 0;
		int i = 0;
		long CurrValue = 0;
		boolean isEndOfList = Boolean.FALSE;
		ArrayList DuplicateCols = null;
		ArrayList DuplicateVals = null;

		/* Currently the hole filler formatter works only for numeric fields (data type 3).
		 * If there is a need to perform it on other fields, every needed change should be
		 * performed locally inside the incrementValue() function */
		if ( HoleFillInfo.getDataType() != Constants.NUMERIC )
		{
			// Currently only numbers are supported
			return;
		}

		try {
			List RowsList = new ArrayList<Object>(RowSet.getChildren("row"));
			if (RowsList.size() > 0)
			{
				ISLogger.writeLogStart();
				ISLogger.writeLogXML ( Level.FINER, RowSet, "The rowset before performing the hole filling:", Boolean.TRUE );

				String ColName = HoleFillInfo.getColumnName();
				boolean AscOrder = HoleFillInfo.getAscOrder();
				switch ( HoleFillInfo.getDataType() )
				{
					case Constants.NUMERIC:
					{
						if ( HoleFillInfo.getStepValue() == null )
						{
							// If no step value was defined, add 1
							StepValue = 1;
						}
						else
						{
							// The step is parsed as an integer, so the non-numeric 'T' form
							// described in HolesFillerInfo would fail here.
							StepValue = Integer.valueOf(HoleFillInfo.getStepValue()).intValue();
						}

						// In dynamic mode the range is taken from the first and last rows. For
						// example, rows 3,5 in ascending order fill 3,4,5.
						if ( HoleFillInfo.getIsDynamic() )
						{
							Start = Integer.valueOf(((Element)RowsList.get(AscOrder ? 0 : RowsList.size()-1)).getChild(ColName).getText()).intValue();
							End = Integer.valueOf(((Element)RowsList.get(AscOrder ? RowsList.size()-1 : 0)).getChild(ColName).getText()).intValue();
						}
						else
						{
							Start = Integer.valueOf(HoleFillInfo.getMinValue()).intValue();
							End = Integer.valueOf(HoleFillInfo.getMaxValue()).intValue();
						}
						break;
					}
					default:
					{
					}
				}

				// Starting point depends on order (asc or desc)
				if ( AscOrder )
				{
					CurrValue = Start;
				}
				else
				{
					CurrValue = End;
				}

				// DuplicatedFields - the values of these columns are taken from the first row
				// and copied into every filled row.
				DuplicateCols = HoleFillInfo.getDuplicatedFields();
				if ( (DuplicateCols != null) &&
					 (DuplicateCols.size() > 0) )
				{
					DuplicateVals = new ArrayList ( DuplicateCols.size() );
					Element row = (Element)RowsList.get(0);
					for ( i = 0; i < DuplicateCols.size(); i ++ )
					{
						String val = null;
						Element col = row.getChild ( ((String[])DuplicateCols.get(i))[HolesFillerInfo.COLUMN_NAME] );
						if ( col != null )
						{
							val = col.getText();
						}
						DuplicateVals.add ( val );
					}
				}

				// Reset the rowSet - we'll add the rows to it again now, in correct order
				// and take care of the filling.
				RowSet.removeChildren("row");

				// Loop for filling in the holes
				i = 0;
				while ( (((CurrValue <= End) && (AscOrder)) ||
				         ((CurrValue >= Start) && (!AscOrder)) ) )
				{
					Element rowElm = (Element)RowsList.get(i);
					String valStr = rowElm.getChild(ColName).getText();
					long rowValue = 0;
					switch ( HoleFillInfo.getDataType() )
					{
						case Constants.NUMERIC:
						{
							rowValue = Integer.valueOf(valStr).intValue();
							break;
						}
						default:
						{
						}
					}
					// The delta may be bigger than the step
					while ( !isEndOfList &&
							(rowValue == CurrValue) )
					{
						// Add row that represents the current value
						rowNum++;
						rowElm.setAttribute ( "rownum", String.valueOf(rowNum) );

						RowSet.addContent ( rowElm.detach() );
						if ( i < RowsList.size() - 1 )
						{
							i++;
						}
						else
						{
							isEndOfList = Boolean.TRUE;
						}

						if ( !isEndOfList )
						{
							rowElm = (Element)RowsList.get(i);	// Next row
							valStr = rowElm.getChild(ColName).getText();
							rowValue = 0;
							switch ( HoleFillInfo.getDataType() )
							{
								case Constants.NUMERIC:
								{
									rowValue = Integer.valueOf(valStr).intValue();
									break;
								}
								default:
								{
								}
							}
							if ( rowValue != CurrValue )
							{
								// In the next row there is another value -
								// De facto we have a hole, so we can go to next value
								// Otherwise we just stay at the same value
								CurrValue = incrementValue ( HoleFillInfo.getDataType(), CurrValue, AscOrder, StepValue );
							}
						}
					}

					// We have a hole here - either in the middle or in the end of the rowSet
					if ( ( !isEndOfList &&
						 ( ((rowValue > CurrValue) && (AscOrder)) ||
					   	   ((rowValue < CurrValue) && (!AscOrder)) ||
						   (i == RowsList.size() - 1) ) ) ||
						 ( isEndOfList && (rowValue != CurrValue) ) )
					{
						Element blankRowElm = (Element)rowElm.clone();
						setBlankedElm ( blankRowElm, DuplicateCols, DuplicateVals );
						String newTime = null;
						switch ( HoleFillInfo.getDataType() )
						{
							case Constants.NUMERIC:
							{
								newTime = String.valueOf(CurrValue);
								break;
							}
							default:
							{
							}
						}

						if ( newTime != null )
						{
							blankRowElm.getChild(ColName).setText( newTime );
						}
						// Add row that represents the current value
						rowNum++;
						blankRowElm.setAttribute ( "rownum", String.valueOf(rowNum) );

						RowSet.addContent ( blankRowElm.detach() );
					}

					// Advance to the next value
					CurrValue = incrementValue ( HoleFillInfo.getDataType(), CurrValue, AscOrder, StepValue );
				}
				ISLogger.writeLogXML ( Level.FINER, RowSet, "The rowset after performing the hole filling:", Boolean.TRUE );
				ISLogger.writeLogEnd();
			}
		}
		catch (Exception e)
		{
			throw FocalPointException.createException ( 25254 );
		}
	}

	/**
	 * Only type 3 is handled; any other type returns 0.
	 */
	private static long incrementValue ( int DataType, long inValue, boolean AscOrder, int StepValue )
	{
		long OutValue = 0;
		int DeltaSign = AscOrder ? 1 : -1;

		// Make some calculation on the data according to the data type,
		// the step and the order
		switch ( DataType )
		{
			case Constants.NUMERIC:
			{
				OutValue = inValue + StepValue * DeltaSign;
				break;
			}
			default:
			{
			}
		}

		return OutValue;
	}

	/**
	 * Clears every column of the clone, then restores the duplicated values captured from the
	 * first row.
	 */
	private static void setBlankedElm ( Element NewElement, ArrayList DuplicateCols, ArrayList DuplicateVals )
	{
		ListIterator Iter = NewElement.getChildren().listIterator();
		while ( Iter.hasNext() )
		{
			((Element)Iter.next()).setText ( "" );
		}

		// Fill the duplicated fields
		if ( DuplicateCols != null )
		{
			for ( int i = 0; i < DuplicateCols.size(); i++ )
			{
				Element col = NewElement.getChild ( ((String[])DuplicateCols.get(i))[HolesFillerInfo.COLUMN_NAME] );
				if ( col != null )
				{
					col.setText ( (String)DuplicateVals.get(i)  );
				}
			}
		}
		else
		{
			return;
		}
	}

}
