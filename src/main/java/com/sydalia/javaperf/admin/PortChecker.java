package com.sydalia.javaperf.admin;

import java.net.Socket;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jaxen.XPath;
import org.jaxen.dom.DOMXPath;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Exits with code 1 when the port accepts a TCP connection and 0 when it does not. Exits with -1
 * on bad arguments.
 */
public class PortChecker {

	// either an host/port tandem can be set, or a full URL with
	// complete XPath access
	private static String host=null,port=null;
	/**
	 * These are static and are reset each time the arguments are parsed.
	 */
	private static String xmlUrl=null,xpathHost=null,xpathPort=null;
	
	
	public static void main(String args[]) {
		
		int result = 1;
		// Parse args first, if there's an error, print the usage and exit
		try {
			parseOpts(args);
			setValues();
			// A missing or non-numeric port is a bad argument.
			Integer.parseInt(port);
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			usage();
			System.exit(-1);
		}
		
		if(!isPortAlive(host, Integer.parseInt(port)))
		{
			result = 0;
		}
		System.exit(result);
	}

	/**
	 * @param args
	 * @return true if the port specified by the arguments accepts a connection, false otherwise
	 */
	public static boolean run_main(String args[]) {
		
		// Parse args first, if there's an error, print the usage and return false
		try {
			parseOpts(args);
			setValues();
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			usage();
			return false;
		}
		
		try {
			if(!isPortAlive(host, Integer.parseInt(port)))
			{
				return false;
			}
		} catch (NumberFormatException ex) {
			return false;
		}
		return true;
	}
	public static final void usage() {
		System.out.println("Usage:");
		System.out.println("   java com.sydalia.javaperf.admin.PortChecker [options]");
		System.out.println();
		System.out.println("Where [options] can be:");
		System.out.println("   -h <host> -p <port>      (i.e. -h localhost -p 1234)");
		System.out.println("or");
	System.out.println("   -u <url/to/some/xml/file> -xh <XPath expression for host> -xp <XPath expression for port>");
		System.out.println();
		System.out.println("If no host is set, localhost is assumed.");
	}
	
	/**
	 * Alive means a TCP connect succeeds. Any exception counts as not alive, and no timeout is
	 * set.
	 */
	private static final boolean isPortAlive(String host, int port) {
		boolean result = false;
		try {
			Socket s = new Socket(host,port);
			s.close();
			result = true;
		} catch (Exception ignored) {
		}
		return result;
	}
	
	/**
	 * XPath values override -h and -p only when -u is given. A host XPath that evaluates to an
	 * empty string replaces the "localhost" default.
	 */
	private static final void setValues() throws Exception {
		Document doc = null;
		
		if (null!=xmlUrl) {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.parse(new InputSource(new URL(xmlUrl).openStream()));

			if (null!=xpathPort) {
				XPath xpa = new DOMXPath(xpathPort);
				port = (String) xpa.evaluate(doc);
			}

			if (null!=xpathHost) {
				XPath xpa = new DOMXPath(xpathHost);
				host = (String) xpa.evaluate(doc);
			}
		}
	}

	private static final void parseOpts(String[] args) throws Exception {
		host = port = xmlUrl = xpathHost = xpathPort = null;
		if (args.length == 0) {
			throw new Exception("No arguments provided.");
		}
		
		// Arguments are read as flag/value pairs. A trailing flag with no value throws
		// ArrayIndexOutOfBoundsException, which the callers report as a usage error.
		for (int i=0 ; i<args.length ; i+=2) {
			String arg = args[i]; 
			if ("-h".equals(arg)) {
				host = args[i+1];
			}
			else if ("-p".equals(arg)) {
				port = args[i+1];
			}
			else if ("-u".equals(arg)) {
				xmlUrl = args[i+1];
			}
			else if ("-xh".equals(arg)) {
				xpathHost = args[i+1];
			}
			else if ("-xp".equals(arg)) {
				xpathPort = args[i+1];
			}
			else {
				throw new Exception("Unknown argument: "+arg);
			}
		}

		if (null==host) {
			host = "localhost";
		}
		
	}
}
