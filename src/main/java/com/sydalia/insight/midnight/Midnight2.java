/*
 * Serves a plain-text protocol over a server-class stream. serverClassFunction reads the whole
 * request and, when a header is present, fills time-window placeholders from it. It then splits
 * the request on "#$#" and dispatches on the first token to authentication, query execution,
 * environment lookup or template generation, writing a text reply to the output stream. Query
 * commands build a QueriesBuilder, run it, check the XML answer for errors and flatten the rowsets
 * into delimited text. The nested TimeFrame enum turns a window name into aligned GMT start and
 * end times, a summary level and a timestamp mask.
 */
package com.sydalia.insight.midnight;

import com.sydalia.end2end.shared.E2EDBUtils;
import com.sydalia.insight.stc.StcSingleton;
import com.sydalia.shared.retriever.MetaDataBuilder;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeEnvironment;
import com.sydalia.shared.util.streams.StringStream;
import com.sydalia.shared.util.xml.XMLAnswerException;
import com.sydalia.shared.util.xml.XmlAnswer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class Midnight2 implements ServerClassInterface {
	
    /**
     * Runs the builder's request and returns every "rowset" child of the answer root, or null when
     * there is none; any error level reported in the answer is rethrown as XMLAnswerException.
     */
    private List<Element> executeQueryInQueriesBuilder(QueriesBuilder qb) throws Exception{
    	Document doc = qb.runRequestInFocal();
    	
        if(doc == null){
        	throw new Exception("runRequestInFocal returned null document");
        }
        
        try{
        	// First check if got any errors
        	XmlAnswer.checkNoErrorAllLevels(doc.getRootElement());
        }catch(XMLAnswerException ex){
            throw ex;
        }
        
        
        if (doc.getRootElement().getChild("rowset") == null) 
            return null;
       
        List<Element> listRaws = doc.getRootElement().getChildren("rowset");
       
        return listRaws;
	}
	
	
	/**
	 * Element 0 is skipped because callers pass the split request, whose first element is the
	 * command word; each remaining query is registered with its index as ID, so
	 * {"queries","A","B"} yields IDs "1" and "2".
	 */
	public List<Element> executeFreeQueries(String[] queries) throws Exception {
		QueriesBuilder qb = new QueriesBuilder("pw", true);
		for (int i = 1; i < queries.length; i++) {
			qb.addFreeQuery(Integer.toString(i), queries[i],new MetaDataBuilder());
		}
		
		return executeQueryInQueriesBuilder(qb);
	}
	
	
	
	public boolean authenticateUser(String user, String password, String envID){
		I3Encrypt encrypt = new I3Encrypt();
		String modulus = "1618697916950347795494643447360836457006394436811352524692191571525059568098725689658121220480842343198406688281836512856009302646478267814029634743030513";
	    String exponent = "<RSA_PRIVATE_EXPONENT>";

	    try {
	        // The password arrives as a hex string; its bytes are RSA-decrypted with the modulus
	        // and exponent above, then re-encrypted with I3Encrypt before being passed with the
	        // user name to the permissions manager.
	        BigInteger bi = new BigInteger(password, 16);
	        UserPermissionsManager perManager = new UserPermissionsManager(user,encrypt.encrypt(RsaDecrypt.rsaDecrypt(bi.toByteArray(), modulus, exponent, true)));
	        // Returns true only when the user holds MONITOR_VIEW on the given environment; a
	        // PssInternalException also yields false.
	        if (perManager.hasPermission(ResourceTypeEnvironment.getInstance(), envID, new Permission[] {UserPermissionsManager.MONITOR_VIEW}))
				return true;
			else
				return false;

	    } catch (PssInternalException e) {
	        e.printStackTrace();
	        return false;
		}
	}

	/**
	 * create "ppb_browser.html" file from the template "ppb_browser.template" by searching for string "~I3URL~" and replace it with PROXY STRING  
	 */
	  public void generateppbFrameWork(){
		   try{
			   // Paths are relative to the process working directory; FileWriter truncates any
			   // existing ppb_browser.html, so each call rewrites it completely.
			   FileInputStream fstream = new FileInputStream("products/gui/website/webapps/ppb_fp/ppb/ppb_browser.template");
			      // Get the object of DataInputStream
			      DataInputStream in = new DataInputStream(fstream);
			      FileWriter outstream = new FileWriter("products/gui/website/webapps/ppb_fp/ppb/ppb_browser.html");
			      BufferedWriter out = new BufferedWriter(outstream);
			      BufferedReader br = new BufferedReader(new InputStreamReader(in));
			      String strLine;
			      //Read File Line By Line
			      while ((strLine = br.readLine()) != null)   {
			    	  if (strLine.contains("~I3URL~"))
			    		  strLine = strLine.replaceAll("~I3URL~", (new SiteConfigParms()).getLocalDbServer().getProxy().getUrl());
			    	  // readLine strips line endings, so each line is written back with "\n".
			    	  out.write(strLine+"\n");
			      }
			      //Close the input stream
			      in.close();
			      out.close();
			    }catch (Exception e){//Catch exception if any
			     // Any failure, including a missing template, is only printed; serverClassFunction
			     // still replies "OK".
			     e.printStackTrace();
			    }
		  
	  }
	
	
	/**
	 * Flattens results into text: column values are joined by "#_#", rows by "#$#", and each
	 * rowset is followed by "#@#". For example, one rowset with rows (a,b) and (c,d) gives
	 * "a#_#b#$#c#_#d#@#". A failed query or an answer with no rowset gives "".
	 */
	public String runQueries(String[] queries){

		StringBuilder buffer = new StringBuilder();
		List<Element> results = null;
		
		try {
			results = executeFreeQueries(queries);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(results ==  null)
			return "";
		
		for (Element rowset : results) {
			Iterator<Element>  iterator= rowset.getChildren("row").iterator();
			while(iterator.hasNext()){
				Element row = iterator.next();
				List<Element> lst = row.getChildren();
				Iterator<Element> iterator2 = lst.iterator();
				while(iterator2.hasNext()){
					Element column = iterator2.next();
					buffer.append(column.getValue());
					if(iterator2.hasNext()){
						buffer.append("#_#");
					}
				}
				
				if(iterator.hasNext()){
					buffer.append("#$#");
				}
			}
			
			buffer.append("#@#");
			
			
		}
		
		return buffer.toString();		
	}

	@Override
	public void serverClassFunction(ServerClassDataInterface data)throws Exception {
		
		InputStream in = null;
		OutputStream out= null;
		try {
			 in = data.getInputStream();
			out = data.getOutputStream();
			PrintStream printStream = new PrintStream(out);
			
			// The full request is read into one string before any parsing.
			String inputString = new StringStream(data.getInputStream()).loadAllToString();

	    	// "~%~" separates a time-frame name such as "10m" from the request body; only the part
	    	// after the first separator is kept, and its placeholders are filled from that frame
	    	// at the current time.
	    	if (inputString.contains("~%~")) {
	    		String[] headerAndQueries = inputString.split("~%~");
	    		inputString = headerAndQueries[1]; 
	    		final TimeFrame timeFrame = TimeFrame.getInstance(headerAndQueries[0]);
	    		long currentTime = System.currentTimeMillis();
	    		inputString = inputString.replaceAll("~fromDate~",timeFrame.getFromDate(currentTime));  
	    		inputString = inputString.replaceAll("~toDate~",timeFrame.getToDate(currentTime));
	    		inputString = inputString.replaceAll("~summaryLevel~",timeFrame.getSummaryLevel());
	    		inputString = inputString.replaceAll("~timestampFormat~",timeFrame.getTimestampFormat());
	    	}

		    // "#$#" is escaped because split takes a regex; the first token selects the command
		    // and is compared case-insensitively.
		    String[] splitedInputString = inputString.split("#\\$#");
		    if(splitedInputString == null || splitedInputString.length==0){
		    	return;
		    }
		    
		    if(splitedInputString[0].equalsIgnoreCase("auth")){
		    	// Expects "auth#$#user#$#hexPassword#$#envId" and replies "true" or "false".
		    	printStream.print(authenticateUser(splitedInputString[1], splitedInputString[2], splitedInputString[3])?"true":"false");
		    	return;
		    }
			
		    
		    if(splitedInputString[0].equalsIgnoreCase("SplittedQueries")){
		    	// Only index 1 carries a query: the second token is the template and the last
		    	// token is the environment ID passed to prepareQuery; index 0 is a placeholder
		    	// because runQueries skips it.
		    	String[] queries = new String[splitedInputString.length -1];
		    	queries[0] = "";
		    	
		    	queries[1] = prepareQuery(splitedInputString[1], splitedInputString[splitedInputString.length-1]);
		  
		    	printStream.print(runQueries(queries));
		    	return;
		    }
		    
		    if(splitedInputString[0].equalsIgnoreCase("queries")){
				printStream.print(runQueries(splitedInputString));
				return;
		    }

			if (splitedInputString[0].equalsIgnoreCase("getEnvIDAndApptierFromIID")) {
				STCEnvInformationHandler envIdFromIIDHandler = new STCEnvInformationHandler();
				// Replies "envId#_#apptierId" for the instance ID in the second token.
				printStream.print(envIdFromIIDHandler.getEnvIDAndApptierFromIID(splitedInputString[1]));
				return;
			}

			// Unlike the other commands, this one matches by prefix and is case-sensitive.
			if (splitedInputString[0].startsWith("generateppbFrameWork")){
				generateppbFrameWork();
				printStream.print("OK");
				return;
			}
		    
			try{
				XMLOutputter output = new XMLOutputter();
				// Any other request runs as a single free query; each column value is followed by
				// "_" and each row by "#", and failures are only printed.
				List<Element> res =E2EDBUtils.executeFreeQuery(inputString,"pw",null);
				for(Element elm : res){
					List<Element> lst = elm.getChildren();
					for(Element column: lst){
						printStream.print(column.getValue());
						printStream.print("_");
					}
					printStream.print("#");
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		    
		} catch (CommunicationException e) {
			throw new CommunicationException();
		} 	
		
	}

	/**
	 * The template holds pre, main and post parts separated by "@!@". Main is repeated for each
	 * instance technology of the environment with "~tech~" replaced, the copies are joined by
	 * UNION ALL, and the result is wrapped by pre and post. With techs WW, JE, WW and main "SELECT
	 * ~tech~", the result is "pre SELECT WW UNION ALL SELECT JE post". WW, JE and DN are each used
	 * once; other values are used every time they occur.
	 */
	private String prepareQuery(String splitedInputString, String envId) {
		
		String[] splitted = splitedInputString.split("@!@");
		String pre = splitted[0];
		String main = splitted[1];
		String post = splitted[2];
		String query = pre;
		boolean hadWW = false;
		boolean hadJ2EE = false;
		boolean hadDOTNET = false;
		Map<String, String> instancesMap = StcSingleton
				.getInstanceIdsAndTechnology(envId);
		for (String tech : instancesMap.values()) {
			
		}
		
		for (String tech : instancesMap.values()) {
			if (tech.equalsIgnoreCase("WW")) {
				if (hadWW)
					continue;
				hadWW = true;

			}
			if (tech.equalsIgnoreCase("JE")) {
				if (hadJ2EE)
					continue;
				hadJ2EE = true;
			}
			
			if (tech.equalsIgnoreCase("DN")) {
				if (hadDOTNET)
					continue;
				hadDOTNET = true;
			}
			
			query += " " +main;
			query += " UNION ALL";
			query = query.replaceAll("~tech~", tech);
			
		}
		// Drops the " UNION ALL" appended after the last part.
		query = query.substring(0, query.lastIndexOf(" UNION ALL"));
		query += " " + post;
		return query;
	}
	
	/**
	 * Each window is ten bars, and the constructor argument is the bar width; FIVE_MINUTES uses
	 * 30-second bars (10 × 30 s = 5 min) and TEN_DAYS uses one-day bars.
	 */
	private static enum TimeFrame {
    	FIVE_MINUTES(30L * 1000L),
    	TEN_MINUTES(60L * 1000L),
    	TWO_HALF_HOURS(15L * 60L * 1000L),
    	TEN_HOURS(60L * 60L * 1000L),
    	TEN_DAYS(24L * 60L * 60L * 1000L);
    	
    	private static final int NUMBER_OF_BARS = 10;
    	
    	private static final SimpleDateFormat FORMATTER;

    	private long barWidthInMillis;
    	
    	static {
    		FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    		// GMT keeps the bounds independent of the server's default time zone.
    		FORMATTER.setTimeZone(TimeZone.getTimeZone("GMT"));
    	}
    	
    	private TimeFrame(final long aBarWidth) {
    		barWidthInMillis = aBarWidth;
    	}

    	/**
    	 * Any name other than the four listed falls back to TEN_DAYS.
    	 */
    	public static TimeFrame getInstance(final String aName) {
			if (aName.equals("5m")) { 
				return FIVE_MINUTES;
			}
			if (aName.equals("10m")) {
				return TEN_MINUTES;
			}
			if (aName.equals("2.5h")) {
				return TWO_HALF_HOURS;
			}
			if (aName.equals("10h")) {
				return TEN_HOURS;
			}
			return TEN_DAYS;
    	}

    	public String getSummaryLevel() {
    		switch(this) {
    			case FIVE_MINUTES: 
    			case TEN_MINUTES: return "S";
    			case TWO_HALF_HOURS: 
    			case TEN_HOURS: return "T";
    			case TEN_DAYS: return "D";
    		}
    		return "S";
    	}

    	public String getTimestampFormat() {
    		switch(this) {
    			// These are database-style masks (HH24, MI) substituted for "~timestampFormat~" in
    			// the query, not Java patterns.
    			case FIVE_MINUTES: return "YYYY-MM-DD HH24:MI:SS";
    			case TEN_MINUTES: return "YYYY-MM-DD HH24:MI";
    			case TWO_HALF_HOURS: return "YYYY-MM-DD HH24:MI:SS";
    			case TEN_HOURS: return "YYYY-MM-DD HH24";
    			case TEN_DAYS: return "YYYY-MM-DD";
    		}
    		return "YYYY-MM-DD HH24:MI:SS";
    	}

    	/**
    	 * Calculates date as: roundify(aTime) - (10*barWidthInMillis). 
    	 * Then do another roundify in order to get equal range bars
    	 *   
    	 * @param aTime The time in millis to calculate from date string at the beggining
    	 *  of the curr bar.  
    	 * @return The formatted GMT date.
    	 */
    	public String getFromDate(long aTime) {
    		// For TEN_MINUTES (60,000 ms bars) at aTime 3,725,000: roundify gives 3,720,000, and
    		// subtracting 10 bars gives 3,120,000, which is already aligned.
    		long fromTime = roundify(aTime) - NUMBER_OF_BARS*barWidthInMillis;
    		return FORMATTER.format(new Date(roundify(fromTime)));
    	}

    	/**
    	 * @param aTime The time in millis to calculate from date string at the beggining
    	 *  of the curr bar.  
    	 * @return The formatted GMT date.
    	 */
    	public String getToDate(long aTime) {
    		return FORMATTER.format(new Date(roundify(aTime)));
    	}
    	
    	/**
    	 * Align time to bar width granularity. 
    	 * 
    	 * @param aTime The time in millis to round.  
    	 * @return The rounded time corresponding to the width of the bars.  
    	 */
    	private long roundify(final long aTime) {
    		// Integer division truncates to the start of the current bar: 3,725,000 / 60,000 = 62,
    		// and 62 × 60,000 = 3,720,000.
    		return (aTime / barWidthInMillis) * barWidthInMillis;
    	}
	}
	
}
