/*
 * Task payload with no fields; toString always returns "PriorityTaskObject[]".
 */
package com.sydalia.storage.agent.tasks.objects;

public class PriorityTaskObject extends BasicTaskObject
{
	@Override
	public String toString()
	{
		StringBuffer s = new StringBuffer();
		s.append("PriorityTaskObject[");
		s.append("]");
		return s.toString();
	}
}
