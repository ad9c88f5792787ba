package zaltara.percentagecalculator;

import android.content.Context;

import com.unity3d.ads.metadata.MetaData;

public class PrivacySettings {

    /**
     * Does nothing when gdrpApplies is false: constentGranted is then ignored, and no metadata
     * object is created or committed.
     */
    public static void setPrivacySettings(boolean gdrpApplies, boolean constentGranted, Context context){
        //This is how to implement the consent status into the advertising using Unity ads.
        //This targets the GDPR advertising frame work (used in Europe)
        //Check if GDRP applies first
        if (gdrpApplies){
            //Create the metadata object
            MetaData consentMetaData = new MetaData(context);
            //Set the gdpr consent boolean in the metadata to the correct status.
            consentMetaData.set("gdpr.consent", constentGranted);
            //commit the above information
            consentMetaData.commit();
        }
    }

}
