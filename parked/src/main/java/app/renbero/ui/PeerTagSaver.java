package app.renbero.ui;

import app.renbero.RenbeRoApp;
import app.chat.OutgoingMessageStore;
import app.chat.PeerStateStore;
import app.chat.Snapshot;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

public final class PeerTagSaver implements H6.a_2 {
    public final int kind;
    public final RenbeRoApp app;
    public final String peerHex;
    public final E0.Z_2 tagsFlow;
    public final E0.Z_2 doneFlag;

    public PeerTagSaver(RenbeRoApp app, String peerHex, E0.Z_2 tagsFlow, E0.Z_2 doneFlag, int kind) {
        this.kind = kind;
        this.app = app;
        this.peerHex = peerHex;
        this.tagsFlow = tagsFlow;
        this.doneFlag = doneFlag;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                RenbeRoApp app = this.app;
                String peerHex = this.peerHex;
                E0.V0_2 tagsFlow = this.tagsFlow;
                E0.Z_2 doneFlag = this.doneFlag;
                PeerStateStore store = app.getPeerStateStore();
                Iterable parts = Q6.l_2.T((String) tagsFlow.getValue(), new char[]{','}, 0, 6);
                ArrayList trimmedParts = new ArrayList<>(t6.n_2.n(parts, 10));
                Iterator partIterator = parts.iterator();
                while (partIterator.hasNext()) {
                    Object part = partIterator.next();
                    trimmedParts.add(Q6.l_2.b0((String) part).toString());
                }
                ArrayList nonEmptyParts = new ArrayList();
                Iterator trimmedIterator = trimmedParts.iterator();
                while (trimmedIterator.hasNext()) {
                    Object element = trimmedIterator.next();
                    String part = (String) element;
                    if (part.length() > 0) {
                        nonEmptyParts.add(element);
                    }
                }
                Set tagSet = t6.m_2.d0(nonEmptyParts);
                synchronized (store) {
                    I6.m_2.e(peerHex, "peerHex");
                    String normalizedPeerId = PeerStateStore.normalizePeerId(peerHex);
                    ArrayList trimmedTags = new ArrayList<>(t6.n_2.n(tagSet, 10));
                    Iterator tagIterator = tagSet.iterator();
                    while (tagIterator.hasNext()) {
                        Object tag = tagIterator.next();
                        trimmedTags.add(Q6.l_2.b0((String) tag).toString());
                    }
                    ArrayList nonEmptyTags = new ArrayList();
                    Iterator trimmedTagIterator = trimmedTags.iterator();
                    while (trimmedTagIterator.hasNext()) {
                        Object element = trimmedTagIterator.next();
                        String tag = (String) element;
                        if (tag.length() > 0) {
                            nonEmptyTags.add(element);
                        }
                    }
                    ArrayList validTags = new ArrayList<>(t6.n_2.n(nonEmptyTags, 10));
                    Iterator nonEmptyIterator = nonEmptyTags.iterator();
                    while (nonEmptyIterator.hasNext()) {
                        String tag = (String) nonEmptyIterator.next();
                        if (tag.length() > 40 || Q6.l_2.w(tag, '\u0000')) {
                            throw new IllegalArgumentException("invalid local tag");
                        }
                        validTags.add(tag);
                    }
                    // at most 20 tags are kept per peer
                    SortedSet updatedTags = t6.m_2.e0(t6.m_2.U(validTags, 20));
                    Map tagsByPeer = t6.y_2.l(((Snapshot) store.mutableState.getValue()).tags);
                    if (updatedTags.isEmpty()) {
                        tagsByPeer.remove(normalizedPeerId);
                    } else {
                        tagsByPeer.put(normalizedPeerId, updatedTags);
                    }
                    store.save(Snapshot.copy((Snapshot) store.mutableState.getValue(), null, null, null, t6.y_2.n(tagsByPeer), 7));
                }
                doneFlag.setValue(Boolean.FALSE);
                return s6.x_2.a;
            }
            default: {
                OutgoingMessageStore store = this.app.getOutgoingMessageStore();
                E0.Z_2 tagsFlow = this.tagsFlow;
                Set tags = (Set) tagsFlow.getValue();
                if (store.removeMessages(this.peerHex, tags)) {
                    tagsFlow.setValue(t6.v_2.c);
                }
                this.doneFlag.setValue(Boolean.FALSE);
                return s6.x_2.a;
            }
        }
    }
}
