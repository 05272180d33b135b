/*
 * Starts an email to the address in the Email string resource, with aboutAttend as the subject,
 * when the bound view is clicked.
 */
package app.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import dev.NewTouch.NTYC.AlYemenia.R;

public class AboutEmailClickListener implements View.OnClickListener {

    public final AboutAppFragment aboutAppFragment;

    public AboutEmailClickListener(AboutAppFragment aboutAppFragment) {
        this.aboutAppFragment = aboutAppFragment;
    }

    @Override
    public void onClick(View v) {
        // send email
        Intent email = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", aboutAppFragment.getString(R.string.Email), null));
        email.putExtra(Intent.EXTRA_SUBJECT, aboutAppFragment.getString(R.string.aboutAttend));
        // The chooser is titled with sendEmail. ACTION_SENDTO with a mailto URI limits the choices
        // to apps that handle mailto.
        aboutAppFragment.startActivity(Intent.createChooser(email,
                aboutAppFragment.getString(R.string.sendEmail)));
    }
}
