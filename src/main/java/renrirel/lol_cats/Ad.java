/*
 * Ad with no content: every getter returns 0, false or null, and downloadBanners does nothing, so
 * subclasses supply the real values.
 */
package renrirel.lol_cats;

import android.graphics.Bitmap;

public class Ad {
	public Ad(){}
	
	/**
	 * AdCreator keeps type 0 on any device, type 1 only on non-tablets and type 2 only on tablets.
	 */
	public int getTargetDeviceType(){
		return 0;
	}
	
	public boolean takesAndroidId(){
		return false;
	}
	
	public String getGameLink(){
		return null;
	}
	
	public String getGameLink(int adNumber){
		return null;
	}
	
	public void setGameLink(String gameLink){

	}
	
	public Bitmap getBanner() {
		return null;
	}
	
	public Bitmap getBanner(int index) {
		return null;
	}

	public boolean isFullScreen() {
		return false;
	}

	public void downloadBanners() {}
	public String getAffiliateLink(){return null;}
	public String getAffiliateLink(int adNumber){return null;}

}
