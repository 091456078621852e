/*
 * Holds app start until three runtime permissions are granted: storage, phone state and fine
 * location. On API 23 and up it requests only the missing ones under code 1024; older releases go
 * straight on. A denial shows a dialog that cannot be dismissed and loops the user back. The
 * button either asks again or, when PermissionUtil reports a permanently denied permission, opens
 * the app's system settings page under code 1025, which onActivityResult checks again. goToMain is
 * the only way out of this screen.
 */
package com.bridetra.compass.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;

import com.bridetra.compass.R;
import com.bridetra.compass.util.CityUtil;
import com.bridetra.compass.util.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity {
    /**
     * Collects only the permissions not yet granted. For example, with storage already granted, a
     * two-entry array is requested. An empty list means all three are held, so it moves on without
     * asking.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestMissingPermissions() {
        List<String> permissions = new ArrayList<>();
        if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if(checkSelfPermission(Manifest.permission.READ_PHONE_STATE)!=PackageManager.PERMISSION_GRANTED){
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED){
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if(permissions.size()==0){
            goToMain();
        }else {

            // requestPermissions takes an array, so the list is copied in order into a pre-sized
            // array.
            String[] permissionArray = new String[permissions.size()];
            permissions.toArray(permissionArray);
            // The answer comes back in onRequestPermissionsResult, which treats only code 1024 as
            // this request.
            requestPermissions(permissionArray,1024);
        }

    }
    /**
     * Posts the hand-off to the calling thread's looper, the UI thread here, so it runs after the
     * current callback such as onCreate returns. City data is initialised before MainActivity2
     * starts. finish() removes the splash so Back does not return to it.
     */
    private void goToMain(){
        Handler handler=new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                CityUtil.initCityData(SplashActivity.this);
                Intent intent=new Intent(SplashActivity.this,MainActivity2.class);
                startActivity(intent);
                finish();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1025 marks a return from the app settings page. The user may or may not have changed
        // anything there, so all three permissions are checked again instead of relying on
        // resultCode.
        if(requestCode==1025){
            String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission
                    .WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_FINE_LOCATION};
            boolean granted= PermissionUtil.hasAllPermissions(this,permissions);
            if(granted){
                goToMain();
            }else {
                // Still missing: the button reopens settings with the same code, so this repeats
                // until every permission is granted.
                new AlertDialog.Builder(this).setTitle(getString(R.string.prompt)).setMessage(getString(R.string.permission_tips2))
                        .setPositiveButton(getString(R.string.permission_open_now), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent=new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:"+getPackageName()));
                                startActivityForResult(intent,1025);
                            }
                        }).setCancelable(false).show();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Runtime permission requests exist only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestMissingPermissions();
        }else {
            goToMain();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A different request code counts as not granted and also leads to the dialog.
        boolean granted=requestCode==1024&&PermissionUtil.isAllPermissionsGranted(grantResults);
        if(granted){
            goToMain();
        }else {
            boolean hasClickNever= PermissionUtil.hasPermanentlyDeniedPermission(this,new String[]{Manifest.permission
                    .WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE,Manifest.permission.ACCESS_FINE_LOCATION});
            String message=getString(R.string.permission_tips);
            // The same flag picks the button label and, in onClick, the action.
            int resId=hasClickNever?R.string.permission_open_now:R.string.permission_open;
            new AlertDialog.Builder(this).setTitle(getString(R.string.prompt)).setMessage(message)
                    .setPositiveButton(getString(resId), new DialogInterface.OnClickListener() {
                        @RequiresApi(api = Build.VERSION_CODES.M)
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both paths loop back: settings returns through onActivityResult with
                            // 1025, and a new request returns here with 1024.
                            if(hasClickNever){
                                Intent intent=new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:"+getPackageName()));
                                startActivityForResult(intent,1025);
                            }else{
                                requestMissingPermissions();
                            }

                        }
                    }).setCancelable(false).show();
        }
    }
}
