package com.sydalia.insight.loading.fwr2;

import com.sydalia.insight.commonutils.FileListFilter;
import com.sydalia.insight.globalParams.Env;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 *  This class takes care of counting the number of data streams that are
 * alive/dead
 */
public class DataStreamManager {
    /**
     * Status values stored per stream key in loadStreams.
     */
    public final String DEAD_STREAM = "dead-stream";
    public final String ALIVE_STREAM = "alive-stream";
    public final String ALIVE_STREAM_WITH_FILES = "alive-stream-with-backlog";
    public final String ALIVE_STUCK_STREAM = "alive-stuck-stream";

    private static DataStreamManager m_SingletonInstance = null;

    // Load files path
    private String folderPath;

    // Time (msecs) after which a file is referred to as 'severely aged'
    // default is 2 days, time in msec
    private long filesAgingTime;

    // Holding Load-streams data,
    // Key : Fwr2Utils.getFileTechCode(fileName)
    // Status : see constants above
    private Map loadStreams;

/**
 * Test if the file given is in an alive-stuck stream.<br>
 * If a stuck data stream exist then the file should be test and not loaded.
 */
  public boolean toProcessFile(File f){
    return toProcessStream(getStreamKey(f.getName()));
  }

  /**
   * Test if the file given is in an alive-stuck stream.<br>
   * If a stuck data stream exist then the file should be test and not loaded.
   */
    public boolean toProcessStream(String techCode, String serverName) {
      return toProcessStream(getStreamKey(techCode, serverName));
    }

  /**
   * Test if the file given is in an alive-stuck stream.<br>
   * If a stuck data stream exist then the file should be test and not loaded.
   */
    public boolean toProcessStream(String streamKey){
        String ret;
      // Only a stuck stream is held back; an unknown key is processed.
      return (((ret=(String) loadStreams.get(streamKey))==null) || (!ret.equals(ALIVE_STUCK_STREAM)));
    }

    public String getStreamStatus(String streamKey)
    {
        String ret = (String) loadStreams.get(streamKey);
        // A key with no files counts as alive.
        if (ret==null)
          ret = ALIVE_STREAM;
        return ret;
    }

    public static DataStreamManager getInstance() {
        // Not synchronized, so concurrent first calls can build more than one instance.
        if (m_SingletonInstance == null) {
            m_SingletonInstance = new DataStreamManager();
        }

       return  m_SingletonInstance;
    }


    public static DataStreamManager reloadInstance() {
        m_SingletonInstance = new DataStreamManager();
       return  m_SingletonInstance;
    }

    /**
     * Constructor, loads the instance
     *
     */
    private DataStreamManager() {
        folderPath = Env.get("load-files-path", "products/insight/FocalPoint/data_files/load/");
        // Default 172800000 ms is 2 days; files last modified before now minus this are old.
        filesAgingTime = Env.get("severe-aged-files-time", 172800000);
        loadStreams = new HashMap();
        long oldThreshold = System.currentTimeMillis() - filesAgingTime;
        File f = new File(folderPath);

        File[] loadFiles = f.listFiles(new FileListFilter("","xml",0L,0L));
        if (loadFiles != null && loadFiles.length>0) {
            // Sorting groups the files of one stream together, so a single pass can flush one
            // status each time the key changes.
            orderLoadFiles(loadFiles);
            String key = null; //keep current key
            String prevKey = null;
            boolean oldFileFound = false;
            boolean youngFileFound = false;
            for (int i=0; i<loadFiles.length; i++) {
                key = getStreamKey(loadFiles[i].getName());
                if (prevKey != null) {
                    if (!key.equals(prevKey)) {
                        // The flags are reset after the previous stream's status is stored, so
                        // statuses never mix across streams.
                        loadStreams.put(prevKey,
                                getStreamStatus(oldFileFound, youngFileFound));
                        oldFileFound = false;
                        youngFileFound = false;                        
                    }
                }
                if (loadFiles[i].lastModified() > oldThreshold) {
                    youngFileFound = true;
                } else {
                    oldFileFound = true;
                }
                prevKey = key;
            }
            // The last stream is stored after the loop, since no key change follows it.
            if (prevKey != null) {
                loadStreams.put(prevKey,
                        getStreamStatus(oldFileFound, youngFileFound));
            }
        }
    }


    /**
     * Order the load files array by their stream key as primary order and
     * timestamp as secondary.
     */
    private void orderLoadFiles(File[] loadFiles) {
        Collections.sort(Arrays.asList(loadFiles),new Comparator() {
            public int compare(final Object first, final Object second) {
                File f1 = (File)first;
                String f1StreamKey = getStreamKey(f1.getName());
                long f1Timestamp = f1.lastModified();

                File f2 = (File)second;
                String f2StreamKey = getStreamKey(f2.getName());
                long f2Timestamp = f2.lastModified();

                if (f1StreamKey.equals(f2StreamKey))
                    return Long.compare(f1Timestamp, f2Timestamp);

                return f1StreamKey.compareTo(f2StreamKey);
            }
        });
    }

    public static String getStreamKey(String techCode, String serverName) {
      // Streams are told apart by tech code only, so all servers of one tech code share a status.
      return techCode; //server name is not part of the key
    }

    public static String getStreamKey(String fileName) {
        return Fwr2Utils.getFileTechCode(fileName);
    }

    /**
     *  Get the stream status depending on old and young files exist in the
     * stream or not.<br>
     *
     * * The return status of the data stream can be one of:
     * <ul>
     * <li> dead-stream: All files are old
     * <li> alive-stream: No files were found
     * <li> alive-stream-with-backlog: All files are new
     * <li> alive-stuck-stream: Both old and new files exist
     * </ul>
     *
     * @param   oldFileFound  whether old file found or not
     * @param   youngFileFound  whether new file found or not
     * @return   status of the stream
     */
    private String getStreamStatus(boolean oldFileFound, boolean youngFileFound){

        //dead-stream: All files are old
        if (oldFileFound && !youngFileFound) {
            // With files only, the "no files" branch cannot occur for a stored key.
            return DEAD_STREAM;
        }
        //alive-stream: No files were found
        if (!oldFileFound && !youngFileFound) {
            return ALIVE_STREAM;
        }
        //alive-stream-with-backlog: All files are new
        if (!oldFileFound && youngFileFound) {
            return ALIVE_STREAM_WITH_FILES;
        }
        //alive-stuck-stream: Both old and new files exist
        return ALIVE_STUCK_STREAM;        
    }

}
