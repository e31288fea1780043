// Stand-in for the Crisp chat SDK (Crisp, a hosted support chat service, cannot be reached here):
// keeps the website id and the user details the app passes, which ChatView shows.
package im.crisp.sdk;

import android.content.Context;

public class Crisp {
    private static Crisp sInstance;

    String websiteId;

    private Crisp() {
    }

    public static void initialize(Context context) {
        sInstance = new Crisp();
    }

    public static Crisp getInstance() {
        return sInstance;
    }

    public void setWebsiteId(String websiteId) {
        this.websiteId = websiteId;
    }

    public static class User {
        static String email;
        static String nickname;
        static String phone;
        static String avatar;

        public static void setEmail(String email) {
            User.email = email;
        }

        public static void setNickname(String nickname) {
            User.nickname = nickname;
        }

        public static void setPhone(String phone) {
            User.phone = phone;
        }

        public static void setAvatar(String avatar) {
            User.avatar = avatar;
        }
    }

    public static class Session {
        /** Forgets the user's details, as when a user logs out. */
        public static void reset() {
            User.email = null;
            User.nickname = null;
            User.phone = null;
            User.avatar = null;
        }
    }
}
