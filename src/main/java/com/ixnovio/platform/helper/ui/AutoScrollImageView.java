/*
 * A horizontal pager: children sit side by side, one page per view width, and are scrolled with a
 * Scroller animation stepped in computeScroll. Touch input drags the pages, and on release it
 * flings to a neighbour page or snaps to the nearest one, or reports a tap to OnItemClickListener.
 * A Handler advances the page every autoScrollInterval milliseconds. msgCollapseKey ties these
 * together: each queued message carries the key as its what, and touch-down or stopScroll
 * increments the key so pending messages are ignored. Page changes log an impression event when
 * name matches a banner constant.
 */
package com.ixnovio.platform.helper.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.ixnovio.platform.dashboard.gamelist.IndicatorLinearLayout;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.LYPlatformAnalytics;

import java.util.HashMap;
import java.util.Map;

public class AutoScrollImageView extends ViewGroup {

    public static final String GAMELIST_BANNER = "gamelist";

    public static final String GAMEDETAIL_BANNER = "gamedetail";

    private IndicatorLinearLayout observer;

    private boolean moving = false; // 是否正在移动中

    private boolean autoScroll = false; // 是否自动滚动中

    private int currentScreenIndex = 0; // 当前屏号

    /**
     * Delay in milliseconds between automatic page advances.
     */
    private int autoScrollInterval = 5000; // 自动滚屏间隔毫秒

    private float mLastMotionX;

    private OnItemClickListener onItemClickListener;

    private Scroller scroller;

    private VelocityTracker mVelocityTracker;

    private int mFlingVelocity;

    private int mMaximumVelocity;

    /**
     * Incrementing this key makes every message already queued under the old value stale.
     */
    private int msgCollapseKey = 0; // 消息撞车保护

    /**
     * Only "gamelist" or "gamedetail" cause impression events in scrollToScreen; any other value
     * logs nothing.
     */
    public String name;

    public AutoScrollImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AutoScrollImageView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public AutoScrollImageView(Context context, String name) {
        super(context);
        this.name = name;
        initView(context);
    }

    /**
     * <p/>
     * Description: 初始化方法
     * </p>
     *
     * @param context
     */
    private void initView(Context context) {
        // The interpolator factor of 4 makes the page animation slow down sharply towards its end.
        scroller = new Scroller(context, new DecelerateInterpolator(4));
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        // Minimum fling speed in pixels per second, used in ACTION_UP to decide whether to change
        // page.
        mFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    private void scrollToScreen(int whichScreen) {
        KLog.d("AutoScrollImageView", "scroll to page: " + whichScreen);

        Map<String, Object> data = new HashMap<String, Object>();
        // The event is logged before clamping, so an out-of-range request is reported with the
        // requested index.
        data.put("id", whichScreen);
        if (GAMELIST_BANNER.equals(name)) {
            LYPlatformAnalytics
                    .onEvent(getContext(), "gamelist_banner_impression", data);
        } else if (GAMEDETAIL_BANNER.equals(name)) {
            LYPlatformAnalytics.onEvent(getContext(),
                    "gamedetail_banner_impression", data);
        }
        if (whichScreen >= getChildCount()) {
            // Example: with 3 children, a request for page 5 becomes page 2.
            whichScreen = getChildCount() - 1;
        }
        // Example: width 720, target page 2, scrollX 1000 gives dx 440, animated over 1500 ms.
        int dx = getWidth() * whichScreen - getScrollX();
        scroller.startScroll(getScrollX(), 0, dx, 0, 1500);
        // invalidate leads to computeScroll, which advances the animation frame by frame.
        invalidate();
        currentScreenIndex = whichScreen;
    }

    private void snapToDestination() {
        int currentX = getScrollX();
        int screenWidth = getWidth();
        // Rounds to the nearest page: with width 720, scrollX 1000 gives page 1 and scrollX 1100
        // gives page 2.
        int whichScreen = (currentX + (screenWidth / 2)) / screenWidth;
        scrollToScreen(whichScreen);
    }

    @Override
    public void computeScroll() {
        // While the animation runs, each frame scrolls to the current offset and requests another
        // redraw.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    public int getCurrentScreenIndex() {
        return currentScreenIndex;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    /**
     * Reports the auto-advance flag, not whether an animation is running.
     */
    public boolean isScrolling() {
        return this.autoScroll;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childLeft = 0;
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View childView = getChildAt(i);
            // GONE children take no horizontal space, so the later pages shift left.
            if (childView.getVisibility() != View.GONE) {
                final int childWidth = childView.getMeasuredWidth();
                childView.layout(childLeft, 0, childLeft + childWidth,
                        childView.getMeasuredHeight());
                childLeft += childWidth;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = -1;

        // 对所有子view进行测量
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View childView = getChildAt(i);
            // Each child is measured with this view's own specs, so under an exact width every
            // child is one page wide, which onLayout relies on.
            childView.measure(widthMeasureSpec, heightMeasureSpec);
            height = Math.max(height, getChildAt(i).getMeasuredHeight());

        }
        // The height is the tallest child's, capped at the size allowed by the height spec.
        height = Math
                .min(height, MeasureSpec.getSize(heightMeasureSpec));

        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getChildCount() == 0)
            return false;
        boolean consumed = false;

        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);

        final int action = event.getAction();
        final float x = event.getX();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A touch-down stops any animation and auto-advance, and bumps the key so the next
                // pending tick is dropped.
                mVelocityTracker.clear();
                if (!scroller.isFinished())
                    scroller.abortAnimation();
                autoScroll = false;
                msgCollapseKey++; // 消息撞车保护
                mLastMotionX = x;

                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                moving = false; // 是否正在移动中
                consumed = true;
                break;

            case MotionEvent.ACTION_MOVE:
                int deltaX = (int) (mLastMotionX - x);

                // A move must exceed 4 px before a drag starts; once moving, every move scrolls.
                boolean xMoved = Math.abs(deltaX) > 4;

                if (moving || xMoved) {
                    mLastMotionX = x;

                    if ((0 == currentScreenIndex && deltaX < 0)
                            || (getChildCount() - 1 == currentScreenIndex && deltaX > 0)) {
                        // Edge resistance: at the first or last page, dragging outward moves a
                        // quarter of the distance, so 40 px scrolls 10 px.
                        scrollBy(deltaX / 4, 0);
                    } else {
                        scrollBy(deltaX, 0);
                    }
                    moving = true;
                    int currentX = getScrollX();
                    int screenWidth = getWidth();
                    int whichScreen = (currentX + (screenWidth / 2)) / screenWidth;
                    // The index tracks the nearest page during the drag, and the fling branches
                    // below start from it.
                    currentScreenIndex = whichScreen;
                    consumed = true;
                }
                break;

            case MotionEvent.ACTION_UP:
                final VelocityTracker velocityTracker = mVelocityTracker;
                // Velocity is in pixels per second, capped at the maximum fling speed.
                velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);

