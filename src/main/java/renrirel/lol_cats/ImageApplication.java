/*
 * Application subclass that only calls the base onCreate and adds no behaviour.
 */
package renrirel.lol_cats;

import android.app.Application;

public class ImageApplication extends Application {

 	@Override
 	public void onCreate() {
        super.onCreate();
    }
}
