/*
 * Plays recorded video from one or more cameras in a PlayBackLayout2 grid, with buttons for play
 * or pause, snapshot, recording and sound, and a switch between one view and four. The view tree
 * is built once and reused, and onCreateView detaches it from any old parent. When arguments are
 * present, onCreateView also starts playback of a single node over a time range. Picking cameras
 * in AcAddToPlay comes back through onActivityResult, which replaces the node list and plays all
 * views once the layout calls back through VideoCanvasCallback. PlaybackStateListener swaps button
 * icons as the layout reports state, and turning to landscape hides the bars and goes full screen.
 */
package com.Belnolia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.Belnolia.AcAddToPlay;
import com.Belnolia.AppMain;
import com.Belnolia.entity.Config;
import com.Belnolia.entity.PlayNode;
import com.Belnolia.entity.StateChangeListener2;
import com.Belnolia.entity.VideoCanvas;
import com.Belnolia.entity.VideoListResult;
import com.Belnolia.slidingmenu.lib.SlidingMenu;
import com.Belnolia.utils.LoadingDialog;
import com.Belnolia.utils.PlayBackLayout2;
import com.Belnolia.view.SeekTimeBar;
import com.Player.Source.Date_Time;
import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;
import com.umeye.PVMSPRO.R;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class PlaybackFragment extends Fragment implements View.OnClickListener {
    private static final int SPLIT_TWO = 2;
    private static final int SPLIT_THREE = 3;
    private static final int SPLIT_FOUR = 4;
    public static final byte MODE_NONE = 0;//默认模式
    public static final byte MODE_SINGLE = 1;//单画面模式
    public static final byte MODE_DOUBLE = 2;//两画面模式
    public static final byte MODE_TRIPLE = 3;//三画面模式
    public static final byte MODE_QUAD = 4;//四画面模式
    public static final int DEFAULT_INDEX = 0;

    ImageButton playButton, snapButton, menuButton, secondMenuButton;
    private ImageButton voiceButton, recordButton;
    private TextView titleView, frameTransferView;
    SeekTimeBar seekBar;
    private PlayBackLayout2 playbackLayout;
    /**
     * Cameras shown in the grid. setPlayNodes refills this same list object instead of replacing
     * it, so it stays the object the layout was initialised with in initViews.
     */
    private List<PlayNode> playNodes = new ArrayList<PlayNode>(16);
    /**
     * Single camera taken from the arguments. startPlayback does nothing while it is null.
     */
    private PlayNode playNode;
    private Handler handler = new Handler();
    private SlidingMenu slidingMenu;
    private Button button;
    private Activity activity;
    private int playIndex;
    LayoutInflater layoutInflater;
    ViewGroup container;
    private AppMain appMain;
    private View rootView;
    /**
     * True while the grid shows one view and false while it shows four. frameTransferView's text
     * is kept in step as "1" or "4".
     */
    private boolean onePageMode = false;//默认为非一页一画面
    private LoadingDialog loadingDialog;
    private LoadingDialog secondaryDialog;
    public static long lastTime;
    /**
     * Set at the end of initViews, once every control has been bound.
     */
    public boolean viewCreated = false;

    /**
     * Clears the held list and copies the given nodes into it. The argument must not be null,
     * since addAll reads it.
     */
    public void setPlayNodes(List<PlayNode> playNodes) {
        if (this.playNodes == null) {
            this.playNodes = new ArrayList<PlayNode>();
        }
        this.playNodes.clear();
        this.playNodes.addAll(playNodes);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void setSlidingMenu(SlidingMenu slidingMenu) {
        this.slidingMenu = slidingMenu;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is kept for setFullScreen, the AcAddToPlay intent and the layout's init.
        // Portrait is requested as the starting orientation.
        this.activity = getActivity();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("slide", "ActivityFragment->onCreateView");
        this.layoutInflater = inflater;
        this.container = container;
        activity = getActivity();
        appMain = (AppMain) activity.getApplicationContext();
        // Views are inflated only on the first call, so onePageMode and the running layout carry
        // over when the view is created again.
        if (rootView == null) {
            initViews(inflater, container);
        }
        // A reused rootView may still be attached from the previous creation. It has to be removed
        // before it is returned, because a view can have only one parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Arguments hold the node under "node", the range under "startDateTime" and
        // "endTDateTime", and the recordings under "data". Because arguments stay with the
        // fragment, playback is started again each time the view is created.
        Bundle bundle = getArguments();
        if (bundle != null) {
            PlayNode node = (PlayNode) bundle.getSerializable("node");
            setPlayNode(node);
            startPlayback((TDateTime) bundle.getSerializable("startDateTime"), (TDateTime) bundle.getSerializable("endTDateTime"), (VideoListResult) bundle.getSerializable("data"));
        }
        return rootView;
    }

    public void setPlayNode(PlayNode node) {
        this.playNode = node;
    }

    /**
     * Passes the node, range, seek bar and recordings to the layout, shows the node's name as the
     * title, starts play and then turns sound off. Without a node, nothing changes, not even the
     * title.
     */
    public void startPlayback(TDateTime startDateTime, TDateTime endDateTime, VideoListResult data) {
        if (playNode != null) {
            playbackLayout.setPlayData(playNode, startDateTime, endDateTime, seekBar, data);
            titleView.setText(playNode.getName());
            playbackLayout.startPlay();
            playbackLayout.setIsAudio(false);
        }
    }

    /**
     * Inflates the layout and binds the menu, play, snap, record and voice buttons to this
     * fragment's onClick. The layout gets the title view and state listener before init with the
     * shared node list, and then starts in four-view mode.
     */
    private void initViews(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_play_back, container, false);

        seekBar = rootView.findViewById(R.id.seekbar);
        playButton = rootView.findViewById(R.id.btn_play);
        voiceButton = rootView.findViewById(R.id.btn_voice);
        recordButton = rootView.findViewById(R.id.btn_record);
        snapButton = rootView.findViewById(R.id.btn_snap);
        titleView = rootView.findViewById(R.id.tv_title);
        frameTransferView = rootView.findViewById(R.id.tv_frame_transfer);
        menuButton = rootView.findViewById(R.id.menu_btn);
        menuButton.setOnClickListener(this);
        secondMenuButton = rootView.findViewById(R.id.menu_btn1);
        secondMenuButton.setOnClickListener(this);
        playbackLayout = rootView.findViewById(R.id.play_layout);
        playbackLayout.setTitleView(titleView);
        // Switches between four views and a single view of the layout's selected index, updating
        // onePageMode and the label together.
        frameTransferView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onePageMode) {
                    playbackLayout.setOnePageNum(4);
                    onePageMode = false;
                    frameTransferView.setText("4");
                } else {
                    playbackLayout.setOnePageOneNum(playbackLayout.selectedIndex);
                    onePageMode = true;
                    frameTransferView.setText("1");
                }
            }
        });
        playbackLayout.setStateChangeListener(new PlaybackStateListener());
        playbackLayout.init(activity, playNodes, false);
        playbackLayout.setOnePageNum(4);
        // A double tap changes the layout's mode on its own, so this handler only brings
        // onePageMode and the label into line with the reported mode.
        playbackLayout.setOnDoubleClickListener(new PlayBackLayout2.OnDoubleClickListener() {
            @Override
            public void onDoubleClick(boolean singleView) {
                onePageMode = singleView;
                if (onePageMode) {
                    frameTransferView.setText("1");
                } else {
                    frameTransferView.setText("4");
                }
            }
        });

        recordButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        snapButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        viewCreated = true;
    }

    /**
     * Landscape hides the title and bottom bars, goes full screen and tells the layout, then shows
     * the content and locks the sliding menu. Portrait restores the bars, leaves full screen and
     * unlocks sliding.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rootView.findViewById(R.id.title_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.bottom_view).setVisibility(View.GONE);
            setFullScreen(true);
            playbackLayout.setLand(true);
            if (slidingMenu != null) {
                slidingMenu.showContent();
                slidingMenu.setSlidingEnabled(false);
            }
        } else {
            rootView.findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.bottom_view).setVisibility(View.VISIBLE);
            setFullScreen(false);
            playbackLayout.setLand(false);
            if (slidingMenu != null) {
                slidingMenu.setSlidingEnabled(true);
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sets or clears FLAG_FULLSCREEN in the window attributes, then adds or clears
     * FLAG_LAYOUT_NO_LIMITS so content may extend past the system bars.
     */
    public void setFullScreen(boolean full) {
        final Window window = activity.getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        if (full == false) {
            lp.flags = lp.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(lp);
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * One handler for all the control buttons, chosen by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_play://播放/暂停
                playbackLayout.playOrPause();
                break;
            case R.id.btn_snap://抓拍
                // Snapshot and record errors are only printed, so a failed capture leaves the
                // screen as it was.
                try {
                    playbackLayout.snapshot();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_record://录像
                try {
                    // A false result from toggleRecord resets the icon here. The recording icon is
                    // set by PlaybackStateListener.isRecord.
                    if (!playbackLayout.toggleRecord()) {
                        recordButton.setImageResource(R.drawable.btn_record);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.menu_btn:
                if (slidingMenu != null) {
                    slidingMenu.toggle();
                }
                break;
            case R.id.menu_btn1:                  //加入回放
                // Request code 3 is the one onActivityResult matches. The extra marks the picker
                // as opened for playback.
                Intent intent = new Intent(activity, AcAddToPlay.class).putExtra("isPlayBack", true);
                startActivityForResult(intent, 3);
                break;
            case R.id.btn_voice://声音开关
                // Flips the layout's current sound state.
                if (!playbackLayout.getAudio()) {
                    playbackLayout.setIsAudio(true);
                } else {
                    playbackLayout.setIsAudio(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a folder under Config.UserVideoDir from the device name, turning each "###" into "/"
     * and adding a trailing "/". For example, "hall###cam1" gives UserVideoDir + "hall/cam1/".
     */
    public String getVideoPath(String deviceName) {
        String videoDir = Config.UserVideoDir + deviceName.replace("###", "/") + "/";
        System.out.println("录像地址：" + videoDir);
        return videoDir;
    }

    /**
     * Same as getVideoPath, but under Config.UserImageDir: "hall###cam1" gives UserImageDir +
     * "hall/cam1/".
     */
    public String getImagePath(String deviceName) {
        String imageDir = Config.UserImageDir + deviceName.replace("###", "/") + "/";
        System.out.println("图片地址：" + imageDir);
        return imageDir;
    }

    /**
     * Request 3 (add to playback) hands back the chosen cameras with their recordings, which are
     * played in four views.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3 && resultCode == Activity.RESULT_OK && data != null) {
            // The node list comes under "playNode" and the recordings under "vedioList". A missing
            // or empty list leaves the current playback untouched.
            List<PlayNode> nodes = (List<PlayNode>) data.getSerializableExtra("playNode");
            if (nodes != null && nodes.size() > 0) {
                setPlayNodes(nodes);
                // In single-view mode, the frame switch is clicked in code to return to four views
                // before the new nodes are loaded.
                if (onePageMode) {
                    frameTransferView.performClick();
                }
                // playAll runs only after the layout reports, through VideoCanvasCallback, that a
                // canvas is ready.
                playbackLayout.setPlayNodes(playNodes, (TDateTime) data.getSerializableExtra("startDateTime"),
                        (TDateTime) data.getSerializableExtra("endTDateTime"), seekBar,
                        (List<VideoListResult>) data.getSerializableExtra("vedioList"), new VideoCanvasCallback() {
                            @Override
                            public void onVideoCanvasReady(VideoCanvas vc) {
                                playbackLayout.playAll();
                            }
                        });
            }
        }
    }

    @Override
    public void onResume() {
        // Clears the paused state with 0 as the second argument, then resumes play.
        if (playbackLayout != null) {
            playbackLayout.setPaused(false, 0);
            playbackLayout.resumePlay();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (playbackLayout != null) {
            // Pauses with 5000 as the second argument, the same value onDestroy passes.
            playbackLayout.setPaused(true, 5000);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        playbackLayout.setPaused(true, 5000);
        super.onDestroy();
    }

    /**
     * Mirrors the layout's recording, sound and playing states on the shared buttons. The index
     * argument is ignored, so a report from any view changes the same icons, and the other
     * callbacks do nothing.
     */
    class PlaybackStateListener implements StateChangeListener2 {

        @Override
        public void stateChange(int index, int timeOutCount, String playType, String result, int state) {
        }

        @Override
        public void isTalk(int index, boolean isTalk) {
        }

        @Override
        public void isRecord(int index, boolean isRecord) {
            if (isRecord) {
                recordButton.setImageResource(R.drawable.btn_recording);
            } else {
                recordButton.setImageResource(R.drawable.btn_record);
            }
        }

        @Override
        public void isMainStream(int index, int isMainStream) {
        }

        @Override
        public void isAudio(int index, boolean isAudio) {
            if (isAudio) {
                voiceButton.setImageResource(R.drawable.btn_voice_selected);
            } else {
                voiceButton.setImageResource(R.drawable.btn_voice_normal);
            }
        }

        @Override
        public void isPlaying(int index, boolean isPlaying) {
            if (isPlaying) {
                playButton.setImageResource(R.drawable.btn_pause);
            } else {
                playButton.setImageResource(R.drawable.btn_play_normal);
            }
        }

        @Override
        public void showControlBtn(int index, boolean isVisible) {
        }
    }

    /**
     * Joins year, month and day with hyphens and no zero padding, so single-digit months and days
     * stay one digit.
     */
    public String formatDateTime(TDateTime tDateTime) {
        StringBuilder date = new StringBuilder();
        date.append(tDateTime.iYear).append("-").append(tDateTime.iMonth)
                .append("-").append(tDateTime.iDay);
        return date.toString();
    }

    /**
     * Copies each field, narrowing year and month to short and the day and time fields to byte.
     * Day, hour, minute and second stay below 128 in their normal ranges, so the byte casts keep
     * their values.
     */
    public Date_Time toDateTime(TDateTime tDateTime) {
        Date_Time dateTime = new Date_Time();
        dateTime.year = (short) tDateTime.iYear;
        dateTime.month = (short) tDateTime.iMonth;
        dateTime.day = (byte) tDateTime.iDay;
        dateTime.hour = (byte) tDateTime.iHour;
        dateTime.minute = (byte) tDateTime.iMinute;
        dateTime.second = (byte) tDateTime.iSecond;
        return dateTime;
    }

    /**
     * 获取所选时间段的录像时长
     *
     * @param tVideoFile
     * @return 时长(单位：s)
     */
    public int getDurationSeconds(TVideoFile tVideoFile) {
        // The whole dates enter the difference, so a file from the 31st 23:59:50 to the 1st
        // 00:00:10 of the next month lasts 20 seconds.
        int duration = (int) ((new GregorianCalendar(tVideoFile.eyear, tVideoFile.emonth - 1, tVideoFile.eday, tVideoFile.ehour, tVideoFile.eminute, tVideoFile.esecond).getTimeInMillis()
                - new GregorianCalendar(tVideoFile.syear, tVideoFile.smonth - 1, tVideoFile.sday, tVideoFile.shour, tVideoFile.sminute, tVideoFile.ssecond).getTimeInMillis()) / 1000);
        // The file's months count from 1 while GregorianCalendar counts from 0, hence the minus
        // one. The millisecond difference is divided by 1000 and cast to int, so an end earlier
        // than the start gives a negative count.
        return duration;
    }


    /**
     * Builds a new TVideoFile whose start, end, channel, file and alarm fields are assigned from
     * the source. Reassigning a field on the copy leaves the source as it was.
     */
    public TVideoFile copyVideoFile(TVideoFile videoFile) {
        TVideoFile file = new TVideoFile();
        file.Channel = videoFile.Channel;
        file.eday = videoFile.eday;
        file.ehour = videoFile.ehour;
        file.eminute = videoFile.eminute;
        file.emonth = videoFile.emonth;
        file.eminute = videoFile.eminute;
        file.esecond = videoFile.esecond;
        file.eyear = videoFile.eyear;
        file.FileName = videoFile.FileName;
        file.nFileSize = videoFile.nFileSize;
        file.nFileType = videoFile.nFileType;
        file.nParam1 = videoFile.nParam1;
        file.nParam2 = videoFile.nParam2;
        file.sday = videoFile.sday;
        file.shour = videoFile.shour;
        file.sminute = videoFile.sminute;
        file.smonth = videoFile.smonth;
        file.ssecond = videoFile.ssecond;
        file.syear = videoFile.syear;
        file.iAlarmEvent = videoFile.iAlarmEvent;
        file.iCreateMode = videoFile.iCreateMode;
        return file;
    }
}
