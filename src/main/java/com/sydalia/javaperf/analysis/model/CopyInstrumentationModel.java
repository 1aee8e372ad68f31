/*
 * Builds the data behind a page for copying instrumentation from one source JVM to chosen target
 * JVMs, and hands the copy itself to CopyInstrumentationManager. process reads the source host,
 * JVM id, port and copy options from the request, then either starts a copy or cancels one,
 * depending on the "commit" parameter. The collector list is fetched lazily: the archive agent
 * supplies the configured collectors, and one CollectorHandle thread per collector asks that
 * collector for its status and the JVMs the current user may see. Copy progress, status and
 * results are read from CopyInstrumentationManager, not from this object.
 */
package com.sydalia.javaperf.analysis.model;

import com.sydalia.javaperf.analysis.AnalysisAgent;
import com.sydalia.javaperf.analysis.DataModel;
import com.sydalia.javaperf.analysis.DataModelError;
import com.sydalia.javaperf.archive.conf.ArchiveAgentConfiguration;
import com.sydalia.javaperf.archive.conf.Collector;
import com.sydalia.javaperf.bootstrap.BootstrapProperties;
import com.sydalia.javaperf.j2c.rmi.CollectorClientCommandChannel;
import com.sydalia.javaperf.j2c.rmi.J2CRMIPlugIn;
import com.sydalia.javaperf.j2c.rmi.XMLResultWrapper;
import com.sydalia.javaperf.security.PermissionCache;
import com.sydalia.javaperf.security.PermissionCacheFactory;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.ui.UIEngine;
import com.sydalia.javaperf.ui.conf.UIConfiguration;
import com.sydalia.javaperf.ui.util.CopyException;
import com.sydalia.javaperf.ui.util.CopyInstrumentationManager;
import com.sydalia.javaperf.util.xml.XMLEncoder;
import com.sydalia.javaperf.xml.objects.Jvm;
import com.sydalia.javaperf.xml.objects.Jvms;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The CopyInstrumentationModel is used to provide the ui for the
 * ui_copy_instrumentation jsp.  It extends from DataModel. 
 * This object is not expected to be shared or reused.  Once
 * the data has been loaded via the process method, the data
 * is expected to be readonly, other than error reporting.
 * Method calls for refreshing data on an instance of this object
 * passed in to the processs method is ignored and may result in
 * indeterminate outcomes since the data model may be undergoing 
 * updates as well.
 * 
 **/

public class CopyInstrumentationModel extends DataModel {

	/**
	 * Loaded from UIEngine in process, or earlier by queryCollectorsForPort; queryCollectors needs
	 * it to reach the archive agent.
	 */
	private UIConfiguration conf = null;
	/**
	 * Set by queryCollectors from the agent's GetConfig reply; stays null if that call fails.
	 */
	private ArchiveAgentConfiguration archiveAgentConfiguration = null;
	/**
	 * Null until the first getCollectors call. queryCollectors then fills it with CollectorHandle
	 * objects in the order the collectors are configured.
	 */
	private ArrayList collectors = null;
	
	String src_host = null;
	String src_port = null;
	String src_jvmid = null;
	/**
	 * Stays -1 until process sets it. It is also -1 when the port lookup finds no matching
	 * collector or fails.
	 */
	int port_int = -1;
	/**
	 * Set only when the request parameter is exactly "on", as an HTML checkbox sends it. It is
	 * never reset to false once set.
	 */
	boolean enable_copy_adaptive_files = false;
	boolean enable_copy_statistics_files = false;
	
	private static final Trace trace = Trace.getInstance(CopyInstrumentationModel.class);

	public CopyInstrumentationModel() {

		try {
			DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
			dfactory.newDocumentBuilder(); // making sure an XML parser is available up front, so that
			// problems show early rather than later on
		} catch (Exception e) {
			// Errors here are stored on the model rather than thrown, so the page can still render
			// and show them.
			addError(new DataModelError(0,e));
		}
	}

