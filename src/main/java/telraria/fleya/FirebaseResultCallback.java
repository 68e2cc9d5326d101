/*
 * Once a Remote Config fetch succeeds, activates the fetched values so later reads return them.
 */
package telraria.fleya;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

final class FirebaseResultCallback implements OnSuccessListener<Void>
{
    @Override
    public void onSuccess(Void result)
    {
        FirebaseRemoteConfig.getInstance().activateFetched();
    }
}
