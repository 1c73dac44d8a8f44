package com.welsavio.strategylegion2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, as a first-run player sees it: Android launches strategylegion, the privacy consent
 * shows, and the player presses 同意. The signature check then ends the process, since no signing
 * certificate matches under Robolectric. Run by `mvn test-compile exec:exec`, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() {
        Robolectric.buildActivity(strategylegion.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        System.out.printf("== screen: [%s] %s  (%s | %s)\n",
                shadowOf(consent).getTitle(), shadowOf(consent).getMessage(),
                consent.getButton(DialogInterface.BUTTON_POSITIVE).getText(),
                consent.getButton(DialogInterface.BUTTON_NEGATIVE).getText());

        System.out.printf("== pressing 同意; the signature check follows\n");
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.printf("== still running after the signature check\n");
    }
}
