package com.sydalia.infra.roles.requests.general;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sydalia.infra.cli.CliSiteFixture;
import com.sydalia.infra.main.core.registry.MainRegistryDetails;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.roles.core.permissions.types.PermissionTypes;

import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * clear-cache on the framework server, which is the main and its own proxy 0: the request that the
 * main's roles clear sends to its proxies reaches this JVM as proxy 0 (its target is not the main),
 * and clears the caches of the proxy's side only; were it taken as the main's, it would clear the
 * main's caches again and send the request to the proxies anew, without end.
 */
public class RequestClearCacheTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private CliSiteFixture m_site;

	@Before
	public void setUp() throws Exception
	{
		m_site = new CliSiteFixture(tmp.newFolder("site"));
		MainRegistryDetails.clearCache();
	}

	@After
	public void tearDown() throws Exception
	{
		MainThread.setMainThread(false);
		m_site.close();
	}

	@Test
	public void theRequestToTheMainsOwnProxyClearsThatProxysCachesAndNotTheMains() throws Throwable
	{
		assertTrue(MainThread.isMainJvm());
		MainThread.setMainThread(true);
		PermissionTypes mainTypes = PermissionTypes.getInstance();
		// the listener's thread of a request whose target is not the main
		MainThread.setMainThread(false);
		PermissionTypes proxyTypes = PermissionTypes.getInstance();

		new RequestClearCache().doWork(new Element("request"), new Element("response"));
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().equals("roles-clear-cache"))
				thread.join(10000);

		assertNotSame(proxyTypes, PermissionTypes.getInstance());
		MainThread.setMainThread(true);
		assertSame(mainTypes, PermissionTypes.getInstance());
	}
}
