package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

/**
 * Description : selected values list where all was selected, 
 * such as "select * from s..."
 */

public class SelectedValueAll extends SelectedValue
{
	/**
	 * A plain star has no child objects to scan.
	 */
	@Override
	public void performStandaloneDataScan(int scanLevel, ModelScan scan)
			throws ParserException
	{
	}

	@Override
	public int getSelectedLength() {
		// One, for the single star character.
		return 1;
	}
	
}
