/*
 * Runs one data-object resolve as a standalone program and prints the result. main builds machine
 * details for a fixed database file, passing "64" as the bit level and "71" as the version, and
 * wraps them in an APIMETHODS instance. It then fills a resolve input for one file path with the
 * extent-expansion flag set, passes it to SymDataObjectResolve and prints the output. createXML
 * separately writes a small CLARLIST_OUTPUT_T as XML to standard output, and main does not call
 * it.
 */
package com.sydalia.widersky.main;

import com.sydalia.widersky.symapi.datastructs.consts.APIMETHODS;
import com.sydalia.widersky.symapi.datastructs.consts.ApiMethodsLocalMachineDetails;
import com.sydalia.widersky.symapi.datastructs.consts.SYMAPI_RSLVFLAGS_T;
import com.sydalia.widersky.symapi.datastructs.entities.CLARLIST_OUTPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.ObjectFactory;
import com.sydalia.widersky.symapi.datastructs.entities.SYMDATAOBJECTRESOLVE_INPUT_T;
import com.sydalia.widersky.symapi.datastructs.entities.SYMDATAOBJECTRESOLVE_OUTPUT_T;
import com.sydalia.widersky.util.Util;

import java.io.IOException;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;

import org.jdom.JDOMException;

public class MainDriver {

	
	public static void main(String[] args) throws Throwable {
		// The constructor derives the executable name from these arguments, giving psst_emc.64.71
		// on most hosts and psst_emc.IA64.71 on HP-UX ia64.
		ApiMethodsLocalMachineDetails localMachineDtails = new ApiMethodsLocalMachineDetails("/var/symapi/db/symapi_db.bin", "64", "71","",null);
		APIMETHODS ss = new APIMETHODS(localMachineDtails, false,"", "", "", "","", null);
		SYMDATAOBJECTRESOLVE_INPUT_T input = new SYMDATAOBJECTRESOLVE_INPUT_T();
		input.setType(4L);
		// The flags field takes the long value of the extents-expand resolve constant, not the
		// enum itself.
		input.setFlags(SYMAPI_RSLVFLAGS_T.SYMAPI_RSLVFLAGS_EXTENTS_EXPND.getLong());
		input.setObjname("/storage_thick/test.dbf");
		SYMDATAOBJECTRESOLVE_OUTPUT_T x =  ss.SymDataObjectResolve(null, input,"1");
		System.out.println(x.toString());
	}
	
	/**
	 * Builds a CLARLIST_OUTPUT_T with count 2, wraps it in a JAXBElement named after the type, and
	 * marshals it to System.out through Util.getXmlFromJaxbObject.
	 */
	public static void createXML(Class c) throws JDOMException, IOException, JAXBException{
		
		ObjectFactory o = new ObjectFactory();
		CLARLIST_OUTPUT_T temp = o.createCLARLIST_OUTPUT_T();
		temp.setCount(2L);
		Util.getXmlFromJaxbObject(new JAXBElement<CLARLIST_OUTPUT_T>(
				new QName("http://www.sydalia.com", "CLARLIST_OUTPUT_T"),
				CLARLIST_OUTPUT_T.class, temp), CLARLIST_OUTPUT_T.class,System.out);
	}

}
