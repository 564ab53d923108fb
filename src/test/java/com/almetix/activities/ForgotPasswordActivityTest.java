/*
 * Tests ForgotPasswordActivity against the Backend. Each test opens the screen with an email extra
 * and presses its buttons. It then checks the dialog text after a reset request for a known and an
 * unknown address, and the toast for an empty field. It also checks that the back arrow finishes
 * the activity.
 */
package com.almetix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.almetix.AppTest;
import com.almetix.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ForgotPasswordActivityTest extends AppTest {
    ForgotPasswordActivity open(String email) {
        // The email extra is how the screen gets its starting address, as the login screen passes
        // it.
        return Robolectric.buildActivity(ForgotPasswordActivity.class, new Intent().putExtra("email", email)).setup().get();
    }

    @Test
    public void resetLinkIsAskedForAndTheReplyOrErrorShown() throws Exception {
        // The account must exist for the backend to answer with the success message.
        account("reset@example.com");
        ForgotPasswordActivity forgot = open("reset@example.com");
        click(forgot, R.id.btnSending);
        assertEquals("We have emailed your password reset link.", dialogMessage());

        // Typing replaces the address the screen was opened with, so the second request is for an
        // unknown user.
        type(forgot, R.id.edtEmail, "stranger@example.com");
        click(forgot, R.id.btnSending);
        assertEquals("We can't find a user with that email address.", dialogMessage());
    }

    @Test
    public void emptyEmailIsRefusedAndBackCloses() {
        ForgotPasswordActivity forgot = open("");
        click(forgot, R.id.btnSending);
        assertEquals(forgot.getString(R.string.str_enter_email), ShadowToast.getTextOfLatestToast());
        // No dialog proves the empty email was refused before any request was sent.
        assertNull(dialogMessage());

        click(forgot, R.id.ivBack);
        assertTrue(forgot.isFinishing());
    }
}
