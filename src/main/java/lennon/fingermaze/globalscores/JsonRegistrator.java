/*
 * Holds one shared Gson instance, created once when the class initializes.
 */
package lennon.fingermaze.globalscores;

import com.google.gson.Gson;

public class JsonRegistrator
{
    public static Gson JSON;
    
    static
    {
        JSON = new Gson();
    }
}
