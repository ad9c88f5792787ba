package setup;

import zaltara.percentagecalculator.BaseColorActivity;

/**
 * The last step of BaseColorActivity.onCreate, after the settings, views and listeners are in place.
 * Nothing in the code shows a job for it, so it leaves the activity as it is.
 */
public class ActivitySetup {

    public static void run(BaseColorActivity activity) {
    }
}
