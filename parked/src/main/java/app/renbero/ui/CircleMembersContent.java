/*
 * Fills in one entry of a circle list for a given index. It reads the CircleMemberRef at that
 * index and uses the stored manifest to derive three things: member summaries with manage rights,
 * an epoch key delivery summary, and whether this device holds the current epoch key. It also
 * loads the circle's events, file references and content items. It then builds or reuses action
 * handlers tied to app, the ref and context, and passes everything to
 * AccountScreenKt.SettingsSections. Data is read again on every pass through h; only the handlers
 * can carry over between passes.
 */
package app.renbero.ui;

import android.content.Context;

import app.renbero.RenbeRoApp;
import app.renbero.circle.CircleDeliveryTargetStatus;
import app.renbero.crypto.noise.NoiseCrypto;
import app.renbero.help.TypographyPreferences;
import app.renbero.shared.circle.CircleRole;
import app.renbero.shared.ui.TypographyFontFamily;
import app.circle.CircleDevice;
import app.circle.CircleId;
import app.circle.CircleManifest;
import app.circle.CircleMember;
import app.circle.MemberId;
import app.circle.envelope.CircleDeliveryTarget;
import app.circle.envelope.CircleDeliveryTracker;
import app.circle.envelope.CircleEpochKeyDeliverySummary;
import app.circle.envelope.CircleManager;
import app.circle.envelope.CircleMemberRef;
import app.circle.envelope.CircleMessenger;
import app.circle.envelope.CircleStateStore;
import app.circle.envelope.MemberSummary;
import dallavex.CirclePublicKey;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class CircleMembersContent extends I6.n_2 implements H6.g {
    /**
     * Read with the index argument of h; an index outside its range makes get throw before
     * anything else runs.
     */
    public final List entries;
    public final RenbeRoApp app;
    public final Context context;
    public final d.i navigator;
    public final String pendingNotice;
    public final E0.Z_2 stateHolder;
    public final E0.Z_2 stateOwner;
    public final E0.f0_2 scopeFactory;
    public final E0.Z_2 onOpenMember;
    public final E0.Z_2 typographyState;
    public final E0.Z_2 onLeaveCircle;

    /**
     * Stores the arguments as given. typographyState is read through getValue on each pass, so a
     * changed value shows up on the next pass.
     */
    public CircleMembersContent(List list, RenbeRoApp renbeRoApp, Context context, d.i navigator, String pendingNotice, E0.Z_2 stateHolder, E0.Z_2 stateOwner, E0.f0_2 scopeFactory, E0.Z_2 onOpenMember, E0.Z_2 typographyState, E0.Z_2 onLeaveCircle) {
        super(4);
        this.entries = list;
        this.app = renbeRoApp;
        this.context = context;
        this.navigator = navigator;
        this.pendingNotice = pendingNotice;
        this.stateHolder = stateHolder;
        this.stateOwner = stateOwner;
        this.scopeFactory = scopeFactory;
        this.onOpenMember = onOpenMember;
        this.typographyState = typographyState;
        this.onLeaveCircle = onLeaveCircle;
    }

    @Override
    public final Object h(Object obj, Object obj2, Object obj3, Object obj4) {
        o0.b_2 itemScope = (o0.b_2) obj;
        int index = ((Number) obj2).intValue();
        E0.o_2 composer = (E0.o_2) obj3;
        int changed = ((Number) obj4).intValue();
        // The bits for itemScope (2 and 4) are filled from composer.g only when the caller left
        // both clear. Example: changed = 0 with g true becomes 4.
        if ((changed & 6) == 0) {
            changed |= composer.g(itemScope) ? 4 : 2;
        }
        // The same applies to index with bits 16 and 32: changed = 4 with composer.e(index) false
        // becomes 20.
        if ((changed & 48) == 0) {
            changed |= composer.e(index) ? 32 : 16;
        }
        // Mask 147 keeps bits 1, 2, 16 and 128, so the second argument is false only when those
        // bits read exactly 146, e.g. changed = 146.
        if (composer.P(changed & 1, (changed & 147) != 146)) {
            // The ref is read afresh on each pass, so a replaced entry at the same index is picked
            // up.
            CircleMemberRef circleMemberRef = (CircleMemberRef) this.entries.get(index);
            // Opened here with a fixed key and closed by composer.p(false) after SettingsSections,
            // inside the same branch.
            composer.X(1242866059);
            RenbeRoApp renbeRoApp = this.app;
            CircleManager circleManager = renbeRoApp.circleManager();
            CircleId circleId = circleMemberRef.circleId;
            I6.m_2.e(circleId, "circleId");
            CircleManifest manifest = circleManager.store.findManifest(circleId);
            List members;
            // With no stored manifest, members is t6.t_2.c and no role checks run.
            if (manifest == null) {
                members = t6.t_2.c;
            } else {
                MemberId localMemberId = circleManager.localMemberId();
                CircleMember localMember = manifest.findMember(localMemberId);
                // Null when the local member is missing from the manifest; then no row can be
                // managed, because neither role test matches null.
                CircleRole localRole;
                if (localMember != null) {
                    localRole = localMember.role;
                } else {
                    localRole = null;
                }
                Iterable manifestMembers = manifest.members;
                // Sized via t6.n_2.n over the manifest members with 10; one summary is added per
                // member, in manifest order.
                ArrayList summaries = new ArrayList<>(t6.n_2.n(manifestMembers, 10));
                for (CircleMember member : (Iterable<CircleMember>) manifestMembers) {
                    MemberId memberId = member.id;
                    int deviceCount = member.devices.size();
                    boolean isSelf = member.id.equals(localMemberId);
                    boolean canManage;
                    // Owners may manage everyone except owners; admins may manage plain members only.
                    if (!member.id.equals(localMemberId)) {
                        CircleRole memberRole = member.role;
                        // Examples: local ADMIN with member MEMBER gives true; local ADMIN with
                        // member ADMIN gives false; local OWNER with member OWNER gives false.
                        if (memberRole != CircleRole.OWNER && (localRole == CircleRole.OWNER || localRole == CircleRole.ADMIN && memberRole == CircleRole.MEMBER)) {
                            canManage = true;
                        } else {
                            canManage = false;
                        }
                    } else {
                        canManage = false;
                    }
                    // isSelf and canManage are never both true, because the self case forces
                    // canManage to false.
                    summaries.add(new MemberSummary(memberId, member.role, deviceCount, isSelf, canManage));
                }
                members = summaries;
            }
            CircleMessenger messenger = renbeRoApp.circleMessenger();
            CircleId circleId2 = circleMemberRef.circleId;
            // Both event lists, the file references and the content items are loaded for the same
            // circle id on every pass and are not remembered.
            List circleEvents = messenger.loadCircleEvents(circleId2);
            List fileReferences = renbeRoApp.contentStore().loadFileReferences(circleId2);
            List contentItems = renbeRoApp.contentStore().loadContentItems(circleId2);
            ArrayList events = renbeRoApp.circleMessenger().loadEvents(circleId2);
            CircleManager circleManager2 = renbeRoApp.circleManager();
            // The manifest is looked up again through a fresh circleManager call; with no manifest
            // the summary passed on is null.
            CircleManifest manifest2 = circleManager2.store.findManifest(circleId2);
            CircleEpochKeyDeliverySummary deliverySummary;
            if (manifest2 == null) {
                deliverySummary = null;
            } else {
                CirclePublicKey localKey = circleManager2.localStaticKey();
                ArrayList allDevices = new ArrayList<>();
                Iterator memberIterator = manifest2.members.iterator();
                while (memberIterator.hasNext()) {
                    // Each member's device list is handed with allDevices to t6.r_2.p; the
                    // filtering below then reads allDevices.
                    t6.r_2.p(((CircleMember) memberIterator.next()).devices, allDevices);
                }
                ArrayList peerDevices = new ArrayList<>();
                int deviceTotal = allDevices.size();
                int deviceIndex = 0;
                while (deviceIndex < deviceTotal) {
                    Object device = allDevices.get(deviceIndex);
                    deviceIndex++;
                    // Devices whose key equals localStaticKey() are dropped, so this device never
                    // counts toward the total.
                    if (!((CircleDevice) device).key.equals(localKey)) {
                        peerDevices.add(device);
                    }
                }
                ArrayList peerKeys = new ArrayList<>(t6.n_2.n(peerDevices, 10));
                int peerTotal = peerDevices.size();
                int peerIndex = 0;
                while (peerIndex < peerTotal) {
                    Object device = peerDevices.get(peerIndex);
                    peerIndex++;
                    CircleDevice circleDevice = (CircleDevice) device;
                    // Each remaining device becomes a peer key: NoiseCrypto derives a peer id from
                    // its static key bytes, and CircleManager.peerKey turns that id into the key
                    // compared with delivered peer ids.
                    peerKeys.add(CircleManager.peerKey(NoiseCrypto.INSTANCE.peerIdFromStatic(circleDevice.keyBytes())));
                }
                // The total in the summary is the size of this list from t6.m_2.w, not the raw
                // device count.
                List distinctPeers = t6.m_2.w(peerKeys);
                CircleDeliveryTracker tracker = circleManager2.deliveryTracker;
                long epoch = manifest2.epoch;
                // Only targets for the manifest's current epoch are read, so deliveries for
                // earlier epochs never count.
                Iterable targets = tracker.targets(circleId2, epoch);
                ArrayList deliveredTargets = new ArrayList<>();
                for (Object target : targets) {
                    // Targets in any status other than DELIVERED are skipped.
                    if (((CircleDeliveryTarget) target).status == CircleDeliveryTargetStatus.DELIVERED) {
                        deliveredTargets.add(target);
                    }
                }
                ArrayList deliveredPeerIds = new ArrayList<>(t6.n_2.n(deliveredTargets, 10));
                int deliveredTotal = deliveredTargets.size();
                int deliveredIndex = 0;
                while (deliveredIndex < deliveredTotal) {
                    Object target = deliveredTargets.get(deliveredIndex);
                    deliveredIndex++;
                    deliveredPeerIds.add(((CircleDeliveryTarget) target).peerId);
                }
                // The delivered peer ids are collected through t6.m_2.d0 into a set used for the
                // contains checks below.
                Set deliveredPeers = t6.m_2.d0(deliveredPeerIds);
                // Number of peer devices that already received the key of the current epoch.
                int deliveredCount;
                if (distinctPeers.isEmpty()) {
                    deliveredCount = 0;
                } else {
                    Iterator peerIterator = distinctPeers.iterator();
                    deliveredCount = 0;
                    while (peerIterator.hasNext()) {
                        // Each peer in distinctPeers found among the delivered ids adds one;
                        // delivered ids with no matching peer add nothing. Example: peers A, B, C
                        // with delivered A, C, X give 2. If the counter wraps negative after int
                        // overflow, P5.V7_2.l() runs and throw null raises a NullPointerException.
                        if (deliveredPeers.contains(peerIterator.next()) && ++deliveredCount < 0) {
                            P5.V7_2.l();
                            throw null;
                        }
                    }
                }
                // Built from epoch, count and peer total, e.g. (epoch, 2, 3) in the example above.
                deliverySummary = new CircleEpochKeyDeliverySummary(epoch, deliveredCount, distinctPeers.size());
            }
            CircleManager circleManager3 = renbeRoApp.circleManager();
            CircleStateStore stateStore = circleManager3.store;
            CircleManifest manifest3 = stateStore.findManifest(circleId2);
            // True when the local member is an owner or admin, the epoch key is stored and this device is one of theirs.
            boolean hasLocalEpochKey = false;
            if (manifest3 != null) {
                CircleMember self = manifest3.findMember(circleManager3.localMemberId());
                if (self != null) {
                    CirclePublicKey ownKey = circleManager3.localStaticKey();
                    // Only whether the key exists matters: after the null check the array goes to
                    // t6.l_2.o and is not read otherwise.
                    byte[] epochKey = stateStore.epochKey(circleId2, manifest3.epoch);
                    if (epochKey != null) {
                        t6.l_2.o(epochKey);
                        // Any role other than OWNER or ADMIN leaves the flag false even when the
                        // key is stored.
                        if (t6.B_2.d(new CircleRole[]{CircleRole.OWNER, CircleRole.ADMIN}).contains(self.role)) {
                            List selfDevices = self.devices;
                            if (selfDevices == null || !selfDevices.isEmpty()) {
                                Iterator selfDeviceIterator = selfDevices.iterator();
                                while (selfDeviceIterator.hasNext()) {
                                    // Stops at the first of the member's devices whose key equals
                                    // this device's static key.
                                    if (((CircleDevice) selfDeviceIterator.next()).key.equals(ownKey)) {
                                        hasLocalEpochKey = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            Context context = this.context;
            boolean zChanged = composer.i(renbeRoApp) | composer.i(circleMemberRef) | composer.i(context);
            Object objRememberedValue = composer.M();
            E0.U_2 empty = E0.k_2.a;
            // Rebuilt only when a composer.i check on app, ref or context returns true, or when
            // composer.M() yields the E0.k_2.a marker; each new object goes to composer.h0.
            // Otherwise the object from composer.M() is reused.
            if (zChanged || objRememberedValue == empty) {
                objRememberedValue = new JoinCircleAction(this.app, circleMemberRef, this.context, this.stateHolder, this.stateOwner, this.scopeFactory);
                composer.h0(objRememberedValue);
            }
            H6.a_2 function0 = (H6.a_2) objRememberedValue;
            boolean zChanged2 = composer.i(circleMemberRef);
            Object objRememberedValue2 = composer.M();
            if (zChanged2 || objRememberedValue2 == empty) {
                // Rebuilt only when the composer.i check on the ref returns true or the marker
                // comes back.
                objRememberedValue2 = new MemberSelectHandler(circleMemberRef, this.onOpenMember);
                composer.h0(objRememberedValue2);
            }
            H6.c_2 function1 = (H6.c_2) objRememberedValue2;
            E0.V0_2 typography = this.typographyState;
            // Font family and scale are read from the current TypographyPreferences value on each
            // pass.
            TypographyFontFamily fontFamily = ((TypographyPreferences) typography.getValue()).chatFontFamily;
            int scalePercent = ((TypographyPreferences) typography.getValue()).chatScalePercent;
            RenbeRoApp renbeRoApp2 = this.app;
            Context context2 = this.context;
            boolean zChanged3 = composer.i(renbeRoApp2) | composer.i(circleMemberRef) | composer.i(context2);
            Object objRememberedValue3 = composer.M();
            if (zChanged3 || objRememberedValue3 == empty) {
                // SendMessageHandler is built four times, with modes 0, 1, 2 and 3 under identical
                // rebuild checks; only the mode tells apart the handlers given to
                // SettingsSections.
                objRememberedValue3 = new SendMessageHandler(this.app, circleMemberRef, this.context, this.stateOwner, this.scopeFactory, 0);
                composer.h0(objRememberedValue3);
            }
            H6.c_2 sendHandler0 = (H6.c_2) objRememberedValue3;
            d.i dialogHostState = this.navigator;
            CircleMemberRef circleMemberRef2 = circleMemberRef;
            // Depends on the ref and the navigator rather than on app and context.
            boolean zChanged4 = composer.i(circleMemberRef2) | composer.i(dialogHostState);
            Object objRememberedValue4 = composer.M();
            if (zChanged4 || objRememberedValue4 == empty) {
                // ActionRunnable in mode 0, also given onLeaveCircle.
                objRememberedValue4 = new ActionRunnable(circleMemberRef2, dialogHostState, this.onLeaveCircle, 0);
                composer.h0(objRememberedValue4);
            }
            H6.a_2 function02 = (H6.a_2) objRememberedValue4;
            RenbeRoApp renbeRoApp3 = this.app;
            Context context3 = this.context;
            boolean zChanged5 = composer.i(renbeRoApp3) | composer.i(circleMemberRef) | composer.i(context3);
            Object objRememberedValue5 = composer.M();
            if (zChanged5 || objRememberedValue5 == empty) {
                objRememberedValue5 = new SendMessageHandler(this.app, circleMemberRef, this.context, this.stateOwner, this.scopeFactory, 1);
                composer.h0(objRememberedValue5);
            }
            H6.c_2 sendHandler1 = (H6.c_2) objRememberedValue5;
            RenbeRoApp renbeRoApp4 = this.app;
            Context context4 = this.context;
            boolean zChanged7 = composer.i(renbeRoApp4) | composer.i(circleMemberRef) | composer.i(context4);
            Object objRememberedValue7 = composer.M();
            if (zChanged7 || objRememberedValue7 == empty) {
                objRememberedValue7 = new SendMessageHandler(this.app, circleMemberRef, this.context, this.stateOwner, this.scopeFactory, 2);
                composer.h0(objRememberedValue7);
            }
            H6.c_2 sendHandler2 = (H6.c_2) objRememberedValue7;
            Context context5 = this.context;
            RenbeRoApp renbeRoApp5 = this.app;
            boolean zChanged8 = composer.i(context5) | composer.i(renbeRoApp5);
            Object objRememberedValue8 = composer.M();
            if (zChanged8 || objRememberedValue8 == empty) {
                // FileIdResultHandler takes no ref, so its rebuild check looks only at context and
                // app.
                objRememberedValue8 = new FileIdResultHandler(context5, this.app, this.stateOwner, this.scopeFactory);
                composer.h0(objRememberedValue8);
            }
            H6.c_2 function12 = (H6.c_2) objRememberedValue8;
            RenbeRoApp renbeRoApp6 = this.app;
            Context context6 = this.context;
            boolean zChanged9 = composer.i(renbeRoApp6) | composer.i(circleMemberRef) | composer.i(context6);
            Object objRememberedValue9 = composer.M();
            if (zChanged9 || objRememberedValue9 == empty) {
                objRememberedValue9 = new SendMessageHandler(this.app, circleMemberRef, this.context, this.stateOwner, this.scopeFactory, 3);
                composer.h0(objRememberedValue9);
            }
            H6.c_2 function13 = (H6.c_2) objRememberedValue9;
            RenbeRoApp renbeRoApp7 = this.app;
            Context context7 = this.context;
            boolean zChanged10 = composer.i(renbeRoApp7) | composer.i(circleMemberRef) | composer.i(context7);
            Object objRememberedValue10 = composer.M();
            if (zChanged10 || objRememberedValue10 == empty) {
                // Mode 1 is built first and passed as function03, ahead of mode 0 in function04.
                // Swapping the two would swap their places in SettingsSections.
                objRememberedValue10 = new EpochKeyRecoveryAction(this.app, circleMemberRef, this.context, this.stateOwner, this.scopeFactory, 1);
                composer.h0(objRememberedValue10);
            }
            H6.a_2 function03 = (H6.a_2) objRememberedValue10;
            RenbeRoApp renbeRoApp8 = this.app;
            Context context8 = this.context;
            boolean zChanged11 = composer.i(renbeRoApp8) | composer.i(circleMemberRef) | composer.i(context8);
            Object objRememberedValue11 = composer.M();
            if (zChanged11 || objRememberedValue11 == empty) {
                objRememberedValue11 = new EpochKeyRecoveryAction(this.app, circleMemberRef, this.context, this.stateOwner, this.scopeFactory, 0);
                composer.h0(objRememberedValue11);
            }
            H6.a_2 function04 = (H6.a_2) objRememberedValue11;
            // The last flag is true whenever pendingNotice is non-null; the notice text itself is
            // not passed.
            AccountScreenKt.SettingsSections(circleMemberRef, members, function0, function1, circleEvents, fileReferences, contentItems, events, fontFamily, scalePercent, deliverySummary, hasLocalEpochKey, sendHandler0, function02, sendHandler1, sendHandler2, function12, function13, function03, function04, this.pendingNotice != null, composer, 0);
            composer.p(false);
        } else {
            // On this path only composer.S() runs; none of the loads or manifest lookups above
            // happen.
            composer.S();
        }
        return s6.x_2.a;
    }
}
