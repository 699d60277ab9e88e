/*
 * Drives the login views and LoginController against the login routes and the Accounts store,
 * counting logins and logouts through the LoginTestSupport game. The tests cover account login,
 * guest quick login with the bind reminder followed by a token login on the next start, phone and
 * email sign-up, password reset, and profile upload followed by binding the guest account on the
 * dashboard. Views are reached through fields and buttons that carry resource strings, and the
 * waits poll until the server's answer is on screen.
 */
package com.ixnovio.platform.login;

import static com.ixnovio.platform.login.LoginTestSupport.all;
import static com.ixnovio.platform.login.LoginTestSupport.dialogText;
import static com.ixnovio.platform.login.LoginTestSupport.field;
import static com.ixnovio.platform.login.LoginTestSupport.handler;
import static com.ixnovio.platform.login.LoginTestSupport.screen;
import static com.ixnovio.platform.api.ApiTestSupport.waitFor;
import static com.ixnovio.platform.login.LoginTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.dashboard.DashboardSupport;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.SdcardHelper;
import com.ixnovio.platform.login.forget.ForgetPasswordView;
import com.ixnovio.platform.login.infoupload.InfoUploadController;
import com.ixnovio.platform.login.infoupload.InfoUploadModel;
import com.ixnovio.platform.login.infoupload.InfoUploadView;
import com.ixnovio.platform.login.signup.SignUpView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import platformserver.Accounts;
import platformserver.LoginRoutes;
import platformserver.PlatformServer;

