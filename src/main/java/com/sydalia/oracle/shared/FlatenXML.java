/*
 * Turns an XML document into text lines. The document comes either from a file named by the first
 * command-line argument, printed to standard output, or from the document handed to the server
 * class, printed to its output stream. The root itself is never printed: each child that has
 * children adds its name and a dot to a prefix and recurses, and each leaf prints the prefix, its
 * name, a space and its trimmed text. For example, <r><b><c> x </c></b></r> prints "b.c x".
 * Attributes, and text held by elements that also have children, are not output.
 */
package com.sydalia.oracle.shared;

import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Parse a XML File and output each leaf element as a line of its dotted
 * element path followed by its trimmed text.
 */
public final class FlatenXML implements ServerClassInterface
{
	public static void main(String[] args) throws FileNotFoundException, JDOMException, IOException
	{
        // The file path must be given as args[0].
        Document myDoc = new SAXBuilder().build(new FileInputStream(args[0]));
        FlatenXML flatenXmlInstance = new FlatenXML();
        PrintWriter printWriter = new PrintWriter(System.out);        
        flatenXmlInstance.flatenElement(myDoc.getRootElement(),printWriter);
        printWriter.flush();
	}

	/* (non-Javadoc)
	 * @see com.sydalia.shared.util.communication.ServerClassInterface#serverClassFunction(com.sydalia.shared.util.communication.ServerClassDataInterface)
	 */
	public void serverClassFunction(ServerClassDataInterface data) throws Exception 
	{
		Document myDoc = data.getXml();
		Element root = myDoc.getRootElement();
		// The PrintWriter buffers its output, so the flush below is needed. It flushes without
		// closing, which leaves the caller's stream open.
		PrintWriter printWriter = new PrintWriter(data.getOutputStream());
		flatenElement(root, printWriter);
		printWriter.flush();
	}
	
    private void flatenElement(final Element responseElement,PrintWriter printWriter)
    {
    	
        flatenAllElements("",responseElement.getChildren(),printWriter);
    }

    /**
     * The recursion is as deep as the document is nested. Each call's prefix ends in a dot unless
     * it is the empty top-level prefix.
     */
    private void flatenAllElements(String initial,final List elementList,PrintWriter printWriter)
    {
        //
        // Recursively flatten elements
        //
    	if (elementList.size() == 0) return ;
    	String elementValue;
    	for (int listCounter = 0; listCounter < elementList.size(); listCounter++)
        {
    	    List eList = ((Element)elementList.get(listCounter)).getChildren();
    	    if (eList.size() > 0 )
    	    {
                flatenAllElements(initial + ((Element)elementList.get(listCounter)).getName() + ".",eList,printWriter);
    	    }
    	    else
    	    {
    	    	if ((elementValue = ((Element)elementList.get(listCounter)).getTextTrim()) != null)
	    			printWriter.println(initial + ((Element)elementList.get(listCounter)).getName() + " " + elementValue);
    	    }
        }
    }

}
