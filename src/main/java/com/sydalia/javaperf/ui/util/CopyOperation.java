/*
 * Copies instrumentation from one source collector JVM to a list of target JVMs as a background
 * job, reporting progress through a status string and an ordered list of result messages. Callers
 * register targets with addTarget, may set apply-immediately, then run the object; other threads
 * read progress through the getters and can request cancellation, and all of them share the
 * object's fields. run first queries every target's patch level and build number, then asks the
 * source collector to create a package, downloads it to a zip file under the logs directory,
 * pushes its bytes to each eligible target, asks each target to deploy it, and optionally applies
 * it. Each stage sends commands over a new collector command channel, checks the cancel flag
 * before moving on, and ends the whole job on its first exception. Warnings are held back and
 * emitted near the end, and a finally block always appends a localized "done" message and resets
 * the flags.
 */
package com.sydalia.javaperf.ui.util;

import com.sydalia.javaperf.bootstrap.BootstrapProperties;
import com.sydalia.javaperf.j2c.rmi.CollectorClientCommandChannel;
import com.sydalia.javaperf.j2c.rmi.J2CRMIPlugIn;
import com.sydalia.javaperf.j2c.rmi.XMLResultWrapper;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.ui.BaseServlet;
import com.sydalia.javaperf.ui.UITools;
import com.sydalia.javaperf.util.io.Path;
import com.sydalia.javaperf.util.xml.XMLEncoder;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

public class CopyOperation implements Runnable
{
  /**
   * Holds only the language of the browser locale, not the request itself, and is passed as the
   * locale to every localized message lookup.
   */
  private String request=null;
  private boolean is_copy_in_progress=false;
  /**
   * Set through setCopyCancel and polled by run between stages and after each target; run resets
   * it to false in its finally block.
   */
  private boolean is_copy_cancelled=false;
  /**
   * True while run is working past its first step, and reset to false in run's finally block.
   */
  private boolean is_copy_running=false;
  /**
   * Read once by run to decide whether the apply stage sends a command to each target; reset in
   * run's finally block, so it must be set again before any later run.
   */
  private boolean is_apply_immediately=false;
  /**
   * Default vendor and version text, used when a caller or the message-record constructor supplies
   * none.
   */
  public final static String unknown_vendor_version = "Unknown vendor and version";
  /** The String <code>last_status</code> records the last status set
   *  by the run() method that does the actual copy work.
   */
  private String last_status="Initializing";
  private String _src_host=null;
  private String _src_jvmid=null;
  /** The String <code>_src_vendor_version</code> identifies the vendor and version
   *  of the JVM being copied FROM, so that Statistics settings are only deployed
   *  to JVMs of the same vendor and version.
   */
  private String _src_vendor_version=null;
  /**
   * Port of the source JVM's collector listener; every command to the source uses it, and so do
   * the results that run files under the source.
   */
  private int _src_port=0;
  /**
   * Whether the user asked for Adaptive Instrumentation files to be copied; run clears it when the
   * source collector cannot package them, so later stages send "false".
   */
  private boolean _enable_copy_adaptive_files=false;
  /**
   * Whether the user asked for Statistics settings to be copied; run clears it when the source
   * collector is too old, which makes the deploy stage send "false".
   */
  private boolean _enable_copy_statistics=false;
  /**
   * Decides whether the adaptive and statistics flags are sent at all with the package-creation
   * command to the source.
   */
  private boolean _is_src_V75orlater=false;
 /* The int <code>_src_buildNum</code> records the build number of the 
     * source JVM's collector.
     */
  private int _src_buildNum = 0;
  
  /**
   * Filled by addTarget before run starts; each stage of run walks it in insertion order.
   */
  private ArrayList targetlist=new ArrayList();
  /**
   * Ordered message records that getCopyResults renders; entries are only ever appended.
   */
  private ArrayList resultlist=new ArrayList();;
  private static Trace trace = Trace.getInstance(CopyOperation.class);

  /** Constructor
   */
  public CopyOperation(HttpServletRequest req,String src_host,int src_port,String src_jvmid, boolean enable_copy_adaptive_files, boolean isV75orlater)
  {
    // Uses the unknown vendor text, leaves Statistics copying off and sets the source build number
    // to 0.
    this(req,src_host,src_port,src_jvmid,unknown_vendor_version,enable_copy_adaptive_files, false, isV75orlater, 0);
  }
 
  /** Constructor
   */
  public CopyOperation(HttpServletRequest req, String src_host, int src_port, String src_jvmid,
        String src_vendor_version, boolean enable_copy_adaptive_files, boolean enable_copy_statistics,
          boolean isV75orlater, int src_buildNum)
  {
    // Only the language part of the browser locale is kept, for example "en" from an English
    // locale.
    this.request = BaseServlet.getBrowserLocale(req).getLanguage();
  
    this._src_host = src_host;
    this._src_port = src_port;
    this._src_jvmid = src_jvmid;
    this._src_vendor_version = src_vendor_version;
    this._enable_copy_adaptive_files = enable_copy_adaptive_files;
    this._enable_copy_statistics = enable_copy_statistics;
    this._is_src_V75orlater=isV75orlater;
    this._src_buildNum = src_buildNum;
    // Logs every setting the copy will act on, so a trace shows why later stages skipped or
    // warned.
    trace.log(TraceLevel.INFO, this, "new CopyOperation src JVM = "+ _src_host + ":" + src_jvmid + " " +
        _src_vendor_version + " enable_copy_adaptive_files = " + _enable_copy_adaptive_files + " enable_copy_statistics = " 
        + _enable_copy_statistics + " isV75orlater = " + _is_src_V75orlater + " src_buildNum = " + _src_buildNum );
    trace.log(TraceLevel.DEBUG, this, "new CopyOperation HttpServletRequest req = "+ req.toString());
    trace.log(TraceLevel.DEBUG, this, "new CopyOperation getBrowserLocale(req) = "+ BaseServlet.getBrowserLocale(req));

  }

  /**
   * Reports the in-progress flag, which run sets to false at its start and again in its finally
   * block.
   */
  public boolean isCopyInProgress()
  {
    return is_copy_in_progress;
  }
  /**
   * True from the start of the copy work in run until its finally block resets it.
   */
  public boolean isCopyRunning()
  {
    return is_copy_running;
  }
  /**
   * Returns either a stage key such as "creating_source_pkg", "cancelled" or "done", a localized
   * per-target message, or an exception's text.
   */
  public String getCopyStatus()
  {
    return last_status;
  }
  /**
   * Reads the cancel flag; after run finishes, its finally block has already put it back to false.
   */
  public boolean isCopyCancelled()
  {
    return is_copy_cancelled;
  }
  /**
   * The overall status becomes "cancelled" at once, whatever value is passed; run only stops at
   * its next cancel check, so a command that has already been sent still completes.
   */
  public boolean setCopyCancel(boolean value)
  {
     setCopyStatus("cancelled");
    is_copy_cancelled=value;
    return value;
  }
  /**
   * Takes effect only if it is set before run reaches its apply stage; the argument is echoed
   * back.
   */
  public boolean setApplyImmediately(boolean value)
  {
    is_apply_immediately=value;
    return value;
  }

  /** This method returns a String array of status messages
   *  about the current state of each copy target,
   *  each formatted as host:port:status.
   */
  public String[] getTargetStatus()
  {
    // One entry per registered target; a freshly added target on host "hostA" port 5000 gives
    // "hostA:5000:Initial".
    String status[]=new String[targetlist.size()];
    for (int i=0;i<targetlist.size();i++)
    {
      CopyTarget tgt=(CopyTarget)targetlist.get(i);
      status[i]=tgt._host+":"+tgt._port+":"+tgt._status;
    }
    return status;
  }

