package com.sydalia.shared.pres;

import com.sydalia.shared.dbms.utils.MultiLevelVersion;

import java.util.Vector;

/**
 * OuterCommand is parsing the OUTER function from JDBC to
 * build legitimate sql from.
 * 
 */
public class OuterCommand
{

	/**
	 * This is a flat list of triples: left table, right table and join condition.
	 */
	private Vector<String> args = null;

	public OuterCommand(Vector<String> inputArgs)
	{
		args = inputArgs;
	}

	/**
	 * get the appropriate string from outer command to be used in the query.
	 * 
	 * @param dbms
	 * @param version
	 * @return the outer build statement 
	 * @throws PresException
	 */
	public String getDbmsSpecificFunction(String dbms, String version) throws PresException
	{
		// return SELECT "All_dbds"."baseobjname", "All_dbds"."dbname" FROM "All_dbds" LEFT OUTER JOIN "All_dbpr" ON
		// ("All_dbpr"."autosystemid" = "All_dbds"."autosystemid"),
		// "All_procs" LEFT OUTER JOIN "All_dbpr" ON ("All_dbpr"."autosystemid" = "All_procs"."autosystemid")

		if (args != null && args.size() % 3 != 0 || args == null || args.size() == 0)
			throw new PresException("Wrong usage in outer expression.");

		String res = new String();

		if (dbms.equalsIgnoreCase("oracle"))
		{
        	try
        	{
      	 	MultiLevelVersion mlv = new MultiLevelVersion(version);
    		if (mlv.isBetween(new MultiLevelVersion("8"), new MultiLevelVersion("8.9")))
    		{
               // Oracle 8.x: list the distinct table expressions, skipping the join conditions
               Vector<Object> temp = new Vector<Object>();
                for(int i = 0; i < args.size(); i++)
                {
                    // Every third element is a condition and is skipped; duplicate table names are
                    // kept once, in order of first appearance.
                    if (((i + 1) % 3 != 0) && temp.indexOf(args.get(i)) == -1)
                        temp.add(args.get(i));
                }

                // Oracle 8.x gets a plain comma list of tables, so the conditions must be supplied
                // elsewhere.
                res = (String) temp.elementAt(0);
                for(int i = 1; i < temp.size(); i++)
                    res = res + "," + temp.elementAt(i);
    			
    			
    			return res;
    		}
        	}
        	catch (Exception e)
        	{
        		// This also catches failures from building the table list, reporting them as an
        		// invalid version.
        		throw new PresException("Invalid version " + version, e);
        	}
       }
        
		// for all the rest of dbms's and other oracle versions.
		for (int i = 0; i < args.size(); i += 3)
		{
			String firstExp = args.get(i);
			String secondExp = args.get(i + 1);
			String thirdExp = args.get(i + 2);
			// Each triple becomes "A LEFT OUTER JOIN B ON (cond)", with the triples joined by ",
			// ".
			res = res + firstExp + " LEFT OUTER JOIN " + secondExp + " ON (" + thirdExp + "), ";
		}
		// This strips the final ", ".
		return res.substring(0, res.length() - 2);
	}
}
