/*
 * Stands in for the Android platform and the outside services that the app's Robolectric tests
 * rely on. Every test's setUp calls startProcess first. It creates the declared content providers,
 * clears the Facebook session, registers and binds the store billing service, and adds the motion
 * and proximity sensors. signIn and read start asynchronous Firebase work and only see its result
 * after idle has run the main looper, so idle is the shared step that moves every test forward.
 * The answer methods build the result intents that sign-in screens and the place picker would
 * return; tests feed them back with receiveResult.
 */
package selnozo.com.disturb;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;

import com.android.vending.billing.StoreBillingService;
import com.facebook.AccessToken;
import com.facebook.login.FacebookHost;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.Collections;

/**
 * The host's part, for the tests and the launcher: what Android does at process start, and the
 * answers of the outside services (sign-in screens, the store).
 */
public final class TestHost {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private TestHost() {
    }

    /**
     * Process start: the manifest's content providers are created (Robolectric does not), the
     * store's billing service is installed and bindable as on a phone with the store, and the
     * phone has an accelerometer.
     */
    @SuppressWarnings("unchecked")
    public static void startProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // GET_PROVIDERS fills providers from the packaged manifest, and the loop below uses the
        // array without a null check. At least one provider must therefore be declared.
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            // Each provider class is loaded by its manifest name and registered under its manifest
            // authority. A provider class that cannot be loaded makes the whole start fail with
            // ClassNotFoundException.
            Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(provider.name), provider.authority);
        }
        // A new process has no Facebook session; the SDK's static one would outlive a test.
        AccessToken.setCurrentAccessToken(null);
        // The component the app binds to for billing. It must be both registered and given the
        // bind action's filter (the next two lines), or resolving the bind intent finds nothing.
        ComponentName store = new ComponentName(StoreBillingService.STORE_PACKAGE, StoreBillingService.class.getName());
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addServiceIfNotPresent(store);
        packageManager.addIntentFilterForService(store, new IntentFilter(StoreBillingService.ACTION_BIND));
        // A real service instance is created so its onBind binder can be handed back to every
        // bindService call on the store component. Each call of startProcess makes a fresh one.
        StoreBillingService service = Robolectric.buildService(StoreBillingService.class).create().get();
        // The binder is whatever onBind returns for the bind action. Bindings to this component
        // get it directly, without the service's lifecycle running again.
        shadowOf(app).setComponentNameAndServiceForBindService(store, service.onBind(new Intent(StoreBillingService.ACTION_BIND)));
        // The phone's accelerometer and proximity sensor, 5 cm range (Robolectric's sensor manager
        // starts with no sensors).
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // A default accelerometer, enough for getDefaultSensor to find one.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // SensorServiceTest sends 0 as a near reading and 5, the full range, as a far one.
        shadowOf(proximity).setMaximumRange(5f);
        shadowOf(sensors).addSensor(proximity);
    }

    /** Signs a user in to Firebase, as a finished Google sign-in does, and gives the uid. */
    public static String signIn() {
        // The credential carries a fixed token. The call is not awaited, so idle below is what
        // lets the sign-in land before the current user is read.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("test-token", null));
        idle();
        // Throws NullPointerException if no user is signed in after the idle.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** Lets the main looper run what is due in the next two seconds. */
    public static void idle() {
        // idleFor moves the paused looper's clock forward two seconds and runs everything due up
        // to then. Work posted with a longer delay stays queued for a later idle.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** What the database holds at ref now (a single-value read, delivered on the looper). */
    public static DataSnapshot read(Query ref) {
        // A one-element array lets the anonymous listener hand its result out, since locals it
        // captures must be effectively final.
        DataSnapshot[] value = new DataSnapshot[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A single-value listener fires at most once, so this slot is written at most
                // once.
                value[0] = snapshot;
            }

            // A cancelled read leaves value[0] null. So does a read with no answer within the
            // idle. Callers that call getValue on the result then fail with NullPointerException.
            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    /** What the place picker hands back for a chosen place. */
    public static Intent placeAnswer() {
        // Extras use PlacePicker's own keys, so the app's result handling reads them as it would
        // after a real pick.
        return new Intent().putExtra(PlacePicker.EXTRA_NAME, "Office").putExtra(PlacePicker.EXTRA_ADDRESS, "1 Main St")
                .putExtra(PlacePicker.EXTRA_LATITUDE, 51.5).putExtra(PlacePicker.EXTRA_LONGITUDE, -0.1);
    }

    /** What Google's sign-in screen hands back for a chosen account. */
    public static Intent googleAnswer() {
        // A complete account with the email scope, so the app's result parsing finds every field
        // it reads.
        GoogleSignInAccount account = GoogleSignInAccount.create("id1", "google-id-token", "me@example.com", "Me",
                Uri.parse("http://example.com/me.png"), 9_999_999_999L, "obf", Collections.singleton(new Scope("email")));
        // The account is parceled under the key that the sign-in result parsing looks up.
        return new Intent().putExtra("googleSignInAccount", account);
    }

    /** What another app's screen, started with the given intent, hands back when the user closes it. */
    public static Intent cancelAnswer(Intent started) {
        // Google's sign-in screen answers with its status "sign-in cancelled"; others with nothing.
        boolean google = "com.google.android.gms.auth.GOOGLE_SIGN_IN".equals(started.getAction());
        // Other screens return a null intent, which is what a closed activity hands back when it
        // set no data.
        return google ? new Intent().putExtra("googleSignInStatus", new Status(12501)) : null;
    }

    /** What Facebook's sign-in screen, started with the given intent, hands back when the user accepts. */
    public static Intent facebookAnswer(Intent started) {
        // Facebook's answer is built from the request intent it was started with.
        return FacebookHost.answer(started);
    }
}
