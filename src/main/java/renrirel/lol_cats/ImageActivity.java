/*
 * Shows web images in a swipeable pager, backed by files in the app's cache directory. onCreate
 * starts the analytics sessions, builds the pager and ad banner, and then, if a network is up,
 * runs ParseSite to fetch image links from a GoogleParser. Each link gets a PreLoadImage task that
 * downloads the bitmap, records its URL and writes it to the cache file named by its index. The
 * adapter decodes each page from that file and asks for more links as the user nears the end. Menu
 * actions share the current image, set it as wallpaper or save it to the gallery, and the cache is
 * emptied on destroy or when the rate dialog closes the app.
 */
package renrirel.lol_cats;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import it.sephiroth.android.library.imagezoom.CustomViewPager;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;

public class ImageActivity extends Activity {

	private CustomViewPager pager;
	public ImageView image;
	private AdView adView;
	private  Vibrator vibe;

	private TextView wait;
	private GoogleAnalyticsTracker tracker;
	private String sharedFilename;
	
	private HtmlParser parser = null;
	
	/**
	 * URLs of successful downloads in completion order. Index i is pager page i and cache file i,
	 * and the list's size is the page count.
	 */
	public List <String> bitmapUrls = new ArrayList<String>();
	/**
	 * Next cache file name. It is incremented on every saveImage call, even when the write fails.
	 */
	public int savedImagesCount = 0;
	public List <Bitmap> bitmaps = new ArrayList<Bitmap>();
	
	private static int currentPosition = 0;
	/**
	 * True until the first image arrives, so the adapter is created exactly once.
	 */
	private Boolean starting = true;
	private static final Object startLock = new Object();
	/**
	 * True while the wait text or progress bar is shown. The next successful download clears it
	 * and hides them.
	 */
	private Boolean loading = true;
	private static final Object loadingLock = new Object();
	/**
	 * True while a ParseSite task runs, so processPosition never starts a second one.
	 */
	private Boolean parsing = false;
	/**
	 * Links queued for download, minus the failures. Successes are counted from the start, not on
	 * arrival.
	 */
	private int downloadedImagesCount = 0;
	
	private SharedPreferences permanentSettings = null;		
	
	private Boolean alreadyRated = false;
	/**
	 * Counts page instantiations from 1 and drives the ad reload every 20 views.
	 */
	private int viewCount = 1;
	private ProgressBar progressBar;
	public void changeStartFlag() {
		synchronized(startLock) {
			starting=false;
		}		
	}	
	
	public Boolean getStartFlag() {
		synchronized(startLock) {
			return starting;
		}
	}
	public void setLoadingFlag(Boolean state) {
		synchronized(loadingLock) {
			loading=state;
		}				
	}
	
	public Boolean getLoadingFlag() {
		synchronized(loadingLock) {
			return loading;
		}
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");			    
        
		this.tracker = GoogleAnalyticsTracker.getInstance();
		this.tracker.startNewSession("YOUR_ANALYTICS_TRACKING_ID", this);
		
		// commitEvent uses this.tracker, so the tracker must be set up first.
		commitEvent("ApplicationStarted","General","Visit");
				
	    this.tracker.trackPageView("/AppStart");
	    this.tracker.dispatch();
	    
	    // The stored flag decides whether the back key shows the rate popup.
	    permanentSettings = getSharedPreferences("RateSharedPrefs", Context.MODE_PRIVATE);
		alreadyRated = permanentSettings.getBoolean("rateUs", false);
	    
		setContentView(R.layout.ac_image_pager);
		
		RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.myLayout);
		this.pager = new CustomViewPager(ImageActivity.this);	
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		layout.addView(pager,params);
		
		adView =  new AdView(ImageActivity.this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");		
		RelativeLayout admobLayout = (RelativeLayout) this.findViewById(R.id.admobLayout);
		admobLayout.addView(adView);
		// Keeps the banner above the pager, which was added to the layout earlier.
		admobLayout.bringToFront();
		vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
		wait = (TextView) this.findViewById(R.id.waitTextView);
		
		progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
		
		sharedFilename = "sharedImage.jpg";
		
		// Must run last, because its offline branch uses wait and progressBar.
		doInitialSetup();
	}	

