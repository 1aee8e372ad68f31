/*
 * Manual test drivers for data repositories. main0 builds a DataRepository from an XML
 * configuration and reloads it. It then runs update and insert calls on three records, two of
 * which share pk 1, and prints every field of every record. main builds a DbDataRepository the
 * same way, prints it, and calls helpers that each fill a fresh record from newRecord, do one
 * lookup or insert, and reprint the whole table. Both entry points call reload before any other
 * repository operation.
 */
package com.sydalia.api.dataloader.infra.datarepository;

import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfFactory;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.shared.connectionpool.ConnectionManager;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

public class App {
    
    public static void main0(String[] args) throws Exception {
        Logger.init();
        // The connection manager is taken up front so that it can be released once every
        // repository call has finished.
        ConnectionManager cm = ConnectionManager.getInstance();
        Conf conf = ConfFactory.createXMLConf("l:\\Dev\\Src\\com\\sydalia\\ifweb\\Logic\\dataloader\\datarepository\\TestDbDataRepositoryConf.xml");
        // The configuration's "db-data-repository" section names the class to instantiate and
        // configure. The cast means that class must extend DataRepository.
        DataRepository dr = (DataRepository)InstanceFactory.newInstance(conf.getConf("db-data-repository"));
        dr.reload();
        // check insert & update of same record reference
        Record newR1 = dr.newRecord();
        newR1.setStringValue("s1", "AlexTest");
        newR1.setStringValue("s2", "Doe");
        newR1.setLongValue("pk", 1);
        newR1.setLongValue("l1", 11);
        newR1.setLongValue("l2", 12);
        newR1.setDoubleValue("d1", 0.11);
        newR1.setDoubleValue("d2", 0.12);
        // The int results of update and insert are discarded here, so outcomes are only visible in
        // the final printout.
        dr.update(newR1);
        dr.insert(newR1);
        dr.insert(newR1);
        
        Record newR2 = dr.newRecord();
        newR2.setStringValue("s1", "Dana");
        newR2.setStringValue("s2", "Roe");
        newR2.setLongValue("pk", 2);
        newR2.setLongValue("l1", 21);
        newR2.setLongValue("l2", 22);
        newR2.setDoubleValue("d1", 0.21);
        newR2.setDoubleValue("d2", 0.22);
        dr.update(newR2);
        dr.insert(newR2);
        dr.update(newR2);
        
        // R3 has the same pk as R1
        Record newR3 = dr.newRecord();
        newR3.setStringValue("s1", "Alex2");
        newR3.setStringValue("s2", "Doe2");
        newR3.setLongValue("pk", 1);
        newR3.setLongValue("l1", 111);
        newR3.setLongValue("l2", 112);
        newR3.setDoubleValue("d1", 0.111);
        newR3.setDoubleValue("d2", 0.112); 
        dr.insert(newR3);
        dr.update(newR3);
        
        dr.update(newR1);
        // Fetched after all writes, so the printout shows the repository state that results from
        // the whole sequence above.
        Collection<ReadOnlyRecord> cl = dr.getAllDataRecords();
        Iterator<ReadOnlyRecord> it = cl.iterator();
        while (it.hasNext()) {
            System.out.println("---------------------------------");
            ReadOnlyRecord r = it.next();
            // Field names come from each record itself, so every field the record holds is printed
            // as "name = value".
            Enumeration<String> en = r.getFieldsName();
            while (en.hasMoreElements()) {
                String fn = en.nextElement().toString();
                System.out.print(fn + " = ");
                System.out.println(r.getObjectValue(fn).toString());
            }
        }
        
        // Pairs with the getInstance call at the start of main0.
        cm.release();
    }
     
    
    public static void main(String[] args) throws Exception {
        Logger.init();
        
        Conf conf = ConfFactory.createXMLConf("L:/test.xml");
        Conf repConf = conf.getConf("test-repository");
        
        // The cast requires the configured class to be a DbDataRepository, because the helpers
        // below take that type.
        DbDataRepository rep = (DbDataRepository) InstanceFactory.newInstance(repConf);
        rep.reload();
        System.out.println("Loaded");
        
        print(rep);
        // Each helper reprints the full table after its operation, so the output shows state
        // before and after every step.
        findByID(6, rep);
        
        insert("L", "l", rep);
        
        // The lookup for ("J","j") runs before the insert of the same pair, so the output shows
        // the constraint search both without and with that record.
        findByCo("J", "j", rep);
        insert("J", "j", rep);
        
        
        findByCo("G", "g", rep);
        findByCo("B", "b", rep);
        findByCo("A", "a", rep);
        
        // System.exit ends the JVM even if non-daemon threads are still running.
        System.exit(0);
    }

    public static void print(DbDataRepository rep) throws Exception {
        Iterator<ReadOnlyRecord> iterator = rep.getAllDataRecords().iterator();
        System.out.println("Table: [size=" + rep.size() + "]");
        while (iterator.hasNext()) {
            System.out.println(iterator.next());
        }
        System.out.println("=======================");
    }

    /**
     * Only the ID field is filled, and findByPK receives this partial record as its search key.
     */
    public static void findByID(int id, DbDataRepository rep) throws Exception {
        System.out.println("Finding ID=" + id);
        Record record = rep.newRecord();
        record.setLongValue("ID", id);
        ReadOnlyRecord found = rep.findByPK(record);
        System.out.println("Rec=" + found);
        print(rep);
    }

    public static void findByCo(String name, String zip,
            DbDataRepository rep) throws Exception {
        System.out.println("Finding Constraint name=" + name + ", zip=" + zip);
        Record record = rep.newRecord();
        record.setStringValue("name", name);
        record.setStringValue("zip", zip);
        // Only name and zip are filled, and findByConstraint receives them as the search values.
        ReadOnlyRecord found = rep.findByConstraint(record);
        System.out.println("Rec=" + found);
        print(rep);
    }
    
    public static void insert(String name, String zip,
            DbDataRepository rep) throws Exception {
        System.out.println("Inserting: name=" + name + ", zip=" + zip);
        Record record = rep.newRecord();
        record.setStringValue("name", name);
        record.setStringValue("zip", zip);
        record.setStringValue("waste","A Wasted String");
        // The record is printed right after insert, so any field values insert changes on the
        // passed record appear in that line.
        record.setLongValue("ID",-1);
        rep.insert(record);
        System.out.println("Rec=" + record);
        print(rep);
    }
}
