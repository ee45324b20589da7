package com.Belnolia.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Belnolia.entity.PlayLayout;
import com.Belnolia.entity.PlayNode;
import com.Belnolia.entity.StateChangeListener2;
import com.Belnolia.entity.VideoCanvas;
import com.Belnolia.entity.VideoListResult;
import com.Belnolia.fragment.VideoCanvasCallback;
import com.Belnolia.view.SeekTimeBar;
import com.Player.Source.TDateTime;
import com.umeye.PVMSPRO.R;

import java.util.List;

/**
 * The playback grid: up to four tiles, each playing one channel's recordings of a time range.
 * It shows all four in a 2x2 grid or the selected one alone, keeps the seek bar and the title
 * on the selected tile, and polls the tiles' states every 500 ms.
 */
public class PlayBackLayout2 extends RelativeLayout {
	public static final int MAX_TILES = 4;
	private static final int POLL_MS = 500;
	private static final int DOUBLE_CLICK_MS = 500;

	private final VideoCanvas[] canvas = new VideoCanvas[MAX_TILES];
	private final PlayNode[] nodes = new PlayNode[MAX_TILES];
	/** Tiles stopped by a pause, played again on resume. */
	private final boolean[] stoppedByPause = new boolean[MAX_TILES];
	public int selectedIndex = 0;
	private int onePageNums = MAX_TILES;
	private Activity activity;
	private boolean isScreenScale;
	private TextView titleView;
	private SeekTimeBar seekBar;
	private StateChangeListener2 stateChangeListener;
	private OnDoubleClickListener onDoubleClickListener;
	private boolean polling;
	private long lastClickTime;
	private int lastClickIndex = -1;
	private final Handler handler = new Handler();

	public interface OnDoubleClickListener {
		/** singleView is true when the grid now shows one tile. */
		void onDoubleClick(boolean singleView);
	}

	public PlayBackLayout2(Context context) {
		super(context);
	}

	public PlayBackLayout2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Builds the four empty tiles. The nodes come later with their ranges (setPlayData,
	 * setPlayNodes).
	 */
	public void init(Activity activity, List<PlayNode> playNodes, boolean isScreenScale) {
		this.activity = activity;
		this.isScreenScale = isScreenScale;
		for (int i = 0; i < MAX_TILES; i++) {
			setTile(i, null, null, null, null);
		}
		select(0);
	}

	public void setTitleView(TextView titleView) {
		this.titleView = titleView;
	}

	public void setStateChangeListener(StateChangeListener2 stateChangeListener) {
		this.stateChangeListener = stateChangeListener;
	}

	public void setOnDoubleClickListener(OnDoubleClickListener onDoubleClickListener) {
		this.onDoubleClickListener = onDoubleClickListener;
	}

