/*
 * Lets the user write a review of one product above a list of existing comments, and posts it to
 * the server. The view setup reads "product_id" from the arguments and wires the submit button. A
 * tap with text, when the host activity confirms a login, sends a CommentRequest through the
 * SpiceManager and shows a progress dialog. The manager runs only between onResume and onPause. On
 * success the new comment is prepended to the product that ProductManager holds, and the fragment
 * pops itself off the back stack.
 */
package bz.goom.peach.item;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bz.goom.peach.R;
import bz.goom.peach.app.LeftAndRightActivity;
import bz.goom.peach.app.UpButtonFragment;
import bz.goom.peach.logging.ClickEvent;
import bz.goom.peach.request.CommentRequest;
import bz.goom.peach.request.model.Comment;
import bz.goom.peach.request.model.CommentList;
import bz.goom.peach.request.model.Product;

import com.flurry.android.FlurryAgent;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.squareup.picasso.Picasso;

public class WriteReviewFragment extends Fragment implements UpButtonFragment {

    /**
     * Requests run through JacksonSpringAndroidSpiceService; the manager is started in onResume
     * and stopped in onPause, so execute is only meant to be called while the fragment is resumed.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    /**
     * Held by reference and read on each adapter call; while null the list shows no rows.
     */
    private CommentList mCommentList;

    private ListView mList;
    private EditText mText;
    private View mSubmit;
    private String mProductId;
    private ProgressDialog mLoadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.write_review, null);
        mList = (ListView) v.findViewById(R.id.list);
        mText = (EditText) v.findViewById(R.id.edit);
        mSubmit = v.findViewById(R.id.submit);
        mLoadingDialog = new ProgressDialog(getActivity());
        // The fragment must be created with an arguments Bundle; this id keys both the
        // CommentRequest and the ProductManager lookup after a successful post.
        mProductId = getArguments().getString("product_id");
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged on every tap, including taps rejected below.
                FlurryAgent.logEvent(ClickEvent.COMMENT_SUBMIT.toString());
                // Only an empty string is rejected; text of spaces alone passes and is posted.
                if (TextUtils.isEmpty(mText.getText().toString())) {
                    Toast.makeText(getActivity(), R.string.please_fill_content, Toast.LENGTH_LONG).show();
                } else if (((LeftAndRightActivity) getActivity()).verifyUserLogIn()) {
                    Comment comment = new Comment();
                    comment.setBody(mText.getText().toString());
                    mLoadingDialog.setMessage(getString(R.string.saving));
                    // The dialog stays up until one of the ReviewRequestListener callbacks
                    // dismisses it.
                    mLoadingDialog.show();
                    CommentRequest request = new CommentRequest(comment, mProductId);
                    spiceManager.execute(request, new ReviewRequestListener());
                }
            }
        });

        mList.setAdapter(new ReviewAdapter());
        return v;
    }

    /**
     * Only stores the reference; ReviewAdapter reads this field on each getCount and getItem, so
     * rows reflect it the next time the ListView lays out.
     */
    public void setProduct(CommentList commentList) {
        mCommentList = commentList;
    }

    @Override
    public void onResume() {
        super.onResume();
        spiceManager.start(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        spiceManager.shouldStop();
    }

    @Override
    public void onUpButtonPressed() {
        hideSoftKeyboard();
    }

    @Override
    public String getTitle() {
        return getString(R.string.reviews_title);
    }

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mText.getWindowToken(), 0);
    }

    private class ReviewRequestListener implements RequestListener<Comment> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            mLoadingDialog.dismiss();
            // The typed text is left in the field, so the user can tap submit again.
            Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onRequestSuccess(Comment comment) {
            mLoadingDialog.dismiss();
            hideSoftKeyboard();
            // Put the new comment at the top of the cached product's comments
            Product product = ProductManager.getInstance().getProduct(mProductId);
            // With no cached product, only the back-stack pop below happens.
            if (product != null) {
                if (product.getComments() == null) {
                    product.setComments(new CommentList());
                }
                product.getComments().add(0, comment);
            }
            getActivity().getFragmentManager().popBackStack();
        }
    }

    private class ReviewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as empty, so getItem is never reached while mCommentList is null.
            return mCommentList == null ? 0 : mCommentList.size();
        }

        @Override
        public Comment getItem(int position) {
            return mCommentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // Recycled rows are reused, and both the image and the text are overwritten below.
            if (v == null) {
                v = View.inflate(getActivity(), R.layout.review_item, null);
            }
            Comment comment = getItem(position);
            ImageView image = (ImageView) v.findViewById(R.id.image);
            TextView text = (TextView) v.findViewById(R.id.text);

            Picasso.with(getActivity())
                    .load(comment.getCommenter_image())
                    .into(image);
            text.setText(comment.getBody());
            return v;
        }
    }
}
