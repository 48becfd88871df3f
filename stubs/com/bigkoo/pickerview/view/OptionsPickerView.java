// Stands in for Android-PickerView 4.1.9 (com.contrarywind:Android-PickerView, not served):
// com.bigkoo.pickerview.view.OptionsPickerView with one level of options. Instead of a wheel it
// shows a bottom dialog: a title bar (cancel, title, submit) over a list of the options, where a
// tap picks an option (drawn in the centre colour) and submit hands its index to the listener.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {

    private static final int VISIBLE_ROWS = 5;

    private final PickerOptions options;
    private List<T> items = new ArrayList<>();
    private int selected;

    public OptionsPickerView(PickerOptions options) {
        this.options = options;
    }

    public void setPicker(List<T> optionsItems) {
        items = optionsItems;
        selected = 0;
    }

    public void show() {
        Dialog dialog = new Dialog(options.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(options.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout titleBar = new LinearLayout(options.context);
        titleBar.setBackgroundColor(options.bgColorTitle);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = text("取消", options.textColorCancel, 17);
        TextView title = text(options.textContentTitle, options.textColorTitle, options.textSizeTitle);
        TextView submit = text("确定", options.textColorConfirm, 17);
        int padding = px(TypedValue.COMPLEX_UNIT_DIP, 14);
        cancel.setPadding(padding, padding, padding, padding);
        submit.setPadding(padding, padding, padding, padding);
        titleBar.addView(cancel);
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        titleBar.addView(submit);
        root.addView(titleBar);

        // Row height is the content size times the multiplier, so 18 sp at 1.6 gives about 29 sp a
        // row; the library's wheel keeps the multiplier between 1.0 and 4.0, but any value is used
        // here, and 0 gives rows and a list of zero height.
        int rowHeight = Math.round(px(TypedValue.COMPLEX_UNIT_SP, options.textSizeContent) * options.lineSpacingMultiplier);
        ListView list = new ListView(options.context);
        list.setDivider(null);
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                T item = items.get(position);
                String label = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
                TextView row = text(label, position == selected ? options.textColorCenter : options.textColorOut, options.textSizeContent);
                row.setMinHeight(rowHeight);
                // the chosen row stands on the title bar's colour, so a light centre colour reads
                row.setBackgroundColor(position == selected ? options.bgColorTitle : Color.TRANSPARENT);
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setSelection(selected);
        list.setOnItemClickListener((parent, view, position, id) -> {
            selected = position;
            adapter.notifyDataSetChanged();
        });
        int rows = Math.max(1, Math.min(VISIBLE_ROWS, items.size()));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight * rows));

        cancel.setOnClickListener(v -> dialog.dismiss());
        submit.setOnClickListener(v -> {
            dialog.dismiss();
            if (options.optionsSelectListener != null && !items.isEmpty()) {
                options.optionsSelectListener.onOptionsSelect(selected, 0, 0, null);
            }
        });
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(options.cancelable);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    private TextView text(String text, int color, int sizeSp) {
        TextView view = new TextView(options.context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private int px(int unit, float value) {
        return Math.round(TypedValue.applyDimension(unit, value, options.context.getResources().getDisplayMetrics()));
    }
}
