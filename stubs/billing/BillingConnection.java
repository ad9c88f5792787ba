// Stand-in for the store's billing client: there is no store on this machine, so the connection
// never becomes ready and nothing counts as paid.
package billing;

import android.content.Context;

public class BillingConnection {
    public BillingConnection(Context context) {
    }

    public boolean isReady() {
        return false;
    }
}
