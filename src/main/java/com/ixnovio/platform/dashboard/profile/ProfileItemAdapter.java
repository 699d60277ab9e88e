/*
 * Builds every row of the dashboard profile list from ProfileModel entries, choosing the row
 * layout by the model's item kind. getView picks the builder for that kind. It reuses a recycled
 * row only for the editable account, gender and birthday rows (tagged with ViewHolder1) and for
 * plain feature rows without a badge (tagged with ViewHolder2). It then attaches a click listener
 * that builds a secondary view and passes its frame to the activity's forward method. Every size
 * is a design number multiplied by the activity's width or height scale, read once in the
 * constructor. The two badge views and the basic-info text are adapter fields shared across rows,
 * so click handlers can reach views built earlier.
 */
package com.ixnovio.platform.dashboard.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.ixnovio.platform.channel.Kick9ChannelManager;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.gamelist.GameListModel;
import com.ixnovio.platform.dashboard.gamelist.secondary.GameDetailView;
import com.ixnovio.platform.dashboard.profile.ProfileModel.PROFILE_ITEM;
import com.ixnovio.platform.dashboard.profile.secondary.AccountEditView;
import com.ixnovio.platform.dashboard.profile.secondary.BirthdayEditView;
import com.ixnovio.platform.dashboard.profile.secondary.CustomServiceView;
import com.ixnovio.platform.dashboard.profile.secondary.GenderEditView;
import com.ixnovio.platform.dashboard.profile.secondary.MessageView;
import com.ixnovio.platform.dashboard.profile.secondary.NicknameEditView;
import com.ixnovio.platform.dashboard.profile.secondary.PasswordEditView;
import com.ixnovio.platform.dashboard.recharge.secondary.RechargeHistoryView;
import com.ixnovio.platform.helper.LYPlatformAnalytics;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.SharedRequestQueue;
import com.ixnovio.platform.helper.ui.CornerImageView;
import com.ixnovio.platform.helper.ui.CustomImageListener;
import com.ixnovio.platform.helper.ui.LruImageCache;
import com.ixnovio.platform.helper.ui.StatefulView;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.infoupload.InfoUploadController;
import com.ixnovio.platform.login.infoupload.InfoUploadModel;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.io.File;
import java.util.List;

public class ProfileItemAdapter extends ArrayAdapter<ProfileModel> {

	private static final String TAG = "ProfileItemAdapter";

	/**
	 * Owning dashboard activity, used to resolve resources, to build secondary views and as the
	 * target of forward when a row is tapped.
	 */
	private KNPlatformDashboardActivity activity;

	/**
	 * Handler passed unchanged to every secondary view, to logout and to the avatar upload, so
	 * they can report back to the dashboard.
	 */
	private Handler handler;

	/**
	 * Content width in pixels, read once from the activity; every row's root takes this width, and
	 * inner widths subtract scaled margins from it.
	 */
	private int width_;

	private int height_;

	/**
	 * Horizontal design-to-pixel factor; horizontal margins use it, and icon sizes use it in
	 * portrait.
	 */
	private float scale_w;

	private float scale_h;

	/**
	 * Chooses which scale sizes the small icons and corner radii: the height scale in landscape
	 * and the width scale in portrait.
	 */
	private boolean isLandscape;

	/**
	 * Volley image loader for game icons and the avatar thumbnail, backed by the shared queue and
	 * cache set up in the constructor.
	 */
	private ImageLoader loader;

	/**
	 * Controls the balance line in the header: mode 0 adds a no-coin hint at zero balance, mode 1
	 * never shows the balance, and any other mode shows the balance without the hint.
	 */
	private int chargeMode;

	/**
	 * Single notification badge for the whole adapter; createPlatformFeature moves it into
	 * whichever notification row it builds last, and the click handler hides it through this
	 * field.
	 */
	private ImageView newNotification;

	/**
	 * Single badge for the customer-service row, handled the same way as newNotification but
	 * driven by the model's CS count.
	 */
	private ImageView csNotification;

	/**
	 * Balance and ID text of the header; each header build replaces it, so it holds the most
	 * recently built header's view.
	 */
	private TextView basicInfo;

	/**
	 * Sizes and scales are copied here once, so a later change in the activity's content size is
	 * not reflected in rows built afterwards.
	 */
	public ProfileItemAdapter(Context context, Handler handler, List<ProfileModel> models, boolean isLandscape,
			int chargeMode) {
		// Layout resource id 0 is passed because getView builds every row in code and never asks
		// the superclass to inflate one.
		super(context, 0, models);
		// The context must be a KNPlatformDashboardActivity; any other context fails this cast
		// with a ClassCastException.
		this.activity = ((KNPlatformDashboardActivity) context);
		this.handler = handler;
		width_ = activity.getContentWidth();
		height_ = activity.getContentHeight();
		scale_w = activity.getWidthScale();
		scale_h = activity.getHeightScale();
		this.isLandscape = isLandscape;
		this.chargeMode = chargeMode;
		// All adapters share one Volley request queue. The bitmap cache is the shared
		// LruImageCache singleton, so cached images survive across adapters.
		loader = new ImageLoader(SharedRequestQueue.get(activity), LruImageCache.getInstance());
	}

