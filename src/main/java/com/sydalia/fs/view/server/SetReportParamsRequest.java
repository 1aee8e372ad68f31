/*
 * Handles one request that edits a report's parameters, and can also start the report, answering
 * with an XML response element. getResponse checks permission first. It then takes one of two
 * paths: it reruns the report with its stored parameters, or it merges the submitted items into
 * the loaded ParameterList through buildReportParameters. Next, checkParams runs a fixed chain of
 * validators, and the report is either saved or started. The loaded list, dictionary, parameter
 * map and report are kept in instance fields that every helper reads, so getResponse must set them
 * before any helper runs.
 */
package com.sydalia.fs.view.server;

import com.sydalia.fs.loc.DictionaryManager;
import com.sydalia.fs.loc.MultiLevelDictionary;
import com.sydalia.fs.repgen.RepGenException;
import com.sydalia.fs.scheduler.ReportScheduler;
import com.sydalia.fs.shared.HistoryException;
import com.sydalia.fs.shared.Parameter;
import com.sydalia.fs.shared.ParameterList;
import com.sydalia.fs.shared.Report;
import com.sydalia.fs.shared.ReportLister;
import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.util.ReportUtil;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.time.PsDateFormat;
import com.sydalia.shared.util.xml.XmlUtility;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.velocity.exception.ResourceNotFoundException;
import org.jdom.Element;

/**
 * The response is always a "response" element carrying the request id. Failures are reported as
 * error elements built from numeric codes, not as exceptions; the code "0" means success.
 */
public class SetReportParamsRequest extends AbstractRequester {

    /**
     * Formats the min/max bounds shown in the 28030 message with one decimal place, so a bound of
     * 100 is shown as "100.0".
     */
    public static final NumberFormat FIXED_FORMAT = new DecimalFormat("0.0");

    /**
     * The report's parameter list for the current request. getResponse reloads it from the
     * database, and every validator reads stored values from it when a parameter was not
     * submitted.
     */
    protected ParameterList parList = null;
    /**
     * Dictionary for the request language, built in getResponse. The validators use it to turn
     * parameter names into display names for error messages.
     */
    protected MultiLevelDictionary repDict = null;
    /**
     * Map of the loaded parameters, taken from parList. It is passed with repDict whenever a
     * display name or the report explanation is translated.
     */
    protected Map<String, Object> paramMap = null;
    /**
     * Report definition loaded through ReportLister. buildResponseXml reads its translated name,
     * and setReportAddresses receives it.
     */
    protected Report rep = null;


