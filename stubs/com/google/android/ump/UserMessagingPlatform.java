// Stand-in for Google's User Messaging Platform (user-messaging-platform, not served here): consent
// is not required, so ads may be requested; privacy options are not required unless a test's own
// setPrivacyOptionsRequired(true) says so. The privacy form is dismissed at once.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    private static boolean privacyOptionsRequired;

    private UserMessagingPlatform() {
    }

    /** Stand-in only: whether the user must be offered privacy options (default false). */
    public static void setPrivacyOptionsRequired(boolean required) {
        privacyOptionsRequired = required;
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation() {
            @Override
            public boolean canRequestAds() {
                return true; // consent is not required here
            }

            @Override
            public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
                return privacyOptionsRequired ? PrivacyOptionsRequirementStatus.REQUIRED
                        : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
            }
        };
    }

    public static void showPrivacyOptionsForm(Activity activity,
                                              ConsentForm.OnConsentFormDismissedListener listener) {
        // No form is displayed, unlike the real platform; only the dismissal, with a null error,
        // is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }
}
