// Stand-in for the UMP SDK's UserMessagingPlatform under the short name the newer code calls
// (a = getConsentInformation, b = loadConsentForm; the form loads on the main looper).
package n1;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class f_2 {
    public interface b_2 {
        void a(n1.b_2 form);
    }

    public interface a_2 {
        void b(e_2 error);
    }

    public static c_2 a(Context context) {
        return new c_2(context);
    }

    public static void b(Context context, final b_2 loaded, a_2 failed) {
        final n1.b_2 form = new n1.b_2(a(context));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded.a(form);
            }
        });
    }
}