    /**
     * The request must have a "params" child holding "report_id" and "lang"; "mode" and "category"
     * are also needed unless "items" is absent. Every outcome, including permission and parameter
     * errors, is returned inside the response element; only PssInternalException from outside the
     * handled blocks escapes.
     */
    @Override
    public Element getResponse(Element request, String userId)
            throws PssInternalException {
        String id = request.getAttributeValue("id");

        //Fetch the env_id from the request, and then update the environment context
        String envId = request.getAttributeValue("env_id");
        String apptierId = request.getAttributeValue("apptier");
        // The apptier and env ids set the context that m_contextId and isApptierMode() reflect, so
        // this must run before the permission check and before any parameter loading.
        setContextId(apptierId, envId);

        //Fetch the params from the request
        Element params = request.getChild("params");
        // Throws NullPointerException if "params" or "report_id" is missing, because nothing
        // guards these lookups.
        String reportId = params.getChild("report_id").getText();

        String language = params.getChild("lang").getText();

        //Fetch items from the request
        Element items = request.getChild("items");

        ForesightLogger.log(ForesightLogger.DEBUG, "2520020",
                "Changing report parameters for report: " + reportId, new Object[] {reportId});


        //create MultiLevelDictionary to retrive the translation
        //get the default dictionary
        repDict = new MultiLevelDictionary();
        // Built before the permission check, so later error messages that need the report name can
        // be translated.
        repDict.setDict(language, DictionaryManager.getTheDictionary());

        //the default, no error response
        String errorCode = "0";

        //Create the response content, such as report name, parameters...
        Element response = new Element("response");
        response.setAttribute("id", id);

        //check permission before building everything
        try {
            // Apptier mode checks permission against the apptier id, and environment mode against
            // the env id. Any PssInternalException is treated as a denial and returns 28059 before
            // any parameter is read.
            if (isApptierMode()) {
                hasPermissionByApptier(userId, apptierId, getPermission());
            } else {
                hasPermissionByEnvironment(userId, envId, getPermission());
            }
        } catch (PssInternalException exp) {
            ForesightLogger.log(exp, ForesightLogger.CONFIG, "2520048",
                    "User does not have permission to perform this operation.");
            // Returning this early means nothing is loaded, saved or started for a user without
            // permission.
            errorCode = "28059";
            Element error = buildErrorElement(errorCode, null, null);
            response.addContent(error);
            return response;
        }

        Element dist = request.getChild("distribution");
        ArrayList<String> addressesList = null;
        String sendMail = null;

        // The distribution element is removed from the request so that buildResponseXml can attach
        // this same element to the response later. The address names and the "send" flag are
        // gathered for setReportAddresses. An element with no addresses gives an empty list, while
        // a missing element leaves addressesList null.
        if (dist != null) {
            //detach to be added back at the end of response
            dist.detach();
            sendMail = dist.getAttributeValue("send");

            List<Element> distList = XmlUtility.getChildren(dist, "address");
            addressesList = new ArrayList<String>();

            if (distList != null) {
                for (Element address : distList) {
                    String addName = address.getAttributeValue("name");
                    addressesList.add(addName);
                }
            }
        }

        // items is "null" if WEB_UI report refresh
        if (items == null) {
            // Refresh path: with no items, the parameters are loaded in "refresh" mode and the
            // report is started without any validation.
            try {
                parList = ParameterList.getParameters(
                        m_contextId, reportId, "refresh", language);

                // startJob returning false means a job for this report is already running in this
                // context. The reply is 28037, with the quoted report name and id filled into the
                // rep_id placeholder, for example "Sales" (r12).
                if (!ReportScheduler.getInstance().startJob(reportId, m_contextId)) {
                    String ReportName = "\"" + ReportUtil.reportName(reportId, repDict) + "\" (" + reportId+ ")";
                    ForesightLogger.log(ForesightLogger.WARN, "2510223",
                            "Report " + ReportName + " is already running.",
                            new Object[] {ReportName});
                    errorCode = "28037";
                    String[] name = {"rep_id"};
                    String[] value = {ReportName};
                    response.addContent(buildErrorElement(errorCode, name, value));
                    return response;
                }

                //execute the report
                int isEmpty = parList.save();
                // save() returns an int, and a positive value changes the reply code from "0" to
                // "28000". The refresh path adds only this one error element to the response.
                if (isEmpty > 0) {
                    //report is not empty
                    errorCode = "28000";
                }

                response.addContent(buildErrorElement(errorCode, null, null));
                return response;

            } catch (ResourceNotFoundException exp) {
                //rep_id cannot be found
                errorCode = "28008";
                response.addContent(buildErrorElement(errorCode, null, null));
                return response;
            } catch (RepGenException exp) {
                //rep_id cannot be found
                errorCode = "28008";
                response.addContent(buildErrorElement(errorCode, null, null));
                return response;
            } catch (Exception exp) {
                // HistoryException is caught by the general catch and picked out with instanceof;
                // it maps to 28028 without being logged. Other exceptions are logged, and
                // SQLException maps to 28007 while anything else maps to 28008.
                if (exp instanceof HistoryException) {
                    errorCode = "28028";
                    response.addContent(buildErrorElement(errorCode, null, null));
                    return response;
                } else {
                    ForesightLogger.log(exp, ForesightLogger.SEVERE, "2520022",
                        "Error while trying to rerun report: " + reportId,
                        new Object[] {reportId});
                    if (exp instanceof SQLException) {
                        errorCode = "28007";
                    } else {
                        errorCode = "28008";
                    }
                    response.addContent(buildErrorElement(errorCode, null, null));
                    return response;
                }
            }
        }


        // From here on "items" is present. The mode decides between saving only and saving then
        // running; the category only switches on the load-only checks.
        String mode = params.getChild("mode").getText();
        //mode is save or save&run
        String category = params.getChild("category").getText();

        //Fetch all the parameters from the request
        List<Element> parameters = XmlUtility.getChildren(items);

        //changedParamsList stores the parameters being changed from database
        HashMap<String, String> radioshash = new HashMap<String, String>();
        // radioshash maps a parameter name to its radio state ("true" or "false") or to a
        // comma-joined list of checked tokens. changedParamsList holds only parameters whose value
        // differs from the stored one, and it is what a plain save writes.
        HashMap<String, Parameter> changedParamsList = new HashMap<String, Parameter>();

        //allParamsList stores all displayable parameters
        HashMap<String, Parameter> allParamsList = new HashMap<String, Parameter>();

        //checkList stores all parameters whose name contains checkbox
        HashMap<String, String> checkList = new HashMap<String, String>();

        try {
            // The report file name is built from the context and the report id. Any failure in
            // this block, including loading the parameters or merging the items, becomes 28019.
            ReportLister rl = new ReportLister(language);
            //get the Report object from ReportLister
            rep = rl.getReport(
                    ReportUtil.reportFileName(m_contextId, reportId));
            // load parameters from the parList table in DB
            parList =
                ParameterList.getParameters(
                        m_contextId, reportId, mode, language);
            // paramMap must be taken from this freshly loaded list, because the later display-name
            // lookups in every validator depend on it.
            paramMap = parList.getParameterMap();

            // Fills radioshash, checkList, changedParamsList and allParamsList, and sets new
            // values on the Parameter objects inside parList. The validators then see the
            // submitted values.
            buildReportParameters(rl, addressesList, sendMail, items, response, errorCode,
                parameters, changedParamsList, allParamsList, checkList, radioshash);

        } catch (Exception exp) {
            ForesightLogger.log(exp, ForesightLogger.SEVERE, "2520002",
                    "Error while trying to get information for report: " + reportId,
                    new Object[] {reportId});
            errorCode = "28019";
            Element error = buildErrorElement(errorCode, null, null);
            response.addContent(error);
            return response;
        }


        // Only the displayable parameters gathered in allParamsList are validated. The first
        // failing rule returns its error, and an element with no "code" child means every rule
        // passed.
        Element error = checkParams(allParamsList, radioshash, category);

        //if error has no code, process the commands in params
        if (error.getChild("code") == null) {
            // For any mode other than "save", the report and tab XML is built before the run. A
            // successful reply therefore carries the report details followed by the final error
            // element.
            if (!mode.equals("save")) {
                buildResponseXml(response, dist);


                try {
                    // Same already-running guard as the refresh path. It runs after
                    // buildResponseXml, so a 28037 reply still contains the report and parameter
                    // content.
                    if (!ReportScheduler.getInstance().startJob(reportId, m_contextId)) {
                        String ReportName = "\"" + ReportUtil.reportName(reportId, repDict) + "\" (" + reportId + ")";
                        ForesightLogger.log(ForesightLogger.WARN, "2510223",
                                "Report " + ReportName + " is already running.",
                                new Object[] {ReportName});
                        errorCode = "28037";
                        String[] name = {"rep_id"};
                        String[] value = {ReportName};
                        response.addContent(buildErrorElement(errorCode, name, value));
                        return response;
                    }

                    //execute the report
                    int isEmpty = parList.save();
                    // parList.save() with no argument is the run-and-save call used by both run
                    // paths, and a positive result gives code 28000.
                    if (isEmpty > 0) {
                        //report is not empty
                        errorCode = "28000";
                    }

                } catch (RepGenException exp) {
                    errorCode = "28008";
                    response.addContent(buildErrorElement(errorCode, null, null));
                    return response;
                } catch (ResourceNotFoundException exp) {
                    errorCode = "28008";
                    response.addContent(buildErrorElement(errorCode, null, null));
                    return response;
                } catch (Exception exp) {
                    if (exp instanceof HistoryException) {
                        errorCode = "28028";
                        response.addContent(buildErrorElement(errorCode, null, null));
                        return response;
                    } else {
                        ForesightLogger.log(exp, ForesightLogger.SEVERE, "2520022",
                                "Error while trying to rerun report: " + reportId,
                                new Object[] {reportId});
                        if (exp instanceof SQLException) {
                            errorCode = "28007";
                        } else {
                            errorCode = "28008";
                        }
                        response.addContent(buildErrorElement(errorCode, null, null));
                        return response;
                    }
                }
            } else {
                //只在没有参数错误的情况下save
                try {
                    // Save mode writes only the changed parameters and does not start the report.
                    // Any failure maps to 28007.
                    parList.save(changedParamsList);
                } catch (Exception exp) {
                    errorCode = "28007";
                    response.addContent(buildErrorElement(errorCode, null, null));
                    return response;
                }
            }

            // Both successful branches end here, with errorCode either "0" or "28000".
            response.addContent(buildErrorElement(errorCode, null, null));
            return response;
        } else {
            response.addContent(error);
            return response;
        }

    }

