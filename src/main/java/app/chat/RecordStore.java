package app.chat;

import kotlin.collections.CollectionsKt;
import collections.ListUtils;
import kotlin.Result.Failure;
import core.ResultUnwrapper;
import app.renbero.dedup.SecureBlobStore;
import flow.FlowUtilsKt;
import flow.MutableState;
import flow.ReadOnlyFlow;
import app.renbero.internal.ResultUtils;
import kotlin.jvm.internal.Intrinsics;
import lambdas.IndexedFunction;
import kotlin.text.Regex;
import app.renbero.regex.StringUtils;
import kotlin.text.StringsKt;
import sequences.Sequence;
import sequences.SequenceIterator;
import sequences.SequencesKt;
import app.renbero.dedup.IsNotBlankFunction;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class RecordStore {
    public static final Regex ID_PATTERN = new Regex("[0-9a-f]{32}");
    public final ReadOnlyFlow flow;
    public boolean healthy;
    public final SecureRandom random;
    public final SecureBlobStore store;
    public final MutableState state;

    public RecordStore(SecureBlobStore secureBlobStore) {
        SecureRandom secureRandom = new SecureRandom();
        this.store = secureBlobStore;
        this.random = secureRandom;
        this.healthy = true;
        Object readResult;
        try {
            readResult = secureBlobStore.read();
        } catch (Throwable th) {
            readResult = ResultUtils.createFailure(th);
        }
        Throwable readError = ResultUnwrapper.exceptionOrNull(readResult);
        List entries = CollectionsKt.emptyList();
        // Any malformed line drops all loaded entries and marks the store unhealthy.
        load:
        {
            if (readError == null) {
                String content = (String) readResult;
                if (!StringUtils.isBlank(content)) {
                    Sequence lines = SequencesKt.filter(StringUtils.lineSequence(content), IsNotBlankFunction.INSTANCE);
                    ArrayList arrayList = new ArrayList();
                    SequenceIterator sequenceIterator = new SequenceIterator(lines);
                    while (sequenceIterator.hasNext()) {
                        Object next = sequenceIterator.next();
                        Intrinsics.checkNotNullExpressionValue(next, "next(...)");
                        // Each line: v1|<non-negative long>|<32 hex id>|<base64 text>
                        List parts = StringUtils.split((String) next, new char[]{'|'}, 0, 6);
                        if (parts.size() != 4 || !Intrinsics.areEqual(parts.get(0), "v1")) {
                            this.healthy = false;
                            break load;
                        }
                        Object numberPart = parts.get(1);
                        Intrinsics.checkNotNullExpressionValue(numberPart, "get(...)");
                        Long parsed = StringsKt.toLongOrNull((String) numberPart);
                        String text = null;
                        if (parsed == null) {
                            this.healthy = false;
                            break load;
                        }
                        Long l = parsed;
                        if (l.longValue() < 0) {
                            l = null;
                        }
                        if (l == null) {
                            this.healthy = false;
                            break load;
                        }
                        long number = l.longValue();
                        Object idPart = parts.get(2);
                        Intrinsics.checkNotNullExpressionValue(idPart, "get(...)");
                        String lowerCase = ((String) idPart).toLowerCase(Locale.ROOT);
                        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                        if (!ID_PATTERN.matches(lowerCase)) {
                            lowerCase = null;
                        }
                        if (lowerCase == null) {
                            this.healthy = false;
                            break load;
                        }
                        Object decodeResult;
                        try {
                            Base64.Decoder decoder = Base64.getDecoder();
                            byte[] decodedBytes = decoder.decode((String) parts.get(3));
                            Intrinsics.checkNotNullExpressionValue(decodedBytes, "decode(...)");
                            decodeResult = StringsKt.decodeToString(decodedBytes);
                        } catch (Throwable th2) {
                            decodeResult = ResultUtils.createFailure(th2);
                        }
                        Object decoded = decodeResult;
                        if (decoded instanceof Failure) {
                            decoded = null;
                        }
                        String decodedText = (String) decoded;
                        if (decodedText == null) {
                            this.healthy = false;
                            break load;
                        }
                        if (!StringUtils.isBlank(decodedText) && decodedText.length() <= 8000 && !StringUtils.contains(decodedText, '\u0000')) {
                            text = decodedText;
                        }
                        if (text == null) {
                            this.healthy = false;
                            break load;
                        }
                        boolean duplicate = false;
                        if (!arrayList.isEmpty()) {
                            Iterator it = arrayList.iterator();
                            while (true) {
                                if (!it.hasNext()) {
                                    break;
                                }
                                if (Intrinsics.areEqual(((RankedValue) it.next()).idHex, lowerCase)) {
                                    duplicate = true;
                                    break;
                                }
                            }
                        }
                        if (duplicate || arrayList.size() >= 2000) {
                            this.healthy = false;
                            break load;
                        }
                        arrayList.add(new RankedValue(lowerCase, number, text));
                    }
                    entries = ListUtils.sortedWith(arrayList, ((java.util.Comparator<Object>) new SortComparator(10)).thenComparing(entry -> ((RankedValue) entry).value));
                }
            } else {
                this.healthy = false;
            }
        }
        this.state = FlowUtilsKt.create(entries);
        this.flow = new ReadOnlyFlow(this.state);
    }

    public final boolean publish(List list) {
        if (list.equals(this.state.getValue())) {
            return true;
        }
        try {
            SecureBlobStore secureBlobStore = this.store;
            String text = ListUtils.joinToString(list, "\n", null, null, new IndexedFunction(18), 30);
            secureBlobStore.write(text.length() == 0 ? "" : text + '\n');
            this.state.updateState(null, list);
            return true;
        } catch (RuntimeException e) {
            this.healthy = false;
            return false;
        }
    }
}
