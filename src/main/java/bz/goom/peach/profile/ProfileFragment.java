/*
 * Shows the signed-in user's profile in three tabs: loved products, orders, and an account form
 * for name, email and photo. When the activity is created, the form is filled from Preference. If
 * a user id is stored, the user is also fetched through the SpiceManager, and the fetch listener
 * stores the result and refreshes the header, both lists and the form. Saving either uploads the
 * picked photo first and sends the user update from inside the upload listener, or sends the
 * update directly. The text on mButton holds the mode: while it reads the edit string the form is
 * read-only, otherwise it is being edited.
 */
package bz.goom.peach.profile;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import bz.goom.peach.app.BackAction;
import bz.goom.peach.app.LeftAndRightActivity;
import bz.goom.peach.app.UpButtonFragment;
import bz.goom.peach.db.Preference;
import bz.goom.peach.logging.ClickEvent;
import bz.goom.peach.orders.OrderDetailFragment;
import bz.goom.peach.request.OrderCancelRequest;
import bz.goom.peach.request.UpdateUserRequest;
import bz.goom.peach.request.UploadImageRequest;
import bz.goom.peach.request.UserRequest;
import bz.goom.peach.request.model.Image;
import bz.goom.peach.request.model.Order;
import bz.goom.peach.request.model.OrderList;
import bz.goom.peach.request.model.OrderProduct;
import bz.goom.peach.request.model.User;
import bz.goom.peach.util.ImageUtil;
import bz.goom.peach.util.MediaPathUtil;

import com.flurry.android.FlurryAgent;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

import java.io.IOException;
import java.text.SimpleDateFormat;

public class ProfileFragment extends Fragment implements ProfileTabGroup.OnProfileTabChangeListener, BackAction, UpButtonFragment {

    /**
     * Request code passed with the photo picker intent and matched in onActivityResult; any other
     * code is ignored there.
     */
    private static final int SELECT_PHOTO = 100;
    private LoveAdapter mLoveAdapter;
    private OrderAdapter mOrderAdapter;

    // Follow-up request run once the image upload has set the new image URL on the user.
    private class NextImageRequest implements Runnable {

        /**
         * Snapshot of the form taken when save is tapped; the upload listener writes the new image
         * URL into it before run sends it.
         */
        protected final User user;

        public NextImageRequest(User user) {
            this.user = user;
        }

        /**
         * Replaces the stored image URL that getUserFromForm copied from Preference with the URL
         * returned by the upload.
         */
        public void setImageUrl(String url) {
            user.setImage(url);
        }        

        /**
         * Does nothing here; onSaveProfileClick passes an anonymous subclass whose run sends the
         * update request.
         */
        @Override
        public void run() {
        }
    }

    /**
     * Chains the photo upload to the follow-up request. On failure the follow-up never runs, and
     * the loading dialog opened by onSaveProfileClick is closed here instead.
     */
    private class UploadImageListener implements RequestListener<Image> {

        private final NextImageRequest mNextRequest;

        public UploadImageListener(NextImageRequest nextRequest) {
            mNextRequest = nextRequest;
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_LONG).show();
            dissmissLoadingDialog();
        }

