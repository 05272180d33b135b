/*
 * Counts clicks on a Launch view and opens the Login screen when the count reaches a threshold,
 * but only while two string resources hold equal text.
 */
package app.data;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import dev.NewTouch.NTYC.AlYemenia.R;
import dev.NewTouch.NTYC.Launch;
import dev.NewTouch.NTYC.Login;

public class ImageClickListener implements View.OnClickListener {

    public final Launch launch;

    public ImageClickListener(Launch launch) {
        this.launch = launch;
    }

    @Override
    public void onClick(View view) {
        // When the two resources differ, clicks are neither counted nor acted on.
        if (TextUtils.equals(launch.getString(R.string.const_is_with_teacher_Yes), launch.getString(R.string.s_is_with_teacher))) {
            // The check runs before the increment, so a count starting at 0 opens Login on the
            // fourth click, and later clicks do nothing.
            if (launch.bannerTapCount == 3){
                Intent intent = new Intent(launch, Login.class);
                launch.startActivity(intent);
            }
            launch.bannerTapCount ++;
        }
    }
}
