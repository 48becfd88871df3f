/*
 * Returns an OptionsPickerBuilder set up with the app's title bar colors, white buttons, 17-size
 * text, doubled line spacing and tap-outside-to-cancel. The builder is not built, so callers can
 * add options and call build themselves; title may be null.
 */
package com.common.app.core.util;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.sckj.woailure.R;

public class PickerFactory {

  public static OptionsPickerBuilder createPicker(Context context, @Nullable String title,
      OnOptionsSelectListener listener) {
    return new OptionsPickerBuilder(context, listener)
        .setTitleText(title)
        .setTitleColor(ContextCompat.getColor(context, R.color.color_white))
        .setTitleBgColor(ContextCompat.getColor(context, R.color.color_theme))
        .setCancelColor(ContextCompat.getColor(context, R.color.color_white))
        .setSubmitColor(ContextCompat.getColor(context, R.color.color_white))
        .setTextColorCenter(ContextCompat.getColor(context, R.color.color_background))
        .setOutSideCancelable(true)
        .setContentTextSize(17)
        .setLineSpacingMultiplier(2.f)
        .setTitleSize(17);
  }
}
