// Small working replacement for loopj's SmartImageView (not served as a jar): an ImageView that
// loads the image at a URL (through utils.Servers, as every address the app names) on a background
// thread and shows it; a null URL clears the view.
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

import com.solberix.tracker.utils.Servers;

public class SmartImageView extends ImageView {
	private String url;

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(final String url) {
		this.url = url;
		setImageDrawable(null);
		if (url == null) {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					InputStream in = new URL(Servers.at(url)).openStream();
					final Bitmap bitmap;
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
					// the main looper, not View.post: from this thread that can race the view's attaching
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							// a later setImageUrl wins over a slower earlier load
							if (url.equals(SmartImageView.this.url)) {
								setImageBitmap(bitmap);
							}
						}
					});
				} catch (Exception e) {
					// the view stays empty, as for a missing image
				}
			}
		}).start();
	}
}
