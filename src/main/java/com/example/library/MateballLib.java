/*
 * Exposes one string-named entry point that unpacks a JSONArray of arguments by position and
 * forwards them to a single shared HttpClient, which sends the matching request in the background.
 * The constructor creates the PushData and HttpClient together. Because of that, registration keys
 * stored by the RegisterDevice action carry over to later UpdateFid and AddAnalytics actions on
 * the same object. Argument and request errors are logged and swallowed, and each request's
 * callback only closes the response, so callers learn nothing about the outcome.
 */
package com.example.library;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

public class MateballLib  {


  HttpClient httpClient;
  PushData pushData;

  public MateballLib(Context context, String remoteHost) {
    pushData = new PushData(context, remoteHost);
    httpClient = new HttpClient(pushData);
  }

  /**
   * Runs the action of that name ("RegisterDevice", "UpdateFid" or "AddAnalytics") with args and
   * returns true; any other action runs nothing and returns false.
   */
  public boolean execute(String action, JSONArray args) {
    if ("RegisterDevice".equals(action)) {
      RegisterDevice(args);
    } else if ("UpdateFid".equals(action)) {
      UpdateFid(args);
    } else if ("AddAnalytics".equals(action)) {
      AddAnalytics(args);
    } else {
      return false;
    }
    // True means the action name was recognised, not that the request succeeded or was even sent.
    return true;
  }

  private void RegisterDevice(JSONArray args) {

    Callback callback = new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {

      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        // Closing the response releases its connection; the body is never read.
        response.close();
      }
    };

    String CampaignKey = null;
    String AppKey = null;
    String FirebaseToken = null;
    String AdvId = null;
    String PhoneNum=null;
    // getString throws at the first missing index, so later values stay null. For example, args
    // ["k","c"] give keys k and c and send empty FirebaseToken, AdvId and PhoneNum, while args
    // ["k"] leave CampaignKey null and HttpClient throws.
    try {
      AppKey = args.getString(0);
      CampaignKey = args.getString(1);
      FirebaseToken = args.getString(2);
      AdvId = args.getString(3);
      PhoneNum=args.getString(4);
    } catch (JSONException e) {
      Log.e("errorr Json", e.toString());
    }
    try {
      httpClient.RegisterDevice(callback, AppKey, CampaignKey, FirebaseToken,AdvId,PhoneNum);
    } catch (Exception e) {
      Log.e("errorr", e.toString());
    }


  }

  private void UpdateFid(JSONArray args) {

    Callback callback = new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {

      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        response.close();
      }
    };

    String FirebaseToken = null;
    String AdvId = null;
    try {
      // The order here is token then advertising id, which matches indexes 2 and 3 of
      // RegisterDevice.
      FirebaseToken = args.getString(0);
      AdvId = args.getString(1);
    } catch (JSONException e) {
      Log.e("errorr Json", e.toString());
    }
    try {
      httpClient.UpdateFid(callback, FirebaseToken, AdvId);
    } catch (Exception e) {
      Log.e("errorr", e.toString());
    }


  }
  private void AddAnalytics(JSONArray args) {

    Callback callback = new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {

      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        response.close();
      }
    };

    String url = null;
    String timeSpent = null;
    try {
      // A missing index 1 leaves timeSpent null, and it is then sent as an empty TimeSpend.
      url = args.getString(0);
      timeSpent = args.getString(1);
    } catch (JSONException e) {
      Log.e("errorr Json", e.toString());
    }
    try {
      httpClient.AddAnalytics(callback, url, timeSpent);
    } catch (Exception e) {
      Log.e("errorr", e.toString());
    }


  }


}
