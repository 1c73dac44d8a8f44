/*
 * Static helpers for the game activity stored by Init: the package version code, byte arrays from
 * bitmaps, HTTP responses, streams and file ranges, web pages opened through ACTION_VIEW, a locale
 * check, and a notice dialog. show_notice stores the text and language in static fields and posts
 * a message, so dailog_handler builds the dialog on its looper thread from those fields.
 */
package com.welsavio.strategylegion2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class Util {

    private static final int MAX_DECODE_PICTURE_SIZE = 1920 * 1440;
    public static strategylegion g_game;

    private static final String TAG = "SDK_Sample.Util";

    public static String g_notice_txt = null;
    public static int g_notice_lang = 0;


    public static void Init(strategylegion game){
        g_game = game;
    }

    /**
     * Returns 0 when any exception is thrown, for example when the package info cannot be found.
     */
    public static int get_package_versioncode(){
        try {
            return g_game.getPackageManager().getPackageInfo(g_game.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect. The bitmap is recycled only after
     * compress has read it.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Only a 200 response yields a stream; otherwise inStream stays null, and inputStreamToByte
     * catches the resulting exception and returns null.
     */
    public static byte[] getHtmlByteArray(final String url) {
        URL htmlUrl = null;
        InputStream inStream = null;
        try {
            htmlUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) htmlUrl.openConnection();
            if(connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inStream = connection.getInputStream();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return inputStreamToByte(inStream);
    }

    public static byte[] inputStreamToByte(InputStream is) {
        try{
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            int ch;
            // Reads one byte per call until read returns -1 at end of stream.
            while ((ch = is.read()) != -1) {
                bytestream.write(ch);
            }
            byte imgdata[] = bytestream.toByteArray();
            bytestream.close();
            return imgdata;
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * len -1 means the file's full length, which passes the bounds check only when offset is 0:
     * for a 100-byte file, offset 10 with len -1 gives 10 + 100 > 100, so null is returned.
     */
    public static byte[] readFromFile(String fileName, int offset, int len) {
        if (fileName == null) {
            return null;
        }

        File file = new File(fileName);
        if (!file.exists()) {
            Log.i(TAG, "readFromFile: file not found");
            return null;
        }

        if (len == -1) {
            len = (int) file.length();
        }
        Log.d(TAG, "readFromFile : offset = " + offset + " len = " + len + " offset + len = " + (offset + len));

        if (offset < 0) {
            Log.e(TAG, "readFromFile invalid offset:" + offset);
            return null;
        }
        if (len <= 0) {
            Log.e(TAG, "readFromFile invalid len:" + len);
            return null;
        }
        if (offset + len > (int) file.length()) {
            Log.e(TAG, "readFromFile invalid file len:" + file.length());
            return null;
        }

        byte[] b = null;
        // try-with-resources closes the file; readFully throws on a short read, and the catch
        // turns that into null.
        try (RandomAccessFile in = new RandomAccessFile(fileName, "r")) {
            b = new byte[len]; // 创建合适文件大小的数组
            in.seek(offset);
            in.readFully(b);

        } catch (Exception e) {
            Log.e(TAG, "readFromFile : errMsg = " + e.getMessage());
            e.printStackTrace();
            b = null;
        }
        return b;
    }


    /**
     * lang 0 opens one page and any other value opens the English page.
     */
    public static void open_wwgweb(int lang){	//打开官网

        Uri tmp_product_url ;

        switch (lang){
            case 0:
                tmp_product_url	= Uri.parse("http://www.game-studio.example"			);
                break;
            default:
                tmp_product_url	= Uri.parse("http://www.game-studio.example/index_en.html"	);
                break;
        }

        Intent open_intent = new Intent(Intent.ACTION_VIEW, tmp_product_url);

        g_game.startActivity(open_intent);
    }


    /**
     * Returns 1 for language zh with any country other than CN, including TW, HK or an empty
     * country, and 0 for every other locale.
     */
    public static int isTaiWanChinese(){

        String language = Locale.getDefault().getLanguage();    //zh
        String country = Locale.getDefault().getCountry();      //CN, TW

        System.out.printf("#### Java isTaiWanChinese called\n");

        if ( language.equalsIgnoreCase("zh") ){
            if (country.equalsIgnoreCase("CN")){
                return 0;
            }else{
                return 1;
            }
        }

        return 0;
    }

    /**
     * Launches whatever app handles the URI with ACTION_VIEW; the activity is the Context.
     */
    public static void open_the_web(String url){

        Uri tmp_product_url = Uri.parse(url);

        Intent open_intent = new Intent(Intent.ACTION_VIEW, tmp_product_url);

        g_game.startActivity(open_intent);

    }

    public static void open_taptap_game(){

        String url = "https://l.tapdb.net/65ITrm8x";

        open_the_web(url);
    }

    public static void open_taptap_BBS(){

        String url = "https://l.tapdb.net/hcgmGRUv";

        open_the_web(url);
    }

    /**
     * Opens the same link as the game-page method above.
     */
    public static void open_taptap_review(){

        String url = "https://l.tapdb.net/65ITrm8x";

        open_the_web(url);
    }


    ////////////////////////////////////////////////////////////////
    //显示公告窗口
    ////////////////////////////////////////////////////////////////
    public static Handler dailog_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if ( g_notice_txt != null){
                show_notice_dialog();
            }

            super.handleMessage(msg);
        }

    };

    /**
     * g_notice_lang 0 selects Chinese labels and the Chinese notice page, and any other value
     * selects English. Both buttons dismiss the dialog; only the positive one opens a page.
     */
    public static void show_notice_dialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(g_game);

        if (g_notice_lang == 0){
            builder.setTitle("公告");
        }else{
            builder.setTitle("Notice");
        }

        builder.setMessage( g_notice_txt );

        String txt;
        String notice_addr;
        if (g_notice_lang == 0){
            txt = "查看详情";
            notice_addr = "http://www.game-studio.example/notice_2_0_cn.html";
        }else{
            txt = "Details";
            notice_addr = "http://www.game-studio.example/notice_2_0.html";
        }
        String txt_cancel;
        if (g_notice_lang == 0){
            txt_cancel = "关闭";
        }else{
            txt_cancel = "Close";
        }

        builder.setNegativeButton(txt_cancel,new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.out.printf("commonDialog close\n");
            }
        });
        builder.setPositiveButton(txt,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.out.printf("commonDialog gotoweb\n");
                // notice_addr is assigned once on each branch, so it is effectively final and the
                // anonymous listener can capture it.
                open_the_web(notice_addr);
            }
        });

        builder.create().show();
    }

    /**
     * The fields are read only when the message is handled, so two calls before then show the
     * second text and language.
     */
    public static void show_notice(String txt, int lang){

        g_notice_txt = txt;
        g_notice_lang = lang;

        //通知主线程显示公告
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = 0;
        dailog_handler.sendMessage(msg);
    }


}
