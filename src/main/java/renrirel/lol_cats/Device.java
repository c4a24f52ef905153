/*
 * Snapshot of the device, taken once from an Activity in the constructor: screen size in pixels,
 * the Android ID, and whether it counts as a tablet. Every setter is private, so the values are
 * fixed afterwards.
 */
package renrirel.lol_cats;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public class Device{

	private int screenX;
    public int getScreenWidth(){return screenX;}
	private void setScreenWidth(int x){screenX=x;}

    private int screenY;
    public int getScreenHeight(){return screenY;}
	private void setScreenHeight(int y){screenY=y;}

    private char screenCategory;
    public char getScreenCategory(){return screenCategory;}

    private String androidId;
    public String getAndroidId(){return androidId;}
	private void setAndroidId(String androidId){this.androidId=androidId;}

	private Boolean isTablet=false;
	public Boolean isTablet(){return isTablet;}
	private void setIsTablet(Boolean tablet){isTablet=tablet;}

	public Device(Activity activity){
		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		setScreenHeight(displaymetrics.heightPixels);
		setScreenWidth(displaymetrics.widthPixels);

		// Appending "" turns a null setting into the string "null", so getAndroidId does not
		// return null after construction.
		setAndroidId(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID) + "");

		// If the telephony lookup throws, the exception is swallowed and isTablet keeps its
		// default of false.
		try{
			TelephonyManager tm = (TelephonyManager) activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
			int phoneType = tm.getPhoneType();

			// devices without telephony are treated as tablets
			if(phoneType==TelephonyManager.PHONE_TYPE_NONE){
				setIsTablet(true);
			}
			else{
				setIsTablet(false);
			}
		}
		catch(Exception e){

		}
	}		
}
