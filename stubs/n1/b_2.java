// Stand-in for the UMP SDK's ConsentForm under the short name the newer code calls (a = show).
// Showing the stand-in form gives consent (OBTAINED, 3), which is kept, then reports the
// dismissal with no error.
package n1;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class b_2 {
    public interface a_2 {
        void a(e_2 formError);
    }

    final c_2 information;

    b_2(c_2 information) {
        this.information = information;
    }

    public void a(Activity activity, final a_2 listener) {
        information.set(3);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(null);
            }
        });
    }
}
