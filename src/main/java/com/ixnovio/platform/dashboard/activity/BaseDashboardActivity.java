/*
 * Builds a scaled dashboard frame around a subclass's own content view, with navigation tabs and
 * back controls, when the platform reports the US or CN region; otherwise the window gets the
 * plain activity behavior. onCreate first measures the screen through isLandscape(), which sets
 * the scale factors every later size depends on. It then builds a full-screen transparent root, a
 * background container and a rounded content box, and adds one of four navigator layouts chosen by
 * orientation and by whether the channel hides the dashboard tabs. A subclass must call
 * setContentView after super.onCreate, because the override drops its view into the content box
 * built there. Tab clicks update the tab artwork through setChecked and then call the matching
 * abstract hook, while back controls finish the activity.
 */
package com.ixnovio.platform.dashboard.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.channel.Channel;
import com.ixnovio.platform.helper.LYPlatformAnalytics;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

/**
 * Implements OnClickListener so the tab views can register the activity itself as their listener;
 * the back controls install their own anonymous listeners instead.
 */
public abstract class BaseDashboardActivity extends FragmentActivity implements OnClickListener {

	public static final int REQUEST_CODE = 9999;
	
	/**
	 * Ratios of the real screen size to a 1136x640 landscape or 640x1136 portrait design size.
	 * They are set only by isLandscape(), so they stay 0 until it runs, and every size built from
	 * them before that would be 0 too.
	 */
	private float scale_w, scale_h;
	
	/**
	 * Orientation cached by onCreate from isLandscape(); the navigators, setChecked and the
	 * content size getters read this field instead of measuring the screen again.
	 */
	private boolean isLandscape;

	/**
	 * Screen size in pixels as last measured by isLandscape(); frameBound is sized to exactly
	 * this.
	 */
	private int width_, height_;

	/**
	 * Tab label offsets in design units, multiplied by a scale factor where used: the H rates are
	 * left margins (16 for landscape labels, 68 for portrait labels) and the V rate is the bottom
	 * margin of landscape labels.
	 */
	private int marginHRate = 16;
	private int marginHPRate = 68;
	private int marginVRate = 8;

	/**
	 * Full-screen transparent root given to the window in setContentView. The container and, in
	 * landscape, the back-to-game button are added here, so that button is placed in screen
	 * coordinates, not container coordinates.
	 */
	private RelativeLayout frameBound;
	private RelativeLayout.LayoutParams frameBoundParams;

	/**
	 * Rounded white box inside the container that holds whatever view a subclass passes to
	 * setContentView.
	 */
	private RelativeLayout content;

	/**
	 * Carries the dashboard background image and is the parent of content, the tabs and the back
	 * row.
	 */
	private RelativeLayout container;
	private RelativeLayout.LayoutParams containerParams;
	private RelativeLayout.LayoutParams contentParams;

	/**
	 * Tab views, each null until a tabbed navigator builds it; charge and its shadow also stay
	 * null when the channel hides recharge. The shadows exist only in the landscape tab layout.
	 */
	private RelativeLayout profile;
	private RelativeLayout charge;
	private ImageView chargeShadow;
	private RelativeLayout games;
	private ImageView gamesShadow;
	
	/**
	 * backView is the icon-and-text row at the top left, backGameView the control that returns to
	 * the game; both stay null outside the US/CN layout.
	 */
	private LinearLayout backView;
	private TextView backGameView;

	/**
	 * Check if landscape mode
	 * @return true if landscape
	 */
	public boolean isLandscape() {

		// Measures the real display on every call and, as a side effect, refreshes width_, height_
		// and both scale factors, so anything needing current scales has to call this first.
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		width_ = dm.widthPixels;
		height_ = dm.heightPixels;
		// Landscape means width strictly greater than height, so a square screen counts as
		// portrait. Example: 1920x1080 gives scale_w = 1920/1136 ≈ 1.690 and scale_h = 1080/640 =
		// 1.6875; 720x1280 gives scale_w = 720/640 = 1.125 and scale_h = 1280/1136 ≈ 1.127.
		if (dm.heightPixels < dm.widthPixels) {
			//横屏设计大小1136x640
			scale_w = width_ / 1136.0f;
			scale_h = height_ / 640.0f;
		} else {
			scale_w = width_ / 640.0f;
			scale_h = height_ / 1136.0f;
		}

		return dm.heightPixels < dm.widthPixels ? true : false;
	}

	/**
	 * Get width scale of screen
	 * @return width scale
	 */
	public float getWidthScale() {
		// Returns 0 until isLandscape() has run; onCreate runs it first, so the value is set for
		// anything after super.onCreate.
		return scale_w;
	}

	/**
	 * Get height scale of screen
	 * @return height scale
	 */
	public float getHeightScale() {
		return scale_h;
	}

	/**
	 * Get screen width
	 * @return screen width
	 */
	public int getWidth() {
		// Last value measured by isLandscape(); getScreenWidth reads the same field.
		return width_;
	}

