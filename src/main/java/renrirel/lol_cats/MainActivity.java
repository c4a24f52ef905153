/*
 * Start screen. When online, the image and the text both act as buttons that close this screen and
 * open ImageActivity. When offline, it shows a no-connection message and icon and sets no
 * listeners, so taps do nothing. The connection is checked only in onCreate, so the screen must be
 * recreated to try again.
 */
package renrirel.lol_cats;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MainActivity extends Activity {

	private TextView text = null;
	private ImageView image = null;
	private Vibrator vibe;
	private ProgressBar loading = null;
	
	public boolean isInternetAvaliable() {
	     ConnectivityManager cm = 
	          (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

	     NetworkInfo netInfo = cm.getActiveNetworkInfo();
	     // Requires a fully connected network, which is stricter than ImageActivity's
	     // connected-or-connecting check.
	     if (netInfo != null && netInfo.isConnected()) {
	          return true;
	     }
	     return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		text = (TextView) findViewById(R.id.tapTextView);		
		loading = (ProgressBar) findViewById(R.id.mainProgressBar);
		// Hidden until the user taps, then shown while the pager activity starts.
		loading.setVisibility(View.GONE);
		image = (ImageView) findViewById(R.id.goddamnImageView);

		if (isInternetAvaliable()) {
			doInitialSetup();
		}
		else {
			handleNoConnection();
		}

	}

	private void doInitialSetup() {
		
		    
			image.setClickable(true);
			image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				loading.setVisibility(View.VISIBLE);
				vibe.vibrate(30);
				// finish comes first, so this screen is not left on the back stack behind the
				// image pager.
				finish();
				Intent myIntent = new Intent(MainActivity.this,ImageActivity.class);
				MainActivity.this.startActivity(myIntent);					
				}
			});

			text.setClickable(true);
			// Same handler as the image, so either view opens the pager.
			text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loading.setVisibility(View.VISIBLE);
				vibe.vibrate(30);
				finish();
				Intent myIntent = new Intent(MainActivity.this,ImageActivity.class);
				MainActivity.this.startActivity(myIntent);					
				}
			});
	}

	private void handleNoConnection() {
		text.setText("No Internet connection");
		// No click listeners are set on this path.
		image.setImageResource(R.drawable.wifi);
	}
}
