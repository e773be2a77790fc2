// Stand-in for the Adjust attribution SDK (com.adjust.sdk:adjust-android), which is not on Maven Central:
// the app's settings for Adjust, holding only what the callers set.
package com.adjust.sdk;

import android.content.Context;

/**
 * The token and environment are kept unchecked here, while the real config validates them and logs
 * invalid values.
 */
public class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";
    public static final String ENVIRONMENT_SANDBOX = "sandbox";

    final Context context;
    final String appToken;
    final String environment;
    long[] appSecret;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
        this.appSecret = new long[] {secretId, info1, info2, info3, info4};
    }
}
