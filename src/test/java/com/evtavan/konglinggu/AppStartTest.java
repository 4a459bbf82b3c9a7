package com.evtavan.konglinggu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evtavan.konglinggu.base.HostRegistry;
import com.evtavan.konglinggu.http.BaseHttpClient;
import com.evtavan.konglinggu.http.OkHttpHelper;
import com.evtavan.konglinggu.pigeon.PigeonMessages;
import com.evtavan.konglinggu.prefs.SettingsContract;

import org.junit.Test;

import java.util.Map;

public class AppStartTest extends AppHarness {

    @Test
    public void startsFromManifestAndAnswersNativeApiCalls() {
        assertTrue(activity.getApplication() instanceof LingXinApplication);
        assertSame(OkHttpHelper.getInstance(), HostRegistry.getHost().getService(BaseHttpClient.class));
        assertNotNull(HostRegistry.getHost().getService(SettingsContract.class));

        Map<?, ?> reply = (Map<?, ?>) dart.call("getUserInfo");
        assertTrue(reply.containsKey("result"));
        assertTrue(reply.get("result") instanceof PigeonMessages.UserInfo);
    }

    @Test
    public void nullArgumentComesBackAsError() {
        Map<?, ?> reply = (Map<?, ?>) dart.call("initFramework", (Object) null);
        Map<?, ?> error = (Map<?, ?>) reply.get("error");
        assertEquals("NullPointerException", error.get("code"));
        assertTrue(((Map<?, ?>) dart.call("popPayDialog")).containsKey("error"));
    }
}
