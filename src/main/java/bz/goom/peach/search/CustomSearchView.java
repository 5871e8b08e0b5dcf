/*
 * Action bar search box: an autocomplete field fed by SuggestAdapter, plus a cancel button and a
 * clear button. The view owns a SpiceManager that is started when it attaches to a window and
 * stopped when it detaches, and the same manager is handed to the suggestion adapter. A search
 * starts from the keyboard search action, the Enter key or a picked suggestion, and always goes
 * through startSearchFragment. That method either reruns the query in the current
 * SearchResultFragment or swaps in a new one. Cancel hands control back to SearchManager, which
 * restores the normal action bar.
 */
package bz.goom.peach.search;

import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bz.goom.peach.R;
import bz.goom.peach.app.LeftAndRightActivity;
import bz.goom.peach.logging.ClickEvent;
import bz.goom.peach.request.model.Query;

import com.flurry.android.FlurryAgent;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.HashMap;

public class CustomSearchView extends RelativeLayout implements
        AdapterView.OnItemClickListener {

    private AutoCompleteTextView mAutoCompView;
    private View mCancel;
    private View mX;

    /**
     * Its lifetime follows this view's window attachment: start in onAttachedToWindow, shouldStop
     * in onDetachedFromWindow.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    public CustomSearchView(Context context) {
        super(context);
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        spiceManager.start(getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Closes the keyboard that onFinishInflate forced open, so it does not stay up once the
        // box is gone.
        hideSoftKeyboard();
        spiceManager.shouldStop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain children with ids autocomplete, cancel and suggest_x;
        // the casts and listener calls below depend on them.
        mAutoCompView = (AutoCompleteTextView) findViewById(R.id.autocomplete);
        // Suggestions are fetched through this view's own spice manager, so they only work while
        // the view is attached.
        mAutoCompView.setAdapter(new SuggestAdapter(getContext(), spiceManager));
        mAutoCompView.setOnItemClickListener(this);
        mAutoCompView.setDropDownBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.white)));
        mAutoCompView.setImeActionLabel("Custom text",
                EditorInfo.IME_ACTION_SEARCH);
        mAutoCompView
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // Accept both the IME search action and a hardware Enter key; event is
                        // null for pure IME actions, so check it first. Enter comes down and up:
                        // the search runs once, on the way down.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH
                                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                                hideSoftKeyboard();
                                startSearchFragment(mAutoCompView.getText()
                                        .toString());
                            }
                            // Both the down and the up Enter event are reported as handled, even
                            // though only the down event searches.
                            return true;
                        }
                        // Any other editor action is left to the default handling.
                        return false;
                    }
                });
        // The box takes focus and opens the keyboard every time it is inflated, which
        // SearchManager.show does on each call.
        mAutoCompView.requestFocus();
        showSoftKeyboard();

        mCancel = findViewById(R.id.cancel);
        mCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent(ClickEvent.SEARCH_CANCEL.toString());

                hideSoftKeyboard();
                // Only the action bar is restored here; the text typed so far is not searched.
                SearchManager.getInstance().hide();
            }
        });
        mX = findViewById(R.id.suggest_x);
        mX.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent(ClickEvent.SEARCH_SUGGEST_X.toString());

                // Clears the field only; no search runs and the current results stay.
                mAutoCompView.setText("");
            }
        });
    }

    /**
     * Logs the query, then routes it to a results fragment. The context is cast to
     * LeftAndRightActivity, so this view must be inflated with that activity, as
     * SearchManager.show does.
     */
    private void startSearchFragment(String query) {
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("query", query);
        FlurryAgent.logEvent(ClickEvent.SEARCH.toString(), args);

        LeftAndRightActivity activity = (LeftAndRightActivity) getContext();
        Fragment current = activity.getCurrentFragment();
        // Reusing the current fragment reruns the search in place; otherwise the query travels in
        // the arguments under "query", which SearchResultFragment.onActivityCreated reads.
        if (current instanceof SearchResultFragment) {
            ((SearchResultFragment) current).search(query);
        } else {
            SearchResultFragment fragment = new SearchResultFragment();
            Bundle bundle = new Bundle();
            bundle.putString("query", query);
            fragment.setArguments(bundle);
            activity.switchContent(fragment);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        hideSoftKeyboard();
        // A null item does nothing. The box is set to the picked text first, so it shows the same
        // string that is searched.
        Query query = (Query) adapterView.getItemAtPosition(position);
        if (query != null) {
            mAutoCompView.setText(query.getQuery());
            startSearchFragment(query.getQuery());
        }
    }

    private void showSoftKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state, so this opens it only when it is currently
        // hidden.
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The field's window token is used to close the keyboard; with no window attached the
        // token is null.
        imm.hideSoftInputFromWindow(mAutoCompView.getWindowToken(), 0);
    }

    /**
     * SearchManager.show uses this to prefill the box with the query of the current results.
     */
    public void setText(String text) {
        mAutoCompView.setText(text);
    }
}
