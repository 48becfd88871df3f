/*
 * Six-box code entry that captures typing through one EditText and shows the characters in six
 * separate boxes. Each text change is moved from the EditText into the codes list and the field is
 * cleared, while the delete key removes the last entry; setSmsCode fills the list directly. Every
 * change goes through refreshCodes, which redraws the boxes, moves the highlighted underline and
 * then notifies the listener.
 */
package com.common.app.common.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sckj.woailure.R;

import java.util.ArrayList;
import java.util.List;

public class PhoneCodeView extends RelativeLayout {

      private TextView code1Text;
      private TextView code2Text;
      private TextView code3Text;
      private TextView code4Text;
      private TextView code5Text;
      private TextView code6Text;
      private EditText codeInput;
      private View line1;
      private View line2;
      private View line3;
      private View line4;
      private View line5;
      private View line6;

      private InputMethodManager inputMethodManager;

      private OnInputListener inputListener;
      /**
       * Entered text in order, one entry per text change; its size drives the boxes, the underline
       * and the listener.
       */
      private List<String> codes = new ArrayList<>();
      private Context context;


      public PhoneCodeView(Context context) {
            super(context);
            this.context = context;
            init();
      }

      public PhoneCodeView(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.context =context;
            init();

      }

      /**
       * Runs after every refresh: it calls onSuccess with the joined code when exactly six entries
       * exist and onIncomplete otherwise, including after a delete from six entries to five.
       */
      private void notifyListener() {
            if (inputListener == null) {
                  return;
            }

            if (codes.size() == 6) {
                  inputListener.onSuccess(getPhoneCode());
            } else {
                  inputListener.onIncomplete();
            }

      }

      private void bindListeners() {
            codeInput.addTextChangedListener(new TextWatcher() {
                  @Override
                  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                  }

                  @Override
                  public void onTextChanged(CharSequence s, int start, int before, int count) {

                  }

                  @Override
                  public void afterTextChanged(Editable s) {
                        if (s == null) {
                              return;
                        }

                        // Clearing the field re-enters afterTextChanged with empty text, and this
                        // length check stops it there. Pasted text arrives as one change and
                        // becomes a single entry, so pasting 123456 fills only the first box and
                        // reports incomplete.
                        if (s.length() > 0) {
                              codeInput.setText("");
                              // Input past six entries is dropped, but the field is still cleared.
                              if (codes.size() < 6) {
                                    codes.add(s.toString());
                                    refreshCodes();
                              }
                        }
                  }
            });

            codeInput.setOnKeyListener(new OnKeyListener() {
                  @Override
                  public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Only the key-down of delete is handled; with no entries the listener
                        // returns false, so the key is not consumed.
                        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                              if (codes.size() > 0) {
                                    codes.remove(codes.size() - 1);
                                    refreshCodes();
                                    return true;
                              }
                        }
                        return false;
                  }
            });



      }

      private void bindViews(View view) {
            code1Text = view.findViewById(R.id.tv_code1);
            code2Text = view.findViewById(R.id.tv_code2);
            code3Text = view.findViewById(R.id.tv_code3);
            code4Text = view.findViewById(R.id.tv_code4);
            code5Text = view.findViewById(R.id.tv_code5);
            code6Text = view.findViewById(R.id.tv_code6);
            codeInput = view.findViewById(R.id.et_code);


            line1 = view.findViewById(R.id.v1);
            line2 = view.findViewById(R.id.v2);
            line3 = view.findViewById(R.id.v3);
            line4 = view.findViewById(R.id.v4);
            line5 = view.findViewById(R.id.v5);
            line6 = view.findViewById(R.id.v6);


      }

      private void init() {
            inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = LayoutInflater.from(context).inflate(R.layout.x_view_phone_code, this);
            bindViews(view);
            bindListeners();
      }

      /**
       * All underlines reset to grey, then the slot for the next entry turns orange: with two
       * entries the third line is highlighted, and from five entries on, the sixth stays
       * highlighted.
       */
      private void updateLines(){
            line1.setBackgroundResource(R.color.color_989898);
            line2.setBackgroundResource(R.color.color_989898);
            line3.setBackgroundResource(R.color.color_989898);
            line4.setBackgroundResource(R.color.color_989898);
            line5.setBackgroundResource(R.color.color_989898);
            line6.setBackgroundResource(R.color.color_989898);


            if (codes.size() ==0){
                  line1.setBackgroundResource(R.color.color_ff6800);
            }
            if (codes.size() ==1){
                  line2.setBackgroundResource(R.color.color_ff6800);
            }
            if (codes.size() ==2){
                  line3.setBackgroundResource(R.color.color_ff6800);
            }
            if (codes.size() ==3){
                  line4.setBackgroundResource(R.color.color_ff6800);
            }
            if (codes.size() ==4){
                  line5.setBackgroundResource(R.color.color_ff6800);
            }
            if (codes.size() >=5){
                  line6.setBackgroundResource(R.color.color_ff6800);
            }

      }

      /**
       * Slots past the list size get empty text, so a delete clears the last filled box.
       */
      private void refreshCodes(){
            String s1 = codes.size() >=1 ? codes.get(0) : "";
            String s2 = codes.size() >=2 ? codes.get(1) : "";
            String s3 = codes.size() >=3 ? codes.get(2) : "";
            String s4 = codes.size() >=4 ? codes.get(3) : "";
            String s5 = codes.size() >=5 ? codes.get(4) : "";
            String s6 = codes.size() >=6 ? codes.get(5) : "";
            code1Text.setText(s1);
            code2Text.setText(s2);
            code3Text.setText(s3);
            code4Text.setText(s4);
            code5Text.setText(s5);
            code6Text.setText(s6);
            updateLines();
            notifyListener();
      }

      /**
       * Joins the entries in order; an entry holding several characters adds all of them.
       */
      public String getPhoneCode() {
            StringBuilder builder = new StringBuilder();
            for (String code : codes) {
                  builder.append(code);
            }
            return builder.toString();
      }

      public void setOnInputListener(OnInputListener inputListener) {
            this.inputListener = inputListener;
      }

      /**
       * Replaces all entries with one per character of code. A code longer than six is stored in
       * full, but only its first six characters are shown, and the listener reports incomplete
       * because the size is not six.
       */
      public void setSmsCode(String code) {
            char[] s = code.toCharArray();
            codes.clear();
            for (int i = 0; i < s.length; i++) {
                  codes.add(String.valueOf(s[i]));
            }
            refreshCodes();
      }



      public interface OnInputListener {
            void onIncomplete();

            void onSuccess(String code);
      }
}
