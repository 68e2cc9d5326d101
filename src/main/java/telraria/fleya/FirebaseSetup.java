package telraria.fleya;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

/**
 * A class that sets up a listener to update locally cached Firebase Remote Config values
 *
 */
class FirebaseSetup
{

    /**
     * Get an instance of the Firebase Remote Config manager (singleton), and use the local xml file as a baseline for
     * default values
     */
    static void initRemoteConfig()
    {
        FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder();
        builder.setDeveloperModeEnabled(false);
        FirebaseRemoteConfigSettings configSettings = builder.build();
        FirebaseRemoteConfig.getInstance().setConfigSettings(configSettings);
        // Per the class javadoc, values in R.xml.firebase_defaults serve as the baseline until
        // fetched values replace them.
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.firebase_defaults);
    }

    /**
     * Add a {@link FirebaseResultCallback FirebaseResultCallback} to a successful fetch task.
     */
    static void attachFetchListener()
    {
        FirebaseRemoteConfig.getInstance()
                .fetch()
                .addOnSuccessListener(new FirebaseResultCallback());
    }

}