	/**
	 * Get screen height
	 * @return screen height
	 */
	public int getHeight() {
		return height_;
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		// isLandscape() must run right after this and before any size is computed, because it
		// fills the scale factors that every later line multiplies by.
		super.onCreate(savedInstanceState);

		// Landscape
		isLandscape = isLandscape();
		
		// Create layout if region is US or China
		if (KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN()) {
			
			// Sizes come from design-unit constants times the scale factors. On 1920x1080
			// landscape the background is 1050 × 1.690 → 1774 by 595 × 1.6875 → 1004, and the
			// content gives up the 180-unit tab column (304 px), leaving 1470 by 1004. On 720x1280
			// portrait the background is 675 by 1107 × 1.127 → 1247, and the content gives up the
			// 148-unit tab row (166 px), leaving 675 by 1081.
			int backroundWidth, backroundHeight;
			
			// Calculate backround width
			if (isLandscape) {
				backroundWidth = (int) (1050 * scale_w);
			} else {
				backroundWidth = (int) (600 * scale_w);
			}
			
			// Calculate backround height
			if (isLandscape) {
				backroundHeight = (int) (595 * scale_h);
			} else {
				backroundHeight = (int) (1107 * scale_h);
			}
			
			// Calculate content width
			int contentWidth = backroundWidth;
			// Landscape tabs form a column left of the content, so only width shrinks; portrait
			// tabs form a row above it, so only height shrinks in the next check.
			if (isLandscape)
				contentWidth = contentWidth - (int) (180 * scale_w);
			
			// Calculate content height
			int contentHeight = backroundHeight;
			if (!isLandscape)
				contentHeight = contentHeight - (int) (148 * scale_h);

			frameBound = new RelativeLayout(this);
			// Sized to the measured screen in pixels rather than MATCH_PARENT, so it keeps the
			// size read at creation.
			frameBoundParams = new RelativeLayout.LayoutParams(width_, height_);
			frameBound.setBackgroundColor(Color.TRANSPARENT);

			content = new RelativeLayout(this);
			// The corner radius scales with the short-side factor: scale_h in landscape and
			// scale_w in portrait, both derived from the 640-unit side.
			content.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, isLandscape?5 * scale_h:5 * scale_w, UIUtils.CN_BG_WHITE, UIUtils.CN_BG_WHITE, 1));
			
