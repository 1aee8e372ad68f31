/*
 * Filter for the "mq" technology, process ID 29, that turns the fetched parameter row into mq_*
 * and related keys after the general settings are written. Each setting is read separately, so a
 * missing element drops only its own key. The exception is collection mode, which decides the
 * header flags and whether a payload size is passed through.
 */
package com.sydalia.insight.configurator.filter;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.InsightXMLException;
import com.sydalia.insight.configurator.JConfigXml;

import java.io.FileWriter;
import java.io.IOException;

import org.jdom.Element;

class JConfigFilterMQ extends JConfigFilter {
	private static final int MQ_PROCESS_ID = 29;

	JConfigFilterMQ(){
		super();
		this.processID = MQ_PROCESS_ID;
	}

	int getProcessID(){
		return processID;
	}
	
	@Override
	void writeMySettings(FileWriter cfgFile, JConfigXml configXml) 
			throws InsightException,IOException{
		Element elm = null;
		String value = null;
		// Defaults used when COLLECTION-MODE is missing or is neither "Detailed" nor "Extended":
		// mode 0, no header flags and no extended mode.
		String mqCollectionMode = "0";
		String mqHeaders = "0";
		boolean mqExtended_mode = false;
		String filterPath;

		//Collection Mode
		try{
			filterPath = "rowset/row/COLLECTION-MODE";
			elm = configXml.getElement(filterPath);
			value = elm.getTextTrim();
			if(value.equalsIgnoreCase("Detailed") ||
				value.equalsIgnoreCase("Extended")){
				mqCollectionMode = "1";
				if(value.equalsIgnoreCase("Extended")){
					//Standard headers handling.
					mqHeaders = "7";
					mqExtended_mode = true;
				}
			}
		}catch (InsightXMLException el){
		}
		// Written even when the lookup failed, so the file always carries a collection mode line.
		cfgFile.write("mq_collection_mode=" + mqCollectionMode + "\n");
		
		// Only Extended sets mqHeaders, so Detailed and the defaults write no header line.
		if(!mqHeaders.equals("0")){
			cfgFile.write(
			"#MQ extended headers flags (bit mask): " +
				"0=None, 1=Basic Headers, 2=ReplyQ, 4=Age and some options\n" +
			"mq_extended_headers=" +
				mqHeaders +"\n");
		}

		//Payload size
		try{
			filterPath = "rowset/row/MSG-PAYLOAD-SIZE";
			elm = configXml.getElement(filterPath);
			value = elm.getTextTrim();
			// Outside Extended mode the payload size is forced to 0 even when a value is
			// configured; if the element is missing, no payload line is written at all.
			if(mqExtended_mode && !value.equals("")){
				cfgFile.write("mq_payload_size=" + value + "\n");
			}else
				cfgFile.write("mq_payload_size=0\n");
		}catch (InsightXMLException el){
		}

		//Service Time (MSG-SERVICE-TIME)
		try{
			filterPath = "rowset/row/MSG-SERVICE-TIME";
			elm = configXml.getElement(filterPath);
			value = elm.getTextTrim();
			if(!value.equals("") && !value.equals("0")){
				// Scaled by 1000 and truncated like the general SERVICE-TIME, so "2" becomes 2000.
				// Because writeGeneralSettings runs first, this line follows any
				// KM_small_ts_action already written from SERVICE-TIME.
				Double dTime = new Double(Double.valueOf(value).doubleValue() * 1000);
				value = Integer.toString(dTime.intValue());
				cfgFile.write("KM_small_ts_action=" + value + "\n");
			}
		}catch (InsightXMLException el){
		}

		//Queue Manager (MSG-QUEUE)
		try{
			filterPath = "rowset/row/MSG-QUEUE";
			elm = configXml.getElement(filterPath);
			value = elm.getTextTrim();
			// The pattern filters below all follow this shape: a non-empty trimmed value is copied
			// unchanged to its include key, and an empty or missing one writes nothing.
			if(!value.equals("")){
				cfgFile.write("mq_queue_include=" + value + "\n");
			}
		}catch (InsightXMLException el){
		}

		//User and applications (USERS-PATTERNS)
		try{
			filterPath = "rowset/row/USERS-PATTERNS";
			elm = configXml.getElement(filterPath);
			value = elm.getTextTrim();
			if(!value.equals("")){
				cfgFile.write("mq_user_include=" + value + "\n");
			}
		}catch (InsightXMLException el){
		}

		//User and applications (APP-PATTERNS)
		try{
			filterPath = "rowset/row/APP-PATTERNS";
			elm = configXml.getElement(filterPath);
			value = elm.getTextTrim();
			if(!value.equals("")){
				cfgFile.write("mq_applic_include=" + value + "\n");
			}
		}catch (InsightXMLException el){
		}

		//Body Patterns (BODIES-PATTERNS)
		try{
			filterPath = "rowset/row/BODIES-PATTERNS";
			elm = configXml.getElement(filterPath);
			value = elm.getTextTrim();
			if(!value.equals("")){
				cfgFile.write("mq_body_text_include=" + value + "\n");
			}
		}catch (InsightXMLException el){
		}

		//Header Patterns (HEADERS-PATTERNS)
		try{
			filterPath = "rowset/row/HEADERS-PATTERNS";
			elm = configXml.getElement(filterPath);
			value = elm.getTextTrim();
			if(!value.equals("")){
				cfgFile.write("mq_headers_include=" + value + "\n");
			}
		}catch (InsightXMLException el){
		}

		//Channel Name (CHANNELS-PATTERNS)
		try{
			filterPath = "rowset/row/CHANNELS-PATTERNS";
			elm = configXml.getElement(filterPath);
			value = elm.getTextTrim();
			if(!value.equals("")){
				cfgFile.write("mq_channel_include=" + value + "\n");
			}
		}catch (InsightXMLException el){
		}

		//Reply Queue (REPLY-PATTERNS)
		try{
			filterPath = "rowset/row/REPLY-PATTERNS";
			elm = configXml.getElement(filterPath);
			value = elm.getTextTrim();
			if(!value.equals("")){
				cfgFile.write("mq_reply_q_include=" + value + "\n");
			}
		}catch (InsightXMLException el){
		}

		//Top N Records (TOPN-RECORDS)
		try{
			filterPath = "rowset/row/TOPN-RECORDS";
			elm = configXml.getElement(filterPath);
			value = elm.getTextTrim();
			if(!value.equals("")){
				cfgFile.write("top_n_size=" + value + "\n");
			}
		}catch (InsightXMLException el){
		}

		//	ex_vs_avg_time (EX-VS-AVG-TIME-WEIGHT)
		try{
			// The weight is written as given, with no range or number check.
			filterPath = "rowset/row/EX-VS-AVG-TIME-WEIGHT";
			elm = configXml.getElement(filterPath);
			value = elm.getTextTrim();
			if(!value.equals("")){
				cfgFile.write("execution_over_service=" + value + "\n");
			}
		}catch (InsightXMLException el){
		}
	}
}
