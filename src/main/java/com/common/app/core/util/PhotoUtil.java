/*
 * Starts the two photo flows: a square crop through the UCrop library and a capture by the system
 * camera app. Both create a new .jpg destination in the app's pictures directory and hand it to
 * the other activity as a URI. On API 24 and later that URI is a FileProvider content URI, because
 * file URIs passed to another app then throw FileUriExposedException; below that it is a plain
 * file URI. Results come back through the calling activity's onActivityResult.
 */
package com.common.app.core.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.sckj.woailure.R;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.IOException;

import lib.media.picker.core.util.FileUtils;

public class PhotoUtil {

  public static void startCrop(AppCompatActivity activity, String sourcePath) {
    File file = new File(sourcePath);
    try {
      File destFile = FileUtils.createFile(activity, Environment.DIRECTORY_PICTURES, ".jpg");

      Uri sourceUri;
      if (Build.VERSION.SDK_INT >= 29 && sourcePath.startsWith("content://")) {
        sourceUri = Uri.parse(sourcePath);
      } else if (Build.VERSION.SDK_INT >= 24) {
        // The authority is the package name plus ".FileProvider". It must match a FileProvider
        // declared for the app, or getUriForFile throws IllegalArgumentException, which the catch
        // below swallows.
        sourceUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".FileProvider", file);
      } else {
        sourceUri = Uri.fromFile(file);
      }

      UCrop.Options options = new UCrop.Options();
      {//设置允许的手势
        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
      }

      {//设置toolbar颜色
        options.setToolbarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
      }
      {//设置状态栏颜色
        options.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
      }
      {//设置toolbar 控件颜色
        options.setToolbarWidgetColor(ContextCompat.getColor(activity, com.sckj.woailure.R.color.color_white));
      }

      // The crop is fixed at a 1:1 ratio and the output scaled down to at most 400×400 pixels,
      // written to destFile.
      UCrop uCrop = UCrop.of(sourceUri, Uri.fromFile(destFile))
          .withAspectRatio(1, 1)
          .withMaxResultSize(400, 400)
          .withOptions(options);
      uCrop.start(activity);
    } catch (Exception e) {
      // Any failure only prints the trace, so the crop screen does not open and the caller gets no
      // signal.
      e.printStackTrace();
    }
  }

  /**
   * Returns the path the camera will write to, which the caller must keep to read the photo later:
   * with EXTRA_OUTPUT the camera writes the full image there instead of returning it in the result
   * intent. Returns null when no camera app handles the intent or the file cannot be created.
   */
  public static String openCamera(Activity activity, int requestCode) {
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    // Ensure that there's a camera activity to handle the intent
    if (intent.resolveActivity(activity.getPackageManager()) != null) {
      // Create the File where the photo should go
      File photoFile = null;
      try {
        photoFile = FileUtils.createFile(activity, Environment.DIRECTORY_PICTURES, ".jpg");
      } catch (IOException ex) {
        // Error occurred while creating the File
        ex.printStackTrace();
      }
      // Continue only if the File was successfully created
      if (photoFile != null) {
        Uri photoURI;
        if (Build.VERSION.SDK_INT >= 24) {
          photoURI = FileProvider.getUriForFile(activity, activity.getPackageName() + ".FileProvider", photoFile);
          // Grants the receiving camera app read access to the content URI.
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
          photoURI = Uri.fromFile(photoFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        activity.startActivityForResult(intent, requestCode);
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + photoFile.getAbsolutePath())));
      }
      return photoFile != null ? photoFile.getAbsolutePath() : null;
    }
    return null;
  }
}
