/*
 * Builds the dialog's whole view in code: a centred title above a single-choice list whose rows
 * read "1" to "count". Rows are labelled from 1 while list positions start at 0, so the
 * constructor checks position currentLevel - 1 and a tap reports the tapped position unchanged.
 */
package com.Belnolia.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Lists the levels 1..count; a tap hands the 0-based index to the listener and closes the
 * dialog. The current level (1-based) starts checked.
 */
public class LevelPickerDialog extends Dialog {

    public interface OnLevelSelectedListener {
        void onLevelSelected(int index);
    }

    public LevelPickerDialog(Context context, int theme, String title, int currentLevel,
                             final OnLevelSelectedListener listener, int count) {
        super(context, theme);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        // Padding is given in raw pixels, not scaled by screen density.
        titleView.setPadding(20, 20, 20, 20);
        root.addView(titleView);

        // A count of 0 gives an empty list; a negative count makes the array allocation throw
        // NegativeArraySizeException.
        String[] levels = new String[count];
        for (int i = 0; i < count; i++) {
            levels[i] = String.valueOf(i + 1);
        }
        ListView listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_single_choice, levels));
        // The range check keeps setItemChecked off positions that do not exist: with count 5, a
        // currentLevel of 0 or 6 leaves no row checked.
        if (currentLevel >= 1 && currentLevel <= count) {
            listView.setItemChecked(currentLevel - 1, true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onLevelSelected(position);
                }
                // The listener runs before the dialog closes, and a null listener still closes it
                // on a tap.
                dismiss();
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }
}
