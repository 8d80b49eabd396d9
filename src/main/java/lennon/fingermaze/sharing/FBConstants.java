/*
 * Facebook settings for the sharing screen: the app id, the permissions asked for at login, and an
 * icon image address.
 */
package lennon.fingermaze.sharing;

public class FBConstants {
    public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
    
    public static final String PUBLISH_ACTIONS = "publish_actions";
    /**
     * Passed as the permission list to authorize in FBSharingActivity.loginToFacebook.
     */
    public static final String[] PERMISSIONS = {"email", "publish_actions"};
    
    public static final String ANGRY_FACE_ICON = "http://images.example/fingermaze/angry_face.jpg";
}
