/*
 * Swaps the swap panel out for the search box on click. The panel plays move_out and is hidden,
 * then the search box is shown and plays move_in. PanelSwapReverseListener does the same in the
 * other direction.
 */
package app.data;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import dev.NewTouch.NTYC.AlYemenia.R;
import dev.NewTouch.NTYC.Main;

public class PanelSwapListener implements View.OnClickListener {

    public final Main main;
    public final RelativeLayout swap_panel;
    public final LinearLayout search_box;

    public PanelSwapListener(Main main, RelativeLayout swap_panel, LinearLayout search_box) {
        this.main = main;
        this.swap_panel = swap_panel;
        this.search_box = search_box;
    }

    @Override
    public void onClick(View view) {
        Animation out = AnimationUtils.loadAnimation(main, R.anim.move_out);
        swap_panel.startAnimation(out);
        // Visibility flips right after the out animation starts, not when it ends, so the search
        // box shows at once.
        swap_panel.setVisibility(View.GONE);
        search_box.setVisibility(View.VISIBLE);
        Animation in = AnimationUtils.loadAnimation(main, R.anim.move_in);
        search_box.startAnimation(in);
    }
}
