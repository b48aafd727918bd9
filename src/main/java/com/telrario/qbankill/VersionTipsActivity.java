/*
 * Shows a non-cancelable dialog with AppConst.warnStr. When its button is pressed, it repeats the
 * failed step named by the errorFlg intent extra through AppConst.UPLOAD_ACTIVITY, then closes
 * itself.
 */
package com.telrario.qbankill;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * 应用配置服务器链接失败页面
 * */
public class VersionTipsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(AppConst.warnStr);
        final String errorFlg = getIntent().getStringExtra("errorFlg");
        builder.setPositiveButton("重新连接", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Only "GetJSInfoError" and "GetZipError" trigger a retry, and any other flag
                    // just finishes; a missing extra makes equals throw, which the catch logs, so
                    // finish is skipped.
                    if (errorFlg.equals("GetJSInfoError")) {
                        AppConst.UPLOAD_ACTIVITY.getJSAndGroupVersionInfo();
                    } else if (errorFlg.equals("GetZipError")) {
                        AppConst.UPLOAD_ACTIVITY.searchUpdateZip();
                    }
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.show();
    }
}
