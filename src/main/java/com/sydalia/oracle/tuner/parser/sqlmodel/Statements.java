/*
 * Keeps statements in insertion order and scans them in that order, with a semicolon and two
 * newlines at the current indent between each pair.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.db.tuner.StringManipulation;
import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;

public class Statements extends ParserObject 
{ 
	private ModelList m_statements = new ModelList();
	
	
	public Statements() 
	{
		super();
	}

	public void addStatement(Statement statement)
	{
	        
		m_statements.addLast(statement);
	}

   public void setTerminatingSemicolon(boolean terminate)
   {
	   
   }

	public void performStandaloneDataScan(int indent, ModelScan scan) throws ParserException
 
   {
		// The separator is ';' followed by two indent-aware newlines; the char joins the string by
		// concatenation because the right operand is a String.
		m_statements.performScan(indent, ';'+StringManipulation.getNewLine(indent)+StringManipulation.getNewLine(indent), scan);
   }

}
