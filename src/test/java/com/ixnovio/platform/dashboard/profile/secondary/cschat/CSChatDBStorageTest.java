/*
 * Tests CSChatDBStorage, which keeps customer service chat lines per user id and pages them newest
 * first. getValues(before, count) returns a TreeMap keyed by line id, -1 asks for the newest
 * lines, and null comes back when nothing is older than the given id.
 */
package com.ixnovio.platform.dashboard.profile.secondary.cschat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CSChatDBStorageTest {

	@Test
	public void historyPagesBackwardsFromTheOldestShownLine() {
		CSChatDBStorage storage = new CSChatDBStorage(RuntimeEnvironment.getApplication(), "10001");
		for (int id = 1; id <= 5; id++) {
			// Id 5 is saved as a picture line, and the even ids 2 and 4 are saved as from customer
			// service.
			storage.save(id, id == 5, "pic" + id, "text" + id, id % 2 == 0, "1700000000");
		}
		// With -1 and a count of 2, the two highest ids come back, 4 and 5, in ascending key
		// order.
		TreeMap<Integer, CsChatModel> newest = storage.getValues(-1, 2);
		assertEquals(Arrays.asList(4, 5), new ArrayList<Integer>(newest.keySet()));
		// a picture line reads its picture, a line saved as from customer service reads as theirs
		assertEquals("pic5", newest.get(5).getText());
		assertEquals("text4", newest.get(4).getText());
		assertTrue(newest.get(4).getMsgType());
		assertEquals("CS", newest.get(4).getName());
		// Lines older than id 4 with room for 20 are ids 1 to 3; nothing is older than id 1, so
		// that page is null.
		assertEquals(Arrays.asList(1, 2, 3), new ArrayList<Integer>(storage.getValues(4, 20).keySet()));
		assertNull(storage.getValues(1, 20));
		// the ids of the lines of one sender: "1" customer service
		assertEquals(new HashSet<String>(Arrays.asList("2", "4")), storage.getKeys("1"));
	}

	@Test
	public void eachUserHasAHistoryOfItsOwnInTheSharedFile() {
		Context context = RuntimeEnvironment.getApplication();
		// User 10001 saves one line; both 10101 and 10001 leave 1 when divided by 100, so the test
		// shows that lines are kept apart by user and not by that remainder.
		new CSChatDBStorage(context, "10001").save(1, false, "", "mine", false, "1700000000");
		// the same store number (10101 % 100) and another one (10002) both find no lines
		assertNull(new CSChatDBStorage(context, "10101").getValues(-1, 20));
		assertNull(new CSChatDBStorage(context, "10002").getValues(-1, 20));
		assertEquals("mine", new CSChatDBStorage(context, "10001").getValues(-1, 20).get(1).getText());
	}
}
