/*
 * Reacts to download state changes for the Login screen: shows a welcome-back toast once
 * Login.loginState reports the download finished, and otherwise calls showProgress(false).
 */
package app.data;

import android.widget.Toast;

import app.adapters.DownloadState;
import dev.NewTouch.NTYC.AlYemenia.R;
import dev.NewTouch.NTYC.Login;

public class LoginCallback implements DownloadState.OnDownloadChangeListener {

    public final Login login;

    public LoginCallback(Login login) {
        this.login = login;
    }

    @Override
    public void onDownloadChanged() {
        if (Login.loginState.downloadFinished){
            Toast.makeText(login, login.getString(R.string.welcome_back), Toast.LENGTH_SHORT).show();
        }
        else{
            login.showProgress(false);
        }
    }
}
