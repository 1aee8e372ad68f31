package com.sydalia.autodiscovery.detectors;

import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.detectors.parsers.LocalDetectorResponseParser;
import com.sydalia.autodiscovery.session.ADTransportSession;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.autodiscovery.shared.util.Env;
import com.sydalia.autodiscovery.shared.util.ReflectionUtils;
import com.sydalia.autodiscovery.shared.util.XMLReadSerializable;
import com.sydalia.autodiscovery.shared.util.XMLUtils;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * This class is the factory for detectors per technology type. It holds the configuration file which holds all the information about the
 * detectors. This configuration file is XML based.
 * 
 * Create a detector object from a configuration file, if there is one. Each detector object is associated with a message code and it uses
 * delegation model of java detector and local detector and keeps this detector information as xml format in the above mentioned xml
 * configuration file.
 */
public class DetectorsFactory implements XMLReadSerializable
{
    /**
     * Singleton built by the static block; left null when the configuration cannot be loaded, so
     * callers must go through getDetectorsFactory.
     */
    private static volatile DetectorsFactory m_detectorsFactory;
    private static final String DETECTORS_CONFIGURATION_FILE = "detectorsConfiguration";
    private static final String DETECTORS_CONFIGURATION_FILE_TEST = "testDetectorsConfiguration";
    private Map<String, DetectorEntry> m_javaDetectorsMap = new HashMap<String, DetectorEntry>();
    private Map<String, DetectorEntry> m_localDetectorsMap = new HashMap<String, DetectorEntry>();
    private static final String JAVA_DETECTORS = "javaDetectors";
    private static final String DETECTOR = "detector";
    private static final String LOCAL_DETECTORS = "localDetectors";

    /**
     * Loads the configuration once when the class is loaded. Test mode reads the test
     * configuration file instead of the production one.
     */
    static
    {
        try
        {
            m_detectorsFactory = new DetectorsFactory();
            String detectorConfig;
            if (Env.isTestMode())
            {
                detectorConfig = DETECTORS_CONFIGURATION_FILE_TEST;
            }
            else
            {
                detectorConfig = DETECTORS_CONFIGURATION_FILE;
            }
            Element detectorsRootElement = XMLUtils.getConfigXMLRootElement(detectorConfig);
            ADLogger.focalLogger.log(Level.FINER, ADLogger.NO_RESOURCE, "loaded detectors configuration file " + detectorConfig + ": "
                    + detectorsRootElement, null);
            m_detectorsFactory.init(detectorsRootElement);
        }
        catch (Exception e)
        {
            // A failed load leaves the factory null rather than half initialized, so
            // getDetectorsFactory throws instead of handing out empty maps.
            m_detectorsFactory = null;
            ADLogger.focalLogger.log(Level.SEVERE, "1005005", new Object[] { DETECTORS_CONFIGURATION_FILE,
                "Error loading the file from I3, or the FileSystem" }, e);
        }
    }

    /**
     * Get an instance of the detectors factory.
     * 
     * @return An instance of the detectors factory.
     */
    public static DetectorsFactory getDetectorsFactory() throws PssInternalException
    {
        // A null factory means the configuration file could not be loaded.
        if (m_detectorsFactory == null)
        {
            // Thrown whenever the static load or the last reInitialize failed.
            throw new ADException("1005110", null, ADException.GENERAL_PROBLEM, null);
        }
        return m_detectorsFactory;

    }

    /**
     * Initialize a DetectorsFactory from an XML element holding a javaDetectors and a localDetectors child, each with detector entries.
     * 
     * @param element
     * @exception ADException
     *                Thrown on error.
     */
    public void init(Element element) throws ADException
    {
        // get java detectors
        Element detectors = element.getChild(JAVA_DETECTORS);
        ADLogger.focalLogger.log(Level.FINEST, ADLogger.NO_RESOURCE, "loaded " + JAVA_DETECTORS + " sub element:" + detectors, null);
        // A missing javaDetectors child gives a null element here, and what happens next depends
        // on how XmlUtility treats null.
        List<Element> detectorsList = XmlUtility.getChildren(detectors, DETECTOR);
        ADLogger.focalLogger.log(Level.FINEST, ADLogger.NO_RESOURCE, "loaded " + DETECTOR + " sub elements:" + detectorsList, null);
        for (int i = 0; i < detectorsList.size(); i++)
        {
            DetectorEntry detectorEntry = new JavaDetectorEntry(detectorsList.get(i));
            loadDetectorEntryToMap(m_javaDetectorsMap, detectorEntry);

        }// for i - every java detector

        ADLogger.focalLogger.log(Level.FINEST, ADLogger.NO_RESOURCE, "after adding java detectors. Detectors Map:" + m_javaDetectorsMap,
                null);

        // get local detectors
        Element localDetectors = element.getChild(LOCAL_DETECTORS);
        // Local detectors go in a separate map, so a java detector and a local detector may share
        // a message code and OS type.
        detectorsList = XmlUtility.getChildren(localDetectors, DETECTOR);

        for (int i = 0; i < detectorsList.size(); i++)
        {
            DetectorEntry detectorEntry = new LocalDetectorEntry(detectorsList.get(i));
            loadDetectorEntryToMap(m_localDetectorsMap, detectorEntry);
        }

        ADLogger.focalLogger.log(Level.FINEST, ADLogger.NO_RESOURCE, "after adding local detectors. Detectors Map:" + m_localDetectorsMap,
                null);
    }

