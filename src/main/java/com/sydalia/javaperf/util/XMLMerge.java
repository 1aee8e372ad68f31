package com.sydalia.javaperf.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
* This class is used for merging an arbitrary number of XML files into the document of the first file,
* taking only the children of the root node of each input.
* <pre>
*      java com.sydalia.javaperf.util.XMLMerge &lt;templateFile&gt; [ &lt;-i inputFile | -if includeFile&gt;]* [ -o outputFile] 
* </pre>
* <p>
*  This class reads in each input file supplied and appends each child of its root node to the root of the template
*  document.  An include file (-if) holds an XML fragment without a root element; its lines are joined, wrapped in a
*  root element and parsed, and the children are appended the same way.
* <p>
* The elements are appended in the order of the arguments. The new document is 
* either dumped to stdout or to outputFile if present.
* </p>
*
*/
public class XMLMerge 
{
    /**
    * The entrance method for this class
    *
    * @param args usage java com.sydalia.javaperf.util.XMLMerge <templateFile> [ <-i inputFile | -if includeFile>]* [ -o outputFile]
    */        
    public static void main(String args[]) 
    {        
        try
        {
            int arg = 0;
            String outputFileName = null;
            
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // Each external entity resolves to empty content, so a DTD or other external reference
            // is never loaded while parsing.
            builder.setEntityResolver(new MyResolver());
            
            // A missing template argument throws ArrayIndexOutOfBoundsException, which ends in the
            // usage message.
            Document newDoc = builder.parse(args[arg]);
            Element newDocRoot = newDoc.getDocumentElement();
            
            for (arg = 1; arg<args.length; arg++)
            {
                if ("-i".equals(args[arg]))
                {
                    // A trailing option with no file name also goes to the usage message, through
                    // the index exception.
                    String inputFileName = args[++arg];
                    System.err.println("Parsing " + inputFileName);
                    Document inputDoc = builder.parse(inputFileName);
                    System.err.println("Merging " + inputFileName);
                    Element inputRoot = inputDoc.getDocumentElement();
                    NodeList nl = inputRoot.getChildNodes();
            
                    // Each child is imported into newDoc before it is appended, since nodes from
                    // another document cannot be added directly. Text and whitespace nodes are
                    // included.
                    for (int i = 0; i<nl.getLength(); i++)
                    {
                        Node newNode = newDoc.importNode(nl.item(i), true);
                        newDocRoot.appendChild(newNode);
                    }
                }
                else if ("-o".equals(args[arg]))
                {
                    outputFileName = args[++arg];
                }
                else if ("-if".equals(args[arg]))
                {
                    String inputFileName = args[++arg];
                    System.err.println("Parsing " + inputFileName);
                    
                    File fragment = new File(inputFileName);
                    FileInputStream inStream = new FileInputStream(fragment);
                    
                    StringBuffer data = new StringBuffer();
                    
                    String thisLine;
                    BufferedReader myInput = new BufferedReader(new InputStreamReader(inStream, "UTF-8"));
                    
                    // Lines are joined with no separator, so a fragment that relies on line breaks
                    // inside text or between tokens changes meaning.
                    while((thisLine = myInput.readLine()) != null)
                    {
                        data.append(thisLine);
                    }
                    
                    myInput.close();
                    inStream.close();
                    
                    // Wrap the fragment in a root element
                    // so that it can be parsed as a document.
                    StringBuffer newXml = new StringBuffer();
                    newXml.append("<root>");
                    newXml.append(data);
                    newXml.append("</root>");
                    
                    // getBytes encodes as UTF-8; the parser then decodes the bytes as a
                    // document with no declaration.
                    Document inputDoc = builder.parse(new ByteArrayInputStream(newXml.toString().getBytes("UTF-8")));
                    System.err.println("Merging " + inputFileName);
                    
                    Element inputRoot = inputDoc.getDocumentElement();
                    NodeList nl = inputRoot.getChildNodes();
            
                    for (int i = 0; i<nl.getLength(); i++)
                    {
                        Node newNode = newDoc.importNode(nl.item(i), true);
                        newDocRoot.appendChild(newNode);
                    }
                }
                else
                {
                    System.err.println("Invalid argument: " + args[arg]);
                    // Thrown on purpose so the catch below prints the usage line.
                    throw new ArrayIndexOutOfBoundsException();
                }
            }
            
            System.err.println("Writing output...");
            
            // Nothing flushes or closes out after serialize, so any buffered output depends on the
            // serializer writing it out.
            PrintWriter out = new PrintWriter(System.out);
            if (null != outputFileName)
            {
                System.err.println("  file is: " + outputFileName);
                out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(outputFileName), "UTF-8"));
            }
            
            OutputFormat of = new OutputFormat("XML", "UTF-8", false);
            of.setIndent(4);
            // Preserving space keeps the merged whitespace text nodes.
            of.setPreserveSpace( true );
            of.setLineSeparator(System.getProperty("line.separator"));
            
            XMLSerializer serializer = new XMLSerializer( out, of );
            
            serializer.serialize(newDoc);
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            // This also catches an index error from anywhere inside the try, not just from
            // argument handling.
            System.err.println("syntax: java " + XMLMerge.class.getName() + " template.xml [-i input.xml]* [-o output.xml]");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    // Resolves every external entity to empty content.
    public static class MyResolver implements EntityResolver 
    {
        public MyResolver()
        {
        }
        
        public InputSource resolveEntity(String publicId, String systemId) 
        {
            return(new InputSource(new StringReader("")));
        }
    }
}