/** The login screens and controllers against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
	/**
	 * Records the logins, logouts, user id and session id that the game is told about; each test
	 * gets a fresh one.
	 */
	private LoginTestSupport.Game game;
	/**
	 * Static, so names stay unique across all tests in the run and never collide in the account
	 * store.
	 */
	private static int names;

	@Before
	public void setUp() {
		game = LoginTestSupport.start();
	}

	/** An account name the login screen takes (8 characters), new to the store. */
	private static String newName() {
		// For example the first call gives "p2u00001", which is 8 characters long.
		return String.format("p2u%05d", ++names);
	}

	@Test
	public void accountLoginGivesTheSessionAndAWrongPasswordShowsTheError() {
		// A wrong password must show the server's error and give the game no login; the right one
		// then gives a session that finds this same user.
		Accounts.User user = Accounts.create(newName(), "secret12");
		KNPlatformLoginActivity screen = screen();
		LoginView view = new LoginView(screen, handler());
		view.createView();
		field(view.getFrameBound(), "k9_login_username_hint_text").setText(user.name);
		field(view.getFrameBound(), "k9_login_password_hint_text").setText("wrong-pw");
		withText(view.getFrameBound(), "k9_login_button").performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertTrue(dialogText().contains("The password is wrong."));
		assertEquals(0, game.logins);

		field(view.getFrameBound(), "k9_login_password_hint_text").setText("secret12");
		withText(view.getFrameBound(), "k9_login_button").performClick();
		waitFor(() -> game.logins == 1);
		assertEquals(user.uid, game.userId);
		assertEquals(game.sessionId, VariableManager.getInstance().getSessionId());
		assertSame(user, Accounts.bySession(VariableManager.getInstance().getSessionId()));
	}

	@Test
	public void guestLoginStaysSignedInWithTheBindReminderThenTheNextStartSignsInByTheSavedToken() throws Exception {
		// the login screen as started, held at the pre-login notice; its own handler runs the quick login
		LoginRoutes.setAnnounce("News", "Maintenance at noon", null, true);
		KNPlatformLoginActivity screen = Robolectric.buildActivity(KNPlatformLoginActivity.class).setup().get();
		// The announce makes the screen stop at the pre-login notice until its list appears, then
		// the announce is turned off so it does not appear again.
		waitFor(() -> !all(screen.preLoginDialog.getWindow().getDecorView(), ListView.class).isEmpty());
		LoginRoutes.setAnnounce(null, null, null, false);
		// The screen's handler is private, so reflection is used to send it the auto-login message
		// directly.
		Field own = KNPlatformLoginActivity.class.getDeclaredField("handler");
		own.setAccessible(true);
		((Handler) own.get(screen)).sendEmptyMessage(KNPlatformLoginActivity.LOGIN_BY_AUTOLOGIN);
		// The quick login saves a guest account and fills the screen, and the second part of that
		// saved pair must appear in exactly one text view.
		waitFor(() -> SdcardHelper.loadWeakAccount(screen) != null && !all(screen.findViewById(android.R.id.content), TextView.class).isEmpty());
		String[] saved = SdcardHelper.loadWeakAccount(screen).split(SdcardHelper.ACCOUNT_SPLIT);
		View shown = screen.findViewById(android.R.id.content);
		assertEquals(1, all(shown, TextView.class).stream().filter(v -> v.getText().toString().equals(saved[1])).count());
		withText(shown, "k9_login_start_button").performClick();
		waitFor(() -> game.logins == 1 && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "k9_login_bind_account");
		Accounts.User guest = Accounts.byName(saved[0]);
		assertEquals(guest.uid, game.userId);
		assertEquals(0, game.logouts);
		assertSame(guest, Accounts.bySession(game.sessionId));

		// the next start: the token the login left in the preferences
		VariableManager.getInstance().clear();
		LoginController.getInstance().loginByToken(PreferenceUtils.loadString(screen, "login_token", ""),
				PreferenceUtils.loadString(screen, "user_id", ""), false);
		waitFor(() -> game.logins == 2);
		// the welcome popup is shown, then goes as a toast does
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		PopupWindow welcome = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(welcome.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertFalse(welcome.isShowing());
		assertEquals(guest.uid, game.userId);
		assertSame(guest, Accounts.bySession(VariableManager.getInstance().getSessionId()));
		assertTrue(VariableManager.getInstance().isWeakAccount());
	}

	@Test
	public void phoneAndEmailSignUpCreateTheAccountAndLogIn() {
		KNPlatformLoginActivity screen = screen();
		SignUpView phone = new SignUpView(screen, handler());
		phone.createView();
		// the frame stands off the screen's left edge, as the login view's does
		assertEquals((int) (phone.getDefaultWidth() / 20f), phone.getParams().leftMargin);
		field(phone.getFrameBound(), "k9_sign_up_edit_text").setText("13812345678");
		withText(phone.getFrameBound(), "k9_next_button").performClick();
		// The code step shows three edit fields, and the wait also needs the server to have sent a
		// code for this number.
		waitFor(() -> LoginRoutes.sentCode("13812345678") != null && all(phone.getFrameBound(), EditText.class).size() == 3);
		field(phone.getFrameBound(), "k9_phone_verify_code_edit_hint").setText(LoginRoutes.sentCode("13812345678"));
		field(phone.getFrameBound(), "k9_phone_password_edit_hint").setText("phonepw1");
		withText(phone.getFrameBound(), "k9_next_button").performClick();
		waitFor(() -> game.logins == 1);
		assertEquals(Accounts.byField("phone", "13812345678").uid, game.userId);

		SignUpView email = new SignUpView(screen, handler());
		email.createView();
		field(email.getFrameBound(), "k9_sign_up_edit_text").setText("new@mail.com");
		withText(email.getFrameBound(), "k9_next_button").performClick();
		// An email sign-up skips the code, so its next step has two fields.
		waitFor(() -> all(email.getFrameBound(), EditText.class).size() == 2);
		field(email.getFrameBound(), "k9_sign_up_email_password_edit_hint").setText("mailpw12");
		withText(email.getFrameBound(), "k9_next_button").performClick();
		waitFor(() -> game.logins == 2);
		assertEquals(Accounts.byName("new@mail.com").uid, game.userId);
	}

	@Test
	public void forgottenPasswordIsResetWithTheCodeAndTheOldOneIsRefused() {
		Accounts.User user = Accounts.create("forget@mail.com", "oldpass1");
		KNPlatformLoginActivity screen = screen();
		List<Integer> screenMessages = new ArrayList<Integer>();
		// This handler only records the message codes the view sends, so the test can see the
		// request to return to the login view.
		ForgetPasswordView view = new ForgetPasswordView(screen, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				screenMessages.add(msg.what);
			}
		});
		view.createView();
		field(view.getFrameBound(), "k9_forget_password_edit_text").setText(user.name);
		withText(view.getFrameBound(), "k9_next_button").performClick();
		waitFor(() -> LoginRoutes.sentCode(user.name) != null && all(view.getFrameBound(), EditText.class).size() == 3);
		field(view.getFrameBound(), "k9_forget_passwrod_code_edit_hint").setText(LoginRoutes.sentCode(user.name));
		field(view.getFrameBound(), "k9_forget_passwrod_password_edit_hint").setText("newpass1");
		withText(view.getFrameBound(), "k9_next_button").performClick();
		waitFor(() -> !all(view.getFrameBound(), TextView.class).stream()
				.filter(v -> v.getText().toString().equals(LoginTestSupport.string(screen, "k9_forget_password_done_tips"))).findAny().isEmpty());
		// the done button takes the player back to the login view
		withText(view.getFrameBound(), "k9_done_button").performClick();
		waitFor(() -> screenMessages.contains(KNPlatformLoginActivity.SHOW_LOGIN));

		// After the reset, the old password must be refused and the new one accepted.
		LoginController.getInstance().loginByAccount(screen, handler(), user.name, "oldpass1", false);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertTrue(dialogText().contains("The password is wrong."));
		LoginController.getInstance().loginByAccount(screen, handler(), user.name, "newpass1", false);
		waitFor(() -> game.logins == 1);
		assertEquals(user.uid, game.userId);
	}

	@Test
	public void profileUploadStoresTheNicknameAndTheBindViewBindsTheGuestAccount() {
		Accounts.User guest = Accounts.create(newName(), "guestpw1");
		// The "weak" field marks the account as a guest, which makes the token login show the bind
		// view.
		guest.fields.put("weak", "1");
		KNPlatformLoginActivity screen = screen();
		SdcardHelper.saveWeakAccount(screen, guest.name, "guestpw1");
		LoginController.getInstance().loginByToken(Accounts.issueToken(guest), guest.uid, false);
		waitFor(() -> game.logins == 1);

		// the profile form, as a sign-up leaves it: a picture picked for the avatar, a nickname
		InfoUploadModel model = new InfoUploadModel();
		model.setUserid(guest.uid);
		model.setGender(InfoUploadModel.GENDER.OTHER);
		// a channel's avatar is loaded into the form and kept for the upload
		model.setAvatarUrl(PlatformServer.start().url() + "/cn/pf/xpromo/img/channel_2.png");
		InfoUploadController.getInstance().setModel(model);
		InfoUploadView form = new InfoUploadView(screen, handler());
		form.createView();
		// (the image loader hands answers on after a delay, so the clock runs)
		DashboardSupport.waitFor(() -> InfoUploadController.getInstance().getFile() != null);
		// The avatar is the one image in the form that has a click listener.
		ImageView avatar = all(form.getFrameBound(), ImageView.class).stream().filter(View::hasOnClickListeners).findFirst().get();
		avatar.performClick();
		// Picking a picture starts an activity for result; answering it with a 40 by 40 bitmap in
		// "data" puts that bitmap in the avatar.
		Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
		assertTrue(avatar.getDrawable() instanceof BitmapDrawable);
		// The first edit field in the form is the nickname.
		all(form.getFrameBound(), EditText.class).get(0).setText("Hero");
		withText(form.getFrameBound(), "k9_next_button").performClick();
		waitFor(() -> "Hero".equals(guest.fields.get("nickname")));

		// the guest's bind view (shown at the token login) opens the account page, which binds it
		withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "k9_login_bind_account").performClick();
		// The bind button starts the dashboard on the root activity; building it from that intent
		// shows the account page.
		Intent page = shadowOf(KNPlatform.getInstance().getRootActivity()).getNextStartedActivity();
		Activity dashboard = Robolectric.buildActivity(KNPlatformDashboardActivity.class, page).setup().get();
		View account = dashboard.findViewById(android.R.id.content);
		field(account, "k9_reset_account_hint_text").setText("bound@mail.com");
		field(account, "k9_reset_email_initial_passowrd_hint_text").setText("boundpw1");
		withText(account, "k9_dashboard_save").performClick();
		// Saving with an email and password renames the guest account at the server to that email.
		waitFor(() -> "bound@mail.com".equals(guest.name));
	}
}
