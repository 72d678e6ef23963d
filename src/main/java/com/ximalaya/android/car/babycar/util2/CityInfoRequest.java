/*
 * Sends the given parameters to a location endpoint through CommonRequest and turns the JSON
 * response into a CityInfo with Gson, which the callback then receives.
 */
package com.ximalaya.android.car.babycar.util2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.android.car.babycar.model.CityInfo;
import com.ximalaya.ting.android.opensdk.request.CommonRequest;
import com.ximalaya.ting.android.opensdk.request.DataResultCallback;

import java.util.Map;

public class CityInfoRequest {

  public static void request(
      Map<String, String> params,
      DataResultCallback<CityInfo> callback) {
    final String API_URL = "https://location.example/location-web/location";
    CommonRequest.sendRequest(API_URL, params, callback, new CommonRequest.ResponseConverter(){

      @Override
      public Object convert(String response) throws Exception {
        return parseCityInfo(response);
      }

      public CityInfo parseCityInfo(String response) throws Exception {
        Gson gson = new Gson();
        // The TypeToken gives Gson the target type; a response that is not valid JSON for CityInfo
        // makes convert throw.
        return gson.fromJson(response, new TypeToken<CityInfo>() {}.getType());
      }
    });
  }
}
