/*
 * Streams one XML data file through a SAX parser and hands each parsed row to the step manager.
 * The reader uses the encoding chosen from the file name, and schema validation is switched on per
 * tech type. A rowset element builds the file data, one reusable record, the loading wrapper and
 * the step context. Each row clears and numbers that record, each field element fills one field,
 * and the end of a row runs the record steps. On failure the wrapper, if it exists, gets an error
 * block and is flushed, the reader is closed and an Insight exception is thrown.
 */
package com.sydalia.insight.loading.fwr2;

import com.sydalia.insight.commonutils.GeneralUtil;
import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.QueryUtil;
import com.sydalia.insight.globalParams.GlobalParams;
import com.sydalia.insight.loading.steps.StepContext;
import com.sydalia.insight.loading.steps.StepManager;
import com.sydalia.insight.shared.ErrorCode;
import com.sydalia.insight.shared.InsightInputStreamReader;
import com.sydalia.insight.shared.InsightSaxException;
import com.sydalia.insight.shared.InsightWarningException;
import com.sydalia.insight.shared.InsightWarningSaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/** Parser of a data file. Runs the file and record steps of the
 * 'StepManager' on the parsed data.
 */
public class HandleDataFiles extends DefaultHandler
{ 
	//file read
	private String fileToLoad;
	/**
	 * Name prefix before the first '_', e.g. "OA" for "OA_srv_1.xml"; openInputFile and
	 * extendedValidations both read it, so it is set in the constructor.
	 */
	private String fileType; 
	
	//file parsing
	private InputFileData fileData;
	/**
	 * One record per rowset, reused for every row: cleared at each row start, filled by field
	 * elements, passed to the record steps at row end.
	 */
	private InputRecordData record; 
	/**
	 * Replaced by the record steps' result at the end of each row.
	 */
	private List records; 
	/**
	 * Field that receives the collected text when the current element ends.
	 */
	private RecordFieldData currRecordFieldData; 
	private StringBuffer currentText = new StringBuffer();
	/**
	 * Rows are numbered from 1; zero at the rowset end means no rows were seen.
	 */
	private long recordCounter;
	
	//data processing
	private StepManager stepManager;
	/**
	 * Built once per rowset and shared by the file and record steps.
	 */
	private StepContext stepContext;	
			
	//load data to db and control load
	private LoadingManagerWrapper loadingManagerWrapper; 
	
	//validations
	private static final String VALIDATION_FEATURE = 
		"http://xml.org/sax/features/validation";
	private static final String SCHEMA_VALIDATION_FEATURE = 
		"http://apache.org/xml/features/validation/schema";
	private static final String DYNAMIC_VALIDATION_FEATURE = 
		"http://apache.org/xml/features/validation/dynamic";
	private static final String SCHEMA_NO_NAMESPACE_LOCATION_PROPERTY = 
		"http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation";
	private static final String SCHEMA_FULL_CHECKING_FEATURE = 
		"http://apache.org/xml/features/validation/schema-full-checking";
	
	private static final String XSD_POSTFIX = ".xsd";	

	/**
	 * Parser of 'file' to load. 
	 * @param fileToLoad - full file name to load
	 */
	public HandleDataFiles(String fileToLoad)	
	{	
		this.fileToLoad = fileToLoad;		
		this.fileType = getFileType();
		this.stepManager = new StepManager();
	}
	
	/**
	 * Parses the XML file.
	 */
	public void parse() throws InsightException
	{
		// Only the content handler is set here; extendedValidations sets the error handler only
		// when validating, so warning, error and fatalError are called only then.
		XMLReader parser = new SAXParser();
		BufferedReader br = null;
		
		parser.setContentHandler(this);
	
		try
		{
			// do not resolve external entities of the data file
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			br = openInputFile();
			InputSource is = new InputSource(br);				
			
			// Features must be set before parse starts.
			extendedValidations(parser);
			parser.parse(is); 
			br.close();			
		}
		// On recoverable problems, do not stop loading
		catch (InsightWarningSaxException iwe)
		{		
			// The wrapper exists only once the rowset element was reached, so an earlier failure,
			// e.g. opening the file, has nothing to flush.
			if(loadingManagerWrapper != null)
			{
				loadingManagerWrapper.setLoadMgrErrorBlock(
					ErrorCode.PARSE_FILE_FOR_LOAD_ERROR,
					"Unable to parse data file for load. " +
					"For more information, refer to the Insight log files.");
				
				loadingManagerWrapper.flushLoadingWrapperRecords();
			}
			
			GeneralUtil.safeClose(br);
			// Warning-level failures from endElement arrive here as InsightWarningSaxException and
			// stay warnings; parse errors and all other failures become InsightException.
			throw new InsightWarningException(new PsiLogMsg(
				"3010221"), iwe);
		}
		catch (SAXParseException e)
		{
			if (loadingManagerWrapper != null)
			{
				loadingManagerWrapper.setLoadMgrErrorBlock(
					ErrorCode.PARSE_FILE_FOR_LOAD_ERROR,
					"Unable to parse data file for load. " +
					"For more information, refer to the Insight log files.");
				
				loadingManagerWrapper.flushLoadingWrapperRecords();
			}
			
			GeneralUtil.safeClose(br);
			throw new InsightException(new PsiLogMsg(
				"3010221"), e);
		}
		catch (Exception e)
		{
			if(loadingManagerWrapper != null)
			{
				// Any other failure, such as an IOException while opening or reading, is reported
				// as a process error, not a parse error.
				loadingManagerWrapper.setLoadMgrErrorBlock(
					ErrorCode.PROCESS_FILE_FOR_LOAD_ERROR,
					"Unable to process data file for load. " +
					"For more information, refer to the Insight log files.");
				
				loadingManagerWrapper.flushLoadingWrapperRecords();
			}
			
			GeneralUtil.safeClose(br);
			throw new InsightException(new PsiLogMsg(
				"3010220"), e);
		}
	}		
	
