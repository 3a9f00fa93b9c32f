/*
 * Gathers shared constants: request codes for activity results, string keys used to label requests
 * and preferences, fixed coordinates and addresses, plus a static ConnectionDetector slot. The
 * detector is null until ApplicationUtils.onCreate assigns it.
 */
package com.pririren.main;

public class ConstantUtils {

    public final static double LATITUDE = 0;
    public final static double LONGITUDE = 0;
    public static final String GOOGLE_CONSOLE_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Request codes 3, 18, 19, 22 and 23 are all distinct, so a result handler can tell apart
     * which request returned.
     */
    public static final int REQUEST_CODE_ADDPOST = 18;
    public static final int REQUEST_CODE_ADDCOMMENT = 19;
    public static final String ADD_REMOVE = "add_remove";
    public static final String REQ_GROUP = "req_group";
    public static final String SEARCH_GROUP = "search_group";
    public static final String MY_GROUPS = "mygroups";
    public static final String NEARBYGROUPS = "nearbygroups";
    public static final String LIKE_DISLIKE = "like_dislike";
    public static final String GETAROUNDPOST = "getaroundpost";
    public static final String GETHOTSTUFF = "gethotstuff";
    public static final int REQUEST_CODE_CROP_IMAGE = 3;
    public static final String POST_COMMENT = "post_comment";
    public static final String KEY_PUSH_RESISTER = "key_push_resister";
    /**
     * Assigned in ApplicationUtils.onCreate; reading it before the Application starts gives null.
     */
    public static ConnectionDetector cd;
    /**Request Code's for Camera and external SD*/
    public static final int REQUEST_CODE_GALLERY_IMAGES =22;
    public static final int REQUEST_CODE_CAMERA_PIC =23;
    public static final String KEY_CREATE_POST = "key_create_post";
    public static final String GETMYALLPOSTS = "getmyallposts";
    public static final String GETMYREPLYPOSTS = "getmyreplyposts";
    public static final String GETNOTIF_LIST = "getnotif_list";
    public static final String GETPOSTDETAIL = "getpostdetail";
    public static final String NOTIFICATION_SEEN = "notificationseen";
    public static final String GETMYTOPPOSTS = "getmytopposts";
    public static final String HASHTAGLIST="hashtaglist";
    
    public final static String BASE_URL = "https://backend.example/api/";
    public static final String FACEBOOK_PAGE="https://www.facebook.com/";
}
