/*
 * Loads every statement child of the root of the statements file into a table of TunerStatement
 * objects keyed by name. The file path comes from RegistryManager. The table is served through one
 * lazily built shared instance.
 */
package com.sydalia.oracle.tuner.util.statement;

import com.sydalia.oracle.tuner.util.RegistryManager;
import com.sydalia.oracle.tuner.util.TunerException;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class TunerStatementManager
{

    private static final String THROWER        = "TUNER-STATEMENT-MANAGER";
    private static final String STATEMENT_TAG  = "statement";
    private static TunerStatementManager s_manager = null;
    
    private Hashtable           m_statements;

    private TunerStatementManager() throws TunerException
    {

        try
        {

            m_statements = new Hashtable();
            SAXBuilder builder = new SAXBuilder();

            Document doc = builder.build(new File(RegistryManager
                    .getInstance().getStatementsFileLocation()));

            Element rootElement = doc.getRootElement();
            Iterator statements = rootElement.getChildren(STATEMENT_TAG)
                    .iterator();
            while (statements.hasNext())
            {
                Element currStatement = (Element) statements.next();
                TunerStatement tunerStatement = new TunerStatement(
                        currStatement);
                // A later statement with the same name replaces an earlier one; a statement
                // without a name makes Hashtable throw, which becomes the TunerException below.
                m_statements.put(tunerStatement.getStatementName(),
                        tunerStatement);
            }
      
        } catch (Exception exc)
        {
            // Any read or parse failure is reported with this fixed message, and the cause is not
            // attached.
            throw new TunerException("Unable to load the statements", THROWER);
        }
    }

    public static synchronized TunerStatementManager getInstance()
	    throws TunerException 
        {
		// If construction throws, s_manager stays null, so the next call tries to load the file
		// again.
		if (s_manager==null) {
			s_manager = new TunerStatementManager();
		}
		return s_manager;
        }

    public TunerStatement getStatementByName(String name)
    {
        // Returns null for a name not found in the file.
        return (TunerStatement) m_statements.get(name);
    }

}
