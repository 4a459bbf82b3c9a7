/*
 * showConfirm inflates a confirmation sheet, picks its title and HTML message by type, and opens
 * it in a full-screen focusable PopupWindow with the same slide-in and slide-out as the other
 * setting sheets. The confirm button calls the listener, while cancel, background and root taps
 * only close the sheet. The sheet view, the window and the show time are fields shared by the
 * handlers, the animations and dismiss, so showConfirm must run before dismiss.
 */
package com.evtavan.konglinggu.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtavan.konglinggu.R;
import com.evtavan.konglinggu.util.DisplayUtils;

public final class CloseAccountDialog {
    private Context context;
    private PopupWindow popupWindow;
    private View animLayer;
    private long lastClickTime = 0L;

    /**
     * Receives at most one call per showConfirm, made after the sheet has started to close.
     */
    public interface CloseConfirmListener {
        void onConfirm();
    }

    public CloseAccountDialog(Context context) {
        this.context = context;
    }

    /**
     * After 30 ms, once the window is showing and the sheet has been measured, slides the sheet up
     * from one sheet-height below into place over 250 ms. The sheet stays invisible until then.
     */
    private void startEnterAnimation() {
        animLayer.setVisibility(View.INVISIBLE);
        animLayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                animLayer.clearAnimation();
                TranslateAnimation animationUp = new TranslateAnimation(0.0F, 0.0F, animLayer.getHeight(), 0.0F);
                animationUp.setDuration(250);
                animationUp.setInterpolator(new LinearInterpolator());
                animationUp.setFillAfter(true);
                animLayer.setVisibility(View.VISIBLE);
                animLayer.startAnimation(animationUp);
            }
        }, 30L);
    }

    /**
     * popupWindow is set only in showConfirm, and this call goes through its overridden dismiss,
     * which animates.
     */
    public void dismiss() {
        popupWindow.dismiss();
    }

    @SuppressLint("SetTextI18n")
    public void showConfirm(int type, CloseAccountDialog.CloseConfirmListener listener) {
        View root = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lingxintech_account_close_confirm_dialog, null);
        TextView titleView = root.findViewById(R.id.close_account_dialog_title);
        // Only type 0 gets the application title and first message; any other value, such as 1,
        // gets the confirmation pair.
        titleView.setText(type == 0 ? "申请注销帐号" : "注销帐号确认");
        TextView msgView = root.findViewById(R.id.confirm_dilog_msg);
        // The string resource holds HTML, which Html.fromHtml turns into styled text.
        msgView.setText(Html.fromHtml(DisplayUtils.getString(type == 0 ? R.string.tips_close_account_desc : R.string.tips_close_account_desc2)));
        root.findViewById(R.id.media_more_ok_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal only starts the 30 ms delay and exit animation. The listener runs
                // while the sheet is still on screen, so the button lets go of it first and a
                // second tap can't confirm again.
                view.setOnClickListener(null);
                dismiss();
                listener.onConfirm();
            }
        });

        root.findViewById(R.id.media_more_cancel_tv2).setOnClickListener(v -> onCancelClick(v));

        // Background taps within 500 ms of this moment are ignored: a tap at 200 ms does nothing,
        // and one at 700 ms closes the sheet.
        lastClickTime = System.currentTimeMillis();
        root.findViewById(R.id.media_more_content_list_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - lastClickTime > 500L) {
                    dismiss();
                }
            }
        });

        animLayer = root.findViewById(R.id.media_more_content_list_anim_layer);
        // Consumes taps on the sheet itself so they do not fall through to the closing handlers
        // behind it.
        animLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        startEnterAnimation();
        // dismiss is overridden so that the window's own outside-touch and back-key closes also
        // slide the sheet out. super.dismiss runs only from onAnimationEnd.
        popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true) {

            private void dismissPopup(){
                super.dismiss();
            }

            @Override
            public void dismiss() {
                animLayer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animLayer.clearAnimation();
                        // Slides from the resting place down by the sheet's height, and fillAfter
                        // keeps it there until the window is removed.
                        TranslateAnimation translateAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, animLayer.getHeight());
                        translateAnimation.setDuration(250);
                        translateAnimation.setFillAfter(true);
                        translateAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                dismissPopup();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        // Made visible again in case the close arrives before the enter animation
                        // has revealed the sheet.
                        animLayer.setVisibility(View.VISIBLE);
                        animLayer.startAnimation(translateAnimation);
                    }
                }, 30L);
            }
        };
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        ColorDrawable drawable = new ColorDrawable(0x33000000);
        popupWindow.setBackgroundDrawable(drawable);
        popupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void onCancelClick(View view) {
        dismiss();
    }
}
