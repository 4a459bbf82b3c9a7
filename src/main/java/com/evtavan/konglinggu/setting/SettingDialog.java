/*
 * Builds a bottom-sheet settings panel inside a full-screen PopupWindow and sends each row's tap
 * to a caller-supplied SettingListener. show() inflates the layout and lets bindAccountViews()
 * fill the WeChat account area from AppSettings. It then sets up the pay row from the bindSuccess
 * flag and slides the panel up. show() sets the popupWindow and animLayer fields, and dismiss()
 * and both animations read them, so dismiss() depends on an earlier show(). Every close, whether
 * from a tap, the caller or the platform, goes through the overridden PopupWindow.dismiss(), which
 * slides the panel down before the window actually closes.
 */
package com.evtavan.konglinggu.setting;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evtavan.konglinggu.R;
import com.evtavan.konglinggu.model.AppSettings;
import com.evtavan.konglinggu.util.DisplayUtils;

public final class SettingDialog {


    /**
     * Only stores the context; each show() uses it to inflate the layout and to load the avatar.
     */
    public SettingDialog(Context context) {
        this.context = context;
    }

    private Context context;
    /**
     * The sliding panel that holds the rows; both animations move it by its own height.
     */
    private View animLayer;

    /**
     * Callbacks for each row; the dialog never dismisses itself after calling one, so the
     * implementer decides whether to call dismiss().
     */
    public interface SettingListener {
        void onBindClick();

        void onPayClick();

        void onContactClick();

        void onQqClick();

        void onPrivacyClick();

        void onAgreementClick();

        void onAccountClick();

        /**
         * Fired from the avatar button on the tenth tap while not activated, and only when
         * AppSettings reports a device change.
         */
        void onUnlockTriggered();
    }

    /**
     * Goes through the PopupWindow subclass built in show(), so the panel animates out before the
     * window closes.
     */
    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * Each call inflates a fresh view tree and creates a new PopupWindow, replacing the fields set
     * by any earlier call; bindSuccess selects the activated layout, where the pay row has no
     * click and avatar taps never count toward unlocking.
     */
    public void show(SettingListener listener, boolean bindSuccess) {
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.lingxintech_setting_dialog,
                null);

