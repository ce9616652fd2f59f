/*
 * Runs one runtime permission request for another activity and reports the outcome as that
 * activity's result. startActivityForResult packs the permission names into the launch intent, and
 * onCreate asks for them at once. onRequestPermissionsResult folds the grant array into one code
 * and then finishes.
 */
package com.zalnofen.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * Asks for the permissions a screen needs (the camera, for the scanner) and answers its starter:
 * result 0 when all are granted, 1 when one is refused.
 */
public class PermissionsActivity extends AppCompatActivity {

    public static final int PERMISSIONS_GRANTED = 0;
    public static final int PERMISSIONS_DENIED = 1;
    private static final String EXTRA_PERMISSIONS = "permissions";

    /**
     * The caller's requestCode is what its onActivityResult sees; the system request made inside
     * this activity always uses a fixed 0.
     */
    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        activity.startActivityForResult(new Intent(activity, PermissionsActivity.class).putExtra(EXTRA_PERMISSIONS, permissions), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asked on every onCreate, so a recreated activity asks again.
        ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts at granted and drops to denied on any single refusal; an empty grantResults array
        // leaves it at PERMISSIONS_GRANTED.
        int result = PERMISSIONS_GRANTED;
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                result = PERMISSIONS_DENIED;
            }
        }
        setResult(result);
        finish();
    }
}
