/*
 * Drives the last registration step, where a driver fills four photo slots and submits them with
 * profile data saved earlier through UserSPManager. Clicking a slot records its index in
 * imagePostion and shows a chooser panel. Taking or picking a photo launches an activity for
 * result, and onActivityResult compresses the image, stores a path in imageFiles at that index and
 * shows a thumbnail. When the device mode starts with "SM", photos come from UseCameraActivity and
 * slot paths are mirrored into preference keys so onResume can rebuild the slots. Submitting
 * checks all four slots, uploads the files, then posts the returned names with the saved profile
 * and switches the host RegistActivity to its success views.
 */
package com.nordevia.ui.register;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cr.http.EncryptRequestParams;
import com.cr.http.HttpRequestUtil;
import com.cr.util.ImageUtil;
import com.cr.util.SDUtil;
import com.cr.util.StringUtil;
import com.cr.util.ToastUtil;
import com.cr.widget.LoadingProgressDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nordevia.R;
import com.nordevia.common.AppRunData;
import com.nordevia.common.Parameters;
import com.nordevia.model.WXLoginUserInfo;
import com.nordevia.sp.UserSPManager;
import com.nordevia.ui.main.UseCameraActivity;
import com.nordevia.util.QiniuFileUpload;
import com.nordevia.util.UserUtil;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UploadPictureFragment extends Fragment implements View.OnClickListener {
    private View view;
    /**
     * Index of the first empty slot found by getFileList; upLoadImage reads it to choose which
     * prompt to show.
     */
    private int position;
    /**
     * Thumbnail width in pixels, read from a dimension resource in initView and passed to every
     * scaleImageFile call.
     */
    private int imageWidth;
    /**
     * For the system camera this is the output file chosen before capture and read back in
     * onActivityResult; for the gallery it holds the resolved path, then the compressed copy.
     */
    private String imagePath;
    /**
     * Slot index from 0 to 3 that the next picture result fills; set by slot clicks, or read back
     * from preferences after the custom camera returns.
     */
    private int imagePostion = 0;
    /**
     * These three arrays run in parallel, so index i is one slot: 0 driver license, 1 driver
     * photo, 2 car driver photo, 3 car photo, as wired in initView.
     */
    private ImageView[] images = new ImageView[4];
    private ImageView[] deleteImages = new ImageView[4];
    private RelativeLayout[] bootom = new RelativeLayout[4];
    private RegistActivity registActivity;
    /**
     * The three request codes tell onActivityResult whether the result came from the gallery, the
     * system camera or UseCameraActivity.
     */
    public static final int REQUEST_CODE_IMG_SELECTOR = 15656;
    private RelativeLayout choosePhotoMethod;
    private LoadingProgressDialog loadingProgressDialog;
    /**
     * Used only to parse the "data" field of the server reply into WXLoginUserInfo through the
     * type below.
     */
    Gson gson = new GsonBuilder().create();
    Type type = new TypeToken<WXLoginUserInfo>() {
    }.getType();
    /**
     * Path uploaded for each slot; null or empty marks the slot as unfilled for getFileList.
     */
    private String[] imageFiles = new String[4];
    public static final int REQUEST_CODE_TAKE_PHOTO = 10000;
    protected static final int REQCAMERA = 11;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a RegistActivity, whose public views this fragment
        // changes directly.
        registActivity = (RegistActivity) getActivity();
        registActivity.titleText.setText("司机注册（3/3）");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.upload_picture_fragment, container,
                false);
        initView(view);
        return view;
    }

    private void initView(View v) {
        images[0] = (ImageView) v.findViewById(R.id.driverLicenseImg);
        images[1] = (ImageView) v.findViewById(R.id.driverPhotoImg);
        images[2] = (ImageView) v.findViewById(R.id.carDriverPhoto);
        images[3] = (ImageView) v.findViewById(R.id.carphotoImg);
        bootom[0] = (RelativeLayout) v.findViewById(R.id.bootomDriverLicense);
        bootom[1] = (RelativeLayout) v.findViewById(R.id.bootomDriverPhoto);
        bootom[2] = (RelativeLayout) v.findViewById(R.id.bootomCarDriverPhoto);
        bootom[3] = (RelativeLayout) v.findViewById(R.id.bootomCarPhoto);
        imageWidth = getResources().getDimensionPixelSize(R.dimen.dip_150);
        choosePhotoMethod = (RelativeLayout) v
                .findViewById(R.id.choosePhotoMethod);
        choosePhotoMethod.setOnClickListener(this);
        deleteImages[0] = (ImageView) v
                .findViewById(R.id.deleteDriverLicenseImg);
        deleteImages[1] = (ImageView) v
                .findViewById(R.id.deleteDriverPhotoImg);
        deleteImages[2] = (ImageView) v
                .findViewById(R.id.deleteCarDriverPhoto);
        deleteImages[3] = (ImageView) v
                .findViewById(R.id.deleteCarphotoImg);
        // Slot images start with this listener; a filled slot drops it so it can't be picked again
        // until its delete button restores it.
        v.findViewById(R.id.deleteDriverLicenseImg).setOnClickListener(this);
        v.findViewById(R.id.deleteCarDriverPhoto).setOnClickListener(this);
        v.findViewById(R.id.deleteDriverPhotoImg).setOnClickListener(this);
        v.findViewById(R.id.deleteCarphotoImg).setOnClickListener(this);
        v.findViewById(R.id.takePhoto).setOnClickListener(this);
        v.findViewById(R.id.choosePhoto).setOnClickListener(this);
        v.findViewById(R.id.cancleChoose).setOnClickListener(this);
        v.findViewById(R.id.driverLicenseImg).setOnClickListener(this);
        v.findViewById(R.id.driverPhotoImg).setOnClickListener(this);
        v.findViewById(R.id.carDriverPhoto).setOnClickListener(this);
        v.findViewById(R.id.carphotoImg).setOnClickListener(this);
        v.findViewById(R.id.congimCommit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.driverLicenseImg:
                // The index must be stored before the chooser opens, because the later result
                // callback only knows the slot through imagePostion.
                imagePostion = 0;
                choosePhotoMethod.setVisibility(View.VISIBLE);
                break;
            case R.id.deleteDriverLicenseImg:
                // Deleting resets the slot to its placeholder, makes it clickable again, clears
                // its path and hides its bottom bar.
                images[0].setImageResource(R.mipmap.add_pic1);
                images[0].setOnClickListener(this);
                imageFiles[0] = null;
                bootom[0].setVisibility(View.GONE);
                break;
            case R.id.driverPhotoImg:
                imagePostion = 1;
                choosePhotoMethod.setVisibility(View.VISIBLE);
                break;
            case R.id.deleteDriverPhotoImg:
                images[1].setImageResource(R.mipmap.add_pic2);
                images[1].setOnClickListener(this);
                imageFiles[1] = null;
                bootom[1].setVisibility(View.GONE);
                break;
            case R.id.carDriverPhoto:
                imagePostion = 2;
                choosePhotoMethod.setVisibility(View.VISIBLE);
                break;
            case R.id.deleteCarDriverPhoto:
                images[2].setImageResource(R.mipmap.add_pic3);
                images[2].setOnClickListener(this);
                imageFiles[2] = null;
                bootom[2].setVisibility(View.GONE);
                break;
            case R.id.carphotoImg:
                imagePostion = 3;
                choosePhotoMethod.setVisibility(View.VISIBLE);
                break;
            case R.id.deleteCarphotoImg:
                images[3].setImageResource(R.mipmap.add_pic5);
                images[3].setOnClickListener(this);
                imageFiles[3] = null;
                bootom[3].setVisibility(View.GONE);
                break;
            // Submission goes through getFileList, which refuses to upload unless all four slots
            // are filled.
            case R.id.congimCommit:
                upLoadImage();
                break;
            case R.id.takePhoto:
                // The chooser panel is hidden after the launch so it isn't showing when the result
                // comes back.
                takePhoto();
                choosePhotoMethod.setVisibility(View.GONE);
                break;
            case R.id.choosePhoto:
                chooseImage();
                choosePhotoMethod.setVisibility(View.GONE);
                break;
            case R.id.cancleChoose:
                choosePhotoMethod.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bm = null;
        String compressFileUrl;
        // Gallery result: resolve the picked URI to a file path, then compress it into the temp
        // directory under a millisecond timestamp name.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_IMG_SELECTOR) {
            imagePath = getFilePath(data);
            Log.e("=filePath=", imagePath);
            compressFileUrl = SDUtil.getTempDir() + File.separator
                    + System.currentTimeMillis();
            ImageUtil.getCompressImage(imagePath, 1080, 1080, compressFileUrl);
            // Unlike the camera branches, the gallery branch uploads the compressed copy, because
            // imagePath is replaced before it is stored.
            imagePath = compressFileUrl;
            // substring(0, 2) needs DEVICE_MODE to have at least two characters. For slot 2 the
            // key written is "path2", which onResume reads back.
            if ("SM".equals(AppRunData.DEVICE_MODE.substring(0, 2))){
                UserSPManager.saveVlaueByKey("path" + imagePostion, imagePath);
            }
            imageFiles[imagePostion] = imagePath;
            bm = ImageUtil.scaleImageFile(new File(imagePath), imageWidth);
            images[imagePostion].setImageBitmap(bm);
            // Clearing the listener locks the filled slot; its delete button, shown below, is the
            // only way to empty it.
            images[imagePostion].setOnClickListener(null);
            deleteImages[imagePostion].setVisibility(View.VISIBLE);
            bootom[imagePostion].setVisibility(View.VISIBLE);
            deleteImages[imagePostion].setOnClickListener(this);
        } else if (requestCode == REQUEST_CODE_TAKE_PHOTO
                && resultCode == Activity.RESULT_OK) {

            // System camera result: the capture was written to imagePath in takePhoto. The
            // compressed copy only feeds the thumbnail, and imageFiles keeps the original capture.
            compressFileUrl = SDUtil.getTempDir() + File.separator
                    + System.currentTimeMillis();
            ImageUtil.getCompressImage(imagePath, 1080, 1080,
                    compressFileUrl);
            imageFiles[imagePostion] = imagePath;
            bm = ImageUtil.scaleImageFile(new File(compressFileUrl),
                    imageWidth);
            images[imagePostion].setImageBitmap(bm);
            images[imagePostion].setOnClickListener(null);
            deleteImages[imagePostion].setVisibility(View.VISIBLE);
            deleteImages[imagePostion].setOnClickListener(this);
            bootom[imagePostion].setVisibility(View.VISIBLE);

        } else if (requestCode == REQCAMERA && resultCode == Activity.RESULT_OK) {
            // The slot index is read from the value takePhoto saved, not from the field, and the
            // returned path is saved under the matching "path" key.
            imagePostion = UserSPManager.getIntValueByKey("imagePosition");
            // This branch reads the path from the "image_path" extra, so it relies on data being
            // non-null.
            String path = data.getStringExtra("image_path");
            String position = "path"+ UserSPManager.getIntValueByKey("imagePosition");
            UserSPManager.saveVlaueByKey(position, path);
            compressFileUrl = SDUtil.getTempDir() + File.separator
                    + System.currentTimeMillis();
            ImageUtil.getCompressImage(path, 1080, 1080,
                    compressFileUrl);
            // As with the system camera, the original path is uploaded and the compressed file is
            // used only for the thumbnail.
            imageFiles[imagePostion] = path;
            bm = ImageUtil.scaleImageFile(new File(compressFileUrl),
                    imageWidth);
            images[imagePostion].setImageBitmap(bm);
            images[imagePostion].setOnClickListener(null);
            deleteImages[imagePostion].setVisibility(View.VISIBLE);
            deleteImages[imagePostion].setOnClickListener(this);
            bootom[imagePostion].setVisibility(View.VISIBLE);

        }
    }

    private String getFilePath(Intent data) {
        String filePath = "";
        Uri mImageCaptureUri = data.getData();
        if (!TextUtils.isEmpty(mImageCaptureUri.toString())
                && mImageCaptureUri.toString().startsWith("file:///")) {
            filePath = mImageCaptureUri.toString().replace("file://", "");
        } else {
            Cursor cursor = registActivity.getContentResolver().query(
                    mImageCaptureUri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor
                        .getColumnIndex("_data");
                filePath = cursor.getString(columnIndex);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return filePath;
    }

    /**
     * Rebuilds slots only on "SM" devices and only while "flag" is "true". takePhoto sets the flag
     * and chooseImage clears it, so a return from the gallery doesn't replay old paths.
     */
    @Override
    public void onResume() {
        super.onResume();
        if ("SM".equals(AppRunData.DEVICE_MODE.substring(0, 2)) && "true".equals(UserSPManager.getVlaueByKey("flag"))) {
            for (int i = 0; i < 6; i++) {
                // Each non-blank "path"+i key is compressed again into a fresh temp file for its
                // thumbnail, while imageFiles gets the stored path itself.
                if (StringUtil.isNotBlank(UserSPManager.getVlaueByKey("path" + i))) {
                    String compressFileUrl;
                    Bitmap bm;
                    compressFileUrl = SDUtil.getTempDir() + File.separator
                            + System.currentTimeMillis();
                    ImageUtil.getCompressImage(UserSPManager.getVlaueByKey("path" + i), 1080, 1080,
                            compressFileUrl);
                    imageFiles[i] = UserSPManager.getVlaueByKey("path" + i);
                    bm = ImageUtil.scaleImageFile(new File(compressFileUrl),
                            imageWidth);
                    images[i].setImageBitmap(bm);
                    images[i].setOnClickListener(null);
                    deleteImages[i].setVisibility(View.VISIBLE);
                    deleteImages[i].setOnClickListener(this);
                }
            }
        }

    }

    /**
     * Maps a slot index to its upload prompt; any index outside 0 to 3 shows nothing.
     */
    private void toastImage(int position) {
        switch (position) {
            case 0:
                ToastUtil.shortShow("请上传驾驶证照片");
                break;
            case 1:
                ToastUtil.shortShow("请上传司机正面照");
                break;
            case 2:
                ToastUtil.shortShow("请上传汽车行驶证");
                break;
            case 3:
                ToastUtil.shortShow("请上传车辆照片");
                break;
            default:
                break;
        }
    }

    /**
     * Walks the slots in order and stops at the first empty one, recording its index in position
     * and showing its prompt. A set path whose file is missing is skipped without a prompt. For
     * example, with slots 0 and 1 filled and slot 2 null, it returns two files, sets position to 2
     * and stops before slot 3.
     */
    private List<File> getFileList() {
        List<File> fils = new ArrayList<File>();
        for (int i = 0; i < 4; i++) {
            if (TextUtils.isEmpty(imageFiles[i])) {
                toastImage(i);
                position = i;
                break;
            } else {
                File file = new File(imageFiles[i]);
                if (file.isFile() && file.exists())
                    fils.add(new File(imageFiles[i]));
            }
        }
        return fils;
    }

    // 拍照
    private void takePhoto() {
        // Other devices use the system capture intent with EXTRA_OUTPUT pointing at a new temp
        // file. "SM" devices save the flag and slot index to preferences, then open
        // UseCameraActivity.
        if (!"SM".equals(AppRunData.DEVICE_MODE.substring(0, 2))) {
            // 拍照
            imagePath = SDUtil.getTempDir() + File.separator
                    + System.currentTimeMillis();
            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
                    imagePath)));
            startActivityForResult(intent,
                    REQUEST_CODE_TAKE_PHOTO);
        }else{
            UserSPManager.saveVlaueByKey("flag","true");
            UserSPManager.saveIntVlaueByKey("imagePosition",imagePostion);
            Intent intent = new Intent(getActivity(), UseCameraActivity.class);
            startActivityForResult(intent, REQCAMERA);
        }
    }


    private void chooseImage() {
        // Setting the flag to "false" stops onResume from restoring saved slots when the gallery
        // returns.
        UserSPManager.saveVlaueByKey("flag","false");
        // 选择照片
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_IMG_SELECTOR);
    }

    private void upLoadImage() {
        List<File> list = getFileList();
        // Fewer than four files means a slot was empty or its file is gone, so the upload is not
        // started.
        if (list.size() < 4) {
            toastImage(position);
        } else {
            // The progress dialog is dismissed only by the upload failure callback or by
            // updateDriverInfo's response handlers, so each of their paths must close it.
            loadingProgressDialog = LoadingProgressDialog.show(
                    registActivity, "正在上传...");
            if (list.size() > 0) {
                // A successful upload chains straight into the profile request, with the uploaded
                // names passed in.
                QiniuFileUpload.UploadHandler uhandler = new QiniuFileUpload.UploadHandler() {
                    @Override
                    public void onSuccess(String[] fileNames) {
                        updateDriverInfo(fileNames);
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.shortShow("上传失败");
                        loadingProgressDialog.dismiss();
                    }
                };
                // The files are passed in slot order, from 0 to 3.
                QiniuFileUpload qu = new QiniuFileUpload("show",
                        list.toArray(new File[list.size()]), uhandler);
                qu.startUpload();
            }

        }

    }

    /**
     * Builds the registration request from values earlier steps saved in preferences. The two id
     * fields are sent only when WX_UNIOND has a non-blank stored value. Each image field is the
     * fixed host prefix plus a name from fileNames: 0 is the driver license, 2 the driving
     * license, 1 the driver image and 3 the car image. fileNames therefore needs at least four
     * entries.
     */
    private void updateDriverInfo(String[] fileNames) {
        Map<String, String> params = new HashMap<>();
        if (StringUtil.isNotBlank(UserSPManager.getVlaueByKey(Parameters.WX_UNIOND))) {
            params.put(Parameters.WX_UNIOND, UserUtil.getUID());
            params.put(Parameters.WX_OPNEID, UserSPManager.getVlaueByKey("openPlatformId"));
        }
        params.put("phoneType", "Android:" + AppRunData.DEVICE_MODE);
        params.put(Parameters.DRIVER_NAME, UserSPManager.getVlaueByKey(Parameters.DRIVER_NAME));
        params.put(Parameters.DRIVER_IDCARD, UserSPManager.getVlaueByKey(Parameters.DRIVER_IDCARD));
        params.put(Parameters.DRIVER_PHONE, UserSPManager.getVlaueByKey(Parameters.DRIVER_PHONE));
        params.put(Parameters.DRIVER_ARCHIVES_NUMBER, UserSPManager.getVlaueByKey(Parameters.DRIVER_ARCHIVES_NUMBER));
        params.put(Parameters.DRIVER_GET_LICESE_DATE, UserSPManager.getVlaueByKey(Parameters.DRIVER_GET_LICESE_DATE));
        params.put(Parameters.CAR_NUMBER, UserSPManager.getVlaueByKey(Parameters.CAR_NUMBER));
        params.put(Parameters.CHOICE_CITY, UserSPManager.getVlaueByKey(Parameters.CHOICE_CITY));
        params.put(Parameters.CAR_COLOR, UserSPManager.getVlaueByKey(Parameters.CAR_COLOR));
        params.put(Parameters.CAR_BRAND, UserSPManager.getVlaueByKey(Parameters.CAR_BRAND));
        params.put(Parameters.CAR_MASTER, UserSPManager.getVlaueByKey(Parameters.CAR_MASTER));
        params.put(Parameters.CAR_TEAM_CODE, UserSPManager.getVlaueByKey(Parameters.CAR_TEAM_CODE));
        params.put(Parameters.DRIVER_LICENSE_IMG, "http://images.example/" + fileNames[0]);
        params.put(Parameters.DRIVERING_LICENSE_IMG, "http://images.example/" + fileNames[2]);
        params.put(Parameters.DRIVER_IMAGE, "http://images.example/" + fileNames[1]);
        params.put(Parameters.CAR_IMG, "http://images.example/" + fileNames[3]);
        // The whole map is sent as one JSON string under the "data" key of the request parameters.
        EncryptRequestParams param = new EncryptRequestParams();
        param.put("data", gson.toJson(params));
        HttpRequestUtil.requestFromURL("http://203.0.113.10:8880/app/updateDriverInfo", param.getRequestParams(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // A "flag" of 1 means success. The "data" object is parsed, and driverId is
                    // saved only when it is non-blank, so a blank id keeps any earlier value.
                    if (response.getInt("flag") == 1) {
                        String data = response.getString("data");
                        WXLoginUserInfo info = gson.fromJson(data, type);
                        if (StringUtil.isNotBlank(info.getDriverId())) {
                            UserSPManager.saveVlaueByKey("driverId", info.getDriverId());
                        }
                        registActivity.commitSuccsee.setVisibility(View.VISIBLE);
                        registActivity.titleText.setText("提交成功");
                        // The success button asks the user to bind an account only when no
                        // WX_UNIOND value is stored; otherwise it just acknowledges.
                        if (StringUtil.isBlank(UserSPManager.getVlaueByKey(Parameters.WX_UNIOND))) {
                            registActivity.iKnow.setText("绑定微信");
                        } else {
                            registActivity.iKnow.setText("知道了");
                        }
                        loadingProgressDialog.dismiss();
                    } else {
                        ToastUtil.shortShow(response.getString("msg"));
                        loadingProgressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.shortShow("提交失败");
                    loadingProgressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ToastUtil.shortShow("提交失败");
                loadingProgressDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ToastUtil.shortShow("请检查您的网络");
                loadingProgressDialog.dismiss();
            }
        });
    }




}
