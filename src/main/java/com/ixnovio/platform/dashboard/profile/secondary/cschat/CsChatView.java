/*
 * Builds the customer-service screen of the dashboard and, in chat mode, exchanges messages with a
 * server. createView picks one of three layouts from VariableManager's cs type: type 0 gives a
 * chat list with an input bar, type 1 gives rows of contact details, and type 2 gives a web page.
 * Each layout is added to frameBound, which callers fetch with getFrameBound after createView. In
 * chat mode the constructor loads stored messages into the TreeMap models and starts a 10-second
 * poll timer. Poll replies and send replies are merged into models under server message ids,
 * rendered by the adapter in key order, and saved through CSChatDBStorage. Poll responses touch
 * listView and mAdapter, so createView must build the chat view before the first reply arrives.
 */
package com.ixnovio.platform.dashboard.profile.secondary.cschat;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ixnovio.platform.KNPlatform;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ixnovio.platform.channel.Channel;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.LYPlatformAnalytics;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.CustomVolleyRequest;
import com.ixnovio.platform.helper.http.MultipartRequest;
import com.ixnovio.platform.helper.http.SharedRequestQueue;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CommonDialog.CommonDialogCallback;
import com.ixnovio.platform.helper.ui.CustomButton;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.login.LoginController;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.infoupload.InfoUploadController;
import com.ixnovio.platform.login.infoupload.UploadAvatarHelper;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CsChatView
{
	private static final String TAG = "CsChatView";
	
	/**
	 * Host activity: supplies content size, scale factors, the window and the back view, and is
	 * the context for every view, request, preference read and the storage object.
	 */
	private KNPlatformDashboardActivity activity;
	private boolean isLandscape;
	
	/**
	 * Content area size in pixels, read once in the constructor; every layout size below is
	 * derived from these.
	 */
	private int width_,height_;
	/**
	 * Root container created by createView; the build methods add into it, so they need createView
	 * to have created it first.
	 */
	private RelativeLayout frameBound;
	
	private EditText textField;
	
	/**
	 * One queue from SharedRequestQueue, used for both poll and send requests.
	 */
	private RequestQueue mQueue;
	
	private CustomButton sendButton;
	/**
	 * Pull-to-refresh wrapper; mListView is the inner ListView it exposes, which carries the
	 * adapter, footer and scroll position.
	 */
	private CsChatListView listView;
	private ListView mListView;
	private RelativeLayout chatView;
	/**
	 * Kept as a field so the text watcher can shrink or grow the list height as the input gains or
	 * loses lines.
	 */
	private RelativeLayout.LayoutParams listParams;
	
	/**
	 * Messages keyed by server id. TreeMap keeps ascending order, so the first key is the oldest
	 * loaded message and the adapter shows rows oldest first. It is only created in chat mode and
	 * stays null otherwise.
	 */
	private TreeMap<Integer, CsChatModel> models;
	private CsChatViewAdapter mAdapter;
	
	/**
	 * Drives polling; replaced on each schedulePollMessage(false) and set to null once cancelled.
	 */
	private Timer timer;
	/**
	 * Raw text of the last poll response that brought messages, loaded from preferences under the
	 * request path; an identical new response is ignored.
	 */
	private String localCsChatResponse;
	
	/**
	 * Multipliers that turn design pixel values into device pixels.
	 */
	private float scale_w,scale_h;
	
	private CSChatDBStorage storage;
	
	/**
	 * Receives the progress-dialog show and hide messages and is passed on to logout.
	 */
	private Handler handler;
	
	public CsChatView(KNPlatformDashboardActivity activity,Handler handler){
		this.activity = activity;
		this.handler = handler;
		isLandscape = activity.isLandscape();
		width_ = activity.getContentWidth();
		height_ = activity.getContentHeight();
		scale_w = activity.getWidthScale();
		scale_h = activity.getHeightScale();

		storage = new CSChatDBStorage(activity,VariableManager.getInstance().getUserId());
		timer = new Timer(false);
		mQueue = SharedRequestQueue.get(activity);
		// Only chat mode (type 0) loads cached messages and starts polling; the other modes never
		// touch models or the timer.
		if(VariableManager.getInstance().getCsType() == 0){
			initModels();
		}
		LYPlatformAnalytics.onEvent(activity, "enter_custom_service",null);
	}
	
	private void initModels(){
		loadCache();
		schedulePollMessage(false);
	}
	
	/**
	 * Restores the last saved poll response text and a page of stored messages. A null page
	 * becomes an empty map, so the adapter and later put calls need no null check.
	 */
	private void loadCache(){
		localCsChatResponse = PreferenceUtils.loadString(activity,new CsChatRequestModel().getPath(), "");
		// Uses the same (-1, 20) arguments that pull-to-refresh uses when nothing is loaded yet.
		models = storage.getValues(-1, 20);
		if(models == null){
			models = new TreeMap<Integer, CsChatModel>();
		}
	}
	
	/**
	 * Opens the avatar editor and, once it returns a file, builds an outgoing image entity and
	 * sends it. The entity is not put in models here; it appears only when the send succeeds and
	 * gets its server id. The uploaded file is read again in sendMessage through
	 * InfoUploadController.getFile, not taken from this callback argument.
	 */
	private void sendImage(){
		InfoUploadController.getInstance().editAvatar(activity, null, 0,false, new InfoUploadController.AvatarUpdateListener() {
			
			@Override
			public void onAvatarUpdate(File file) {
				if(file != null){
					CsChatModel entity = new CsChatModel();
					entity.setDate(String.valueOf(System.currentTimeMillis()));
					entity.setName("You");
					entity.setMsgType(false);
					
					// Two overloads: the first stores the bitmap to display, and the second flags
					// the entity as an image message.
					entity.setImage(UploadAvatarHelper.getInstance().getAvatarBitmap());
					
					entity.setImage(true);
					sendMessage(entity);
				}
			}
		});
	}
	
	/**
	 * Empty input is ignored. Otherwise the message is shown at once under a placeholder key, the
	 * field is cleared, and the request is sent.
	 */
	private void sendText(String in){
		if(!TextUtils.isEmpty(in)){
			CsChatModel entity = new CsChatModel();
			entity.setDate(String.valueOf(System.currentTimeMillis()));
			entity.setName("You");
			entity.setMsgType(false);
			entity.setText(in);
			entity.setImage(false);
			
			// temporary key for the pending message until the server returns its id
			models.put(Integer.MAX_VALUE / 2, entity);
			
			mAdapter.notifyDataSetChanged();
			// Scrolls to the newest row, which is the last position in key order.
			mListView.setSelection(mAdapter.getCount() - 1);
			
			textField.setText("");
			
			sendMessage(entity);
		}
	}
	//CN CHAT
	@SuppressLint("NewApi")
	public void buildChatView(){

		int msgTextMinHeight = (int) (94 * scale_w);
		int text_margin = (int)(10 * scale_w);
		int sendBtnWidth = (int) (97 * scale_w);
		int btnHeight = (int) (74 * scale_w);
		final int button_width = (int) (73 * scale_w);
		int portrait = (int) (10 * scale_w);
		int margin_ = (int)(10 * scale_w);

		// Input width is the full width minus five margins, the send button and the image button.
		// With width_ 720 and scale_w 1 this gives 720 - 50 - 97 - 73 = 500, and textFieldWidth
		// then becomes 500 - 20 - 10 = 470.
		int textFieldLayoutWidth = (int)(width_ - margin_ * 5 - sendBtnWidth - button_width);
		int textFieldWidth = (int)((int)(textFieldLayoutWidth - 20 * scale_w) - margin_);
		
		final int textField_width = (int) (msgTextMinHeight - 20 * scale_w);
		final int listViewWidth = width_ - (int) (40 * scale_w);
		// List height leaves room for the input bar and a bottom gap. With height_ 1280 and both
		// scales 1 this is 1280 - 94 - 102 = 1084.
		final int listViewHeight = height_ - msgTextMinHeight - (int) (102 * scale_h);
		
		final RelativeLayout.LayoutParams textParams;
		RelativeLayout head;
		
		chatView = new RelativeLayout(activity);
		LayoutParams chatLayout = new RelativeLayout.LayoutParams(width_,height_);
		chatLayout.topMargin = 0;
		chatLayout.leftMargin = 0;
		
		//Contain the chat list and the send message field
		if(!Channel.dashboardIsHide(activity)){	
			listParams = new RelativeLayout.LayoutParams(listViewWidth,listViewHeight);
		}else{
			if(!isLandscape){
				listParams = new RelativeLayout.LayoutParams(listViewWidth,listViewHeight - (int)(40 * scale_h));
			}else{
				listParams = new RelativeLayout.LayoutParams(listViewWidth,listViewHeight - (int)(40 * scale_h));
			}
		}
		listParams.topMargin = 0;
		listParams.leftMargin = 0;
		
		listView = new CsChatListView(activity);
		// Pulling down first pages older messages out of local storage, starting at the oldest
		// loaded key. If storage has nothing more, the server is polled with the oldest message's
		// date, or with the current time when nothing is loaded. In that case the refresh spinner
		// is stopped by pollMessage's response or error callback.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				TreeMap<Integer, CsChatModel> more = null;
				if(models!=null && models.keySet().size() != 0){
					// toArray()[0] is the smallest key, because TreeMap iterates in ascending
					// order.
					more = storage.getValues((Integer)models.keySet().toArray()[0], 20);					
				}else{
					more = storage.getValues(-1, 20);
				}
				if(more!=null && more.size() != 0){
					models.putAll(more);
					mAdapter.notifyDataSetChanged();
					mListView.setSelection(mAdapter.getCount() - 1);
					listView.onRefreshComplete();
				}else{
					if(models!=null && models.size() != 0){
						// Needs the stored date string to be numeric milliseconds; Long.valueOf
						// throws on anything else.
						long timestamp = Long.valueOf(models.get((Integer)models.keySet().toArray()[0]).getDate());
						pollMessage(timestamp);
					}else{
						pollMessage(System.currentTimeMillis());
					}
				}
			}
		});
		mListView = listView.getRefreshableView();
		
		AbsListView.LayoutParams headerParams0 = new AbsListView.LayoutParams(width_,(int)(10 * scale_h));
		head = new RelativeLayout(activity);
		head.setLayoutParams(headerParams0);
	
		AbsListView.LayoutParams lastItem = new AbsListView.LayoutParams(width_,(int)(10 * scale_h));
		RelativeLayout footer_ = new RelativeLayout(activity);
		footer_.setLayoutParams(lastItem);
		// An empty 10 * scale_h footer leaves a gap below the last bubble.
		mListView.addFooterView(footer_);
		
		mListView.setBackgroundColor(UIUtils.CN_BG_GRAY);
		mListView.setDivider(new ColorDrawable(UIUtils.CN_BG_GRAY));
		mListView.setDividerHeight((int) (20 * scale_h));
		
		// The adapter holds this same map, so every change to models must be followed by
		// notifyDataSetChanged to reach the screen.
		mAdapter = new CsChatViewAdapter(activity,models);
		mListView.setAdapter(mAdapter);
		// A transparent selector keeps tapped rows from being highlighted.
		mListView.setSelector(new ColorDrawable(0x00000000));
		mListView.setSelection(mAdapter.getCount() - 1);
		
		chatView.addView(listView, listParams);
		
		RelativeLayout.LayoutParams editTextLayoutParams = new RelativeLayout.LayoutParams(width_, LayoutParams.WRAP_CONTENT);
		if(!Channel.dashboardIsHide(activity)){	
			// The bar starts exactly at the list's bottom edge; the text watcher later moves both
			// values by the same amount.
			editTextLayoutParams.topMargin = listViewHeight;
		}else{
			if(!isLandscape){
				editTextLayoutParams.topMargin = listViewHeight - (int)(40 * scale_h);
			}else{
				editTextLayoutParams.topMargin = listViewHeight - (int)(40 * scale_h);
			}
		}
		editTextLayoutParams.leftMargin = 0;

		RelativeLayout editTextContainer = new RelativeLayout(activity);
		editTextContainer.setBackgroundColor(0xffa0a7a4);
		chatView.addView(editTextContainer, editTextLayoutParams);
		
		LayoutParams textFieldContainerParams = new RelativeLayout.LayoutParams(textFieldLayoutWidth, LayoutParams.MATCH_PARENT);
		textFieldContainerParams.leftMargin = 0;
		textFieldContainerParams.topMargin = 0;

		LinearLayout textFieldContainer = new LinearLayout(activity);
		
		textParams = new RelativeLayout.LayoutParams(textFieldWidth, LayoutParams.MATCH_PARENT);
		// Leaves room for the image button, which spans margin_ to margin_ + button_width. At
		// scale 1 the button covers 10 to 83 and the field starts at 93.
		textParams.leftMargin = margin_ * 2 +button_width;
		textParams.topMargin = portrait;
		textParams.bottomMargin = portrait;

		// Adjust-resize shrinks the window when the soft keyboard opens, so the input bar stays
		// visible above it.
		if(Build.VERSION.SDK_INT >= 11){
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}else{
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		textField = new EditText(activity);
		
		textField.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_cstool_message_box"));
		textField.setMinHeight(btnHeight);
		textField.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		textField.setSingleLine(false);
		// Four lines is the cap; the watcher stops growing the layout once it has reached 4 lines.
		textField.setMaxLines(4);
		textField.setHorizontallyScrolling(false);
		textField.setScrollContainer(true);
		textField.setEllipsize(TextUtils.TruncateAt.END);
		textField.setGravity(Gravity.CENTER | Gravity.LEFT);
		textField.setTextColor(Color.BLACK);
		textField.setIncludeFontPadding(false);
		textField.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(UIUtils.MEDIUM_TEXT_SIZE * scale_h));
		// Recolours the send button for empty or non-empty text and moves the input bar as the
		// line count changes.
		textField.addTextChangedListener(new TextWatcher() {

			// Line count at the last layout change; it starts at 1 because an empty field shows
			// one line.
			public int lineCountPrev = 1;			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				if(!TextUtils.isEmpty(s)){
					sendButton.setTextColor(UIUtils.SEND_TEXT_PRESSED_COLOR);
					UIUtils.setRoundCornerBackgroundDrawable(sendButton, isLandscape, scale_w, scale_h, 10, 6, UIUtils.SEND_BG_PRESSED_COLOR, 2, 1);
				}else{
					sendButton.setTextColor(UIUtils.SEND_TEXT_COLOR);
					UIUtils.setRoundCornerBackgroundDrawable(sendButton, isLandscape, scale_w, scale_h, 10, 6, UIUtils.SEND_BG_COLOR, 2, 1);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
			
				final int lineCount = textField.getLineCount();
				// Each added line lifts the bar and shortens the list by 32 * scale_h. Going from
				// 1 to 3 lines at scale 1 moves the top margin up by 64 and cuts the list height
				// by 64.
				if((lineCount > 1) && lineCount > lineCountPrev && lineCountPrev != 4){
					editTextLayoutParams.topMargin -= (lineCount - lineCountPrev) * (int) (scale_h * 32);
					listParams.height -= (lineCount - lineCountPrev) * (int) (scale_h * 32);
					// textParams.height is MATCH_PARENT (-1) from its constructor, so this check
					// skips the adjustment while the height holds that negative constant.
					if(textParams.height >= 0){
						textParams.height -= (lineCount - lineCountPrev) * (int) (scale_h * 32);
					}
					// Removing and re-adding the children with their changed params makes the new
					// sizes take effect; the list is added before the bar, as in the first build.
					chatView.removeAllViews();
					editTextContainer.removeView(textField);
					editTextContainer.addView(textField,textParams);
					chatView.addView(listView,listParams);
					chatView.addView(editTextContainer,editTextLayoutParams);
					lineCountPrev = lineCount;
					// Detaching the field from its parent drops its focus, so focus is asked for
					// again to keep typing going.
					textField.requestFocus();
				}else if(lineCount >= 1 && lineCount < lineCountPrev){
					editTextLayoutParams.topMargin += (lineCountPrev - lineCount) * (int) (scale_h * 32);
					listParams.height += (lineCountPrev - lineCount) * (int) (scale_h * 32);
					if(textParams.height >= 0){
						textParams.height += (lineCountPrev - lineCount) * (int) (scale_h * 32);
					}
					chatView.removeAllViews();
					editTextContainer.removeView(textField);
					editTextContainer.addView(textField,textParams);
					chatView.addView(listView,listParams);
					chatView.addView(editTextContainer,editTextLayoutParams);
					lineCountPrev = lineCount;
					textField.requestFocus();
				}
			}
		});

		editTextContainer.addView(textFieldContainer,textFieldContainerParams);
		editTextContainer.addView(textField,textParams);

		RelativeLayout.LayoutParams sendBtnParams = new RelativeLayout.LayoutParams(sendBtnWidth, btnHeight);
		// The send button is pinned to the bar's right edge and centred vertically, whatever
		// height the bar grows to.
		sendBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		sendBtnParams.rightMargin = (int)(margin_);
		sendBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
		
		sendButton = new CustomButton(activity);
		sendButton.setText(KNPlatformResource.getInstance().getString(activity, "k9_profile_chat_send_text"));
		sendButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,(UIUtils.MEDIUM_TEXT_SIZE * scale_w));
		sendButton.getPaint().setFakeBoldText(true);
		sendButton.setTextColor(UIUtils.SEND_TEXT_COLOR);
		UIUtils.setRoundCornerBackgroundDrawable(sendButton, isLandscape, scale_w, scale_h, 10, 6, UIUtils.SEND_BG_COLOR, 2, 1);
		editTextContainer.addView(sendButton, sendBtnParams);
		
		RelativeLayout imageBtn = new RelativeLayout(activity);
		imageBtn.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_cs_image_button"));
		
		RelativeLayout.LayoutParams cameraParams = new RelativeLayout.LayoutParams(button_width, btnHeight);
		cameraParams.leftMargin = margin_;
		cameraParams.topMargin = portrait;
		
		editTextContainer.addView(imageBtn,cameraParams);
		frameBound.addView(chatView, chatLayout);
		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String editStr = textField.getText().toString();
				String editStrTrim = editStr.trim();
				// Rejects input that is empty or only whitespace. Accepted text is sent untrimmed,
				// so "  hi " goes out with its spaces.
				if(editStr.length() != 0 && !TextUtils.isEmpty(editStrTrim)){
					
					// Any text of 128 characters or more is refused, so 127 is the longest message
					// that can be sent.
					if(editStr.length() >= 128){
						Toast.makeText(activity, KNPlatformResource.getInstance().getString(activity, "k9_profile_chat_too_long_text"), 1).show();
						return;
					}

					String inputText = textField.getText().toString();
					sendText(inputText);
				}else{
					Toast.makeText(activity, KNPlatformResource.getInstance().getString(activity, "k9_profile_chat_empty_text"), Toast.LENGTH_LONG).show();
				}
			}
		});
		imageBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendImage();
			}
		});
		//set the listener for the back event
		activity.getBackView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back returns to the profile only while the dashboard is shown; when it is hidden
				// the click does nothing.
				if(!Channel.dashboardIsHide(activity)){			
					activity.setToProfileView();
				}
			}
		});
	}
	
	/**
	 * Adds one row for each of the phone, email, group and URL contacts that VariableManager
	 * returns as non-null; each row has a fixed-width label and a value to its right. Sizes come
	 * from the height in landscape and the width in portrait for labels and margins, and the other
	 * side for text. In portrait at 720x1280 this gives a label width of 102, text size 32 and
	 * margin 20.
	 */
	public void buildTextView(){

		int labelWidth = 0;
		if(isLandscape)
			labelWidth = (int) (height_ / 7f);
		else
			labelWidth = (int) (width_ / 7f);

		int textSize = 0;
		if(isLandscape)
			textSize = (int) (width_ / 40f);
		else
			textSize = (int) (height_ / 40f);

		int margin_ = 0;
		if(isLandscape)
			margin_ = (int) (height_ / 35f);
		else
			margin_ = (int) (width_ / 35f);

		RelativeLayout.LayoutParams params;
		RelativeLayout valueContainer;
		RelativeLayout.LayoutParams valueContainerParams;
		TextView value;

		RelativeLayout labelContainer;
		TextView label;
		RelativeLayout.LayoutParams labelParams;
		
		LinearLayout container = new LinearLayout(activity);
		container.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		container.setPadding(margin_, margin_, margin_, 0);

		if(VariableManager.getInstance().getCsPhone() != null){
			RelativeLayout parentContainer = new RelativeLayout(activity);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			labelContainer = new RelativeLayout(activity);
			// Each row is its own RelativeLayout, and the label needs an id so that RIGHT_OF can
			// place the value beside it; the four rows use 0x400 to 0x403.
			labelContainer.setId(0x400);
			labelParams = new RelativeLayout.LayoutParams(labelWidth, LayoutParams.WRAP_CONTENT);
			label = new TextView(activity);
			label.setText(VariableManager.getInstance().getCsPhoneName() + ":");
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			label.setTextColor(UIUtils.TEXT_COLOR);
			labelContainer.addView(label);
			
			valueContainer = new RelativeLayout(activity);
			valueContainerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			valueContainerParams.addRule(RelativeLayout.RIGHT_OF, labelContainer.getId());
			value = new TextView(activity);
			value.setLinkTextColor(UIUtils.TEXT_BLUE_COLOR);
			// Auto-link makes the phone number tappable, shown in the link colour.
			value.setAutoLinkMask(Linkify.PHONE_NUMBERS);
			value.setText(VariableManager.getInstance().getCsPhone());
			value.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			valueContainer.addView(value);
			
			parentContainer.addView(labelContainer, labelParams);
			parentContainer.addView(valueContainer, valueContainerParams);
			container.addView(parentContainer, params);
		}

		if(VariableManager.getInstance().getCsEmail() != null){
			RelativeLayout parentContainer = new RelativeLayout(activity);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			labelContainer = new RelativeLayout(activity);
			labelContainer.setId(0x401);
			labelParams = new RelativeLayout.LayoutParams(labelWidth, LayoutParams.WRAP_CONTENT);
			label = new TextView(activity);
			label.setText(VariableManager.getInstance().getCsEmailName() + ":");
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			label.setTextColor(UIUtils.TEXT_COLOR);
			labelContainer.addView(label);
			
			valueContainer = new RelativeLayout(activity);
			valueContainerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			valueContainerParams.addRule(RelativeLayout.RIGHT_OF, labelContainer.getId());
			value = new TextView(activity);
			value.setLinkTextColor(UIUtils.TEXT_BLUE_COLOR);
			// The email value is auto-linked the same way, as an email address.
			value.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
			value.setText(VariableManager.getInstance().getCsEmail());
			value.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			valueContainer.addView(value);
			
			parentContainer.addView(labelContainer, labelParams);
			parentContainer.addView(valueContainer, valueContainerParams);
			container.addView(parentContainer, params);
		}
		
		if(VariableManager.getInstance().getCsQQGroup() != null){
			RelativeLayout parentContainer = new RelativeLayout(activity);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			labelContainer = new RelativeLayout(activity);
			labelContainer.setId(0x402);
			labelParams = new RelativeLayout.LayoutParams(labelWidth, LayoutParams.WRAP_CONTENT);
			label = new TextView(activity);
			label.setText(VariableManager.getInstance().getCsQQGroupName() + ":");
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			label.setTextColor(UIUtils.TEXT_COLOR);
			labelContainer.addView(label);
			
			valueContainer = new RelativeLayout(activity);
			valueContainerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			valueContainerParams.addRule(RelativeLayout.RIGHT_OF, labelContainer.getId());
			value = new TextView(activity);
			// The group value is drawn underlined and blue so it looks tappable; it gets a click
			// handler instead of auto-linking.
			value.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			value.setTextColor(UIUtils.TEXT_BLUE_COLOR);
			value.setText(VariableManager.getInstance().getCsQQGroup());
			value.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			// Tapping copies the group value to the clipboard and shows a toast whose text is
			// found by resource name at runtime.
			value.setOnClickListener(new OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE); 
					ClipData clip = ClipData.newPlainText("100200300", VariableManager.getInstance().getCsQQGroup());  
					cmb.setPrimaryClip(clip);  
					int copySuccess =activity.getResources().getIdentifier("k9_profile_already_copy", "string", activity.getPackageName());
					Toast.makeText(activity, copySuccess, 0).show();
				}
			});
			valueContainer.addView(value);
			
			parentContainer.addView(labelContainer, labelParams);
			parentContainer.addView(valueContainer, valueContainerParams);
			container.addView(parentContainer, params);
		}

		if(VariableManager.getInstance().getCsTextUrl() != null){
			RelativeLayout parentContainer = new RelativeLayout(activity);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			labelContainer = new RelativeLayout(activity);
			labelContainer.setId(0x403);
			labelParams = new RelativeLayout.LayoutParams(labelWidth, LayoutParams.WRAP_CONTENT);
			label = new TextView(activity);
			label.setText(VariableManager.getInstance().getCsTextUrlName() + ":");
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			label.setTextColor(UIUtils.TEXT_COLOR);
			labelContainer.addView(label);
			
			valueContainer = new RelativeLayout(activity);
			valueContainerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			valueContainerParams.addRule(RelativeLayout.RIGHT_OF, labelContainer.getId());
			value = new TextView(activity);
			value.setLinkTextColor(UIUtils.TEXT_BLUE_COLOR);
			value.setAutoLinkMask(Linkify.WEB_URLS);
			value.setText(VariableManager.getInstance().getCsTextUrl());
			value.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			// The URL is held to one line and ends in an ellipsis when it is wider than the row.
			value.setSingleLine();
			value.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
			valueContainer.addView(value);
			
			parentContainer.addView(labelContainer, labelParams);
			parentContainer.addView(valueContainer, valueContainerParams);
			container.addView(parentContainer, params);
		}

		frameBound.addView(container, containerParams);
	}

	/**
	 * Shows a WebView with JavaScript, zoom controls and wide-viewport scaling, loads a fixed
	 * page, and adds the view to frameBound without explicit layout params.
	 */
	public void buildWebView(){
		
		
		WebView cServiceWebView = new WebView(activity);
		cServiceWebView.setBackgroundDrawable(UIUtils.getRoundCornerBackground(true, true, true, true, 5.0f, UIUtils.CN_BG_GRAY, UIUtils.CN_BG_GRAY, 1));
		cServiceWebView.setVerticalScrollbarOverlay(true);
		cServiceWebView.setHorizontalScrollbarOverlay(true);
		cServiceWebView.setVerticalScrollBarEnabled(true);
		cServiceWebView.setHorizontalScrollBarEnabled(false);
		cServiceWebView.getSettings().setJavaScriptEnabled(true);// 设置网页可以运行javascript

		cServiceWebView.getSettings().setSaveFormData(false);

		WebSettings mWebSettings = cServiceWebView.getSettings();
		mWebSettings.setSupportZoom(true);// 支持缩放
		mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		mWebSettings.setBuiltInZoomControls(true);// 设置内置的缩放控件

		mWebSettings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放。

		mWebSettings.setLoadWithOverviewMode(true);

		cServiceWebView.loadUrl("http://www.baidu.com");

		// Setting a WebViewClient keeps link clicks inside this WebView instead of handing them to
		// an external browser.
		cServiceWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		cServiceWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				
			}
		});
		frameBound.addView(cServiceWebView);
	}

	/**
	 * Must be called before getFrameBound. A cs type other than 0, 1 or 2 leaves frameBound empty.
	 */
	public void createView(){
		frameBound = new RelativeLayout(activity);
		LayoutParams fLayout = new RelativeLayout.LayoutParams(width_,height_);
		frameBound.setLayoutParams(fLayout);
		if(VariableManager.getInstance().getCsType() == 0){
			buildChatView();
		}else if(1 == VariableManager.getInstance().getCsType()){
			buildTextView();
		}else if(2 == VariableManager.getInstance().getCsType()){
			buildWebView();
		}
	}
	public RelativeLayout getFrameBound(){
		return this.frameBound;
	}
	
	/**
	 * Turns the response's "msg" array into entities keyed by each entry's "id". It returns null,
	 * never an empty map, when the array is missing or empty. An entry with a missing or
	 * non-numeric id makes Integer.valueOf throw. When two entries share an id, the later one
	 * wins.
	 */
	public TreeMap<Integer, CsChatModel> parsePollMessage(JSONObject response){
		JSONArray msgs = response.optJSONArray("msg");
		TreeMap<Integer, CsChatModel> tmp = null;
		if(msgs != null && msgs.length() != 0){
			tmp = new TreeMap<Integer,CsChatModel>();
			
			for(int i = 0; i < msgs.length(); i++){
				JSONObject msg = msgs.optJSONObject(i);
				// A non-empty "pic" marks an image message, and the pic value is then stored as
				// the entity's text.
				boolean isImage = TextUtils.isEmpty(msg.optString("pic")) ? false : true;
				String text = msg.optString("content");
				String type = msg.optString("is_sender");
				String date = msg.optString("time");
				int id = Integer.valueOf(msg.optString("id"));
				
				// is_sender "1" gives msgType false and the name "You"; any other value, such as
				// "0", gives true and "CS".
				boolean b_msgType = type.equals("1") ? false : true;
				
				CsChatModel entity = new CsChatModel();
				entity.setDate(date);
				entity.setImage(isImage);
				entity.setMsgType(b_msgType);
				entity.setName(b_msgType ? "CS" : "You");
				entity.setText(isImage ? msg.optString("pic") : text);
				
				tmp.put(id, entity);
			}
		}else{
			tmp = null;
		}
		
		return tmp;
	}
	
	/**
	 * Sends a GET-style poll carrying the device and app identifiers, the stored user id and
	 * token, a limit of 20 and the given timestamp. The timer passes the current time;
	 * pull-to-refresh passes the oldest loaded message's date. Both callbacks stop the refresh
	 * spinner.
	 */
	public void pollMessage(long timestamp){
		CsChatRequestModel request = new CsChatRequestModel();
		request.setImei(KNPlatform.getInstance().getDeviceId());
		request.setImsi(KNPlatform.getInstance().getIMSI());
		request.setAndroidId(KNPlatform.getInstance().getAndroidId());
		request.setMac(KNPlatform.getInstance().getMacAddress());
		request.setOsVer(KNPlatform.getInstance().getOsver());
		request.setVer(String.valueOf(KNPlatform.getInstance().getAppVer()));
		request.setAppid(KNPlatform.getInstance().getAppId());
		request.setChcode(KNPlatform.getInstance().getChcode());
		request.setDeviceid(KNPlatform.getInstance().getDeviceId());
		request.setDevicename(KNPlatform.getInstance().getDeviceName());
		
		String userid =  PreferenceUtils.loadString(activity, "user_id", "");
		String token =  PreferenceUtils.loadString(activity, "login_token", "");
		request.setUid(userid);
		request.setToken(token);
		request.setLimit(20);
		request.setTimestamp(timestamp);
		ErrorListener mErrorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				listView.onRefreshComplete();
				arg0.printStackTrace();
			}
		};
		CustomVolleyRequest request_ = new CustomVolleyRequest(request.toUrl(), new TreeMap<String, String>(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				KLog.d(TAG, response.toString());
				listView.onRefreshComplete();
				// Compares raw response text, so an unchanged reply does no work. Because the
				// saved text is restored from preferences, the first poll after a restart is
				// skipped too if nothing changed.
				if(!localCsChatResponse.equals(response.toString())){
					if(response.has("error") && response.optInt("error") == 0){
						TreeMap<Integer, CsChatModel> tmp = parsePollMessage(response);
						if((tmp != null) && (tmp.size() != 0)){
							// putAll replaces entries with the same server id, so messages fetched
							// again do not show twice; the pending placeholder key is left alone.
							models.putAll(tmp);
							mAdapter.notifyDataSetChanged();
							mListView.setSelection(mAdapter.getCount() - 1);
							PreferenceUtils.saveString(activity, new CsChatRequestModel().getPath(),response.toString());
							localCsChatResponse = response.toString();
							for(Integer key : tmp.keySet()){
								int id = key.intValue();
								CsChatModel entity = tmp.get(id);
								// Image messages store their pic value in the image column and an
								// empty text; text messages do the reverse.
								storage.save(id, entity.isImage(), entity.isImage() ? entity.getText() : "", entity.isImage() ? "" : entity.getText(), entity.getMsgType(), entity.getDate());
							}
						}
					}else{
						int errorCode = response.optInt("error");
						// Codes 1 to 19 show the server message and log out when the dialog is
						// confirmed. A response without "error" reaches this branch with code 0
						// and gets the message dialog or the generic server-error dialog instead.
						if(0<errorCode & errorCode<20){
							String error_=response.optString("msg");
							CommonDialog.onErrorCodeWithCallback(activity, error_,new CommonDialogCallback(){
								@Override
								public void callback() {
									LoginController.getInstance().logout(activity, handler);
								}},false);
						}else if(response.has("msg")){
							CommonDialog.onErrorCode(activity, TextUtils.isEmpty(response.optString("msg")) ? "" : response.optString("msg"));
						}else{
							CommonDialog.onServerError(activity);
						}
					}
				}
			}
		}, mErrorListener);
		mQueue.add(request_);
	}
	
	/**
	 * true stops polling and clears the timer. false replaces any running timer with a new one
	 * that polls immediately and then every 10,000 ms.
	 */
	public void schedulePollMessage(boolean isCancel){
		if(isCancel){
			if(timer != null){
				timer.cancel();
				timer = null;
			}
		}else{
			if(timer != null){
				timer.cancel();
			}
			timer = new Timer(false);
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					// The task checks the activity on each tick and cancels its own timer once the
					// activity is finishing.
					if(!activity.isFinishing()){
						long timestamp = System.currentTimeMillis();
						pollMessage(timestamp);
					}else{
						if(timer != null){
							timer.cancel();
							timer = null;
						}
					}
				}
			};
			// With fixed-rate scheduling, ticks delayed by a busy timer thread are run back to
			// back to catch up.
			timer.scheduleAtFixedRate(task, 0, 10000);
		}
	}
	/**
	 * Posts a message as a multipart request carrying the same identifiers, user id and token as
	 * polling. A progress dialog is shown first and hidden by both the success and the error
	 * callback.
	 */
	public void sendMessage(final CsChatModel entity){
		CsChatSendModel request = new CsChatSendModel();
		request.setImei(KNPlatform.getInstance().getDeviceId());
		request.setImsi(KNPlatform.getInstance().getIMSI());
		request.setAndroidId(KNPlatform.getInstance().getAndroidId());
		request.setMac(KNPlatform.getInstance().getMacAddress());
		request.setOsVer(KNPlatform.getInstance().getOsver());
		request.setVer(String.valueOf(KNPlatform.getInstance().getAppVer()));
		request.setAppid(KNPlatform.getInstance().getAppId());
		request.setChcode(KNPlatform.getInstance().getChcode());
		request.setDeviceid(KNPlatform.getInstance().getDeviceId());
		request.setDevicename(KNPlatform.getInstance().getDeviceName());
		
		String userid =  PreferenceUtils.loadString(activity, "user_id", "");
		String token =  PreferenceUtils.loadString(activity, "login_token", "");
		request.setUid(userid);
		request.setToken(token);
		
		handler.sendEmptyMessage(KNPlatformDashboardActivity.SHOW_PROGRESS_DIALOG);
		RequestQueue mQueue_ = mQueue;
		ErrorListener mErrorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
				CommonDialog.onRequsetError(activity);
				arg0.printStackTrace();
			}
		};
		HashMap<String, String> params = new HashMap<String, String>();
		File[] f = null;
		// Text messages send the text plus game role and server details from preferences, each
		// passed through Uri.encode. Image messages send no fields, only the file from
		// InfoUploadController, or no file when it returns null.
		if(!entity.isImage()){
			params.put("msg", Uri.encode(entity.getText(), "UTF-8"));
			
			params.put("gameRoleId", Uri.encode(PreferenceUtils.loadString(activity, "gameRoleId", ""), "UTF-8"));
			params.put("gameRoleName", Uri.encode(PreferenceUtils.loadString(activity, "gameRoleName", ""), "UTF-8"));
			params.put("gameRoleLevel", Uri.encode(PreferenceUtils.loadString(activity, "gameRoleLevel", ""), "UTF-8"));
			params.put("gameServerId", Uri.encode(PreferenceUtils.loadString(activity, "gameServerId", ""), "UTF-8"));
			params.put("gameServerName", Uri.encode(PreferenceUtils.loadString(activity, "gameServerName", ""), "UTF-8"));
		}else{
			File iFile = InfoUploadController.getInstance().getFile();
			f = iFile != null ? new File[]{iFile} : null;
		}
		
		MultipartRequest request_ = new MultipartRequest(request.toUrl(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				handler.sendEmptyMessage(KNPlatformDashboardActivity.HIDE_PROGRESS_DIALOG);
				KLog.d(TAG, response.toString());
				// On success the server id becomes the entity's key. A text message moves from the
				// placeholder to that id; for example, pending key 1073741823 becomes key 57. An
				// image message, never shown before, is added here under its id with the returned
				// pic as its text.
				if(response.has("error") && response.optInt("error") == 0){
					int id = response.optInt("id");
					String pic = response.optString("pic");
					if(!TextUtils.isEmpty(pic)){
						entity.setText(pic);
					}
					if(entity != null){
						if(TextUtils.isEmpty(pic)){
							models.remove(Integer.MAX_VALUE / 2);
						}
						models.put(id, entity);
						// Saved with the same column split as polled messages, so later refreshes
						// from storage show it.
						storage.save(id, entity.isImage(), entity.isImage() ? entity.getText() : "", entity.isImage() ? "" : entity.getText(), entity.getMsgType(), entity.getDate());
						mAdapter.notifyDataSetChanged();
						mListView.setSelection(mAdapter.getCount() - 1);
					}
					LYPlatformAnalytics.onEvent(activity, "send_custom_service_message",null);
				}else{
					int errorCode = response.optInt("error");
					// Error handling matches pollMessage: codes 1 to 19 log out after the dialog,
					// other codes show the server message or a generic error.
					if(0<errorCode & errorCode<20){
						String error_=response.optString("msg");
						CommonDialog.onErrorCodeWithCallback(activity, error_, new CommonDialogCallback(){
							@Override
							public void callback() {
								LoginController.getInstance().logout(activity, handler);
							}},false);
					}else if(response.has("msg")){
						CommonDialog.onErrorCode(activity, TextUtils.isEmpty(response.optString("msg")) ? "" : response.optString("msg"));
					}else{
						CommonDialog.onServerError(activity);
					}
				}
			}
		}, mErrorListener,f,params);
		mQueue_.add(request_);
	}
}
