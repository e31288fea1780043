/*
 * Invitation screen data parsed by Gson: display texts, an invite code, share text and an optional
 * More block that pairs a text with a link. Nothing can be changed after parsing.
 */
package com.obsaza.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Invite {
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("header_title")
    @Expose
    private String headerTitle;
    @SerializedName("invite_code")
    @Expose
    private String inviteCode;
    @SerializedName("more")
    @Expose
    private More more;
    @SerializedName("share_text")
    @Expose
    private String shareText;
    @SerializedName("title")
    @Expose
    private String title;

    public String getHeaderTitle() {
        return this.headerTitle;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public More getMore() {
        return this.more;
    }

    public String getInviteCode() {
        return this.inviteCode;
    }

    public String getShareText() {
        return this.shareText;
    }

    /**
     * Inner holder for a text and its link, both null if missing.
     */
    public class More {
        @SerializedName("link")
        @Expose
        private String link;
        @SerializedName("text")
        @Expose
        private String text;

        public More() {
        }

        public String getText() {
            return this.text;
        }

        public String getLink() {
            return this.link;
        }
    }
}
