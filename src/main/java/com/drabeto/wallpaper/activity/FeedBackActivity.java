/*
 * Collects a feedback message and an email address and posts them as JSON to a feedback endpoint.
 * Two text watchers keep the submit button enabled only while both the email and the message (or
 * the issue field) have text, and the message watcher also updates a remaining-character counter
 * out of 400. Submitting checks connectivity and the email pattern on the main thread, then builds
 * and sends the request on ExecutorUtils. The result comes back as a message to resultHandler,
 * which closes the screen with a custom toast on success or shows a failure toast.
 */
package com.drabeto.wallpaper.activity;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeto.wallpaper.base.ColorBarActivity;
import com.drabeto.wallpaper.bean.FeedBackBean;
import com.drabeto.wallpaper.bean.FeedBackResultBean;
import com.google.gson.Gson;

import hd.background.wallpaper.theme.R;

import java.util.Locale;

import app.model.ExecutorUtils;
import app.model.HttpClient2;
import app.model.Logger;
import app.model.ScreenUtils;

public class FeedBackActivity extends ColorBarActivity {

    private EditText contentEdit;
    private TextView wordCountText;
    private RelativeLayout submitLayout;
    private EditText emailEdit;
    /**
     * Sent as the request's issue field and treated as content by the email watcher. It starts as
     * an empty string, so the trim() calls on it do not fail on null.
     */
    private String issue = "";
    /**
     * 400 minus the current message length, recomputed on each message edit.
     */
    private int remainingCount;
    private RelativeLayout rootLayout;
    private RelativeLayout backLayout;

