package com.sydalia.infra.cli.drivers.general;

import com.sydalia.infra.cli.CliLogger;
import com.sydalia.infra.cli.core.Arguments;
import com.sydalia.infra.cli.drivers.ScriptDriver;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.ExceptionHandler;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.jre.EnhancedClass;
import com.sydalia.shared.util.xml.XmlAnswer;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Document;
import org.jdom.Element;

/**
 * 
 * This driver should run through the main JVM. this is good for jobs that call
 * functions like "getI3FpInstallations" and so that need to run only on main.
 * 
 */
public class DriverRunThroughMainFromAnyProxy extends ScriptDriver implements ServerClassInterface {

   /**
    * The service id under which the main JVM receives redirected driver runs.
    */
   public static final String SERVICE_ID = "in-cli-driver-through-main";

   // arguemts given by driver
   private static final String MY_CLASS = "my-class";

   // arguments returned from driver.
   private static final String MY_STDOUT = "my-stdout";

   protected boolean isRedirectToMainJvmRequired() {
      return true;
   }

   protected boolean isAllowedFromNonI3fpMachine() {
      return false;
   }

   protected void doWorkOnMainJvm() throws PssInternalException {
      throw new InfraException(null, "not implemented");
   }

   /**
    * Runs on the main JVM. The concrete driver class is rebuilt by name from the request and run,
    * and its captured stdout is sent back in the reply.
    */
   public void serverClassFunction(ServerClassDataInterface myData) throws Exception {
      try {
         Element root = myData.getXml().getRootElement();
         String className = XmlUtility.getChildTextMandatory(root, MY_CLASS);
         EnhancedClass<?> eClass = new EnhancedClass<Object>(className);
         // The named class must extend this driver, or the cast fails and an error reply is
         // returned instead.
         DriverRunThroughMainFromAnyProxy thisDriver = (DriverRunThroughMainFromAnyProxy) eClass.newInstance();
         thisDriver.runInMain(root);
         Element xmlToServer = new Element("root");
         Element stdoutXml = new Element(MY_STDOUT).setText(CliLogger.getStdout());
         xmlToServer.addContent(stdoutXml);
         myData.putXml(new Document(xmlToServer));
      }
      catch (Exception e) {
         // collect the captured stdout even though it is not returned
         CliLogger.getStdout();
         myData.putXml(new Document(ExceptionHandler.logAndReturnXmlError(e, CliLogger.getLogger())));
      }
   }

   /**
    * read the xml that we got from the client, and then run this driver.
    * will be executed on the main JVM
    */
   private void runInMain(Element root) throws PssInternalException {
      Arguments args = new Arguments(root);
      setArguments(args);
      doWorkOnMainJvm();
      informOnFile();
   }

   /**
    * get the arguments.
    * called from the proxy
    */
   protected Element getData() throws PssInternalException {
      Element root = getArguments().toXml();
      root.addContent(new Element(MY_CLASS).setText(this.getClass().getName()));
      return root;
   }

   public void doWork() throws PssInternalException {
      // The machine check comes before any work or redirection, so a disallowed machine never
      // contacts main.
      if (!isAllowedFromNonI3fpMachine()) {
         SiteConfigParms siteConfigParms = new SiteConfigParms();
         if (!siteConfigParms.isI3fpMachine())
            throw new InfraException(null, "must be invoked on the Precise FocalPoint machine");
      }
      // When already on the main JVM, or when redirection is switched off, the work runs
      // in-process with no request.
      if (MainThread.isMainJvm() || !isRedirectToMainJvmRequired()) {
         doWorkOnMainJvm();
      }
      else {
         runThroughMain();
      }
   }

   /**
    * Sends the arguments to the main JVM, runs this driver there and prints
    * the stdout it returns.
    */
   private void runThroughMain() throws PssInternalException {
      ClientData clientData = new ClientData(new Document(getData()));
      ClientRequestor requestor = new ClientRequestor(SERVICE_ID, "/main");
      updateRequestor(requestor);
      clientData = requestor.sendAndReceive(clientData);
      Element root = clientData.getReturnedXml().getRootElement();
      // Errors raised on main are rethrown here before stdout is read, so failed runs print
      // nothing.
      XmlAnswer.checkNoErrorAllLevels(root);
      String stdout = XmlUtility.getChildTextMandatory(root, MY_STDOUT);
      if ((stdout != null) && (stdout.trim().length() > 0))
         System.out.println(stdout);
   }

   /**
    * A handle for inherited drivers to customize the requestor before it is
    * sent to the main JVM (e.g. timeouts).
    * 
    * @param requestor
    *           to modify
    */
   protected void updateRequestor(ClientRequestor requestor) {
   }

}
