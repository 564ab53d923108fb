package com.almetix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.almetix.AppTest;
import com.almetix.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterEmailActivityTest extends AppTest {
    RegisterEmailActivity open(Intent intent) {
        return Robolectric.buildActivity(RegisterEmailActivity.class, intent).setup().get();
    }

    RegisterEmailActivity signUp(String email) {
        RegisterEmailActivity screen = open(new Intent());
        type(screen, R.id.edtEmail, email);
        click(screen, R.id.btn_register);
        return screen;
    }

    static boolean inCodeMode(RegisterEmailActivity screen) {
        return screen.findViewById(R.id.edtCode).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.edtEmail).getVisibility() == View.GONE;
    }

    @Test
    public void signUpThenTheMailedCodeSignsIn() {
        RegisterEmailActivity screen = signUp("new@example.com");
        assertEquals("A verification code was sent to new@example.com.", dialogMessage());
        assertTrue(inCodeMode(screen));

        type(screen, R.id.edtCode, backend.codeFor("new@example.com"));
        click(screen, R.id.btn_register);
        assertEquals(RegisterActivity.class.getName(), next(screen).getComponent().getClassName());
        assertEquals(backend.account("new@example.com").token, screen.saveData.get("token"));
    }

    @Test
    public void wrongCodeIsClearedAndAResentCodeVerifies() {
        RegisterEmailActivity screen = signUp("resend@example.com");
        String first = backend.codeFor("resend@example.com");
        type(screen, R.id.edtCode, "x" + first);
        click(screen, R.id.btn_register);
        assertEquals("The verification code is invalid.", dialogMessage());
        assertEquals("", screen.edtCode.getText().toString());

        click(screen, R.id.txt_resend_code);
        assertNotEquals(first, backend.codeFor("resend@example.com"));
        assertTrue(inCodeMode(screen));
        type(screen, R.id.edtCode, backend.codeFor("resend@example.com"));
        click(screen, R.id.btn_register);
        assertEquals(RegisterActivity.class.getName(), next(screen).getComponent().getClassName());
    }

    @Test
    public void unverifiedOrTakenAddressesAreAnsweredInADialog() throws Exception {
        post("api/mobile/register", "", "email", "waiting@example.com");
        RegisterEmailActivity screen = signUp("waiting@example.com");
        assertTrue(dialogMessage().startsWith("Unverified"));
        assertTrue(inCodeMode(screen));
        screen.getToken();
        idle();
        assertEquals("Unverified account.", dialogMessage());

        account("taken@example.com");
        screen = signUp("taken@example.com");
        assertEquals("The email has already been taken.", dialogMessage());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.edtEmail).getVisibility());
    }

    @Test
    public void emailAndCodeAreCheckedAndBackLeavesCodeMode() {
        RegisterEmailActivity screen = signUp("");
        assertEquals(screen.getString(R.string.str_enter_email), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.edtEmail, "nobody.example.com");
        click(screen, R.id.btn_register);
        assertEquals(screen.getString(R.string.str_invalid_email), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        screen = open(new Intent().putExtra("verification", true).putExtra("email", "code@example.com"));
        assertTrue(inCodeMode(screen));
        click(screen, R.id.btn_register);
        assertEquals(screen.getString(R.string.str_enter_code), ShadowToast.getTextOfLatestToast());
        click(screen, R.id.lay_back);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.edtEmail).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.edtCode).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.txt_resend_code).getVisibility());
        click(screen, R.id.lay_back);
        assertTrue(screen.isFinishing());

        screen = open(new Intent());
        click(screen, R.id.lay_login);
        assertTrue(screen.isFinishing());
    }
}
