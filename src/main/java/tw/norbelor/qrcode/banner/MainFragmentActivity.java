/*
 * Runs the QR scanner app's single screen by swapping each page, as a fragment, into
 * R.id.mainframe under the tag "TAG_FRAGMENT", while the int pageState records which page is
 * showing so the menu and Back handling can react to it. Billing callbacks set purchasedFlag.
 * updateUIByPurchaseState then either removes the ad area, or loads a banner and picks a BlogEntry
 * that is offered in a dialog once a reward or native ad finishes loading. Accepting the offer
 * shows the ad and marks the entry as used in shared preferences; dismissing the ad opens the
 * entry's link or the quick guide. Back presses go through handleBackNavigation, which returns
 * toward the scanner and from there leads to an exit dialog, then an exit page, then finish.
 */
package tw.norbelor.qrcode.banner;

import app.scan.BannerButtonFragment;
import app.scan.BlogEntry;
import app.scan.ContentFragment;
import app.scan.CropScanFragment;
import app.scan.HistoryFragment;
import app.scan.BannerFragment;
import app.scan.MainMenuFragment;
import app.scan.PromoBanners;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.window.OnBackInvokedCallback;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainFragmentActivity extends FragmentActivity {
	
	/**
	 * Other values set here: FUNCTION_IMAGE while the crop-scan page is open and FUNCTION_HELP after
	 * the quick guide was opened; handleBackNavigation also treats FUNCTION_SHARE as a page that
	 * returns to the scanner.
	 */
	private int pageState; // 0,Home ; 2,History ; 
	
	/**
	 * Set only in onCreateOptionsMenu; the menu update methods return early while it is null, and
	 * hideRemoveAdsMenuItem expects it to be set already.
	 */
	private Menu menu; 
	/**
	 * While true, the scanner page shows action_scan_favorite as the torch toggle; onCreate sets
	 * it and clearLinkMenuFlag clears it.
	 */
	private boolean showLinkMenu; 
	
	/**
	 * The current adaptive banner; each loadBannerAd call destroys it and builds a new one, and it
	 * is set to null after a failed load, an exception or a recognised purchase.
	 */
	private AdView bannerAdView; 
	private NativeAdManager firstInterstitial; 
	private NativeAdManager secondInterstitial; 
	
	/**
	 * These counters and flags are read from and written to the APPDATA preferences by
	 * loadAppPreferences and saveAppPreferences; onCreate raises appLaunchCount by one for each
	 * creation.
	 */
	private int launchCount; 
	private int appLaunchCount; 
	private boolean rateFlag; 
	private boolean showFlag; 
	/**
	 * Becomes true once the ad offered for the TYPE_MANUAL entry has been shown, after which
	 * loadBlogEntry leaves the manual entry out of its candidates.
	 */
	private boolean showTutorFlag; 
	
	private long removeBannerTimestamp; 
	
	/**
	 * True only after the current banner reports onAdLoaded; it is reset at the start of each
	 * loadBannerAd call, gates the low-reward and both native-ad load listeners, and makes
	 * onResume rebuild the banner.
	 */
	private boolean adLoadedFlag; 
	/**
	 * Set when an offer dialog appears and cleared only in onCreate, so each activity instance
	 * shows at most one offer from showHighRewardDialog or showInterstitialDialog.
	 */
	private boolean showRemoveBannerDialogFlag; 
	
	/**
	 * Picked by loadBlogEntry in updateUIByPurchaseState; the offer dialogs show its description
	 * and the ad dismissal callbacks use its code and link.
	 */
	private BlogEntry currentBlog; 
	private NativeAdManager highInterstitialAd; 
	private NativeAdManager lowInterstitialAd; 
	private InterstitialManager highRewardAd; 
	private InterstitialManager lowRewardAd; 
	
	/**
	 * Created in onCreate with billingListener; onDestroy ends its connection.
	 */
	private BillingManager billingManager; 
	
	private boolean adsInitialized; 
	private boolean purchasedFlag = false; 
	/**
	 * Lets handleBackNavigation show the exit dialog once per activity instance; after that, Back
	 * from the scanner goes straight to the exit page.
	 */
	private boolean exitDialogShown = false; 

	/**
	 * Registered as a field initializer, which meets the rule that activity result launchers are
	 * registered before the activity starts. A grant continues the gallery pick that
	 * pickImageFromGallery began. A denial offers a dialog whose positive button opens this app's
	 * system settings page.
	 */
	private ActivityResultLauncher<String> requestPermissionLauncher = 
		registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
			@Override
			public void onActivityResult(Boolean isGranted) {
				if (isGranted) {
					try {
						Uri sharedUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
						Intent intent = new Intent(Intent.ACTION_PICK, sharedUri);
						pickImageLauncher.launch(intent);
					} catch (Exception e) {
						// Starting the pick throws, for example, when no app handles ACTION_PICK
						// for images, and the error dialog is shown instead.
						showErrorDialog(getResources().getString(R.string.app_qrscan_error_pick_photo));
					}
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(MainFragmentActivity.this);
					builder.setMessage(getString(R.string.app_qrscan_permission_storage_message));
					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setCancelable(false);
					builder.setNegativeButton(R.string.app_qrscan_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setPositiveButton(R.string.app_qrscan_setting, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							intent.setData(Uri.parse("package:" + getPackageName()));
							MainFragmentActivity.this.startActivity(intent);
						}
					});
					builder.show();
				}
			}
		});
	
	/**
	 * Receives the chosen image; a cancelled pick or a result without data is ignored.
	 * CropScanFragment.loadImage decodes the image before the fragment is attached, so a photo
	 * that fails to load only raises an error dialog and leaves the current page in place.
	 */
	ActivityResultLauncher<Intent> pickImageLauncher = 
		registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
			@Override
			public void onActivityResult(ActivityResult result) {
				if (result.getResultCode() == Activity.RESULT_OK) {
					if (result.getData() != null) {
						Uri imageUri = result.getData().getData();
						CropScanFragment cropFragment = new CropScanFragment();
						if (cropFragment.loadImage(MainFragmentActivity.this,imageUri)) {
							// The toolbar title is hidden while the crop page is open.
							TextView titleView = (TextView) findViewById(R.id.qrlink_toolbar_title);
							if (titleView != null) {
								titleView.setVisibility(View.INVISIBLE);
							}
							// FUNCTION_IMAGE makes the next Back press return to the scanner page.
							pageState = QRParam.FUNCTION_IMAGE;
							FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
							fragmentTransaction.replace(R.id.mainframe, cropFragment, "TAG_FRAGMENT");
							fragmentTransaction.commit();
						} else {
							showErrorDialog(getString(R.string.app_qrscan_error_decode_photo));
						}
					}
				}
			}
		});
	
	/**
	 * Each callback that touches the UI posts its work through runOnUiThread, so views are only
	 * changed on the main thread.
	 */
	private BillingManager.BillingListener billingListener = new BillingManager.BillingListener() {
		@Override
		public void onRequestFailed(int ressponseCode) {}
		
		@Override
		public void onPurchaseResult(final int ressponseCode) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The flag is cleared first, so any response code other than 88 leaves the
					// unpaid state in place before the UI is refreshed.
					purchasedFlag = false;
					if (ressponseCode == 88) {
						purchasedFlag = true;
					} 
					updateUIByPurchaseState();
				}
			});
		}
		
		@Override
		public void onLaunchStarted(String responseCode) {	
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A started purchase flow replaces the current page with ContentFragment.
					showMainFragment();
				}
			});
		}
		
		@Override
		public void onSubscriptionChecked(final boolean isPremium) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					purchasedFlag = isPremium;
					updateUIByPurchaseState();
				}
			});
		}
		
		@Override
		public void onServiceDisconnected(final boolean success) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only an unsuccessful disconnect refreshes the UI, and it leaves
					// purchasedFlag unchanged.
					if (!success) {
						updateUIByPurchaseState();
					}
				}
			});
		}
		
		@Override
		public void onPurchased(Purchase purchase) {}
		
		@Override
		public void onSetupFailed(final com.android.billingclient.api.BillingResult billingResult, final boolean purchased) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A setup failure refreshes the UI only when no purchase is reported; a
					// reported purchase leaves the current UI as it is.
					if (purchased == false) {
						updateUIByPurchaseState();
					}
				}
			});
		}
	};
	
	private Runnable introRunnable = new Runnable() {
		
		@Override
		public void run() {
			Log.v("QrScanApp", "Call introduction page, runDialog:" + false); 
		}
	};
	
	private NativeAdManager.NativeAdListener highInterstitialListener = 
									new NativeAdManager.NativeAdListener() {

		@Override
		public void onAdLoadFailed(String name, AdError adError) {}

		@Override
		public void onAdLoaded(String name) {}
	}; 
	
	/**
	 * On dismissal, clears the icon of action_scan_share, disables that item and returns to the
	 * scanner page.
	 */
	private NativeAdManager.NativeAdDialogListener firstInterstitialListener = 
									new NativeAdManager.NativeAdDialogListener() {
		
		@Override
		public void onCloseClicked() {	}
		
		@Override
		public void onDismissed() {
			hideRemoveAdsMenuItem();
			showScannerPage();
		}
	}; 
	
	/**
	 * showExitAd passes this listener for both exit ads, so dismissing either one leads to the
	 * quick guide with pageState FUNCTION_HELP, from which Back returns to the scanner.
	 */
	private NativeAdManager.NativeAdDialogListener secondInterstitialListener = 
									new NativeAdManager.NativeAdDialogListener() {
		
		@Override
		public void onCloseClicked() {}
		
		@Override
		public void onDismissed() {
			hideRemoveAdsMenuItem();
			pageState = QRParam.FUNCTION_HELP; 
			openQuickGuide();
		}
	}; 
	
	/**
	 * Listens to the reward ad that updateUIByPurchaseState creates. A failed load falls back to a
	 * native ad unit with highInterstitialLoadListener, so the same entry can still be offered
	 * through showInterstitialDialog. A successful load offers the entry at once, without the
	 * adLoadedFlag check that the other three load listeners make.
	 */
	private InterstitialManager.InterstitialLoadListener highRewardListener = 
								new InterstitialManager.InterstitialLoadListener() {

		@Override
		public void onAdLoadFailed(String name, AdError adError) {
			
			highInterstitialAd = new NativeAdManager(MainFragmentActivity.this, 
						"ca-app-pub-0000000000000000/0000000001", 
						highInterstitialLoadListener);
		}
		
		@Override
		public void onAdLoaded(String name) {
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (currentBlog != null) {
						Log.v("QrScanApp", "HighIns show blog:" + currentBlog.getDescription() + " , ins:" + highRewardAd);
						showHighRewardDialog(highRewardAd, currentBlog.getDescription());
					}
				}
			});
		}
	}; 
	
	private InterstitialManager.InterstitialLoadListener lowRewardListener = 
								new InterstitialManager.InterstitialLoadListener() {

		@Override
		public void onAdLoadFailed(String name, AdError adError) {
			
		}
		
		@Override
		public void onAdLoaded(String name) {
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Until the banner has loaded, the ad stays loaded but no dialog appears;
					// scheduleAdDisplay can offer it later. Both native-ad listeners below make
					// the same check.
					if (adLoadedFlag == false) {
						return; 
					}
					if (currentBlog != null) {
						showHighRewardDialog(lowRewardAd, currentBlog.getDescription());
					}
				}
			});
		}
	}; 
	
	private NativeAdManager.NativeAdListener highInterstitialLoadListener = 
								new NativeAdManager.NativeAdListener() {
		
		@Override
		public void onAdLoadFailed(String name, AdError adError) {
		}
		
		@Override
		public void onAdLoaded(String name) {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (adLoadedFlag == false) {
						return; 
					}
					if (currentBlog != null) {
						// The offer for highInterstitialAd goes through showInterstitialDialog,
						// whose ad button opens the native ad dialog with lowInterstitialCallback.
						showInterstitialDialog(highInterstitialAd, currentBlog.getDescription());
					}
				}
			});
		}
	}; 
	
	private NativeAdManager.NativeAdListener lowInterstitialLoadListener = 
							new NativeAdManager.NativeAdListener() {
		
		@Override
		public void onAdLoadFailed(String name, AdError adError) {
			
		}
		
		@Override
		public void onAdLoaded(String name) {
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (adLoadedFlag == false) {
						return; 
					}
					if (currentBlog != null) {
						showInterstitialDialog(lowInterstitialAd, currentBlog.getDescription());
					}
				}
			});
		}
	}; 
	

	private BannerBaseAlt.BannerAltCallback altCallbackOne = new BannerBaseAlt.BannerAltCallback() {}; 
	
	private BannerBase.BannerCallback bannerCallback = new BannerBase.BannerCallback() {};
	
	private BannerBaseAlt.BannerAltCallback altCallbackTwo = new BannerBaseAlt.BannerAltCallback() {}; 
	
	/**
	 * Passed to InterstitialManager.show by showHighRewardDialog; a show failure does nothing.
	 */
	private InterstitialManager.InterstitialShowListener highRewardCallback = 
									new InterstitialManager.InterstitialShowListener() {
		
		@Override
		public void onShowFailed(AdError error) {

			
		}
		
		@Override
		public void onDismissed() {
			
			// A TYPE_MANUAL entry leads to the quick guide (page state FUNCTION_HELP); any other
			// entry opens its own link and returns to the scanner.
			if (currentBlog != null && currentBlog.getCode() != null && currentBlog.getCode().equals("TYPE_MANUAL")) {
				pageState = QRParam.FUNCTION_HELP; 
				openQuickGuide();
			} else if (currentBlog != null) {
				new QrActionHelper(MainFragmentActivity.this).openUrl(currentBlog.getLink()); 
				showScannerFragment();
			}
		}
	}; 
	
	/**
	 * Passed to NativeAdManager.showDialog by showInterstitialDialog, and it branches on
	 * currentBlog exactly as highRewardCallback does.
	 */
	private NativeAdManager.NativeAdDialogListener lowInterstitialCallback = 
								new NativeAdManager.NativeAdDialogListener() {
		
		@Override
		public void onCloseClicked() {
			
		}
		
		@Override
		public void onDismissed() {
			
			if (currentBlog != null && currentBlog.getCode() != null && currentBlog.getCode().equals("TYPE_MANUAL")) {
				pageState = QRParam.FUNCTION_HELP; 
				openQuickGuide();
			} else if(currentBlog != null) {
				new QrActionHelper(MainFragmentActivity.this).openUrl(currentBlog.getLink()); 
				showScannerFragment();
			}
		}
	}; 
	
	// 忽略 CannotDeliverBroadcastException,其他异常交给原处理器
	public static final class CrashFilterHandler implements Thread.UncaughtExceptionHandler {
		/**
		 * The default handler in place before onCreate installed this filter; every exception that
		 * is not ignored is passed on to it.
		 */
		private final Thread.UncaughtExceptionHandler defaultHandler;
		
		@Override
		public void uncaughtException(Thread thread, Throwable exception) {
			if (!isIgnoredException(exception)) {
				defaultHandler.uncaughtException(thread, exception);
			}
		}
		
		/**
		 * Matches on the simple class name only, so an exception with that name from any package
		 * is dropped and not reported further.
		 */
		private boolean isIgnoredException(Throwable exception) {
			String simpleName = exception.getClass().getSimpleName();
			if (simpleName != null) {
				return "CannotDeliverBroadcastException".equals(simpleName);
			}
			return false;
		}
		 
		 
		public CrashFilterHandler(Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
			this.defaultHandler = uncaughtExceptionHandler;
		}
		
	}
	
	/**
	 * Returns the trimmed string stored under the key, or "" when the key is missing or any
	 * exception occurs, and loadBlogEntry treats "" as absent. For example, {"code": " A1 "}
	 * yields "A1".
	 */
	private static String getJsonString(JSONObject jsonObject, String str) {
		try {
			return jsonObject.getString(str).trim();
			
		} catch (Exception exception) {
			return "";
		}
	}
	
	//使用返回按钮
	private void handleBackKey() {
		// Reached through the OnBackInvokedCallback that onCreate registers on Android 13 and
		// later.
		Log.v("QrScanApp", "Android 13 click back key");
		handleBackNavigation();
	}
	
	// 打开网址
	public void openQuickGuide() {
		new QrActionHelper(this).openUrl("http://blog.example/2016/12/quick-guide-of-qr-code-reader.html");
	}
	
	// 回到扫描器页面
	public void showScannerPage() {
		// pageState is set before the menu update, because updateMenuForPage rebuilds the menu
		// only for FUNCTION_SCAN and FUNCTION_SCAN_HISTORY.
		pageState = QRParam.FUNCTION_SCAN;
		showScannerFragment();
		updateMenuForPage(pageState);
	}
	
	// 启动评分流程
	private void launchReviewFlow(ReviewManager manager, Task task) {
		// A failed review request is dropped; on success the launch runs on the main thread
		// through ReviewFlowTask.
		if (task.isSuccessful()) {
			runOnUiThread(new ReviewFlowTask(this, task, manager));
		}
	}
	
	//选择呢图片
	private void pickImageFromGallery() {
		// API 33 and later use READ_MEDIA_IMAGES, and older versions use READ_EXTERNAL_STORAGE.
		// When the permission is missing, the request launcher starts and this method returns;
		// once the permission is granted, requestPermissionLauncher's callback continues the pick.
		String permission = null;
		if (Build.VERSION.SDK_INT >= 33) {
			permission = Manifest.permission.READ_MEDIA_IMAGES;
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {	
				requestPermissionLauncher.launch(permission);
				return;
			}
			
		} else {
			permission = Manifest.permission.READ_EXTERNAL_STORAGE;
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				requestPermissionLauncher.launch(permission);
				return;
			}
		}
		
		try {
			Uri sharedUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			Intent intent = new Intent(Intent.ACTION_PICK,sharedUri);
			this.pickImageLauncher.launch(intent);
			
		} catch (Exception e) {
			showErrorDialog(getResources().getString(R.string.app_qrscan_error_pick_photo));
		}
	}
	
	// 隐藏并停用菜单按钮
	private void hideRemoveAdsMenuItem() {
		// Checks every menu item, so action_scan_share is handled wherever it sits in the menu.
		for (int i = 0; i < menu.size(); i++) {
			MenuItem menuItem = menu.getItem(i);
			if (menuItem.getItemId() == R.id.action_scan_share) {
				menuItem.setIcon(null);
				menuItem.setEnabled(false);
			}
		}
	}
	
	/**
	 * Shows a full-screen exit dialog with a promo frame. Back and outside touches cannot cancel
	 * it, so the close button is the only way out, and it opens the exit page (MainMenuFragment),
	 * from which the next Back finishes the activity.
	 */
	private void showExitAppDialog() {
		
		Dialog dialog = new Dialog(MainFragmentActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
    	dialog.setContentView(R.layout.show_exit_app_link); 
    	dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    	dialog.setCancelable(false); 
    	dialog.setCanceledOnTouchOutside(false); 
    	dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
				
			}
		});
    	
    	FrameLayout layout = (FrameLayout) dialog.findViewById(R.id.showExitAppDialog_container); 
    	// Without the container the method returns before show(), so no dialog appears even though
    	// handleBackNavigation has already set exitDialogShown.
    	if (layout == null) {
            return;
        }
    	
    	PromoBanners.showPromoFrame(this, layout); 

    	final Button closeButton = (Button) dialog.findViewById(R.id.showExitAppLink_close);
        if (closeButton != null) {
            closeButton.setVisibility(View.INVISIBLE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	
                	Log.v("QrScanApp", "showExitAppLinkNative close click");

                	dialog.dismiss();
                	
                	MainFragmentActivity.this.showExitFragment(); 
                }
            });
        }
    	
    	// 两秒后才显示关闭按钮
    	new Thread(new Runnable() {
        	// The sleep runs on a plain background thread so the main thread is not blocked, and
        	// the visibility change is posted back with runOnUiThread because views may only be
        	// changed there.
        	public void run() {
        		try {
        			Thread.sleep(2000); 
        			runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (closeButton != null) {
								closeButton.setVisibility(View.VISIBLE); 
							}
						}
					}); 
        		} catch (Exception e) {
				}
        	}
        }).start(); 
        
        dialog.show(); 
        
	}
	
	// 更新页面按钮
	public void updateMenuForPage(int pageState) {
		// Only the scanner and history pages adjust the menu; any other page keeps whatever the
		// menu last showed.
		if (pageState == QRParam.FUNCTION_SCAN) {
			updateMenuForHome(pageState);
		} else if (pageState == QRParam.FUNCTION_SCAN_HISTORY) {
			
			int itemCount = 0; 
			// The count comes from the current HistoryFragment and is 0 when another fragment is
			// current; for example, 5 saved items give the history title followed by "(5)".
			Fragment fragment = getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT");
			if (fragment != null && fragment instanceof HistoryFragment) {
				HistoryFragment historyFragment = (HistoryFragment) fragment; 
				itemCount = historyFragment.getItemCount(); 
			}
			
			String newTitle = getResources().getString(R.string.app_qrscan_verify_history) + "(" + itemCount + ")"; 
			
			getActionBar().setTitle(newTitle); 
			updateMenuForHistory(pageState);
		}
	}
	
	/**
	 * Called from the billing callbacks. A purchase hides the banner container and destroys the
	 * banner. Otherwise the container is shown; if the ad SDK was initialized, a banner loads and
	 * a blog entry is picked, and a reward ad is requested only when an entry exists. Without
	 * initialization, a localized promo banner fills the container. Every case ends on the scanner
	 * page.
	 */
	private void updateUIByPurchaseState() {
		
		Log.v("QrScanApp", "MainFragmentActivity showUIByBillingQueryPurchaseState : isPurchase:" + purchasedFlag); 
		
		if (purchasedFlag) {

			View container = (LinearLayout) findViewById(R.id.scanhomeAppMainContainer); 
			if (container != null) {
				container.setVisibility(View.GONE);
			}
			
			if (bannerAdView != null) {
				bannerAdView.destroy(); 
				bannerAdView = null; 
			}
			
		} else {
			
			LinearLayout container = (LinearLayout) findViewById(R.id.scanhomeAppMainContainer); 
			if (container != null) {
				container.setVisibility(View.VISIBLE);
			}
			
			if (adsInitialized) {

				loadBannerAd(); 
				// showTutorFlag is passed as removeBanner, so the manual entry is a candidate only
				// until its ad has been shown once.
				currentBlog = loadBlogEntry(showTutorFlag); 
				if (currentBlog != null) {
					highRewardAd = new InterstitialManager(this, 
								"ca-app-pub-0000000000000000/0000000002", 
								highRewardListener);
				}
				
			} else {

				if (container != null) {
					PromoBanners.showLocalizedPromoBanner(this, container, true); 
				}
			}
		}
		
		showScannerPage();
	}
	
	// 更新历史页面按钮 
	private void updateMenuForHistory(int pageState) {
		
		if (pageState != QRParam.FUNCTION_SCAN_HISTORY) {
			return; 
		}
		
		if (menu == null) {
			return; 
		}
		
		// Every item is hidden first and only the four that apply to history are shown again, so
		// items with other ids stay hidden on this page.
		for (int i = 0; i < menu.size(); i++) {
			MenuItem menuItem = menu.getItem(i);
			menuItem.setVisible(false);
			
			if (menuItem.getItemId() == R.id.action_scan_favorite) {
				menuItem.setVisible(true);
				menuItem.setTitle(getResources().getString(R.string.app_qrscan_main_menu));
				menuItem.setIcon(R.drawable.ic_home_black_24dp);
			
			} else if (menuItem.getItemId() == R.id.action_scan_home) {
				
				menuItem.setVisible(true);
				// On the history page this item runs exportHistory from onOptionsItemSelected.
				menuItem.setTitle(getResources().getString(R.string.app_qrscan_remove_ad));
				menuItem.setIcon(R.drawable.ic_share_black_24dp);

				// The export item is hidden when getExternalCacheDir returns null, as it does when
				// shared storage is unavailable.
				if (getExternalCacheDir() == null) {
					menuItem.setVisible(false); 
				}
				
			} else if (menuItem.getItemId() == R.id.action_scan_select) {
				
				menuItem.setVisible(true);
				menuItem.setTitle(getResources().getString(R.string.app_qrscan_select));
				menuItem.setIcon(android.R.drawable.ic_menu_delete);
				
			} else if (menuItem.getItemId() == R.id.action_scan_delete) {
				
				menuItem.setVisible(true);
				menuItem.setTitle(getResources().getString(R.string.app_qrscan_delete));
				menuItem.setIcon(R.drawable.ic_block_black_24dp);
				
			} else if (menuItem.getItemId() == R.id.action_scan_share) {
				menuItem.setVisible(false);
			}
		}
	}
	
	// 开启页面按钮 
	private void updateMenuForHome(int pageState) {
		
		if (pageState != QRParam.FUNCTION_SCAN) {
			return; 
		}
		
		if (menu == null) {
			return; 
		}
		
		// Every item is made visible first. Favorite then stays visible as the torch toggle only
		// while showLinkMenu is set, select becomes the gallery pick, history opens the history
		// page, and home, share and delete are hidden.
		for (int i = 0; i < menu.size(); i++) {
			MenuItem menuItem = menu.getItem(i);
			menuItem.setVisible(true);
			
			if (menuItem.getItemId() == R.id.action_scan_favorite) {
				if (showLinkMenu == true) {
					menuItem.setVisible(true);
					menuItem.setTitle(getResources().getString(R.string.onick_show_detail));
					menuItem.setIcon(R.drawable.ic_flash_off_white_24dp);
				} else {
					menuItem.setVisible(false);
				}
			} else if (menuItem.getItemId() == R.id.action_scan_home) {
				menuItem.setVisible(false);
				menuItem.setTitle(getResources().getString(R.string.app_qrscan_home));
				menuItem.setIcon(android.R.drawable.ic_menu_info_details);
			} else if (menuItem.getItemId() == R.id.action_scan_select) {
				menuItem.setVisible(true);
				menuItem.setTitle(getResources().getString(R.string.app_qrscan_help));
				menuItem.setIcon(android.R.drawable.ic_menu_gallery);
				
			} else if (menuItem.getItemId() == R.id.action_scan_history) {
				menuItem.setVisible(true);
				menuItem.setTitle(getResources().getString(R.string.app_qrscan_verify_history));
				menuItem.setIcon(android.R.drawable.ic_menu_recent_history);
				
			} else if (menuItem.getItemId() == R.id.action_scan_share) {
				menuItem.setVisible(false);
			} else if (menuItem.getItemId() == R.id.action_scan_delete) {
				menuItem.setVisible(false);
			}
		}
	}
	
	// 显示退出页面 
	public void showExitFragment() {
		
		MainMenuFragment menuFragment = new MainMenuFragment();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.mainframe, menuFragment, "TAG_FRAGMENT");
		// commitAllowingStateLoss lets the swap run even after the activity state was saved,
		// instead of throwing, at the cost of losing the transaction if the activity is restored.
		fragmentTransaction.commitAllowingStateLoss(); 
	}
	
	/**
	 * Builds a candidate list and returns one entry at random, or null when none qualify. The
	 * manual entry is added first unless removeBanner is true, and then entries are read from a
	 * raw JSON array chosen by the locale's country. A read or parse failure keeps whatever was
	 * collected so far. For example, with removeBanner true and every JSON code already marked in
	 * BLOGDATA, the list is empty and null is returned, so no reward ad is created.
	 */
	public BlogEntry loadBlogEntry(boolean removeBanner) {
		List<BlogEntry> blogList = new ArrayList<BlogEntry>();

		if (removeBanner == false) {
			blogList.add(new BlogEntry("TYPE_MANUAL", 
				"LINK_FRAGMENT", 
				getString(R.string.app_qrscan_verify_length_pre), 
				"EN"));
		}
		
		try {
			// Country codes TW, JP, KR, DE and FR, in any case, select their own file, and every
			// other country uses the English file; the DE branch keeps the initial "DE" tag.
			String countryTag = getResources().getConfiguration().locale.getCountry();
			String langTag = "DE"; 
			InputStreamReader inputStreamReader = null; 
			
			if (countryTag != null && countryTag.equalsIgnoreCase("TW") == true) {   
				inputStreamReader = new InputStreamReader(getResources().openRawResource(R.raw.blog_tw));
				langTag = "TW"; 
			
			} else if (countryTag != null && countryTag.equalsIgnoreCase("JP") == true) {
				inputStreamReader = new InputStreamReader(getResources().openRawResource(R.raw.blog_jp));
				langTag = "JP"; 
				
			} else if (countryTag != null && countryTag.equalsIgnoreCase("KR") == true) {
				inputStreamReader = new InputStreamReader(getResources().openRawResource(R.raw.blog_kr));
				langTag = "KR"; 
			
			} else if (countryTag != null && countryTag.equalsIgnoreCase("DE") == true) {
				inputStreamReader = new InputStreamReader(getResources().openRawResource(R.raw.blog_de));
				
			} else if (countryTag != null && countryTag.equalsIgnoreCase("FR") == true) {
				inputStreamReader = new InputStreamReader(getResources().openRawResource(R.raw.blog_fr));
				langTag = "FR"; 
			} else {
				inputStreamReader = new InputStreamReader(getResources().openRawResource(R.raw.blog_en));
				langTag = "EN"; 
			}

			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			StringBuilder sb = new StringBuilder();
			// Lines are joined without separators, which JSON tolerates because line breaks
			// between tokens are only whitespace.
			while (true) {
				String readLine = bufferedReader.readLine();
				if (readLine == null) {
					break;
				}
				sb.append(readLine);
			}
			bufferedReader.close();

			JSONArray jsonArray = new JSONArray(sb.toString());

			SharedPreferences sharedPreferences = getSharedPreferences("BLOGDATA", Context.MODE_PRIVATE);
			
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jSONObject = jsonArray.getJSONObject(i);
				// An entry is kept only when code, desc and link are non-empty after trimming and
				// BLOGDATA has no true stored under its code; the offer dialogs store that value
				// once the entry's ad has been shown.
				if (getJsonString(jSONObject, "code").length() > 0
						&& getJsonString(jSONObject, "desc").length() > 0
						&& getJsonString(jSONObject, "link").length() > 0
						&& sharedPreferences.getBoolean(getJsonString(jSONObject, "code"), false) == false) {
					blogList.add(new BlogEntry(getJsonString(jSONObject, "code"), getJsonString(jSONObject, "link"), getJsonString(jSONObject, "desc"), langTag));
				}
			}
		} catch (Exception e) {
		}

		Log.v("QrScanApp", "BLOG COUNT :" + blogList.size());
		
		if (blogList.size() > 0) {	
			// Shuffling and taking the first element gives each candidate the same chance.
			Collections.shuffle(blogList);
			return blogList.get(0);
		}
		
		return null;
	}
	
	/**
	 * Offers the current blog entry behind a loaded reward ad. It returns without a dialog when
	 * there is no entry, the user has purchased, the ad is missing or not loaded, an offer was
	 * already shown, or the current page is neither BannerFragment nor ScannerFragment; having no
	 * current fragment does not block it.
	 */
	private void showHighRewardDialog(final InterstitialManager interstitialManager, 
										   String message) {
		
		if (currentBlog == null) {
			return; 
		}
		
		if (purchasedFlag == true) {
			return; 
		}
		if (interstitialManager == null) {
			return; 
		}
		if (interstitialManager.isLoaded() == false) {
			return; 
		}
		
		if (showRemoveBannerDialogFlag == true) {
			Log.v("QrScanApp", "showRemoveBannerDialogFlag is true");
			return; 
		}
		
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT"); 
		if (fragment != null) {
			if (fragment instanceof BannerFragment == false && 
				fragment instanceof ScannerFragment == false) {
				return; 
			}
		}
		
		// Set before the dialog is built, so another ad that finishes loading cannot stack a
		// second offer.
		showRemoveBannerDialogFlag = true; 
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_information);
		builder.setMessage(message);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.app_qrscan_done, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		// The negative button carries the ad offer, while the positive button only closes the
		// dialog.
		builder.setNegativeButton(getString(R.string.daft_downloader) + "(Ad)"
				, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				// Conditions are checked again because the purchase state or currentBlog can
				// change while the dialog is open.
				if (currentBlog == null) {
					return; 
				}
				if (currentBlog.getCode() == null) {
					return; 
				}
				if (purchasedFlag == true) {
					return; 
				}
				// Only a successful show marks the entry. The manual entry sets and saves
				// showTutorFlag, and any other entry stores true under its code in BLOGDATA, so
				// loadBlogEntry skips it from then on; ContentFragment then replaces the current
				// page.
				if (interstitialManager != null && interstitialManager.show(highRewardCallback) == true) {
					if (currentBlog.getCode().equals("TYPE_MANUAL")) {
						showTutorFlag = true; 
						saveAppPreferences(); 
					} else {
						getSharedPreferences("BLOGDATA", Context.MODE_PRIVATE).edit().putBoolean(currentBlog.getCode(), true).commit();
					}
					
					showMainFragment(); 
				}
			}
		});
		
		// No dialog is shown while the activity is finishing, since a dialog cannot be attached to
		// a closing window.
		if (isFinishing() == false) {
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			// The buttons exist only after show(), so their backgrounds are set here rather than
			// through the builder.
			Button positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			if (positive != null) {
				positive.setBackgroundResource(R.drawable.button_normal_selector);
			}
			Button negative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
			if (negative != null) {
				negative.setBackgroundResource(R.drawable.button_normal_selector);
			}
		}
	}
	
	/**
	 * Follows the same flow as showHighRewardDialog for a loaded native ad, and its offer opens
	 * the ad through NativeAdManager.showDialog with lowInterstitialCallback.
	 */
	private void showInterstitialDialog(final NativeAdManager nativeAdManager, 
									    String message) {
		
		if (currentBlog == null) {
			return; 
		}
		
		if (purchasedFlag == true) {
			return; 
		}
		if (nativeAdManager == null) {
			return; 
		}
		if (nativeAdManager.isAdLoaded() == false) {
			return; 
		}
		
		if (showRemoveBannerDialogFlag == true) {
			Log.v("QrScanApp", "showRemoveBannerDialogFlag is true");
			return; 
		}
		
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT"); 
		// Unlike the reward variant, a missing fragment also returns here, because instanceof is
		// false for null.
		if (fragment instanceof BannerFragment == false && 
			fragment instanceof ScannerFragment == false) {
			return; 
		}
		
		
		showRemoveBannerDialogFlag = true; 

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_information);
		builder.setMessage(message);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.app_qrscan_done, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.setNegativeButton(getString(R.string.daft_downloader) + "(Ad)"
				, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				if (currentBlog == null) {
					return; 
				}
				if (currentBlog.getCode() == null) {
					return; 
				}
				if (purchasedFlag == true) {
					return; 
				}
				if (nativeAdManager != null && nativeAdManager.showDialog(MainFragmentActivity.this, 
															lowInterstitialCallback, true) == true) {
					
					if (currentBlog.getCode().equals("TYPE_MANUAL")) {
						showTutorFlag = true; 
						saveAppPreferences(); 
					} else {
						getSharedPreferences("BLOGDATA", Context.MODE_PRIVATE).edit().putBoolean(currentBlog.getCode(), true).commit();
					}
					
					showMainFragment(); 
				}
			}
		});
		
		if (isFinishing() == false) {
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			Button positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			if (positive != null) {
				positive.setBackgroundResource(R.drawable.button_normal_selector);
			}
			Button negative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
			if (negative != null) {
				negative.setBackgroundResource(R.drawable.button_normal_selector);
			}
		}
	}
	
	// 显示历史页面
	public void showHistoryFragment() {
		
		HistoryFragment historyFragment = new HistoryFragment();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.mainframe, historyFragment, "TAG_FRAGMENT");
		fragmentTransaction.commitAllowingStateLoss(); 
	}
	
	// 切换到历史页面并更新菜单
	public void showHistoryPage() {
		pageState = QRParam.FUNCTION_SCAN_HISTORY;
		showHistoryFragment();
		updateMenuForPage(pageState);
	}
	
	// 显示主页面
	public void showMainFragment() {
		
		ContentFragment contentFragment = new ContentFragment();		
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.mainframe, contentFragment, "TAG_FRAGMENT");
		fragmentTransaction.commitAllowingStateLoss(); 
	}
	
	private void showErrorDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setMessage(message);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setCancelable(false);
		// The single button only dismisses the dialog, which cannot be cancelled any other way.
		builder.setPositiveButton(R.string.app_qrscan_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	// 清除按钮标记并更新菜单
	public void clearLinkMenuFlag() {
		
		// Hides the torch item on the scanner page; on other pages the cleared flag takes effect
		// when the scanner menu is next rebuilt.
		showLinkMenu = false; 
		updateMenuForPage(pageState); 
	}
	
	/**
	 * Shows the first exit ad if it is loaded, otherwise the second; if the first is loaded but
	 * fails to show, the second is not tried. When an ad shows, ContentFragment replaces the page
	 * and the guide opens on dismissal; when none shows, the quick guide opens directly.
	 */
	private void showExitAd() {
		
		if (firstInterstitial != null && firstInterstitial.isAdLoaded() == true) {
			if (firstInterstitial.showDialog(this, secondInterstitialListener, true) == true) {
				showMainFragment(); 
				return; 
			}
		} else if (secondInterstitial != null && secondInterstitial.isAdLoaded() == true) {
			if (secondInterstitial.showDialog(this, secondInterstitialListener, true) == true) {
				showMainFragment(); 
				return; 
			}
		}
		
		openQuickGuide(); 
	}
	
	public void showScannerFragment() {
		
		ScannerFragment scannerFragment = new ScannerFragment();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.mainframe, scannerFragment, "TAG_FRAGMENT");
		fragmentTransaction.commitAllowingStateLoss(); 
	}
	
	private void showPrivacyForm() {
    	
    	// The privacy options form appears only when the consent manager reports it as required,
    	// and its dismissal result is ignored.
    	ConsentManager consentManager = ConsentManager.getInstance(getApplicationContext());
        if (consentManager.isPrivacyOptionsRequired()) {
        	
        	consentManager.showPrivacyOptionsForm(MainFragmentActivity.this, new ConsentForm.OnConsentFormDismissedListener() {
        		@Override
        		public void onConsentFormDismissed(FormError consentFormError) {}
        	});
        	
        }
    }
	
	public boolean isPurchased() {
		return purchasedFlag; 
	}
	
	/**
	 * After a 100 ms pause on a background thread, picks one ad on the main thread in a fixed
	 * order: high reward, high native, low reward, low native. Only the first loaded ad in that
	 * order is offered, and nothing happens when an offer was already shown or no blog entry
	 * exists. The show methods then apply their own page and purchase checks.
	 */
	public void scheduleAdDisplay() {

		new Thread(new Runnable() {
        	public void run() {
        		try {
        			Thread.sleep(100); 
        			runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (showRemoveBannerDialogFlag) {
								
								return; 
							}

							
							if (highRewardAd != null && highRewardAd.isLoaded() == true) {
								if (currentBlog == null) {
									return; 
								}
								showHighRewardDialog(highRewardAd, currentBlog.getDescription()); 
								
							} else if (highInterstitialAd != null && highInterstitialAd.isAdLoaded() == true) {
								if (currentBlog == null) {
									return; 
								}
								showInterstitialDialog(highInterstitialAd, currentBlog.getDescription()); 
								
							} else {

								
								if (lowRewardAd != null && lowRewardAd.isLoaded() == true) {
									if (currentBlog == null) {
										return; 
									}
									showHighRewardDialog(lowRewardAd, currentBlog.getDescription()); 
									
								} else if (lowInterstitialAd != null && lowInterstitialAd.isAdLoaded() == true) {
									if (currentBlog == null) {
										return; 
									}
									showInterstitialDialog(lowInterstitialAd, currentBlog.getDescription()); 
									
								}
							}

						}
					});
        		} catch (Exception e) {
				}
        	}
        }).start();
	}
	
	// 加载惯例屏幕大小
	private AdSize computeAdaptiveAdSize() {
		
		Display display = getWindowManager().getDefaultDisplay(); 
		DisplayMetrics outMetrics = new DisplayMetrics(); 
		display.getMetrics(outMetrics);
		
		// Converts the screen width to density-independent pixels, the unit the adaptive size call
		// takes; for example, 1080 px at density 3.0 gives 360 dp.
		float deviceWidth = outMetrics.widthPixels; 
		float density = outMetrics.density; 
		int adWidth = (int)(deviceWidth / density); 
		
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth); 
	}
	
	// 加载惯例广告
	public void loadBannerAd() {
		
		// Replaces whatever the container holds with a new adaptive banner and starts loading it;
		// nothing happens while finishing, after a purchase, or without the container.
		if (isFinishing() == true) {
			return; 
		}
		
		if (purchasedFlag == true) {
			return; 
		}
		
		LinearLayout container = (LinearLayout) findViewById(R.id.scanhomeAppMainContainer); 
		if (container == null) {
			return; 
		}
		
		adLoadedFlag = false; 

        try {
        	if (bannerAdView != null) {
        		bannerAdView.destroy(); 
        	}
        	bannerAdView = new AdView(this); 
        	// FOCUS_BLOCK_DESCENDANTS keeps the ad's child views from taking focus.
        	bannerAdView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        	
        	AdSize adSize = computeAdaptiveAdSize(); 
        	bannerAdView.setAdSize(adSize); 
        	bannerAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000003");
            
            // The container is emptied first so that no promo banner or earlier banner remains
            // beside the new one.
            if (container.getChildCount() > 0) {
            	container.removeAllViews(); 
            }
            container.addView(bannerAdView); 
            
            AdRequest adRequest = new AdRequest.Builder().build(); 
            bannerAdView.setAdListener(new AdListener() {
				
				@Override
				public void onAdFailedToLoad(LoadAdError loadAdError) {
					
					// On failure the banner is destroyed and the QR promo banner takes its place;
					// adLoadedFlag stays false, so the ad-gated listeners stay quiet.
					Log.v("QrScanApp", "G7 Adaptive Fail:" + loadAdError.getMessage());
					
					if (bannerAdView != null) {
						bannerAdView.destroy(); 
						bannerAdView = null; 
					}
					
					PromoBanners.showQrPromoBanner(MainFragmentActivity.this, container, true); 
				}
				
				@Override
				public void onAdLoaded() {
					
					Log.v("QrScanApp", "G7 Adaptive load successful");
					adLoadedFlag = true; 
				}
			});
            
            bannerAdView.loadAd(adRequest); 
            
            Log.v("QrScanApp", "G7 Adaptive begin load"); 
            
        } catch (Exception e) {
        	// Any exception while building the banner falls back to the localized promo banner.
        	Log.v("QrScanApp", "Adaptive1 Exception:" + e.getMessage()); 
        	if (bannerAdView != null) {
				bannerAdView.destroy(); 
				bannerAdView = null; 
			}
        	
        	PromoBanners.showLocalizedPromoBanner(this, container, true); 
        }
	}
	
	// 加载App Preferences 资讯 
	public void loadAppPreferences() {
		// Missing keys default to 0 or false.
		SharedPreferences sharedPreferences = getSharedPreferences("APPDATA", Context.MODE_PRIVATE);
		launchCount = sharedPreferences.getInt("COUNT", 0);
		appLaunchCount = sharedPreferences.getInt("APPCOUNT", 0);
		rateFlag = sharedPreferences.getBoolean("RATEFLAG", false);
		showFlag = sharedPreferences.getBoolean("SHOWFLAG", false);
		showTutorFlag = sharedPreferences.getBoolean("SHOWTUTOR", false);

		removeBannerTimestamp = sharedPreferences.getLong("REMOVEBANNERTIMESTAMPSTOP", 0);
	}
	
	// 存到App Preferences
	public void saveAppPreferences() {
		// All six values are written from the fields, so saving without an earlier
		// loadAppPreferences would store the fields' defaults; commit() writes synchronously.
		getSharedPreferences("APPDATA", Context.MODE_PRIVATE).edit().
				putInt("COUNT", launchCount).
				putInt("APPCOUNT", appLaunchCount).
				putBoolean("RATEFLAG", rateFlag).
				putBoolean("SHOWFLAG", showFlag).	
				putBoolean("SHOWTUTOR", showTutorFlag).	
				putLong("REMOVEBANNERTIMESTAMPSTOP", removeBannerTimestamp).	
				commit();
	}
	
	// 设置页面状态
	public void setPageState(int state) {
		this.pageState = state; 
	}
	
	// 每天最多请求一次评分
	public void requestInAppReview() {

		// The key holds the current date as yyyyMMdd, so the counter starts again each calendar
		// day.
		String todayReviewKey = "COUNT_" + new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime()); 
		SharedPreferences sharedPreferences = getSharedPreferences("APPREVIEWRATING", Context.MODE_PRIVATE); 
		int todayCount = sharedPreferences.getInt(todayReviewKey, 0); 

		if (todayCount == 0) {
		
			ReviewManager manager = ReviewManagerFactory.create(this); 
			Task request = manager.requestReviewFlow(); 

			request.addOnCompleteListener(task -> launchReviewFlow(manager, task));

			// The counter is stored right after the request starts, before any result, so a failed
			// or declined review still uses up the day's single attempt.
			int reviewCount = todayCount + 1;
			sharedPreferences.edit().putInt(todayReviewKey, reviewCount).commit();
		}
	}
	
	// 返回按钮逻辑
	public void handleBackNavigation() {
		
		// Checks pageState first and then the type of the current fragment. For example, a
		// ScannerFragment under FUNCTION_SCAN matches no branch, so the first Back shows the exit
		// dialog, its close button shows MainMenuFragment, and the next Back finishes the
		// activity; after a purchase the exit dialog is skipped.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT"); 
		
		if (pageState == QRParam.FUNCTION_SCAN) {
			
			// Under FUNCTION_SCAN only a result page returns here; other fragments fall through to
			// the type checks below.
			if (fragment != null && fragment instanceof QrResultFragment) {
				showScannerPage(); 
				scheduleAdDisplay(); 
				return; 
			}
			
		} else if (pageState == QRParam.FUNCTION_IMAGE) {
			showScannerPage();
			return; 
		} else if (pageState == QRParam.FUNCTION_SCAN_HISTORY) {
			
			// A result opened from history returns to the history list instead of the scanner.
			if (fragment != null && fragment instanceof QrResultFragment) {
				pageState = QRParam.FUNCTION_SCAN_HISTORY; 
				showHistoryFragment(); 
				updateMenuForPage(pageState); 
				return; 
			}
			
			showScannerPage(); 
			scheduleAdDisplay(); 
			return; 
		} else if (pageState == QRParam.FUNCTION_HELP) {
			showScannerPage(); 
			return; 
		} else if (pageState == QRParam.FUNCTION_SHARE) {
			showScannerPage(); 
			return; 
		}

		if (fragment != null && (fragment instanceof QrResultFragment || fragment instanceof BannerFragment)) {
			showScannerPage(); 
			return; 
		} else if (fragment != null && fragment instanceof BannerButtonFragment) {
			showScannerPage(); 
			return; 
		} else if (fragment != null && fragment instanceof ContentFragment) {
			showScannerPage(); 
			return; 
		} else if (fragment != null && fragment instanceof MainMenuFragment) {
			finish(); 
			return; 
		}

		if (purchasedFlag == true || exitDialogShown == true) {
			showExitFragment(); 
			return; 
		}
		
		exitDialogShown = true; 
		showExitAppDialog(); 
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main_new);
		
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
		
		showLinkMenu = true; 
		exitDialogShown = false; 
		
		showRemoveBannerDialogFlag = false; 
		adLoadedFlag = false; 
		currentBlog = null; 
		
		adsInitialized = false; 
		// The application's ad SDK state at creation time; when it is false,
		// updateUIByPurchaseState shows only promo banners.
		QRApplication application = (QRApplication) getApplication(); 
		if (application != null) {
			adsInitialized = application.isAdsInitialized(); 
		}
		
		Thread.UncaughtExceptionHandler uncaughtExceptionhandler = 
				Thread.getDefaultUncaughtExceptionHandler();
		// The filter becomes the process-wide default and wraps the previous handler.
		Thread.setDefaultUncaughtExceptionHandler(
				new CrashFilterHandler(uncaughtExceptionhandler));

		if (Build.VERSION.SDK_INT >= 33) {
			// On Android 13 and later, Back arrives through this callback; older versions reach
			// handleBackNavigation through onKeyDown.
			getOnBackInvokedDispatcher().registerOnBackInvokedCallback(0, new 
										OnBackInvokedCallback() {
				@Override
				public void onBackInvoked() {
					handleBackKey();
				}
			});
		}
		
		loadAppPreferences(); 
		// The stored values are loaded before the increment and save, so the stored count grows by
		// one per creation.
		appLaunchCount++; 
		saveAppPreferences(); 
		
		LinearLayout container = (LinearLayout) findViewById(R.id.scanhomeAppMainContainer); 
    	if (container != null) {
    		container.setVisibility(View.VISIBLE); 
    		
			AdSize adSize = computeAdaptiveAdSize(); 
			
			ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            // The container's height is set to the adaptive banner height plus 8 px before any ad
            // loads.
            layoutParams.height = adSize.getHeightInPixels(this) + 8;
            container.setLayoutParams(layoutParams);
    	}
		
		// Billing results arrive later through billingListener and lead to
		// updateUIByPurchaseState.
		billingManager = new BillingManager(this, billingListener);

		pageState = QRParam.FUNCTION_SCAN; 
		// The first page is ContentFragment while pageState already reads FUNCTION_SCAN, so Back
		// from it reaches the scanner through the ContentFragment branch.
		showMainFragment();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.activity_main_menu, menu);
		// Stored for the menu update methods, which do nothing until this point.
		this.menu = menu;
		
		updateMenuForPage(pageState); 
		
		return(super.onCreateOptionsMenu(menu));
	}
	
	@Override
	protected void onDestroy() {
		
		// Releases every ad and the billing connection created here before the superclass tears
		// down.
		if (bannerAdView != null) {
			bannerAdView.destroy(); 
			bannerAdView = null; 
		}
		if (firstInterstitial != null) {
			firstInterstitial.destroyAd(); 
		}
		if (secondInterstitial != null) {
			secondInterstitial.destroyAd(); 
		}
		if (highInterstitialAd != null) {
			highInterstitialAd.destroyAd(); 
		}
		if (lowInterstitialAd != null) {
			lowInterstitialAd.destroyAd(); 
		}
		if (billingManager != null) {
			billingManager.endConnection(); 
		}
		
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back is always consumed and routed to handleBackNavigation, so the system never finishes
		// the activity itself; only the MainMenuFragment branch calls finish().
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.v("QrScanApp", "onKeyDown"); 
			
			handleBackNavigation();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
    }
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Each handled id returns true, and unknown ids go to the superclass; the meaning of home,
		// select and favorite depends on pageState, matching the titles set by the menu update
		// methods.
		switch (item.getItemId()) {
		case android.R.id.home: {

			if (pageState == QRParam.FUNCTION_SCAN) {
				
				return true; 
			} 
			showScannerPage(); 
		} 
			
		return true;
		case R.id.action_scan_home: {

			if (pageState == QRParam.FUNCTION_SCAN) {
				// On the scanner this item opens the exit ad; on history it exports the list.
				showExitAd(); 
			} else if (pageState == QRParam.FUNCTION_SCAN_HISTORY) {
				Fragment fragment = getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT"); 
				if (fragment != null && fragment instanceof HistoryFragment) {
					((HistoryFragment) fragment).exportHistory(); 
				}
			}
		}
		return(true);
		case R.id.action_scan_share: {

            showPrivacyForm(); 
            
            return true;
		}
		// On the scanner this picks a gallery photo; on history it toggles the selection of all
		// rows.
		case R.id.action_scan_select: {
			if (pageState == QRParam.FUNCTION_SCAN) {
				pickImageFromGallery();
			} else if (pageState == QRParam.FUNCTION_SCAN_HISTORY) {
				
				Fragment fragment = getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT"); 
				if (fragment != null && fragment instanceof HistoryFragment) {
					((HistoryFragment) fragment).toggleSelectAll(); 
				}
			}
		}
	    return true;
		case R.id.action_scan_delete: {

			if (pageState == QRParam.FUNCTION_SCAN_HISTORY) {
				Fragment fragment = getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT"); 
				if (fragment != null && fragment instanceof HistoryFragment) {
					((HistoryFragment) fragment).deleteChecked(); 
				}
			}
		   
			return(true);
		}
		case R.id.action_scan_favorite: {

			 if (pageState == QRParam.FUNCTION_SCAN) {
				 Fragment fragment = getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT"); 
				 if (fragment != null && fragment instanceof BannerFragment) {
					 BannerFragment bannerFragment = (BannerFragment) fragment;
					
					 // The torch is toggled through camera parameters only when the camera manager
					 // exists and its camera is open.
					 if (bannerFragment.cameraManager == null) {
						 return true; 
					 }
					 if (bannerFragment.cameraManager.getCamera() == null) {
						return true; 
					 }
					 if (bannerFragment.cameraManager.isOpen() == false) {
						return true;
					 }
					
					 try {
						Camera.Parameters localParameters = bannerFragment.cameraManager.getCamera().getParameters();
						// Flash mode "off" switches to "torch" and any other mode to "off", with
						// the icon following; any exception, such as getFlashMode returning null
						// on a camera without flash, is swallowed.
						if (localParameters.getFlashMode().equals("off")) {
							
							item.setIcon(R.drawable.ic_flash_on_white_24dp);
							localParameters.setFlashMode("torch");
							
						} else {
							item.setIcon(R.drawable.ic_flash_off_white_24dp);
							localParameters.setFlashMode("off");
						}
					
						bannerFragment.cameraManager.getCamera().setParameters(localParameters);
						
					} catch (Exception e) {
						
					} 

				 } else if (fragment != null && fragment instanceof ScannerFragment) {
					 ScannerFragment scannerFragment = (ScannerFragment) fragment; 
					 
					 if (scannerFragment.getCameraManager() == null) {
						 return true; 
					 }
					 if (scannerFragment.hasFlashUnit() == false) {
						 return true; 
					 }
					 
					 try {
						 int torchState = scannerFragment.getTorchState(); 
						 // Torch state 0 (off) switches the torch on, any other state switches it
						 // off; nothing happens unless hasFlashUnit reports true.
						 if (torchState == 0) { 		 
							 item.setIcon(R.drawable.ic_flash_on_white_24dp);
							 scannerFragment.setTorch(true); 
							 
						 } else {
							 item.setIcon(R.drawable.ic_flash_off_white_24dp);
							 scannerFragment.setTorch(false); 
						 }
						 
					 } catch (Exception e) {
						
					 }
				 }
				 
			} else if (pageState == QRParam.FUNCTION_SCAN_HISTORY || pageState == QRParam.FUNCTION_SHARE) {
				// On the history or share page, this item returns to the scanner.
				showScannerPage(); 
			}
		}
		
		return(true);
		
		case R.id.action_scan_history: {
			
			showHistoryPage();
			
			return true;
		}
		
	  }

	  return(super.onOptionsItemSelected(item));
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		if (bannerAdView != null) {
			bannerAdView.pause(); 
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		updateMenuForPage(pageState); 
		loadAppPreferences(); 
		
		// A banner that has already loaded is rebuilt with a new request, while one that never
		// loaded is only resumed.
		if (adLoadedFlag == true) {
			loadBannerAd(); 
		} else {
			if (bannerAdView != null) {
				bannerAdView.resume(); 
			}
		}
	}
	
}
