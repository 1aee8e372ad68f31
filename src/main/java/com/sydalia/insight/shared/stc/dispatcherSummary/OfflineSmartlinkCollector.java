package com.sydalia.insight.shared.stc.dispatcherSummary;

import com.sydalia.insight.shared.stc.AbstractSmartlinkCollector;
import com.sydalia.insight.shared.stc.CollectorUtils;
import com.sydalia.insight.shared.stc.SmartlinkCollectors;
import com.sydalia.insight.shared.stc.SmartlinkLoggerInterface;
import com.sydalia.insight.shared.stc.StcConstants;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.retriever.RetrieverException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This class collects activity data from DSA files (or a DSA data buffer) and passes
 * the parsed records to its superclass for summarizing.
 */
public class OfflineSmartlinkCollector extends BaseAbstractSmartlinkCollector {
  
  // Ratio that determines the grade of each activity, by combining the executions value and the time value
  private static int executionsVsAvgTimeWeight = 2;
  
  // Default top n value to use when no instance is present in the topNValuesMap map
  private static int defaultTopn = 100;
  
  // j2ee top N threshold is a percentage of the j2ee collector configuration
  // parameter filteringMaxInvocationTrees.
  // Default is set at 50 percent.
  private static int j2eeTopnPercentage = 50;

  private static SmartlinkLoggerInterface logger = SmartlinkCollectors.getLogger();
  
  // A set of all the instances this class encounters 
  private static final Set instancesHashSet = Collections.synchronizedSet(new HashSet());
  
  // Contains the top n values between the different instances
  // key is an instance id, and value is the topN value for that instance
  private static final Map topNValuesMap = Collections.synchronizedMap(new HashMap());
  
  static {

    // Weight between the number of executions and the average time for each activity
    RegistryValue registryValue = new RegistryValue() {
      public String getName() {
        return "executions-vs-time-for-topn-grade";
        }
      public void setValue(String aValue) {
        // A non-numeric value throws a NumberFormatException here; it is not caught in this
        // method.
        executionsVsAvgTimeWeight = Integer.parseInt(aValue);
      }
    };
    Updater.add(registryValue);


    // Percentage of the j2ee collector parameter filteringMaxInvocationTrees used as the J2EE top N value.
    registryValue = new RegistryValue() {
      public String getName() {
        return "j2ee-topn-threshold-percentage";
        }
      // A lower priority value is read earlier, so the percentage is set before
      // j2ee-topn-threshold uses it.
      int getPriority() {
    	// Need to read this value before reading j2ee-topn-threshold
        // which will use the value derived from this property.
        return 1;
        }
      public void setValue(String aValue) {
        j2eeTopnPercentage = Integer.parseInt(aValue);
      }
    };
    Updater.add(registryValue);


    // Top n value to use when the instance is of type j2ee
    //
    // A value of 0 derives the top n value of each known instance from its collector configuration.
    registryValue = new RegistryValue() {
      public String getName() {
        return "j2ee-topn-threshold";
        }
      public void setValue(String aValue) {
        try {
          int threshold = Integer.parseInt(aValue);
          setJ2eeTopnThreshold(threshold);
        } catch (PssInternalException pssEx) {
          logger.logFine("Failed to read j2ee-topn-threshold from registry. Will use default of " + defaultTopn + ".");
        }
      }
    };
    Updater.add(registryValue);


    // Top n value to use when the instance is of type .net
    //
    // The value is applied to all instances encountered so far.
    registryValue = new RegistryValue() {
      public String getName() {
        return "dotnet-topn-threshold";
        }
      public void setValue(String aValue) {
      try {
          int threshold = Integer.parseInt(aValue);
          setDotnetTopnThreshold(threshold);
        } catch (PssInternalException pssEx) {
          logger.logFine("Failed to read dotnet-topn-threshold from registry. Will use default of " + defaultTopn + ".");
        }
      }
    };
    Updater.add(registryValue);

    // Update the values from the registry
    Updater.update();
  }
  
  public OfflineSmartlinkCollector(String aTechnology, String aPath, SmartlinkLoggerInterface aLogger) throws PssInternalException {
    super(aTechnology, 0, aPath, aLogger);
  }

