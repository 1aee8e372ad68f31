/*
 * Named modes that decide how a stored password parameter is put back into Parameters. produce
 * maps edit and uninstall setup modes to their constants; EXTRICATE and FULL are reached only by
 * direct reference.
 */
package com.sydalia.infra.setup.core.collection;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.types.mode.SetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupModeEdit;
import com.sydalia.infra.setup.core.types.mode.SetupModeUninstall;
import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.PssInternalException;

public class LoadPasswords extends Code {
	public final static LoadPasswords UNINSTALL = new LoadPasswords("uninstall");
	public final static LoadPasswords EDIT = new LoadPasswords("edit");
	public final static LoadPasswords EXTRICATE = new LoadPasswords("extricate");
	public final static LoadPasswords FULL = new LoadPasswords("full");

	public static LoadPasswords produce(SetupMode mode) {
		if (mode instanceof SetupModeEdit) { return EDIT; }
		if (mode instanceof SetupModeUninstall) { return UNINSTALL; }
		// Any other setup mode gives null.
		return null;
	}

	public LoadPasswords(String code) {
		super(code);
	}

	public void loadPassword(
			Parameters parameters, String name, String value, boolean uninstallPasswordsWhereAskedForGui)
			throws PssInternalException {
		// A name containing "-encrypted-password" is turned into its clear name and the value
		// decrypted, so the branches below work on plain text; a null value stays null.
		if (name.indexOf("-encrypted-password") != -1) {
			name = Parameters.getClearParameterName(name);
			if (value != null) {
				value = new I3Encrypt().decrypt(value);
			}
		}
		// uninitialize password - the user has to fill it in
		if (equals(EXTRICATE)) {
			// EXTRICATE discards the value and stores a placeholder under the clear name.
			parameters.setParameter(name, "--- this field should be updated by the user ---");
		}
		// edit keeps only the encrypted form
		else if (equals(EDIT)) {
			// EDIT writes only the re-encrypted value under the encrypted name and never sets the
			// clear name; when the flag is true nothing is written.
			if (!uninstallPasswordsWhereAskedForGui) {
				// this is decrypted value so override it
				parameters.setParameter(Parameters.getEncryptedParameterName(name), new I3Encrypt().encrypt(value));
			}
		} else {
			// UNINSTALL and FULL land here and store the clear value, using the placeholder when
			// the value is null.
			if (value == null) {
				// for example windows dependencies uninstall password
				value = "--- this field should be updated by the user ---";
			}
			parameters.setParameter(name, value);
		}
	}
}
