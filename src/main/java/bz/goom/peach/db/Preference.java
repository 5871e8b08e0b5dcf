/*
 * Keeps the signed-in user's profile, follow counts, token, default China shipping address and
 * chat state in one SharedPreferences file. Each put method writes a single key with commit(),
 * which writes synchronously, and each get method reads it back with a fixed default. A
 * process-wide instance is set by init and returned by getInstance, which gives null until init
 * has run. putUser spreads a User object across the individual put methods and subscribes to a
 * push channel, while cacheUser keeps a User in memory only, apart from the stored keys.
 */
package bz.goom.peach.db;

import android.content.Context;
import android.content.SharedPreferences;

import bz.goom.peach.request.model.User;
import bz.goom.peach.request.model.UserChinaAddress;
import bz.goom.peach.request.model.UserChinaAddressList;

import com.parse.ParsePush;

public class Preference {
    /**
     * Name of the SharedPreferences file that every key below is stored in.
     */
    private static final String PREF = "pref";
    private static final String USER_NAME = "user_name";
    private static final String USER_IMAGE_URL = "user_image";
    private static final String USER_ID = "user_id";
    private static final String USER_PHONE = "user_phone";
    private static final String USER_CITY = "user_city";
    private static final String USER_ADDRESS_DETAIL = "address_detail";
    private static final String USER_EMAIL = "user_email";
    private static final String USER_FOLLOWING = "user_following";
    private static final String USER_FOLLOWERS = "user_followers";
    private static final String USER_TOKEN = "user_token";
    private static final String CHINA_PROVINCE = "china_province";
    private static final String CHINA_CITY = "china_city";
    private static final String CHINA_DISTRICT = "china_county";
    private static final String POSTAL_CODE = "postal_code";
    private static final String STREET_ADDRESS = "street_address";
    private static final String ADDRESS_NAME = "address_name";
    private static final String ADDRESS_PHONE = "address_phone";
    private static final String CHAT_ACCOUNT_CREATED = "chat_account_created";
    private static final String CHAT_LAST_ID = "chat_last_id";

    private Context mContext;
    /**
     * Set only by init; every caller of getInstance depends on init having run first.
     */
    private static Preference instance;
    private final SharedPreferences mPref;

    /**
     * In-memory only: never written to mPref, so it is lost when the process ends or when init
     * builds a new instance.
     */
    private User mUser;
    private String lastChatMessageId;

    /**
     * Each call replaces the shared instance, so any User held by cacheUser on the previous
     * instance is no longer reachable through getInstance.
     */
    public static void init(Context context){
        instance = new Preference(context);
    }

    public static Preference getInstance(){
        return instance;
    }

    public Preference(Context context) {
        mContext = context;
        // Mode 0 is Context.MODE_PRIVATE.
        mPref = context.getSharedPreferences(PREF, 0);
    }

    public String getUserId() {
        // Defaults to null when nothing is stored, unlike the name, phone and address getters,
        // which default to "".
        return mPref.getString(USER_ID, null);
    }

    public void putUserId(String userId) {
        // commit() writes to disk before returning, so each put method blocks its caller for one
        // write.
        mPref.edit().putString(USER_ID, userId).commit();
    }

    public String getUserImageURL() {
        return mPref.getString(USER_IMAGE_URL, null);
    }

    public void putUserImageURL(String url) {
        mPref.edit().putString(USER_IMAGE_URL, url).commit();
    }

    public void putUserName(String name) {
        mPref.edit().putString(USER_NAME, name).commit();
    }

    public void putUserPhone(String phone) {
        mPref.edit().putString(USER_PHONE, phone).commit();
    }

    public void putUserCity(String city){
        mPref.edit().putString(USER_CITY, city).commit();
    }
    
    public void putUserAddressDetail(String detail){
        mPref.edit().putString(USER_ADDRESS_DETAIL, detail).commit();
    }

    public void putUserEmail(String email){
        mPref.edit().putString(USER_EMAIL, email).commit();
    }

    public String getUserName() {
        return mPref.getString(USER_NAME, "");
    }

    public String getUserPhone() {
        return mPref.getString(USER_PHONE, "");
    }

    public String getUserCity(){
        return mPref.getString(USER_CITY, "");
    }
    

    public String getUserAddressDetail(){
        return mPref.getString(USER_ADDRESS_DETAIL, "");
    }

    public String getUserEmail(){
        return mPref.getString(USER_EMAIL,"");
    }


    public void putFollowing(int following){
        mPref.edit().putInt(USER_FOLLOWING, following).commit();
    }
    