  /**
   * Reads all DSA files in aPath that belong to the given base file name and summarizes them.
   * 
   * The DOK and dispatched marker files of each processed DSA file are deleted.
   * If the file name has a bad format, all files starting with it are deleted.
   * 
   * @param aPath				the path of the input and output folder for this operation
   * @param aFileName			the base name of the file to be worked on (no path, no extension)
   * @return					true iff handling succeeded.
   */
  public boolean finish(String aPath, String aFileName) {
    long startSummaryTime = System.currentTimeMillis();
    
    // See if the file name matches the pattern. If it does not, then ignore this file.
    Matcher matcher = StcConstants.STC_FILENAME_PATTERN.matcher(aFileName);
    if (!matcher.find()) {
    	logger.logSevere("3010538", "DSA file name has bad format", new String[] {aFileName});
      // The filter keeps every name that starts with the base name, whatever the extension, so
      // DSA, DOK and dispatched files of the bad name are all removed.
      File[] files = new File(aPath).listFiles(new FilenameFilter() {
        public boolean accept(File dir, String name) {
          return name.startsWith(aFileName);
        }
      });
      for (int i=0 ; i < files.length; i++)
        files[i].delete();
      return false;
    }

    // reset memory data
    String instanceId = matcher.group(2);
    // Every instance that finishes a file is recorded, so it is included in later threshold
    // updates.
    instancesHashSet.add(instanceId);
    String timeslice = matcher.group(3);
    logger.logFine("STARTING reading data [instance=" + instanceId + ", timeslice=" + timeslice + "]");
    initSlice(matcher.group(1), Integer.parseInt(instanceId), 
       Long.parseLong(timeslice), Integer.parseInt(matcher.group(4)));
    writeDsaFlag = false;

    // get all files in the input folder with this base file name
    File[] files = new File(aPath).listFiles(new FilenameFilter() {
      public boolean accept(File dir, String name) {
        return name.startsWith(aFileName) && name.endsWith("dsa");
      }
    });
    boolean dataWasLoaded = true;
    for (int i = 0; i < files.length; i++) {
      long startFileProcessTime = 0;
       if (ThreadLogger.isEnabled())
           startFileProcessTime = System.currentTimeMillis();
      File dsa = files[i];
      long dsaLength = dsa.length();
      String name = dsa.getName();
      // This assumes the name ends with ".dsa"; a name ending in just "dsa" with no dot also
      // passes the filter and would lose one character too many.
      String fileNamePrefix = name.substring(0, name.length() - 4); // cut off ".dsa"
      File dok = new File(aPath, fileNamePrefix + ".dok");
      File dispatched = new File(aPath, fileNamePrefix + ".dispatched");
      // A DSA file is only read when its DOK or dispatched marker exists; without either it is
      // skipped and its markers are left alone.
      if (!dok.exists() && !dispatched.exists()) {
        logger.logWarning("3010539", "DOK doesn't exist for file", new String[] {dsa.getName()});
      } else {
        try {
          if (dsaLength > 0) read(new FileReader(dsa), name);
        } catch (Exception e) {
          String dsaName = (dsa == null) ? null : dsa.getName();
          logger.logSevere("3010540", "Error occurred while parsing DSA data", new String[] {dsaName}, e);
          dataWasLoaded = false;
        } finally {
          // The markers are removed whether or not parsing succeeded, so a DSA file that throws is
          // not picked up again as ready; an empty DSA file still has its markers removed.
          dok.delete();
          dispatched.delete();
        }
      }
      // logging per file elapsed time
      if (ThreadLogger.isEnabled())
        ThreadLogger.log(" >", "FINISHED processing file: " + aFileName + " [size = " + dsaLength + " bytes , elapsed time = " + (System.currentTimeMillis() - startFileProcessTime) + " ms].");
     }
    logger.logFine("FINISHED reading data [instance=" + instanceId + ", timeslice=" + timeslice + ", elapsed time=" + (System.currentTimeMillis() - startSummaryTime) + " ms]");
    // Both parts are always evaluated, so the summary is produced even when a file failed to
    // parse; the result is false if either the summary or any file read failed.
    return finish() && dataWasLoaded;
  }   