        bindAccountViews(root, listener, bindSuccess);
        ImageView arrowPay = root.findViewById(R.id.arrow_pay);
        root.findViewById(R.id.media_more_cancel).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
        // Both the cancel button and the translucent background close the dialog through the
        // animated dismiss().
        root.findViewById(R.id.media_more_content_list_bg)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
        root.findViewById(R.id.setting_fuck).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onContactClick();
            }
        });
        root.findViewById(R.id.setting_fuck_qq).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onQqClick();
            }
        });
        root.findViewById(R.id.setting_privacy).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPrivacyClick();
            }
        });
        root.findViewById(R.id.setting_agreement).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAgreementClick();
            }
        });

        View payView = root.findViewById(R.id.setting_pay);
        TextView payStatusTv = root.findViewById(R.id.setting_pay_status);
        // Activated: the pay row becomes a plain label with no click listener, a transparent
        // background and a hidden arrow.
        if (bindSuccess) {
            payStatusTv.setText("已激活");
            arrowPay.setVisibility(GONE);
            payView.setBackgroundResource(R.color.transparent);
            // The status text gets a 14 dp right margin, converted to pixels by dp2px, now that
            // the arrow is gone; the cast requires the text to sit inside a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) payStatusTv.getLayoutParams();
            layoutParams.rightMargin = DisplayUtils.dp2px(14.0F);
            payStatusTv.setLayoutParams(layoutParams);
        } else {
            // Not activated: the row is shown and clickable only when the pay feature is enabled;
            // otherwise GONE removes it from the layout.
            if (AppSettings.getInstance().isPayFuncEnabled()) {
                payStatusTv.setText("未激活");
                payView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPayClick();
                    }
                });
                payView.setVisibility(VISIBLE);
            } else {
                payView.setVisibility(GONE);
            }
        }

        animLayer = root.findViewById(R.id.media_more_content_list_anim_layer);

        animLayer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 拦截点击，避免点击穿透到背景
            }
        });

        slideInAnimLayer();

        // Full-screen and focusable, so the backdrop covers the screen and back or outside touches
        // reach the popup; dismissPopup() exposes super.dismiss() to the animation listener, which
        // calls it only once the slide-down ends.
        popupWindow = new PopupWindow(root,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true) {
            private void dismissPopup() {
                super.dismiss();
            }

            @Override
            public void dismiss() {
                // After 30 ms the slide-in's fillAfter state is cleared and the panel moves down
                // by its full height over 250 ms, for example from 0 to 600 px for a 600 px panel;
                // fillAfter keeps it off-screen until the window closes.
                animLayer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animLayer.clearAnimation();
                        TranslateAnimation animationDown = new TranslateAnimation(0f,
                                0f, 0f, animLayer.getHeight());
                        animationDown.setDuration(250);
                        animationDown.setFillAfter(true);
                        animationDown
                                .setAnimationListener(new TranslateAnimation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(
                                            Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(
                                            Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(
                                            Animation animation) {
                                        dismissPopup();
                                    }
                                });
                        animLayer.setVisibility(VISIBLE);
                        animLayer.startAnimation(animationDown);
                    }
                }, 30);
            }
        };
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // Clipping is off, so the popup window may extend beyond the screen bounds.
        popupWindow.setClippingEnabled(false);

        // Black at alpha 0x33 (51 of 255, about 20%) dims whatever lies behind the panel.
        ColorDrawable dw = new ColorDrawable(0x33000000);
        popupWindow.setBackgroundDrawable(dw);

        // Anchored at the bottom with no offset; the root fills the window, so its listener below
        // turns taps that reach it outside the panel into a dismissal.
        popupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Counts avatar taps while not activated; it is reset to 0 on each bindAccountViews() run and
     * after the unlock fires.
     */
    private int clickCount = 0;

    /**
     * Without a WeChat union id, the bind button calls onBindClick(). With one, the avatar, name
     * and tips are filled in, the bind button becomes a tap counter, and the separate account row
     * is shown and calls onAccountClick().
     */
    private void bindAccountViews(View root, SettingListener listener, boolean bindSuccess) {
        View accountBtn;
        View.OnClickListener accountListener;
        // 未绑定微信
        if (TextUtils.isEmpty(AppSettings.getInstance().getWxUserUnionId())) {
            accountBtn = root.findViewById(R.id.wx_bing_btn);
            accountListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onBindClick();
                }
            };
        } else {
            ImageView icon = root.findViewById(R.id.wx_icon);
            // Glide loads the stored avatar into the icon asynchronously, and circle_mask is made
            // visible over it.
            Glide.with(context).load(AppSettings.getInstance().getWxUserHeader()).into(icon);
            root.findViewById(R.id.circle_mask).setVisibility(View.VISIBLE);
            ((TextView) root.findViewById(R.id.wx_bind_title)).setText(AppSettings.getInstance().getWxUserName());
            ((TextView) root.findViewById(R.id.wx_bind_tips)).setText(bindSuccess ? "已激活，更换手机可登录此微信继续使用" : "激活后，更换手机可登录此微信继续使用");
            clickCount = 0;
            accountBtn = root.findViewById(R.id.wx_bing_btn);
            // Clearing the background leaves the tap-counting button without its previous
            // background.
            accountBtn.setBackground(null);
            // 未激活时连续点击多次触发解锁
            accountBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!bindSuccess) {
                        // The post-increment compares the old count, so taps 1 to 9 see 0 to 8 and
                        // do nothing, and the tenth sees 9 > 8; if isChangeDevice() is false the
                        // count is not reset, so every later tap checks again.
                        if (clickCount++ > 8) {
                            if (AppSettings.getInstance().isChangeDevice()) {
                                clickCount = 0;
                                listener.onUnlockTriggered();
                            }
                        }
                    }
                }
            });
            accountListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAccountClick();
                }
            };
            // accountBtn is reassigned here, so the shared setOnClickListener below targets the
            // account row while wx_bing_btn keeps the counter.
            accountBtn = root.findViewById(R.id.setting_account);
            accountBtn.setVisibility(View.VISIBLE);
        }
        accountBtn.setOnClickListener(accountListener);
    }

    /**
     * Created anew by each show() and read by dismiss().
     */
    private PopupWindow popupWindow;

    /**
     * Hides the panel first so it does not appear at its resting place. After 30 ms, once it has a
     * laid-out height, it slides linearly up from one panel height below over 250 ms, and
     * fillAfter holds it at offset 0.
     */
    private void slideInAnimLayer() {
        animLayer.setVisibility(View.INVISIBLE);
        animLayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                animLayer.clearAnimation();
                TranslateAnimation animationUp = new TranslateAnimation(0f, 0f,
                        animLayer.getHeight(), 0f);
                animationUp.setDuration(250);
                animationUp.setInterpolator(new LinearInterpolator());
                animationUp.setFillAfter(true);
                animLayer.setVisibility(VISIBLE);
                animLayer.startAnimation(animationUp);
            }
        }, 30);
    }
}