	private String getFileType()
	{
		File f = new File(this.fileToLoad); 
		String name = f.getName();
		if(name != null && name.length() > 0)
		{			
			int eind = name.indexOf('_');			
			return name.substring(0, eind);
		}
		
		return null;
	}
	
	/**
	 * Opens input stream for reading the file
	 * @return reader for the file
	 * @throws InsightException
	 * @throws IOException
	 */
	private BufferedReader openInputFile() throws InsightException, IOException
	{
		String inputEncoding = 
			InputEncodingManager.getInstance().getFileEncoding(fileToLoad);
		PsiLog.logDebug(PsiConstants.PSI_FWR2_DBG, "Input Encoding: "+ inputEncoding);		
		
		String techToReplaceUnicode = GlobalParams.getInstance().getParamWithDefault(
			"invalid-unicode-tech", "");
		
		StringTokenizer tok = new StringTokenizer(techToReplaceUnicode,";");
		
		while(tok.hasMoreTokens())
		{
				String tech = tok.nextToken();
			
				// Case-insensitive: with the parameter "JE;OA", a file "oa_srv_1.xml" of type "oa"
				// gets the InsightInputStreamReader; the empty default yields no tokens and the
				// plain reader.
				if(fileType.equalsIgnoreCase(tech))					
				{
					return new BufferedReader(new InsightInputStreamReader(
						new FileInputStream(fileToLoad), inputEncoding));
				}
		}
		
		return new BufferedReader(new InputStreamReader(new FileInputStream(
			fileToLoad), inputEncoding));
	}
	
	// ===========================================================
	//                    Callback functions
	// ===========================================================	

	public void startDocument() throws SAXException
	{	
		PsiLog.logDebug(PsiConstants.PSI_FWR2_SAX_XML_DBG,"3010222", this.fileToLoad);					
	}	

	public void endDocument() throws SAXException
	{			
		PsiLog.logDebug(PsiConstants.PSI_FWR2_SAX_XML_DBG,"3010223", this.fileToLoad);
	}
		
	public void startElement(String namespaceURI, String localName,
							 String rawName, Attributes atts)
	throws SAXException
	{		
		PsiLog.logDebug(PsiConstants.PSI_FWR2_SAX_XML_DBG,"3010226", rawName);  				
		// Text before this element belongs to no field, so it is dropped.
		currentText.setLength(0);
		
		try
		{			
			if(rawName.equals("rowset"))
			{
				fileData = new InputFileData(fileToLoad, fileType, atts);
				record = new InputRecordData(fileData);
				
				// fileData must exist first, since the wrapper and the context are built from it.
				loadingManagerWrapper = new LoadingManagerWrapper(fileData);				
				fillContext();

				recordCounter = 0;								
			}
			else if (rawName.equals("row"))
			{
				record.cleanAllFields();	
				record.setRecordCounter(++recordCounter);
			}
			else 
			{  
				// Any other element must be a column tag of the dictionary table; an unknown tag
				// stops parsing with message 3010234 naming it.
				currRecordFieldData = record.getFieldDataByName(rawName);
								
				if (currRecordFieldData == null)
				{
					throw new InsightSaxException(new PsiLogMsg(
						"3010234", new String[] {rawName}));
				}												
			}  
				  	
		}
		catch (InsightException e)
		{
			throw new InsightSaxException(new PsiLogMsg("3010220"), e);
		}
	}		
	
	private void fillContext()
	{
		stepContext = new StepContext();
		stepContext.fileData = fileData;
		stepContext.loadingManagerWrapper = loadingManagerWrapper;
	}
	
