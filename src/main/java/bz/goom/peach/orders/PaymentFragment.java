/*
 * Shows the payment page for one order in a WebView, choosing the page from the "paymethod"
 * argument. Once the activity exists, onActivityCreated creates the progress dialog and adds the
 * JavaScript bridge. For "alipay" it then loads a GET page with the arguments as a query string
 * and the sign-in token in a header; for any other method it POSTs the arguments and the token as
 * a form. The WebViewClient shares the isRedirected flag across its callbacks to decide when to
 * dismiss the dialog. Page script ends the flow through the bridge.
 */
package bz.goom.peach.orders;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import bz.goom.peach.R;
import bz.goom.peach.app.Constants;
import bz.goom.peach.app.UpButtonFragment;
import bz.goom.peach.db.Preference;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class PaymentFragment extends Fragment implements UpButtonFragment{
    private WebView mWebView;
    private ProgressDialog mLoading;
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.payment_webview, null);
        mWebView = (WebView) v.findViewById(R.id.webview);
        // Focus is requested up front so that form fields inside the page can take keyboard input
        // without an extra tap.
        mWebView.requestFocus(View.FOCUS_DOWN);
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A tap can reach the view while another view holds focus, so both press and
                // release pull focus back before the page handles the touch.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the WebView still scrolls and
                // passes taps to the page.
                return false;
            }
        });
        
        mWebView.setWebViewClient(new WebViewClient() {
            // Shared by the three callbacks: set when an http link is loaded in place and cleared
            // when a page starts, so only a page that finished with no load started after it
            // dismisses the dialog.
            boolean isRedirected;
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean b = true;
                // Links starting with "http" (https included) stay inside this view. Any other
                // scheme returns true, so the WebView does not load it.
                if (url.startsWith("http")) {
                    view.loadUrl(url);
                    isRedirected = true;
                    b = false;
                }
                return b;
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Clearing here means a redirect flagged for the page being left does not block
                // the dismiss for the page that replaces it.
                isRedirected = false;
                super.onPageStarted(view, url, favicon);
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                if (!isRedirected) {
                    // mLoading is created in onActivityCreated before any load begins, so it is
                    // set by the time a page finishes.
                    mLoading.dismiss();
                }
                super.onPageFinished(view, url);
            }
        });
        
        
        // Zoom is turned off so the payment form keeps one fixed scale.
        WebSettings settings = mWebView.getSettings();
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        // JavaScript must be on for page script to reach the "Android" bridge added in
        // onActivityCreated.
        mWebView.getSettings().setJavaScriptEnabled(true);
        
        return v;
    }
    
    private void showAlipay() {
        mLoading.setMessage(getString(R.string.loading_alipay));
        mLoading.show();
        String id = getArguments().getString("id");
        // For id "42" this builds the base URL plus "/orders/42/alipay". addParameters then
        // appends every argument, including id and paymethod.
        String url = Constants.getBaseUrl() + String.format("/orders/%s/alipay", id);
        url = addParameters(url, getArguments());
        Map<String, String> extraHeaders = new HashMap<String, String>();
        // A GET load can carry extra headers, so the token travels as an Authorization header here
        // rather than in the query.
        extraHeaders.put("Authorization", "Token token=" + Preference.getInstance().getToken());
        mWebView.loadUrl(url, extraHeaders);
    }
    
    private void showPaygate() {
        mLoading.setMessage(getString(R.string.loading));
        mLoading.show();
        String id = getArguments().getString("id");
        String url = Constants.getBaseUrl() + String.format("/orders/%s/paygate_mobile", id);
        // The card number and expiry go in a POST body, not in the address. A WebView's POST
        // sends no extra headers, so the sign-in token goes in the body too; addParameters("")
        // gives "?" and the form.
        Bundle parameters = new Bundle(getArguments());
        // Copying the arguments first keeps the token out of the fragment's own bundle, which
        // PaymentMethodFragment edits and reuses.
        parameters.putString("token", Preference.getInstance().getToken());
        // substring(1) drops the leading "?", leaving a form body such as
        // "id=42&paymethod=visa&token=…".
        mWebView.postUrl(url, addParameters("", parameters).substring(1).getBytes());
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Page script calls this object as Android.showToast(message).
        mWebView.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");
        mLoading = new ProgressDialog(getActivity());
        
        // "paymethod" must be present in the arguments, or equals throws on null. Every value
        // other than "alipay" goes to the card gateway page.
        if (getArguments().getString("paymethod").equals("alipay")) {
            showAlipay();
        } else {
            showPaygate();
        }
    }
    
    @SuppressWarnings("deprecation")
    private String addParameters(String url, Bundle bundle) {
        // An address that already ends in "?" gets no second one, which is how the empty string
        // becomes just "?".
        if (!url.endsWith("?")) {
            url = url + "?";
        }
        List<NameValuePair> params = new LinkedList<NameValuePair>();
        // Keys follow the bundle's own iteration order. A value that is not a String comes back
        // from getString as null.
        for (String key : bundle.keySet()) {
            params.add(new BasicNameValuePair(key, bundle.getString(key)));
        }
        
        // Each name and value is URL-encoded as UTF-8 and the pairs are joined with "&", so "a b"
        // becomes "a+b". An empty bundle leaves the address ending in "?".
        String paramString = URLEncodedUtils.format(params, "utf-8");
        
        url += paramString;
        return url;
    }

    @Override
    public void onUpButtonPressed() {
        hideSoftKeyboard();
    }
    
    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mWebView.getWindowToken(), 0);
    }

    @Override
    public String getTitle() {
        return getString(R.string.payment);
    }
    
    private void finishOrder() {
        // Three back-stack pops leave this payment screen and the two screens below it.
        getActivity().getFragmentManager().popBackStack();
        getActivity().getFragmentManager().popBackStack();
        getActivity().getFragmentManager().popBackStack();
    }
    
    public class WebAppInterface {
        Context mContext;
        
        WebAppInterface(Context c) {
            mContext = c;
        }
        
        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
            // The toast text comes from the page, and showing it also closes the payment screens
            // through finishOrder.
            finishOrder();
         }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The SpiceManager follows the visible lifecycle: it is started on resume and asked to
        // stop on pause.
        spiceManager.start(getActivity());
    }
    
    @Override
    public void onPause() {
        super.onPause();
        spiceManager.shouldStop();
    }
}
