/*
 * Stand-in for the system web engine's POST load: Robolectric's WebView has no engine and drops
 * postUrl. This shadow loads the URL as Robolectric's loadUrl does and keeps the posted body.
 */
package webengine;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowPostingWebView extends ShadowWebView {
	private byte[] lastPostData;

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		lastPostData = postData;
		loadUrl(url);
	}

	public byte[] getLastPostData() {
		return lastPostData;
	}
}
