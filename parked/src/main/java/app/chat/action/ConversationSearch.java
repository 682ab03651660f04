/*
 * Searches a list of conversation items for a free-text query and returns at most 50 matches. The
 * query is length-checked, trimmed, lower-cased with Locale.ROOT and split on whitespace into 1 to
 * 8 terms. Only then is a lazy sequence built over the items; it applies the item filters, the
 * term filter and the sort before taking the result. Any query that fails a check gets the shared
 * empty list rather than an error.
 */
package app.chat.action;

import app.renbero.adapters.SequenceAdapter;
import app.renbero.builders.ListBuilder;
import app.renbero.collections.CollectionUtils;
import app.renbero.collections.EmptyLists;
import app.renbero.core.AnswerTimeoutContinuation;
import app.renbero.internal.ListUtils;
import app.renbero.lambdas.ListBoundLambda;
import app.renbero.lan2.TrustHasher;
import app.renbero.regex.StringUtils;
import app.renbero.regex.StringUtils2;
import app.renbero.runtime.Intrinsics;
import app.renbero.sequences.FilteringSequence;
import app.renbero.sequences.SequenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ConversationSearch {
    /**
     * Singleton used as the receiver of the isBoundedCandidate reference inside search, since
     * search itself is static.
     */
    public static final ConversationSearch INSTANCE = new ConversationSearch();

    public static List search(ListBuilder items, String query) {
        ConversationSearch obj = INSTANCE;
        Intrinsics.checkNotNullParameter(items, "items");
        Intrinsics.checkNotNullParameter(query, "query");
        // Empty queries and queries over 256 bytes match nothing.
        byte[] queryBytes = StringUtils2.encodeToBytes(query);
        // The byte check runs on the raw query before trimming, so "   " passes it. It then trims
        // to "", splits into a single empty part that the term filter removes, and ends with no
        // terms and the empty result.
        if (queryBytes.length != 0 && queryBytes.length <= 256) {
            String normalizeQueryTerms = StringUtils.trim(query).toString();
            Locale local = Locale.ROOT;
            String lowerCase = normalizeQueryTerms.toLowerCase(local);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
            Pattern compile = Pattern.compile("\\s+");
            Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
            StringUtils.checkSplitLimit(0);
            Matcher matcher = compile.matcher(lowerCase);
            List normalizeQueryTerms2;
            // Hand-rolled split on runs of whitespace: "hello  world" gives ["hello", "world"],
            // and with no match the whole string is the only part. The last part is always added,
            // even when empty.
            if (!matcher.find()) {
                normalizeQueryTerms2 = ListUtils.listOf(lowerCase.toString());
            } else {
                ArrayList parts = new ArrayList(10);
                int i = 0;
                do {
                    parts.add(lowerCase.subSequence(i, matcher.start()).toString());
                    i = matcher.end();
                } while (matcher.find());
                parts.add(lowerCase.subSequence(i, lowerCase.length()).toString());
                normalizeQueryTerms2 = parts;
            }
            ArrayList terms = new ArrayList();
            for (Object term : normalizeQueryTerms2) {
                if (((String) term).length() > 0) {
                    terms.add(term);
                }
            }
            // Nine or more non-empty terms return the empty list rather than using the first
            // eight. Only the first 500 items of the list are scanned, so a match at position 600
            // is never returned however well it would rank.
            if (!terms.isEmpty() && terms.size() <= 8) {
                // Drops deleted items, filters by bounds and terms, sorts and keeps the first 50.
                return SequenceUtils.toList(SequenceUtils.take(new SequenceAdapter(2, SequenceUtils.filter(SequenceUtils.filter(new FilteringSequence(CollectionUtils.asSequence(CollectionUtils.take(500, items)), false, DeletedForEveryoneProperty.deletedForEveryoneProperty), new TrustHasher(1, obj, ConversationSearch.class, "isBoundedCandidate", "isBoundedCandidate(Lapp/renbero/shared/chat/LocalConversationSearchItem;)Z", 0, 6)), new ListBoundLambda(terms, 1)), new AnswerTimeoutContinuation(new MultiKeyComparator(1), 11)), 50));
            }
        }
        return EmptyLists.INSTANCE;
    }
}
