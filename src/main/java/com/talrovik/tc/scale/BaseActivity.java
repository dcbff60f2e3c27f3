/*
 * Locks each subclass screen to portrait and offers a runtime-permission flow plus a shared top
 * bar. checkAndRequestPermissions stores the request code. It then either calls
 * onPermissionGranted at once or asks the system for the missing permissions.
 * onRequestPermissionsResult sends the answer for that same code to onPermissionGranted or
 * onPermissionDenied, which subclasses override. setupTopBar wires the back controls and title of
 * the current layout, and the static back handlers finish the given activity.
 */
package com.talrovik.tc.scale;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityHelper;
import unnamed.IconBackClickListener;
import unnamed.TextBackClickListener;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Holds the code of the latest checkAndRequestPermissions call, starting at 1. Results
     * carrying any other code are ignored, so a newer call replaces the code an earlier pending
     * request would be matched against.
     */
    int currentRequestCode  = 1;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置竖向屏幕
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ActivityHelper.register(this);

    }

    /**
     * Returns true only when every permission in the array is granted. An empty array also gives
     * true. Below Android M there are no runtime permissions, so it returns true without checking.
     */
    private boolean hasAllPermissions(String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 低版本不需要检查
            return true;
        }

        for (String perm : permissions) {
            if (PermissionChecker.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Collects the permissions to hand to the system request: each one not granted, plus each one
     * for which the platform reports that a rationale should be shown.
     */
    private List<String> listPermissionsToRequest(String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String perm : permissions) {
            if (PermissionChecker.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                missing.add(perm);
            }
        }
        return missing;
    }

    /**
     * Stores requestCode before anything else, so a synchronous grant and a later system answer
     * both report the same code. When all permissions are held, the callback runs immediately and
     * no dialog appears.
     */
    public void checkAndRequestPermissions(String[] permissions, int requestCode) {
        currentRequestCode = requestCode;

        if (hasAllPermissions(permissions)) {
            onPermissionGranted(currentRequestCode);
            return;
        }

        List<String> missing = listPermissionsToRequest(permissions);
        ActivityCompat.requestPermissions(this,
                missing.toArray(new String[missing.size()]),
                currentRequestCode);
    }

    /**
     * An empty results array (an interrupted request) counts as denied.
     */
    private boolean allResultsGranted(int[] results) {
        if (results.length == 0) {
            return false;
        }
        for (int result : results) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other codes stop here with neither callback, for example a request a
        // subclass issues directly with its own code.
        if (requestCode != currentRequestCode) {
            return;
        }

        if (allResultsGranted(grantResults)) {
            onPermissionGranted(currentRequestCode);
        } else {
            onPermissionDenied(currentRequestCode);
        }
    }

    // =============================
    // 子类回调接口
    // =============================
    protected void onPermissionGranted(int requestCode) {
        // 子类自行实现
    }

    /**
     * Runs when any requested permission was refused or the results array was empty. It is empty
     * by default.
     */
    protected void onPermissionDenied(int requestCode) {
        // 子类自行实现
    }

    /**
     * The current content view must contain icBackBtn, tvBack and tvTitle, so this has to run
     * after setContentView. If an id is missing, findViewById returns null and the next call
     * throws.
     */
    protected void setupTopBar(String title) {
        ImageButton icBackBtn = findViewById(R.id.icBackBtn);
        TextView tvBack = findViewById(R.id.tvBack);
        TextView tvTitle = findViewById(R.id.tvTitle);

        icBackBtn.setOnClickListener(new IconBackClickListener(this));
        tvBack.setOnClickListener(new TextBackClickListener(this));
        tvTitle.setText(title);
    }

    private void finishFromIconBack(View v) {
        finish();
    }

    private void finishFromTextBack(View v) {
        finish();
    }

    /**
     * Static entry points that take the activity explicitly, so code holding a BaseActivity can
     * close it through the private handlers. Both paths just call finish().
     */
    public static void onIconBackClicked(BaseActivity activity, View v) {
        activity.finishFromIconBack(v);
    }

    public static void onTextBackClicked(BaseActivity activity, View v) {
        activity.finishFromTextBack(v);
    }

}
