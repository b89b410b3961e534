// Stand-in for Google's User Messaging Platform ConsentInformation (user-messaging-platform, not
// served here).
package com.google.android.ump;

public interface ConsentInformation {
    enum PrivacyOptionsRequirementStatus { NOT_REQUIRED, REQUIRED }

    boolean canRequestAds();

    PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus();
}
