/*
 * Adds nothing to BreakingAdapter: it takes the same arguments, so both news lists bind their rows
 * the same way under separate types.
 */
package com.bravira.barcelonatransfer.adapter;

import android.content.Context;

import com.bravira.barcelonatransfer.model.BreakingNew;

import java.util.ArrayList;

/** The Transfer News list's adapter: the same rows as BreakingAdapter. */
public class TransferAdapter extends BreakingAdapter {

    public TransferAdapter(Context context, int layout, ArrayList<BreakingNew> list) {
        super(context, layout, list);
    }
}
