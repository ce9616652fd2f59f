// Replacement of the app's server for tests and the start command: one work or item post (the
// forum) with its applicants, the chosen worker, the wage and the two reviews; an item's order.
package replacement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/** A work ("1") or item ("2") post. Fields are changed only while holding the server's lock. */
public final class Post {
    /** Numbers applications and reviews in the order they happen. */
    private static final AtomicLong ORDER = new AtomicLong();

    /** A review of a work: type "1" by the poster about the worker, "2" by the worker about the poster; star 0-5. */
    public static final class Review {
        public final String from, to, type, content, star;
        public final long time = System.currentTimeMillis();
        final long order = ORDER.incrementAndGet();

        Review(String from, String to, String type, String content, String star) {
            this.from = from;
            this.to = to;
            this.type = type;
            this.content = content;
            this.star = star;
        }
    }

    /**
     * The order of an item (one per item): the buyer, where it goes, when it was made, the amount
     * (the price), payment, shipping, receipt and the refund ("0" none, "1" asked, "2" agreed and
     * refunded, "3" refused) with the buyer's reason.
     */
    public static final class Order {
        public final String buyer, toShName, toShMobile, toShAddres, amount;
        public final long time = System.currentTimeMillis();
        final long order = ORDER.incrementAndGet();
        public boolean paid, received;
        public String logistics = "", oddNumbers = "", returnStatus = "0", refundReason = "";
        /** When it was shipped, 0 until then. */
        public long shipTime;

        public Order(String buyer, String toShName, String toShMobile, String toShAddres, String amount) {
            this.buyer = buyer;
            this.toShName = toShName;
            this.toShMobile = toShMobile;
            this.toShAddres = toShAddres;
            this.amount = amount;
        }
    }

    public String id, userId, forum, workType, categoryId, title, content, mobile, address, lng, lat;
    public String meetTime, price, salaryOne, salaryTwo;
    public final List<String> files = new ArrayList<>();
    public final long createTime = System.currentTimeMillis();
    /** The publishing fee is paid (or it was free): only then is the post published. */
    public boolean paid;
    public int browse;
    /** The applicants' user ids in the order they applied, each with the order of its application. */
    public final Map<String, Long> applicants = new LinkedHashMap<>();
    /** The chosen worker's user id, "" while open. */
    public String worker = "";
    public boolean wagePaid, completed;
    public final List<Review> reviews = new ArrayList<>();
    /** An item's order, null while it is on show (or after its order was cancelled). */
    public Order order;
    /** The seller took the item off show. */
    public boolean delisted;

    void apply(String userId) {
        applicants.put(userId, ORDER.incrementAndGet());
    }

    boolean isLongWork() {
        return forum.equals("1") && workType.equals("2");
    }

    /** The money as shown: the price, or a long work's salary range. */
    String money() {
        return isLongWork() ? salaryOne + "-" + salaryTwo : price;
    }

    /** The wage the poster pays the worker: the price, or a long work's lower salary. */
    String wage() {
        return isLongWork() ? salaryOne : price;
    }

    /** The review of that type, or null. */
    Review review(String type) {
        for (Review r : reviews) if (r.type.equals(type)) return r;
        return null;
    }

    /** The poster's stage: "1" open, "2" worker chosen, "3" wage paid, "4" poster reviewed. */
    String stage() {
        if (worker.isEmpty()) return "1";
        if (!wagePaid) return "2";
        return review("1") == null ? "3" : "4";
    }

    /** The status of an applicant: "1" applied, "2" chosen, "3" completed, "4" paid, "5" worker reviewed. */
    String workStatus(String userId) {
        if (!worker.equals(userId)) return "1";
        if (!completed) return "2";
        if (!wagePaid) return "3";
        return review("2") == null ? "4" : "5";
    }

    /** An item's status: "1" on show, "2" ordered (unpaid), "3" paid, "4" shipped, "5" received, "6" reviewed by the buyer. */
    String itemStatus() {
        if (order == null) return "1";
        if (!order.paid) return "2";
        if (order.shipTime == 0) return "3";
        if (!order.received) return "4";
        return review("3") == null ? "5" : "6";
    }
}
