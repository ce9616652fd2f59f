// Replacement of the app's server for tests and the start command: one group chat. Fields are
// changed only while holding the group's lock.
package replacement;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
    /** How many messages there were when each member last read the history, by user id. */
    final Map<String, Integer> read = new HashMap<>();

    Group(String id, String ownerId) {
        this.id = id;
        this.ownerId = ownerId;
        members.add(ownerId);
    }

    synchronized boolean has(String userId) {
        return members.contains(userId);
    }

    /** The name shown for the group: its title, or "群聊" until a member names it. */
    synchronized String shownTitle() {
        return title.isEmpty() ? "群聊" : title;
    }

    /** The app's is_edit: "1" once a member has named the group, else "0". */
    synchronized String isEdit() {
        return title.isEmpty() ? "0" : "1";
    }

    /** How many messages from others came after the member last read the history. */
    synchronized int unread(String userId) {
        int n = 0;
        for (int i = read.getOrDefault(userId, 0); i < messages.size(); i++) {
            if (!ChatServer.text(messages.get(i), "user_id").equals(userId)) n++;
        }
        return n;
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
