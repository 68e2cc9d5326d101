package telraria.fleya;

/**
 * Holds no state. FirebaseSetup.attachFetchListener creates a new one for each call.
 */
final class FirebaseResultCallback implements b.a.a.a.f.e<Void>
{
    @Override
    public void a(Void result)
    {
        com.google.firebase.e.a_2.a().b();
    }
}
