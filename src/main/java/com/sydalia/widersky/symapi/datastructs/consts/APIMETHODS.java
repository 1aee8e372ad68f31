package com.sydalia.widersky.symapi.datastructs.consts;

import com.sydalia.shared.util.logger.wrapper.ConsoleLogger;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.widersky.messages.MessageObjectInterface;
import com.sydalia.widersky.objects.Parameter;
import com.sydalia.widersky.objects.Parameters;
import com.sydalia.widersky.symapi.datastructs.entities.CLARAPI_DEVICE_T;
import com.sydalia.widersky.symapi.datastructs.entities.CLARDEVSHOWLIST_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.CLARDEVSHOWLIST_OUTPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.CLARDEVSHOW_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.CLARDEVSHOW_OUTPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.CLARDEVSTATLIST_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.CLARDEVSTATLIST_OUTPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.CLARLIST_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.CLARLIST_OUTPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.CLARPDEVSHOW_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.CLARPDEVSHOW_OUTPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.CLARSHOW_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.CLARSHOW_OUTPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.CLARSPSTAT_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.CLARSPSTAT_OUTPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.CLARSTORAGEPOOLSHOWLIST_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.CLARSTORAGEPOOLSHOWLIST_OUTPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.CLARSYNC_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMAPI_DEVICE_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMAPI_MAP_EXTENT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMAPI_RESOLVE_EXTENT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMDATAFILEIDENTIFY_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMDATAFILEIDENTIFY_OUTPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMDATAOBJECTRESOLVE_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMDATAOBJECTRESOLVE_OUTPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMDEVSHOWLIST_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMDEVSHOWLIST_OUTPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMDEVSHOW_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMDEVSHOW_OUTPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMDEVSTATLIST_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMDEVSTATLIST_OUTPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMDIRSTATLIST_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMDIRSTATLIST_OUTPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMFASTPOLICYGET_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMFASTPOLICYGET_OUTPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMIDENTIFY2RESOLVETYPE_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMIDENTIFY2RESOLVETYPE_OUTPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMLIST_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMLIST_OUTPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMMAPLVSHOW_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMMAPLVSHOW_OUTPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMPDEVSHOW_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMPDEVSHOW_OUTPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMPOOLSHOWLIST_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMPOOLSHOWLIST_OUTPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMSHOW_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMSHOW_OUTPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMSTAT64_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMSTAT64_OUTPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.WIDERSKY_GETDEVICEPOOLS_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.WIDERSKY_GETDEVICEPOOLS_OUTPUT_T;
import com.sydalia.widersky.util.CommandBuffers;
import com.sydalia.widersky.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import org.w3c.dom.Node;

/**
 * The calls of the native EMC Solutions Enabler API, each made through the API executable
 * (psst_emc.&lt;bits&gt;.&lt;version&gt;, see ApiMethodsLocalMachineDetails).
 * <p>
 * A call goes this way: the input entity is written as XML (root element named after its type, in
 * the namespace http://www.sydalia.com) to a file in the storage temp folder; the executable is
 * run with the parameters method=, dbfile=, the gatekeeper and remote mapping settings, debug= and
 * input= (the path of that file); the first line of its standard output is the answer, the
 * *_OUTPUT_T entity as XML. An answer whose root element is EXCEPTION carries the error the API
 * returned, and is thrown as an EXCEPTION. The list calls whose items the adaptors stream
 * (devices, extents) get one item per further output line; those items are stored, serialized,
 * in the storage temp folder under the name the adaptors read them from.
 */
public class APIMETHODS {
	/**
	 * Namespace of the root element of the XML passed to the executable
	 */
	public static final String XML_NAMESPACE = "http://www.sydalia.com";
	/**
	 * Root element of an answer that reports an error
	 */
	public static final String ERROR_ELEMENT = "EXCEPTION";
	/**
	 * Items written between two resets of the serialized items stream
	 */
	private static final int ITEMS_RESET_INTERVAL = 800;

	private ApiMethodsLocalMachineDetails localMachineDetails;
	private boolean gatekeeperEnabled;
	private String remoteGatekeeperDbFile;
	private String gatekeeperIp;
	private String gatekeeperPort;
	private String remoteMapping;
	private String remoteMappingPreFix;
	private LogServices logger;

