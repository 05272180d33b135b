/*
 * Reports the outcome of the password-change request tracked by the static
 * SettingsMy.passwordRequest state. On success it shows a confirmation toast, stores the new
 * password for the current student in the local database and closes the settings screen. Otherwise
 * it shows an error toast.
 */
package app.data;

import android.widget.Toast;

import app.adapters.DownloadState.OnDownloadChangeListener;
import dev.NewTouch.NTYC.SettingsMy;

public class PasswordChangeCallback implements OnDownloadChangeListener{

    public final SettingsMy settings;
    public final String newPassword;
    public PasswordChangeCallback(SettingsMy settings, String newPassword) {
        this.settings = settings;
        this.newPassword = newPassword;
    }

    @Override
    public void onDownloadChanged() {
        if(SettingsMy.passwordRequest.downloadFinished){
            Toast.makeText(settings,"تم تعديل كلمة المرور",Toast.LENGTH_SHORT).show();
            settings.dbHelper.updateStudentPassword(settings.studentId,newPassword);
            settings.finish();
        }else {
            Toast.makeText(settings,"خطأ لم يتم تعديل كلمة المرور",Toast.LENGTH_SHORT).show();
        }
        // Progress is hidden in both branches.
        settings.showProgress(false);
    }
}
