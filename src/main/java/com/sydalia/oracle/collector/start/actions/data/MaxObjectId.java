/*
 * Serializable holder for one int object id, set only through the constructor.
 */
package com.sydalia.oracle.collector.start.actions.data;

import java.io.Serializable;

public class MaxObjectId implements Serializable
{
	private static final long serialVersionUID = 1L;
	private int maxObjId;
	
	public MaxObjectId(int objId)
	{
		this.maxObjId = objId;
	}
	
	public int getMaxObjId()
	{
		return maxObjId;
	}
}
