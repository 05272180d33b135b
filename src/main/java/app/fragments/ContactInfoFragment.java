/*
 * Builds the contact-information screen from the first row of the local company_table. Each
 * contact value is written into its view, or that row or view is hidden when the value is empty or
 * the text "null". A share card sends a plain-text message naming the app, followed by webSiteApp1
 * joined to the package name. The database is opened through AccountDatabase's opener and closed
 * before the view is returned.
 */
package app.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.data.AccountDatabase;
import dev.NewTouch.NTYC.AlYemenia.R;

public class ContactInfoFragment extends Fragment {

    /**
     * These views are only used inside onCreateView; tv_CI_Name is bound to the tv_CI_Name2 id.
     */
    public TextView tv_CI_Name, tv_CI_email, tv_CI_call, tv_CI_for,
            tv_CI_web, tv_CI_adrss;
    /**
     * These rows hide the label and value together for web, email and phone, whereas name, address
     * and slogan hide only their text view.
     */
    public TableRow trTel, trWeb, trEmail;
    public CardView shareButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_contact_info, container, false);

        tv_CI_email = root.findViewById(R.id.tv_CI_email);
        tv_CI_Name = root.findViewById(R.id.tv_CI_Name2);
        tv_CI_call = root.findViewById(R.id.tv_CI_call);
        tv_CI_for = root.findViewById(R.id.tv_CI_for);
        tv_CI_adrss = root.findViewById(R.id.tv_CI_adrss);
        tv_CI_web = root.findViewById(R.id.tv_CI_web);
        trWeb = root.findViewById(R.id.trWeb);
        trEmail = root.findViewById(R.id.trEmail);
        trTel = root.findViewById(R.id.trPhone);

        shareButton = (CardView) root.findViewById(R.id.cv_share);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The message has three lines: appp, app_name, then webSiteApp1 with the package
                // name appended with no separator.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.appp) + "\n"
                        + getString(R.string.app_name) + "\n" + getString(R.string.webSiteApp1) + requireActivity().getPackageName());
                // No chooser is wrapped around the intent, so the system resolves or asks for the
                // target app.
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });

        FragmentActivity activity = requireActivity();
        AccountDatabase.AppDatabaseOpener databaseOpener = new AccountDatabase.AppDatabaseOpener(activity);
        SQLiteDatabase db = databaseOpener.getWritableDatabase();
        // All columns are queried but only the first row is read; with no rows, every view keeps
        // its layout default.
        Cursor cursor = db.query("company_table", null, null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            String email = cursor.getString(cursor.getColumnIndexOrThrow("k_c_email10"));
            String name = cursor.getString(cursor.getColumnIndexOrThrow("k_c_AR_NAME1"));
            String call = cursor.getString(cursor.getColumnIndexOrThrow("k_c_phone9"));

            // Columns map to views by this code, not by name: k_c_EN_NAME2 fills the address,
            // k_c_AR_NAME_FOR3 the tv_CI_for line and k_c_EN_NAME_FOR4 the website.
            String adrss = cursor.getString(cursor
                    .getColumnIndexOrThrow("k_c_EN_NAME2"));
            String slogan = cursor.getString(cursor
                    .getColumnIndexOrThrow("k_c_AR_NAME_FOR3"));
            String wbsite = cursor.getString(cursor
                    .getColumnIndexOrThrow("k_c_EN_NAME_FOR4"));

            // The literal "null" counts as missing. For example, a stored "null" email hides
            // trEmail just as an empty one does.
            if (TextUtils.isEmpty(email) || TextUtils.equals(email, "null")) {
                trEmail.setVisibility(View.GONE);
            } else {
                tv_CI_email.setText(email);
            }

            if (TextUtils.isEmpty(name) || TextUtils.equals(name, "null")) {
                tv_CI_Name.setVisibility(View.GONE);
            } else {
                tv_CI_Name.setText(name);
            }
            if (TextUtils.isEmpty(call) || TextUtils.equals(call, "null")) {
                trTel.setVisibility(View.GONE);
            } else {
                tv_CI_call.setText(call);
            }
            if (TextUtils.isEmpty(adrss) || TextUtils.equals(adrss, "null")) {
                tv_CI_adrss.setVisibility(View.GONE);
            } else {
                tv_CI_adrss.setText(adrss);
            }
            if (TextUtils.isEmpty(wbsite) || TextUtils.equals(wbsite, "null")) {
                trWeb.setVisibility(View.GONE);
            } else {
                tv_CI_web.setText(wbsite);
            }
            if (TextUtils.isEmpty(slogan) || TextUtils.equals(slogan, "null")) {
                tv_CI_for.setVisibility(View.GONE);
            } else {
                tv_CI_for.setText(slogan);
            }
        }
        // The cursor is closed before the opener, which closes the database it handed out.
        cursor.close();
        databaseOpener.close();

        return root;
    }
}