        @Override
        public void onRequestSuccess(Image image) {
            // The URL must be set before run, because run sends the user object as it stands at
            // that moment.
            mNextRequest.setImageUrl(image.getUrl());
            mNextRequest.run();
        }
    }

    /**
     * Ends every save, with or without a photo, and closes the loading dialog on both outcomes.
     */
    private class UpdateUserRequestListener implements RequestListener<User> {

        @Override
        public void onRequestFailure(SpiceException e) {
            Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_LONG).show();
            dissmissLoadingDialog();
        }

        @Override
        public void onRequestSuccess(User user) {
            Toast.makeText(getActivity(), R.string.success_update, Toast.LENGTH_LONG).show();
            PicassoTools.clearCache(Picasso.with(getActivity()));
            // Storing must come before putUserToView, which reads name and email back from
            // Preference, not from the returned user.
            Preference.getInstance().putUser(user);
            putUserToView();
            dissmissLoadingDialog();
        }
    }

    /**
     * Handles the profile fetch started in onActivityCreated; no loading dialog is shown for it,
     * so failure only toasts. A null user changes nothing.
     */
    private class UsersRequestListener implements RequestListener<User> {

        @Override
        public void onRequestFailure(SpiceException e) {
            Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onRequestSuccess(User user) {
            if (user != null) {
                Preference.getInstance().putUser(user);
                // Order detail reads the orders shown here from the cached user.
                Preference.getInstance().cacheUser(user);
                mHeader.setUser(user);
                mLoveAdapter.setProducts(user.getProducts());
                mOrderAdapter.setOrders(user.getOrders());
                putUserToView();
            }
        }
    }

    /**
     * Positions shared with ProfileTabGroup; selectTab shows the love list for any value other
     * than the account and order tabs.
     */
    public static final int ACCOUNT_TAB = 2;
    public static final int LOVE_TAB = 0;
    public static final int ORDER_TAB = 1;
    /**
     * -1 means no tab chosen yet, so a value given through setSelectedIndex before
     * onActivityCreated survives instead of being replaced by the love tab.
     */
    private int mSelectedIndex = -1;
    private EditText mEmail;
    private ImageView mProfileImage;
    private TextView mButton;
    private View mCamera;
    private Bitmap mSelectedImage;
    private ProgressDialog mLoadingDialog;
    private ImageUtil mImageUtil;
    /**
     * Non-null once a photo has been picked and decoded; onSaveProfileClick treats it as the
     * signal that an upload is needed.
     */
    private String mPath;
    private ProfileTabGroup mProfileTabGroup;
    private ListView mOrderList;
    private ListView mLoveList;
    private ProfileHeaderView mHeader;
    private View mAccountTab;
    /**
     * Requests run through this manager, which is started in onResume and asked to stop in
     * onPause.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_me, null);
        mEmail = (EditText) view.findViewById(R.id.email);
        // The email field starts read-only; only onEditProfileClick enables it.
        mEmail.setEnabled(false);
        mProfileTabGroup = (ProfileTabGroup) view.findViewById(R.id.profile_tab_group);
        mProfileTabGroup.setProfileTabChangListener(this);
        mProfileTabGroup.setVisibility(View.VISIBLE);
        mHeader = (ProfileHeaderView) view.findViewById(R.id.profile_header);
        mOrderList = (ListView) view.findViewById(R.id.order_list);
        mLoveList = (ListView) view.findViewById(R.id.love_list);
        mAccountTab = view.findViewById(R.id.account_tab);

        mOrderAdapter = new OrderAdapter(getActivity());
        mLoveAdapter = new LoveAdapter(getActivity(), true);
        mOrderList.setAdapter(mOrderAdapter);
        mLoveList.setAdapter(mLoveAdapter);

        mCamera = view.findViewById(R.id.camera);
        mProfileImage = (ImageView) view.findViewById(R.id.profile_photo);
        mButton = (TextView) view.findViewById(R.id.button);
        mButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A button reading edit means view mode, so the tap enters edit mode; a button
                // reading save means the tap saves.
                if (isEdit()) {
                    FlurryAgent.logEvent(ClickEvent.PROFILE_EDIT.toString());
                    onEditProfileClick();
                } else {
                    FlurryAgent.logEvent(ClickEvent.PROFILE_SAVE.toString());
                    onSaveProfileClick();
                }
            };
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These need the activity, so they are built here rather than in onCreateView.
        mImageUtil = new ImageUtil(getActivity());
        mLoadingDialog = new ProgressDialog(getActivity());
        mLoadingDialog.setMessage(getString(R.string.loading));
        mOrderList.setDivider(null);
        mLoveList.setDivider(null);
        if (mSelectedIndex == -1) {
            mSelectedIndex = LOVE_TAB;
        }
        // With no stored name the fragment opens straight into edit mode so the profile can be
        // filled in.
        if (TextUtils.isEmpty(Preference.getInstance().getUserName())) {
            onEditProfileClick();
        } else {
            changeHeaderToProfileType();
        }
        mCamera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent(ClickEvent.PROFILE_SELECT_PHOTO.toString());
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, SELECT_PHOTO);
            }
        });
        // In edit mode a tap on the photo opens the picker. In view mode it only switches to edit
        // mode, unlike the camera view, which always opens the picker.
        mProfileImage.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent(ClickEvent.PROFILE_SELECT_PHOTO.toString());
                if (!isEdit()) {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                    photoPickerIntent.setType("image/*");
                    startActivityForResult(photoPickerIntent, SELECT_PHOTO);
                } else {
                    onEditProfileClick();
                }
            }
        });
        // putUserToView shows the stored values at once; UsersRequestListener replaces them once
        // the fetch returns.
        if (Preference.getInstance().getUserId() != null) {
            UserRequest request = new UserRequest(Preference.getInstance().getUserId());
            spiceManager.execute(request, new UsersRequestListener());
            putUserToView();
        }
        selectTab(mSelectedIndex);
    }

    /**
     * Hides all three panes, then shows one. For example, 1 shows the order list, and any unknown
     * value shows the love list.
     */
    public void selectTab(int selectedIndex) {
        mSelectedIndex = selectedIndex;
        mProfileTabGroup.setTab(mSelectedIndex);
        mOrderList.setVisibility(View.GONE);
        mLoveList.setVisibility(View.GONE);
        mAccountTab.setVisibility(View.GONE);
        if (selectedIndex == ACCOUNT_TAB) {
            mAccountTab.setVisibility(View.VISIBLE);
        } else if (selectedIndex == ORDER_TAB) {
            mOrderList.setVisibility(View.VISIBLE);
        } else {
            mLoveList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean handleBackAction() {
        FlurryAgent.logEvent(ClickEvent.PROFILE_LEAVE_WITHOUT_SAVING.toString());
        boolean ret = false;
        if (!isEdit()) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.leave_without_saving)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FlurryAgent.logEvent(ClickEvent.PROFILE_LEAVE_WITHOUT_SAVING_YES.toString());
                            getActivity().getFragmentManager().popBackStack();
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FlurryAgent.logEvent(ClickEvent.PROFILE_LEAVE_WITHOUT_SAVING_NO.toString());
                            
                        }
                    }).show();
            ret = true;
        }
        return ret;
    }

    public boolean isEdit() {
        // Only valid after onCreateView has set mButton; true means the form is read-only.
        return mButton.getText().equals(getString(R.string.edit));
    }

    @Override
    public void onUpButtonPressed() {
        hideSoftKeyboard();
    }

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the email field's window token, so the view must exist.
        imm.hideSoftInputFromWindow(mEmail.getWindowToken(), 0);
    }

    @Override
    public String getTitle() {
        return getString(R.string.profile);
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
    public void onTabChange(final int position) {
        // Asks for confirmation only when leaving the account tab while the form is being edited.
        // For example, tapping orders mid-edit shows the dialog, and yes switches tabs and reloads
        // name and email from Preference, dropping the edits.
        if (position != ACCOUNT_TAB && mSelectedIndex == ACCOUNT_TAB && !isEdit()) {
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
            .setTitle(R.string.leave_without_saving)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FlurryAgent.logEvent(ClickEvent.PROFILE_LEAVE_WITHOUT_SAVING_YES.toString());
                            mSelectedIndex = position;
                            selectTab(mSelectedIndex);
                            putUserToView();
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FlurryAgent.logEvent(ClickEvent.PROFILE_LEAVE_WITHOUT_SAVING_NO.toString());
                            mProfileTabGroup.setTab(ACCOUNT_TAB);
                        }
                    }).create();
            // Every dismissal puts the tab strip on the tab whose content shows: the tapped tab
            // after "yes", which has already been selected, and the account tab otherwise.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mProfileTabGroup.setTab(mSelectedIndex);
                }
            });
            dialog.show();
        } else {
            // Any other change switches directly and chooses the mode again from whether a name is
            // stored.
            mSelectedIndex = position;
            selectTab(mSelectedIndex);
            if (TextUtils.isEmpty(Preference.getInstance().getUserName())) {
                onEditProfileClick();
            } else {
                changeHeaderToProfileType();
            }
        }
    }

    private void changeHeaderToProfileType() {
        mHeader.setType(ProfileHeaderView.Type.PROFILE);
        mEmail.setEnabled(false);
        mButton.setText(R.string.edit);
    }

    public void setSelectedIndex(int selectedIndex) {
        mSelectedIndex = selectedIndex;
    }

    /**
     * Id, image URL and follow counts come from Preference, and name and email come from the form,
     * so unsaved stored values fill the remaining fields.
     */
    public User getUserFromForm() {
        Preference pref = Preference.getInstance();
        User user = new User();
        user.setId(pref.getUserId());
        user.setImage(pref.getUserImageURL());
        user.setFollowing(pref.getFollowing());
        user.setFollowers(pref.getFollowers());
        user.setName(mHeader.getName().getText().toString());
        user.setEmail(mEmail.getText().toString());
        return user;
    }

    private void putUserToView() {
        Preference pref = Preference.getInstance();
        mHeader.setName(pref.getUserName());
        // Guards calls made before onCreateView has bound the field.
        if (mEmail != null) {
            mEmail.setText(pref.getUserEmail());
        }
    }

    private void dissmissLoadingDialog() {
        // The dialog only exists after onActivityCreated.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    public void onEditProfileClick() {
        mHeader.setType(ProfileHeaderView.Type.EDIT_PROFILE);
        mEmail.setEnabled(true);
        mButton.setText(R.string.save);
    }

    /**
     * Checks in order: a photo, either picked or already stored, then name, then email. The first
     * failure toasts and stops. For example, with no photo at all the photo message shows whatever
     * the name holds.
     */
    public void onSaveProfileClick() {
        if (mPath == null && Preference.getInstance().getUserImageURL() == null) {
            Toast.makeText(getActivity(), R.string.please_select_photo, Toast.LENGTH_LONG).show();
        } else if (checkEmpty(mHeader.getName(), R.string.please_enter_name)
                || checkEmpty(mEmail, R.string.please_enter_email)) {
            return;
        } else {
            // Left open until UploadImageListener or UpdateUserRequestListener closes it.
            mLoadingDialog.show();
            if (mPath != null) {
                // The upload reads its path from mImageUtil; mPath here only decides that an
                // upload is needed.
                UploadImageRequest uploadRequest = new UploadImageRequest(
                        mImageUtil.getSelectedImagePath());
                // The form is read now, at tap time, so later edits do not reach the request sent
                // after the upload.
                spiceManager.execute(uploadRequest, new UploadImageListener(new NextImageRequest(getUserFromForm()) {

                    @Override
                    public void run() {
                        UpdateUserRequest request = new UpdateUserRequest(user);
                        spiceManager.execute(request, new UpdateUserRequestListener());
                    }
                }));
            } else {
                UpdateUserRequest request = new UpdateUserRequest(getUserFromForm());
                spiceManager.execute(request, new UpdateUserRequestListener());
            }
            // Switches back to view mode at once, without waiting for the request to finish.
            changeHeaderToProfileType();
        }
    }

    /**
     * Returns true, after toasting the given message, only when the field has zero length; a field
     * of spaces passes.
     */
    private boolean checkEmpty(EditText view, int id) {
        boolean ret = false;
        if (TextUtils.isEmpty(view.getText().toString())) {
            Toast.makeText(getActivity(), id, Toast.LENGTH_LONG).show();
            ret = true;
        }
        return ret;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        switch (requestCode) {
            case SELECT_PHOTO:
                // Only a successful pick with data is used. A cancelled pick keeps the previous
                // mPath and image, and so does a pick that fails to decode.
                if (resultCode == getActivity().RESULT_OK) {
                    Uri selectedImage = imageReturnedIntent.getData();
                    try {
                        mSelectedImage = mImageUtil.decodeUri(selectedImage);
                        // Set only after decoding succeeds, so a failed decode leaves the earlier
                        // path and photo in place.
                        mPath = MediaPathUtil.getPath(getActivity(), selectedImage);
                        mProfileImage.setImageBitmap(mSelectedImage);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), R.string.please_select_photo, Toast.LENGTH_LONG).show();
                    }
                }
        }
    }

    /**
     * Binds the user's orders to rows. A row tap opens the order detail, and a cancel control
     * appears only for orders still being prepared.
     */
    private class OrderAdapter extends BaseAdapter {
        /**
         * Status code for which cancelling is offered.
         */
        private static final int STATUS_PREPARING = 3;
        private final Context mContext;
        private OrderList orders;

        public OrderAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so getItem is never reached before setOrders supplies
            // data.
            return orders == null ? 0 : orders.size();
        }

        @Override
        public Order getItem(int position) {
            return orders == null ? null : orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids come from the order's own hashCode; hasStableIds below declares them stable.
            return getItem(position).hashCode();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            if (v == null) {
                v = LayoutInflater.from(mContext).inflate(R.layout.ordered_item, parent, false);
            }

            ImageView image = (ImageView) v.findViewById(R.id.image);
            TextView title = (TextView) v.findViewById(R.id.title);
            TextView orderId = (TextView) v.findViewById(R.id.order_id);
            TextView date = (TextView) v.findViewById(R.id.date);
            TextView status = (TextView) v.findViewById(R.id.status);
            TextView cancel = (TextView) v.findViewById(R.id.cancel);
            View cancelDivider = v.findViewById(R.id.cancel_divider);

            final Order order = getItem(position);

            // Rows are recycled, so both listeners are set again on each bind to capture this
            // row's order and position.
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    FlurryAgent.logEvent(ClickEvent.PROFILE_ORDER_CANCEL.toString());
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FlurryAgent.logEvent(ClickEvent.PROFILE_ORDER_CANCEL_YES.toString());
                            spiceManager.execute(new OrderCancelRequest(order.getId()), new RequestListener<Order>() {
                                
                                @Override
                                public void onRequestSuccess(Order result) {
                                    // The list may have been replaced or shortened by setOrders
                                    // while the cancel ran, so the index is checked before the
                                    // returned order replaces the row's entry and its status and
                                    // cancel control refresh.
                                    if (position < orders.size()) {
                                        orders.set(position, result);
                                        notifyDataSetChanged();
                                    }
                                }
                                
                                @Override
                                public void onRequestFailure(SpiceException spiceException) {
                                    Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FlurryAgent.logEvent(ClickEvent.PROFILE_ORDER_CANCEL_NO.toString());
                        }
                    });
                    builder.setMessage(R.string.are_you_sure);
                    builder.show();
                }
            });

            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    FlurryAgent.logEvent(ClickEvent.PROFILE_ORDER_ITEM.toString());
                    Fragment fragment = new OrderDetailFragment();
                    Bundle bundle = new Bundle();
                    // OrderDetailFragment receives only the id under "order_id"; the cast requires
                    // the host to be a LeftAndRightActivity.
                    bundle.putString("order_id", order.getId());
                    fragment.setArguments(bundle);
                    ((LeftAndRightActivity) getActivity()).switchContent(fragment);
                }
            });

            // Only the first product's image and title are shown, followed by the number of
            // products. For example, three products show as "Title (3)". With no products, the
            // row shows neither.
            if (order.getOrder_products() != null && !order.getOrder_products().isEmpty()) {
                OrderProduct product = order.getOrder_products().get(0);
                Picasso.with(mContext).load(product.getImage()).into(image);
                title.setText(product.getTitle() + " (" + order.getOrder_products().size() + ")");
            } else {
                Picasso.with(mContext).cancelRequest(image);
                image.setImageDrawable(null);
                title.setText("");
            }
            orderId.setText(order.getId());
            // Formats as year.month.day with zero-padded month and day.
            SimpleDateFormat dt = new SimpleDateFormat("yyyy.MM.dd");
            date.setText(dt.format(order.getCreated_at()));
            if (order.getStatus_cd() == STATUS_PREPARING) {
                cancel.setVisibility(View.VISIBLE);
                cancelDivider.setVisibility(View.VISIBLE);
            } else {
                cancel.setVisibility(View.GONE);
                cancelDivider.setVisibility(View.GONE);
            }

            // The status text is only set when the order carries one.
            if (order.getStatus_string() != null) {
                status.setText(order.getStatus_string());
            }
            return v;
        }

        /**
         * Replaces the whole list and redraws; null leaves the list empty.
         */
        public void setOrders(OrderList orders) {
            this.orders = orders;
            notifyDataSetChanged();
        }
    }

}
