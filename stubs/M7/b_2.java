// Stands in for the JSON object class of the JSON library the primary path's bodies come in
// (kept under the name the first commit uses): the framework's org.json.JSONObject.
package M7;

import org.json.JSONException;
import org.json.JSONObject;

public class b_2 extends JSONObject {
    public b_2(String json) throws JSONException {
        super(json);
    }
}
