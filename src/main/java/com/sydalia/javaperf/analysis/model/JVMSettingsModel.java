/*
 * Fetches one JVM's configuration from a collector over a management command channel and derives
 * an instrumentation mode from its heat seeker settings. A request with commit=true goes to
 * processPostedData, which does nothing here. Any other request must carry host, port and jvmid,
 * which go to process(host, port, jvmid). That method stores the collector address, sends
 * GetJvmConfig and unmarshals the returned XML into jvm. getInstrumentationMode reads that jvm, so
 * it answers "unknown" until process has succeeded. Failures are recorded on the model with
 * addError rather than thrown.
 */
package com.sydalia.javaperf.analysis.model;

import com.sydalia.javaperf.analysis.DataModel;
import com.sydalia.javaperf.analysis.DataModelError;
import com.sydalia.javaperf.j2c.rmi.CollectorClientCommandChannel;
import com.sydalia.javaperf.j2c.rmi.J2CRMIPlugIn;
import com.sydalia.javaperf.j2c.rmi.XMLResultWrapper;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.util.xml.XMLEncoder;
import com.sydalia.javaperf.xml.objects.HeatSeeker;
import com.sydalia.javaperf.xml.objects.Jvm;

import java.io.InputStream;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

public class JVMSettingsModel extends DataModel {
	
	protected String collectorHost;
	protected int collectorPort;
	
	protected Jvm jvm;
	
	private static Trace trace = Trace.getInstance(JVMSettingsModel.class);
	
	public static final String INSTRUMENTATION_MODE_BASIC    = "basic";
	public static final String INSTRUMENTATION_MODE_STANDARD = "standard";
	public static final String INSTRUMENTATION_MODE_EXPERT   = "expert";

	public static final String err_msg1 = "The Instrumentation Mode cannot be determined " +
		"because this Precise for J2EE Agent's settings are in an unexpected state." +
		"   Verify that there are no XML syntax errors in the Precise for J2EE " +
		"Agent's instrumenter configuration files and that the Survey.xml file " +
		"exists and contains all required elements.";
	

	public void process(HttpServletRequest request) {
		String r = new String("ui?");
		 // Rebuilds the parameters as "ui?&name=value..." purely for the debug trace; the string
		 // is used nowhere else.
		 for (Enumeration en = request.getParameterNames(); en.hasMoreElements(); ) {
			 String name = (String)en.nextElement();
			 trace.log( TraceLevel.DEBUG,"PARAM:" + name + "=" + request.getParameter(name) );
			 r = r + "&" + name + "=" + request.getParameter(name);
		 }
		 trace.log( TraceLevel.DEBUG,"REQUEST:" + r );
				
		if ("true".equals(request.getParameter("commit"))) {
			processPostedData(request);
			
		} else {
			// Integer.parseInt sits outside any try, so a missing or non-numeric port throws
			// NumberFormatException to the caller instead of becoming a model error.
			process(			
				request.getParameter("host"),
				Integer.parseInt(request.getParameter("port")),
				request.getParameter("jvmid")
			);
		}
	}
	
	public void process(
		String host,
		int port,
		String jvmid
	) {
	
		try {
			
			
			this.collectorHost = host;
			this.collectorPort = port;
			
			
			// A new channel is created on every call; nothing here caches or closes it.
			CollectorClientCommandChannel channel = J2CRMIPlugIn.getInstance().createCollectorClientCommandChannel("j2c-management", host, port);
			InputStream is = channel.sendCommand("GetJvmConfig", Arrays.asList(new String[] {jvmid}));        
			XMLResultWrapper wrapper = channel.createXMLResultWrapper(is);
			String xml_result = wrapper.unwrap().getXml();
			String type_result = wrapper.unwrap().getResultType();
			String desc_result = wrapper.unwrap().getResultDescription();					 
			trace.log( TraceLevel.DEBUG,this,"CHANNEL GetJvmConfig xml_result:" + xml_result );					
			trace.log( TraceLevel.DEBUG,this,"CHANNEL GetJvmConfig type_result:" + type_result );					
			trace.log( TraceLevel.DEBUG,this,"CHANNEL GetJvmConfig desc_result:" + desc_result );
			// An ERROR result is recorded, but unmarshalling is still attempted; if that also
			// fails, the catch below adds a second error.
			if ( "ERROR".equals(type_result) ) {
				addError(new DataModelError(1l, desc_result));
			}
			this.jvm = Jvm.unmarshal(new StringReader(xml_result));

			
		} catch (Exception e) {
			trace.log( TraceLevel.ERROR,"unexpected", e ); 
			// The exception text is XML-encoded before it becomes the error message.
			addError(new DataModelError(1l, XMLEncoder.encode(e.toString())));
		}
	}

	/**
	 * Hook for commit=true requests; it is protected and empty, so only an overriding subclass
	 * gives it behaviour.
	 */
	protected void processPostedData(HttpServletRequest request) {
	}

	/**
	 * Answers "unknown" without recording an error when no configuration was loaded or it has no
	 * heat seeker section.
	 */
	public String getInstrumentationMode() {
		if (jvm != null && jvm.getHeatSeeker() != null) {
			HeatSeeker hs = jvm.getHeatSeeker();
			return getInstrumentationMode(this, hs);
		} else {
			return "unknown";
		}
	}

	/**
	 * Static so another model can reuse it; dm only receives the error for an inconsistent flag
	 * set. A null hs returns a message string instead of a mode and adds no error.
	 */
	public static String getInstrumentationMode(DataModel dm, HeatSeeker hs) {
		if (hs == null) {
			return "Error,  HeatSeeker configuration is unknown.  The Collector may be down or an invalid configuration exists";
		} else {
			if (!hs.hasSurveyCallerEnabled()) {
				// no survey caller setting: mode follows survey and conditional flags only
				if(hs.getSurveyEnabled() && hs.getConditionalEnabled()) {
					return INSTRUMENTATION_MODE_EXPERT;
				} else if(!hs.getSurveyEnabled() && !hs.getConditionalEnabled()) {
					return INSTRUMENTATION_MODE_BASIC;
				} else {
					return INSTRUMENTATION_MODE_STANDARD;
				}
			} else {
				// survey caller setting present: it separates standard from expert
				if(!hs.getSurveyEnabled() && !hs.getConditionalEnabled()) {					
					return INSTRUMENTATION_MODE_BASIC;
				
				} else if (hs.getSurveyEnabled() && hs.getConditionalEnabled() && !hs.getSurveyCallerEnabled()) {
					return INSTRUMENTATION_MODE_STANDARD;
				
				} else if (hs.getSurveyEnabled() && hs.getConditionalEnabled() && hs.getSurveyCallerEnabled()) {
					return INSTRUMENTATION_MODE_EXPERT;
					
				} else {
					dm.addError(new DataModelError(1002l, err_msg1 + "(s=" + hs.getSurveyEnabled() + ", ce=" + hs.getConditionalEnabled() + ", sc=" + hs.getSurveyCallerEnabled() + ")"));
					return "unknown";
				}
			}
		}
	}
}
