package com.sydalia.oracle.tuner.parser;

import com.sydalia.oracle.tuner.explain.entities.DictionaryHolder;
import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.parser.application.ApplicationManager;
import com.sydalia.oracle.tuner.parser.logic.Expand;
import com.sydalia.oracle.tuner.parser.logic.LogicPhase;
import com.sydalia.oracle.tuner.parser.logic.result.ResultColumn;
import com.sydalia.oracle.tuner.parser.logic.result.ResultGeneral;
import com.sydalia.oracle.tuner.parser.physical.api.Parser;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.util.TunerLogger;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeSet;

/**
 * This class the main part of the parser package which will wrap parser logic separation and hide it
 * from the parser user. this class will activate all the parser logic using the different phases while
 * giving a statement to that class it will return the statement information in the end of the parsing.
 */
public class ParserManager {
    /** the object including all the statement needed things (line number etc) */
    private final DictionaryHolder m_dictionary;
    /** the sql text statement that will be parsed here */
    private final String m_sqlText;  
    /** a logic phase object which ill be assigned according to the phases that needed to be started */
    private LogicPhase m_logic;
    /** the connection manager to use */
    private final ExplainConnectionManager m_connectionManager;
    
    /**
     * This constructor will set the statement information data (sql text and line number).
     * @param originalText the sql text that needed to be parsed
     * @param dictionary the object including all the statement needed things (line number etc)
     */
    public ParserManager(String originalText,DictionaryHolder dictionary, ExplainConnectionManager connectionManager){
        // The stored text is parsed again by every parse and predicateParse call, since no parse
        // result is kept apart from m_logic.
        m_sqlText = originalText;
        m_dictionary = dictionary;
        m_connectionManager = connectionManager;
    }

    /**
     * This method will start the parser proccess.
     * This method will activate know expressions parsing, expression and statements
     *  parsing, logic and application phases. 
     * @throws ParserException if any error occurs in the parsing proccess.
     */
    public void parse() throws ParserException{
        /** the parsed data of the input sql */
        Parser parser;
        
        // Levels 5 and 6 mark progress and detail messages. Failures below are logged with 4.
        TunerLogger log = TunerLoggerManager.getInstance();
        log.log(m_dictionary.getStatementInfo().getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINER,
        			"* * * Starting physical parse * * *");
        parser = new Parser(m_sqlText);
        // Unlike the application phase, physical and logical parse failures are not caught here
        // and pass straight to the caller.
        ParserObject parsedObject = parser.parseStatement().getParsedObject();
        log.log(m_dictionary.getStatementInfo().getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINEST,
										        			"* * * Starting logical parse * * *");
        log.log(m_dictionary.getStatementInfo().getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINEST,
        					"-----------\nOriginal SQL:\n"+m_sqlText+"\n-----------");
        // Format data from the physical parse is given to the logic phase here. predicateParse
        // passes null instead.
        m_logic = new LogicPhase(parsedObject,parser.getFormatData(),m_dictionary);
        m_logic.doWork();
        
        // check if may expand views
        if(m_dictionary.getStatementInfo().hasViews()){
        	log.log(m_dictionary.getStatementInfo().getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINER, 
									            	"* * * Starting expand views * * *");
        	// Expansion starts from a count of zero.
        	int expandCount = 0;
        	Expand expand = new Expand(m_logic,expandCount);
        	expand.expandViews();
        	// Prints the expanded objects to show the state after expansion.
        	m_logic.getObjects().printResult(true);
        } else {
        	log.log(m_dictionary.getStatementInfo().getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINER,
				        				"Not contain any view - skip expanding views");
        }
        
        log.log(m_dictionary.getStatementInfo().getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINER,
        			"Writing information to PW");
        // Every failure while writing to PW, checked or not, is logged and rethrown as
        // ParserException with the cause kept.
        try{
            // activate application part
            // will set the application data
            HashMap props = new HashMap<String,Object>();
            props.put("statement-id", new Long(m_dictionary.getStatementInfo().getStatementId()));
            props.put("statement-type", getGeneralInformation().getStatementType());
            
            ApplicationManager appManager = new ApplicationManager(props,m_connectionManager);
            
            // The tab handlers run in sequence, so if one fails, the later ones are not run.
            appManager.handlePredTab(getTables(),getViews(),getInlineViews(),getWithRepresentors());
            appManager.handleReferTab(getTables());
            appManager.handleHinTab(getHints());

            appManager.handleBindVariablesTab(getBindVars());
            
            if(m_dictionary.getStatementInfo().hasViews()) {
            	// expanded-text is put into the map after ApplicationManager was built with it.
            	// Whether the manager sees it depends on whether it keeps this same map.
            	props.put("expanded-text", getGeneralInformation().getExpandedText());
                appManager.handleViewLimits(getViews());
	            appManager.handleExpandedPredTab(getTables(),getViews(),getInlineViews(),getWithRepresentors());
            }
        } catch (Exception e){
            String errorMessageText = "Received unexcpected error in application phase (writing to PW): "+e;
            log.log(m_dictionary.getStatementInfo().getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINE,
        										errorMessageText,e);
            ParserException pe = new ParserException(errorMessageText,e);
            throw pe;
        }
    }
    
    
    /**
     * This method will return the Tables used in the sql text after the logic parsing.
     * @return a TreeSet of ResultTable which will contain all the tables used in the
     *  logic result (main part and views and nested views in it). 
     * @see ResultTable
     */
    public TreeSet getTables(){
        // Every getter reads m_logic, which is set only by parse or predicateParse. Calling a
        // getter before either throws NullPointerException.
        return m_logic.getObjects().getTables();
    }
    
