/*
 * Lets the user pick up to key_max device images, or take one photo, and returns their paths.
 * onCreate reads the options, restores a pending camera path, wires the grid and asks for read
 * permission. Images load only once that permission is granted. Taps add or remove paths in the
 * selected list, which both the checkboxes and the OK label read. The OK button and a successful
 * photo both end through finishWithPhotos.
 */
package com.inspur.commmonlibrary.photoselector.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.elretia.jinan.R;
import com.inspur.commmonlibrary.photoselector.model.PhotoModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 多图选择：网格列出设备上的图片（最新的在前），最多选 key_max 张；isShowCamera 为 true 时第一格拍照。
 * 点"完成"（或拍照成功）后以 RESULT_OK 返回，extras 中 "photos" 为 ArrayList&lt;PhotoModel&gt;。
 */
public class PhotoSelectorActivity extends Activity {

    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PERMISSION = 2;
    /**
     * The bundle key that keeps cameraPath if the activity is recreated while the camera app is
     * open.
     */
    private static final String KEY_CAMERA_PATH = "camera_path";

    /**
     * Defaults to 1 when the caller passes no key_max.
     */
    private int maxCount;
    private boolean showCamera;
    /**
     * Paths from MediaStore, newest first. The camera cell is not part of this list.
     */
    private ArrayList<String> images = new ArrayList<String>();
    /**
     * Keeps the order of selection, which becomes the order of the returned photos.
     */
    private ArrayList<String> selected = new ArrayList<String>();
    /**
     * Set just before the camera starts and checked in onActivityResult.
     */
    private String cameraPath;
    private Button okButton;
    private PhotoAdapter adapter;
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).considerExifParams(true).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_selector);
        maxCount = getIntent().getIntExtra("key_max", 1);
        showCamera = getIntent().getBooleanExtra("isShowCamera", false);
        // Restores the path the camera was told to write; without it the result check would find
        // no file after recreation.
        if (savedInstanceState != null) {
            cameraPath = savedInstanceState.getString(KEY_CAMERA_PATH);
        }

        okButton = (Button) findViewById(R.id.photo_selector_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithPhotos();
            }
        });
        // Shows the label with nothing selected yet.
        updateOkButton();

        GridView gridView = (GridView) findViewById(R.id.photo_selector_grid);
        adapter = new PhotoAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = (String) adapter.getItem(position);
                // A null item is the camera cell. It is blocked when the limit is reached, because
                // a new photo is added on top of the selection.
                if (path == null) {
                    if (selected.size() >= maxCount) {
                        showMaxToast();
                    } else {
                        takePhoto();
                    }
                } else if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() >= maxCount) {
                    showMaxToast();
                } else {
                    selected.add(path);
                }
                // Refreshed after every tap, refused ones included, so the checkboxes always match
                // selected.
                adapter.notifyDataSetChanged();
                updateOkButton();
            }
        });

        // Android 13 and later need the media-images permission; older versions need external
        // storage read.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            // Loading then waits for onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If permission is denied, the grid stays empty, or shows only the camera cell, and no
        // message appears.
        if (requestCode == REQUEST_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        }
    }

    /**
     * 从 MediaStore 读出所有图片的路径，按加入时间倒序
     */
    private void loadImages() {
        images.clear();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor is skipped, which leaves the list empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                images.add(cursor.getString(0));
            }
            cursor.close();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 拍照存到应用的图片目录，经 FileProvider 交给相机
     */
    private void takePhoto() {
        // The app's own external pictures directory, which needs no storage permission.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
        cameraPath = file.getAbsolutePath();
        // The authority is the package name plus ".photoselector.fileprovider" and must equal the
        // declared provider authority, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".photoselector.fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Grants the camera app write access to the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The existence check catches a camera that returned OK without saving. A cancel leaves
        // the grid open.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraPath != null
                && new File(cameraPath).exists()) {
            // No limit check is needed here: the camera cell opens the camera only while the
            // selection is below maxCount.
            selected.add(cameraPath);
            // Returns at once with the photo plus anything picked before it.
            finishWithPhotos();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null is saved too when no photo is pending.
        outState.putString(KEY_CAMERA_PATH, cameraPath);
    }

    private void finishWithPhotos() {
        ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
        // An empty selection still returns an empty list with RESULT_OK.
        for (String path : selected) {
            PhotoModel model = new PhotoModel();
            model.setOriginalPath(path);
            photos.add(model);
        }
        Bundle bundle = new Bundle();
        // ArrayList is Serializable, so the whole list goes in under one key.
        bundle.putSerializable("photos", photos);
        Intent data = new Intent();
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        finish();
    }

    private void updateOkButton() {
        // The format gets the selected count first, then the maximum.
        okButton.setText(getString(R.string.photo_selector_ok, selected.size(), maxCount));
    }

    private void showMaxToast() {
        Toast.makeText(this, getString(R.string.photo_selector_max, maxCount), Toast.LENGTH_SHORT).show();
    }

    /**
     * 有拍照时第一格为相机（item 为 null），其余为图片路径
     */
    class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra cell for the camera, which shifts image positions by one.
            return showCamera ? images.size() + 1 : images.size();
        }

        @Override
        public Object getItem(int position) {
            if (showCamera) {
                // For example, with the camera shown, position 3 maps to images index 2.
                return position == 0 ? null : images.get(position - 1);
            }
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(PhotoSelectorActivity.this).inflate(R.layout.photo_selector_item, parent, false);
            }
            ImageView imageView = (ImageView) view.findViewById(R.id.photo_selector_item_image);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.photo_selector_item_check);
            String path = (String) getItem(position);
            // Cancels a pending load on a recycled view, so an old image does not land in this
            // cell.
            ImageLoader.getInstance().cancelDisplayTask(imageView);
            if (path == null) {
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.setImageResource(android.R.drawable.ic_menu_camera);
                // The camera cell cannot be selected, so its checkbox is hidden.
                checkBox.setVisibility(View.GONE);
            } else {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.getInstance().displayImage("file://" + path, imageView, options);
                checkBox.setVisibility(View.VISIBLE);
                // The checked state is recomputed from selected on every bind, because views are
                // recycled.
                checkBox.setChecked(selected.contains(path));
            }
            return view;
        }
    }
}
