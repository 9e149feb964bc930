// Stand-in for Huawei HMS Push Kit (com.huawei.hms:push), which no registry serves: a received push message,
// read from the Bundle it arrives in (data is the message's JSON text; "notification" a nested Bundle).
package com.huawei.hms.push;

import android.net.Uri;
import android.os.Bundle;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle != null ? bundle : new Bundle();
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public String getTo() {
        return bundle.getString("to");
    }

    public String getMessageId() {
        return bundle.getString("message_id");
    }

    public String getData() {
        return bundle.getString("data", "");
    }

    public String getMessageType() {
        return bundle.getString("type");
    }

    public int getPriority() {
        return bundle.getInt("priority", 0);
    }

    public int getOriginalPriority() {
        return bundle.getInt("original_priority", getPriority());
    }

    public long getSentTime() {
        return bundle.getLong("sent_time", 0L);
    }

    public String getCollapseKey() {
        return bundle.getString("collapse_key");
    }

    public int getTtl() {
        return bundle.getInt("ttl", 0);
    }

    public Notification getNotification() {
        Bundle notification = bundle.getBundle("notification");
        return notification == null ? null : new Notification(notification);
    }

    public static class Notification {
        private final Bundle bundle;

        Notification(Bundle bundle) {
            this.bundle = bundle;
        }

        public String getTitle() {
            return bundle.getString("title");
        }

        public String getTitleLocalizationKey() {
            return bundle.getString("title_loc_key");
        }

        public String[] getTitleLocalizationArgs() {
            return bundle.getStringArray("title_loc_args");
        }

        public String getBody() {
            return bundle.getString("body");
        }

        public String getBodyLocalizationKey() {
            return bundle.getString("body_loc_key");
        }

        public String getIcon() {
            return bundle.getString("icon");
        }

        public Uri getImageUrl() {
            return uri("image_url");
        }

        public String getSound() {
            return bundle.getString("sound");
        }

        public String getTag() {
            return bundle.getString("tag");
        }

        public String getColor() {
            return bundle.getString("color");
        }

        public String getClickAction() {
            return bundle.getString("click_action");
        }

        public String getChannelId() {
            return bundle.getString("channel_id");
        }

        public Uri getLink() {
            return uri("link");
        }

        private Uri uri(String key) {
            String value = bundle.getString(key);
            return value == null ? null : Uri.parse(value);
        }
    }
}
