// Replacement of the app's server for tests and the start command: one group chat. Fields are
// changed only while holding the group's lock.
package replacement;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

public final class Group {
    public final String id;
    public String ownerId;
    /** "" until a member names it. */
    public String title = "";
    public String notice = "";
    /** Member user ids, in the order they joined. */
    public final List<String> members = new ArrayList<>();
    /** Every message, oldest first. */
    final List<JsonObject> messages = new ArrayList<>();

    Group(String id, String ownerId) {
        this.id = id;
        this.ownerId = ownerId;
        members.add(ownerId);
    }

    synchronized boolean has(String userId) {
        return members.contains(userId);
    }

    synchronized List<String> memberIds() {
        return new ArrayList<>(members);
    }

    /** The messages so far, oldest first. */
    public synchronized List<JsonObject> messages() {
        return new ArrayList<>(messages);
    }

    synchronized JsonObject message(String msgId) {
        for (JsonObject m : messages) if (ChatServer.text(m, "msg_id").equals(msgId)) return m;
        return null;
    }
}