	public void characters(char[] text, int start, int length)
	throws SAXException
	{
		// SAX may deliver one text node in several chunks; the chunks are collected and passed to
		// the current field when its element ends.
		currentText.append(text, start, length);
	}
		 
	public void endElement(String namespaceURI, String localName, String rawName)
	throws SAXException
	{	  	
		try
		{
			if (rawName.equals("rowset"))
			{
				// A rowset without row elements runs no file steps.
				if (recordCounter > 0)
				{
					stepManager.doFileSteps(stepContext);			
				}				
			}
			else if (rawName.equals("row"))
			{  
				records = stepManager.doRecordSteps(stepContext, record);
			}	
			else
			{
				String currentValue = currentText.toString();
				// Whitespace-only text is skipped so it does not overwrite field values.
				if(currRecordFieldData != null && !currentValue.trim().equals(""))
				{
					currRecordFieldData.setFieldValue(currentValue);
				}
				currentText.setLength(0);
			}
		}
		// On recoverable problems, do not stop loading
		catch (InsightWarningException iwe)
		{
			// Wrapped as InsightWarningSaxException so parse() catches it in its warning branch.
			throw new InsightWarningSaxException(new PsiLogMsg(
				"3010220"), iwe);
		}
		catch (InsightException e)
		{
			throw new InsightSaxException(new PsiLogMsg("3010220"), e);
		}
	}	
			 
	/**
	 * Validation warnings are handled like errors: each is rethrown and ends the parse.
	 */
	public void warning(SAXParseException e) throws SAXException
	{			
		throw new SAXException(e);
	}	
 
	public void error(SAXParseException e) throws SAXException
	{ 
		throw new SAXException(e);
	}

	public void fatalError(SAXParseException e) throws SAXException
	{			
		 throw new SAXException(e);
	}	
	
	/**
	 * Expects "-file <path> -dbtype <type>"; an index past the end inside this block is caught and
	 * reported as "Invalid arguments.".
	 */
	static public void main(String [] args)
	{
		try
		{
			if (args.length == 0)
			{
				System.out.println("Expecting arguments.");
				return;
			}	

			if (!args[0].equals("-file")  ||  args.length <= 1)
			{
				System.out.print("Invalid file argument.");
				return;
			}
			
			File file = new File(args[1]);

			if(!args[2].equals("-dbtype")  ||  args.length < 2)
			{
				System.out.print("Invalid dbtype argument.");
				return;
			}		
				
			QueryUtil.dbType = args[3];
		}   		 
		catch(Exception e) 
		{
			System.out.print("Invalid arguments.");
			return;
		}	
		
		HandleDataFiles mytest = new HandleDataFiles(args[1]);
			
		try
		{
			Fwr2Singletons.reloadSingletons(false);			
			mytest.parse();
		}
		catch (Exception e)
		{
			e.printStackTrace();			
		}
	}
	
	
	/**
	 * The schema is ETC_DIR plus tech type plus ".xsd", e.g. "OA.xsd" for "OA_srv_1.xml";
	 * validation is switched on only when the tech type's "schema" parameter is true and that file
	 * exists.
	 */
	private void extendedValidations(XMLReader parser) 
		throws InsightException, SAXNotRecognizedException, SAXNotSupportedException
	{
		//check validation and schema for this file
		String fileKey[] = 
			new File(fileToLoad).getName().split("_");
		// OS files validate per sub-type taken from the second '_'-separated piece of the file
		// name, e.g. "S" of "OS_S_srv_1.xml"; other types use the file type alone.
		String techType = (fileType.equals("OS") && fileKey.length > 1)?fileType+"_"+fileKey[1]:fileType;
		
		String schemaFileName = PsiConstants.ETC_DIR + techType
			+ XSD_POSTFIX;
		
		if (InputValidationManager.getInstance().isDoValidateInput(techType,"schema"))
		{
			File f = new File(schemaFileName);				
			
			if (f.exists())
			{
				parser.setFeature(VALIDATION_FEATURE, true);
				parser.setFeature(SCHEMA_VALIDATION_FEATURE, true);		
				parser.setFeature(SCHEMA_FULL_CHECKING_FEATURE,true);
				parser.setFeature(DYNAMIC_VALIDATION_FEATURE, true);
				parser.setProperty(SCHEMA_NO_NAMESPACE_LOCATION_PROPERTY, 
					schemaFileName);				
					
				// From here on each validation problem reaches warning, error or fatalError and
				// aborts the parse.
				parser.setErrorHandler(this);
			}
		}
	}


    // Get the load files for this input file.
    public List getLoadFiles()
    {
        // Valid only after parsing reached the rowset element; before that the wrapper is null.
        return loadingManagerWrapper.getLoadFiles();
    }
}
