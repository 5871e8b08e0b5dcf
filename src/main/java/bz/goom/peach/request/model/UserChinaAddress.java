/*
 * Binds one shipping address: region ids for province, city and district, the street, postal code,
 * recipient name and phone, and whether it is the default.
 */
package bz.goom.peach.request.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A shipping address in China; the province, city and district are region ids.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserChinaAddress {
    /**
     * A primitive that stays false when the key is missing. Jackson maps isDefault_address and
     * setDefault_address to the default_address key.
     */
    boolean default_address;
    /**
     * The three region ids are stored as strings, and nothing here turns them into place names.
     */
    String china_province_id;
    String china_city_id;
    String china_district_id;
    String street_address;
    /**
     * A String, so a postal code that starts with zero keeps its leading digits.
     */
    String postal_code;
    /**
     * The recipient's name and phone for this address, separate from the User's own name and
     * phone.
     */
    String name;
    String phone;

    public boolean isDefault_address() {
        return default_address;
    }

    public void setDefault_address(boolean default_address) {
        this.default_address = default_address;
    }

    public String getChina_province_id() {
        return china_province_id;
    }

    public void setChina_province_id(String china_province_id) {
        this.china_province_id = china_province_id;
    }

    public String getChina_city_id() {
        return china_city_id;
    }

    public void setChina_city_id(String china_city_id) {
        this.china_city_id = china_city_id;
    }

    public String getChina_district_id() {
        return china_district_id;
    }

    public void setChina_district_id(String china_district_id) {
        this.china_district_id = china_district_id;
    }

    public String getStreet_address() {
        return street_address;
    }

    public void setStreet_address(String street_address) {
        this.street_address = street_address;
    }

    public String getPostal_code() {
        return postal_code;
    }

    public void setPostal_code(String postal_code) {
        this.postal_code = postal_code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