	public APIMETHODS(ApiMethodsLocalMachineDetails localMachineDetails, boolean gatekeeperEnabled,
			String remoteGatekeeperDbFile, String gatekeeperIp, String gatekeeperPort, String remoteMapping,
			String remoteMappingPreFix, LogServices logger) {
		this.localMachineDetails = localMachineDetails;
		this.gatekeeperEnabled = gatekeeperEnabled;
		this.remoteGatekeeperDbFile = remoteGatekeeperDbFile;
		this.gatekeeperIp = gatekeeperIp;
		this.gatekeeperPort = gatekeeperPort;
		this.remoteMapping = remoteMapping;
		this.remoteMappingPreFix = remoteMappingPreFix;
		this.logger = logger;
	}

	/**
	 * Rescans the host for arrays and refreshes the API database
	 */
	public void SymDiscover(LogServices logger) throws EXCEPTION {
		call(logger, "SymDiscover", null, null, null, null);
	}

	/**
	 * Ids of the Symmetrix arrays the API database knows
	 */
	public SYMLIST_OUTPUT_T SymList(LogServices logger, SYMLIST_INPUT_T input) throws EXCEPTION {
		return call(logger, "SymList", input, SYMLIST_OUTPUT_T.class, null, null);
	}

	/**
	 * Configuration of one Symmetrix array, with its directors
	 */
	public SYMSHOW_OUTPUT_T SymShow(LogServices logger, SYMSHOW_INPUT_T input) throws EXCEPTION {
		return call(logger, "SymShow", input, SYMSHOW_OUTPUT_T.class, null, null);
	}

	/**
	 * Devices of one Symmetrix array. The answer holds their number; the devices themselves are
	 * stored in the temp folder as &lt;array&gt;.emc.device.ser.
	 */
	public SYMDEVSHOWLIST_OUTPUT_T SymDevShowList(LogServices logger, final SYMDEVSHOWLIST_INPUT_T input) throws EXCEPTION {
		return call(logger, "SymDevShowList", input, SYMDEVSHOWLIST_OUTPUT_T.class, SYMAPI_DEVICE_T.class,
				output -> Util.removeSpecialChars(input.getSymid()) + Util.EMC_DEVICE_SUFFIX + Util.serSuffix);
	}

	/**
	 * One Symmetrix device by array id and device name
	 */
	public SYMDEVSHOW_OUTPUT_T SymDevShow(LogServices logger, SYMDEVSHOW_INPUT_T input) throws EXCEPTION {
		return call(logger, "SymDevShow", input, SYMDEVSHOW_OUTPUT_T.class, null, null);
	}

	/**
	 * The Symmetrix device behind a host physical device name
	 */
	public SYMPDEVSHOW_OUTPUT_T SymPdevShow(LogServices logger, SYMPDEVSHOW_INPUT_T input) throws EXCEPTION {
		return call(logger, "SymPdevShow", input, SYMPDEVSHOW_OUTPUT_T.class, null, null);
	}

	/**
	 * FAST policies of a Symmetrix array, with their tiers
	 */
	public SYMFASTPOLICYGET_OUTPUT_T SymFastPolicyGet(LogServices logger, SYMFASTPOLICYGET_INPUT_T input) throws EXCEPTION {
		return call(logger, "SymFastPolicyGet", input, SYMFASTPOLICYGET_OUTPUT_T.class, null, null);
	}

	/**
	 * Device pools of a Symmetrix array
	 */
	public SYMPOOLSHOWLIST_OUTPUT_T SymPoolShowList(LogServices logger, SYMPOOLSHOWLIST_INPUT_T input) throws EXCEPTION {
		return call(logger, "SymPoolShowList", input, SYMPOOLSHOWLIST_OUTPUT_T.class, null, null);
	}

	/**
	 * Statistics of a whole Symmetrix array
	 */
	public SYMSTAT64_OUTPUT_T SymStat64(LogServices logger, SYMSTAT64_INPUT_T input) throws EXCEPTION {
		return call(logger, "SymStat64", input, SYMSTAT64_OUTPUT_T.class, null, null);
	}

	/**
	 * Statistics of every director of a Symmetrix array
	 */
	public SYMDIRSTATLIST_OUTPUT_T SymDirStatList(LogServices logger, SYMDIRSTATLIST_INPUT_T input) throws EXCEPTION {
		return call(logger, "SymDirStatList", input, SYMDIRSTATLIST_OUTPUT_T.class, null, null);
	}

	/**
	 * Statistics of every device of a Symmetrix array
	 */
	public SYMDEVSTATLIST_OUTPUT_T SymDevStatList(LogServices logger, SYMDEVSTATLIST_INPUT_T input) throws EXCEPTION {
		return call(logger, "SymDevStatList", input, SYMDEVSTATLIST_OUTPUT_T.class, null, null);
	}

