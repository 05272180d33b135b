/*
 * Swaps the search box back out for the swap panel on click. The search box plays move_out and is
 * hidden, then the panel is shown and plays move_in. This mirrors PanelSwapListener with the two
 * views' roles exchanged.
 */
package app.data;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import dev.NewTouch.NTYC.AlYemenia.R;
import dev.NewTouch.NTYC.Main;

public class PanelSwapReverseListener implements View.OnClickListener {

    public final Main main;
    public final LinearLayout search_box;
    public final RelativeLayout swap_panel;

    public PanelSwapReverseListener(Main main, LinearLayout search_box, RelativeLayout swap_panel) {
        this.main = main;
        this.search_box = search_box;
        this.swap_panel = swap_panel;
    }

    @Override
    public void onClick(View view) {
        Animation out = AnimationUtils.loadAnimation(main, R.anim.move_out);
        search_box.startAnimation(out);
        search_box.setVisibility(View.GONE);
        // Visibility changes right after the out animation starts rather than after it ends, so
        // the panel appears at once.
        swap_panel.setVisibility(View.VISIBLE);
        Animation in = AnimationUtils.loadAnimation(main, R.anim.move_in);
        swap_panel.startAnimation(in);
    }
}
