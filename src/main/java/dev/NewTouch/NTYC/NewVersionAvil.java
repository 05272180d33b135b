/*
 * Decides at start whether to offer an update by comparing the version name saved under
 * "AppVerName" with the installed versionName. If nothing is saved, or the installed version is
 * equal or newer, it goes on to Launch. Otherwise it shows both versions, shows the skip link only
 * when "VersionCheck" is 0, and the download link opens the store page for this package.
 */
package dev.NewTouch.NTYC;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import dev.NewTouch.NTYC.AlYemenia.R;

public class NewVersionAvil extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_version_avil);

        SharedPreferences prefs = getSharedPreferences(getString(R.string.shPref), Context.MODE_PRIVATE);
        final String newVer = prefs.getString("AppVerName", "");
        final int versionCheck = prefs.getInt("VersionCheck", 0);
        final TextView tv_skip = (TextView) findViewById(R.id.tv_skip);

        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent launchIntent = new Intent(NewVersionAvil.this, Launch.class);
                NewVersionAvil.this.startActivity(launchIntent);
            }
        });

        TextView downloadNewVer = (TextView) findViewById(R.id.tv_downloadNewVer);
        downloadNewVer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
                startActivity(intent);
            }
        });

        // The literal text "null" counts as no saved version, the same as an empty value.
        if(TextUtils.isEmpty(newVer) || TextUtils.equals(newVer, "null")){
            Intent launchIntent = new Intent(this, Launch.class);
            startActivity(launchIntent);
        } else {
            String curVersion = null;
            try {
                curVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                TextView tv_oldVer = (TextView) findViewById(R.id.tv_oldVersion);
                TextView tv_newVer = (TextView) findViewById(R.id.tv_newVersion);
                tv_oldVer.setText(curVersion);
                tv_newVer.setText(newVer);
                // Compared part by part: the first dot-separated number that differs decides.
                String[] newParts = newVer.split("\\.");
                String[] curParts = curVersion.split("\\.");
                int newVal = 0, oldVal = 0;
                // Example: saved "1.10" against installed "1.9" gives 1 and 1 at part 0 and 10 and
                // 9 at part 1, so the loop stops and 9 < 10 shows the update. "1.2" against
                // "1.2.0" counts the missing part as 0, all parts match, and Launch opens.
                for (int i = 0; newVal == oldVal && i < Math.max(newParts.length, curParts.length); i++) {
                    newVal = versionPart(newParts, i);
                    oldVal = versionPart(curParts, i);
                }
                if (oldVal >= newVal) {
                    Intent launchIntent = new Intent(NewVersionAvil.this, Launch.class);
                    NewVersionAvil.this.startActivity(launchIntent);
                } else {
                    // A VersionCheck of 0 lets the user skip; any other value hides skip, leaving
                    // only the download link.
                    if(versionCheck == 0){
                        tv_skip.setVisibility(View.VISIBLE);
                    } else {
                        tv_skip.setVisibility(View.GONE);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    // The number that part i of a version starts with, as in 1.10 or 2-beta; 0 when it has none.
    private static int versionPart(String[] parts, int i) {
        // The pattern keeps only the leading digits of the part, so "2-beta" gives 2 and "beta"
        // gives an empty string and then 0.
        String digits = i < parts.length ? parts[i].replaceAll("^(\\d*).*$", "$1") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
