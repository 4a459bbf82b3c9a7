/*
 * onCreate binds the views and then sets up the toolbar, whose send item calls submitFeedback.
 * That method checks the text, shows a loading dialog, fills a FeedbackRequest with the text, the
 * device id and the saved WeChat identity, and sends it. The callback hides the loading dialog and
 * treats a null error as success. bindViews must run before setupToolbar, which uses the toolbar
 * field.
 */
package com.evtavan.konglinggu.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evtavan.konglinggu.R;
import com.evtavan.konglinggu.base.HostRegistry;
import com.evtavan.konglinggu.http.ErrorListener;
import com.evtavan.konglinggu.model.AppSettings;
import com.evtavan.konglinggu.util.DisplayUtils;
import com.evtavan.konglinggu.util.StatusBarUtils;
import com.evtavan.konglinggu.widget.LoadingDialog;

/**
 * Screen for submitting a complaint or suggestion. On success it finishes with RESULT_OK; on
 * failure it stays open so the user can retry.
 */
public class FeedbackActivity extends AppCompatActivity {
    private EditText contentEdit;
    private Toolbar toolbar;
    private LoadingDialog loadingDialog;

    /**
     * Does nothing if showLoading never ran. It dismisses the dialog, which a later showLoading
     * shows again.
     */
    private void dismissLoading() {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
    }

    private void setupToolbar() {
        this.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.toolbar.inflateMenu(R.menu.activity_upload);
        // Only the send item acts, but every item is reported as handled.
        this.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_send) {
                    submitFeedback();
                }
                return true;
            }
        });
        StatusBarUtils.setStatusBarColor(this, DisplayUtils.getColor(R.color.colorStatus));
    }

    private void bindViews() {
        this.toolbar = findViewById(R.id.toolbar);
        this.toolbar.setTitle("");
        this.contentEdit = findViewById(R.id.edit_content);
    }

    private void submitFeedback() {
        String content = this.contentEdit.getText().toString();
        // isEmpty checks length only, so text made of spaces alone passes and is sent.
        if (TextUtils.isEmpty(content)) {
            showToast("请填写您的投诉或建议");
            return;
        }
        showLoading("正在提交...");
        FeedbackRequest request = new FeedbackRequest();
        request.setContent(content);
        request.setDeviceId(HostRegistry.getHost().getDeviceInfo().getDeviceId());
        // A null or empty union id or name is sent as the literal text empty, so these two fields
        // are never null or empty.
        request.setWxUnid(TextUtils.isEmpty(AppSettings.getInstance().getWxUserUnionId()) ? "empty" : AppSettings.getInstance().getWxUserUnionId());
        request.setNickName(TextUtils.isEmpty(AppSettings.getInstance().getWxUserName()) ? "empty" : AppSettings.getInstance().getWxUserName());
        // With e null the screen reports success, returns RESULT_OK and closes. Otherwise it stays
        // open with the text still in the field.
        request.send(new ErrorListener() {
            @Override
            public void onError(String msg, Throwable e) {
                dismissLoading();
                if (e == null) {
                    showToast("提交成功");
                    setResult(RESULT_OK);
                    finish();
                    return;
                }
                showToast("操作失败，请检查您的网络设置");
            }
        });
    }

    private void showLoading(String message) {
        // Created on first use and then reused, so repeated submits share one dialog.
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(this, false);
        }
        this.loadingDialog.setMessage(message);
        this.loadingDialog.show();
    }

    private void showToast(String txt) {
        Toast.makeText(this, txt, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_edit_layout);
        bindViews();
        setupToolbar();
    }
}
