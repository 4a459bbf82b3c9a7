/*
 * Checks the privacy popup opened by openPrivacyDialog. Its tips text must carry exactly two
 * clickable spans, one over each agreement title, and each span must start a view intent for its
 * page. Agreeing must call setPrivacyChecked and close the popup. Refusing shows a second notice,
 * which keeps both links and whose agree button also calls setPrivacyChecked.
 */
package com.evtavan.konglinggu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;

public class PrivacyDialogTest extends AppHarness {

    @Test
    public void titlesLinkToTheirPagesAndAgreeChecksPrivacy() {
        dart.call("openPrivacyDialog");
        TextView tips = popup().findViewById(R.id.privacy_tips);
        Spanned text = (Spanned) tips.getText();
        // The test relies on the spans coming back with the service title first and the privacy
        // title second.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        assertEquals("《空灵鼓服务许可协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("《空灵鼓隐私协议》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        // onClick is called directly with the text view, so no touch event is needed. The service
        // title is expected to open the agreement1 page, and the privacy title the agreement page.
        links[0].onClick(tips);
        assertEquals("https://docs.example/agreement1.html", shadowOf(activity).getNextStartedActivity().getDataString());
        links[1].onClick(tips);
        assertEquals("https://docs.example/agreement.html", shadowOf(activity).getNextStartedActivity().getDataString());

        click(R.id.media_more_ok);
        assertTrue(dart.called("setPrivacyChecked"));
        assertTrue(DartSide.popups().isEmpty());
    }

    @Test
    public void refusingShowsSecondPopupWhoseAgreeChecksPrivacy() {
        dart.call("openPrivacyDialog");
        click(R.id.media_more_cancel);
        assertEquals("温馨提示", popupTexts().get(0));
        assertEquals(2, ((Spanned) ((TextView) popup().findViewById(R.id.privacy_tips)).getText())
                .getSpans(0, 200, ClickableSpan.class).length);
        click(R.id.media_more_ok);
        assertTrue(dart.called("setPrivacyChecked"));
    }
}