	private void doInitialSetup() {	
			// Offline, no parser is created and the pager never gets an adapter.
			if (isConnectedOrConnecting(getApplicationContext())) {				
					parser = new GoogleParser();
					getImages();
			} else {
			   Toast.makeText(this, "Services not avaliable Yet. Please restart the Application", Toast.LENGTH_LONG).show();
			   wait.setText("Loading Failed - Check Internet");
			   progressBar.setVisibility(View.GONE);
			}		
	}
	
	private void getImages() {					
		System.gc();
		// Set before the task starts, so a pager swipe during parsing can't start another;
		// ParseSite clears it when done.
		parsing = true;
		new ParseSite().execute();    
	}
	
	private boolean saveToFile(Bitmap bitmap, File file ) {

		try { 
        	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    		// Stored as JPEG at quality 70. Every failure, including a null bitmap, ends in a
    		// toast and a false result.
    		bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bytes);
    		
    		byte[] b = bytes.toByteArray();
    		   
    		// If the file already exists this does nothing, and FileOutputStream truncates it
    		// anyway.
    		file.createNewFile();
    		FileOutputStream fos = new FileOutputStream(file);
    		try {
    			fos.write(b);
    			fos.flush();
    		} finally {
    			// The stream closes even when the write throws; the exception then reaches the
    			// catches below.
    			fos.close();
    		}
    		return true;
		}
		 catch (FileNotFoundException e) {             
			Toast.makeText(this, "Sorry, couldn't save the Image", Toast.LENGTH_LONG).show();
		 } catch (IOException e) {
			Toast.makeText(this, "Sorry, couldn't save the Image", Toast.LENGTH_LONG).show();
	     } catch (Exception e) {
			Toast.makeText(this, "Sorry, couldn't save the Image", Toast.LENGTH_LONG).show();
	     }
		return false;
	}
	
	private void saveCurrentImageToGallery() {
	  try {
		File sdCard = Environment.getExternalStorageDirectory();		
			if (sdCard != null) {
		        File myDir = new File(sdCard.getPath()+"/"+"LOLCats");
		        if (myDir != null) {
		        	myDir.mkdirs();
			        // The name index starts at the folder's entry count and steps by 30 on a
			        // clash. Example: with Cats_0, Cats_1 and Cats_3 present the count is 3,
			        // Cats_3 exists, so the image becomes Cats_33.
			        int imagecount = myDir.list().length;
			        
			        File file = new File (myDir, "Cats_" + Integer.toString(imagecount) +".jpeg");
			        while (file.exists() ) {
			        	imagecount+=30;
			        	file = new File (myDir, "Cats_" + Integer.toString(imagecount) + ".jpeg");                    
			        }
			        myDir.mkdirs();
			        
			        // readImage decodes the current page from the cache; a null bitmap makes
			        // saveToFile fail with its own toast.
			        if (saveToFile(readImage(),file)) {
			        	SingleMediaScanner scanner = new SingleMediaScanner(this,file);
			        	Toast.makeText(this, "Find your image in the gallery!", Toast.LENGTH_LONG).show();
			        }
		        }
			}
	  }
	  catch(NullPointerException ex) {
		  Toast.makeText(this, "Sorry, could not save the image in this device", Toast.LENGTH_LONG).show();
	  }
	  catch(Exception ex) {
		  Toast.makeText(this, "Sorry, could not save the image in this device", Toast.LENGTH_LONG).show();
	  }
		
}
	
	private void saveImage(Bitmap bitmap) {		
		
        // File names are consecutive integers from 0, the same numbers readImage builds paths
        // from.
        String filename = Integer.toString(savedImagesCount);
 		savedImagesCount++;
 		// Cache files have no extension, only the index, which readImage rebuilds.
 		File file = new File(getApplicationContext().getCacheDir(), filename);
 		saveToFile(bitmap,file);
	}
	
	private Bitmap readImage() {
		return readImage(pager.getCurrentItem());
	}
	
	private Bitmap readImage(int index) {
		String imageInCache = getApplicationContext().getCacheDir().toString() + "/" + Integer.toString(index);

		// decodeFile returns null when the file is missing or can't be decoded.
		return BitmapFactory.decodeFile(imageInCache);
	}
	
 	/**
 	 * Downloads one URL off the UI thread, then records and saves it on the UI thread.
 	 */
 	class PreLoadImage extends AsyncTask<String, Void, Bitmap> {

 		private String url;

 		@Override
 		protected Bitmap doInBackground(String... params) {
 			
 			Bitmap bitmap = null;
 			// Kept in a field because onPostExecute receives only the bitmap.
 			url = params[0];
 	        try {
 	   	        bitmap = new ImageDownloader().download(params[0]);
 	        } catch (Exception e) {
 	   	        bitmap= null;
 	        }
 	   	        return bitmap;
 		}


		@Override
 		protected void onPostExecute(Bitmap bitmap) {
 			if (bitmap!=null) {
 				// The URL and the cache file are added in the same step, so index i in both refers
 				// to the same image. Both happen before the adapter is created or notified, so
 				// getCount already includes the new page.
 				bitmapUrls.add(url);
 				saveImage(bitmap);
 				// The first success creates the adapter and loads the first ad; later ones only
 				// refresh the pager.
 				if (getStartFlag()) {
 					changeStartFlag();
					pager.setAdapter(new ImagePagerAdapter());	
					loadExternalAds();
 				} else {
 					pager.getAdapter().notifyDataSetChanged();
 				}
 				 	if (getLoadingFlag()) {
 					setLoadingFlag(false);
	 				wait.setVisibility(View.GONE);
	 				progressBar.setVisibility(View.INVISIBLE);
	 				progressBar.bringToFront();
 					}
 				
 			} else {
 				// A failed link is no longer counted, so the prefetch threshold in processPosition
 				// tracks usable images.
 				downloadedImagesCount--;
 			}
 		}
 	}

	class ParseSite extends AsyncTask<String, Void, List<String>> {
		
		@Override
		protected List<String> doInBackground(String... params) {
			// clone gives the UI thread a shallow copy, separate from the parser's own list.
			return (ArrayList<String>)parser.getImageLinks().clone();
		}	 		
		
		@Override
		protected void onPostExecute(List<String> result) {  
				// The flag and the count are only touched on the UI thread.
				parsing = false;
				if (result!= null) {
					// Counted before the downloads finish; each failure subtracts one later.
					downloadedImagesCount+=result.size();
					for (String url : result) {
						new PreLoadImage().execute(url);	
					}
				}
		} 
	}
	
 	/**
 	 * Fetches the page at the given URL and discards it; the result is always null.
 	 */
 	class DoAffiliateLink extends AsyncTask<String, Void, List<String>> {
 		
 		@Override
 		protected List<String> doInBackground(String... params) {
 			try {
 				Jsoup.connect(params[0]).get();
 			} catch (IOException e) {
 			}
 			return null;
 		}

 		@Override
 		protected void onPostExecute(List<String> output) {
 				
 		}
 	}
 	
	
	private class ImagePagerAdapter extends PagerAdapter {

		private LayoutInflater inflater;
		
		ImagePagerAdapter() {
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
		
		@Override
		public int getCount() {
			return bitmapUrls.size();
		}

		@Override
		public Object instantiateItem(View view, int position) {
			
			// Every new page first checks prefetching and the ad refresh, then builds its view.
			processPosition();
			changeAdsIfNecessary();
			View imageLayout = createLayout(position);
			
			commitEvent("ImageDisplayed","Images","View");			
			((ViewPager) view).addView(imageLayout, 0);			
			return imageLayout;
		}

		private void processPosition() {
			viewCount++;
			// Uses the pager's current item rather than position, since the pager also builds
			// neighbouring pages.
			currentPosition = pager.getCurrentItem();									
			// Example: with 20 links counted, reaching page 14 (14 > 13) starts another parse
			// unless one is already running.
			if ((currentPosition>downloadedImagesCount-7) && (!parsing)) {
				getImages();
			} 
			// At the second-to-last saved image the progress bar reappears, and the next
			// successful download hides it.
			if (currentPosition==savedImagesCount-2) {
				setLoadingFlag(true);
				progressBar.setVisibility(View.VISIBLE);
			}			
		}

		public View createLayout(int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, null);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			
			ImageViewTouch touch = new ImageViewTouch(ImageActivity.this, null);
			// Each page decodes its image from the cache file named by its position.
			touch.setImageBitmap(readImage(position));
			touch.setPager(pager);
			
			FrameLayout myFrame = (FrameLayout) imageLayout.findViewById(R.id.myFrame);
			myFrame.addView(touch);
			
			Animation anim = AnimationUtils.loadAnimation(ImageActivity.this, R.anim.fade_in);
			imageView.setAnimation(anim);
			anim.start();
			
			return imageLayout;
		}
		
		// Reloads the banner ad every 20 viewed images.
		private void changeAdsIfNecessary() {	
			// Example: viewCount 40 gives 2.0, no fraction, so the ad reloads; 41 gives 2.05 and
			// it doesn't.
			float ratio = (float)viewCount/20;
			if (ratio-(int)ratio ==0)
				loadExternalAds();				
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
		
		public int getItemPosition(Object object) {
		    // POSITION_NONE makes every notifyDataSetChanged rebuild all pages, and each rebuild
		    // passes through instantiateItem again, counting views and logging events.
		    return POSITION_NONE;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
	
	private void loadExternalAds() {

		AdRequest adReq = new AdRequest();
		adView.loadAd(adReq);
	}
	
	/**
	 * Shows a full-screen rate dialog. Both buttons end with finishApp, which clears the cache and
	 * closes the activity.
	 */
	private void rateUs() {

		commitEvent("RatePopupDisplayed","Popups","PopupDisplayed");		
		final View view = getLayoutInflater().inflate(R.layout.rate_layout, null);
		RelativeLayout rate = (RelativeLayout) view.findViewById(R.id.rateClick);
		
		TextView remindLater = (TextView) view.findViewById(R.id.remindLaterBtn);
		remindLater.setClickable(true);
		rate.setClickable(true);
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar); 		
		dialog.setContentView(view);
		dialog.show();
		
		remindLater.setOnClickListener(new View.OnClickListener() {			
		 @Override
		        public void onClick(View v) {	
			commitEvent("RatePopupRemindLaterButtonClicked","Popups","PopupButtonClicked");
		 	vibe.vibrate(100);
			dialog.dismiss();
			// Remind-later leaves alreadyRated false, so the popup appears again on a later back
			// press.
			finishApp();
			}
		 });
		
		rate.setOnClickListener(new View.OnClickListener() {			
			 @Override
			        public void onClick(View v) {
				commitEvent("RatePopupRateButtonClicked","Popups","PopupButtonClicked");
				vibe.vibrate(100);
				// The flag is stored before leaving the app, so the popup won't come back.
				setAlreadyRated();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=renrirel.lol_cats"));
		      	startActivity(intent);
		      	finishApp();
		}
		 });
	}
	
	private void setAlreadyRated() {
		alreadyRated = true;
		// Same preferences file and key that onCreate reads.
		SharedPreferences customSharedPreference = getSharedPreferences("RateSharedPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = customSharedPreference.edit();
		editor.putBoolean("rateUs", true);
		editor.commit();
	}
				
	@SuppressLint("ShowToast")
	private void shareImage() {
		try {
	
		// Inserts the current cached image into the media store and shares its content URI. Any
		// failure here falls to the outer catch.
		Uri screenshotUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), readImage(), sharedFilename, null));
		
		// The text carries the image's source URL, found by the same index as the cached bitmap.
		String msg = "http://www.catshare.example/lolcats.php?src=" + bitmapUrls.get(pager.getCurrentItem());
	
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/png");
		shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out the LOL Cats!");
		shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
		
		// The inner catch separates "no app can handle this" from other failures.
		try {				
		    startActivity(Intent.createChooser(shareIntent, "Share Picture via"));
		} catch (ActivityNotFoundException ex) {
		    Toast.makeText(this, "Sorry but it seems that application is not installed", Toast.LENGTH_LONG).show();
		}
		} catch (Exception ex) {
			Toast.makeText(this, "Oops! Seems this image can't be shared!", Toast.LENGTH_LONG).show();
		}
	}
	
	
	public boolean isConnectedOrConnecting(Context context) {
	    ConnectivityManager cm = 
	        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	    if (activeNetwork != null) {
	        // A network that is still connecting also counts as available here.
	        return activeNetwork.isConnectedOrConnecting();
	    } else {
	        return false;
	    }
	}
	
	@Override
	public void onDestroy(){
	    // Cached images would otherwise stay on the device between runs.
	    clearCache();
	    super.onDestroy();
	    
	}
	
	@Override
	protected void onStop(){
	   super.onStop();

	   // Ends the Flurry session opened in onCreate.
	   FlurryAgent.onEndSession(this);
	   
	   
	}
	
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super is still called, so the popup does not block the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && !alreadyRated) {
        	rateUs();            
        }
        return super.onKeyDown(keyCode, event);
    }
	
	private void finishApp() {
		clearCache();
		finish();
	}
	
	private void clearCache() {
	
		File dir = getApplicationContext().getCacheDir();
	    String[] children = dir.list();
	    for (int i = 0; i < children.length; i++) {
	        new File(dir, children[i]).delete();
	    }	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menuRateUs:			
				commitEvent("RateMenuItemClicked","MenuInteraction","MenuItemUsed");	
				setAlreadyRated();
		        Intent intent = new Intent(Intent.ACTION_VIEW);
		        intent.setData(Uri.parse("market://details?id=renrirel.lol_cats"));
		        startActivity(intent);
				break;
		case R.id.menuRenrirel:			
				commitEvent("RenrirelAppsMenuItemClicked","MenuInteraction","MenuItemUsed");
			    Intent intentRenrirel = new Intent(Intent.ACTION_VIEW);
		        intentRenrirel.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Renrirel.com"));
		        startActivity(intentRenrirel);				
				break;
		case R.id.menuShare:						
				commitEvent("ImageShared","MenuInteraction","MenuItemUsed");
				shareImage();
				break;	
		case R.id.menuWallpaper:
			commitEvent("WallpaperMenuItemClicked","MenuInteraction","MenuItemUsed");
			// Wallpaper also saves a copy to the gallery.
			setCurrentBitmapAsWallpaper();
			saveCurrentImageToGallery();
			break;
		case R.id.menuSaveImage:
			commitEvent("SaveImageMenuItemClicked","MenuInteraction","MenuItemUsed");
			saveCurrentImageToGallery();
			break;
		default:
			break;
		}  
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Every event goes to both Flurry and the analytics tracker and is dispatched at once.
	 */
	private void commitEvent(String name,String category, String action, int value) {
		FlurryAgent.logEvent(name);
		this.tracker.trackEvent(category, action, name, value);
		this.tracker.dispatch();
	}
	
	private void commitEvent(String name,String category, String action) {
		// The default value is 1.
		commitEvent(name,category, action, 1);
	}
	
	private void setCurrentBitmapAsWallpaper() {
		// The wallpaper comes from the current page's cache file.
		Bitmap bmp = readImage();
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
		try {
			wallpaperManager.setBitmap(bmp);
			Toast.makeText(this, "You have a new Wallpaper!", Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			Toast.makeText(this, "Sorry, the image could not be set as Wallpaper", Toast.LENGTH_LONG).show();
		}

	}
	

	
}
