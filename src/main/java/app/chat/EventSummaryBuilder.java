/*
 * Collects changes to one ChatMessage (replacement text, three flags, entries and per-key reactor
 * sets), and build turns them into a ResolvedChatMessage. The text starts as the message's own
 * text, and the flags start false.
 */
package app.chat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class EventSummaryBuilder {
    public final ChatMessage account;
    public String text;
    public boolean edited;
    public boolean muted;
    public final ArrayList entries = new ArrayList();
    public boolean archived;
    /**
     * Maps each reaction key to the set of reactors; build reports only the set sizes.
     */
    public final LinkedHashMap<String, Set<String>> reactionsByKey = new LinkedHashMap<>();

    public EventSummaryBuilder(ChatMessage account) {
        this.account = account;
        this.text = account.text;
    }

    public final ResolvedChatMessage build() {
        String title = this.text;
        boolean isPinned = this.edited;
        boolean isMuted = this.muted;
        LinkedHashMap reactionsByKey = this.reactionsByKey;
        // Each key's count is the size of its reactor set; zero counts are dropped and insertion
        // order is kept. For example {up=[a,b], down=[]} becomes {up=2}.
        LinkedHashMap reactionCounts = new LinkedHashMap(t6.y_2.e(reactionsByKey.size()));
        for (Map.Entry entry : (Set<Map.Entry>) reactionsByKey.entrySet()) {
            reactionCounts.put(entry.getKey(), ((Set) entry.getValue()).size());
        }
        Map visibleReactionCounts = new LinkedHashMap();
        for (Map.Entry entry : (Set<Map.Entry>) reactionCounts.entrySet()) {
            if (((Number) entry.getValue()).intValue() > 0) {
                visibleReactionCounts.put(entry.getKey(), entry.getValue());
            }
        }
        boolean isEdited = this.archived;
        List editHistory = t6.m_2.Z(this.entries);
        // By position, edited fills the third constructor argument, muted the fourth and archived
        // the sixth, whatever the local names say.
        return new ResolvedChatMessage(this.account, title, isPinned, isMuted, visibleReactionCounts, isEdited, editHistory);
    }
}