	/**
	 * Builds or refills the row in three steps: pick a view by item kind, reuse convertView when
	 * its holder tag matches, then attach the kind's click listener, which replaces any listener a
	 * recycled row still carries.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rv = null;
		final ProfileModel model = getItem(position);
		// Header, played-games and logout rows are rebuilt on every call, so convertView is
		// ignored for them.
		if (model.getItem() == PROFILE_ITEM.PLATFORM_INFO) {
			rv = createUserPlatformInfoView(model);
		} else if (model.getItem() == PROFILE_ITEM.APPS) {
			rv = createUserAppInfoView(model);
		} else if (model.getItem() == PROFILE_ITEM.LOGOUT) {
			rv = createUserLogoutView();
		} else if (model.getItem() == PROFILE_ITEM.ACCOUNT || model.getItem() == PROFILE_ITEM.GENDER
				|| model.getItem() == PROFILE_ITEM.BIRTH) {
			// Only a row whose tag is a ViewHolder1 can be refilled here; rows built for other
			// kinds carry a ViewHolder2 tag or no tag, so a new row is built instead.
			if (convertView != null && convertView.getTag() instanceof ViewHolder1) {
				ViewHolder1 tag = (ViewHolder1) convertView.getTag();
				tag.label.setText(model.getItemName());
				switch (model.getItem()) {
				case ACCOUNT:
					tag.content.setText(model.getAccount());
					break;
				case GENDER:
					// The shown gender depends on the fields in this order: a null gender shows
					// the "other" text, then sex 1 shows male, 2 female and 0 other, and any other
					// code shows the raw gender string. For example, a non-null gender with sex 5
					// displays that gender string unchanged.
					String sex = model.getGender() == null ?
							KNPlatformResource.getInstance().getString(activity, "k9_info_upload_profile_other") :
								(model.getSex() == 1 ? KNPlatformResource.getInstance().getString(activity, "k9_info_upload_profile_male") :
									(model.getSex() == 2 ? KNPlatformResource.getInstance().getString(activity, "k9_info_upload_profile_female") : 
										(model.getSex() == 0 ? KNPlatformResource.getInstance().getString(activity, "k9_info_upload_profile_other") : model.getGender())
									)
								);
					tag.content.setText(sex);
					
					break;
				case BIRTH:
					tag.content.setText(model.getBirth());
					break;
				default:
					tag.content.setText("");
					break;
				}

				// Icon sizes are worked out again for the recycled row because it may have shown
				// another of the three kinds. The warning icon is 40 by 40 times the height scale;
				// the arrow is 12 by 18 times the orientation's scale.
				int pwWarnWidth = (int) (40.0f * scale_h);
				int pwWarnHeight = (int) (40.0f * scale_h);
				int w = isLandscape ? (int) (12.0f * scale_h) : (int) (12.0f * scale_w);
				int h = isLandscape ? (int) (18.0f * scale_h) : (int) (18.0f * scale_w);
				// The warning icon appears only on the ACCOUNT row and only while the session is a
				// weak account; every other case gets the option arrow.
				if (VariableManager.getInstance().isWeakAccount() && model.getItem() == PROFILE_ITEM.ACCOUNT) {
					// All three entries in the array name the same drawable, and setbg turns them
					// into one state-list background.
					Integer[] drawableIds = new Integer[] {
							KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_login_warn_icon"),
							KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_login_warn_icon"),
							KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_login_warn_icon") };
					StatefulView sv = new StatefulView(getContext());
					StateListDrawable drawable = sv.setbg(drawableIds, pwWarnWidth, pwWarnHeight);
					tag.icon.setBackgroundDrawable(drawable);
				} else {
					Integer[] drawableIds = new Integer[] {
							KNPlatformResource.getInstance().getDrawableResourceId(activity,
									"k9_dashboard_item_option"),
							KNPlatformResource.getInstance().getDrawableResourceId(activity,
									"k9_dashboard_item_option"),
							KNPlatformResource.getInstance().getDrawableResourceId(activity,
									"k9_dashboard_item_option") };
					StatefulView sv = new StatefulView(getContext());
					StateListDrawable drawable = sv.setbg(drawableIds, w, h);
					tag.icon.setBackgroundDrawable(drawable);
				}
				// The recycled row keeps its own layout parameters; only the texts and the icon
				// background are refreshed.
				rv = convertView;
			} else {
				ViewHolder1 holder = new ViewHolder1();
				rv = createUserInfoView(model, holder);
				rv.setTag(holder);
			}
		} else {
			// A plain row is reused only when it holds neither badge and the current item is
			// neither notification nor CS chat, so badge rows are always rebuilt and the shared
			// badge views are moved into the new row.
			if (convertView != null && convertView.getTag() instanceof ViewHolder2
					&& ((ViewHolder2) convertView.getTag()).newNotification == null
					&& ((ViewHolder2) convertView.getTag()).csNotification == null
					&& model.getItem() != PROFILE_ITEM.NOTIFICATION && model.getItem() != PROFILE_ITEM.CSCHAT) {
				ViewHolder2 tag = (ViewHolder2) convertView.getTag();
				tag.label.setText(model.getItemName());
				rv = convertView;
			} else {
				ViewHolder2 holder = new ViewHolder2();
				rv = createPlatformFeature(model, holder);
				rv.setTag(holder);
			}
		}

		// APPS and LOGOUT have no case here because their builders attach listeners to inner views
		// (game icons, the logout button) instead of the whole row.
		switch (model.getItem()) {
		case PLATFORM_INFO:
			rv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// getContext returns the context given to the constructor, so this local is
					// the same activity held in the field.
					KNPlatformDashboardActivity activity = (KNPlatformDashboardActivity) getContext();
					NicknameEditView editView = new NicknameEditView(activity, handler);
					editView.createView();
					activity.forward(editView.getFrameBound());
					LYPlatformAnalytics.onEvent(activity, "update_profile", null);
				}
			});
			break;
		case ACCOUNT:
			rv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AccountEditView editView = new AccountEditView(activity, handler);
					editView.createView();
					activity.forward(editView.getFrameBound());
					LYPlatformAnalytics.onEvent(activity, "update_profile", null);
				}
			});
			break;
		case GENDER:
			rv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The current sex code is passed so the gender editor can open on the stored
					// choice.
					GenderEditView editView = new GenderEditView(activity, handler, model.getSex());
					editView.createView();
					activity.forward(editView.getFrameBound());
					LYPlatformAnalytics.onEvent(activity, "update_profile", null);
				}
			});
			break;
		case BIRTH:
			rv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The stored birth text is passed so the birthday editor can start from it.
					BirthdayEditView editView = new BirthdayEditView(activity, handler, model.getBirth());
					editView.createView();
					activity.forward(editView.getFrameBound());
					LYPlatformAnalytics.onEvent(activity, "update_profile", null);
				}
			});
			break;
		case CHARGE_HISTORY:
			rv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Recharge history opens only when the platform's server mode is PRODUCTION;
					// in any other mode the tap does nothing and no event is logged.
					if (KNPlatform.getInstance().getConfiguration().getServerMode() == KNInitConfiguration.KNPlatformServerMode.PRODUCTION) {
						RechargeHistoryView view = new RechargeHistoryView(activity, handler);
						view.createView();
						activity.forward(view.getFrameBound());
						LYPlatformAnalytics.onEvent(activity, "click_charge_history_in_profile", null);
					}
				}
			});
			break;
		case NOTIFICATION:
			rv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Nothing in this adapter makes the badge visible again, so once tapped it
					// stays hidden even when the row is rebuilt with a nonzero count.
					if (newNotification != null) {
						newNotification.setVisibility(View.INVISIBLE);
					}
					MessageView messageView = new MessageView(activity, handler);
					messageView.createView();
					activity.forward(messageView.getFrameBound());
					LYPlatformAnalytics.onEvent(activity, "click_notification_button", null);
				}
			});
			break;

		case CSCHAT:
			rv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Before chat opens, an empty string is stored under the key given by a new
					// ProfileRequestModel's path.
					PreferenceUtils.saveString(activity, new ProfileRequestModel().getPath(), "");
					if (csNotification != null) {
						csNotification.setVisibility(View.INVISIBLE);
					}
					// The model's CS count is handed to the chat view along with the activity and
					// handler.
					CustomServiceView customServiceView = new CustomServiceView(activity, handler, model.getCsNum());
					customServiceView.createView();
					activity.forward(customServiceView.getFrameBound());
				}

			});
			break;

		case PASSWORD:
			rv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A weak account, or a user state of 1, is sent to the account editor with a
					// notice instead of the password editor.
					if (VariableManager.getInstance().isWeakAccount() || VariableManager.getInstance().getUserStat() == 1) {
						Toast.makeText(activity,
								KNPlatformResource.getInstance().getStringResourceId(activity, "k9_reset_account_first_notice_text"),
								Toast.LENGTH_LONG).show();
						AccountEditView editView = new AccountEditView(activity, handler);
						editView.createView();
						activity.forward(editView.getFrameBound());
						LYPlatformAnalytics.onEvent(activity, "update_profile", null);
					} else {
						PasswordEditView editView = new PasswordEditView(activity, handler);
						editView.createView();
						activity.forward(editView.getFrameBound());
					}
				}
			});
			break;

		case MORE_GAMES:
			rv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The row hands control to the channel manager's customize call with a null
					// second argument; no secondary view is forwarded here.
					Kick9ChannelManager.getInstance().customize(activity, null);
				}
			});
			break;

		}

		return rv;
	}

	/**
	 * Builds the label/value/icon row used for account, gender and birth, and fills the holder so
	 * getView can refill the row later without rebuilding it.
	 */
	private RelativeLayout createUserInfoView(final ProfileModel model, ViewHolder1 pholder) {

		// ROOT
		int rootWidth = width_;
		int rootHeight = (int) (100.0f * scale_h);

		// CONTENT
		int contentWidth = (int) (width_ - 40.0f * scale_w);
		int contentHeight = (int) (100.0f * scale_h);

		// LABEL
		int labelWidth = (int) (150.0f * scale_w);
		int labelHeight = (int) (100.0f * scale_h);

		// ICON
		int w = isLandscape ? (int) (12.0f * scale_h) : (int) (12.0f * scale_w);
		int h = isLandscape ? (int) (18.0f * scale_h) : (int) (18.0f * scale_w);

		// CONTENT IN THE END
		int endWidth = (int) (contentWidth - labelWidth - h - 70.0f * scale_w);
		int endHeight = (int) (100.0f * scale_h);

		int commonTextSize = (int) (30.0f * scale_h);

		// ROOT LAYOUT
		RelativeLayout root = new RelativeLayout(getContext());
		root.setLayoutParams(new AbsListView.LayoutParams(rootWidth, rootHeight));
		root.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, isLandscape
				? 5.0f * scale_h : 5.0f * scale_w, UIUtils.CN_BG_WHITE, UIUtils.CN_BG_WHITE, 1));

		// CONTENT
		RelativeLayout content = new RelativeLayout(getContext());
		content.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, isLandscape
				? 5.0f * scale_h : 5.0f * scale_w, UIUtils.CN_BG_GRAY_PRESSED, UIUtils.CN_BG_GRAY_PRESSED, 1));
		LayoutParams lp = new LayoutParams(contentWidth, contentHeight);
		lp.leftMargin = (int) (20.0f * scale_w);
		root.addView(content, lp);

		// LABEL
		TextView label = new TextView(getContext());
		label.setText(model.getItemName());
		label.setGravity(Gravity.CENTER_VERTICAL);
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, commonTextSize);
		label.setTextColor(UIUtils.TEXT_SOLID_COLOR);
		lp = new LayoutParams(labelWidth, labelHeight);
		lp.leftMargin = (int) (40.0f * scale_w);
		content.addView(label, lp);
		// Holder fields point at the live views so getView's recycle branch can change their text
		// and icon in place.
		pholder.label = label;

		// VALUE TEXT
		TextView personal = new TextView(getContext());
		// Right-aligned and single-line, so a long value is kept to one line and ends next to the
		// icon.
		personal.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		personal.setTextSize(TypedValue.COMPLEX_UNIT_PX, commonTextSize);
		personal.setTextColor(UIUtils.TEXT_COLOR);
		personal.setSingleLine();

		switch (model.getItem()) {
		case ACCOUNT:
			personal.setText(model.getAccount());
			break;
		case GENDER:
			personal.setText(model.getGender());
			break;
		case BIRTH:
			personal.setText(model.getBirth());
			break;
		default:
			personal.setText("");
			break;
		}

		lp = new LayoutParams(endWidth, endHeight);
		lp.leftMargin = (int) (labelWidth);
		content.addView(personal, lp);
		pholder.content = personal;

		ImageView editIcon = new ImageView(getContext());
		// Unlike the recycle path in getView, the warning size here follows the orientation's
		// scale.
		int pwWarnWidth = isLandscape ? (int) (40.0f * scale_h) : (int) (40.0f * scale_w);
		int pwWarnHeight = isLandscape ? (int) (40.0f * scale_h) : (int) (40.0f * scale_w);
		if (VariableManager.getInstance().isWeakAccount() && model.getItem() == PROFILE_ITEM.ACCOUNT) {
			Integer[] drawableIds = new Integer[] {
					KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_login_warn_icon"),
					KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_login_warn_icon"),
					KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_login_warn_icon") };
			StatefulView sv = new StatefulView(getContext());
			StateListDrawable drawable = sv.setbg(drawableIds, pwWarnWidth, pwWarnHeight);
			editIcon.setBackgroundDrawable(drawable);
		} else {
			Integer[] drawableIds = new Integer[] {
					KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_item_option"),
					KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_item_option"),
					KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_item_option") };
			StatefulView sv = new StatefulView(getContext());
			StateListDrawable drawable = sv.setbg(drawableIds, w, h);
			editIcon.setBackgroundDrawable(drawable);
		}

		if (VariableManager.getInstance().isWeakAccount() && model.getItem() == PROFILE_ITEM.ACCOUNT) {
			lp = new LayoutParams(pwWarnWidth, pwWarnHeight);
			// Warning icon sits 30 in from the right edge and 30 down. With scale 1 and content
			// 680, left is 680 − 30 − 40 = 610, and 30 + 40 + 30 fills the 100-pixel height.
			lp.leftMargin = (int) (contentWidth - 30.0f * scale_w - pwWarnWidth);
			lp.topMargin = (int) (30.0f * scale_h);
			content.addView(editIcon, lp);
		} else {
			lp = new LayoutParams(w, h);
			// Arrow is 20 in from the right edge and vertically centred: with scale 1 it lands at
			// left 680 − 20 − 12 = 648 and top (100 − 18) / 2 = 41.
			lp.leftMargin = (int) (contentWidth - 20.0f * scale_w - w);
			lp.topMargin = (int) ((100.0f * scale_h - h) / 2.0f);
			content.addView(editIcon, lp);
		}
		pholder.icon = editIcon;

		return root;
	}

	/**
	 * Builds a label-and-arrow feature row; for notification and CS chat it also places the shared
	 * badge and hides it when the model's count is zero.
	 */
	private RelativeLayout createPlatformFeature(ProfileModel model, ViewHolder2 pholder) {

		// ROOT
		int rootWidth = width_;
		int rootHeight = (int) (100.0f * scale_h);

		// CONTENT
		int contentWidth = (int) (width_ - 40.0f * scale_w);
		int contentHeight = (int) (100.0f * scale_h);

		// LABEL
		int labelWidth = (int) (width_ - 40.0f * scale_w);
		int labelHeight = (int) (100.0f * scale_h);

		// ICON
		int w = isLandscape ? (int) (12.0f * scale_h) : (int) (12.0f * scale_w);
		int h = isLandscape ? (int) (18.0f * scale_h) : (int) (18.0f * scale_w);

		// NEW WORD
		int newWidth = (int) (80.0f * scale_h);
		int newHeight = (int) (37.0f * scale_h);

		// LABEL TEXT SIZE
		int commonTextSize = (int) (30.0f * scale_h);

		// ROOT LAYOUT
		RelativeLayout root = new RelativeLayout(getContext());
		root.setLayoutParams(new AbsListView.LayoutParams(rootWidth, rootHeight));
		root.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, isLandscape
				? 5.0f * scale_h : 5.0f * scale_w, UIUtils.CN_BG_WHITE, UIUtils.CN_BG_WHITE, 1));

		// CONTENT
		RelativeLayout content = new RelativeLayout(getContext());
		content.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, isLandscape
				? 5.0f * scale_h : 5.0f * scale_w, UIUtils.CN_BG_GRAY_PRESSED, UIUtils.CN_BG_GRAY_PRESSED, 1));
		LayoutParams lp = new LayoutParams(contentWidth, contentHeight);
		lp.leftMargin = (int) (20.0f * scale_w);
		root.addView(content, lp);

		// LABEL
		TextView label = new TextView(getContext());
		label.setGravity(Gravity.CENTER_VERTICAL);
		label.setText(model.getItemName());
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, commonTextSize);
		label.setTextColor(UIUtils.TEXT_SOLID_COLOR);
		label.setPadding((int) (40.0f * scale_w), 0, 0, 0);
		lp = new LayoutParams(labelWidth, labelHeight);
		content.addView(label, lp);
		pholder.label = label;

		ImageView editIcon = new ImageView(getContext());
		Integer[] drawableIds = new Integer[] {
				KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_item_option"),
				KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_item_option"),
				KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_item_option") };
		StatefulView sv = new StatefulView(getContext());
		StateListDrawable drawable = sv.setbg(drawableIds, w, h);
		editIcon.setBackgroundDrawable(drawable);

		lp = new LayoutParams(w, h);
		lp.leftMargin = (int) (labelWidth - 20.0f * scale_w - w);
		lp.topMargin = (int) ((100.0f * scale_h - h) / 2.0f);
		content.addView(editIcon, lp);

		// newNotification is one field per adapter, not per row. The badge is created only while
		// the field is null; each later build of that row moves it into the new layout.
		if (model.getItem() == PROFILE_ITEM.NOTIFICATION) {
			if (newNotification == null) {
				newNotification = new ImageView(activity);
				Bitmap bitmap = BitmapFactory.decodeResource(
						activity.getResources(),
						KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_profile_new"));
				BitmapDrawable bd = new BitmapDrawable(bitmap);
				bd.setBounds(0, 0, newWidth, newHeight);
				newNotification.setImageDrawable(bd);
			}
			// A view can have only one parent, and addView throws IllegalStateException for a view
			// that already has one, so the badge is detached from the row it was in before.
			if (newNotification.getParent() != null) {
				((ViewGroup) newNotification.getParent()).removeView(newNotification);
			}
			lp = new LayoutParams(newWidth, newHeight);
			// Badge sits left of the arrow. With width 720 and scales 1: left is 680 − 60 − 18 −
			// 80 = 522, and top is (100 − 37) / 2, which gives 31 after truncation.
			lp.leftMargin = (int) (labelWidth - 60.0f * scale_w - h - newWidth);
			lp.topMargin = (int) ((rootHeight - newHeight) / 2.0);
			content.addView(newNotification, lp);
			pholder.newNotification = newNotification;
			// A zero message count hides the badge; a nonzero count leaves its current visibility
			// as it is.
			if (model.getMsgNum() == 0) {
				newNotification.setVisibility(View.INVISIBLE);
			}
		}

		if (model.getItem() == PROFILE_ITEM.CSCHAT) {
			if (csNotification == null) {
				csNotification = new ImageView(activity);
				Bitmap bitmap = BitmapFactory.decodeResource(
						activity.getResources(),
						KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_profile_new"));
				BitmapDrawable bd = new BitmapDrawable(bitmap);
				bd.setBounds(0, 0, newWidth, newHeight);
				csNotification.setImageDrawable(bd);
			}
			if (csNotification.getParent() != null) {
				((ViewGroup) csNotification.getParent()).removeView(csNotification);
			}
			lp = new LayoutParams(newWidth, newHeight);
			lp.leftMargin = (int) (labelWidth - 60.0f * scale_w - h - newWidth);
			lp.topMargin = (int) ((rootHeight - newHeight) / 2.0);
			content.addView(csNotification, lp);
			pholder.csNotification = csNotification;
			// Same rule as the notification badge, driven by the CS count instead of the message
			// count.
			if (model.getCsNum() == 0) {
				csNotification.setVisibility(View.INVISIBLE);
			}
		}

		return root;
	}

	/**
	 * Holder for feature rows; the badge fields are non-null only on rows built for notification
	 * or CS chat, and getView checks that before reusing a row.
	 */
	static class ViewHolder2 {
		TextView label;

		ImageView newNotification;

		ImageView csNotification;
	}

	/**
	 * Builds the logout row: a white 100-pixel row holding a red 80-pixel button with a bold,
	 * centred label.
	 */
	private RelativeLayout createUserLogoutView() {
		// ROOT
		int rootWidth = width_;
		int rootHeight = (int) (100.0f * scale_h);

		// BUTTON
		int buttonWidth = (int) (width_ - 40.0f * scale_w);
		int buttonHeight = (int) (80.0f * scale_h);

		// Logout text uses the large size from UIUtils, scaled by height like the other text
		// sizes.
		int commonTextSize = (int) (UIUtils.LARGE_TEXT_SIZE * scale_h);

		// ROOT LAYOUT
		RelativeLayout root = new RelativeLayout(getContext());
		root.setLayoutParams(new AbsListView.LayoutParams(rootWidth, rootHeight));
		root.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, isLandscape
				? 5.0f * scale_h : 5.0f * scale_w, UIUtils.CN_BG_WHITE, UIUtils.CN_BG_WHITE, 1));
		root.setBackgroundColor(UIUtils.CN_BG_WHITE);

		// CONTENT
		RelativeLayout content = new RelativeLayout(getContext());
		LayoutParams lp = new LayoutParams(rootWidth, rootHeight);
		lp.leftMargin = 0;
		lp.topMargin = 0;
		content.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, isLandscape
				? 5.0f * scale_h : 5.0f * scale_w, UIUtils.CN_BG_WHITE, UIUtils.CN_BG_WHITE, 1));
		root.addView(content, lp);

		// BUTTON LAYOUT
		TextView logoutBtn = new TextView(getContext());
		logoutBtn.setGravity(Gravity.CENTER);
		String buttonText = KNPlatformResource.getInstance().getString(activity, "k9_logout_text");
		Spannable spannableText = new SpannableString(buttonText);
		// The bold span covers the whole string, from index 0 to its length.
		spannableText.setSpan(new StyleSpan(Typeface.BOLD), 0, buttonText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		logoutBtn.setText(spannableText);
		logoutBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, commonTextSize);
		logoutBtn.setTextColor(UIUtils.CN_BG_WHITE);
		logoutBtn.setBackgroundDrawable(UIUtils.getCNRedButton(getContext(), buttonWidth, buttonHeight, isLandscape
				? 5.0f * scale_h : 5.0f * scale_w));
		logoutBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logout is delegated to the login controller with the dashboard handler, followed
				// by an analytics event.
				LoginController.getInstance().logout(activity, handler);
				LYPlatformAnalytics.onEvent(activity, "logout_in_dashboard", null);
			}
		});
		lp = new LayoutParams(buttonWidth, buttonHeight);
		lp.leftMargin = (int) (20.0f * scale_w);
		// With both scales 1, the 20-pixel top margin and 80-pixel button fill the 100-pixel row
		// from 20 to 100.
		lp.topMargin = (int) (20.0f * scale_w);
		content.addView(logoutBtn, lp);

		return root;
	}

	/**
	 * Builds the played-games card: a title above a horizontally scrolling strip with one
	 * icon-and-name cell per GameListModel. NewApi lint is suppressed because the over-scroll call
	 * is guarded by an SDK check below.
	 */
	@SuppressLint("NewApi")
	private RelativeLayout createUserAppInfoView(final ProfileModel profileModel) {
		// ROOT
		int rootWidth = width_;
		// The 290 height is a 20 top margin plus a 270 content box, which holds the 78 title and
		// the 164 strip.
		int rootHeight = (int) (290.0f * scale_h);

		// CONTENT
		int contentWidth = (int) (width_ - 40.0f * scale_w);
		int contentHeight = (int) (270.0f * scale_h);

		// LABEL
		int labelWidth = contentWidth;
		int labelHeight = (int) (78.0f * scale_h);

		int commonTextSize = (int) (30.0f * scale_w);

		// ICON
		int gridHeight = (int) (164.0f * scale_h);

		// GRID IMAGE
		int gridImageWidth = (int) (120.0f * scale_h);
		int gridImageHeight = (int) (120.0f * scale_h);

		// GRID MARGIN
		int appNameMarginLeft = (int) (20.0f * scale_w);

		// GRID APPNAME
		int appNameWidth = (int) (120.0f * scale_h);
		int appNameHeight = (int) (34.0f * scale_h);
		int appNamePadding = (int) (5.0f * scale_h);

		int appNameTextSize = (int) (UIUtils.MINIMUM_TEXT_SIZE * scale_h);

		// ROOT LAYOUT
		RelativeLayout root = new RelativeLayout(getContext());
		root.setLayoutParams(new AbsListView.LayoutParams(rootWidth, rootHeight));
		root.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, isLandscape
				? 5.0f * scale_h : 5.0f * scale_w, UIUtils.CN_BG_WHITE, UIUtils.CN_BG_WHITE, 1));

		// CONTENT
		LinearLayout content = new LinearLayout(getContext());
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, isLandscape
				? 5.0f * scale_h : 5.0f * scale_w, UIUtils.CN_BG_GRAY_PRESSED, UIUtils.CN_BG_GRAY_PRESSED, 1));
		LayoutParams lp = new LayoutParams(contentWidth, contentHeight);
		lp.leftMargin = (int) (20.0f * scale_w);
		lp.topMargin = (int) (20.0f * scale_h);
		root.addView(content, lp);

		// LABEL
		TextView label = new TextView(getContext());
		label.setGravity(Gravity.CENTER_VERTICAL);
		label.setText(KNPlatformResource.getInstance().getString(activity, "k9_profile_played_games"));
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, commonTextSize);
		label.setTextColor(UIUtils.TEXT_SOLID_COLOR);
		label.setPadding((int) (40.0f * scale_w), 0, 0, 0);
		lp = new LayoutParams(labelWidth, labelHeight);
		content.addView(label, lp);

		// GRID LAYOUT
		final LinearLayout grid = new LinearLayout(getContext());
		grid.setOrientation(LinearLayout.HORIZONTAL);

		// A null or empty game list leaves the strip empty while the title is still shown.
		if (profileModel.getModels() == null || profileModel.getModels().size() == 0) {
		} else {
			for (final GameListModel model : profileModel.getModels()) {
				RelativeLayout app = new RelativeLayout(getContext());
				// Each cell is the icon width plus 20 horizontally: 140 pixels with scale 1.
				LayoutParams appLp = new LayoutParams((int) (gridImageWidth + 20.0f * scale_w), gridHeight);

				// GAME ICON
				CornerImageView gameIcon = new CornerImageView(getContext(), 28.0f * scale_h);
				gameIcon.setBackgroundColor(0);
				CustomImageListener listener = new CustomImageListener(gameIcon, KNPlatformResource.getInstance()
						.getDrawableResourceId(activity, "k9_game_list_default_icon"), KNPlatformResource
						.getInstance().getDrawableResourceId(activity, "k9_game_list_default_icon"),
						2);
				// Volley's ImageLoader.get asks for the URL decoded to at most the icon size; the
				// custom listener receives the bitmap or the failure.
				loader.get(model.getUrl(), listener, gridImageWidth, gridImageHeight);
				lp = new LayoutParams(gridImageWidth, gridImageHeight);
				lp.leftMargin = appNameMarginLeft;
				lp.topMargin = 0;
				app.addView(gameIcon, lp);

				TextView appName = new TextView(getContext());
				appName.setGravity(Gravity.CENTER);
				appName.setTextSize(TypedValue.COMPLEX_UNIT_PX, appNameTextSize);

				appName.setTextColor(UIUtils.CN_BG_WHITE);
				appName.setBackgroundColor(UIUtils.CN_BG_GREEN);
				appName.setSingleLine();
				appName.setText(model.getAppName());
				appName.setPadding(appNamePadding, 0, appNamePadding, 0);

				lp = new LayoutParams(appNameWidth, appNameHeight);
				lp.leftMargin = appNameMarginLeft;
				// Name bar starts at 130, just below the 120 icon, and its 34 height ends at 164,
				// the full strip height.
				lp.topMargin = (int) (130.0f * scale_h);
				app.addView(appName, lp);

				grid.addView(app, appLp);

				// Only the icon opens the game detail; the name bar has no listener.
				gameIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						GameDetailView view = new GameDetailView(activity, handler, model.getAppId());
						view.createView();
						activity.forward(view.getFrameBound());
					}
				});
			}
		}

		// SCROLL CONTAINER WITHOUT BARS OR FADING EDGES
		HorizontalScrollView horizontalScroll = new HorizontalScrollView(activity);
		horizontalScroll.setHorizontalFadingEdgeEnabled(false);
		horizontalScroll.setHorizontalScrollBarEnabled(false);
		horizontalScroll.setVerticalFadingEdgeEnabled(false);
		horizontalScroll.setVerticalScrollBarEnabled(false);
		horizontalScroll.setScrollbarFadingEnabled(false);
		// setOverScrollMode exists from API level 9, hence the version guard.
		if (Build.VERSION.SDK_INT >= 9) {
			horizontalScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		// The strip is given the content width and strip height with a 40 left margin before it
		// goes into the scroll view.
		lp = new LayoutParams(contentWidth, gridHeight);
		lp.leftMargin = (int) (40.0f * scale_w);
		grid.setLayoutParams(lp);
		horizontalScroll.addView(grid);
		// -2 is WRAP_CONTENT for both dimensions of the scroll view.
		content.addView(horizontalScroll, new ViewGroup.LayoutParams(-2, -2));

		return root;
	}

	/**
	 * Builds the header card: an avatar frame with a camera overlay, then a column with nickname
	 * and an ID/balance line. Tapping the avatar starts avatar editing and uploads user info when
	 * the new avatar is ready.
	 */
	private RelativeLayout createUserPlatformInfoView(final ProfileModel model) {
		// ROOT
		int rootWidth = width_;
		int rootHeight = (int) (204.0f * scale_h);

		// CONTENT
		int contentWidth = (int) (width_ - 40.0f * scale_w);
		int contentHeight = (int) (184.0f * scale_h);

		// AVATAR LAYOUT
		int avatarLayoutWidth = (int) (144.0f * scale_h);
		int avatarLayoutHeight = (int) (144.0f * scale_h);

		// AVATAR IMAGE
		final int avatarWidth = (int) (130.0f * scale_h);
		int avatarHeight = (int) (130.0f * scale_h);
		int avatarMargin = (int) (7.0f * scale_h);

		// CAMERA
		int cameraWidth = (int) (30.0f * scale_h);
		int cameraHeight = (int) (30.0f * scale_h);

		// EDIT ICON
		int editIconWidth = isLandscape ? (int) (24.0f * scale_h) : (int) (24.0f * scale_w);
		int editIconHeight = isLandscape ? (int) (26.0f * scale_h) : (int) (26.0f * scale_w);

		// PLATFORM INFO
		int platInfoWidth = (int) (width_ - 70.0f * scale_h - 184.0f * scale_h);
		int platInfoHeight = (int) (184.0f * scale_h);

		// USER NAME
		int userNameHeight = (int) (60.0f * scale_h);

		// BASIC INFO
		int basicInfoHeight = (int) (60.0f * scale_h);

		int compoundPadding = (int) (20.0f * scale_w);

		// MARGIN
		// MARGIN HELPER ELEMENT
		int margin = (int) (30.0f * scale_h);
		int endSpace = (int) (4.0f * scale_h);

		int userNameTextSize = (int) (40.0f * scale_h);

		int basicInfoTextSize = (int) (24.0f * scale_h);

		// ROOT LAYOUT
		RelativeLayout root = new RelativeLayout(getContext());
		root.setLayoutParams(new AbsListView.LayoutParams(rootWidth, rootHeight));
		root.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, isLandscape
				? 5.0f * scale_h : 5.0f * scale_w, UIUtils.CN_BG_WHITE, UIUtils.CN_BG_WHITE, 0));

		// CONTENT
		RelativeLayout content = new RelativeLayout(getContext());
		content.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, isLandscape
				? 5.0f * scale_h : 5.0f * scale_w, UIUtils.CN_BG_GRAY_PRESSED, UIUtils.CN_BG_GRAY_PRESSED, 0));
		LayoutParams lp = new LayoutParams(contentWidth, contentHeight);
		lp.leftMargin = (int) (20.0f * scale_w);
		lp.topMargin = (int) (20.0f * scale_h);
		root.addView(content, lp);

		// AVATAR LAYOUT
		final RelativeLayout avatarFrame = new RelativeLayout(getContext());
		lp = new LayoutParams(avatarLayoutWidth, avatarLayoutHeight);
		lp.leftMargin = (int) (20.0f * scale_w);
		lp.topMargin = (int) (20.0f * scale_h);
		avatarFrame.setBackgroundDrawable(UIUtils.getRoundCornerBackground(false, false, false, false, 0,
				UIUtils.CN_BG_WHITE, UIUtils.LINE_COLOR, UIUtils.STROKE_WIDTH));
		content.addView(avatarFrame, lp);

		// AVATAR IMAGE
		final ImageView avatar = new ImageView(getContext());
		LayoutParams avatarLp = new LayoutParams(avatarWidth, avatarHeight);
		avatarLp.leftMargin = avatarMargin;
		avatarLp.topMargin = avatarMargin;
		// The stored thumbnail URL sets the placeholder picture: a URL containing "_male" gives
		// the male picture, one containing "_female" the female picture, and any other or empty
		// value the neutral one.
		String thumbnail = PreferenceUtils.loadString(activity, "thumb", "");
		String defPic = "k9_avatar_na_pic";
		if (!TextUtils.isEmpty(thumbnail)) {
			// "_female" does not contain "_male" because an "e" comes before "male", so testing
			// "_male" first does not catch female thumbnails.
			if (thumbnail.contains("_male")) {
				defPic = "k9_avatar_male_pic";
			} else if (thumbnail.contains("_female")) {
				defPic = "k9_avatar_female_pic";
			} else {
				defPic = "k9_avatar_na_pic";
			}
		} else {
			defPic = "k9_avatar_na_pic";
		}

		if (!TextUtils.isEmpty(thumbnail)) {
			// Volley's getImageListener shows the first id while loading and the second on error;
			// both are the placeholder chosen above.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(avatar, KNPlatformResource.getInstance()
					.getDrawableResourceId(getContext(), defPic),
					KNPlatformResource.getInstance().getDrawableResourceId(getContext(), defPic));

			loader.get(thumbnail, listener, avatarWidth, avatarHeight);
		} else {
			// With no thumbnail, the placeholder is set as background and nothing is fetched.
			avatar.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(getContext(), defPic));
		}

		final ImageView camera = new ImageView(getContext());
		camera.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity,
				"k9_avatar_camera"));
		lp = new LayoutParams(cameraWidth, cameraHeight);
		// Camera icon at 110 with size 30 covers the frame's lower-right corner and ends at 140,
		// inside the 144 frame.
		lp.leftMargin = (int) (110.0f * scale_h);
		lp.topMargin = (int) (110.0f * scale_h);
		avatarFrame.addView(avatar, avatarLp);

		avatarFrame.addView(camera, lp);

		// PLATFORM INFO
		final LinearLayout platInfo = new LinearLayout(getContext());
		platInfo.setOrientation(LinearLayout.VERTICAL);
		lp = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, platInfoHeight);
		// Text column starts after the 20 margin, the 144 frame and another 20: 184 pixels with
		// both scales 1.
		lp.leftMargin = (int) (40.0f * scale_w + 144.0f * scale_h);
		content.addView(platInfo, lp);

		LinearLayout userNameSpace = new LinearLayout(getContext());
		// Vertical stack: 30 spacer, 60 nickname, 4 gap and 60 info text use 154 of the 184
		// height.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(platInfoWidth, margin);
		platInfo.addView(userNameSpace, llp);

		TextView nickName = new TextView(getContext());
		nickName.setSingleLine();
		nickName.setMaxWidth(platInfoWidth);
		nickName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		nickName.setText(model.getUserName());
		nickName.setTextSize(TypedValue.COMPLEX_UNIT_PX, userNameTextSize);
		nickName.setTextColor(UIUtils.TEXT_SOLID_COLOR);
		Drawable rightDrawable = getContext().getResources().getDrawable(
				KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_profile_nickname_edit_icon"));
		// setCompoundDrawables draws with the drawable's own bounds, so they are set first to size
		// the edit icon.
		rightDrawable.setBounds(0, 0, editIconWidth, editIconHeight);
		nickName.setCompoundDrawables(null, null, rightDrawable, null);
		nickName.setCompoundDrawablePadding(compoundPadding);
		llp = new LinearLayout.LayoutParams(-2, userNameHeight);
		platInfo.addView(nickName, llp);

		LinearLayout userNameSpaceEnd = new LinearLayout(getContext());
		llp = new LinearLayout.LayoutParams(platInfoWidth, endSpace);
		platInfo.addView(userNameSpaceEnd, llp);

		// BASIC INFO
		basicInfo = new TextView(getContext());
		basicInfo.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		String basicText = KNPlatformResource.getInstance().getString(activity, "k9_profile_id");
		// ID line first; then the no-coin hint (charge mode 0 only) when the balance is zero,
		// nothing more in charge mode 1, otherwise the balance highlighted
		String accountText = basicText + (TextUtils.isEmpty(model.getUserId()) ? "" : model.getUserId()) + "\n";
		if (model.getBalance() == 0) {
			if (chargeMode == 0) {
				accountText += KNPlatformResource.getInstance().getString(activity, "k9_profile_no_coin_hint");
			}
			basicInfo.setText(accountText);
		} else {
			if (chargeMode == 1) {
				basicInfo.setText(accountText);
			} else {
				String prefixText = KNPlatformResource.getInstance().getString(activity, "k9_profile_you_have");
				String subfixText = KNPlatformResource.getInstance().getString(activity, "k9_profile_coin_name");
				// Only the balance number is coloured. If the prefix is "You have " and the suffix
				// is " coins", the span starts after the last prefix and ends at the last suffix,
				// covering just the digits.
				String text = accountText + prefixText + model.getBalance() + subfixText;
				Spannable spanText = new SpannableString(text);
				ForegroundColorSpan balanceColorSpan = new ForegroundColorSpan(UIUtils.CN_BG_GREEN);
				spanText.setSpan(balanceColorSpan, text.lastIndexOf(prefixText) + prefixText.length(),
						text.lastIndexOf(subfixText), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				basicInfo.setText(spanText);
			}
		}

		basicInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, basicInfoTextSize);
		basicInfo.setTextColor(UIUtils.TEXT_COLOR);
		// The 0.9 line-spacing multiplier tightens the two lines (ID and balance) inside the
		// 60-pixel height.
		basicInfo.setLineSpacing(0.0f, 0.9f);
		llp = new LinearLayout.LayoutParams(platInfoWidth, basicInfoHeight);
		platInfo.addView(basicInfo, llp);

		avatarFrame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				LYPlatformAnalytics.onEvent(activity, "update_profile", null);

				// The avatar view and its width are handed to the editor; when the editor reports
				// a new avatar file, a new InfoUploadModel is installed and user info is uploaded
				// through the handler.
				InfoUploadController.getInstance().editAvatar(activity, avatar, avatarWidth, true,
						new InfoUploadController.AvatarUpdateListener() {

							@Override
							public void onAvatarUpdate(File avatarFile) {
								InfoUploadModel model = new InfoUploadModel();
								InfoUploadController.getInstance().setModel(model);
								InfoUploadController.getInstance().uploadUserInfo(activity, handler, true);
							}
						});
			}
		});

		return root;
	}

	/**
	 * Holder for the account, gender and birth rows; getView replaces the label and content text
	 * and the icon background on reuse.
	 */
	static class ViewHolder1 {
		TextView label;

		TextView content;

		ImageView icon;
	}
}
