package com.sydalia.pulse.pulsefocal.logic;

/**
 * Description:  The Action Manager is the subsystem in charge of defining and running
 *               Actions - activities that occur in response to various stimuli (events.)
 *               For example, if an action duration indicator passes immediately past its 
 *               threshold, an e-Mail alert may instantly be set to be sent to the 
 *               designated users
 *               
 *               Even though there can be many events for the same alert, they do not 
 *               necesarily trigger an action.
 *               Action definitions (config) contain what events they are triggerf on.
 *               Actions may be deffered and triggered at a later time (e.g. after 2min
 *               even if the event condition did not change during the time period)
 *               
 */

public class ActionDefinition
{ 
  /**
   * Every field stays null or false unless a constructor or setter fills it; no constructor sets
   * alert status or handled.
   */
  protected String  m_actionType;
  protected String  m_alertStatus;
  /**
   * Kept as a string and never parsed here, so any format check must happen where the period is
   * read.
   */
  protected String  m_lastingPeriod;
  protected String  m_definitionText;
  protected boolean m_triggeredOnItems;
  protected boolean m_actionHandled;
  protected String  m_parameters;
  
  /**
   * Default constructor
   * 
   */
  public ActionDefinition()
  {
      // Fields already default to false; this only states that the default constructor triggers on
      // nothing but the event.
      m_triggeredOnItems= false;
  }
  /**
   * Constraucts a new ActionDefinition object
   * 
   */
  public ActionDefinition(String actionType,
                    String lastingPeriod, 
                    boolean triggerActionOnItems,
                    String definitionText, 
                    String parameters)
  {
    m_actionType = actionType;
    m_lastingPeriod = lastingPeriod;
    m_definitionText = definitionText;
    m_parameters = parameters;
    m_triggeredOnItems = triggerActionOnItems;
  }
  
  /**
   * Same as the five-argument form with triggerActionOnItems passed as false.
   */
  public ActionDefinition(String actionType,
          String lastingPeriod, 
          String definitionText, 
          String parameters)
{
      m_actionType = actionType;
      m_lastingPeriod = lastingPeriod;
      m_definitionText = definitionText;
      m_parameters = parameters;
      m_triggeredOnItems = false;
}

  public String getActionType()
  {
    return m_actionType;
  }
  public void setActionType(String actionType)
  {
    m_actionType = actionType;
  }
  public String getAlertStatus()
  {
    return m_alertStatus;
  }
  public void setAlertStatus(String alertStatus)
  {
    m_alertStatus = alertStatus;
  }
  public String getLastingPeriod()
  {
    return m_lastingPeriod;
  }
  public void setLastingPeriod(String lastingPeriod)
  {
    m_lastingPeriod =  lastingPeriod;
  }
  public String getDefinitionText()
  {
    return m_definitionText;
  }
  public void setDefinitionText(String definitionText)
  {
    m_definitionText =  definitionText;
  }
  public boolean isActionHandled()
  {
    return m_actionHandled;
  }
  public void setActionHandled(boolean actionHandled)
  {
    m_actionHandled =  actionHandled;
  }
  public String getParameters()
  {
    return m_parameters;
  }
  public void setParameters(String parameters)
  {
    m_parameters =  parameters;
  }
  /**
   * True only when set by the five-argument constructor or the setter.
   */
  public boolean isTriggeredOnItems()
  {
	    return m_triggeredOnItems;
  }
  public void setTriggeredOnItems(boolean trig)
  {
	    m_triggeredOnItems =  trig;
  }

}
