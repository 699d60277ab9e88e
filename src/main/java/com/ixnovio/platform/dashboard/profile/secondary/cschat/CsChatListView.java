/*
 * A pull-to-refresh list that only allows pulling down, uses the rotating indicator, and wraps a
 * plain ListView with a cache color hint of 0 and no scroll bars.
 */
package com.ixnovio.platform.dashboard.profile.secondary.cschat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class CsChatListView extends PullToRefreshListView{
	ListView mListView;
	
	public CsChatListView(Context context) {
		super(context, Mode.PULL_DOWN_TO_REFRESH,AnimationStyle.ROTATE);
	}
	
	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		mListView = new ListView(context);
		mListView.setCacheColorHint(0);
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setHorizontalScrollBarEnabled(false);
		
		return mListView;
	}
}
