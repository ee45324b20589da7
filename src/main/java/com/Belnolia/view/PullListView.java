/*
 * A ListView whose first header row is a pull-to-refresh bar. The header is measured once and
 * hidden by a negative top padding equal to its height. While onScroll reports the list at its
 * top, a third of the downward finger travel uncovers it and moves a state machine from initial to
 * pull to release-to-refresh. Releasing past the threshold shows the spinner and calls the
 * OnRefreshListener. The header stays open until the caller calls finishRefresh, which hides it
 * and stamps the update time.
 */
package com.Belnolia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeye.PVMSPRO.R;

import java.util.Date;

/**
 * 自定义下拉刷新
 * 
 * 
 */
public class PullListView extends ListView implements AbsListView.OnScrollListener {

    Context context;
    /**
     * 下拉放开刷新
     */
    private final static int STATE_RELEASE_TO_REFRESH = 0;
    /**
     * 下拉刷新
     */
    private final static int STATE_PULL_TO_REFRESH = 1;
    /**
     * 刷新中
     */
    private final static int STATE_REFRESHING = 2;
    /**
     * 刷新完成
     */
    private final static int STATE_DONE = 3;    
    /**
     * While state is SUSPENDED, moves and releases leave state and header untouched, as they do
     * while REFRESHING.
     */
    private final static int STATE_SUSPENDED = 4;

    /**
     * 初始状态，与 DONE 状态相同
     */

    private final static int STATE_INITIAL = 3;
    private ImageView arrowView;
    private TextView tipsView;
    private ProgressBar progressBar;
    private RotateAnimation flipUpAnimation;
    private RotateAnimation flipDownAnimation;
    private TextView lastUpdatedView;
    private LayoutInflater inflater;
    private LinearLayout headerView;
    /**
     * Measured header height; both the pull threshold and the hiding padding come from it.
     */
    private int headerHeight;
    /**
     * Y of the touch where the current pull began; travel is measured from it.
     */
    private int startY;
    /**
     * Set when a pull reaches release-to-refresh, so that falling back plays the arrow's flip-down
     * animation.
     */
    private boolean reachedThreshold;
    private int state;
    private boolean atTop;

    /**
     * Whether startY was taken for this gesture; a down that arrived while the list was off the
     * top leaves it false, so the first move at the top sets the start.
     */
    private boolean touching;
    private OnRefreshListener refreshListener;

    public PullListView(Context context) {
        super(context);
        init(context);
    }

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
    	this.setCacheColorHint(context.getResources().getColor(android.R.color.transparent));
    	
    	 this.context = context;
        // 顶部刷新栏
        inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the header has no layout params and measureView supplies
        // defaults.
        headerView = (LinearLayout) inflater.inflate(R.layout.lv_header, null);

        //headView里面的TextView
        tipsView = headerView.findViewById(R.id.lvHeaderTipsTv);
        lastUpdatedView = headerView.findViewById(R.id.lvHeaderLastUpdatedTv);
        arrowView = headerView.findViewById(R.id.lvHeaderArrowIv);
        arrowView.setMinimumWidth(70);
        arrowView.setMinimumHeight(50);
        
        progressBar = headerView.findViewById(R.id.lvHeaderProgressBar);

        	
        
     
        
        // Measuring before attachment gives the natural height; a negative top padding of that
        // size keeps the header just above the list.
        measureView(headerView);
        headerHeight = headerView.getMeasuredHeight();
        headerView.setPadding(0, -1 * headerHeight, 0, 0);
        headerView.invalidate();

        // As a non-selectable header it takes position 0, which onScroll's firstVisibleItem check
        // relies on.
        addHeaderView(headerView, null, false);
        // A later setOnScrollListener by a caller would replace this listener, and atTop would
        // stop updating.
        setOnScrollListener(this);

        // Turns the arrow half a turn about its centre in 250 ms and keeps the end pose;
        // flipDownAnimation turns it back in 200 ms.
        flipUpAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setInterpolator(new LinearInterpolator());
        flipUpAnimation.setDuration(250);
        flipUpAnimation.setFillAfter(true);
        
        flipDownAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnimation.setInterpolator(new LinearInterpolator());
        flipDownAnimation.setDuration(200);
        flipDownAnimation.setFillAfter(true);
        
