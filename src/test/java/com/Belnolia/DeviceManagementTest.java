/*
 * Drives the main screen's device list and the pages it opens through AcMain's fragments and the
 * activities the app starts: add, modify, delete, search, scan, live view, its menu and
 * add-to-play. mainWith logs in and registers cloud devices with ClientCore, and the list is then
 * read back by name through its adapter. rowView and addRow build fresh row views from the adapter
 * so their buttons can be pressed. Started activities are caught with next, and returnTo passes
 * their results back to the starting activity by hand. main must be set by startToMain or mainWith
 * before any list helper runs.
 */
package com.Belnolia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.Belnolia.entity.Config;
import com.Belnolia.entity.PlayNode;
import com.Belnolia.view.MessageDialog;
import com.Belnolia.view.PullListView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.Belnolia.fragment.DeviceListFragment;
import com.Player.SimulatedCameras;
import com.Player.web.websocket.ClientCore;
import com.umeye.PVMSPRO.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue: main screen and device management. */
public class DeviceManagementTest extends AppTest {
	/**
	 * Three device serials shared by the tests, reused to check that a serial already in the
	 * account is refused.
	 */
	static final String DOOR = "um20f1c3a9d84e7b06", DVR = "um5b7e92d0c4a1f388", YARD = "um3e8a51f70b96c2d4";

	AcMain main;

