/*
 * Robolectric tests of the game activity's first launch. The first builds the activity from a
 * fresh process and checks that AppUtils, Tengxun and XAliPay hold it while no init flag it reads
 * is set yet. It then presses the consent dialog's negative button and expects the activity to
 * finish with the Umeng flag still false. The second expects verifyAppSignature to reject the
 * activity's package.
 */
package com.welsavio.strategylegion2;

import android.app.AlertDialog;
import android.content.DialogInterface;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstRunShowsConsentAndStartsNoSdkBeforeIt() throws Exception {
        // Every flag checked below is a static field, so the test starts from reset state that no
        // earlier test can have set.
        GameTestBase.freshProcess();
        ActivityController<strategylegion> controller = Robolectric.buildActivity(strategylegion.class).setup();
        GameTestBase.idle();

        // every module got the activity, nothing after the consent ran
        assertSame(controller.get(), AppUtils.getCurActivity());
        assertSame(controller.get(), Tengxun.g_game);
        assertSame(controller.get(), XAliPay.g_game);
        assertFalse(Umeng.umeng_init_finish);
        assertFalse(Tengxun.Tengxun_init_finish);
        assertEquals(0, TapNewFCM.FCM_init_finish);
        assertFalse(ExpToast.toast_init_finish);

        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(consent);
        assertTrue(consent.isShowing());
        assertEquals("同意", consent.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // Declining has to end the activity, and the unchanged Umeng flag shows that declining
        // started nothing.
        consent.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        GameTestBase.idle();
        assertTrue(controller.get().isFinishing());
        assertFalse(Umeng.umeng_init_finish);
    }

    @Test
    public void signatureCheckRefusesAnUnsignedBuild() throws Exception {
        GameTestBase.freshProcess();
        strategylegion game = Robolectric.buildActivity(strategylegion.class).setup().get();
        // Under Robolectric the activity's package is expected to fail the signature check, so
        // false is the required answer.
        assertFalse(ExpRSACheck.verifyAppSignature(game));
    }
}
