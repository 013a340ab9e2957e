package com.bribetor.zwnma.service;

import android.content.Intent;
import android.database.Cursor;

import com.bribetor.util.Cache;
import com.bribetor.zwnma.client.StandIn;
import com.bribetor.zwnma.db.ContactDbHelperNew;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Contact sync: ContactServiceNew fills nma.db from the stand-in, one org at a time. */
@RunWith(RobolectricTestRunner.class)
public class ContactServiceNewTest {

	private static final String RELATED_ORG = "ff80808145a1e6a30145a1e6a3a00002";

	private StubServer server;
	private ContactDbHelperNew db;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		assertNotNull(StandIn.login("zhangwei", "zw888888"));
		db = new ContactDbHelperNew(RuntimeEnvironment.getApplication()).open();
	}

	@After
	public void tearDown() throws Exception {
		StandIn.stop(server);
	}

	/** Starts the service the way MainFragment does and waits for the org's sync flag to settle. */
	private String sync(String orgId) throws Exception {
		db.updateTimeStampInUnitAll(orgId, ""); // the service's own first step, done early so the wait can't see an old flag
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactServiceNew.class);
		intent.putExtra("org_id", orgId);
		Robolectric.buildService(ContactServiceNew.class, intent).create().startCommand(0, 1);
		StandIn.await(() -> !"".equals(db.ifNeedSync(orgId)));
		return db.ifNeedSync(orgId);
	}

	private int count(String sql) {
		Cursor c = db.queryData(sql);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void syncsOwnOrgUnitsDepartmentsAndStaff() throws Exception {
		assertEquals("true", sync(Cache.ORG_ID));

		assertEquals(4, count("select * from unit_all"));
		assertTrue(db.bIfHasDeptAndPersonByOrgId(Cache.ORG_ID));
		// a directory member is found by phone, as the incoming-call card looks them up; a hidden number is not
		Map<String, String> caller = db.getUnitDeptStaff("18005170004");
		assertEquals("刘洋", caller.get("user_name"));
		assertTrue(db.getUnitDeptStaff("13905170001").isEmpty());
		// related units are listed as TYPE 2 with no staff until their own sync
		assertFalse(db.bIfHasDeptAndPersonByOrgId(RELATED_ORG));
	}

	@Test
	public void anotherOrgSyncsOnceThenCountsAsDone() throws Exception {
		assertEquals("true", sync(RELATED_ORG));
		assertTrue(db.bIfHasDeptAndPersonByOrgId(RELATED_ORG));

		ContactServiceNew service = Robolectric.buildService(ContactServiceNew.class).create().get();
		assertFalse(service.ifNeedSync(RELATED_ORG));
		assertTrue(service.ifNeedSync(Cache.ORG_ID));
	}

	@Test
	public void directorySyncedForAnotherUserIsClearedForTheSignedInOne() throws Exception {
		sync(Cache.ORG_ID);
		assertTrue(count("select * from unit_dept_user") > 0);
		db.upDateAsyRecord("李娜", "1");

		Robolectric.buildService(ContactService.class).create().get().isNendAsy();
		assertEquals(0, count("select * from unit_dept_user"));
		assertTrue(ContactService.getIsUpdate());
	}

	@Test
	public void unreachableServerMarksTheSyncFailed() throws Exception {
		sync(Cache.ORG_ID);
		server.stop();

		assertEquals("false", sync(Cache.ORG_ID));
		// what the last good sync stored stays
		assertEquals("刘洋", db.getUnitDeptStaff("18005170004").get("user_name"));
	}
}
