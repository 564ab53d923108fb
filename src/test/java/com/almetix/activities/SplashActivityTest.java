package com.almetix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.almetix.AppTest;
import com.almetix.commom_classes.Config;
import com.almetix.commom_classes.SaveData;
import com.karumi.dexter.DexterActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class SplashActivityTest extends AppTest {
    static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /** Starts the launcher screen and waits the 2 s; with results, Dexter's screen asks and gets them. */
    SplashActivity launch(int[] results) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        assertNull(next(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        if (results != null)
            answerDexter(splash, results);
        return splash;
    }

    /** Dexter's screen, started from the splash, asks and gets these results. */
    static void answerDexter(SplashActivity splash, int[] results) {
        Intent dexter = next(splash);
        assertEquals(DexterActivity.class.getName(), dexter.getComponent().getClassName());
        Robolectric.buildActivity(DexterActivity.class, dexter).setup().get().onRequestPermissionsResult(42, LOCATION, results);
        idle();
    }

    /** A sign-in saved by an earlier run, with the permissions already granted. */
    static SaveData savedSignIn(String email, String password) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        SaveData saveData = new SaveData(RuntimeEnvironment.getApplication());
        saveData.save("token", "old");
        saveData.save("email", email);
        saveData.save("password", password);
        return saveData;
    }

    @Test
    public void grantedWithNoSavedTokenGoesToSignIn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        SplashActivity splash = launch(null);
        assertEquals(LoginActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void permanentlyDeniedShowsTheSettingsDialog() {
        launch(new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void deniedOnceAsksAgain() {
        for (String permission : LOCATION)
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        SplashActivity splash = launch(new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        answerDexter(splash, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(LoginActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void savedSignInSignsInAgain() throws Exception {
        SaveData saveData = savedSignIn("splash@example.com", accountWithBox("splash@example.com"));
        SplashActivity splash = launch(null);
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
        assertEquals(backend.account("splash@example.com").token, saveData.get("token"));
    }

    @Test
    public void savedSignInThatFailsRoutesByTheAnswer() throws Exception {
        SaveData saveData = savedSignIn("splashnobox@example.com", account("splashnobox@example.com"));
        assertEquals(RegisterActivity.class.getName(), next(launch(null)).getComponent().getClassName());

        saveData.save("password", "changed");
        assertEquals(LoginActivity.class.getName(), next(launch(null)).getComponent().getClassName());

        post("api/mobile/register", "", "email", "splashpending@example.com");
        saveData.save("email", "splashpending@example.com");
        Intent code = next(launch(null));
        assertEquals(RegisterEmailActivity.class.getName(), code.getComponent().getClassName());
        assertTrue(code.getBooleanExtra("verification", false));

        String login = Config.LOGIN_API;
        Config.LOGIN_API = backend.url();
        try {
            assertEquals(LoginActivity.class.getName(), next(launch(null)).getComponent().getClassName());
        } finally {
            Config.LOGIN_API = login;
        }
    }
}
