/*
 * Receives WeChat SDK callbacks for this app, turns each result into a game-side action, then
 * closes itself. Both the launch intent and later intents go to the SDK, which calls back onResp
 * or onReq. onResp branches on the static request type and auth-session flag read from
 * strategylegion, clearing the flag so that only the first auth result in a session is acted on.
 */
package com.welsavio.strategylegion2.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welsavio.strategylegion2.CloudSave;
import com.welsavio.strategylegion2.strategylegion;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;
	public void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);
	 api = WXAPIFactory.createWXAPI(this, strategylegion.WECHAT_APP_ID, false);
	 api.handleIntent(getIntent(), this);
	}
	@Override
	protected void onNewIntent(Intent intent) {
	 super.onNewIntent(intent);
	 // Replacing the stored intent makes later getIntent calls return this newest intent instead
	 // of the launch one.
	 setIntent(intent);
	 api.handleIntent(intent, this);
	}
	@Override
	public void onResp(BaseResp resp) {
	 System.out.printf("## WeChat onResp is %d\n",resp.errCode);
 	 if(resp.errCode==BaseResp.ErrCode.ERR_OK){
	  if (strategylegion.g_wechat_req_type==0) {
	   // A successful type-0 request is reported to native code as call 100 with an empty
	   // argument.
	   strategylegion.nativeCall(100,0,"");
	  }else if (strategylegion.g_wechat_req_type==1) {
	      //auth request succeeded: fetch the WeChat user id with the returned code
	   String wechat_code = ((SendAuth.Resp) resp).code;
	   // The flag is cleared before the call, so a duplicate response in the same session takes
	   // the skip branch.
	   if (strategylegion.g_wechat_auth_session_on==1) {//in session, p1
	           strategylegion.g_wechat_auth_session_on=0;
	    System.out.printf("## onResp call get_wechat_userid\n");
	    CloudSave.get_wechat_userid(wechat_code);
	   }else {//out of session, p1, so skip it
	    System.out.printf("## onResp wechat auth out of session, p1, just skip\n");
	   }
	  }
  }else{
   // Failures for request type 0 are ignored; only type-1 failures notify CloudSave.
   if (strategylegion.g_wechat_req_type==1) {
         //auth request failed
 	if (strategylegion.g_wechat_auth_session_on==1){//in session, p2
  	   strategylegion.g_wechat_auth_session_on=0;
  	   System.out.printf("## onResp call send_msg_auth_fail\n");
  	   CloudSave.send_msg_auth_fail();
 	}else {//out of session,p2, so skip it
  	   System.out.printf("## onResp wechat auth out of session, p2, just skip\n");
 	}
   }
  }
  // Runs for every response, success or failure, so the activity never outlives the callback.
  this.finish();
	}
	@Override
	public void onReq(BaseReq req) {
		 System.out.println("WeChat onReq is called");
	     finish();
	}
}