  public boolean finish(byte[] aDataArray,
                           String aJrVersion,
                           String aTechnology,
                           int anInstanceId,
                           long aTimeslice,
                           int aCss) {
    long startSummaryTime = System.currentTimeMillis();
    logger.logFine("STARTING reading data [instance=" + anInstanceId + ", timeslice=" + aTimeslice + "]");
    
    // reset memory data (timeslice in seconds)
    long timeslice = aTimeslice / 1000L;
    initSlice(aTechnology, anInstanceId, timeslice, aCss);
    setJrVersion(aJrVersion);
    
    // The name follows the technology_instance_timeslice_css shape, so the DSA file written for a
    // buffer uses the same naming as files read from disk.
    String name = aTechnology + "_" + anInstanceId + "_" + timeslice + "_" + aCss;
    initDsaFile(name + ".dsa");
    try {
      // Parse errors are only logged here; unlike the path-based finish, they do not make the
      // result false.
      read(new InputStreamReader(new ByteArrayInputStream(aDataArray)), name);
    } catch (Exception e) {
      logger.logSevere("3010540", "Error occurred while parsing DSA data", new String[] {name}, e);
    }
    if (logger.isDebugLevelFiner())
      logger.logFiner("FINISHED reading data [instance=" + anInstanceId + ", timeslice=" + aTimeslice + ", elapsed time=" + (System.currentTimeMillis() - startSummaryTime) / 1000f + " seconds]");
    return finish();
  }

  protected int getTopN(int anInstanceId) {
    Object topN = topNValuesMap.get(Integer.toString(anInstanceId));
    // Values are stored as strings. J2EE values come from Float.toString (for example "100.0"),
    // while .NET values come from Integer.toString; both are parsed as floats and truncated
    // to int. An unknown instance falls back to defaultTopn.
    return (topN instanceof String) ? (int) Float.parseFloat((String)topN) : defaultTopn;
  }
  
  /**
   * This method is called by the smartlink collector manager when the smartlink collector has to send a shutdown signal.
   * It is not needed for the file based collector.
   */
  public void stop() {
  }

