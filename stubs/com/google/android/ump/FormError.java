// Stand-in for Google's User Messaging Platform FormError (user-messaging-platform, not served
// here); the stand-in's forms never fail, so none is made.
package com.google.android.ump;

public class FormError {
    private FormError() {
    }
}