  /** This method returns the collected result messages as one String,
   *  one <copy_result msg="..."/> element per line, so that each
   *  message can be used as an Attribute in the XML.
   */
  public String getCopyResults()
  {
    // Builds the text by string concatenation, and an empty result list gives "".
    String r="";
    for (int i=0;i<resultlist.size();i++)
    {
    	CopyTarget tgt=(CopyTarget)resultlist.get(i);
    	String s=tgt._status;
      // XML-encoding each message keeps quotes and angle brackets from breaking the attribute; the
      // blank "\n" entries that run adds as spacers become elements too.
      r+=("<copy_result msg=\""+XMLEncoder.encode(s)+"\"/>\n");
    }
    return r;
  }
  
  /**
   * Wraps the message in a throwaway CopyTarget record whose _status carries the text and whose _d
   * gets the time; only the status is ever rendered.
   */
  public void addResult(String host, int port, String jvmid, String result)
  {
  	CopyTarget r = new CopyTarget(host, port, jvmid, false);
  	r.setResult(result);
  	resultlist.add(r);
    trace.log(TraceLevel.INFO, "STATUS "+result);
  }
  
  /**
   * Same as addResult, but traced at WARNING level.
   */
  public void addResultWarning(String host, int port, String jvmid, String result)
  {
  	CopyTarget r = new CopyTarget(host, port, jvmid, false);
  	r.setResult(result);
  	resultlist.add(r);
    trace.log(TraceLevel.WARNING, "WARNING STATUS "+result);
  }

  /**
   * Appends a prebuilt record, such as one made earlier by makeResult, without changing its text
   * or time.
   */
  public void addResult(CopyTarget r)
  {
  	resultlist.add(r);
    trace.log(TraceLevel.INFO, "STATUS "+r.getResult());
  }
  
  /**
   * Used by run to release held-back warnings at the end of the job.
   */
  public void addResultWarning(CopyTarget r)
  {
  	resultlist.add(r);
    trace.log(TraceLevel.WARNING, "WARNING STATUS "+r.getResult());
  }

  /**
   * Builds a record without adding it; run keeps these in its deferred warning list so they can be
   * appended after the stage messages.
   */
  public CopyTarget makeResult(String host, int port, String jvmid, String result)
  {
  	CopyTarget r = new CopyTarget(host, port, jvmid, false);
  	r.setResult(result);
  	return r;
  }
  
  /* Records the overall status of the copy operation.
   */
  public String setCopyStatus(String status)
  {
    last_status=status;
    return status;
  }
  /**
   * Must be called before run, because every stage of run reads targetlist directly while it
   * works.
   */
  public void addTarget(String host,int port, String jvmid,String vendor_version,boolean isV75orlater)
  {
    targetlist.add(new CopyTarget(host,port,jvmid,vendor_version,isV75orlater));
  }
  
   /**
    * Instances play two roles: entries in targetlist carry connection and version data that run
    * reads through the public fields, while records in the result and warning lists only use
    * _status and _d to hold a message.
    */
   public class CopyTarget
   {
     /*  The int <code>_port</code> records the port of the
      * JVM's collector listener.
      */
     public int _port=0;
    
    /*  The String <code>_host</code> records the host/hostname of the
      * collector this target refers to.
      */
    public String _host = null;

    /*  The String <code>_jvmid</code> records the JVM ID of the
      * JVM being copied to.
      */
    public String _jvmid = null;
   
    /*
     * The String <code>_status</code> is used to track specific
     * status messages only for this copy target.  To track the
     * overall copy status refer to instance variable: last_status
     */
    public String _status="Initial";
    /**
     * Time of the last setResult call; null for a record that never received a result.
     */
    public Date _d = null;
    /*
     * The boolean <code>_isV75orlater</code> tracks whether the
     * target JVM was set up for copy instrumentation compatibility
     * with the V75 version of the product.
     */
    public boolean _isV75orlater=false;
    /*
     * To determine if an older v711 collector should be considered a 
     * V75 compatible target for copy instrumentation the collector must 
     * be queried for patch level information.  The _queried_collector_for_711p3_info  
     * boolean is used to determine whether the collector was queried for 
     * this information.
     */
    public boolean _queried_collector_for_711p3_info=false;
    /**
     * Set only by queryTargetVersion, and true only when the patch-level query answers SUCCESS; a
     * target that is neither _isV75orlater nor patched is skipped by the copy, deploy and apply
     * stages.
     */
    public boolean _isV711p3PatchedForv75Copy=false;
  
    /* The boolean <code>_queried_collector_for_build_number</code> tracks whether
     * the target JVM was queried for build number information, so that the
     * compatibility of copying is known.
     */
    public boolean _queried_collector_for_build_number=false;
    /**
     * Whole XML reply of a successful build query, or "" when the query failed or did not succeed;
     * the numeric value is kept separately.
     */
    public String _build_number="";
    /**
     * Compared for exact string equality with the source's value before Statistics settings are
     * deployed to this target.
     */
    public String _vendor_version="";
    /**
     * Parsed build number; it stays 0 when the query fails, returns a non-SUCCESS type, or holds
     * text that does not parse. It is compared with CopyInstrumentationManager.V751_BuildNumber.
     */
    public int _int_build_number = 0;
  
