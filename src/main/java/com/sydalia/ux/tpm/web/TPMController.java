/*
 * Spring MVC controller under /tpm/ that prepares the views which load the Flex dashboard.
 * start.do renders the start-locale view. launch.do renders launch-tpm-dashboard with deep-link
 * values copied from the query string. Both add the same locale, swf path and product name, and
 * the locale falls back to en_US when lang is absent.
 */
package com.sydalia.ux.tpm.web;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.ux.tpm.uxlogger.UxTpmDashboardLogger;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.support.SessionStatus;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/tpm/*")
public class TPMController {
    private static Logger logger = UxTpmDashboardLogger.getLogger();

    @RequestMapping("start.do")
    public ModelAndView startHandler(@RequestParam(value = "lang", required = false) String lang) {
        logger.fine("TPMController::startHandler");
        ModelAndView mv = new ModelAndView("start-locale");
        mv.addObject("locale", lang == null ? "en_US" : lang);
        mv.addObject("swf", "flex/tpm");
        mv.addObject("product", "Business Dashboard");
        return mv;
    }

    /**
     * Every parameter is optional; an absent one stays null and is still added to the model under
     * its name, so the view sees the same seven keys on every call.
     */
    @RequestMapping("launch.do")
    public ModelAndView launchHandler(@RequestParam(value = "nodeId", required = false) String nodeId,
            @RequestParam(value = "cat", required = false) String category,
            @RequestParam(value = "startTime", required = false) String startTime, @RequestParam(value = "endTime", required = false) String endTime,
            @RequestParam(value = "summaryLevel", required = false) String summaryLevel, @RequestParam(value = "app", required = false) String app,
            @RequestParam(value = "tab", required = false) String tab, @RequestParam(value = "lang", required = false) String lang, SessionStatus status)
            throws Exception {
        ModelAndView mv = new ModelAndView("launch-tpm-dashboard");
        try {
            mv.addObject("nodeId", nodeId);
            mv.addObject("tab", tab);
            mv.addObject("cat", category);
            mv.addObject("startTime", startTime);
            mv.addObject("endTime", endTime);
            mv.addObject("summaryLevel", summaryLevel);
            mv.addObject("app", app);

            // Only supplied values are logged, so the log shows which deep-link parameters the
            // caller actually sent.
            if (nodeId != null) {
                logger.fine("nodeId: " + nodeId);
            }
            if (category != null) {
                logger.fine("category: " + category);
            }
            if (startTime != null) {
                logger.fine("startTime: " + startTime);
            }
            if (endTime != null) {
                logger.fine("endTime: " + endTime);
            }
            if (summaryLevel != null) {
                logger.fine("summaryLevel: " + summaryLevel);
            }
            if (app != null) {
                logger.fine("app: " + app);
            }
            if (tab != null) {
                logger.fine("tab: " + tab);
            }
        } catch (Exception e) {
            // On any failure, all seven deep-link values are reset to null so the view opens
            // without a deep link, while locale, swf and product are still added below.
            logger.log(Level.SEVERE, "1500007", e);
            mv.addObject("nodeId", null);
            mv.addObject("cat", null);
            mv.addObject("startTime", null);
            mv.addObject("endTime", null);
            mv.addObject("summaryLevel", null);
            mv.addObject("app", null);
            mv.addObject("tab", null);
        }
        // Added outside the try block so these attributes are present on both the normal and the
        // failure path.
        mv.addObject("locale", lang == null ? "en_US" : lang);
        mv.addObject("swf", "flex/tpm");
        mv.addObject("product", "Business Dashboard");
        return mv;
    }
}
