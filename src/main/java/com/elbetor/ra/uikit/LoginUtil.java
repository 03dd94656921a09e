/*
 * Runs an OAuth 2.0 authorization-code login with PKCE against one identity server and keeps the
 * resulting tokens and user info in static fields. GetAuthCodeUri must run first, because it
 * creates the state and code verifier that GetToken later checks and sends when the redirect
 * returns a code. Token and user-info requests go through NetworkUtil, and their replies arrive on
 * main-thread Handlers. A token reply flows into HandleToken, which stores the access token, saves
 * the refresh token with AppCacheUtil and then requests user info. RefreshToken reuses the same
 * HandleToken path, starting from a cached or a given refresh token.
 */
package com.elbetor.ra.uikit;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.elbetor.ra.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login state lives in static fields, so only one flow runs at a time. Every outcome is reported
 * as a broadcast with action com.elbetor.ra.androidcallback, limited to this app's package. Each
 * broadcast carries a tag, a state code and data.
 */
public class LoginUtil {

    private static final String TAG = "rentapp.LoginUtil";
    private static final String authorize_code_url = "https://id.rentapp.example/connect/authorize";
    private static final String authorize_token_url = "https://id.rentapp.example/connect/token";
    private static final String authorize_userinfo_url = "https://id.rentapp.example/connect/userinfo";
    private static final String client_id = "YOUR_CLIENT_ID";
    private static final String client_secret = "YOUR_CLIENT_SECRET";
    /**
     * offline_access asks the server for a refresh token, which HandleToken requires in every
     * token reply.
     */
    private static final String scope = "openid profile phone_number ren_account_scope offline_access";
    /**
     * Written by GetAuthCodeUri and sent by GetToken. A second GetAuthCodeUri call replaces both
     * this and login_state, so GetToken ignores the redirect from the first attempt because its
     * state no longer matches.
     */
    private static String code_verifier = "";
    /**
     * GetToken resets this to empty once it matches, so a repeated redirect carrying the same
     * state starts no second exchange.
     */
    private static String login_state = "";
    /**
     * These codes go out as the broadcast "state" extra: 1 on success, -1 when a reply or token is
     * empty, and -9 when an exception was caught.
     */
    private static int SUCCESS_CODE = 1;
    private static int FAIL_CODE = -1;
    private static int ERR_CODE = -9;
    /**
     * Cache key shared by SetRefreshToken, which writes it, and RefreshToken(Context), which reads
     * it back.
     */
    private static String REFRESH_TOKEN_KEY = "refresh_token";

    /**
     * OAuth requires the token request's redirect_uri to match the one sent to the authorize
     * endpoint, so changing this between GetAuthCodeUri and GetToken breaks the exchange.
     */
    public static String login_redirect_url = "https://app-login.rentapp.example";
    /**
     * HandleToken sets this and GetUserInfo sends it as the Bearer credential.
     * RefreshToken(Context, String) empties it while a refresh is pending.
     */
    public static String access_token = "";
    private static long expires_in = 0;
    public static String user_info = "";
    private static String sub = "";

    /**
     * The length counts random bytes, not characters. For example, 43 bytes encode to 60 Base64
     * characters with two '=' pads, which leaves 58 characters after padding is stripped, inside
     * the 43 to 128 range PKCE allows.
     */
    private static String GenerateCodeVerifier(int length) {
        byte[] randomBytes = new byte[length];
        new SecureRandom().nextBytes(randomBytes);
        return base64UrlEncode(randomBytes);
    }

