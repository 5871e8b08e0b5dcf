/*
 * Lets the user pick Alipay, Visa or MasterCard and, for a card, enter four number groups plus an
 * expiry month and year. Tapping a method logs it to Flurry and shows or hides the card panel. The
 * month and year fields are filled from pick lists shown in dialogs. Continue first runs
 * validateInputs, which also copies the field texts into the string fields that the click handler
 * then reads, so the check must come before the bundle is built. The handler writes the method and
 * card data into this fragment's own arguments, then passes that same bundle to a new
 * PaymentFragment through LeftAndRightActivity.switchContent.
 */
package bz.goom.peach.orders;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import bz.goom.peach.R;
import bz.goom.peach.app.LeftAndRightActivity;
import bz.goom.peach.app.UpButtonFragment;
import bz.goom.peach.logging.ClickEvent;

import com.flurry.android.FlurryAgent;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

public class PaymentMethodFragment extends Fragment implements UpButtonFragment, View.OnClickListener {
    private View mAlipay;
    private View mVisa;
    private View mMaster;
    private RadioGroup mRadioGroup;
    private EditText mCard0;
    private EditText mCard1;
    private EditText mCard2;
    private EditText mCard3;
    private String mCard0String;
    private String mCard1String;
    private String mCard2String;
    private String mCard3String;
    private EditText mMonth;
    private EditText mYear;
    private String mMonthString;
    private String mYearString;
    private View mContinue;
    private View mCardInfo;
    private ArrayAdapter mMonthAdapter;
    private ArrayAdapter mYearAdapter;
    /**
     * The values are padded to two digits so the submitted month always has two characters.
     */
    private String[] mMonthList = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12",};
    private String[] mYearList = new String[20];
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This gives the twenty years "2014" through "2033". String.format with "%s" turns each
        // int into its decimal text.
        for (int i = 0; i < mYearList.length; i++) {
            mYearList[i] = String.format("%s", 2014 + i);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.payment_method, null);
        mAlipay = v.findViewById(R.id.alipay);
        mAlipay.setOnClickListener(this);
        mVisa = v.findViewById(R.id.visa);
        mVisa.setOnClickListener(this);
        mMaster = v.findViewById(R.id.master);
        mMaster.setOnClickListener(this);
        mRadioGroup = (RadioGroup) v.findViewById(R.id.radio_group);
        
        mCard0 = (EditText) v.findViewById(R.id.card0);
        mCard1 = (EditText) v.findViewById(R.id.card1);
        mCard2 = (EditText) v.findViewById(R.id.card2);
        mCard3 = (EditText) v.findViewById(R.id.card3);
        
        mCardInfo = v.findViewById(R.id.card_info);
        // The panel starts hidden and is shown only when a card method is clicked in onClick.
        mCardInfo.setVisibility(View.GONE);
        
        mContinue = v.findViewById(R.id.continue_payment);
        mContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed check has already shown a toast, so the click does nothing more.
                if (validateInputs()) {
                    hideSoftKeyboard();
                    PaymentFragment f = new PaymentFragment();
                    // The bundle is not copied, so the values put here persist in this fragment's
                    // arguments if the user comes back.
                    Bundle b = getArguments();
                    String paymethod = getPaymentMethod();
                    b.putString("paymethod", paymethod);
                    if (!paymethod.equals("alipay")) {
                        // The four groups are joined with no separator, so "1234", "5678", "9012"
                        // and "3456" become the sixteen-character "1234567890123456".
                        b.putString("cardnumber", mCard0String + mCard1String + mCard2String + mCard3String);
                        b.putString("cardexpiremonth", mMonthString);
                        b.putString("cardexpireyear", mYearString);
                    } else {
                        // The arguments are kept on going back: no earlier card goes to Alipay.
                        b.remove("cardnumber");
                        b.remove("cardexpiremonth");
                        b.remove("cardexpireyear");
                    }
                    f.setArguments(b);
                    ((LeftAndRightActivity)getActivity()).switchContent(f);
                }
            }
        });
        
        // Raw ArrayAdapters over the fixed lists. The dialog's item index matches the list index,
        // which the pick handlers use.
        mMonthAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, mMonthList);
        mYearAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, mYearList);
        mMonth = (EditText) v.findViewById(R.id.month);
        mYear = (EditText) v.findViewById(R.id.year);
        mMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setAdapter(mMonthAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the position tapped, so a tap on position 2 sets "03".
                        mMonth.setText(mMonthList[which]);
                    }
                });
                builder.show();
            }
        });
        mYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setAdapter(mYearAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mYear.setText(mYearList[which]);
                    }
                });
                builder.show();
            }
        });
        return v;
    }
    
    private boolean validateInputs() {
        boolean b = true;
        // Any checked id other than Alipay, including -1 when nothing is checked, requires all six
        // card fields.
        if (mRadioGroup.getCheckedRadioButtonId() != R.id.alipay) {
            mCard0String = mCard0.getText().toString();
            mCard1String = mCard1.getText().toString();
            mCard2String = mCard2.getText().toString();
            mCard3String = mCard3.getText().toString();
            mMonthString = mMonth.getText().toString();
            mYearString = mYear.getText().toString();
            // Only emptiness is checked here. Length, digits and the date value are left to the
            // gateway.
            if (TextUtils.isEmpty(mCard0String) || TextUtils.isEmpty(mCard1String)
                    || TextUtils.isEmpty(mCard2String) || TextUtils.isEmpty(mCard3String)
                    || TextUtils.isEmpty(mMonthString) || TextUtils.isEmpty(mYearString)) {
                Toast.makeText(getActivity(), R.string.please_fill_all_card_information, Toast.LENGTH_LONG).show();
                b = false;
            }
        }
        return b;
    }

    @Override
    public void onUpButtonPressed() {
        hideSoftKeyboard();
    }
    
    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The card field's window token identifies this fragment's window to the input method
        // manager.
        imm.hideSoftInputFromWindow(mCard0.getWindowToken(), 0);
    }

    @Override
    public String getTitle() {
        return getString(R.string.payment);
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alipay:
                // The event names come from ClickEvent, so Flurry logs one event per method tap.
                FlurryAgent.logEvent(ClickEvent.PAYMENT_METHOD_ALIPAY.toString());
                // Hiding the panel does not clear the fields. The Alipay branch in the continue
                // handler removes the card values from the arguments.
                mCardInfo.setVisibility(View.GONE);
                break;
            case R.id.visa:
                FlurryAgent.logEvent(ClickEvent.PAYMENT_METHOD_VISA.toString());
                mCardInfo.setVisibility(View.VISIBLE);
                break;
            case R.id.master:
                FlurryAgent.logEvent(ClickEvent.PAYMENT_METHOD_MASTER.toString());
                mCardInfo.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
    
    public String getPaymentMethod() {
        String s;
        // Any id other than master or visa, including -1 for no selection, maps to "alipay". The
        // continue handler then removes the card fields for that case.
        switch (mRadioGroup.getCheckedRadioButtonId()) {
            case R.id.alipay:
                s = "alipay";
                break;
            case R.id.master:
                s = "master";
                break;
            case R.id.visa:
                s = "visa";
                break;
            default:
                s = "alipay";
                break;
        }
        return s;
    }
}
