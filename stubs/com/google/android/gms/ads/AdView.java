// Stand-in for the ad service's AdView: a plain banner that shows its lifecycle state in place of an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		setText("Ad loaded");
	}

	public void pause() {
		setText("Ad paused");
	}

	public void resume() {
		setText("Ad resumed");
	}

	public void destroy() {
		setText("Ad destroyed");
	}
}