    private void loadDetectorEntryToMap(Map<String, DetectorEntry> detectorsEntries, DetectorEntry detectorEntry) throws ADException
    {
        String key = null;
        // Add the key to the map, by convention we are to translate "All" (OS
        // Type) to be Windows and Unix
        if (detectorEntry.getTargetOSType().equalsIgnoreCase("all"))
        {
            detectorEntry.setTargetOSType("windows");
            key = this.getKey(detectorEntry.getMessageCode(), "windows");
            detectorsEntries.put(key, detectorEntry);
            try
            {
                // The clone must happen after the windows entry is stored and before the OS type
                // is changed, or both keys would end up pointing to a unix entry.
                detectorEntry = (DetectorEntry) detectorEntry.clone();
            }
            catch (CloneNotSupportedException e)
            {
                throw new ADException("Unable to clone detector entry", ADException.CREATE_DETECTOR_PROBLEM);
            }
            detectorEntry.setTargetOSType("unix");
            key = this.getKey(detectorEntry.getMessageCode(), "unix");
            detectorsEntries.put(key, detectorEntry);
        }
        else
        {
            // A later entry with the same message code and OS type replaces the earlier one.
            key = this.getKey(detectorEntry.getMessageCode(), detectorEntry.getTargetOSType());
            detectorsEntries.put(key, detectorEntry);
        }
    }

    /**
     * 
     * @param msgCode
     * @param targetOSType
     * @return the detector
     * @throws ADException
     */
    public Detector getJavaDetector(String msgCode, String targetOSType) throws ADException
    {
        return this.getJavaDetector(msgCode, targetOSType, null);
    }

    /**
     * Creates java detector object.
     * 
     * @param msgCode
     *            Message code of the detector.
     * @param targetOSType
     *            The target host type.
     * @param transportSession
     *            The transport session. May be null in local mode.
     * @return The java detector.
     * @throws ADException
     *             on error.
     */
    public Detector getJavaDetector(String msgCode, String targetOSType, ADTransportSession transportSession) throws ADException
    {
        String key = getKey(msgCode, targetOSType);
        Detector detector = null;
        // Returns null, not an exception, when no entry matches the key.
        JavaDetectorEntry javaDetectorEntry = (JavaDetectorEntry) m_javaDetectorsMap.get(key);
        try
        {
            if (javaDetectorEntry != null)
            {
                // synchronize to prevent multi threading problem
                long startTime = System.currentTimeMillis();
                // Locking on the entry makes sure only one prototype detector is created per
                // entry, even with concurrent callers. Entries with different keys do not block
                // each other.
                synchronized (javaDetectorEntry)
                {
                    detector = javaDetectorEntry.getDetector();
                    if (detector == null)
                    {
                        // create detector object copy
                        detector = createJavaDetectorObject(javaDetectorEntry, transportSession);
                        javaDetectorEntry.setDetector(detector);
                    }
                }
                // detectors are prototypes.
                detector = (Detector) detector.clone();
                ADLogger.performanceLogger.log(Level.FINER, ADLogger.NO_RESOURCE, "Creating detector for msgcode:" + msgCode
                        + " on target host:" + targetOSType + "" + " total time is: " + (System.currentTimeMillis() - startTime)
                        + " milliseconds", null);
            }
    
        }
        catch (ADException e)
        {
            ADLogger.focalLogger.log(Level.WARNING, "1005112", new Object[] { javaDetectorEntry.getClassName() }, e);
            throw e;
        }

        return detector;
    }

