package com.sydalia.widersky.util;

import com.sydalia.shared.util.command.Command;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.os.LocalOsDetails;
import com.sydalia.widersky.messages.MessageObjectInterface;
import com.sydalia.widersky.objects.Parameters;
import com.sydalia.widersky.symapi.datastructs.consts.ApiMethodsLocalMachineDetails;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.zip.GZIPOutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jdom.JDOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Class with many utilites functions and constants
 */
public class Util {
	/**
	* The product code and installation code of the storage product
	*/
	public static String PRODUCT_CODE_STORAGE = "ST";
	public static String INSTALLATION_CODE_STORAGE = "STCOL";
	/**
	* The name of the folder that should contain the storage elements
	*/
	public static String STORAGE_FOLDER_NAME = "storage";

	/**
	 * Read once at class load; every command below runs with this folder as its working directory.
	 */
	public static final String I3_ROOT_FOLDER = CommunicationRootFolder
			.getRootFolder();
	public static final String PRODUCT_FOLDER = I3_ROOT_FOLDER
			+ File.separator + "products" + File.separator + "storage";
	/**
	 * Unlike PRODUCT_FOLDER, this uses the I3_ROOT_FOLDER system property; if it is unset the path
	 * starts with the text "null".
	 */
	public static final String STORAGE_LOGS_FOLDER = System
			.getProperty("I3_ROOT_FOLDER") + File.separator + "logs" + File.separator + STORAGE_FOLDER_NAME;
	/**
	 * Relative path, resolved against I3_ROOT_FOLDER because commands run with that working
	 * folder.
	 */
	public static final String STORAGE_BIN_FOLDER = "products" + File.separator + "storage" + File.separator + "bin";
	public static final String STORAGE_DATA_FOLDER = PRODUCT_FOLDER + File.separator + "data";
	public static final String STORAGE_TEMP_FOLDER = STORAGE_DATA_FOLDER + File.separator + "temp";
public static final String serSuffix = ".ser";
	public static final String EMC_EXTENT_SUFFIX = ".emc.extent";
	public static final String EMC_DEVICE_SUFFIX = ".emc.device";

	/**
	 * Cache of JAXB contexts keyed by package name
	 */
    private static HashMap<String, JAXBContext> JAXBContextMap = new HashMap<>();

	/**
	 * Get the JAXB context for the package of this class
	 * @param classObject
	 * @return
	 * @throws JAXBException
	 */
	public static JAXBContext getJAXBContext(Class classObject)
			throws JAXBException {
		//Get package name
		String packageName = classObject.getPackage().getName();

		// The map is a plain HashMap with no locking, so concurrent first calls for one package
		// may create two contexts.
		JAXBContext jc;

		if (!JAXBContextMap.containsKey(packageName)) {
			jc = JAXBContext.newInstance(packageName);
			//If this context does not exist yet - create it and save it
			JAXBContextMap.put(packageName, jc);
		} else {
			jc = JAXBContextMap.get(packageName);
		}

		return jc;
	}

