// Stand-in for the Facebook Audience Network SDK, which is not served here: the common type of
// the ads handed to listeners.
package com.facebook.ads;

public interface Ad {
}
