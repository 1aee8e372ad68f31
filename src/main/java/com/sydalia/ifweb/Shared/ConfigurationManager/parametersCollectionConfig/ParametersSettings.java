/*
 * Holds the settings used to split URLs: path and parameter separators, assignment and splitter
 * characters, rule types for the path and parameter parts, an include-title flag, and two lists of
 * per-keyword exception rules. The constructor sets defaults first, then either overlays values
 * from the registry element "general\parameters-settings" and saves the parameter exception list
 * to a backup file, or, when that element is missing, reloads only that list from the backup file.
 * Only the parameter-part exception list is ever written or read from the backup, so on the backup
 * path every scalar field keeps its default. Getters and setters expose the fields to other code.
 */
package com.sydalia.ifweb.Shared.ConfigurationManager.parametersCollectionConfig;

import com.sydalia.end2end.ConfigurationManager.Registry;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EConstants;
import com.sydalia.ifweb.Shared.Constants;
import com.sydalia.ifweb.Shared.parametersCollection.Rule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

public class ParametersSettings implements Serializable{
    
    
    private static final long serialVersionUID = 1089582104266887781L;
    
    /**
     * Rule types are int codes; getRuleAsStrForLog reports any value above 3 as unknown.
     */
    private int nPathRuleType;
    private char cPathSeparator;
    private char cPathPartAssignment;
    private char cFileExtensionSplitter;
    private char cDelimiterSplitter;
    private int nParmRuleType;
    private char cParmSeparator;
    private char cParmPartAssignment;
    private boolean bIncludeTitle;
    /**
     * Being transient, the logger is not serialized and is null in any copy restored by Java
     * deserialization.
     */
    protected transient AppLogger logger;
    protected String backupFileName;
    
    /**
     * Package-private lists. initRulesExceptions only fills the parameter list, so the path list
     * gets entries only from outside calls to addExceptionRule with 1.
     */
    List<Rule> listPathPartURLExceptionRules;
    List<Rule> listParamPartURLExceptionRules;
    
    
    public ParametersSettings(Registry registry, AppLogger logger, String backupFileName) {
        this.backupFileName = backupFileName;
        this.logger = logger;
        // Both lists start empty and non-null, so unpersist failures still leave a usable
        // parameter list.
        listPathPartURLExceptionRules = new ArrayList<Rule>();
        listParamPartURLExceptionRules = new ArrayList<Rule>();
        initDefaultValues();
        // The Java literal "\\" is a single backslash, giving the registry path
        // general\parameters-settings.
        Element paramSettingsElem = registry.getElement("general\\parameters-settings");
        //in case could not retrieve info from registry,
        //read info from backup
        if(paramSettingsElem == null) {
            // Restores the backup before logging the warning; all scalar fields stay at the values
            // from initDefaultValues.
            unpersist();
            logger.warning(new Exception("Cannot retrieve parameters settings from registry, using backup or defaults"));
            return;
        }
        
        initRegistryValues(paramSettingsElem);
        
    }

    /**
     * Defaults: path rule 3, parameter rule 2, '/' and '=' for the path, '.' before a file
     * extension, '?' before parameters, '&' and '=' for parameters, and titles included.
     */
    private void initDefaultValues() {
        this.nPathRuleType = 3;
        this.cPathSeparator = '/';
        this.cPathPartAssignment = '=';
        this.cFileExtensionSplitter = '.';
        this.cDelimiterSplitter = '?';
        this.nParmRuleType = 2;
        this.cParmSeparator = '&';
        this.cParmPartAssignment = '=';
        this.bIncludeTitle = true;
        
    }
    
    /**
     * Only the URL-parts separator, the parameters separator, the parameter rule type and the
     * exceptions are read from the registry; all other fields keep their defaults.
     */
    private void initRegistryValues(Element paramSettingsElem) {
        char urlPartsSeperator = getCharFromElementChild(paramSettingsElem, "URL-parts-seperator");
        if(urlPartsSeperator > Character.MIN_VALUE) {
            this.cDelimiterSplitter = urlPartsSeperator;
        }
        char paramsSeperator = getCharFromElementChild(paramSettingsElem, "parameters-seperator");
        if(paramsSeperator > Character.MIN_VALUE) {
            this.cParmSeparator = paramsSeperator;
        }
        String paramsRuleStr = paramSettingsElem.getChildText("parameters-part-rule");
        // A missing rule element keeps the default of 2; any text present is converted by
        // Constants.getRuleFromStr.
        if(paramsRuleStr != null) {
            this.nParmRuleType = Constants.getRuleFromStr(paramsRuleStr);
        }
        initRulesExceptions(paramSettingsElem);
        // Saves only after the exceptions are loaded, so the backup file holds the rules just read
        // from the registry.
        persist();
    }
    
    
    /**
     * Returns the first character of the child's text, or Character.MIN_VALUE when the child is
     * missing or its text is empty.
     */
    public char getCharFromElementChild(Element element, String childName) {
        Element child = element.getChild(childName);
        if(child != null) {
            String childTxt = child.getText();
            if(childTxt != null && childTxt.length() > 0) {
                return childTxt.charAt(0);
            }
        }
        return Character.MIN_VALUE;
    }