	/**
	 * run the api call and return the relevant object 
	 * @param logger
	 * @param objectClass - type of return value - relate to the XSD
	 * @param localEmcDetails - Details about the request
	 * @param parameters - OS specific parameters 
	 * @return The api response as object
	 * @throws Exception
	 */
	public static MessageObjectInterface runSymApiRetMethod(LogServices logger, Class objectClass,
			ApiMethodsLocalMachineDetails localEmcDetails, Parameters parameters) throws Exception {
		return runSymApiRetMethod(logger, getCommandString(localEmcDetails, parameters), objectClass);
		
	}
	/***
	 * Get the command string according to OS type
	 * @param localEmcDetails - Details about the reuest
	 * @param parameters - OS specific parameters 
	 * @return The commnand as single string
	 * @throws Exception
	 */
	public static String getCommandString( ApiMethodsLocalMachineDetails localEmcDetails, Parameters parameters) throws Exception
	{
		// Example: bit version "64" on Windows gives "products/storage/bin64/<exe> <params>"; the
		// bit version is appended directly to the folder name, with no separator.
		if ((localEmcDetails.getOsBitVersion().equals("64"))&&(new LocalOsDetails().isWindowsMachine()))
		{
			return Util.STORAGE_BIN_FOLDER + localEmcDetails.getOsBitVersion() + File.separator
					+ localEmcDetails.getExecutableName() + " "  + parameters.getParameterString();				

		}
		else
		{
			return Util.STORAGE_BIN_FOLDER + File.separator + localEmcDetails.getExecutableName() + " " + parameters.getParameterString();
					
		}

	}
/**
 * Run the commad and return the buffered reader for the two streams - stdout & stderr
 * @param logger
 * @param commandPath - full command string with parameters
 * @return The buffers 
 * @throws Exception
 */
	public static CommandBuffers runSymApiRetBufferedReader(LogServices logger, String commandPath)throws Exception
	{
		logger.finer("runSymApiRetBufferedReader Command: " + commandPath);
		Command command = new Command(commandPath);
		command.setWorkingFolder(I3_ROOT_FOLDER);	
		command.run();

		InputStream streamFromC = command.getStdoutStream();
		DataInputStream dataInputStream = new DataInputStream(streamFromC);
		BufferedReader br = new BufferedReader(new InputStreamReader(
				dataInputStream));
		CommandBuffers commandBuffers = new CommandBuffers();
		// Stderr is drained on its own thread so the process cannot block on a full stderr pipe
		// while stdout is read.
		commandBuffers.setBufferedReaderStreamErr(command.getStderrStream(), logger);
		commandBuffers.setBufferedReaderStreamOut(br);
		return commandBuffers;
	}

	/**
	 * Retrun from string line to the relevant response objects.
	 * @param strLine
	 * @param objectClass
	 * @param logger
	 * @return
	 * @throws Exception
	 */
	public static MessageObjectInterface getJaxbObjectFromLine(String strLine,
			Class objectClass, LogServices logger)
			throws Exception {
		// Unmarshall the response
		Unmarshaller unmarshaller = getJAXBContext(objectClass)
				.createUnmarshaller();
		// Insert the XML message into the unmarshaller and get the proper bean
		Node node = Util.loadStringToNode(strLine);
		JAXBElement<MessageObjectInterface> root;
		try {
			// The unmarshal call throws if strLine is null or is not XML for objectClass; the
			// failure is logged with the class name and line, then rethrown.
			root = unmarshaller.unmarshal(node, objectClass);
		} catch (Exception e1) {
			//Log the class and the line that failed before rethrowing
			logger.log(1,"7900008", new Object[] {objectClass.getName(), strLine}, e1);
			throw e1;
		}
		return root.getValue();

	}

	/**
	 * run the api call and return the relevant object
	 * Only the first line of the command output is used
	 * @param logger
	 * @param CommandPath - full command string with parameters	
	 * @param objectClass - type of return value - relate to the XSD
	 * @return The api response as object
	 * @throws Exception
	 */

	public static MessageObjectInterface runSymApiRetMethod(LogServices logger, String CommandPath, Class objectClass)throws Exception
	{
		logger.finer("runSymApiRetMethod Command: " + CommandPath);
		Command command = new Command(CommandPath);
		command.setWorkingFolder(I3_ROOT_FOLDER);	
		command.run();

		InputStream streamFromC = command.getStdoutStream();
		ErrStreamPrinter errStreamPrinter = new ErrStreamPrinter(command.getStderrStream(), logger);
		Thread t = new Thread(errStreamPrinter);
		t.setDaemon(true);
		t.start();
		DataInputStream dataInputStream = new DataInputStream(streamFromC);

		BufferedReader br = new BufferedReader(new InputStreamReader(
				dataInputStream));
		// Only the first stdout line is used; the rest of the output is read and discarded, then
		// the stream is closed.
		String line;
		try {
			line = br.readLine();
			while (br.readLine() != null) {
				// discard remaining output
			}
		} finally {
			br.close();
		}
		logger.finer("runSymApiRetMethod retrun line: " + line);
		// The interrupt does not stop a reader blocked in readLine; the stderr thread keeps
		// running until the process closes stderr.
		t.interrupt();
		return getJaxbObjectFromLine(line, objectClass, logger);

	}

	
	
