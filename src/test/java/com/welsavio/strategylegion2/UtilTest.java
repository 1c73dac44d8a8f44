/*
 * Tests Util's helpers inside the activity from GameTestBase: the notice dialog and its link, the
 * outgoing web links, the Chinese-locale check, the version code, and the byte and file helpers.
 * Each opened page is read from the next started activity, which must be a view intent.
 */
package com.welsavio.strategylegion2;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class UtilTest extends GameTestBase {
    /**
     * Saved when the test object is created and restored after each test, because localeAndVersion
     * changes the process-wide default.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private String opened() {
        // Takes the next intent off Robolectric's queue, so each call reports the next page that
        // was opened.
        Intent intent = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void noticeDialogOpensTheNoticePage() {
        // Language 0 is expected to give the Chinese title, buttons and notice page, and 1 the
        // English ones; pressing Close must open nothing.
        Util.show_notice("新版本已上线", 0);
        idle();
        AlertDialog notice = dialogTitled("公告");
        assertEquals("新版本已上线", String.valueOf(shadowOf(notice).getMessage()));
        press(notice, "查看详情");
        assertEquals("http://www.game-studio.example/notice_2_0_cn.html", opened());

        Util.show_notice("New version", 1);
        idle();
        press(dialogTitled("Notice"), "Details");
        assertEquals("http://www.game-studio.example/notice_2_0.html", opened());
        Util.show_notice("New version", 1);
        idle();
        press(dialogTitled("Notice"), "Close");
        assertNull(shadowOf(game.getApplication()).getNextStartedActivity());
    }

    @Test
    public void linksOpenTheirPages() {
        // Each link is expected to open one fixed page, with the argument 0 or 1 choosing between
        // two site pages.
        Util.open_wwgweb(0);
        assertEquals("http://www.game-studio.example", opened());
        Util.open_wwgweb(1);
        assertEquals("http://www.game-studio.example/index_en.html", opened());
        Util.open_the_web("http://127.0.0.1/page");
        assertEquals("http://127.0.0.1/page", opened());
        Util.open_taptap_game();
        assertEquals("https://l.tapdb.net/65ITrm8x", opened());
        Util.open_taptap_BBS();
        assertEquals("https://l.tapdb.net/hcgmGRUv", opened());
        Util.open_taptap_review();
        assertEquals("https://l.tapdb.net/65ITrm8x", opened());
    }

    @Test
    public void localeAndVersion() {
        // Chinese outside mainland China (zh_TW, zh_HK) should count as 1, while zh_CN and en_US
        // should count as 0.
        for (Locale zhOutsideCn : Arrays.asList(Locale.TAIWAN, new Locale("zh", "HK"))) {
            Locale.setDefault(zhOutsideCn);
            assertEquals(1, Util.isTaiWanChinese());
        }
        for (Locale other : Arrays.asList(Locale.CHINA, Locale.US)) {
            Locale.setDefault(other);
            assertEquals(0, Util.isTaiWanChinese());
        }
        assertEquals(3, Util.get_package_versioncode());
    }

    @Test
    public void byteAndFileHelpers() throws Exception {
        File file = new File(game.getFilesDir(), "data.bin");
        Files.write(file.toPath(), new byte[] {1, 2, 3, 4, 5});
        // readFromFile takes an offset and a length. From the bytes 1 to 5, offset 1 and length 2
        // give {2, 3}, and length -1 reads to the end. A negative offset, a zero length, a range
        // past the end (4 + 2 > 5) or a missing file all give null.
        assertArrayEquals(new byte[] {2, 3}, Util.readFromFile(file.getPath(), 1, 2));
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, Util.readFromFile(file.getPath(), 0, -1));
        assertNull(Util.readFromFile(file.getPath(), -1, 2));
        assertNull(Util.readFromFile(file.getPath(), 0, 0));
        assertNull(Util.readFromFile(file.getPath(), 4, 2));
        assertNull(Util.readFromFile(file.getPath() + ".none", 0, 1));

        assertArrayEquals(new byte[] {9, 8, 7}, Util.inputStreamToByte(new ByteArrayInputStream(new byte[] {9, 8, 7})));
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        byte[] png = Util.bmpToByteArray(bitmap, true);
        // 0x89 followed by 'P' begins the PNG signature, so the bitmap was encoded as PNG.
        assertEquals((byte) 0x89, png[0]);
        assertEquals('P', png[1]);
    }
}
