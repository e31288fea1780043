/*
 * Builds a single-choice list from TypeOfProperty items. The Activity constructor stores the list
 * and inflates a radio group, then updateUI adds one radio button per item. Each button takes the
 * item's id as its view id and the item itself as its tag. This lets setSelectedOption check a
 * button by item id and getSelectedOption map the checked id back to the item. Selection changes
 * are only logged.
 */
package com.obsaza.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import com.obsaza.R;
import com.obsaza.model.TypeOfProperty;

import java.util.List;

public class RadioButtonsView extends LinearLayout {
    private View rootView;
    Activity mActivity;
    private RadioGroup radioGroup;
    List<TypeOfProperty> mList;

    public RadioButtonsView(Activity activity, List<TypeOfProperty> list) {
        super(activity);
        mActivity = activity;
        mList = list;
        init(activity);
    }

    public RadioButtonsView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private void init(Context mContext) {
        rootView = inflate(mContext, R.layout.layout_radio_group, this);
        radioGroup = findViewById(R.id.radioGroup);
        // onChecked is a field initializer, which Java runs before the constructor body, so it is
        // already set when init uses it here.
        radioGroup.setOnCheckedChangeListener(onChecked);
        updateUI();
    }

    private void updateUI() {
        LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
        for (int i = 0; i < mList.size(); i++) {
            TypeOfProperty property = mList.get(i);

            RadioButton rdbtn = new RadioButton(mActivity);
            rdbtn.setLayoutParams(new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.MATCH_PARENT,
                    RadioGroup.LayoutParams.MATCH_PARENT));
            rdbtn.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.shape_white_with_border));
            rdbtn.setText(property.getName());
            // Using the item id as the view id lets RadioGroup track checks by it. Two items with
            // equal ids would make findViewById return only one of their buttons.
            rdbtn.setId(property.getId());
            // The tag carries the model object, so getSelectedOption can return it without
            // searching the list.
            rdbtn.setTag(property);
            radioGroup.addView(rdbtn);
        }
    }

    public TypeOfProperty getSelectedOption() {
        // With nothing checked this id is -1, for which findViewById returns null, so the method
        // then returns null.
        int id = radioGroup.getCheckedRadioButtonId();
        View radioButton = radioGroup.findViewById(id);

        if (radioButton != null) {
            return (TypeOfProperty) radioButton.getTag();
        } else {
            return null;
        }
    }

    /**
     * Expects an item id as assigned in updateUI, not a position in the list.
     */
    public void setSelectedOption(int value) {
        radioGroup.check(value);
    }

    public RadioGroup.OnCheckedChangeListener onChecked = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            Log.d("Obsaza", "Checked: " + i);
        }
    };
}
