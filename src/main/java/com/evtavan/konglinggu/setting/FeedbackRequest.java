/*
 * Holds a feedback submission filled in through the setters and, on send, posts its content,
 * device id, WeChat union id and nick name as form parameters from a background task. The response
 * text and any error are passed on to the given ErrorListener, and a null listener drops them.
 * Fields are read when the task runs, so they should all be set before send.
 */
package com.evtavan.konglinggu.setting;

import com.evtavan.konglinggu.base.HostRegistry;
import com.evtavan.konglinggu.http.BaseHttpClient;
import com.evtavan.konglinggu.http.ErrorListener;
import com.evtavan.konglinggu.task.BackgroundTask;
import com.evtavan.konglinggu.task.TaskRunner;

import java.util.HashMap;
import java.util.Map;

public class FeedbackRequest {
    private String content;
    private String deviceId;
    private String wxUnid;
    private String nickName;

    public void send(ErrorListener errorListener) {
        // Fetched on the calling thread and captured by the task.
        BaseHttpClient httpClient = HostRegistry.getHost().getService(BaseHttpClient.class);
        TaskRunner.getInstance().submit(new BackgroundTask<String>() {
            @Override
            protected String doInBackground() {
                Map<String, String> params = new HashMap<>();
                params.put("deviceId", deviceId);
                // The content goes out exactly as typed; the same endpoint also receives
                // activation requests with fixed content.
                params.put("content", content);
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

    public void setContent(String content) {
        this.content = content;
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
