package eu.norbevia;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows full screen the JPEG bytes passed as "immagine".
 */
public class OnlyImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		byte[] bytes = getIntent().getByteArrayExtra("immagine");
		ImageView image = new ImageView(this);
		image.setBackgroundColor(0xFF000000);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
		setContentView(image);
	}
}
