/*
 * Links a native game to two remote services: cloud save storage in an OSS bucket, and a WeChat
 * OAuth login that yields a unionid. Integer commands from do_cloudsave_command either store paths
 * and credentials in static fields or start a login, upload or download. Upload zips the save file
 * under FILE_PACKAGE_DIR and puts it asynchronously. Download gets the same object key, writes it
 * to the zip path and extracts the matching entry over the old save. A static session flag allows
 * one transfer at a time, and every result is posted to cloud_event_Handler on the main looper,
 * which reports it through nativeCall, so Init and do_init_after_policy must run before any
 * command.
 */
package com.welsavio.strategylegion2;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.signer.SignVersion;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudSave {
    /**
     * Operation kinds stored in g_cloud_op_type when a session ends; they choose whether the
     * result goes out with native code 118 (upload) or 119 (download).
     */
    public static final int CLOUD_OP_TYPE_UPLOAD=1;
    public static final int CLOUD_OP_TYPE_DOWNLOAD=2;

    /**
     * 1 while an upload or download is in flight, 0 otherwise; the static default of 0 lets the
     * first session start.
     */
    public static int g_cloud_op_session_on;
    /**
     * Reset to 0 by cloud_op_session_start and set to a real type only by cloud_op_session_end,
     * just before the result message is posted.
     */
    public static int g_cloud_op_type;

    public static final int CLOUD_OP_RET_FAIL=0;
    public static final int CLOUD_OP_RET_SUCCESS=1;
    /**
     * Written by cloud_op_session_end on whatever thread finished the operation, then read on the
     * main thread by done_cloudsave_op_ret_with_nativeCall.
     */
    public static int g_cloud_op_ret;

    /**
     * Ids accepted by do_cloudsave_command: 0 to 2 set file paths, 5 to 7 set OSS credentials, 3
     * and 4 start a transfer, 8 starts the login.
     */
    public static final int ANDROID_CLOUDSAVE_COMMAND_SET_FILE_PACKAGE_DIR=0;
    public static final int ANDROID_CLOUDSAVE_COMMAND_SET_FILE_PACKAGE_NAME=1;
    public static final int ANDROID_CLOUDSAVE_COMMAND_SET_FILE_PACKAGE_NAME_AFTER_ZIP=2;
    public static final int ANDROID_CLOUDSAVE_COMMAND_UPLOAD=3;
    public static final int ANDROID_CLOUDSAVE_COMMAND_DOWNLOAD=4;
    public static final int ANDROID_CLOUDSAVE_COMMAND_SET_BUCKETNAME=5;
    public static final int ANDROID_CLOUDSAVE_COMMAND_SET_KEYID=6;
    public static final int ANDROID_CLOUDSAVE_COMMAND_SET_KEYSECRET=7;
    public static final int ANDROID_CLOUDSAVE_COMMAND_USER_LOGIN=8;   

    /**
     * Message.what values that cloud_event_Handler dispatches on; the obj each sender attaches is
     * never read.
     */
    public static final int MSG_TYPE_HAS_GOT_USERID=0;
    public static final int MSG_TYPE_AUTH_FAIL=1;
    public static final int MSG_TYPE_CLOUDSAVE_OP_RET=2;
    /**
     * Set by Init and used as the Context for toasts and the OSSClient, and as the source of the
     * main looper.
     */
    public static strategylegion g_game;  
    /**
     * Null until do_init_after_policy runs, so any send_msg_* call before then throws
     * NullPointerException.
     */
    public static Handler cloud_event_Handler;

    /**
     * Once this is 1, initOSSClient returns at once, so credentials set later through commands 5
     * to 7 do not reach the existing g_oss.
     */
    public static int OSS_init_finish;

    /**
     * Region and endpoint have fixed defaults, but bucket name and keys stay null until commands
     * 5, 6 and 7 set them.
     */
    public static String OSS_region="cn-beijing";
    public static String OSS_endpoint="https://oss-cn-beijing.aliyuncs.com";
    public static String OSS_bucketName;
    public static String OSS_accessKeyId;
    public static String OSS_accessKeySecret;

    /**
     * Paths are built by plain concatenation, so FILE_PACKAGE_DIR needs a trailing separator; for
     * example, "/s/" plus "a.sav" gives "/s/a.sav".
     */
    public static String FILE_PACKAGE_DIR;
    public static String FILE_PACKAGE_NAME;
    public static String FILE_PACKAGE_NAME_AFTER_ZIP;

//请记住OSSClient全局存在一个实例就可以了，所有OSS操作都是通过这个OSSClient实现的。
    public static OSSClient g_oss;

    /**
     * Built by get_wechat_userid and read by the worker thread in do_get_wechat_userid.
     */
    public static String g_wechat_url_str;
    /**
     * Raw response body; set to null before each request and assigned only when the body is
     * non-empty.
     */
    public static String g_wechat_ret_str;
    /**
     * Runs on a background thread: a blocking HTTP request, then a message so parsing and toasts
     * happen on the main thread. The message is posted even when the request failed, so
     * try_to_get_userid sees null and reports failure.
     */
    public static Runnable runnable_get_wechat_userid= new Runnable(){
        @Override
        public void run(){
            do_get_wechat_userid();
            send_msg_try_to_get_userid();
            
        }      
    };

    /**
     * Must run before anything else, since the handler, toasts and OSS client all use g_game.
     */
    public static void Init(strategylegion game_handle)
    {
        CloudSave.g_game=game_handle;
    }

    public static void do_init_after_policy()
    {
        System.out.println("###### CloudSave do_init_after_policy");

        // Binding to the main looper makes handleMessage run on the UI thread even when the sender
        // is the login worker or an OSS callback thread.
        cloud_event_Handler=new Handler(g_game.getMainLooper()){
            @Override
            public void  handleMessage(Message msg){
                switch(msg.what)
                {
                // Sent after every login request attempt, whether or not a body arrived;
                // try_to_get_userid decides success.
                case MSG_TYPE_HAS_GOT_USERID:
                    {
                        try_to_get_userid();
                    }
                    break;
                case MSG_TYPE_AUTH_FAIL:
                    {
                        toast_show_auth_fail_with_nativeCall();
                        
                    }
                    break;

                case MSG_TYPE_CLOUDSAVE_OP_RET:
                    {
                        done_cloudsave_op_ret_with_nativeCall();
                    }
                    break;
                }
            }
        };
    }

    /**
     * The three senders differ only in what; sendMessage just queues, so the caller's thread never
     * runs native or UI code itself.
     */
    public static void send_msg_try_to_get_userid()
    {
        Message msg=new Message();
        msg.obj = "0";
        msg.what = MSG_TYPE_HAS_GOT_USERID;
        cloud_event_Handler.sendMessage(msg);
    }

    public static void send_msg_auth_fail()
    {
        Message msg=new Message();
        msg.obj = "0";
        msg.what = MSG_TYPE_AUTH_FAIL;
        cloud_event_Handler.sendMessage(msg);
    }

    public static void send_msg_cloudsave_op_return()
    {
        Message msg=new Message();
        msg.obj = "0";
        msg.what = MSG_TYPE_CLOUDSAVE_OP_RET;
        cloud_event_Handler.sendMessage(msg);
    }

    /**
     * Runs on the main thread and forwards g_cloud_op_ret (0 fail, 1 success) with code 118 after
     * an upload or 119 after a download.
     */
    public static void done_cloudsave_op_ret_with_nativeCall()
    {
        if(g_cloud_op_ret!=CLOUD_OP_RET_FAIL && g_cloud_op_ret!=CLOUD_OP_RET_SUCCESS)
        {
            System.out.printf("##Error ,done_cloudsave_op_ret_with_nativeCall fail. param out of range\n");
            return;
        }

        if(CloudSave.g_cloud_op_type==CLOUD_OP_TYPE_UPLOAD)
        {
            strategylegion.nativeCall(118, g_cloud_op_ret, "");
        }
        else
        if(CloudSave.g_cloud_op_type==CLOUD_OP_TYPE_DOWNLOAD)
        {
            strategylegion.nativeCall(119, g_cloud_op_ret, "");
        }
        else
        {
            System.out.printf("### Error, done_cloudsave_op_ret_with_nativeCall, g_cloud_op_type out of range\n");
        }
    }

    /**
     * Reports login failure to native code 117 with value 0; Toast needs the main thread, which
     * holds because every caller runs from handleMessage.
     */
    public static void toast_show_auth_fail_with_nativeCall()
    {
        System.out.printf("### toast_show_auth_fail\n");
        Toast t=Toast.makeText(g_game,"授权失败，可尝试先启动微信再授权",Toast.LENGTH_LONG);
        t.show();
        strategylegion.nativeCall(117, 0, "");
    }

    /**
     * Success sends code 117 with value 1 and the unionid string as the third argument.
     */
    public static void toast_show_auth_success_with_nativeCall(String unionID)
    {
        System.out.printf("### toast_show_auth_success\n");
        Toast t=Toast.makeText(g_game,"微信授权成功",Toast.LENGTH_SHORT);
        t.show();
        strategylegion.nativeCall(117, 1, unionID);
    }

    public static void try_to_get_userid()
    {
        // Null means the worker got no body, because of a timeout, a connection error, an HTTP
        // error status or an empty response.
        if(CloudSave.g_wechat_ret_str==null || CloudSave.g_wechat_ret_str.length()<1)
        {
            System.out.printf("### try_to_get_userid, g_wechat_ret_str is null\n");
            toast_show_auth_fail_with_nativeCall();
            return;
        }
        String json = CloudSave.g_wechat_ret_str;
        // Cheap substring checks come before the JSON parse; for example, a body with an error
        // code but no "unionid" key fails the third check. They do not check order, so "}{" passes
        // here and is left for JSONObject to reject.
        int check_ret=json.indexOf("{");
        if(check_ret==-1)
        {
            System.out.println("## try_to_get_userid, json error p1\n");
            toast_show_auth_fail_with_nativeCall();
            return;
        }
            check_ret=json.indexOf("}");
        if(check_ret==-1)
        {
            System.out.println("## try_to_get_userid, json error p2\n");
            toast_show_auth_fail_with_nativeCall();
            return;
        }
            check_ret=json.indexOf("unionid");
        if(check_ret==-1)
        {
            System.out.println("## try_to_get_userid, json error p3\n");
            toast_show_auth_fail_with_nativeCall();
            return;
        }

        JSONObject jObject;
        try{
            jObject = new JSONObject(json);
            // optString returns "" rather than throwing when the key is missing, so the length
            // check below catches that case.
            String union_id = jObject.optString("unionid");
            if (union_id!=null && union_id.length()>0 )
            {
                toast_show_auth_success_with_nativeCall(union_id);
                return ;
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }       
        // Reached on a parse error or an empty unionid; each path through this method ends in
        // exactly one success or failure report.
        toast_show_auth_fail_with_nativeCall();
        return;
    }

    public static void get_wechat_userid(String code)
    {
        // code is appended as is, so it must already be URL-safe.
        g_wechat_url_str= ("https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" + code + "&grant_type=authorization_code");
        // Clearing the old response keeps a failed request from being judged on the previous
        // login's body.
        g_wechat_ret_str=null;
        // A new thread per call keeps the blocking HTTP request off the main thread, where Android
        // throws NetworkOnMainThreadException.
        Thread  thread_get_wechat_userid=new Thread(runnable_get_wechat_userid);
        thread_get_wechat_userid.start();
        return;
    }

    /**
     * Runs on the worker thread and returns quietly on any failure, leaving g_wechat_ret_str null
     * for the main thread to report.
     */
    public static void do_get_wechat_userid()
    {
        System.out.printf("## do_get_wechat_userid\n");
        if(CloudSave.g_wechat_url_str==null)
        {
            System.out.printf("## Error, do_get_oss_config, g_wechat_url_str is null\n");
            return;
        }

        URL url_do_get_wechat_userid;
        try{
            url_do_get_wechat_userid= new URL(CloudSave.g_wechat_url_str);
        }
        catch(Exception ex)
        {
            System.out.printf("## do_get_wechat_userid:url format error\n");
            return;
        }

        HttpURLConnection connection=null;
        try {
            connection=(HttpURLConnection) url_do_get_wechat_userid.openConnection();
            // 2500 ms connect and read timeouts bound how long before the runnable posts its
            // message.
            connection.setConnectTimeout(2500);
            connection.setReadTimeout(2500);
        }
        catch (Exception ex)
        {
            //系统其它原因失败,不提示了
            System.out.printf("## do_get_wechat_userid:url format error\n");
            return;
        }

        String wechat_cfg_str="";
        int web_len=0;
        try {
            InputStream in = connection.getInputStream();
            BufferedReader get_cfg_reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line = "";
            // readLine drops line terminators, so the body is joined without newlines; for
            // example, the lines "{" and "\"a\":1}" give a 7-character string and web_len 7.
            while ((line = get_cfg_reader.readLine()) != null) {
                web_len+=line.length();
                wechat_cfg_str += line;
            }
            connection.disconnect();//断开连接
        } catch (IOException e) {
            connection.disconnect();
            System.out.printf("## do_get_wechat_userid http failed\n");
        }

        // Also catches a successful response with an empty body.
        if(web_len<1)
        {
            System.out.printf("## do_get_wechat_userid: error ,web_len < 1\n");
            return;
        }
        CloudSave.g_wechat_ret_str=wechat_cfg_str;

        return;
    }

    /**
     * Unknown ids are ignored. Setters store command_param unchecked, and check_FILE_DIR_AND_NAMES
     * or check_ALL_OSS_PARAMS later reject null or empty values. Upload, download and login ignore
     * command_param.
     */
    public static void do_cloudsave_command(int command_id,String command_param)
    {    	
        if(command_id==ANDROID_CLOUDSAVE_COMMAND_SET_FILE_PACKAGE_DIR)
        {
            CloudSave.FILE_PACKAGE_DIR=command_param;
            System.out.printf("##CloudSave.FILE_PACKAGE_DIR=%s\n",CloudSave.FILE_PACKAGE_DIR);
        }
        else if(command_id==ANDROID_CLOUDSAVE_COMMAND_SET_FILE_PACKAGE_NAME)
        {
            CloudSave.FILE_PACKAGE_NAME=command_param;
            System.out.printf("##CloudSave.FILE_PACKAGE_NAME=%s\n",CloudSave.FILE_PACKAGE_NAME);
        }
        else if(command_id==ANDROID_CLOUDSAVE_COMMAND_SET_FILE_PACKAGE_NAME_AFTER_ZIP)
        {
            CloudSave.FILE_PACKAGE_NAME_AFTER_ZIP=command_param;
            System.out.printf("##CloudSave.FILE_PACKAGE_NAME_AFTER_ZIP=%s\n",CloudSave.FILE_PACKAGE_NAME_AFTER_ZIP);
        }
        else if(command_id==ANDROID_CLOUDSAVE_COMMAND_UPLOAD)
        {
            System.out.printf("##try to do upload.\n");
            oss_upload();
        }
        else if(command_id==ANDROID_CLOUDSAVE_COMMAND_DOWNLOAD)
        {
            System.out.printf("##try to do download.\n");
            oss_download();
        }
        else if(command_id==ANDROID_CLOUDSAVE_COMMAND_SET_BUCKETNAME)
        {
            CloudSave.OSS_bucketName=command_param;
        }
        else if(command_id==ANDROID_CLOUDSAVE_COMMAND_SET_KEYID)
        {
            CloudSave.OSS_accessKeyId=command_param;
        }
        else if(command_id==ANDROID_CLOUDSAVE_COMMAND_SET_KEYSECRET)
        {
            CloudSave.OSS_accessKeySecret=command_param;
        }
        else if(command_id==ANDROID_CLOUDSAVE_COMMAND_USER_LOGIN)
        {
            cloud_user_login();
        }    	
        
    }

    public static void dump_dirs()
    {
    System.out.printf("##--CloudSave.FILE_PACKAGE_DIR=%s\n",CloudSave.FILE_PACKAGE_DIR);
    System.out.printf("##--CloudSave.FILE_PACKAGE_NAME=%s\n",CloudSave.FILE_PACKAGE_NAME);
    }

    public static void cloud_user_login()
    {
    	strategylegion.android_wechat_login();
    }

    /**
     * Returns false while a session is on, so a second upload or download started meanwhile is
     * dropped and the native side gets no result for it.
     */
    public static boolean cloud_op_session_start()
    {
        if(g_cloud_op_session_on==1)
        {
            System.out.printf("##cloud_op_session_start fail. g_cloud_op_session_on is 1, just return\n");
            return false;
        }

        g_cloud_op_session_on=1;
        g_cloud_op_type=0;
        g_cloud_op_ret=CLOUD_OP_RET_FAIL;
        return true;
    }
    /**
     * This is the only place the flag is cleared, so every path after a successful start must
     * reach it. On out-of-range arguments it returns with the session still on.
     */
    public static void cloud_op_session_end(int cloud_op_type,int cloud_op_ret)
    {
        if(g_cloud_op_session_on==0)
        {
            System.out.printf("##Error, cloud_op_session_end fail. g_cloud_op_session_on is 0, just return\n");
            return;
        }
        if(cloud_op_type!=CLOUD_OP_TYPE_DOWNLOAD
            && cloud_op_type!=CLOUD_OP_TYPE_UPLOAD)
        {
            System.out.printf("##Error, cloud_op_session_end fail. param out of range\n");
            return;
        }
        if(cloud_op_ret!=CLOUD_OP_RET_FAIL
                && cloud_op_ret!=CLOUD_OP_RET_SUCCESS)
        {
            System.out.printf("##Error, cloud_op_session_end fail. param out of range\n");
            return;
        }

        g_cloud_op_session_on=0;
        g_cloud_op_type=cloud_op_type;
        g_cloud_op_ret=cloud_op_ret;
        // The result is posted rather than sent to native here, because this may run on an OSS
        // callback thread.
        CloudSave.send_msg_cloudsave_op_return();
        return;
    }

    public static boolean check_FILE_DIR_AND_NAMES()
    {
        // Null is tested before equals, so the blank checks below cannot throw.
        if(FILE_PACKAGE_DIR==null || FILE_PACKAGE_NAME==null || FILE_PACKAGE_NAME_AFTER_ZIP==null)
        {
            System.out.printf("##Error, FILE_PACKAGE_DIR or FILE_PACKAGE_NAME not set.\n");
            return false;
        }
        if(FILE_PACKAGE_DIR.equals("") || FILE_PACKAGE_NAME.equals("") || FILE_PACKAGE_NAME_AFTER_ZIP.equals(""))
        {
            System.out.printf("##Error, FILE_PACKAGE_DIR or FILE_PACKAGE_NAME is blank.\n");
            return false;
        }

        return true;
    }

    /**
     * Unlike initOSSClient, this also rejects empty credential strings, and it requires the file
     * paths to be set.
     */
    public static boolean check_ALL_OSS_PARAMS()
    {
        if(check_FILE_DIR_AND_NAMES()==false)
        {
            return false;
        }
        if(OSS_bucketName==null || OSS_accessKeyId==null||OSS_accessKeySecret==null || OSS_endpoint == null)
        {
            System.out.printf("## Error, OSS Client params is null.\n");
            return false;
        }
        if(OSS_bucketName.equals("") || OSS_accessKeyId.equals("")||OSS_accessKeySecret.equals("")|| OSS_endpoint.equals(""))
        {
            return false;
        }
        return true;
    }

    /**
     * Extracts only the entry whose name equals FILE_PACKAGE_NAME, writes it to a temp path, then
     * renames that over the save. For example, with DIR "/s/" and NAME "a.sav" it writes
     * "/s/a.sav.unzip", then "/s/a.sav". The old save is replaced only after full extraction, and
     * an entry named "x/a.sav" does not match.
     */
    public static boolean unzip_file()
    {
        if(check_FILE_DIR_AND_NAMES()==false)
        {
            System.out.printf("##Error, unzip_file dir param is blank.\n");
            return false;
        }


        String destPath = FILE_PACKAGE_DIR+FILE_PACKAGE_NAME;
        String zipPath = FILE_PACKAGE_DIR+FILE_PACKAGE_NAME_AFTER_ZIP;
        String unzipPath = destPath+".unzip";//先解压到这里，成功后才替换旧存档

        java.io.File zipFile=new java.io.File(zipPath);
        boolean old_zip_file_exist=zipFile.exists();
        if(old_zip_file_exist==false)
        {
            System.out.printf("##Error %s,NOT exist.\n",zipPath);
            return false;
        }
        System.out.printf("##zipFile %s, exist. check success.\n",zipPath);
        // Removes a temp file from an earlier run, otherwise a stale one would pass the exists
        // check below when the zip lacks the entry.
        new java.io.File(unzipPath).delete();

        try (FileInputStream fis=new FileInputStream(zipPath);
             ZipInputStream zipIn = new ZipInputStream(fis))
        {
            ZipEntry zipEntry = zipIn.getNextEntry();
            for(;zipEntry!=null;zipEntry = zipIn.getNextEntry())
            {
                String name=zipEntry.getName();
                System.out.printf("## zipEntry.getName()=%s\n",name);
                // If several entries share this name, each rewrites the temp file and the last one
                // wins.
                if(name.equals(FILE_PACKAGE_NAME))
                {
                    System.out.printf("## has found the destFile in zip package.\n");
                    try (FileOutputStream out=new FileOutputStream(unzipPath))
                    {
                        byte[] b = new byte[1024];
                        int length = 0;
                        // ZipInputStream.read returns -1 at the end of the current entry, so this
                        // copies only the matched entry's bytes.
                        while((length = zipIn.read(b))>0){
                            out.write(b, 0, length);
                        }
                        out.flush();
                    }
                }
            }
            zipIn.closeEntry();
            zipIn.close();

            java.io.File destFile=new java.io.File(unzipPath);
            boolean check_unziped_file=destFile.exists();
            if(!check_unziped_file)
            {
                System.out.printf("## Error, check_unziped_file not exist\n");
                return false;
            }
            java.io.File old_dst_file=new java.io.File(destPath);
            // renameTo reports failure by returning false instead of throwing; the old save then
            // stays and the temp file remains.
            if(!destFile.renameTo(old_dst_file))//rename 直接替换旧存档
            {
                System.out.printf("## Error, unziped file can not replace %s\n",destPath);
                return false;
            }
            System.out.printf("##unzip success.destFile: %s\n",old_dst_file);

        }
        catch (IOException e)
        {
            System.out.printf("## unzip_file Exception\n");
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Writes a single-entry zip named after the source's bare file name, which is the name
     * unzip_file looks for when FILE_PACKAGE_NAME has no separators.
     */
    public static boolean zip_file()
    {
        if(check_FILE_DIR_AND_NAMES()==false)
        {
            System.out.printf("##Error, zip_file dir param is blank.\n");
            return false;
        }


        String sourcePath = FILE_PACKAGE_DIR+FILE_PACKAGE_NAME;
        String zipPath = FILE_PACKAGE_DIR+FILE_PACKAGE_NAME_AFTER_ZIP;
        System.out.printf("## zip_file begin: sourceFile=%s, zipFile=%s\n",sourcePath,zipPath);


        java.io.File sourceFile=new java.io.File(sourcePath);
        boolean sourceFile_exist=sourceFile.exists();
        if(sourceFile_exist==false)
        {
            System.out.printf("##Error %s,NOT exist.\n",sourcePath);
            return false;
        }
        System.out.printf("## %s, exist. check success.\n",sourcePath);
        java.io.File old_zip_file=new java.io.File(zipPath);
        boolean old_zip_file_exist=old_zip_file.exists();
        if(old_zip_file_exist)
        {
            System.out.printf("##old_zip_file exist, and has try to delete it.\n");
            // The delete result is ignored; FileOutputStream would truncate the file anyway.
            old_zip_file.delete();
        }
        else
        {
            System.out.printf("##old_zip_file NOT exist, do not need to delete.\n");
        }

        try (FileOutputStream fos = new FileOutputStream(zipPath);
             ZipOutputStream zos = new ZipOutputStream(fos);
             FileInputStream fis=new FileInputStream(sourceFile))
        {
            zos.putNextEntry(new ZipEntry(sourceFile.getName()));
            int length;
            byte[] b=new byte[1024];
            // read returns -1 at end of file and never 0 for a 1024-byte buffer, so >=0 ends the
            // loop only at end of file.
            while((length=fis.read(b))>=0)
            {
                zos.write(b,0,length);
            }
            zos.flush();
            zos.closeEntry();

            fis.close();
            // Closing zos writes the zip's central directory; the try-with-resources closes that
            // follow have no further effect.
            zos.close();
            System.out.printf("##file has zip to\uff1a%s\n",zipPath);
        }
        catch (IOException e)
        {
            System.out.printf("## zip_file Exception\n");
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Builds the single shared client once, from keys that must already be set. Callers run
     * check_ALL_OSS_PARAMS first, because only null is rejected here.
     */
    public static boolean initOSSClient()
    {
        if(OSS_init_finish==1)
        {
            System.out.printf("## OSS Client has inited before.\n");
            return true;
        }

        if(OSS_bucketName==null || OSS_accessKeyId==null||OSS_accessKeySecret==null || OSS_endpoint == null)
        {
            System.out.printf("## Error, OSS Client params is null.\n");
            return false;
        }

        OSSPlainTextAKSKCredentialProvider credentialProvider =
                new OSSPlainTextAKSKCredentialProvider(OSS_accessKeyId, OSS_accessKeySecret);

        ClientConfiguration conf = new ClientConfiguration();
        conf.setSignVersion(SignVersion.V4);
        g_oss = new OSSClient(g_game, OSS_endpoint, credentialProvider, conf);
        if(g_oss==null)
        {
            System.out.printf("## Error, g_oss is null.\n");
            return false;
        }

        // setRegion supplies the region that V4 signing, chosen above, uses.
        g_oss.setRegion(OSS_region);
        OSS_init_finish=1;
        return true;
    }
    /**
     * Steps run in order: start a session, validate settings, zip, confirm the zip exists, init
     * the client, start the asynchronous put. Each early failure ends the session with FAIL, so
     * native gets 118 with 0; only a refused session start goes unreported.
     */
    public static void oss_upload()
    {
        if(cloud_op_session_start()==false)
        {
            System.out.printf("##Error, oss_upload session is 0, just return\n");
            return ;
        }
        System.out.printf("##oss_upload ...\n");
        if(check_ALL_OSS_PARAMS()==false)
        {
            System.out.printf("## Error, check_ALL_OSS_PARAMS failed.\n");
            cloud_op_session_end(CLOUD_OP_TYPE_UPLOAD,CLOUD_OP_RET_FAIL);
            return;
        }

        if( zip_file()==false)
        {
            System.out.printf("## Error, zip_file() failed.\n");
            cloud_op_session_end(CLOUD_OP_TYPE_UPLOAD,CLOUD_OP_RET_FAIL);
            return;
        }

        if(FILE_PACKAGE_NAME_AFTER_ZIP==null || FILE_PACKAGE_NAME_AFTER_ZIP.equals(""))
        {
            System.out.printf("## Error, FILE_PACKAGE_NAME_AFTER_ZIP is null.\n");
            cloud_op_session_end(CLOUD_OP_TYPE_UPLOAD,CLOUD_OP_RET_FAIL);
            return;
        }

        String zipPath = FILE_PACKAGE_DIR+FILE_PACKAGE_NAME_AFTER_ZIP;

        java.io.File zipFile=new java.io.File(zipPath);
        boolean zip_file_exist=zipFile.exists();
        if(zip_file_exist==false)
        {
            System.out.printf("##oss_upload Error %s,NOT exist.\n",zipPath);
            cloud_op_session_end(CLOUD_OP_TYPE_UPLOAD,CLOUD_OP_RET_FAIL);
            return;
        }
        System.out.printf("##oss_upload zipFile %s, exist. check success.\n",zipPath);

        boolean init_ret=initOSSClient();
        if (init_ret==false)
        {
            System.out.printf("## Error, initOSSClient return false while upload.\n");
            cloud_op_session_end(CLOUD_OP_TYPE_UPLOAD,CLOUD_OP_RET_FAIL);
            return;
        }

        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(OSS_bucketName, FILE_PACKAGE_NAME_AFTER_ZIP, zipPath);

        // asyncPutObject returns at once; one of the callbacks later ends the session on an SDK
        // thread, and that posts the result to the main thread.
        g_oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                System.out.printf("##PutObject UploadSuccess!\n");
                System.out.printf("##ETag:%s\n",result.getETag());
                System.out.printf("##RequestId:%s\n",result.getRequestId());
                cloud_op_session_end(CloudSave.CLOUD_OP_TYPE_UPLOAD,CloudSave.CLOUD_OP_RET_SUCCESS);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    System.out.printf("##PutObject onFailure:clientExcepion\n");
                    // 本地异常，如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    System.out.printf("##PutObject onFailure:serviceException\n");
                    // 服务异常
                    System.out.printf("##ErrorCode:%s\n",serviceException.getErrorCode());
                }
                cloud_op_session_end(CloudSave.CLOUD_OP_TYPE_UPLOAD,CloudSave.CLOUD_OP_RET_FAIL);
                return ;
            }
        });
        return;
    }

    /**
     * Like oss_upload, it starts a session and validates first, but it inits the client before
     * touching files. The old zip is deleted before the request, and the callback writes the new
     * archive and unzips it.
     */
    public static void oss_download()
    {
        if(cloud_op_session_start()==false)
        {
            System.out.printf("##Error, oss_download session is 0, just return\n");
            return ;
        }
        System.out.printf("##oss_download ...\n");
        if(check_ALL_OSS_PARAMS()==false)
        {
            System.out.printf("## Error, check_ALL_OSS_PARAMS failed.\n");
            cloud_op_session_end(CLOUD_OP_TYPE_DOWNLOAD,CLOUD_OP_RET_FAIL);
            return;
        }
        boolean init_ret=initOSSClient();
        if (init_ret==false)
        {
            System.out.printf("## Error, initOSSClient return false while download.\n");
            cloud_op_session_end(CLOUD_OP_TYPE_DOWNLOAD,CLOUD_OP_RET_FAIL);
            return;
        }
        
        String zipFile = FILE_PACKAGE_DIR+FILE_PACKAGE_NAME_AFTER_ZIP;
        java.io.File old_zip_file=new java.io.File(zipFile);
        boolean old_zip_file_exist=old_zip_file.exists();
        if(old_zip_file_exist)
        {
            System.out.printf("##old_zip_file exist, and has try to delete it.\n");
            old_zip_file.delete();
        }
        else
        {
            System.out.printf("##old_zip_file NOT exist, do not need to delete.\n");
        }
        
        

        // Reads the key that oss_upload writes, so both sides must use the same
        // FILE_PACKAGE_NAME_AFTER_ZIP.
        GetObjectRequest sGetRequest = new GetObjectRequest(OSS_bucketName, FILE_PACKAGE_NAME_AFTER_ZIP);
        // 创建下载任务， 发送下载请求
        g_oss.asyncGetObject(sGetRequest, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                // 请求成功
                System.out.printf("##asyncGetObject DownloadSuccess!\n");
                System.out.printf("##--Content-Length:%d\n",result.getContentLength());
                byte[] buffer = new byte[2048];
                // Streams the body to the zip path in 2048-byte chunks, then unzips it. The
                // session ends exactly once: with FAIL on unzip failure or an IO error, otherwise
                // with SUCCESS after the try.
                try (InputStream objectFis = result.getObjectContent();
                     FileOutputStream fos = new FileOutputStream(zipFile))
                {
                    while(true)
                    {
                        int ret = objectFis.read(buffer);
                        if(ret==-1)
                        {
                            break;
                        }
                        fos.write(buffer,0,ret);
                    }
                    fos.flush();
                    // The explicit close makes the zip complete on disk before unzip_file opens
                    // it; the later automatic close has no effect.
                    fos.close();
                    boolean unzip_ret=unzip_file();
                    if(unzip_ret==false)
                    {
                        System.out.printf("##Error, unzip_file failed!\n");
                        cloud_op_session_end(CloudSave.CLOUD_OP_TYPE_DOWNLOAD,CloudSave.CLOUD_OP_RET_FAIL);
                        // This return leaves the try early, so the SUCCESS end below is not
                        // reached.
                        return ;
                    }
                    System.out.printf("## unzip_file success!\n");
                }
                catch (IOException e0)
                {
                    System.out.printf("##Error, asyncGetObject write file IO Error!\n");
                    e0.printStackTrace();
                    cloud_op_session_end(CloudSave.CLOUD_OP_TYPE_DOWNLOAD,CloudSave.CLOUD_OP_RET_FAIL);
                    return ;
                }
                cloud_op_session_end(CloudSave.CLOUD_OP_TYPE_DOWNLOAD,CloudSave.CLOUD_OP_RET_SUCCESS);
            }
            @Override
            public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    System.out.printf("##GetObject onFailure:clientExcepion\n");
                    // 本地异常，如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    System.out.printf("##GetObject onFailure:serviceException\n");
                    // 服务异常
                    System.out.printf("##ErrorCode:%s\n",serviceException.getErrorCode());
                }
                cloud_op_session_end(CloudSave.CLOUD_OP_TYPE_DOWNLOAD,CloudSave.CLOUD_OP_RET_FAIL);
                return ;
            }
        });
        return;
        
    }



}
