/*
 * Lets the user capture a photo with the camera app or pick one from the gallery, shows a
 * centre-cropped square preview, and can return the picture as Base64-encoded JPEG. The launch
 * methods set photoFile and start an activity for result on the host Activity. The host's results
 * go to handleActivityResult, which reads the image from photoFile at an eighth of its size,
 * rotates it by its EXIF orientation and previews it. getBase64EncodedImage reads the same file
 * again at half size. deleteTempPhoto removes the file only when it came from the camera.
 */
package com.garberen.android.ui.views;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.garberen.android.Application;
import com.garberen.android.util.CrashReportingKt;
import com.garberen.pennrosemanagementcontainer.R;

import java.io.ByteArrayOutputStream;
import java.io.File;

import timber.log.Timber;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

@Deprecated
public class AddPhotoView extends RelativeLayout {

    private final LayoutInflater layoutInflater;
    private ImageView previewImage;
    /**
     * Holds the current image: either a camera output file in the app's photos folder or the
     * gallery image's own path. All decoding reads from it.
     */
    private File photoFile;

    /**
     * Null until a result arrives, then true for camera and false for gallery. deleteTempPhoto
     * deletes only when this is true, so a gallery file is kept.
     */
    private Boolean fromCamera;

    public AddPhotoView(Context context) {
        super(context);
        this.layoutInflater = LayoutInflater.from(context);
        initViews();
    }

