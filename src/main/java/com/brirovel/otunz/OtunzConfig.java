/*
 * Gathers the server endpoints, a fan page address, a save folder on external storage and a
 * preference key as shared constants. Each endpoint is the base URL followed by a fixed path under
 * /api_otunz, and its value is fixed once the API class initializes.
 */
package com.brirovel.otunz;

import android.os.Environment;

public class OtunzConfig {

    public static class API {
        /**
         * Read once, when API is first used, from the system property otunz.api.base, with a
         * built-in default when the property is unset. Changing the property afterwards does not
         * change any endpoint, because they are already concatenated.
         */
        public static final String BASE_URL = System.getProperty("otunz.api.base", "https://api.example");
        public static final String PUBLIC_FEEDS = BASE_URL + "/api_otunz/feeds";
        public static final String TOP_FEEDS = BASE_URL + "/api_otunz/topfeed";
        public static final String SINGLE_FEED = BASE_URL + "/api_otunz/feed";
        public static final String SEND_IMAGE = BASE_URL + "/api_otunz/send_image";
        public static final String MY_FEEDS = BASE_URL + "/api_otunz/myfeed";
        public static final String LOGOUT = BASE_URL + "/api_otunz/logout";
        public static final String DELETE_FEED = BASE_URL + "/api_otunz/delete_feed";
        public static final String GET_COMMENTS = BASE_URL + "/api_otunz/comments";
        public static final String ADD_COMMENT = BASE_URL + "/api_otunz/add_comment";
        public static final String EDIT_COMMENT = BASE_URL + "/api_otunz/edit_comment";
        public static final String REGISTER_PUSH = BASE_URL + "/api_otunz/register_push";
        public static final String DELETE_COMMENT = BASE_URL + "/api_otunz/del_comment";
        public static final String GET_NOTIFICATIONS = BASE_URL + "/api_otunz/notifications";
        public static final String NOTIFICATION_UNREAD_COUNT = BASE_URL + "/api_otunz/notification_unread_count";
        public static final String READ_NOTIFICATION = BASE_URL + "/api_otunz/read_notification";
        public static final String LIKE = BASE_URL + "/api_otunz/like";
    }

    public static final String FACEBOOK_FANPAGE = "https://www.facebook.com/examplepage";

    public static class Storage {
        /**
         * Evaluated when Storage is first used, so SAVE_PATH becomes the external storage root at
         * that moment plus /OTUNZ/.
         */
        public static final String BASE_STORAGE = Environment.getExternalStorageDirectory().getAbsolutePath();
        public static final String SAVE_PATH = BASE_STORAGE + "/OTUNZ/";
    }

    public static class Preferences {
        /**
         * Holds the preference key as one constant, so code that writes the value and code that
         * reads it use the same name.
         */
        public static final String FEED_COUNTRY = "feed_country";
    }
}
