package com.sydalia.ifweb.Collector.DataProcessor.dotnet;

import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.end2end.shared.xml.XmlUtility;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Holds one parsed XML analysis and turns it into length-prefixed JSON records for the top entry
 * points and hot-spot methods.
 */
public class GlobalData {

	private Element globalData;
	private int topN = 10;

	public GlobalData(String xml) throws PssInternalException {
		try {
			globalData = XmlUtility.getElementFromString(xml);
		} catch (Exception e) {
			throw new PssInternalException(e);
		}
	}

	/**
	 * Parse the analysis, prepare the data to be sent, and send it to the
	 * given remote
	 * 
	 * @param host
	 *            remote to send the data to
	 * @param port
	 *            port to send the data through
	 * @param key
	 *            instrument key
	 * @throws PssInternalException
	 */
	public void sendJson(String host, int port, String key) throws PssInternalException {

		List<Method> entryPoints = new ArrayList<Method>();
		List<Method> hotSpots = new ArrayList<Method>();
		parse(entryPoints, hotSpots);

		// Entry points are written before hot spots, all into one buffer that goes out as a single
		// UDP datagram.
		ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
		serializeMethodsArray(out, entryPoints, key, "url");
		serializeMethodsArray(out, hotSpots, key, "method");

		// Send failures are only printed; callers are not told the data was lost.
		try {
			send(out, host, port);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void send(ByteArrayOutputStream out, String host, int port)
			throws Exception {
		byte[] data = out.toByteArray();

		InetAddress address = InetAddress.getByName(host);
		DatagramSocket clientSocket = new DatagramSocket();

		DatagramPacket sendPacket = new DatagramPacket(data, data.length,
				address, port);
		clientSocket.send(sendPacket);
		clientSocket.close();
	}

	/**
	 * ";" is encoded, and backslashes, double quotes, tabs and line breaks are escaped for JSON.
	 */
	private String escape(String text) {

		// TODO check what's possible to pass in the url
		return text.replace(";", "%3B").replace("\\", "\\\\")
				.replace("\"", "\\\"").replace("\n", "\\n")
				.replace("\r", "\\r").replace("\t", "\\t");
	}

	/**
	 * Insert the methods to the out stream with the given value. The key and
	 * value where set for entry points, so they need to be adjusted according
	 * to the type of the method
	 * 
	 * @param out
	 *            the stream the methods will be serialized to
	 * @param methods
	 *            the methods to use
	 * @param key
	 *            instrument key
	 * @param type
	 *            entry point or method
	 * @throws PssInternalException
	 */
	private void serializeMethodsArray(ByteArrayOutputStream out,
			Collection<Method> methods, String key, String type)
			throws PssInternalException {

		for (Method m : methods) {
			// Times are multiplied by 1000 and truncated, e.g. 1.2345 becomes 1234. The key and
			// type are not escaped.
			String json = "{ \"id\": \"" + key + "\",  \"inst\": { \"time\": "
					+ "{\"c\": " + m.getInvocations() + " ,\"t\": "
					+ (int) (m.getTotalTime() * 1000) + " ,\"h\": "
					+ (int) (m.getMaxTime() * 1000) + ", \"l\": "
					+ (int) (m.getMinTime() * 1000) + " }, \"" + type
					+ "\": \"" + escape(m.getName()) + "\"} }";
			try {
				addJsonData(out, json);
			} catch (Exception e) {
				throw new PssInternalException(e);
			}
		}

	}

	/**
	 * Aggregate multiple occurrences of the same method. Aggregation sums the
	 * time and invocations of all the occurrences
	 * 
	 * @param m
	 *            method to aggregate
	 * @param allMethods
	 *            methods aggregated so far, by name
	 */
	private void aggregateMethod(Method m, Map<String, Method> allMethods) {
		// Merges into the first Method seen under the name, so that object is changed in place.
		// Min only shrinks and max only grows; for methods built with min 0 the merged min stays
		// 0.
		Method existingMethod = allMethods.get(m.getName());

		if (existingMethod == null) {
			allMethods.put(m.getName(), m);
			return;
		}

		double newTotalTime = existingMethod.getTotalTime() + m.getTotalTime();
		int newInvocations = existingMethod.getInvocations() + m.getInvocations();
		existingMethod.setTotalTime(newTotalTime);
		existingMethod.setInvocations(newInvocations);
		if (m.getMaxTime() > existingMethod.getMaxTime()) {
			existingMethod.setMaxTime(m.getMaxTime());
		}
		if (m.getMinTime() < existingMethod.getMinTime()) {
			existingMethod.setMinTime(m.getMinTime());
		}
	}

	/**
	 * Add the sql contributor of the current method.
	 * 
	 * @param invocation
	 *            the element that represents this sql
	 * @param allMethods
	 *            methods aggregated so far, by name
	 */
	private void addSqlContributors(Element invocation,
			Map<String, Method> allMethods) {

		// Throws NullPointerException when the DB invocation has no sql-statements child.
		Element sqlsParent = invocation.getChild("sql-statements");
		Collection sqls = sqlsParent.getChildren("sql_statement");

		for (Object object : sqls) {
			Element e = (Element) object;
			Method m = createMethodFromSqlElement(e);
			aggregateMethod(m, allMethods);
		}
	}

	/**
	 * Add the child methods of the current method
	 * 
	 * @param invocation
	 *            the element that represents this method
	 * @param allMethods
	 *            methods aggregated so far, by name
	 */
	private void addChildMethods(Element invocation,
			Map<String, Method> allMethods) {

		Collection children = invocation.getChildren("invocation");

		for (Object object : children) {
			Element e = (Element) object;
			Method m = createMethodFromElement(e);

			// DB invocations are not counted themselves; their SQL statements are counted instead,
			// and their child invocations are not visited.
			if (!m.getType().equals("DB")) {

				aggregateMethod(m, allMethods);
				addChildMethods(e, allMethods);

			} else {

				addSqlContributors(e, allMethods);
			}
		}
	}

	/**
	 * Copies at most topN items from the front of src, so src must already be sorted descending.
	 */
	private void getTopN(List<Method> src, List<Method> trg) {
		for (int i = 0; (i < this.topN && i < src.size()); i++) {
			trg.add(src.get(i));
		}
	}

	/**
	 * Parse the tree structure of the transaction and extract the entry points
	 * and all the methods. Aggregate methods with multiple occurrences, sort
	 * and select the top N.
	 * 
	 * @param topEntryPoints
	 *            Top N entry points
	 * @param hotSpots
	 *            Top N methods by total time
	 */
	private void parse(List<Method> topEntryPoints, List<Method> hotSpots) {

		List<Method> allEntryPoints = new ArrayList<Method>();
		// Entry points are the direct invocation children of the root and are not aggregated by
		// name, unlike the methods under them.
		List entryPointElements = this.globalData.getChildren("invocation");
		Map<String, Method> allMethods = new HashMap<String, Method>();

		for (Object object : entryPointElements) {

			Element e = (Element) object;
			Method m = createEntryPointFromElement(e);

			allEntryPoints.add(m);

			addChildMethods(e, allMethods);
		}

		if (allEntryPoints.size() != 0) {

			Collections.sort(allEntryPoints, new MethodTimeComparator());
			getTopN(allEntryPoints, topEntryPoints);
		}

		List<Method> methodsCollection = new ArrayList<Method>(
				allMethods.values());
		if (methodsCollection.size() != 0) {
			Collections.sort(methodsCollection, new MethodTimeComparator());
			getTopN(methodsCollection, hotSpots);
		}
	}

	private Method createMethodFromElement(Element e) {

		String name = e.getAttributeValue("name");
		String type = e.getAttributeValue("type");
		Double totalTime = Double.valueOf(e.getAttributeValue("work_time"));
		Double maxTime = Double.valueOf(e.getAttributeValue("max_work_time"));
		// A missing attribute makes Double.valueOf or Integer.valueOf throw, and that aborts the
		// whole parse.
		int invocations = Integer.valueOf(e.getAttributeValue("response_count"));

		return new Method(name, type, totalTime, 0, maxTime,
				invocations);
	}

	private Method createEntryPointFromElement(Element e) {

		String name = e.getAttributeValue("name");
		String type = e.getAttributeValue("type");
		Double totalTime = Double.valueOf(e.getAttributeValue("response_total"));
		Double minTime = Double.valueOf(e.getAttributeValue("response_min"));
		Double maxTime = Double.valueOf(e.getAttributeValue("response_max"));
		int invocations = Integer.valueOf(e.getAttributeValue("response_count"));

		return new Method(name, type, totalTime, minTime, maxTime,
				invocations);
	}

	private String getConnectionSring(String connectionString) {
		return "";
	}

	private Method createMethodFromSqlElement(Element e) {

		// The appended connection part is always empty, so SQL statements with the same text merge
		// whatever connection they use.
		String name = e.getChildText("text")
				+ getConnectionSring(e.getChildText("connection_string"));
		String type = "SQL";
		Double totalTime = Double.valueOf(e.getChildText("response_time"));
		Double maxTime = Double.valueOf(e.getChildText("response_max"));
		int invocations = Integer.valueOf(e.getChildText("response_count"));

		return new Method(name, type, totalTime, 0, maxTime,
				invocations);
	}

	private static void addJsonData(ByteArrayOutputStream out, String json)
			throws Exception {
		byte[] jsonData = json.getBytes("UTF-8");

		// Each record is an 8-byte big-endian header, the fixed int 25461 and then the UTF-8 byte
		// length of the JSON, followed by the JSON bytes.
		final ByteBuffer buffer = ByteBuffer.allocate(8);
		buffer.order(ByteOrder.BIG_ENDIAN);
		buffer.putInt(25461);
		buffer.putInt(jsonData.length);
		byte[] prefix = buffer.array();
		out.write(prefix, 0, prefix.length);
		out.write(jsonData, 0, jsonData.length);
	}

	public static void main(String[] args) throws Exception {
		sendMetrics(args);
	}

	@SuppressWarnings("unused")
	private static void sendInst(String[] args) throws Exception {
		String key = args[0];
		String host = args[1];
		int port = 28344;

		String file = null;
		if (args.length > 2) {
			file = args[2];
		} else {
			file = System.getProperty("user.dir") + "/data.xml";
		}

		// Sleeps until the next 15-second boundary; e.g. at now%15000 = 4000 it waits 11000 ms.
		// After that it sends once a second.
		long SLICE = 15 * 1000;

		Document d = XmlUtility.getDocumentFromFile(file);
		// Align the data every 15 second
		long now = System.currentTimeMillis();
		long wait = SLICE - now % SLICE;

		System.out.println("starting to send in " + wait / 1000 + " seconds");

		Thread.sleep(wait);
		GlobalData gd = new GlobalData(XmlUtility.getDocumentAsString(d));
		int i = 0;
		// The loop runs until i overflows to negative after about 2^31 iterations; in practice it
		// runs until the process stops.
		while (i++ >= 0) {
			System.out.println(E2EUtils.getFormattedTime(System
					.currentTimeMillis()) + " - sent data (" + i + ")");
			// Send the data to host:port
			gd.sendJson(host, port, key);

			Thread.sleep(1000);
		}
	}

	private static void sendMetrics(String[] args) throws Exception {
		String key = args[0];
		String host = args[1];
		int port = 28344;

		String file = null;
		if (args.length > 2) {
			file = args[2];
		} else {
			file = System.getProperty("user.dir") + "/metrics.json";
		}

		long SLICE = 15 * 1000;
		String data = E2EUtils.readFileToString(file);
		// The argument is used as a regex replacement, so "$" or "\" in the key would be
		// interpreted.
		data = data.replaceAll("PUT_YOUR_COPPEREGG_INSTRUMENT_KEY_HERE", key);
		// Align the data every 15 second
		long now = System.currentTimeMillis();
		long wait = SLICE - now % SLICE;
		System.out.println("starting to send in " + wait / 1000 + " seconds");
		Thread.sleep(wait);

		int i = 0;
		while (i++ >= 0) {
			System.out.println(E2EUtils.getFormattedTime(System
					.currentTimeMillis()) + " - sent data (" + i + ")");
			// Send the data to host:port

			sendJson(data, host, port);
			Thread.sleep(1000);
		}
	}
	
	private static void sendJson(String json, String host, int port) throws Exception{
		ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
		addJsonData(out, json);
		byte[] data = out.toByteArray();

		InetAddress address = InetAddress.getByName(host);
		DatagramSocket clientSocket = new DatagramSocket();

		DatagramPacket sendPacket = new DatagramPacket(data, data.length,
				address, port);
		clientSocket.send(sendPacket);
		clientSocket.close();
	}
}
