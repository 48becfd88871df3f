// Stands in for Android-PickerView's wheelview 4.1.9 (com.contrarywind:wheelview, not served):
// com.contrarywind.interfaces.IPickerViewData, the text an option shows in the picker.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