	/**
	 * Space used by each device in each pool of a Symmetrix array
	 */
	public WIDERSKY_GETDEVICEPOOLS_OUTPUT_T SymGetDevicePools(LogServices logger, WIDERSKY_GETDEVICEPOOLS_INPUT_T input) throws EXCEPTION {
		return call(logger, "SymGetDevicePools", input, WIDERSKY_GETDEVICEPOOLS_OUTPUT_T.class, null, null);
	}

	/**
	 * What kind of object (file, logical volume, ...) a data file is
	 */
	public SYMDATAFILEIDENTIFY_OUTPUT_T SymDataFileIdentify(LogServices logger, SYMDATAFILEIDENTIFY_INPUT_T input) throws EXCEPTION {
		return call(logger, "SymDataFileIdentify", input, SYMDATAFILEIDENTIFY_OUTPUT_T.class, null, null);
	}

	/**
	 * The resolve type that matches an identified object
	 */
	public SYMIDENTIFY2RESOLVETYPE_OUTPUT_T SymIdentify2ResolveType(LogServices logger, SYMIDENTIFY2RESOLVETYPE_INPUT_T input) throws EXCEPTION {
		return call(logger, "SymIdentify2ResolveType", input, SYMIDENTIFY2RESOLVETYPE_OUTPUT_T.class, null, null);
	}

	/**
	 * Maps an object to the storage devices holding it. The answer holds the mirror and device
	 * summary; the extents are stored in the temp folder as
	 * &lt;instanceId&gt;_&lt;object name&gt;.emc.extent.ser.
	 */
	public SYMDATAOBJECTRESOLVE_OUTPUT_T SymDataObjectResolve(LogServices logger, final SYMDATAOBJECTRESOLVE_INPUT_T input,
			final String instanceId) throws EXCEPTION {
		return call(logger, "SymDataObjectResolve", input, SYMDATAOBJECTRESOLVE_OUTPUT_T.class, SYMAPI_RESOLVE_EXTENT_T.class,
				output -> instanceId + '_' + Util.removeSpecialChars(input.getObjname()) + Util.EMC_EXTENT_SUFFIX + Util.serSuffix);
	}

	/**
	 * Maps a logical volume to the storage devices holding it. The answer holds the volume and its
	 * mirrors; the extents are stored in the temp folder as
	 * &lt;instanceId&gt;_&lt;volume path name&gt;.emc.extent.ser.
	 */
	public SYMMAPLVSHOW_OUTPUT_T SymMapLvShow(LogServices logger, final SYMMAPLVSHOW_INPUT_T input, final String instanceId) throws EXCEPTION {
		return call(logger, "SymMapLvShow", input, SYMMAPLVSHOW_OUTPUT_T.class, SYMAPI_MAP_EXTENT_T.class,
				output -> instanceId + '_'
						+ Util.removeSpecialChars((output.getPLv() != null) ? output.getPLv().getLvpathname() : input.getLvname())
						+ Util.EMC_EXTENT_SUFFIX + Util.serSuffix);
	}

	/**
	 * Ids of the CLARiiON arrays the API database knows
	 */
	public CLARLIST_OUTPUT_T ClarList(LogServices logger, CLARLIST_INPUT_T input) throws EXCEPTION {
		return call(logger, "ClarList", input, CLARLIST_OUTPUT_T.class, null, null);
	}

	/**
	 * Refreshes the API database from one CLARiiON array
	 */
	public void ClarSync(LogServices logger, CLARSYNC_INPUT_T input) throws EXCEPTION {
		call(logger, "ClarSync", input, null, null, null);
	}

	/**
	 * Configuration of one CLARiiON array, with its storage processors
	 */
	public CLARSHOW_OUTPUT_T ClarShow(LogServices logger, CLARSHOW_INPUT_T input) throws EXCEPTION {
		return call(logger, "ClarShow", input, CLARSHOW_OUTPUT_T.class, null, null);
	}

	/**
	 * Devices of one CLARiiON array. The answer holds their number; the devices themselves are
	 * stored in the temp folder as &lt;array&gt;.emc.device.ser.
	 */
	public CLARDEVSHOWLIST_OUTPUT_T ClarDevShowList(LogServices logger, final CLARDEVSHOWLIST_INPUT_T input) throws EXCEPTION {
		return call(logger, "ClarDevShowList", input, CLARDEVSHOWLIST_OUTPUT_T.class, CLARAPI_DEVICE_T.class,
				output -> Util.removeSpecialChars(input.getClarid()) + Util.EMC_DEVICE_SUFFIX + Util.serSuffix);
	}

