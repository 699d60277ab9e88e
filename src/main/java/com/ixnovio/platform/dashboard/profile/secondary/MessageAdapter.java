/*
 * Binds MessageModel items to rows of the dashboard's message list, building each row's views in
 * code. getView creates a row once, keeps its icon, title and date views in a ViewHolder set as
 * the row's tag, and rebinds those on reuse. Read state picks the icon and switches the title
 * between plain and bold. Tapping a row opens a MessageDetailView for that message through the
 * activity's forward call, passing on the handler given to the constructor.
 */
package com.ixnovio.platform.dashboard.profile.secondary;

import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageAdapter extends ArrayAdapter<MessageModel> {
	private KNPlatformDashboardActivity activity;
	private Handler handler;

	private int width;
	private float scale_w;
	private float scale_h;
	private boolean isLandscape;

	/**
	 * Stored on the row via setTag so recycled rows skip building their views again.
	 */
	static class ViewHolder {
		ImageView icon;
		TextView title;
		TextView date;
	}

	public MessageAdapter(
			KNPlatformDashboardActivity activity,
			Handler handler,
			List<MessageModel> messageList,
			boolean isLandscape) {
		// Resource id 0 is passed because getView builds every row itself instead of inflating a
		// layout.
		super(activity, 0, messageList);

		this.activity = activity;
		this.handler = handler;
		this.width = this.activity.getContentWidth();
		this.scale_w = this.activity.getWidthScale();
		this.scale_h = this.activity.getHeightScale();
		this.isLandscape = isLandscape;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MessageModel model = getItem(position);
		ViewHolder holder = null;

		// A recycled row always carries a holder, since rows are only created in the else branch,
		// which sets the tag before returning.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			int rootHeight = (int) (100 * scale_h);

			int frameBound2Width = width - (int) (40 * scale_w);
			int frameBound2Height = (int) (100 * scale_h);

			int iconWidth = (int) (28 * scale_h);
			int iconHeight = (int) (30 * scale_h);

			int dateWidth = (int) (180 * scale_w);
            // Leaves room for the icon and the date column; with width 720 and both scales 1 the
            // title gets 720 - 28 - 250 = 442 px.
            int titleWidth = (int) (width - iconWidth - 250 * scale_w);

			// Landscape scales text by the height factor, portrait by the width factor.
			int textSize = isLandscape ?
					(int) (UIUtils.SMALL_TEXT_SIZE * scale_h) :
						(int) (UIUtils.SMALL_TEXT_SIZE * scale_w);

					holder = new ViewHolder();

					RelativeLayout root = new RelativeLayout(activity);
					convertView = root;
					root.setBackgroundColor(UIUtils.CN_BG_WHITE);
					root.setLayoutParams(new AbsListView.LayoutParams(width,rootHeight));
					
					RelativeLayout frameBound2 = new RelativeLayout(activity);
					frameBound2.setBackgroundDrawable(
							UIUtils.getRoundCornerBackground(
									true,
									true,
									true,
									true, 
									5, 
											UIUtils.CN_BG_GRAY,
											UIUtils.CN_BG_GRAY, 1));
					
					RelativeLayout.LayoutParams frameBound2Params = new RelativeLayout.LayoutParams(frameBound2Width, frameBound2Height);
					frameBound2Params.leftMargin = (int) (20 * scale_w);
					frameBound2Params.topMargin = 0;
					
					ImageView icon2 = new ImageView(activity);
					RelativeLayout.LayoutParams icon2Params = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
					icon2Params.leftMargin = (int) (35 * scale_h);
					icon2Params.topMargin = (int) (35 * scale_h);
					frameBound2.addView(icon2, icon2Params);
					holder.icon = icon2;
					
					TextView title2 = new TextView(activity);
					title2.setGravity(Gravity.CENTER_VERTICAL);
					title2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					title2.setSingleLine();
					
					RelativeLayout.LayoutParams title2Params = new RelativeLayout.LayoutParams(titleWidth, rootHeight);
					title2Params.leftMargin = (int) (70 * scale_h + iconWidth);
					title2Params.topMargin = 0;
					frameBound2.addView(title2, title2Params);
                    holder.title = title2;

                    TextView title3 = new TextView(activity);
					title3.setGravity(Gravity.CENTER_VERTICAL);
					title3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					title3.setSingleLine();
					title3.setTextColor(UIUtils.TEXT_COLOR);
					
					RelativeLayout.LayoutParams title3Params = new RelativeLayout.LayoutParams(dateWidth, rootHeight);
					// Places the date column 10 px short of width, measured from the panel's left
					// edge.
					title3Params.leftMargin = width - dateWidth - 10;
					title3Params.topMargin = 0;
					frameBound2.addView(title3, title3Params);
					holder.date = title3;
					
					root.addView(frameBound2, frameBound2Params);
					convertView.setTag(holder);

		}

		// Both branches here and below set every bound property, so a recycled row never keeps the
		// previous message's icon, styling or colour.
		if (model.getIsRead()) {
			holder.icon.setImageResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_message_read"));
		} else {
			holder.icon.setImageResource(KNPlatformResource.getInstance().getDrawableResourceId(activity, "k9_dashboard_message_unread"));
		}

		if (model.getIsRead()) {
			holder.title.setText(model.getTitle());
		    holder.title.setTextColor(UIUtils.TEXT_COLOR);
		} else {
			String content = model.getTitle();
	    	SpannableString str = new SpannableString(content);
	    	// A bold span over the whole title marks unread messages; read titles are set as plain
	    	// text, which also drops a span left from an earlier binding.
	    	str.setSpan(new StyleSpan(Typeface.BOLD), 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    	holder.title.setText(str);
	    	holder.title.setTextColor(UIUtils.TEXT_SOLID_COLOR);
		}

		// The model's date string is seconds since the epoch, turned into milliseconds, e.g. 60
		// becomes 60000; Long.valueOf throws NumberFormatException if the string is not numeric.
		Date time = new Date(1000L * Long.valueOf(model.getDate()));
		// A new formatter on each bind; it formats in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		String dateString = sdf.format(time);
		holder.date.setText(dateString);

		// Set on every bind rather than at creation so the listener captures the model at this
		// position, not the one the row was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MessageDetailView detailView = new MessageDetailView(activity, handler, model.getId());
				detailView.createView();
				activity.forward(detailView.getFrameBound());
			}
		});
		return convertView;
	}
}
