/*
 * Collects Array objects in insertion order. getArrays returns the live list, so changes made by a
 * caller show up in this response.
 */
package com.sydalia.storage.agent.adaptors.responses;

import com.sydalia.storage.agent.repository.objects.Array;

import java.util.ArrayList;

public class InventoryAdaptorResponse extends AdaptorResponse
{
	private ArrayList<Array> arrays;

	public InventoryAdaptorResponse ()
	{
		this.arrays = new ArrayList<Array>();
	}

	public void addArray (Array data)
	{
		this.arrays.add(data);
	}

	public ArrayList<Array> getArrays ()
	{
		return this.arrays;
	}

}
