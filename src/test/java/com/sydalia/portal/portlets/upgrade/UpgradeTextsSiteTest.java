package com.sydalia.portal.portlets.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.sydalia.portal.shared.Resource;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The texts of the dashboards' upgrade log (Upgrade95), read as Utils.getResource reads them:
 * ../classes/content/Language_en.properties from the working folder, which is the bin folder of
 * the screens' Tomcat (site/products/gui/website/tomcat).
 */
public class UpgradeTextsSiteTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void upgradeLogTextsAreFoundFromTheTomcatBinFolder() throws Exception {
		File tomcat = tmp.newFolder("tomcat");
		FileUtils.copyDirectory(new File("site/products/gui/website/tomcat/classes"), new File(tomcat, "classes"));
		File bin = new File(tomcat, "bin");
		bin.mkdirs();

		Resource texts = new Resource(new File(bin, "../classes/content/Language_en.properties").getPath());

		assertEquals("Portlet Activity (MainPortlet_INSTANCE_ab12) of page Home was upgraded.",
				texts.get("upgrade_succeed", new Object[] {"Home", "Activity", "MainPortlet_INSTANCE_ab12"}));
		for (String key : new String[] {"upgrade_fail", "upgrade_end", "unsuccessfully_upgraded"}) {
			assertNotEquals(key, texts.get(key));
		}
	}
}
