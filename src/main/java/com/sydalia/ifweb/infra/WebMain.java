/*
 * Delays service start-up until a thread map is built from the XML configuration: it reads the
 * arguments, loads the configuration file, and calls ThreadMapBuilder.updateMap. While that call
 * throws ConfigurationException, it prints the error and waits a minute before trying again. Once
 * the call succeeds, it passes the arguments to Main.main.
 */
package com.sydalia.ifweb.infra;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfFactory;
import com.sydalia.api.sharedutil.configuration.ConfigurationException;
import com.sydalia.api.sharedutil.service.Main;
import com.sydalia.ifweb.dataloader.inputmanagement.ThreadMapBuilder;

/**
 * main class of the LoaderService
 * 
 */
public class WebMain extends Main {

    /**
     * 60 × 1000 = 60000 ms, which the message divides by 60000 to print 1 minute.
     */
    private static final long SLEEP_PERIOD = 60 * 1000;

    /**
     * runs the main class
     * 
     * @param args
     *            the args
     */
    public static void main(String[] args) {

        WebMain main = new WebMain();

        main.setParams(args);

        Conf conf = ConfFactory.createXMLConf(main.confFile);

        boolean done = false;

        // No retry limit: the loop ends only on success, and exceptions other than
        // ConfigurationException propagate.
        while (!done) {
            try {
                ThreadMapBuilder.updateMap(conf);
                done = true;
            } catch (ConfigurationException ex) {
                try {
                    System.out.println("Dataloader failed to start due to error in the thread map initiation.\nNext attempt in "
                            + (SLEEP_PERIOD / 60000) + " minute\\s.\nError message: ");
                    ex.printStackTrace();
                    Thread.sleep(SLEEP_PERIOD);
                } catch (Exception ex1) {
                }
            }
        }
        // Reached only after updateMap has returned normally.
        Main.main(args);

    }
}
