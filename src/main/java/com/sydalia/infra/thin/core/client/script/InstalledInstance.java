package com.sydalia.infra.thin.core.client.script;

import com.sydalia.dotnet.setup.components.RegisteredProductDotNet;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.thin.core.client.ThinProducer;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.thin.FactoryThin;
import com.sydalia.shared.util.thin.InterfaceThinDataElement;

import java.io.File;

/**
 * pair containing technology, instancename and folder.
 *
 */
public class InstalledInstance {
	/**
	 * For the special .net case only name and technology are set; the folder stays null and the
	 * parameters stay empty.
	 */
	private boolean m_specialDotNet;
	private boolean m_installed;
	private String m_folder;
	private String m_name;
	private TechnologyCode m_technology;
	private Parameters m_parameters = new Parameters();

	/**
	 * create an installed instance.
	 * @param nameOrFolder either instance name (if special .net) - or folder (other technologies) 
	 * @param specialDotNet special installed .net product
	 * @throws NumberFormatException internal error
	 * @throws PssInternalException internal error
	 */
	public InstalledInstance(final String nameOrFolder,final boolean specialDotNet) throws NumberFormatException, PssInternalException {
		m_specialDotNet = specialDotNet;
		if (specialDotNet == true) {
			m_technology = RegisteredProductDotNet.TECHNOLOGY_DOTNET;
			// instance is installed
			m_installed = true;
			// name of course
			m_name = nameOrFolder;
		}
		else {
			// assume error
			m_installed = false;
			// folder
			m_folder = nameOrFolder;
			// uninstalled.ind present?
			String indication = getIndicationFile();
			// done
			if (new File(indication).exists() == true) {
				// An uninstalled instance returns here with m_installed still false and with name
				// and technology unset.
				return;
			}
			
			// The folder name is the instance name, and the parent folder's name, upper-cased,
			// selects the technology.
			m_name = new File(m_folder).getName();
			
			String parentFolder = new File(m_folder).getParentFile().getName();
			// upper case
			parentFolder = EnhancedString.upper(parentFolder);
			m_technology = RegisteredProducts.getInstance().produceTechnology(parentFolder);
			String parametersFile = m_folder + "/" + "parameters.xml";
			// use empty default unless the file is present
			if (new File(parametersFile).exists()) {
				// parse parameters
				m_parameters = ParametersXml.produce(parametersFile);
			}
		}
		// instance installed
		m_installed = true;
	}

	public boolean isInstalled() {
		return m_installed;
	}

	/**
	 * get parameters of this instance
	 * @return parameters
	 */
	public Parameters getParameters() {
		return m_parameters;
	}

	/**
	 * get a description for the user.
	 * @return the description
	 * @throws PssInternalException internal error
	 */
	public String getDescription() throws PssInternalException {
		// The technology's resource text and the instance name, separated by a space.
		return m_technology.getResourceText()+" "+m_name;
	}


	/**
	 * uninstall
	 * @return true if could be uninstalled
	 * @throws PssInternalException internal error
	 */
	public boolean uninstallInI3fp() throws PssInternalException {
		// The special .net instance has no folder for the indication file, so it is never
		// uninstalled here.
		if (m_specialDotNet == true) {
			return false;
		}
		String currentFolder = EnhancedFile.getCurrentFolder();
		// The producer is built on the current working folder, not on the instance folder.
		ThinProducer producer = (ThinProducer)FactoryThin.getProducer(m_technology.getCode(), currentFolder, m_name);
		InterfaceThinDataElement data = producer.createDataElement();
		// The indication file is written only after this call returns; if it throws, nothing is
		// recorded.
		producer.sendData("uninstall", "9.6.3.000", data);
		// create indication file
		String indication = getIndicationFile();
		// remember that this instance was uninstalled
		new EnhancedFile(indication).createWithTimestampData();
		return true;
	}

	/**
	 * get uninstall indication file
	 * @return file
	 */
	private String getIndicationFile() {
		// The constructor treats the instance as uninstalled when this file exists.
		return m_folder+"/"+"uninstalled.ind";
	}

	/**
	 * get technology
	 * @return technology
	 */
	public TechnologyCode getTechnology() {
		return m_technology;
	}

	/**
	 * get name
	 * @return name
	 */
	public String getName() {
		return m_name;
	}
}