	/**
	 * One CLARiiON device by array id and device name
	 */
	public CLARDEVSHOW_OUTPUT_T ClarDevShow(LogServices logger, CLARDEVSHOW_INPUT_T input) throws EXCEPTION {
		return call(logger, "ClarDevShow", input, CLARDEVSHOW_OUTPUT_T.class, null, null);
	}

	/**
	 * The CLARiiON device behind a host physical device name
	 */
	public CLARPDEVSHOW_OUTPUT_T ClarPdevShow(LogServices logger, CLARPDEVSHOW_INPUT_T input) throws EXCEPTION {
		return call(logger, "ClarPdevShow", input, CLARPDEVSHOW_OUTPUT_T.class, null, null);
	}

	/**
	 * Storage pools of a CLARiiON array
	 */
	public CLARSTORAGEPOOLSHOWLIST_OUTPUT_T ClarStoragePoolShowList(LogServices logger, CLARSTORAGEPOOLSHOWLIST_INPUT_T input) throws EXCEPTION {
		return call(logger, "ClarStoragePoolShowList", input, CLARSTORAGEPOOLSHOWLIST_OUTPUT_T.class, null, null);
	}

	/**
	 * Statistics of the storage processors of a CLARiiON array
	 */
	public CLARSPSTAT_OUTPUT_T ClarSpStat(LogServices logger, CLARSPSTAT_INPUT_T input) throws EXCEPTION {
		return call(logger, "ClarSpStat", input, CLARSPSTAT_OUTPUT_T.class, null, null);
	}

	/**
	 * Statistics of every device of a CLARiiON array
	 */
	public CLARDEVSTATLIST_OUTPUT_T ClarDevStatList(LogServices logger, CLARDEVSTATLIST_INPUT_T input) throws EXCEPTION {
		return call(logger, "ClarDevStatList", input, CLARDEVSTATLIST_OUTPUT_T.class, null, null);
	}

	/**
	 * Space used by each device in each pool of a CLARiiON array
	 */
	public WIDERSKY_GETDEVICEPOOLS_OUTPUT_T ClarGetDevicePools(LogServices logger, WIDERSKY_GETDEVICEPOOLS_INPUT_T input) throws EXCEPTION {
		return call(logger, "ClarGetDevicePools", input, WIDERSKY_GETDEVICEPOOLS_OUTPUT_T.class, null, null);
	}

	/**
	 * Names the file the items of a list call are stored in, from the call's answer
	 */
	private interface ItemsFileName<T> {
		String get(T output);
	}

	/**
	 * Runs one API call.
	 * @param logger - the caller's logger; the one given at construction is used when null
	 * @param method - the API method name passed to the executable
	 * @param input - the input entity, null for a call without input
	 * @param outputClass - the answer's type, null for a call without an answer entity
	 * @param itemClass - the type of the items that follow the answer, null when none follow
	 * @param itemsFileName - the name of the temp file that receives the items
	 * @return the answer, null when outputClass is null
	 * @throws EXCEPTION when the API reports an error, gives no answer, or the call fails
	 */
	private <T extends MessageObjectInterface> T call(LogServices logger, String method, MessageObjectInterface input,
			Class<T> outputClass, Class<? extends MessageObjectInterface> itemClass, ItemsFileName<T> itemsFileName)
			throws EXCEPTION {
		LogServices log = getLogger(logger);
		File inputFile = null;
		CommandBuffers commandBuffers = null;
		try {
			if (input != null) {
				inputFile = writeInput(method, input);
			}
			String command = Util.getCommandString(localMachineDetails, getParameters(method, inputFile));
			commandBuffers = Util.runSymApiRetBufferedReader(log, command);
			BufferedReader answerReader = commandBuffers.getBufferedReaderStreamOut();
			try {
				String answer = answerReader.readLine();
				log.finer(method + " answer: " + answer);
				checkAnswer(method, answer);
				T output = null;
				if (outputClass != null) {
					output = outputClass.cast(Util.getJaxbObjectFromLine(answer, outputClass, log));
				}
				if (itemClass != null) {
					writeItems(log, method, answerReader, itemClass, itemsFileName.get(output));
				}
				return output;
			} finally {
				answerReader.close();
			}
		} catch (EXCEPTION e) {
			throw e;
		} catch (Exception e) {
			throw new EXCEPTION(method + " failed: " + e.getMessage(), e);
		} finally {
			if (commandBuffers != null) {
				commandBuffers.stopBufferedReaderStreamErr();
			}
			if (inputFile != null) {
				inputFile.delete();
			}
		}
	}

