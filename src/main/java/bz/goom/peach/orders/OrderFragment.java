/*
 * Collects a shipping address for the current order and then hands off to payment.
 * onActivityCreated requests the region tree with a week-long cache, and onResume fetches the
 * order while mOrder is null. Their listeners fill mRegionIds, the province list and the saved
 * defaults, or render the order's items and costs. The province, city and district fields open
 * pick lists built from the tree; each choice clears the levels below it and writes a region id
 * into the postal code field. Placing the order validates the form, sends the shipping information
 * and, once the server answers, switches to PaymentMethodFragment.
 */
package bz.goom.peach.orders;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bz.goom.peach.R;
import bz.goom.peach.app.LeftAndRightActivity;
import bz.goom.peach.app.UpButtonFragment;
import bz.goom.peach.db.Preference;
import bz.goom.peach.logging.ClickEvent;
import bz.goom.peach.request.ChinaDistrictRequest;
import bz.goom.peach.request.OrderRequest;
import bz.goom.peach.request.ShippingInfoUpdateRequest;
import bz.goom.peach.request.model.ChinaDistrict;
import bz.goom.peach.request.model.Order;
import bz.goom.peach.request.model.OrderProductList;

import com.flurry.android.FlurryAgent;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class OrderFragment extends Fragment implements UpButtonFragment {

    /**
     * Form values copied by validateInputs just before the shipping request; the province, city
     * and county strings hold region ids, and the rest hold the entered text.
     */
    private String mNameString;
    private String mPostalCodeString;
    private String mAddressString;
    private String mPhoneString;
    private String mChinaProvinceString;
    private String mChinaCityString;
    private String mChinaCountyString;
    private String mStreetAddressString;
    private boolean mDefaultAddressBoolean;

    private EditText mProvinces;
    private EditText mCities;
    private EditText mDistricts;
    private EditText mPostalCode;
    private EditText mAddress;
    private TextView mNumber;
    private TextView mShipping;
    private TextView mTotal;
    private TextView mName;
    private TextView mPhone;

    /**
     * Holds one OrderItemView per product, rebuilt by updateView and shown or hidden by the more
     * button.
     */
    private LinearLayout mOrderContainer;
    /**
     * Created only when no order is held yet, and dismissed in both branches of
     * OrderRequestListener.
     */
    private ProgressDialog mLoading;
    private CheckBox mDefaultAddress;

    private View mMore;
    private View mOrderView;

    /**
     * Runs the order, region and shipping requests; it is started in onResume and asked to stop in
     * onPause.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

    /**
     * Region tree from ChinaDistrictRequest; it stays null until that request succeeds, and
     * buildChinaDistrictList reads it.
     */
    private ChinaDistrict mChinaRegions;
    /**
     * Saved region ids from Preference, read in onCreateView but applied only once the region tree
     * arrives.
     */
    private String mDefaultProvince;
    private String mDefaultCity;
    private String mDefaultDistrict;

    /**
     * Backing lists of the three pick-list adapters; they are cleared and refilled in place, so
     * the adapters holding these same objects see the change after notifyDataSetChanged.
     */
    private ArrayList<String> mProvinceList = new ArrayList<String>();
    private ArrayList<String> mCityList = new ArrayList<String>();
    private ArrayList<String> mDistrictList = new ArrayList<String>();
    /**
     * Holds every region at all levels, keyed by its parent's id and its name (see regionId), as
     * one name may stand under several parents.
     */
    private HashMap<String,String> mRegionIds = new HashMap<String,String>(); //String: parent id/chinese, value: id

    private ArrayAdapter mProvincesAdapter;
    private ArrayAdapter mCitiesAdapter;
    private ArrayAdapter mDistrictsAdapter;

    /**
     * The order being addressed; it is null until OrderRequest succeeds, and both
     * onActivityCreated and onResume branch on it.
     */
    private Order mOrder;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.order_fragment, null);
        mNumber = (TextView) v.findViewById(R.id.number);
        mName = (TextView) v.findViewById(R.id.name);
        // Preset name and phone from the saved default address; an empty saved value leaves the
        // layout's text as it is.
        if (!TextUtils.isEmpty(Preference.getInstance().getAddressName())) {
            mName.setText(Preference.getInstance().getAddressName());
        }

        mPhone = (TextView) v.findViewById(R.id.phone);
        if (!TextUtils.isEmpty(Preference.getInstance().getAddressPhone())) {
            mPhone.setText(Preference.getInstance().getAddressPhone());
        }
        mProvinces = (EditText) v.findViewById(R.id.provinces);
        mCities = (EditText) v.findViewById(R.id.cities);
        mDistricts = (EditText) v.findViewById(R.id.counties);

        // Each adapter shares its list object, so refilling the list and notifying the adapter
        // changes what the next dialog shows.
        mProvincesAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item,
                mProvinceList);
        mCitiesAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item,
                mCityList);
        mDistrictsAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item,
                mDistrictList);

        mProvinces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent(ClickEvent.ORDER_PROVINCES.toString());
                // Picking a province clears city and district, since the old choices may not lie
                // under the new province.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setAdapter(mProvincesAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mProvinces.setText(mProvinceList.get(which));
                        mCities.setText("");
                        mDistricts.setText("");
                    }
                });
                builder.show();
            }
        });

        mCities.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent(ClickEvent.ORDER_CITIES.toString());
                if (TextUtils.isEmpty(mProvinces.getText())) { //不能为空
                    Toast.makeText(getActivity(), R.string.please_select_province, Toast.LENGTH_LONG).show();
                } else {
                    // Cities are the regions whose parent is the chosen province's id; if the
                    // province text matches no key, id is null and the list comes out empty.
                    String id = regionId(ChinaDistrict.CHINA_INDEX, mProvinces.getText());
                    buildChinaDistrictList(id, mCityList, mCitiesAdapter);
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            getActivity()).setAdapter(mCitiesAdapter,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    mCities.setText(mCityList.get(which));
                                    mDistricts.setText("");

                                    // Recomputes the city id from the text just set; with province
                                    // id P and city name N, the keys looked up are CHINA_INDEX/P's
                                    // name and then P/N.
                                    String id = regionId(regionId(ChinaDistrict.CHINA_INDEX, mProvinces.getText()), mCities.getText());
                                    // The postal code field takes the city's region id at once;
                                    // picking a district later replaces it with the district's id.
                                    mPostalCode.setText(id);
                                    // The city's districts, so that placing the order asks for one.
                                    buildChinaDistrictList(id, mDistrictList, mDistrictsAdapter);
                                }
                            });
                    builder.show();
                }
            }
        });

        mDistricts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent(ClickEvent.ORDER_DISTRICTS.toString());
                if (TextUtils.isEmpty(mCities.getText())) {//不能为空
                    Toast.makeText(getActivity(), R.string.please_select_city, Toast.LENGTH_LONG).show();
                } else {
                    // Districts are looked up by the selected city's id, so this needs mCities to
                    // hold a name present in mRegionIds.
                    final String id = regionId(regionId(ChinaDistrict.CHINA_INDEX, mProvinces.getText()), mCities.getText()); //获取县
                    buildChinaDistrictList(id, mDistrictList, mDistrictsAdapter);

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            getActivity()).setAdapter(mDistrictsAdapter,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    mDistricts.setText(mDistrictList.get(which));

                                    // Uses the city id captured when this dialog opened, so for
                                    // city id C and picked name N the key looked up is C/N.
                                    mPostalCode.setText(regionId(id, mDistrictList.get(which)));
                                }
                            });
                    builder.show();
                }
            }
        });

        mOrderContainer = (LinearLayout) v.findViewById(R.id.order_container);
        mShipping = (TextView) v.findViewById(R.id.shipping);
        mTotal = (TextView) v.findViewById(R.id.total);
        mPostalCode = (EditText) v.findViewById(R.id.postal_code);
        mPostalCode.setText(Preference.getInstance().getPostalCode());
        mAddress = (EditText) v.findViewById(R.id.address);
        mAddress.setText(Preference.getInstance().getStreetAddress());
        mDefaultAddress = (CheckBox) v.findViewById(R.id.default_address);

        // The place-order button; nothing is sent unless validateInputs accepts the form.
        mOrderView = v.findViewById(R.id.order);
        mOrderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent(ClickEvent.ORDER_PLACE_ORDER.toString());
                // 1. validate inputs
                if (validateInputs()) {
                    // 2. hide soft keyboard
                    hideSoftKeyboard();

                    // Created before the request so the success listener can switch to it; its
                    // arguments are set further down, and the listener only runs after this click
                    // handler has returned.
                    final PaymentMethodFragment fragment = new PaymentMethodFragment();
                    // 3. shipping info update request
                    ShippingInfoUpdateRequest request = new ShippingInfoUpdateRequest(mOrder.getId(), mNameString,
                            mAddressString, mPhoneString, mChinaProvinceString,
                            mChinaCityString, mChinaCountyString, mPostalCodeString,
                            mStreetAddressString, mDefaultAddressBoolean);
                    // Payment follows only once the server has the shipping information.
                    spiceManager.execute(request, new RequestListener<Order>() {
                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onRequestSuccess(Order order) {
                            ((LeftAndRightActivity) getActivity()).switchContent(fragment);
                        }
                    });

                    //save as default
                    if (mDefaultAddressBoolean) {
                        // Saved only when the default-address box was ticked; the stored province,
                        // city and district are region ids, which the region listener later turns
                        // back into field text.
                        Preference pref = Preference.getInstance();
                        pref.putChinaProvince(mChinaProvinceString);
                        pref.putChinaCity(mChinaCityString);
                        pref.putChinaDistrcit(mChinaCountyString);
                        pref.putStreetAddress(mStreetAddressString);
                        pref.putPostalCode(mPostalCodeString);
                        pref.putAddressName(mNameString);
                        pref.putAddressPhone(mPhoneString);
                    }

                    // 4. payment page, once the shipping information is sent
                    Bundle bundle = new Bundle();
                    bundle.putString("id", mOrder.getId());
                    fragment.setArguments(bundle);

                }

            }
        });

        // Read here but applied in ChinaDistrictRequestListener, because filling the fields needs
        // the region tree.
        mDefaultProvince = Preference.getInstance().getChinaProvince();
        mDefaultCity = Preference.getInstance().getChinaCity();
        mDefaultDistrict = Preference.getInstance().getChinaDistrict();

        mMore = v.findViewById(R.id.more);
        mMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent(ClickEvent.ORDER_ITEM_MORE.toString());
                // The view's selected state records whether the items are expanded; each tap flips
                // it, shows or hides mOrderContainer and rotates the button.
                if (!mMore.isSelected()) {
                    mMore.setSelected(true);
                    mOrderContainer.setVisibility(View.VISIBLE);

                    Animation rotation = AnimationUtils.loadAnimation(
                            getActivity(), R.anim.button_rotate);
                    // setFillAfter keeps the button in its rotated pose after the animation ends.
                    rotation.setFillAfter(true);
                    mMore.startAnimation(rotation);
                } else {
                    mMore.setSelected(false);
                    mOrderContainer.setVisibility(View.GONE);

                    Animation rotation = AnimationUtils.loadAnimation(
                            getActivity(), R.anim.button_rotate_back);
                    rotation.setFillAfter(true);
                    mMore.startAnimation(rotation);
                }
            }
        });

        return v;
    }

    /** The id of the region of this name under the given parent, or null. */
    private String regionId(String parentId, CharSequence name) {
        // Builds the key as parent id, slash, name; for example, parent id P and name N look up
        // P/N, and a name that is not under that parent gives null.
        return mRegionIds.get(parentId + "/" + name);
    }

    //根据上级id，查找区域
    private void buildChinaDistrictList(String id, ArrayList<String> list,
                                        ArrayAdapter adapter) {
        // Scans every region entry and keeps the names whose parent field equals id, so a null id
        // matches nothing and leaves the list empty.
        Set<Map.Entry<String, ArrayList<String>>> values = mChinaRegions.any()
                .entrySet();
        // Clearing first makes each call replace the previous choices instead of appending to
        // them.
        list.clear();

        Iterator iter = values.iterator();
        Map.Entry entry;
        while (iter.hasNext()) {
            entry = (Map.Entry) iter.next();
            ArrayList<String> list2 = (ArrayList<String>) entry.getValue();
            if (list2.get(ChinaDistrict.PARENT_INDEX).equals(id)) {
                list.add(list2.get(ChinaDistrict.CHINA_STRING_INDEX));
            }
        }

        // Notifies the adapter that shares this list object, so its dialog shows the new names.
        adapter.notifyDataSetChanged();
    }

    /**
     * Checks the fields from top to bottom and stops at the first empty one with a toast naming
     * it; only when every check passes does it copy the form into the fields used by the shipping
     * request.
     */
    private boolean validateInputs() {
        if (TextUtils.isEmpty(mName.getText().toString())) {
            Toast.makeText(getActivity(),
                    R.string.please_enter_name, Toast.LENGTH_LONG).show();
            return false;
        } else if (TextUtils.isEmpty(mProvinces.getText().toString())) {
            Toast.makeText(getActivity(),
                    R.string.please_select_province, Toast.LENGTH_LONG).show();
            return false;
        } else if (TextUtils.isEmpty(mCities.getText().toString())) {
            Toast.makeText(getActivity(),
                    R.string.please_select_city, Toast.LENGTH_LONG).show();
            return false;
        } else if ((!mDistrictList.isEmpty()) && (TextUtils.isEmpty(mDistricts.getText().toString()))) {
            Toast.makeText(getActivity(),
                    R.string.please_select_district, Toast.LENGTH_LONG).show();
            return false;
        } else if (TextUtils.isEmpty(mPostalCode.getText().toString())) {
            Toast.makeText(getActivity(),
                    R.string.please_enter_postal_code, Toast.LENGTH_LONG).show();
            return false;
        } else if (TextUtils.isEmpty(mAddress.getText().toString())) {
            Toast.makeText(getActivity(),
                    R.string.please_enter_street_address, Toast.LENGTH_LONG).show();
            return false;
        }

        mNameString = mName.getText().toString();

        // Joins the four parts with single spaces; for example, province A, city B, no district
        // and street C give "A B  C" with two spaces.
        mAddressString = mProvinces.getText().toString() + " " + mCities.getText().toString() + " "
                + mDistricts.getText().toString() + " " + mAddress.getText();
        mPhoneString = mPhone.getText().toString();
        // Converts names to ids by chaining lookups down the tree, each level keyed under the id
        // found for the level above; a level whose lookup finds no entry, such as an empty
        // district, comes out null.
        mChinaProvinceString = regionId(ChinaDistrict.CHINA_INDEX, mProvinces.getText());
        mChinaCityString = regionId(mChinaProvinceString, mCities.getText());
        mChinaCountyString = regionId(mChinaCityString, mDistricts.getText());
        mPostalCodeString = mPostalCode.getText().toString();
        mStreetAddressString = mAddress.getText().toString();
        mDefaultAddressBoolean = mDefaultAddress.isChecked();

        return true;
    }

    /**
     * Receives the order to be addressed; both branches close the loading dialog opened in
     * onActivityCreated.
     */
    private class OrderRequestListener implements RequestListener<Order> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Toast.makeText(getActivity(),
                    R.string.network_error, Toast.LENGTH_LONG).show();
            mLoading.dismiss();
            // On failure the user leaves the screen: the secondary menu is shown, the keyboard is
            // hidden and the back stack is popped.
            onUpButtonPressed();
            getFragmentManager().popBackStack();
        }

        @Override
        public void onRequestSuccess(Order order) {
            mLoading.dismiss();
            // Keeping the order lets a later onActivityCreated redraw it and stops onResume from
            // fetching it again.
            mOrder = order;
            updateView(order);
        }
    }

    /**
     * Turns the region tree into lookup tables and fills in the saved defaults; on failure only a
     * toast is shown and the pick lists stay empty.
     */
    private class ChinaDistrictRequestListener implements
            RequestListener<ChinaDistrict> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Toast.makeText(getActivity(),
                    R.string.network_error, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onRequestSuccess(ChinaDistrict chinaRegions) {
            if (chinaRegions != null) { //如果不为空
                mChinaRegions = chinaRegions;
                Set<Map.Entry<String, ArrayList<String>>> values = mChinaRegions
                        .any().entrySet();
                Iterator iter = values.iterator();
                Map.Entry entry;
                while (iter.hasNext()) {
                    entry = (Map.Entry) iter.next();
                    ArrayList<String> list2 = (ArrayList<String>) entry.getValue();
                    String key = (String) entry.getKey();
                    // Indexes each region under its parent id, a slash and its name, with its own
                    // key as the value; a second region with the same parent and name overwrites
                    // the first.
                    mRegionIds.put(list2.get(ChinaDistrict.PARENT_INDEX) + "/" + list2.get(ChinaDistrict.CHINA_STRING_INDEX), key);
                }
                // Top-level regions are those whose parent is ChinaDistrict.CHINA_INDEX, and they
                // form the province list.
                buildChinaDistrictList(ChinaDistrict.CHINA_INDEX, mProvinceList,
                        mProvincesAdapter);

                if (!TextUtils.isEmpty(mDefaultProvince)) {
                    // The saved defaults are region ids, so each field is filled with
                    // chinaRegions.get of the saved id.
                    mProvinces.setText(chinaRegions.get(mDefaultProvince));
                }

                if (!TextUtils.isEmpty(mDefaultCity)) {
                    mCities.setText(chinaRegions.get(mDefaultCity));
                }

                if (!TextUtils.isEmpty(mDefaultDistrict)) {
                    mDistricts.setText(chinaRegions.get(mDefaultDistrict));

                    // The saved district id replaces the postal code loaded in onCreateView,
                    // matching what a district pick writes.
                    mPostalCode.setText(mDefaultDistrict);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A retained order is redrawn directly; otherwise one is fetched (see onResume) with a
        // blocking progress dialog.
        if (mOrder == null) {
            mLoading = new ProgressDialog(getActivity());
            mLoading.setMessage(getString(R.string.loading));
            mLoading.show();
        } else {
            updateView(mOrder);
        }

        // The region tree is requested on every activity creation, but it is served from
        // RoboSpice's cache when a copy under this key is less than one week old.
        ChinaDistrictRequest request = new ChinaDistrictRequest();
        spiceManager.execute(request, request.createCacheKey(),
                DurationInMillis.ONE_WEEK, new ChinaDistrictRequestListener());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starting here pairs with shouldStop in onPause.
        spiceManager.start(getActivity());
        // Asked for on each resume until it has come, as onPause drops an answer on its way.
        if (mOrder == null) {
            OrderRequest orderRequest = new OrderRequest();
            spiceManager.execute(orderRequest, new OrderRequestListener());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        spiceManager.shouldStop();
    }

    /**
     * Up shows the activity's secondary menu instead of popping the back stack, and also closes
     * the keyboard.
     */
    @Override
    public void onUpButtonPressed() {
        ((LeftAndRightActivity) getActivity()).showSecondaryMenu();
        hideSoftKeyboard();
    }

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view in the window supplies the token; mAddress is used, so this must run after
        // onCreateView has set it.
        imm.hideSoftInputFromWindow(mAddress.getWindowToken(), 0);
    }

    @Override
    public String getTitle() {
        return getString(R.string.order_title);
    }

    private void updateView(Order order) {
        // Removes the old rows first, because this runs both from onActivityCreated and from the
        // order listener; an order with 3 products, for example, shows "3" and three OrderItemView
        // rows.
        mOrderContainer.removeAllViews();
        OrderProductList list = order.getOrder_products();
        mNumber.setText("" + list.size());
        for (int i = 0; i < list.size(); i++) {
            OrderItemView orderItem = (OrderItemView) View.inflate(getActivity(), R.layout.order_item, null);
            orderItem.setData(list.get(i));
            mOrderContainer.addView(orderItem);
        }

        mTotal.setText(order.getTotal_cost_string());
        mShipping.setText(order.getShipping_cost_string());
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clears every item from the menu, so no options show while this fragment is displayed.
        menu.clear();
    }
}
