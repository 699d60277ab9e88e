package com.ixnovio.platform.dashboard;

import static com.ixnovio.platform.dashboard.DashboardSupport.click;
import static com.ixnovio.platform.dashboard.DashboardSupport.find;
import static com.ixnovio.platform.dashboard.DashboardSupport.root;
import static com.ixnovio.platform.dashboard.DashboardSupport.shows;
import static com.ixnovio.platform.dashboard.DashboardSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnovio.platform.api.dashboard.Dashboard;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.gamelist.download.DownloadInfo;
import com.ixnovio.platform.dashboard.gamelist.download.DownloadProgressButton;
import com.ixnovio.platform.dashboard.gamelist.download.DownloadService;
import com.ixnovio.platform.dashboard.profile.secondary.cschat.CSChatDBStorage;
import com.ixnovio.platform.dashboard.profile.secondary.cschat.CsChatModel;
import com.ixnovio.platform.resource.KNPlatformResource;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platformserver.Accounts;
import platformserver.DashboardRoutes;

/** Each dashboard page from its Dashboard call to what came back. */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest {

	@Test
	public void floatingButtonOpensTheProfileWithTheUsersData() {
		DashboardSupport.login("Rin");
		Dashboard.showDashboardButton();
		assertTrue(Dashboard.popupWin.isShowing());
		View button = Dashboard.popupWin.getContentView();
		// A down and an up at the same point act as a tap on the floating button's content view,
		// which starts the profile page.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		KNPlatformDashboardActivity page = DashboardSupport.openStarted();
		waitFor(() -> shows(page, "Rin"));
		// Hiding the button closes the popup window that showDashboardButton opened.
		Dashboard.hideDashboardButton();
	}

	@Test
	public void nicknameEditIsSentAndShown() {
		Accounts.User user = DashboardSupport.login("Rin");
		Dashboard.launchUserProfile();
		KNPlatformDashboardActivity page = DashboardSupport.openStarted();
		// Clicking the nickname opens its edit form; the save control is the clickable plain
		// TextView found under the field's grandparent.
		click(page, "Rin");
		EditText field = (EditText) find(root(page), v -> v instanceof EditText).get(0);
		field.setText("Mio Sato");
		find((View) field.getParent().getParent(), v -> v instanceof TextView && !(v instanceof EditText)
				&& v.hasOnClickListeners()).get(0).performClick();
		// The wait needs both the server record and the page to carry the new nickname.
		waitFor(() -> "Mio Sato".equals(user.fields.get("nickname")) && shows(page, "Mio Sato"));
	}

	@Test
	public void birthdaySaveSendsTheDateThePickerShows() {
		Accounts.User user = DashboardSupport.login("Rin");
		user.fields.put("birthday", "1990-03-07");
		Dashboard.launchUserProfile();
		KNPlatformDashboardActivity page = DashboardSupport.openStarted();
		// The stored date 1990-03-07 is shown as 03/07/1990; clicking it opens the picker on that
		// date.
		click(page, "03/07/1990");
		// Removing the server value first means the next wait only ends when save writes the
		// birthday again.
		user.fields.remove("birthday");
		click(page, KNPlatformResource.getInstance().getString(page, "k9_dashboard_save"));
		waitFor(() -> user.fields.get("birthday") != null);
		assertEquals("1990-03-07", user.fields.get("birthday"));
	}

	@Test
	public void systemMessagesListAndDetailComeFromTheServer() {
		Accounts.User user = DashboardSupport.login("Rin");
		DashboardRoutes.addSystemMessage(user.uid, "Maintenance", "Servers restart at noon.");
		Dashboard.launchSystemMessage();
		KNPlatformDashboardActivity page = DashboardSupport.openStarted();
		// Clicking the title in the list opens the detail, whose body comes from the server.
		click(page, "Maintenance");
		waitFor(() -> shows(page, "Servers restart at noon."));
	}

	@Test
	public void chatLineIsSentStoredInSqliteAndShown() {
		Accounts.User user = DashboardSupport.login("Rin");
		DashboardRoutes.addCustomServiceReply(user.uid, "How can we help?");
		Dashboard.launchCustomServiceChatRoom();
		KNPlatformDashboardActivity page = DashboardSupport.openStarted();
		// The support entry opens the chat, which loads the reply added on the server.
		click(page, KNPlatformResource.getInstance().getString(page, "k9_dashboard_cs_support"));
		waitFor(() -> shows(page, "How can we help?"));
		EditText field = (EditText) find(root(page), v -> v instanceof EditText).get(0);
		field.setText("My sword is gone");
		click(page, KNPlatformResource.getInstance().getString(page, "k9_profile_chat_send_text"));
		CSChatDBStorage storage = new CSChatDBStorage(page, user.uid);
		waitFor(() -> {
			// lastEntry is the highest key in the TreeMap, the newest stored line, so the wait
			// ends once the sent text is stored.
			TreeMap<Integer, CsChatModel> stored = storage.getValues(-1, 20);
			return stored != null && "My sword is gone".equals(stored.lastEntry().getValue().getText());
		});
		assertTrue(shows(page, "My sword is gone"));
		// The sent line is expected second in the server's chat for this user, after the reply
		// added before.
		assertEquals("My sword is gone", DashboardRoutes.chat(user.uid).get(1).content);
		page.finish();
	}

	@Test
	public void gameCenterDownloadsAGameToDisk() throws Exception {
		DashboardSupport.login("Rin");
		Dashboard.launchGameCenter();
		KNPlatformDashboardActivity page = DashboardSupport.openStarted();
		waitFor(() -> shows(page, "Dungeon Heroes"));
		find(root(page), v -> v instanceof DownloadProgressButton).get(0).performClick();
		List<DownloadInfo> downloads = DownloadService.getDownloadManager(page).getDownloadInfoList();
		// The download started by the click is taken as the last entry of the manager's list.
		DownloadInfo info = downloads.get(downloads.size() - 1);
		waitFor(() -> info.getState() == HttpHandler.State.SUCCESS);
		File file = new File(info.getFileSavePath());
		assertArrayEquals(DashboardRoutes.gameFile("101"), Files.readAllBytes(file.toPath()));
		assertEquals(DashboardRoutes.GAME_FILE_SIZE, info.getProgress());
		file.delete();
	}
}