  /**
   * Parses a single DSA line and adds it as an activity record.
   * 
   * @param lastColorsArray
   *          a pair of colors and a sequence id, saved from the previous record.
   */
  public String[] addRecord(String line, String[] lastColorsArray, String fileName) 
      throws PssInternalException {
    // When enabled, each incoming line is copied to the DSA file before it is parsed, including
    // lines that later fail to parse.
    if (writeDsaFlag && channel != null) addToDsa(line); 
    Matcher matcher = StcConstants.JE_DN_DSA_RECORD_PATTERN.matcher(line);
    if (matcher.find()) {
      double startTime = Double.parseDouble(matcher.group(1));
      double endTime = Double.parseDouble(matcher.group(2));
      String incomingColor = matcher.group(3);
      String currentColor = matcher.group(4);

      if (endTime < startTime) {
        logger.logWarning("3010498", "DSA data problem",
          new String[] {fileName, line, "end time (" + endTime + ") < start time (" + startTime + ")"});
      }
      if (endTime > getCss()) {
        logger.logWarning("3010498", "DSA data problem",
          new String[] {fileName, line, "end time (" + endTime + ") > slice size (" + getCss() + ")"});
      }

      // create an Activity record
      boolean isRoot = CollectorUtils.isRoot(incomingColor);
      // A record whose end time equals the slice size is treated as still running at the end of
      // the slice.
      boolean isActive = (endTime == getCss());
      // For a root record, the sequence is taken from the current color; otherwise it comes from
      // the incoming color. That is why a root incoming color keeps its text unchanged below.
      String sequence = CollectorUtils.getSequenceFromColor(isRoot ? currentColor : incomingColor);
      if (sequence == null || sequence.equals("")) {
        logger.logSevere("3010549", "Wrong DSA file format name",
           new String[] {incomingColor + currentColor});
        // The record is dropped and the previous colors are returned unchanged, so following
        // invoked records attach to the last valid record.
        return lastColorsArray;
      }

      if (!isRoot) {
        incomingColor = CollectorUtils.removeSequenceFromColor(incomingColor);
      }
      currentColor = CollectorUtils.removeSequenceFromColor(currentColor);

      AbstractSmartlinkCollector.ActivityRecord activityRecord = new AbstractSmartlinkCollector.ActivityRecord(incomingColor, currentColor, executionsVsAvgTimeWeight);
      activityRecord.setTechnology(getTechnology());
      activityRecord.setActive(isActive);

      if (matcher.group(7) != null) activityRecord.setUrlText(matcher.group(7));
      String url = matcher.group(5);
      activityRecord.setUrlHash(url == null || url.equals("") ? -1 : CollectorUtils.convertToLong(url));
      // Negative durations, where end is before start, are clamped to 0 after the warning above,
      // so bad records still count as one execution.
      float duration = (float) Math.max(endTime - startTime, 0);
      activityRecord.addSequence(sequence, duration);
      activityRecord.addExecutions(1);
      activityRecord.setLongestDuration(duration);
      activityRecord.setShortestDuration(duration);
      // These three slots are passed into the next call, where an invoked record uses them as its
      // parent colors and sequence.
      lastColorsArray[0] = incomingColor;
      lastColorsArray[1] = currentColor;
      lastColorsArray[2] = sequence;
      addActivity(activityRecord, isActive, startTime, endTime, sequence);
    } else {
      matcher = StcConstants.INVOKED_DSA_RECORD_PATTERN.matcher(line);
      if (matcher.find()) {
        // Invoked records have no colors of their own for the parent. Before any activity record
        // is read, the slots are null and the sequence check below drops the line.
        String lastFullColor = lastColorsArray[0] + lastColorsArray[1];
        String lastSequence = lastColorsArray[2];
        double startTime = Double.parseDouble(matcher.group(1));
        double endTime = Double.parseDouble(matcher.group(2));
        String currentColor = matcher.group(3);
        if (lastSequence == null || lastSequence.equals("")) {
          logger.logSevere("3010549", "Record with no sequence id will be deleted.",
            new String[] {lastFullColor + currentColor});
          return lastColorsArray;
        }
        if (endTime < startTime) {
          logger.logWarning("3010498", "DSA data problem.",
            new String[] {fileName, line, "end time (" + endTime + ") < start time (" + startTime + ")"});
        }
        if (endTime > getCss()) {
          logger.logWarning("3010498", "DSA data problem.",
            new String[] {fileName, line, "end time (" + endTime + ") > slice size (" + getCss() + ")"});
        }

        // create an Invoked Activity record
        currentColor = CollectorUtils.removeSequenceFromColor(currentColor);
        AbstractSmartlinkCollector.InvokedActivityRecord activityRecord = new AbstractSmartlinkCollector.InvokedActivityRecord(lastFullColor, currentColor, executionsVsAvgTimeWeight);
        boolean isActive = (endTime == getCss());
        activityRecord.setActive(isActive);
        activityRecord.setTechnology(matcher.group(4));
        if (matcher.group(6) != null) activityRecord.setUrlText(matcher.group(6));

        float duration = (float) Math.max(endTime - startTime, 0);
        activityRecord.addSequence(lastSequence, duration);
        activityRecord.addExecutions(1);
        activityRecord.setLongestDuration(duration);
        activityRecord.setShortestDuration(duration);

        addActivity(activityRecord, isActive, startTime, endTime, lastSequence);
      } else {
      	logger.logSevere("3010491", "Unable to parse the line", new String[] {line});
      }  
    }
    return lastColorsArray;
  }
  
  private void read(Reader aReader, String fileName)
      throws IOException, PssInternalException {
    logger.logFiner("Reading: " + fileName);
    BufferedReader in = null;
    // Index 0 is the incoming color, index 1 is the current color and index 2 is the sequence. The
    // array is shared across all lines of one reader.
    String[] lastColorsArray = new String[3];
    
    try {
      in = new BufferedReader(aReader);
      String line;
      // read DSA data and add each record
      while ((line = in.readLine()) != null) {
        // Blank lines are skipped; they do not reset the colors carried from the previous record.
        if (line.equals("")) continue;
        logger.logFiner("Processing line: " + line);
        lastColorsArray = addRecord(line, lastColorsArray, fileName);
      }
    } finally {
      if (in != null) in.close();
    }
  }
  

  private void addToDsa(String aLine) {
    if (ThreadLogger.isEnabled())
      ThreadLogger.log(" >", "ADD line to dsa: " + dsa.getName());
    try {
      CollectorUtils.writeInChunks(aLine.getBytes(), channel, buffer, buffer.capacity());
    } catch (IOException e) {
      logger.logWarning("3010547", "Couldn't write to DSA file", new String[] {dsa.getName()}, e);
    }
  }
     
