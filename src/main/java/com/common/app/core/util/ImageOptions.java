package com.common.app.core.util;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.load.n.j;
import com.bumptech.glide.q.f_2;
import com.sckj.woailure.R;

import java.math.BigDecimal;

public class ImageOptions {

  public static String formatFileSize(double fileS) {//转换文件大小
    String fileSizeString = "";
    if (fileS < 1024) {
      fileSizeString = fileS + "B";
    } else if (fileS < 1048576) {
      fileSizeString = new BigDecimal(Double.toString(fileS / 1024)).setScale(2,
          BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
    } else if (fileS < 1073741824) {
      fileSizeString = new BigDecimal(Double.toString(fileS / 1048576)).setScale(2,
          BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
    } else if (fileS < 1099511627776L) {
      fileSizeString = new BigDecimal(Double.toString(fileS / 1073741824)).setScale(2,
          BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
    } else {
      fileSizeString = new BigDecimal(fileS / 1099511627776L).setScale(2,
          BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }
    return fileSizeString;
  }

  public static f_2 defaultLoadingOptions() {
    int resId = R.drawable.loading_image;
    return requestOptionsWithPlaceholder(resId);
  }

  public static f_2 requestOptionsWithPlaceholder(@DrawableRes int resId) {
    return new f_2()
        .S(resId)
        .h(resId)
        .e(j.a_4);
  }

  public static f_2 loadingRequestOptions() {
    return new f_2()
        .h(R.drawable.loading_image)
        .e(j.a_4);
  }

  public static f_2 avatarOptions() {
    return requestOptionsWithPlaceholder(R.drawable.x_avatar);
  }
}
