package telraria.fleya;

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
        com.google.firebase.e.e.Builder builder = new com.google.firebase.e.e.Builder();
        builder.a(false);
        com.google.firebase.e.e configSettings = builder.a();
        com.google.firebase.e.a_2.a().a(configSettings);
        // Per the class javadoc, values in R.xml.firebase_defaults serve as the baseline until
        // fetched values replace them.
        com.google.firebase.e.a_2.a().a(R.xml.firebase_defaults);
    }

    /**
     * Add a {@link FirebaseResultCallback FirebaseResultCallback} to a successful fetch task.
     */
    static void attachFetchListener()
    {
        com.google.firebase.e.a_2.a()
                .c()
                .a(new FirebaseResultCallback());
    }

}
