/*
 * Presents a full-screen consent popup from its own layout, with OK and cancel buttons and
 * agreement text whose two titles link to web pages. In show, the layout is inflated, each button
 * is wired to notify the listener and then close, the spans are attached, the fade-in begins and
 * the popup is shown last. Closing goes through an overridden dismiss, so the real dismiss runs
 * only from the fade's end callback.
 */
package com.evtavan.konglinggu.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtavan.konglinggu.R;

public final class SecondPrivacyDialog {
    private PopupWindow popupWindow;
    private View animBackground;
    /**
     * Fades in after show and out before the real dismiss; both delayed steps are posted on it.
     */
    private View animLayer;
    private Context context;

    /**
     * Either method is called before closing starts; a null listener is allowed.
     */
    public interface ConfirmListener {
        void onCancelClick(View view);

        void onOkClick(View view);
    }

    public SecondPrivacyDialog(Context context) {
        this.context = context;
    }

    /**
     * show must have run first; popupWindow is null until then and this call would throw.
     */
    public void dismissDialog() {
        this.popupWindow.dismiss();
    }

    public void show(final ConfirmListener listener) {
        // This layout supplies the buttons, the two anim views and the privacy_tips text looked up
        // below; a missing id would make a later call on the result throw.
        View contentView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lingxintech_privacy_dialog2, null);
        contentView.findViewById(R.id.media_more_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOkClick(v);
                }
                dismissDialog();
            }
        });
        contentView.findViewById(R.id.media_more_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelClick(v);
                }
                dismissDialog();
            }
        });
        this.animLayer = contentView.findViewById(R.id.confirm_dialog_anim_layer);
        this.animBackground = contentView.findViewById(R.id.confirm_dialog_anim_bg);

        TextView tipTextView = contentView.findViewById(R.id.privacy_tips);
        // The movement method is set before getText so the TextView already holds a Spannable for
        // the casts below, and so taps reach the ClickableSpans.
        tipTextView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence charSequence = tipTextView.getText();
        // The span covers the title with its brackets, 11 characters, hence start + 11. Only the
        // last occurrence is linked, and nothing is linked if it is absent.
        int start = charSequence.toString().lastIndexOf("《空灵鼓服务许可协议》");
        if (start >= 0) {
            ((Spannable) charSequence).setSpan(new ClickableSpan() {
                // Default link styling is applied first, then replaced by a fixed colour with no
                // underline and no shadow.
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#4169E1"));
                    ds.setUnderlineText(false);
                    ds.clearShadowLayer();
                }

                // Any app that handles the URL may open it; if starting it fails, the error is
                // printed and the tap does nothing else.
                public void onClick(View widget) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://docs.example/agreement1.html"));
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, start, start + 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // This title spans 9 characters including its brackets, hence start + 9; only its last
        // occurrence gets a link, and none if it is absent.
        start = charSequence.toString().lastIndexOf("《空灵鼓隐私协议》");
        if (start >= 0) {
            ((Spannable) charSequence).setSpan(new ClickableSpan() {
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#4169E1"));
                    ds.setUnderlineText(false);
                    ds.clearShadowLayer();
                }

                public void onClick(View widget) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://docs.example/agreement.html"));
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, start, start + 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Called before the popup is built, because it only uses the two anim views already found.
        startEnterAnimation();

        // The popup fills the screen. Every close waits 30 ms, fades for 250 ms, then really
        // dismisses. The window is still showing when dismiss returns.
        this.popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true) {
            public void dismiss() {
                animLayer.postDelayed(new Runnable() {

                    class FadeOutListener implements Animation.AnimationListener {
                        public void onAnimationStart(Animation animation) {
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }

                        public void onAnimationEnd(Animation animation) {
                            superDismiss();
                        }
                    }

                    public void run() {
                        animLayer.clearAnimation();
                        animBackground.clearAnimation();
                        Animation anim = new AlphaAnimation(1.0f, 0.0f);
                        anim.setDuration(250);
                        // Holding the final zero alpha stops the layer from reappearing in the gap
                        // before the window is removed.
                        anim.setFillAfter(true);
                        anim.setAnimationListener(new FadeOutListener());
                        animLayer.setVisibility(View.VISIBLE);
                        animLayer.startAnimation(anim);
                    }
                }, 30);
            }

            // Goes straight to PopupWindow.dismiss; using dismiss here would post yet another fade
            // rather than close the window.
            private void superDismiss() {
                super.dismiss();
            }
        };
        // Replaces the focusable value given to the constructor, before the window is shown.
        this.popupWindow.setFocusable(false);
        this.popupWindow.setTouchable(true);
        // A touch outside the content leaves the popup open; the buttons close it.
        this.popupWindow.setOutsideTouchable(false);
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        this.popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }

    public void startEnterAnimation() {
        // animLayer becomes visible when its fade-in starts, 30 ms later, and the fade runs 250 ms.
        this.animLayer.setVisibility(View.INVISIBLE);
        // animBackground is made invisible here, and the code below only clears its animation, so
        // it stays hidden.
        this.animBackground.setVisibility(View.INVISIBLE);
        this.animLayer.postDelayed(new Runnable() {
            public void run() {
                // Any animation still running is cleared so a second call starts the fade afresh.
                animLayer.clearAnimation();
                animBackground.clearAnimation();
                AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(250);
                // The fade-in runs at constant speed; the fade-out uses the default interpolator.
                anim.setInterpolator(new LinearInterpolator());
                // After the fade ends the layer stays fully opaque.
                anim.setFillAfter(true);
                animLayer.setVisibility(View.VISIBLE);
                animLayer.startAnimation(anim);
            }
        }, 30);
    }
}
