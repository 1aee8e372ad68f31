package com.sydalia.portal.upgrade.v9.util;

import static org.junit.Assert.*;

import com.sydalia.portal.upgrade.util.ValueGenerator;
import com.sydalia.portal.upgrade.util.ValueMapper;

import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

/**
 * The upgrade's id mappers for users, groups, companies and roles. With no portal database to
 * read the current ids from, a legacy id with a known name ("admin", "liferay.com", role "1",
 * group "1") gets a generated id, and that id must be the one returned on every later call.
 */
public class IdMappersTest {

	private static class Counter implements ValueGenerator {
		long next = 1000;
		public Object generate() {
			return Long.valueOf(next++);
		}
	}

	private static void assertSameIdEachTime(ValueMapper mapper, Object oldId) throws Exception {
		Counter generator = new Counter();
		Object first = mapper.getNewValue(oldId, generator);
		assertNotNull(first);
		assertEquals(mapper.getClass().getSimpleName() + " " + oldId, first, mapper.getNewValue(oldId, generator));
	}

	@Test
	public void knownLegacyIdGetsOneNewIdWhenTheDatabaseHasNone() throws Exception {
		assertSameIdEachTime(new UserIdMapper(), "admin");
		assertSameIdEachTime(new CompanyIdMapper(), "liferay.com");
		assertSameIdEachTime(new GroupIdMapper(), "1");
		assertSameIdEachTime(new RoleIdMapper(), "1");
		assertSameIdEachTime(new RoleIdMapper(), "Reviewer");
	}

	@Test
	public void layoutKeyGetsOnePlid() throws Exception {
		assertSameIdEachTime(new LayoutPlidMapper(), "{layoutId=2, ownerId=PUB.10}");
	}

	@Test
	public void oldCountryIdFindsItsOwnCountry() throws Exception {
		CountryIdMapper countries = new CountryIdMapper();
		countries.mapValue("KR", Long.valueOf(1));
		countries.mapValue("KP", Long.valueOf(2));
		assertEquals(Long.valueOf(1), countries.getNewValue("10"));
	}

	@Test
	public void otherIdsAreMappedOnceAndExceptionsKeepTheirValue() throws Exception {
		Counter generator = new Counter();
		RoleIdMapper roles = new RoleIdMapper(new HashSet<Object>(Collections.singleton(Long.valueOf(7))));
		assertEquals(Long.valueOf(7), roles.getNewValue(Long.valueOf(7), generator));
		Object a = roles.getNewValue(Long.valueOf(8), generator);
		Object b = roles.getNewValue(Long.valueOf(9), generator);
		assertFalse(a.equals(b));
		assertEquals(a, roles.getNewValue(Long.valueOf(8), generator));

		UserIdMapper users = new UserIdMapper();
		Object u = users.getNewValue("jsmith", generator);
		assertEquals(u, users.getNewValue("jsmith", generator));
		assertFalse(u.equals(users.getNewValue("admin", generator)));
	}
}
