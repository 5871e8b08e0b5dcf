package bz.goom.peach.host;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView keeps no POST: this one keeps the address and form of the last page
 * posted, for the host to load as the device would.
 */
@Implements(WebView.class)
public class PostingWebView extends ShadowWebView {
    private String mPostedUrl;
    private byte[] mPostedData;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        mPostedUrl = url;
        mPostedData = postData;
    }

    public String getPostedUrl() {
        return mPostedUrl;
    }

    public byte[] getPostedData() {
        return mPostedData;
    }
}
