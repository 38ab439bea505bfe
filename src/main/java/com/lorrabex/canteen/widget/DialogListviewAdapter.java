/*
 * Shows any list in the platform's one-line row layout, with each row's text taken from the item's
 * toString.
 */
package com.lorrabex.canteen.widget;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * One row per item, showing the item's text.
 */
public class DialogListviewAdapter extends ArrayAdapter<Object> {

    @SuppressWarnings("unchecked")
    public DialogListviewAdapter(Context context, List<?> list) {
        // The cast only satisfies ArrayAdapter's generic type; the given list itself is passed on.
        super(context, android.R.layout.simple_list_item_1, (List<Object>) list);
    }
}