    /**
     * Appends the report name, the translated description and one element per non-empty tab, in
     * the order general, time, filter, and finally the distribution element detached in
     * getResponse. A tab error is appended as an error element and does not stop the remaining
     * content.
     */
    private void buildResponseXml(Element response, Element dist) {
        //response is a report info, params info, failer or success

        ArrayList<Parameter> filterArray = new ArrayList<Parameter>();
        ArrayList<Parameter> timeArray = new ArrayList<Parameter>();
        ArrayList<Parameter> generalArray = new ArrayList<Parameter>();

        // Only displayable parameters are sorted into tabs by tab id: "F" goes to filter, "T" to
        // time and "G" to general. A parameter with any other tab id does not appear in the
        // response.
        int paramCount = parList.getCount();
        for (int i = 0; i < paramCount; ++i) {
            if (parList.getItem(i).getIsDisplayable() == true) {
                if (parList.getItem(i).getTabID().equals("F")) {
                    filterArray.add(parList.getItem(i));
                } else if (parList.getItem(i).getTabID().equals("T")) {
                    timeArray.add(parList.getItem(i));
                } else if (parList.getItem(i).getTabID().equals("G")) {
                    generalArray.add(parList.getItem(i));
                }
            }
        }

        // rep must already be loaded by getResponse; this read comes before the try block, so a
        // failure here is not caught below.
        String repName = rep.getTranName();
        Element report_name = new Element("report_name");
        report_name.setText(repName);
        response.addContent(report_name);

        Element descChild = new Element("description");
        // The stored real value of report_explanation is used as a dictionary key and translated
        // with paramMap. A report without that parameter gets an empty description.
        Parameter explain = parList.getItem("report_explanation");
        if(explain != null) {
            descChild.setText(repDict.get(explain.getRealValue(), paramMap, null));
        } else {
            descChild.setText("");
        }
        response.addContent(descChild);

        try {
            // A ParseException from building any tab gives 28015; any other exception gives 28007.
            // Tabs added before the failure stay in the response.
            if (!generalArray.isEmpty()) {

                Element generalChild = buildTabElement(
                        "general", generalArray, parList, paramMap, rep, repDict);

                response.addContent(generalChild);
            }

            if (!timeArray.isEmpty()) {

                Element timeChild = buildTabElement(
                        "time", timeArray, parList, paramMap, rep, repDict);

                response.addContent(timeChild);
            }

            if (!filterArray.isEmpty()) {
                Element filterChild = buildTabElement(
                        "filter", filterArray, parList, paramMap, rep, repDict);

                response.addContent(filterChild);
            }
        } catch (ParseException e) {
            // The tab element that failed and any later tabs are skipped. The distribution element
            // is still appended after this.
            ForesightLogger.log(e, ForesightLogger.SEVERE, "2520003",
                    "Error while trying to parse the time parameters.", null);
            String errorCode = "28015";

            Element error = buildErrorElement(errorCode, null, null);
            response.addContent(error);
        } catch (Exception exp) {
            ForesightLogger.log(exp, ForesightLogger.SEVERE, "2520021",
                    "Error while trying to save changes for report: " + repName,
                    new Object[] {repName});
            String errorCode = "28007";

            Element error = buildErrorElement(errorCode, null, null);
            response.addContent(error);
        }

        //add back the distribution part to the response
        if (dist != null) {
            // This is the same element detached from the request, so it is echoed back with its
            // original address children.
            response.addContent(dist);
        }
    }

    /**
     * Runs the validators in a fixed order and stops at the first error: empty values, inclusion
     * range, exp_pct order, min/max, periods, checkbox counts, and the top up/down sum only when
     * category is "load". It always returns an element, and one without a code means no error.
     */
    protected Element checkParams(HashMap<String, Parameter> list,
                HashMap<String, String> radios, String category) {

        Element error = null;

        // Empty required values are checked first, so later checks that parse numbers are less
        // likely to meet an empty string from a parameter that was both submitted and required.
        error = getEmptyError(list, radios, repDict, paramMap);

        //29.inclusion
        if (error == null) {
            error = getInclusionError(list, radios);
        }

        //28.exp_pct
        if (error == null) {
            error = getExpPctError(list);
        }

        //27.min/max_x
        if (error == null) {
            error = getMinMaxError(list);
        }

        //26.report period
        if (error == null) {
            error = getPeriodError(list, radios, category);
        }

        //33.check checked
        if (error == null) {
            error = getCheckedError(list, radios, category);
        }

        //25.topUpSrv & topDownSrv
        if (category.equals("load")) {
            // The topUpSrv/topDownSrv limit applies only to the "load" category, even when those
            // parameters exist in other reports.
            if (error == null) {
                error = getUpDownError(list);
            }
        }

        // A bare "error" element marks success, and getResponse tests for it by the absence of a
        // "code" child.
        if (error == null) {
            error = new Element("error");
        }

        return error;
    }

    /**
     * Checks each submitted parameter that has range bounds against its own min and max. The first
     * parameter that fails, or whose value cannot be parsed as a double, produces error 28030 with
     * its display name and its bounds.
     */
    private Element getInclusionError(HashMap<String, Parameter> list,
            HashMap<String, String> radios) {

        Element error = null;
        boolean err = false;
        double min = 0.0;
        double max = 0.0;
        Parameter specificParam = null;

        Iterator<Parameter> apps = list.values().iterator();
        while (apps.hasNext()) {

            specificParam = apps.next();
            String name = specificParam.getName();
            String value = specificParam.getRealValue();

            min = specificParam.getMinValue();
            max = specificParam.getMaxValue();
            // Double.MIN_VALUE for min together with Double.MAX_VALUE for max marks a parameter
            // with no range, which is skipped. A parameter with only one real bound is still
            // checked.
            if (min == Double.MIN_VALUE && max == Double.MAX_VALUE) {
                //min and max not exist
                continue;
            }

            // A radio state of "false" means the user disabled this parameter, so its value is not
            // range-checked.
            String radioValue = radios.get(name);
            if (radioValue != null) {
                if (radioValue.equals("false")) {
                    continue;
                }
            }

            // Inclusion true accepts the bounds themselves. With min 0 and max 100, the value 100
            // passes; with inclusion false the range is open, so 100 fails and so does 0.
            boolean inclusion = specificParam.getInclusion();
            double val = 0.0;
            try {
                // A value that is not numeric, for example "abc", fails with the same range
                // message as a value out of range.
                val = Double.parseDouble(value);
            } catch (NumberFormatException exp) {
                err = true;
                break;
            }

            // After a break, specificParam, min and max still refer to the failing parameter, so
            // the message shows that parameter's bounds.
            if (inclusion == false) {
                if (val <= min || val >= max) {
                    //error if exclusion
                    err = true;
                    break;
                }
            } else {
                //error if inclusion
                if (val < min || val > max) {
                    err = true;
                    break;
                }
            }
        }

        // err is set only alongside a break, so specificParam is never null here; the null check
        // only guards an empty map.
        if (err == true) {
            if (specificParam != null) {
                ArrayList<String> showList = specificParam.getSplitShowName(repDict, paramMap);
                String name1 = showList.get(0);

                // Parameter "{name}" invalid. The value should lie between {min} and {max}.
                String errorCode = "28030";
                String[] errorname = {"name", "min", "max"};
                // Each name is wrapped in quotes before being placed into the message.
                String[] errorvalue = {"\"" + name1 + "\"",
                        FIXED_FORMAT.format(min), FIXED_FORMAT.format(max)};

                error = buildErrorElement(errorCode, errorname, errorvalue);
            }
        }

        return error;
    }

