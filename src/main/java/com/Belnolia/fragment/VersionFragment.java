/*
 * Shows the app version and, when known, the current server pair from ClientCore, with a button
 * that toggles the sliding menu and a link that opens AcProtocol. The view tree is inflated and
 * filled once, then detached from any previous parent before each return.
 */
package com.Belnolia.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.Belnolia.AcProtocol;
import com.Belnolia.slidingmenu.lib.SlidingMenu;
import com.Player.web.websocket.ClientCore;
import com.umeye.PVMSPRO.R;

/**
 * 版本信息界面
 */
public class VersionFragment extends Fragment {
	private SlidingMenu slidingMenu;
	private ImageButton menuButton;
	private TextView versionText, serverText;
	private View rootView;

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void setSlidingMenu(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(rootView==null) {
			rootView = inflater.inflate(R.layout.fg_version, container, false);
			initViews();
		}
		ViewGroup parent=(ViewGroup) rootView.getParent();
		if(parent!=null){
			parent.removeView(rootView);
		}

		return rootView;
	}

	private void initViews() {
		versionText = rootView.findViewById(R.id.version);
		String versionName = getVersionName(getActivity());
		// append keeps the label text from the layout and adds two spaces and the "v"-prefixed
		// version after it.
		versionText.append("  "+versionName);
		// A null server array leaves the server text as laid out. Otherwise the first two entries
		// are shown after "Ser:", separated by a comma.
		String[] server = ClientCore.getInstance().getCurrentServer();
		serverText=rootView.findViewById(R.id.show_server);
		if(server!=null) {
			serverText.setText("Ser:" + server[0] + "," + server[1]);
		}


		menuButton = rootView.findViewById(R.id.menu_btn);
		menuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (slidingMenu != null) {
					slidingMenu.toggle();
				}
			}
		});

		TextView protocolLink=rootView.findViewById(R.id.tv_showpro);
		protocolLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(), AcProtocol.class);
				startActivity(intent);
			}
		});
	}
	/**
	 * Returns "v" followed by the package version name, or just "v" when the lookup fails.
	 */
	String getVersionName(Context context) {     
		  PackageManager packageManager = context.getPackageManager();  
		  String versionName = "";      
		  try {       
		   versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;       
		  } catch (PackageManager.NameNotFoundException e) {       
		   e.printStackTrace();       
		  }      
		  return "v"+versionName;
		 }   
}
