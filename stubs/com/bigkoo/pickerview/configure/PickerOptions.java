// Stands in for Android-PickerView 4.1.9 (com.contrarywind:Android-PickerView, not served):
// com.bigkoo.pickerview.configure.PickerOptions, the settings OptionsPickerBuilder hands to the
// picker, with the library's defaults (sizes in sp).
package com.bigkoo.pickerview.configure;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

public class PickerOptions {
    public Context context;
    public OnOptionsSelectListener optionsSelectListener;
    public String textContentTitle = "";
    public int textColorTitle = 0xFF000000;
    public int bgColorTitle = 0xFFF5F5F5;
    public int textColorCancel = 0xFF057DFF;
    public int textColorConfirm = 0xFF057DFF;
    public int textColorCenter = 0xFF2A2A2A;
    /**
     * The builder here has no setter for this colour, unlike the library's setTextColorOut.
     */
    public int textColorOut = 0xFFA8A8A8;
    public boolean cancelable = true;
    public int textSizeTitle = 18;
    public int textSizeContent = 18;
    public float lineSpacingMultiplier = 1.6f;
}
