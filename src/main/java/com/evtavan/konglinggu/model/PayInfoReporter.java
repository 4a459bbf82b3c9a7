/*
 * Sends one payment record to the app server on a background task. Callers set the device id, the
 * order number and an optional union id, then reportPayInfo posts them through the HTTP client
 * registered with the host. The outcome is then handed to the listener.
 */
package com.evtavan.konglinggu.model;

import android.text.TextUtils;

import com.evtavan.konglinggu.base.HostRegistry;
import com.evtavan.konglinggu.http.BaseHttpClient;
import com.evtavan.konglinggu.http.ErrorListener;
import com.evtavan.konglinggu.task.BackgroundTask;
import com.evtavan.konglinggu.task.TaskRunner;

import java.util.HashMap;
import java.util.Map;

public class PayInfoReporter {
  private String deviceId;
  private String orderNumber;
  private String wxUnionId;

  public void reportPayInfo(final ErrorListener errorListener) {
    // The client is fetched on the calling thread, so the host and its BaseHttpClient service must
    // already be registered, as LingXinApplication does at startup.
    final BaseHttpClient httpClient = HostRegistry.getHost().getService(BaseHttpClient.class);
    TaskRunner.getInstance().submit(new BackgroundTask<String>() {

      @Override
      protected String doInBackground() {
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        // The wxunid field is sent only when a union id is set; an empty or null one is left out.
        if (!TextUtils.isEmpty(wxUnionId)) {
          params.put("wxunid", wxUnionId);
        }
        params.put("orderNumber", orderNumber);
        String res = httpClient.post("https://www.appserver.example/konglinggu/post_payinfo.php", params);
        return res;
      }

      @Override
      protected void onResult(String data, Throwable error, boolean canceled) {
        if (errorListener != null) {
          errorListener.onError(data, error);
        }
      }
    });
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public void setOrderNumber(String orderNumber) {
    this.orderNumber = orderNumber;
  }

  public void setWxUnionId(String wxUnionId) {
    this.wxUnionId = wxUnionId;
  }
}
