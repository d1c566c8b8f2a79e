/*
 * Stand-in for an ad SDK's manager: it loads no ads and only logs the call.
 */
package api;

import android.content.Context;
import android.util.Log;

public class API_TX_Manager {
    private static final API_TX_Manager INSTANCE = new API_TX_Manager();

    public static API_TX_Manager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId) {
        Log.i("API_TX_Manager", "init " + appId);
    }
}
