/*
 * Keeps two queues of ads, full-screen and multi. Background DownloadAds tasks fill them and the
 * synchronized getters drain them. Both sides lock the same AdCreator instance, so reads and
 * additions to the lists are serialized. A getter starts a new download when its queue runs low.
 */
package renrirel.lol_cats;

import android.os.AsyncTask;

import java.util.ArrayList;

public class AdCreator {
	private Device device;
	private ArrayList<Ad> fullScreenAds;
	private ArrayList<Ad> multiAds;
	
	public AdCreator(Device device){
		this.device=device;
		fullScreenAds=new ArrayList<Ad>();
		multiAds=new ArrayList<Ad>();
	}
	
	public void preLoadAd(){
		new DownloadAds().execute("1");
	}
	
	public void preLoadMultiAd(){
		new DownloadAds().execute("1","1");
	}

	public void preLoadFullScreenAds(int ammount) {
		new DownloadAds().execute(Integer.toString(ammount));
	}
	
	public synchronized Ad getFullScreenAd(){
		
		Ad ad=null;
		
		if(hasAvailableFullScreenAds()){
			ad=fullScreenAds.get(0);
			fullScreenAds.remove(0);
		}

		// After taking an ad, fewer than two left triggers a load of four more. For example, with
		// three queued, a call returns one, leaves two and starts nothing.
		if(fullScreenAds.size()<2)preLoadFullScreenAds(4);
		return ad;
	}

	public synchronized boolean hasAvailableFullScreenAds() {
		return (fullScreenAds.size() > 0);
	}
	
	public synchronized Ad getMultiAd(){
		Ad ad=null;
		// The ad stays at the head of the list, so calls keep returning it. Only an empty list
		// gives null and starts a reload.
		if(hasAvailableMultiAds()){
			ad=multiAds.get(0);
		}

		if(multiAds.size()<1)preLoadMultiAd();
		return ad;
	}
	
	private synchronized boolean hasAvailableMultiAds(){
		return (multiAds.size()>0);
	}
	
	class DownloadAds extends AsyncTask<String, Void, ArrayList<Ad>> {

		@Override
		protected ArrayList<Ad> doInBackground(String... params) {			
			// The first argument is the ad count. preLoadMultiAd passes "1","1", so it fetches one
			// ad, and the two-argument length selects MultiAd.
			ammount = Integer.parseInt(params[0]);
			// a single parameter requests full screen ads, more request multi ads
			isSingleAd = params.length==1;
			
			for(int i=0;i<ammount;i++){
				Ad ad;
				if(isSingleAd){
					ad=new SingleAd("http://ads.example/content/?id=86473&nc=true",device);
				}
				else{
					ad=new MultiAd("http://ads.example/content/?id=86474&nc=true",device);
				}
				
				if(ad.getTargetDeviceType() == 0
						||(ad.getTargetDeviceType() == 1 && !device.isTablet()) 
						||(ad.getTargetDeviceType() == 2 && device.isTablet())){
					
					ad.downloadBanners();
					
					// The UI thread hands ads out of the same lists under this lock.
					synchronized(AdCreator.this){
						if(isSingleAd){
							fullScreenAds.add(ad);
						}
						else{
							multiAds.add(ad);
						}
					}
				}
			}
			
			return fullScreenAds;
		}
		
		private int ammount;
		private Boolean isSingleAd;
		protected void onPostExecute(ArrayList<Ad> newads) {

		}
	}
}
