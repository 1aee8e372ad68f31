/*
 * Command-line driver that runs one configured step against one test record. It loads an XML
 * configuration and initializes logging and the transaction manager from it. It then builds the
 * step and record through InstanceFactory and prints the DomainID field before and after the step
 * runs.
 */
package com.sydalia.api.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.infra.transaction.TransactionManager;
import com.sydalia.api.dataloader.steps.Step;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfFactory;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.Vector;

public class App {
    
    public static void main(String[] args) throws Exception{
        Conf conf = ConfFactory.createXMLConf("X://Dev//Output//resources//configuration.xml");
        Logger.init(conf.getConf("logging"));
        // Logging and the transaction manager are initialized before the step is created, since
        // the step may need them when it is constructed.
        TransactionManager.init(conf.getConf("transaction-manager"));
        Step step = (Step) InstanceFactory.newInstance(conf.getConf("steps").getConf("site-domain-step"));
        
        Record record = (Record) InstanceFactory.newInstance(conf.getConf("data-records").getConf("test-record"));
        System.out.println("Domain id="+ record.getLongValue("DomainID"));
        
        // Capacity of one; the printout later reads only the first element the step adds.
        Vector<Record> resultSet = new Vector<Record>(1);
        // Set after the first print, so the second printout shows the DomainID the step wrote for
        // this domain name.
        record.setStringValue("DomainName", "1-mysitenew-1");
        step.doStep(record, resultSet);
        System.out.println("Domain id="+resultSet.firstElement().getLongValue("DomainID"));
    }
}
