package com.sydalia.shared.pres;

import com.sydalia.shared.util.string.EnhancedString;

import java.io.File;

/**
 * returns value according to existence of a product.
 * 
 * 
 */
public class IsProductInstalledCommand
{
	private final String m_expression;

	private final String m_product;

	/**
	 * 
	 * a constructor for the product installed command whcih gets the product and an expression as parameters.
	 * 
	 * @param product
	 * @param expression
	 */
	public IsProductInstalledCommand(String product, String expression)
	{		
		// Expression returned when the product is installed.
		m_expression = expression;
		m_product = product;
	}

	/**
	 * get the dbms specific is product installed function
	 * 
	 * @param dbms - the dbms name
	 * @param version - the dbms version to get the command
	 * @return the expression if the product is installed, otherwise an empty string
	 */
	public String getDbmsSpecificFunction(String dbms, String version)
	{
		// Construct the DDML file
		String fileName = 
							 "products" + File.separator +
							 "dbms"     + File.separator +
		                     "files"    + File.separator + 
		                     "tables_definition" + File.separator +
		                     EnhancedString.lower(m_product) + "_" + EnhancedString.lower(dbms) + "_ddmls.xml";
		                     
		// Look for the file
		File f = new File(fileName);
		
		// If the file exists, the product is installed. Return the specified command otherwise
		// Return an empty string 
		if (f.exists() == true)
		{
			// The check is evaluated when the SQL is built, and the file is looked up on every
			// call.
			return m_expression;
		}
		else return "";
	}
}