    /**
     * This method checks report properties and get error
     * which is parameter with empty value but required by the report.
     *
     * @param list is a hash list of params selected
     * @param radios is the hash list of radio and checkbox values
     * @return an error element for the first empty parameter, or null otherwise
     */
    public static Element getEmptyError(HashMap<String, Parameter> list,
                        HashMap<String, String> radios,
                        MultiLevelDictionary repDict, Map<String, Object> paramMap) {
        // Public and static, and it gets the dictionary and parameter map as arguments instead of
        // reading the fields, so it does not depend on an instance. The first empty parameter that
        // is required gives error 28005.
        Element error = null;

        Iterator<Parameter> apps = list.values().iterator();
        while (apps.hasNext()) {
            Parameter p = apps.next();
            String name = p.getName();
            String value = p.getRealValue();
            // A null real value is skipped entirely, even if the parameter would otherwise be
            // required.
            if (value == null) {
                //it is not tested and used as a filter (a checkbox)
                continue;
            }
            //if empty
            if (value.equals("")) {
                // An empty value with no radio entry has no radio to disable it, so it always
                // counts as an error.
                if (radios.get(name) == null) {
                    //in view, disabled and isMust == true
                    // Parameter {name} invalid. The value cannot be empty.

                    ArrayList<String> showList = p.getSplitShowName(repDict, paramMap);
                    String name1 = showList.get(0);
                    String errorCode = "28005";
                    String[] errorname = {"name1"};
                    String[] errorvalue = {"\"" + name1 + "\""};

                    error = buildErrorElement(errorCode, errorname, errorvalue);
                    break;
                } else {
                    // With a radio entry, an empty value is an error only when the radio is
                    // "true"; "false" or a checkbox token list lets it pass.
                    if (radios.get(name) != null &&
                            radios.get(name).equals("true")) {
                        // Parameter {name} invalid. The value cannot be empty.
                        ArrayList<String> showList = p.getSplitShowName(repDict, paramMap);
                        String name1 = showList.get(0);
                        String errorCode = "28005";
                        String[] errorname = {"name1"};
                        String[] errorvalue = {"\"" + name1 + "\""};

                        error = buildErrorElement(errorCode, errorname, errorvalue);

                        break;
                    }
                }

            }
        }

        return error;
    }

    /**
     * 27. min/max_x checking<br>
     * "Invalid parameter {name_1} and {name_2} value range." <br>
     */
    private Element getMinMaxError(HashMap<String, Parameter> list) {

        // Both bounds default to 0.0 when their parameter is absent from the report, so the
        // comparison below always runs.
        Element error = null;
        double value1 = 0.0;
        double value2 = 0.0;
        Parameter param1 = parList.getItem("min_x");
        Parameter param2 = parList.getItem("max_x");
        Parameter param = null;
        ArrayList<String> showList = null;

        String name1 = null;
        String name2 = null;

        // The submitted value is used when min_x was submitted. Otherwise the value stored in
        // parList is used, for example when the field was disabled in the view. A non-numeric
        // value throws NumberFormatException out of checkParams.
        if (param1 != null) {
            param = list.get("min_x");
            if (param != null) {
                value1 = Double.parseDouble(param.getRealValue());

                showList = param.getSplitShowName(repDict, paramMap);
                name1 = showList.get(0);
            } else {
                //in view, disabled and isMust == true
                param = param1;
                value1 = Double.parseDouble(param.getRealValue());

                showList = param.getSplitShowName(repDict, paramMap);
                name1 = showList.get(0);
            }
        }

        if (param2 != null) {
            param = list.get("max_x");
            if (param != null) {
                value2 = Double.parseDouble(param.getRealValue());

                showList = param.getSplitShowName(repDict, paramMap);
                name2 = showList.get(0);
            } else {
                //in view, disabled and isMust == true
                param = param2;
                value2 = Double.parseDouble(param.getRealValue());

                showList = param.getSplitShowName(repDict, paramMap);
                name2 = showList.get(0);
            }
        }

        // Equal values pass. For example, min_x 5 with max_x 5 is accepted, while min_x 5 with
        // max_x 4 gives 28043.
        if (value2 < value1) {
            //min_x must be smaller than max_x
            //Parameter {name1} and {name2} check failed. Max value cannot be less than min value.
            String errorCode = "28043";
            String[] errorname = {"name1", "name2"};
            String[] errorvalue = {"\"" + name1 + "\"", "\"" + name2 + "\""};

            error = buildErrorElement(errorCode, errorname, errorvalue);
        }

        return error;
    }

    /**
     * 25. topUpSrv & topDownSrv checking (only for workload) <br>
     *       "Invalid parameter {name_1} and {name_2} value range." <br>
     */
    private Element getUpDownError(HashMap<String, Parameter> list) {

        // Reads the submitted value of topUpSrv and topDownSrv, or the stored one as a fallback,
        // using the same pattern as getMinMaxError but parsing integers.
        Element error = null;
        int value1 = 0;
        int value2 = 0;
        Parameter param1 = parList.getItem("topUpSrv");
        Parameter param2 = parList.getItem("topDownSrv");
        Parameter p = null;
        ArrayList<String> showList = null;

        String name1 = null;
        String name2 = null;

        if (param1 != null) {
            p = list.get("topUpSrv");
            if (p != null) {
                value1 = Integer.parseInt(p.getRealValue());

                showList = p.getSplitShowName(repDict, paramMap);
                name1 = showList.get(0);
            } else {
                //in view, disabled and isMust == true
                p = param1;
                value1 = Integer.parseInt(p.getRealValue());

                showList = p.getSplitShowName(repDict, paramMap);
                name1 = showList.get(0);
            }
        }

        if (param2 != null) {
            p = list.get("topDownSrv");
            if (p != null) {
                value2 = Integer.parseInt(p.getRealValue());

                showList = p.getSplitShowName(repDict, paramMap);
                name2 = showList.get(0);
            } else {
                //in view, disabled and isMust == true
                p = param2;
                value2 = Integer.parseInt(p.getRealValue());

                showList = p.getSplitShowName(repDict, paramMap);
                name2 = showList.get(0);
            }
        }

        // The combined count may be at most 30. For example, 15 + 15 passes, while 20 + 15 = 35
        // gives 28039 naming both parameters.
        if (value1 + value2 > 30) {
            String errorCode = "28039";
            String[] errorname = {"name1", "name2"};
            String[] errorvalue = {"\"" + name1 + "\"", "\"" + name2 + "\""};

            error = buildErrorElement(errorCode, errorname, errorvalue);
        }

        return error;
    }

