/*
 * send builds and sets up FeedbackActivity, fills the content field and fires the toolbar send
 * action. It then returns the screen, so each test can check the toast and whether the screen is
 * finishing. No account is bound here, so the stored feedback is expected to carry empty as both
 * wxunid and nickName.
 */
package com.evtavan.konglinggu.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.evtavan.konglinggu.AppHarness;
import com.evtavan.konglinggu.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

public class FeedbackActivityTest extends AppHarness {

    private FeedbackActivity send(String text) {
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.edit_content)).setText(text);
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_send, 0);
        return screen;
    }

    @Test
    public void emptyTextIsNotSent() {
        FeedbackActivity screen = send("");
        waitForToast("请填写您的投诉或建议");
        assertFalse(screen.isFinishing());
        // The status bar color is also expected to come from colorStatus.
        assertEquals(screen.getColor(R.color.colorStatus), screen.getWindow().getStatusBarColor());
    }

    @Test
    public void feedbackReachesTheServerAndCloses() {
        FeedbackActivity screen = send("声音有点小");
        waitForToast("提交成功");
        assertTrue(screen.isFinishing());
        Map<String, String> stored = server.feedback().get(0);
        assertEquals("声音有点小", stored.get("content"));
        assertEquals("empty", stored.get("wxunid"));
        assertEquals("empty", stored.get("nickName"));
    }

    @Test
    public void failedSendKeepsTheScreen() {
        // With the server stopped, sending fails and the screen must not finish.
        server.stop();
        FeedbackActivity screen = send("声音有点小");
        waitForToast("操作失败，请检查您的网络设置");
        assertFalse(screen.isFinishing());
    }
}
