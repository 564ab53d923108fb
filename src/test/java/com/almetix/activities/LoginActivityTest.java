/*
 * Tests LoginActivity against the Backend. Each test builds a fresh login screen and fills the
 * fields through AppTest's helpers. It checks where each kind of account is sent and what is
 * written to SaveData. It also checks that bad input and a missing network stop the request before
 * it is sent, and where the two links lead.
 */
package com.almetix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.almetix.AppTest;
import com.almetix.R;
import com.almetix.commom_classes.SaveData;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {
    LoginActivity login;
    SaveData saveData;

    @Before
    public void open() {
        // A fresh activity per test, so started intents and toasts do not carry over.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A SaveData on the same context reads back what the activity saved.
        saveData = new SaveData(login);
    }

    /**
     * Returns the intent started by the login, or null when the screen stayed put.
     */
    Intent signIn(String email, String password) {
        type(login, R.id.edtUsername, email);
        type(login, R.id.edtPassword, password);
        click(login, R.id.btnLogin);
        return next(login);
    }

    @Test
    public void rightPasswordSavesTheSignInAndOpensTheBoxOrItsRegistration() throws Exception {
        // An account with a box is expected to land on MainActivity with its token, email, slug
        // and user JSON saved.
        Intent main = signIn("boxed@example.com", accountWithBox("boxed@example.com"));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(backend.account("boxed@example.com").token, saveData.get("token"));
        assertEquals(backend.account("boxed@example.com").token, saveData.get("satellizer_token"));
        assertEquals("boxed@example.com", saveData.get("email"));
        assertEquals("box-of-boxed-example-com", saveData.get("slug"));
        assertTrue(saveData.get("ngStorage-user").contains("\"email\":\"boxed@example.com\""));

        // A verified account without a box goes to RegisterActivity instead.
        Intent register = signIn("nobox@example.com", account("nobox@example.com"));
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndUnverifiedGoesToCodeMode() throws Exception {
        account("wrong@example.com");
        // The real password is the verification code, so this one is wrong and no screen starts.
        assertNull(signIn("wrong@example.com", "000000x"));
        assertEquals("The password is incorrect.", dialogMessage());

        // Registered but never verified, so signing in leads to the code screen whatever password
        // is typed.
        post("api/mobile/register", "", "email", "pending@example.com");
        Intent code = signIn("pending@example.com", "anything");
        assertEquals(RegisterEmailActivity.class.getName(), code.getComponent().getClassName());
        assertTrue(code.getBooleanExtra("verification", false));
        assertEquals("pending@example.com", code.getStringExtra("email"));
    }

    @Test
    public void fieldsAreCheckedBeforeAnythingIsSent() {
        // Each bad case stops at a toast; the last assert shows that no dialog of any kind
        // appeared.
        signIn("", "secret");
        assertEquals(login.getString(R.string.str_enter_email), ShadowToast.getTextOfLatestToast());
        signIn("not-an-email", "secret");
        assertEquals(login.getString(R.string.str_invalid_email), ShadowToast.getTextOfLatestToast());
        signIn("someone@example.com", "");
        assertEquals(login.getString(R.string.str_enter_password), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void offlineShowsTheToastAndSendsNothing() throws Exception {
        String password = account("offline@example.com");
        // A null active network is how the test makes the device look offline.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(signIn("offline@example.com", password));
        assertEquals(login.getString(R.string.str_no_internet), ShadowToast.getTextOfLatestToast());
        // A still-null token shows that no sign-in call reached the backend.
        assertNull(backend.account("offline@example.com").token);
    }

    @Test
    public void linksOpenResetPasswordWithTheEmailAndSignUp() {
        assertTrue(((android.widget.TextView) login.findViewById(R.id.copyright)).getText().toString()
                .contains("-" + Calendar.getInstance().get(Calendar.YEAR) + " "));
        type(login, R.id.edtUsername, "forgot@example.com");
        click(login, R.id.btnForgotPassword);
        Intent forgot = next(login);
        assertEquals(ForgotPasswordActivity.class.getName(), forgot.getComponent().getClassName());
        // The typed address is carried to the reset screen as its email extra.
        assertEquals("forgot@example.com", forgot.getStringExtra("email"));

        click(login, R.id.btnCreateAccount);
        assertEquals(RegisterEmailActivity.class.getName(), next(login).getComponent().getClassName());
    }
}
