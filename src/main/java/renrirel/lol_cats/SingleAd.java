package renrirel.lol_cats;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

/**
 * Full screen ad read from the first five anchors of a page of links, in MultiAd's order: banner,
 * affiliate, game, android-id flag, device type.
 */
public class SingleAd extends Ad {

	private Bitmap banner;
	private String bannerUrl;
	private String affiliateLink;
	private String gameLink;
	private boolean takesAndroidID;
	private int targetDeviceType;

	public SingleAd(String adAddress, Device targetDevice) {
		try {
			// As in MultiAd, an IOException leaves every field empty, and the ad is dropped.
			Elements elementsLinks = Jsoup.connect(adAddress).get().getElementsByTag("a");
			bannerUrl = elementsLinks.get(0).attr("href");
			affiliateLink = elementsLinks.get(1).attr("href");
			gameLink = elementsLinks.get(2).attr("href");
			takesAndroidID = elementsLinks.get(3).attr("href").equals("1");
			if (takesAndroidID) {
				gameLink += MultiAd.sha1(targetDevice.getAndroidId());
			}
			targetDeviceType = Integer.parseInt(elementsLinks.get(4).attr("href"));
		} catch (IOException e) {
			e.printStackTrace();
			targetDeviceType = -1;
		}
	}

	@Override
	public int getTargetDeviceType() {
		return targetDeviceType;
	}

	@Override
	public boolean takesAndroidId() {
		return takesAndroidID;
	}

	@Override
	public String getGameLink() {
		return gameLink;
	}

	@Override
	public String getAffiliateLink() {
		return affiliateLink;
	}

	@Override
	public Bitmap getBanner() {
		// Null until DownloadBanner has finished.
		return banner;
	}

	@Override
	public boolean isFullScreen() {
		return true;
	}

	@Override
	public void downloadBanners() {
		new DownloadBanner().execute();
	}

	class DownloadBanner extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			banner = new ImageDownloader().download(bannerUrl);
			return banner;
		}
	}
}
