/*
 * Lists the video files that FileUtils.listFiles matches with "MP4" in Config.UserVideoDir as a
 * grid, with thumbnails made on a worker thread, and plays a tapped one in AcVideoPlayback2 when
 * its path contains "_new", otherwise in AcVideoPlayback. Loading follows the photo screen:
 * onResume starts LoadVideosThread while needsReload is set, and VideoHandler refills videoList on
 * the main thread. Unlike that screen, VideoHandler builds a new adapter and re-attaches it on
 * every load, and selection lives in the isSelected flags of the adapter's items. After a delete,
 * the static justDeleted flag makes the reloaded grid come back with its checkboxes shown.
 */
package com.Belnolia.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.Belnolia.AcVideoPlayback;
import com.Belnolia.AcVideoPlayback2;
import com.Belnolia.adapter.LocalVideoAdapter;
import com.Belnolia.entity.Config;
import com.Belnolia.entity.MediaListItem;
import com.Belnolia.slidingmenu.lib.SlidingMenu;
import com.Belnolia.utils.FileUtils;
import com.Belnolia.utils.LoadingDialog;
import com.umeye.PVMSPRO.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalVideoFragment extends Fragment {
	public static boolean[] checkedFlags;
	private SlidingMenu slidingMenu;
	private ImageButton menuButton;

	private Button cancelButton;
	private Button selectAllButton;
	public EditText editText;
	private GridView gridView;
	private LocalVideoAdapter adapter;
	private Handler handler;
	private TextView titleView;
	public static Boolean needsReload = true;
	/**
	 * Set by deleteItem for each attempted delete and cleared by VideoHandler once the reloaded
	 * grid has shown its checkboxes again.
	 */
	public static Boolean justDeleted = false;

	private LoadingDialog loadingDialog;
	private View rootView;
	private final int msgLoaded = 8888;
	private final int msgNoSdcard = 8889;
	private Button extraButton;
	private Button pendingButton;
	private ImageButton editButton;
	private Button deleteButton;
	private View menuLayout;
	private boolean selectionMode = false;
	private boolean checkboxesOn = false;

	private int screenWidth = 0;
	private int screenHeight = 0;
	private boolean normalMode = true;

	private Context context;

	/**
	 * Null until onCreateView builds the view, so loading and taps depend on that having run.
	 */
	private List<MediaListItem> videoList = null;

	public static Boolean getNeedsReload() {
		return needsReload;
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void setSlidingMenu(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.video_list, container, false);
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			context = getActivity();
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
			videoList = new ArrayList<MediaListItem>();
			// A new instance has nothing loaded yet, whatever an earlier instance left in the flag.
			needsReload = true;
			handler = new VideoHandler();
			initViews();
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		// The flag is cleared before the thread starts, so a repeated resume does not start a
		// second load.
		if (needsReload) {
			needsReload = false;
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(getActivity());
				loadingDialog.setCancelable(false);
				loadingDialog.setTitle(getString(R.string.wait));
				loadingDialog.setMessage(getString(R.string.loading));
			}
			loadingDialog.show();
			new LoadVideosThread().start();
		}

		// The listener is re-set on every resume and ignores clicks until the first load has
		// created an adapter.
		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (adapter != null) {
					if (normalMode == true) {//第一次点击，edit按钮图案变为垃圾桶
						selectionMode = true;
						editButton.setImageResource(R.drawable.clear_sel);
						menuLayout.setVisibility(View.VISIBLE);
						adapter.showDeleteAll();
						normalMode = false;
					} else {//第二次点击，edit按钮图案变回edit
						selectionMode = false;
						editButton.setImageResource(R.drawable.edit_sel2);
						menuLayout.setVisibility(View.GONE);
						adapter.hideDelete();
						normalMode = true;
					}
				}

			}
		});
		super.onResume();

	}

	public void initViews() {
		TextView title = rootView.findViewById(R.id.tv_name);
		title.setText(getString(R.string.LocalVideo));
		menuButton = rootView.findViewById(R.id.menu_btn);
		menuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (slidingMenu != null)
					slidingMenu.toggle();

			}
		});

		menuLayout = rootView.findViewById(R.id.ll_menu);

		editButton = rootView.findViewById(R.id.edit_btn);

		deleteButton = rootView.findViewById(R.id.deletebtn);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean hasChecked = false;
				// DeleteVideosTask reads isSelected on videoList, so the adapter's flags are
				// copied over by index first.
				for (int i = 0; i < adapter.items.size(); i++) {
					videoList.get(i).isSelected = adapter.items.get(i).isSelected;
					if (adapter.items.get(i).isSelected) {
						hasChecked = true;
					}
				}
				if (hasChecked == true) {
					new DeleteVideosTask().execute();
					// normalMode is set back to true while selection stays on screen. Together
					// with justDeleted, this lets VideoHandler's check re-show the checkboxes on
					// the new adapter after the reload.
					normalMode = true;
				}

			}

		});

		cancelButton = rootView.findViewById(R.id.cancelbtn);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectionMode = false;
				editButton.setImageResource(R.drawable.edit_sel2);
				menuLayout.setVisibility(View.GONE);
				adapter.hideDelete();
				normalMode = true;
			}
		});
		selectAllButton = rootView.findViewById(R.id.selectallbtn);
		selectAllButton.setOnClickListener(new View.OnClickListener() {
			// Starts as false, so the first press selects everything; ticking items one by one
			// does not change it.
			boolean allSelected;

			@Override
			public void onClick(View v) {
				if (allSelected) {
					for (int i = 0; i < adapter.items.size(); i++) {
						adapter.items.get(i).isSelected = false;
					}
					allSelected = false;
					selectAllButton.setText(getString(R.string.Select_All));
				} else {
					for (int i = 0; i < adapter.items.size(); i++) {
						adapter.items.get(i).isSelected = true;
					}
					allSelected = true;
					selectAllButton.setText(getString(R.string.Cancel_All));
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	public boolean deleteItem(int position) {
		System.out.println("调用了删除方法没有方法~~~~~~~~~~~~~");
		File file = new File(videoList.get(position).fileName);
		justDeleted = true;//这个是static定义的，目的是让每次删除完成后，checkbox保持显示状态，不然就true false交替了
		return file.delete();
	}

	/**
	 * Null or empty names are ignored. The "_new" test looks anywhere in the full path, e.g.
	 * "/v/cam1_new_2.mp4" goes to AcVideoPlayback2 and "/v/cam1_2.mp4" to AcVideoPlayback.
	 */
	public void openVideo(String filename) {

		if (TextUtils.isEmpty(filename)) {
			return;
		} else if (filename.contains("_new")) {
			Intent intent = new Intent(context, AcVideoPlayback2.class);
			intent.putExtra("fileName", filename);
			System.out.println("发过去的的：：~~~！~" + filename);
			startActivity(intent);
			return;
		} else {
			Intent intent = new Intent(context, AcVideoPlayback.class);
			intent.putExtra("fileName", filename);
			System.out.println("发过去的的：：~~~！~" + filename);
			startActivity(intent);
			return;
		}

	}

	/**
	 * Runs on LoadVideosThread and ends by sending exactly one handler message.
	 */
	public void loadVideos() {
		// The items are gathered in a list of their own; the handler puts them into videoList on
		// the main thread. A missing directory leaves videoList as it is.
		List<MediaListItem> loaded = new ArrayList<MediaListItem>();
		String path = Config.UserVideoDir;
		// 这一句的if作用就是判断，本地有没有UserVideoDir的目录
		boolean dirExists = FileUtils.isDirExists(path);
		if (!dirExists) {
			handler.sendEmptyMessage(msgNoSdcard);
			return;
		}

		List<String> filenames = FileUtils.listFiles(path, "MP4");
		// 这个用来获取目录下所有MP4文件的路径
		for (int i = 0; i < filenames.size(); i++) {
			String filename = filenames.get(i);
			int index = filename.lastIndexOf("/");
			// For "/v/cam1/a.mp4" this gives "a.mp4". With no slash, index is -1 and the whole
			// string is kept.
			String name = filename.substring(index + 1);

			// The call may return null for an undecodable file. Every thumbnail is decoded on this
			// worker thread before any item appears.
			Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(filename, MediaStore.Video.Thumbnails.MINI_KIND);// create the thumbnail from the video path
			// Makes description the name of the containing folder, e.g. "/v/cam1/a.mp4" gives
			// "/v/cam1" and then "cam1". getParentDir needs a slash in the path; without one,
			// substring(0, -1) throws.
			String description = getParentDir(filename);
			description = description.substring(description.lastIndexOf("/") + 1);
			addItem(loaded, thumbnail, name, filename, description);
		}
		Message msg = Message.obtain();
		msg.what = msgLoaded;
		msg.obj = loaded;
		handler.sendMessage(msg);
	}

	/**
	 * Returns everything before the last slash, e.g. "/a/b/c.mp4" gives "/a/b".
	 */
	public String getParentDir(String path) {
		return path.substring(0, path.lastIndexOf("/"));
	}

	/**
	 * name holds the bare file name and fileName holds the full path, which is used for opening and
	 * deleting.
	 */
	public void addItem(List<MediaListItem> list, Bitmap thumbnail, String name,
						String fileName, String description) {
		MediaListItem item = new MediaListItem();
		item.name = name;
		item.thumbnail = thumbnail;
		item.fileName = fileName;
		item.description = description;
		list.add(item);
	}

	public boolean getNormalMode() {
		return normalMode;
	}

	public void setNormalMode(boolean normalMode) {
		this.normalMode = normalMode;
	}

	class LoadVideosThread extends Thread {

		@Override
		public void run() {
			loadVideos();
		}

	}

	class VideoItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// In browsing mode the tapped position indexes videoList. In selection mode it flips
			// that item's flag in the adapter's list.
			if (!selectionMode) {
				openVideo(videoList.get(position).fileName);
			} else {

				adapter.items.get(position).isSelected = !adapter.items
						.get(position).isSelected;
				adapter.notifyDataSetChanged();
			}
		}

	}

	public class DeleteVideosTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			return deleteSelected(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			finishDelete(result);
		}

		/**
		 * Runs on the AsyncTask worker thread.
		 */
		protected Boolean deleteSelected(Void... params) {
			// Entries stay in the list during the loop, so the indices keep pointing at the same
			// files. The task reports false when any selected file could not be deleted.
			boolean deleted = true;
			for (int i = 0; i < videoList.size(); i++) {
				if (videoList.get(i).isSelected && !deleteItem(i)) {
					deleted = false;
				}
			}

			return deleted;
		}

		/**
		 * Runs on the main thread. The list is cleared before the reload thread starts, and
		 * VideoHandler replaces the adapter once the new list arrives.
		 */
		protected void finishDelete(Boolean result) {
			Toast.makeText(context, result ? R.string.delete_file_s
					: R.string.delete_failed, Toast.LENGTH_SHORT).show();
			videoList.clear();
			new LoadVideosThread().start();
			super.onPostExecute(result);
		}

	}

	class VideoHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == msgLoaded) {
				// The grid reads videoList on this thread, so the loaded items replace its
				// contents here.
				videoList.clear();
				videoList.addAll((List<MediaListItem>) msg.obj);
				if (checkboxesOn) {
					adapter = new LocalVideoAdapter(videoList, context, Config.UserVideoDir);
				} else {
					adapter = new LocalVideoAdapter(videoList, context, Config.UserVideoDir);
				}
				if (videoList.size() == 0) {
					Toast.makeText(context, R.string.EE_DVR_SDK_NOTFOUND,
							Toast.LENGTH_SHORT).show();
				}

				// Each load replaces the grid's adapter and click listener with new ones.
				gridView = rootView.findViewById(R.id.videolv);
				gridView.setAdapter(adapter);
				gridView.setOnItemClickListener(new VideoItemClickListener());

				//这个if用来解决删除后checkbox图案保持不变的问题
				if (normalMode&&justDeleted){
					System.out.println("删除后执行到这再设置为显示checkBox");
					adapter.showDeleteAll();
					normalMode=false;
					justDeleted=false;
				}
				loadingDialog.dismiss();
			} else if (msg.what == msgNoSdcard) {
				Toast.makeText(context, R.string.sdcard_unavaible,
						Toast.LENGTH_SHORT).show();
				loadingDialog.dismiss();
			}
			super.handleMessage(msg);
		}

	}

}
