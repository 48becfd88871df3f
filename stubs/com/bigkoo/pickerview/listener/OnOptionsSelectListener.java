// Stands in for Android-PickerView 4.1.9 (com.contrarywind:Android-PickerView, not served):
// com.bigkoo.pickerview.listener.OnOptionsSelectListener, told the chosen option on submit.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
