/*
 * Runs the app's main screen. It loads the song library on a worker thread and then shows it in a
 * tabbed ViewPager, fills a navigation drawer with now-playing details and menu entries, and
 * manages a one-shot sleep timer. onCreate wires things in a fixed order: preferences and the
 * private background file first, then the drawer header views, then the ad requests, and last the
 * storage permission check that gates initContent. Ad slots are filled by SDK callbacks that fall
 * back from one network to another. AdStateManager holds the counts, indices and refresh flags
 * that onDrawerOpened reads to rotate ads, while preference values and a pending background image
 * pass through static fields that other classes can read.
 */
package com.elterio.player.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.adxmi.android.AdError;
import com.adxmi.android.AdxmiIconAd;
import com.adxmi.android.AdxmiIconAdListener;
import com.adxmi.android.AdxmiSdk;
import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;
import com.elterio.player.PlayerBridge;
import com.elterio.player.R;
import com.elterio.player.adapter.MainPagerAdapter;
import com.elterio.player.files.BackgroundFiles;
import com.elterio.player.media.MediaUtils;
import com.elterio.player.media.Song;
import com.elterio.player.prefs.DrawerHelper;
import com.elterio.player.prefs.IntentHelper;
import com.elterio.player.prefs.PreferenceStore;
import com.elterio.player.prefs.SleepTimerTask;
import com.elterio.player.view.AnimationView;
import com.elterio.player.view.SlidingTabLayout;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.MvNativeHandler;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The main activity.<br></br><br></br>
 * 
 * Presents the library as a ViewPager with sliding tabs, together with a navigation drawer
 * holding the settings, equalizer, sleep timer and quit entries.
 */

