// Stand-in for Android-PickerView's com.contrarywind.interfaces.IPickerViewData (not served
// here): an option that gives the picker its own text.
package com.contrarywind.interfaces;

public interface IPickerViewData {

    String getPickerViewText();
}
