/*
 * Wraps one IWXAPI for the page's WeChat actions: registering the app, sign-in, opening WeChat,
 * sharing text or an image, launching a mini program and opening the payment code. Every request
 * goes through send, which checks that WeChat is installed and that sendReq accepted the request;
 * either failure is logged and shown through refused. The SDK needs RegisterApp before requests
 * are sent, and UnRegisterApp pairs with it.
 */
package com.elbetor.ra.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.elbetor.ra.R;
import com.elbetor.ra.uikit.LogUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelpay.JumpToOfflinePay;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The page's WeChat calls, over WeChat's open SDK. Sign-in answers come back through
 * WXEntryActivity; a call that WeChat cannot take (not installed, refused) shows errcode_unsupported.
 */
public class WeChatAppInterface {
    /**
     * WXEntryActivity creates its own API with this same id.
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String TAG = "rentapp.WeChatAppInterface";
    private final Context context;
    private final IWXAPI api;

    public WeChatAppInterface(Context context) {
        this.context = context;
        this.api = WXAPIFactory.createWXAPI(context, APP_ID, true);
    }

    public boolean RegisterApp() {
        // Returns the SDK's result of registering APP_ID with WeChat.
        return api.registerApp(APP_ID);
    }

    public void UnRegisterApp() {
        api.unregisterApp();
    }

    public void Login() {
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for a code that can also fetch the user's profile; the fixed state
        // comes back in the SendAuth.Resp.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login";
        send(req);
    }

    public void OpenWeChat() {
        // openWXApp returns false when WeChat cannot be opened, for example when it is not
        // installed.
        if (!api.openWXApp()) {
            refused("openWXApp");
        }
    }

    /** Shares text; scene 0 is a chat. */
    public void SendMeeage(String message, int scene) {
        WXMediaMessage media = new WXMediaMessage(new WXTextObject(message));
        media.description = message;
        share(media, scene);
    }

    public void SendImag(Bitmap bitmap, int scene) {
        WXMediaMessage media = new WXMediaMessage(new WXImageObject(bitmap));
        share(media, scene);
    }

    public void LaunchMiniProgram(String appid, String path) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        // userName takes the mini program's original id, which the page passes in as appid.
        req.userName = appid;
        req.path = path;
        // Always opens the released version of the mini program, never a trial or development
        // build.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        send(req);
    }

    /** Opens WeChat's payment code. */
    public void OpenPay() {
        send(new JumpToOfflinePay.Req());
    }

    private void share(WXMediaMessage media, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id, which WeChat returns in
        // its answer.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = media;
        req.scene = scene;
        send(req);
    }

    private void send(BaseReq req) {
        // || stops at the first failure, so sendReq is not attempted when WeChat is absent.
        if (!api.isWXAppInstalled() || !api.sendReq(req)) {
            // The simple class name names the request in the log; for nested request types such as
            // SendAuth.Req, this is just Req.
            refused(req.getClass().getSimpleName());
        }
    }

    /**
     * Every refusal shows the same unsupported text, whatever the reason.
     */
    private void refused(String what) {
        LogUtil.warning(TAG, what + ": WeChat did not take the request");
        Toast.makeText(context, R.string.errcode_unsupported, Toast.LENGTH_SHORT).show();
    }
}
