/*
 * Caches the mail alert settings, which it reads from AlertsRegistry under "alerts-settings/mail/"
 * and writes back through it on each change. These are whether mail alerts run, the mail server
 * and the sender address. The run flag is stored as "yes"/"no" but exposed as "true"/"false".
 */
package com.sydalia.alerts.settings.registry;

public class AlertsMailSettingsRegistry {

	public static final String MAIL_SETTINGS = "alerts-settings/mail/";
	public static final String RUN_MAIL = "run-mail";
	public static final String MAIL_SERVER = "mail-server";
	public static final String MAIL_FROM = "email-from";

	private String runMail = AlertsRegistry.getValue(MAIL_SETTINGS + RUN_MAIL);
	private String mailServer = AlertsRegistry.getValue(MAIL_SETTINGS + MAIL_SERVER);
	private String emailFrom = AlertsRegistry.getValue(MAIL_SETTINGS + MAIL_FROM);

	/**
	 * Only the stored "yes" gives "true"; anything else, including "Y", gives "false".
	 */
	public String getRunMail() {
		if (runMail.equals("yes"))
			return "true";
		else
			return "false";
	}

	public String getEmailFrom() {
		return emailFrom;
	}

	public String getMailServer() {
		return mailServer;
	}

	public void setEmailFrom(String value) {
		emailFrom = value;
		AlertsRegistry.setValue(MAIL_SETTINGS + MAIL_FROM, value);
	}

	public void setMailServer(String value) {
		mailServer = value;
		AlertsRegistry.setValue(MAIL_SETTINGS + MAIL_SERVER, value);
	}

	/**
	 * "true" or "yes" stores "yes"; any other string stores "no".
	 */
	public void setRunMail(String value) {
		if (value.equals("true") || value.equals("yes"))
			runMail = "yes";
		else
			runMail = "no";
		AlertsRegistry.setValue(MAIL_SETTINGS + RUN_MAIL, runMail);
	}

	/**
	 * newRunMail is compared with getRunMail, so it must be in "true"/"false" form; passing "yes"
	 * while mail is on reports a difference. All arguments must be non-null.
	 */
	public boolean isDifferentFrom(String newRunMail, String newMailServer, String newEmailFrom) {
		if (newRunMail.equals(getRunMail()) && newMailServer.equals(getMailServer()) && newEmailFrom.equals(getEmailFrom()))
			return false;
		return true;
	}

}
