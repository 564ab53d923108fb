/*
 * Shared string constants used as keys, for example TOKEN, under which SaveData holds the bearer
 * token that both HTTP tasks send. The fields are not final, so any code can reassign them.
 */
package com.almetix.commom_classes;

public class Keys
{
    public static String EMAIL = "email";
    public static String MESSAGE = "status_message";
    public static String DATA = "data";
    public static String TOKEN = "token";
    public static String URL = "url";
    public static String SLUG = "slug";
    public static String CONTACT_NAME = "contact_name";
    public static String PHONE = "phone";
    public static String MOBILE = "mobile";
    public static String COUNTRY_ID = "country_id";
    public static String STATE_ID = "state_id";
    public static String CITY_ID = "city_id";
    public static String ADDRESS = "address";
    public static String USERID = "UserId";
    public static String NAME = "name";
    public static String USERNAME = "username";
    public static String CITY = "city";
    public static String PASSWORD = "password";
    /**
     * Same value as PASSWORD, so both names address the same entry.
     */
    public static String password = "password";
    public static String repassword = "repassword";
    public static String DEVICE_ID = "device_id";
    public static String PROFILE_IMG = "profile_img";

}
