package com.sydalia.oracle.tuner.tests.RegressionTest.ParserImage;

import com.sydalia.oracle.tuner.explain.entities.DictionaryHolder;
import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.Expand;
import com.sydalia.oracle.tuner.parser.logic.LogicPhase;
import com.sydalia.oracle.tuner.parser.physical.api.Parser;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;

import java.io.PrintStream;

/**
 * Create model items from syntax tree of one statement
 *
 */
public class ModelCollector{
    private String m_sqlStatement;
    private LogicPhase m_logic;
    private DictionaryHolder m_dictionary;
    
    public ModelCollector(String sqlStatement, DictionaryHolder dictionary)
    {
        m_sqlStatement = sqlStatement;
        m_dictionary = dictionary;
    }
    
    /**
     * Create syntax tree of one statement from sql statement string
     * This function also run all phase of the logic to create model from the syntax tree 
     * @param handleViews expand views; returns null if the statement has none
     * @param out stream for the failure reason
     * @return the parsed tree
     * @throws ParserException
     */
    public ParserObject createTree(boolean handleViews, PrintStream out )throws ParserException{
        try{
        Parser parser = new Parser(m_sqlStatement);
        ParserObject parsedObject = parser.parseStatement().getParsedObject();

        m_logic = new LogicPhase(parsedObject,parser.getFormatData(),m_dictionary);
        m_logic.doWork();

        if (handleViews){
            // A statement without views yields null rather than a tree, so a caller asking for
            // views can skip statements with no views.
            if (!m_dictionary.getStatementInfo().hasViews())
                return null;
            
            // Views are expanded only after doWork has run, because Expand is built from the
            // finished logic phase.
            Expand expand = new Expand(m_logic, 0);
            expand.expandViews();
            
        }        
        }
        catch(ParserException pe )
        {
            // The reason is printed and the same exception rethrown, so the caller still sees the
            // failure.
            out.println("Fail reason: "+ pe.getMessage());
            throw pe;
        }
        // Without views this is the tree from the logic phase; with views it is read after
        // expansion.
        return m_logic.getParsed();
    }
}
