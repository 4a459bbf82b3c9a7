/*
 * Shows a bottom-sheet panel with the stored WeChat nickname, the union id and the device id, and
 * lets the user submit an activation request from it. show() fills these texts from AppSettings
 * and the host's device info, then slides the panel up inside a full-screen PopupWindow. The
 * window's overridden dismiss() slides the panel down before closing. Tapping the pay status view
 * runs submitActivation(), which shows a LoadingDialog and sends an ActivationRequest; its
 * callback hides the loader and dismisses. lastOpenTime, set by show(), holds back the
 * background's dismissal for half a second.
 */
package com.evtavan.konglinggu.setting;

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
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evtavan.konglinggu.R;
import com.evtavan.konglinggu.base.HostRegistry;
import com.evtavan.konglinggu.model.AppSettings;
import com.evtavan.konglinggu.http.ErrorListener;
import com.evtavan.konglinggu.widget.LoadingDialog;

public final class UserInfoDialog {
    private Context context;
    private View animLayer;

    /**
     * Stores the context used for inflation, the toast and the LoadingDialog.
     */
    public UserInfoDialog(Context context) {
        this.context = context;
    }

    /**
     * Goes through the PopupWindow subclass from show(), so the panel slides out before the window
     * closes.
     */
    public void dismiss() {
        popupWindow.dismiss();
    }

    public void show() {
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.lingxintech_userinfo_dialog,
                null);

        root.findViewById(R.id.media_more_cancel).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
        // Stamped before the backdrop listener is attached: a backdrop tap 300 ms after show() is
        // ignored, and one at 600 ms dismisses. The cancel button and the root listener have no
        // such wait.
        lastOpenTime = System.currentTimeMillis();
        root.findViewById(R.id.media_more_content_list_bg)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 500毫秒内不允许关闭
                        if (System.currentTimeMillis() - lastOpenTime > 500) {
                            dismiss();
                        }
                    }
                });
        ((TextView)root.findViewById(R.id.userinfo_nickname_tv)).setText(AppSettings.getInstance().getWxUserName());
        ((TextView)root.findViewById(R.id.userinfo_openid_tv)).setText(AppSettings.getInstance().getWxUserUnionId());
        ((TextView)root.findViewById(R.id.userinfo_deviceid_tv)).setText(getDeviceId());

        // The status view acts as the submit button for activation.
        root.findViewById(R.id.setting_pay_status).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submitActivation();
            }
        });

        // An empty click listener on this panel consumes taps so they do not fall through to the
        // dismissing views behind it.
        animLayer = root.findViewById(R.id.media_more_content_list_anim_layer);

        animLayer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 拦截点击，避免点击穿透到背景
            }
        });

        slideInAnimLayer();

        // Full-screen and focusable; dismissPopup() exposes super.dismiss() so the slide-down
        // listener closes the window only after its 250 ms animation ends.
        popupWindow = new PopupWindow(root,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true) {
            private void dismissPopup() {
                super.dismiss();
            }

            @Override
            public void dismiss() {
                // Waits 30 ms, clears the slide-in's fillAfter state, then translates from 0 down
                // to the panel's height, for example 0 to 480 px, and stays there until closing.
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

        // Black at alpha 0x33 dims the screen behind the panel by about 20%.
        ColorDrawable dw = new ColorDrawable(0x33000000);
        popupWindow.setBackgroundDrawable(dw);

        popupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
        // Taps that reach the root itself dismiss at once, without the 500 ms wait.
        root.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private PopupWindow popupWindow;

    /**
     * Hidden first, then after 30 ms, with a measured height, the panel slides linearly from one
     * panel height below up to 0 over 250 ms.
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

    /**
     * Returns "" when the host reports no id; otherwise returns the id with the androidId_ marker
     * removed for display. replace() drops every occurrence of the marker, not only a leading one.
     */
    private String getDeviceId() {
        String deviceId = HostRegistry.getHost().getDeviceInfo().getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            return  "";
        }
        if (deviceId.contains("androidId_")) {
            // 去掉androidId前缀
            deviceId = deviceId.replace("androidId_", "");
        }
        return deviceId;
    }

    /**
     * Epoch milliseconds at which show() opened the panel; 0 until the first show().
     */
    private long lastOpenTime = 0L;

    /**
     * Sends the raw host device id, marker included, while the panel shows the stripped form. An
     * empty or null union id or nickname is sent as the literal "empty". The callback treats a
     * null error as success and only then shows the toast, but in every case it hides the loader
     * and dismisses.
     */
    private void submitActivation() {
        showProgress("");
        ActivationRequest request = new ActivationRequest();
        request.setDeviceId(HostRegistry.getHost().getDeviceInfo().getDeviceId());
        request.setWxUnid(TextUtils.isEmpty(AppSettings.getInstance().getWxUserUnionId()) ? "empty" : AppSettings.getInstance().getWxUserUnionId());
        request.setNickName(TextUtils.isEmpty(AppSettings.getInstance().getWxUserName()) ? "empty" : AppSettings.getInstance().getWxUserName());
        request.send(new ErrorListener() {
            @Override
            public void onError(String msg, Throwable error) {
                hideProgress();
                if (error == null) {
                    Toast.makeText(context, "已提交申请，审核通过后会给您激活", Toast.LENGTH_SHORT).show();
                }
                dismiss();
            }
        });
    }
    /**
     * Dismisses the LoadingDialog, which the next showProgress() shows again.
     */
    private void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Created on the first showProgress() and kept afterwards; it stays null until then, which
     * hideProgress() checks.
     */
    private LoadingDialog progressDialog;

    /**
     * Reuses the single LoadingDialog, updating its message before each show.
     */
    private void showProgress(String msg) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(context, false);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }
}
