package com.evlevio.vfscaller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.widget.ImageView;

/**
 * Shows the caller's picture file in an image view, turned by 90 degrees for a landscape ("lan")
 * entry. A file that cannot be decoded leaves the view empty.
 */
public class SDImageLoader {

	public void load(String path, ImageView view, boolean landscape) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap != null && landscape) {
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		view.setImageBitmap(bitmap);
	}
}
