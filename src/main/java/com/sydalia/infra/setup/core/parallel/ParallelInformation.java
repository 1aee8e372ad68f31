/*
 * Holds the setup process of one ongoing session and decides whether a new request conflicts with
 * it. checkCollision runs the focal, instance, update and server checks in that order, and the
 * first that matches throws. Each exception carries the parallel-error internal flag, an error
 * number, and the existing process name and client machine as parameters. match compares processes
 * with equals, and updateFromRequest copies a matching request's parameters into the held process.
 */
package com.sydalia.infra.setup.core.parallel;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.components.entries.process.EntryProxyId;
import com.sydalia.infra.setup.components.processes.SetupProcessServer;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessIndepthFocal;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.process.SetupProcessTierWithCollector;
import com.sydalia.infra.setup.core.types.mode.SetupModeInstall;
import com.sydalia.infra.update.core.install.SetupProcessUpdate;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class ParallelInformation
{
  public static final int ERROR_UPDATE = 23038;
  public static final int ERROR_SETUP = 17651;
  public static final String PARALEL_ERROR = "parallel-error";

  private SetupProcess m_process;



  public ParallelInformation(ParallelRequest request) throws PssInternalException
  {
    m_process = request.getSetupProcess();
  }



  /**
   * A request without a process leaves the stored parameters unchanged.
   */
  public void updateFromRequest(ParallelRequest request) throws PssInternalException
  {
    if (request.getSetupProcess() == null)
    {
      return;
    }

    m_process.getParameters().setParameters(request.getSetupProcess().getParameters());
  }



  public boolean match(ParallelRequest request)
  {
    if (request.getSetupProcess() == null || request.getSetupProcess().equals(m_process) == false)
    {
      return false;
    }

    return true;
  }



  /**
   * A request without a process never collides with anything.
   */
  public void checkCollision(ParallelRequest newRequest, ParallelSession existingSession) throws PssInternalException
  {
    SetupProcess requestProcess = newRequest.getSetupProcess();
    if (requestProcess == null)
    {
      return;
    }

    checkCollisionFocal(newRequest, existingSession);

    checkCollisionInstance(newRequest, existingSession);

    checkCollisionUpdate(newRequest, existingSession);

    checkCollisionServer(newRequest, existingSession);
  }



  /**
   * An update process on either side collides with any other process, whatever its server. The GUI
   * is closed unless the new request runs in install mode.
   */
  private void checkCollisionUpdate(ParallelRequest newRequest, ParallelSession existingSession) throws PssInternalException
  {
    if (newRequest.getSetupProcess() instanceof SetupProcessUpdate == false && m_process instanceof SetupProcessUpdate == false)
    {
      return;
    }

    InfraException e = new InfraException(null, "update collision");
    e.setInternalData(PARALEL_ERROR, true);
    e.setErrorNumber(ERROR_UPDATE);

    if (newRequest.getSetupProcess().getMode() instanceof SetupModeInstall == false)
    {
      e.setCloseGui(true);
    }

    e.setParameter("setup-process", m_process.getNiceName());
    e.setParameter("client", existingSession.getClientMachine());

    throw e;
  }



  /**
   * Two tier processes collide only when isSameServer finds both on the same server.
   */
  private void checkCollisionInstance(ParallelRequest newRequest, ParallelSession existingSession) throws PssInternalException
  {
    if (newRequest.getSetupProcess() instanceof SetupProcessTier == false)
    {
      return;
    }

    if (m_process instanceof SetupProcessTier == false)
    {
      return;
    }

    if (isSameServer(newRequest) == false)
    {
      return;
    }

    InfraException e = new InfraException(null, "setup collision");
    e.setErrorNumber(ERROR_SETUP);
    e.setInternalData(PARALEL_ERROR, true);

    if (newRequest.getSetupProcess().getMode() instanceof SetupModeInstall == false)
    {
      e.setCloseGui(true);
    }

    e.setParameter("setup-process", m_process.getNiceName());
    e.setParameter("client", existingSession.getClientMachine());

    throw e;
  }



  private void checkCollisionServer(ParallelRequest newRequest, ParallelSession existingSession) throws PssInternalException
  {
    if (newRequest.getSetupProcess() instanceof SetupProcessServer == false)
    {
      return;
    }

    if (m_process instanceof SetupProcessServer == false)
    {
      return;
    }

    if (isSameServer(newRequest) == false)
    {
      return;
    }

    InfraException e = new InfraException(null, "setup collision");

    e.setInternalData(PARALEL_ERROR, true);
    e.setErrorNumber(17709);

    if (newRequest.getSetupProcess().getMode() instanceof SetupModeInstall == false)
    {
      e.setCloseGui(true);
    }

    e.setParameter("setup-process", m_process.getNiceName());
    e.setParameter("client", existingSession.getClientMachine());

    throw e;
  }



  /**
   * Different proxies mean different servers only when both proxies are known. After that, both
   * server names must be known and equal. Example: proxies 3 and 3 with names "a" and "a" gives
   * true; an unknown proxy with equal names gives true; an unknown server name gives false.
   */
  private boolean isSameServer(ParallelRequest newRequest) throws PssInternalException
  {
    {
      Integer newProxy = getProxy(m_process);
      Integer existingProxy = getProxy(newRequest.getSetupProcess());

      if (newProxy != null && existingProxy != null && newProxy.equals(existingProxy) == false)
      {
        return false;
      }
    }

    {
      String newServerName = getServer(m_process);
      String existingServerName = getServer(newRequest.getSetupProcess());

      if (newServerName == null || existingServerName == null)
      {
        return false;
      }

      if (newServerName.equals(existingServerName) == false)
      {
        return false;
      }
    }

    return true;
  }



  private Integer getProxy(SetupProcess process) throws PssInternalException
  {
    if (process == null)
    {
      return null;
    }

    Parameters parameters = process.getParameters();
    if (parameters == null)
    {
      return null;
    }

    DbProxy proxy = EntryProxyId.detectProxy(parameters, false);
    if (proxy == null)
    {
      return null;
    }

    return proxy.getId();
  }



  /**
   * The parameter that holds the server name depends on the process kind, and the kinds are
   * checked in order; other kinds give null, which isSameServer treats as not the same server.
   */
  private String getServer(SetupProcess process) throws PssInternalException
  {
    if (process == null)
    {
      return null;
    }

    Parameters parameters = process.getParameters();
    if (parameters == null)
    {
      return null;
    }

    if (process instanceof SetupProcessServer)
    {
      return parameters.getParameterValue("handle-server-machine-name", false);
    }
    if (process instanceof SetupProcessTierWithCollector)
    {
      return parameters.getParameterValue("collector-server-machine-name", false);
    }

    if (process instanceof SetupProcessIndepthFocal)
    {
      return parameters.getParameterValue("focal-server-machine-name", false);
    }

    return null;
  }



  /**
   * Two in-depth focal processes collide only when both modes change the database; the server is
   * not compared. Unlike the other checks, this one closes the GUI whatever the mode.
   */
  private boolean checkCollisionFocal(ParallelRequest newRequest, ParallelSession existingSession) throws PssInternalException
  {
    if (newRequest.getSetupProcess() instanceof SetupProcessIndepthFocal == false)
    {
      return false;
    }

    if (m_process instanceof SetupProcessIndepthFocal == false)
    {
      return false;
    }

    if (newRequest.getSetupProcess().getMode().isDbChanging() == false)
    {
      return false;
    }

    if (m_process.getMode().isDbChanging() == false)
    {
      return false;
    }

    InfraException e = new InfraException(null, "setup collision");
    e.setInternalData(PARALEL_ERROR, true);
    e.setErrorNumber(ERROR_SETUP);

    e.setCloseGui(true);

    e.setParameter("setup-process", m_process.getNiceName());
    e.setParameter("client", existingSession.getClientMachine());

    throw e;
  }



  @Override
  public String toString()
  {
    return m_process.getParameters().toString();
  }
}
