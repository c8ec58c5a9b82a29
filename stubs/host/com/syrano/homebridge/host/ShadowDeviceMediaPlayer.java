// Stands in for the phone's media player: it plays any sound, also one a task still starts after its test ended.
package com.syrano.homebridge.host;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@Implements(MediaPlayer.class)
public class ShadowDeviceMediaPlayer extends ShadowMediaPlayer {

    @Override
    public void doSetDataSource(DataSource dataSource) {
        try {
            super.doSetDataSource(dataSource);
        } catch (IllegalArgumentException unknownSound) {
            addMediaInfo(dataSource, new MediaInfo(200, 0));
            super.doSetDataSource(dataSource);
        }
    }
}