    /**
     * This method will return the with-clause representors used in the sql text after the logic parsing.
     * @return a TreeSet of the with-clause representors found in the logic result.
     */
    public TreeSet getWithRepresentors() {
    	return m_logic.getObjects().getWithRepresentors();
    }
    
    /**
     * This method will return the columns used in the statement predications after the logic parsing.
     * @return a HashSet of ResultColumn which will contain all the columns used in the recognized predicates in logic result.
     * @see ResultColumn
     */
    public HashSet<ResultColumn> getColumnsPredicates(){
        return m_logic.getObjects().getPredicateColumns();
    }
    
    /**
     * This method will return the views used in the sql text after the logic parsing.
     * @return a HashSet of ResultView which will contain all the views used in the
     *  logic result. 
     * @see ResultView
     */
    public HashSet getViews(){
        return m_logic.getObjects().getViews();
    }
    
    /**
     * This method will return the inline views used in the sql text after the logic parsing.
     * @return a HashSet of ResultInlineView which will contain all the in-line views used in the
     *  logic result. 
     * @see ResultInlineView
     */
    public HashSet getInlineViews(){
        return m_logic.getObjects().getInLineViews();
    }
    
    /**
     * This method will return the hints used in the statement after the logic parsing.
     * @return a TreeSet of ResultHint which will contain all the hints used in the
     *  logic result 
     * @see ResultHint
     */
    public TreeSet getHints(){
        return m_logic.getObjects().getHints();
    }
    
    /**
     * This method will return the bind variables used in the statement after the logic parsing.
     * @return a HashSet of ResultBindVariable which will contain all the bind variable used in the
     *  logic result 
     * @see ResultBindVariable
     */
    public HashSet getBindVars(){
        return m_logic.getObjects().getBindVars();
    }
    
    /**
     * This method returns the general information of the statement.
     * @return the result general object from the statements in the statement object.
     */
    public ResultGeneral getGeneralInformation(){
        // Takes the first statement of the sorted set as the general one. An empty set makes
        // first() throw NoSuchElementException.
        return m_logic.getObjects().getStatements().first();
    }
    
    /**
     * This method runs a light parsing phase on an expression. 
     * @return a HashSet of {@link ResultColumn} which will contain all the columns used in the predicates.
     * @throws ParserException 
     */
    public HashSet<ResultColumn> predicateParse() throws ParserException{
    	TunerLogger log = TunerLoggerManager.getInstance();
    	log.log(m_dictionary.getStatementInfo().getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINER,
        													"* * * Starting physical plan parse * * *");
        Parser parser = new Parser(m_sqlText);
        // Parses the text as an expression, not a whole statement, and runs only the light logic
        // pass. That pass fills the predicate columns and does no expansion or PW writes.
        ParserObject parsedObject = parser.parseExpression().getParsedObject();
        log.log(m_dictionary.getStatementInfo().getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINEST,
        													"* * * Starting logical light parse * * *");
        log.log(m_dictionary.getStatementInfo().getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINEST,
					"-----------\nOriginal SQL:\n"+m_sqlText+"\n-----------");
        m_logic = new LogicPhase(parsedObject,null,m_dictionary);
        m_logic.doLightWork();
        return m_logic.getObjects().getPredicateColumns();
    }
}