    /**
     * Toggles clickability and swaps the background drawable, cw when enabled and cx when
     * disabled. setBackground exists from API 16 (JELLY_BEAN) on, so older devices use the
     * deprecated setBackgroundDrawable.
     */
    private void setSubmitEnabled(boolean enabled) {
        if (enabled) {
            submitLayout.setEnabled(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                submitLayout.setBackground(getResources().getDrawable(R.drawable.cw));
            } else {
                submitLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cw));
            }

        } else {
            submitLayout.setEnabled(false);

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                submitLayout.setBackground(getResources().getDrawable(R.drawable.cx));
            } else {
                submitLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.cx));
            }

        }
    }

    /**
     * 更新字数剩余数目
     */
    private void updateWordCount() {
        remainingCount = 400 - contentEdit.getText().length();
        wordCountText.setText(remainingCount + " "
                + getResources().getString(R.string.gt));
        // This runs before initListeners attaches the watchers, so clearing the text fires none of
        // them. The message is then empty, so the check below always disables submit.
        contentEdit.setText("");
        if (contentEdit.getText().length() <= 0) {
            setSubmitEnabled(false);
        } else {
            setSubmitEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a6);
        initViews();
        updateWordCount();
        initListeners();
        // Pushes the root layout below the status bar by the status bar's height. The cast
        // requires rootLayout's parent to be a LinearLayout, or it throws ClassCastException.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rootLayout
                .getLayoutParams();
        lp.topMargin = ScreenUtils.getStatusBarHeight();
        rootLayout.setLayoutParams(lp);
    }

    private void initListeners() {

        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.i("dev", "onTextChanged:" + s.toString());
                Logger.i("dev", "onTextChangeddcount:" + count);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Logger.i("dev", "beforeTextChanged:" + s.toString());
                Logger.i("dev", "beforeTextChangedcount:" + count);
            }

            @Override
            public void afterTextChanged(Editable s) {

                // For example, with 12 characters typed the counter shows 388 followed by the gt
                // string.
                remainingCount = 400 - s.length();
                wordCountText.setText(remainingCount + " "
                        + getResources().getString(R.string.gt));

                // Submit needs a non-empty email and a message with non-whitespace text, so a
                // message made only of spaces keeps the button disabled.
                if (TextUtils.isEmpty(emailEdit.getText().toString())) {
                    setSubmitEnabled(false);
                } else if (s.length() > 0 && !TextUtils.isEmpty(s.toString().trim())) {
                    setSubmitEnabled(true);
                } else {
                    setSubmitEnabled(false);
                }
                Logger.i("dev", "afterTextChanged:" + s.toString());
                Logger.i("dev", "afterTextChanged:" + s.length());
            }
        });

        submitLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                submitFeedback();
            }
        });

        emailEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Applies the same rule from the email side. A non-blank email enables submit
                // unless both the message and issue are blank.
                if (s.length() > 0 && !TextUtils.isEmpty(s.toString().trim())) {
                    if (TextUtils.isEmpty(contentEdit.getText().toString().trim()) && TextUtils.isEmpty(issue.trim())) {
                        setSubmitEnabled(false);
                    } else {
                        setSubmitEnabled(true);
                    }

                } else {
                    setSubmitEnabled(false);

                }
            }
        });

    }

    /**
     * Reports only whether an active network is connected, not whether the server can be reached.
     * getActiveNetworkInfo returns null when there is no default network, which counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null
                && activeNetwork.isConnected();
        return isConnected;
    }

    /**
     * With no connection, failure is reported through resultHandler (message 1) at once. A blank
     * or malformed email shows the gf toast and sends nothing. Only when both checks pass does the
     * request run on a background executor.
     */
    private void submitFeedback() {
        if (!isNetworkAvailable()) {
            resultHandler.sendEmptyMessage(1);
            return;
        }
        if (TextUtils.isEmpty(emailEdit.getText().toString().trim())
                || !isValidEmail(emailEdit.getText().toString().trim())) {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.gf), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        ExecutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Checked again on the worker thread. An empty message returns silently, with no
                // toast and no handler message.
                if (contentEdit == null
                        || TextUtils.isEmpty(contentEdit.getText().toString())) {
                    return;
                }
                try {
                    Gson gson = new Gson();
                    String feedBackBeanJson = gson.toJson(buildFeedBackBean());
                    Logger.d("sendJson:" + feedBackBeanJson);
                    String feedBackResultUrl = "http://config.feedback.example/apps/feedback/add";
                    String feedBackResultJson = HttpClient2.getInstance().post(feedBackResultUrl, feedBackBeanJson);
                    // Any exception while serialising, posting or parsing is reported as failure
                    // in the catch below. That includes a null reply, which leaves
                    // feedBackResultBean null so reading ret throws.
                    FeedBackResultBean feedBackResultBean = gson.fromJson(feedBackResultJson, FeedBackResultBean.class);
                    Logger.d("feedBackResultBean:" + feedBackResultBean.ret);
                    // Only ret 0 counts as success; any other value is reported as failure.
                    if (feedBackResultBean.ret == 0) {
                        resultHandler.sendEmptyMessage(0);
                    } else {
                        resultHandler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    resultHandler.sendEmptyMessage(1);
                    e.printStackTrace();
                }
            }
        });
    }

    private boolean isValidEmail(String email) {
        String rex = "[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)+";
        return email.matches(rex);
    }

    /**
     * Built on the main thread while the activity is constructed, so messages sent from the worker
     * are handled on the UI thread. what 0 means success; any other value means failure.
     */
    private Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 0) {
                finish();

                // The toast does not depend on this activity's window, so it still appears after
                // finish().
                showCustomToast(getResources().getString(R.string.h7));
            } else {
                Toast.makeText(getBaseContext(), getResources().getString(R.string.h6), Toast.LENGTH_SHORT)
                        .show();

            }
        }

    };

    /**
     * The device and app details are filled inside one try block, and if any step throws, the
     * fields after it stay unset. content, email and issue are filled after the block regardless.
     * device_id takes the BSSID of the current Wi-Fi connection.
     */
    private FeedBackBean buildFeedBackBean() {
        FeedBackBean bean = new FeedBackBean();

        try {
            bean.model = Build.MODEL;
            bean.pack_name = getPackageName();
            bean.pack_ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            bean.os = "Android";
            bean.os_ver = Build.VERSION.RELEASE;
            WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String bssid = wifiInfo.getBSSID();
            bean.device_id = bssid;
            bean.language = Locale.getDefault().getLanguage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        bean.content = contentEdit.getText().toString().trim();
        bean.email = emailEdit.getText().toString().trim();
        bean.issue = issue;
        Logger.d("bean:" + bean.toString());
        return bean;
    }

    private void showCustomToast(String text) {

        // Inflates layout bt and puts the text in its l3 view, giving the success message the
        // app's own toast look instead of the default.
        Toast toast = new Toast(this);
        View view = View.inflate(this, R.layout.bt, null);
        TextView txtDesc = (TextView) view.findViewById(R.id.l3);
        txtDesc.setText(text);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.cg);
        backLayout = (RelativeLayout) findViewById(R.id.d2);
        contentEdit = (EditText) findViewById(R.id.dv);
        wordCountText = (TextView) findViewById(R.id.dw);
        submitLayout = (RelativeLayout) findViewById(R.id.ds);
        emailEdit = (EditText) findViewById(R.id.dy);

    }


}