	/**
	 * Create the model with data pertaining to the current engine
	 * and the HttpServletRequest object.
	 **/
  public void process(HttpServletRequest request) {

		// A cancelled copy leaves the model unloaded: host, JVM id and port all keep their initial
		// values.
		if (CopyInstrumentationManager.isCopyCancelled()) {
			return;
		}

		trace.log(TraceLevel.DEBUG,"BEGIN CopyInstrumentationModel process");

		// Rebuilds the query string only for the debug trace. For example, parameters a=1 and b=2
		// give "ui?&a=1&b=2".
		String r = new String("ui?");
		for (Enumeration en = request.getParameterNames(); en.hasMoreElements();) {
			String name = (String)en.nextElement();
			trace.log(TraceLevel.DEBUG,"PARAM:"+name+"="+request.getParameter(name));
			r += "&"+name+"="+request.getParameter(name);
		}
		trace.log(TraceLevel.DEBUG,"REQUEST:"+r);

		src_host = request.getParameter("src_host");
		src_jvmid = request.getParameter("src_jvmid");

		// Now we could be posting the data...if we do, bail out quick			
		if (src_host == null && src_jvmid == null && 
			"true".equals(request.getParameter("progress")) &&
			!"cancel".equals(request.getParameter("commit"))) {
			// we're just posting for a progress message -- so return
			return;
		}


		src_port = request.getParameter("src_port");
		if (src_port != null) {
			// src_port must be a decimal integer, otherwise parseInt throws out of process.
			port_int = Integer.parseInt(src_port);
		} else {
			// Without an explicit port, it is looked up from the archive agent by matching host
			// name. On no match or an error this yields -1, so src_port becomes "-1".
			port_int = queryCollectorsForPort(src_host,src_jvmid);
			src_port = ""+port_int;
		}

		String enable_copy_adaptive_files_str = request.getParameter("enable_copy_adaptive_files");
		if (enable_copy_adaptive_files_str != null && 
		    "on".equals(enable_copy_adaptive_files_str)) {
			enable_copy_adaptive_files = true;
		}		

		String enable_copy_statistics_files_str = request.getParameter("enable_copy_statistics_files");
		if (enable_copy_statistics_files_str != null && 
		    "on".equals(enable_copy_statistics_files_str)) {
			enable_copy_statistics_files = true;
		}		

		trace.log(TraceLevel.DEBUG,"HOST "+src_host);
		trace.log(TraceLevel.DEBUG,"JVMID "+src_jvmid);
		trace.log(TraceLevel.DEBUG,"PORT "+src_port);
		trace.log(TraceLevel.DEBUG,"ADAPTIVE FILES "+enable_copy_adaptive_files);
		trace.log(TraceLevel.DEBUG,"STATISTICS SETTINGS "+enable_copy_statistics_files);

		queryI3Environment(request);
		conf = UIEngine.getConfiguration();

		// The user id must be set before getCollectors runs, because each CollectorHandle thread
		// filters JVMs through the permission cache of getUserId().
		setUserId(getUser(request));

		// Any other value of "commit", or none at all, only loads the fields above.
		if ("do_copy".equals(request.getParameter("commit"))) {
			processPostedData(request);
		}
		else if ("cancel".equals(request.getParameter("commit"))) {
			processCancel(request);
		}

        trace.log(TraceLevel.DEBUG, "END   CopyInstrumentationModel");
    }


    public String getHost() {
		return src_host;
	}

	public int getPort() {
		return port_int;
	}

	/**
	 * Changes only port_int; src_port keeps the string it was given in process.
	 */
	public void setPort(int p) {
		port_int = p;
		return;
	}

	public String getJvmId() {
		return src_jvmid;
	}

    /**
       Returns the collectors, querying them on first use.
	*/

    public CollectorHandle[] getCollectors() {

		// Once queryCollectors has run, collectors is non-null even if the agent query failed.
		// Later calls therefore return the same, possibly empty, list without asking again.
		if (null == collectors) {
			queryCollectors();
		}
		return (CollectorHandle[])collectors.toArray(new CollectorHandle[collectors.size()]);
    }

    public String toString() {

        return "CopyInstrumentationModel";
    }


	/**
	 Queries the collectors to get hosts, ports, and jvms.
	 These are the list of all collectors and jvms known to the archive agent.
	*/

