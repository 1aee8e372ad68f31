/*
 * Spring MVC controller under /sapbw/ that renders the start, automation and launch pages. For
 * launch.do, it fetches a process-chain instance's execution details: getExecutionDetails builds a
 * query from a request template, sends it to the instance's proxy and has createExecutionDetails
 * parse the XML reply. Any failure in launch.do yields zero times and null ids rather than an
 * error page.
 */
package com.sydalia.ux.sapui.web;

import com.sydalia.nuf.services.communication.i3.I3CommunicationService;
import com.sydalia.nuf.services.requests.RequestsResource;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.ux.sapui.fetcher.SapBiInstancesFetcher;
import com.sydalia.ux.sapui.uxlogger.UxSapLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import nuf.sapui.processchains.model.sapui_processchains_instance_details;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.support.SessionStatus;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/sapbw/*")
public class SapUiController {
	/**
	 * Obtained once, when the class loads.
	 */
	private static Logger logger = UxSapLogger.getLogger();

	@RequestMapping("start.do")
	public ModelAndView startHandler(@RequestParam(value = "lang", required = false) String lang) {
		logger.fine("startHandler");
		final ModelAndView modelAndView = new ModelAndView("start-locale");
		// Without a lang parameter, the page renders with en_US.
		modelAndView.addObject("locale", lang == null ? "en_US" : lang);
		modelAndView.addObject("swf", "flex/sapui");
		modelAndView.addObject("product", "for SAP BW");
		return modelAndView;
	}

	@RequestMapping("automation.do")
	public ModelAndView startAutomationHandler() {
		logger.fine("startAutomationHandler");
		final ModelAndView modelAndView = new ModelAndView("automation");
		modelAndView.addObject("swf", "flex/sapui");
		modelAndView.addObject("product", "SAP BW");
		return modelAndView;
	}

	@RequestMapping("launch.do")
	public ModelAndView launchHandler(@RequestParam("processChain") String processChain,
			@RequestParam("instance_id") String instanceId, @RequestParam("startTime") String startTime,
			SessionStatus status) throws Exception {
		logger.fine("instanceId: " + instanceId + ". processChain: " + processChain);
		final ModelAndView modelAndView = new ModelAndView("launch");
		try {
			// Any exception from fetching, sending or parsing lands in the catch below, and the
			// view is returned either way.
			ExecutionDetails executionDetails = getExecutionDetails(instanceId, processChain, startTime);
			modelAndView.addObject("worldStartTime", executionDetails.getTimeFrameFrom());
			modelAndView.addObject("worldEndTime", executionDetails.getTimeFrameTo());
			modelAndView.addObject("slicerStartTime", executionDetails.getSliceFrom());
			modelAndView.addObject("slicerEndTime", executionDetails.getSliceTo());
			modelAndView.addObject("ganttItemId", executionDetails.getGanttItemId());
			// The instance id is taken from the request parameter, not from the parsed reply.
			modelAndView.addObject("instanceId", instanceId);
			modelAndView.addObject("treeItemId", executionDetails.getTreeItemId());
		} catch (Exception e) {
			// Logs the error under code 1500007 and fills the model with zero times and null ids,
			// so the page still renders.
			logger.log(Level.SEVERE, "1500007", e);
			modelAndView.addObject("worldStartTime", 0);
			modelAndView.addObject("worldEndTime", 0);
			modelAndView.addObject("slicerStartTime", 0);
			modelAndView.addObject("slicerEndTime", 0);
			modelAndView.addObject("ganttItemId", null);
			modelAndView.addObject("instanceId", null);
			modelAndView.addObject("treeItemId", null);
		}
		modelAndView.addObject("swf", "flex/sapui");
		modelAndView.addObject("product", "SAP BW");

		return modelAndView;
	}

	/**
	 * Sends the filled request template to the proxy of the instance looked up by instanceId and
	 * parses the reply. Failures that reach this method are logged as 1500002 and rethrown. XML
	 * and read errors do not reach it, because createExecutionDetails swallows them.
	 */
	public ExecutionDetails getExecutionDetails(String instanceId, String processChain, String startTime)
			throws Exception {

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("instance-id", instanceId);
		parameters.put("process-chain", processChain);
		parameters.put("start-time", startTime);

		// The parameter map is passed with the template path, and the returned text is the query
		// to send.
		String executionQuery = new RequestsResource().getRequest("requests/GetExecutionDetails.xml", parameters);
		ExecutionDetails executionDetails = null;
		try {
			// If this returns null, the getProxy call throws, and the catch logs and rethrows it.
			sapui_processchains_instance_details instance = SapBiInstancesFetcher.getInstance(instanceId);
			InputStream stream = I3CommunicationService.sendAndRecive(executionQuery, instance.getProxy());
			executionDetails = createExecutionDetails(stream);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "1500002", e);
			throw e;
		}
		return executionDetails;
	}

	/**
	 * Maps each direct child of the reply's root onto the ExecutionDetails field named by the
	 * element. For example, <SLICE_FROM>1000</SLICE_FROM> sets sliceFrom to 1000. Parse and read
	 * errors are logged as 1500100, and the partly filled object is still returned. An unknown
	 * element name makes valueOf throw, and non-numeric time text makes parseLong throw; both
	 * escape to the caller.
	 */
	private ExecutionDetails createExecutionDetails(InputStream stream) {
		Document requestDocument = null;
		ExecutionDetails executionDetails = new ExecutionDetails();
		try {
			SAXBuilder sb = new SAXBuilder();
			// do not resolve external entities in the response
			sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
			sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			requestDocument = sb.build(stream);
			Element requestElement = requestDocument.getRootElement();
			// Only direct children are read; deeper elements are ignored.
			for (Iterator list = requestElement.getChildren().iterator(); list.hasNext();) {
				Element el = (Element) list.next();
				String id = el.getName();
				// The name must match a constant exactly, including case: SLICE_TO works, but
				// slice_to throws IllegalArgumentException.
				ExecutionDetailsEnum node = ExecutionDetailsEnum.valueOf(id);

				switch (node) {
				case GANT_ITEM_ID:
					executionDetails.setGanttItemId(el.getText());
					break;
				case SLICE_FROM:
					executionDetails.setSliceFrom(Long.parseLong(el.getText()));
					break;
				case SLICE_TO:
					executionDetails.setSliceTo(Long.parseLong(el.getText()));
					break;
				case TIME_FRAME_FROM:
					executionDetails.setTimeFrameFrom(Long.parseLong(el.getText()));
					break;
				case TIME_FRAME_TO:
					executionDetails.setTimeFrameTo(Long.parseLong(el.getText()));
					break;
				case TREE_ITEM_ID:
					executionDetails.setTreeItemId(el.getText());
					break;
				default:
					break;
				}
			}
		} catch (JDOMException e) {
			logger.log(Level.SEVERE, "1500100", e);
		} catch (IOException e) {
			logger.log(Level.SEVERE, "1500100", e);
		}
		// Fields whose element never appeared keep their defaults: 0 for times and null for ids.
		return executionDetails;
	}

}
