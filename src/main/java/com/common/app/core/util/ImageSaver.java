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

public class ImageSaver {

  public static void saveImage(Context context, String url) {
    MessageDialog dialog = DialogFactory.createLoadingDialog(context);

    d.a.l.fromArray(url)
        .map(new d.a.a0.n<String, Bitmap>() {
          @Override
          public Bitmap apply(String imageUrl) throws Exception {
            InputStream inputStream = new URL(imageUrl).openStream();
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            return bitmap;
          }
        })
        .map(new d.a.a0.n<Bitmap, String>() {
          @Override
          public String apply(Bitmap bitmap) throws Exception {
            File file = c.j.a.a.d.a.a(context, Environment.DIRECTORY_PICTURES, ".jpg");

            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            return file.getAbsolutePath();
          }
        })
        .subscribeOn(d.a.f0.a.b())
        .observeOn(d.a.x.b.a.a())
        .subscribe(new d.a.s<String>() {
          @Override
          public void onSubscribe(d.a.y.b_2 disposable) {

          }

          @Override
          public void onNext(String path) {
            dialog.dismiss();

            Logger.d("image save success path:" + path);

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
