/*
 * Sorts a subreport's data objects into groups, keeping each object's index in the input list, as
 * the {object, position} pairs that Query.addField and addTimeField read. Application-tier and
 * user-defined objects are grouped by tree name into four lists: counters, other objects, instance
 * ids, and a fourth list that stays empty here. Remaining objects go to genericObjects when they
 * are identifiers and to timeObjects otherwise.
 */
package com.sydalia.fs.repgen.udr;

import java.util.ArrayList;
import java.util.HashMap;

public class SortedObjects
{
	public HashMap<String, ArrayList<Object[]>[]> apptiers = null;
	public ArrayList<Object[]> genericObjects = null;
	public ArrayList<Object[]> timeObjects = null;

	public SortedObjects(ArrayList<DataObject> objects)
	{
		apptiers = new HashMap<String, ArrayList<Object[]>[]>(12);
		genericObjects = new ArrayList<Object[]>();
		timeObjects = new ArrayList<Object[]>();
		// sort objects (placed in subreport)
		for (int i = 0; i < objects.size(); i++)
		{
			DataObject o = objects.get(i);

			String treeName = o.treeName();
			if (o.isApptier() || o.isUserDefined())
			{
				ArrayList<Object[]>[] appObjects = apptiers.get(treeName);
				if (appObjects == null)
				{
					// Index 0 holds counters, 1 other objects, 2 instance ids; index 3 is created
					// but never filled in this constructor.
					appObjects = new ArrayList[4];
					appObjects[0] = new ArrayList<Object[]>();
					appObjects[1] = new ArrayList<Object[]>();
					appObjects[2] = new ArrayList<Object[]>();
					appObjects[3] = new ArrayList<Object[]>();
					apptiers.put(treeName, appObjects);
				}

				if (o.isCounter())
				{
					appObjects[0].add(new Object[] {o, new Integer(i)});
				}
				else if (o.isInstanceId())
				{
					appObjects[2].add(new Object[] {o, new Integer(i)});
				}
				else
				{
					appObjects[1].add(new Object[] {o, new Integer(i)});
				}
			}
			else
			{
				if (o.isIdentifier() ) genericObjects.add(new Object[] {o, new Integer(i)});
				else timeObjects.add(new Object[] {o, new Integer(i)});
			}
		}
	}
}
