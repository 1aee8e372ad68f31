/*
 * Holds the activated, activator and additional lists built by TacConfBuilder together with the
 * TAC folder path. The getters return the same list references that were passed in, so changes
 * made through them show here.
 */
package com.sydalia.ifweb.dataloader.utilities;

import java.util.List;

public class TacData
{
	protected List activated;
	protected List activator;
	protected List additional;

	protected String tacFolderPath;

	public TacData(List activated, List activator, List additional, String tacFolderPath)
	{
		this.activated = activated;
		this.activator = activator;
		this.additional = additional;
		this.tacFolderPath = tacFolderPath;
	}

	public List getActivated()
	{
		return activated;
	}

	public List getActivator()
	{
		return activator;
	}

	public List getAdditionals()
	{
		return additional;
	}

	public String getTacFolderPath()
	{
		return tacFolderPath;
	}

	public String toString()
	{
		// Any null list prints as "null"; the folder path is concatenated as is.
		return "activated: " + ((activated != null)? activated.toString()  : "null" ) + ", " +  "activator: " + ((activator != null)? activator.toString() : "null" ) +  ", " + "additional: " + ((additional != null)? additional.toString() : "null" ) + ", " + "tacFolderPath: " + tacFolderPath;
	}
}