        state = STATE_INITIAL;
        atTop = false;

    }

    /**
     * 判断listview是否在列表顶部
     */
    public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem == 0) {
        	//listview滚到列表顶部
            atTop = true;
        } else {     
        	//listview不在列表顶部
            atTop = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
       // Pull handling runs only at the top; elsewhere the list scrolls normally. The end of a
       // gesture is always taken, so the next one starts afresh.
       if ((atTop) || event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
       switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:            	
                // Travel is divided by three: with a 60 px header, 180 px of travel reaches 60 and
                // switches to release-to-refresh.
                int currentY = (int) event.getY();
                if (!touching) {
                    touching = true;
                    startY = currentY;
                }
                if ((state != STATE_REFRESHING) && (touching) && (state != STATE_SUSPENDED)) {
                	// The state checks run in order within one event, so a pull can leave initial
                	// and get its padding in the same move.
                	if (state == STATE_RELEASE_TO_REFRESH) {
                        // Keeps the list scrolled to the header while the finger pulls.
                        setSelection(0);
                        if (((currentY - startY) / 3 < headerHeight)&& ((currentY - startY) > 0)) {
                            state = STATE_PULL_TO_REFRESH;
                            updateHeader();
                        } else if ((currentY - startY) <= 0) {
                            state = STATE_INITIAL;
                            updateHeader();
                        }
                    }
                    if ((state == STATE_PULL_TO_REFRESH)) {
                        setSelection(0);
                        if ((currentY - startY) / 3 >= headerHeight) {
                            state = STATE_RELEASE_TO_REFRESH;
                            reachedThreshold = true;
                            updateHeader();
                        } else if ((currentY - startY) <= 0) {
                            state = STATE_INITIAL;
                            updateHeader();
                        }
                    }
                    if ((state == STATE_INITIAL)&& ((currentY - startY) > 0)) {
                    	state = STATE_PULL_TO_REFRESH;                        
                        updateHeader();                        
                    }
                    // Padding grows by a third of the travel: with a 60 px header, 90 px down
                    // gives -30, showing half the header.
                    if (state == STATE_PULL_TO_REFRESH) {
                        headerView.setPadding(0, -1 * headerHeight
                                + (currentY - startY) / 3, 0, 0);
                    }
                    if (state == STATE_RELEASE_TO_REFRESH) {
                        headerView.setPadding(0, (currentY - startY) / 3- headerHeight, 0, 0);
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                if (!touching) {
                    touching = true;
                    startY = (int) event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if ((state != STATE_REFRESHING) && (state != STATE_SUSPENDED)) {
                    // Releasing before the threshold goes back to initial, which updateHeader
                    // handles through the STATE_DONE case and so hides the header.
                    if (state == STATE_PULL_TO_REFRESH) {
                        state = STATE_INITIAL;
                        updateHeader();
                    }
                    // Releasing past the threshold opens the header fully and notifies the
                    // listener once.
                    if (state == STATE_RELEASE_TO_REFRESH) {
                        state = STATE_REFRESHING;
                        updateHeader();
                        notifyRefresh();
                    }
                }
                // Cleared so the next gesture captures a new start point.
                touching = false;
                reachedThreshold = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled pull hides the header again without refreshing.
                if ((state == STATE_PULL_TO_REFRESH) || (state == STATE_RELEASE_TO_REFRESH)) {
                    state = STATE_INITIAL;
                    updateHeader();
                }
                touching = false;
                reachedThreshold = false;
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * STATE_INITIAL shares STATE_DONE's value, so every switch to initial also resets the hiding
     * padding and restores the arrow image.
     */
    private void updateHeader() {
        switch (state) {
            case STATE_RELEASE_TO_REFRESH:
            	
            	arrowView.setVisibility(View.VISIBLE);
            	progressBar.setVisibility(View.GONE);
            	tipsView.setVisibility(View.VISIBLE);
            	lastUpdatedView.setVisibility(View.VISIBLE);            	
                arrowView.clearAnimation();
                arrowView.startAnimation(flipUpAnimation);
                tipsView.setText(context.getString(R.string.ok));         
            	
                break;
            case STATE_PULL_TO_REFRESH:
            	progressBar.setVisibility(View.GONE);
            	tipsView.setVisibility(View.VISIBLE);
            	lastUpdatedView.setVisibility(View.VISIBLE);
            	arrowView.clearAnimation();          	
                arrowView.setVisibility(View.VISIBLE);
                
                // The arrow flips back only on the way down from release-to-refresh; clearing the
                // flag makes that happen once.
                if (reachedThreshold) {
                	reachedThreshold = false;
                    arrowView.clearAnimation();
                    arrowView.startAnimation(flipDownAnimation);
                    
                    tipsView.setText(context.getString(R.string.xlistview_header_hint_normal));
                } else {                	
                    tipsView.setText(context.getString(R.string.xlistview_header_hint_normal));                    
                }                
                
                break;
            case STATE_REFRESHING:
            	// Zero padding shows the whole header while the spinner runs.
            	headerView.setPadding(0, 0, 0, 0);
            	
            	progressBar.setVisibility(View.VISIBLE);
            	arrowView.clearAnimation();
            	arrowView.setVisibility(View.GONE);
            	
            	tipsView.setText(context.getString(R.string.xlistview_header_hint_loading));
            	lastUpdatedView.setVisibility(View.VISIBLE);

                break;
            case STATE_DONE:            	
                headerView.setPadding(0, -1 * headerHeight, 0, 0);                
                progressBar.setVisibility(View.GONE);
                arrowView.clearAnimation();
                arrowView.setImageResource(R.drawable.arrow);
                tipsView.setText(context.getString(R.string.xlistview_header_hint_normal));
                lastUpdatedView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Measures a view that is not yet attached: width comes from a parent spec of 0 and is
     * unconstrained, height is exact when the layout params give a positive height, otherwise
     * unconstrained so the header takes its wrap-content height.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Also sets atTop, so a pull works before the first scroll callback.
     */
    public void setonRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
        atTop = true;
    }

    /**
     * 刷新完成状态
     */
    public void finishRefresh() {
        // Must be called once the listener's refresh ends; until then state stays REFRESHING and
        // pulls are ignored.
        state = STATE_DONE;
        lastUpdatedView.setText(context.getString(R.string.xlistview_header_last_time)+"" + new Date().toLocaleString());
        updateHeader();
    }

    /**
     * 下拉刷新回调
     */
    private void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * This overload runs only when the argument's static type is BaseAdapter or a subclass; other
     * adapters go straight to ListView.setAdapter without the timestamp.
     */
    public void setAdapter(BaseAdapter adapter) {
        lastUpdatedView.setText(context.getString(R.string.xlistview_header_last_time)+"" + new Date().toLocaleString());
        super.setAdapter(adapter);
    }

    /**
     * 滚动状态改变时不做处理
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