    /**
     * 28. exp_pct, exp_pct1 and exp_pct2 checking <br>
     * "Invalid parameter {name_1} and {name_2} and {name_3} value range."<br>
     */
    private Element getExpPctError(HashMap<String, Parameter> list) {

        // exp_pct, exp_pct1 and exp_pct2 must not decrease. A submitted "0" for either later
        // parameter, or a missing later parameter, takes the value before it, so that parameter
        // never breaks the order by itself.
        Element error = null;
        double value = 0.0;
        double value1 = 0.0;
        double value2 = 0.0;
        Parameter p1 = null;
        Parameter p2 = null;
        Parameter p3 = null;
        ArrayList<String> showList = null;

        String name1 = null;
        String name2 = null;
        String name3 = null;


        // The first threshold is taken as submitted or else from parList. If it is absent, value
        // stays at 0.0 and the later ones are compared against 0.0.
        if (parList.getItem("exp_pct") != null) {
            p1 = list.get("exp_pct");
            if (p1 != null) {
                value = new Double(p1.getRealValue()).doubleValue();

                showList = p1.getSplitShowName(repDict, paramMap);
                name1 = showList.get(0);
            } else {
                //in view, disabled and isMust == true
                Parameter par = parList.getItem("exp_pct");
                if (par != null) {
                    value = new Double(par.getRealValue()).doubleValue();

                    showList = par.getSplitShowName(repDict, paramMap);
                    name1 = showList.get(0);
                }
            }
        }

        if (parList.getItem("exp_pct1") != null) {
            p2 = list.get("exp_pct1");
            if (p2 != null) {
                String rValue = p2.getRealValue();
                // The "0" substitution applies only to a submitted value. A stored "0" read
                // through the fallback branch stays 0.0 and can therefore be lower than exp_pct.
                if (rValue.equals("0")) {
                    value1 = value;
                } else {
                    value1 = new Double(rValue).doubleValue();
                }

                showList = p2.getSplitShowName(repDict, paramMap);
                name2 = showList.get(0);
            } else {
                //in view, disabled and isMust == true
                Parameter par = parList.getItem("exp_pct1");
                if (par != null) {
                    value1 = new Double(par.getRealValue()).doubleValue();

                    showList = par.getSplitShowName(repDict, paramMap);
                    name2 = showList.get(0);
                }
            }
        } else {
            // Missing from the report: exp_pct1 copies exp_pct, so the check effectively compares
            // exp_pct with exp_pct2.
            value1 = value; //exp_pct1 does not exist
        }

        if (parList.getItem("exp_pct2") != null) {
            p3 = list.get("exp_pct2");
            if (p3 != null) {
                String rValue = p3.getRealValue();
                // Example: exp_pct 10, exp_pct1 "0" and exp_pct2 5 give value1 10 and value2 5.
                // Because 10 > 5, the result is error 28002.
                if (rValue.equals("0")) {
                    value2 = value1;
                } else {
                    value2 = new Double(rValue).doubleValue();
                }

                showList = p3.getSplitShowName(repDict, paramMap);
                name3 = showList.get(0);
            } else {
                //in view, disabled and isMust == true
                Parameter par = parList.getItem("exp_pct2");
                if (par != null) {
                    value2 = new Double(par.getRealValue()).doubleValue();

                    showList = par.getSplitShowName(repDict, paramMap);
                    name3 = showList.get(0);
                }
            }
        } else {
            value2 = value1; //exp_pct2 does not exist
        }

        // The order check is skipped only when none of the three thresholds was submitted; p1, p2
        // and p3 are all null then.
        if (p1 != p2 || p2 != p3 || p3 != null) {
            if (value > value1 || value1 > value2) {
                //exp_pct < exp_pct1 < exp_pct2
                String errorCode = "28002";
                String[] errorname = {"name1", "name2", "name3"};
                String[] errorvalue = {"\"" + name1 + "\"", "\"" + name2 + "\"", "\"" + name3 + "\""};

                error = buildErrorElement(errorCode, errorname, errorvalue);
            }
        }

        return error;
    }

    /**
     * 33. check checked<br>
     * Parameter {name_1} invalid.<br>
     * It must have at least one value selected.<br>
     * Parameter {name_1} invalid.<br>
     * There are too many values selected.<br>
     *
     * checkbox** param - total of six items checked can appear in Repgen DB,
     * otherwise error
     */
    private Element getCheckedError(HashMap<String, Parameter> list,
                HashMap<String, String> radios, String category) {

        // For each submitted parameter of type "G", radioshash must hold a comma list of between
        // one and six selected tokens. No selection gives 28004 and more than six gives 28006.
        Element error = null;

        Iterator<Parameter> apps = list.values().iterator();
        while (apps.hasNext()) {

            Parameter p = apps.next();
            String name = p.getName();
            // A "G" parameter's data holds the name of another parameter in parList, and that
            // parameter's display name labels the error. Both lookups must succeed, or a
            // NullPointerException escapes checkParams.
            if (p.getType().equals("G")) {
                String showName = parList.getItem(name).getData();
                //get the showname of param
                Parameter param = parList.getItem(showName);
                ArrayList<String> showList = param.getSplitShowName(repDict, paramMap);
                String name1 = showList.get(0);
                String radio = radios.get(name);
                // An empty string counts as no selection. buildReportParameters stores "" for a
                // checkbox group where nothing is ticked.
                if (radio == null || radio.length() <= 0) {
                    //Parameter {name_1} invalid.
                    //It must have at least one value selected.
                    String errorCode = "28004";
                    String[] errorname = {"name1"};
                    String[] errorvalue = {"\"" + name1 + "\""};

                    error = buildErrorElement(errorCode, errorname, errorvalue);
                    break;
                } else {
                    StringTokenizer tokens = new StringTokenizer(radio, ",");

                    // StringTokenizer ignores empty tokens, so "1,,2" counts as two. Seven tokens,
                    // for example "1,2,3,4,5,6,7", exceed the limit of six.
                    if (tokens.countTokens() > 6) {
                        //Parameter {name_1} invalid.
                        //There are too many values selected.
                        String errorCode = "28006";
                        String[] errorname = {"name1"};
                        String[] errorvalue = {"\"" + name1 + "\""};

                        error = buildErrorElement(errorCode, errorname, errorvalue);
                        break;
                    }
                }
            }
        }

        return error;
    }

