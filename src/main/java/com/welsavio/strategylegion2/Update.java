/*
 * Runs the in-app update flow for the game activity. check_min_version asks native code for a
 * value, and only when it is zero does a worker thread fetch a JSON config from g_oss_url. The
 * thread stores the text in g_oss_config_str and posts a message, so event_Handler parses it on
 * the main thread and hands its fields to native code. downLoadFile posts a message that shows a
 * progress dialog, then downloads the APK on another thread, reporting through bar_handler, and
 * install_update_file either launches the installer or asks for the install-unknown-apps
 * permission. Init must run first, and do_init_after_policy must run before any message goes
 * through event_Handler, because it creates that handler.
 */
package com.welsavio.strategylegion2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so this state is shared between the main thread and the worker threads
 * that fetch the config and download the APK.
 */
public class Update {

    //self
    public static strategylegion g_game;

    //oss config
    public static String g_oss_url = null;
    /**
     * Raw body of the config response, with its lines joined without separators; stays null until
     * a fetch returns at least one character.
     */
    public static String g_oss_config_str = null;
    /**
     * Makes check_min_version run its body at most once while the class stays loaded.
     */
    public static boolean check_min_version_has_called = false;

    //event handler
    public static Handler event_Handler = null;
    /**
     * Message codes for event_Handler; they must match the cases of its switch.
     */
    public static final int MSG_TYPE_NEED_INSTALL_PERMISSTION = 0;
    public static final int MSG_TYPE_TRY_TO_SHOW_UPDATE_FROM_JAVA = 1;

    //download file
    public static String g_download_url;

    //install permission
    public static final int INSTALL_PERMISS_CODE = 100;




    //function
    public static void Init(strategylegion game){
        // The stored activity is the Context for dialogs, intents, the cache dir and the package
        // manager in every method below.
        g_game = game;
    }

    public static void do_init_after_policy(){

        System.out.println("###### Update do_init_after_policy");
        // Binding to the main looper means handleMessage, and the dialogs it opens, run on the UI
        // thread even when the message comes from the config or download thread.
        event_Handler = new Handler(g_game.getMainLooper()){
            public void handleMessage(Message msg){
                switch (msg.what) {
                    case MSG_TYPE_NEED_INSTALL_PERMISSTION:{
                        do_show_alertbox("策略军团需要安装应用权限,才能安装新版本");
                        break;
                    }
                    case MSG_TYPE_TRY_TO_SHOW_UPDATE_FROM_JAVA:
                    {
                        // After this case returns, control falls into default, which only breaks.
                        try_to_show_update_from_java();
                    }
                    //other event tag
                    default:
                        break;
                }
            }
        };
    }

    //oss get
    public static Runnable runnable_getoss = new Runnable() {
        @Override
        public void run() {
            do_get_oss_config();
        }
    };

    public static void get_oss_config(){
        // Each call starts a new thread, so the network request never runs on the caller's thread.
        new Thread( runnable_getoss ).start();
    }

