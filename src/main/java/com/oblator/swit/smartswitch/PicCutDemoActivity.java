/*
 * Shows a picture stored at a fixed path on external storage and runs the system image cropper
 * over a picked or taken image. onActivityResult sends request codes 1 and 2 into cropImage.
 * cropImage asks for a square 150×150 crop, writes it to the path from buildCropPath(1) and starts
 * it as request 3. Request 3 then reloads that same mypic_1.jpg through showCroppedImage, the file
 * onCreate also displays.
 */
package com.oblator.swit.smartswitch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;
import java.util.Locale;

public class PicCutDemoActivity extends Activity implements View.OnClickListener {
    private ImageView imageView = null;
    private Button button = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pic_cut_demo);
        initViews();
        // This is the same AMYPIC/mypic_1.jpg that buildCropPath(1) gives. If the file is absent
        // or cannot be decoded, decodeFile returns null and the ImageView shows nothing.
        File file = new File(Environment.getExternalStorageDirectory()
                + "/AMYPIC", "mypic_1.jpg");
        String filename = file.getAbsolutePath();
        Bitmap bm = BitmapFactory.decodeFile(filename);
        imageView.setImageBitmap(bm);
    }

    private void initViews() {
        imageView = (ImageView) this.findViewById(R.id.imageView1);
        button = (Button) this.findViewById(R.id.button1);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    private void logMessage(String message) {
        Log.d("EHOME", message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1 and 2 crop an image and code 3 is the crop result. Code 1 takes its URI from the
        // returned Intent, while code 2 crops a fixed xiaoma.jpg in the storage root. resultCode
        // is not checked in any case.
        switch (requestCode) {
            case 1:
                Uri uri = data.getData();
                cropImage(uri);
                logMessage("相册裁剪图片");
                break;
            case 2:
                File fileGallery = new File(
                        Environment.getExternalStorageDirectory()
                                + "/xiaoma.jpg");
                Uri uri1 = Uri.fromFile(fileGallery);
                cropImage(uri1);
                logMessage("拍照裁剪图片");
                break;
            case 3:
                if (data != null) {
                    showCroppedImage(data);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The crop asks for a 1:1 aspect and a 150×150 result. Through the "output" extra it writes to
     * mypic_1.jpg, and the result arrives as request code 3. The cropper is only launched when
     * external storage is mounted.
     */
    public void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String filePath = buildCropPath(1);
            intent.putExtra("output", Uri.fromFile(new File(filePath)));
            startActivityForResult(intent, 3);
        } else {
            logMessage("e-return");
        }
    }

    /**
     * Creates the AMYPIC directory if it is missing and returns a path inside it. For example,
     * index 1 gives "<storage>/AMYPIC/mypic_1.jpg". Locale.US keeps the digits ASCII.
     */
    private String buildCropPath(int picIndex) {
        File fileDownload = new File(Environment.getExternalStorageDirectory()
                + "/AMYPIC");
        if (!fileDownload.exists()) {
            fileDownload.mkdirs();
        }
        String filename = String.format(Locale.US, "%s/mypic_%d.jpg",
                fileDownload, picIndex);

        return filename;
    }

    /**
     * The picture is read back from the file the crop wrote, not from the Intent. With storage
     * unmounted, the ImageView is left unchanged.
     */
    private void showCroppedImage(Intent i) {
        Bitmap photo = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File file = new File(Environment.getExternalStorageDirectory()
                    + "/AMYPIC", "mypic_1.jpg");
            String filename = file.getAbsolutePath();
            photo = BitmapFactory.decodeFile(filename);
        } else {
            logMessage("e-return");
            return;
        }
        imageView.setImageBitmap(photo);
    }
}
