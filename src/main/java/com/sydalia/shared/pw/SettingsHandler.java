package com.sydalia.shared.pw;

import java.io.File;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * 
 * an API to read from the settings.xml file of the PW.
 * can be used in order to get some parameters that are done not via xls file.
 * 
 *
 */
public class SettingsHandler {

	public static final String PURGE_TAG = "purge";
	public static final String SUMMARY_TAG = "summary";
	public static final String TECHNOLOGIES_TAG = "technologies";
	public static final String TECHNOLOGY_TAG = "technology";
	public static final String CODE = "code";
	public static final String TECH_SPECIFIC_DEFAULTS_TAG = "tech-specific-defaults";
	public static final String DEFAULTS_TAG = "defaults";
	
	public static final String SLICE_TAG = "t";
	public static final String HOUR_TAG = "h";
	public static final String DAY_TAG = "d";
	public static final String WEEK_TAG = "w";
	public static final String MONTH_TAG = "m";
	
	public static final String STS_LOAD_TAG = "sts-load";
	public static final String SLICE_SIZE_TAG = "slice-size";
	
	private static final String FILE = "products/pw/etc/settings.xml";
	/**
	 * A single backslash; StringTokenizer splits on each delimiter character and skips empty
	 * tokens, so "purge\\technologies" and "purge\\\\technologies" give the same path.
	 */
	private static final String DELMITER = "\\"; 
	private Document doc = null;
	
	/**
	 * construct the object, by reading the file and loading it into memory for access
	 * @throws JDOMException 
	 * @throws IOException 
	 */
	public SettingsHandler() throws JDOMException, IOException {
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// The path is relative, so the process must run from the folder that holds "products".
		doc = builder.build(new File(FILE));
	}
	
	/**
	 * get the required element, specified via path.
	 * @param path - represent the desired location in a COMPOSITION of names delimited by '\'
	 * @return the element located in the path
	 * 
	 * @throw NoSuchElementException in case the path requested does not exist.
	 */
	public Element getElement(String path) {

		StringTokenizer tokenizer = new StringTokenizer(path, DELMITER);
		String token = null;
		
		Element currElement = doc.getRootElement();
		
		while (tokenizer.hasMoreTokens()) {

			token = tokenizer.nextToken();
			// Only the first matching child is followed, so repeated sibling names beyond the
			// first are unreachable.
			currElement = currElement.getChild(token);
			if (currElement == null) {
				throw new NoSuchElementException("path requested: " + path + " not found in file");
			}
		}
		
		return currElement;
	}
	
	
	public static void main (String[] args) throws Exception {
		
		SettingsHandler st = new SettingsHandler();
		Element el = st.getElement("purge\\technologies");
		new XMLOutputter(Format.getPrettyFormat()).output(el, System.out);
	}


	
	
}