    /***
     *try to show update from java
     *
     *  "{"+
     * " \"min_version\":"+string(min_version)+","+
     * " \"update_force\":"+string(update_force)+","+
     * " \"update_web\":\""+update_web+"\","+
     * " \"update_apk\":\""+update_apk+"\""+
     * "}"
     */
    public static void try_to_show_update_from_java(){

        // Nothing to show until do_get_oss_config has stored a non-empty body.
        if (    (g_oss_config_str == null) || (g_oss_config_str.length() < 1)   ){
            System.out.printf("### try_to_show_update_from_java, oss config is null\n");
            return;
        }

        String tmp_str = g_oss_config_str;

        // Before parsing, the text must contain both braces and all four key names as substrings;
        // these checks look only for text, so a key name that appears inside a value also passes.
        System.out.printf("## g_oss_config_str:%s\n",g_oss_config_str);

        //check string
        if ( tmp_str.indexOf("{") == -1){
            System.out.println("## try_to_show_update_from_java, json error p1\n");
            return;
        }
        if ( tmp_str.indexOf("}") == -1){
            System.out.println("## try_to_show_update_from_java, json error p2\n");
            return;
        }
        if ( tmp_str.indexOf("min_version") == -1){
            System.out.println("## try_to_show_update_from_java, json error p3\n");
            return;
        }
        if ( tmp_str.indexOf("update_force") == -1){
            System.out.println("## try_to_show_update_from_java, json error p4\n");
            return;
        }
        if ( tmp_str.indexOf("update_web") == -1){
            System.out.println("## try_to_show_update_from_java, json error p5\n");
            return;
        }
        if ( tmp_str.indexOf("update_apk") == -1){
            System.out.println("## try_to_show_update_from_java, json error p6\n");
            return;
        }

        try {
            // Malformed JSON throws here and is caught below, so native code receives none of the
            // values.
            JSONObject json_obj = new JSONObject(tmp_str);

            // optInt gives 0 when a key is missing or not a number, and optString gives an empty
            // string, so the length checks below skip an absent URL.
            int min_version     = json_obj.optInt("min_version");
            int update_force    = json_obj.optInt("update_force");
            String update_web   = json_obj.optString("update_web");
            String update_apk   = json_obj.optString("update_apk");

            //call native
            strategylegion.nativeCall(107,min_version,"");
            strategylegion.nativeCall(108,update_force,"");

            if (    (null != update_web) && (update_web.length() > 0)  ){
                strategylegion.nativeCall(109,0,update_web);
            }

            if (    (null != update_apk) && (update_apk.length() > 0)  ){
                strategylegion.nativeCall(110,0,update_apk);
            }

            // Code 106 is sent last, after the version, the force flag and any URLs have been
            // passed.
            strategylegion.nativeCall(106,0,"");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /////////////////////begin do_get_oss_config///////////////////////////////////
    public static void do_get_oss_config(){

        System.out.printf("## do_get_oss_config\n");
        // A null URL means set_oss_url has not been called yet.
        if( g_oss_url == null){
            System.out.printf("## Error, do_get_oss_config, g_oss_url is null\n");
            return;
        }

        URL url = null;
        HttpURLConnection connection = null;
        try {
            url = new URL(g_oss_url);
            connection = (HttpURLConnection) url.openConnection();
            // Connect and read timeouts of 2500 ms each, so a slow server fails within a few
            // seconds on the worker thread.
            connection.setConnectTimeout(2500);
            connection.setReadTimeout(2500);
        } catch (Exception e) {
            System.out.printf("## do_get_oss_config:url format error\n");
            return;
        }

        // 下面对获取到的输入流进行读取
        int web_len = 0;
        // readLine drops line breaks, so a body "{\n\"a\":1\n}" becomes "{\"a\":1}" with web_len
        // 7.
        String web_str = "";
        try {
            InputStream in = connection.getInputStream();
            InputStreamReader isr = new InputStreamReader(in, "UTF-8");
            BufferedReader reader = new BufferedReader(isr);
            String line = null;
            while ((line = reader.readLine()) != null) {
                web_len += line.length();
                web_str += line;
            }
            connection.disconnect();
        } catch (IOException e) {
            // On an IOException, any text read before the failure stays in web_str and is still
            // stored below when web_len is above zero.
            connection.disconnect();
            System.out.printf("## do_get_oss_config http failed\n");
        }

        //check web_len
        if (web_len < 1) {
            System.out.printf("## do_get_oss_config: error ,web_len < 1\n");
            return;
        }

        // The field is set before the message is posted, because the main-thread handler reads it
        // from here.
        g_oss_config_str = web_str;

        // Needs event_Handler to exist, meaning do_init_after_policy has already run.
        send_msg_try_to_show_update_from_java();
    }

    /**
     * Must be called before get_oss_config, or do_get_oss_config returns at once.
     */
    public static void set_oss_url(String url){
        g_oss_url = url;
    }


    /**
     * check min version, if 0 ,do not need to update
     */
    public static void check_min_version(){
        //double check
        if (check_min_version_has_called == true){
            return;
        }
        // The flag is set before the native call, so a second call returns at once.
        check_min_version_has_called = true;

        int min_version = strategylegion.nativeCall(105,0,"");

        System.out.printf("## get_min_verion finish. min_version=%d\n",min_version);

        // Only a zero from native code starts the fetch; any other value skips it.
        if (min_version == 0){    //try to get oss
            get_oss_config();
        }else{
            System.out.printf("## min_version is not 0, do not need to get oss config\n");

        }
    }
    /////////////////////end do_get_oss_config///////////////////////////////////

    /**
     * send_msg_show_alert_box,tell main thread to show alert_box
     */
    public static void send_msg_show_alert_box(){    //发送一条消息给主线程,弹出窗口
        // The handler switches on msg.what alone; obj is not read.
        Message msg = new Message();
        msg.obj = "0";
        msg.what = MSG_TYPE_NEED_INSTALL_PERMISSTION;
        event_Handler.sendMessage(msg);
    }

    /**
     * send_msg_try_to_show_update_from_java,tell main thread to show update interface
     */
    public static void send_msg_try_to_show_update_from_java(){    //发送一条消息给主线程,弹出窗口
        Message msg = new Message();
        msg.obj = "0";
        msg.what = MSG_TYPE_TRY_TO_SHOW_UPDATE_FROM_JAVA;
        event_Handler.sendMessage(msg);
    }

    /**
     * Shared between create_dialog on the handler thread and bar_handler's updates.
     */
    public static ProgressDialog dialog = null;

    public static void create_dialog(){
        // Neither touching outside nor the back key closes it, so it stays until bar_handler
        // receives code 2.
        dialog = new ProgressDialog(g_game);
        dialog.setMessage("下载中…");
        dialog.setCanceledOnTouchOutside(false);    //点击窗口外部不关闭
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);   //水平并显示进度
        dialog.setCancelable(false);    //屏蔽掉后退按键
        dialog.show();

    }

    /**
     * what 0 sets the maximum, 1 sets the progress and 2 dismisses, with arg1 in kilobytes: a
     * 5,242,880-byte APK gives a max of 5120, and after 2 MB the progress is 2048. The no-argument
     * Handler binds to the looper of the thread that initializes Update.
     */
    public static Handler bar_handler = new Handler(){
        @Override

        public void handleMessage(Message msg) {
            if(!Thread.currentThread().isInterrupted()){
                switch ( msg.what ){
                    case 0: {
                        dialog.setMax ( msg.arg1 );
                        break;
                    }
                    case 1 : {
                        dialog.setProgress(msg.arg1);
                        break;
                    }
                    case 2 : {
                        dialog.dismiss();
                        System.out.printf("######download finish.\n");
                        break;
                    }
                    default:
                        break;
                }
            }
            super.handleMessage(msg);
        }

    };

    public static File g_update_file = null;
    /**
     * install_update_file reads this field, so it must be set before that call.
     */
    public static void set_g_update_file(File f){
        g_update_file = f;
    }

    /**
     * Any message, whatever its what, creates and shows a new progress dialog.
     */
    public static Handler dailog_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            create_dialog();
            super.handleMessage(msg);
        }
    };

    public static void openFile(File file) {
        System.out.printf("###########try to open file.\n");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uriForFile = FileProvider.getUriForFile(g_game, "com.welsavio.strategylegion2.fileProvider", file);
            intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
        } else {
            // Older versions get a plain file URI, and the APK is made world-readable so the
            // installer process can open it from the cache dir; a chmod failure is only printed.
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                Runtime.getRuntime().exec("chmod 755 " + file).waitFor();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // On the 7.0+ branch setFlags replaced any earlier flags, so the activity is started
        // without FLAG_ACTIVITY_NEW_TASK.
        g_game.startActivity(intent);
    }


    public static void downLoadFile(final String httpUrl) {

        // Stored in a static field because runnable reads it when the thread runs; a second call
        // before then replaces it.
        g_download_url = httpUrl;
        System.out.printf("##### before downLoadFile showDialog, httpUrl:%s\n",httpUrl);

        //通知主线程创建进度条
        Message msg = new Message();
        // dailog_handler ignores what and arg1; any message creates the dialog.
        msg.what = 1;
        msg.arg1 = 0;
        dailog_handler.sendMessage(msg);

        System.out.printf("after downLoadFile showDialog\n");

        //开新线程去下载
        System.out.printf("downLoadFile start runnable\n");
        new Thread(runnable).start();
    }

    /**
     * Posts to bar_handler; the codes are the ones its switch handles.
     */
    public static void sendMsg(int what,int arg1){
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        bar_handler.sendMessage(msg);
    }


    /**
     * Reads g_download_url when the thread runs, not when downLoadFile was called.
     */
    public static Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (g_download_url != null){
                System.out.printf("runable do _downLoadFile %s\n", g_download_url);
                do_downLoadFile(g_download_url);
            }

        }
    };

    /**
     * download the update apk into the cache dir and try to install it
     * @param httpUrl apk address
     * @return the apk file, or null if the download failed
     */
    public static File do_downLoadFile(final String httpUrl) {

        // Two files live in the cache dir: the APK under a fixed name and a record file holding
        // the URL of the last finished download.
        String filePath   = g_game.getCacheDir().getPath();
        System.out.printf("#####downLoadFile is called,filepath=%s\n",filePath);
        System.out.printf("#####downLoadFile is called,httpUrl=%s\n",httpUrl);

        File updatePath = new File(filePath);
        if (!updatePath.exists()) {
            updatePath.mkdir();
        }

        String file_update_addr = filePath+"/strategylegion_updata.apk";
        File file = new File(file_update_addr);

        String record_update_addr = filePath + "/update_read";
        File record_update_file = new File(record_update_addr);
        //如果已经有了这个apk文件(下载地址相同)，则不需要重新下载
        if(record_update_file.exists()){
            String record_update_addr_r = null;
            try {
                char[] buffer = new char[1024];
                FileReader fr_temp = new FileReader(record_update_file);
                // A single read of at most 1024 chars; a longer recorded URL is cut short, never
                // equals httpUrl, and leads to a new download.
                int count = fr_temp.read(buffer);
                fr_temp.close();
                record_update_addr_r = new String(buffer,0,count);

                System.out.printf("##### record_update_addr is %s, httpUrl is %s\n",record_update_addr_r, httpUrl);

            } catch (IOException e) {
                e.printStackTrace();
            }

            // Reuses the APK only when the URL matches the record and the APK exists; for example,
            // calling twice with the same URL installs the second time without network. Code 2 is
            // still sent to close the dialog that downLoadFile opened.
            if( (httpUrl != null) && (httpUrl.equals(record_update_addr_r)) && file.exists() ){
                System.out.printf("#### %s already exist. do not need download, try to install\n", file_update_addr);

                //这个只是为了消除进度条
                sendMsg(2,0);

                set_g_update_file(file);
                install_update_file();
                return file;
            }
        }

        URL url;
        HttpURLConnection conn;
        InputStream inputStream;
        FileOutputStream fileOutputStream;
        boolean download_result = false;

        // Deleting the record first means an interrupted download leaves no record, so the next
        // call downloads again.
        record_update_file.delete();//重新下载时旧记录作废，下载成功后再写入
        try {
            url = new URL(httpUrl);

            try {
                conn = (HttpURLConnection) url.openConnection();
                inputStream = conn.getInputStream();
                fileOutputStream = new FileOutputStream(file);
                byte[] buffer = new byte[4 * 1024];

                //chance to do timeout check
                conn.connect();

                // Any code below 400 is accepted: 200 or 304 proceed, while 404 or 500 show the
                // toast and leave download_result false.
                int timeout_res = conn.getResponseCode();
                int min_connect_complete_res = HttpURLConnection.HTTP_BAD_REQUEST;

                if (timeout_res < min_connect_complete_res) {
                    // getContentLength returns -1 when the length is unknown, and -1/1024 is 0 in
                    // Java integer division, so the bar then has a maximum of 0.
                    sendMsg ( 0,conn.getContentLength()/1024 );
                    int len = 0;
                    while (inputStream != null) {
                        int ch = inputStream.read(buffer);
                        // read returns -1 at end of stream; a 0 also ends the loop.
                        if (ch <= 0){
                            break;
                        }
                        fileOutputStream.write(buffer, 0, ch);
                        len += ch;

                        // Progress in kilobytes: after three 4096-byte chunks, len is 12288 and 12
                        // is sent.
                        int len_tmp = len/1024;
                        sendMsg(1,len_tmp);
                    }
                    download_result = true;

                }else{
                    System.out.printf("Error.download connection timeout.\n");
                    Toast.makeText(g_game,"连接超时", Toast.LENGTH_SHORT).show();
                }

                conn.disconnect();
                fileOutputStream.close();
                inputStream.close();

            } catch (IOException e) {
                e.printStackTrace();

            }
        } catch (MalformedURLException e) {
            e.printStackTrace();

        }
        // Dismissal is sent on success and failure alike, so the non-cancellable dialog always
        // closes.
        sendMsg(2,0);
        if (download_result == true){

            boolean file_exist = new File(file_update_addr).exists();

            if (file_exist == true){

                if( record_update_file.exists() ){
                    try{
                        FileWriter fw = new FileWriter(record_update_addr, false); //new一个FileWriter,准备将数据写到文件
                        char[] buffer = {};
                        fw.write(buffer);
                        fw.flush(); //刷新一下
                        fw.close(); //关闭文件流
                    }catch (IOException e){
                        e.printStackTrace();
                    } //需要捕获异常
                }

                try {
                    // Recording the URL only after a complete download lets the next call with the
                    // same URL skip the network.
                    FileWriter fw = new FileWriter(record_update_addr, false); //new一个FileWriter,准备将数据写到文件
                    char[] buffer = httpUrl.toCharArray();
                    fw.write(buffer);
                    fw.flush(); //刷新一下
                    fw.close(); //关闭文件流
                } catch (IOException e) {
                    e.printStackTrace();
                }

                System.out.printf("#### %s exist.try to install\n", file_update_addr);
                set_g_update_file(file);
                install_update_file();
            }else{
                System.out.printf("Error,%s do not exist.\n", file_update_addr);
            }
            // Null is returned only when the download did not complete.
            return file;
        }
        return null;
    }

    /**
     * 判断是否有安装应用权限
     */
    public static boolean has_install_permission(){

        //8.0之前没这个权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // From Android 8.0 the app needs the per-app permission to install unknown apps;
            // earlier versions have no such check, so the method returns true.
            return g_game.getPackageManager().canRequestPackageInstalls();
        }
        return true;
    }

    public static void do_show_alertbox(String text){

        // The dialog's only button is 设置, and it cannot be cancelled, so tapping that button,
        // which dismisses it and opens settings, is the only way out.
        AlertDialog dialog = new AlertDialog.Builder(g_game)
                .setTitle("提示")
                .setMessage(text)
                .setNegativeButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request_install_permission();
                    }
                })
                .show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

    }

    /**
     * request install permission
     */
    public static void request_install_permission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //请求安装未知应用来源的权限
            Uri packageURI = Uri.parse("package:"+g_game.getPackageName());
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
            // The result comes back to the activity's onActivityResult with INSTALL_PERMISS_CODE
            // as the request code.
            g_game.startActivityForResult(intent, INSTALL_PERMISS_CODE);
        }
    }

    /**
     * install the downloaded update file
     */
    public static void install_update_file(){

        if (g_update_file == null){
            System.out.printf("#### Error,install_update_file, g_update_file is null\n");
            return;
        }

        // On 8.0+ without permission, nothing is installed here; the alert is posted to the main
        // thread through event_Handler instead.
        boolean install_permission_bool = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            install_permission_bool = has_install_permission();

            if (install_permission_bool == true){
                openFile(g_update_file); //安装
            }else {
                send_msg_show_alert_box();
            }
        }else{
            openFile(g_update_file); //安装
        }
    }

}
