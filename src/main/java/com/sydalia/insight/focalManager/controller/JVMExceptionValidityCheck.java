/*
 * Runs the psin_ivp tool on the focal point's output log and sets the check status from the tool's
 * standard output. Text starting with "+FAIL" records a failure; anything else records a success.
 * The relative paths resolve against the working directory, because exec gets null for both the
 * environment and the directory, so both are inherited from the current process.
 */
package com.sydalia.insight.focalManager.controller;

import com.sydalia.insight.commonutils.GeneralUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.jdom.Element;

/**
 * Runs psin_ivp on the focal point output log, and checks that it reports no FAIL
 */

public class JVMExceptionValidityCheck extends ValidityCheck
{
  private static final String PSIN_IVP = "infra" + File.separator + "bin" + File.separator + "psin_ivp";
  private static final String PSIN_IVP_PARAMS = "-checkoutfile -printfail true -file logs" + File.separator + "insight.focal.out";

  public JVMExceptionValidityCheck()
  {
  }

  public JVMExceptionValidityCheck(Element checkElm)
  {
    super(checkElm);
  }

  public void runCheck()
  {
    if (!super.checkDependencies())
      return;

    Process process = null;
    BufferedReader reader = null;
    InputStream input = null;
    try
    {
      //run the insight internal valid command
      Runtime rt = Runtime.getRuntime();
      String errorStr = "";

      if (System.getProperties().getProperty("os.name").startsWith("Win"))
      {
        process = rt.exec(PSIN_IVP + ".exe" + " " + PSIN_IVP_PARAMS, null, null);
      }
      else
      {
        process = rt.exec(PSIN_IVP + " " + PSIN_IVP_PARAMS, null, null);
      }

      input = process.getInputStream();
      reader = new BufferedReader(new InputStreamReader(input));
      String line;
      // Lines are joined with no separator, so only the start of the first line decides the
      // result.
      while ((line = reader.readLine()) != null)
      {
        errorStr += line;
      }

      if (errorStr.startsWith("+FAIL"))
      {
        this.setFailStatus();
        this.setCheckStatus(true);
      }
      else
        this.setSuccessStatus();
    }
    catch (Exception e)
    {
      errorRunningValidityCheck(e);
    }

    // The cleanup sits after the catch, so it runs both on success and after any caught Exception.
    // Standard error is closed without being read.
    if (process != null)
    {
      GeneralUtil.safeClose(process.getErrorStream());
      GeneralUtil.safeClose(process.getOutputStream());
    }
    GeneralUtil.safeClose(input);
    GeneralUtil.safeClose(reader);
  }

  public boolean isRelevant()
  {
    return true;
  }
}