  private static void setJ2eeTopnThreshold(int aThreshold) throws PssInternalException {
    if (aThreshold == 0) {
      // The percentage is converted to a fraction here, for example 50 becomes 0.5. A nonzero
      // threshold leaves topNValuesMap unchanged.
      float percentage = j2eeTopnPercentage;
      percentage /= 100;
      queryJ2eeTopnThresholds(percentage);
    }
  }
  
  private static void setDotnetTopnThreshold(int aThreshold) throws PssInternalException {
    String topnThreshold = Integer.toString(aThreshold);
    if (null == instancesHashSet) return;
    // Iteration is synchronized on the set itself, as a synchronizedSet requires. Only instances
    // seen so far get the value; later instances fall back to defaultTopn.
    synchronized (instancesHashSet) {
      Iterator iterator = (instancesHashSet.iterator());
      while (iterator.hasNext()) topNValuesMap.put(iterator.next(), topnThreshold);
    }
  }
  
  private static void queryJ2eeTopnThresholds(float aPercentage)
      throws PssInternalException {
    StringBuffer buffer = new StringBuffer();
    // This builds a comma-separated list of instance ids, for example "3,7". When no instance has
    // been seen yet, the literal text "null" is sent instead.
    synchronized (instancesHashSet) {
      Iterator iterator = (instancesHashSet.iterator());
      while (iterator.hasNext()) {
        buffer.append(iterator.next());
        if (iterator.hasNext()) buffer.append(',');
      }
    }
    Hashtable parameters = new Hashtable();
    parameters.put("~instanceIds~", buffer.length() > 0 ? buffer.toString() : "null");
    QueriesBuilder queryBuilder = new QueriesBuilder("IS", true);
    queryBuilder.addPreDefinedRequest("getInstanceAndServerName",
          "getInstanceAndServerName", null, null,
          "ps_is_predefined_queries.xml", null, parameters, null);
    Document response = queryBuilder.sendRequestToFocal();
    String error = getQueryError(response);
    if (error != null) {
      // A query error is passed up through setValue, where it is logged at fine level, and the
      // thresholds keep their previous values.
      throw new RetrieverException("Error occurred in query: " + error);
    }
    Iterator iterator = response.getRootElement().getChild("rowset").getChildren("row").iterator();
    while (iterator.hasNext()) {
      Element next = (Element) iterator.next();
      String instanceId = next.getChildText("INCE_ID");
      String instanceName = next.getChildText("INCE_NAME");
      String server = next.getChildText("INSM_NAME");

      FilesHandler filesHandler = new FilesHandler(server);
      // Each row causes a separate fetch of that instance's collector.xml from the server that row
      // names.
      String content = filesHandler.getFileContent("/products/j2ee/config/" + instanceName + "/collector.xml");
      
      Element element = XmlBuilder.loadString(content).getRoot().getChild("filteringMaxInvocationTrees");
      if (element != null) {
        // With filteringMaxInvocationTrees = 300 and the default 50 percent, this stores "150.0"
        // for the instance.
        String j2eeTopnThreshold = Float.toString(Integer.parseInt(element.getText()) * aPercentage);
        topNValuesMap.put(instanceId, j2eeTopnThreshold);
      }
    }
  }

  private static String getQueryError(Document aResponse) {
    StringBuffer error = new StringBuffer();
    // Errors can appear either under rowsets/error or under rowset/error. Any parts found are
    // joined with ", ".
    Element rowsetsElement = aResponse.getRootElement().getChild("rowsets");
    if (rowsetsElement != null) {
      Element errorElement = rowsetsElement.getChild("error");
      if (errorElement != null) {
        Element description = errorElement.getChild("description");
        if (description != null) {
          error.append(description.getText()).append(", ");
        }
      }
    }
    rowsetsElement = aResponse.getRootElement();
    if (rowsetsElement != null) {
      Element rowset = rowsetsElement.getChild("rowset");
      if (rowset != null) {
        Element errorElement = rowset.getChild("error");
        if (errorElement != null) {
          Element code = errorElement.getChild("code");
          if (code != null) {
            error.append(code.getText()).append(", ");
          }
          Element description = errorElement.getChild("description");
          if (description != null) {
            error.append(description.getText());
          }
        }
      }
    }

    return error.length() > 0 ? error.toString() : null;
  }
}
