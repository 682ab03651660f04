/*
 * Click handler with two behaviors selected by mode. Mode 0 sets the person's contact flag in the
 * mesh and writes false to the state. Any other mode reads a label from the state and assigns it
 * to every public key of the matching contact. That mode casts the state value to String, so it
 * must be given a state that holds a string.
 */
package app.renbero.ui;

import app.renbero.RenbeRoApp;
import app.renbero.mesh.MeshController;
import base.UnitValue;
import collections.CollectionUtils;
import collections.EmptyList;
import contacts.ContactEntry;
import app.renbero.delivery2.PeerInfo;
import app.renbero.delivery2.PeerRegistry;
import app.renbero.delivery2.PersonInfo;
import app.renbero.dedup.PeerBook;
import app.renbero.dedup.TrustedContact;
import functions.Function0;
import app.renbero.trust.MutableState;

import java.util.ArrayList;

public final class ContactKeyAction implements Function0 {
    public final int mode;
    public final RenbeRoApp app;
    public final PersonInfo person;
    public final MutableState state;

    public ContactKeyAction(RenbeRoApp renbeRoApp, PersonInfo personInfo, MutableState mutableState, int i) {
        this.mode = i;
        this.app = renbeRoApp;
        this.person = personInfo;
        this.state = mutableState;
    }

    @Override
    public final Object invoke() {
        UnitValue unit = UnitValue.INSTANCE;
        switch (this.mode) {
            case 0:
                this.app.getMesh().setContactFlag(this.person.key, true);
                this.state.setValue(Boolean.FALSE);
                return unit;
            default: {
                MeshController mesh = this.app.getMesh();
                String str = this.person.key;
                String str2 = (String) this.state.getValue();
                byte[] defaultKey = MeshController.DEFAULT_KEY;
                ArrayList contacts = mesh.listContacts(EmptyList.INSTANCE);
                ContactEntry match = null;
                // Finds the first contact whose person key equals this person's key; with no
                // match, nothing is changed.
                for (Object candidate : contacts) {
                    if (((ContactEntry) candidate).person.key.equals(str)) {
                        match = (ContactEntry) candidate;
                        break;
                    }
                }
                if (match != null) {
                    Iterable peers = match.person.peers;
                    // Gathers every peer public key of the matched contact so the label applies to
                    // all of them at once.
                    ArrayList arrayList = new ArrayList<>(CollectionUtils.sizeOrDefault(peers, 10));
                    for (PeerInfo peer : (Iterable<PeerInfo>) peers) {
                        arrayList.add(peer.publicKey);
                    }
                    PeerBook peerBook = mesh.peerBook;
                    // The stored labels are rewritten and the mesh refreshed only when the peer
                    // book accepts the label.
                    if (peerBook.assignLabel(str2, arrayList)) {
                        for (Object keyObj : arrayList) {
                            byte[] bArr = (byte[]) keyObj;
                            TrustedContact d = peerBook.find(bArr);
                            // Each key takes the name its trusted contact now has, or null when
                            // the book has no entry for it.
                            String str3 = d != null ? d.name : null;
                            PeerRegistry.setLabel(mesh.store, bArr, str3);
                        }
                        mesh.refresh();
                    }
                }
                return unit;
            }
        }
    }
}
