/*
 * Opens the phone dialer prefilled with the callNum string resource when the bound view is
 * clicked. ACTION_DIAL fills in the number without placing the call.
 */
package app.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import dev.NewTouch.NTYC.AlYemenia.R;

public class AboutCallClickListener implements View.OnClickListener {

    public final AboutAppFragment aboutAppFragment;

    public AboutCallClickListener(AboutAppFragment aboutAppFragment) {
        this.aboutAppFragment = aboutAppFragment;
    }

    @Override
    public void onClick(View v) {
        // open the dialer with the call number
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        // The number is read from resources through the fragment at click time.
        callIntent.setData(Uri.parse("tel:"
                + aboutAppFragment.getString(R.string.callNum)));
        aboutAppFragment.startActivity(callIntent);

    }
}
