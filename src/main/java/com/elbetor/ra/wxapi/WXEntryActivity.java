/*
 * Receives WeChat's requests and answers. onCreate and onNewIntent pass the incoming intent to
 * handleIntent, which calls onReq or onResp on this activity. Each answer shows a toast chosen by
 * its error code and closes the activity; a successful sign-in is also broadcast to this app only.
 * If the SDK does not recognise an intent, the activity closes at once.
 */
package com.elbetor.ra.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.elbetor.ra.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's answers come here. A granted sign-in hands its code to MainActivity through the
 * com.elbetor.ra.loadwebview broadcast; every answer is shown as its errcode_* text.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // true asks the SDK to check WeChat's signature; APP_ID is shared with WeChatAppInterface,
        // so both classes talk to WeChat under the same id.
        api = WXAPIFactory.createWXAPI(this, WeChatAppInterface.APP_ID, true);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current when the activity is reused for a new answer.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not acted on; the activity simply closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        int text;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                text = R.string.errcode_success;
                // Only sign-in answers carry a code; other answers with ERR_OK, such as shares,
                // only show the success text.
                if (resp instanceof SendAuth.Resp) {
                    Intent intent = new Intent("com.elbetor.ra.loadwebview");
                    // setPackage limits the broadcast to receivers inside this app.
                    intent.setPackage(getPackageName());
                    intent.putExtra("code", ((SendAuth.Resp) resp).code);
                    sendBroadcast(intent);
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                text = R.string.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                text = R.string.errcode_deny;
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                text = R.string.errcode_unsupported;
                break;
            // Any other code, for example ERR_SENT_FAILED, shows the unknown text.
            default:
                text = R.string.errcode_unknown;
                break;
        }
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        finish();
    }
}
