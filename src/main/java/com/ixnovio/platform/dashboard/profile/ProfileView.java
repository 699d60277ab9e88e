/*
 * Builds and refreshes the dashboard profile screen. The screen has a list of profile rows, a tips
 * banner for weak accounts, and a retry view shown when loading fails. The constructor first fills
 * the template model from a cached JSON response kept in preferences, then starts a Volley
 * request. A good response is parsed into that same template, each row is a clone of it tagged
 * with a PROFILE_ITEM, and the rows sit in one list that the adapter is built on. createView must
 * run before that request finishes, because both the success and failure paths draw into the
 * content container it creates. Progress-dialog messages go to the activity through the Handler.
 */
package com.ixnovio.platform.dashboard.profile;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.KNInitConfiguration;
import com.ixnovio.platform.KNPlatform;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnovio.platform.channel.Channel;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.dashboard.gamelist.GameListModel;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.LYPlatformAnalytics;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.TextChecker;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.http.SharedRequestQueue;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.StatefulView;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileView {

	/**
	 * Server mode (sandbox or production) combined with weak account and direct charge mode
	 */
	public enum TYPE{
		
		SANDBOX_WEAKACCOUNT_DIRECTCHARGE,
		
		SANDBOX_WEAKACCOUNT,
		
		SANDBOX_DIRECTCHARGE,
		
		SANDBOX,
		
		PRODUCTION_WEAKACCOUNT_DIRECTCHARGE,
		
		PRODUCTION_WEAKACCOUNT,
		
		PRODUCTION_DIRECTCHARGE,
		
		PRODUCTION;
	}
	private static final String TAG = "ProfileView";

	/**
	 * Outer vertical container returned by getFrameBound; it holds the optional tips banner above
	 * frameBound_.
	 */
	private LinearLayout 		     frameBound;
	/**
	 * Its only child is swapped between the profile list and the retry view by calling
	 * removeAllViews and then addView.
	 */
	private RelativeLayout 		   frameBound_;  //具体内容布局
	private RelativeLayout			 retryView; //错误提示页面
	private RelativeLayout.LayoutParams retryViewParams;
	private TextView          retryText;
	/**
	 * Created once by showProfileView and reattached with prifileListParams on later refreshes.
	 */
	private ListView profileItemList;
	private RelativeLayout.LayoutParams prifileListParams;
	
	private KNPlatformDashboardActivity  activity;
	private Handler			   handler;
	private ProfileItemAdapter profileItemAdapter;
	private boolean 		   isLandscape;//是否为横向
	/**
	 * Template that parseProfileResponse writes into; getModel clones it for every row, and the
	 * rows are rebuilt from it after each successful parse.
	 */
	private ProfileModel	   model;
	/**
	 * Row list handed to the adapter; after the first build it is refilled in place rather than
	 * replaced, so the same list object stays attached to the adapter.
	 */
	private List<ProfileModel> 	models;

	private int width_, height_;
	private float scale_w, scale_h;
	/**
	 * Stays -1 until a parsed response supplies charge_mode; only the value 1 selects the
	 * direct-charge item set in getProfileModels.
	 */
	private int   chargeMode = -1;
	private boolean isWeakAccount ;
	
	/**
	 * Recomputed on each getProfileModels call from the server mode, chargeMode and isWeakAccount.
	 */
	private TYPE type; //this is sandbox or product

	/**
	 * Raw JSON of the last successful profile response, first loaded from preferences under the
	 * request path. It is an empty string when nothing is cached, and a fresh response equal to it
	 * is not parsed again.
	 */
	private String localProfileResponse;

	public ProfileView(KNPlatformDashboardActivity activity, Handler handler) 
	{
		this.activity = activity;
		this.handler  = handler;
		this.isLandscape = activity.isLandscape();
		width_  = activity.getContentWidth();
		height_ = activity.getContentHeight();
		scale_w = activity.getWidthScale();
		scale_h = activity.getHeightScale();
		
		// Read once here; getProfileModels and createView use this snapshot, while
		// parseProfileResponse asks VariableManager again when choosing between the account and
		// email fields.
		isWeakAccount = VariableManager.getInstance().isWeakAccount();
		initModels(); //init models
		
		LYPlatformAnalytics.onEvent(activity, "enter_profile", null);
	}
	
	private  final int SDK_WRAP_CONTENT  = AbsListView.LayoutParams.WRAP_CONTENT;
	
	/**
	 * Builds the banner shown above the list for weak accounts. It is either a yellow warning row
	 * with an icon and tip text or, when the channel hides dashboard items, an empty text view
	 * that gets padding only in landscape. Sizes scale by scale_w, except the icon, which uses
	 * scale_h in landscape.
	 */
	private RelativeLayout createTipsView() 
	{
		//LayoutParams and params
		final int SDK_RL_LAYOUT_PARAM_MP_PX  = width_;
		final int SDK_RL_LAYOUT_PARAM_MAX_PX = SDK_WRAP_CONTENT;
		
		final int SIZE_TIPS_PADDING = (int)(20 * scale_w);//Tips Padding
		final int TEXT_SIZE  = (int)(UIUtils.SMALL_TEXT_SIZE * scale_w);
		final int DRAWABLE_SIZE  = isLandscape ? (int)(29 * scale_h) : (int)(29 * scale_w);
		final int DRAWABLE_PADDING = (int)(20 * scale_w);
		final int COLOR_MESSAGE_BG = UIUtils.BG_YELLOW;
		
		RelativeLayout.LayoutParams params; 
		
		RelativeLayout layout = new RelativeLayout(activity);
		// These AbsListView params are set on the layout itself, but createView adds the layout
		// with its own RelativeLayout params, which replace them.
		AbsListView.LayoutParams absListViewParams= new AbsListView.LayoutParams(SDK_RL_LAYOUT_PARAM_MP_PX, SDK_RL_LAYOUT_PARAM_MAX_PX);
		layout.setLayoutParams(absListViewParams); 
		layout.setBackgroundColor(Color.WHITE);
		
		//layout params
		params =new RelativeLayout.LayoutParams(SDK_RL_LAYOUT_PARAM_MP_PX, SDK_RL_LAYOUT_PARAM_MAX_PX);
		params.topMargin = 0;
		params.leftMargin = 0;
		TextView view = new TextView(activity);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
		view.setTextColor(UIUtils.TEXT_SOLID_COLOR);
		
		if(!Channel.dashboardIsHide(activity))
		{
			Drawable drawable = KNPlatformResource.getInstance().getDrawable(activity, "k9_login_warn_icon");
			// Compound drawables need explicit bounds; with a scale of 1.5 the icon is 43 by 43
			// pixels (29 * 1.5 = 43.5, truncated).
			drawable.setBounds(0, 0, DRAWABLE_SIZE, DRAWABLE_SIZE);
			view.setCompoundDrawables(drawable, null, null, null);
			view.setCompoundDrawablePadding(DRAWABLE_PADDING);
			
			view.setPadding(SIZE_TIPS_PADDING, SIZE_TIPS_PADDING, SIZE_TIPS_PADDING,SIZE_TIPS_PADDING);
			view.setBackgroundColor(COLOR_MESSAGE_BG);
			view.setText(KNPlatformResource.getInstance().getString(activity, "k9_dashboard_profile_tips"));
		}
		else if(isLandscape)//横屏时提供padding值
		{
			view.setPadding(SIZE_TIPS_PADDING, SIZE_TIPS_PADDING, SIZE_TIPS_PADDING,SIZE_TIPS_PADDING);
		}
		layout.addView(view, params);
		return layout;
	}
	
	//处理请求页面错误
	private void dispatchProfileRequestError() 
	{
		handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
		if(models == null || models.size() == 0)
		{
			showRetryView();
		}
		else
		{
			
			String leftText = KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_cancel_text");
	    	String rightText= KNPlatformResource.getInstance().getString(activity, "k9_common_dialog_retry_text");
	    	String  message       = KNPlatformResource.getInstance().getString(activity, "k9_retry_by_network_error");
			// If creating the dialog throws, the exception is printed and the existing rows simply
			// stay on screen.
			try {
				new CommonDialog(activity, leftText, rightText, message, true) {
					
					@Override
					public void onSecond() 
					{
						getProfile();
					}
				}.show();
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		
		}
	}

	/**
	 * Returns a clone of the template tagged with the given item and its localized label.
	 * PLATFORM_INFO gets an empty label and APPS the fixed text Apps, while an item with no case
	 * keeps the label the clone already carried.
	 */
	private ProfileModel getModel(ProfileModel.PROFILE_ITEM item) 
	{
		ProfileModel buff;
		buff = model.clone();
		buff.setItem(item);
		switch (item) {
		case PLATFORM_INFO:
			buff.setItemName("");
			break;
		case ACCOUNT:
			buff.setItemName(KNPlatformResource.getInstance().getString(activity, "k9_dashbaord_profile_account"));
			break;
		case GENDER:
			buff.setItemName(KNPlatformResource.getInstance().getString(activity, "k9_dashbaord_profile_gender"));
			break;
		case BIRTH:
			buff.setItemName(KNPlatformResource.getInstance().getString(activity, "k9_dashbaord_profile_birthday"));
			break;
		case APPS:
			buff.setItemName("Apps");
			break;
		case CHARGE_HISTORY:
			buff.setItemName(KNPlatformResource.getInstance().getString(activity, "k9_dashbaord_profile_charge_history"));
			break;
		case NOTIFICATION:
			buff.setItemName(KNPlatformResource.getInstance().getString(activity, "k9_dashbaord_profile_notification"));
			break;
		case CSCHAT:
			buff.setItemName(KNPlatformResource.getInstance().getString(activity, "k9_dashbaord_profile_custom_service"));
			break;
		case PASSWORD:
			buff.setItemName(KNPlatformResource.getInstance().getString(activity, "k9_dashbaord_profile_password"));
			break;
		case LOGOUT:
			buff.setItemName(KNPlatformResource.getInstance().getString(activity, "k9_dashbaord_profile_logout"));
			break;
		case MORE_GAMES:
			buff.setItemName(KNPlatformResource.getInstance().getString(activity, "k9_channel_more_games"));
			break;
		default:
			break;
		}
		return buff;
	}
	
	/**
	 * The cache is applied first so chargeMode and the template are filled before the network
	 * request, whose result may replace them.
	 */
	private void initModels() 
	{
		
		models = new ArrayList<ProfileModel>();
		model = new ProfileModel();
		
		loadCache();
		getProfile();
	}

	/**
	 * The cache key is the request path of a new ProfileRequestModel, the same key getProfile
	 * saves under. Unparseable JSON is printed and ignored, and a parse that returns null leaves
	 * the template as it was.
	 */
	private void loadCache() 
	{
		localProfileResponse = PreferenceUtils.loadString(activity, new ProfileRequestModel().getPath(), "");
		if(!TextUtils.isEmpty(localProfileResponse))
		{
			JSONObject json;
			try {
				json = new JSONObject(localProfileResponse);
				ProfileModel cacheModel = parseProfileResponse(json);
				if(cacheModel != null)
				{
					model = cacheModel;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fills the template model, and some VariableManager values, from a profile response and
	 * returns it or null. Null comes back when error is missing or not 0, when charge_mode, user
	 * or user_id is absent, when a required user field is missing so getString throws, or when any
	 * played game lacks icon, app_id or name. Fields set before such a failure stay on the
	 * template.
	 */
	private ProfileModel parseProfileResponse(JSONObject json) 
	{
		ProfileModel retModel = null;
		try 
		{
			
			if(json.has("error") && json.optInt("error") == 0  && json.has("charge_mode"))
			{
				// Set before any later check can fail, so even a response that is finally rejected
				// changes chargeMode.
				chargeMode = json.getInt("charge_mode");
				// Missing counters become 0 both on the template and in VariableManager, so counts
				// from an earlier response do not linger.
				if(!json.has("msg_num"))
				{
					model.setMsgNum(0);
					VariableManager.getInstance().setMsgNum(0L);
				}else
				{
					int msg = json.getInt("msg_num");
					model.setMsgNum(msg);
					VariableManager.getInstance().setMsgNum(msg);
				}
				if(!json.has("cs_num"))
				{
					model.setCsNum(0);
					VariableManager.getInstance().setCsNum(0L);
				}else
				{
					int cs = json.getInt("cs_num");
					model.setCsNum(cs);
					VariableManager.getInstance().setCsNum(cs);
				}
				
				if(!json.has("balance"))
				{
					model.setBalance(0L);
				}else
				{
					model.setBalance(json.optLong("balance"));
				}
				
				if(json.has("user"))
				{
					JSONObject buff = json.getJSONObject("user");
					if(buff.has("user_id"))
					{
						String user_id = buff.getString("user_id");
						model.setUserId(TextChecker.isNull(user_id)?"":user_id);
						
						// Server dates come as year-month-day; 1990-05-07 splits into three parts
						// and becomes 05/07/1990. Any other shape, or an empty value, stores an
						// empty string.
						String birthday =  buff.getString("birthday");
						if(!TextChecker.isNull(birthday))
						{
							String[] birthdays = birthday.split("-");
							if(birthdays.length == 3 && birthdays != null)
							{
								model.setBirth(new StringBuilder(birthdays[1]).append("/").append(birthdays[2]).append("/").append(birthdays[0]).toString());
							}
							else
							{
								model.setBirth(""); //just return empty string
							}
						}
						else
						{
							model.setBirth("");
						}
						String thumb = buff.getString("thumb");
						model.setThumb(thumb);
						
						// The thumbnail URL is also persisted under the preference key thumb.
						PreferenceUtils.saveString(activity, "thumb", thumb);
						
						String nickname = buff.getString("nickname");
						model.setUserName(TextChecker.isNull(nickname)?"":Uri.decode(nickname));
						
						// Weak accounts read the account field and others the email field; both
						// are URI-decoded before they are stored, as the nickname is.
						String account;
						
						//based on account type, to get account
						if(VariableManager.getInstance().isWeakAccount())
						{
							  account = buff.getString("account");
						}
						else
						{
							  account = buff.getString("email");
						}
						
						// party_id is optional; an empty or missing value keeps whatever pid
						// VariableManager already holds.
						String partyid  = buff.optString("party_id");
						if(!TextUtils.isEmpty(partyid))
						{
							VariableManager.getInstance().setPid(partyid);
						}
						if(buff.has("user_state"))
						{
							int userState = Integer.parseInt(buff.optString("user_state"));
							VariableManager.getInstance().setUserStat(userState);
						}
						
						model.setAccount(TextChecker.isNull(account)?"":Uri.decode(account));
						
						// sex arrives as a string. 1 maps to the male label, 2 to female and every
						// other value to the other label, while the raw number is kept through
						// setSex.
						final int gender = Integer.valueOf(buff.getString("sex"));
						
						model.setSex(gender);
						
						switch (gender) {
						case 1:
							model.setGender(KNPlatformResource.getInstance().getString(activity, "k9_info_upload_profile_male"));
							break;
						case 2:
							model.setGender(KNPlatformResource.getInstance().getString(activity, "k9_info_upload_profile_female"));
							break;
						default:
							model.setGender(KNPlatformResource.getInstance().getString(activity, "k9_info_upload_profile_other"));
							break;
						}
						
						// When played_games or its games array is absent or empty, the template is
						// returned with its previous game list untouched.
						buff = json.optJSONObject("played_games");
						
						if(buff == null || buff.equals(null))
						{
							return model;
						}
						
						JSONArray array = buff.optJSONArray("games");
						
						if(array == null || array.equals(null) || array.length() == 0)
						{
							return model;
						}
						
						// Games go into a new list that is set on the template only after every
						// entry passes the field check, so one bad entry leaves the old game list
						// in place and makes the whole parse return null.
						List<GameListModel> models_ = new ArrayList<GameListModel>();
						GameListModel model_;
						
						for (int i = 0; i < array.length(); i++) 
						{
							buff = array.getJSONObject(i);
							model_ = new GameListModel();
							if(!buff.has("icon") || !buff.has("app_id") || !buff.has("name"))
							{
								return retModel;
							}
							
							model_.setUrl(buff.getString("icon"));
							model_.setAppId(buff.getString("app_id"));
							model_.setAppName(buff.getString("name"));
							models_.add(model_);
						}
						model.setModels(models_); 
						
						// retModel is set only on this full path; the early returns above hand
						// back the template directly.
						retModel = model;
					}

				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return retModel;
	}

	/**
	 * On the first call, builds the ListView with a spacer footer and an adapter over a freshly
	 * built row list. On later calls, reattaches the existing list, replacing a retry view if one
	 * was shown, and notifies the adapter when there are rows.
	 */
	private void showProfileView() 
	{
		
		if(profileItemList != null)
		{
			frameBound_.removeAllViews();
			frameBound_.addView(profileItemList, prifileListParams);
			if(models == null || models.size() == 0)
			{
				
			}
			else
			{
				profileItemAdapter.notifyDataSetChanged();
			}
		}
		else
		{
			//LayoutParams and params
			final int SDK_RL_LAYOUT_PARAM_MP_PX  = width_;
			final int SDK_RL_LAYOUT_PARAM_MAX_PX = height_;
			prifileListParams =new RelativeLayout.LayoutParams(SDK_RL_LAYOUT_PARAM_MP_PX, SDK_RL_LAYOUT_PARAM_MAX_PX);
			prifileListParams.topMargin = 0;
			prifileListParams.leftMargin = 0;
			// The adapter receives chargeMode as it stands now, which already reflects the cached
			// response if one was parsed in loadCache.
			models = getProfileModels();
			profileItemList = new ListView(activity);
			profileItemList.setBackgroundColor(Color.TRANSPARENT);
			RelativeLayout layout = new RelativeLayout(activity);//这个footerView可以是任何的
			
			// A blank footer adds space after the last row: 20 * scale_h high, and 1070 or 640
			// wide scaled by scale_w for landscape or portrait.
			int footerHeigth = (int)(20*scale_h);
			int footerWidth  = isLandscape ? (int)(1070*scale_w) : (int)(640*scale_w);
			
			layout.setLayoutParams(new AbsListView.LayoutParams(footerWidth, footerHeigth));
			profileItemList.addFooterView(layout);
			
			profileItemAdapter = new ProfileItemAdapter(activity, handler, models, isLandscape,chargeMode);
			profileItemList.setAdapter(profileItemAdapter);
			
			//设置分割线的大小
			profileItemList.setDivider(new ColorDrawable(UIUtils.CN_BG_WHITE));
			// Divider thickness is 5 units, scaled by height in landscape and by width in
			// portrait; a scale of 2 gives 10 pixels.
			profileItemList.setDividerHeight((int)(isLandscape ? 5 * activity.getHeightScale() : 5 * activity.getWidthScale()));
			profileItemList.setCacheColorHint(0);
			profileItemList.setVerticalScrollBarEnabled(false);
			profileItemList.setHorizontalScrollBarEnabled(false);
			frameBound_.addView(profileItemList, prifileListParams);
		}
	}
	
	/**
	 * Shows a centred retry button with the network-error text above it, building the views once
	 * and reusing them afterwards. Tapping the button calls getProfile again.
	 */
	private void showRetryView() 
	{
		if(retryView != null)
		{
			frameBound_.removeAllViews();
			frameBound_.addView(retryView, retryViewParams);
		}
		else
		{
			final int SIZE_RETRY_BUTTON = isLandscape ? (int)(100 * scale_h) : (int)(100 * scale_w);
			
			final int SDK_RL_LAYOUT_PARAM_MP_PX  = width_;
			final int SIZE_TEXT_PADDING = isLandscape ? (int)(40 * scale_h) : (int)(40 * scale_w);
			// The text box is as tall as the button's top margin and is bottom-aligned, so its
			// text ends just above the button. In portrait with both scales at 1, the button is
			// 100 px, its top is 468 - 50 = 418, and the text box is 418 px with 40 px bottom
			// padding.
			final int SDK_RL_LAYOUT_PARAM_PX_TEXTTOP = isLandscape ? (int)(270 * scale_h -SIZE_RETRY_BUTTON /2) : (int)(468 * scale_h - SIZE_RETRY_BUTTON /2); 
			// Centres the button horizontally; for a 720 px content width and a 100 px button, the
			// left margin is (720 - 100) / 2 = 310.
			final int SDK_RL_LAYOUT_PARAM_PX_RETRYLEFT = (int)((width_ - SIZE_RETRY_BUTTON) /2f);
			final int SDK_RL_LAYOUT_PARAM_PX_RETRYTOP  = isLandscape ? (int)(270 * scale_h -SIZE_RETRY_BUTTON /2) : (int)(468 * scale_h - SIZE_RETRY_BUTTON /2);
			final int TEXT_SIZE  = isLandscape ? (int)(UIUtils.MEDIUM_TEXT_SIZE * scale_h) : (int)(UIUtils.MEDIUM_TEXT_SIZE * scale_w);
			
			retryView = new RelativeLayout(activity);
			retryViewParams = new RelativeLayout.LayoutParams(width_, height_);
			retryViewParams.leftMargin = 0;
			retryViewParams.topMargin  = 0;
			
			ImageView retryButton = new ImageView(activity);
			// Index 0 holds the normal image and indices 1 and 2 both hold the pressed image;
			// StatefulView.setbg builds the background drawable from these ids at the button size.
			Integer[] colorIdArr = new Integer[3];
			colorIdArr[0] = KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_retry_button");
			colorIdArr[1] = KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_retry_button_pressed");
			colorIdArr[2] = KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_retry_button_pressed");
			Drawable stateDrawable  = new StatefulView(activity).setbg(colorIdArr, SIZE_RETRY_BUTTON, SIZE_RETRY_BUTTON);
			retryButton.setBackgroundDrawable(stateDrawable);
			RelativeLayout.LayoutParams retryViewParams_ = new RelativeLayout.LayoutParams(SIZE_RETRY_BUTTON, SIZE_RETRY_BUTTON);
			retryViewParams_.leftMargin = SDK_RL_LAYOUT_PARAM_PX_RETRYLEFT;
			retryViewParams_.topMargin  = SDK_RL_LAYOUT_PARAM_PX_RETRYTOP;
			
			retryView.addView(retryButton, retryViewParams_);
			
			retryText = new TextView(activity);
			retryText.setText(KNPlatformResource.getInstance().getString(activity, "k9_retry_by_network_error"));
			retryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
			retryText.setTextColor(UIUtils.TEXT_COLOR);
			retryText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			
			retryText.setPadding(SIZE_TEXT_PADDING, 0, SIZE_TEXT_PADDING, SIZE_TEXT_PADDING);
			RelativeLayout.LayoutParams retryTextParams_ = new RelativeLayout.LayoutParams(SDK_RL_LAYOUT_PARAM_MP_PX, SDK_RL_LAYOUT_PARAM_PX_TEXTTOP);
			retryTextParams_.leftMargin = 0;
			retryTextParams_.topMargin  = 0;
			retryView.addView(retryText, retryTextParams_);
			frameBound_.removeAllViews();
			frameBound_.addView(retryView, retryViewParams);
			retryButton.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View arg0) 
				{
					getProfile();
				}
			});
		}
	}

	/**
	 * Builds the outer container and the content container that showProfileView and showRetryView
	 * fill, then shows the profile list. For weak accounts the tips banner sits on top and the
	 * content gets width_ and a height of -1 (MATCH_PARENT) for the rest. Otherwise the content
	 * gets the full width_ by height_.
	 */
	public void createView() 
	{
		frameBound = new LinearLayout(activity);
		frameBound.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams FRAMEBOUND_PARAMS = new RelativeLayout.LayoutParams(width_, height_);
		frameBound.setLayoutParams(FRAMEBOUND_PARAMS);
		//展示的提示信息
		if(isWeakAccount)
		{
			final int height = SDK_WRAP_CONTENT;
			
			RelativeLayout.LayoutParams params =new RelativeLayout.LayoutParams(width_, height);
			
			RelativeLayout layout_tips = createTipsView();
			frameBound.addView(layout_tips, params); 
			
			frameBound_ = new RelativeLayout(activity);
			
			FRAMEBOUND_PARAMS = new RelativeLayout.LayoutParams(width_, -1);
			
			frameBound.addView(frameBound_, FRAMEBOUND_PARAMS);
		}
		else
		{
			frameBound_ = new RelativeLayout(activity);
			
			FRAMEBOUND_PARAMS = new RelativeLayout.LayoutParams(width_, height_);
			
			frameBound.addView(frameBound_, FRAMEBOUND_PARAMS);
		}
		
		showProfileView();//默认展示profile view的界面 
	}
	
	public LinearLayout getFrameBound() {
		return frameBound;
	}


	/**
	 * Requests the profile with device identifiers and the user_id and login_token stored in
	 * preferences, which are empty strings if absent. The progress dialog is shown first, and
	 * every outcome below sends HIDE_PROGRESS_DIALOG, either directly or through
	 * dispatchProfileRequestError. The retry button and the retry dialog both call this again.
	 */
	public void getProfile() 
	{
		ProfileRequestModel requestModel = new ProfileRequestModel();
		
		requestModel.setImei(KNPlatform.getInstance().getDeviceId());
		requestModel.setImsi(KNPlatform.getInstance().getIMSI());
		requestModel.setAndroidId(KNPlatform.getInstance().getAndroidId());
		requestModel.setMac(KNPlatform.getInstance().getMacAddress());
		requestModel.setOsVer(KNPlatform.getInstance().getOsver());
		requestModel.setVer(String.valueOf(KNPlatform.getInstance().getAppVer()));
		requestModel.setAppid(KNPlatform.getInstance().getAppId());
		requestModel.setChcode(KNPlatform.getInstance().getChcode());
		requestModel.setDeviceid(KNPlatform.getInstance().getDeviceId());
		requestModel.setDevicename(KNPlatform.getInstance().getDeviceName());

		String user_id  = PreferenceUtils.loadString(activity, "user_id", "");
		String token    = PreferenceUtils.loadString(activity, "login_token", "");
		
		requestModel.setUserid(user_id);
		requestModel.setToken(token);
		
		handler.sendEmptyMessage(KNPlatformDashboardActivity.SHOW_PROGRESS_DIALOG);//显示bar
		
		// the full request url carries the login token, so only the path is logged
		KLog.d(TAG,requestModel.getPath());
		
		RequestQueue queue = SharedRequestQueue.get(activity);
		
		Response.ErrorListener  errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) 
			{
				// A network or HTTP failure goes to the same recovery as a response that fails to
				// parse.
				dispatchProfileRequestError(); 
				KLog.w(TAG, error.toString());
				return;
			}
		};
		HashMap<String, String> map = new HashMap<String, String>();
		queue.add(new CustomVolleyRequest(requestModel.toUrl(), map,
		  new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject json) 
				{
					KLog.d(TAG,json.toString());
					
					// A response whose text equals localProfileResponse only hides the progress
					// dialog; the rows stay as they are.
					if(localProfileResponse.equals(json.toString()))
				    {
						handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
				    	return;
				    }
					else
					{
						int error = json.optInt("error");
						// Codes 1 to 19 show the server message, and the dialog callback logs the
						// user out. Other non-zero codes fall through to parsing, which requires
						// error 0; for example, error 25 gives a null model and then the retry
						// handling.
						if(error > 0 && error < 20)
						{
							handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
							String msg = json.optString("msg");
							CommonDialog.onErrorCodeWithCallback(activity, msg, new CommonDialog.CommonDialogCallback() {
								
								@Override
								public void callback()
								{
									LoginController. getInstance().logout(activity, handler);
								}
							},false);
						}
						else
						{
							ProfileModel model_ = parseProfileResponse(json);
							if(model_ == null)
							{
								dispatchProfileRequestError();
							}
							else
							{
								// The raw text is persisted under the request path only after a
								// successful parse, so the next loadCache reads a response that
								// parsed here.
								PreferenceUtils.saveString(activity, new ProfileRequestModel().getPath(), json.toString());
								localProfileResponse = json.toString();
								handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
								model = model_;
								// The rebuilt rows are copied into the existing list instead of
								// replacing the field, which keeps the list object that was handed
								// to the adapter.
								List<ProfileModel> models = getProfileModels();
								ProfileView.this.models.clear();
								ProfileView.this.models.addAll(models);
								showProfileView();
							}
						}
					}
				}

				
			},errorListener
	));
	}
	
	/**
	 * Returns a new row list whose items depend on the server mode, chargeMode, isWeakAccount and
	 * channel settings, and records the resulting TYPE. Production with chargeMode 1 and a normal
	 * account gives PRODUCTION_DIRECTCHARGE, which shows Apps but not charge history. A chargeMode
	 * of -1 counts as not direct charge.
	 */
	public List<ProfileModel> getProfileModels()
	{
		
		if(KNPlatform.getInstance().getConfiguration().getServerMode() == KNInitConfiguration.KNPlatformServerMode.PRODUCTION)
		{
			if(this.chargeMode == 1) //this is directcharge Mode
			{
				if(isWeakAccount)
				{
					type = TYPE.PRODUCTION_WEAKACCOUNT_DIRECTCHARGE;
				}
				else
				{
					type = TYPE.PRODUCTION_DIRECTCHARGE;
				}
			}
			else
			{
				if(isWeakAccount)
				{
					type = TYPE.PRODUCTION_WEAKACCOUNT;
				}
				else
				{
					type = TYPE.PRODUCTION;
				}
			}
		}
		else
		{
			if(this.chargeMode == 1)//this is SANDBOX  direct charge mode
			{
				if(isWeakAccount)
				{
					type = TYPE.SANDBOX_WEAKACCOUNT_DIRECTCHARGE;
				}
				else
				{
					type = TYPE.SANDBOX_DIRECTCHARGE;
				}
			}
			else
			{
				if(isWeakAccount)
				{
					type = TYPE.SANDBOX_WEAKACCOUNT;
				}
				else
				{
					type = TYPE.SANDBOX;
				}
			}
		}
		
		List<ProfileModel> models;
		models = new ArrayList<ProfileModel>();
		// In this branch rows 0 to 3 are platform info, account, gender and birth, the positions
		// updateView relies on.
		if(!Channel.dashboardIsHide(this.activity)) //not hide the target items
		{
			models.add(getModel(ProfileModel.PROFILE_ITEM.PLATFORM_INFO));
			models.add(getModel(ProfileModel.PROFILE_ITEM.ACCOUNT));
			models.add(getModel(ProfileModel.PROFILE_ITEM.GENDER));
			models.add(getModel(ProfileModel.PROFILE_ITEM.BIRTH));
			
			//在正式模式下显示Apps
			if(type == TYPE.PRODUCTION || type == TYPE.PRODUCTION_WEAKACCOUNT
					||type == TYPE.PRODUCTION_DIRECTCHARGE || type == TYPE.PRODUCTION_WEAKACCOUNT_DIRECTCHARGE)
			{
				models.add(getModel(ProfileModel.PROFILE_ITEM.APPS));
			}

			//在正式模式下显示充值订单
			if(type == TYPE.PRODUCTION || type == TYPE.PRODUCTION_WEAKACCOUNT)
			{
				models.add(getModel(ProfileModel.PROFILE_ITEM.CHARGE_HISTORY));
			}
			
			models.add(getModel(ProfileModel.PROFILE_ITEM.NOTIFICATION));
			models.add(getModel(ProfileModel.PROFILE_ITEM.CSCHAT));
			models.add(getModel(ProfileModel.PROFILE_ITEM.PASSWORD));
			
			String show_more_game = null;
			// More games appears only when the app defines the string resource k9_show_more_games
			// with the exact value 1; a missing resource hides it.
			int strId = activity.getResources().getIdentifier("k9_show_more_games", "string", activity.getPackageName());
			if(strId > 0)
			{
				show_more_game = activity.getResources().getString(strId);
				if(show_more_game.equals("1")) //显示more games
				{
					models.add(getModel(ProfileModel.PROFILE_ITEM.MORE_GAMES));
				}
			}

			// Logout works the other way round: it is shown unless k9_hide_logout exists and
			// equals 1.
			int strId_logout = activity.getResources().getIdentifier("k9_hide_logout", "string", activity.getPackageName());
			if(strId_logout > 0)
			{
				String value = activity.getResources().getString(strId_logout);
				if(!value.equals("1")) //1 means hide logout 
				{
					models.add(getModel(ProfileModel.PROFILE_ITEM.LOGOUT)); 
				}
			}
			else
			{
				models.add(getModel(ProfileModel.PROFILE_ITEM.LOGOUT));
			}
		}
		else
		{
			// With dashboard items hidden, the account, gender, birth, Apps, charge history and
			// password rows are left out; the more-games and logout rules are the same as above.
			models.add(getModel(ProfileModel.PROFILE_ITEM.NOTIFICATION));
			models.add(getModel(ProfileModel.PROFILE_ITEM.CSCHAT));
			String show_more_game = null;
			int strId = activity.getResources().getIdentifier("k9_show_more_games", "string", activity.getPackageName());
			if(strId > 0)
			{
				show_more_game = activity.getResources().getString(strId);
				if(show_more_game.equals("1")) //显示more games
				{
					models.add(getModel(ProfileModel.PROFILE_ITEM.MORE_GAMES));
				}
			}

			int strId_logout = activity.getResources().getIdentifier("k9_hide_logout", "string", activity.getPackageName());
			if(strId_logout > 0)
			{
				String value = activity.getResources().getString(strId_logout);
				if(!value.equals("1")) //1 means hide logout 
				{
					models.add(getModel(ProfileModel.PROFILE_ITEM.LOGOUT)); 
				}
			}
			else
			{
				models.add(getModel(ProfileModel.PROFILE_ITEM.LOGOUT)); 
			}
		}
		return models;
	}
	
	/**
	 * Sets the balance on every row, because each row is its own clone, then redraws. The adapter
	 * exists only after showProfileView has run, so this needs createView to have been called.
	 */
	public void updateBalance(long balance)
	{
		for (ProfileModel buff : models) 
		{
			buff.setBalance(balance);
		}
		profileItemAdapter.notifyDataSetChanged();
	}


	/**
	 * Applies an edit returned in an Intent to the matching row and redraws. Indices 0 to 3 assume
	 * the order built when dashboard items are not hidden: platform info, account, gender, birth.
	 */
	public void updateView(String pref, Intent data) {
		// pref:
		// Nickname, Account, Gender, Birthday
		if(pref.equals("Nickname")) {
			// The nickname goes only on row 0.
			models.get(0).setUserName(data.getStringExtra("nickname"));
			profileItemAdapter.notifyDataSetChanged();
		}else if(pref.equals("Account")) {
			models.get(1).setAccount(Uri.decode(data.getStringExtra("account")));
			profileItemAdapter.notifyDataSetChanged();
		}else if(pref.equals("Gender")) {
			// Gender 0 and unknown values both map to the other label. The text is copied to row 0
			// as well as row 2, while the number goes only on row 2.
			ProfileModel buff = models.get(2);
			final int gender = data.getIntExtra("gender", 0);
			String genderTxt;
			switch (gender) {
			case 0:
				genderTxt = KNPlatformResource.getInstance().getString(activity, "k9_info_upload_profile_other");
				break;
			case 1:
				genderTxt = KNPlatformResource.getInstance().getString(activity, "k9_info_upload_profile_male");
				break;
			case 2:
				genderTxt = KNPlatformResource.getInstance().getString(activity, "k9_info_upload_profile_female");
				break;
			default:
				genderTxt = KNPlatformResource.getInstance().getString(activity, "k9_info_upload_profile_other");
				break;
			}
			buff.setGender(genderTxt);
			buff.setSex(gender);
			models.get(0).setGender(genderTxt);
			profileItemAdapter.notifyDataSetChanged();
		}else if(pref.equals("Birthday")) {
			ProfileModel buff = models.get(3);
			// Month and day are zero-padded to two digits, giving the same month/day/year form
			// that parseProfileResponse builds. Month 5, day 12 and year 1990 give 05/12/1990, and
			// missing extras give 00/00/0.
			String month =String.valueOf(data.getIntExtra("month", 0)).length() == 1 ? "0" + data.getIntExtra("month", 0) : "" + data.getIntExtra("month", 0);
			String day   =String.valueOf(data.getIntExtra("day", 0)).length() == 1 ? "0" + data.getIntExtra("day", 0) : "" +  data.getIntExtra("day", 0);
			buff.setBirth(new StringBuilder(month).append("/").append(day).append("/").append(data.getIntExtra("year", 0)).toString());
			profileItemAdapter.notifyDataSetChanged();
		}

	}
}
