/*
 * Collects company registration details, loads country, state and city choices from the server in
 * a chain, and posts the registration. onCreate fetches countries; each successful list reply
 * fills a name-to-id map and a name array, then wires an autocomplete field, and a pick in one
 * field clears the lower fields and ids before fetching the next level. The selected ids in
 * countryID, stateID and cityID are the shared state: they decide whether the state and city lists
 * may open, and loadAPI sends them. Register runs isValidate and then loadAPI, which on a success
 * reply stores the returned slug and opens the main screen in a cleared task.
 */
package com.almetix.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.almetix.R;
import com.almetix.commom_classes.CallMobileAPI;
import com.almetix.commom_classes.Config;
import com.almetix.commom_classes.GETCallAPI;
import com.almetix.commom_classes.InternetReachability;
import com.almetix.commom_classes.Keys;
import com.almetix.commom_classes.SaveData;
import com.almetix.commom_classes.Utils;
import com.almetix.interfac.AsyncTaskCompleteListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RegisterActivity extends Activity {
    @BindView(R.id.edtUsername)
    EditText edtUsername;
    @BindView(R.id.edtEmail)
    EditText edtEmail;
    @BindView(R.id.edtPhone)
    EditText edtPhone;
    @BindView(R.id.edtCountry)
    AutoCompleteTextView edtCountry;
    @BindView(R.id.edtState)
    AutoCompleteTextView edtState;
    @BindView(R.id.edtCity)
    AutoCompleteTextView edtCity;
    @BindView(R.id.edtPassword)
    EditText edtPassword;
    @BindView(R.id.edtCompanyName)
    EditText edtCompanyName;
    @BindView(R.id.copyright)
    TextView copyright;

    /**
     * Trimmed copies of the form fields, refreshed on every isValidate call; of these, only name
     * and phone are checked there.
     */
    String name, email, phone, city, state, country;
    InternetReachability internet;

    SaveData saveData;
    /**
     * Device identifier read from the secure settings in onCreate; it holds an empty string until
     * then.
     */
    public String android_id = "";

    ListPopupWindow countryPopupWindow, statePopupWindow, cityPopupWindow;

    /**
     * Maps a display name to its server id for each level; if two entries share a name, the later
     * id overwrites the earlier one, so both names resolve to the same id.
     */
    HashMap<String, String> countryIDList, statesIDList, citiesIDList;
    /**
     * Names in server order that back the adapters; each array is replaced by a new one of the
     * reply's length on every successful fetch.
     */
    String[] countryNameList, stateNameList, cityNameList;
    /**
     * Selected ids, where an empty string means nothing has been chosen; states() and city() use
     * that empty value to block the lower level, and loadAPI sends the values as they stand.
     */
    String countryID = "", stateID = "", cityID = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
        // The maps are created before the first fetch because its callback clears and fills them.
        countryIDList = new HashMap<>();
        statesIDList = new HashMap<>();
        citiesIDList = new HashMap<>();
        internet = new InternetReachability(this);
        saveData = new SaveData(this);
        android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // Starts the chain: a successful country reply may preselect a country, which in turn
        // fetches its states.
        getCountriesAPI();

        // Only the year of the current date is formatted, so the end of the notice's range follows
        // the device clock.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        String year = sdf.format(new Date());

        copyright.setText("Copyright © 2015-" + year + " Northwind Example Co. | All Rights Reserved");

    }

    public void loadAPI() {
        // With no connection nothing is sent and only a short toast appears; the form keeps what
        // was typed.
        if (internet.isConnected()) {
            String api = Config.REGISTER_API;
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            Log.v("API", "API : " + api);
            // The company name goes under NAME and the username under CONTACT_NAME; the single
            // phone field fills both PHONE and MOBILE.
            param.add(new BasicNameValuePair(Keys.NAME, edtCompanyName.getText().toString().trim()));
            param.add(new BasicNameValuePair(Keys.CONTACT_NAME, edtUsername.getText().toString().trim()));
            param.add(new BasicNameValuePair(Keys.PHONE, edtPhone.getText().toString().trim()));
            param.add(new BasicNameValuePair(Keys.MOBILE, edtPhone.getText().toString().trim()));
            // The ids come from the last dropdown pick rather than from the typed text, and are
            // empty strings when no pick was made.
            param.add(new BasicNameValuePair(Keys.COUNTRY_ID, countryID));
            param.add(new BasicNameValuePair(Keys.STATE_ID, stateID));
            param.add(new BasicNameValuePair(Keys.CITY_ID, cityID));
            // The address is always sent as an empty value.
            param.add(new BasicNameValuePair(Keys.ADDRESS, ""));

            CallMobileAPI callMobileAPI = new CallMobileAPI(this, new AsyncTaskCompleteListener() {

                @Override
                public void onTaskComplete(String result) {
                    try {

                        JSONObject jsonObject = new JSONObject(result);

                        // On success "errors" holds the string "false"; on failure the same key is
                        // read as an object in the else branch.
                        if (jsonObject.getString("errors").equals("false")) {

                            saveData.save("box", "true");

                            // A missing data or box object throws JSONException, which is caught
                            // below, so the screen change does not happen.
                            JSONObject dataObject = jsonObject.getJSONObject(Keys.DATA);
                            JSONObject boxObject = dataObject.getJSONObject("box");
                            saveData.save(Keys.SLUG, boxObject.getString(Keys.SLUG));
                            Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                            startActivity(intent);
                            // finishAffinity closes this activity and those below it in the task,
                            // so Back from the main screen does not return here.
                            finishAffinity();
                        } else {
                            // Only the first entry of the message array is shown; an errors object
                            // without a message key shows nothing.
                            if (jsonObject.getJSONObject("errors").has("message")) {
                                Utils.showDialog(jsonObject.getJSONObject("errors").getJSONArray("message").getString(0), RegisterActivity.this);
                            }
                        }

                    } catch (JSONException e) {
                        // Parse failures are only printed to the log; the user gets no message.
                        e.printStackTrace();
                    }
                }
            }, param);
            callMobileAPI.execute(api);

        } else {
            Toast.makeText(this, getResources().getString(R.string.str_no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    public void getCountriesAPI() {
        if (internet.isConnected()) {
            String api = Config.COUNTRIES_API;
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            Log.v("API", "API : " + api);

            // GET request carrying the saved token; the parameter list stays empty.
            GETCallAPI getCallAPI = new GETCallAPI(this, api, saveData.get(Keys.TOKEN), new AsyncTaskCompleteListener() {
                @Override
                public void onTaskComplete(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        if (jsonObject.getString("errors").equals("false")) {

                            JSONArray countries = jsonObject.getJSONObject(Keys.DATA).getJSONArray("countries");
                            // Clearing first drops names from an earlier load, so the map only
                            // holds the countries in the new array.
                            countryIDList.clear();
                            countryNameList = new String[countries.length()];
                            for (int i = 0; i < countries.length(); i++) {

                                JSONObject country = countries.getJSONObject(i);
                                countryIDList.put(country.getString("name"), country.getString("id"));

                                countryNameList[i] = country.getString("name");
                            }

                            // The lower fields are cleared before setCountry, which may at once
                            // select a country and reload its states.
                            edtState.setText("");
                            edtCity.setText("");

                            setCountry(edtCountry);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, param);
            getCallAPI.execute(api);

        } else {
            Toast.makeText(this, getResources().getString(R.string.str_no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    public void getStatesAPI(String countryID) {
        if (internet.isConnected()) {
            // The country id is appended straight onto the base URL; for an id of 12 the request
            // goes to STATES_API followed by 12.
            String api = Config.STATES_API + countryID;
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            Log.v("API", "API : " + api);

            GETCallAPI getCallAPI = new GETCallAPI(this, api, saveData.get(Keys.TOKEN), new AsyncTaskCompleteListener() {
                @Override
                public void onTaskComplete(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        if (jsonObject.getString("errors").equals("false")) {

                            JSONArray arrState = jsonObject.getJSONObject(Keys.DATA).getJSONArray("states");
                            // Cleared before filling so names from the previously selected country
                            // cannot match.
                            statesIDList.clear();
                            stateNameList = new String[arrState.length()];
                            for (int i = 0; i < arrState.length(); i++) {

                                JSONObject stateObject = arrState.getJSONObject(i);
                                statesIDList.put(stateObject.getString("name"), stateObject.getString("id"));

                                stateNameList[i] = stateObject.getString("name");
                            }

                            // The city depends on the state, so its text is reset when the
                            // states reload.
                            edtCity.setText("");

                            setStates(edtState);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, param);
            getCallAPI.execute(api);

        } else {
            Toast.makeText(this, getResources().getString(R.string.str_no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    public void getCitiesAPI(String stateID) {
        if (internet.isConnected()) {
            // The state id is appended onto the base city URL in the same way as for states.
            String api = Config.CITY_API + stateID;
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            Log.v("API", "API : " + api);

            GETCallAPI getCallAPI = new GETCallAPI(this, api, saveData.get(Keys.TOKEN), new AsyncTaskCompleteListener() {
                @Override
                public void onTaskComplete(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        if (jsonObject.getString("errors").equals("false")) {

                            JSONArray arrCities = jsonObject.getJSONObject(Keys.DATA).getJSONArray("cities");
                            // Cleared before filling so cities of the previous state cannot be
                            // looked up.
                            citiesIDList.clear();
                            cityNameList = new String[arrCities.length()];
                            for (int i = 0; i < arrCities.length(); i++) {

                                JSONObject cityObject = arrCities.getJSONObject(i);
                                citiesIDList.put(cityObject.getString("name"), cityObject.getString("id"));

                                cityNameList[i] = cityObject.getString("name");
                            }

                            // The city text was already cleared when the state was picked, so only
                            // the adapter is replaced here.
                            setCity(edtCity);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, param);
            getCallAPI.execute(api);

        } else {
            Toast.makeText(this, getResources().getString(R.string.str_no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.btnRegister)
    public void doRegister() {
        // Registration is sent only when validation passes; otherwise isValidate has already shown
        // its toast.
        if (isValidate()) {
            loadAPI();
        }
    }

    @OnClick(R.id.txt_login)
    public void login() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // finish removes this screen, so Back from the login screen does not come back to it.
        finish();
    }

    /**
     * Checks name, phone and company in that order and stops at the first empty one, so only one
     * toast appears; with both name and phone empty, only the username prompt is shown.
     */
    public boolean isValidate() {
        boolean isvalidate = false;
        name = edtUsername.getText().toString().trim();
        email = edtEmail.getText().toString().trim();
        phone = edtPhone.getText().toString().trim();
        city = edtCity.getText().toString().trim();
        state = edtState.getText().toString().trim();
        country = edtCountry.getText().toString().trim();

        if (name.isEmpty()) {
            showToast(getString(R.string.str_enter_username));

        } else if (phone.isEmpty()) {
            showToast(getString(R.string.str_enter_phone));

        } else if (edtCompanyName.getText().toString().isEmpty()) {
            showToast(getString(R.string.str_enter_company));

        } else {
            isvalidate = true;
        }

        return isvalidate;
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply its fonts to the views this
        // screen inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    @OnClick(R.id.edtCountry)
    public void country() {
        // Does nothing while no popup window has been created.
        if (countryPopupWindow != null)
            countryPopupWindow.show();
    }

    @OnClick(R.id.edtState)
    public void states() {
        // Blocks the state list until a country id has been picked or preselected.
        if (countryID.equals("")) {
            Toast.makeText(this, "Please select country first", Toast.LENGTH_SHORT).show();
        } else if (statePopupWindow != null)
            statePopupWindow.show();
    }

    @OnClick(R.id.edtCity)
    public void city() {
        // Blocks the city list until a state id has been picked.
        if (stateID.equals("")) {
            Toast.makeText(this, "Please select state first", Toast.LENGTH_SHORT).show();
        } else if (cityPopupWindow != null)
            cityPopupWindow.show();
    }


    public void setCountry(TextView textView) {
        // select_dialog_item is the platform row layout; the adapter shows the current
        // countryNameList.
        final ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(RegisterActivity.this, android.R.layout.select_dialog_item, countryNameList);

        // Suggestions appear once two characters have been typed.
        edtCountry.setThreshold(2);
        edtCountry.setAdapter(myAdapter);//setting the adapter data into the AutoCompleteTextView

        // Preselect India when the server list contains it
        if (countryIDList.containsKey("India")) {
            edtCountry.setText("India");
            countryID = countryIDList.get("India");
            getStatesAPI(countryID);
        } else if (countryIDList.containsKey("india")) {
            edtCountry.setText("India");
            countryID = countryIDList.get("india");
            getStatesAPI(countryID);

        }

        edtCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The field's text after the pick equals the chosen name, so it serves as the map
                // key.
                countryID = countryIDList.get(edtCountry.getText().toString());
                // A new country makes the old state and city meaningless, so both texts and ids
                // are reset before the new states load.
                edtState.setText("");
                edtCity.setText("");
                stateID = "";
                cityID = "";
                getStatesAPI(countryID);
            }
        });

    }

    public void setStates(TextView textView) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (this, android.R.layout.select_dialog_item, stateNameList);
        edtState.setThreshold(2);
        edtState.setAdapter(adapter);


        edtState.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A new state resets the city text and id before its cities are fetched.
                stateID = statesIDList.get(edtState.getText().toString());
                edtCity.setText("");
                cityID = "";
                getCitiesAPI(stateID);
            }
        });

    }

    public void setCity(TextView textView) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (this, android.R.layout.select_dialog_item, cityNameList);
        edtCity.setThreshold(2);
        edtCity.setAdapter(adapter);

        edtCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Last level of the chain: it only records the id and starts no further fetch.
                cityID = citiesIDList.get(edtCity.getText().toString());
            }
        });

    }

}
