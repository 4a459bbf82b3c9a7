/*
 * Posts an activation request to the feedback endpoint from a background task, using the device
 * id, WeChat union id and nick name set beforehand through the setters. The response and any error
 * go to the ErrorListener passed to send; with a null listener the result is dropped.
 */
package com.evtavan.konglinggu.setting;

import com.evtavan.konglinggu.base.HostRegistry;
import com.evtavan.konglinggu.http.BaseHttpClient;
import com.evtavan.konglinggu.http.ErrorListener;
import com.evtavan.konglinggu.task.BackgroundTask;
import com.evtavan.konglinggu.task.TaskRunner;

import java.util.HashMap;
import java.util.Map;

public class ActivationRequest {
    private String deviceId;
    private String wxUnid;
    private String nickName;

    public void send(ErrorListener errorListener) {
        // The client is fetched on the calling thread, before the task is queued.
        BaseHttpClient httpClient = HostRegistry.getHost().getService(BaseHttpClient.class);
        TaskRunner.getInstance().submit(new BackgroundTask<String>() {
            @Override
            protected String doInBackground() {
                Map<String, String> params = new HashMap<>();
                params.put("deviceId", deviceId);
                // FeedbackRequest sends user text here, but this request always sends this fixed
                // string.
                params.put("content", "##**申请激活**##");
                params.put("wxunid", wxUnid);
                params.put("nickName", nickName);
                return httpClient.post("https://www.feedback.example/konglinggu/post_feedback.php", params);
            }

            @Override
            protected void onResult(String response, Throwable error, boolean cancelled) {
                if (errorListener != null) {
                    errorListener.onError(response, error);
                }
            }
        });
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setWxUnid(String wxUnid) {
        this.wxUnid = wxUnid;
    }
}
