/*
 * Handles start.do under /expert/ by filling the start-expert-locale view with locale, product and
 * Flex file names. Missing request parameters fall back to defaults, and a registry flag may wrap
 * the file name in a loader URL. The resource module name combines product, station and locale.
 */
package com.sydalia.ux.expert.web;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/expert/*")
public class ExpertController {

	private static Log log = LogFactory.getLog(ExpertController.class);
	
	@RequestMapping("start.do")
	public ModelAndView startHandler(@RequestParam(value = "lang", required = false) String lang,
	                                 @RequestParam(value = "product", required = false) String product,
	                                 @RequestParam(value = "station", required = false) String station) {
		log.debug("ExpertController::startHandler");

		ModelAndView mv = new ModelAndView("start-expert-locale");
		String localeName = lang == null ? "en_US" : lang;
		mv.addObject("locale", localeName);

		String productName = (product == null ? "web" : product);
		String swfFileNameWithoutExt = productName;
		String isRanorexEnabled = null;
		String swfFileName = "";

		try {
			// If the lookup throws, the flag stays null and the loader wrapping below is skipped.
			isRanorexEnabled = QuickRegistry.getValue("//registry//products//gui//UX//global-settings//automation-mode");
		} catch (PssInternalException e) {
			//TODO: log this
		}

		if (station != null) {
			// Example: product web and station 2 give web_2.
			swfFileNameWithoutExt += "_" + station;
		}

		swfFileName = swfFileNameWithoutExt;

		if ("true".equalsIgnoreCase(isRanorexEnabled)) {
			swfFileName = "RanorexLoaderFlex4.swf?rxtarget=" + swfFileName;
		}

		mv.addObject("swfPath", productName + "/flex/");
		mv.addObject("swfName", swfFileName);
		// Uses the unwrapped name, so lang fr_FR yields web_2_fr_FR even when swfName holds the
		// loader URL.
		mv.addObject("resourceModuleURLs", swfFileNameWithoutExt + "_" + localeName);
		mv.addObject("product",productName.toUpperCase());
		return mv;
	}
}
