/*
 * Carries the two JSON objects that a successful platform login hands to PlatformUtil.
 */
package platforms;

import org.json.JSONObject;

public class PlatformLoginData {
    public JSONObject loginData;
    public JSONObject userData;
}
