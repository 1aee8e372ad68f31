/*
 * Represents one prepared data file and loads its records into a database table, with a
 * retry-count file kept beside it. The FileTypeConfiguration constructor parses the file name into
 * fileNameParams. load() then copies those parameters into the context, reads the header, runs the
 * pre-parse steps, feeds each parsed record through the on-record steps into a
 * ProductDirectLoader, and finally runs the post-parse steps. Outcomes go back to
 * PreparedFilesManager: I/O and header errors set the file aside with a ".corrupted" suffix,
 * invalid records with ".invalid_rec", and step or other failures go to retry handling. Crash and
 * failure counts are read lazily from the ".err" file and rewritten on every increment. The
 * name-only constructor leaves typeConfig unset and fileNameParams empty.
 */
package com.sydalia.db.loader;

import com.sydalia.db.loader.conf.FileTypeConfiguration;
import com.sydalia.db.loader.conf.parsers.Parser;
import com.sydalia.db.loader.conf.steps.LoadStep;
import com.sydalia.shared.loader.productDirectLoad.ProductDirectLoader;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class PreparedFile
{

  /**
   * Default for a counter missing from the retry file; updateLoadRetries leaves out zero counters,
   * so a missing key means zero.
   */
  private static final String      RETRY_INIT_VALUE = "0";

  private FileTypeConfiguration    typeConfig       = null;
  private PreparedFilesManager     fileMgr          = null;
  /**
   * Filled by the file-name parser and copied into the load context at the start of load().
   */
  private Map                      fileNameParams   = new HashMap();
  private String                   fileName         = null;
  private File                     file             = null;
  private File                     retriesFile      = null;

  private Logger                   log              = null;
  /**
   * Read once at construction, so FINE-level checks skip string building without querying the
   * logger each time.
   */
  private boolean                  logFine          = false;

  // -1 until the load retries are read from the retries file.
  private int                      crashRetryNum   = -1;
  private int                      failureRetryNum = -1;


  /**
   * The file type is stored before parsing so the file-name parser sees it; a non-zero parser
   * result rejects the file with an IOException.
   */
  public PreparedFile(FileTypeConfiguration typeConfig, File file, PreparedFilesManager fileMgr, Logger log) throws IOException
  {
    this.typeConfig = typeConfig;
    this.file       = file;
    this.fileMgr    = fileMgr;

    fileNameParams.put(LoaderConstants.FILE_TYPE, typeConfig.type());
    fileName = file.getName();
    if(typeConfig.getFileNameParser().parse(new BufferedReader(new StringReader(fileName)), fileNameParams, log) != 0)
    {
      throw new IOException("Incorrect format for file name:" + fileName);
    }

    this.log = log;
    this.logFine = log.isLoggerLevelEnabled(Level.FINE);
    // The retry file sits in the data file's directory and is named from the file name without
    // fileMgr's suffix, plus ".err".
    retriesFile = new File(file.getParent(), PreparedFilesManager.nameWithoutSuffix(fileName, fileMgr.fileSuffix()) + ".err");
  }

  /**
   * Builds the object from a name inside fileMgr's data folder; it fails at once if that file does
   * not exist.
   */
  public PreparedFile(String fileName, PreparedFilesManager fileMgr, Logger log) throws FileNotFoundException
  {
    this.fileMgr    = fileMgr;
    this.fileName   = fileName;
    this.log        = log;
    this.logFine = log.isLoggerLevelEnabled(Level.FINE);

    file = new File(fileMgr.dataFolder(), fileName);
    if (! file.exists())
    {
      throw new FileNotFoundException("File " + file.getPath() + fileName + " doen't exist.");
    }
    retriesFile = new File(file.getParent(), PreparedFilesManager.nameWithoutSuffix(fileName, fileMgr.fileSuffix()) + ".err");
  }

  /**
   * Loads both counters on first use; with increment=true the new count is written to the retry
   * file immediately, so it survives a process crash.
   */
  public int getCrashRetry(boolean increment) throws IOException
  {
    if (crashRetryNum == -1)
    {
      initLoadRetries();
    }
    if (increment)
    {
      crashRetryNum += 1;
      if (logFine)
      {
        log.fine("File " + fileName + " crash retries is " + crashRetryNum);
      }
      updateLoadRetries();
    }
    return crashRetryNum;
  }

  /**
   * Same lazy load and immediate persistence as getCrashRetry, but for the failure counter.
   */
  public int getFailureRetry(boolean increment) throws IOException
  {
    if (failureRetryNum == -1)
    {
      initLoadRetries();
    }
    if (increment)
    {
      failureRetryNum += 1;
      if(logFine)
      {
        log.fine("File " + fileName + " failure retries is " + failureRetryNum);
      }
      updateLoadRetries();
    }
    return failureRetryNum;
  }

  /**
   * Sets the crash count to zero and rewrites the retry file; a zero counter is not written to it.
   */
  public void resetCrashRetries() throws IOException
  {
    crashRetryNum = 0;
    updateLoadRetries();
  }

  private void initLoadRetries() throws IOException
  {
    // With no retry file yet, both counters start at zero.
    if (! retriesFile.exists())
    {
      crashRetryNum = 0;
      failureRetryNum = 0;
      return;
    }
    // Reads the key=value lines that updateLoadRetries writes; a non-numeric value makes
    // Integer.parseInt throw NumberFormatException.
    FileInputStream fis = new FileInputStream(retriesFile);
    Properties retriesData = new Properties();
    retriesData.load(fis);
    fis.close();
    crashRetryNum   = Integer.parseInt(retriesData.getProperty(LoaderConstants.CRASH_RETRY,   RETRY_INIT_VALUE));
    failureRetryNum = Integer.parseInt(retriesData.getProperty(LoaderConstants.FAILURE_RETRY, RETRY_INIT_VALUE));
  }

  private void updateLoadRetries() throws IOException
  {
    // FileWriter truncates the file, so it holds only current values, e.g. crash 2 and failure 0
    // give the single line "crash-retry=2"; with both at zero the file is left empty.
    FileWriter fw = new FileWriter(retriesFile);
    if (crashRetryNum > 0)
    {
      fw.write(LoaderConstants.CRASH_RETRY + LoaderConstants.PROPERTY_DELIMITER + crashRetryNum + LoaderConstants.END_OF_LINE);
    }
    if (failureRetryNum > 0)
    {
      fw.write(LoaderConstants.FAILURE_RETRY + LoaderConstants.PROPERTY_DELIMITER + failureRetryNum + LoaderConstants.END_OF_LINE);
    }
    fw.close();
  }

  public String name()
  {
    return fileName;
  }

  public File getFile()
  {
    return file;
  }

  public Parser getFileParser()
  {
    return typeConfig.getRecordParser();
  }

  public FileTypeConfiguration getTypeConfig()
  {
    return typeConfig;
  }

  /**
   * When both files have timestamp strings they are compared as text, which orders correctly only
   * for fixed-width formats (e.g. "0930" before "1015"); otherwise the files' modification times
   * decide.
   */
  public boolean older(PreparedFile other)
  {
    String timestampStr = (String) this.fileNameParams.get(LoaderConstants.FILE_TIMESTAMP_STR);
    String otherTimestampStr = (String) other.fileNameParams.get(LoaderConstants.FILE_TIMESTAMP_STR);
    if ((timestampStr != null) && (otherTimestampStr != null))
    {
      return timestampStr.compareTo(otherTimestampStr) < 0;
    }
    return file.lastModified() < other.file.lastModified();
  }

  /**
   * Uses the Date from the file-name parser if present, or else the file's last-modified time.
   */
  public Date  getFileTimestamp()
  {
    Date fileTime = (Date) fileNameParams.get(LoaderConstants.FILE_TIMESTAMP);
    if(fileTime == null)
    {
      fileTime = new Date(file.lastModified());
    }
    return fileTime;
  }

  public String  getFileTimestampString()
  {
    return (String) fileNameParams.get(LoaderConstants.FILE_TIMESTAMP_STR);
  }

  public boolean load(ProductDirectLoader productLoader, LoadRequestContext context)
  {
    if (logFine)
    {
      log.fine("Start loading file "+ fileName);
    }
    BufferedReader reader = null;
    try
    {
      // File-name parameters go into the context first, so the header parser and steps can read
      // them and header values can overwrite them.
      context.putAll(fileNameParams);

      // The context's encoding decides how the bytes are decoded; an unsupported name raises an
      // IOException, which leads to the ".corrupted" path.
      reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), context.encoding()));

      readHeader(reader, context);

      // Passing false only reads the counts (loading the retry file if needed), so steps can see
      // them without changing them.
      context.put(LoaderConstants.CRASH_RETRY,    new Integer(getCrashRetry(false)));
      context.put(LoaderConstants.FAILURE_RETRY,  new Integer(getFailureRetry(false)));

      // Failing pre-parse steps stop the load before any record is read and count as a failure
      // retry, not a corrupted file.
      if (! performSteps(typeConfig.preParseStepList(), productLoader, context, null))
      {
        log.severe(LoaderConstants.FAIL_PROC_FILE_MSG, null, new Object[] {fileName});
        handleFailures(reader);
        return false;
      }
      if (! loadRecords(reader, productLoader, context))
      {
        log.severe(LoaderConstants.FAIL_PROC_FILE_MSG, null, new Object[] {fileName});
        handleFailures(reader);
        return false;
      }
      if (! performSteps(typeConfig.postParseStepList(), productLoader, context, null))
      {
        log.severe(LoaderConstants.FAIL_PROC_FILE_MSG, null, new Object[] {fileName});
        handleFailures(reader);
        return false;
      }
      closeReader(reader);
    }
    catch(IOException ioe)
    {
      log.severe(LoaderConstants.FAIL_PROC_FILE_MSG, null, new Object[] {fileName}, ioe);
      handleErrors(reader, ".corrupted", false);
      return false;
    }
    catch(Throwable t)
    {
      log.severe(LoaderConstants.FAIL_PROC_FILE_MSG, null, new Object[] {fileName}, t);
      handleFailures(reader);
      return false;
    }
    return true;
  }

  private void readHeader(BufferedReader reader, LoadRequestContext context) throws IOException
  {
    Parser headerParser = typeConfig.getHeaderParser();
    if  (headerParser == null)
    {
      return;
    }

    if (headerParser.parse(reader, context, log) != 0)
    {
      throw new IOException("Faied to parse prepared file " + fileName + " header.");
    }
  }

  /**
   * Parser codes: 1 is an invalid record and reading goes on, 3 is an invalid record and reading
   * stops, 2 ends reading, and any other code is a valid record; table loading starts only when
   * the first valid record arrives.
   */
  private boolean loadRecords(BufferedReader reader, ProductDirectLoader productLoader, LoadRequestContext context) throws IOException
  {
    Parser      recordParser = typeConfig.getRecordParser();
    int         corruptedRecords = 0;
    int         correctRecords   = 0;
    int         recordCount      = 0;

    for(;;)
    {
      DataRecord record = new DataRecord(typeConfig);
      int  rc = recordParser.parse(reader, record, log);

      // Counted before the code is checked, so every parse call, including the final one, takes a
      // 1-based position for the messages.
      recordCount++;
      // 1 and 3 mark an invalid record; 3 also stops reading
      if (rc == 1 || rc == 3)
      {
        corruptedRecords++;
        log.config(LoaderConstants.FAIL_PROC_RECORD_MSG, null, new Object[] {Integer.toString(recordCount), fileName});
        if(rc == 3)
        {
          break;
        }
        continue;
      }
      // 2 stops reading
      if (rc == 2)
      {
        break;
      }
      // A failing on-record step marks only this record as corrupted, and the loop goes on to the
      // next record.
      if (! performSteps(typeConfig.onRecordStepList(), productLoader, context, record))
      {
        corruptedRecords++;
        log.config(LoaderConstants.FAIL_PROC_RECORD_MSG, null, new Object[] {Integer.toString(recordCount), fileName});
      }
      else
      {
        // The loader options are all set before startTableLoading, so they apply to this table
        // load.
        if (correctRecords == 0)
        {
          // First row - start loading
          try
          {
            productLoader.deleteTableBeforeLoad(typeConfig.deleteFlg());
            productLoader.truncateTableBeforeLoad(typeConfig.truncateFlg());
            productLoader.setSingleCommit(true);
            productLoader.setIgnoreDups(typeConfig.ignoreDuplicateFlg());
            productLoader.setSingleInserts(typeConfig.singleInsertFlg());
            productLoader.setNoCommit(false);
            productLoader.setIgnoreForeign(false);
            productLoader.startTableLoading(typeConfig.tablename(), typeConfig.getColumns());
          }
          catch(Exception e)
          {
            log.config(LoaderConstants.FAIL_LOAD_TABLE_MSG, null, new Object[] {typeConfig.tablename(), fileName}, e);
            // The record that triggered the start is not added; load() treats false as a failure
            // and starts retry handling.
            return false;
          }
        }
        try
        {
          productLoader.addRow(record.valueList());
          correctRecords++;
        }
        catch(Exception le)
        {
          log.config(LoaderConstants.FAIL_PROC_RECORD_MSG, null, new Object[] {Integer.toString(recordCount), fileName}, le);
          corruptedRecords++;
        }
      }
    }

    // Closes the reader and sets the file aside; a copy is requested only when some rows were
    // loaded, e.g. 5 good and 1 bad rows give a copy, while 0 good rows do not.
    if (corruptedRecords > 0)
    {
      handleErrors(reader, ".invalid_rec", correctRecords > 0);
    }

    // With no valid rows, endTableLoading is never called, because loading never started.
    if (correctRecords == 0)
    {
      // Both counts at zero means the parser returned 2 or 3 at once, e.g. recordCount 1, so the
      // empty file is deleted.
      if (corruptedRecords == 0)
      {
        // Empty file
        closeReader(reader);
        fileMgr.deleteFile(fileName);
      }

      // Set the table timestamp even when no record was loaded
      if (typeConfig.isStatistics())
      {
      	try
      	{

        	String timestamp = (String)context.get(LoaderConstants.FILE_TIMESTAMP_STR);
        	productLoader.setTableTimestamp(typeConfig.tablename(), Integer.parseInt(context.instanceId()), Timestamp.valueOf(timestamp));
        }
        catch(Exception exc)
        {
          log.config(LoaderConstants.FAIL_LOAD_TABLE_MSG, null, new Object [] {typeConfig.tablename(), fileName}, exc);
          return false;
        }
      }
      return true;
    }
    try
    {
      // A SQLException here fails the load, while any other exception is only logged and the file
      // still counts as loaded.
      productLoader.endTableLoading();
    }
    catch(Exception e)
    {
      if(e instanceof SQLException)
      {
        log.config(LoaderConstants.FAIL_LOAD_TABLE_MSG, null, new Object[] {typeConfig.tablename(), fileName}, e);
        return false;
      }
      else
      {
        log.config(LoaderConstants.LOADED_WITH_PW_ERROR, null, new Object[]{fileName}, e);
      }
    }
    return true;
  }

  /**
   * Stops at the first step that returns false; record is null for pre- and post-parse steps, and
   * an empty list succeeds.
   */
  private boolean performSteps(List steps, ProductDirectLoader productLoader, LoadRequestContext context, DataRecord record)
  {
    Iterator i = steps.iterator();
    while(i.hasNext())
    {
      LoadStep step = (LoadStep) i.next();
      if (! step.execute(productLoader, context, record, log))
      {
        return false;
      }
    }
    return true;
  }

  /**
   * The reader is closed before the manager handles the file, so the file is no longer open while
   * it is moved or copied.
   */
  private void handleErrors(BufferedReader reader, String errorSuffix, boolean copy)
  {
    closeReader(reader);
    fileMgr.hanleErroneousFile(fileName, errorSuffix, copy);
  }

  /**
   * Passes this object so the manager can read and update its retry counters.
   */
  private void handleFailures(BufferedReader reader)
  {
    closeReader(reader);
    fileMgr.handleFailureRetries(this);
  }

  /**
   * Safe to call on a reader that is null or already closed, as happens after handleErrors.
   */
  private void closeReader(BufferedReader reader)
  {
    if(reader != null)
    {
      try
      {
        reader.close();
      }
      catch(IOException e)
      {
        // All required actions are taken already - so just ignore the error...
      }
    }
  }
}
