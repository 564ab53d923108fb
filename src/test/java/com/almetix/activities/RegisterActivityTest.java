package com.almetix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.almetix.AppTest;
import com.almetix.R;
import com.almetix.commom_classes.SaveData;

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

    @Test
    public void countryStatesAndCitiesLoadInTurn() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertEquals("India,United States,Germany", String.join(",", register.countryNameList));
        assertEquals("India", register.edtCountry.getText().toString());
        assertEquals("101", register.countryID);
        assertEquals("Maharashtra,Karnataka,Gujarat", String.join(",", register.stateNameList));

        register.edtState.setText("Karnataka");
        register.edtState.getOnItemClickListener().onItemClick(null, null, 1, 0);
        idle();
        assertEquals("Bengaluru,Mysuru", String.join(",", register.cityNameList));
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
        String token = saveData.get("token");
        saveData.save("token", "expired");
        click(register, R.id.btnRegister);
        assertEquals("Unauthenticated.", dialogMessage());

        saveData.save("token", token);
        click(register, R.id.btnRegister);
        assertEquals(MainActivity.class.getName(), next(register).getComponent().getClassName());
        assertTrue(register.isFinishing());
        assertEquals("rao-traders", saveData.get("slug"));
        assertEquals("Rao Traders", backend.account(saveData.get("email")).box.get("name"));
        assertEquals("9820012345", backend.account(saveData.get("email")).box.get("mobile"));
    }

    @Test
    public void signInLinkOpensLogin() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        click(register, R.id.txt_login);
        assertEquals(LoginActivity.class.getName(), next(register).getComponent().getClassName());
        assertTrue(register.isFinishing());
    }
}
