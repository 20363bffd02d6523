/*
 * Opens the system camera as soon as the page starts. It asks the camera to write the photo to a
 * new millisecond-named .jpg in the temp directory, and returns that path under image_path when
 * the camera reports RESULT_OK. Any other outcome returns RESULT_CANCELED. The path is kept in
 * saved instance state, so a page recreated while the camera is open still returns the same file.
 */
package com.nordevia.ui.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.cr.util.SDUtil;
import com.nordevia.BaseActivity;
import com.nordevia.R;

import java.io.File;

/**
 * 三星机型拍照：调起系统相机，照片存到临时目录，路径以 image_path 交回
 */
public class UseCameraActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_TAKE_PHOTO = 1;
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_camera);
        findViewById(R.id.toBack).setOnClickListener(this);
        if (savedInstanceState != null) {
            // 相机返回前本页被回收重建时，沿用原来的照片路径
            imagePath = savedInstanceState.getString("image_path");
            // Returning here avoids launching a second camera after recreation; the pending result
            // still arrives in onActivityResult.
            return;
        }
        // Example: a millisecond value of 1234 gives the temp directory, a separator, then
        // 1234.jpg.
        imagePath = SDUtil.getTempDir() + File.separator + System.currentTimeMillis() + ".jpg";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the image to this file URI, so the stored path, not the returned
        // Intent, is what goes back to the caller.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath)));
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The same "image_path" key is used for saved state and for the result extra.
        outState.putString("image_path", imagePath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent().putExtra("image_path", imagePath));
        } else {
            setResult(RESULT_CANCELED);
        }
        closeActivity();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toBack) {
            setResult(RESULT_CANCELED);
            closeActivity();
        }
    }
}
