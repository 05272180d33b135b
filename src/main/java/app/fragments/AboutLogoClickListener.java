/*
 * Click listener for the about screen's logo. It opens the address held in a string resource with
 * an ACTION_VIEW intent, started from the fragment.
 */
package app.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import dev.NewTouch.NTYC.AlYemenia.R;

/**
 * Opens the app maker's page in the browser.
 */
public class AboutLogoClickListener implements View.OnClickListener {

    public final AboutAppFragment aboutAppFragment;

    public AboutLogoClickListener(AboutAppFragment aboutAppFragment) {
        this.aboutAppFragment = aboutAppFragment;
    }

    @Override
    public void onClick(View v) {
        Intent web = new Intent(Intent.ACTION_VIEW);
        // The address comes from the fragment's resources, so the fragment must be attached when
        // the click arrives.
        web.setData(Uri.parse(aboutAppFragment.getString(R.string.appp)));
        aboutAppFragment.startActivity(web);
    }
}
