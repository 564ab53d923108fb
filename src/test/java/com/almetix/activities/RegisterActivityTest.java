package com.almetix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;

import com.almetix.AppTest;
import com.almetix.R;
import com.almetix.commom_classes.Config;
import com.almetix.commom_classes.GETCallAPI;
import com.almetix.commom_classes.SaveData;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends AppTest {
    SaveData saveData = new SaveData(RuntimeEnvironment.getApplication());

    @Before
    public void signIn() throws Exception {
        String email = "company" + System.nanoTime() + "@example.com";
        String password = account(email);
        saveData.save("token", token(email, password));
        saveData.save("email", email);
    }

    /** Picks a suggestion as a tap on it does: the field takes the name, then the listener runs. */
    static void pick(AutoCompleteTextView field, String name) {
        field.setText(name);
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        idle();
    }

    @Test
    public void countryStatesAndCitiesLoadInTurn() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertEquals("India,United States,Germany", String.join(",", register.countryNameList));
        assertEquals("India", register.edtCountry.getText().toString());
        assertEquals("101", register.countryID);
        assertEquals("Maharashtra,Karnataka,Gujarat", String.join(",", register.stateNameList));

        pick(register.edtState, "Karnataka");
        assertEquals("Bengaluru,Mysuru", String.join(",", register.cityNameList));
        pick(register.edtCity, "Bengaluru");
        assertEquals("210", register.cityID);

        pick(register.edtCountry, "United States");
        assertEquals("California,Texas", String.join(",", register.stateNameList));
        assertEquals("", register.edtState.getText().toString() + register.stateID + register.edtCity.getText() + register.cityID);
    }

    @Test
    public void registeringTheBoxOpensTheMainScreen() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(register, R.id.btnRegister);
        assertEquals(register.getString(R.string.str_enter_username), ShadowToast.getTextOfLatestToast());
        type(register, R.id.edtUsername, "Asha Rao");
        click(register, R.id.btnRegister);
        assertEquals(register.getString(R.string.str_enter_phone), ShadowToast.getTextOfLatestToast());
        type(register, R.id.edtPhone, "9820012345");
        click(register, R.id.btnRegister);
        assertEquals(register.getString(R.string.str_enter_company), ShadowToast.getTextOfLatestToast());
        assertNull(next(register));

        type(register, R.id.edtCompanyName, "Rao Traders");
        pick(register.edtState, "Karnataka");
        pick(register.edtCity, "Mysuru");
        String token = saveData.get("token");
        saveData.save("token", "expired");
        click(register, R.id.btnRegister);
        assertEquals("Unauthenticated.", dialogMessage());

        saveData.save("token", token);
        click(register, R.id.btnRegister);
        assertEquals(MainActivity.class.getName(), next(register).getComponent().getClassName());
        assertTrue(register.isFinishing());
        assertEquals("rao-traders", saveData.get("slug"));
        Map<String, String> box = backend.account(saveData.get("email")).box;
        assertEquals("Rao Traders", box.get("name"));
        assertEquals("9820012345", box.get("mobile"));
        assertEquals("101/4026/211", box.get("country_id") + "/" + box.get("state_id") + "/" + box.get("city_id"));
    }

    @Test
    public void theGetTaskMadeWithoutAUrlFetchesTheOneItIsGiven() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String[] answer = new String[1];
        new GETCallAPI(register, false, result -> answer[0] = result, new ArrayList<>()).execute(Config.COUNTRIES_API);
        idle();
        assertTrue(answer[0], answer[0].contains("India"));
    }

    @Test
    public void signInLinkOpensLogin() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(register, R.id.txt_login);
        assertEquals(LoginActivity.class.getName(), next(register).getComponent().getClassName());
        assertTrue(register.isFinishing());
    }
}