    /**
     * Constructor used for message records; the vendor falls back to the unknown text.
     */
    private CopyTarget(String src_host,int src_port, String src_jvmid, boolean isV75orlater)
    {
      this(src_host,src_port,src_jvmid,unknown_vendor_version,isV75orlater);
        
    }
    /**
     * Both query flags start false, so the first calls to queryTargetVersion and queryBuildNumber
     * contact the collector.
     */
    private CopyTarget(String src_host,int src_port, String src_jvmid,  String vendor_version,boolean isV75orlater)
    {
      _host = src_host;
      _port = src_port;
      _jvmid = src_jvmid;
      _vendor_version = vendor_version;
      _isV75orlater = isV75orlater;
      _queried_collector_for_711p3_info=false;
      _isV711p3PatchedForv75Copy = false;
      trace.log(TraceLevel.DIAGNOSTIC, this, "new CopyTarget "+_jvmid+"@"+_host+":"+_port+" "+_vendor_version+" v75?="+isV75orlater+" v711p3 copy patch?="+_isV711p3PatchedForv75Copy +" queried?="+_queried_collector_for_711p3_info+" build_number="+_int_build_number);
    }
    /**
     * Contacts the collector at most once per target: the finally block sets the queried flag even
     * when the query throws, so later calls only write the trace line below.
     */
    public void queryBuildNumber()
  {
    if (!_queried_collector_for_build_number)
    {
      /*
       * This collector has not yet been queried for its build number.
       * Query it only once; if the query fails the build number stays 0.
       */
      
         try
          {
              ArrayList params = new ArrayList();
            	// Each query opens its own command channel to this target's host and port.
            	CollectorClientCommandChannel cccc = J2CRMIPlugIn.getInstance().createCollectorClientCommandChannel("j2c-management", this._host, this._port);
            	InputStream is = cccc.sendCommand("DetectVersion", params); 
            	XMLResultWrapper wrapper = cccc.createXMLResultWrapper(is);
              String xml_result = wrapper.unwrap().getXml();
              String type_result = wrapper.unwrap().getResultType();
              String desc_result = wrapper.unwrap().getResultDescription();
              
  	          trace.log(TraceLevel.INFO, this, "CHANNEL " + this._jvmid + "@" + this._host + ":" + this._port    
                  + " runDetectVersion xml_result:" + xml_result);
  	          trace.log(TraceLevel.INFO, this, "CHANNEL " + this._jvmid + "@" + this._host + ":" + this._port    
                  + " runDetectVersion desc_result:" + desc_result);
  	          trace.log(TraceLevel.INFO, this, "CHANNEL " + this._jvmid + "@" + this._host + ":" + this._port    
                  + " runDetectVersion type_result:" + type_result);
              // Only the result type "SUCCESS" counts; any other type clears the raw text and
              // leaves the numeric build number at its previous value.
              if ("SUCCESS".equals(type_result))
              {
                _build_number = xml_result;
                // The number is the text between the runDetectVersion open and close tags,
                // trimmed; for example "<runDetectVersion> 7510 </runDetectVersion>" gives " 7510
                // ", which parses to 7510.
                String vstr = xml_result.substring(xml_result.indexOf("<runDetectVersion>") + "<runDetectVersion>".length(),
                              xml_result.indexOf("</runDetectVersion>") );
                _int_build_number = Integer.parseInt(vstr.trim());
              }
              else
              {
                _build_number = "";
              }
          }
          catch (Exception e)
          {
            // Reached on a channel failure or on a NumberFormatException from non-numeric text; in
            // both cases _int_build_number stays 0, because it is assigned only after a successful
            // parse.
            _build_number="";
            trace.log(TraceLevel.DEBUG, this, "Statistics settings will not be copied to or from the collector "+_host+":"+_port+" JVM's because an exception occurred retrieving the collector build number "+e.toString(),e);
          }
          finally
          {
            // Marked as queried whatever the outcome, so a failed query is never retried on this
            // object.
            _queried_collector_for_build_number=true;
        }
    }
    trace.log(TraceLevel.INFO, this, "queryBuildNumber CopyTarget "+_jvmid+"@"+_host+":"+_port+" "+_vendor_version+" v75?="+_isV75orlater+" v711p3 copy patch?="+_isV711p3PatchedForv75Copy +" queried?="+_queried_collector_for_711p3_info+" build_number="+_int_build_number);
  }
   /**
    * Targets already flagged _isV75orlater skip the query entirely; for others the patch flag ends
    * true only on a SUCCESS reply, and false on any other reply or an exception.
    */
   public void queryTargetVersion()
   {
    if ( !this._isV75orlater && !this._queried_collector_for_711p3_info)
    {
      /*
       * This collector has not yet been queried for patch level information to determine
       * if it can be a v75 copy instrumentation target.  Assume that it cannot,
       * and query only once.
       */
      
         try
          {
              ArrayList params = new ArrayList();
            	CollectorClientCommandChannel cccc = J2CRMIPlugIn.getInstance().createCollectorClientCommandChannel("j2c-management", this._host, this._port);
            	InputStream is = cccc.sendCommand("DetectCopyPatchLevel", params); 
            	XMLResultWrapper wrapper = cccc.createXMLResultWrapper(is);
              String xml_result = wrapper.unwrap().getXml();
              String type_result = wrapper.unwrap().getResultType();
              String desc_result = wrapper.unwrap().getResultDescription();
              
  	          trace.log(TraceLevel.INFO, this, "CHANNEL " + this._jvmid + "@" + this._host + ":" + this._port    
                  + " DetectCopyPatchLevel xml_result:" + xml_result);
  	          trace.log(TraceLevel.INFO, this, "CHANNEL " + this._jvmid + "@" + this._host + ":" + this._port    
                  + " DetectCopyPatchLevel desc_result:" + desc_result);
  	          trace.log(TraceLevel.INFO, this, "CHANNEL " + this._jvmid + "@" + this._host + ":" + this._port    
                  + " DetectCopyPatchLevel type_result:" + type_result);
              if ("SUCCESS".equals(type_result))
              {
                this._isV711p3PatchedForv75Copy = true;
              }
              else
              {
                this._isV711p3PatchedForv75Copy = false;
              }
          }
          catch (Exception e)
          {
            this._isV711p3PatchedForv75Copy=false;
          }
      finally
      {
        // As with the build query, the flag in finally means the collector is asked only once per
        // target.
        this._queried_collector_for_711p3_info=true;
      }
    }
    trace.log(TraceLevel.INFO, this, "queryTargetVersion CopyTarget "+_jvmid+"@"+_host+":"+_port+" "+_vendor_version+" v75?="+_isV75orlater+" v711p3 copy patch?="+_isV711p3PatchedForv75Copy +" queried?="+_queried_collector_for_711p3_info+" build_number="+_int_build_number);
 }
  /**
   * Stamps the time together with the message, so each record keeps the time it was produced.
   */
  private void setResult(String status)
  {
    _d=new Date();
    _status=status;
  }

  public String getResult()
  {
    return _status;
  }
  
   }

