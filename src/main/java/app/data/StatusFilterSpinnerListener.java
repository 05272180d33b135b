/*
 * Re-runs SentStatus.applyFilters whenever this spinner's selection changes, whatever item or
 * position was chosen. SentStatusSpinnerListener has the same body.
 */
package app.data;

import android.view.View;
import android.widget.AdapterView;

import dev.NewTouch.NTYC.SentStatus;

public class StatusFilterSpinnerListener implements AdapterView.OnItemSelectedListener {

    public final SentStatus status;

    public StatusFilterSpinnerListener(SentStatus status) {
        this.status = status;
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view,
                               final int position,
                               final long id) {
        status.applyFilters();
    }

    /**
     * A cleared selection triggers no refiltering.
     */
    @Override
    public void onNothingSelected(final AdapterView<?> adapterView) {

    }
}
