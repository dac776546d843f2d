/*
 * Holds one notification's content and display options. The id, title, message and date are fixed
 * by the constructor. The other fields start empty, zero or null, and only the channel has a
 * setter in this class. The three custom maps are created with the object and handed out as they
 * are, so callers fill them in place.
 */
package games.my.mrgs.notifications;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSMap;

import java.util.Date;

/**
 * A notification: what it shows, when (local notifications) and how it is grouped.
 */
public class MRGSPushNotification {

    private final int id;
    @Nullable
    private final String title;
    @NonNull
    private final String message;
    @NonNull
    private final Date date;
    /**
     * An empty string, not null, means unset here; sound and the three group fields follow the
     * same rule.
     */
    private String icon = "";
    private String sound = "";
    private int badgeNumber;
    private String groupId = "";
    private String groupMessage = "";
    private String groupTitle = "";
    private int visibility;
    /**
     * Null means unset for this field, unlike the empty-string defaults above; the developer
     * payload and all channel fields work the same way.
     */
    @Nullable
    private String largeIcon;
    @Nullable
    private MRGSMap developerPayload;
    private int customViewId;
    private int customGroupCounterId;
    @NonNull
    private final MRGSMap customImage = new MRGSMap();
    @NonNull
    private final MRGSMap customText = new MRGSMap();
    @NonNull
    private final MRGSMap customTextStrings = new MRGSMap();
    @Nullable
    private String channelId;
    @Nullable
    private String channelName;
    @Nullable
    private String channelGroupId;
    @Nullable
    private String channelGroupName;

    /**
     * Only the title may be null; message and date are required.
     */
    public MRGSPushNotification(int id, @Nullable String title, @NonNull String message, @NonNull Date date) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.date = date;
    }

    public int getId() {
        return id;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @NonNull
    public String getMessage() {
        return message;
    }

    /**
     * When a local notification fires.
     */
    @NonNull
    public Date getDate() {
        return date;
    }

    /** Name of the small icon (drawable or mipmap). */
    public String getIcon() {
        return icon;
    }

    public String getSound() {
        return sound;
    }

    public int getBadgeNumber() {
        return badgeNumber;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupMessage() {
        return groupMessage;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public int getVisibility() {
        return visibility;
    }

    @Nullable
    public String getLargeIcon() {
        return largeIcon;
    }

    @Nullable
    public MRGSMap getDeveloperPayload() {
        return developerPayload;
    }

    /** Layout id of a custom view, 0 for none. */
    public int getCustomViewId() {
        return customViewId;
    }

    public int getCustomGroupCounterId() {
        return customGroupCounterId;
    }

    /** Custom view: view id to drawable id. */
    @NonNull
    public MRGSMap getCustomImage() {
        return customImage;
    }

    /** Custom view: view id to string resource id. */
    @NonNull
    public MRGSMap getCustomText() {
        return customText;
    }

    /** Custom view: view id to text. */
    @NonNull
    public MRGSMap getCustomTextStrings() {
        return customTextStrings;
    }

    @Nullable
    public String getChannelId() {
        return channelId;
    }

    @Nullable
    public String getChannelName() {
        return channelName;
    }

    /**
     * Sets both channel fields together; passing null clears them.
     */
    public void setChannel(@Nullable String channelId, @Nullable String channelName) {
        this.channelId = channelId;
        this.channelName = channelName;
    }

    /**
     * No method in this class assigns the channel group fields, so both of their getters return
     * null on an object built by this constructor.
     */
    @Nullable
    public String getChannelGroupId() {
        return channelGroupId;
    }

    @Nullable
    public String getChannelGroupName() {
        return channelGroupName;
    }
}
