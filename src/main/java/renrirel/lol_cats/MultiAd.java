package renrirel.lol_cats;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

/**
 * Ad set read from a page of links: four ads, each built from five consecutive anchors.
 */
public class MultiAd extends Ad {

	private ArrayList<Bitmap> banners = new ArrayList<Bitmap>();
	private ArrayList<String> bannerUrls = new ArrayList<String>();
	
	private ArrayList<String> affiliateLinks = new ArrayList<String>();
	private ArrayList<String> gameLinks = new ArrayList<String>();
	private ArrayList<Boolean> takesAndroidIDs = new ArrayList<Boolean>();
	private ArrayList<String> targetDeviceTypes = new ArrayList<String>();
	
	public MultiAd(String adAddress, Device targetDevice) {

		org.jsoup.nodes.Document doc;
		try { 
			// An IOException leaves every list empty, and AdCreator drops the set. A page with
			// fewer than 20 anchors throws IndexOutOfBoundsException, which is not caught here.
			doc = Jsoup.connect(adAddress).get();
			Elements elementsLinks = doc.getElementsByTag("a");
			// Each ad takes five consecutive links: banner, affiliate, game, android-id flag, device type.
			for (int i=0; i<4;i++) {
				bannerUrls.add(elementsLinks.get(i*5).attr("href"));
				affiliateLinks.add(elementsLinks.get(i*5+1).attr("href"));
				// The flag is set only when the href is exactly "1".
				takesAndroidIDs.add(elementsLinks.get(i*5+3).attr("href").equals("1"));
				String gameLink = elementsLinks.get(i*5+2).attr("href");
				if (takesAndroidIDs.get(i)) {
					// The game link gets the SHA-1 hex digest of the device's Android id appended.
					gameLink+=sha1(targetDevice.getAndroidId());
				}
				gameLinks.add(gameLink);
				targetDeviceTypes.add(elementsLinks.get(i*5+4).attr("href"));
			}			
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public int getTargetDeviceType() {
		// An ad page that could not be read gives no ads, and a type that no device takes.
		return bannerUrls.isEmpty() ? -1 : 0;
	}
	
	static String sha1(String input) {
		StringBuffer sbLocal = new StringBuffer();
		try {
		    MessageDigest mDigest = MessageDigest.getInstance("SHA1");
		    byte[] result = mDigest.digest(input.getBytes());
	    	for (int i = 0; i < result.length; i++) {
		          // Adding 0x100 and dropping the first character keeps two lowercase hex digits
		          // per byte. Example: 0x0a gives "10a", which becomes "0a".
		          sbLocal.append(Integer.toString((result[i] & 0xff) + 0x100, 16).substring(1));
		    }
	    	input = sbLocal.toString();
		    		        
		} catch (Exception e) {
		    // If the digest cannot be computed, the input is returned unchanged.
		    return input;
		}
		    return input;
		}	
	
	@Override
	public void downloadBanners() {
		new DownloadBanner().execute();
	}
	
	@Override
	public Bitmap getBanner(int i) {
		// Empty until DownloadBanner has added entries.
		return banners.get(i); 
	}
	
	public String getGameLink(int i){
		return gameLinks.get(i); 
	}
	
	public String getAffiliateLink(int i){
		return affiliateLinks.get(i); 
	}
	
	class DownloadBanner extends AsyncTask<String, Void, Bitmap> {
	
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			ImageDownloader downloader = new ImageDownloader();
			for (String url: bannerUrls) {
				bitmap = downloader.download(url);
				// A failed download keeps its place as null, so banner indexes match bannerUrls.
				banners.add(bitmap);
			}
			return bitmap;
		}
		@Override
		protected void onPostExecute(Bitmap output) {
		}
	}
	
}
