/*
 * Builds JSON POST requests about the current device and sends them asynchronously with OkHttp to
 * three endpoints under the host that PushData reports. RegisterDevice stores the app and campaign
 * keys in fields, and UpdateFid and AddAnalytics read them back. Registration must therefore
 * succeed on the same instance before either of the others is called. Every body starts from
 * requestBody2, which puts the Uuid from PushData. Each send hands the caller's Callback to
 * enqueue, so results arrive later on an OkHttp worker thread rather than as a return value.
 */
package com.example.library;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {
    private OkHttpClient mClient;
    private final PushData mPushData;

    /**
     * Set by RegisterDevice and read by the other two senders; null until a registration call has
     * been made.
     */
    private String campaignKey = null;
    private String appKey = null;

    private MediaType JSON = MediaType.get("application/json; charset=utf-8");

    public HttpClient(PushData pushData) {
        mPushData = pushData;
        mClient = new OkHttpClient();
    }

    private FormBody.Builder requestBody() throws UnsupportedEncodingException, NoSuchAlgorithmException {

        return new FormBody.Builder()
                .add("Uuid", mPushData.getGuid());
    }

    /**
     * Makes a fresh JSONObject on each call holding only the device Uuid, and callers chain their
     * own fields onto it.
     */
    private JSONObject requestBody2() throws JSONException{
        return new JSONObject()
                .put("Uuid",mPushData.getGuid());
    }

    public void RegisterDevice(Callback callback, String AppKey, String CampaignKey, String FirebaseToken, String AdvId, String PhoneNum) throws IllegalStateException, JSONException {
        // The keys are stored before they are checked, so a call with a null CampaignKey still
        // overwrites the keys from an earlier successful registration, and later UpdateFid or
        // AddAnalytics calls then throw.
        campaignKey = CampaignKey;
        appKey=AppKey;
        if (campaignKey == null) {
            throw new IllegalStateException("Please provide CampaignKey.");
        }
        if (appKey == null) {
            throw new IllegalStateException("Please provide Appkey.");
        }
        // Null optional values become empty strings so those keys are still present in the body,
        // because org.json drops a key whose value is put as null.
        JSONObject json = requestBody2()
                .put("AppKey",AppKey)
                .put("CampaignKey",CampaignKey)
                .put("Brand",mPushData.getBrand())
                .put("Model",mPushData.getModel())
                .put("CountryISO",mPushData.getCountry())
                .put("Lang",mPushData.getLang())
                .put("PhoneNum", PhoneNum != null ? PhoneNum : "")
                .put("FirebaseToken", FirebaseToken != null ? FirebaseToken : "")
                .put("AdvId", AdvId != null ? AdvId : "")
                .put("TimeZone",mPushData.getTimezone());

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString());

        Log.d("requestbodyyyy", body.toString());
        Log.d("requestbodyyyy", body.contentType().toString());

        // contentLength is declared to throw IOException, hence the local try.
        try {
            Log.d("requestbodyyyy", body.contentLength() + "");
        } catch (Exception e) {
        }

        Request request = new Request.Builder()
                .post(body)
                .url(mPushData.getRemoteHost() + "/api/deviceregister")
                .build();
        // enqueue returns at once, and the response or failure is delivered to callback.
        mClient.newCall(request).enqueue(callback);

    }

    public void UpdateFid(Callback callback, String FirebaseToken, String AdvId) throws IllegalStateException, JSONException {
        // The keys come from the last RegisterDevice call, not from arguments.
        if (campaignKey == null) {
            throw new IllegalStateException("You need to call RegisterDevice first.");
        }
        if (appKey == null) {
            throw new IllegalStateException("Please provide Appkey.");
        }
        JSONObject json = requestBody2()
                .put("AppKey",appKey)
                .put("CampaignKey",campaignKey)
                .put("FirebaseToken", FirebaseToken != null ? FirebaseToken : "")
                .put("AdvId", AdvId != null ? AdvId : "");

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString());

        Request request = new Request.Builder()
                .post(body)
                .url(mPushData.getRemoteHost() + "/api/deviceupdate/")
                .build();

        mClient.newCall(request).enqueue(callback);
    }

    public void AddAnalytics(Callback callback, String url, String timeSpendOnPage) throws IllegalStateException, JSONException {
        if (campaignKey == null) {
            throw new IllegalStateException("You need to call RegisterDevice first.");
        }
        if (appKey == null) {
            throw new IllegalStateException("Please provide Appkey.");
        }
        // Both values are sent as given, so TimeSpend is a string in whatever unit the caller
        // passed.
        JSONObject json = requestBody2()
                .put("AppKey",appKey)
                .put("CampaignKey",campaignKey)
                .put("Url", url != null ? url : "")
                .put("TimeSpend", timeSpendOnPage != null ? timeSpendOnPage : "");

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString());

        Request request = new Request.Builder()
                .post(body)
                .url(mPushData.getRemoteHost() + "/api/deviceanalyticsadd")
                .build();
        mClient.newCall(request).enqueue(callback);
    }
}