    /**
     * Get instance of local detector entry.
     * 
     * @param msgCode
     *            Message code of the detector.
     * @param osType
     *            The host type.
     */
    public LocalDetectorEntry getLocalDetectorEntry(String msgCode, String osType)
    {
        String key = getKey(msgCode, osType);
        return (LocalDetectorEntry) m_localDetectorsMap.get(key);
    }

    /**
     * Checks if there are java detectors that matched the input.
     * 
     * @param msgCode
     *            Message code of the detector.
     * @param targetOSType
     *            The host type.
     */
    public boolean hasJavaDetector(String msgCode, String targetOSType)
    {
        String key = getKey(msgCode, targetOSType);
        return m_javaDetectorsMap.containsKey(key);
    }

    /**
     * Gets the parser for this local detector.
     * 
     * @return The parser for this local detector, or null if there is no matching local detector.
     */
    public LocalDetectorResponseParser getLocalDetectorParser(String msgCode, String targetOSType) throws ADException
    {
        String key = getKey(msgCode, targetOSType);
        LocalDetectorResponseParser parser = null;
        DetectorEntry detectorEntry = m_localDetectorsMap.get(key);
        if (detectorEntry != null)
        {
            String parserClassName = detectorEntry.getClassName();
            try
            {
                // Creates a new parser instance on each call, using the no argument constructor.
                parser = (LocalDetectorResponseParser) ReflectionUtils.createObject(parserClassName, null, null);
            }
            catch (Exception e)
            {
                throw new ADException(e.getMessage(), ADException.CREATE_PARSER_PROBLEM, e.getCause());
            }
        }
        return parser;
    }

    /**
     * Creates a unique key for the map.
     */
    private String getKey(String msgCode, String targetOSType)
    {
        // The OS type is lower cased so lookups ignore case, for example "Windows" and "windows"
        // both give "code_windows". A null OS type gives "code_".
        String osType = targetOSType != null ? EnhancedString.lower(targetOSType) : "";
        return msgCode + "_" + osType;
    }

    /**
     * Method that creates the java detector object.
     * 
     * @param entry
     *            The java detector entry
     */
    private Detector createJavaDetectorObject(JavaDetectorEntry entry, ADTransportSession transportSession) throws ADException
    {
        Class<?>[] constructorArgsType;
        Object[] propertiesArgs;
        // A null session selects the one argument constructor (entry only), so a detector class
        // must declare the constructor that matches the mode it is used in.
        if (transportSession == null)
        {
            constructorArgsType = new Class[] { JavaDetectorEntry.class };
            propertiesArgs = new Object[] { entry };
        }
        else
        {
            constructorArgsType = new Class[] { JavaDetectorEntry.class, ADTransportSession.class };
            propertiesArgs = new Object[] { entry, transportSession };
        }
        try
        {
            return (Detector) ReflectionUtils.createObject(entry.getClassName(), constructorArgsType, propertiesArgs);
        }
        catch (Exception e)
        {
            throw new ADException(e.getCause().getMessage(), ADException.CREATE_DETECTOR_PROBLEM, e.getCause());
        }
    }

    /**
     * Get instance of java detector entry
     * 
     * @param msgCode
     *            Message code of the detector.
     * @param targetOSType
     *            The host type.
     */
    public DetectorEntry getDetectorEntry(String msgCode, String targetOSType)
    {
        String key = getKey(msgCode, targetOSType);
        return m_javaDetectorsMap.get(key);
    }

    /**
     * Replaces the singleton with a freshly loaded factory. Prototypes cached in the old entries
     * are dropped, and on failure the factory becomes null until the next successful call.
     */
    public static void reInitialize()
    {
        try
        {
            DetectorsFactory factory = new DetectorsFactory();
            String detectorConfig;
            if (Env.isTestMode())
            {
                detectorConfig = DETECTORS_CONFIGURATION_FILE_TEST;
            }
            else
            {
                detectorConfig = DETECTORS_CONFIGURATION_FILE;
            }
            Element detectorsRootElement = XMLUtils.getConfigXMLRootElement(detectorConfig);
            factory.init(detectorsRootElement);
            m_detectorsFactory = factory;
        }
        catch (Exception e)
        {
            m_detectorsFactory = null;
            ADLogger.focalLogger.log(Level.SEVERE, "1005005", new Object[] { DETECTORS_CONFIGURATION_FILE,
                "Error loading the file from I3, or the FileSystem" }, e);
        }

    }

}