 public void run()
  {
      // The whole body runs inside try/finally, so every return below still reaches the finally
      // block, which appends the localized done message and resets the flags.
      is_copy_in_progress=false;
      // Warning messages that should appear at the
      // very end of the Copy Instrumentation dialog.
     ArrayList warning_for_later_list = new ArrayList();
     
    try
    {
      // Directory for the downloaded package: the "indepth.j2ee.home" bootstrap property followed
      // by "logs" and a separator, for example "/opt/home" gives "/opt/home/logs/" on Unix.
      String filelocation=BootstrapProperties.getInstance().getProperty("indepth.j2ee.home")+File.separator+"logs"+File.separator;
      // Start copy operation
      is_copy_running=true;
      // Filled by the create stage and consumed by the download stage, which sizes its buffer from
      // src_size and asks for src_file.
      int src_size=0;
      String src_file="";	
      if (targetlist.size()==0)  // If there are no targets to copy to, stop right here.
      {
        // Blank "\n" entries bracket the message so it stands apart in the rendered results; the
        // status becomes "done" and nothing is sent to any collector.
        addResult(this._src_host,this._src_port, this._src_jvmid, "\n");

        trace.log(TraceLevel.DEBUG,"Source "+this._src_host+" "+this._src_port+" "+this._src_jvmid+", There are no suitable copy instrumentation targets.");
        addResult(this._src_host,this._src_port, this._src_jvmid, UITools.getLocalizedPcbrowserResource("copy_status_no_targets", "copy_instrumentation_status", this.request));
        addResult(this._src_host,this._src_port, this._src_jvmid, "\n");
        setCopyStatus("done");
        return;
      }

      // Cancel copying Statistics settings when a target JVM's collector
      // is not the proper compatible version.
      boolean is_incompatible_target_set = false;
      for (Iterator tit=targetlist.iterator(); tit.hasNext(); )
      {
    	  //Pass 1 through the list just to update each JVM's collector version info
	      CopyTarget tgt=(CopyTarget)tit.next();
          // Both queries run before anything is sent, so the skip tests and build-number checks in
          // later stages see settled values.
          tgt.queryTargetVersion();
          tgt.queryBuildNumber();
        // Check whether this collector can accept the Statistics settings
        if (_src_buildNum>= CopyInstrumentationManager.V751_BuildNumber && this._enable_copy_statistics) {
          
          // This check runs only when the user asked for Statistics and the source build is at
          // least the threshold; every target below it is flagged and warned about, and the loop
          // keeps going so all of them are listed.
          if (tgt._int_build_number >= CopyInstrumentationManager.V751_BuildNumber)
          {
            String w="Info: The "+tgt._host+" "+tgt._jvmid+" J2EE Collector supports copying Statistics.\n";
            trace.log(TraceLevel.DEBUG,w);
          }
          else
          {
        	is_incompatible_target_set=true; //We have at least one incompatible target and should abort
            String w="Warning: The "+tgt._host+" "+tgt._jvmid+" J2EE Collector build "+tgt._int_build_number+" does not support copying Statistics.\n";
            trace.log(TraceLevel.DEBUG,w);
            // The localized warning is assembled from three resource parts, with the host, JVM ID
            // and build number inserted between them.
            w = UITools.getLocalizedPcbrowserResource("copy_statistics_not_supported_1", "copy_instrumentation_status", this.request)+tgt._host+" "+tgt._jvmid+UITools.getLocalizedPcbrowserResource("copy_statistics_not_supported_2", "copy_instrumentation_status", this.request)+tgt._int_build_number+UITools.getLocalizedPcbrowserResource("copy_statistics_not_supported_3", "copy_instrumentation_status", this.request)+"\n";
            warning_for_later_list.add(this.makeResult(this._src_host,this._src_port, this._src_jvmid, w));
          }
        }
      }
      // Stop immediately if we have incompatible targets.
      if (is_incompatible_target_set) {
    	  //Cancel this copy operation and let the user know why
    	  String w = "Warning: This Copy Instrumentation operation was cancelled because the target J2EE Collectors listed above do not support copying Statistics.  For Copy Instrumentation to succeed you will need to do one of the following and try again: 1) clear the Copy Instrumentation dialog's Copy Statistics checkbox, or 2) de-select the target JVMs listed above from the Copy Instrumentation dialog's listbox, or 3) upgrade the target J2EE Collectors to v751 or greater.";
    	  trace.log(TraceLevel.DEBUG,w);
          // The cancellation notice is queued last, so it follows the per-target warnings when
          // they are printed.
          w = "\n"+UITools.getLocalizedPcbrowserResource("copy_statistics_cancelled", "copy_instrumentation_status", this.request)+"\n\n\n";
          warning_for_later_list.add(this.makeResult(this._src_host,this._src_port, this._src_jvmid, w));
          // Each held warning is preceded by a blank entry, then two more blanks close the block;
          // the method returns before any package is created on the source.
          for (Iterator wit=warning_for_later_list.iterator(); wit.hasNext(); )
          {
            CopyTarget warning_for_later = (CopyTarget)wit.next();
            this.addResult(this._src_host,this._src_port, this._src_jvmid, "\n");
            this.addResultWarning(warning_for_later);
          }
          this.addResult(this._src_host,this._src_port, this._src_jvmid, "\n");
          this.addResult(this._src_host,this._src_port, this._src_jvmid, "\n");
          setCopyStatus("done");
          return;
      }
      warning_for_later_list.clear(); //a list that should only be used when we go ahead with the copy operation.
      // Create the instrumentation package on the source jvm host / host being copied from
      setCopyStatus("creating_source_pkg");
      try
      {
        // Parameters for the source: the JVM ID, then for a V75orlater source the adaptive flag,
        // then the statistics flag only when the source build reaches the threshold. For example,
        // a new enough source with adaptive on and statistics off sends [jvmid, "true", "false"],
        // while an older source sends only [jvmid].
        ArrayList params = new ArrayList();
        params.add(this._src_jvmid);
        // Pass whether the user wants to copy Adaptive Instrumentation files
        if (this._is_src_V75orlater) {
            params.add(""+this._enable_copy_adaptive_files);
            // Notify the user if Statistics Collection will not be copied because the source JVM's
            // collector build does not support the ability to package up Statistics Settings.
            if (this._src_buildNum>= CopyInstrumentationManager.V751_BuildNumber) {
            	params.add(""+this._enable_copy_statistics);
            }
            else if (this._src_buildNum < CopyInstrumentationManager.V751_BuildNumber && this._enable_copy_statistics) {
            	// When the source build is below the threshold but Statistics were requested, no
            	// third parameter is sent, a warning is held for the end, and the flag is cleared
            	// so the deploy stage sends "false".
            	String w = "Source "+this._src_host+" "+this._src_port+" "+this._src_jvmid+" Warning: The source JVM's J2EE Collector version "+this._src_buildNum+" does not automatically copy Statistics settings.  The source and target J2EE collectors should be upgraded to v7.5.1 to automatically copy Statistics settings.\n";
                trace.log(TraceLevel.DEBUG,w);
                w = UITools.getLocalizedPcbrowserResource("copy_statistics_from_source_not_supported_1", "copy_instrumentation_status", this.request)+this._src_buildNum+UITools.getLocalizedPcbrowserResource("copy_statistics_from_source_not_supported_2", "copy_instrumentation_status", this.request)+"\n";
                warning_for_later_list.add(this.makeResult(this._src_host,this._src_port, this._src_jvmid, w));
                this._enable_copy_statistics = false; //disable copying Statistics Collection if it is not supported by the source collector build.
            }
        }
        // For a source that is not V75orlater the parameters hold only the JVM ID, so both
        // optional requests are dropped, each with a held warning, and the flags are cleared for
        // the later stages.
        if (!this._is_src_V75orlater && this._enable_copy_adaptive_files) {
        	String w = "Warning: The source JVM's J2EE Collector version does not automatically copy additional Adaptive Instrumentation data files.  The following Adaptive Instrumentation data files may be copied manually from the Precise for J2EE source JVM specific directory to the Precise for J2EE target JVM specific directories: survey*.ser, SurveyCalibration.xml.\n";
            trace.log(TraceLevel.DEBUG,"Source "+this._src_host+" "+this._src_port+" "+this._src_jvmid+" "+w);
            warning_for_later_list.add(this.makeResult(this._src_host,this._src_port, this._src_jvmid, UITools.getLocalizedPcbrowserResource("copy_status_no_targets_warning_1", "copy_instrumentation_status", this.request)));
            this._enable_copy_adaptive_files = false; //disable copying of Adaptive files if it is not supported by the source collector.
        }
        if (!this._is_src_V75orlater && this._enable_copy_statistics) {
          String w = "Source "+this._src_host+" "+this._src_port+" "+this._src_jvmid+" Warning: The source JVM's J2EE Collector version "+this._src_buildNum+" does not automatically copy Statistics settings.  The source and target J2EE collectors should be upgraded to v7.5.1 to automatically copy Statistics settings.\n";
            trace.log(TraceLevel.DEBUG,w);
            w = UITools.getLocalizedPcbrowserResource("copy_statistics_from_source_not_supported_1", "copy_instrumentation_status", this.request)+" "+UITools.getLocalizedPcbrowserResource("copy_statistics_from_source_not_supported_2", "copy_instrumentation_status", this.request)+"\n";
            warning_for_later_list.add(this.makeResult(this._src_host,this._src_port, this._src_jvmid, w));
            this._enable_copy_statistics = false; //disable copying Statistics Collection if it is not supported by the source collector build.
        }
        trace.log(TraceLevel.INFO, this, "Input CreateInstrumentationPackage JVM "+this._src_jvmid);
      	trace.log(TraceLevel.INFO, this, "Input CreateInstrumentationPackage AdaptiveData "+this._enable_copy_adaptive_files);
        // Each command opens a new channel to the source collector's host and port.
        CollectorClientCommandChannel cccc = J2CRMIPlugIn.getInstance().createCollectorClientCommandChannel("j2c-management", this._src_host, this._src_port);
        InputStream is = cccc.sendCommand("CreateInstrumentationPackage", params); 
        XMLResultWrapper wrapper = cccc.createXMLResultWrapper(is);
        String xml_result = wrapper.unwrap().getXml();
        String type_result = wrapper.unwrap().getResultType();
        String desc_result = wrapper.unwrap().getResultDescription();
        
        trace.log(TraceLevel.INFO, this, "CHANNEL CreateInstrumentationPackage xml_result:" + xml_result);
        trace.log(TraceLevel.INFO, this, "CHANNEL CreateInstrumentationPackage type_result:" + type_result);
        trace.log(TraceLevel.INFO, this, "CHANNEL CreateInstrumentationPackage desc_result:" + desc_result);
        // The size is the number between the size tags, trimmed; for example "<size> 2048 </size>"
        // gives 2048, and non-numeric text makes parseInt throw, which ends the job below.
        int idx1 = xml_result.indexOf("<size>") + "<size>".length();
        int idx2 = xml_result.indexOf("</size>", idx1);
        if (idx1 < 0 || idx2 < 0) {
          throw new Exception("CreateInstrumentationPackage failed, invalid result.  XML= '" + XMLEncoder.encode(xml_result) + "' TYPE='" + XMLEncoder.encode(type_result) + "' DESCRIPTION='" + XMLEncoder.encode(desc_result) + "'");
        }
        src_size = Integer.parseInt(xml_result.substring(idx1, idx2).trim());
        trace.log(TraceLevel.INFO, this, "CHANNEL CreateInstrumentationPackage size "+src_size);
        // The package's file reference is taken from between the markers searched for here and
        // becomes the only parameter of the download request.
        idx1 = xml_result.indexOf("< file>") + "< file>".length();
        idx2 = xml_result.indexOf("< /file>", idx1);
        src_file = xml_result.substring(idx1, idx2).trim();
        // A zero size counts as failure, and the extracted text goes into the exception message as
        // the description.
        if (src_size == 0)
        {
          throw new Exception("Package Size == 0.  Description: " + src_file);
        }
        
        trace.log(TraceLevel.INFO, this, "CHANNEL CreateInstrumentationPackage file "+src_file);
        
        String s1= "Created instrumentation package (" + src_size + " bytes) on "+this._src_host+ " " + this._src_jvmid ;
        trace.log(TraceLevel.DEBUG,s1);
        // The localized success message is built from two resource parts around the byte count,
        // followed by the source host and JVM ID.
        addResult(this._src_host,this._src_port, this._src_jvmid, UITools.getLocalizedPcbrowserResource("copy_status_create_1", "copy_instrumentation_status", this.request)+src_size+" "+UITools.getLocalizedPcbrowserResource("copy_status_create_2", "copy_instrumentation_status", this.request)+this._src_host+" " + this._src_jvmid);
      }
      catch (Exception e)
      {
        // Any failure while creating the package adds an English and a localized result, sets the
        // status to "done" and ends the job before any download.
        e.printStackTrace();
        String s1="CreateInstrumentationPackage failed for "+this._src_host+" "+this._src_jvmid+".  Stopping copy operation.  "+e.toString();
        addResult(this._src_host,this._src_port, this._src_jvmid, s1);
        trace.log(TraceLevel.ERROR, this,s1 +" "+e.toString(),e);
        s1=UITools.getLocalizedPcbrowserResource("copy_status_create_warning_1", "copy_instrumentation_status", this.request)+" "+this._src_host+" "+this._src_jvmid+" "+UITools.getLocalizedPcbrowserResource("copy_status_create_warning_2", "copy_instrumentation_status", this.request)+" "+e.toString(); 
        addResult(this._src_host,this._src_port, this._src_jvmid, s1);
        setCopyStatus("done");
        return;

      }

      // Cancel checkpoint between stages; the status reads "cancelled" here, and the finally block
      // then appends the done message and clears the cancel flag.
      if (isCopyCancelled())
      {
        // Quit running
        setCopyStatus("cancelled");
        return;
      }
      // Two blank entries separate each stage's messages in the rendered results.
      addResult(this._src_host,this._src_port, this._src_jvmid, "\n");
      addResult(this._src_host,this._src_port, this._src_jvmid, "\n");
      // Get instrumentation package from source jvm
      setCopyStatus("getting_source_pkg");
      try
      {
        // The buffer is sized from the reported package size, and the reply to the file request is
        // read as raw bytes rather than through an XML wrapper.
        byte[] bytes = new byte[src_size];
        ArrayList params = new ArrayList();
        params.add(src_file);
        CollectorClientCommandChannel cccc = J2CRMIPlugIn.getInstance().createCollectorClientCommandChannel("j2c-management", this._src_host, this._src_port);
      	InputStream is2 = cccc.sendCommand("GetFile", params); 
      	DataInputStream dis = new DataInputStream(is2);
      	// sz is the count returned by this one read call, and that count is what gets logged and
      	// reported.
      	int sz = dis.read(bytes);
	
        trace.log(TraceLevel.INFO, this, "CHANNEL GetFile read bytes :"+sz);
        // The whole buffer, src_size bytes, is written to copy.instrumentation.package.zip in the
        // logs directory; the copy stage reads the package back from this file.
        Path p=new Path(filelocation+"copy.instrumentation.package.zip");
        OutputStream fos = p.createOutputStream();
        fos.write(bytes);
        fos.close();
        
        trace.log(TraceLevel.INFO, this, "Copy saved file :"+p.getAbsolutePath());

        String s2="Retrieved instrumentation package ("+sz+" bytes) from "+this._src_host+" "+this._src_jvmid;
        trace.log(TraceLevel.DEBUG,s2);
        s2=UITools.getLocalizedPcbrowserResource("copy_status_retrieve_1", "copy_instrumentation_status", this.request)+sz+" "+UITools.getLocalizedPcbrowserResource("copy_status_retrieve_2", "copy_instrumentation_status", this.request)+" "+this._src_host+" "+this._src_jvmid;	
        addResult(this._src_host,this._src_port, this._src_jvmid, s2);
      }
      catch (Exception e)
      {
        // A download failure stops the job before any target is contacted.
        e.printStackTrace();
        String s2="Retrieval of the Instrumentation Package Failed from JVM "+this._src_host+" "+this._src_jvmid+".  Stopping copy operation.  "+e.toString();
        addResult(this._src_host,this._src_port, this._src_jvmid, s2);
        trace.log(TraceLevel.ERROR, this,s2+" "+e.toString());
        s2=UITools.getLocalizedPcbrowserResource("copy_status_retrieve_warning_1", "copy_instrumentation_status", this.request)+" "+this._src_host+" "+this._src_jvmid+" "+UITools.getLocalizedPcbrowserResource("copy_status_retrieve_warning_2", "copy_instrumentation_status", this.request)+" "+e.toString();
        addResult(this._src_host,this._src_port, this._src_jvmid, s2);
        setCopyStatus("done");
        return;
      }
      if (isCopyCancelled())
      {
        // Quit running
        setCopyStatus("cancelled");
        return;
      }
 	  	addResult(this._src_host,this._src_port, this._src_jvmid, "\n");
 	  	addResult(this._src_host,this._src_port, this._src_jvmid, "\n");
      // For each target in the list
      setCopyStatus("copying_source_pkg_to_targets");
      try
      {
        // The package length is taken from the saved file and cast to int to size the buffer that
        // is sent to each target.
        Path p=new Path(filelocation+"copy.instrumentation.package.zip");
        int sz = (int)p.length();
        byte[] bytes = new byte[sz];

        for (int i=0;i<targetlist.size();i++)
        {
          // The file is reopened and read into the same buffer for each target, and the bytes are
          // then sent unchanged.
          InputStream fis = p.createInputStream();
          int rsz = fis.read(bytes);  
          fis.close();
          
          trace.log(TraceLevel.INFO, this, "COPY read "+rsz+" bytes from "+p.getAbsolutePath());
          CopyTarget tgt = (CopyTarget) targetlist.get(i);
          String s3="Copying instrumentation package to "+tgt._host+" "+tgt._jvmid;
          trace.log(TraceLevel.DEBUG, s3);
          s3=UITools.getLocalizedPcbrowserResource("copy_status_copy_to_jvm_1", "copy_instrumentation_status", this.request)+" "+tgt._host+" "+tgt._jvmid;
          addResult(tgt._host,tgt._port, tgt._jvmid, s3);
          setCopyStatus(s3);
          // The same skip test is repeated in the deploy and apply stages, so such a target
          // receives none of the three target commands.
          if (!tgt._isV75orlater && !tgt._isV711p3PatchedForv75Copy)
          {
            // If target is neither a V75 product nor a patched v711 collector then skip this target and record a WARNING that the instrumentation was not copied.
            s3="Warning: Skipping target JVM "+tgt._host+" "+tgt._jvmid+" because it is a version 711 collector and must be updated with an efix that allows it to be a copy instrumentation target of this FocalPoint version.";
            trace.log(TraceLevel.DEBUG,s3);
            s3=UITools.getLocalizedPcbrowserResource("copy_status_copy_to_jvm_warning_1", "copy_instrumentation_status", this.request)+" "+tgt._host+" "+tgt._jvmid+" "+UITools.getLocalizedPcbrowserResource("copy_status_copy_to_jvm_warning_2", "copy_instrumentation_status", this.request);
    	    // The immediate warning shows in the running log, while the longer message below is
    	    // held for the end.
    	    addResultWarning(tgt._host,tgt._port, tgt._jvmid, s3);
            setCopyStatus(s3);
            s3="Warning: Instrumentation was not copied to target JVM "+tgt._host+" "+tgt._jvmid+" because it uses a v711 Precise for J2EE Collector.  That version collector must be updated with a compatibility efix before it can be a copy instrumentation target of this v75 Precise for J2EE FocalPoint.  Please contact technical support and obtain the v75-v711 copy instrumentation compatibility efix.";
            trace.log(TraceLevel.DEBUG,s3);
            s3=UITools.getLocalizedPcbrowserResource("copy_status_copy_to_jvm_warning_3", "copy_instrumentation_status", this.request)+" "+tgt._host+" "+tgt._jvmid+" "+UITools.getLocalizedPcbrowserResource("copy_status_copy_to_jvm_warning_4", "copy_instrumentation_status", this.request);
            // Store the warning message until the end.
            warning_for_later_list.add(this.makeResult(tgt._host,tgt._port, tgt._jvmid, s3)); 
          }
		  else {
          	// PutFileRaw takes the target JVM ID and the raw bytes instead of a parameter list;
          	// its reply is only logged, so any reply that does not throw counts as a completed
          	// copy.
          	CollectorClientCommandChannel cccc = J2CRMIPlugIn.getInstance().createCollectorClientCommandChannel("j2c-management", tgt._host, tgt._port);
          	trace.log(TraceLevel.INFO, this, "Begin put operation to target "+tgt._host+":"+tgt._port+":"+tgt._jvmid);
          	InputStream is3 = cccc.sendCommand("PutFileRaw", tgt._jvmid, bytes); 
            XMLResultWrapper wrapper = cccc.createXMLResultWrapper(is3);
            String xml_result = wrapper.unwrap().getXml();
          trace.log(TraceLevel.INFO, this, "CHANNEL PutFile xml_result:" + xml_result);
          s3="Copy complete to "+tgt._host+" "+tgt._jvmid;
          trace.log(TraceLevel.DEBUG,s3);
          s3=UITools.getLocalizedPcbrowserResource("copy_status_copy_to_jvm_2", "copy_instrumentation_status", this.request)+" "+tgt._host+" "+tgt._jvmid;
          addResult(tgt._host,tgt._port, tgt._jvmid, s3);
          setCopyStatus(s3);
	        // Checked after each target that received the package, so a cancel stops before the
	        // next target; skipped targets do not check.
	        if (isCopyCancelled())
  	      {
    	      // Quit running
      	    setCopyStatus("cancelled");
        	  return;
          }
		 }
        }
      }
      catch (Exception e)
      {
        // An exception for any one target ends the whole job, and later targets are not contacted.
        e.printStackTrace();
        String s3="Copy Instrumentation package failure.  Stopping copy operation.  "+XMLEncoder.encode(e.toString());
        trace.log(TraceLevel.ERROR, this,s3+" "+e.toString(),e);
        s3=UITools.getLocalizedPcbrowserResource("copy_status_copy_to_jvm_warning_5", "copy_instrumentation_status", this.request)+" "+e.toString();
        addResult(this._src_host,this._src_port, this._src_jvmid, s3);
        setCopyStatus("done");
        return;
      }
          if (isCopyCancelled())
          {
            // Quit running
            setCopyStatus("cancelled");
            return;
          }
		      addResult(this._src_host,this._src_port, this._src_jvmid, "\n");
 	  	addResult(this._src_host,this._src_port, this._src_jvmid, "\n");
          // Deploy stage: every non-skipped target is asked to unpack the package it received.
          setCopyStatus("deploying_source_pkg_on_targets");
      try
      {
        // For each target in the list
        for (int i=0;i<targetlist.size();i++)
        {
          CopyTarget tgt = (CopyTarget) targetlist.get(i);
          // Parameters for each target: the JVM ID, plus for a V75orlater target the adaptive
          // flag, plus a statistics flag only when the target build reaches the threshold. That
          // flag is "true" only when Statistics are still enabled and the vendor strings match
          // exactly; for example "X 1.6" against "X 1.6" gives "true", and against "Y 1.5" gives
          // "false" plus a held warning.
          ArrayList params = new ArrayList();
          params.add(tgt._jvmid);
          // Pass whether the user wants to copy Adaptive Instrumentation files.
          if (tgt._isV75orlater) {
             params.add(""+this._enable_copy_adaptive_files);
             // Copy Statistics settings only to compatible collectors
             if (tgt._int_build_number >= CopyInstrumentationManager.V751_BuildNumber) {
               if (!this._enable_copy_statistics)
               {
            	   params.add("false"); //do nothing user does not want to copy Statistics settings
               }
               else if ( this._src_vendor_version.equals(tgt._vendor_version) && this._enable_copy_statistics) {
            	   params.add("true");	
               }
               else {
            	   params.add("false"); //do nothing, we just want to ensure this is being copied over to VMs with the same java vendor and version.
            	   String w = "Warning: Copying Statistics settings requires that the source and target JVMs be the same vendor and version.  The "+tgt._host+" "+tgt._jvmid+" target JVM's vendor and version "+tgt._vendor_version +" is not compatible with the source JVM vendor and version "+this._src_vendor_version+" therefore the copied Statistics settings will not be automatically deployed.  Copying settings between different JVM vendors and versions would result in a problematic Statistics collection configuration.\n";
                   trace.log(TraceLevel.DEBUG,w);
                   w = UITools.getLocalizedPcbrowserResource("copy_statistics_incompatible_vendor_version_1", "copy_instrumentation_status", this.request)+tgt._host+" "+tgt._jvmid+" "+UITools.getLocalizedPcbrowserResource("copy_statistics_incompatible_vendor_version_2", "copy_instrumentation_status", this.request)+" "+tgt._vendor_version+" "+UITools.getLocalizedPcbrowserResource("copy_statistics_incompatible_vendor_version_3", "copy_instrumentation_status", this.request)+" "+this._src_vendor_version+" "+UITools.getLocalizedPcbrowserResource("copy_statistics_incompatible_vendor_version_4", "copy_instrumentation_status", this.request)+"\n";
                   // Store the warning message until the end.
                   warning_for_later_list.add(this.makeResult(this._src_host,this._src_port, this._src_jvmid, w));
               }
             }
             else if (tgt._int_build_number < CopyInstrumentationManager.V751_BuildNumber && this._enable_copy_statistics) {
            	// A V75orlater target below the threshold gets no statistics parameter, and the
            	// user is warned at the end that the settings were not deployed there.
            	String w = "Warning: The "+tgt._host+" "+tgt._jvmid+" target JVM's J2EE Collector build "+tgt._int_build_number+" does not automatically deploy copied Statistics settings.  The source and target J2EE collectors should be upgraded to v751 to automatically copy Statistics settings.\n";
                trace.log(TraceLevel.DEBUG,w);
                w = UITools.getLocalizedPcbrowserResource("copy_statistics_target_deploy_1", "copy_instrumentation_status", this.request)+tgt._host+" "+tgt._jvmid+" "+UITools.getLocalizedPcbrowserResource("copy_statistics_target_deploy_2", "copy_instrumentation_status", this.request)+tgt._int_build_number+" "+UITools.getLocalizedPcbrowserResource("copy_statistics_target_deploy_3", "copy_instrumentation_status", this.request)+"\n";
                // Store the warning message until the end.
                warning_for_later_list.add(this.makeResult(this._src_host,this._src_port, this._src_jvmid, w));
             }
          }
          String s4=null;
		  // The skipped target was already reported to the user in the copy stage, so here it is
		  // only traced.
		  if (!tgt._isV75orlater && !tgt._isV711p3PatchedForv75Copy)
			{
			  s4= "Warning: Skipping target JVM "+tgt._host+" "+tgt._jvmid+" because it uses a v711 J2EE Collector and the collector must be updated with an efix that allows it to be a copy instrumentation target of this FocalPoint version.";
			  trace.log(TraceLevel.WARNING, this, "WARNING STATUS "+s4);

	    	}
  		else {
  			// These checks only queue messages; the deploy command below is still sent to the
  			// patched target.
  			if (this._is_src_V75orlater && !tgt._isV75orlater && tgt._isV711p3PatchedForv75Copy && this._enable_copy_adaptive_files) {
  				/*
  				*A patched v711 target receives the data files in a special
  				*tmp directory that has to be manually integrated by the user into the Precise for J2EE
  				*target JVM specific directories.
  				*/
  				String w = "Warning: The "+tgt._host+" "+tgt._jvmid+" target JVM's J2EE Collector version does not automatically deploy additional Adaptive Instrumentation data files, however the data files were copied instead into a directory named 'tmp' that was created inside the Precise for J2EE target JVM specific directory.  To deploy the additional Adaptive Instrumentation data files the following two manual steps should be performed:\n Step 1, in the Precise for J2EE target JVM specific directory, manually back-up and remove the existing Adaptive Instrumentation data files named survey*.ser and SurveyCalibration.xml.\n  Step 2, manually move the 'tmp' directory contents into the target JVM specific directories ( i.e. mv tmp/* . ).  Note: if a directory 'tmp' already exists a new sequenced name will be created, for example 'tmp.2'.\n";
  				trace.log(TraceLevel.WARNING,"Source "+this._src_host+" "+this._src_port+" "+this._src_jvmid+" "+w);
  				w=UITools.getLocalizedPcbrowserResource("copy_status_deploy_to_jvm_warning_1", "copy_instrumentation_status", this.request)+" "+tgt._host+" "+tgt._jvmid+" "+UITools.getLocalizedPcbrowserResource("copy_status_deploy_to_jvm_warning_2", "copy_instrumentation_status", this.request);
  				// Store the warning message until the end.
				warning_for_later_list.add(this.makeResult(this._src_host,this._src_port, this._src_jvmid, w));

  			}
  			else if (!this._is_src_V75orlater && !tgt._isV75orlater && tgt._isV711p3PatchedForv75Copy && this._enable_copy_adaptive_files) {
  				String w = "Warning: The source JVM's J2EE Collector version does not automatically copy additional Adaptive Instrumentation data files.  The following Adaptive Instrumentation data files may be copied manually from the Precise for J2EE src JVM specific directory into the Precise for J2EE target "+tgt._host+" "+tgt._jvmid+" JVM specific directories: survey*.ser, SurveyCalibration.xml.\n";
  				trace.log(TraceLevel.WARNING,"Source "+this._src_host+" "+this._src_port+" "+this._src_jvmid+" "+w);
  				w=UITools.getLocalizedPcbrowserResource("copy_status_deploy_to_jvm_warning_3", "copy_instrumentation_status", this.request)+" "+tgt._host+" "+tgt._jvmid+" "+UITools.getLocalizedPcbrowserResource("copy_status_deploy_to_jvm_warning_4", "copy_instrumentation_status", this.request);
  				// Store the warning message until the end.
				warning_for_later_list.add(this.makeResult(this._src_host,this._src_port, this._src_jvmid, w));

  			}
			if (!this._is_src_V75orlater && !tgt._isV75orlater && tgt._isV711p3PatchedForv75Copy && this._enable_copy_statistics) {
	          String w = "Warning: The "+tgt._host+" "+tgt._jvmid+" target JVM's J2EE Collector does not automatically deploy the copied Statistics settings.  The source and target J2EE collectors should be upgraded to v751 to automatically copy Statistics settings.\n";
	            trace.log(TraceLevel.DEBUG,w);
	            w = UITools.getLocalizedPcbrowserResource("copy_statistics_target_deploy_1", "copy_instrumentation_status", this.request)+tgt._host+" "+tgt._jvmid+" "+UITools.getLocalizedPcbrowserResource("copy_statistics_target_deploy_2", "copy_instrumentation_status", this.request)+" "+UITools.getLocalizedPcbrowserResource("copy_statistics_target_deploy_3", "copy_instrumentation_status", this.request)+"\n";
	            // Store the warning message until the end.
	            warning_for_later_list.add(this.makeResult(this._src_host,this._src_port, this._src_jvmid, w));
	         }
		
          	trace.log(TraceLevel.INFO, this, "Input DeployInstrumentationPackage JVM "+this._src_jvmid);
      	    trace.log(TraceLevel.INFO, this, "Input DeployInstrumentationPackage AdaptiveData "+this._enable_copy_adaptive_files);
          	// The reply's XML, type and description are only logged; the success message is added
          	// whatever type comes back, and only an exception counts as failure.
          	CollectorClientCommandChannel cccc = J2CRMIPlugIn.getInstance().createCollectorClientCommandChannel("j2c-management", tgt._host, tgt._port);
          	InputStream is4 = cccc.sendCommand("DeployInstrumentationPackage", params); 
          	XMLResultWrapper wrapper = cccc.createXMLResultWrapper(is4);
          	String xml_result = wrapper.unwrap().getXml();
          	String type_result = wrapper.unwrap().getResultType();
          	String desc_result = wrapper.unwrap().getResultDescription();
          	trace.log(TraceLevel.INFO, this, "CHANNEL DeployInstrumentationPackage xml_result:" + xml_result);
          	trace.log(TraceLevel.INFO, this, "CHANNEL DeployInstrumentationPackage type_result:" + type_result);
          	trace.log(TraceLevel.INFO, this, "CHANNEL DeployInstrumentationPackage desc_result:" + desc_result);
          	s4="Deployed instrumentation package on "+tgt._host+" "+tgt._jvmid;
          	trace.log(TraceLevel.DEBUG,s4);
          	s4=UITools.getLocalizedPcbrowserResource("copy_status_deploy_to_jvm_1", "copy_instrumentation_status", this.request)+" "+tgt._host+" "+tgt._jvmid;
          	addResult(tgt._host,tgt._port, tgt._jvmid, s4);
          	setCopyStatus(s4);
		      // A cancel stops before the next target is deployed.
		      if (isCopyCancelled())
  	        {
    	        // Quit running
      	      setCopyStatus("cancelled");
        	    return;
          }
 	  	    }
 	  	  }
      }
      catch (Exception e)
      {
        // A deploy failure ends the job, so the apply stage never runs.
        e.printStackTrace();
        String s4="Deploy Instrumentation package failure.  Stopping copy operation.  "+XMLEncoder.encode(e.toString());
        trace.log(TraceLevel.ERROR, this,s4+" "+e.toString());
        s4=UITools.getLocalizedPcbrowserResource("copy_status_deploy_to_jvm_warning_5", "copy_instrumentation_status", this.request)+" "+e.toString();
        addResult(this._src_host,this._src_port, this._src_jvmid, s4);
        setCopyStatus("done");
        return;
      }
          if (isCopyCancelled())
          {
            // Quit running
            setCopyStatus("cancelled");
            return;
          }
		 	addResult(this._src_host,this._src_port, this._src_jvmid, "\n");
 	  	addResult(this._src_host,this._src_port, this._src_jvmid, "\n");
      // If apply immediately is set, then apply now for each target in the list
      setCopyStatus("applying_instrumentation_immediately");
      // The apply stage runs only when setApplyImmediately(true) was called before this point.
      if (this.is_apply_immediately)
      {
        // For each target in the list, Apply the Instrumentation
          trace.log(TraceLevel.DEBUG,"Applying Instrumentation now, please wait ...");
        addResult(this._src_host,this._src_port, this._src_jvmid, UITools.getLocalizedPcbrowserResource("copy_status_apply_1", "copy_instrumentation_status", this.request));
          try
          {
            for (int i=0;i<targetlist.size();i++)
            {
              CopyTarget tgt = (CopyTarget) targetlist.get(i);
              String s5=null;
            // Skipped targets get only a trace line here, no result entry.
            if (!tgt._isV75orlater && !tgt._isV711p3PatchedForv75Copy) 
            {
              s5="Skipping target JVM "+tgt._host+" "+tgt._jvmid+" because it uses a v711 J2EE Collector and the collector must be updated with an efix that allows it to be a copy instrumentation target of this FocalPoint version";
              trace.log(TraceLevel.INFO, this,"Applying Instrumentation Package "+s5);
            }
            else
            {
	              ArrayList params = new ArrayList();
	              params.add(tgt._jvmid);
                CollectorClientCommandChannel cccc = J2CRMIPlugIn.getInstance().createCollectorClientCommandChannel("j2c-management", tgt._host, tgt._port);
                // ApplyConditional takes only the target JVM ID.
                InputStream is5 = cccc.sendCommand("ApplyConditional", params); 
                XMLResultWrapper wrapper = cccc.createXMLResultWrapper(is5);
                String xml_result = wrapper.unwrap().getXml();
                trace.log(TraceLevel.INFO, this, "CHANNEL ApplyAI xml_result:" + xml_result);
                // Counts as applied when "true" occurs anywhere after the first character of the
                // reply XML; otherwise the user is told the instrumentation will be applied when
                // the JVM starts.
                if (xml_result.indexOf("true")>0)
                {
                 s5="Applied instrumentation immediately on "+tgt._host+" "+tgt._jvmid;
                      trace.log(TraceLevel.DEBUG, s5);
                  s5=UITools.getLocalizedPcbrowserResource("copy_status_apply_5", "copy_instrumentation_status", this.request) + " "+ tgt._host+" "+tgt._jvmid;
 	              addResult(tgt._host,tgt._port, tgt._jvmid, s5);
	              setCopyStatus(s5);
                }
                else
                {
                  s5="The instrumentation could not be immediately applied to JVM  "+tgt._host+" "+tgt._jvmid+".  The instrumentation will be applied when the JVM is started.";
                      trace.log(TraceLevel.DEBUG, s5);
                  s5=UITools.getLocalizedPcbrowserResource("copy_status_apply_2", "copy_instrumentation_status", this.request) + " "+tgt._host+" "+tgt._jvmid+" " + UITools.getLocalizedPcbrowserResource("copy_status_apply_3", "copy_instrumentation_status", this.request);
 	              addResult(tgt._host,tgt._port, tgt._jvmid, s5);
	              setCopyStatus(s5);
                }
		          // A cancel stops before the next target is applied.
		          if (isCopyCancelled())
            {
              // Quit running
              setCopyStatus("cancelled");
              return;
            }
            }
 	  	    }
 	  	    addResult(this._src_host,this._src_port, this._src_jvmid, "\n");
 	  	    trace.log(TraceLevel.DEBUG,"\nPlease note that some instrumentation requires a JVM restart to become effective.  For example, the Adaptive Instrumentation Survey Calibration results are only applied during  JVM startup.  Plan to restart the target JVM as soon as possible.");
 	  	    // After all targets, a localized note says some instrumentation only takes effect
 	  	    // after a JVM restart.
 	  	    addResult(this._src_host,this._src_port, this._src_jvmid, "\n"+UITools.getLocalizedPcbrowserResource("copy_status_apply_4", "copy_instrumentation_status", this.request));
 	      }
          catch (Exception e)
          {
            // An apply failure ends the job before the held warnings are printed.
            e.printStackTrace();
            String s5="Apply Instrumentation failure.  Stopping copy operation.  "+XMLEncoder.encode(e.toString());
            trace.log(TraceLevel.ERROR, this,s5+" "+e.toString(),e);
            s5=UITools.getLocalizedPcbrowserResource("copy_status_failure", "copy_instrumentation_status", this.request)+" "+e.toString();
            addResult(this._src_host,this._src_port, this._src_jvmid, s5);
            setCopyStatus("done");
            return;
          }
        }
      else
      {
        trace.log(TraceLevel.DEBUG,"\nInstrumentation cannot be applied immediately but will be applied during startup");
        // Without apply-immediately, a single localized note replaces the per-target apply
        // messages.
        addResult(this._src_host,this._src_port, this._src_jvmid, "\n"+UITools.getLocalizedPcbrowserResource("copy_status_apply_6", "copy_instrumentation_status", this.request));
      }
      // Warning messages are held until the end so they don't 
      // squeeze too close to other messages and confuse users.
      if ( warning_for_later_list.size() > 0 ) {
	      // Held warnings come out in the order they were queued, each preceded by a blank entry.
	      for (Iterator wit=warning_for_later_list.iterator(); wit.hasNext(); )
	      {
	        CopyTarget warning_for_later = (CopyTarget)wit.next();
	        this.addResult(this._src_host,this._src_port, this._src_jvmid, "\n");
	        this.addResultWarning(warning_for_later);
	      }
      }
      this.addResult(this._src_host,this._src_port, this._src_jvmid, "\n");
      this.addResult(this._src_host,this._src_port, this._src_jvmid, "\n");
      // After this point the finally block still appends the localized done message, so it is
      // always the last result entry.
      setCopyStatus("done");
    }
    catch (Exception e)
    {
      // Catches anything thrown outside the per-stage try blocks, for example by the bootstrap
      // property lookup; the status becomes the exception text instead of "done".
      trace.log(TraceLevel.ERROR, " Unexpected "+ e.toString(),e);
      e.printStackTrace();
      setCopyStatus(e.toString());
    }
    finally
    {
      trace.log(TraceLevel.DEBUG, "Done");      
      // Runs on every exit path, including early returns and cancellation, so pollers always see a
      // final done entry.
      addResult(this._src_host,this._src_port, this._src_jvmid, UITools.getLocalizedPcbrowserResource("copy_status_done", "copy_instrumentation_status", this.request));
        is_copy_in_progress=false;
      // Clearing the cancel flag here means isCopyCancelled reports false after a cancelled run,
      // although the status still reads "cancelled".
      is_copy_cancelled=false;
      is_copy_running=false;
      is_apply_immediately=false;
    }
  }
}
