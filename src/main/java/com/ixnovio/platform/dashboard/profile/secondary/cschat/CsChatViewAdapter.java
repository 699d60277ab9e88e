/*
 * Shows service-chat messages in a list, one row per entry of a TreeMap keyed by message id.
 * keySet is an array snapshot of the map's keys, so position i maps to the i-th smallest id, and
 * notifyDataSetChanged refreshes that snapshot after the map changes. getView builds a row tree
 * for one side of the chat, the service on the left with its icon and the user on the right with
 * their avatar, keeps its parts in a ViewHolder, then binds either text or an image loaded through
 * Volley, plus the formatted send time.
 */
package com.ixnovio.platform.dashboard.profile.secondary.cschat;

import android.graphics.Color;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.SharedRequestQueue;
import com.ixnovio.platform.helper.ui.CornerImageView;
import com.ixnovio.platform.helper.ui.CustomImageListener;
import com.ixnovio.platform.helper.ui.LruImageCache;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.text.SimpleDateFormat;
import java.util.TreeMap;

public class CsChatViewAdapter extends BaseAdapter {
	private TreeMap<Integer, CsChatModel> models;
	/**
	 * Map keys in ascending order; getItem and getView index this by list position, so it has to
	 * match the map's current size.
	 */
	private Object[] keySet;
	private KNPlatformDashboardActivity context;
	private float scale_w, scale_h;
	private boolean isLandscape;
	private ImageLoader loader;
	
	/**
	 * models must not be null, since its keys are read here; getValues returns null when there are
	 * no rows, so that case has to be handled before construction.
	 */
	public CsChatViewAdapter(KNPlatformDashboardActivity context, TreeMap<Integer, CsChatModel> models) {
		this.context = context;
		this.models = models;
		this.keySet = models.keySet().toArray();
		
		scale_w = context.getWidthScale();
		scale_h = context.getHeightScale();
		isLandscape = context.isLandscape();
		
		// All adapters share one Volley request queue and the LRU image cache.
		loader = new ImageLoader(SharedRequestQueue.get(this.context), LruImageCache.getInstance());
	}
	
	@Override
	public int getCount() {
		return models.size();
	}
	
	@Override
	public Object getItem(int position) {
		return models.get(keySet[position]);
	}
	
	@Override
	public long getItemId(int position) {
		// The list position, not the message id, serves as the item id.
		return position;
	}
	
	/**
	 * Holds the views created for one row so a recycled row can be rebound without searching its
	 * tree.
	 */
	static class ViewHolder {
		public ImageView tvImageView;
		public TextView tvContent;
		public TextView tvSendTime;
		public LinearLayout chatContent;
		/**
		 * The side the row was built for; alignment, colors, bubble and avatar are fixed at build
		 * time.
		 */
		public boolean isComMsg;
		/**
		 * The image load started for the current binding, kept so it can be cancelled when the row
		 * is rebound.
		 */
		public ImageLoader.ImageContainer imageRequest;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		// Pixel sizes follow the screen scale: the avatar is 80 times the height scale in
		// landscape or the width scale in portrait, e.g. 120 px at a scale of 1.5. The unscaled
		// values are bases multiplied by scale_w where they are used.
		int RES_AVATAR_SIZE = isLandscape ? 
				(int)(80 * scale_h) : (int)(80 * scale_w),
			RES_AVATAR_TO_BUBBLE_LEFT = 10,
			RES_PADDING = (int)(2 * scale_h),
			RES_CONTENT_TO_TIME = 8,
			RES_TIME_SIZE = (int)(20 * scale_h),
			RES_CLOCK_SIZE = (int)(16 * scale_w),
			RES_LINE_SIZE = isLandscape ? (int)(25 * scale_h) : (int)(25 * scale_w),
			RES_AVATAR_TO_BUBBLE_MARGIN = 8;
		
		// CS messages on the left, the user's own messages on the right
		CsChatModel obj = models.get(keySet[position]);
		boolean comMsg = obj.getMsgType();
		
		// A recycled view is reused only if it was built for the same side; otherwise a new tree
		// is built, because its left or right placement cannot be switched by rebinding.
		if (convertView != null && ((ViewHolder)convertView.getTag()).isComMsg == comMsg) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();
			
			LinearLayout chatView = new LinearLayout(context);
			convertView = chatView;
			
			chatView.setOrientation(LinearLayout.VERTICAL);
			chatView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			chatView.setPadding(RES_PADDING, RES_PADDING, RES_PADDING, RES_PADDING);
			
			RelativeLayout mainView = new RelativeLayout(context);
			mainView.setId(969);
			
