package com.sydalia.shared.ddml.columns;

import com.sydalia.shared.ddml.DdmlLogger;
import com.sydalia.shared.ddml.tables.Table;

import org.jdom.Element;

/**
 * A float column of a free table, whose default value is not checked to be
 * numeric.
 * 
 */
public class FreeFloatColumn extends FloatColumn
{

      public FreeFloatColumn(Element inputColumn,Table inputMotherTable)
      {
    	  super(inputColumn,inputMotherTable);
      }
	
    public FreeFloatColumn()
    {
    	super();
    }
    
    /* (non-Javadoc)
	 * @see com.sydalia.shared.ddml.columns.FloatColumn#setDefault(java.lang.String)
	 */
	@Override
	public void setDefault(String inputDefault)
	{
		// This is the same null and "NULL" handling as FloatColumn.
		if (inputDefault == null)
		{
			defaultValue = null;
			return;
		}

		// If the default value is "null"
		if (inputDefault.equalsIgnoreCase("NULL"))
		{

			if (m_nullable)
			{
				defaultValue = "NULL";
			} else
			{
				DdmlLogger.println("Error: Column " + name + " is not nullable while default is " + '"' + inputDefault + '"' +
						".");
				valid = false;
			}
			return;
		}

		// Any other default value is accepted as is
		try
		{
			
			// In a free table, any non-null text is stored as the default without a numeric check.
			defaultValue = inputDefault;
		} catch (NumberFormatException e)
		{
			DdmlLogger.println("Error: default attribute value: " + '\"' + inputDefault + '\"' +
					" conflicts with " + "data-type" + " attribute value: " + '\"' + dataType +
					'\"' + ".");
			valid = false;

		}
	}

   
}