public class LibraryActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Log tag used when listing the titles of loaded ads.
	 */
	private static final String TAG = LibraryActivity.class.getSimpleName();
	/**
	 * Destination of the custom background image, set by onCreate to a file in the app's private
	 * "enyaBG" directory. saveBackgroundIfPending copies the temp image into it.
	 */
	public static File backgroundFile = null;
    /**
     * True when backgroundFile already existed at startup or has just been filled by a copy.
     * onCreate derives it from whether createNewFile had to create the file.
     */
    public static Boolean backgroundFileReady = false;
    /**
     * Raised by onSharedPreferenceChanged when the "setting" flag arrives, and cleared once the
     * temp file has been copied.
     */
    public static Boolean backgroundPending = false;
    /**
     * These key values are copied from the "UnitPreference" store in onSharedPreferenceChanged.
     * Each default here matches the fallback string used there, so the values agree even before
     * the first read.
     */
    public static int directKeyMode = 0;
    public static boolean showHeartKey = true;
    public static int speedKey = 2;
    public static int scaleKey = 3;
    public static int unitKey = 4;
    /**
     * When two ads load, the first fills the main-screen slot and the second fills the drawer
     * header slot.
     */
    private NativeAd fbMainAd;
    private NativeAd fbHeaderAd;
    private RelativeLayout fbMainContainer;
    private RelativeLayout mvMainContainer;
    private ImageView fbMainIcon;
    private ImageView mvMainIcon;
    private TextView fbMainTitle;
    private TextView fbMainCta;
    /**
     * These header-slot views live in the inflated drawer header, not the activity layout. The
     * Appnext fallback writes into the same views.
     */
    private RelativeLayout fbHeaderContainer;
    private ImageView fbHeaderIcon;
    private TextView fbHeaderTitle;
    private TextView fbHeaderCta;
    /**
     * mvCampaign is the campaign currently registered on adxmiNavContainer, picked by index from
     * mvCampaigns.
     */
    private MvNativeHandler mvNativeHandler;
    private Campaign mvCampaign;
    private List<Campaign> mvCampaigns;
    /**
     * Drawer icon slot filled by loadMobVistaAds. adxmiNavAnim is the group that pulseView
     * animates once the icon has loaded.
     */
    private RelativeLayout adxmiNavContainer;
    private RelativeLayout adxmiNavAnim;
    private ImageView adxmiNavIcon;
    /**
     * Created only on the error path of loadFacebookAds, and shown through mvMainContainer.
     */
    private AdxmiIconAd adxmiIconAd;
    /**
     * appnextAd is the ad whose click the header container's listener currently reports.
     */
    private AppnextAPI appnextApi;
    private ArrayList<AppnextAd> appnextAds;
    private AppnextAd appnextAd;
    
    /**
     * Static, so the timer state outlives this activity instance. cancelSleepTimer touches
     * sleepTimerTask only while this flag is true.
     */
    private static boolean sleepTimerActive;
 	private static ScheduledFuture sleepTimerTask;
     
     /**
      * Holds the background image path and the "background changed" flag read by loadBackground
      * and onResume.
      */
     private PreferenceStore backgroundManager;
 	/**
 	 * Tab index read from "prefDefaultPage", applied when showPager builds the pager.
 	 */
 	private int defaultPage;
 	private ImageView headerArt;
    private TextView headerTitle;
    private TextView headerArtist;
    private AnimationView animationView;
    /**
     * Must match the code checked in onRequestPermissionsResult. It is final so it can serve as a
     * switch case label there.
     */
    private final int permissionRequestCode = 17;
	/**
	 * Set by onPause and read by onResume to restart the animation.
	 */
	private boolean paused = false;
	/**
	 * Set on every preference change and cleared by onResume after it resets the animation.
	 */
	private boolean prefsChanged = false;
	private boolean facebookLoaded = false;
	/**
	 * True only when two ads filled both slots. In that case onDrawerOpened leaves the header
	 * alone instead of rotating Appnext ads into it.
	 */
	private boolean facebookDualLoaded = false;
	/**
	 * False until the drawer has opened once, so the first opening keeps the freshly loaded ads
	 * and only later openings rotate them.
	 */
	private boolean drawerOpened = false;
	
    /**
     * Shows a modal explanation before a runtime permission request. The message is parsed as
     * HTML, and setCancelable(false) blocks back and outside taps, so the OK handler passed by the
     * caller is the only way on.
     */
    public static class PermissionDialog {
        public static void show(Context context, String message, DialogInterface.OnClickListener clicker) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.permission)
                    .setMessage(Html.fromHtml(message))
                    .setPositiveButton(android.R.string.ok, clicker)
                    .setCancelable(false)
                    .show();
        }
    }
	
	/**
	 * Attaches the drawer item handler and returns the view, or null when the layout has no
	 * navigation_view. onCreate adds the header to the returned view.
	 */
	private NavigationView setupNavigationView(final DrawerLayout drawerLayout)
	{
	    NavigationView navigationView = findViewById(R.id.navigation_view);
	    if (navigationView != null) {

	        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener()
			{
				@Override
	            public boolean onNavigationItemSelected(MenuItem menuItem)
	            {
		            switch (menuItem.getItemId()) {
		                case R.id.navi_settings: {
		                    IntentHelper.openActivity(LibraryActivity.this, SettingsActivity.class);
		                    break;
		                }
		                case R.id.navi_equalizer: {
		                	IntentHelper.openEqualizer(LibraryActivity.this, PlayerBridge.getAudioSessionId());
		                	break;
		                }
		                // Opens the time picker when no timer is running, otherwise the
		                // remaining-time dialog.
		                case R.id.navi_timer: {
		                	if(sleepTimerActive == false)
		                		showTimerDialog();
		                	else
		                		showTimerInfoDialog();
		                	break;
		                }
		                case R.id.navi_quit: {
		                	// Stops the animation and the player service right away, then finishes
		                	// the activity 300 ms later through a Handler bound to the main
		                	// looper.
		                	animationView.stop();
	   	   	        		PlayerBridge.stopPlayerService(LibraryActivity.this);
	   	   					new Handler().postDelayed(new Runnable(){ 
								public void run() { 
									finish();
								} 
	   	   					}, 300);
		                	break;
		                }
	            }
		            // Runs for every item, so the drawer closes and no entry stays checked after a
		            // tap.
		            drawerLayout.closeDrawers();
		            menuItem.setChecked(false);
		            return true;
		            }
	        });
	    }
	    return navigationView;

	}
	
	/**
	 * Starts the one-shot sleep timer and shows a toast describing it. For 2 h 20 min the delay is
	 * (2*3600 + 20*60)*1000 = 8,400,000 ms. A zero delay only shows the "impossible" toast and
	 * leaves the timer state untouched.
	 */
	private void scheduleSleepTimer(int heures, int minutes) {
        String impossible = getString(R.string.impossible);
        String heure_singulier = getString(R.string.heure_singulier);
        String heure_pluriel = getString(R.string.heure_pluriel);
        String minute_singulier = getString(R.string.minute_singulier);
        String minute_pluriel = getString(R.string.minute_pluriel);
        String message_arret = getString(R.string.arret);
        String et = getString(R.string.et);

        ScheduledExecutorService sheduleServiceHandle = Executors.newScheduledThreadPool(1);
        // The largest input the dialog can produce, 23 h 59 min, gives 86,340,000 ms, which is
        // well within int range.
        int delay = (heures * 3600 + minutes * 60) * 1000;
        if (delay == 0) {
            Toast.makeText(this, impossible, Toast.LENGTH_LONG).show();
        }
        else {
        	// Only a count of exactly 1 keeps the singular word. Any other count, including 0,
        	// switches to the plural.
        	if (heures != 1)
        		heure_singulier = heure_pluriel;
        	if (minutes != 1)
        		minute_singulier = minute_pluriel;
            // Each call creates a new single-thread executor, shut down at once so that its thread
            // ends when the task falls due. Only the last returned future is kept in the static
            // field, and cancelSleepTimer acts on that one.
            sleepTimerTask = sheduleServiceHandle.schedule(new SleepTimerTask(LibraryActivity.this), delay, TimeUnit.MILLISECONDS);
            sheduleServiceHandle.shutdown();
            // A zero part is left out of the toast. For example, 0 h 45 min mentions only minutes,
            // 3 h 0 min only hours, and otherwise both parts are joined by the "et" string.
            if (heures == 0)
                Toast.makeText(LibraryActivity.this, message_arret + " " + minutes + " " + minute_singulier, Toast.LENGTH_LONG).show();
            else if (minutes == 0)
            	Toast.makeText(LibraryActivity.this, message_arret + " " + heures + " " + heure_singulier, Toast.LENGTH_LONG).show();
            else
            	Toast.makeText(LibraryActivity.this, message_arret + " " + heures + " " + heure_singulier + " " + et + " " + minutes + " " + minute_singulier, Toast.LENGTH_LONG).show();
            // Set only after a real schedule, so showTimerInfoDialog always finds a future to
            // query.
            sleepTimerActive = true;
        }
    }
	
	/**
	 * Makes the view pulse with no end condition in this code. Each animation's end listener
	 * starts the other one, so zoomout and zoomin keep alternating.
	 */
	private void pulseView(final ViewGroup view) {
        final Animation zoomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.zoomout);
        final Animation zoomInAnimation = AnimationUtils.loadAnimation(this, R.anim.zoomin);
        zoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.startAnimation(zoomInAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        zoomInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.startAnimation(zoomOutAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Starting the zoom-out begins the cycle. Every later step comes from the listeners.
        view.startAnimation(zoomOutAnimation);
    }
    
    /**
	 * Shows the main ViewPager and its tabs.
	 * 
	 * @param fade Whether to use a fade in animation or not.
	 */
	private void showPager(boolean fade)
	{
		ViewPager pager = findViewById(R.id.pager);
		// Builds a new adapter on each call. The pager and tabs stay hidden from onCreate until
		// this point.
		pager.setAdapter(new MainPagerAdapter(this));
		pager.setCurrentItem(defaultPage);
		pager.setVisibility(View.VISIBLE);

		SlidingTabLayout tabs = findViewById(R.id.pagerSlidingTabs);
		tabs.setViewPager(pager);
		// Keeps the highlighted tab in step with the page set on the pager.
		tabs.setActivePage(defaultPage);
		tabs.setVisibility(View.VISIBLE);
			
		if (fade)
		{
			pager.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
			tabs.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
		}
	}
	
	/**
	 * Cancels the pending task, interrupting it if it has started, and clears the flag even when
	 * nothing was active, so a repeated call does nothing more. It is static so that callers need
	 * no activity instance.
	 */
	public static void cancelSleepTimer(){
		if (sleepTimerActive == true)
    		sleepTimerTask.cancel(true);
		sleepTimerActive = false;
	}
	
	/**
	 * Loads the music library in the background, then shows the pager.
	 */
	private void initContent()
	{
		final LibraryActivity activity = this;
		
		// Reads the songs on a worker thread, then builds the pager on the main thread in
		// onPostExecute. The pager stays invisible until then.
		AsyncTask<Void, Void, Void> retrieveSongs = new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... args)
			{
				MediaUtils.loadSongs(activity, true, true);
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result)
			{
				showPager(true);
			}
		};
    	retrieveSongs.execute();    	
	}
	
	/**
	 * Shows the stored background image, or the bundled bg drawable when no path is stored. The
	 * path is written by saveBackgroundIfPending.
	 */
	private void loadBackground() {
		ImageView iv = findViewById(R.id.main_view);
        if (backgroundManager.getImagePath() != null) {
        	Bitmap bitmap = BitmapFactory.decodeFile(backgroundManager.getImagePath());
            iv.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
        } else {
        	iv.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bg));
        }
    }
	
	/**
	 * Requests up to two native ads. With two loaded ads both slots are filled. With one, only the
	 * main slot is filled and the header goes to Appnext. On error, the icon ad fills the main
	 * icon slot and Appnext fills the header. With zero loaded ads neither branch runs and no
	 * other network is asked.
	 */
	private void loadFacebookAds(){
		final NativeAdsManager manager = new NativeAdsManager(this, getString(R.string.facebook_id), 2);
		
		manager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
            	// Only ads that report isAdLoaded are kept, and nulls are skipped, so facebookAds
            	// can be shorter than the unique count.
            	int tot_ads = manager.getUniqueNativeAdCount();
    			List<NativeAd> facebookAds = new ArrayList<NativeAd>();
    			for (int i = 0; i < tot_ads; i++) {
    				NativeAd ad = manager.nextNativeAd();
    				if (ad != null) {
    					if (ad.isAdLoaded()) {
    						facebookAds.add(ad);
    					}
    				}
    			}
    			if(facebookAds.size() >1){
    				fbMainAd = facebookAds.get(0);
    				fbHeaderAd = facebookAds.get(1);
    				// Unbinding first clears any earlier view registration before the show methods
    				// register the ad again.
    				fbMainAd.unregisterView();
    				fbHeaderAd.unregisterView();
    				showFacebookMainAd();
    				showFacebookHeaderAd();
    				facebookDualLoaded = true;
    			} else if(facebookAds.size() > 0){
    				fbMainAd = facebookAds.get(0);
    				fbMainAd.unregisterView();
    				showFacebookMainAd();
    				loadAppnextAds();
    			}
                
                facebookLoaded = true;
            }

            @Override
            public void onAdError(com.facebook.ads.AdError adError) {
                loadAdxmiIcon();
	            loadAppnextAds();
            }
        });
		// Request the ads.
		manager.loadAds();
	}
	
	/**
	 * Fills the main-screen slot. Only the icon is registered for interaction, so only taps on it
	 * count as ad clicks. Each call adds one more AdChoicesView to fb_main_choice.
	 */
	private void showFacebookMainAd(){
		fbMainContainer.setVisibility(View.VISIBLE);
		
		fbMainTitle.setText(fbMainAd.getAdTitle());
		fbMainCta.setText(fbMainAd.getAdCallToAction());
		NativeAd.downloadAndDisplayImage(fbMainAd.getAdIcon(), fbMainIcon);

		AdChoicesView adChoicesView = new AdChoicesView(this, fbMainAd, true);
		RelativeLayout adChoicesContainer = findViewById(R.id.fb_main_choice);
		adChoicesContainer.addView(adChoicesView);
		
		fbMainAd.registerViewForInteraction(fbMainIcon);
		
	}
	
	/**
	 * Fills the drawer header slot. Unlike the main slot, the whole container is registered, and
	 * the call-to-action text is made visible here.
	 */
	private void showFacebookHeaderAd(){
		fbHeaderContainer.setVisibility(View.VISIBLE);
		NativeAd.downloadAndDisplayImage(fbHeaderAd.getAdIcon(), fbHeaderIcon);
		fbHeaderTitle.setText(fbHeaderAd.getAdTitle());
		fbHeaderCta.setText(fbHeaderAd.getAdCallToAction());
		fbHeaderCta.setVisibility(View.VISIBLE);
		AdChoicesView adChoicesView = new AdChoicesView(this, fbHeaderAd, true);
		RelativeLayout adChoicesContainer = findViewById(R.id.fb_header_choice);
		adChoicesContainer.addView(adChoicesView);
		
		fbHeaderAd.registerViewForInteraction(fbHeaderContainer);
	}
	
	/**
	 * Requests three ads and puts the first one in the drawer header slot. The container's click
	 * listener is replaced so that taps report a click for that ad. The total count is stored in
	 * AdStateManager for later rotation, and an error leaves the slot as it was.
	 */
	private void loadAppnextAds(){
		appnextApi = new AppnextAPI(this, "YOUR_APPNEXT_PLACEMENT_ID");
		appnextApi.setAdListener(new AppnextAPI.AppnextAdListener(){
            @Override
            public void onAdsLoaded(ArrayList<AppnextAd> ads) {
            	if(ads!=null && ads.size() > 0){
            		appnextAds = ads;
		            appnextAd = appnextAds.get(0);
		            fbHeaderContainer.setVisibility(View.VISIBLE);
		            // Picasso downloads the image and scales it to 100x100 off the main thread
		            // before setting it on the icon.
		            Picasso.with(LibraryActivity.this).load(appnextAd.getImageURL()).resize(100, 100).into(fbHeaderIcon);
		            fbHeaderTitle.setText(appnextAd.getAdTitle());
		            fbHeaderContainer.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							appnextApi.adClicked(appnextAd);
						}
					});
		            
		            // The impression is reported when the ad is bound to the header, not when the
		            // drawer is opened.
		            appnextApi.adImpression(appnextAd);
		            AdStateManager.getInstance().setAppnextCount(ads.size());
		            for(AppnextAd nativeAd : ads){
		            	Log.d(TAG, "=========appnextNative===== " + nativeAd.getAdTitle());
		            } 
            	}
            }
            @Override
            public void onError(String error) {
            	
            }
        });    
        AppnextAdRequest appnextRequest = new AppnextAdRequest().setCount(3);
        appnextApi.loadAds(appnextRequest);
	}
	
	/**
	 * Swaps the header to the ad at the index AdStateManager returns. With no list, or an index at
	 * or past its end, the current ad stays. The click listener and the impression are redone for
	 * the new ad.
	 */
	private void showAppnextAd(){
		int pos = AdStateManager.getInstance().getAppnextIndex();
		if(appnextAds != null && appnextAds.size() > pos){
			appnextAd = appnextAds.get(pos);
            Picasso.with(LibraryActivity.this).load(appnextAd.getImageURL()).resize(100, 100).into(fbHeaderIcon);
            fbHeaderTitle.setText(appnextAd.getAdTitle());
            fbHeaderContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					appnextApi.adClicked(appnextAd);
				}
			});
            appnextApi.adImpression(appnextAd);
		}
	}
	
	/**
	 * Loads one icon ad into the main-screen slot. The container becomes visible only after
	 * Picasso has fetched the 200x200 icon, so a failed download keeps it hidden. A tap on the
	 * icon calls show on the ad.
	 */
	private void loadAdxmiIcon(){
		adxmiIconAd = new AdxmiIconAd(this, getString(R.string.adxmi_slotid));
		adxmiIconAd.setOnIconLoadListerner(new AdxmiIconAdListener() {

		    @Override
		    public void onLoadSuccess(AdxmiIconAd iconAd) {
		    	Picasso.with(LibraryActivity.this).load(iconAd.getIcon()).resize(200, 200).into(mvMainIcon, new Callback() {
				    @Override
					public void onSuccess() {
				    	mvMainContainer.setVisibility(View.VISIBLE);
				    }

				    @Override
					public void onError() {
				    }
				});
		    	
		    	
		    	mvMainIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						adxmiIconAd.show();
						
					}
				});
		    }

			@Override
			public void onFailed(AdxmiIconAd iconAd, AdError error) {
				
			}
		});
		adxmiIconAd.load();
	}
	
	/**
	 * Initialises the SDK with the app id and key, then requests three native campaigns for the
	 * drawer slot. The first campaign is shown, its container is revealed and pulsed only after
	 * the icon loads, and its count goes to AdStateManager for rotation.
	 */
	private void loadMobVistaAds(){
		MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
        Map<String, String> map = sdk.getMVConfigurationMap(getString(R.string.mv_appid), getString(R.string.mv_api_key));
      	sdk.init(map, this);
      	
      	Map<String, Object> nativeParams = MvNativeHandler.getNativeProperties(getString(R.string.mv_native_unitid));
        // Number of ads to request
        nativeParams.put("ad_num", 3);
        
        mvNativeHandler = new MvNativeHandler(nativeParams, this);

        mvNativeHandler.setAdListener(new MvNativeHandler.NativeAdListener() {

            @Override
            public void onAdLoaded(List<Campaign> campaigns, int nativeType) {
            	if(campaigns!=null && campaigns.size() > 0){
            		mvCampaigns = campaigns;
            		mvCampaign = campaigns.get(0);
					// Use Picasso to asynchronously fetch images
					Picasso.with(LibraryActivity.this).load(mvCampaign.getIconUrl()).resize(200, 200).into(adxmiNavIcon, new Callback() {
						@Override
						public void onSuccess() {
							adxmiNavContainer.setVisibility(View.VISIBLE);
		            		pulseView(adxmiNavAnim);
					    }

					    @Override
						public void onError() {
					    }
					});
                    
                    // Ties clicks on the container to this campaign. This happens right away,
                    // before the icon download finishes.
                    mvNativeHandler.registerView(adxmiNavContainer, mvCampaign);
                    AdStateManager.getInstance().setMobVistaCount(campaigns.size());
                    for(Campaign nativeAd : campaigns){
		            	Log.d(TAG, "============== " + nativeAd.getAppName());
		            } 
            	}
            }

            @Override
            public void onAdLoadError(String message) {
               
            }

            @Override
            public void onAdClick(Campaign campaign) {

            }

			@Override
			public void onAdFramesLoaded(List<Frame> frames) {
				
			}

        });
        mvNativeHandler.load();
	}
	
	/**
	 * Rotates the drawer campaign to the index from AdStateManager and does nothing when that
	 * index is out of range. The old campaign is unregistered first, so the container is bound to
	 * one campaign at a time.
	 */
	private void showMobVistaAd(){
		int pos = AdStateManager.getInstance().getMobVistaIndex();
        if(mvCampaigns != null && mvCampaigns.size() > pos){
    		mvNativeHandler.unregisterView(adxmiNavContainer, mvCampaign);
    		mvCampaign = mvCampaigns.get(pos);
    	    		
	    	// Use Picasso to asynchronously fetch images
	    	Picasso.with(LibraryActivity.this).load(mvCampaign.getIconUrl()).resize(200, 200).into(adxmiNavIcon);
			
			mvNativeHandler.registerView(adxmiNavContainer, mvCampaign);
            
        }
	}

	/**
	 * On every opening after the first, a rotation is applied only when AdStateManager flags a
	 * refresh, and the flag is then cleared, so each flag causes one swap. The Appnext header is
	 * skipped when it holds the second of two Facebook ads.
	 */
	DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
	    @Override
	    public void onDrawerOpened(View drawerView) {
	    
	    	if(drawerOpened && !facebookDualLoaded && AdStateManager.getInstance().isAppnextRefreshNeeded()){
	    		showAppnextAd();
	    		AdStateManager.getInstance().setAppnextRefreshNeeded(false);
	    	}
	    	
	    	if(drawerOpened && AdStateManager.getInstance().isMobVistaRefreshNeeded()){
		    	showMobVistaAd();
	    		AdStateManager.getInstance().setMobVistaRefreshNeeded(false);
		    }
	    	drawerOpened  = true;
	    }
	    @Override
        public void onDrawerClosed(View drawerView) {
	    
	    }
	    @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
	    
	    }
	    @Override
        public void onDrawerStateChanged(int newState) {
	    
	    }
    };
    
    /**
     * Asks for a clock time and turns it into hours and minutes from now. The current time is read
     * once, when the dialog is built. For example, built at 22:50 with target 01:10, hours =
     * 24-22+1 = 3, and minutes = 60-50+10 = 20 with one hour borrowed, which gives 2 h 20 min.
     */
    private void showTimerDialog() {
        final String start = getString(R.string.start);
        final String cancel = getString(R.string.cancel);
        final View dialogView = getLayoutInflater().inflate(R.layout.date_picker_dialog, null);
        final TimePicker timePicker = dialogView.findViewById(R.id.time_picker);
        final Calendar calendar = Calendar.getInstance();
        
        // The 24-hour view keeps getCurrentHour in 0-23, the same range as HOUR_OF_DAY.
        timePicker.setIs24HourView(true);
        
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(start, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                int targetHour = timePicker.getCurrentHour();
                int targetMinute = timePicker.getCurrentMinute();
                int actualHour = calendar.get(Calendar.HOUR_OF_DAY);
                int actualMinute = calendar.get(Calendar.MINUTE);
                int hours, minutes;
                if (targetHour<actualHour)
                	hours = 24-actualHour+targetHour;
                else 
                	hours = targetHour-actualHour;
                if (targetMinute<actualMinute) {
                	minutes = 60-actualMinute+targetMinute;
                	// Borrowing the hour can drop below zero. For example, from 10:30 to 10:15
                	// gives hours 0, then -1, wrapped to 23, with 45 minutes. Choosing the current
                	// time gives 0 and 0, which scheduleSleepTimer rejects.
                	hours--;
                	// An earlier minute in the current hour means the next day
                	if (hours < 0)
                		hours += 24;
                } else
                	minutes = targetMinute-actualMinute;
                scheduleSleepTimer(hours, minutes);
            }
        });
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.setView(dialogView);
        builder.create().show();
    }
    
    /**
     * Shows the remaining time of the running timer with a live countdown. If the due time has
     * already passed (negative delay), it only clears the timer state and shows nothing, so the
     * next tap opens the time picker.
     */
    private void showTimerInfoDialog () {
    	
        final String continuer = getString(R.string.continuer);
        final String cancel_timer = getString(R.string.cancel_timer);

		if(sleepTimerTask.getDelay(TimeUnit.MILLISECONDS)<0){
			LibraryActivity.cancelSleepTimer();
		}else{
		    final View dialogView = getLayoutInflater().inflate(R.layout.timer_info_dialog, null);
            
		    final TextView timeLeft = dialogView.findViewById(R.id.time_left);
			final String message_arret = getString(R.string.stop_timer);
	        final AlertDialog dialog = new AlertDialog.Builder(this)
	                .setPositiveButton(continuer, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int id) {
	                        dialog.dismiss();
	                    }
	                })
	                .setNegativeButton(cancel_timer, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int id) {
	                    	LibraryActivity.cancelSleepTimer();
	    					Toast.makeText(getApplicationContext(), message_arret ,Toast.LENGTH_LONG).show();
	                    	
	                    }
	                })
	                .setView(dialogView).create();
           
            // Counts down from the task's remaining delay in one-second ticks and closes the
            // dialog when it reaches zero. For example, 8,400,000 ms is 8400 s, shown as 2 hours,
            // 20 minutes and 0 seconds.
            CountDownTimer count = new CountDownTimer(sleepTimerTask.getDelay(TimeUnit.MILLISECONDS), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    long seconds = millisUntilFinished / 1000;
                    String info = String.format(LibraryActivity.this.getString(R.string.timer_info),
                            seconds/3600,(seconds % 3600)/60, (seconds % 3600)%60);
                    timeLeft.setText(info);
                }

                @Override
                public void onFinish() {
                    dialog.dismiss();
                }
            };
            count.start();
            dialog.show();
		}

    }
	
	/**
	 * Copies the whole source in one transferTo call from position 0 up to its size.
	 * FileOutputStream empties dst first. Both channels are closed in the finally block, even when
	 * the transfer throws.
	 */
	public void copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = new FileOutputStream(dst).getChannel();
        try {
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
     }
	
    @Override
	public void refreshContent()
	{
		// Adds nothing to the base refresh.
		super.refreshContent();
	}
	
	/**
	 * Refreshes the player bar, then the drawer header. It shows the current thumbnail or the
	 * default art, and the song's title and artist, with blank text when no song is current.
	 */
	@Override
	public void updateNowPlaying()
	{
		updatePlayerBar();
		Bitmap art = PlayerBridge.getThumbnail();
		if(art != null)
        {
        	headerArt.setImageDrawable(new BitmapDrawable(getResources(), art));
        }
        else
        	headerArt.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.art_default));
		Song song =  PlayerBridge.getCurrentSong();
	    if (song != null){
	    	headerTitle.setText(song.title);
	    	headerArtist.setText(song.artist);
	    } else {
	    	headerTitle.setText("");
	    	headerArtist.setText("");
	    }
	    
	}
	
	/**
	 * Runs only when a background is pending and not yet copied. It copies the temp file into
	 * backgroundFile, deletes the temp file, stores the path and raises the changed flag so that
	 * onResume reloads the image. An IOException is rethrown unchecked before any flag changes.
	 */
	public void saveBackgroundIfPending() {
		if (backgroundFileReady==false && backgroundPending == true) {
    		try {
    			copyFile(BackgroundFiles.tempFile, backgroundFile);
            } catch (IOException e) {
   		    	throw new RuntimeException("error", e);
            }
    		backgroundFileReady=true;
            backgroundPending=false;
            BackgroundFiles.tempFile.delete();
            backgroundManager.saveImagePath(backgroundFile.toString());
            backgroundManager.setBackgroundChanged(true);
    	}
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{ 
		// onCreate needs this order: backgroundManager and backgroundFile must exist before
		// onSharedPreferenceChanged, which may call saveBackgroundIfPending, which uses both. The
		// header fields must be bound before the ad loads whose callbacks write to them.
		setLayoutResource(R.layout.activity_library);
		setContentView(R.id.pager);
		super.onCreate(savedInstanceState);
		backgroundManager = new PreferenceStore(this);
        File directory = getDir("enyaBG", Context.MODE_PRIVATE);
        backgroundFile = new File(directory, "enya.jpg");
        try {
    	    // createNewFile returns true only when no file existed, so a newly created, empty file
    	    // means no background has been saved yet.
    	    if (backgroundFile.createNewFile()) {
                backgroundFileReady = false;
    	    } else {
    	    	backgroundFileReady = true;
    	    }
	    } catch (IOException e) {
		    throw new RuntimeException("error", e);
	    }
        SharedPreferences prefs = getSharedPreferences("UnitPreference", Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(this);
        // Calling the handler with a null key reads every value at startup, just as a real change
        // would, and also sets prefsChanged.
        onSharedPreferenceChanged(prefs, null);
		loadBackground();
		// Treats the launch intent like any later intent, so the now-playing extra works on a cold
		// start too.
		onNewIntent(getIntent());
		DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
		NavigationView navigationView = setupNavigationView(drawerLayout);
		// The header is inflated unattached and then added, so its views are found through the
		// header view itself.
		View header = LayoutInflater.from(this).inflate(R.layout.navigation_header, navigationView, false);
		headerArt = header.findViewById(R.id.navi_header_view);
		headerTitle = header.findViewById(R.id.header_title);
		headerArtist = header.findViewById(R.id.header_artist);
		fbHeaderContainer = header.findViewById(R.id.header_fb_main);
		fbHeaderIcon = header.findViewById(R.id.header_fb_icon);
		fbHeaderTitle = header.findViewById(R.id.header_fb_title);
		fbHeaderCta = header.findViewById(R.id.header_fb_cta);
		navigationView.addHeaderView(header);
		
		setNavigationIcon(R.drawable.ic_menu_white_24dp);
		setNavigationHandler(new DrawerHelper(drawerLayout));
		// These stay hidden until the library load finishes and showPager reveals them.
		findViewById(R.id.pagerSlidingTabs).setVisibility(View.INVISIBLE);
		findViewById(R.id.pager).setVisibility(View.INVISIBLE);
		animationView = findViewById(R.id.animation_view);
		fbMainContainer = findViewById(R.id.fb_main_container);
		fbMainIcon = findViewById(R.id.fb_main_icon);
		fbMainTitle = findViewById(R.id.fb_main_title);
		fbMainTitle.setSelected(true);
		fbMainCta = findViewById(R.id.fb_main_cta);
		fbMainCta.setSelected(true);
		mvMainContainer = findViewById(R.id.mv_main_container);
		mvMainIcon = findViewById(R.id.mv_main_icon);
		adxmiNavContainer = findViewById(R.id.adxmi_nav_main);
		adxmiNavAnim = findViewById(R.id.adxmi_nav_anim);
		adxmiNavIcon = findViewById(R.id.adxmi_nav_icon);
		
        drawerLayout.addDrawerListener(drawerListener);
        
        AdxmiSdk.init(this, getString(R.string.adxmi_appid), getString(R.string.adxmi_appsecret));
        
        loadFacebookAds();
        loadMobVistaAds();

		// From Android 6.0 on, storage access must be granted at runtime before loading. Older
		// versions load at once.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    		checkStoragePermission();
    	} else {
    		initContent();
    	}
	}
	
	/**
	 * Loads right away when storage is already granted. Otherwise it explains through
	 * PermissionDialog and requests the permission from the OK button, and the answer arrives in
	 * onRequestPermissionsResult.
	 */
	@TargetApi(Build.VERSION_CODES.M)
    private void checkStoragePermission() {
        final List<String> permissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if(permissions.isEmpty()) {
            initContent();
        } else {
            PermissionDialog.show(this, getString(R.string.permission_message), new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String[] requestPermissions = permissions.toArray(new String[permissions.size()]);
                    LibraryActivity.this.requestPermissions(requestPermissions, permissionRequestCode);
                }
            });
        }
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public void onDestroy()
	{
		
		// Releases whichever SDK handles were created, then resets AdStateManager, whose singleton
		// state would otherwise carry counts and indices into the next instance.
		if (mvNativeHandler != null) {
			mvNativeHandler.release();
        }
		
		if (appnextApi != null) {
			appnextApi.finish();
        }
		
		if(adxmiIconAd !=null ){
			adxmiIconAd.destory();
		}
		
		AdStateManager.getInstance().reset();
		
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// While the drawer is open, any key only closes it and is consumed. Otherwise the base
		// class handles the key.
		boolean value = false;
		DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
		assert drawerLayout != null;
		if (drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawer(Gravity.START);
			value= true;
		} else {
			value= super.onKeyDown(keyCode, event);
		}
		return value;
	}
	
	/**
	 * Called when a new intent is sent to the activity.<br></br><br></br>
	 * 
	 * Opens the now playing screen when the intent asks for it.
	 */
	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		
		// The extra is removed after use, so the same Intent object does not open the now-playing
		// screen again if it is read again.
		if(intent.getBooleanExtra("com.elterio.drmp.LibraryActivity.GOTOPLAYING", false))
		{			
			IntentHelper.openActivity(this, NowPlayingActivity.class);
			
			intent.removeExtra("com.elterio.drmp.LibraryActivity.GOTOPLAYING");
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean val = false;
		
		switch (item.getItemId())
		{
			// Search opens its own screen and reports the item as handled. Every other item goes
			// to the base class.
			case R.id.search:
				IntentHelper.openActivity(this, SearchActivity.class);
				val = true;
				break;
			default:
				val = super.onOptionsItemSelected(item);
				break;
		}
		return val;
	}
	
	@Override
	public void onPause() { 
		// Stops the animation and records the pause so that onResume restarts it.
		animationView.stop();
		paused = true;
		super.onPause();
	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only a granted storage permission leads to loading the library. A refusal shows a
            // toast and finishes the activity.
            case permissionRequestCode: {
                // Pre-filled with DENIED, so a result that does not list the permission (for
                // example, empty arrays after a cancelled request) counts as refused.
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_DENIED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for WRITE_EXTERNAL_STORAGE
                Boolean storagePermission = perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED;
                if (storagePermission) {
                	initContent();
                }
                else {
                	Toast.makeText(this, getString(R.string.permission_notgranted), Toast.LENGTH_SHORT).show();
                	finish();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Applies deferred changes in turn: it reloads the background when saveBackgroundIfPending
		// flagged it, resets the animation after any preference change, and restarts it after a
		// pause.
		if (backgroundManager.isBackgroundChanged()==true) {
			loadBackground();
			backgroundManager.setBackgroundChanged(false);
		}
		if (prefsChanged == true) {
			animationView.reset();
			prefsChanged = false;
		}
		if (paused==true)
			animationView.start();
		// The adapter is null until initContent finishes, so the refresh is skipped before the
		// first load.
		if(findViewById(R.id.pager) != null && ((ViewPager)findViewById(R.id.pager)).getAdapter() != null)
			((MainPagerAdapter)((ViewPager)findViewById(R.id.pager)).getAdapter()).refresh();
	}
	
	/**
	 * Called when one of the preferences changes.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
	{
		// Re-reads every value whatever the key, which is why onCreate can pass null.
		// Integer.valueOf throws NumberFormatException if a stored string is not a number.
		prefsChanged = true;
		defaultPage = Integer.valueOf(prefs.getString("prefDefaultPage", "0"));
		Boolean backgroundSetting = prefs.getBoolean("setting", false);
		// "setting" acts as a one-shot trigger. It becomes the pending state and is written back
		// as false with commit, so it acts once for each time it is set to true.
		if (backgroundSetting == true) {
			backgroundFileReady = false;
			backgroundPending = true;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("setting", false);
			editor.commit();
		}

		showHeartKey = prefs.getBoolean("showheartkey", true);
		directKeyMode = Integer.valueOf(prefs.getString("directkey", "0"));
		speedKey = Integer.valueOf(prefs.getString("speedkey", "2"));
		scaleKey = Integer.valueOf(prefs.getString("scalekey", "3"));
		unitKey = Integer.valueOf(prefs.getString("unitkey", "4"));
    	
		// Makes the copy right away once a background is pending.
		saveBackgroundIfPending();
		
	}
}