	/** Hands a finished activity's result back to the one that started it. */
	void returnTo(Activity parent, Activity child) {
		// Fails the test if the child has not called finish within the 20 s of looper time waitFor
		// allows.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return child.isFinishing();
			}
		}));
		// The activities were built separately, so nothing else delivers the result. receiveResult
		// matches the child's intent to the parent's request and calls its onActivityResult. The
		// idle then lets the work that call starts run.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle(300);
	}

	DeviceListFragment list() {
		// Fragment index 0 is the device list. The other indices follow the menu entries checked
		// in menuButtonOpensEveryPage.
		return (DeviceListFragment) main.fragments.get(0);
	}

	String rows() {
		return names(list().adapter.getNodes());
	}

	void assertRows(String expected) {
		// The wait's outcome is ignored on purpose: the assertEquals after it reports the actual
		// rows when they never match.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows().equals(expected);
			}
		});
		assertEquals(expected, rows());
	}

	int row(String name) {
		// Returns the first row with that name. The thrown error lists every row so a failure
		// shows what the list held.
		for (int i = 0; i < list().adapter.getNodes().size(); i++)
			if (list().adapter.getNodes().get(i).getName().equals(name))
				return i;
		throw new AssertionError(name + " not in " + rows());
	}

	View rowView(String name) {
		ListView lv = main.findViewById(R.id.lvLive);
		// getView with a null convertView builds a new row rather than the one on screen. Its
		// buttons still carry the adapter's listeners, so clicks on it reach the app.
		return lv.getAdapter().getView(row(name), null, lv);
	}

	/** Taps the row that shows this name, once the list shows it (a DVR's channels come after its connection). */
	void tapRow(final String name) {
		// A timeout here is not checked: row() below throws with the current rows if the name
		// never appears.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (PlayNode node : list().adapter.getNodes())
					if (node.getName().equals(name))
						return true;
				return false;
			}
		});
		ListView lv = main.findViewById(R.id.lvLive);
		int i = row(name);
		// Position and id are both the row index.
		lv.performItemClick(rowView(name), i, i);
		idle(300);
	}

	/** Logs in with an account that holds the given cloud devices (name;umid;user;password;channels). */
	void mainWith(String... devices) {
		main = startToMain();
		for (String d : devices) {
			// The -1 limit keeps trailing empty fields, so a spec ending in empty fields still
			// yields five entries. "Stranger;um9c04d6e2b17a5f21;nobody;;1" gives an empty password
			// and 1 channel.
			String[] f = d.split(";", -1);
			int ch = Integer.parseInt(f[4]);
			if (f[1].contains(":")) {
				int port = Integer.parseInt(f[1].split(":")[1]);
				ClientCore.getInstance().addNodeInfo(f[0], "", 1, 0, port == 34567 ? 2060 : 1009, null, f[1].split(":")[0],
						port, f[2], f[3], ch, ch, 1, 0, 0, new android.os.Handler());
			} else
				ClientCore.getInstance().addNodeInfo(f[0], "", 1, 2, 0, f[1], null, 0, f[2], f[3], ch, ch, 1, 0, 0,
						new android.os.Handler());
		}
		// The devices were added behind the app's back, so the list must reload from the cloud to
		// show them.
		list().onRefresh();
		idle(500);
	}

	void clickButton(int which) {
		// Fails unless the most recent dialog is still showing.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d != null && d.isShowing());
		((AlertDialog) d).getButton(which).performClick();
		idle(300);
	}

	AcAddDevice openAdd() {
		click(main, R.id.btn_add);
		return next(AcAddDevice.class);
	}

	static void fill(View page, Object... idText) {
		// Arguments alternate view id and text. An odd count ends in
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < idText.length; i += 2)
			((EditText) page.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
	}

	static String value(View page, int id) {
		return ((EditText) page.findViewById(id)).getText().toString();
	}

	void submitPage(View page) {
		assertTrue(page.findViewById(R.id.submit_btn).performClick());
		idle(500);
	}

	@Test
	public void menuButtonOpensEveryPage() {
		// Each entry j selects fragment j. The loop starts on page 0 and steps to entries[1],
		// entries[2] and so on, and the seventh pass wraps back to entries[0]. After every step
		// only that page's radio button is checked and the menu is closed.
		main = startToMain();
		idle(300);
		assertTrue(main.fragments.get(0).isVisible());
		int[] entries = {R.id.title1, R.id.title2, R.id.title3, R.id.title6, R.id.title8, R.id.title5, R.id.title4};
		for (int i = 0; i < entries.length; i++) {
			click(main, R.id.menu_btn);
			assertTrue("menu shown on page " + i, main.findViewById(R.id.title1).isShown());
			click(main, entries[(i + 1) % entries.length]);
			idle(300);
			int page = (i + 1) % entries.length;
			assertTrue("page " + page, main.fragments.get(page).isVisible());
			assertFalse(main.findViewById(R.id.title1).isShown());
			for (int j = 0; j < entries.length; j++)
				assertEquals(j == page, ((RadioButton) main.findViewById(entries[j])).isChecked());
		}
	}

	@Test
	public void deviceListExpandsRefreshesPollsAndShowsThumbnails() {
		// Three devices: a four-channel DVR with the right password, one with a wrong password,
		// and one whose user has an empty password.
		mainWith("Warehouse DVR;" + DVR + ";admin;store1357;4", "Wrong;" + DOOR + ";admin;nope;1",
				"Stranger;um9c04d6e2b17a5f21;nobody;;1");
		assertRows("[Warehouse DVR, Wrong, Stranger]");
		tapRow("Warehouse DVR");
		// Tapping a DVR inserts its channels under it, named after the device with " CHn"
		// appended.
		assertRows("[Warehouse DVR, Warehouse DVR CH1, Warehouse DVR CH2, Warehouse DVR CH3, Warehouse DVR CH4, Wrong, Stranger]");
		// thumbnails from the thumb folder: a DVR shows them merged, a channel its own
		PlayNode dvr = list().adapter.getNodes().get(0);
		// Thumbnails are read from a folder named after the node id inside Config.ThumbDir.
		File folder = new File(Config.ThumbDir + dvr.node.dwNodeId);
		folder.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(folder, "DevChNo=1.jpg"))) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// loadList rereads the thumbnails. The asserts fix which rows take the file: the merged
		// DVR row and CH2 show it, CH1 does not.
		list().loadList();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return thumb("Warehouse DVR CH2");
			}
		}));
		assertTrue(thumb("Warehouse DVR"));
		assertFalse(thumb("Warehouse DVR CH1"));
		// A second tap collapses the channels again.
		tapRow("Warehouse DVR");
		assertRows("[Warehouse DVR, Wrong, Stranger]");

		// A wrong password does not expand the row. The app shows a MessageDialog whose title is
		// the password error.
		tapRow("Wrong");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof MessageDialog;
			}
		}));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(string(R.string.password_error3), shadowOf(d).getTitle().toString());
		tapRow("Stranger");
		// Waiting for a different dialog object ensures the title read next belongs to the new
		// dialog, not the earlier one.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != d;
			}
		}));
		assertEquals(string(R.string.Invaled_UserName), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
		// Neither failed tap expanded a row.
		assertRows("[Warehouse DVR, Wrong, Stranger]");

		// pull-down: a device added elsewhere shows
		ClientCore.getInstance().addNodeInfo("Back Yard", "", 1, 2, 0, YARD, null, 0, "guard", "yard9753", 1, 1, 1, 0, 0,
				new android.os.Handler());
		list().onRefresh();
		idle(500);
		assertRows("[Warehouse DVR, Wrong, Stranger, Back Yard]");
		// The added device starts offline, while the DVR is online.
		assertFalse(list().adapter.getNodes().get(3).isOnline());
		assertTrue(list().adapter.getNodes().get(0).isOnline());

		// the state poll
		SimulatedCameras.setOnline(YARD, true);
		SimulatedCameras.setOnline(DVR, false);
		// 30 s of looper time, stepped 50 ms at a time, lets the periodic state check run. The
		// wait after it allows up to 20 s more.
		idle(30000);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list().adapter.getNodes().get(3).isOnline() && !list().adapter.getNodes().get(0).isOnline();
			}
		}));
	}

	/** Whether the row shows a thumbnail rather than the no-connection icon. */
	boolean thumb(String name) {
		// Compares by identity: the row must show the very bitmap the adapter holds for that
		// index. An icon resource or another bitmap counts as no thumbnail.
		Drawable d = ((ImageView) rowView(name).findViewById(R.id.img_device)).getDrawable();
		Bitmap shown = list().adapter.getBitmaps()[row(name)];
		return shown != null && d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() == shown;
	}

	@Test
	public void cameraFromListAndChosenChannelsOpenLiveView() {
		mainWith("Warehouse DVR;" + DVR + ";admin;store1357;4");
		tapRow("Warehouse DVR");
		tapRow("Warehouse DVR CH2");
		// Tapping a single channel opens live view with just that channel in the static
		// AcLive.playNodes.
		next(AcLive.class);
		assertEquals("Warehouse DVR CH2", AcLive.playNodes.get(0).getName());
		assertEquals(1, AcLive.playNodes.size());

		// Ticking select boxes builds a selection in tap order and puts its count in the button
		// label. CH1 then CH3 gives "(2)", with CH3 second.
		rowView("Warehouse DVR CH1").findViewById(R.id.item_select).performClick();
		rowView("Warehouse DVR CH3").findViewById(R.id.item_select).performClick();
		assertEquals(string(R.string.help_monitor) + "(2)", text(main, R.id.start_liveview));
		click(main, R.id.start_liveview);
		next(AcLive.class);
		assertEquals(2, AcLive.playNodes.size());
		assertEquals("Warehouse DVR CH3", AcLive.playNodes.get(1).getName());
	}

	@Test
	public void addBySerial() {
		main = startToMain();
		AcAddDevice add = openAdd();
		View sn = add.snPage;
		submitPage(sn);
		// The name is checked first: with every field empty, the toast asks for the name.
		assertEquals(string(R.string.NameEmpty), toast());
		fill(sn, R.id.et_device_sn_name, "Door");
		submitPage(sn);
		assertEquals(string(R.string.UserNameEmpty), toast());
		fill(sn, R.id.et_device_sn_sn, DOOR, R.id.et_device_sn_username, "");
		submitPage(sn);
		assertEquals(string(R.string.UserNameEmpty), toast());
		fill(sn, R.id.et_device_sn_username, "admin", R.id.et_device_sn_password, "wrong");
		submitPage(sn);
		// Password checks happen against the camera, so the toast arrives later and must be waited
		// for.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return string(R.string.password_error3).equals(toast());
			}
		}));
		fill(sn, R.id.et_device_sn_password, "door2468");
		submitPage(sn);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return string(R.string.add_dev_s).equals(toast());
			}
		}));
		returnTo(main, add);
		assertRows("[Door]");
		tapRow("Door");
		assertRows("[Door, Door CH1]");

		add = openAdd();
		sn = add.snPage;
		// A taken name with a new serial, and then a new name with a taken serial, are each
		// refused.
		fill(sn, R.id.et_device_sn_name, "Door", R.id.et_device_sn_sn, YARD);
		submitPage(sn);
		assertEquals(string(R.string.dev_existent), toast());
		fill(sn, R.id.et_device_sn_name, "Yard", R.id.et_device_sn_sn, DOOR);
		submitPage(sn);
		assertEquals(string(R.string.dev_existent), toast());

		// an offline camera does not answer: the channel count is picked by hand
		fill(sn, R.id.et_device_sn_sn, YARD, R.id.et_device_sn_username, "guard", R.id.et_device_sn_password, "yard9753");
		submitPage(sn);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof AlertDialog
						&& ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null;
			}
		}));
		// The offline camera gives no channel count, so a list dialog appears with a notice toast.
		// Picking item 1 gives Yard four channels, as the play node list below shows.
		assertEquals(string(R.string.alarminfo_equipment), toast());
		ListView picker = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		picker.performItemClick(null, 1, 1);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return string(R.string.add_dev_s).equals(toast());
			}
		}));
		returnTo(main, add);
		assertRows("[Door, Yard]");
		// The app's play node list holds every channel of every device, whatever the list's
		// expansion.
		assertEquals("[Door, Door CH1, Yard, Yard CH1, Yard CH2, Yard CH3, Yard CH4]", names(app.getPlayNodes()));
	}

	@Test
	public void addByAddress() {
		main = startToMain();
		AcAddDevice add = openAdd();
		click(add, R.id.ip_btn);
		View ip = add.ipPage;
		fill(ip, R.id.et_device_ip, "127.0.0.1");
		submitPage(ip);
		assertEquals(string(R.string.NameEmpty), toast());
		fill(ip, R.id.et_device_name, "Store");
		submitPage(ip);
		assertEquals(string(R.string.Enter_Device_Port), toast());
		fill(ip, R.id.et_device_port, "34567", R.id.et_device_username, "");
		submitPage(ip);
		assertEquals(string(R.string.UserNameEmpty), toast());
		// a port too large for a number is asked for again
		fill(ip, R.id.et_device_port, "99999999999");
		submitPage(ip);
		assertEquals(string(R.string.Enter_Device_Port), toast());
		fill(ip, R.id.et_device_port, "34567", R.id.et_device_username, "admin", R.id.et_device_password, "store1357");
		submitPage(ip);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return string(R.string.add_dev_s).equals(toast());
			}
		}));
		returnTo(main, add);
		assertRows("[Store]");
		// Port 34567 gives vendor 2060, and port 5800 later gives 1009.
		assertEquals(2060, list().adapter.getNodes().get(0).node.usVendorId);

		add = openAdd();
		click(add, R.id.ip_btn);
		ip = add.ipPage;
		fill(ip, R.id.et_device_name, "Store", R.id.et_device_ip, "127.0.0.2", R.id.et_device_port, "5800");
		submitPage(ip);
		assertEquals(string(R.string.dev_existent), toast());
		fill(ip, R.id.et_device_name, "Door", R.id.et_device_ip, "127.0.0.1");
		submitPage(ip);
		assertEquals(string(R.string.dev_existent), toast());
		fill(ip, R.id.et_device_name, "Yard", R.id.et_device_ip, "127.0.0.2", R.id.et_device_username, "guard",
				R.id.et_device_password, "yard9753");
		submitPage(ip);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof AlertDialog
						&& ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null;
			}
		}));
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return string(R.string.add_dev_s).equals(toast());
			}
		}));
		returnTo(main, add);
		assertRows("[Store, Yard]");
		assertEquals(1009, list().adapter.getNodes().get(1).node.usVendorId);
	}

	@Test
	public void searchAndScanFillTheAddPage() throws Exception {
		main = startToMain();
		AcAddDevice add = openAdd();
		add.snPage.findViewById(R.id.search_btn).performClick();
		AcSearchDevice search = next(AcSearchDevice.class);
		ListView found = search.findViewById(R.id.lv_search_device);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return found.getAdapter().getCount() > 0;
			}
		}));
		found.performItemClick(null, 0, 0);
		returnTo(add, search);
		// The first search result fills the serial field. It must name one of the SimulatedCameras
		// devices.
		String umid = value(add.snPage, R.id.et_device_sn_sn);
		assertTrue(umid, SimulatedCameras.byUmid(umid) != null);

		click(add, R.id.ip_btn);
		add.ipPage.findViewById(R.id.search_btn).performClick();
		search = next(AcSearchDevice.class);
		ListView found2 = search.findViewById(R.id.lv_search_device);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return found2.getAdapter().getCount() > 0;
			}
		}));
		found2.performItemClick(null, 0, 0);
		returnTo(add, search);
		String address = value(add.ipPage, R.id.et_device_ip);
		String port = value(add.ipPage, R.id.et_device_port);
		assertTrue(address + ":" + port, SimulatedCameras.byAddress(address, Integer.parseInt(port)) != null);

		click(add, R.id.sn_btn);
		// Typed only to show that the scan resets the user name to admin.
		fill(add.snPage, R.id.et_device_sn_username, "guest");
		add.snPage.findViewById(R.id.ib_core_btn).performClick();
		AcScanCode scan = next(AcScanCode.class);
		android.hardware.Camera camera = camera(scan);
		android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
		// The code is drawn 20 px smaller than the preview's shorter side, leaving a 10 px margin
		// on each side.
		BitMatrix qr = new QRCodeWriter().encode(YARD, BarcodeFormat.QR_CODE, Math.min(size.width, size.height) - 20,
				Math.min(size.width, size.height) - 20);
		// w*h*3/2 bytes is an NV21 frame: a full-size Y plane followed by half as much chroma. For
		// a 640x480 preview that is 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Every byte starts at 255, so the frame is white. Only Y-plane bytes are then set to 0
		// for dark modules, offset 10 px right and down.
		java.util.Arrays.fill(frame, (byte) 255);
		for (int y = 0; y < qr.getHeight(); y++)
			for (int x = 0; x < qr.getWidth(); x++)
				if (qr.get(x, y))
					frame[(y + 10) * size.width + x + 10] = 0;
		// Hands the frame to the scanner's callback directly, as if the camera had delivered it.
		scan.previewCallback.onPreviewFrame(frame, camera);
		returnTo(add, scan);
		assertEquals(YARD, value(add.snPage, R.id.et_device_sn_sn));
		assertEquals("admin", value(add.snPage, R.id.et_device_sn_username));
	}

	@Test
	public void scannerGivesTheCameraBackWhenPausedAndFocusesAgainOnResume() throws Exception {
		main = startToMain();
		AcAddDevice add = openAdd();
		add.snPage.findViewById(R.id.ib_core_btn).performClick();
		// The scanner is built through a controller so the test can drive pause, resume and
		// destroy itself.
		Intent intent = nextIntent();
		assertEquals(AcScanCode.class.getName(), intent.getComponent().getClassName());
		ActivityController<AcScanCode> c = Robolectric.buildActivity(AcScanCode.class, intent).setup();
		AcScanCode scan = c.get();
		android.hardware.Camera first = camera(scan);
		// this phone's back camera has no flash: the light button leaves it as it is
		shadowOf(first.getParameters()).setSupportedFlashModes();
		click(scan, R.id.ScanButton);
		assertNull(first.getParameters().getFlashMode());
		c.pause();
		// Pausing must release the camera, and resuming must open a new one.
		assertTrue(shadowOf(first).isReleased());
		c.resume();
		android.hardware.Camera second = camera(scan);
		assertFalse(shadowOf(second).isReleased());
		// each finished focus asks for the next one again
		scan.autoFocusCallback.onAutoFocus(true, second);
		idle(600);
		assertTrue(shadowOf(second).hasRequestedAutoFocus());
		click(scan, R.id.back_btn);
		c.pause().stop().destroy();
		assertTrue(shadowOf(second).isReleased());
	}

	static android.hardware.Camera camera(AcScanCode scan) throws Exception {
		// Reads the scanner's private camera field. A rename makes this throw
		// NoSuchFieldException.
		java.lang.reflect.Field f = AcScanCode.class.getDeclaredField("camera");
		f.setAccessible(true);
		return (android.hardware.Camera) f.get(scan);
	}

	@Test
	public void modifyDevice() {
		mainWith("Store;127.0.0.1:34567;admin;store1357;4", "Door;" + DOOR + ";admin;door2468;1");
		rowView("Store").findViewById(R.id.btn_edit).performClick();
		AcAddDevice edit = next(AcAddDevice.class);
		// The edit page reuses AcAddDevice with a modify title and the device's fields filled in.
		assertEquals(string(R.string.modify_dev_n), text(edit, R.id.title_view));
		assertEquals("Store", value(edit.ipPage, R.id.et_device_name));
		assertEquals("127.0.0.1", value(edit.ipPage, R.id.et_device_ip));
		assertEquals("34567", value(edit.ipPage, R.id.et_device_port));
		assertEquals("store1357", value(edit.ipPage, R.id.et_device_password));
		// another device's name is still refused
		fill(edit.ipPage, R.id.et_device_name, "Door");
		submitPage(edit.ipPage);
		assertEquals(string(R.string.dev_existent), toast());
		// the device's own address is kept, its name changed
		fill(edit.ipPage, R.id.et_device_name, "Warehouse");
		// Renaming keeps the device's own address, and that is not counted as a duplicate of
		// itself.
		submitPage(edit.ipPage);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return string(R.string.modify_dev_s).equals(toast());
			}
		}));
		returnTo(main, edit);
		assertRows("[Warehouse, Door]");
		// Channel names follow the device's new name.
		assertEquals("[Warehouse, Warehouse CH1, Warehouse CH2, Warehouse CH3, Warehouse CH4, Door, Door CH1]", names(app.getPlayNodes()));

		rowView("Door").findViewById(R.id.btn_edit).performClick();
		edit = next(AcAddDevice.class);
		assertEquals(DOOR, value(edit.snPage, R.id.et_device_sn_sn));
		fill(edit.snPage, R.id.et_device_sn_name, "Front Door");
		submitPage(edit.snPage);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return string(R.string.modify_dev_s).equals(toast());
			}
		}));
		returnTo(main, edit);
		assertRows("[Warehouse, Front Door]");
	}

	@Test
	public void deleteDevice() {
		mainWith("Store;" + DVR + ";admin;store1357;4", "Door;" + DOOR + ";admin;door2468;1");
		tapRow("Store");
		assertRows("[Store, Store CH1, Store CH2, Store CH3, Store CH4, Door]");
		ListView lv = main.findViewById(R.id.lvLive);
		// The long-click listener is called directly with position 0, the expanded Store row.
		lv.getOnItemLongClickListener().onItemLongClick(lv, rowView("Store"), 0, 0);
		idle(100);
		assertEquals(string(R.string.Delete_selected2), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		clickButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return string(R.string.delete_dev_s).equals(toast());
			}
		}));
		// Deleting an expanded device removes its channel rows too.
		assertRows("[Door]");
		assertEquals("[Door, Door CH1]", names(app.getPlayNodes()));

		rowView("Door").findViewById(R.id.btn_edit).performClick();
		AcAddDevice edit = next(AcAddDevice.class);
		// The edit page's delete button asks for confirmation the same way. The page then
		// finishes, and its result empties the list.
		edit.snPage.findViewById(R.id.delete_btn).performClick();
		idle(100);
		clickButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return string(R.string.delete_dev_s).equals(toast());
			}
		}));
		returnTo(main, edit);
		assertRows("[]");
		assertTrue(app.getPlayNodes().isEmpty());
	}

	@Test
	public void deviceMenuOpensAlarmAndWifiSettings() {
		mainWith("Door;" + DOOR + ";admin;door2468;1");
		tapRow("Door");
		// The node id is read from the Door row before the channel is opened. Both menu entries
		// must pass that id on.
		String id = list().adapter.getNodes().get(0).node.dwNodeId;
		tapRow("Door CH1");
		AcLive live = next(AcLive.class);
		click(live, R.id.btn_menu);
		AcMenu menu = next(AcMenu.class);
		ListView entries = menu.findViewById(R.id.lvLive);
		entries.performItemClick(null, 0, 0);
		// Taken with no idle, so the entry must start its activity while handling the click.
		Intent alarm = shadowOf(app).getNextStartedActivity();
		assertEquals(AcAlertSettings.class.getName(), alarm.getComponent().getClassName());
		assertEquals(id, alarm.getStringExtra("currentId"));
		entries.performItemClick(null, 1, 1);
		Intent wifi = shadowOf(app).getNextStartedActivity();
		assertEquals(AcWifiList.class.getName(), wifi.getComponent().getClassName());
		assertEquals(id, wifi.getStringExtra("currentId"));
		click(menu, R.id.back_btn);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void addToPlayChoosesCamerasInItsOwnList() {
		mainWith("Store;" + DVR + ";admin;store1357;4", "Door;" + DOOR + ";admin;door2468;1");
		tapRow("Door");
		tapRow("Door CH1");
		AcLive live = next(AcLive.class);
		click(live, R.id.playback);
		AcRemotePlay2 playback = next(AcRemotePlay2.class);
		click(playback, R.id.menu_btn1);
		AcAddToPlay add = next(AcAddToPlay.class);
		// the device list's expansion does not carry over
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The page keeps its own node list. Door's expansion on the main list does not
				// appear here.
				return "[Store, Door]".equals(names(add.nodes));
			}
		}));
		ClientCore.getInstance().addNodeInfo("Yard", "", 1, 2, 0, YARD, null, 0, "guard", "yard9753", 1, 1, 1, 0, 0,
				new android.os.Handler());
		add.onRefresh();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "[Store, Door, Yard]".equals(names(add.nodes));
			}
		}));
		ListView lv = add.findViewById(R.id.lvLive);
		lv.performItemClick(null, 0, 0);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return names(add.nodes).equals("[Store, Store CH1, Store CH2, Store CH3, Store CH4, Door, Yard]");
			}
		}));
		// Row 0 shows the open arrow once Store is expanded. Row 6 is Yard, which is offline until
		// the state check runs.
		assertEquals(R.drawable.list_arrow_open, shadowOf(addRow(add, 0).findViewById(R.id.item_img1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.list_equipment_dis, shadowOf(((ImageView) addRow(add, 6).findViewById(R.id.item_img)).getDrawable()).getCreatedFromResId());
		SimulatedCameras.setOnline(YARD, true);
		idle(30000);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return R.drawable.list_equipment
						== shadowOf(((ImageView) addRow(add, 6).findViewById(R.id.item_img)).getDrawable()).getCreatedFromResId();
			}
		}));

		// Rows 1 and 3 are Store CH1 and Store CH3.
		addRow(add, 1).findViewById(R.id.item_select).performClick();
		addRow(add, 3).findViewById(R.id.item_select).performClick();
		assertEquals(string(R.string.Remote_View) + "(2)", text(add, R.id.start_liveview));
		click(add, R.id.start_liveview);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return add.isFinishing();
			}
		}));
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// The result carries the chosen channels as a serializable list under "playNode". The cast
		// is unchecked.
		assertEquals("[Store CH1, Store CH3]", names((List<PlayNode>) shadowOf(add).getResultIntent().getSerializableExtra("playNode")));

		// the single-choice form hands back the camera tapped
		AcAddToPlay single = Robolectric.buildActivity(AcAddToPlay.class,
				new Intent(app, AcAddToPlay.class).putExtra("isSingleSelect", true)).setup().get();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A newly built page shows the three devices collapsed.
				return single.nodes.size() == 3;
			}
		}));
		((ListView) single.findViewById(R.id.lvLive)).performItemClick(null, 1, 1);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return single.nodes.size() == 4;
			}
		}));
		((ListView) single.findViewById(R.id.lvLive)).performItemClick(null, 2, 2);
		// In single-choice mode a channel tap finishes the page with that one PlayNode.
		assertTrue(single.isFinishing());
		assertEquals("Door CH1", ((PlayNode) shadowOf(single).getResultIntent().getSerializableExtra("playNode")).getName());
	}

	@Test
	public void cancelledPullHidesTheHeaderAndTheNextPullStartsAfresh() {
		main = startToMain();
		click(main, R.id.title6);
		click(main, R.id.btnSwitch);
		idle(300);
		PullListView events = main.findViewById(R.id.lv_event_list);
		// The header is the progress bar's grandparent. Its top padding is how far it shows.
		View header = (View) events.findViewById(R.id.lvHeaderProgressBar).getParent().getParent();
		int hidden = header.getPaddingTop();
		long t = SystemClock.uptimeMillis();
		// A 90 px drag from y 5 to y 95 pulls the header into view.
		events.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
		events.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 95, 0));
		assertTrue(header.getPaddingTop() > hidden);
		// A cancel must return the padding to its hidden value.
		events.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_CANCEL, 10, 95, 0));
		assertEquals(hidden, header.getPaddingTop());

		// a short pull further down measures from its own start and does not refresh
		t = SystemClock.uptimeMillis();
		// The pull starts at y 300 and moves 20 px at a time to 360. That is only 60 px from its
		// own start, so it stays short. Event times use y as a millisecond offset only to keep
		// them increasing.
		events.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		for (int y = 320; y <= 360; y += 20)
			events.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
		events.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 10, 360, 0));
		assertEquals(hidden, header.getPaddingTop());
		assertEquals(View.GONE, events.findViewById(R.id.lvHeaderProgressBar).getVisibility());
	}

	static String names(List<PlayNode> nodes) {
		// The names follow the list's order in List.toString form. An empty list gives "[]", as
		// deleteDevice expects.
		List<String> names = new ArrayList<String>();
		for (PlayNode n : nodes)
			names.add(n.getName());
		return names.toString();
	}

	static View addRow(AcAddToPlay add, int i) {
		ListView lv = add.findViewById(R.id.lvLive);
		// Like rowView, this builds a fresh row from the adapter rather than using the one on
		// screen.
		return lv.getAdapter().getView(i, null, lv);
	}
}
