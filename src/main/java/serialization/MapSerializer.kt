package serialization

import org.json.JSONObject

/**
 * Turns a message's data into a JSON string (for intent extras and work input) and back.
 */
object MapSerializer {
    /**
     * JSONObject(map) copies the entries, so later changes to the map do not reach the string.
     */
    fun serialize(map: Map<String, String>): String = JSONObject(map).toString()

    fun deserialize(json: String): Map<String, String> {
        val obj = JSONObject(json)
        // Every value comes back as a string; getString throws only for a missing key.
        return obj.keys().asSequence().associateWith { obj.getString(it) }
    }
}
