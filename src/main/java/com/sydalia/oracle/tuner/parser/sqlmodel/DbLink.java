package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;

/**
 * Describes a remote dblink clause, that's specified after 
 * Froms or table clause. 
 * Possible values are "@mydatabase"
 *
 */
public class DbLink extends ParserObject
	{
	public void setDatabaseName(String name)
		{
		
		}

	public void setDomains(String name)
		{
	
		}

	public void setExlamationMark(boolean exlamationMark) 
		{
	
		}

	public void setConnectDescriptor(String name)
		{
	
		}
	
	
	public void performStandaloneDataScan(int indent, ModelScan scan) throws ParserException
		{
	
		}

	}