    private void queryCollectors() {

		// The empty list is created first, so a failed agent connection leaves getCollectors
		// returning an empty array instead of null.
		collectors = new ArrayList();
		// The timeout is in milliseconds. A configured value in seconds is multiplied by 1000, so
		// "30" gives 30000. A value that cannot be parsed falls back to 15000.
		int socket_timeout = 15000;
		if (BootstrapProperties.getInstance().getProperty("indepth.j2ee.j2c.connect.timeout.secs") != null) {
			try {
				socket_timeout  = new Integer(BootstrapProperties.getInstance().getProperty("indepth.j2ee.ui.socket.connect.timeout.secs")).intValue() * 1000;
			} catch (Exception e) {
				socket_timeout = 15000;
				e.printStackTrace();
			}
			trace.log(TraceLevel.DEBUG,"Socket timeout = "+socket_timeout);
		}

        Socket socket = null;
        try {
            trace.log(TraceLevel.DEBUG, "BEGIN Model queryCollectors");
            socket = new Socket(conf.getArchiveAgent().getHost(), conf.getArchiveAgent().getPort());
			socket.setSoTimeout(socket_timeout);
            PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream()));
            // The agent protocol is one text command line; the reply on the same socket is the
            // configuration XML read by unmarshal.
            out.println("GetConfig");
            out.flush();
            Reader in = new InputStreamReader(socket.getInputStream());
			archiveAgentConfiguration = ArchiveAgentConfiguration.unmarshal(in);
			Collector[] configuredCollectors = archiveAgentConfiguration.getListener().getCollectors().getCollector();

            trace.log(TraceLevel.DEBUG, "BEGIN Model QueryAll new Collector");
			// Run the queries to the collectors to get the jvm lists in parallel background threads.
			// The handles are kept in the same order as the configured collectors, so we
			// know which collector a particular JVM is for
			for (int i = 0; i < configuredCollectors.length; i++) {
				CollectorHandle collector = new CollectorHandle(configuredCollectors[i],true);
				//query the collector async mode
				collectors.add(collector);
				collector.start();
			}
            trace.log(TraceLevel.DEBUG, "END   Model QueryAll new Collector");

