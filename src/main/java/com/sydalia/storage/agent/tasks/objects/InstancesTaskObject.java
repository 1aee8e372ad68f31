/*
 * Task payload with no fields; toString always returns "InstancesTaskObject[]".
 */
package com.sydalia.storage.agent.tasks.objects;

public class InstancesTaskObject extends BasicTaskObject
{
	@Override
	public String toString()
	{
		StringBuffer s = new StringBuffer();
		s.append("InstancesTaskObject[");
		s.append("]");
		return s.toString();
	}
}
