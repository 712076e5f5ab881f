package eu.norbevia;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows full screen the JPEG file whose path is passed as "immagine".
 */
public class OnlyImageActivity extends Activity {

	/**
	 * Keeps a photo's JPEG bytes in the cache and returns the path to pass as "immagine": an
	 * intent's extras cannot carry a full-size photo. A photo that can't be kept leaves no file.
	 */
	public static String save(Context context, byte[] jpeg) {
		File file = new File(context.getCacheDir(), "immagine.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(jpeg);
		} catch (IOException e) {
			System.out.println("Exception = " + e);
			file.delete();
		}
		return file.getPath();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView image = new ImageView(this);
		image.setBackgroundColor(0xFF000000);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("immagine")));
		setContentView(image);
	}
}
