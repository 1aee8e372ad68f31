package com.sydalia.infra.retriever.core;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.shared.util.dbms.I3DbResultSetQuery;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.XmlStreamWriter;
import com.sydalia.shared.util.xml.syntax.XmlSyntaxRowset;

import java.io.PrintStream;
import java.util.LinkedList;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Base class for workers that stream a "rowset" XML result to a PrintStream. Subclasses implement
 * doWorkInternal.
 */
public    abstract  class   RetrieverWorker 
{
    /*
     *                  members 
     */
    
    private String          m_query;
    private Element         m_request;
    private PrintStream     m_output;

    // helper class for printing
    XMLOutputter            m_xmlOutputter      = new XmlPrinter(new Element("dummy")).getOutputter();
    XmlSyntaxRowset         m_xmlSyntax         = new XmlSyntaxRowset();

    /*
     *                  this is function that every Worker must implement
     */
    protected abstract void doWorkInternal() throws PssInternalException;
    
    /*
     *                  perform worker 
     */
    final public void doWork(Element request, PrintStream output) throws PssInternalException
    {
        m_request               = request;
        m_output                = output;
        
        // Fresh helpers are made on each call, so output state does not carry over between
        // requests.
        m_xmlOutputter          = new XmlPrinter(new Element("dummy")).getOutputter();
        m_xmlSyntax             = new XmlSyntaxRowset();
        
        // Request and output are set above, so getRequest and getOutput give valid values here.
        doWorkInternal();
    }
    
    /*
     *                  get incoming request 
     */
    protected Element  getRequest()
    {
        return  m_request;        
    }
    
    /*
     *                  get stream to write XML result
     */
    protected PrintStream getOutput()
    {
        return  m_output;        
    }
    
    /*
     *              we call this function to set the query that Worker was produced for.
     */
    public void setQuery(String query)
    {
        m_query    = query;
    }
    
    /*
     *              use this function to get query that this worker was produced for.
     */
    public String getRetrieverQuery()
    {
        return m_query;
    }
    
    /*
     *               use this function to print a table given SQL result set
     */
    protected void printResult(I3DbResultSetQuery query) throws PssInternalException
    {
        try
        {
            // The result set is freed even when printing fails partway.
            printWorker(query);
        }
        finally
        {
            query.free();
        }
    }
    
    private void printWorker(I3DbResultSetQuery query) throws PssInternalException
    {
        // this is the table
        XmlStreamWriter.printXmlTagStart(getOutput(), "rowset", null);
        
        // getNextRow returns null once the rows are used up. An empty result still prints an empty
        // "rowset" element.
        while (true)
        {
            // get next row
            Parameters row              = query.getNextRow();
            
            // break out of the loop when finished
            if(row == null)
            { 
                break; 
            }
            
            printRow(row);
        }
        
        // end table
        XmlStreamWriter.printXmlTagEnd(getOutput(), "rowset");
    }
    
    /*
     *               use this function to print a table given list of Parameters
     */
    protected void printResult(LinkedList<Parameters> rows) throws PssInternalException
    {
        // this is the table
        XmlStreamWriter.printXmlTagStart(getOutput(), "rowset", null);
        
        for(Parameters row : rows)
        {
            printRow(row);
        }
        
        // end table
        XmlStreamWriter.printXmlTagEnd(getOutput(), "rowset");
    }
    
    /*
     *             this is function to print single row
     */        
    private void printRow(Parameters row) throws PssInternalException
    {
        // process row (default is do nothing)
        processRow(row);
            
        // produce XML representation
        Element xml             = ParametersXml.toXml(row, "row", m_xmlSyntax);
        
        // print
        try
        {
            // Each row is written as soon as it is built, with no buffering of the whole result.
            m_xmlOutputter.output(xml, getOutput());
        }
        catch (Exception e)
        {
            // The print error is wrapped so callers see only PssInternalException.
            throw new InfraException(e, "xml print failed");
        }
    }
    
    /*
     *             this is function to process row before printing
     */        
    protected void processRow(Parameters row) throws PssInternalException
    {
        // do nothing
    }
}
