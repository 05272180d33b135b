/*
 * Builds the about-the-app screen. It shows a fixed version label, then reads the local app
 * database to decide whether the more-info card appears and to fill the about text. It then wires
 * the email, call, logo and WhatsApp entries to their click listeners and sets the activity title.
 * The database is opened once and closed before the view is returned.
 */
package app.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.data.AccountDatabase;
import dev.NewTouch.NTYC.AlYemenia.R;
import dev.NewTouch.NTYC.Works;

public class AboutAppFragment extends Fragment {

    public AccountDatabase dbHelper;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_about_app, container, false);
        String text = "Version 1.4.1";
        ((TextView) root.findViewById(R.id.tv_about3)).setText(text);

        dbHelper = new AccountDatabase(getActivity());
        dbHelper.open();

        FrameLayout cardView = root.findViewById(R.id.cv_moreInfo);
        final Cursor cursor = dbHelper.getWorks();
        // The more-info card is hidden when getWorks returns no rows; this cursor is only counted,
        // then closed.
        if (cursor.getCount() <= 0) {
            cardView.setVisibility(View.GONE);
        }
        cursor.close();

        // The listener is attached even when the card is hidden; a click starts the Works screen.
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent moreInfoIntent = new Intent(getActivity(), Works.class);
                startActivity(moreInfoIntent);
            }
        });

        TextView tvAbout = root.findViewById(R.id.tv_about);
        String about = "";
        // Only the first row's k_app_ar_about3 column is used; with no rows, about stays empty.
        Cursor about3 = dbHelper.database.query("table_app", new String[]{"k_app_ar_about3"}, null, null, null, null, null);
        if (about3.moveToFirst()) {
            about = about3.getString(0);
        }
        about3.close();
        dbHelper.closeDatabase();
        // An empty about text leaves tv_about with whatever the layout already shows.
        if (!TextUtils.isEmpty(about)) {
            tvAbout.setText(about);
        }

        TextView tvHemail = root.findViewById(R.id.tvHemail);
        TextView tvHcall = root.findViewById(R.id.tvHcall);
        ImageView logoView = root.findViewById(R.id.iv_newTouch);
        TextView tvHwhatsapp = root.findViewById(R.id.tvHwhatsapp);

        tvHemail.setOnClickListener(new AboutEmailClickListener(this));
        tvHcall.setOnClickListener(new AboutCallClickListener(this));
        logoView.setOnClickListener(new AboutLogoClickListener(this));
        tvHwhatsapp.setOnClickListener(new AboutWhatsAppClickListener(this));

        getActivity().setTitle(getString(R.string.about_the_app));
        return root;
    }
}
