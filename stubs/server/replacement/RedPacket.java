// Replacement of the app's server for tests and the start command: one red packet. Its money was
// taken from the sender's balance when it was sent (is_money_pay); each user opens it once, for
// one share (random or equal); what nobody opens within a day goes back to the sender.
package replacement;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

final class RedPacket {
    static final long EXPIRES_MILLIS = 24L * 3600 * 1000;

    /** One share taken: by whom, how much, when. */
    static final class Share {
        final String userId;
        final BigDecimal amount;
        final long time = System.currentTimeMillis();

        Share(String userId, BigDecimal amount) {
            this.userId = userId;
            this.amount = amount;
        }
    }

    private static final SecureRandom random = new SecureRandom();
    final String senderId;
    final BigDecimal total;
    final int num;
    final boolean randomShares;
    final long sent = System.currentTimeMillis();
    final List<Share> shares = new ArrayList<>();
    private BigDecimal left;
    private boolean returned;

    RedPacket(String senderId, BigDecimal total, int num, boolean randomShares) {
        this.senderId = senderId;
        this.total = total.setScale(2, RoundingMode.DOWN);
        // at least one cent a share
        this.num = Math.max(1, Math.min(num, this.total.movePointRight(2).intValue()));
        this.randomShares = randomShares;
        this.left = this.total;
    }

    /** The share this user gets, paid into their balance; null when they had one or none is left. */
    synchronized BigDecimal open(ReplacementServer server, String userId) {
        returnIfExpired(server);
        if (returned || shares.size() >= num) return null;
        for (Share s : shares) if (s.userId.equals(userId)) return null;
        int remaining = num - shares.size();
        BigDecimal share;
        if (remaining == 1) {
            share = left;
        } else if (randomShares) {
            // between one cent and twice the average of what is left, leaving a cent for each other share
            BigDecimal cents = left.movePointRight(2);
            long max = Math.min(cents.longValue() - (remaining - 1), 2 * cents.longValue() / remaining);
            share = BigDecimal.valueOf(1 + (long) (random.nextDouble() * Math.max(0, max - 1)), 2);
        } else {
            share = total.divide(BigDecimal.valueOf(num), 2, RoundingMode.DOWN);
        }
        left = left.subtract(share);
        shares.add(new Share(userId, share));
        User user = server.userById(userId);
        if (user != null) server.moveMoney(user, share, "领取红包", "bonus");
        return share;
    }

    synchronized boolean has(String userId) {
        for (Share s : shares) if (s.userId.equals(userId)) return true;
        return false;
    }

    synchronized boolean soldOut() {
        return shares.size() >= num;
    }

    /** After a day, what nobody opened goes back to the sender. */
    synchronized void returnIfExpired(ReplacementServer server) {
        if (returned || shares.size() >= num || System.currentTimeMillis() - sent < EXPIRES_MILLIS) return;
        returned = true;
        User sender = server.userById(senderId);
        if (sender != null && left.signum() > 0) server.moveMoney(sender, left, "红包退回", "refund");
    }
}