                int velocityX = (int) velocityTracker.getXVelocity();

                // 速度超过最小fling速度时翻页
                if ((velocityX > mFlingVelocity)
                        && getCurrentScreenIndex() > 0) {

                    scrollToScreen(currentScreenIndex - 1);

                } else if ((velocityX < -mFlingVelocity)
                        && getCurrentScreenIndex() < getChildCount() - 1) {

                    scrollToScreen(currentScreenIndex + 1);
                } else {
                    snapToDestination();
                }

                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                // Auto-advance restarts after release using the key bumped on touch-down, so only
                // the new timer chain is live.
                if (!autoScroll)
                    startScroll();

                if (!moving) {
                    if (onItemClickListener != null) {
                        int pageWidth = getWidth();
                        // The tapped index comes from the touch x plus the scroll offset, which
                        // the new animation has not moved yet: width 720, scrollX 1440 and x 100
                        // give page 2.
                        int idx = (int) ((x + getScrollX()) / pageWidth);
                        onItemClickListener.onClick(idx, getChildAt(idx));

                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancel snaps to the nearest page without fling handling or a click.
                snapToDestination();
                if (!autoScroll) {
                    startScroll();
                }
                break;
        }
        return consumed;
    }

    public void setObserver(IndicatorLinearLayout observer) {
        this.observer = observer;
    }

    /**
     * <p/>
     * Description: 添加广告单击事件监听器
     *
     * @param listener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void startScroll() {
        autoScroll = true;
        // The message's what carries the current key, so a later stopScroll or touch-down makes it
        // stale.
        handler.sendEmptyMessageDelayed(msgCollapseKey, autoScrollInterval);
    }

    public void stopScroll() {
        autoScroll = false;
        // A message queued under the old key is ignored when it arrives and is not rescheduled.
        msgCollapseKey++;
    }

    /**
     * <p/>
     * Description: 切换广告项被单击时触发的事件
     */
    public static interface OnItemClickListener {
        public void onClick(int index, View view);
    }

    /**
     * The no-argument Handler runs messages on the looper of the thread that creates the view.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            // With no children, the chain ends here because nothing is rescheduled.
            if (getChildCount() == 0)
                return;
            if (isShown() && autoScroll && msgCollapseKey == msg.what) {
                // The index wraps: with 3 pages, page 2 advances to (2+1)%3 = 0.
                currentScreenIndex = (currentScreenIndex + 1) % getChildCount();
                scrollToScreen(currentScreenIndex);
            }
            // The chain keeps rescheduling while the view is hidden, but it advances pages only
            // while shown.
            if (autoScroll && msgCollapseKey == msg.what) {
                handler.sendEmptyMessageDelayed(msgCollapseKey,
                        autoScrollInterval);
            }
        }

    };

}
