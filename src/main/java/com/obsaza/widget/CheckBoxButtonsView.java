/*
 * Shows one check box per Facility and reports or presets which boxes are ticked. The
 * Activity-and-list constructor inflates the container, and updateUI then adds the boxes. Each box
 * gets the facility id as its id and the Facility itself as its tag. getSelectedOptions reads the
 * tags back from the checked boxes, and setSelectedOption finds boxes by id. Every tick change is
 * forwarded to the public onChecked listener.
 */
package com.obsaza.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.obsaza.R;
import com.obsaza.model.Facility;

import java.util.ArrayList;
import java.util.List;

public class CheckBoxButtonsView extends LinearLayout {

    Activity mActivity;
    List<Facility> mList;

    private View rootView;

    private LinearLayout linearLayout;

    /**
     * The default listener does nothing; callers replace it to react to ticks, including ticks
     * made by setCheckbox.
     */
    public CompoundButton.OnCheckedChangeListener onChecked = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        }
    };

    public CheckBoxButtonsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBoxButtonsView(Activity activity, List<Facility> list) {
        super(activity);
        mActivity = activity;
        mList = list;
        init(activity);
    }

    private void init(Context context) {
        rootView = inflate(context, R.layout.layout_check_group, this);
        linearLayout = (LinearLayout) findViewById(R.id.linear_layout);
        updateUI();
    }

    private void updateUI() {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        for (Facility obj: mList) {
            CheckBox cb = new CheckBox(mActivity);
            cb.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.shape_white_with_border));
            cb.setText(obj.getName());
            // setCheckbox finds boxes by this id, so two facilities that share an id are ticked
            // together.
            cb.setId(obj.getId());
            // The tag carries the Facility, so getSelectedOptions can return it without a lookup.
            cb.setTag(obj);
            linearLayout.addView(cb);
            // The public field is read at each change, so a listener assigned after construction
            // reaches every box.
            cb.setOnCheckedChangeListener((button, isChecked) -> onChecked.onCheckedChanged(button, isChecked));
        }
    }

    /**
     * Walks the container in order and returns the Facility of each checked box; with nothing
     * ticked the list is empty. The cast expects every child to be a box added by updateUI.
     */
    public List<Facility> getSelectedOptions() {
        List<Facility> result = new ArrayList<>();
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            CheckBox cb = (CheckBox) linearLayout.getChildAt(i);
            if (cb.isChecked()) {
                result.add((Facility) cb.getTag());
            }
        }
        return result;
    }

    public void setSelectedOption(List<Facility> list) {
        for (int i = 0; i < list.size(); i++) {
            setCheckbox(list.get(i).getId());
        }
    }

    /**
     * Only ever ticks and never unticks, so boxes selected earlier stay selected; an id with no
     * matching box changes nothing.
     */
    public void setCheckbox(int id) {
        if (linearLayout != null)
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                CheckBox cb = (CheckBox) linearLayout.getChildAt(i);
                if (cb.getId() == id) {
                    cb.setChecked(true);
                }
            }
    }

}
