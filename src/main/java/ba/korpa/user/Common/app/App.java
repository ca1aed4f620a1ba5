/*
 * Application subclass that, in onCreate, opens the greenDAO database "korpa-db" and keeps the one
 * DaoSession the rest of the app reaches through App.getInstance().getmDaoSession(). getInstance
 * returns null until onCreate has run.
 */
package ba.korpa.user.Common.app;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.auth.api.phone.SmsRetriever;

import org.greenrobot.eventbus.EventBus;

import ba.korpa.user.Common.localDb.DaoMaster;
import ba.korpa.user.Common.localDb.DaoSession;
import ba.korpa.user.Models.OnSmsRetrieverInitialized;

public class App extends Application {
    private static App instance;
    private DaoSession mDaoSession;
    /** The user accepted the restaurant's confirmation dialog in this run. */
    public boolean isConfirmed;
    /** The user goes on as a guest, without logging in. */
    public boolean isAnonymous;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // greenDAO's DevOpenHelper drops and recreates all tables when the schema version changes,
        // so stored cart rows do not survive such an upgrade.
        mDaoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, "korpa-db").getWritableDb()).newSession();
    }

    public static App getInstance() {
        return instance;
    }

    public DaoSession getmDaoSession() {
        return mDaoSession;
    }

    /** Empties the cart. */
    public void clearDB() {
        DaoMaster.dropAllTables(mDaoSession.getDatabase(), true);
        DaoMaster.createAllTables(mDaoSession.getDatabase(), true);
        // Clears the session's cached entities, so load does not hand back objects whose rows were
        // just dropped.
        mDaoSession.clear();
    }

    /** Starts listening for the verification SMS and posts whether that worked. */
    public static void startSmsRetriever(Activity activity) {
        // The result arrives later on EventBus as OnSmsRetrieverInitialized, true on success and
        // false on failure, and only subscribers registered at that time see it.
        SmsRetriever.getClient(activity).startSmsRetriever()
                .addOnSuccessListener(unused -> EventBus.getDefault().post(new OnSmsRetrieverInitialized(true)))
                .addOnFailureListener(e -> EventBus.getDefault().post(new OnSmsRetrieverInitialized(false)));
    }
}
