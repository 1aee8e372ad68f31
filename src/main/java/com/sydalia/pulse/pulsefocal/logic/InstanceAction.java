/*
 * Program action that asks the infrastructure server on the action's server machine to run a
 * program path, tagged with metric and node ids for logging. activate first checks
 * Util.allowRunPointPrograms; when running is disallowed it logs the instance and path and returns
 * without contacting the server. Otherwise it sends the program path through
 * Util.sendAndRecieveInfraServer. An empty response is logged as a warning, and the reply is
 * logged at finer level. Exceptions from these steps are logged rather than thrown, so the worker
 * goes on to the next action in its bulk.
 */
package com.sydalia.pulse.pulsefocal.logic;

import com.sydalia.pulse.pulsefocal.control.FocalController;
import com.sydalia.pulse.pulsefocal.util.Util;
import com.sydalia.shared.util.logger.wrapper.LogServices;

public class InstanceAction extends ProgramAction
{
    protected String m_nodeId;
    protected String m_metricId;
    
    public InstanceAction(String path,
                          String instanceName,
                          String MetricName,
                          String serverMachineName,
                          String metricId,
                          String nodeId)
    {
        super(path, instanceName, MetricName, serverMachineName);
        m_metricId = metricId;
        m_nodeId = nodeId;
        // Set after the super call, so POINT_PROGRAM is the type this action reports whatever the
        // parent constructor stored.
        m_actionType = POINT_PROGRAM;
    }
    
    
    //simple accessors / mutators
    public String getNodeId()
    {
    	return m_nodeId;
    }
    public void setNodeId(String nodeId)
    {
    	m_nodeId = nodeId;
    }
    public String getMetricId()
    {
    	return m_metricId;
    }
    public void setMetricId(String metricId)
    {
    	m_metricId = metricId;
    }
    
    public void activate()
    {	        
        String xmlResponse = "no response";
        String program = "";

        try 
        {       
            // Disabled case: the CONFIG log records the instance name and program path, and the
            // early return skips the server call entirely.
            if(false == Util.allowRunPointPrograms)
            {
                FocalController.rLogger.log(LogServices.CONFIG,
                                            "3570010",
                                            new Object[]{getInstanceName(),
                                            getProgramPath()});
                return;
            }
            else
            {
                program = this.getProgramPath();
            }
        }
        catch (Exception e) 
        {
            FocalController.rLogger.log(LogServices.WARNING,"3570011",e);
        }
        
        try 
        {   
            if(FocalController.rLogger.finerActive())
              FocalController.rLogger.finer("3570012: Sending run program on instance-("+
                                            this.getInstanceName()+") on server-("+
                                            this.getServerMachineName()+") node id-("+
                                            this.getNodeId()+") indicator id-("+
                                            this.getMetricId()+"):" + 
                                            program);
            // An empty string from the server is treated as failure by the check below; any other
            // value is only logged.
            xmlResponse = Util.sendAndRecieveInfraServer(getServerMachineName(),
                                                                    program);
            
            
            if(xmlResponse.equals(""))
            {
                // The failure is only logged, not thrown, so the finer-level response log below
                // still runs.
                FocalController.rLogger.warning("3580074", 
                        "Program action running on instance %s on server %s failed. Verify that %s program exists in <i3 home>\\products\\pulse\\userprograms folder and pulseprogram executable file exists in <i3 home>\\products\\pulse\\bin folder", new Object[]{getInstanceName(),getServerMachineName(), program});
            }
            
            if(FocalController.rLogger.finerActive())
                FocalController.rLogger.finer("3570013: response from instance-("+
                                              this.getInstanceName()+") on server-("+
                                              this.getServerMachineName()+") node id-("+
                                              this.getNodeId()+") indicator id-("+
                                              this.getMetricId()+"): " + 
                                              xmlResponse);
            
        }
        catch (Exception excp) 
        {
            // A send failure is logged twice: at CONFIG level with metric, instance, server and
            // the exception, then as a WARNING naming the program and server. activate itself does
            // not rethrow it.
            FocalController.rLogger.log(LogServices.CONFIG, 
                                        "3570015", 
                                        new Object[] {this.getMetricName(),
                                        this.getInstanceName(),
                                        this.getServerMachineName()},
                                        excp);
            FocalController.rLogger.log(LogServices.WARNING,
                                        "3570014", 
                                        new Object[] {
                                            program,
                                            this.getServerMachineName(),
                                            program });
        }
    }
}
