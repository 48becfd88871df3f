package com.common.app.core.util;

import android.content.Context;
import android.view.Gravity;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.sckj.woailure.R;

public class PickerFactory {

  public static com.bigkoo.pickerview.b.a createPicker(Context context, @Nullable String title,
      com.bigkoo.pickerview.d.d_2 listener) {
    return new com.bigkoo.pickerview.b.a(context, listener)
        .k(title)
        .i(ContextCompat.getColor(context, R.color.color_white))
        .h(ContextCompat.getColor(context, R.color.color_theme))
        .b(ContextCompat.getColor(context, R.color.color_white))
        .f(ContextCompat.getColor(context, R.color.color_white))
        .g(ContextCompat.getColor(context, R.color.color_background))
        .e(true)
        .c(Gravity.CENTER)
        .d(2.f)
        .j(Gravity.CENTER);
  }
}