    /**
     * 26. report period <br>
     * "Invalid parameter {name_1} and {name_2} date range."<br>
     */

    private Element getPeriodError(HashMap<String, Parameter> list,
                HashMap<String, String> radios, String category) {

        // name1 labels the report period. name2 labels whichever of the exception, history or
        // summary periods was read last, because each one overwrites name2 and the shared
        // setFromDate/setEndDate pair.
        Element error = null;
        //tempName1 and tempName2 for caching
        String name1 = "";
        String name2 = "";

        //reportPeriod
        Calendar fromDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        //histpryPeriod, exceptionPeriod, summaryPeriod
        Calendar setFromDate = Calendar.getInstance();
        Calendar setEndDate = Calendar.getInstance();

        // These flags record which periods were actually read. They decide below whether the
        // containment check between the report period and the other period runs.
        boolean reportPeriod = false;
        boolean exceptionPeriod = false;
        boolean summaryPeriod = false;
        boolean historyPeriod = false;

        try {
            // A radio of "true" means an explicit "from,to" range parsed with PsDateFormat. Any
            // other non-null radio means a relative "last N" period counted back from now, and a
            // null radio leaves the period unset.
            String radio = radios.get("reportPeriod");
            if (radio != null && radio.equals("true")) {
                Parameter g = list.get("reportPeriod");
                if (g != null) {
                    //reportPeriod is checked
                    if (g.getRealValue().length() > 0) {
                        ArrayList<String> showList = g.getSplitShowName(repDict, paramMap);
                        name1 = showList.get(0);
                        String value = g.getRealValue();
                        // A value without a comma gives index -1, so substring throws. The outer
                        // catch turns this into 28018.
                        int index = value.indexOf(",");
                        fromDate.setTime(PsDateFormat.parse(value.substring(0, index)));
                        endDate.setTime(PsDateFormat.parse(value.substring(index + 1)));
                        reportPeriod = true;
                    }
                }
            } else {
                // Relative report period: lastN days back from now, multiplied by 7 when lastNType
                // is "Weeks". endDate stays at today. For example, lastN 2 in Weeks moves fromDate
                // back 14 days.
                if (radio != null) {
                    Parameter g = list.get("lastN");
                    if (g != null) {
                        if (g.getRealValue().length() > 0) {
                            ArrayList<String> showList = g.getSplitShowName(repDict, paramMap);
                            name1 = showList.get(0);
                            int num = Integer.parseInt(g.getRealValue());
                            Parameter t = list.get("lastNType");
                            if (t != null) {
                                if (t.getRealValue().equals("Weeks")) {
                                    num = num * 7;
                                }
                            }
                            // Only the start moves; fromDate and endDate both began as the current
                            // time.
                            fromDate.add(Calendar.DAY_OF_MONTH, -1 * num);
                            reportPeriod = true;
                        }
                    }
                }
            }

            // Exception period: either an explicit range or lastNExp days back, in the same way as
            // the report period.
            radio = radios.get("exceptionPeriod");
            if (radio != null && radio.equals("true")) {
                Parameter p = list.get("exceptionPeriod");
                if (p != null) {
                    if (p.getRealValue().length() > 0) {
                        ArrayList<String> showList = p.getSplitShowName(
                                repDict, paramMap);
                        name2 = showList.get(0);
                        String value = p.getRealValue();
                        int index = value.indexOf(",");
                        setFromDate.setTime(PsDateFormat.parse(value.substring(0,
                                index)));
                        setEndDate.setTime(PsDateFormat.parse(value.substring(
                                index + 1)));
                        exceptionPeriod = true;
                    }
                }
            } else {
                if (radio != null) {
                    Parameter p = list.get("lastNExp");
                    if (p != null) {
                        if (p.getRealValue().length() > 0) {
                            ArrayList<String> showList = p.getSplitShowName(
                                    repDict, paramMap);
                            name2 = showList.get(0);
                            int num = Integer.parseInt(p.getRealValue());
                            Parameter t = list.get("lastNExpType");
                            if (t != null) {
                                if (t.getRealValue().equals("Weeks")) {
                                    num = num * 7;
                                }
                            }
                            setFromDate.add(Calendar.DAY_OF_MONTH, -1 * num);
                            // A relative exception period ends yesterday, unlike the relative
                            // report period, which ends today. With lastNExp 3 Days, the range
                            // runs from three days ago to yesterday.
                            setEndDate.add(Calendar.DAY_OF_MONTH, -1);
                            exceptionPeriod = true;
                        }
                    }
                }
            }

            // History period: an explicit range or lastNHistory days back. A relative history
            // period keeps its end at today.
            radio = radios.get("historyPeriod");
            if (radio != null && radio.equals("true")) {
                Parameter p = list.get("historyPeriod");
                if (p != null) {
                    if (p.getRealValue().length() > 0) {
                        ArrayList<String> showList = p.getSplitShowName(
                                repDict, paramMap);
                        name2 = showList.get(0);
                        String value = p.getRealValue();
                        int index = value.indexOf(",");
                        setFromDate.setTime(PsDateFormat.parse(value.substring(0, index)));
                        setEndDate.setTime(PsDateFormat.parse(value.substring(index + 1)));
                        historyPeriod = true;
                    }
                }
            } else {
                if (radio != null) {
                    Parameter p = list.get("lastNHistory");
                    if (p != null) {
                        if (p.getRealValue().length() > 0) {
                            ArrayList<String> showList = p.getSplitShowName(repDict, paramMap);
                            name2 = showList.get(0);
                            int num = Integer.parseInt(p.getRealValue());
                            Parameter t = list.get("lastNHistoryType");
                            if (t != null) {
                                if (t.getRealValue().equals("Weeks")) {
                                    num = num * 7;
                                }
                            }
                            // Here only the start moves, so a relative history period ends today,
                            // matching a relative report period.
                            setFromDate.add(Calendar.DAY_OF_MONTH, -1 * num);
                            historyPeriod = true;
                        }
                    }
                }
            }

            // Summary period, read last. When it is set it replaces any exception or history range
            // in setFromDate/setEndDate and in name2.
            radio = radios.get("summaryPeriod");
            if (radio != null && radio.equals("true")) {
                Parameter p = list.get("summaryPeriod");
                if (p != null) {
                    if (p.getRealValue().length() > 0) {
                        ArrayList<String>showList = p.getSplitShowName(repDict, paramMap);
                        name2 = showList.get(0);
                        String value = p.getRealValue();
                        int index = value.indexOf(",");
                        setFromDate.setTime(PsDateFormat.parse(value.substring(0, index)));
                        setEndDate.setTime(PsDateFormat.parse(value.substring(index + 1)));
                        summaryPeriod = true;
                    }
                }
            } else {
                if (radio != null) {
                    Parameter p = list.get("lastNSummary");
                    if (p != null) {
                        if (p.getRealValue().length() > 0) {
                            ArrayList<String> showList = p
                                    .getSplitShowName(repDict, paramMap);
                            name2 = showList.get(0);
                            int num = Integer.parseInt(p.getRealValue());
                            Parameter t = list.get("lastNSummaryType");
                            if (t != null) {
                                if (t.getRealValue().equals("Weeks")) {
                                    num = num * 7;
                                }
                            }
                            setFromDate.add(Calendar.DAY_OF_MONTH, -1 * num);
                            // Like the exception period, a relative summary period ends yesterday.
                            setEndDate.add(Calendar.DAY_OF_MONTH, -1);
                            summaryPeriod = true;
                        }
                    }
                }

            }

            //get the date, not time
            setFromDate.set(Calendar.HOUR, 0);
            // All four calendars are cut to midnight, so the comparisons below work on whole days
            // and a same-day start and end are equal. Periods that were never set stay at today's
            // midnight and compare as equal.
            setFromDate.set(Calendar.MINUTE, 0);
            setFromDate.set(Calendar.SECOND, 0);
            setFromDate.set(Calendar.HOUR_OF_DAY, 0);
            setFromDate.set(Calendar.MILLISECOND, 0);
            fromDate.set(Calendar.HOUR, 0);
            fromDate.set(Calendar.MINUTE, 0);
            fromDate.set(Calendar.SECOND, 0);
            fromDate.set(Calendar.HOUR_OF_DAY, 0);
            fromDate.set(Calendar.MILLISECOND, 0);
            setEndDate.set(Calendar.HOUR, 0);
            setEndDate.set(Calendar.MINUTE, 0);
            setEndDate.set(Calendar.SECOND, 0);
            setEndDate.set(Calendar.HOUR_OF_DAY, 0);
            setEndDate.set(Calendar.MILLISECOND, 0);
            endDate.set(Calendar.HOUR, 0);
            endDate.set(Calendar.MINUTE, 0);
            endDate.set(Calendar.SECOND, 0);
            endDate.set(Calendar.HOUR_OF_DAY, 0);
            endDate.set(Calendar.MILLISECOND, 0);
            // A start after its own end gives 28040. The message names the report period unless
            // the other period is the one reversed, in which case name2 replaces it.
            if (fromDate.after(endDate) || setFromDate.after(setEndDate)) {
                String errorCode = "28040";
                String[] errorname = {"name1"};
                String[] errorvalue = {"\"" + name1 + "\""};
                // When both ranges are reversed, the other period's name wins because this
                // reassignment happens last.
                if (setFromDate.after(setEndDate)) {
                    errorvalue[0] = "\"" + name2 + "\"";
                }

                error = buildErrorElement(errorCode, errorname, errorvalue);

                return error;
            }

            // Containment is checked only when the report period was set and exactly the right mix
            // of other periods exists. Having both exception and summary skips it, and so does
            // having the report period alone.
            if (reportPeriod == false) {
                return null;
            } else if (exceptionPeriod == true && summaryPeriod == true) {
                return null;
            } else if (reportPeriod != false && exceptionPeriod == false
                    && summaryPeriod == false && historyPeriod == false) {
                return null;
            } else {
                //the check for exceptionPeriod and summaryPeriod
                //depends on whether the history period field is present
                //in the report.

                if (list.get("historyPeriod") != null) {
                    // When a historyPeriod parameter was submitted, the report period must lie
                    // inside the other period. For example, a report range starting before the
                    // history range starts gives 28003.
                    if (fromDate.before(setFromDate)
                            || endDate.after(setEndDate)) {
                        //report period is (fromDate, endDate)
                        //exception period is (setFromDate, setEndDate)
                        String errorCode = "28003";
                        String[] errorname = {"name1", "name2"};
                        String[] errorvalue = {"\"" + name1 + "\"", "\"" + name2 + "\""};

                        error = buildErrorElement(errorCode, errorname, errorvalue);
                        return error;
                    }
                } else {
                    // Without historyPeriod, the relation is reversed: the exception or summary
                    // range must lie inside the report period. The names are also swapped, so the
                    // inner period is named first.
                    if (setFromDate.before(fromDate)
                            || setEndDate.after(endDate)) {
                        // report period is (fromDate, endDate)
                        // exception period is (setFromDate, setEndDate)
                        //Invalid parameter {name_1} and {name_2} date range.
                        String errorCode = "28003";
                        String[] errorname = {"name1", "name2"};
                        String[] errorvalue = {"\"" + name2 + "\"", "\"" + name1 + "\""};

                        error = buildErrorElement(errorCode, errorname, errorvalue);
                        return error;
                    }
                }
            }
        } catch (Exception exp) {
            //24. time parse check
            ForesightLogger.log(
                    exp, ForesightLogger.SEVERE, "2520025", "Error while checking periods.", null);
            // Any failure while parsing dates or numbers in this method, such as a non-numeric
            // lastN, ends as 28018 with whatever names were resolved before the failure.
            String errorCode = "28018";
            String[] errorname = {"name1", "name2"};
            String[] errorvalue = {"\"" + name1 + "\"", "\"" + name2 + "\""};

            error = buildErrorElement(errorCode, errorname, errorvalue);
            return error;
        }

        return error;
    }