	private LogServices getLogger(LogServices callLogger) {
		if (callLogger != null) {
			return callLogger;
		}
		if (logger != null) {
			return logger;
		}
		return new ConsoleLogger();
	}

	/**
	 * The command line parameters of a call
	 */
	private Parameters getParameters(String method, File inputFile) {
		Parameters parameters = new Parameters();
		parameters.addParameter(new Parameter("method", method));
		String dbfile = localMachineDetails.getDbfile();
		// A remote gatekeeper works on its own copy of the API database when one is given
		if (gatekeeperEnabled && remoteGatekeeperDbFile != null && remoteGatekeeperDbFile.length() > 0) {
			dbfile = remoteGatekeeperDbFile;
		}
		if (dbfile != null) {
			parameters.addParameter(new Parameter("dbfile", dbfile));
		}
		if (gatekeeperEnabled) {
			parameters.addParameter(new Parameter("gatekeeper_ip", gatekeeperIp));
			parameters.addParameter(new Parameter("gatekeeper_port", gatekeeperPort));
		}
		if ("true".equalsIgnoreCase(remoteMapping)) {
			parameters.addParameter(new Parameter("remote_mapping_prefix", remoteMappingPreFix));
		}
		String debug = localMachineDetails.getWiderSkyDebug();
		if (debug != null && debug.length() > 0) {
			parameters.addParameter(new Parameter("debug", debug));
		}
		if (inputFile != null) {
			parameters.addParameter(new Parameter("input", inputFile.getAbsolutePath()));
		}
		return parameters;
	}

	/**
	 * Writes the input entity as XML to a new file in the temp folder
	 */
	private File writeInput(String method, MessageObjectInterface input) throws Exception {
		File folder = new File(Util.STORAGE_TEMP_FOLDER);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File inputFile = File.createTempFile(method + "_", ".input.xml", folder);
		try {
			OutputStream inputStream = new FileOutputStream(inputFile);
			try {
				writeXml(input, inputStream);
			} finally {
				inputStream.close();
			}
		} catch (Exception e) {
			inputFile.delete();
			throw e;
		}
		return inputFile;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void writeXml(MessageObjectInterface input, OutputStream outputStream) throws Exception {
		Class inputClass = input.getClass();
		Util.getXmlFromJaxbObject(new JAXBElement(new QName(XML_NAMESPACE, inputClass.getSimpleName()), inputClass, input),
				inputClass, outputStream);
	}

	/**
	 * Throws when there is no answer, or when the answer reports an error
	 */
	private void checkAnswer(String method, String answer) throws Exception {
		if (answer == null || answer.trim().length() == 0) {
			throw new EXCEPTION(method + " returned no answer");
		}
		Node root = Util.loadStringToNode(answer.trim());
		String rootName = (root.getLocalName() != null) ? root.getLocalName() : root.getNodeName();
		if (ERROR_ELEMENT.equals(rootName)) {
			String errorCode = getChildText(root, "errorCode");
			String errorMessage = getChildText(root, "errorMessage");
			if (errorMessage == null) {
				errorMessage = root.getTextContent();
			}
			throw new EXCEPTION(method + " failed: " + errorMessage + ((errorCode != null) ? " (error " + errorCode + ")" : ""));
		}
	}

	private String getChildText(Node parent, String childName) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			String name = (child.getLocalName() != null) ? child.getLocalName() : child.getNodeName();
			if (child.getNodeType() == Node.ELEMENT_NODE && childName.equals(name)) {
				return child.getTextContent();
			}
		}
		return null;
	}

	/**
	 * Stores the items that follow the answer, one per line, in the temp folder, in the order
	 * given
	 */
	private void writeItems(LogServices log, String method, BufferedReader answerReader,
			Class<? extends MessageObjectInterface> itemClass, String fileName) throws Exception {
		ObjectOutputStream itemsOutput = Util.openObjectOutput(Util.STORAGE_TEMP_FOLDER, fileName);
		long itemsNum = 0;
		try {
			String line = answerReader.readLine();
			while (line != null) {
				if (line.trim().length() > 0) {
					itemsOutput.writeUnshared(Util.getJaxbObjectFromLine(line.trim(), itemClass, log));
					itemsNum++;
					// Clear the stream's back references so memory does not grow with the items
					if (itemsNum % ITEMS_RESET_INTERVAL == 0) {
						itemsOutput.reset();
					}
				}
				line = answerReader.readLine();
			}
			itemsOutput.flush();
		} finally {
			itemsOutput.close();
		}
		log.finer(method + " stored " + itemsNum + " items in " + fileName);
	}
}
