/*
 * Opens the login screen from the main screen when the bound view is clicked; the Main activity is
 * held only to build the intent and start it.
 */
package app.data;

import android.content.Intent;
import android.view.View;

import dev.NewTouch.NTYC.LoginActivity;
import dev.NewTouch.NTYC.Main;

public class NavigateToLoginListener implements View.OnClickListener {

    public final Main main;

    public NavigateToLoginListener(Main main) {
        this.main = main;
    }

    @Override
    public void onClick(View view) {

        Intent intent = new Intent(main, LoginActivity.class);
        main.startActivity(intent);

    }
}
