package com.sydalia.tomcat.upgrade;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.setup.ScriptOutputHandler;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Upgrades the dashboards' data of this server's portal to 9.5 for a proxy: asks the web
 * server's Upgrade95 application (portal.upgrade.Upgrade95) to do it. The 9.6.x upgrade runs it
 * from the installation root with the proxy id as its only argument, and reads the setup
 * output lines it prints.
 */
public class UpgradeASD95
{
	/** The web application that does the upgrade, under the web server's folder. */
	public static final String UPGRADE_WEBAPP = "./products/gui/website/tomcat/webapps/Upgrade95";

	public static void main(String[] args)
	{
		ScriptOutputHandler output = new ScriptOutputHandler(null);
		if (args.length < 1) {
			output.reportError(new UiMessage(11203, "Usage: UpgradeASD95 <proxy id>"));
			System.exit(1);
		}
		try {
			// a server without the web server has no portal data to upgrade
			if (new File(UPGRADE_WEBAPP).isDirectory()) {
				String answer = upgrade(args[0]);
				if (!"success".equals(answer)) {
					output.reportError(new UiMessage(11203, "The portal upgrade for proxy " + args[0] + " answered: " + answer));
					System.exit(1);
				}
			}
			output.done();
		} catch (Exception e) {
			output.reportError(new UiMessage(11203, "The portal upgrade for proxy " + args[0] + " failed: " + e.getMessage()));
			System.exit(1);
		}
		System.exit(0);
	}

	/**
	 * @return the answer of the Upgrade95 application: "success" or "fail"
	 */
	static String upgrade(String proxyId) throws Exception
	{
		URL url = new URL("http://localhost:" + getWebServerPort() + "/Upgrade95/upgrade?proxyId=" + Integer.parseInt(proxyId));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			try {
				String answer = in.readLine();
				return answer == null ? "" : answer.trim();
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	private static String getWebServerPort() throws PssInternalException
	{
		return new XmlBuilder("./infra/setup.xml").getRoot().getChildText("tomcat-port");
	}
}
