/*
 * A key/value pair shown in a picker through IPickerViewData, which displays value. getGenderData
 * supplies two gender options keyed "1" and "2".
 */
package com.common.app.network.response;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

public class Option implements IPickerViewData {
    public String key;
    public String value;

    /**
     * Builds a new list on each call, so callers may change it without affecting later calls.
     */
    public static List<Option> getGenderData() {
        List<Option> genderOptions = new ArrayList<>();
        genderOptions.add(new Option("1", "男"));
        genderOptions.add(new Option("2", "女"));
        return genderOptions;
    }

    public Option() {
    }

    public Option(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String getPickerViewText() {
        return value;
    }
}
