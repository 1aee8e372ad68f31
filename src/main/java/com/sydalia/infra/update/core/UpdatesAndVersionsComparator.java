/*
 * Orders update entries by their version in descending order, so that higher versions come first.
 * For example, an entry at version 2 sorts before one at version 1, because the comparison is made
 * with the arguments swapped.
 */
package com.sydalia.infra.update.core;

import com.sydalia.infra.parameters.list.InterfaceObjectWithParameters;
import com.sydalia.infra.update.core.version.UpdateVersion;

import java.util.Comparator;

public class UpdatesAndVersionsComparator 
implements Comparator<InterfaceObjectWithParameters>
{
	public UpdatesAndVersionsComparator() 
	{
	}

	@Override
	public int compare(InterfaceObjectWithParameters update1, InterfaceObjectWithParameters update2)
	{
		UpdateVersion version1 = UpdatesCombo.getVersion(update1);
		UpdateVersion version2 = UpdatesCombo.getVersion(update2);
		
		return version2.compareTo(version1);
	}
}
