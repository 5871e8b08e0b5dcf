package bz.goom.peach.app;

import android.app.Application;

import bz.goom.peach.db.Preference;
import bz.goom.peach.profile.PhoneUtil;

/**
 * Sets up the process-wide stores before any screen reads them.
 */
public class PeachApplication extends Application {

    @Override
    public void onCreate() {
        // Application.onCreate runs before any activity, so screens can use Preference and
        // PhoneUtil.
        super.onCreate();
        Preference.init(this);
        PhoneUtil.init(this);
    }
}
