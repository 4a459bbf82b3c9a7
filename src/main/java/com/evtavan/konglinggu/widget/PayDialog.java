/*
 * Shows a bottom popup that offers WeChat Pay and Alipay and reports the user's choice through a
 * PayListener. show hides any method that AppSettings disables and writes the price into the
 * title. It then slides the panel up while fading a backdrop in to 0.65 alpha. Every close runs
 * through the overridden PopupWindow.dismiss. That dismiss reports onDismissedUnpaid unless the
 * paid flag was set by a payment click, then slides and fades out before really closing. The
 * listener may be set before or after show, since it is read only when events fire.
 */
package com.evtavan.konglinggu.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtavan.konglinggu.R;
import com.evtavan.konglinggu.model.AppSettings;
import com.evtavan.konglinggu.util.DisplayUtils;

public final class PayDialog {
    private PopupWindow popup;
    private View layer;
    private View animBackground;
    private Context context;
    private PayListener listener;
    // Set once a payment option is chosen, so closing the dialog is not reported as a cancel
    private boolean paid = false;

    public PayDialog(Context context) {
        this.context = context;
    }

    /**
     * After 30 ms, slides the panel up from its own height to 0 and fades the backdrop from 0 to
     * 0.65 alpha, both linear over 250 ms. The height is read once the runnable runs, which is
     * after show has returned.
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

                AlphaAnimation alpha = new AlphaAnimation(0f, 0.65f);
                alpha.setDuration(250);
                alpha.setInterpolator(new LinearInterpolator());
                alpha.setFillAfter(true);

                animBackground.setVisibility(View.VISIBLE);
                // setAnimation followed by startAnimation starts the same alpha animation at once.
                animBackground.setAnimation(alpha);
                animBackground.startAnimation(alpha);
            }
        }, 30);
    }

    /**
     * Calls the overridden dismiss, so the popup animates out; popup is null until show runs.
     */
    public void dismiss() {
        popup.dismiss();
    }

    public void setListener(PayListener listener) {
        this.listener = listener;
    }

    public interface PayListener {
        void onWechatPay();

        void onAlipayPay();

        void onDismissedUnpaid();
    }

    public void show() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.lingxintech_pay_action_dialog, null);

        popupView.findViewById(R.id.pay_wxpy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // paid is set before dismiss, so the dismiss path sees it and skips
                // onDismissedUnpaid. The pay callback fires after the close animation has been
                // scheduled.
                paid = true;

                dismiss();

                if (listener != null) {
                    listener.onWechatPay();
                }
            }
        });

        popupView.findViewById(R.id.pay_alipay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paid = true;

                dismiss();

                if (listener != null) {
                    listener.onAlipayPay();
                }
            }
        });

        // Each button is hidden independently, so with both payment methods disabled no payment
        // option is shown.
        if (!AppSettings.getInstance().isWxPayEnabled()) {
            popupView.findViewById(R.id.pay_wxpy).setVisibility(View.GONE);
        }

        if (!AppSettings.getInstance().isAliPayEnabled()) {
            popupView.findViewById(R.id.pay_alipay).setVisibility(View.GONE);
        }

        TextView title = popupView.findViewById(R.id.pay_price);
        float price = AppSettings.getInstance().getPrice();

        // A whole price uses the integer string, and any fraction uses the float string. For
        // example, 30.0 formats as the int 30, while 29.9 stays a float.
        if ((price - (int) price) == 0) {
            int p = (int) price;
            title.setText(String.format(DisplayUtils.getString(R.string.pay_action_title), p));
        } else {
            title.setText(String.format(DisplayUtils.getString(R.string.pay_action_title_float), price));
        }

        layer = popupView.findViewById(R.id.confirm_dialog_anim_layer);
        animBackground = popupView.findViewById(R.id.confirm_dialog_anim_bg);
        animBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        animateIn();

        popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true) {
            private void dismissNow() {
                super.dismiss();
            }

            // Animates the content and background out and only really dismisses once the fade ends
            @Override
            public void dismiss() {
                // Reported at the start of the close, before any animation, for every close path
                // except a payment click: backdrop, root view, back key or a direct dismiss call.
                if (!paid && listener != null) {
                    listener.onDismissedUnpaid();
                }

                layer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layer.clearAnimation();
                        animBackground.clearAnimation();

                        // The panel moves down by its own height over 250 ms and fill-after holds
                        // it there.
                        TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, layer.getHeight());
                        anim.setDuration(250);
                        anim.setFillAfter(true);
                        layer.setVisibility(View.VISIBLE);
                        layer.startAnimation(anim);

                        // Fades to 0.01 rather than 0. The window closes when this fade ends, not
                        // when the slide ends.
                        AlphaAnimation alpha = new AlphaAnimation(0.65f, 0.01f);
                        alpha.setInterpolator(new AccelerateDecelerateInterpolator());
                        alpha.setDuration(250);
                        alpha.setFillAfter(true);

                        alpha.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Uses the real PopupWindow.dismiss; the overridden one would
                                // report and animate again.
                                dismissNow();
                            }
                        });

                        animBackground.setVisibility(View.VISIBLE);
                        animBackground.startAnimation(alpha);
                    }
                }, 30);
            }
        };

        popup.setFocusable(true);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);

        ColorDrawable dw = new ColorDrawable(0x33000000);
        popup.setBackgroundDrawable(dw);

        // A failure to show is only logged. The root click listener below is still set.
        try {
            popup.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Taps that reach the root view, outside any child that handles its own clicks, close the
        // popup and count as unpaid.
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