			container = new RelativeLayout(this);
			// The background drawable is looked up by name at run time, choosing the landscape or
			// portrait artwork.
			container.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this, isLandscape ? "k9_dashboard_bg" : "k9_dashboard_bg_portrait"));

			containerParams = new RelativeLayout.LayoutParams(backroundWidth, backroundHeight);
			// Insets the container from the screen's top-left corner; in landscape both margins
			// scale with scale_h.
			containerParams.topMargin = isLandscape ? (int) (45 * scale_h) : (int) (29 * scale_h) ;
			containerParams.leftMargin = isLandscape ? (int) (43 * scale_h) : (int) (20 * scale_w) ;

			// When the channel hides the dashboard tabs, the content is not pushed past the tab
			// area. In landscape it starts at the container's left edge, and in portrait it starts
			// 80 units down instead of 148 and gains 50 units of height. Both branches add 1000 px
			// to the content width.
			if (Channel.dashboardIsHide(this)) {
				if (!isLandscape) {
					contentParams = new RelativeLayout.LayoutParams(contentWidth + 1000, (int) (contentHeight + 50 * scale_h));
				}
				else {
					contentParams = new RelativeLayout.LayoutParams(contentWidth + 1000, contentHeight);
				}
				contentParams.topMargin = isLandscape ? 0 : (int) (80 * scale_h);
				contentParams.leftMargin = 0;
			}
			else {
				contentParams = new RelativeLayout.LayoutParams(contentWidth + 1000, contentHeight);
				contentParams.topMargin = isLandscape ? 0 : (int) (148 * scale_h);
				contentParams.leftMargin = isLandscape ? (int) (180 * scale_w) : 0;
			}
			
			// content has to be in the container before setContentView fills it; subclasses reach
			// content only through that override.
			container.addView(content, contentParams);

			// Not show tab
			if (Channel.dashboardIsHide(this)) {
				if (isLandscape) {
					addNavigatorLandscapeForSimple();
				}
				else {
					addNavigatorPortraitForSimple();
				}
			}
			else {
				if (isLandscape) {
					addNavigatorLandscape();
				}
				else {
					addNavigatorPortrait();
				}
			}

			// Added after the navigators have run, so in landscape backGameView comes before the
			// container in frameBound's child order, and the container is drawn after it.
			frameBound.addView(container, containerParams);
		}
		
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Handle back key
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			int keyCode = event.getKeyCode();
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				// The 0 enter animation leaves the activity underneath unanimated; only the exit
				// uses the named resource.
				overridePendingTransition(
						0, 
						KNPlatformResource.getInstance().getAnimationResourceId(this, "k9_activity_slideout_down"));
	            return true;
	        }
		}
		return super.dispatchKeyEvent(event);
    }

	@Override
	public void setContentView(View view) {
		
		// Relies on content, which onCreate builds under the same region check, so subclasses must
		// call this only after super.onCreate.
		if (KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN()) {
			// Clearing first lets a subclass call this again to swap its view without stacking the
			// old one underneath.
			content.removeAllViews();
			content.addView(view, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			// Reapplies the same rounded white background that onCreate set.
			content.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, isLandscape?5 * scale_h:5 * scale_w, UIUtils.CN_BG_WHITE, UIUtils.CN_BG_WHITE, 1));
			// The window root is frameBound, sized to the full screen, and never the view
			// passed in.
			super.setContentView(frameBound, frameBoundParams);
		} else {
			// Outside US/CN no frame is built, so the view becomes the window content directly.
			super.setContentView(view);
		}
	}
	
	/**
	 * Add portal layer to navigate between three activities
	 */
	private void addNavigatorLandscape() {

		if (KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN()) {

			// The back-to-game button is 100x43 design units scaled by scale_h only, tabs are
			// 170x100 and shadows 136x24. On 1920x1080 (scale_h 1.6875, scale_w ≈ 1.690) the
			// button is 168x72 and each tab 287x168.
			int bwidth = (int) (100 * scale_h);
			int bheight = (int) (43 * scale_h);
			
			int widthRate = (int) (170 * scale_w);
			int heightRate = (int) (100 * scale_h);		
			
			int widthRateSaX = (int) (136 * scale_w);
			int heightRateSaX = (int) (24 * scale_h);		
					
			// Profile layout
			RelativeLayout.LayoutParams profileParams = new RelativeLayout.LayoutParams(widthRate, heightRate);
			// Tabs stack downward from here, each one heightRate plus 5 units below the previous.
			// With scale_h 1.6875: profile at 126, charge at 126 + 168 + 8 = 302, games at 478;
			// without recharge, games moves up to 302.
			profileParams.topMargin = (int) Math.floor(75 * scale_h);
			profileParams.leftMargin = (int) (11 * scale_w);

			profile = new RelativeLayout(this);
			profile.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_profile_landscape"));
			// Tabs use the activity as their listener, so taps on them arrive in onClick below.
			profile.setOnClickListener(this);
			
			// Profile text
			TextView profileText = new TextView(this);
			profileText.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_profile"));
			profileText.setTextColor(UIUtils.TEXT_SOLID_COLOR);
			profileText.getPaint().setFakeBoldText(true);
			profileText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale_h * UIUtils.NEW_TEXT_SIZE_24);
			
			// Profile text layout
			RelativeLayout.LayoutParams profileTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			profileTextParams.leftMargin = (int) (marginHRate * scale_w);
			profileTextParams.bottomMargin = (int) (marginVRate * scale_h);
			
			// Align bottom
			profileTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			
			profile.removeAllViews();
			profile.addView(profileText, profileTextParams);
			
			// Profile shadow
			RelativeLayout.LayoutParams profileShadowParams = new RelativeLayout.LayoutParams(widthRateSaX, heightRateSaX);
			profileShadowParams.topMargin = 0;
			profileShadowParams.leftMargin = (int) (44 * scale_w);
			ImageView profileShadow = new ImageView(this);
			profileShadow.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_shadow"));
			profile.addView(profileShadow, profileShadowParams);
			profileShadow.setVisibility(View.INVISIBLE);

			// With recharge shown three tabs are built; otherwise the charge views stay null and
			// games takes the second slot.
			if (!Channel.rechargeIsHide(this)) {
				// Charge layout
				RelativeLayout.LayoutParams chargeParams = new RelativeLayout.LayoutParams(widthRate, heightRate);
				chargeParams.topMargin = profileParams.topMargin + heightRate + (int) (5 * scale_h);
				chargeParams.leftMargin = (int) (11 * scale_w);

				charge = new RelativeLayout(this);
				charge.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_recharge_landscape"));
				charge.setOnClickListener(this);

				// Charge text
				TextView chargeText = new TextView(this);
				chargeText.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_charge"));
				chargeText.setTextColor(UIUtils.TEXT_SOLID_COLOR);
				chargeText.getPaint().setFakeBoldText(true);
				chargeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale_h * UIUtils.NEW_TEXT_SIZE_24);

				// Charge text layout
				RelativeLayout.LayoutParams chargeTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				chargeTextParams.leftMargin = (int) (marginHRate * scale_w);
				chargeTextParams.bottomMargin = (int) (marginVRate * scale_h);

				// Align bottom
				chargeTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

				charge.removeAllViews();
				charge.addView(chargeText, chargeTextParams);

				// Charge shadow
				RelativeLayout.LayoutParams chargeShadowParams = new RelativeLayout.LayoutParams(widthRateSaX, heightRateSaX);
				chargeShadowParams.topMargin = 0;
				chargeShadowParams.leftMargin = (int) (44 * scale_w);
				chargeShadow = new ImageView(this);
				chargeShadow.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_shadow"));
				charge.addView(chargeShadow, chargeShadowParams);
				chargeShadow.setVisibility(View.INVISIBLE);

				// Games layout
				RelativeLayout.LayoutParams gamesParams = new RelativeLayout.LayoutParams(widthRate, heightRate);
				gamesParams.topMargin = chargeParams.topMargin + heightRate + (int) (5 * scale_h);
				gamesParams.leftMargin = (int) (11 * scale_w);

				games = new RelativeLayout(this);
				games.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_games_landscape"));
				games.setOnClickListener(this);

				// Games text
				TextView gamesText = new TextView(this);
				gamesText.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_games"));
				gamesText.setTextColor(UIUtils.TEXT_SOLID_COLOR);
				gamesText.getPaint().setFakeBoldText(true);
				gamesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_24 * scale_h);

				// Games text layout
				RelativeLayout.LayoutParams gamesTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				gamesTextParams.leftMargin = (int) (marginHRate * scale_w);
				gamesTextParams.bottomMargin = (int) (marginVRate * scale_h);

				// Align bottom
				gamesTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

				games.removeAllViews();
				games.addView(gamesText, gamesTextParams);

				// Games shadow
				RelativeLayout.LayoutParams gamesShadowParams = new RelativeLayout.LayoutParams(widthRateSaX, heightRateSaX);
				gamesShadowParams.topMargin = 0;
				gamesShadowParams.leftMargin = (int) (44 * scale_w);
				gamesShadow = new ImageView(this);
				gamesShadow.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_shadow"));
				games.addView(gamesShadow, gamesShadowParams);
				gamesShadow.setVisibility(View.INVISIBLE);

				// Tabs join the container only here, after they are built, which is why profile is
				// added in both branches.
				container.addView(profile, profileParams);
				container.addView(charge, chargeParams);
				container.addView(games, gamesParams);    		
			}  		
			else {
				// Games layout
				RelativeLayout.LayoutParams gamesParams = new RelativeLayout.LayoutParams(widthRate, heightRate);
				gamesParams.topMargin = profileParams.topMargin + heightRate + (int) (5 * scale_h);
				gamesParams.leftMargin = (int) (11 * scale_w);

				games = new RelativeLayout(this);
				games.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_games_landscape"));
				games.setOnClickListener(this);

				// Games text
				TextView gamesText = new TextView(this);
				gamesText.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_games"));
				gamesText.setTextColor(UIUtils.TEXT_SOLID_COLOR);
				gamesText.getPaint().setFakeBoldText(true);
				gamesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_24 * scale_h);

				// Games text layout
				RelativeLayout.LayoutParams gamesTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				gamesTextParams.leftMargin = (int) (marginHRate * scale_w);
				gamesTextParams.bottomMargin = (int) (marginVRate * scale_h);

				// Align bottom
				gamesTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

				games.removeAllViews();
				games.addView(gamesText, gamesTextParams);

				// Games shadow
				RelativeLayout.LayoutParams gamesShadowParams = new RelativeLayout.LayoutParams(widthRateSaX, heightRateSaX);
				gamesShadowParams.topMargin = 0;
				gamesShadowParams.leftMargin = (int) (44 * scale_w);
				gamesShadow = new ImageView(this);
				gamesShadow.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_shadow"));
				games.addView(gamesShadow, gamesShadowParams);
				gamesShadow.setVisibility(View.INVISIBLE);

				container.addView(profile, profileParams);
				container.addView(games, gamesParams);    	
			}
			
			// Back view layout
			RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Top-left back row: icon then label, centered vertically in a horizontal
			// LinearLayout. Tapping anywhere on the row finishes the activity without overriding
			// the transition.
			backParams.topMargin = (int) Math.floor(25 * scale_h);
			backParams.leftMargin = (int) (26 * scale_w);

			backView = new LinearLayout(this);
			backView.setOrientation(LinearLayout.HORIZONTAL);
			backView.setGravity(Gravity.CENTER_VERTICAL); 

			int backIconWidth = (int) (21 * scale_w);
			// The icon height scales with scale_w like its width, so the icon keeps its 21:23
			// shape whatever the two scale factors are.
			int backIconHeight = (int) (23 * scale_w);

			LinearLayout.LayoutParams backIconParams = new LinearLayout.LayoutParams(backIconWidth, backIconHeight);

			ImageView backIcon = new ImageView(this);
			backIcon.setBackgroundDrawable(KNPlatformResource.getInstance().getDrawable(this, "k9_dashboard_back"));
		
			LinearLayout.LayoutParams backTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			backTextParams.leftMargin = (int) (5 * scale_w);

			TextView backText = new TextView(this);
			backText.setText(KNPlatformResource.getInstance().getString(this, "k9_back_key_text"));
			backText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_28 * scale_h);
			backText.setGravity(Gravity.CENTER_VERTICAL);
			backText.getPaint().setFakeBoldText(true);
			backText.setTextColor(Color.WHITE);

			backView.addView(backIcon, backIconParams);
			backView.addView(backText, backTextParams);
			
			backView.setOnClickListener(new OnClickListener() {
				// Back to game
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			// Placed on frameBound in screen coordinates so that its right edge lands at 203 units
			// plus the content width. On 1920x1080 with tabs: 343 + 1470 − 168 = 1645, so the
			// button spans 1645 to 1813. getContentWidth reads isLandscape, which onCreate set
			// before calling here.
			RelativeLayout.LayoutParams backGameParams = new RelativeLayout.LayoutParams(bwidth, bheight);
			backGameParams.topMargin = (int) (2 * scale_h);
			backGameParams.leftMargin = (int) (203 * scale_w) + getContentWidth() - bwidth;

			// The CustomButton is held in the TextView field, so onBackGamePressed and onClick
			// treat it just like the portrait text control.
			backGameView = new CustomButton(this);
			backGameView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_back_game"));
			backGameView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
					// Unlike the back row, this exit overrides the transition with the
					// slide-out-down animation.
					overridePendingTransition(0, KNPlatformResource.getInstance().getAnimationResourceId(BaseDashboardActivity.this, "k9_activity_slideout_down"));
				}
			});

			container.addView(backView, backParams);
			frameBound.addView(backGameView, backGameParams);
		}
	}

	/**
	 * Add back navigation without tabs
	 */
	private void addNavigatorLandscapeForSimple() {

		// Builds the same back row and back-to-game button as the tabbed landscape layout, without
		// tabs. getContentWidth uses the 1040-unit width here because the dashboard is hidden, so
		// the button sits further right than in the tabbed layout.
		if (KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN()) {

			int bwidth = (int) (100 * scale_h);
			int bheight = (int) (43 * scale_h);

			// Back view layout
			RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			backParams.topMargin = (int) Math.floor(25 * scale_h);
			backParams.leftMargin = (int) (26 * scale_w);

			backView = new LinearLayout(this);
			backView.setOrientation(LinearLayout.HORIZONTAL);
			backView.setGravity(Gravity.CENTER_VERTICAL); 

			int backIconWidth = (int) (21 * scale_w);
			int backIconHeight = (int) (23 * scale_w);

			LinearLayout.LayoutParams backIconParams = new LinearLayout.LayoutParams(backIconWidth, backIconHeight);

			ImageView backIcon = new ImageView(this);
			backIcon.setBackgroundDrawable(KNPlatformResource.getInstance().getDrawable(this, "k9_dashboard_back"));
		
			LinearLayout.LayoutParams backTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			backTextParams.leftMargin = (int) (5 * scale_w);

			TextView backText = new TextView(this);
			backText.setText(KNPlatformResource.getInstance().getString(this, "k9_back_key_text"));
			backText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_28 * scale_h);
			backText.setGravity(Gravity.CENTER_VERTICAL);
			backText.getPaint().setFakeBoldText(true);
			backText.setTextColor(Color.WHITE);

			backView.addView(backIcon, backIconParams);
			backView.addView(backText, backTextParams);

			backView.setOnClickListener(new OnClickListener() {
				// Back to game
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			RelativeLayout.LayoutParams backGameParams = new RelativeLayout.LayoutParams(bwidth, bheight);
			backGameParams.topMargin = (int) (2 * scale_h);
			backGameParams.leftMargin = (int) (203 * scale_w) + getContentWidth() - bwidth;

			backGameView = new CustomButton(this);
			backGameView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_back_game"));
			backGameView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();

					overridePendingTransition(0, KNPlatformResource.getInstance().getAnimationResourceId(BaseDashboardActivity.this, "k9_activity_slideout_down"));
				}
			});

			container.addView(backView, backParams);
			frameBound.addView(backGameView, backGameParams);
		}
	}
	
	/**
	 * Portrait mode layout
	 */
	private void addNavigatorPortrait() {

		if (KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN()) {

			// Portrait tabs form one row 81 units down, each 190x68 units, placed left to right
			// with 5 units between. On 720x1280 (scale_w 1.125) each tab is 213 wide, at x 11, 229
			// and 447.
			int widthRate = (int) (190 * scale_w);
			int heightRate = (int) (68 * scale_h);		

			if (!Channel.rechargeIsHide(this)) {
				// Profile layout
				RelativeLayout.LayoutParams profileParams = new RelativeLayout.LayoutParams(widthRate, heightRate);
				profileParams.topMargin = (int) Math.floor(81 * scale_h);
				profileParams.leftMargin = (int) (10 * scale_w);

				profile = new RelativeLayout(this);
				profile.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_profile_portrait"));
				profile.setOnClickListener(this);

				// Profile text
				TextView profileText = new TextView(this);
				profileText.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_profile"));
				profileText.setTextColor(UIUtils.TEXT_SOLID_COLOR);
				profileText.getPaint().setFakeBoldText(true);
				profileText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_24 * scale_h);

				// Profile text layout
				RelativeLayout.LayoutParams profileTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				profileTextParams.leftMargin = (int) (marginHPRate * scale_w);
				profileTextParams.addRule(RelativeLayout.CENTER_VERTICAL);

				profile.removeAllViews();
				profile.addView(profileText, profileTextParams);

				// Charge layout
				RelativeLayout.LayoutParams chargeParams = new RelativeLayout.LayoutParams(widthRate, heightRate);
				chargeParams.topMargin = (int) Math.floor(81 * scale_h);
				// Reads the width from profileParams, not widthRate, so changing one tab's width
				// shifts every tab after it.
				chargeParams.leftMargin = (int) (profileParams.leftMargin + profileParams.width + 5 * scale_w);

				charge = new RelativeLayout(this);
				charge.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_recharge_portrait"));
				charge.setOnClickListener(this);

				// Charge text
				TextView chargeText = new TextView(this);
				chargeText.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_charge"));
				chargeText.setTextColor(UIUtils.TEXT_SOLID_COLOR);
				chargeText.getPaint().setFakeBoldText(true);
				chargeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_24 * scale_h);

				// Charge text layout
				RelativeLayout.LayoutParams chargeTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				chargeTextParams.leftMargin = (int) (marginHPRate * scale_w);
				chargeTextParams.addRule(RelativeLayout.CENTER_VERTICAL);

				charge.removeAllViews();
				charge.addView(chargeText, chargeTextParams);

				// Games layout
				RelativeLayout.LayoutParams gamesParams = new RelativeLayout.LayoutParams(widthRate, heightRate);
				gamesParams.topMargin = (int) Math.floor(81 * scale_h);
				gamesParams.leftMargin = (int) (chargeParams.leftMargin + chargeParams.width + 5 * scale_w);

				games = new RelativeLayout(this);
				games.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_games_portrait"));
				games.setOnClickListener(this);

				// Games text
				TextView gamesText = new TextView(this);
				gamesText.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_games"));
				gamesText.setTextColor(UIUtils.TEXT_SOLID_COLOR);
				gamesText.getPaint().setFakeBoldText(true);
				gamesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_24 * scale_h);

				// Games text layout
				RelativeLayout.LayoutParams gamesTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				gamesTextParams.leftMargin = (int) (marginHPRate * scale_w);
				gamesTextParams.addRule(RelativeLayout.CENTER_VERTICAL);

				games.removeAllViews();
				games.addView(gamesText, gamesTextParams);

				container.addView(profile, profileParams);
				container.addView(charge, chargeParams);
				container.addView(games, gamesParams);     		
			}  		
			else {
				// Profile layout
				RelativeLayout.LayoutParams profileParams = new RelativeLayout.LayoutParams(widthRate*3/2, heightRate);
				// Without recharge, two tabs share the row, each 1.5 times as wide in integer
				// arithmetic: 213 × 3 / 2 = 319, so games starts at 11 + 319 + 5.625 → 335. These
				// wider tabs use the artwork names ending in 1, which setChecked also picks in
				// this case.
				profileParams.topMargin = (int) Math.floor(81 * scale_h);
				profileParams.leftMargin = (int) (10 * scale_w);

				profile = new RelativeLayout(this);
				profile.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_profile_portrait1"));
				profile.setOnClickListener(this);

				// Profile text
				TextView profileText = new TextView(this);
				profileText.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_profile"));
				profileText.setTextColor(UIUtils.TEXT_SOLID_COLOR);
				profileText.getPaint().setFakeBoldText(true);
				profileText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_24 * scale_h);

				// Profile text layout
				RelativeLayout.LayoutParams profileTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				profileTextParams.leftMargin = (int) (marginHPRate * scale_w);
				profileTextParams.addRule(RelativeLayout.CENTER_VERTICAL);

				profile.removeAllViews();
				profile.addView(profileText, profileTextParams);

				// Games layout
				RelativeLayout.LayoutParams gamesParams = new RelativeLayout.LayoutParams(widthRate*3/2, heightRate);
				gamesParams.topMargin = (int) Math.floor(81 * scale_h);
				gamesParams.leftMargin = (int) (profileParams.leftMargin + profileParams.width + 5 * scale_w);

				games = new RelativeLayout(this);
				games.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_games_portrait1"));
				games.setOnClickListener(this);

				// Games text
				TextView gamesText = new TextView(this);
				gamesText.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_tab_games"));
				gamesText.setTextColor(UIUtils.TEXT_SOLID_COLOR);
				gamesText.getPaint().setFakeBoldText(true);
				gamesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_24 * scale_h);

				// Games text layout
				RelativeLayout.LayoutParams gamesTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// The games label sits 118 units in, while every other portrait label uses the
				// 68-unit marginHPRate.
				gamesTextParams.leftMargin = (int) (118 * scale_w);
				gamesTextParams.addRule(RelativeLayout.CENTER_VERTICAL);

				games.removeAllViews();
				games.addView(gamesText, gamesTextParams);

				container.addView(profile, profileParams);
				container.addView(games, gamesParams);     	
			}

			// Back view layout
			RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			backParams.topMargin = (int) Math.floor(24 * scale_h);
			backParams.leftMargin = (int) (26 * scale_w);

			backView = new LinearLayout(this);
			backView.setOrientation(LinearLayout.HORIZONTAL);
			backView.setGravity(Gravity.CENTER_VERTICAL); 

			int backIconWidth = (int) (21 * scale_w);
			int backIconHeight = (int) (23 * scale_w);

			LinearLayout.LayoutParams backIconParams = new LinearLayout.LayoutParams(backIconWidth, backIconHeight);

			ImageView backIcon = new ImageView(this);
			backIcon.setBackgroundDrawable(KNPlatformResource.getInstance().getDrawable(this, "k9_dashboard_back"));

			LinearLayout.LayoutParams backTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			backTextParams.leftMargin = (int) (5 * scale_w);

			TextView backText = new TextView(this);
			backText.setText(KNPlatformResource.getInstance().getString(this, "k9_back_key_text"));
			backText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_28 * scale_h);
			backText.setGravity(Gravity.CENTER_VERTICAL);
			backText.getPaint().setFakeBoldText(true);
			backText.setTextColor(Color.WHITE);

			backView.setOnClickListener(new OnClickListener() {
				// Back to game
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			// In portrait, back-to-game is a text label with an icon to its right, grouped in
			// gameLayout and pinned to the container's right edge 24 units down.
			RelativeLayout.LayoutParams backGameContainerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			backGameContainerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			backGameContainerParams.topMargin = (int) Math.floor(24 * scale_h);
			backGameContainerParams.rightMargin = (int) Math.floor(25 * scale_h);
			
			RelativeLayout gameLayout = new RelativeLayout(this);

			RelativeLayout.LayoutParams gameLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			gameLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			
			backGameView = new TextView(this);
			// The id lets the icon's RIGHT_OF rule refer to the label; the rule resolves among
			// gameLayout's children, which are only these two.
			backGameView.setId(4000);
			backGameView.setSingleLine(true);
			backGameView.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_back_game"));
			backGameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_28 * scale_h);
			backGameView.getPaint().setFakeBoldText(true);
			backGameView.setTextColor(Color.WHITE);
			backGameView.setGravity(Gravity.CENTER_VERTICAL);

			int backGameIconWidth = (int) (26 * scale_w);
			int backGameIconHeight = (int) (26 * scale_w);

			RelativeLayout.LayoutParams backGameIconParams = new RelativeLayout.LayoutParams(backGameIconWidth, backGameIconHeight);
			backGameIconParams.addRule(RelativeLayout.RIGHT_OF, backGameView.getId());
			backGameIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
			backGameIconParams.topMargin = (int) (2 * scale_w);
			backGameIconParams.leftMargin = (int) (5 * scale_w);

			ImageView backGameIcon = new ImageView(this);
			backGameIcon.setBackgroundDrawable(KNPlatformResource.getInstance().getDrawable(this, "k9_dashboard_back_game_portrait"));
			// The listener sits on the label, which is also the view that onBackGamePressed
			// disables and animates.
			backGameView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
					overridePendingTransition(0, KNPlatformResource.getInstance().getAnimationResourceId(BaseDashboardActivity.this, "k9_activity_slideout_down"));
				}
			});
			// The label is added before the icon, whose position is defined relative to it.
			backView.addView(backIcon, backIconParams);
			backView.addView(backText, backTextParams);

			gameLayout.addView(backGameView, gameLayoutParams);
			gameLayout.addView(backGameIcon, backGameIconParams);

			container.addView(backView, backParams);
			container.addView(gameLayout, backGameContainerParams);
		}
	}

	/**
	 * Portrait mode layout without tabs
	 */
	private void addNavigatorPortraitForSimple() {

		if (KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN()) {

			// Simple portrait layout: the same back row and back-to-game group as the tabbed
			// portrait layout, with no tabs, so profile, charge and games stay null.
			int widthRate = (int) (190 * scale_w);
			int heightRate = (int) (68 * scale_h);		


			// Profile layout
			RelativeLayout.LayoutParams profileParams = new RelativeLayout.LayoutParams(widthRate, heightRate);
			profileParams.topMargin = (int) Math.floor(81 * scale_h);
			profileParams.leftMargin = (int) (10 * scale_w);

			// Back view layout
			RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			backParams.topMargin = (int) Math.floor(24 * scale_h);
			backParams.leftMargin = (int) (26 * scale_w);

			backView = new LinearLayout(this);
			backView.setOrientation(LinearLayout.HORIZONTAL);
			backView.setGravity(Gravity.CENTER_VERTICAL); 

			int backIconWidth = (int) (21 * scale_w);
			int backIconHeight = (int) (23 * scale_w);

			LinearLayout.LayoutParams backIconParams = new LinearLayout.LayoutParams(backIconWidth, backIconHeight);

			ImageView backIcon = new ImageView(this);
			backIcon.setBackgroundDrawable(KNPlatformResource.getInstance().getDrawable(this, "k9_dashboard_back"));

			LinearLayout.LayoutParams backTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			backTextParams.leftMargin = (int) (5 * scale_w);

			TextView backText = new TextView(this);
			backText.setText(KNPlatformResource.getInstance().getString(this, "k9_back_key_text"));
			backText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_28 * scale_h);
			backText.setGravity(Gravity.CENTER_VERTICAL);
			backText.getPaint().setFakeBoldText(true);
			backText.setTextColor(Color.WHITE);

			backView.setOnClickListener(new OnClickListener() {
				// Back to game
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			RelativeLayout.LayoutParams backGameContainerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			backGameContainerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			backGameContainerParams.topMargin = (int) Math.floor(24 * scale_h);
			backGameContainerParams.rightMargin = (int) Math.floor(25 * scale_h);

			RelativeLayout gameLayout = new RelativeLayout(this);

			RelativeLayout.LayoutParams gameLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			gameLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

			backGameView = new TextView(this);
			backGameView.setId(4000);
			backGameView.setSingleLine(true);
			backGameView.setText(KNPlatformResource.getInstance().getString(this, "k9_dashboard_back_game"));
			backGameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.NEW_TEXT_SIZE_28 * scale_h);
			backGameView.getPaint().setFakeBoldText(true);
			backGameView.setTextColor(Color.WHITE);
			backGameView.setGravity(Gravity.CENTER_VERTICAL);

			int backGameIconWidth = (int) (26 * scale_w);
			int backGameIconHeight = (int) (26 * scale_w);

			RelativeLayout.LayoutParams backGameIconParams = new RelativeLayout.LayoutParams(backGameIconWidth, backGameIconHeight);
			backGameIconParams.addRule(RelativeLayout.RIGHT_OF, backGameView.getId());
			backGameIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
			backGameIconParams.topMargin = (int) (2 * scale_w);
			backGameIconParams.leftMargin = (int) (5 * scale_w);

			ImageView backGameIcon = new ImageView(this);
			backGameIcon.setBackgroundDrawable(KNPlatformResource.getInstance().getDrawable(this, "k9_dashboard_back_game_portrait"));
			backGameView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
					overridePendingTransition(0, KNPlatformResource.getInstance().getAnimationResourceId(BaseDashboardActivity.this, "k9_activity_slideout_down"));
				}
			});
			backView.addView(backIcon, backIconParams);
			backView.addView(backText, backTextParams);

			gameLayout.addView(backGameView, gameLayoutParams);
			gameLayout.addView(backGameIcon, backGameIconParams);

			container.addView(backView, backParams);
			container.addView(gameLayout, backGameContainerParams);
		}
	}

	/**
	 * Play the back game button animation, then close the dashboard
	 */
	public void onBackGamePressed() {
		// Disabling first blocks repeat taps while the two animations run. The control is never
		// re-enabled because the activity finishes at the end. This needs backGameView, which
		// exists only after a navigator built it in the US/CN layout.
		backGameView.setEnabled(false);
		LYPlatformAnalytics.onEvent(this, "click_back_game_button", null);

		// Chained animations: slide down, then its end listener loads and starts slide up, and
		// only when that ends does the activity finish with the slide-out-down exit. The activity
		// stays open for both durations.
		Animation slideDown = AnimationUtils.loadAnimation(this, KNPlatformResource.getInstance().getAnimationResourceId(this, "k9_back_game_slide_down"));
		slideDown.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				Animation slideUp = AnimationUtils.loadAnimation(BaseDashboardActivity.this, KNPlatformResource.getInstance().getAnimationResourceId(BaseDashboardActivity.this, "k9_back_game_slide_up"));
				slideUp.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationEnd(Animation animation) {
						finish();
						overridePendingTransition(0, KNPlatformResource.getInstance().getAnimationResourceId(BaseDashboardActivity.this, "k9_activity_slideout_down"));
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationStart(Animation animation) {
					}
				});
				backGameView.startAnimation(slideUp);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		backGameView.startAnimation(slideDown);
	}

	@Override
	public void onClick(View v) {
		// Compares view identity against the stored fields. In the simple layouts the tab fields
		// are null, so no tap can match them, and the dashboardIsHide checks keep the tab branches
		// from running there.
		if (v == backGameView) {
			onBackGamePressed();
		}
		else if (v == profile) {
			if (!Channel.dashboardIsHide(this)) {
				// Tab indexes passed to setChecked are 0 for profile, 1 for charge and 2 for
				// games; the artwork changes before the subclass hook runs.
				setChecked(0);
				onProfilePressed();
			}
		}
		else if (v == charge) {
			if (!Channel.dashboardIsHide(this)) {
				setChecked(1);
				onChargePressed();
			}
		}
		else if (v == games && !Channel.dashboardIsHide(this)) {
			setChecked(2);
			onGamesPressed();
		}
	}
	
	/**
	 * Sets each tab's pressed or normal artwork for the chosen index; any index other than 0, 1 or
	 * 2 changes nothing. Nothing happens when the dashboard is hidden or outside US/CN, since the
	 * tab views are not built then. Portrait without recharge uses the artwork ending in 1 to
	 * match the wider two-tab row.
	 */
	public void setChecked(int checkedId) {
		
		// Show tab
		if (!Channel.dashboardIsHide(this)) {
			if (KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN()) {
				
				switch (checkedId) {
				
				case 0:
					if (!Channel.rechargeIsHide(this)) {
						profile.setBackgroundResource(isLandscape ? KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_profile_pressed_landscape") : KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_profile_pressed_portrait"));
						charge.setBackgroundResource(isLandscape ? KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_recharge_landscape") : KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_recharge_portrait"));
						// Landscape shadows: selecting profile shows the charge shadow, selecting
						// charge shows the games shadow, and selecting games shows neither. In the
						// three-tab layout that is the tab stacked right below the selected one.
						// chargeShadow is touched only when recharge is shown, since it is null
						// otherwise.
						if (isLandscape)
							chargeShadow.setVisibility(View.VISIBLE);
						games.setBackgroundResource(isLandscape ? KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_games_landscape") : KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_games_portrait"));
					}
					else {
						profile.setBackgroundResource(isLandscape ? KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_profile_pressed_landscape") : KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_profile_pressed_portrait1"));
						games.setBackgroundResource(isLandscape ? KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_games_landscape") : KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_games_portrait1"));
					}
					// Runs in both recharge cases, so without recharge the games shadow is hidden
					// for index 0, shown for 1 and hidden for 2.
					if (isLandscape)
						gamesShadow.setVisibility(View.INVISIBLE);
					break;
				case 1:
					if (!Channel.rechargeIsHide(this)) {
						profile.setBackgroundResource(isLandscape ? KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_profile_landscape") : KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_profile_portrait"));
						charge.setBackgroundResource(isLandscape ? KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_recharge_pressed_landscape") : KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_recharge_pressed_portrait"));
						if (isLandscape)
							chargeShadow.setVisibility(View.INVISIBLE);
						games.setBackgroundResource(isLandscape ? KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_games_landscape") : KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_games_portrait"));
					}
					else {
						profile.setBackgroundResource(isLandscape ? KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_profile_landscape") : KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_profile_portrait1"));
						games.setBackgroundResource(isLandscape ? KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_games_landscape") : KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_games_portrait1"));
					}
					if (isLandscape)
						gamesShadow.setVisibility(View.VISIBLE);
					break;
				case 2:
					if (!Channel.rechargeIsHide(this)) {
						profile.setBackgroundResource(isLandscape ? KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_profile_landscape") : KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_profile_portrait"));
						charge.setBackgroundResource(isLandscape ? KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_recharge_landscape") : KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_recharge_portrait"));
						if (isLandscape)
							chargeShadow.setVisibility(View.INVISIBLE);
						games.setBackgroundResource(isLandscape ? KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_games_pressed_landscape") : KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_games_pressed_portrait"));
					}
					else {
						profile.setBackgroundResource(isLandscape ? KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_profile_landscape") : KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_profile_portrait1"));
						games.setBackgroundResource(isLandscape? KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_games_pressed_landscape") : KNPlatformResource.getInstance().getDrawableResourceId(this, "k9_dashboard_tab_games_pressed_portrait1"));						
					}
					if (isLandscape)
						gamesShadow.setVisibility(View.INVISIBLE);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Subclass hooks, one per tab, called from onClick after setChecked and only while the
	 * dashboard tabs are shown.
	 */
	protected abstract void onProfilePressed();

	protected abstract void onChargePressed();

	protected abstract void onGamesPressed();
	
	/**
	 * Returns null outside US/CN, where no back row is built; inside, it stays null until onCreate
	 * has run a navigator.
	 */
	public LinearLayout getBackView() {
		
		if (KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN())
			return backView;
		else
			return null;
	}
	
	/**
	 * Content sizes in design units, multiplied by the matching scale in the getters. The
	 * landscape 870 equals the 1050 background minus the 180-unit tab column, and the portrait 600
	 * equals the portrait background width.
	 */
	private static final int CONTENT_HEIGHT = 957;
	private static final int CONTENT_WIDTH = 600;
	private static final int LANDSCAPE_CONTENT_HEIGHT = 595;
	private static final int LANDSCAPE_CONTENT_WIDTH = 870;
	private static final int LANDSCAPE_CONTENT_WIDTH_NEW = 1040;
	private static final int CONTENT_HEIGHT_NEW = 1070;

	/**
	 * Returns 0 outside US/CN. On 1920x1080 landscape it gives 595 × 1.6875 → 1004. On 720x1280
	 * portrait it gives 957 × 1.127 → 1078 with tabs, or 1070 × 1.127 → 1205 when the dashboard is
	 * hidden.
	 */
	public int getContentHeight() {

		if (KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN()) {
			if (Channel.dashboardIsHide(this) && !isLandscape) {
				return (int) (CONTENT_HEIGHT_NEW * scale_h);
			}
			return isLandscape ? (int) (LANDSCAPE_CONTENT_HEIGHT * scale_h) : (int) (CONTENT_HEIGHT * scale_h);
		} else {
			return 0;	
		}
	}

	/**
	 * Landscape width depends on the tabs: 870 units with them (1470 px on 1920x1080) and 1040
	 * without (1757 px). Portrait is 600 units in both cases (675 px at scale_w 1.125). The
	 * landscape navigators place the back-to-game button from this value.
	 */
	public int getContentWidth() {
		
		if (KNPlatform.getInstance().isUS() || KNPlatform.getInstance().isCN()) {
			return isLandscape ? (Channel.dashboardIsHide(this) ? (int) (LANDSCAPE_CONTENT_WIDTH_NEW * scale_w) : (int) (LANDSCAPE_CONTENT_WIDTH * scale_w)) : (int) (CONTENT_WIDTH * scale_w);
		} else {
			return 0;
		}

	}

	/**
	 * Returns the same fields as getWidth and getHeight, holding the size from the last
	 * isLandscape() call.
	 */
	public int getScreenWidth() {
		return width_;
	}

	public int getScreenHeight() {
		return height_;
	}

}
