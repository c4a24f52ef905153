package renrirel.lol_cats;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Fetches a picture and decodes it. Called from background tasks only, as it blocks on the network.
 */
public class ImageDownloader {

	/**
	 * Returns null when the address can't be read or its content is not a picture.
	 */
	public Bitmap download(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
