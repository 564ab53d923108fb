/*
 * Endpoint URLs, each built once when the class loads by appending a path to BASE_URL, which the
 * "almetix.base_url" system property can override. Reassigning BASE_URL afterwards does not change
 * the endpoint strings already built.
 */
package com.almetix.commom_classes;

public class Config
{
    public static String BASE_URL = System.getProperty("almetix.base_url", "https://www.app-backend.example/");

    public static String LOGIN_API = BASE_URL+"api/auth/login";
    public static String REGISTER_API = BASE_URL+"api/boxes";
    public static String RESEND_CODE_API = BASE_URL+"api/mobile/resend";
    public static String FORGOT_PASSWORD_API = BASE_URL+"api/auth/password/email";
    public static String SEND_OTP_API = BASE_URL+"api/mobile/register";
    /**
     * These three end in a slash so that a path segment can be appended directly.
     */
    public static String CODE_VERIFICATION_API = BASE_URL+"mobile/verify/";
    public static String COUNTRIES_API = BASE_URL+"api/leadsources/countries";
    public static String STATES_API = BASE_URL+"api/leadsources/states/";
    public static String CITY_API = BASE_URL+"api/leadsources/cities/";
    public static String LOCATION_API = BASE_URL+"api/user/location";
}
