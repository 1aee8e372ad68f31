package com.sydalia.shared.pres;

import java.util.Vector;

/**
 * Generates the following command: DECODE( value, comparison, result[,
 * comparison, result]...,[default])
 * 
 * 
 */
public class DecodeCommand
{
	/**
	 * Element 0 is the tested value, followed by comparison/result pairs; a trailing odd element
	 * is the default.
	 */
	private Vector<String> args;

	public DecodeCommand(Vector<String> inputArgs)
	{
		args = inputArgs;
	}

	/**
	 * get the dbms specific decode function
	 * 
	 * @param dbms - the dbms name
	 * @param version - the dbms version to get the command
	 * @return the dbms specific decode function
	 * @throws PresException
	 */
	public String getDbmsSpecificFunction(String dbms, String version) throws PresException
	{
		String res;
		// oracle have DECODE function
		if (dbms.equalsIgnoreCase("oracle"))
		{
			res = "DECODE (" + args.elementAt(0);
			// adding the operands by order
			for (int i = 1; i < args.size(); i++)
			{
				res += ", " + args.elementAt(i);
			}
			res += ")";

			return res;
		}
		// for dbms not supporting decode function
		else if (dbms.equalsIgnoreCase("mssql") || dbms.equalsIgnoreCase("asa") || dbms.equalsIgnoreCase("hsql"))
		{
			// resolving the first element.
			res = "CASE ";
			// If args is empty, elementAt throws ArrayIndexOutOfBoundsException.
			String firstElement = args.elementAt(0);
			// gets the index of element that is last even operator: decode (param,operand1,opernad 2,operand3,operand
			// 4,..,default);
			int size = (((args.size() - 1) / 2) * 2);

			// A literal "?" bind marker is written once, in the simple CASE form, since it cannot
			// be repeated in each WHEN. A NULL comparison cannot be expressed in that form, so it
			// throws.
			if (firstElement.equals("?"))
			{
				// CASE WHEN "?" = 20 THEN .... - error
				res = "CASE " + firstElement;
				// The loop steps two at a time because of the i++ inside the body; oper is args[i]
				// and the result is args[i+1].
				for (int i = 1; i < size; i++)
				{
					// for even operator we would like to resolve the result
					// according to the value of first element.
					
					String oper = args.elementAt(i++);
					if (oper.trim().equalsIgnoreCase("NULL"))
					{
						throw new PresException(Configuration.logger.getMSGTranslation("2050170",null,null));
					}
					res += " WHEN " + oper + " THEN " + args.elementAt(i);
				}
				// resolving the default
				if (size != args.size() - 1)
				{
					res += " ELSE " + args.lastElement();
				}
				// closing CASE
				res = res + " END";
				return res;
			}
			else
			{
				// The searched CASE repeats the tested value in each WHEN, so a NULL comparison
				// can become "IS NULL".
				for (int i = 1; i < size; i++)
				{
					// for even operator we would like to resolve the result
					// according to the value of first element.
					
					res += " WHEN " + firstElement;
					
					String oper = args.elementAt(i++);
					if (oper.trim().equalsIgnoreCase("NULL"))
					{
						res += " IS NULL " ;
					}
					else
					{
						res += " = " + oper;
					}
					res += " THEN " + args.elementAt(i);
				}
				// resolving the default
				if (size != args.size() - 1)
				{
					res += " ELSE " + args.lastElement();
				}
				// closing CASE
				res = res + " END";
				return res;
			}
		}
		
		// db2 does not support decode , it is implemented by multiple when
		else if (dbms.equalsIgnoreCase("udb"))
		{
			// resolving the first element
			res = "CASE " + args.elementAt(0);
			// This is the count of elements used by pairs. For example, 6 args gives size 4: pairs
			// (1,2) and (3,4), and arg 5 becomes the ELSE.
			int size = (((args.size() - 1) / 2) * 2);
			// A NULL comparison cannot be written in the simple CASE form, so the searched form is used.
			boolean hasNull = false;
			for (int i = 1; i < size; i += 2)
			{
				if (args.elementAt(i).trim().equalsIgnoreCase("NULL"))
				{
					hasNull = true;
				}
			}
			if (hasNull)
			{
				// a "?" bind marker cannot be repeated in each WHEN
				if (args.elementAt(0).equals("?"))
				{
					throw new PresException(Configuration.logger.getMSGTranslation("2050170",null,null));
				}
				res = "CASE";
			}
			for (int i = 1; i < size; i++)
			{
				// for even operator we would like to resolve the result
				// according to the value of first element.
				String oper = args.elementAt(i++);
				
				// In the searched form each WHEN repeats the tested value.
				if (hasNull)
				{
					oper = args.elementAt(0) + (oper.trim().equalsIgnoreCase("NULL") ? " IS NULL" : " = " + oper);
				}
				res += " when " + oper + " then " + args.elementAt(i);
			}
			// resolving the default
			if (size != args.size() - 1)
			{
				res += " else " + args.lastElement();
			}
			// closing CASE
			res = res + " end";
			return res;
		}
		// dbms not supported
		else throw new PresException(Configuration.logger.getMSGTranslation("2050142", null, new Object[] { dbms}));
	}
}
