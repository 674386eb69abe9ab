package net.norbenix.util;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class HtmlImageGetter implements Html.ImageGetter {
	InputStream is = null;

	@Override
	public Drawable getDrawable(String url) {
		Drawable d = null;
		try {
			if (!url.startsWith("http")) {
				// Relative image paths are resolved against the base URL; anything starting with
				// "http" is fetched as is.
				url = HttpUtil.getBaseURL() + url;// 相对地址拼接基础地址
			}
			is = (InputStream) new URL(url).getContent();
			d = Drawable.createFromStream(is, "src");
			// Scales the image tenfold in both directions. If the stream is not an image, d is
			// null and no image is shown.
			if (d != null) {
				d.setBounds(0, 0, 10 * d.getIntrinsicWidth(), 10 * d.getIntrinsicHeight());
			}
			is.close();
		} catch (IOException e) {
			Log.e(getClass().getName(), e.getMessage() == null ? e.toString() : e.getMessage());
		}
		return d;
	}
}
