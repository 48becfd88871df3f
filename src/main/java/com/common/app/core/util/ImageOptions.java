/*
 * Formats byte counts for display and supplies Glide RequestOptions presets that cache both source
 * and transformed images on disk. The avatar and default presets share one builder that uses the
 * same drawable as placeholder and error image.
 */
package com.common.app.core.util;

import androidx.annotation.DrawableRes;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.sckj.woailure.R;

import java.math.BigDecimal;

public class ImageOptions {

  /**
   * Each tier divides by a power of 1024 and rounds half up to two decimals, e.g. 1536 → 1.5 →
   * "1.50KB". Below 1024 the raw double is printed, so 512 becomes "512.0B".
   */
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
      // Here the BigDecimal is built from the double itself, not its Double.toString form, so
      // rounding applies to the exact binary value.
      fileSizeString = new BigDecimal(fileS / 1099511627776L).setScale(2,
          BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }
    return fileSizeString;
  }

  public static RequestOptions defaultLoadingOptions() {
    return requestOptionsWithPlaceholder(R.drawable.loading_image);
  }

  public static RequestOptions requestOptionsWithPlaceholder(@DrawableRes int resId) {
    return new RequestOptions()
        .placeholder(resId)
        .error(resId)
        .diskCacheStrategy(DiskCacheStrategy.ALL);
  }

  /**
   * Unlike the placeholder presets, this one shows nothing while loading and uses the loading
   * image only on error.
   */
  public static RequestOptions loadingRequestOptions() {
    return new RequestOptions()
        .error(R.drawable.loading_image)
        .diskCacheStrategy(DiskCacheStrategy.ALL);
  }

  public static RequestOptions avatarOptions() {
    return requestOptionsWithPlaceholder(R.drawable.x_avatar);
  }
}
