/*
 * show inflates a sheet with the saved WeChat name and avatar and opens it in a full-screen
 * focusable PopupWindow. Unlike the other account sheets it takes no listener, and cancel,
 * background and root taps only close it. The sheet view, the window and the show time are fields
 * used by the handlers, the animations and dismiss. Every close slides the sheet down for 250 ms
 * through the window's overridden dismiss before the window goes away, and dismiss needs show to
 * have run first.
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evtavan.konglinggu.R;
import com.evtavan.konglinggu.model.AppSettings;

public final class ThirdAccountDialog {
    private Context context;
    private PopupWindow popupWindow;
    private View animLayer;
    private long lastClickTime = 0L;

    public ThirdAccountDialog(Context context) {
        this.context = context;
    }

    /**
     * Waits 30 ms so the sheet is laid out in the shown window, then slides it up from one
     * sheet-height below. It is kept invisible until that slide starts.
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
     * Calls the window's animating dismiss; popupWindow is null until show has run.
     */
    public void dismiss() {
        popupWindow.dismiss();
    }

    @SuppressLint("SetTextI18n")
    public void show() {
        View root = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lingxintech_accountthird_dialog, null);

        // 取消按钮
        root.findViewById(R.id.account_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Starts the 500 ms period in which background taps do nothing, so a tap 400 ms after show
        // is ignored.
        lastClickTime = System.currentTimeMillis();
        root.findViewById(R.id.media_more_content_list_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - lastClickTime > 500L) {
                    dismiss();
                }
            }
        });

        // 设置微信名
        TextView textView = root.findViewById(R.id.wx_bind_name);
        // Read at show time, and no update follows if the saved name changes while the sheet is
        // open.
        textView.setText(AppSettings.getInstance().getWxUserName());

        // 设置微信头像
        ImageView imageView = root.findViewById(R.id.wx_icon);
        // Glide loads the header image asynchronously and sets it on the view when it is ready.
        Glide.with(context).load(AppSettings.getInstance().getWxUserHeader()).into(imageView);

        animLayer = root.findViewById(R.id.media_more_content_list_anim_layer);
        // Makes the sheet swallow its own taps so they never reach the closing handlers around it.
        animLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        startEnterAnimation();
        // The override sends every close through the slide-out, the window's own outside-touch and
        // back-key closes included. dismissPopup is the way to the real dismiss.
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
                        // For example, a 500 px sheet moves from offset 0 to 500 px down before
                        // the window is removed.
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
                        // Shown in case the close comes before the enter animation.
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
}
