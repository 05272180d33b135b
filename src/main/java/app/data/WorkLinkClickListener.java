/*
 * Opens the k_w4 link of a tapped works row in whatever app handles ACTION_VIEW for that URI.
 */
package app.data;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import dev.NewTouch.NTYC.Works;

public class WorkLinkClickListener implements AdapterView.OnItemClickListener {

    public final Works works;

    public WorkLinkClickListener(Works works) {
        this.works = works;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        Cursor itemAtPosition = (Cursor) adapterView.getItemAtPosition(i);
        String link = itemAtPosition
                .getString(itemAtPosition.getColumnIndexOrThrow("k_w4"));
        if (link.length() > 3) {
            // The "http" prefix test also matches "https", so such links are left unchanged.
            if (!link.startsWith("http")) {
                link = "http://" + link; // add the http scheme when it is missing
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
            works.startActivity(intent);
        }
    }
}
