/*
 * Binder interface exposing a mute reason's title and description strings.
 */
package app.ads.client;

import android.os.IInterface;

public interface IMuteThisAdReason extends IInterface {
    String getTitle();

    String getDescription();
}
