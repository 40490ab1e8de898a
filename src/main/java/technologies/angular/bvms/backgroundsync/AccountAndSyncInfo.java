package technologies.angular.bvms.backgroundsync;

import android.accounts.Account;

public class AccountAndSyncInfo {
    /**
     * This field is not final, so any code can reassign the account name at runtime.
     */
    public static String ACCOUNT = "dummyaccount";
    // An account type, in the form of a domain name
    public static final String ACCOUNT_TYPE = "AngularTechnologiesMaths.com";
    // The authority for the sync adapter's content provider
    public static final String AUTHORITY = "technologies.angular.bvms.maths.provider";
    // Instance fields
    Account mAccount;

    // Interval at which to sync with the cloud, in seconds.
    // 60 seconds (1 minute) * 60 = 1 hour
    public static final long SYNC_INTERVAL_IN_MINUTES = 60L;
    public static final long SECONDS_PER_MINUTE = 60L;
    /**
     * SYNC_INTERVAL is in seconds: 60 minutes * 60 seconds = 3600 seconds. Multiply by
     * MILLISECONDS_PER_SECOND where an API wants milliseconds (3600 * 1000 = 3,600,000).
     */
    public static final long SYNC_INTERVAL = SYNC_INTERVAL_IN_MINUTES * SECONDS_PER_MINUTE;
    public static final long MILLISECONDS_PER_SECOND = 1000L;
}