	public static void getXmlFromJaxbObject(
			JAXBElement<?> jaxbElement,
			Class<?> objClass,
			OutputStream outputStream) throws JDOMException, IOException, JAXBException {
		JAXBContext jc = Util.getJAXBContext(objClass);
		Marshaller marshaller = jc.createMarshaller();
		marshaller.marshal(jaxbElement, outputStream);
	}

	public static Node loadStringToNode(String xml) throws SAXException,
			IOException {
		// Returns the first child of the document; with a leading comment or processing
		// instruction this is not the root element. Uses the platform default charset.
		return loadStringToDocument(new ByteArrayInputStream(xml.getBytes()))
				.getFirstChild();
	}

	public static org.w3c.dom.Document loadStringToDocument(String xml)
			throws SAXException, IOException {
		return loadStringToDocument(new ByteArrayInputStream(xml.getBytes()));
	}

	public static Document loadStringToDocument(InputStream is)
			throws SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			// Do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// These features are parser-specific; if the parser rejects one, the remaining ones in
			// the block are not applied.
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException ex) {
			// Feature not supported by this parser
		}
		DocumentBuilder builder = null;
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException ex) {
		}
		// If newDocumentBuilder failed, builder is null and this line throws a
		// NullPointerException.
		Document doc = builder.parse(is);
		// The input stream is not closed when parsing throws.
		is.close();
		return doc;
	}

	/**
	 * arrVals must hold at least as many slots as there are tokens, or an
	 * ArrayIndexOutOfBoundsException is thrown; empty tokens are skipped, and slots beyond the
	 * token count keep their earlier values.
	 */
	public static void split(String line, String[] arrVals, String delimiter) {
		int index = 0;
		StringTokenizer stringTokenizer = new StringTokenizer(line, delimiter);
		while (stringTokenizer.hasMoreTokens()) {
			arrVals[index] = stringTokenizer.nextToken();
			index++;
		}
	}

	/**
	 * Example: "a.b:c" becomes "A_B_C"; spaces are kept and the result is upper-cased.
	 */
	public static String removeSpecialChars(String path) {
		String ans = path;
		ans = ans.replace("<", "_");
		ans = ans.replace(">", "_");
		ans = ans.replace(":", "_");
		ans = ans.replace("/", "_");
		ans = ans.replace("\\", "_");
		ans = ans.replace("|", "_");
		ans = ans.replace("*", "_");
		ans = ans.replace("?", "_");
		ans = ans.replace(".", "_");
		ans = ans.replace("!", "_");
		ans = ans.replace("@", "_");
		ans = ans.replace("#", "_");
		ans = ans.replace("%", "_");
		ans = ans.replace("^", "_");
		ans = ans.replace("&", "_");
		ans = ans.replace("(", "_");
		ans = ans.replace(")", "_");
		ans = ans.replace("-", "_");

		ans = ans.toUpperCase();

		return ans;
	}

	public static ObjectOutputStream openObjectOutput(String folderPath, String fileName)
			throws Exception {
 			// create dir
		File f = new File(folderPath);
		if (!f.exists()) {
			f.mkdirs();
		}

		//create file
 		f = new File(folderPath + File.separator + fileName);
 		// The file is also created by the FileOutputStream below, which truncates an existing
 		// file.
 		f.createNewFile();

 		OutputStream file =new  FileOutputStream(folderPath + File.separator + fileName);
 		OutputStream buffer = new BufferedOutputStream(file);
 		GZIPOutputStream gzipOutputStream = new GZIPOutputStream (buffer);
 		// The ObjectOutputStream writes its header as soon as it is built; the caller must close
 		// the stream, or the gzip trailer is never written.
 		ObjectOutputStream output = new ObjectOutputStream(gzipOutputStream);

 		return output;

	}

	public static void deleteFile(String folderPath, String fileName) {
			//Create file
			File file = new File (folderPath + File.separator + fileName);
			//Delete file
			if (file.exists()){
				// The result of delete is ignored, so a failed delete passes silently.
				file.delete();
			}

	}
}
