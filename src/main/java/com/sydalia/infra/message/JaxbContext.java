/*
 * Wraps a JAXB context to convert MessageObjectInterface objects to and from XML. getInstance
 * lazily builds one shared instance bound to the entities package, while the public constructor
 * binds a separate context to a single class. The String marshal overload goes through the File
 * overload to the stream overload. Both the stream and Result variants write the object directly
 * when its class has @XmlRootElement, and otherwise wrap it in a JAXBElement named by
 * getXmlTagName. JAXB failures become InfraException, except in the stream unmarshal, which
 * returns a JaxbError carrying the message.
 */
package com.sydalia.infra.message;

import com.sydalia.infra.message.entities.JaxbError;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;
import javax.xml.transform.Result;
import javax.xml.transform.Source;

public class JaxbContext {
	// ***** static members *****
	private static final String PACKAGE_NAME = "com.sydalia.infra.message.entities";
	
	/**
	 * Created on the first getInstance call and reused afterwards, guarded by that method's
	 * synchronization.
	 */
	private static JaxbContext m_instance = null;
	
	// ***** members *****
	private JAXBContext m_context;

	// ***** private methods *****
	
	private Marshaller getMarshaller() throws JAXBException {
		// A fresh marshaller per call keeps marshaller state unshared between callers of the same
		// context.
		Marshaller marshaller = m_context.createMarshaller();
		
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		// Fragment mode makes the marshaller omit the XML declaration, so the output can be
		// embedded in a larger document.
		marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
		
		return marshaller;
	}
	
	private Unmarshaller getUnmarshaller() throws JAXBException {
		return m_context.createUnmarshaller();
	}
	
	private JaxbContext () throws PssInternalException {
		try {
			m_context = JAXBContext.newInstance(PACKAGE_NAME);
		} catch (JAXBException e) {
			throw new InfraException(e,"A JAXB exception occured.");
		}
	}
	
	/**
	 * a constructor to provide uniqe context for specific class
	 * @param clazz
	 */
	public JaxbContext (Class<?> clazz) throws PssInternalException{
		try {
			// Each call builds its own context for clazz and the classes it references,
			// independent of the shared instance.
			m_context = JAXBContext.newInstance(clazz);
		} catch (JAXBException e) {
			throw new InfraException(e,"A JAXB exception occured.");
		}
	}
	
	// ***** public static methods *****
	/**
	 * @return The shared instance of JaxbContext
	 */
	public static synchronized JaxbContext getInstance() throws PssInternalException{
		if(m_instance == null){
			m_instance = new JaxbContext();
		}
		return m_instance;
	}
	
	/**
	 * return the xml tag name of the jaxb object
	 * @param object
	 * @return
	 */
	private String getXmlTagName(MessageObjectInterface object){
		String name ;

		// Prefers the root element name, else the type name. The '##default' and empty checks fall
		// back to the simple class name, so JaxbActivity yields "activity".
		if(object.getClass().getAnnotation(XmlRootElement.class)!=null){
			name = object.getClass().getAnnotation(XmlRootElement.class).name();
		}else{
			name = object.getClass().getAnnotation(XmlType.class).name();
		}
		
		if("".equals(name) || "##default".equals(name)){
			name = object.getClass().getSimpleName();
		}
		return name;
	}
	
	public void marshal(MessageObjectInterface object, OutputStream output) throws PssInternalException {
		try {
			if(object.getClass().getAnnotation(XmlRootElement.class)!=null){
				getMarshaller().marshal(object, output);
			}else{
				// Non-root types need a JAXBElement wrapper. The QName's empty namespace writes
				// the element unqualified, even when the type declares a namespace.
				JAXBElement element = new JAXBElement(new QName("",getXmlTagName(object)),object.getClass(),object);
				getMarshaller().marshal(element, output);
			}
		} catch (JAXBException e) {
			throw new InfraException(e, "JAXB error");
		}
	}
	
	public void marshal(MessageObjectInterface object, String fileName) throws PssInternalException {
		marshal(object, new File(fileName));
	}
	
	public void marshal(MessageObjectInterface object, File file) throws PssInternalException {
		try {
			// FileOutputStream creates or truncates the file. Open or close failures become an
			// InfraException naming the file.
			FileOutputStream fout = new FileOutputStream(file);
			marshal(object, fout);
			fout.close();
		} catch (IOException e) {
			throw new InfraException(e, "failed printing xml to file ("+file.getName()+")");
		}
	}
	
	public void marshal(MessageObjectInterface object, Result result) throws PssInternalException {
		try {
			if(object.getClass().getAnnotation(XmlRootElement.class)!=null){
				getMarshaller().marshal(object, result);
			}else{
				JAXBElement element = new JAXBElement(new QName("",getXmlTagName(object)),object.getClass(),object);
				getMarshaller().marshal(element, result);
			}
		} catch (JAXBException e) {
			throw new InfraException(e, "JAXB error");
		}
	}
	
	public MessageObjectInterface unmarshal(Source source, Class theClass) throws PssInternalException {
		try {
			@SuppressWarnings("unchecked")
			JAXBElement<MessageObjectInterface> element = getUnmarshaller().unmarshal(source, theClass);
			return element.getValue();
		} catch (JAXBException e) {
			throw new InfraException(e, "JAXB error");
		}
	}
	
	public MessageObjectInterface unmarshal(InputStream input) throws PssInternalException {
		try {
			return (MessageObjectInterface) getUnmarshaller().unmarshal(input);
		} catch (JAXBException e) {
			// parse failures are reported as an error object instead of an exception
			return this.getError(e.getMessage());
		}
	}
	
	public MessageObjectInterface unmarshal(File file) throws PssInternalException {
		try {
			return (MessageObjectInterface) getUnmarshaller().unmarshal(file);
		} catch (JAXBException e) {
			throw new InfraException(e, "JAXB error");
		}
	}
	
	/**
	 * Builds the error object that the stream unmarshal returns in place of an exception.
	 */
	private JaxbError getError(String input) {
		JaxbError error = new JaxbError();
		error.setDescription(input);
		return error;
	}

}