    /**
     * Builds the S256 challenge. A 32-byte SHA-256 digest gives 44 Base64 characters ending in one
     * '=', so the challenge is 43 characters long.
     */
    private static String GenerateCodeChallenge(String verifier) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] hash = digest.digest(verifier.getBytes());
        return base64UrlEncode(hash);
    }

    /**
     * java.util.Base64 exists only from API 26, so older devices use android.util.Base64. NO_WRAP
     * keeps line breaks out of the output, which would otherwise corrupt the URL value.
     */
    private static String base64UrlEncode(byte[] buffer) {
        String encodedString;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            encodedString = Base64.getEncoder().encodeToString(buffer);
        } else {
            encodedString = android.util.Base64.encodeToString(buffer, android.util.Base64.NO_WRAP);
        }
        // Converts standard Base64 to the unpadded URL-safe alphabet that PKCE expects, so the
        // verifier and challenge can travel in a query string unescaped.
        return encodedString.replace('+', '-').replace('/', '_').replace("=", "");
    }

    /**
     * Returns the authorize URL for the caller to open. The code argument is passed through
     * unchanged as an extra "code" query parameter. It throws NoSuchAlgorithmException if SHA-256
     * is unavailable, and in that case login_state and code_verifier have already been replaced.
     */
    public static String GetAuthCodeUri(String code) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        login_state = Util.Generate(5);
        String nonce = Util.Generate(5);
        code_verifier = GenerateCodeVerifier(43);
        String code_challenge = GenerateCodeChallenge(code_verifier);
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("response_type", "code");
        queryParams.put("client_id", client_id);
        queryParams.put("redirect_uri", login_redirect_url);
        queryParams.put("state", login_state);
        queryParams.put("nonce", nonce);
        queryParams.put("code_challenge", code_challenge);
        queryParams.put("code_challenge_method", "S256");
        // The provider hint and login_type are fixed values, sent as they stand.
        queryParams.put("acr_values", "idp:WeChat");
        queryParams.put("login_type", "app");
        queryParams.put("code", code);
        queryParams.put("scope", scope);
        return Util.AddQueryString(authorize_code_url, queryParams);
    }

    /**
     * When state differs from the saved login_state, including when it is null, the method returns
     * without any request or broadcast.
     */
    public static void GetToken(String code, String state, String error, Context context) throws UnsupportedEncodingException {
        if (login_state.equals(state)) {
            login_state = "";

            Map<String, String> queryParams = new HashMap<>();
            queryParams.put("grant_type", "authorization_code");
            queryParams.put("code", code);
            queryParams.put("redirect_uri", login_redirect_url);
            queryParams.put("client_id", client_id);
            queryParams.put("client_secret", client_secret);
            queryParams.put("code_verifier", code_verifier);
            String reqData = Util.AddQueryString("", queryParams);

            // The Handler is bound to the main Looper, so broadcasts, Toasts and HandleToken run
            // on the UI thread wherever NetworkUtil replies from. Only messages with what 11 are
            // acted on.
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 11) {
                        String result = msg.getData().getString("result");

                        if (result.isEmpty()) {
                            Intent intent = new Intent("com.elbetor.ra.androidcallback");
                            intent.putExtra("tag", context.getString(R.string.callback_tag_login_authorization_code));
                            intent.putExtra("state", FAIL_CODE);
                            intent.putExtra("data", context.getString(R.string.errcode_auth_token_isempty_result));
                            intent.setPackage(context.getPackageName());
                            context.sendBroadcast(intent);
                            Toast.makeText(context, context.getString(R.string.errcode_auth_token_isempty_result), Toast.LENGTH_LONG).show();
                        }
                        else {
                            Intent intent = new Intent("com.elbetor.ra.androidcallback");
                            // This success broadcast carries the raw token JSON before HandleToken
                            // parses it. Listeners can therefore see success here and then receive
                            // an error broadcast if parsing or saving fails.
                            intent.putExtra("tag", context.getString(R.string.callback_tag_login_authorization_code));
                            intent.putExtra("state", SUCCESS_CODE);
                            intent.putExtra("data", result);
                            intent.setPackage(context.getPackageName());
                            context.sendBroadcast(intent);
                            HandleToken(context, result);
                        }
                    }
                }
            };


            NetworkUtil.GetAuthToken(handler, authorize_token_url, reqData);
        }
    }

    public static void GetUserInfo(Context context){
        // Only messages with what 12 are acted on, on the main thread.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 12) {
                    String result = msg.getData().getString("result");
                    if (result.isEmpty()) {
                        Intent intent = new Intent("com.elbetor.ra.androidcallback");
                        intent.putExtra("tag", context.getString(R.string.callback_tag_login_user));
                        intent.putExtra("state", FAIL_CODE);
                        intent.putExtra("data", context.getString(R.string.errcode_auth_user_isempty_result));
                        intent.setPackage(context.getPackageName());
                        context.sendBroadcast(intent);
                        Toast.makeText(context, context.getString(R.string.errcode_auth_user_isempty_result), Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent("com.elbetor.ra.androidcallback");
                        intent.putExtra("tag", context.getString(R.string.callback_tag_login_user));
                        intent.putExtra("state", SUCCESS_CODE);
                        intent.putExtra("data", result);
                        intent.setPackage(context.getPackageName());
                        context.sendBroadcast(intent);
                        // user_info is stored before "sub" is parsed. It still holds the reply
                        // when that reply is not JSON or lacks "sub", and sub then keeps its
                        // previous value.
                        user_info = result;
                        try {
                            JSONObject json = new JSONObject(result);
                            sub = json.getString("sub");
                        }
                        catch (JSONException e) {
                            LogUtil.info(TAG, result);
                            LogUtil.error(TAG, e.getMessage(), e);
                            Toast.makeText(context, context.getString(R.string.errcode_auth_json_err), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        };

        // The header uses whatever access_token holds at call time. HandleToken calls this right
        // after storing a non-empty token, and a direct call with an empty token sends "Bearer "
        // alone.
        String authorization = "Bearer "+access_token;
        NetworkUtil.GetAuthUserInfo(handler, authorize_userinfo_url, authorization);
    }

    public static void RefreshToken(Context context, String refreshToken) throws UnsupportedEncodingException {
        // Both values are cleared before the request is sent. They read as empty while the refresh
        // is pending and stay empty if it fails.
        access_token = "";
        user_info = "";
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("grant_type", "refresh_token");
        queryParams.put("refresh_token", refreshToken);
        queryParams.put("client_id", client_id);
        queryParams.put("client_secret", client_secret);
        queryParams.put("scope", scope);
        String reqData = Util.AddQueryString("", queryParams);

        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only messages with what 13 are acted on.
                if (msg.what == 13) {
                    String result = msg.getData().getString("result");
                    if (result.isEmpty()) {
                        Intent intent = new Intent("com.elbetor.ra.androidcallback");
                        intent.putExtra("tag", context.getString(R.string.callback_tag_login_refresh_token));
                        intent.putExtra("state", FAIL_CODE);
                        intent.putExtra("data", context.getString(R.string.errcode_auth_token_isempty_result));
                        intent.setPackage(context.getPackageName());
                        context.sendBroadcast(intent);
                        Toast.makeText(context, context.getString(R.string.errcode_auth_token_isempty_result), Toast.LENGTH_LONG).show();
                    } else {
                        // No refresh-tagged success broadcast is sent. Success is reported by
                        // HandleToken under the access-token tag.
                        HandleToken(context, result);
                    }
                }
            }
        };
        NetworkUtil.RefreshToken(handler, authorize_token_url, reqData);
    }

    /**
     * The reply must contain access_token, refresh_token and expires_in, or getString and getLong
     * throw JSONException. For example, a reply without refresh_token has already assigned
     * access_token when the error broadcast goes out.
     */
    private static void HandleToken(Context context,String data){
        try {
            JSONObject json = new JSONObject(data);
            access_token = json.getString("access_token");
            String refresh_token = json.getString("refresh_token");
            expires_in = json.getLong("expires_in");
            // An empty access token leads to a failure broadcast only. Nothing is saved and user
            // info is not requested.
            if(access_token.isEmpty()) {
                Intent intent = new Intent("com.elbetor.ra.androidcallback");
                intent.putExtra("tag", context.getString(R.string.callback_tag_login_access_token));
                intent.putExtra("state", FAIL_CODE);
                intent.putExtra("data", context.getString(R.string.errcode_auth_access_token_isempty_result));
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
                Toast.makeText(context, context.getString(R.string.errcode_auth_access_token_isempty_result), Toast.LENGTH_LONG).show();
            }
            else{
                Intent intent = new Intent("com.elbetor.ra.androidcallback");
                intent.putExtra("tag", context.getString(R.string.callback_tag_login_access_token));
                intent.putExtra("state", SUCCESS_CODE);
                intent.putExtra("data", access_token);
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);

                // 保存refresh_token到本地
                SetRefreshToken(context,refresh_token);

                // This runs only after the refresh token was saved. If saving throws, the catch
                // blocks below send an error after the success broadcast already went out, and
                // user info is never fetched.
                GetUserInfo(context);
            }
        }
        catch (JSONException e) {
            // The three catch blocks send the same tagged -9 broadcast with the exception message
            // and differ only in the Toast text.
            Intent intent = new Intent("com.elbetor.ra.androidcallback");
            intent.putExtra("tag", context.getString(R.string.callback_tag_err));
            intent.putExtra("state", ERR_CODE);
            intent.putExtra("data", e.getMessage());
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
            LogUtil.error(TAG,e.getMessage(),e);
            Toast.makeText(context, context.getString(R.string.errcode_auth_json_err),  Toast.LENGTH_LONG).show();
        }
        catch (GeneralSecurityException e){
            Intent intent = new Intent("com.elbetor.ra.androidcallback");
            intent.putExtra("tag", context.getString(R.string.callback_tag_err));
            intent.putExtra("state", ERR_CODE);
            intent.putExtra("data", e.getMessage());
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
            LogUtil.error(TAG,e.getMessage(),e);
            Toast.makeText(context, context.getString(R.string.errcode_auth_general_err),  Toast.LENGTH_LONG).show();
        }
        catch (IOException e){
            Intent intent = new Intent("com.elbetor.ra.androidcallback");
            intent.putExtra("tag", context.getString(R.string.callback_tag_err));
            intent.putExtra("state", ERR_CODE);
            intent.putExtra("data", e.getMessage());
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
            LogUtil.error(TAG,e.getMessage(),e);
            Toast.makeText(context, context.getString(R.string.errcode_auth_io_err),  Toast.LENGTH_LONG).show();
        }
    }

    public static void SetRefreshToken(Context context,String token) throws GeneralSecurityException, IOException {
        // A new AppCacheUtil is built on every call. Its GeneralSecurityException and IOException
        // reach the caller, and HandleToken turns them into error broadcasts.
        new AppCacheUtil(context).SetStringValue(REFRESH_TOKEN_KEY,token);
    }

    //刷新token
    public static boolean RefreshToken(Context context){
        // Returns true once the refresh request has been sent, not when it succeeds, and the
        // outcome arrives later as broadcasts. Any exception from reading the cache or building
        // the request produces an error broadcast and false, with no Toast.
        try{
            AppCacheUtil cacheUtil = new AppCacheUtil(context);
            String refresh_token = cacheUtil.GetStringValue(REFRESH_TOKEN_KEY);
            RefreshToken(context,refresh_token);
            return true;
        }
        catch (Exception e){
            Intent intent = new Intent("com.elbetor.ra.androidcallback");
            intent.putExtra("tag", context.getString(R.string.callback_tag_err));
            intent.putExtra("state", ERR_CODE);
            intent.putExtra("data", e.getMessage());
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
            LogUtil.warning(TAG,e.getMessage(),e);
            return false;
        }
    }

}
