/*
 * Generic response holding Rowsets of a RowAPI subtype and a JDOM Document. The no-arg constructor
 * leaves both fields null until their setters run.
 */
package com.sydalia.storage.agent.adaptors.responses;

import com.sydalia.storage.agent.adaptors.DBRsponse.RowAPI;
import com.sydalia.storage.agent.adaptors.DBRsponse.Rowsets;

import org.jdom.Document;

public class PreciseHttpAdaptorResponse<T extends RowAPI> extends AdaptorResponse
{

	/**
	 * Both fields are package-private, so classes in the same package can read and write them
	 * without the accessors.
	 */
	Rowsets<T> rowsets;

	Document   doc;

	public PreciseHttpAdaptorResponse (Rowsets<T> rowsetsObject)
	{
		this.rowsets = rowsetsObject;
	}

	public PreciseHttpAdaptorResponse ()
	{
	}

	public void setRowsetsObject (Rowsets<T> rowsetsObject)
	{
		this.rowsets = rowsetsObject;
	}

	public Rowsets<T> getRowsets ()
	{
		return rowsets;
	}

	/**
	 * @return the doc
	 */
	public Document getDoc ()
	{
		return this.doc;
	}

	/**
	 * @param doc
	 * the doc to set
	 */
	public void setDoc (Document doc)
	{
		this.doc = doc;
	}
}
