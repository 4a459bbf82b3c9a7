/*
 * Each call to show inflates a fresh layout, wires its handlers, starts a delayed enter animation
 * and then opens a full-screen focusable PopupWindow at the bottom. The sheet view, the window and
 * the show time live in fields, which the click handlers, the animations and dismiss all share.
 * Every close goes through the window's overridden dismiss, which slides the sheet down over 250
 * ms and removes the window only when that animation ends. dismiss depends on show having run,
 * since popupWindow is assigned only there.
 */
package com.evtavan.konglinggu.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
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
import com.evtavan.konglinggu.model.AppSettings;

/**
 * Full-screen popup that slides a sheet up from the bottom, showing the WeChat name and three
 * actions. Each action answers its first tap only, and dismisses the sheet before notifying the
 * listener.
 */
public final class AccountInfoDialog {
    private Context context;
    private PopupWindow popupWindow;
    private View animLayer;
    private long lastClickTime = 0L;

    public interface AccountInfoListener {
        void onLogout();
        void onThirdAccountClick();
        void onCloseAccountClick();
    }

    public AccountInfoDialog(Context context) {
        this.context = context;
    }

    /**
     * Hides the sheet, then 30 ms later, after the popup has been shown and laid out, slides it up
     * into place over 250 ms at constant speed. Hiding it first stops it from showing at its final
     * spot before the slide begins.
     */
    private void startEnterAnimation() {
        animLayer.setVisibility(View.INVISIBLE);
        animLayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                animLayer.clearAnimation();
                // A fromY equal to the height starts the sheet one sheet-height below its resting
                // place: a 600 px tall sheet starts 600 px lower and ends at offset 0.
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
     * Goes through the window's overridden dismiss, so the sheet animates out instead of vanishing
     * at once.
     */
    public void dismiss() {
        popupWindow.dismiss();
    }

    @SuppressLint("SetTextI18n")
    public void show(AccountInfoDialog.AccountInfoListener listener) {
        View root = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lingxintech_accountinfo_dialog, null);
        root.findViewById(R.id.account_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Background taps count only once 500 ms have passed since this moment: a tap 300 ms after
        // show is ignored, and one at 600 ms closes the sheet.
        lastClickTime = System.currentTimeMillis();
        root.findViewById(R.id.media_more_content_list_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - lastClickTime > 500L) {
                    dismiss();
                }
            }
        });

        // 设置账号昵称信息
        TextView textView = root.findViewById(R.id.setting_nickname);
        // The name is read once per show, so a name saved later appears only when the sheet is
        // opened again.
        textView.setText("微信帐号："+AppSettings.getInstance().getWxUserName());

        // 设置第三方账号
        root.findViewById(R.id.userinfo_third_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setOnClickListener(null);
                dismiss();
                listener.onThirdAccountClick();
            }
        });

        // 退出登录
        root.findViewById(R.id.setting_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setOnClickListener(null);
                dismiss();
                listener.onLogout();
            }
        });

        // 帐号注销
        root.findViewById(R.id.userinfo_close_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setOnClickListener(null);
                dismiss();
                listener.onCloseAccountClick();
            }
        });

        animLayer = root.findViewById(R.id.media_more_content_list_anim_layer);
        // An empty click listener makes the sheet clickable, so taps on it are consumed and never
        // reach the background or root handlers that close it.
        animLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        startEnterAnimation();
        // Overriding dismiss here routes every close through the slide-out, including the window's
        // own outside-touch and back-key handling. dismissPopup reaches the real PopupWindow
        // dismiss, which runs when the animation ends.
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
                        // Made visible in case the close comes before the enter animation has
                        // shown the sheet.
                        animLayer.setVisibility(View.VISIBLE);
                        animLayer.startAnimation(translateAnimation);
                    }
                }, 30L);
            }
        };
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // The 0x33 alpha gives a translucent black backdrop over the screen behind the sheet.
        ColorDrawable drawable = new ColorDrawable(0x33000000);
        popupWindow.setBackgroundDrawable(drawable);
        popupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
        // Taps on the root close the sheet without the 500 ms guard used for the background view.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
