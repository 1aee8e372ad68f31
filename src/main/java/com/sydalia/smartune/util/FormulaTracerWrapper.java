/*
 * Keeps one tracer per thread name in a static table, created on first use by getInstance. The
 * constructor reads from the registry whether tracing is on, and initilize must run before
 * writeToFile or flushData because it builds the output stream both of them use. writeToFile
 * encodes each record through FormulaTracer.write and flushes only every so often, while flushData
 * forces a flush. When tracing is off, initilize, writeToFile and flushData all do nothing.
 */
package com.sydalia.smartune.util;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.smartune.SmartuneContext;
import com.sydalia.smartune.knowledgebase.RegistryManager;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;

/**
 * This calss is a Wrapper for the FormulaTracer class
 */
public class FormulaTracerWrapper 
{
	/**
	 * Keyed by Thread.getName(), so threads that share a name get the same instance.
	 */
	private static Hashtable _instances = new Hashtable();

  /**
   * Static, so every instance shares this flag, and each newly built instance sets it again from
   * the registry.
   */
  private static boolean _active = false;
  private static String _thread_name = "";
	private File _dataFile;
	private DataOutputStream _dos;
	/**
	 * writeToFile flushes once this has gone past 100. It counts 0 up to 101 and resets on the
	 * next write, so one flush happens for every 102 records.
	 */
	private int _flushCounter=0;
  private static String _logger_name = "com.sydalia.smartune.util";

	public static FormulaTracerWrapper getInstance() 
	{
		if (!_instances.containsKey(Thread.currentThread().getName()))
		{
			_instances.put(Thread.currentThread().getName(), new FormulaTracerWrapper(Thread.currentThread().getName()));
		}
		
		return (FormulaTracerWrapper)_instances.get(Thread.currentThread().getName());
	}

  public void initilize() {
    if ( _active  ) {
      try	{
        // The path comes from the registry. The second FileOutputStream argument is true, so
        // records are appended after any existing trace data.
        _dataFile = new File( RegistryManager.getInstance().getFormulaTracerFileName() );
        SmtLogger.getMainLogger(_logger_name).log(Level.FINE, "-1", "Opening trace file. trace file path: %s, file name is: %s", new Object [] {_dataFile.getCanonicalPath(), _dataFile.getName()});
        FileOutputStream fos = new FileOutputStream(_dataFile,true);
        _dos = new DataOutputStream (fos);
      } catch (Exception e) {
        try {
          // If building this warning itself throws SmtException, a SEVERE entry carrying the
          // original exception is logged instead.
          SmtLogger.getMainLogger(_logger_name).log(Level.WARNING,"5080102",null, new Object [] { _dataFile.getName() , SmartuneContext.getInstance().getProductCodeLogFormat() },e);
        } catch (SmtException e1) {
          SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE,"5080115",null,null,e);
        }
      }
    }
  }


	private FormulaTracerWrapper(String threadName) {
		try
		{
      _thread_name = threadName;
      // The enabled flag is read only here, when an instance is built.
      _active = new Boolean( RegistryManager.getInstance().isFormulaTracerEnabled()).booleanValue();
      SmtLogger.getMainLogger(_logger_name).log(Level.FINE, "-1", "Creating new FormulaTracerWrapper for thread: %s. Trace is active: %s", new Object [] {_thread_name, new Boolean (_active).toString() });
		}
		catch(Exception e)
		{
      SmtLogger.getMainLogger(_logger_name).log(Level.WARNING,"5080101",null,new Object [] { threadName },e);
		}		
	
	}
	
	public static void main(String[] args)
	{
		try
		{
      FormulaTracerWrapper ftw = FormulaTracerWrapper.getInstance();
			ftw.initilize();
			System.out.println("writing to file");
			ftw.writeToFile(1,1,1,1);
			ftw.writeToFile(2,2,2,2);
			ftw.writeToFile(3,3,3,3);
			ftw.writeToFile(4,4,4,4);
			ftw.writeToFile(5,5,5,5);
		}
		catch(Exception e)
		{
			e.printStackTrace();	
		}		
	}

	public void writeToFile(int runId, int problemId, int symptomId, double result) 
	{
	
		if ( _active  ) 
		{
			try
			{
				
					FormulaTracer ft = new FormulaTracer(runId, problemId, symptomId, result);
					// Locks on this instance, so concurrent callers holding the same wrapper do
					// not interleave the bytes of one record.
					synchronized (this)
					{
						ft.write(_dos);
					}
					if (_flushCounter > 100)
					{
						_dos.flush();
						_flushCounter = 0;
					}
					else
					{
						_flushCounter++;
					}
					ft = null;
			
			}
			catch(Exception e)
			{
				
					// Write and flush failures are logged as warnings and never reach the caller.
					SmtLogger.getMainLogger(_logger_name).log(Level.WARNING,"5080104",null,new Object [] { _dataFile.getName() },e);
			}		
		
		}
	}
	

	/**
	 * Replaces only the File named in log messages; the stream opened by initilize stays as it is.
	 */
	public void setDataFile(File dataFile)
	{
		_dataFile = dataFile;
	}

	public void flushData() 
	{
      if ( _active  ) 
			{
    		try
    		{
    			_dos.flush();
    		}
    		catch(Exception e)
    		{
    			SmtLogger.getMainLogger(_logger_name).log(Level.WARNING,"5080105",null,new Object [] {_dataFile.getName()},e);
    		}
      }
	}
}