    public String getRuleAsStrForLog(int ruleType) {
        // Only values above 3 are caught here; all others are passed to Constants.getRuleAsStr.
        if(ruleType > 3) {
            return "Unknown type: " + ruleType;
        }
        return Constants.getRuleAsStr(ruleType);
    }
    
    
    private void initRulesExceptions(Element paramSettingsElem) {
        Element exceptionsElement = paramSettingsElem.getChild("exceptions");
        if(exceptionsElement == null) {
            return;
        }
        List<Element> exceptionsList = exceptionsElement.getChildren();
        if(exceptionsList == null) {
            return;
        }
        for (Element exceptionElem : exceptionsList) {
            // Accepts any child whose name starts with "exception", such as the exception1,
            // exception2 elements written by ParametersSettingsRegistryUpdater; other children are
            // skipped.
            if(!exceptionElem.getName().startsWith("exception")) {
                continue;
            }
            String paramName = exceptionElem.getChildText("param-name");
            String ruleTypeStr = exceptionElem.getChildText("param-rule");
            // Entries missing either param-name or param-rule are skipped. The name is lower-cased
            // before it is stored, so keyword matching must use lower case.
            if(paramName != null && ruleTypeStr != null) {
                int ruleType = Constants.getRuleFromStr(ruleTypeStr);
                // Part 2 means every registry exception goes into the parameter-part list.
                addExceptionRule(2, ruleType, paramName.toLowerCase());
            }
        }
        
    }
    
    

    public void addExceptionRule(int nURLPart, int nRuleType, String sKeyword)
    {
        List<Rule> listRules;
        // 1 selects the path-part list; 2 and any other value select the parameter-part list.
        // Duplicate keywords are not checked, so each call appends a new Rule.
        switch(nURLPart)
        {
            case 1:
                listRules = listPathPartURLExceptionRules;
                break;
            case 2:
                listRules = listParamPartURLExceptionRules;
                break;
            default:
                listRules = listParamPartURLExceptionRules;
        }
        Rule rule = new Rule(nRuleType,sKeyword);
        listRules.add(rule);
    }
    
    /**
     * Builds a multi-line log text of the rule types, separators and both exception lists. Empty
     * lists are left out, and rule types are shown through getRuleAsStrForLog.
     */
    public String getParametersSettingsForLog(long instanceId) {
        StringBuilder msg = new StringBuilder();
        msg.append("Set ParametersSettings for instance: " + instanceId);
        msg.append(E2EConstants.NEW_LINE_STR);
        msg.append("Path Rule Type: " + getRuleAsStrForLog(nPathRuleType));
        msg.append(E2EConstants.NEW_LINE_STR);
        msg.append("PathSeparator: " + cPathSeparator);
        msg.append(E2EConstants.NEW_LINE_STR);
        msg.append("Path Part Assignment: " + cPathPartAssignment);
        msg.append(E2EConstants.NEW_LINE_STR);
        msg.append("File Extension Splitter: " + cFileExtensionSplitter);
        msg.append(E2EConstants.NEW_LINE_STR);
        msg.append("Delimiter Splitter: " + cDelimiterSplitter);
        msg.append(E2EConstants.NEW_LINE_STR);
        msg.append("Parm Rule Type: " + getRuleAsStrForLog(nParmRuleType));
        msg.append(E2EConstants.NEW_LINE_STR);
        msg.append("Parm Separator: " + cParmSeparator);
        msg.append(E2EConstants.NEW_LINE_STR);
        msg.append("Parm Part Assignment: " + cParmPartAssignment);
        msg.append(E2EConstants.NEW_LINE_STR);
        
        // To string for seeing changes if any in exceptions list.
        
        if(listPathPartURLExceptionRules != null && listPathPartURLExceptionRules.size() > 0) {
            msg.append("Path Part Exceptions list: ");
            msg.append(E2EConstants.NEW_LINE_STR);
            for (Rule rule : listPathPartURLExceptionRules) {
                msg.append("param name: " + rule.getKeyword());
                msg.append("   |   ");
                msg.append("rule type: " + getRuleAsStrForLog(rule.getRuleType()));
                msg.append(E2EConstants.NEW_LINE_STR);
            }
        }
        if(listParamPartURLExceptionRules != null && listParamPartURLExceptionRules.size() > 0) {
            msg.append("Params Part Exceptions list: ");
            msg.append(E2EConstants.NEW_LINE_STR);
            for (Rule rule : listParamPartURLExceptionRules) {
                msg.append("param name: " + rule.getKeyword());
                msg.append("   |   ");
                msg.append("rule type: " + getRuleAsStrForLog(rule.getRuleType()));
                msg.append(E2EConstants.NEW_LINE_STR);
            }
        }
        
        return msg.toString();
        
    }
    
