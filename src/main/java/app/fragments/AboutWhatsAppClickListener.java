/*
 * Opens the phone dialer prefilled with the whatsNumber string resource when the bound view is
 * clicked. It uses the same ACTION_DIAL intent as AboutCallClickListener, differing only in the
 * resource read.
 */
package app.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import dev.NewTouch.NTYC.AlYemenia.R;

public class AboutWhatsAppClickListener implements View.OnClickListener {

    public final AboutAppFragment aboutAppFragment;

    public AboutWhatsAppClickListener(AboutAppFragment aboutAppFragment) {
        this.aboutAppFragment = aboutAppFragment;
    }

    @Override
    public void onClick(View v) {
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:"
                + aboutAppFragment.getString(R.string.whatsNumber)));
        aboutAppFragment.startActivity(callIntent);
    }
}