			RelativeLayout.LayoutParams mainViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			LinearLayout avatarView = new LinearLayout(context);
			avatarView.setOrientation(LinearLayout.VERTICAL);
			// The bubble column is placed RIGHT_OF or LEFT_OF this id, so the bubble sits beside
			// the avatar on its inner side.
			avatarView.setId(963);
			
			RelativeLayout.LayoutParams avatarViewParams = new RelativeLayout.LayoutParams(RES_AVATAR_SIZE, RES_AVATAR_SIZE);
			avatarViewParams.addRule(comMsg == true ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
			if (comMsg == true) {
				avatarViewParams.leftMargin = (int)(RES_AVATAR_TO_BUBBLE_LEFT * scale_w);
			} else {
				avatarViewParams.rightMargin = (int)(RES_AVATAR_TO_BUBBLE_LEFT * scale_w);
			}
			
			CornerImageView logoView = new CornerImageView(context, 10);
			if (comMsg == true) {
				logoView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "k9_dashboard_cstool_icon"));
			} else {
				// The user's avatar address comes from the stored "thumb" preference and picks a
				// male, female or neutral placeholder by substring; with nothing stored the
				// neutral drawable is set directly. The avatar depends only on the side, so
				// loading it once at build time is enough for later rebinding.
				String thumb = PreferenceUtils.loadString(context, "thumb", "");
				if (!TextUtils.isEmpty(thumb)) {
					String resName;
					if (thumb.contains("_male")) {
						resName = "k9_avatar_male_pic";
					} else if (thumb.contains("_female")) {
						resName = "k9_avatar_female_pic";
					} else {
						resName = "k9_avatar_na_pic";
					}
					
					CustomImageListener listener = new CustomImageListener(logoView, 
							KNPlatformResource.getInstance().getDrawableResourceId(context, resName), 
							KNPlatformResource.getInstance().getDrawableResourceId(context, resName),
							0);
					loader.get(thumb, listener, RES_AVATAR_SIZE, RES_AVATAR_SIZE);
				} else {
					logoView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(context, "k9_avatar_na_pic"));
				}
			}
			RelativeLayout.LayoutParams logoViewParams = new RelativeLayout.LayoutParams(RES_AVATAR_SIZE, RES_AVATAR_SIZE);
			logoView.setLayoutParams(logoViewParams);
			logoView.setFocusable(false);
			
			LinearLayout plainView = new LinearLayout(context);
			plainView.setOrientation(LinearLayout.VERTICAL);
			
			RelativeLayout.LayoutParams plainViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			plainViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			plainViewParams.addRule(
					comMsg == true ? RelativeLayout.RIGHT_OF : RelativeLayout.LEFT_OF, 
					avatarView.getId());
			
			RelativeLayout underline = new RelativeLayout(context);
			underline.setBackgroundColor(Color.TRANSPARENT);
			RelativeLayout.LayoutParams underlineParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, RES_LINE_SIZE);
			underline.setLayoutParams(underlineParams);
			
			LinearLayout bubbleView = new LinearLayout(context);
			LinearLayout.LayoutParams bubbleViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			bubbleViewParams.leftMargin = 15;
			bubbleView.setLayoutParams(bubbleViewParams);
			bubbleView.setId(968);
			bubbleView.setOrientation(LinearLayout.VERTICAL);
			bubbleView.setGravity(19);
			bubbleView.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(
					context,
					comMsg == true ? "k9_dashboard_cstool_bubble" : "k9_dashboard_cstool_client_bubble"));
			
			// image
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			viewHolder.tvImageView = imageView;
			bubbleView.setGravity(Gravity.LEFT);
			LinearLayout.LayoutParams vlpr1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			bubbleView.addView(imageView, vlpr1);
			
			// text
			TextView tvContent = new TextView(context);
			RelativeLayout.LayoutParams tvContentParams = new RelativeLayout.LayoutParams(-2, -2);
			tvContent.setGravity(16 + 3); // center vertical + left
			tvContent.setLayoutParams(tvContentParams);
			bubbleView.addView(tvContent);
			// Web addresses, e-mail addresses, phone numbers and map addresses in message text
			// become tappable links.
			tvContent.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
			
			viewHolder.chatContent = bubbleView;
			if (comMsg == true) {
				tvContent.setTextColor(Color.BLACK);
			} else {
				tvContent.setTextColor(Color.WHITE);
			}
			tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.MEDIUM_TEXT_SIZE * scale_h);
			viewHolder.tvContent = tvContent;
			
			RelativeLayout timeStemp = new RelativeLayout(context);
			bubbleView.addView(timeStemp, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			TextView tvSendTime = new TextView(context);
			tvSendTime.setGravity(48);
			tvSendTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, RES_TIME_SIZE);
			tvSendTime.setTextColor(UIUtils.CN_BG_GRAY);
			RelativeLayout.LayoutParams tvSendTimeParams = new RelativeLayout.LayoutParams(-2, -2);
			// The time text is pushed right past the clock icon plus a gap; at a width scale of
			// 1.5 the clock is 24 px and the margin is 24 + 12 = 36 px.
			tvSendTimeParams.leftMargin = RES_CLOCK_SIZE + (int) (RES_CONTENT_TO_TIME * scale_w);
			timeStemp.addView(tvSendTime, tvSendTimeParams);
			viewHolder.tvSendTime = tvSendTime;
			
			ImageView clock = new ImageView(context);
			clock.setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(context,  
					comMsg == true ? "k9_dashboard_cstool_clock" : "k9_dashboard_cstool_client_clock"));
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RES_CLOCK_SIZE, RES_CLOCK_SIZE);
			// The clock sits at the left edge of the time row, centred vertically against the
			// text.
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			timeStemp.addView(clock, lp);
			
			avatarView.addView(logoView);
			plainView.addView(bubbleView);
			plainView.addView(underline);
			
			mainView.addView(avatarView, avatarViewParams);
			if (comMsg == true) {
				plainViewParams.leftMargin = (int)(RES_AVATAR_TO_BUBBLE_MARGIN * scale_w);
			} else {
				plainViewParams.rightMargin = (int)(RES_AVATAR_TO_BUBBLE_MARGIN * scale_w);
			}
			
			mainView.addView(plainView, plainViewParams);
			chatView.addView(mainView, mainViewParams);
			
			// 初始化
			chatView.setBackgroundColor(UIUtils.CN_BG_GRAY);
			viewHolder.isComMsg = comMsg;
			
			convertView.setTag(viewHolder);
		}
		
		// image or text
		if (viewHolder.imageRequest != null) {
			// Drops any load still pending from this row's previous message, so a late response is
			// not drawn into the new one.
			viewHolder.imageRequest.cancelRequest();
			viewHolder.imageRequest = null;
		}
		// Every row holds both the image view and the text view; only their visibility changes
		// between image and text messages.
		if (obj.isImage()) {
			if (viewHolder.tvContent != null) {
				if (viewHolder.tvContent.getParent() != null) {
					viewHolder.tvContent.setVisibility(View.GONE);
				}
			}
			
			if (viewHolder.tvImageView != null) {
				if (viewHolder.tvImageView.getParent() != null) {
					viewHolder.tvImageView.setVisibility(View.VISIBLE);
				}
			}
			
            // For image messages the model's text is the image address, as getValues fills it from
            // the thumb column; the bitmap is requested at no more than 500 scaled pixels per
            // side.
            CustomImageListener listener = new CustomImageListener(viewHolder.tvImageView, 
            		KNPlatformResource.getInstance().getDrawableResourceId(context, "k9_dashboard_cs_default_image"), 
            		KNPlatformResource.getInstance().getDrawableResourceId(context, "k9_dashboard_cs_default_image"),
            		0);
            // thumb, listener, maxWidth, maxHeight
            viewHolder.imageRequest = loader.get(obj.getText(), listener, (int)(500 * scale_w), (int)(500 * scale_h));
		}
		else {
			if (viewHolder.tvImageView != null) {
				if (viewHolder.tvImageView.getParent() != null) {
					viewHolder.tvImageView.setVisibility(View.GONE);
				}
			}
			
			if (viewHolder.tvContent != null) {
				if (viewHolder.tvContent.getParent() != null) {
					viewHolder.tvContent.setVisibility(View.VISIBLE);
				}
			}
			viewHolder.tvContent.setText(obj.getText());
		}
		
        // msg time
        String msgTimeTxt = "";
        String date = obj.getDate();
        // A 10-character date is taken as seconds and multiplied by 1000, anything else as
        // milliseconds; "1400000000" becomes 1400000000000. SimpleDateFormat then formats it in
        // the device's default time zone.
        long time = date.length() == 10 ? (1000 * Long.valueOf(obj.getDate())) : Long.valueOf(date);
        
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        msgTimeTxt = df.format(time);
        viewHolder.tvSendTime.setText(msgTimeTxt);
		
		return convertView;
	}
	
	@Override
	public int getViewTypeCount() {
		// Two row layouts, one for the service side and one for the user side.
		return 2;
	}
	
	// 更新数据集指示数据改变(注意需要假如列表数据变化)并要求绑定视图
	// when the models data changed need update the keySet
	@Override
	public void notifyDataSetChanged() {
		// The key array is rebuilt before notifying, so getCount and getItem see the same keys;
		// otherwise a map that grew would be indexed past the end of the old array.
		this.keySet = models.keySet().toArray();
		super.notifyDataSetChanged();
	}
}
