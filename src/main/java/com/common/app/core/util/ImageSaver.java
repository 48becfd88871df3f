/*
 * Downloads an image URL and stores it as a JPEG in the app's pictures directory, with a loading
 * dialog shown for the whole run. An RxJava chain fetches and decodes the bitmap and writes the
 * file on the io scheduler. It then delivers the file path on the main thread, where the media
 * scanner is notified and a toast reports the outcome. The dialog is dismissed on every terminal
 * path.
 */
package com.common.app.core.util;

import com.orhanobut.logger.Logger;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.common.app.common.widget.MessageDialog;
import com.sckj.woailure.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import lib.media.picker.core.util.FileUtils;

public class ImageSaver {

  public static void saveImage(Context context, String url) {
    MessageDialog dialog = DialogFactory.createLoadingDialog(context);

    // fromArray with one URL emits exactly one item, so onNext runs at most once before
    // onComplete.
    Observable.fromArray(url)
        .map(new Function<String, Bitmap>() {
          @Override
          public Bitmap apply(String imageUrl) throws Exception {
            InputStream inputStream = new URL(imageUrl).openStream();
            // decodeStream returns null for data it cannot decode. RxJava 2 rejects a null from
            // map with a NullPointerException, which ends in onError and the failure toast.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            return bitmap;
          }
        })
        .map(new Function<Bitmap, String>() {
          @Override
          public String apply(Bitmap bitmap) throws Exception {
            File file = FileUtils.createFile(context, Environment.DIRECTORY_PICTURES, ".jpg");

            FileOutputStream out = new FileOutputStream(file);
            try {
              // Quality 100 is the highest JPEG quality, and JPEG keeps no alpha channel, so
              // transparent sources lose their transparency.
              bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
              out.flush();
            } finally {
              out.close();
            }
            return file.getAbsolutePath();
          }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<String>() {
          @Override
          public void onSubscribe(Disposable disposable) {

          }

          @Override
          public void onNext(String path) {
            dialog.dismiss();

            Logger.d("image save success path:" + path);

            // The scan broadcast makes the new file visible to gallery apps without waiting for a
            // full media rescan.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
            ToastUtils.show(context, context.getString(R.string.image_save_success));
          }

          @Override
          public void onError(Throwable e) {
            dialog.dismiss();
            e.printStackTrace();
            ToastUtils.show(context, context.getString(R.string.image_save_fail));
          }

          @Override
          public void onComplete() {
            dialog.dismiss();
          }
        });
  }
}