	/**
	 * Puts a new tile at index i; the tile that was there is stopped. A null node leaves the
	 * tile empty.
	 */
	private void setTile(int i, PlayNode node, TDateTime start, TDateTime end, VideoListResult result) {
		VideoCanvas old = canvas[i];
		if (old != null) {
			if (old.isPrepared()) {
				old.Stop();
			}
			removeView(old.getView());
		}
		VideoCanvas vc = new VideoCanvas(0, 0, activity, isScreenScale);
		if (node != null) {
			vc.Prepare(node.getName(), node.getDeviceId(), node.getRoute(), false);
			vc.initePlayBackTime(start, end);
			vc.recordings = result;
			vc.setBtnAddVisible(false);
		}
		final int index = i;
		vc.setClickListenser(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTileClick(index);
			}
		});
		canvas[i] = vc;
		nodes[i] = node;
		stoppedByPause[i] = false;
		addView(vc.getView());
		arrange();
	}

	/**
	 * A second click on the same tile within 500 ms switches between one tile and four.
	 */
	private void onTileClick(int i) {
		long now = System.currentTimeMillis();
		boolean doubleClick = i == lastClickIndex && now - lastClickTime < DOUBLE_CLICK_MS;
		lastClickIndex = doubleClick ? -1 : i;
		lastClickTime = now;
		if (i != selectedIndex) {
			select(i);
		}
		if (doubleClick) {
			changeLayout();
			if (onDoubleClickListener != null) {
				onDoubleClickListener.onDoubleClick(onePageNums == 1);
			}
		}
	}

	private void select(int i) {
		selectedIndex = i;
		for (int j = 0; j < MAX_TILES; j++) {
			canvas[j].setHightLight(j == i);
		}
		VideoCanvas vc = canvas[i];
		if (titleView != null && nodes[i] != null) {
			titleView.setText(nodes[i].getName());
		}
		if (seekBar != null && vc.isPrepared() && vc.startTime != null) {
			seekBar.setDate(vc.startTime.iYear + "-" + vc.startTime.iMonth + "-" + vc.startTime.iDay);
			seekBar.setRange(vc.player, vc.startTime, vc.endTime, 0);
			if (vc.recordings != null && vc.recordings.multiData != null) {
				seekBar.setTimeArea(vc.recordings.multiData);
			}
		}
		arrange();
	}

	/** Switches between the 2x2 grid and the selected tile alone. */
	public void changeLayout() {
		if (onePageNums == 1) {
			setOnePageNum(MAX_TILES);
		} else {
			setOnePageOneNum(selectedIndex);
		}
	}

	/** 1 shows the selected tile alone; any other number shows the 2x2 grid. */
	public void setOnePageNum(int num) {
		onePageNums = num == 1 ? 1 : MAX_TILES;
		arrange();
	}

	public void setOnePageOneNum(int index) {
		if (index >= 0 && index < MAX_TILES && index != selectedIndex) {
			select(index);
		}
		setOnePageNum(1);
	}

	/**
	 * Lays the tiles out over the current size of this view.
	 */
	private void arrange() {
		int w = getWidth();
		int h = getHeight();
		for (int i = 0; i < MAX_TILES; i++) {
			VideoCanvas vc = canvas[i];
			if (vc == null) {
				continue;
			}
			if (onePageNums == 1) {
				vc.setVisibility(i == selectedIndex ? View.VISIBLE : View.GONE);
				vc.setSize(w, h);
				vc.setPosition(0, 0);
			} else {
				vc.setVisibility(View.VISIBLE);
				vc.setSize(w / 2, h / 2);
				vc.setPosition((i % 2) * (w / 2), (i / 2) * (h / 2));
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Tile sizes are layout params, which must not change inside this layout pass.
		post(new Runnable() {
			@Override
			public void run() {
				arrange();
			}
		});
	}

	/**
	 * The grid fills its parent in both orientations; the tiles follow its new size.
	 */
	public void setLand(boolean isLand) {
		requestLayout();
	}

	/**
	 * Gives the selected tile a node and a range to play; startPlay() starts it.
	 */
	public void setPlayData(PlayNode node, TDateTime start, TDateTime end, SeekTimeBar seekBar, VideoListResult result) {
		this.seekBar = seekBar;
		setTile(selectedIndex, node, start, end, result);
		select(selectedIndex);
	}

	/**
	 * Gives the first tiles one node each (at most four) with its search result, empties the
	 * rest, selects the first and then tells the callback.
	 */
	public void setPlayNodes(List<PlayNode> playNodes, TDateTime start, TDateTime end, SeekTimeBar seekBar,
			List<VideoListResult> results, VideoCanvasCallback callback) {
		this.seekBar = seekBar;
		for (int i = 0; i < MAX_TILES; i++) {
			if (i < playNodes.size()) {
				VideoListResult result = results != null && i < results.size() ? results.get(i) : null;
				setTile(i, playNodes.get(i), start, end, result);
			} else {
				setTile(i, null, null, null, null);
			}
		}
		select(0);
		if (callback != null) {
			callback.onVideoCanvasReady(canvas[0]);
		}
	}

	/** Plays the selected tile's range. */
	public void startPlay() {
		if (canvas[selectedIndex].isPrepared()) {
			canvas[selectedIndex].PlayBack();
		}
		startPolling();
	}

	public void playAll() {
		for (int i = 0; i < MAX_TILES; i++) {
			if (canvas[i].isPrepared()) {
				canvas[i].PlayBack();
			}
		}
		startPolling();
	}

	/**
	 * Pauses the selected tile while it plays, resumes it while paused, else plays its range.
	 */
	public void playOrPause() {
		VideoCanvas vc = canvas[selectedIndex];
		if (!vc.isPrepared()) {
			return;
		}
		int state = vc.getState();
		if (state == PlayLayout.PLAYING) {
			vc.Pause();
		} else if (state == 6) {
			vc.Resume();
		} else {
			vc.PlayBack();
		}
		startPolling();
	}

	/**
	 * Starts or stops recording the selected tile; answers whether it records now.
	 */
	public boolean toggleRecord() throws Exception {
		VideoCanvas vc = canvas[selectedIndex];
		if (!vc.isPrepared()) {
			return false;
		}
		if (!vc.isPlayed()) {
			Toast.makeText(getContext(), R.string.only_play_record, Toast.LENGTH_SHORT).show();
			return false;
		}
		vc.setVideo();
		return vc.getVideoRecordState();
	}

	public void snapshot() throws Exception {
		VideoCanvas vc = canvas[selectedIndex];
		if (vc.isPrepared()) {
			if (vc.isPlayed())
				vc.setSnap();
			else
				Toast.makeText(getContext(), R.string.only_play_snap, Toast.LENGTH_SHORT).show();
		}
	}

	public boolean getAudio() {
		return canvas[selectedIndex].IsAudio();
	}

	/** Sound comes from the selected tile alone. */
	public void setIsAudio(boolean on) {
		for (int i = 0; i < MAX_TILES; i++) {
			canvas[i].setIsAudio(on && i == selectedIndex);
		}
	}

	/**
	 * Pausing stops the polling and, after delayMillis, the tiles; unpausing cancels a pending
	 * stop.
	 */
	public void setPaused(boolean paused, int delayMillis) {
		handler.removeCallbacks(stopAllRunnable);
		if (paused) {
			stopPolling();
			handler.postDelayed(stopAllRunnable, delayMillis);
		}
	}

	/** Plays again, from where they were, the tiles that a pause stopped. */
	public void resumePlay() {
		for (int i = 0; i < MAX_TILES; i++) {
			if (stoppedByPause[i]) {
				stoppedByPause[i] = false;
				canvas[i].PlayBack();
			}
		}
		startPolling();
	}

	private final Runnable stopAllRunnable = new Runnable() {
		@Override
		public void run() {
			for (int i = 0; i < MAX_TILES; i++) {
				VideoCanvas vc = canvas[i];
				int state = vc.getState();
				boolean active = state == PlayLayout.CONNECTTING || state == PlayLayout.PLAYING
						|| state == 6 || state == PlayLayout.BUFFING;
				if (vc.isPrepared() && active && !stoppedByPause[i]) {
					vc.setStartTime();
					vc.Stop();
					stoppedByPause[i] = true;
				}
			}
		}
	};

	private void startPolling() {
		if (!polling) {
			polling = true;
			handler.postDelayed(pollRunnable, POLL_MS);
		}
	}

	private void stopPolling() {
		polling = false;
		handler.removeCallbacks(pollRunnable);
	}

	private final Runnable pollRunnable = new Runnable() {
		@Override
		public void run() {
			if (activity == null || activity.isFinishing()) {
				polling = false;
				return;
			}
			for (int i = 0; i < MAX_TILES; i++) {
				VideoCanvas vc = canvas[i];
				if (!vc.isPrepared()) {
					continue;
				}
				int state = vc.getState();
				vc.setProgressVisible(state == PlayLayout.CONNECTTING || state == PlayLayout.BUFFING);
				vc.setState(describe(state, vc));
				if (i == selectedIndex) {
					report(i, vc, state);
				}
			}
			handler.postDelayed(this, POLL_MS);
		}
	};

	private void report(int i, VideoCanvas vc, int state) {
		if (seekBar != null && state == PlayLayout.PLAYING) {
			seekBar.setTime(vc.player.GetCurrentTime_Int());
		}
		if (stateChangeListener != null) {
			stateChangeListener.isPlaying(i, state == PlayLayout.PLAYING);
			stateChangeListener.isRecord(i, vc.getVideoRecordState());
			stateChangeListener.isAudio(i, vc.IsAudio());
		}
	}

	private String describe(int state, VideoCanvas vc) {
		Context c = getContext();
		switch (state) {
		case PlayLayout.READY:
			return c.getString(R.string.ready);
		case PlayLayout.CONNECTTING:
			return c.getString(R.string.connecting);
		case PlayLayout.PLAYING:
			return vc.getPlayFrameRate();
		case PlayLayout.CONNECTTING_FAIL:
			return c.getString(R.string.connect_fail);
		case 6:
			return c.getString(R.string.playback_paused);
		case PlayLayout.BUFFING:
			return c.getString(R.string.buffering);
		default:
			return PlayLayout.GetDescription(c, state);
		}
	}
}
