/*
 * Tallies how well the hint locator handles statements. Statements are read one at a time from a
 * fixed file and each is given to HintsLocator; the block number, position and table numbers of
 * every located hint are printed. A ParserException marks the statement failed and prints it
 * instead. The limit, print-to-file flag and output file come from the XML test configuration, and
 * the run ends with checked, failed and succeeded counts and a success percentage.
 */
package com.sydalia.oracle.tuner.tests;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parserServices.hintsLocation.HintLocationData;
import com.sydalia.oracle.tuner.parserServices.hintsLocation.HintsLocator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public final class HintsLocationTest
{
	public static void main(String[] args) throws Exception
	{
			String configFileName  = "products\\oracle\\bin\\test_configuration.xml";
			boolean printToFile = false;
			String hintResultsFileName = "";
			// Stays 0 if the configuration cannot be read; the loop then breaks before the first
			// statement and only the totals are printed.
			int   limitedNumOfStatement = 0;
			try 
			{
				SAXBuilder builder = new SAXBuilder();		
				Document doc       = builder.build(new File(configFileName));
				Element rootElement = doc.getRootElement();
				limitedNumOfStatement = Integer.parseInt(rootElement.getChildText("limited-num-of-statements"));
				if (rootElement.getChildText("print-to-file").equalsIgnoreCase("Y"))
				{
					printToFile = true;
				}
				hintResultsFileName       = rootElement.getChildText("result-format-file-name");
			}
			catch(JDOMException exp) 
			{
				System.out.println("'" + configFileName + "' is NOT well-formed.\n" + exp.toString());
			}
			catch(Exception exp) 
			{
				System.err.println(exp.toString());
			}
			
			System.out.println("Starting...");
			PrintStream out;
			if (printToFile)
			{
				// A file that cannot be opened here propagates FileNotFoundException out of main.
				out = new PrintStream(new FileOutputStream(hintResultsFileName));
			}
			else
			{
				out = System.out;
			}
			out.println("__________________________________________________");
			out.println();
			
			StatementsInputStream statementsFile = new StatementsInputStream("C:\\A_Parser\\tools\\Examples\\parser_statements6.txt");
			// The stream gets a limit of 100000 and no skipped statements; the loop also stops
			// once count reaches the configured limit.
			statementsFile.setLimit(100000);
			statementsFile.setSkip(0);
			
			String line;
			int count = 0;
			int failed = 0;
			
			while ((line = statementsFile.getStatement()) != null)
			{
				if (count >= limitedNumOfStatement)
				{
					break;
				}
				HintsLocator hunter = new HintsLocator(line);
				
				try
				{
					// Incremented before huntHintsLocations, so failed statements are part of
					// count and success is count minus failed.
					count++;
					    
				    
				    Hashtable results = hunter.huntHintsLocations();
				    out.println( "Statement no:" + count );
				    out.println ("---------------------");
				    out.println (line);					    
				    out.println();
				    out.println ("Hint results:");
					out.println ("---------------------");
				    // Keys are Integer block numbers mapping to HintLocationData; Hashtable
				    // iteration order is unspecified, so blocks may print unsorted.
				    Iterator it = results.keySet().iterator();
				    while (it.hasNext())
				    {
				    	Integer i = (Integer)it.next();
				    	HintLocationData data = (HintLocationData)results.get(i);
				    	out.println("Block:" + i + "  Position:" + data.getPosition() + "  represent TabNos:" + data.getRepresentsTabNo() );
				    }
				    out.println();
				}
				catch(ParserException e)
				{
					failed++;
					out.println();
					out.println("Hint Hunter failed for the statement:");
					out.println ("---------------------");
					out.println(line);
				    out.println();
				}
			}
			int success = count-failed;
			out.println( "checked   " + count );
			out.println( "failed    " + failed );
			out.println( "success "   + success );
			if (count>0)
			{
				// Integer division truncates: 7 successes of 9 gives 700/9 = 77; the guard avoids
				// dividing by zero.
				out.println( "success (%)" + (success*100)/count );
			}
			System.out.println();
			out.println();
			if (printToFile)
			{
				out.close();
			}
			System.out.println( "End !");
			System.out.println( "__________________________________________________" );
}

}