    public AddPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.layoutInflater = LayoutInflater.from(context);
        initViews();
    }

    public AddPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.layoutInflater = LayoutInflater.from(context);
        initViews();
    }

    /**
     * Builds a timestamped path, photos/IMG_<date>_<time>.jpg, under internal files and creates
     * the folder. The file itself is not created, and two calls within the same second give the
     * same name.
     */
    private File createImageFile() {
        String imageFileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
        File filesDir = new File(getContext().getFilesDir(), "photos");
        File photo = new File(filesDir, imageFileName);
        photo.getParentFile().mkdirs();

        return photo;
    }

    /**
     * Decodes photoFile with inSampleSize = scale, so 8 gives about 1/8 of each side (4000x3000
     * becomes 500x375). It then rotates by the EXIF orientation. Returns null when no file is set.
     */
    private Bitmap loadScaledBitmap(int scale) {
        if (photoFile == null) {
            return null;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = scale;
        Bitmap b = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), opts);

        // Stays 0 when EXIF can't be read, which matches no case below, so the bitmap is left
        // unrotated; flipped orientations are also left as they are.
        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(photoFile.getAbsolutePath());
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, orientation);
        } catch (IOException e) {
            e.printStackTrace();
        }

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                b = rotateBitmap(b, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                b = rotateBitmap(b, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                b = rotateBitmap(b, 270);
                break;
        }

        return b;
    }

    /**
     * Cuts the largest centred square. For example, at 400 wide by 300 high, height < width, so x
     * = 200 - 150 = 50 and a 300x300 square is taken starting at x 50.
     */
    private static Bitmap cropToSquare(Bitmap bitmap) {
        Bitmap output;

        int height = bitmap.getHeight();
        int width = bitmap.getWidth();

        if (height > width) {
            output = Bitmap.createBitmap(bitmap, 0, height / 2 - width / 2, width, width);
        } else if (height < width) {
            output = Bitmap.createBitmap(bitmap, width / 2 - height / 2, 0, height, height);
        } else {
            output = Bitmap.createBitmap(bitmap, 0, 0, width, height);
        }

        return output;
    }

    private void initViews() {
        layoutInflater.inflate(R.layout.add_photo_layout, this, true);
        previewImage = findViewById(R.id.image_preview);

        RelativeLayout clickableLayout = findViewById(R.id.clickable_part);
        clickableLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                // The host context must be an Activity. The camera launches only when
                // checkPermissions returns true, using request code 1001.
                if (Application.getInstance().checkPermissions((Activity) getContext(), permissions, R.string.camera_permission, 1001)) {
                    launchCamera();
                }
            }
        });
    }

    /**
     * Rotates with filtering. createBitmap moves the result so it starts at 0,0, and width and
     * height swap for 90 and 270.
     */
    private static Bitmap rotateBitmap(Bitmap b, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
    }

    private void setImagePreview(Bitmap photo) {
        Bitmap square = cropToSquare(photo);
        previewImage.setImageBitmap(square);
    }

    public void deleteTempPhoto() {
        if (photoFile != null && fromCamera != null && fromCamera) {
            photoFile.delete();
        }
    }

    /**
     * Handles only request codes 5000 (camera) and 5001 (gallery). It returns true for both, even
     * when cancelled or failing, so the caller stops routing; any other code returns false.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5000) { // Camera capture
            if (resultCode == Activity.RESULT_OK) {
                fromCamera = true;
                // The camera wrote its output to photoFile through EXTRA_OUTPUT, so the picture is
                // read back from there and not from the intent.
                Bitmap photo = loadScaledBitmap(8); // Scale to an eighth of the original size

                if (photo != null) {
                    setImagePreview(photo);
                }
            } else {
                Timber.d("Image capture cancelled");
            }

            return true;
        } else if (requestCode == 5001) { // Gallery picked
            if (resultCode == Activity.RESULT_OK) {
                fromCamera = false;
                // data is read only on RESULT_OK. The Uri is turned into a file path through the
                // MediaStore DATA column.
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                String path;

                // MEDIA GALLERY
                if (selectedImage == null) {
                    Toast.makeText(getContext(), "Error picking photo", Toast.LENGTH_SHORT).show();
                    CrashReportingKt.captureMessage("Uri was null after picking photo", "warning", null);
                    return true;
                }

                ContentResolver cr = getContext().getContentResolver();
                Cursor cursor = cr.query(selectedImage, filePathColumn, null, null, null);
                if (cursor == null) {
                    Toast.makeText(getContext(), "Error picking photo", Toast.LENGTH_SHORT).show();
                    CrashReportingKt.captureMessage("Cursor was null after picking photo", "warning", null);
                    return true;
                }

                // Reads the first row. A null path leaves photoFile at its earlier value.
                cursor.moveToFirst();
                path = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                cursor.close();

                if (path != null) {
                    // Splits the path at the last slash: /sdcard/DCIM/a.jpg gives name a.jpg and
                    // folder /sdcard/DCIM/.
                    String fileName = path.substring(path.lastIndexOf("/") + 1);
                    String folderString = path.replace(fileName, "").trim();
                    photoFile = new File(folderString, fileName);
                }

                Bitmap photo = loadScaledBitmap(8); // Scale to an eighth of the original size

                if (photo != null) {
                    setImagePreview(photo);
                }
            } else {
                Timber.d("Image picking cancelled");
            }
            return true;
        }

        return false;
    }

    /**
     * Decodes at half size, compresses to JPEG at quality 50 and Base64-encodes with DEFAULT
     * flags, which wrap lines. Returns an empty string when no photo is set. The work runs on the
     * caller's thread.
     */
    @SuppressLint("WrongThread")
    public String getBase64EncodedImage() {
        Bitmap photo = loadScaledBitmap(2);
        if (photo != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
        }
        return "";
    }

    public void launchCamera() {
        photoFile = createImageFile();

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app gets a content Uri from the FileProvider authority, with read and write
        // grant flags, so it can write into the app's private photos folder.
        Uri photoUri = FileProvider.getUriForFile(getContext(), "com.garberen.pennrosemanagementcontainer.fileprovider", photoFile);
        // If no activity can take the capture intent, nothing launches and photoFile still points
        // at the unused path.
        if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            ((Activity) getContext()).startActivityForResult(takePictureIntent, 5000);
        }
    }

    /**
     * Gives photoFile a fresh path. On a picked result, handleActivityResult replaces it with the
     * chosen image's own path.
     */
    public void launchGalleryPicker() {
        photoFile = createImageFile();
        Intent photoPicker = new Intent(Intent.ACTION_PICK);
        photoPicker.setType("image/*");
        photoPicker.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        ((Activity) getContext()).startActivityForResult(photoPicker, 5001);
    }

}
