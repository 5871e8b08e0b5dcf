/*
 * Turns phone numbers into E.164 digits without the leading plus, using the SIM's country for
 * numbers written without a country code. init stores a shared instance, and getInstance returns
 * null until init has run. getMyPhoneNumber reads the device's own line number and normalizes it.
 */
package bz.goom.peach.profile;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class PhoneUtil {

    private static PhoneUtil instance;

    private Context mContext;

    public PhoneUtil(Context context) {
        mContext = context;
    }

    public static void init(Context context) {
        instance = new PhoneUtil(context);
    }

    public static PhoneUtil getInstance() {
        return instance;
    }

    public String normalize(String phone) throws NumberParseException {
        String simCountryCode = getCountryCode();

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        // The SIM country is the default region, so a number written without a country code is
        // read as a number of that country.
        Phonenumber.PhoneNumber phoneProto = phoneUtil.parse(phone, simCountryCode);
        String normalized = phoneUtil.format(phoneProto,
                PhoneNumberUtil.PhoneNumberFormat.E164);
        // Strips the plus from the E.164 form, so "+15551234567" becomes "15551234567".
        if(normalized.startsWith("+")){
            normalized = normalized.substring(1);
        }
        return normalized;
    }

    public String getMyPhoneNumber() {
        TelephonyManager phoneManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String number = null;
        try {
            // If parsing fails the trace is printed and null is returned, so callers must handle
            // null.
            number = normalize(phoneManager.getLine1Number());
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        return number;
    }

    public String getCountryCode() {
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Upper-cased because libphonenumber takes region codes like "US", while the telephony
        // service reports lowercase ISO codes.
        return telephonyManager.getSimCountryIso().toUpperCase();
    }
}
