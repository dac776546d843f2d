/*
 * Immutable share request with a title, subject, text, file list and email recipients, which can
 * be passed between Android components as a Parcelable. BuilderImpl collects the values, and build
 * replaces missing lists with empty ones. The constructor copies both lists, so later changes to
 * the caller's lists do not reach the options. writeToParcel and the Parcel constructor must
 * handle the fields in the same order.
 */
package games.my.mrgs.internal;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import games.my.mrgs.MRGSShareOptions;

import java.util.ArrayList;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class ShareOptionsImpl extends MRGSShareOptions {

    @Nullable
    private final String title;
    @Nullable
    private final String subject;
    @Nullable
    private final String text;
    @NonNull
    private final List<String> files;
    @NonNull
    private final List<String> emailRecipients;

    @VisibleForTesting
    ShareOptionsImpl(@NonNull BuilderImpl builder) {
        title = builder.title;
        subject = builder.subject;
        text = builder.text;
        // These are defensive copies; build ensures the builder lists are non-null before this
        // runs.
        files = new ArrayList<>(builder.files);
        emailRecipients = new ArrayList<>(builder.emailRecipients);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: three strings, then files, then
     * emailRecipients. Changing one order without the other shifts every later field.
     */
    private ShareOptionsImpl(Parcel in) {
        title = in.readString();
        subject = in.readString();
        text = in.readString();
        files = in.createStringArrayList();
        emailRecipients = in.createStringArrayList();
    }

    /**
     * Parcelable factory the platform uses to recreate the options from a Parcel and to allocate
     * arrays of them.
     */
    public static final Parcelable.Creator<ShareOptionsImpl> CREATOR = new Parcelable.Creator<ShareOptionsImpl>() {
        @Override
        public ShareOptionsImpl createFromParcel(Parcel in) {
            return new ShareOptionsImpl(in);
        }

        @Override
        public ShareOptionsImpl[] newArray(int size) {
            return new ShareOptionsImpl[size];
        }
    };

    @Override
    @Nullable
    public String getTitle() {
        return title;
    }

    @Override
    @Nullable
    public String getSubject() {
        return subject;
    }

    @Override
    @Nullable
    public String getText() {
        return text;
    }

    @Override
    @NonNull
    public List<String> getFiles() {
        // Returns a copy so callers cannot change the stored list.
        return new ArrayList<>(files);
    }

    @Override
    @NonNull
    public List<String> getEmailRecipients() {
        return new ArrayList<>(emailRecipients);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeString(subject);
        parcel.writeString(text);
        parcel.writeStringList(files);
        parcel.writeStringList(emailRecipients);
    }

    @Override
    @NonNull
    public String toString() {
        return "MRGSShareOptions{" +
                "title='" + title + '\'' +
                ", subject='" + subject + '\'' +
                ", text='" + text + '\'' +
                ", files=" + files +
                ", emailRecipients=" + emailRecipients +
                '}';
    }

    public static final class BuilderImpl implements Builder {

        private String title;
        private String subject;
        private String text;
        private List<String> files;
        private List<String> emailRecipients;

        @Override
        @NonNull
        public Builder setTitle(@Nullable String title) {
            this.title = title;
            return this;
        }

        @Override
        @NonNull
        public Builder setSubject(@Nullable String subject) {
            this.subject = subject;
            return this;
        }

        @Override
        @NonNull
        public Builder setText(@Nullable String text) {
            this.text = text;
            return this;
        }

        @Override
        @NonNull
        public Builder setFiles(@Nullable List<String> files) {
            // Stored by reference until build, where the constructor copies it, so changes to the
            // caller's list before build still count.
            this.files = files;
            return this;
        }

        @Override
        @NonNull
        public Builder setEmailRecipients(List<String> emails) {
            this.emailRecipients = emails;
            return this;
        }

        @Override
        @NonNull
        public MRGSShareOptions build() {
            // Unset or null lists become empty lists, so getFiles and getEmailRecipients never
            // return null.
            if (files == null) files = new ArrayList<>();
            if (emailRecipients == null) emailRecipients = new ArrayList<>();

            return new ShareOptionsImpl(this);
        }
    }
}