    /**
     * Overwrites the backup file with just the parameter exception list. A null file name skips
     * the write, and I/O or serialization errors are logged as severe rather than thrown.
     */
    private void persist() {
        if(backupFileName == null)
            return;
        logger.fine("serializing '" + this.getClass().getName() + "'");
        try {
            FileOutputStream fout = new FileOutputStream(backupFileName);
            ObjectOutputStream oos = new ObjectOutputStream(fout);
            oos.writeObject(this.listParamPartURLExceptionRules);
            oos.close();
        }
        catch(Exception ex) {
            logger.severe(ex);
        }
        
    }
    
    @SuppressWarnings("unchecked")
    private void unpersist() {
        logger.config("deserializing '" + this.getClass().getName() + "'");
        // A null file name returns here, after the log line, leaving the empty list from the
        // constructor.
        if(backupFileName == null)
            return;
        File f = new File(backupFileName);
        if (!f.exists()) {
            logger.warning("6561010", "file '" + backupFileName + "' does not exist", backupFileName);
            return;
        }
        try {
            FileInputStream fin = new FileInputStream(backupFileName);
            ObjectInputStream ois = new ObjectInputStream(fin);
            // Replaces the whole list with the one read from the file; if reading fails, the
            // exception is logged and the earlier empty list stays.
            this.listParamPartURLExceptionRules = (List<Rule>) ois.readObject();
            ois.close();
        }
        catch(Exception ex) {
            logger.severe(ex);
        }
    }

    public boolean isIncludeTitle() {
        return bIncludeTitle;
    }

    public void setIncludeTitle(boolean includeTitle) {
        this.bIncludeTitle = includeTitle;
    }

    public char getDelimiterSplitter() {
        return cDelimiterSplitter;
    }

    public void setDelimiterSplitter(char delimiterSplitter) {
        this.cDelimiterSplitter = delimiterSplitter;
    }

    public char getFileExtensionSplitter() {
        return cFileExtensionSplitter;
    }

    public void setFileExtensionSplitter(char fileExtensionSplitter) {
        this.cFileExtensionSplitter = fileExtensionSplitter;
    }

    public char getParmPartAssignment() {
        return cParmPartAssignment;
    }

    public void setParmPartAssignment(char parmPartAssignment) {
        this.cParmPartAssignment = parmPartAssignment;
    }

    public char getParmSeparator() {
        return cParmSeparator;
    }

    public void setParmSeparator(char parmSeparator) {
        this.cParmSeparator = parmSeparator;
    }

    public char getPathPartAssignment() {
        return cPathPartAssignment;
    }

    public void setPathPartAssignment(char pathPartAssignment) {
        this.cPathPartAssignment = pathPartAssignment;
    }

    public char getPathSeparator() {
        return cPathSeparator;
    }

    public void setPathSeparator(char pathSeparator) {
        this.cPathSeparator = pathSeparator;
    }

    public List<Rule> getPathPartURLExceptionRules()
    {
        return listPathPartURLExceptionRules;
    }
    
    public List<Rule> getParamPartURLExceptionRules()
    {
        return listParamPartURLExceptionRules;
    }
    
    // keywords of the params part exception rules, or null when there are none
    public List<String> getParamPartExceptionKeys() {
        if(listParamPartURLExceptionRules.size() == 0) {
            return null;
        }
        // Keywords are returned in the order the rules were added.
        List<String> keysList = new LinkedList<String>();
        for (Rule rule : listParamPartURLExceptionRules) {
            keysList.add(rule.getKeyword());
        }
        return keysList;
    }

    public int getParmRuleType() {
        return nParmRuleType;
    }
    
    /**
     * Unlike getRuleAsStrForLog, this passes the value straight to Constants.getRuleAsStr with no
     * check for values above 3.
     */
    public String getParmRuleTypeStr() {
        return Constants.getRuleAsStr(nParmRuleType);
    }

    public void setParmRuleType(int parmRuleType) {
        this.nParmRuleType = parmRuleType;
    }

    public int getPathRuleType() {
        return nPathRuleType;
    }

    public void setPathRuleType(int pathRuleType) {
        this.nPathRuleType = pathRuleType;
    }
    
}
