/*
 * Shows each custom dialog directly on the harness activity and checks its views and callbacks.
 * ConfirmDialog is shown with and without a second button, TipsDialog with its tinted tips icon,
 * PayDialog with its unpaid-close report, and LoadingDialog with its sharing per activity. An
 * empty DartSide.popups() shows that a dialog has closed.
 */
package com.evtavan.konglinggu.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evtavan.konglinggu.AppHarness;
import com.evtavan.konglinggu.DartSide;
import com.evtavan.konglinggu.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class WidgetsTest extends AppHarness {

    @Test
    public void confirmDialogWithCancelShowsThePairAndOnlyOkConfirms() {
        List<String> confirmed = new ArrayList<>();
        // The empty title hides the title view. The body is given as HTML, so only its text
        // appears, and the texts read in the order body, cancel, ok.
        new ConfirmDialog(activity).showWithOptions("", "<b>正文</b>", "好", "算了", true, v -> confirmed.add("ok"));
        View popup = popup();
        assertEquals(List.of("正文", "算了", "好"), DartSide.texts(popup));
        assertEquals(View.GONE, popup.findViewById(R.id.confirm_dilog_title).getVisibility());
        // This cancel closes the dialog without running the listener.
        click(R.id.media_more_cancel_tv2);
        assertTrue(confirmed.isEmpty());
        assertTrue(DartSide.popups().isEmpty());

        // In this form the view with the media_more_cancel id is the confirm button, and clicking
        // it runs the listener.
        new ConfirmDialog(activity).show("标题", "正文", "", v -> confirmed.add("ok"));
        TextView title = popup().findViewById(R.id.confirm_dilog_title);
        assertTrue(title instanceof LightBoldTextView);
        // LightBoldTextView is expected to paint with FILL_AND_STROKE.
        assertEquals(Paint.Style.FILL_AND_STROKE, title.getPaint().getStyle());
        click(R.id.media_more_cancel);
        assertEquals(List.of("ok"), confirmed);
    }

    @Test
    public void tipsDialogIconIsTintedAndKeepsTheDialogOpen() {
        List<String> events = new ArrayList<>();
        new TipsDialog(activity).show("标题", "正文", "激活", new TipsDialog.OnTipsListener() {
            @Override
            public void onConfirm(View confirmButton) {
                events.add("confirm");
            }

            @Override
            public void onTipsClicked() {
                events.add("tips");
            }
        });
        LingXinTipsImageView tips = popup().findViewById(R.id.pay_tips);
        assertNotNull(tips.getColorFilter());
        // Clicking the tips icon calls onTipsClicked but leaves the dialog open. Only confirm
        // closes it.
        click(R.id.pay_tips);
        assertEquals(1, DartSide.popups().size());
        click(R.id.media_more_cancel);
        assertEquals(List.of("tips", "confirm"), events);
        assertTrue(DartSide.popups().isEmpty());
    }

    @Test
    public void payDialogReportsAnUnpaidCloseOnlyWithoutAChoice() {
        List<String> events = new ArrayList<>();
        PayDialog.PayListener listener = new PayDialog.PayListener() {
            @Override
            public void onWechatPay() {
                events.add("wechat");
            }

            @Override
            public void onAlipayPay() {
                events.add("alipay");
            }

            @Override
            public void onDismissedUnpaid() {
                events.add("unpaid");
            }
        };
        PayDialog dialog = new PayDialog(activity);
        dialog.setListener(listener);
        dialog.show();
        // Tapping the background closes the first dialog and reports onDismissedUnpaid. Choosing
        // Alipay on the second dialog reports only alipay, with no unpaid event.
        click(R.id.confirm_dialog_anim_bg);
        dialog = new PayDialog(activity);
        dialog.setListener(listener);
        dialog.show();
        click(R.id.pay_alipay);
        assertEquals(List.of("unpaid", "alipay"), events);
        assertTrue(DartSide.popups().isEmpty());
    }

    @Test
    public void loadingDialogIsSharedPerActivityUntilCancelled() {
        // getInstance returns the same dialog for the same activity. A back press cancels it and
        // runs the listener, and getInstance then gives a new dialog.
        LoadingDialog loading = LoadingDialog.getInstance(activity);
        assertSame(loading, LoadingDialog.getInstance(activity));
        List<String> cancelled = new ArrayList<>();
        loading.showMessageWithListener("正在加载...", dialog -> cancelled.add("cancel"));
        assertTrue(loading.isShowing());
        loading.onBackPressed();
        settle();
        assertEquals(List.of("cancel"), cancelled);
        assertFalse(loading.isShowing());
        assertNotSame(loading, LoadingDialog.getInstance(activity));

        loading = LoadingDialog.getInstance(activity);
        loading.dismiss();
        // Recreating the activity also yields a new instance for the new activity.
        controller.recreate();
        assertNotSame(loading, LoadingDialog.getInstance(controller.get()));

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // A LoadingDialog built with false consumes the back key in dispatchKeyEvent.
        assertTrue(new LoadingDialog(activity, false).dispatchKeyEvent(back));
    }
}