            trace.log(TraceLevel.DEBUG, "WAIT  BEGIN ASYNC");
			// Polls every 2 seconds until every handle reports jvms_done. Because
			// queryConfiguration sets that flag in its finally block, a handle whose query failed
			// also counts as finished.
			boolean waiting_for_status = true;
			while (waiting_for_status) {
				boolean still_waiting = false;
				Iterator icol = collectors.iterator();
				while (icol.hasNext()) {
					CollectorHandle collector = (CollectorHandle)icol.next();
					if (!collector.jvms_done) {
						still_waiting = true;
					}
				}
				if (still_waiting) {
					Thread.sleep(2 * 1000);
				}
				else {
					waiting_for_status = false;
				}
			} 
            trace.log(TraceLevel.DEBUG, "WAIT  END   ASYNC");
        } catch (Exception e) {
            // A failure here only posts a status detail and a trace. No DataModelError is added,
            // unlike in queryCollectorsForPort.
            AnalysisAgent.addStatusDetail("CopyInstrumentationModel", 4000, "Failed to retrieve J2EE Collector list.", "yellow");
            trace.log(TraceLevel.DEBUG, "Failed to retrieve J2EE Collector list", e);
        } finally {
            if (socket != null) {
                try { socket.close(); } catch (IOException ignore) { }
            }
            trace.log(TraceLevel.DEBUG, "END   Model queryCollectors");
        }
    }
	
	/**
	   Queries the collectors to get the port of a specific host.
	   It only needs the port; to list all the jvm's use the other
	   method queryCollectors()
	*/
    public int queryCollectorsForPort(String host, String jvmid) {
		trace.log(TraceLevel.INFO,"CopyInstrumentationModel BEGIN queryCollectorsForPort "+host+":"+"? "+jvmid);

        Socket socket = null;
        try {
			// Called from process before conf is loaded there, so it loads the configuration
			// itself.
			if (conf == null) {
				conf = UIEngine.getConfiguration();
			}
			int socket_timeout = 15000;
			if (BootstrapProperties.getInstance().getProperty("indepth.j2ee.j2c.connect.timeout.secs") != null) {
				try {
					socket_timeout  = new Integer(BootstrapProperties.getInstance().getProperty("indepth.j2ee.ui.socket.connect.timeout.secs")).intValue() * 1000;
				} catch (Exception e) {
					socket_timeout = 15000;
					e.printStackTrace();
				}
				trace.log(TraceLevel.INFO,"Socket timeout = "+socket_timeout);
			}

			trace.log(TraceLevel.INFO,"CopyInstrumentationModel queryCollectorsForPort making AA connection");
            socket = new Socket(conf.getArchiveAgent().getHost(), conf.getArchiveAgent().getPort());
			socket.setSoTimeout(socket_timeout);
            PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream()));
            out.println("GetConfig");
            out.flush();
			trace.log(TraceLevel.INFO,"CopyInstrumentationModel queryCollectorsForPort sent command");

            Reader in = new InputStreamReader(socket.getInputStream());
			// This local shadows the field, so this lookup leaves the model's stored agent
			// configuration untouched.
			ArchiveAgentConfiguration archiveAgentConfiguration = null;
			archiveAgentConfiguration = ArchiveAgentConfiguration.unmarshal(in);
			Collector[] configuredCollectors = archiveAgentConfiguration.getListener().getCollectors().getCollector();
			trace.log(TraceLevel.INFO,"CopyInstrumentationModel queryCollectorsForPort got collectors");

			for (int i = 0; i < configuredCollectors.length; i++) {
				trace.log(TraceLevel.INFO," CopyInstrumentationModel queryCollectorsForPort configuredCollector="+configuredCollectors[i].getHostName());
				if (configuredCollectors[i].getHostName().trim().equals(host.trim())) {
					return configuredCollectors[i].getPort();
				}
			} 
        } catch (Exception e) {
            addError(new DataModelError (1,"CopyInstrumentationModel  queryCollectorsForPortFailed to retrieve J2EE Collector list"));
            trace.log(TraceLevel.INFO, "CopyInstrumentationModel END queryCollectorsForPort Failed to retrieve J2EE Collector list", e);

        } finally {
            if (socket != null) {
                try { socket.close(); } catch (IOException ignore) { }
            }
        }
		return -1;
    }



    /**
       CollectorHandle is used to encapsulate a collector object.
       It queries the status of a collector over the command channel
       and keeps the list of JVMs the current user may access.
    */

    public class CollectorHandle extends Thread {

        // The CollectorHandle should be considered immutable.
        // An exterior object if giving access to a collector handle
        // should still not invoke any methods which might cause the
        // data to change.
		private String hostName = null;
		private int port = 0;
		private ArrayList jvm_list = new ArrayList();
		com.sydalia.javaperf.xml.objects.Collector collector = null;
		boolean is_v75_collector_has_survey_caller = false;
		int collector_build_num = 0;
		private boolean jvms_done = false;

        /**
         * The synchronous form runs the whole status query in the caller's thread before the
         * constructor returns.
         */
        protected CollectorHandle(Collector aacollector) {
			setHostName(aacollector.getHostName());
			setPort(aacollector.getPort());
			queryConfiguration();
        }

        /**
         * The async flag is never read; choosing this overload is what defers the query until
         * start() is called.
         */
        protected CollectorHandle(Collector aacollector, boolean async) {
			setHostName(aacollector.getHostName());
			setPort(aacollector.getPort());
			// the query is not run here; the caller starts the thread
        }

        public void run() {
          queryConfiguration();
        }

        /**
         * One JVM the current user may access on this collector, holding its host, id and vendor
         * text.
         */
        public class JVM {
			private String hostName = null;
			private String jvmId = null;
			private String vendor = null;

			protected JVM(String hostName, String jvmId) {

				// Vendor defaults to "N/A" when none is given.
				this(hostName, jvmId, "N/A");
			}

			protected JVM(String hostName, String jvmId, String Vendor) {

				this.hostName = hostName;
				this.jvmId = jvmId;
				this.vendor = Vendor;
			}

			public String getHostName() {
				return hostName;
			}

			public String getJvmId() {
				return jvmId;
			}

			public String getVendor() {
				return vendor;
			}
		}

		/**
		 * Both host and JVM id must match exactly; otherwise null is returned.
		 */
		public JVM getJVM(String hostName, String jvmId) {

			for (int i = 0; i < jvm_list.size(); i++) {

				JVM jvm = (JVM)jvm_list.get(i);

				if (jvm.getHostName().equals(hostName) && jvm.getJvmId().equals(jvmId)) {
					return jvm;
				}
			}
			return null;
		}

		public JVM[] getJVMs() {

			return (JVM[])jvm_list.toArray(new JVM[jvm_list.size()]);
		}

        /**
         * Sends GetStatus to the collector over the j2c-management channel and unmarshals the
         * reply into the collector field. Newer collectors also get a DetectVersion query for
         * their build number. The JVM list is then filtered by the user's permissions. Whatever
         * happens, jvms_done is set in the finally block.
         */
        private void queryConfiguration() {
			try {
				trace.log(TraceLevel.DEBUG, "BEGIN Collector queryConfiguration " + getHostName() + ":" + getPort());
				try {

					CollectorClientCommandChannel channel = J2CRMIPlugIn.getInstance().
                                                            createCollectorClientCommandChannel("j2c-management", hostName, port);
					InputStream is = channel.sendCommand("GetStatus", null);
					XMLResultWrapper wrapper = channel.createXMLResultWrapper(is);
					String xml_result = wrapper.unwrap().getXml();
					String type_result = wrapper.unwrap().getResultType();
					String desc_result = wrapper.unwrap().getResultDescription();
					trace.log(TraceLevel.VERBOSE, this, "CHANNEL GetStatus xml_result:" + xml_result);
					trace.log(TraceLevel.VERBOSE, this, "CHANNEL GetStatus type_result:" + type_result);
					trace.log(TraceLevel.VERBOSE, this, "CHANNEL GetStatus desc_result:" + desc_result);
					// An ERROR result is recorded, but the returned XML is still unmarshalled
					// below.
					if ("ERROR".equals(type_result)) {
						addError(new DataModelError (1,desc_result));
					}
					collector = com.sydalia.javaperf.xml.objects.Collector.unmarshal(new StringReader(xml_result));
					// the survey-caller-enabled attribute marks a 7.5 or later collector
					if (xml_result.indexOf("survey-caller-enabled") > -1) {
						is_v75_collector_has_survey_caller = true;
						try {

							// A fresh channel is opened for the second command rather than reusing
							// the GetStatus one.
							channel = J2CRMIPlugIn.getInstance().
								createCollectorClientCommandChannel("j2c-management",hostName, port);

							is = channel.sendCommand("DetectVersion", null);
							wrapper = channel.createXMLResultWrapper(is);
							xml_result = wrapper.unwrap().getXml();
							type_result = wrapper.unwrap().getResultType();
							desc_result = wrapper.unwrap().getResultDescription();
							trace.log(TraceLevel.VERBOSE, this, "CHANNEL GetStatus xml_result:" + xml_result);
							trace.log(TraceLevel.VERBOSE, this, "CHANNEL GetStatus type_result:" + type_result);
							trace.log(TraceLevel.VERBOSE, this, "CHANNEL GetStatus desc_result:" + desc_result);
							if (xml_result != null) {
								// Takes the text between the runDetectVersion tags. For example,
								// "<runDetectVersion> 812 </runDetectVersion>" gives 812 after
								// trimming. If the tags are missing or the text is not a number,
								// the exception is caught and the build number stays 0.
								String vstr = xml_result.substring((xml_result.indexOf("<runDetectVersion>")+"<runDetectVersion>".length()),xml_result.indexOf("</runDetectVersion>"));
								collector_build_num = Integer.parseInt(vstr.trim());
							}

						} catch (Exception ignore) {
							trace.log(TraceLevel.WARNING, this, "Statistics settings will not be copied to or from the collector " + collector.getHost() + ":" + collector.getPort() + " JVM's because an exception occurred retrieving the collector build number " + ignore.toString(), ignore);
						}
					}
					trace.log(TraceLevel.DEBUG,"Retrieved Collector " + collector.getHost() + ":" + collector.getPort() +
							  " isV75xml=" + is_v75_collector_has_survey_caller + " buildNum=" + collector_build_num);

				} catch (IOException e) {
					e.printStackTrace();
					trace.log(TraceLevel.ERROR,XMLEncoder.encode(e.toString())+" for collector " + getHostName() + ":" + getPort(),e);
					collector = null;
					return;
				} catch (Exception e) {
					e.printStackTrace();
					addError(new DataModelError (1,XMLEncoder.encode(e.toString())));
					trace.log(TraceLevel.ERROR,XMLEncoder.encode(e.toString()),e);
					collector = null;
					return;
				}
				try{
					PermissionCache cache = PermissionCacheFactory.getPermissionCache(getUserId());
					// With no permission cache for the user, no JVMs are listed for this
					// collector.
					if (cache != null) {
						Jvms jvms = collector.getJvms();
						Enumeration e = jvms.enumerateJvm();
						while (e.hasMoreElements()) {
							Jvm jvm = (Jvm)e.nextElement();
							if (cache.isJVMAccessible(jvm.getHost(), jvm.getPort())) {
								// The Jvm's port value is passed as the JVM id. Matching on "jvm
								// id" elsewhere in this model therefore compares against that
								// value.
								jvm_list.add(new JVM(jvm.getHost(), jvm.getPort(), jvm.getVendor()));
								trace.log(TraceLevel.DEBUG,"Retrieved JVM "+jvm.getId()+","+jvm.getHost()+","+jvm.getPort()+","+jvm.getVendor());
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					addError(new DataModelError (1,XMLEncoder.encode(e.toString())));
					trace.log(TraceLevel.ERROR,XMLEncoder.encode(e.toString()),e);
				}
			} finally {
				// Set in finally so the wait loop in queryCollectors sees this handle as finished
				// even after an early return or exception.
				jvms_done = true;
				trace.log(TraceLevel.DEBUG, "END   Collector queryConfiguration " + getHostName() + ":" + getPort());
			}
        }

        protected void setHostName(String hostName) {
			this.hostName = hostName;
        }

        public String getHostName() {
            return hostName;
        }

        protected void setPort(int port) {
            this.port = port;
        }

        public int getPort() {
			return port;
        }

        public boolean isV75Collector() {
			return is_v75_collector_has_survey_caller;
        }

        public int getBuildNum() {
			return collector_build_num;
        }
    }

    /**
       Method used to inquire whether a copy operation is in progress.
	*/
    public boolean isCopyInProgress() {

  		// Copy state is kept by CopyInstrumentationManager, not this model, so any instance
  		// reports the same copy.
  		boolean copy_in_progress = CopyInstrumentationManager.isCopyInProgress();
		trace.log(TraceLevel.DEBUG,"isCopyInProgress="+copy_in_progress);
		return copy_in_progress;
    }

    /**
       Method used to inquire about the status of copy operation, may be null
       if no status has been set.
    */
    public String getCopyStatus() {

  		// Status text is XML-encoded for the page; getCopyResults below returns its text
  		// unencoded.
  		return XMLEncoder.encode(CopyInstrumentationManager.getCopyStatus());
    }
    
    /**
       Method used to inquire about the results of a copy operation, may be null
       if no results have been set.
    */
    public String getCopyResults() {

  		return CopyInstrumentationManager.getCopyResults();
    }
	
	/**
	 * This method cancels a copy operation that is in progress.
  	 *
	 */

  	protected synchronized void processCancel(HttpServletRequest request) {

	 	trace.log(TraceLevel.DEBUG, this, "In processCancel");

	  	// Iterate over the incoming parameters
	  	for (Enumeration parms = request.getParameterNames();
		  	parms.hasMoreElements(); ){

			String parmname = (String) parms.nextElement();
			parmname = parmname.trim();

			trace.log(TraceLevel.DEBUG, this, "Input: Name=" + parmname + " value=" +
		request.getParameter(parmname));
		}

		try {
			if (CopyInstrumentationManager.isCopyInProgress()) {
				CopyInstrumentationManager.cancelCopy();
			}
		}
		catch (CopyException ce) {
			// A CopyException keeps its own code on the error; any other exception is recorded
			// with code 1.
			addError(new DataModelError(ce.getCode(), ce.toString()));
		}
		catch (Exception e) {
			addError(new DataModelError(1, e.toString()));
		}
	}


	/**
	 * This method will process commands passed as parameters on the HttpServletRequest
	 * and will actually execute any changes needed.
  	 *
	 */

  	protected synchronized void processPostedData(HttpServletRequest request) {

		try {
			
			trace.log(TraceLevel.DEBUG, this, "In processPostedData");

			// Iterate over the incoming parameters
			for (Enumeration parms = request.getParameterNames();
				 parms.hasMoreElements(); ){

				String parmname = (String) parms.nextElement();
				parmname = parmname.trim();

				trace.log(TraceLevel.DEBUG, this, "Input: Name=" + parmname + " value=" +
						  request.getParameter(parmname));
			}

			if (CopyInstrumentationManager.isCopyInProgress()) {
				return;
			}

			trace.log(TraceLevel.DEBUG, this, "CopyInstrumentationManager.createCopyOperation");
			boolean is_src_V75orlater = false;
			boolean done = false;
			int src_buildNum = 0;
			String src_vendor_version = "";
			// This triggers the collector queries if they have not run yet. src_host and src_jvmid
			// must be non-null; otherwise equals throws and the copy is reported as an error.
			CollectorHandle[] collectors = getCollectors();
			// Stops at the first JVM whose id matches on a collector with the source host name.
			// The version flag and build number come from the last collector checked with that
			// host name.
			for (int i = 0; i < collectors.length && !done; i++) {
				if (src_host.equals(collectors[i].getHostName())) {
					is_src_V75orlater = collectors[i].isV75Collector();
					src_buildNum = collectors[i].getBuildNum();
					CollectorHandle.JVM[] jvms = collectors[i].getJVMs();
					for (int j = 0; j < jvms.length && !done; j++) {
						if (src_jvmid.equals(jvms[j].getJvmId())) {
							src_vendor_version = jvms[j].getVendor();
							done = true;
						}
					}
				}
			}
			if (!done) {
				throw new Exception("Cannot find the source JVM "+src_jvmid+" at "+src_host+" in the Collector configuration.  A communication problem may have occurred contacting the remote Collector.  Please check the Precise for J2EE FP and Collector logs for errors and try again "); 
			}
			CopyInstrumentationManager.createCopyOperation(request,src_host,port_int,src_jvmid,src_vendor_version,enable_copy_adaptive_files,
										   enable_copy_statistics_files,is_src_V75orlater,src_buildNum);
			trace.log(TraceLevel.DEBUG, this,"CopyInstrumentationManager.createCopyOperation source node "+
					  src_host+":"+port_int+":"+src_jvmid+" "+src_vendor_version+
					  " enableCopyAdaptiveFiles="+enable_copy_adaptive_files+
					  " enableCopyStatistics="+enable_copy_statistics_files+
					  " is_src_V75Collector="+is_src_V75orlater+
					  " src_buildNum="+src_buildNum);
			
			// Now handle the case where the token "apply_immediately=true" was present
			if ("true".equals(request.getParameter("apply_immediately"))) {
				CopyInstrumentationManager.setApplyImmediatelyCopyOperation(true);
			}

			for (Enumeration targetvals = request.getParameterNames();
				 targetvals.hasMoreElements(); )  {
			            
				String target = (String) targetvals.nextElement();
				if (target == null) {
					continue;
				}

				trace.log(TraceLevel.DEBUG, "Found parameter="+target);
				
				// Targets arrive as parameter names such as "checkbox:hostA:jvm7". The first token
				// is skipped, giving host "hostA" and id "jvm7", which are matched as
				// "hostA:jvm7". A name with fewer than three tokens throws from nextToken and
				// aborts the whole copy.
				if (target.startsWith("checkbox:")) {
  					StringTokenizer tok = new StringTokenizer(target,":");
	  				if (tok != null && tok.hasMoreTokens()) {
						tok.nextToken();// skip "checkbox" keyword
						String selectedHost = tok.nextToken();
						String selectedJvmid = tok.nextToken();
						String targetvalue = selectedHost+":"+selectedJvmid;

						// getCollectors returns the same cached handles on each call, so no new
						// queries run per target.
						collectors = getCollectors();
						for (int i = 0; i < collectors.length; i++) {
							CollectorHandle.JVM[] jvms = collectors[i].getJVMs();
							for (int j = 0; j < jvms.length; j++) {
								String name = collectors[i].getHostName()+":"+jvms[j].getJvmId();
								// Every collector and JVM pair whose combined name matches is
								// added, so the same host and id on two collectors adds two
								// targets.
								if (name.equals(targetvalue)) {
									trace.log(TraceLevel.DEBUG, "Adding copy target="+collectors[i].getHostName()+
											  ":"+collectors[i].getPort()+":"+jvms[j].getJvmId()+
											  ":"+jvms[j].getVendor());
									CopyInstrumentationManager.addCopyOperationTargets(collectors[i].getHostName(),
																					   collectors[i].getPort(),
																					   jvms[j].getJvmId(),
																					   jvms[j].getVendor(),
																					   collectors[i].isV75Collector());
								}
							}
						}
					}
				}
			}

			// Runs only after the source and all targets have been registered above.
			CopyInstrumentationManager.runCopyOperation();

		}
		catch (CopyException ce) {
			addError(new DataModelError(ce.getCode(), ce.toString()));
		}
		catch (Exception e) {
			addError(new DataModelError(1, e.toString()));
		}
	}
}
