// Stand-in for Umeng social share (com.umeng.socialize): an image to share, named by its URL; it is never loaded.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	public UMImage(Context context, String url) {
	}
}
