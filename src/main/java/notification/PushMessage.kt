package notification

/**
 * The data of a push message: "id" (the push id), "title", "body" and "url" (the link opened on
 * a tap).
 */
class PushMessage(private val data: Map<String, String>) {
    /**
     * Each key that is missing gives null.
     */
    val id: String? get() = data["id"]
    val title: String? get() = data["title"]
    val body: String? get() = data["body"]
    val url: String? get() = data["url"]

    fun containsKey(key: String): Boolean = data.containsKey(key)

    /**
     * Returns the same map, not a copy.
     */
    fun toMap(): Map<String, String> = data

    /**
     * The key of the message's notification: its push id, so a message shown again replaces its
     * own notification.
     */
    fun notificationKey(): String? = id
}
