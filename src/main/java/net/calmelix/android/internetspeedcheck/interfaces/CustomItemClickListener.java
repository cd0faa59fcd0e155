/*
 * Interface that passes a clicked view, together with the history record it shows, to a listener.
 */
package net.calmelix.android.internetspeedcheck.interfaces;

import android.view.View;

import net.calmelix.android.internetspeedcheck.model.HistoryModelClass;

public interface CustomItemClickListener {
    void onItemClick(View v, HistoryModelClass hmc);
}
