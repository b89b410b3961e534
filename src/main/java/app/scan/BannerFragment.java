/*
 * Shows a full-screen banner with a message and two buttons, and routes the user either out of the
 * activity or on to the scanner. onAttach captures the host activity and hides its action bar, and
 * onCreateView then depends on that activity. onCreateView reads saved values through loadAppData
 * and chooses the banner text from the stored stop timestamp. The close button finishes the
 * activity, and the OK button calls openMainScreen.
 */
package app.scan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Date;

import tw.norbelor.qrcode.banner.MainFragmentActivity;
import tw.norbelor.qrcode.banner.MainRedirectActivity;
import tw.norbelor.qrcode.banner.R;
import tw.norbelor.qrcode.banner.camera.CameraManager;

public class BannerFragment extends Fragment {
	
	/**
	 * Host activity captured in onAttach; loadAppData and openMainScreen return early when it is
	 * null.
	 */
	protected FragmentActivity activity = null;
	public CameraManager cameraManager;
	private int count;
	private long removeBannerTimestamp;
	private int appCount;
	private boolean rateFlag;
	private boolean showFlag;
	private boolean showTutor;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// take FragmentActivity object as context
		if(context instanceof FragmentActivity) {
			this.activity = (FragmentActivity)context;
		}
		// Fallback used when the supplied context is not a FragmentActivity.
		if(activity==null && getActivity() instanceof FragmentActivity){
			activity = getActivity();
		}
		if(activity!=null && activity.getActionBar() != null) {
			activity.getActionBar().hide();
		}
	}
	
	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.f_banner, container, false);
		
		// Must run before the time check below because it fills removeBannerTimestamp.
		loadAppData();
		
		String bannerText = activity.getString(R.string.msg_banner);
		// while the banner removal is still active, show its end date
		if(System.currentTimeMillis() <= removeBannerTimestamp) {
			// Today's date is used as a fallback in case formatting the stored timestamp throws.
			String dateString = DateFormat.format("MM/dd/yyyy", new Date()).toString();
			try {
				// For example, a stored value one day ahead of now shows tomorrow's date in the
				// form 03/15/2025.
				dateString = DateFormat.format("MM/dd/yyyy", new Date(removeBannerTimestamp)).toString();
			} catch(Exception e) {
				
			}
			bannerText = activity.getString(R.string.msg_banner_info, dateString);
		}
		
		TextView bannerTextView = (TextView) result.findViewById(R.id.text_info);
		if(bannerTextView != null) {
			bannerTextView.setText(bannerText);
		}
		
		Button button_close = (Button)result.findViewById(R.id.button_close);
		Button button_ok = (Button)result.findViewById(R.id.button_ok);
		
		if(button_close != null) {
			button_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(activity != null) {
						activity.finish();
					}
				}
			});
		}
		
		if(button_ok != null) {
			button_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openMainScreen();
				}
			});
		}
		return result;
	}
	
	public void openMainScreen() {
		if(activity == null) { return; }
		// Inside MainFragmentActivity the scanner page is shown in place, with no new activity.
		if(activity instanceof MainFragmentActivity) {
			((MainFragmentActivity)activity).showScannerPage();
		} else {
			Intent intent = new Intent(activity, MainRedirectActivity.class);
			startActivity(intent);
			// Finishing after the start removes the banner activity from the back stack.
			activity.finish();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	public void loadAppData() {
		if(activity == null) { return; }
		// Each value falls back to 0 or false when its key is absent from the private APPDATA
		// file.
		SharedPreferences sp = activity.getSharedPreferences("APPDATA", Context.MODE_PRIVATE);
		this.count = sp.getInt("COUNT", 0);
		this.appCount = sp.getInt("APPCOUNT", 0);
		this.rateFlag = sp.getBoolean("RATEFLAG", false);
		this.showFlag = sp.getBoolean("SHOWFLAG", false);
		this.showTutor = sp.getBoolean("SHOWTUTOR", false);
		// Epoch milliseconds, compared against System.currentTimeMillis in onCreateView.
		this.removeBannerTimestamp = sp.getLong("REMOVEBANNERTIMESTAMPSTOP", 0);
	}
}
