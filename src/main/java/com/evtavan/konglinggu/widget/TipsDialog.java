/*
 * Shows a full-screen bottom popup with an optional title, an HTML message, one confirm button or
 * a confirm/cancel pair, and a grey tips icon. Tapping the tips icon reports onTipsClicked and
 * leaves the popup open. showWithOptions inflates the layout, wires every control to the given
 * OnTipsListener, schedules the slide-in, and builds and shows the PopupWindow. Every close passes
 * through the overridden PopupWindow.dismiss, which slides the panel out before really closing.
 * The popup, layer and animBackground fields are set by showWithOptions and read later by the
 * animation runnables, so showWithOptions must run before dismiss.
 */
package com.evtavan.konglinggu.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtavan.konglinggu.R;

public final class TipsDialog {
    private PopupWindow popup;
    private View layer;
    private View animBackground;
    private Context context;

    public TipsDialog(Context context) {
        this.context = context;
    }

    /**
     * Hides the panel, then after 30 ms slides it up from its own height below to 0. For example,
     * a 500 px panel starts 500 px down and arrives linearly in 250 ms. The runnable runs after
     * showWithOptions returns, so after the popup is shown.
     */
    private void animateIn() {
        layer.setVisibility(View.INVISIBLE);
        animBackground.setVisibility(View.INVISIBLE);

        layer.postDelayed(new Runnable() {
            @Override
            public void run() {
                layer.clearAnimation();
                animBackground.clearAnimation();

                TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, layer.getHeight(), Animation.ABSOLUTE, 0f);
                anim.setDuration(250);
                anim.setInterpolator(new LinearInterpolator());
                anim.setFillAfter(true);

                layer.setVisibility(View.VISIBLE);

                layer.startAnimation(anim);
            }
        }, 30);
    }

    /**
     * Calls the overridden PopupWindow.dismiss, so closing animates. popup stays null until
     * showWithOptions runs.
     */
    public void dismiss() {
        popup.dismiss();
    }

    /**
     * onConfirm fires from the confirm button just before the popup closes. onTipsClicked fires
     * from the tips icon and does not close the popup.
     */
    public interface OnTipsListener {
        void onConfirm(View confirmButton);

        void onTipsClicked();
    }

    /**
     * Single-button form: no cancel button and the full-size message view.
     */
    public void show(String title, String msg, String confirmButton, final OnTipsListener listener) {
        showWithOptions(title, msg, confirmButton, null, false, listener);
    }

    public void showWithOptions(String title, String msg, String confirmButton, String cancelButton, boolean useShortMsg, final OnTipsListener listener) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.lingxintech_pay_tips_dialog, null);

        ImageView tips = popupView.findViewById(R.id.pay_tips);
        // An opaque grey color filter tints the tips icon.
        int color = Color.parseColor("#666666");
        tips.setColorFilter(color);

        tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTipsClicked();
                }
            }
        });

        TextView titleView = popupView.findViewById(R.id.confirm_dilog_title);

        // TextUtils.isEmpty is true for null as well, so a missing title removes the title view
        // from the layout.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
            titleView.setPadding(0, 0, 0, 0);
        }

        TextView msgView = popupView.findViewById(R.id.confirm_dilog_msg);

        // In short mode the default message view is hidden and msgView is pointed at the short
        // one, so the text goes to the visible view.
        if (useShortMsg) {
            msgView.setVisibility(View.GONE);
            msgView = popupView.findViewById(R.id.confirm_dilog_msg_short);
            msgView.setVisibility(View.VISIBLE);
        }

        // msg is parsed as HTML, and the scrolling movement method lets long text scroll within
        // its view.
        msgView.setText(Html.fromHtml(msg));
        msgView.setMovementMethod(ScrollingMovementMethod.getInstance());

        // A non-empty cancelButton picks the two-button row, and anything else picks the
        // single-button row. An empty confirmButton keeps the label from the layout.
        if (!TextUtils.isEmpty(cancelButton)) {
            popupView.findViewById(R.id.media_more_cancel).setVisibility(View.GONE);
            popupView.findViewById(R.id.media_more_ok_cancel).setVisibility(View.VISIBLE);

            TextView okButton = popupView.findViewById(R.id.media_more_ok_tv);

            if (!TextUtils.isEmpty(confirmButton)) {
                okButton.setText(confirmButton);
            }

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The listener is told before dismiss starts the slide-out.
                    if (listener != null) {
                        listener.onConfirm(v);
                    }

                    dismiss();
                }
            });

            // Cancel closes the popup without calling the listener.
            TextView cancelView = popupView.findViewById(R.id.media_more_cancel_tv2);
            cancelView.setText(cancelButton);
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            popupView.findViewById(R.id.media_more_cancel).setVisibility(View.VISIBLE);
            popupView.findViewById(R.id.media_more_ok_cancel).setVisibility(View.GONE);

            TextView cancelButtonView = popupView.findViewById(R.id.media_more_cancel_tv);

            if (!TextUtils.isEmpty(confirmButton)) {
                cancelButtonView.setText(confirmButton);
            }

            // The listener is on the container, so onConfirm receives the container view rather
            // than the label TextView.
            popupView.findViewById(R.id.media_more_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (listener != null) {
                        listener.onConfirm(v);
                    }

                    dismiss();
                }
            });
        }

        layer = popupView.findViewById(R.id.confirm_dialog_anim_layer);
        animBackground = popupView.findViewById(R.id.confirm_dialog_anim_bg);
        // Tapping the backdrop closes the popup without calling the listener.
        animBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        animateIn();

        popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true) {
            // Goes straight to PopupWindow.dismiss, because calling the overridden dismiss would
            // only start another slide-out.
            private void dismissNow() {
                super.dismiss();
            }

            // Slides the content out first and only really dismisses once the animation ends
            @Override
            public void dismiss() {
                layer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layer.clearAnimation();
                        animBackground.clearAnimation();

                        // Moves the panel down by its own height over 250 ms. Fill-after keeps it
                        // there until the window goes away, so it does not flash back.
                        TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, layer.getHeight());
                        anim.setDuration(250);
                        anim.setFillAfter(true);
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The window is removed only once the slide-out finishes.
                                dismissNow();
                            }
                        });
                        layer.setVisibility(View.VISIBLE);
                        layer.startAnimation(anim);
                    }
                }, 30);
            }
        };

        popup.setFocusable(true);
        popup.setTouchable(true);
        // Lets the window extend past the screen edges.
        popup.setClippingEnabled(false);
        popup.setOutsideTouchable(true);

        // Fills the window behind the panel with black at alpha 0x33 out of 0xFF, about 20%.
        ColorDrawable dw = new ColorDrawable(0x33000000);
        popup.setBackgroundDrawable(dw);

        popup.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);

        // Taps on the root view that no child handles close the popup.
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
