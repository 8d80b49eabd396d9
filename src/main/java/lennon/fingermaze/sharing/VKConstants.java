/*
 * VK application id given to each Api client VKSharingActivity builds.
 */
package lennon.fingermaze.sharing;

public class VKConstants {
    public static final String API_ID = "YOUR_VK_API_ID";
}
