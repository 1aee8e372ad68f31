/*
 * Implements the update-class callbacks without doing any work. initialize, createPreActionItems,
 * install and rollback all have empty bodies, so running this update changes nothing.
 * getDiskSpaceRequirements returns zero, so no extra disk space is requested.
 */
package com.sydalia.j2ee.updates;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.update.InterfaceUpdateClass;
import com.sydalia.shared.util.update.InterfaceUpdateClassUtilities;

import org.jdom.Element;

public class UpdatePW implements InterfaceUpdateClass
{
	private static final String COMMIT_PW_UPDATE_INDICATION = "J2ee_PW_Update_done";
	@Override
	public void createPreActionItems(InterfaceUpdateClassUtilities arg0) throws PssInternalException {
	}

	@Override
	public long getDiskSpaceRequirements(InterfaceUpdateClassUtilities arg0) throws PssInternalException {
		return 0;
	}

	@Override
	public void initialize(Element arg0) throws PssInternalException {
	}

	@Override
	public void install(InterfaceUpdateClassUtilities arg0) throws PssInternalException {
	}

	@Override
	public void rollback(Throwable arg0, InterfaceUpdateClassUtilities arg1) throws PssInternalException {
	}
}