    /**
     * Walks the submitted item elements in order and rewrites each value into its stored form.
     * Radio and checkbox items are collected in radioshash and checkList, and every other value is
     * written into the matching Parameter in parList, recording it in changedParamsList when it
     * differs. Checkbox groups are applied only after all items have been read.
     */
    protected void buildReportParameters(ReportLister rl,
            ArrayList<String> addressesList, String sendMail,  Element items,
            Element response, String errorCode, List<Element> parameters,
            HashMap<String, Parameter> changedParamsList,
            HashMap<String, Parameter> allParamsList,
            HashMap<String, String> checkList,
            HashMap<String, String> radioshash) throws Exception {

        // The distribution addresses and send flag are given to the report before any parameter is
        // handled. A null addressesList is passed through unchanged when the request had no
        // distribution element.
        rl.setReportAddresses(addressesList, sendMail, rep);

        // Items are read in document order. A radio item must come before the item it controls, or
        // the "false" override below does not see it.
        for (int i = 0; i < parameters.size(); ++i ) {
            Element param = parameters.get(i);

            String name = param.getName();
            String value = param.getText();

            // An item with no matching parameter in parList keeps conversion on and an empty type.
            boolean isConvert = true; // default, do convert * to %
            Parameter p = parList.getItem(name);
            String type = "";
            if (p != null) {
                isConvert = p.isConvert();
                type = p.getType();
            }

            // Every '*' becomes '%', so "web*" is stored as "web%". A parameter whose isConvert()
            // is false keeps its asterisks.
            if (isConvert) {
                // In the beginning, the report parameter is for frontend,
                // the system used *, which has none mean to database.
                // Convert it to % to ensure it could match the
                // filter value in database.
                if (value.indexOf("*")!= -1) {
                    value = value.replace('*', '%');
                }
            }

            //reset radios default value
            if (name.equals("hour_group")) {
                // hour_group is given "0" when submitted empty, so it is never stored blank.
                if (value == null || value.equals("")) {
                    value = "0";
                }
            }

            //The value of checkbox parameters will be "T" or "F" in DB.
            if (type.equals("C")) {
                // Checkbox-type parameters store "T" or "F". Any value other than "true" or
                // "false" is kept as submitted.
                if (value.equals("true")) {
                    value = "T";
                } else if (value.equals("false")) {
                    value = "F";
                }
            }

            //Report period modification
            if (name.endsWith("Period")) {
                // user input time value, which is viewed as users' time zone
                // save the time value into DB
                int index = value.indexOf(",");
                // Period values in the form "start,end" are parsed as GMT timestamps and stored as
                // Timestamp strings. A value without a comma is left untouched.
                if (index != -1) {
                    try {
                        Timestamp startTime =
                            PsDateFormat.parseGMT(value.substring(0, index));
                        Timestamp endTime =
                            PsDateFormat.parseGMT(value.substring(index + 1));

                        Calendar cal = Calendar.getInstance();
                        cal.setTime(startTime);
                        int hour = cal.get(Calendar.HOUR_OF_DAY);
                        // An hour of 14 or later is set to 24, which the lenient Calendar rolls to
                        // midnight of the next day. A start at 22:00 therefore becomes 00:00 the
                        // following day, while 13:00 is kept as it is.
                        if (hour > 13) {
                            cal.set(Calendar.HOUR_OF_DAY, 24);
                        }
                        String start = (new Timestamp(
                                cal.getTime().getTime())).toString();

                        cal.setTime(endTime);
                        hour = cal.get(Calendar.HOUR_OF_DAY);
                        if (hour > 13) {
                            cal.set(Calendar.HOUR_OF_DAY, 24);
                        }
                        String end = (new Timestamp(
                                cal.getTime().getTime())).toString();

                        value = start + "," + end;
                    } catch (Exception exp) {
                        ForesightLogger.log(
                                exp, ForesightLogger.SEVERE, "2520003",
                                "Error while trying to parse the time parameters.", null);
                        // errorCode is a local copy of the caller's String, so the new code only
                        // reaches the caller through the error element added to response. The loop
                        // continues, and the value stays as submitted.
                        errorCode = "28015";

                        Element error = buildErrorElement(errorCode, null, null);
                        response.addContent(error);
                    }
                }
            }

            // Items named "radio_x" or "checkbox_x" store their raw value in radioshash under x,
            // the text after the first underscore. For example, radio_reportPeriod = "true" sets
            // the key reportPeriod.
            if (name.startsWith("checkbox") || name.startsWith("radio")) {
                // param radio or checkbox,
                // radio string is the token for the parameter

                int index = name.indexOf("_");
                // With no underscore, indexOf returns -1 and the whole item name becomes the key.
                String pName = name.substring(index + 1);
                radioshash.put(pName, value);
            } else {
                // Other items containing "checkbox" are named group_checkbox_token. For example,
                // hosts_checkbox_4 belongs to group hosts with token 4. The name must contain an
                // underscore, or substring(0, -1) throws.
                if (name.indexOf("checkbox") != -1) {
                    // param checkbox

                    int index = name.indexOf("_");
                    String pName = name.substring(0, index);
                    index = name.lastIndexOf("_");
                    String token = name.substring(index + 1);
                    // Each ticked box adds its token to the group's comma list. Ticking
                    // hosts_checkbox_1 and hosts_checkbox_4 gives "1,4" in the order the items
                    // arrive.
                    if (value.equals("true")) {
                        if (radioshash.get(pName) == null) {
                            radioshash.put(pName, token);
                        } else if (radioshash.get(pName).equals("")) {
                            radioshash.put(pName, token);
                        } else {
                            radioshash.put(pName, radioshash.get(pName) + "," + token);
                        }
                    }

                    // A group with no ticked box still gets an entry, "", which getCheckedError
                    // then reports as having nothing selected.
                    if (radioshash.get(pName) == null) {
                        radioshash.put(pName, "");
                    }

                    // checkList keeps the latest list for each group and is written to the group
                    // parameter after the loop, once every token has been seen.
                    checkList.put(pName, radioshash.get(pName));

                } else {
                    // Items that match no parameter in parList are ignored. Matched ones are
                    // compared with their stored value, so resubmitting an unchanged value does
                    // not mark the parameter as changed.
                    if (p != null) {
                        // parameter whose name does not start with radio and checkbox
                        if (radioshash.get(name) != null &&
                                radioshash.get(name).equals("false")) {
                            // A radio of "false" for this parameter replaces whatever was
                            // submitted with "0".
                            value = "0";
                            if (!p.getRealValue().equals(value)) {
                                p.setValue(value);
                                changedParamsList.put(p.getName(), p);
                            }
                        } else {
                            if (!p.getRealValue().equals(value)) {
                                p.setValue(value);
                                changedParamsList.put(p.getName(), p);
                            }
                        }
                        // Every matched parameter is added to allParamsList for validation,
                        // changed or not.
                        allParamsList.put(p.getName(), p);
                    }
                }
            }

        }

        // Checkbox groups whose name is also a parameter in parList take the joined token list as
        // their value. They are validated with the other parameters and marked changed only when
        // the list differs from the stored value.
        Iterator<String> checkBoxes = checkList.keySet().iterator();
        while (checkBoxes.hasNext()) {
            String name = checkBoxes.next();
            String value = checkList.get(name);

            Parameter p = parList.getItem(name);
            if (p != null) {
                allParamsList.put(p.getName(), p);
                // Example: stored "1,4" with submitted boxes 1 and 4 is not recorded as a change,
                // but the order "4,1" would count as different.
                if (!p.getRealValue().equals(value)) {
                    p.setValue(value);

                    changedParamsList.put(p.getName(), p);
                }
            }
        }
    }

}
