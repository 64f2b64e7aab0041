/*
 * Registers the app's notification channels on Android O and later, building one channel per
 * TypeChannel constant with lights and vibration enabled. getInformationChannelId supplies the id
 * that notifications must carry to appear in the information channel. Notifications posted on O or
 * later with that id need createChannels to have run first.
 */
package jp.cydetro.utility;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import jp.cydetro.MyApplication;

public class NotificationUtil {

    private NotificationUtil() {
    }

    public static void createChannels() {
        // Channels exist only from API 26, so older devices skip creation entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<NotificationChannel> channels = new ArrayList<>();
            for (TypeChannel typeChannel : TypeChannel.values()) {
                NotificationChannel channel = new NotificationChannel(
                        typeChannel.id,
                        typeChannel.name,
                        typeChannel.importance
                );
                channel.enableLights(true);
                channel.enableVibration(true);
                channels.add(channel);
            }
            // All channels are registered in one call on the notification service.
            NotificationManager manager = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannels(channels);
        }
    }

    /**
     * Returns the INFORMATION constant's id string.
     */
    public static String getInformationChannelId() {
        return TypeChannel.INFORMATION.id;
    }

    /**
     * Each constant supplies a channel's id, user-visible name and importance; adding a constant
     * adds a channel on the next createChannels call.
     */
    private enum TypeChannel {
        INFORMATION("cydetro.channel.1", "お知らせ", NotificationManager.IMPORTANCE_DEFAULT);

        private String id;
        private String name;
        private int importance;

        TypeChannel(String id, String name, int importance) {
            this.id = id;
            this.name = name;
            this.importance = importance;
        }
    }

}
