// Stand-in for Unity Ads' MetaData: values set are written to the app's SharedPreferences on
// commit, as there is no Unity Ads SDK to hand them to.
package com.unity3d.ads.metadata;

import android.content.Context;
import android.content.SharedPreferences;

public class MetaData {
    final SharedPreferences.Editor editor;

    public MetaData(Context context) {
        editor = context.getSharedPreferences("unity_metadata_stand_in", Context.MODE_PRIVATE).edit();
    }

    public void set(String key, Object value) {
        editor.putString(key, String.valueOf(value));
    }

    public void commit() {
        editor.apply();
    }
}
