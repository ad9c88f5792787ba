// Stand-in for the UMP SDK's ConsentInformation under the short name the newer code calls
// (a = requestConsentInfoUpdate, b = getConsentStatus, c = isConsentFormAvailable). The status
// starts unknown (0), as on a first start; an update turns it into REQUIRED (2), so the consent
// form is shown, and the status the form sets is kept in the app's preferences.
package n1;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class c_2 {
    public interface b_2 {
        void a();
    }

    public interface a_2 {
        void a(e_2 error);
    }

    final SharedPreferences preferences;

    c_2(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    public void a(Activity activity, d_2 parameters, final b_2 success, a_2 failure) {
        if (b() == 0)
            set(2);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                success.a();
            }
        });
    }

    public int b() {
        return preferences.getInt("status", 0);
    }

    public boolean c() {
        return true;
    }

    void set(int status) {
        preferences.edit().putInt("status", status).apply();
    }
}
