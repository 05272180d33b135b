/*
 * Toggles automatic flipping of the Launch screen's slide flipper on each click, keeping
 * launch.running in step so that the next click does the opposite.
 */
package app.data;

import android.view.View;

import dev.NewTouch.NTYC.Launch;

public class FlipperClickListener implements View.OnClickListener {

    public final Launch launch;

    public FlipperClickListener(Launch launch) {
        this.launch = launch;
    }

    @Override
    public void onClick(View view) {
        if (launch.running)
        {
            launch.slideFlipper.stopFlipping();
            launch.running = false;
        }

        else
        {
            launch.running = true;
            launch.slideFlipper.startFlipping();
        }
    }
}
