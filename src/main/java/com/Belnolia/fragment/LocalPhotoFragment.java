/*
 * Shows the image files that FileUtils.listFiles matches with "jpeg" in Config.UserImageDir as a
 * grid, opens a tapped one in AcLocalPhotoDetails, and deletes the ones the user selects. onResume
 * starts LoadImagesThread only while the static needsReload flag is set. That thread builds the
 * item list off the main thread and sends it in a message to ImageHandler, which refills the
 * static mediaList and creates the adapter on the first load. The edit button switches between
 * browsing and selection, and ticks are kept in the adapter's checked array. Delete copies those
 * ticks into the items, DeleteImagesTask removes the files in the background, and its completion
 * clears the list and loads again.
 */
package com.Belnolia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.Belnolia.AcLocalPhotoDetails;
import com.Belnolia.AppMain;
import com.Belnolia.adapter.LocalPhotoAdapter;
import com.Belnolia.entity.Config;
import com.Belnolia.entity.MediaListItem;
import com.Belnolia.slidingmenu.lib.SlidingMenu;
import com.Belnolia.utils.FileUtils;
import com.Belnolia.utils.LoadingDialog;
import com.umeye.PVMSPRO.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalPhotoFragment

extends Fragment {
	private SlidingMenu slidingMenu;
	private ImageButton menuButton;
	private Button cancelButton;
	private Button selectAllButton;

	private GridView gridView;
	private LocalPhotoAdapter adapter;
	private Handler handler;
	private TextView titleView;
	/**
	 * Static, so it is shared by every instance. onResume loads only while it is true and clears
	 * it at once, and onCreateView sets it for each newly built view, so other code can set it to
	 * force a reload on the next resume.
	 */
	public static Boolean needsReload = true;
	private LoadingDialog loadingDialog;
	private View rootView;
	/**
	 * Message codes ImageHandler switches on: msgLoaded carries the loaded list in obj, and
	 * msgNoSdcard means the image directory was missing.
	 */
	private final int msgLoaded = 8888;
	private final int msgNoSdcard = 8889;
	private ImageButton editButton;
	private Button deleteButton;
	/**
	 * selectionMode and normalMode are always set as opposites by the edit and cancel handlers;
	 * taps read selectionMode, and the reload reads normalMode.
	 */
	private boolean selectionMode = false;
	private Activity activity;
	private AppMain appMain;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private boolean normalMode = true;
	private View menuLayout;
	/**
	 * Static and replaced for each newly built view. The same list object is handed to the
	 * adapter, so it is only cleared and refilled in place, and only on the main thread.
	 */
	public static List<MediaListItem> mediaList;

	boolean ready = true;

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
		// The inflated view is kept and reused when the fragment's view is requested again.
		// Because a view with a parent cannot be added to another parent, it is first detached
		// from its old one.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.video_list, container, false);
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
			activity = getActivity();

			mediaList = new ArrayList<>();
			// A new instance has nothing loaded yet, whatever an earlier instance left in the flag.
			needsReload = true;
			handler = new ImageHandler();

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
		// The listener is re-set on every resume. Clicks do nothing until the first load has
		// created the adapter.
		setupEditButton();
		if (needsReload) {

			// The flag is cleared before the thread starts, so a second resume during a load does
			// not start another one.
			needsReload = false;
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(getActivity());
				loadingDialog.setCancelable(false);
				loadingDialog.setTitle(getString(R.string.wait));
				loadingDialog.setMessage(getString(R.string.loading));
			}
			loadingDialog.show();
			// ImageHandler dismisses this dialog for either message, so every load path has to end
			// by sending one.
			new LoadImagesThread().start();
		}

		super.onResume();

	}

	public void initViews() {
		TextView title = rootView.findViewById(R.id.tv_name);
		title.setText(getString(R.string.LocalAlbum));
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
		selectAllButton = rootView.findViewById(R.id.selectallbtn);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// DeleteImagesTask reads isSelected on the items, not the adapter's array, so the
				// ticks are copied over first. With nothing ticked, no task is started.
				boolean hasChecked = false;
				for (int i = 0; i < adapter.checked.length; i++) {
					Log.w("isSelected", i + "isSelected:" + adapter.checked[i]);
					mediaList.get(i).isSelected = adapter.checked[i];
					if (adapter.checked[i])
						hasChecked = true;
				}
				if (hasChecked == true) {
					new DeleteImagesTask().execute();
				}

			}
		});
		cancelButton = rootView.findViewById(R.id.cancelbtn);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectionMode = false;
				adapter.setEditMode(selectionMode);
				editButton.setImageResource(R.drawable.edit_sel2);
				menuLayout.setVisibility(View.GONE);
				normalMode = true;
			}
		});
		selectAllButton = rootView.findViewById(R.id.selectallbtn);
		selectAllButton.setOnClickListener(new View.OnClickListener() {
			// The toggle state belongs to this listener alone. Ticking items one by one does not
			// change it, so the next press may clear ticks that were set by hand.
			boolean allSelected = false;

			@Override
			public void onClick(View v) {
				if (allSelected) {
					for (int i = 0; i < adapter.checked.length; i++) {
						adapter.checked[i] = false;
					}
					allSelected = false;
					selectAllButton.setText(getString(R.string.Select_All));
				} else {
					for (int i = 0; i < adapter.checked.length; i++) {
						adapter.checked[i] = true;
					}
					allSelected = true;
					selectAllButton.setText(getString(R.string.Cancel_All));
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Switches between browsing (edit icon, menu hidden) and selection (clear icon,
	 * delete/select-all menu shown). Cancel performs the same reset as the second branch.
	 */
	void setupEditButton() {
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapter != null) {
					if (normalMode == true) {
						selectionMode = true;
						adapter.setEditMode(selectionMode);
						editButton.setImageResource(R.drawable.clear_sel);
						menuLayout.setVisibility(View.VISIBLE);
						normalMode = false;
					} else {
						selectionMode = false;
						adapter.setEditMode(selectionMode);
						editButton.setImageResource(R.drawable.edit_sel2);
						menuLayout.setVisibility(View.GONE);
						normalMode = true;
					}
				}

			}
		});
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	public class DeleteImagesTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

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
			// Files are deleted by index without removing entries, so indices stay aligned during
			// the loop. The task reports false when any selected file could not be deleted.
			boolean deleted = true;
			for (int i = 0; i < mediaList.size(); i++) {
				if (mediaList.get(i).isSelected && !deleteItem(i)) {
					deleted = false;
				}
			}

			return deleted;
		}

		/**
		 * Runs on the main thread after the deletes. Selection mode is left as it was, and because
		 * the grid already exists, the reload reaches setAllSelectable(!normalMode) in
		 * ImageHandler.
		 */
		protected void finishDelete(Boolean result) {
			Toast.makeText(activity, result ? R.string.delete_file_s
					: R.string.delete_failed, Toast.LENGTH_SHORT).show();
			mediaList.clear();
			new LoadImagesThread().start();
			super.onPostExecute(result);
		}

	}

	public void openImage(String filename) {
		System.out.println("文件名：" + filename);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			Uri contentUri = FileProvider
					.getUriForFile(getContext().getApplicationContext(),
							"com.umeye.PVMSPRO.provider", new File(filename));
			// 通过FileProvider创建一个content类型的Uri

			intent.setDataAndType(contentUri, "image/*");
			// 设置Uri和类型

		} else {
			intent.setDataAndType(Uri.fromFile(new File(filename)), "image/*");
		}
		startActivity(intent);
	}

	public void addItem(List<MediaListItem> list, Bitmap thumbnail, String fileName,
			String description) {
		MediaListItem item = new MediaListItem();
		item.thumbnail = thumbnail;
		item.fileName = fileName;
		item.description = description;
		list.add(item);
	}

	/**
	 * This runs on LoadImagesThread. Results reach the UI through the handler, which is bound to
	 * the main looper it was created on and puts them into mediaList there.
	 */
	public void loadImages() {
		// Runs on the worker thread; each outcome reaches the main thread as exactly one handler
		// message.
		String path = Config.UserImageDir;
		boolean dirExists = FileUtils.isDirExists(path);
		if (!dirExists) {
			handler.sendEmptyMessage(msgNoSdcard);
			return;
		}

		List<MediaListItem> loaded = new ArrayList<>();

		List<String> filenames = FileUtils.listFiles(path, "jpeg");
		for (int i = 0; i < filenames.size(); i++) {
			String filename = filenames.get(i);
			// Takes the part after the last slash, e.g. "/d/p/a.jpeg" gives "a.jpeg". With no
			// slash, index is -1 and the whole string is kept.
			int index = filename.lastIndexOf("/");
			String name = filename.substring(index + 1);

			// No thumbnail is made here. fileName holds the full path used by open, delete and
			// findItem, and description holds the bare name.
			addItem(loaded, null, filename, name);

		}
		Message msg = Message.obtain();
		msg.what = msgLoaded;
		msg.obj = loaded;
		handler.sendMessage(msg);
	}

	class LoadImagesThread extends Thread {

		@Override
		public void run() {
			loadImages();
		}

	}

	class ImageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == msgLoaded) {
				// The grid reads mediaList on this thread, so the loaded items replace its
				// contents here.
				mediaList.clear();
				mediaList.addAll((List<MediaListItem>) msg.obj);

				if (mediaList.size() == 0) {
					Toast.makeText(activity, R.string.EE_DVR_SDK_NOTFOUND,
							Toast.LENGTH_SHORT).show();
				}

				// The grid and adapter are created once. Later loads reuse them because mediaList
				// is refilled in place; they only pass the current mode on as
				// setAllSelectable(!normalMode).
				if (gridView == null) {
					gridView = rootView.findViewById(R.id.videolv);
					adapter = new LocalPhotoAdapter(activity, mediaList,
							screenWidth, screenHeight);
					gridView.setAdapter(adapter);
					gridView.setOnItemClickListener(new ImageItemClickListener());
				} else {
					adapter.setAllSelectable(normalMode ? false : true);
				}
				loadingDialog.dismiss();

			} else if (msg.what == msgNoSdcard) {
				Toast.makeText(activity, R.string.sdcard_unavaible,
						Toast.LENGTH_SHORT).show();
				loadingDialog.dismiss();
			}
			super.handleMessage(msg);
		}

	}

	class ImageItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			// In browsing mode the detail screen gets the tapped position and every path in list
			// order, so both refer to the same index. In selection mode the tap flips that
			// position's tick.
			if (!selectionMode) {

				Intent intent = new Intent(getActivity(),
						AcLocalPhotoDetails.class);
				intent.putExtra("pos", position);
				ArrayList<String> paths = new ArrayList<>();
				for (MediaListItem item : mediaList) {
					paths.add(item.getFileName());
				}
				intent.putExtra("photos", paths);
				startActivity(intent);

			} else {
				adapter.checked[position] = !adapter.checked[position];
				adapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Linear search comparing full paths while ignoring case; returns null when nothing matches.
	 */
	public MediaListItem findItem(String fileName) {
		for (int i = 0; i < mediaList.size(); i++) {
			MediaListItem item = mediaList.get(i);
			if (item.fileName.equalsIgnoreCase(fileName)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Called from DeleteImagesTask on its worker thread. It uses the item's full path and returns
	 * File.delete's result, so false means the file was not removed.
	 */
	public boolean deleteItem(int position) {
		System.out.println("调用了删除方法没有方法~~~~~~~~~~~~~");
		File file = new File(mediaList.get(position).fileName);
		return file.delete();
	}

	public boolean getNormalMode() {
		return normalMode;
	}

	public void setNormalMode(boolean normalMode) {
		this.normalMode = normalMode;
	}

}
