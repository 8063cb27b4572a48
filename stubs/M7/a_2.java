// Stands in for the JSON array class of the JSON library the primary path's bodies come in
// (kept under the name the first commit uses): the framework's org.json.JSONArray.
package M7;

import org.json.JSONArray;
import org.json.JSONException;

public class a_2 extends JSONArray {
    public a_2(String json) throws JSONException {
        super(json);
    }
}