    public void putFollowers(int followers){
        mPref.edit().putInt(USER_FOLLOWERS, followers).commit();
    }

    /**
     * Both counts default to 0 when they were never stored.
     */
    public int getFollowing(){
        return mPref.getInt(USER_FOLLOWING,0);
    }

    public int getFollowers(){
        return mPref.getInt(USER_FOLLOWERS,0);
    }

    public void putToken(String token){
        mPref.edit().putString(USER_TOKEN,token).commit();
    }

    public String getToken(){
        // null means no token has been stored.
        return mPref.getString(USER_TOKEN,null);
    }
    
    public void putChinaDistrcit(String chinaCounty){
        // The CHINA_DISTRICT constant holds the key string "china_county", so this value and
        // getChinaDistrict share that key.
        mPref.edit().putString(CHINA_DISTRICT, chinaCounty).commit();
    }
    
    public void putChinaCity(String chinaCity){
        mPref.edit().putString(CHINA_CITY, chinaCity).commit();
    }
    
    public void putChinaProvince(String chinaProvince){
        mPref.edit().putString(CHINA_PROVINCE, chinaProvince).commit();
    }
    
    public void putStreetAddress(String street_address){
        mPref.edit().putString(STREET_ADDRESS, street_address).commit();
    }
    
    public void putPostalCode(String postal_code){
        mPref.edit().putString(POSTAL_CODE, postal_code).commit();
    }

    public void putAddressPhone(String phone) {
        mPref.edit().putString(ADDRESS_PHONE, phone).commit();
    }
    
    public void putAddressName(String name) {
        mPref.edit().putString(ADDRESS_NAME, name).commit();
    }

    public String getStreetAddress(){
        return mPref.getString(STREET_ADDRESS, "");
    }
    
    public String getChinaProvince(){
        return mPref.getString(CHINA_PROVINCE, "");
    }
    
    public String getChinaCity(){
        return mPref.getString(CHINA_CITY, "");
    }
    
    public String getChinaDistrict(){
        return mPref.getString(CHINA_DISTRICT, "");
    }
    
    public String getPostalCode(){
        return mPref.getString(POSTAL_CODE, "");
    }
    
    public String getAddressName(){
        return mPref.getString(ADDRESS_NAME, "");
    }
    
    public String getAddressPhone(){
        return mPref.getString(ADDRESS_PHONE, "");
    }
    
    /**
     * Each put call commits separately, so one putUser does at least seven disk writes, plus seven
     * more for every default address.
     */
    public void putUser(User user) {
        // Subscribes to the push channel "a" followed by the user id before any field is stored.
        ParsePush.subscribeInBackground("a" + user.getId());
        putUserId(user.getId());
        putUserName(user.getName());
        putUserPhone(user.getPhone());
        putUserEmail(user.getEmail());
        putUserImageURL(user.getImage());
        putFollowing(user.getFollowing());
        putFollowers(user.getFollowers());

        UserChinaAddressList addresses = user.getUser_china_addresses();
        // With no address list, the stored address keys keep their earlier values.
        if (addresses != null) {
            for (int i = 0; i < addresses.size(); ++i) {
                UserChinaAddress address = addresses.get(i);
                // Every address flagged as default overwrites the same keys. If several are
                // flagged, the last one in the list wins. If none is flagged, the earlier values
                // stay.
                if (address.isDefault_address()) {
                    // Province, city and district are stored as the address's id fields, not as
                    // display names.
                    putChinaProvince(address.getChina_province_id());
                    putChinaCity(address.getChina_city_id());
                    putChinaDistrcit(address.getChina_district_id());
                    putStreetAddress(address.getStreet_address());
                    putPostalCode(address.getPostal_code());
                    putAddressName(address.getName());
                    putAddressPhone(address.getPhone());
                }
            }
        }
    }

    public void cacheUser(User user) {
        mUser = user;
    }

    public User getCachedUser() {
        return mUser;
    }

    public void putChatAccountCreated(boolean created) {
        mPref.edit().putBoolean(CHAT_ACCOUNT_CREATED, created).commit();
    }

    public boolean getChatAccountCreated() {
        // Defaults to false when the flag was never written.
        return mPref.getBoolean(CHAT_ACCOUNT_CREATED, false);
    }

    public String getLastChatMessageId() {
        // Defaults to "" when no message id has been stored.
        return mPref.getString(CHAT_LAST_ID, "");
    }

    public void putLastChatMessageId(String messageId) {
        mPref.edit().putString(CHAT_LAST_ID, messageId).commit();
    }
}
