/*
 * Gathers what a running-processes probe reports for one host: process records go into a Processes
 * object, while environment variables and loaded module paths are kept per process id in two maps.
 * addEnvVar and addModule add one entry at a time, creating the per-pid collection on first use.
 * addEnvVars and addModules replace that collection as a whole. Working directories and the
 * process filter are passed on to the Processes object. Environment-variable and module lookups
 * return null for a pid with no entry.
 */
package com.sydalia.autodiscovery.probes;

import com.sydalia.autodiscovery.detectors.ProcessFilter;
import com.sydalia.autodiscovery.detectors.Processes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *This class holds the results for active-processes probe 
 *It maintains lists the predefined info of processes,   
 *environment variables and module paths fetched from running process on the host. 
 */

public class ProcessesProbeResult implements ProbeResult{

    /**
     * Set only in the constructor, with two empty strings, so it is never null once an instance
     * exists.
     */
    private Processes m_processes;
    /**
     * Keyed by the boxed pid. Long compares by value, so the new Long(pid) made on each lookup
     * finds the entry stored earlier for the same pid.
     */
    private Map<Long, Map<String, String>> m_envVars;
    private Map<Long, List<String>> m_modules;

    public ProcessesProbeResult(){
    	m_processes = new Processes("","");
    	m_envVars = new HashMap<Long, Map<String, String>>();
    	m_modules = new HashMap<Long, List<String>>();
    }

    public Processes getProcesses() {
		return m_processes;
	}

	/**
     * Adds value to List
     */
    public void addModule(long pid, String module) {
        // A new list becomes visible only through the addModules call below. For a list that
        // already exists, that put replaces the list with itself.
        List<String> modulesList = m_modules.get(new Long(pid));
        if (modulesList == null) {
            modulesList = new ArrayList<String>();
        }
        modulesList.add(module);
        addModules(pid, modulesList);
    }

    /**
     * Adds Key to Map
     */
    
    public void addEnvVar(long pid, String name, String value) {
        Map<String, String> envVars = m_envVars.get(new Long(pid));
        if (envVars == null) {
            envVars = new HashMap<String, String>();
        }
        envVars.put(name, value);
        addEnvVars(pid, envVars);
    }
    public void addEnvVars(long pid, Map<String, String> envVars) {
        m_envVars.put(new Long(pid), envVars);
    }
    public void addModules(long pid, List<String> modules) {
        m_modules.put(new Long(pid), modules);
    }
    public void addProcessWorkingDir(long pid, String workingDir) {
        m_processes.addProcessWorkingDir(pid, workingDir);
    }
    
    public void addProcess(com.sydalia.autodiscovery.detectors.Process process){
    	m_processes.addProcess(process);
    }
    
    public Map<String, String> getEnvVars(long pid) {
        return m_envVars.get(new Long(pid));
    }
    
    public String getEnvVar(long pid, String varName) {
        String rcEnvVar = null;
        Map<String, String> pidMap = m_envVars.get(new Long(pid));
        if (pidMap != null) {
            rcEnvVar = pidMap.get(varName);
        }
        return rcEnvVar;
    }

    public String getProcessWorkingDir(long pid) {
        String workingDir = null;
        if (m_processes != null) {
        	com.sydalia.autodiscovery.detectors.Process process = m_processes.getProcess(pid);
            if (process!= null) {
                workingDir = process.getWorkingDir();
            }
        }
        return workingDir;
    }
    
    /**
     * Gets the specified module for a process from the list
     */
    public String getModule(long pid, String module) {
        String rcModule = null;
        List<String> modules = m_modules.get(new Long(pid));
        if (modules != null) {
            int modulesSize = modules.size();
            String fullPathModule;
            for (int i = 0; i < modulesSize; i++) {
                fullPathModule = modules.get(i);
                // Matches on the end of the path, so a bare file name finds its full path. With
                // "/usr/lib/libssl.so" and "/usr/lib/libc.so" stored, asking for "libssl.so"
                // returns "/usr/lib/libssl.so". The first match in insertion order wins.
                if (fullPathModule.endsWith(module)) {
                    rcModule = fullPathModule;
                    break;
                }
            }
        }
        return rcModule;
    }
    
    public void setProcessesFilter(ProcessFilter processFilter){
    	m_processes.setProcessFilter(processFilter);
    }
    
    public com.sydalia.autodiscovery.detectors.Process getProcess(long pid) {
        return m_processes.getProcess(pid);
    }
    public String toString(){
        StringBuffer sb = new StringBuffer("");

        // Each section is added only when it has content, with no separator between sections, so a
        // result with nothing in it prints as "".
        if(!m_processes.isEmpty()){
        	sb.append("Processes: ").append(m_processes);
        }
        
        if(!m_envVars.isEmpty()){
        	sb.append("Environment variables: ").append(m_envVars);
        }
        
        if(!m_modules.isEmpty()){
        	sb.append("Modules: ").append(m_modules);
        }
        
        return sb.toString();
    }
}
