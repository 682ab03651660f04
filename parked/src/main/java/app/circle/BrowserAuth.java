/*
 * Bundles many unrelated behaviours into one class: each constructor fixes the final kind field
 * and decides what the three untyped slots source, target and state hold, and each method casts
 * those slots back to the types its own constructor stored, so it only works on instances of the
 * matching kind. The chat-text kind moves encoded messages through a journal (TrustStore), a
 * projection (ServiceHolder) and a hasher, and turns each step's outcome into a handle or submit
 * result. The challenge, revocation and circle-join kinds keep bounded, validated maps or check a
 * manifest transition, bound hashes and a signer's signature. The camera kinds choose output sizes
 * and encoder profiles, caching results per quality. The media kinds map times through speed
 * segments, list active cues, feed a track output, composite GL frames or build a platform
 * notification.
 */
package app.circle;

import A.E_2;
import A.F0_2;
import A.Y0_2;
import A.a0_2;
import A.b0_2;
import A.h0_2;
import A.m0_2;
import A.s0_2;
import A.w0_2;

import O5.H_2;
import O5.S_2;
import O5.w5_2;

import P5.B5_2;
import P5.D7_2;
import P5.E7_2;
import P5.I0_2;
import P5.V7_2;

import Q2.O_2;
import Q2.P_2;
import Q2.n0_2;

import T2.J_2;
import T2.K_2;

import W.F_2;
import W.G_2;

import X2.M_2;
import X2.N_2;
import X2.r0_2;

import X3.U_2;

import Z5.l0_2;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Icon;
import android.media.MediaMuxer;
import android.media.metrics.LogSessionId;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.Range;
import android.util.Rational;
import android.util.Size;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;

import androidx.camera.video.internal.compat.quirk.StretchedVideoResolutionQuirk;
import androidx.core.graphics.drawable.IconCompat;

import app.browser.BrowserNativeChatMessage;
import app.browser.BrowserNativeCodec;
import app.browser.BrowserNativeReceipt;
import app.browser.BrowserTextOperation;
import app.browser.BrowserTextTask;
import app.browser.KeyBundle;
import app.browser.RendezvousEnvelope;

import app.challenge.ChallengeResponse;
import app.challenge.IssuedChallenge;

import app.chat.DispatchLambda;
import app.chat.OutgoingMessageStore;
import app.chat.action.StructuredChatText;

import app.renbero.crypto.Ed25519Keys;
import app.renbero.dedup.ReplayCache;
import app.renbero.delivery2.ByteToStringMapper;
import app.renbero.dispatch.CurrentTimeMillisRef;
import app.renbero.shared.chat.ChatContentPolicy;
import app.renbero.shared.circle.CircleJoinResult;
import app.renbero.shared.circle.CircleJoinTransitionResult;
import app.renbero.shared.circle.CircleRole;
import app.renbero.shared.online.BrowserNativeApplicationKind;
import app.renbero.shared.online.BrowserTextCommitResult;
import app.renbero.shared.online.BrowserTextHandleResult;
import app.renbero.shared.online.BrowserTextRecordResult;
import app.renbero.shared.online.BrowserTextRemoveResult;
import app.renbero.shared.online.BrowserTextStageResult;
import app.renbero.shared.online.BrowserTextSubmitResult;
import app.renbero.trust.DeviceCredentialStoreHealth;
import app.renbero.trust.TrustStore;
import app.renbero.ui.ItemMapper;
import app.renbero.ui.model.OutgoingAckCommitResult;

import app.format.IdFormatter;

import app.join.JoinValidator;

import app.recycler.adapter.ServiceHolder;

import app.revocation.RevocationStorage;

import app.signaling.SignalResponseHandler;

import app.sorting.ChainedComparator;

import app.galrabex.ChallengeCodec;
import app.galrabex.RevocationCodec;

import dallavex.ByteRecord;
import dallavex.DeviceId;

import d0.I_2;

import y.g0_2;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;

/**
 * The interfaces are each served by only some kinds: a, i, v and o use the cue arrays of kind 21,
 * h and t the profile resolvers, and d, g, j, s and f the frame chain of kind 25. Calling one of
 * them on an instance of another kind usually fails with a ClassCastException when the slot cast
 * is reached.
 */
public class BrowserAuth implements R1.i, N0.i, W.m_2, a0_2, J3.d_2, T3.B_2, M_2, N_2, X3.k_2 {
    // Selects which of the shared behaviours this instance carries.
    public final int kind;
    /**
     * Meaning depends on kind: for example the journal for kind 10, the challenge map for kind 8,
     * the name for kinds 12 and 13, the output-time array for kind 23 and the matcher for kind 18.
     */
    public Object source;
    /**
     * Meaning depends on kind: for example the hasher for kind 10, the per-quality profile cache
     * for kinds 19, 20 and 29, the tail of the field list for kind 13, or the lazily built shader
     * program for kind 26.
     */
    public Object state;
    /**
     * Meaning depends on kind: for example the projection for kind 10, the insertion-order list
     * for kind 8, the head of the field list for kind 13, or the lock object that setValue
     * synchronizes on for kind 11.
     */
    public Object target;

    /**
     * Leaves all three slots null; addField and the String constructor create kind 12 nodes this
     * way, and the list code later fills target with a value, source with a name and state with
     * the next node.
     */
    public BrowserAuth(int kind, boolean marker) {
        this.kind = kind;
    }

    /**
     * Generic constructor for kinds whose only setup is the source slot; target and state stay
     * null until the kind's own methods fill them.
     */
    public BrowserAuth(Object source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    public BrowserAuth(Object state, Object source, Object target, int kind) {
        this.kind = kind;
        this.state = state;
        this.source = source;
        this.target = target;
    }

    /**
     * Kind 24 prepares a stream format for c and e; every other kind turns into the start of a
     * name-and-value list that addField extends and toString (kind 13) prints.
     */
    public BrowserAuth(String str, int kind) {
        this.kind = kind;
        switch (kind) {
            case 24:
                {
                    Q2.u_2 formatBuilder = new Q2.u_2();
                    // The container media type is fixed as video/mp2t, while the sample media type
                    // comes from str; both pass through O_2.l before being stored on the builder.
                    formatBuilder.m = O_2.l("video/mp2t");
                    formatBuilder.n = O_2.l(str);
                    this.source = new Q2.v_2(formatBuilder);
                    return;
                }
            default:
                // One empty kind 12 node serves as both head (target) and tail (state); toString
                // starts reading at target.state, so the head itself never holds a field.
                state = target = new BrowserAuth(12, false);
                this.source = str;
                return;
        }
    }

    /**
     * Kind 10: source is the durable journal, target the projection of chat messages and state the
     * hasher that handleIncomingText uses for the 32-byte digest.
     */
    public BrowserAuth(TrustStore applicationJournal, ServiceHolder circleActionService, ItemMapper circleOutgoingProjection) {
        this.kind = 10;
        CurrentTimeMillisRef clock = CurrentTimeMillisRef.instance;
        this.source = applicationJournal;
        this.target = circleActionService;
        this.state = circleOutgoingProjection;
    }

    public BrowserAuth(ArrayList buckets) {
        this.kind = 21;
        // The buckets are copied into an unmodifiable list, so later changes to the caller's list
        // do not change the cues that o returns.
        this.source = Collections.unmodifiableList(new ArrayList<>(buckets));
        // Start and end times are stored interleaved, two slots per bucket: bucket m has its start
        // at index 2m and its end at 2m + 1.
        this.target = new long[buckets.size() * 2];
        for (int m = 0; m < buckets.size(); m++) {
            S3.d_2 entry = (S3.d_2) buckets.get(m);
            int i = m * 2;
            long[] times = (long[]) this.target;
            times[i] = entry.b;
            times[i + 1] = entry.c;
        }
        // Example: buckets [0, 5] and [3, 8] give target {0, 5, 3, 8}, and the sorted copy in
        // state becomes {0, 3, 5, 8}, which a, i and v read.
        long[] times = (long[]) this.target;
        long[] sortedTimes = Arrays.copyOf(times, times.length);
        this.state = sortedTimes;
        // Sorting after the assignment is enough because state refers to the same array; the
        // interleaved target array keeps its own order.
        Arrays.sort(sortedTimes);
    }

    /**
     * Kind 20: source supplies the raw profiles, target is the validator each video profile must
     * pass, and state caches the filtered result per quality.
     */
    public BrowserAuth(a0_2 provider, y.t_2 validator) {
        this.kind = 20;
        this.state = new HashMap<>();
        this.source = provider;
        this.target = validator;
    }

    public BrowserAuth(int kind) {
        this.kind = kind;
        switch (kind) {
            case 7:
                // Kind 7 only sets up three empty weak-key maps; no method of this class reads
                // them.
                source = new WeakHashMap<>();
                target = new WeakHashMap<>();
                state = new WeakHashMap<>();
                return;
            case 8:
                // Kind 8: the challenge map keyed by challengeKey, the list of those keys in
                // insertion order used for expiry and eviction, and the replay cache that
                // verifyChallengeResponse consults.
                source = new LinkedHashMap<>();
                target = new ArrayList<>();
                state = new ReplayCache(512, 1);
                return;
            case 11:
                // Kind 11: source holds the current snapshot of per-thread values, starting at
                // M0.l_2.a, and target is the lock that serializes setValue writers.
                source = new AtomicReference<>(M0.l_2.a);
                target = new Object();
                return;
            default:
                state = new I1.l_2(0, (byte) 0);
                return;
        }
    }

    /**
     * Kind 29: source supplies the raw profiles, target is the quirk set searched for
     * StretchedVideoResolutionQuirk, and state caches results per quality, nulls included.
     */
    public BrowserAuth(a0_2 provider, F0_2 quirks) {
        this.kind = 29;
        this.state = new HashMap<>();
        this.source = provider;
        this.target = quirks;
    }

    public BrowserAuth(P.p_2 renderer, X2.O_2 first, X2.O_2 second, r0_2 executor) {
        this.kind = 25;
        // Rejects a chain whose two ends are the same object; I0_2.g receives the condition
        // together with the message text.
        I0_2.g(first != second, "Creating a self loop in the chain: %s", first);
        this.source = first;
        // Calls from the first stage are forwarded to an H3.j_2 built around the second stage and
        // the same executor, which d, g, j and s then call under this object's lock.
        this.target = new H3.j_2(renderer, second, executor);
        this.state = executor;
    }

    public BrowserAuth(View view) {
        this.kind = 4;
        this.source = view;
        // Kind 4 keeps the view in source, the result of D7_2.a (given a callback that refers back
        // to this object) in target and a wrapper around the same view in state.
        this.target = D7_2.a(s6.g.NONE, new A0.a_2(this, 9));
        this.state = new app.core.wrapper.B_2(view);
    }

    public BrowserAuth(Context context) {
        this.kind = 26;
        this.source = context;
        // Kind 26: the context is needed later to load the shader program, and the M0.k_2 object
        // provides the reusable matrices and output size for compositeFrames.
        this.target = new M0.k_2();
    }

    /**
     * Kind 22 copies a compat notification description into a platform Notification.Builder, which
     * is kept in source; state collects the extras bundle built along the way.
     */
    public BrowserAuth(T1.e_2 compatBuilder) {
        this.kind = 22;
        new ArrayList<>();
        state = new Bundle();
        this.target = compatBuilder;
        Context context = compatBuilder.a;
        String channelId = compatBuilder.o;
        Notification.Builder builder = new Notification.Builder(context, channelId);
        this.source = builder;
        Notification notification = compatBuilder.q;
        // Copies the timing, icon, content view, ticker, vibration and light settings of the
        // template notification straight onto the platform builder.
        Notification.Builder configured = builder.setWhen(notification.when)
                .setSmallIcon(notification.icon, notification.iconLevel).setContent(notification.contentView)
                .setTicker(notification.tickerText, null).setVibrate(notification.vibrate)
                .setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS);
        int flags = notification.flags;
        // The call-style branch lets at most one extra action in beside the primary and secondary
        // actions; this counter tracks how many of the two extra places are still free.
        int actionSlots = 2;
        int personIndex = 0;
        // Reads single bits of the template's flags word to set the ongoing, alert-once,
        // auto-cancel and full-screen settings; the same word is read anew for each setter.
        configured.setOngoing((flags & 2) != 0).setOnlyAlertOnce((notification.flags & 8) != 0)
                .setAutoCancel((notification.flags & 0x10) != 0).setDefaults(notification.defaults)
                .setContentTitle(compatBuilder.e).setContentText(compatBuilder.f).setContentInfo(null)
                .setContentIntent(compatBuilder.g).setDeleteIntent(notification.deleteIntent)
                .setFullScreenIntent(compatBuilder.h, (notification.flags & 0x80) != 0).setNumber(0)
                .setProgress(0, 0, false);
        builder.setLargeIcon((Icon) null);
        builder.setSubText(null).setUsesChronometer(false).setPriority(compatBuilder.i);
        Q2.h_2 style = compatBuilder.k;
        // A call style replaces the plain action list: its primary action (built with one of two
        // labels, depending on whether callStyle.f is set) always comes first, then the allowed
        // extra actions, then an optional secondary action.
        if (style instanceof T1.i) {
            T1.i callStyle = (T1.i) style;
            PendingIntent primaryIntent = callStyle.f;
            T1.c_2 primaryAction = primaryIntent == null
                    ? callStyle.C(2131230918, 2131820662, 2131099691, callStyle.g_2)
                    : callStyle.C(2131230918, 2131820661, 2131099691, primaryIntent);
            PendingIntent secondaryIntent = callStyle.e;
            T1.c_2 secondaryAction;
            if (secondaryIntent == null) {
                secondaryAction = null;
            } else {
                secondaryAction = callStyle.C(2131230914, 2131820659, 2131099690, secondaryIntent);
            }
            // Example: with a secondary action and two non-priority extras x and y, x is added,
            // then the secondary, and y is dropped, giving [primary, x, secondary].
            ArrayList actions = new ArrayList<>(3);
            actions.add(primaryAction);
            ArrayList extraActions = ((T1.e_2) callStyle.b).b;
            if (extraActions != null) {
                int size = extraActions.size();
                int i = 0;
                while (i < size) {
                    Object item = extraActions.get(i);
                    i++;
                    T1.c_2 action = (T1.c_2) item;
                    // Extras whose key_action_priority flag is true are skipped here; an unflagged
                    // extra takes a free place only while two places remain.
                    if (!action.a.getBoolean("key_action_priority") && actionSlots > 1) {
                        actions.add(action);
                        actionSlots--;
                    }
                    // Once one place has been used, the secondary action takes the last place
                    // right away, so it always follows the first accepted extra.
                    if (secondaryAction != null && actionSlots == 1) {
                        actions.add(secondaryAction);
                        actionSlots--;
                    }
                }
            }
            // Covers the case where no extra was accepted: with places left, the secondary action
            // goes directly after the primary, giving [primary, secondary].
            if (secondaryAction != null && actionSlots >= 1) {
                actions.add(secondaryAction);
            }
            int size = actions.size();
            int i = 0;
            while (i < size) {
                Object item = actions.get(i);
                i++;
                addAction((T1.c_2) item);
            }
        } else {
            // Without a call style the builder's own action list is added in the order given.
            ArrayList actions = compatBuilder.b;
            int size = actions.size();
            int i = 0;
            while (i < size) {
                Object item = actions.get(i);
                i++;
                addAction((T1.c_2) item);
            }
        }
        // The caller's extras are merged into the local bundle, which also receives the car
        // extensions further down.
        Bundle extras = compatBuilder.n;
        if (extras != null) {
            ((Bundle) state).putAll(extras);
        }
        int sdk = Build.VERSION.SDK_INT;
        ((Notification.Builder) this.source).setShowWhen(compatBuilder.j);
        ((Notification.Builder) this.source).setLocalOnly(compatBuilder.l);
        ((Notification.Builder) this.source).setGroup(null);
        ((Notification.Builder) this.source).setSortKey(null);
        ((Notification.Builder) this.source).setGroupSummary(false);
        ((Notification.Builder) this.source).setCategory(compatBuilder.m);
        ((Notification.Builder) this.source).setColor(0);
        ((Notification.Builder) this.source).setVisibility(0);
        ((Notification.Builder) this.source).setPublicVersion(null);
        ((Notification.Builder) this.source).setSound(notification.sound, notification.audioAttributes);
        // On platforms before 28, persons are turned into name: strings and placed ahead of the
        // plain people list; from 28 on they are added as person objects below.
        ArrayList people = compatBuilder.r;
        ArrayList persons = compatBuilder.c;
        if (sdk < 28) {
            ArrayList names;
            if (persons == null) {
                names = null;
            } else {
                int size = persons.size();
                names = new ArrayList<>(size);
                int count = persons.size();
                int i = 0;
                while (i < count) {
                    Object item = persons.get(i);
                    i++;
                    names.add("name:" + ((T1.p_2) item).a);
                }
            }
            if (names != null) {
                if (people == null) {
                    people = names;
                } else {
                    int size = names.size();
                    int total = people.size() + size;
                    // The names are added to the d0.f_2 container first and the existing people
                    // second before it is turned back into a list.
                    d0.f_2 merged = new d0.f_2(total);
                    merged.addAll(names);
                    merged.addAll(people);
                    people = new ArrayList<>(merged);
                }
            }
        }
        // Each person string is passed to addPerson in list order; a null or empty list adds
        // nobody.
        if (people != null && !people.isEmpty()) {
            int size = people.size();
            int i = 0;
            while (i < size) {
                Object item = people.get(i);
                i++;
                String person = (String) item;
                ((Notification.Builder) this.source).addPerson(person);
            }
        }
        // Invisible actions are written into the android.car.EXTENSIONS bundle under
        // invisible_actions, one bundle per action keyed by its index ("0", "1", ...).
        ArrayList invisibleActions = compatBuilder.d;
        if (invisibleActions.size() > 0) {
            if (compatBuilder.n == null) {
                compatBuilder.n = new Bundle();
            }
            // Works on the existing car extensions if the caller supplied them, so other keys in
            // that bundle survive; a copy is made for the local state bundle.
            Bundle carExtensions = compatBuilder.n.getBundle("android.car.EXTENSIONS");
            if (carExtensions == null) {
                carExtensions = new Bundle();
            }
            Bundle carExtensionsCopy = new Bundle(carExtensions);
            Bundle actionsBundle = new Bundle();
            for (int i = 0; i < invisibleActions.size(); i++) {
                String key = Integer.toString(i);
                T1.c_2 action = (T1.c_2) invisibleActions.get(i);
                Bundle actionBundle = new Bundle();
                // An action without an icon object but with a non-zero resource id gets one built
                // from that id and stored back on the action, so later calls reuse it.
                if (action.b == null) {
                    int iconRes = action.f;
                    if (iconRes != 0) {
                        action.b = IconCompat.a(null, "", iconRes);
                    }
                }
                IconCompat icon = action.b;
                // Stores the icon's resource value or 0 when the action has no icon at all.
                actionBundle.putInt("icon", icon != null ? icon.b() : 0);
                actionBundle.putCharSequence("title", action.g);
                actionBundle.putParcelable("actionIntent", action.h);
                Bundle actionExtras = action.a;
                Bundle extrasCopy;
                if (actionExtras != null) {
                    extrasCopy = new Bundle(actionExtras);
                } else {
                    extrasCopy = new Bundle();
                }
                // Extras are copied before the flag is added, so the action's own bundle is not
                // modified.
                extrasCopy.putBoolean("android.support.allowGeneratedReplies", action.d);
                actionBundle.putBundle("extras", extrasCopy);
                T1.r_2[] remoteInputs = action.c;
                Bundle[] inputBundles;
                if (remoteInputs == null) {
                    inputBundles = null;
                } else {
                    inputBundles = new Bundle[remoteInputs.length];
                    if (remoteInputs.length > 0) {
                        T1.r_2 firstInput = remoteInputs[0];
                        new Bundle();
                        throw null;
                    }
                }
                actionBundle.putParcelableArray("remoteInputs", inputBundles);
                actionBundle.putBoolean("showsUserInterface", action.e);
                actionBundle.putInt("semanticAction", 0);
                actionsBundle.putBundle(key, actionBundle);
            }
            // The same actions bundle goes into both the caller's car extensions and the local
            // copy, so the builder extras and state agree.
            carExtensions.putBundle("invisible_actions", actionsBundle);
            carExtensionsCopy.putBundle("invisible_actions", actionsBundle);
            if (compatBuilder.n == null) {
                compatBuilder.n = new Bundle();
            }
            compatBuilder.n.putBundle("android.car.EXTENSIONS", carExtensions);
            ((Bundle) state).putBundle("android.car.EXTENSIONS", carExtensionsCopy);
        }
        // These setters run after the invisible actions are merged, so setExtras receives the
        // caller's bundle including the car extensions.
        int sdkInt = Build.VERSION.SDK_INT;
        ((Notification.Builder) this.source).setExtras(compatBuilder.n);
        ((Notification.Builder) this.source).setRemoteInputHistory((CharSequence[]) null);
        ((Notification.Builder) this.source).setBadgeIconType(0);
        ((Notification.Builder) this.source).setSettingsText(null);
        ((Notification.Builder) this.source).setShortcutId(null);
        ((Notification.Builder) this.source).setTimeoutAfter(0L);
        ((Notification.Builder) this.source).setGroupAlertBehavior(0);
        // When a channel id is present, the sound, defaults, lights and vibration set earlier are
        // cleared again, so only the channel-less path keeps them.
        if (!TextUtils.isEmpty(compatBuilder.o)) {
            ((Notification.Builder) this.source).setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
        }
        // From platform 28 on, each person object is converted by T1.j_2.t and added through
        // T1.j_2.a, in list order.
        if (sdkInt >= 28) {
            int size = persons.size();
            while (personIndex < size) {
                Object item = persons.get(personIndex);
                personIndex++;
                T1.p_2 person = (T1.p_2) item;
                Notification.Builder notificationBuilder = (Notification.Builder) this.source;
                T1.j_2.a(notificationBuilder, T1.j_2.t(person));
            }
        }
        // compatBuilder.p is applied only from platform 29, together with the second T.a_2 call.
        if (Build.VERSION.SDK_INT >= 29) {
            T.a_2.m((Notification.Builder) this.source, compatBuilder.p);
            T.a_2.n((Notification.Builder) this.source);
        }
    }

    public BrowserAuth(A.C_2 characteristics, Size size) {
        this.kind = 3;
        this.source = characteristics;
        characteristics.b();
        characteristics.c();
        Rational rational;
        // The full-view aspect ratio comes from the given size if there is one; otherwise from the
        // largest size listed for format 256, compared with C.f_2(false).
        if (size != null) {
            rational = new Rational(size.getWidth(), size.getHeight());
        } else {
            List sizes = characteristics.m(256);
            // With no sizes listed for that format, the ratio stays null, and
            // getSupportedOutputSizes then treats the view as landscape.
            if (sizes.isEmpty()) {
                rational = null;
            } else {
                Size largest = (Size) Collections.max(sizes, new C.f_2(false));
                rational = new Rational(largest.getWidth(), largest.getHeight());
            }
        }
        // target holds the full ratio read by getSupportedOutputSizes, while state holds the F.j_2
        // selector built from the same characteristics and ratio for the path without a resolution
        // selector.
        this.target = rational;
        this.state = new F.j_2(characteristics, rational);
    }

    public BrowserAuth(BrowserAuth provider) {
        this.kind = 19;
        // Kind 19 wraps another profile provider, kept in source and read through its h and t, and
        // uses G_2.d in target to turn an encoder configuration into encoder information.
        F_2 finder = G_2.d;
        this.state = new HashMap<>();
        this.source = provider;
        this.target = finder;
    }

    public BrowserAuth(E_2 camera, J.f_2 processor) {
        this.kind = 9;
        // Kind 9 keeps the camera in target and the J.f_2 processor in source; transform,
        // connectOutput and release use them.
        this.target = camera;
        this.source = processor;
    }

    public BrowserAuth(R2.u_2 speedProvider) {
        this.kind = 23;
        // Kind 23 precomputes one segment per speed change: inputTimes holds where each segment
        // starts in input time, outputTimes where it starts in output time, and speeds its speed.
        long[] outputTimes = new long[32];
        long[] inputTimes = new long[32];
        ArrayList speeds = new ArrayList<>();
        // The first segment always starts at input and output time 0 with the provider's speed at
        // time 0.
        float speed = speedProvider.b(0L);
        if (outputTimes.length == 0) {
            outputTimes = Arrays.copyOf(outputTimes, 0 * 2);
        }
        int outputCount = 0 + 1;
        int index = 0;
        outputTimes[0] = 0L;
        if (inputTimes.length == 0) {
            inputTimes = Arrays.copyOf(inputTimes, 0 * 2);
        }
        int inputCount = 0 + 1;
        inputTimes[0] = 0L;
        speeds.add(Float.valueOf(speed));
        // speedProvider.a returns the next change point after a time; the loop below runs until it
        // returns -9223372036854775807.
        long nextChange = speedProvider.a(0L);
        // I0_2.o receives the check that the first speed is positive; each later segment is
        // checked the same way inside the loop.
        I0_2.o(speed > 0.0F);
        long previousTime = 0L;
        long outputTime = 0L;
        long followingChange;
        for (; nextChange != -9223372036854775807L; nextChange = followingChange) {
            // Change points must strictly increase, otherwise the segment lengths below would be
            // zero or negative.
            I0_2.o(nextChange > previousTime);
            I0_2.o(speed > 0.0F);
            // The output start of the new segment is the previous output start plus K_2.v of the
            // previous speed and the input length of the segment that just ended.
            outputTime += K_2.v(speed, nextChange - previousTime);
            speed = speedProvider.b(nextChange);
            // Both arrays double when full, so a 33rd segment grows them from 32 to 64 entries.
            if (outputCount == outputTimes.length) {
                outputTimes = Arrays.copyOf(outputTimes, outputCount * 2);
            }
            int nextOutputCount = outputCount + 1;
            outputTimes[outputCount] = outputTime;
            if (inputCount == inputTimes.length) {
                inputTimes = Arrays.copyOf(inputTimes, inputCount * 2);
            }
            int nextInputCount = inputCount + 1;
            inputTimes[inputCount] = nextChange;
            speeds.add(Float.valueOf(speed));
            followingChange = speedProvider.a(nextChange);
            inputCount = nextInputCount;
            outputCount = nextOutputCount;
            previousTime = nextChange;
        }
        // Example: one change at 1000 gives inputTimes {0, 1000}, outputTimes {0, K_2.v(s0, 1000)}
        // and speeds {s0, s1}; the arrays are cut to the number of entries actually used.
        this.source = Arrays.copyOf(outputTimes, outputCount);
        this.target = Arrays.copyOf(inputTimes, inputCount);
        Object[] boxedSpeeds = speeds.toArray();
        int length = boxedSpeeds.length;
        float[] speedArray = new float[length];
        for (; index < length; index++) {
            Object value = boxedSpeeds[index];
            // getClass throws a NullPointerException for a null entry before unboxing.
            value.getClass();
            speedArray[index] = ((Number) value).floatValue();
        }
        this.state = speedArray;
    }

    public BrowserAuth(RevocationStorage storage) {
        this.kind = 16;
        this.source = storage;
        // Kind 16 loads the stored revocations once; state reports HEALTHY unless any step of the
        // load fails.
        LinkedHashMap revocations = new LinkedHashMap<>();
        this.target = revocations;
        this.state = DeviceCredentialStoreHealth.HEALTHY;
        try {
            // Content that Q6.l_2.H rejects skips parsing and leaves an empty, healthy map.
            String content = storage.read();
            if (!Q6.l_2.H(content)) {
                // Content is split on newlines; the loop below finds the last non-empty line and
                // passes the count up to it to t6.m_2.U, so trailing blank lines are dropped.
                List lines = Q6.l_2.T(content, new char[]{'\n'}, 0, 6);
                List trimmed;
                l1: {
                    if (!lines.isEmpty()) {
                        ListIterator iterator = lines.listIterator(lines.size());
                        while (iterator.hasPrevious()) {
                            if (((String) iterator.previous()).length() != 0) {
                                trimmed = t6.m_2.U(lines, iterator.nextIndex() + 1);
                                break l1;
                            }
                        }
                    }
                    trimmed = t6.t_2.c;
                }
                // The value t6.m_2.C gives for the trimmed lines must equal the header string, and
                // t6.m_2.x(1, trimmed) — the lines decoded below — may hold at most 1024 entries.
                if (!I6.m_2.a(t6.m_2.C(trimmed), "remote-device-revocations-v1") || t6.m_2.x(1, trimmed).size() > 1024) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                // Each stored line must be base64url text of one encoded revocation; decoding
                // errors throw and are caught below.
                for (Object line : t6.m_2.x(1, trimmed)) {
                    String encoded = (String) line;
                    if (Q6.l_2.H(encoded)) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    byte[] bytes = Base64.getUrlDecoder().decode(encoded);
                    ByteRecord revocation = RevocationCodec.decode(bytes);
                    if (revocation == null) {
                        throw new IllegalStateException("invalid revocation");
                    }
                    // 9223372036854475807 plus 300000 equals Long.MAX_VALUE, so the issue-time
                    // check in verifyRevocation passes for any stored record without overflowing;
                    // only the key hash and signature decide.
                    if (!verifyRevocation(revocation, 9223372036854475807L)) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    // Two records with the same key hash and device make the whole file invalid
                    // instead of one replacing the other.
                    if (revocations.put(revocationKey(revocation.keyHash, revocation.device), revocation) != null) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                }
            }
        } catch (Exception e) {
            // Loading is all or nothing: any failure empties the map and marks the store as
            // CORRUPT_OR_UNAVAILABLE, so a half-parsed file is never used.
            revocations.clear();
            this.state = DeviceCredentialStoreHealth.CORRUPT_OR_UNAVAILABLE;
        }
    }

    public BrowserAuth(C2.x_2 repository, A.r_2 spanFactory, C2.d_2 glyphChecker, Set exclusions) {
        this.kind = 1;
        this.source = spanFactory;
        this.target = repository;
        this.state = glyphChecker;
        // Each excluded code-point sequence is run through process with processAll true and a
        // limit of one callback, handing the match to a C2.s_2 collector built for that text.
        if (!exclusions.isEmpty()) {
            for (int[] codePoints : (Set<int[]>) exclusions) {
                String text = new String(codePoints, 0, codePoints.length);
                C2.s_2 collector = new C2.s_2(text);
                process(text, 0, text.length(), 1, true, collector);
            }
        }
    }

    public BrowserAuth(H6.c_2 ellipticCurve, H6.f_2 curveAlgVerifier) {
        this.kind = 0;
        this.source = ellipticCurve;
        this.target = curveAlgVerifier;
        // Kind 0 keeps the curve object as the hasher in source, the verifier in target and a
        // JoinValidator built from both in state.
        this.state = new JoinValidator(ellipticCurve, curveAlgVerifier);
    }

    public BrowserAuth(I_2 registry, String key, H6.a_2 listener) {
        this.kind = 14;
        this.source = registry;
        this.target = key;
        this.state = listener;
    }

    public BrowserAuth(E1.r_2 owner, BrowserAuth next) {
        this.kind = 6;
        this.source = owner;
        this.target = next;
        // Remembers the owner's current c value, so hasChanged can later compare it by reference.
        this.state = owner.c;
    }

    public BrowserAuth(Matcher matcher, CharSequence input) {
        this.kind = 18;
        this.source = matcher;
        this.target = input;
        new J0.m_2(this, 1);
    }

    public static boolean deleteSpanAtSelection(Editable editable, KeyEvent event, boolean forward) {
        // Works only for a plain key press and a collapsed cursor; any modifier, missing selection
        // or range selection returns false without changing the text.
        if (KeyEvent.metaStateHasNoModifiers(event.getMetaState())) {
            int selectionStart = Selection.getSelectionStart(editable);
            int selectionEnd = Selection.getSelectionEnd(editable);
            if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
                // Only C2.B_2 spans touching the cursor are considered; the first one that
                // qualifies is deleted whole.
                C2.B_2[] spans = editable.getSpans(selectionStart, selectionEnd, C2.B_2.class);
                if (spans != null && spans.length > 0) {
                    for (C2.B_2 span : spans) {
                        int spanStart = editable.getSpanStart(span);
                        int spanEnd = editable.getSpanEnd(span);
                        // Forward delete removes a span starting at the cursor, backward delete
                        // one ending there, and either removes a span the cursor is strictly
                        // inside; example: span 3..7 with the cursor at 7 and backward delete
                        // removes 3..7.
                        if (forward && spanStart == selectionStart || !forward && spanEnd == selectionStart
                                || selectionStart > spanStart && selectionStart < spanEnd) {
                            editable.delete(spanStart, spanEnd);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public static ArrayList collectAspectRatios(ArrayList list) {
        // The list always starts with C.b_2.a and C.b_2.c, so those two ratios come first even if
        // no size has them.
        ArrayList ratios = new ArrayList<>();
        ratios.add(C.b_2.a);
        ratios.add(C.b_2.c);
        int size = list.size();
        int i = 0;
        l1: while (i < size) {
            Object item = list.get(i);
            i++;
            Size candidate = (Size) item;
            Rational rational = new Rational(candidate.getWidth(), candidate.getHeight());
            // A size whose exact ratio is new is still skipped if C.b_2.a, given the tolerance
            // I.b_2.c, matches it to a ratio already listed; otherwise its exact ratio is appended
            // in first-seen order.
            if (!ratios.contains(rational)) {
                int ratioCount = ratios.size();
                int j = 0;
                while (j < ratioCount) {
                    Object known = ratios.get(j);
                    j++;
                    if (C.b_2.a(candidate, (Rational) known, I.b_2.c)) {
                        continue l1;
                    }
                }
                ratios.add(rational);
            }
        }
        return ratios;
    }

    public static Rational targetAspectRatio(int i, boolean valid) {
        // Option -1 gives null, 0 gives C.b_2.a or C.b_2.b and 1 gives C.b_2.c or C.b_2.d,
        // depending on valid; any other value is logged and gives null.
        if (i != -1) {
            if (i != 0) {
                if (i != 1) {
                    Q5.o_2.b("SupportedOutputSizesCollector", "Undefined target aspect ratio: " + i);
                    return null;
                }
                if (valid) {
                    return C.b_2.c;
                }
                return C.b_2.d;
            }
            if (valid) {
                return C.b_2.a;
            }
            return C.b_2.b;
        }
        return null;
    }

    public static HashMap groupSizesByAspectRatio(ArrayList list) {
        // Every ratio from collectAspectRatios gets a list, so some groups may stay empty.
        HashMap groups = new HashMap<>();
        ArrayList ratios = collectAspectRatios(list);
        int ratioCount = ratios.size();
        int sizeIndex = 0;
        int ratioIndex = 0;
        while (ratioIndex < ratioCount) {
            Object ratio = ratios.get(ratioIndex);
            ratioIndex++;
            groups.put((Rational) ratio, new ArrayList<>());
        }
        int count = list.size();
        while (sizeIndex < count) {
            Object item = list.get(sizeIndex);
            sizeIndex++;
            Size candidate = (Size) item;
            // A size is added to every group whose ratio it matches, so one size can appear in
            // more than one group.
            for (Rational rational : (Set<Rational>) groups.keySet()) {
                if (C.b_2.a(candidate, rational, I.b_2.c)) {
                    ((List) groups.get(rational)).add(candidate);
                }
            }
        }
        return groups;
    }

    public static String challengeKey(String id, byte[] data) {
        // The key joins the peer id, a bar and the session bytes formatted through
        // ByteFormatter(7), so the same peer gets one entry per session.
        return A.h_2.h(id, "|", t6.l_2.x(data, new ByteFormatter(7)));
    }

    public static String revocationKey(byte[] id, DeviceId data) {
        // Revocations are keyed by their key hash and device joined with a colon; the loader uses
        // this key to reject duplicates.
        return A.h_2.h(t6.l_2.x(id, new ByteFormatter(29)), ":", t6.l_2.x(data.bytes(), new ByteToStringMapper(0)));
    }

    public static ArrayList chunkedPending(BrowserAuth g, byte[] data) {
        // The caller's bytes are copied before being handed to the journal, and the pending list
        // is passed to t6.m_2.u together with 8.
        byte[] dataCopy = Arrays.copyOf(data, data.length);
        return t6.m_2.u(((TrustStore) g.source).listPending(dataCopy, false), 8);
    }

    public static boolean sameMember(CircleMember key, CircleMember value) {
        // Members are equal only if id, role and addedAt match and both hold the same number of
        // devices.
        if (key.id.equals(value.id) && key.role == value.role && key.addedAt == value.addedAt) {
            List devices = key.devices;
            int size = devices.size();
            List otherDevices = value.devices;
            if (size == otherDevices.size()) {
                // Each pair from t6.m_2.f0 must agree on device id and on the signing and
                // encryption key bytes; two members with no devices count as equal.
                ArrayList pairs = t6.m_2.f0(devices, otherDevices);
                if (!pairs.isEmpty()) {
                    int count = pairs.size();
                    int i = 0;
                    while (i < count) {
                        Object item = pairs.get(i);
                        i++;
                        s6.h_2 pair = (s6.h_2) item;
                        DeviceKeys deviceKeys = (DeviceKeys) pair.c;
                        DeviceKeys deviceKeys2 = (DeviceKeys) pair.d;
                        if (!deviceKeys.deviceId.equals(deviceKeys2.deviceId)
                                || !Arrays.equals(deviceKeys.signingKey(), deviceKeys2.signingKey())
                                || !Arrays.equals(deviceKeys.encryptionKey(), deviceKeys2.encryptionKey())) {
                            return false;
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    public static boolean sendReceipt(byte[] messageId, byte[] digest, H6.c_2 ellipticCurve) {
        try {
            // Copies the id and digest so the receipt does not share arrays with the caller.
            byte[] messageIdCopy = Arrays.copyOf(messageId, messageId.length);
            byte[] digestCopy = Arrays.copyOf(digest, digest.length);
            byte[] encoded = BrowserNativeCodec.encodeReceipt(new BrowserNativeReceipt(messageIdCopy, digestCopy));
            Object result;
            Throwable failure;
            try {
                BrowserNativeApplicationKind applicationKind = BrowserNativeApplicationKind.CHAT_RECEIPT;
                // The receipt goes out as a CHAT_RECEIPT envelope; ellipticCurve.c returns whether
                // it was delivered.
                result = (Boolean) ellipticCurve.c(new RendezvousEnvelope(applicationKind, encoded));
                result.getClass();
            } catch (Throwable e) {
                try {
                    // A throw from the send is stored through E7_2.a; if that call throws in turn,
                    // the encoded bytes are passed to t6.l_2.o before the error is rethrown.
                    result = E7_2.a(e);
                } catch (Throwable inner) {
                    failure = inner;
                    t6.l_2.o(encoded);
                    throw failure;
                }
            }
            boolean delivered;
            try {
                Boolean no = Boolean.FALSE;
                // A result of type s6.j_2, which is how caught failures are stored, counts as not
                // delivered.
                delivered = (Boolean) (result instanceof s6.j_2 ? no : result);
            } catch (Throwable e) {
                failure = e;
                t6.l_2.o(encoded);
                throw failure;
            }
            // On every path that ends normally, the encoded receipt is passed to t6.l_2.o before
            // the result is returned.
            t6.l_2.o(encoded);
            return delivered;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static void filterSizesBelow(List list, Size size, boolean keepSmaller) {
        ArrayList removed = new ArrayList<>();
        // Walks from the end of the list, which the callers keep in the order from C.f_2(true),
        // and removes sizes that are smaller than the bound in either dimension until the first
        // size covering it.
        for (int i = list.size() - 1; i >= 0; i--) {
            Size candidate = (Size) list.get(i);
            if (candidate.getWidth() >= size.getWidth() && candidate.getHeight() >= size.getHeight()) {
                break;
            }
            // Inserting at index 0 keeps the removed sizes in their original relative order.
            removed.add(0, candidate);
        }
        list.removeAll(removed);
        // Example: [4000x3000, 1920x1080, 640x480] with bound 1280x720 drops 640x480 and reverses
        // the rest to [1920x1080, 4000x3000], so the closest size not below the bound comes first.
        Collections.reverse(list);
        // With keepSmaller the removed sizes are appended after the kept ones; without it they are
        // dropped.
        if (keepSmaller) {
            list.addAll(removed);
        }
    }

    public static void filterSizesAbove(List list, Size targetSize, boolean keepLarger) {
        ArrayList removed = new ArrayList<>();
        // Walks from the front and removes sizes larger than the bound in either dimension until
        // the first size that fits within it.
        for (int i = 0; i < list.size(); i++) {
            Size candidate = (Size) list.get(i);
            if (candidate.getWidth() <= targetSize.getWidth() && candidate.getHeight() <= targetSize.getHeight()) {
                break;
            }
            // Inserting at index 0 reverses the removed sizes, so when they are appended the one
            // closest to the bound comes first.
            removed.add(0, candidate);
        }
        list.removeAll(removed);
        // Example: [4000x3000, 1920x1080, 640x480] with bound 1280x720 and keepLarger gives
        // [640x480, 1920x1080, 4000x3000].
        if (keepLarger) {
            list.addAll(removed);
        }
    }

    public static boolean verifyRevocation(ByteRecord byteRecord, long now) {
        try {
            // A record may claim an issue time at most 300000 after now; a later one fails without
            // any hashing.
            if (byteRecord.issuedAt <= now + 300000L) {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                byte[] publicKey = byteRecord.publicKey;
                // The key hash must be the SHA-256 of the embedded public key, and the Ed25519
                // signature must verify over the encoding produced by
                // RevocationCodec.encode(record, false).
                if (Arrays.equals(digest.digest(publicKey), byteRecord.keyHash)
                        && Ed25519Keys.INSTANCE.verify(publicKey, RevocationCodec.encode(byteRecord, false), byteRecord.signature)) {
                    return true;
                }
            }
            return false;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static BrowserNativeChatMessage decodeChatMessage(byte[] bytes) {
        Object none = null;
        Object result;
        try {
            // Any decoding throw and any null result both end in null, so callers only need one
            // check.
            BrowserNativeChatMessage message = BrowserNativeCodec.decodeMessage(bytes);
            result = message;
            // Only canonical encodings are accepted.
            if (result == null || !Arrays.equals(BrowserNativeCodec.encodeMessage(message), bytes)) {
                result = null;
            }
        } catch (Throwable e) {
            result = E7_2.a(e);
        }
        return (BrowserNativeChatMessage) (!(result instanceof s6.j_2) ? result : none);
    }

    public static BrowserNativeChatMessage copyChatMessage(BrowserNativeChatMessage browserNativeChatMessages) {
        byte[] id = browserNativeChatMessages.id;
        // Byte arrays are copied, while the text, timestamp and policy references are reused as
        // they are.
        byte[] idCopy = Arrays.copyOf(id, id.length);
        StructuredChatText value = browserNativeChatMessages.content;
        byte[] reference = value.reference;
        byte[] payloadCopy = null;
        byte[] referenceCopy;
        if (reference != null) {
            referenceCopy = Arrays.copyOf(reference, reference.length);
        } else {
            referenceCopy = null;
        }
        byte[] payload = value.payload;
        if (payload != null) {
            payloadCopy = Arrays.copyOf(payload, payload.length);
        }
        String text = value.text;
        Long timestamp = value.timestamp;
        ChatContentPolicy policy = value.policy;
        StructuredChatText contentCopy = new StructuredChatText(text, referenceCopy, payloadCopy, timestamp, policy);
        long sentAt = browserNativeChatMessages.timestamp;
        return new BrowserNativeChatMessage(idCopy, sentAt, contentCopy);
    }

    public void compositeFrames(l0_2 frames, Q2.x_2 output) throws n0_2, T2.m_2 {
        // The shader program is built on first use from two raw resources and cached in state; an
        // IOException while loading it is wrapped in n0_2.
        if ((s0_2) state == null) {
            try {
                s0_2 program = new s0_2((Context) this.source, 2131755024, 2131755008);
                state = program;
                program.t(T2.a_2.C());
                ((s0_2) state).B("uTexTransformationMatrix", T2.a_2.h());
            } catch (IOException e) {
                throw new n0_2(e);
            }
        }
        // Binds the output framebuffer at its full size through T2.a_2.u, and records the size in
        // the matrix holder, which the per-frame width and height ratios are computed against.
        int framebuffer = output.b;
        int width = output.c;
        int height = output.d;
        T2.a_2.u(framebuffer, width, height);
        T2.z_2 outputSize = new T2.z_2(width, height);
        M0.k_2 matrices = (M0.k_2) this.target;
        matrices.j = outputSize;
        T2.a_2.g();
        s0_2 program = (s0_2) state;
        GLES20.glUseProgram(program.c);
        T2.a_2.e();
        // Blending stays enabled for all frames, so each frame is drawn over the ones drawn before
        // it, and is disabled again after the loop.
        GLES20.glEnable(3042);
        GLES20.glBlendFuncSeparate(770, 771, 1, 771);
        T2.a_2.e();
        // Frames are drawn from the last index down to 0, so the frame at index 0 is drawn last
        // and ends up on top.
        for (int i = frames.x - 1; i >= 0; i--) {
            X2.l_2 frame = (X2.l_2) frames.get(i);
            s0_2 frameProgram = (s0_2) state;
            Q2.x_2 texture = frame.a;
            frameProgram.D(texture.a, 0, "uTexSampler");
            T2.z_2 textureSize = new T2.z_2(texture.c, texture.d);
            // Every matrix is reset to identity for each frame, so nothing carries over from the
            // previous frame.
            float[] scaleMatrix = (float[]) matrices.b;
            Matrix.setIdentityM(scaleMatrix, 0);
            float[] translateMatrix = (float[]) matrices.a;
            Matrix.setIdentityM(translateMatrix, 0);
            float[] anchorMatrix = (float[]) matrices.e;
            Matrix.setIdentityM(anchorMatrix, 0);
            float[] overlayScaleMatrix = (float[]) matrices.c;
            Matrix.setIdentityM(overlayScaleMatrix, 0);
            float[] overlayScaleInverse = (float[]) matrices.d;
            Matrix.setIdentityM(overlayScaleInverse, 0);
            Matrix.setIdentityM((float[]) matrices.f, 0);
            float[] aspectMatrix = (float[]) matrices.g;
            Matrix.setIdentityM(aspectMatrix, 0);
            float[] aspectInverse = (float[]) matrices.h;
            Matrix.setIdentityM(aspectInverse, 0);
            float[] transformMatrix = (float[]) matrices.i;
            Matrix.setIdentityM(transformMatrix, 0);
            Pair backgroundFrameAnchor = P_2.a;
            Matrix.translateM(translateMatrix, 0, ((Float) backgroundFrameAnchor.first).floatValue(),
                    ((Float) backgroundFrameAnchor.second).floatValue(), 0.0F);
            float textureWidth = textureSize.a;
            T2.z_2 currentOutputSize = (T2.z_2) matrices.j;
            // Example: a 640x480 texture on a 1280x720 output is scaled by 0.5 horizontally and
            // about 0.667 vertically.
            float widthRatio = textureWidth / currentOutputSize.a;
            float textureHeight = textureSize.b;
            Matrix.scaleM(scaleMatrix, 0, widthRatio, textureHeight / currentOutputSize.b, 1.0F);
            Pair overlayScale = P_2.c;
            Matrix.scaleM(overlayScaleMatrix, 0, ((Float) overlayScale.first).floatValue(),
                    ((Float) overlayScale.second).floatValue(), 1.0F);
            // The overlay scale and its inverse are both kept, so the anchor translation between
            // them happens in unscaled coordinates.
            Matrix.invertM(overlayScaleInverse, 0, overlayScaleMatrix, 0);
            Pair overlayFrameAnchor = P_2.b;
            Matrix.translateM(anchorMatrix, 0, ((Float) overlayFrameAnchor.first).floatValue() * -1.0F,
                    ((Float) overlayFrameAnchor.second).floatValue() * -1.0F, 0.0F);
            // A rotation of 0 degrees leaves matrices.f at identity; it stays in the product so a
            // non-zero angle would only need this one value.
            Matrix.rotateM((float[]) matrices.f, 0, 0.0F, 0.0F, 0.0F, 1.0F);
            // Example: 480 over 640 scales x by 0.75; the inverse is applied after the rotation,
            // so rotation happens in square coordinates.
            Matrix.scaleM(aspectMatrix, 0, textureHeight / textureWidth, 1.0F, 1.0F);
            Matrix.invertM(aspectInverse, 0, aspectMatrix, 0);
            float[] product = (float[]) matrices.i;
            // The product is built as i = a·b·c·e·d·g·f·h·c; because each step multiplies on the
            // right, the last matrix listed acts on vertices first.
            Matrix.multiplyMM(product, 0, product, 0, (float[]) matrices.a, 0);
            product = (float[]) matrices.i;
            Matrix.multiplyMM(product, 0, product, 0, (float[]) matrices.b, 0);
            product = (float[]) matrices.i;
            Matrix.multiplyMM(product, 0, product, 0, (float[]) matrices.c, 0);
            product = (float[]) matrices.i;
            Matrix.multiplyMM(product, 0, product, 0, (float[]) matrices.e, 0);
            product = (float[]) matrices.i;
            Matrix.multiplyMM(product, 0, product, 0, (float[]) matrices.d, 0);
            product = (float[]) matrices.i;
            Matrix.multiplyMM(product, 0, product, 0, (float[]) matrices.g, 0);
            product = (float[]) matrices.i;
            Matrix.multiplyMM(product, 0, product, 0, (float[]) matrices.f, 0);
            product = (float[]) matrices.i;
            Matrix.multiplyMM(product, 0, product, 0, (float[]) matrices.h, 0);
            product = (float[]) matrices.i;
            Matrix.multiplyMM(product, 0, product, 0, (float[]) matrices.c, 0);
            // After the matrix and alpha are set, g on the program is called and four vertices are
            // drawn for this frame.
            frameProgram.B("uTransformationMatrix", transformMatrix);
            frameProgram.y("uAlphaScale", 1.0F);
            frameProgram.g();
            GLES20.glDrawArrays(5, 0, 4);
            T2.a_2.e();
        }
        GLES20.glDisable(3042);
        T2.a_2.e();
    }

    public String encodeRevocations(Collection revocations) {
        // Produces the layout the kind 16 constructor reads back: the header line, then one
        // base64url line per record.
        List header = V7_2.g("remote-device-revocations-v1");
        // Records are sorted with ChainedComparator(this, 11) first, so the output order does not
        // depend on the order of the given collection.
        Iterable sorted = t6.m_2.T((Iterable) revocations, new ChainedComparator(this, 11));
        ArrayList lines = new ArrayList<>(t6.n_2.n(sorted, 10));
        for (ByteRecord revocation : (Iterable<ByteRecord>) sorted) {
            Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
            // Only records carrying a 64-byte signature can be written; an unsigned record stops
            // the whole encoding with an exception.
            if (revocation.signature.length != 64) {
                throw new IllegalArgumentException("signed revocation required");
            }
            // RevocationCodec.encode(revocation, true) supplies the stored bytes, written without
            // padding; the JDK base64url decoder in the loader accepts unpadded input.
            lines.add(encoder.encodeToString(RevocationCodec.encode(revocation, true)));
        }
        return t6.m_2.H(t6.m_2.O(lines, header), "\n", null, "\n", null, 58);
    }

    public Object getValue() {
        // A thread whose id equals M0.n_2.a uses the plain state slot, without the snapshot
        // lookup.
        long threadId = M0.l_2.b();
        if (threadId == M0.n_2.a) {
            return state;
        }
        // Other threads read the current snapshot from the atomic reference without locking, and a
        // negative index from values.a means no value was set for this thread, giving null.
        M0.m_2 values = (M0.m_2) ((AtomicReference) source).get();
        int index = values.a(threadId);
        if (index >= 0) {
            return values.c[index];
        }
        return null;
    }

    public long toOutputTime(long timeUs) {
        // Times must be non-negative and neither of the two sentinel values; I0_2.f receives these
        // checks.
        I0_2.f(timeUs != -9223372036854775807L && timeUs != Long.MIN_VALUE);
        I0_2.f(timeUs >= 0L);
        long[] inputTimes = (long[]) this.target;
        // K_2.d picks the segment index from the input change points; the result is that segment's
        // output start plus K_2.v of its speed and the time elapsed since its input start.
        int index = K_2.d(inputTimes, timeUs, true);
        long outputStart = ((long[]) this.source)[index];
        long elapsed = timeUs - inputTimes[index];
        return K_2.v(((float[]) state)[index], elapsed) + outputStart;
    }

    public long toInputTime(long timeUs) {
        I0_2.f(timeUs != -9223372036854775807L && timeUs != Long.MIN_VALUE);
        I0_2.f(timeUs >= 0L);
        long[] outputTimes = (long[]) this.source;
        // The inverse mapping: the segment is found among the output start times and the elapsed
        // output time is turned back through K_2.t with that segment's speed.
        int index = K_2.d(outputTimes, timeUs, true);
        long inputStart = ((long[]) target)[index];
        long elapsed = timeUs - outputTimes[index];
        return K_2.t(((float[]) state)[index], elapsed) + inputStart;
    }

    public b0_2 resolveBackupHdrProfiles(int quality) {
        // Results are cached per quality, nulls included, so a quality is resolved at most once as
        // long as the provider reports it supported.
        HashMap cache = (HashMap) state;
        if (cache.containsKey(quality)) {
            return (b0_2) cache.get(quality);
        }
        BrowserAuth provider = (BrowserAuth) this.source;
        if (provider.t(quality)) {
            // The backup is derived from what the wrapped provider's resolveStretchedProfiles
            // returns, not from its h.
            b0_2 profiles = provider.resolveStretchedProfiles(quality);
            A.e_2 result;
            if (profiles != null) {
                List videoProfiles = profiles.c();
                ArrayList combined = new ArrayList<>(videoProfiles);
                Iterator iterator = profiles.c().iterator();
                A.f_2 sdrProfile;
                // Takes the first video profile whose j is 0; if none exists no backup is made and
                // only the existing profiles are returned.
                do {
                    if (!iterator.hasNext()) {
                        sdrProfile = null;
                        break;
                    }
                    sdrProfile = (A.f_2) iterator.next();
                } while (sdrProfile.j != 0);
                A.f_2 backup;
                if (sdrProfile == null) {
                    backup = null;
                } else {
                    int profile;
                    String mediaType;
                    int codec;
                    if (1 != sdrProfile.j) {
                        codec = 5;
                        mediaType = "video/hevc";
                        profile = 2;
                    } else {
                        codec = sdrProfile.a;
                        mediaType = sdrProfile.b;
                        profile = sdrProfile.g;
                    }
                    int bitrate = sdrProfile.c;
                    int bitDepth = sdrProfile.h;
                    // The bitrate is scaled to a 10-bit depth; example: an 8-bit profile at
                    // 8,000,000 bps becomes 10,000,000 bps.
                    if (10 != bitDepth) {
                        int scaledBitrate = (int) (new Rational(10, bitDepth).doubleValue() * bitrate);
                        if (Q5.o_2.d(3, "BackupHdrProfileEncoderProfilesProvider")) {
                            Q5.o_2.a("BackupHdrProfileEncoderProfilesProvider",
                                    String.format("Base Bitrate(%dbps) * Bit Depth Ratio (%d / %d) = %d",
                                    Integer.valueOf(bitrate), Integer.valueOf(10), Integer.valueOf(bitDepth),
                                    Integer.valueOf(scaledBitrate)));
                        }
                        bitrate = scaledBitrate;
                    }
                    int height = sdrProfile.f;
                    int chromaSubsampling = sdrProfile.i;
                    int frameRate = sdrProfile.d;
                    int width = sdrProfile.e;
                    // The backup keeps the source profile's frame rate, size and chroma value,
                    // with bit depth 10 and last argument 1.
                    backup = new A.f_2(codec, mediaType, bitrate, frameRate, width, height, profile, 10, chromaSubsampling, 1);
                }
                if (backup != null) {
                    W.d_2 encoderConfig = V.b_2.d(backup);
                    // The backup is kept only if the encoder information exists and encoderInfo.a
                    // accepts its width and height.
                    W.E_2 encoderInfo = (W.E_2) ((F_2) target).apply(encoderConfig);
                    if (encoderInfo != null && encoderInfo.a(backup.e, backup.f)) {
                        Range range = encoderInfo.c();
                        int requestedBitrate = encoderConfig.i;
                        // Example: with an encoder range of 1,000,000 to 8,000,000 and a requested
                        // 10,000,000, the backup is rebuilt at 8,000,000; an in-range bitrate
                        // keeps the profile unchanged.
                        int clampedBitrate = (Integer) range.clamp(requestedBitrate);
                        if (clampedBitrate != requestedBitrate) {
                            int profile = backup.g;
                            int bitDepth = backup.h;
                            int codec = backup.a;
                            String mediaType = backup.b;
                            int frameRate = backup.d;
                            int width = backup.e;
                            int height = backup.f;
                            int chromaSubsampling = backup.i;
                            int hdrFormat = backup.j;
                            backup = new A.f_2(codec, mediaType, clampedBitrate, frameRate, width, height, profile, bitDepth,
                                    chromaSubsampling, hdrFormat);
                        }
                    } else {
                        backup = null;
                    }
                } else {
                    backup = null;
                }
                if (backup != null) {
                    // The backup is appended after the original video profiles, so existing
                    // profiles keep their order.
                    combined.add(backup);
                }
                // The result keeps the other three values of the source profiles and carries the
                // combined video list.
                if (combined.isEmpty()) {
                    result = null;
                } else {
                    result = A.e_2.e(profiles.d(), profiles.a(), profiles.b(), combined);
                }
            } else {
                result = null;
            }
            cache.put(quality, result);
            return result;
        }
        return null;
    }

    public b0_2 resolveFilteredProfiles(int quality) {
        HashMap cache = (HashMap) state;
        if (cache.containsKey(quality)) {
            return (b0_2) cache.get(quality);
        }
        a0_2 provider = (a0_2) this.source;
        // Unlike the other two resolvers, a quality the provider does not support returns null
        // without being cached.
        boolean supported = provider.t(quality);
        A.e_2 filtered = null;
        if (supported) {
            b0_2 profiles = provider.h(quality);
            if (profiles != null) {
                ArrayList kept = new ArrayList<>();
                for (A.f_2 profile : (List<A.f_2>) profiles.c()) {
                    // Only video profiles accepted by X.b_2.a with the validator are kept; if none
                    // remain the cached result is null.
                    if (X.b_2.a(profile, (y.t_2) target)) {
                        kept.add(profile);
                    }
                }
                if (!kept.isEmpty()) {
                    filtered = A.e_2.e(profiles.d(), profiles.a(), profiles.b(), kept);
                }
            }
            cache.put(quality, filtered);
        }
        return filtered;
    }

    public b0_2 resolveStretchedProfiles(int quality) {
        HashMap cache = (HashMap) state;
        if (cache.containsKey(quality)) {
            return (b0_2) cache.get(quality);
        }
        a0_2 provider = (a0_2) this.source;
        b0_2 profiles;
        if (provider.t(quality)) {
            profiles = provider.h(quality);
            // A supported quality must come with profiles; a null from the provider throws here.
            Objects.requireNonNull(profiles);
            ArrayList quirks = ((F0_2) target).h(StretchedVideoResolutionQuirk.class);
            int size = quirks.size();
            int index = 0;
            Size stretchedSize;
            while (true) {
                if (index >= size) {
                    stretchedSize = null;
                    break;
                }
                Object quirk = quirks.get(index);
                index++;
                // Null entries in the quirk list are skipped; the first non-null one ends the
                // search.
                if ((StretchedVideoResolutionQuirk) quirk == null) {
                    continue;
                }
                // With the quirk present, qualities 4, 5 and 6 are stretched to 640x480, 960x720
                // and 1440x1080; any other quality keeps its profiles unchanged.
                if (quality == 4) {
                    stretchedSize = new Size(640, 480);
                } else if (quality == 5) {
                    stretchedSize = new Size(960, 720);
                } else if (quality == 6) {
                    stretchedSize = new Size(1440, 1080);
                } else {
                    stretchedSize = null;
                }
                break;
            }
            // Without a stretched size the provider's profiles are cached and returned as they
            // are.
            if (stretchedSize == null) {
                cache.put(quality, profiles);
                return profiles;
            }
            ArrayList adjusted = new ArrayList<>();
            // Each video profile is rebuilt with only the width and height replaced.
            for (A.f_2 profile : (List<A.f_2>) profiles.c()) {
                int codec = profile.a;
                int width = stretchedSize.getWidth();
                int height = stretchedSize.getHeight();
                int chromaSubsampling = profile.i;
                int hdrFormat = profile.j;
                String mediaType = profile.b;
                int bitrate = profile.c;
                int frameRate = profile.d;
                int profileId = profile.g;
                int bitDepth = profile.h;
                adjusted.add(new A.f_2(codec, mediaType, bitrate, frameRate, width, height, profileId, bitDepth,
                        chromaSubsampling, hdrFormat));
            }
            if (!adjusted.isEmpty()) {
                profiles = A.e_2.e(profiles.d(), profiles.a(), profiles.b(), adjusted);
                cache.put(quality, profiles);
                return profiles;
            }
        }
        // Unsupported qualities and stretched results without video profiles are cached as null.
        profiles = null;
        cache.put(quality, profiles);
        return profiles;
    }

    public N6.d_2 range() {
        Matcher matcher = (Matcher) this.source;
        // Kind 18: the range of the matcher's current match, passed as start and end to w5_2.h.
        return w5_2.h(matcher.start(), matcher.end());
    }

    public ArrayList getSupportedOutputSizes(Y0_2 useCaseConfig) {
        h0_2 outputConfig = (h0_2) useCaseConfig;
        // A custom size list in the config wins outright and is returned as a copy, with no
        // sorting or filtering.
        List customSizes = (List) outputConfig.e(h0_2.u, null);
        ArrayList customCopy;
        if (customSizes != null) {
            customCopy = new ArrayList<>(customSizes);
        } else {
            customCopy = null;
        }
        if (customCopy != null) {
            return customCopy;
        }
        M.b_2 selector = (M.b_2) outputConfig.e(h0_2.t, null);
        List formatSizes = (List) outputConfig.e(h0_2.s, null);
        int inputFormat = useCaseConfig.getInputFormat();
        Size[] candidates;
        l1: {
            l2: {
                // A size list registered for the input format overrides the camera's list; the
                // first pair whose format matches is used.
                if (formatSizes != null) {
                    Iterator iterator = formatSizes.iterator();
                    Pair pair;
                    do {
                        if (!iterator.hasNext()) {
                            break l2;
                        }
                        pair = (Pair) iterator.next();
                    } while (((Integer) pair.first).intValue() != inputFormat);
                    candidates = (Size[]) pair.second;
                    break l1;
                }
            }
            candidates = null;
        }
        List candidateList;
        if (candidates == null) {
            candidateList = null;
        } else {
            candidateList = Arrays.asList(candidates);
        }
        List available = candidateList == null ? ((A.C_2) source).m(inputFormat) : candidateList;
        ArrayList sortedSizes = new ArrayList<>(available);
        // Sizes are sorted with C.f_2(true); both paths below rely on this order, and an empty
        // result is only logged.
        Collections.sort(sortedSizes, new C.f_2(true));
        if (sortedSizes.isEmpty()) {
            Q5.o_2.e("SupportedOutputSizesCollector",
                    "The retrieved supported resolutions from camera info internal is empty. Format is " + inputFormat
                    + ".");
        }
        int keyIndex = 0;
        // Without a resolution selector the legacy rules apply: area limits, an optional target
        // ratio and an optional target size.
        if (selector == null) {
            F.j_2 legacySelector = (F.j_2) state;
            if (sortedSizes.isEmpty()) {
                return sortedSizes;
            }
            ArrayList descending = new ArrayList<>(sortedSizes);
            Collections.sort(descending, new C.f_2(true));
            ArrayList filtered = new ArrayList<>();
            h0_2 config = (h0_2) useCaseConfig;
            Size maxSize = (Size) config.e(h0_2.r, null);
            Size largest = (Size) descending.get(0);
            // The maximum is the configured one, or the largest available size when none is set or
            // the configured area exceeds it.
            if (maxSize != null) {
                int largestArea = I.b_2.a(largest);
                int width = maxSize.getWidth();
                if (largestArea < maxSize.getHeight() * width) {
                    maxSize = largest;
                }
            } else {
                maxSize = largest;
            }
            Size targetSize = legacySelector.a(config);
            // The minimum defaults to I.b_2.c; it drops to I.b_2.a when the maximum is smaller
            // than that, or to the target size when the target's area is smaller.
            Size minSize = I.b_2.c;
            int minArea = I.b_2.a(minSize);
            if (I.b_2.a(maxSize) < minArea) {
                minSize = I.b_2.a;
            } else if (targetSize != null) {
                int width = targetSize.getWidth();
                if (targetSize.getHeight() * width < minArea) {
                    minSize = targetSize;
                }
            }
            int count = descending.size();
            int position = 0;
            while (position < count) {
                Object item = descending.get(position);
                position++;
                Size candidate = (Size) item;
                // Keeps sizes whose area lies between the minimum and maximum areas, inclusive,
                // once each.
                if (I.b_2.a(candidate) <= maxSize.getWidth() * maxSize.getHeight()) {
                    int width = candidate.getWidth();
                    if (candidate.getHeight() * width >= I.b_2.a(minSize) && !filtered.contains(candidate)) {
                        filtered.add(candidate);
                    }
                }
            }
            // If the area limits leave nothing, the call fails with both limits and the full list
            // in the message.
            if (filtered.isEmpty()) {
                throw new IllegalArgumentException("All supported output sizes are filtered out according to current resolution selection settings. \nminSize = "
                        + minSize + "\nmaxSize = " + maxSize + "\ninitial size list: " + descending);
            }
            A.c_2 aspectRatioOption = h0_2.k;
            Rational aspectRatio;
            // An explicit ratio option goes through targetAspectRatio with legacySelector.d;
            // otherwise the target resolution picks the first collected ratio that matches it, or
            // its own exact ratio.
            if (config.l(aspectRatioOption)) {
                aspectRatio = targetAspectRatio((Integer) config.b(aspectRatioOption), legacySelector.d);
            } else {
                Size resolution = legacySelector.a(config);
                if (resolution != null) {
                    ArrayList ratios = collectAspectRatios(filtered);
                    int ratioCount = ratios.size();
                    int ratioIndex = 0;
                    do {
                        if (ratioIndex >= ratioCount) {
                            aspectRatio = new Rational(resolution.getWidth(), resolution.getHeight());
                            break;
                        }
                        Object item = ratios.get(ratioIndex);
                        ratioIndex++;
                        aspectRatio = (Rational) item;
                    } while (!C.b_2.a(resolution, aspectRatio, I.b_2.c));
                } else {
                    aspectRatio = null;
                }
            }
            // The target size falls back to the config's h0_2.p option when the selector gives
            // none.
            if (targetSize == null) {
                targetSize = (Size) config.e(h0_2.p, null);
            }
            ArrayList result = new ArrayList<>();
            new HashMap<>();
            // Without a ratio the filtered list is used directly, with sizes below the target
            // moved to the end when a target exists.
            if (aspectRatio == null) {
                result.addAll(filtered);
                if (targetSize != null) {
                    filterSizesBelow(result, targetSize, true);
                    return result;
                }
            } else {
                // With a ratio, sizes are grouped by ratio, each group ordered around the target
                // size, and the groups flattened in the order C.a_2 gives for the chosen ratio and
                // legacySelector.c.
                HashMap grouped = groupSizesByAspectRatio(filtered);
                if (targetSize != null) {
                    for (Rational rational : (Set<Rational>) grouped.keySet()) {
                        filterSizesBelow((List) grouped.get(rational), targetSize, true);
                    }
                }
                ArrayList ratioKeys = new ArrayList<>(grouped.keySet());
                Collections.sort(ratioKeys, new C.a_2(aspectRatio, legacySelector.c));
                int keyCount = ratioKeys.size();
                while (keyIndex < keyCount) {
                    Object item = ratioKeys.get(keyIndex);
                    keyIndex++;
                    for (Size candidate : (List<Size>) grouped.get((Rational) item)) {
                        // A size in more than one group is kept only at its first position.
                        if (!result.contains(candidate)) {
                            result.add(candidate);
                        }
                    }
                }
            }
            return result;
        }
        Size maxResolution = (Size) ((h0_2) useCaseConfig).e(h0_2.r, null);
        outputConfig.o();
        Boolean no = Boolean.FALSE;
        // The input format is read again only when the Y0_2.I flag is unset; the result is not
        // used.
        if (!(Boolean) useCaseConfig.e(Y0_2.I, no)) {
            useCaseConfig.getInputFormat();
        }
        M.b_2 resolutionSelector = (M.b_2) outputConfig.b(h0_2.t);
        M.a_2 ratioStrategy = resolutionSelector.a;
        HashMap grouped = groupSizesByAspectRatio(sortedSizes);
        Rational fullRatio = (Rational) this.target;
        // A missing full ratio counts as landscape; example: 3:4 gives false, 16:9 gives true.
        boolean landscape = fullRatio == null || fullRatio.getNumerator() >= fullRatio.getDenominator();
        // getClass throws a NullPointerException when the selector has no ratio strategy.
        ratioStrategy.getClass();
        // The preferred ratio is targetAspectRatio(0, landscape), and the groups are ordered by
        // C.a_2 relative to it and the full ratio.
        Rational preferredRatio = targetAspectRatio(0, landscape);
        ArrayList ratioKeys = new ArrayList<>(grouped.keySet());
        Collections.sort(ratioKeys, new C.a_2(preferredRatio, fullRatio));
        LinkedHashMap ordered = new LinkedHashMap<>();
        int keyCount = ratioKeys.size();
        int index = 0;
        while (index < keyCount) {
            Object item = ratioKeys.get(index);
            index++;
            Rational rational = (Rational) item;
            ordered.put(rational, (List) grouped.get(rational));
        }
        // A maximum resolution removes sizes whose area exceeds it from every group, in place.
        if (maxResolution != null) {
            Size smallest = I.b_2.a;
            int width = maxResolution.getWidth();
            int maxArea = maxResolution.getHeight() * width;
            for (Rational rational : (Set<Rational>) ordered.keySet()) {
                List sizes = (List) ordered.get(rational);
                ArrayList allowed = new ArrayList<>();
                for (Size candidate : (List<Size>) sizes) {
                    if (I.b_2.a(candidate) <= maxArea) {
                        allowed.add(candidate);
                    }
                }
                sizes.clear();
                sizes.addAll(allowed);
            }
        }
        M.c_2 resolutionStrategy = resolutionSelector.b;
        // The fallback rule decides how each non-empty group is trimmed around the strategy's
        // bound size; the strategy equal to M.c_2.c leaves the groups alone.
        if (resolutionStrategy != null) {
            for (Rational rational : (Set<Rational>) ordered.keySet()) {
                List sizes = (List) ordered.get(rational);
                if (sizes.isEmpty() || resolutionStrategy.equals(M.c_2.c)) {
                    continue;
                }
                int fallbackRule = resolutionStrategy.b;
                Size boundSize = resolutionStrategy.a;
                // Rule 0 keeps only the exact bound size, 1 and 2 put the sizes not below it first
                // (1 keeps the smaller ones after them, 2 drops them), 3 and 4 put sizes within it
                // first (3 keeps larger ones after them, 4 drops them), and other values change
                // nothing.
                if (fallbackRule != 0) {
                    if (fallbackRule != 1) {
                        if (fallbackRule != 2) {
                            if (fallbackRule != 3) {
                                if (fallbackRule != 4) {
                                    continue;
                                }
                                filterSizesAbove(sizes, boundSize, false);
                                continue;
                            }
                            filterSizesAbove(sizes, boundSize, true);
                            continue;
                        }
                        filterSizesBelow(sizes, boundSize, false);
                        continue;
                    }
                    filterSizesBelow(sizes, boundSize, true);
                    continue;
                }
                boolean contains = sizes.contains(boundSize);
                sizes.clear();
                if (contains) {
                    sizes.add(boundSize);
                }
            }
        }
        // Groups are flattened in ratio order and each size appears once, at its first position.
        ArrayList result = new ArrayList<>();
        Iterator iterator = ordered.values().iterator();
        while (iterator.hasNext()) {
            for (Size candidate : (List<Size>) iterator.next()) {
                if (!result.contains(candidate)) {
                    result.add(candidate);
                }
            }
        }
        return result;
    }

    public BrowserTextHandleResult handleReceipt(byte[] peer, byte[] encodedReceipt) {
        int length = encodedReceipt.length;
        int index = 0;
        Object match = null;
        BrowserNativeReceipt receipt;
        l1: {
            // A receipt must be exactly 48 bytes with the receipt magic in the first four bytes, 1
            // in bytes 4 and 5 and 0 in bytes 6 and 7.
            if (length == 48 && Arrays.equals(t6.l_2.l(0, 4, encodedReceipt), BrowserNativeCodec.RECEIPT_MAGIC)
                    && (encodedReceipt[4] & 0xff) == 1 && (encodedReceipt[5] & 0xff) == 1 && encodedReceipt[6] == 0
                    && encodedReceipt[7] == 0) {
                // t6.l_2.l(8, 16, ...) gives the message id; an id with only zero bytes is
                // rejected.
                byte[] messageId = t6.l_2.l(8, 16, encodedReceipt);
                int idLength = messageId.length;
                int position = 0;
                while (position < idLength) {
                    if (messageId[position] == 0) {
                        position++;
                        continue;
                    }
                    byte[] digest = t6.l_2.l(16, encodedReceipt.length, encodedReceipt);
                    receipt = new BrowserNativeReceipt(messageId, digest);
                    // The remaining bytes become the digest, and the parsed receipt must encode
                    // back to exactly the received bytes.
                    if (Arrays.equals(BrowserNativeCodec.encodeReceipt(receipt), encodedReceipt)) {
                        break l1;
                    }
                    break;
                }
            }
            receipt = null;
        }
        // A malformed receipt closes the session, while an unhealthy journal only asks for a
        // retry.
        if (receipt == null) {
            return BrowserTextHandleResult.CLOSE_SESSION;
        }
        TrustStore journal = (TrustStore) this.source;
        if (!journal.healthy) {
            return BrowserTextHandleResult.RETRY_PENDING;
        }
        byte[] peerCopy = Arrays.copyOf(peer, peer.length);
        // The receipt must name a message still pending for this peer; the lookup reads from a
        // copy of the peer bytes.
        Iterator iterator = journal.listPending(peerCopy, false).iterator();
        byte[] receiptId;
        while (true) {
            boolean hasNext = iterator.hasNext();
            receiptId = receipt.messageId;
            if (!hasNext) {
                break;
            }
            Object candidate = iterator.next();
            if (Arrays.equals(((KeyBundle) candidate).messageId(), receiptId)) {
                match = candidate;
                break;
            }
        }
        KeyBundle pending = (KeyBundle) match;
        // An unknown id is ignored as long as the journal is still healthy.
        if (pending == null) {
            if (journal.healthy) {
                return BrowserTextHandleResult.IGNORED;
            }
            return BrowserTextHandleResult.RETRY_PENDING;
        }
        byte[] pendingId = pending.messageId();
        byte[] pendingDigest = pending.digest;
        byte[] pendingDigestCopy = Arrays.copyOf(pendingDigest, pendingDigest.length);
        // Both ids must be 8 bytes with a non-zero byte and both digests 32 bytes; any mismatch in
        // length closes the session.
        if (receiptId.length == 8) {
            int idLength = receiptId.length;
            for (; index < idLength; index++) {
                if (receiptId[index] != 0) {
                    if (pendingId.length == 8) {
                        for (byte value : pendingId) {
                            if (value != 0) {
                                byte[] receiptDigest = receipt.digest;
                                if (receiptDigest.length == 32 && pendingDigestCopy.length == 32) {
                                    // Constant-time comparison of id and digest.
                                    int idCount = receiptId.length;
                                    int difference = 0;
                                    for (int i = 0; i < idCount; i++) {
                                        difference |= receiptId[i] ^ pendingId[i];
                                    }
                                    int digestCount = receiptDigest.length;
                                    for (int i = 0; i < digestCount; i++) {
                                        difference |= receiptDigest[i] ^ pendingDigestCopy[i];
                                    }
                                    if (difference == 0) {
                                        // A stored message that no longer decodes canonically
                                        // closes the session.
                                        BrowserNativeChatMessage message = decodeChatMessage(pending.message());
                                        if (message == null) {
                                            return BrowserTextHandleResult.CLOSE_SESSION;
                                        }
                                        Object committed;
                                        try {
                                            ServiceHolder projection = (ServiceHolder) this.target;
                                            byte[] peerBytes = Arrays.copyOf(peer, peer.length);
                                            BrowserNativeChatMessage messageCopy = copyChatMessage(message);
                                            boolean acknowledged;
                                            // The projection must save the outgoing message and
                                            // then commit the acknowledgement; anything but
                                            // COMMITTED, and any throw, is turned into a retry.
                                            if (projection.saveOutgoing(peerBytes, messageCopy)) {
                                                String peerHex = ServiceHolder.peerHex(peerBytes);
                                                String messageIdHex = t6.l_2.x(messageCopy.id, new IdFormatter(9));
                                                if (((OutgoingMessageStore) projection.messages).commitAck(peerHex, messageIdHex) == OutgoingAckCommitResult.COMMITTED) {
                                                    acknowledged = true;
                                                } else {
                                                    acknowledged = false;
                                                }
                                            } else {
                                                acknowledged = false;
                                            }
                                            committed = acknowledged;
                                        } catch (Throwable e) {
                                            committed = E7_2.a(e);
                                        }
                                        Boolean no = Boolean.FALSE;
                                        if (!(Boolean) (committed instanceof s6.j_2 ? no : committed)) {
                                            return BrowserTextHandleResult.RETRY_PENDING;
                                        }
                                        byte[] peerBytes = Arrays.copyOf(peer, peer.length);
                                        byte[] messageId = pending.messageId();
                                        byte[] digestBytes = Arrays.copyOf(pendingDigest, pendingDigest.length);
                                        // The pending entry is removed in a journal transaction;
                                        // ordinals 0 and 2 mean handled, 1 and 3 close the
                                        // session, 4 and 5 ask for a retry, and any other ordinal
                                        // throws.
                                        int ordinal = ((BrowserTextRemoveResult) journal.transact(BrowserTextRemoveResult.UNHEALTHY,
                                                new BrowserTextTask(journal, peerBytes, messageId, digestBytes, 1))).ordinal();
                                        if (ordinal != 0) {
                                            if (ordinal == 1) {
                                                return BrowserTextHandleResult.CLOSE_SESSION;
                                            }
                                            if (ordinal != 2) {
                                                if (ordinal != 3) {
                                                    if (ordinal != 4 && ordinal != 5) {
                                                        throw new H2.n_2(0);
                                                    }
                                                    return BrowserTextHandleResult.RETRY_PENDING;
                                                }
                                                return BrowserTextHandleResult.CLOSE_SESSION;
                                            }
                                        }
                                        return BrowserTextHandleResult.HANDLED;
                                    }
                                }
                                break;
                            }
                        }
                    }
                    break;
                }
            }
        }
        // Reached when an id or digest length check fails, when an id has only zero bytes or when
        // the constant-time comparison finds a difference.
        return BrowserTextHandleResult.CLOSE_SESSION;
    }

    public boolean hasGlyph(CharSequence charSequence, int start, int end, C2.A_2 a) {
        // The low two bits of a.c cache the glyph test: 0 means not yet tested, 2 means the glyph
        // exists and 1 that it does not; bit 4 is kept.
        if ((a.c & 3) == 0) {
            C2.d_2 glyphChecker = (C2.d_2) state;
            D2.c_2 table = a.b();
            int offset = table.a(8);
            if (offset != 0) {
                ((ByteBuffer) table.x).getShort(offset + table.c);
            }
            // A per-thread StringBuilder is reused and cleared each time, so concurrent callers do
            // not share text.
            ThreadLocal builders = C2.d_2.b;
            if (builders.get() == null) {
                builders.set(new StringBuilder());
            }
            StringBuilder stringBuilder = (StringBuilder) builders.get();
            stringBuilder.setLength(0);
            for (; start < end; start++) {
                stringBuilder.append(charSequence.charAt(start));
            }
            Paint paint = glyphChecker.a;
            String text = stringBuilder.toString();
            int ignored = W1.c_2.a;
            // The paint decides whether the code points between start and end render as one glyph;
            // the answer is stored so later calls skip the test.
            boolean found = paint.hasGlyph(text);
            int keptFlags = a.c & 4;
            a.c = found ? keptFlags | 2 : keptFlags | 1;
        }
        return (a.c & 3) == 2;
    }

    public boolean hasChanged() {
        // Reports a change when the owner's c is no longer the remembered object, or else when any
        // later link in the chain reports one; the last link returns false.
        if (((E1.r_2) source).c == state) {
            BrowserAuth next = (BrowserAuth) this.target;
            if (next == null || !next.hasChanged()) {
                return false;
            }
        }
        return true;
    }

    public Object process(CharSequence charSequence, int start, int end, int maxCount, boolean processAll, C2.q_2 callback) {
        // Walks a trie of known sequences, with the machine tracking the node reached, the length
        // matched and the last complete match.
        C2.t_2 machine = new C2.t_2((C2.w) ((C2.x_2) target).x);
        int codePoint = Character.codePointAt(charSequence, start);
        boolean keepGoing = true;
        int count = 0;
        l1: while (true) {
            // sequenceStart marks where the current candidate sequence began; matched ranges
            // always run from it up to start.
            int sequenceStart = start;
            while (start < end && count < maxCount && keepGoing) {
                SparseArray children = ((C2.w) machine.A).a;
                C2.w node;
                if (children == null) {
                    node = null;
                } else {
                    node = (C2.w) children.get(codePoint);
                }
                int action;
                // Outside a match, a code point with a child node starts a match of length 1;
                // without one the machine resets and the code point is skipped.
                if (machine.d != 2) {
                    if (node == null) {
                        machine.reset();
                        action = 1;
                    } else {
                        machine.d = 2;
                        machine.A = node;
                        machine.x = 1;
                        action = 2;
                    }
                } else if (node != null) {
                    machine.A = node;
                    machine.x++;
                    action = 2;
                } else if (codePoint == 65038) {
                    machine.reset();
                    action = 1;
                } else if (codePoint != 65039) {
                    C2.w current = (C2.w) machine.A;
                    if (current.b != null) {
                        if (machine.x == 1) {
                            if (!machine.c()) {
                                machine.reset();
                                action = 1;
                            } else {
                                machine.B = (C2.w) machine.A;
                                machine.reset();
                                action = 3;
                            }
                        } else {
                            machine.B = current;
                            machine.reset();
                            action = 3;
                        }
                    } else {
                        machine.reset();
                        action = 1;
                    }
                } else {
                    // Code point 65039 keeps the running match going without moving to a child
                    // node.
                    action = 2;
                }
                machine.q = codePoint;
                if (action != 1) {
                    if (action != 2) {
                        if (action != 3) {
                            continue;
                        }
                        // Without processAll, a sequence the paint already draws as one glyph is
                        // skipped without a callback and without counting toward maxCount.
                        if (!processAll && hasGlyph(charSequence, sequenceStart, start, ((C2.w) machine.B).b)) {
                            continue l1;
                        }
                        // The callback's return value decides whether scanning continues; count
                        // stops the scan after maxCount reports.
                        keepGoing = callback.i(charSequence, sequenceStart, start, ((C2.w) machine.B).b);
                        count++;
                        continue l1;
                    }
                    // The match continues, so start moves past the current code point.
                    start = Character.charCount(codePoint) + start;
                    if (start < end) {
                        codePoint = Character.codePointAt(charSequence, start);
                    }
                    continue;
                }
                // No match: the scan restarts one code point after the old sequence start, so
                // every start position is tried.
                start = Character.charCount(Character.codePointAt(charSequence, sequenceStart)) + sequenceStart;
                if (start < end) {
                    codePoint = Character.codePointAt(charSequence, start);
                }
                continue l1;
            }
            // At the end of the input, a match still running is reported under the same rules as a
            // match ended inside the loop.
            if (machine.d == 2 && ((C2.w) machine.A).b != null && (machine.x > 1 || machine.c()) && count < maxCount
                    && keepGoing && (processAll || !hasGlyph(charSequence, sequenceStart, start, ((C2.w) machine.A).b))) {
                callback.i(charSequence, sequenceStart, start, ((C2.w) machine.A).b);
            }
            return callback.a();
        }
    }

    public BrowserTextHandleResult handleIncomingText(byte[] peer, byte[] encoded, boolean checkFreshness, H6.c_2 ellipticCurve) {
        // The clock must give a positive time; otherwise the message is left for a retry, since
        // staging needs a receive time.
        Object invoke = CurrentTimeMillisRef.instance.invoke();
        long candidateStartMillis = ((Number) invoke).longValue();
        byte[] digest = null;
        Long valueOf = (Long) (candidateStartMillis <= 0L ? null : invoke);
        if (valueOf != null) {
            long candidateEndMillis = valueOf;
            BrowserNativeChatMessage message = decodeChatMessage(encoded);
            if (message != null) {
                // With checkFreshness, a message dated more than 300000 after now closes the
                // session; replayed pending messages skip this check.
                if (checkFreshness && message.timestamp > 300000L + candidateEndMillis) {
                    message = null;
                }
                if (message != null) {
                    Object hashResult;
                    try {
                        ItemMapper hasher = (ItemMapper) state;
                        byte[] encodedCopy = Arrays.copyOf(encoded, encoded.length);
                        // The digest is the hasher's output on a copy of the encoded message; a
                        // throw, or an output that is not 32 bytes, closes the session.
                        hashResult = (byte[]) hasher.c(encodedCopy);
                    } catch (Throwable e) {
                        hashResult = E7_2.a(e);
                    }
                    byte[] hash = (byte[]) (hashResult instanceof s6.j_2 ? null : hashResult);
                    if (hash != null) {
                        if (hash.length != 32) {
                            hash = null;
                        }
                        if (hash != null) {
                            digest = Arrays.copyOf(hash, hash.length);
                        }
                    }
                    if (digest == null) {
                        return BrowserTextHandleResult.CLOSE_SESSION;
                    }
                    byte[] peerCopy = Arrays.copyOf(peer, peer.length);
                    byte[] encodedCopy = Arrays.copyOf(encoded, encoded.length);
                    TrustStore journal = (TrustStore) this.source;
                    // Stages the raw message in the journal; the ordinal of the stage result
                    // chooses the path below.
                    int ordinal = ((BrowserTextStageResult) journal.transact(BrowserTextStageResult.UNHEALTHY,
                            new BrowserTextOperation(candidateEndMillis, journal, peerCopy, encodedCopy, 0))).ordinal();
                    byte[] messageId = message.id;
                    BrowserTextHandleResult result;
                    // Ordinals 0 and 1 save the message to the projection and commit, 2 only sends
                    // the receipt again, 3 and 4 close the session, 5 to 7 retry, and anything
                    // else throws.
                    switch (ordinal) {
                        case 0:
                        case 1:
                            {
                                Object saved;
                                try {
                                    ServiceHolder projection = (ServiceHolder) this.target;
                                    byte[] peerBytes = Arrays.copyOf(peer, peer.length);
                                    saved = projection.saveIncoming(peerBytes, copyChatMessage(message));
                                } catch (Throwable e) {
                                    saved = E7_2.a(e);
                                }
                                Boolean no = Boolean.FALSE;
                                // If the projection cannot save the message, the staged entry is
                                // left for a later retry.
                                if (!(Boolean) (saved instanceof s6.j_2 ? no : saved)) {
                                    return BrowserTextHandleResult.RETRY_PENDING;
                                }
                                byte[] peerBytes = Arrays.copyOf(peer, peer.length);
                                int commitOrdinal = ((BrowserTextCommitResult) journal.transact(BrowserTextCommitResult.UNHEALTHY,
                                        new BrowserTextTask(journal, peerBytes, messageId, digest, 0))).ordinal();
                                // Commit ordinals 0 and 1 send the receipt, which makes the result
                                // HANDLED only if it was delivered; 5 and 6 retry; anything else
                                // closes the session.
                                result = commitOrdinal != 0 && commitOrdinal != 1
                                        ? commitOrdinal != 5 && commitOrdinal != 6 ? BrowserTextHandleResult.CLOSE_SESSION
                                        : BrowserTextHandleResult.RETRY_PENDING
                                        : sendReceipt(messageId, digest, ellipticCurve) ? BrowserTextHandleResult.HANDLED
                                        : BrowserTextHandleResult.RETRY_PENDING;
                                break;
                            }
                        case 2:
                            result = sendReceipt(messageId, digest, ellipticCurve) ? BrowserTextHandleResult.HANDLED
                                    : BrowserTextHandleResult.RETRY_PENDING;
                            break;
                        case 3:
                        case 4:
                            result = BrowserTextHandleResult.CLOSE_SESSION;
                            break;
                        case 5:
                        case 6:
                        case 7:
                            result = BrowserTextHandleResult.RETRY_PENDING;
                            break;
                        default:
                            throw new H2.n_2(0);
                    }
                    return result;
                }
            }
            return BrowserTextHandleResult.CLOSE_SESSION;
        }
        return BrowserTextHandleResult.RETRY_PENDING;
    }

    public void pruneExpired(long now) {
        ArrayList order = (ArrayList) this.target;
        ArrayList expired = new ArrayList<>();
        // Expired keys are collected first and removed afterwards, because removing from the list
        // while its iterator is running would throw.
        Iterator iterator = order.iterator();
        LinkedHashMap challenges;
        while (true) {
            boolean hasNext = iterator.hasNext();
            challenges = (LinkedHashMap) this.source;
            if (!hasNext) {
                break;
            }
            Object key = iterator.next();
            IssuedChallenge challenge = (IssuedChallenge) challenges.get((String) key);
            // A key is removed when its challenge is missing or its expiry is not after now.
            if (challenge != null && challenge.expiresAt > now) {
                continue;
            }
            expired.add(key);
        }
        int size = expired.size();
        int i = 0;
        while (i < size) {
            Object item = expired.get(i);
            i++;
            String id = (String) item;
            challenges.remove(id);
            order.remove(id);
        }
    }

    public void release() {
        ((J.f_2) source).release();
        H_2.c(new A.I_2(this, 13));
    }

    public void issueChallenge(String peerKey, byte[] session, ArrayList nonces, long now) {
        // Invalid input is ignored silently: a peer key that Q6.l_2.H flags, a session that is not
        // 8 bytes or a negative time.
        if (!Q6.l_2.H(peerKey) && session.length == 8 && now >= 0L) {
            int size = nonces.size();
            // Between 2 and 32 nonces are accepted; a single empty nonce makes the whole call
            // return without issuing anything.
            if (2 <= size && size < 33) {
                l1: {
                    if (!nonces.isEmpty()) {
                        int count = nonces.size();
                        int i = 0;
                        Object nonce;
                        do {
                            if (i >= count) {
                                break l1;
                            }
                            nonce = nonces.get(i);
                            i++;
                        } while (((byte[]) nonce).length != 0);
                        return;
                    }
                }
                // Expired challenges are dropped before the new one is stored, so they do not
                // count toward the limit of 16.
                pruneExpired(now);
                String key = challengeKey(peerKey, session);
                Map challenges = (LinkedHashMap) this.source;
                byte[] sessionCopy = Arrays.copyOf(session, session.length);
                ArrayList nonceCopies = new ArrayList<>(t6.n_2.n(nonces, 10));
                int count = nonces.size();
                int i = 0;
                while (i < count) {
                    Object item = nonces.get(i);
                    i++;
                    byte[] nonce = (byte[]) item;
                    byte[] nonceCopy = Arrays.copyOf(nonce, nonce.length);
                    nonceCopies.add(nonceCopy);
                }
                // Challenges expire 60000 after now; above 9223372036854715807 the sum would
                // overflow, so Long.MAX_VALUE is used instead.
                long expiresAt = now > 9223372036854715807L ? Long.MAX_VALUE : 60000L + now;
                // Reissuing for the same peer and session replaces the earlier challenge and its
                // nonces.
                challenges.put(key, new IssuedChallenge(peerKey, sessionCopy, nonceCopies, expiresAt));
                ArrayList order = (ArrayList) this.target;
                // The key is moved to the end of the order list, so it counts as the newest.
                order.remove(key);
                order.add(key);
                // Example: storing a 17th live key evicts the oldest one, both from the list and
                // from the map.
                while (order.size() > 16) {
                    challenges.remove(order.remove(0));
                }
            }
        }
    }

    public ArrayList verifyChallengeResponse(String peerKey, ChallengeResponse response, long now) {
        // Expired challenges are dropped first, so an expired challenge is never found.
        pruneExpired(now);
        LinkedHashMap challenges = (LinkedHashMap) this.source;
        byte[] session = response.session;
        IssuedChallenge issuedChallenge = (IssuedChallenge) challenges.get(challengeKey(peerKey, session));
        // The stored challenge must belong to the same peer key, compared with I6.m_2.a, in
        // addition to being found under that key.
        if (issuedChallenge != null && I6.m_2.a(issuedChallenge.peerKey, peerKey)) {
            ArrayList nonces = issuedChallenge.nonces;
            int size = nonces.size();
            ReplayCache replayCache = (ReplayCache) state;
            byte[] issuedSession = issuedChallenge.session;
            // The session must match the stored 8 bytes and the response must claim the same
            // number of nonces that were issued.
            if (now >= 0L && issuedSession.length == 8 && Arrays.equals(session, issuedSession) && response.nonceCount == size) {
                long expiresAt = response.expiresAt;
                // The response expiry must be after now and at most 30000 after it; above
                // 9223372036854745807 the limit becomes Long.MAX_VALUE to avoid overflow.
                if (expiresAt > now && expiresAt <= (now > 9223372036854745807L ? Long.MAX_VALUE : now + 30000L)) {
                    // The replay key is the peer key plus the full encoded response, so only a
                    // byte-identical response is seen as a replay.
                    String replayKey = A.h_2.h(peerKey, "|", t6.l_2.x(ChallengeCodec.encode(response), new ByteFormatter(8)));
                    Set seen = (LinkedHashSet) replayCache.seen;
                    // A response already in the cache gives null; a new one is recorded and the
                    // oldest entry dropped once the cache exceeds its capacity.
                    if (seen.add(replayKey)) {
                        ArrayList order = (ArrayList) replayCache.order;
                        order.add(replayKey);
                        if (order.size() > replayCache.capacity) {
                            seen.remove(order.remove(0));
                        }
                        // The nonces at the indices the response names are returned as copies, in
                        // the order t6.m_2.S gives them.
                        Iterable indices = t6.m_2.S(response.indices);
                        ArrayList selected = new ArrayList<>(t6.n_2.n(indices, 10));
                        for (Number index : (Iterable<Number>) indices) {
                            byte[] nonce = (byte[]) nonces.get(index.intValue());
                            byte[] nonceCopy = Arrays.copyOf(nonce, nonce.length);
                            selected.add(nonceCopy);
                        }
                        return selected;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public int a(long timeUs) {
        long[] sortedTimes = (long[]) state;
        // K_2.a searches the sorted start and end times; an index past the end means there is no
        // later event time.
        int index = K_2.a(sortedTimes, timeUs, false);
        if (index < sortedTimes.length) {
            return index;
        }
        return -1;
    }

    public BrowserTextHandleResult processPendingOutgoing(byte[] primarySignalIdentifierName, SignalResponseHandler signalProtocolAddress) {
        TrustStore sessions = (TrustStore) this.source;
        // Nothing is replayed while the journal is unhealthy.
        if (!sessions.healthy) {
            return BrowserTextHandleResult.RETRY_PENDING;
        }
        byte[] peerCopy = Arrays.copyOf(primarySignalIdentifierName, primarySignalIdentifierName.length);
        // Replays each message pending for this peer through handleIncomingText without the
        // freshness check, stopping at the first result other than HANDLED and returning it.
        for (KeyBundle pending : (List<KeyBundle>) sessions.listPending(peerCopy, true)) {
            BrowserTextHandleResult status = handleIncomingText(primarySignalIdentifierName, pending.message(), false, signalProtocolAddress);
            if (status != BrowserTextHandleResult.HANDLED) {
                return status;
            }
        }
        // A journal that turned unhealthy during the replays gives a retry instead of HANDLED.
        if (sessions.healthy) {
            return BrowserTextHandleResult.HANDLED;
        }
        return BrowserTextHandleResult.RETRY_PENDING;
    }

    @Override
    public boolean b() {
        return ((X3.k_2) source).b();
    }

    public boolean isPendingCommittable(byte[] peerSignalIdentifierName, KeyBundle pending, SignalResponseHandler signalProtocolAddress) {
        ServiceHolder projection = (ServiceHolder) this.target;
        byte[] pendingPeer = pending.peer;
        byte[] pendingPeerCopy = Arrays.copyOf(pendingPeer, pendingPeer.length);
        // The pending entry must belong to the given peer; otherwise the answer is false.
        boolean equals = Arrays.equals(pendingPeerCopy, peerSignalIdentifierName);
        boolean committed = false;
        if (equals) {
            TrustStore journal = (TrustStore) this.source;
            if (journal.healthy) {
                byte[] peerCopy = Arrays.copyOf(peerSignalIdentifierName, peerSignalIdentifierName.length);
                Iterator iterator = journal.listPending(peerCopy, false).iterator();
                Object found;
                do {
                    if (!iterator.hasNext()) {
                        found = null;
                        break;
                    }
                    found = iterator.next();
                } while (!Arrays.equals(((KeyBundle) found).messageId(), pending.messageId()));
                KeyBundle pendingBundle = (KeyBundle) found;
                // A message no longer pending counts as committed while the journal is healthy.
                if (pendingBundle == null) {
                    return journal.healthy;
                }
                byte[] storedDigest = pendingBundle.digest;
                byte[] storedDigestCopy = Arrays.copyOf(storedDigest, storedDigest.length);
                byte[] pendingDigest = pending.digest;
                byte[] pendingDigestCopy = Arrays.copyOf(pendingDigest, pendingDigest.length);
                // The stored digest and message bytes must both match the given entry; any
                // difference gives false.
                if (Arrays.equals(storedDigestCopy, pendingDigestCopy) && Arrays.equals(pendingBundle.message(), pending.message())) {
                    BrowserNativeChatMessage message = decodeChatMessage(pendingBundle.message());
                    if (message == null) {
                        return committed;
                    }
                    Object saved;
                    try {
                        byte[] peerBytes = Arrays.copyOf(peerSignalIdentifierName, peerSignalIdentifierName.length);
                        // Commits in three steps that must all succeed: save to the projection,
                        // send as DURABLE_CHAT_TEXT, then update the stored message with
                        // ByteToStringMapper(16).
                        saved = projection.saveOutgoing(peerBytes, copyChatMessage(message));
                    } catch (Throwable e) {
                        saved = E7_2.a(e);
                    }
                    Boolean no = Boolean.FALSE;
                    if ((Boolean) (saved instanceof s6.j_2 ? no : saved)) {
                        Object delivered;
                        try {
                            delivered = (Boolean) signalProtocolAddress.c(new RendezvousEnvelope(BrowserNativeApplicationKind.DURABLE_CHAT_TEXT, pendingBundle.message()));
                        } catch (Throwable e) {
                            delivered = E7_2.a(e);
                        }
                        Boolean notDelivered = Boolean.FALSE;
                        if ((Boolean) (delivered instanceof s6.j_2 ? notDelivered : delivered)) {
                            Object updated;
                            try {
                                byte[] peerBytes = Arrays.copyOf(peerSignalIdentifierName, peerSignalIdentifierName.length);
                                BrowserNativeChatMessage messageCopy = copyChatMessage(message);
                                String peerHex = ServiceHolder.peerHex(peerBytes);
                                String messageIdHex = t6.l_2.x(messageCopy.id, new IdFormatter(9));
                                OutgoingMessageStore messages = (OutgoingMessageStore) projection.messages;
                                updated = messages.updateMessage(peerHex, messageIdHex, new ByteToStringMapper(16));
                            } catch (Throwable e) {
                                updated = E7_2.a(e);
                            }
                            Boolean notUpdated = Boolean.FALSE;
                            if ((Boolean) (updated instanceof s6.j_2 ? notUpdated : updated)) {
                                return true;
                            }
                        }
                        return committed;
                    }
                }
                return committed;
            }
        }
        return committed;
    }

    @Override
    public void c(J_2 durationMs, m3.p_2 extractorInput, T3.G_2 o_2) {
        // Must run before e: it stores the timestamp adjuster, creates the track output and gives
        // it the initial format.
        this.target = durationMs;
        o_2.a();
        o_2.b();
        // The track is requested with the id from o_2.d and type 5 after o_2.a and o_2.b have been
        // called.
        m3.H_2 trackOutput2 = extractorInput.r(o_2.d, 5);
        this.state = trackOutput2;
        trackOutput2.a((Q2.v_2) this.source);
    }

    @Override
    public synchronized void d(Q2.x_2 biggerEntry, long smallerEntry) {
        ((H3.j_2) this.target).D(biggerEntry, smallerEntry);
    }

    @Override
    public void e(T2.y_2 data) {
        String ignored = K_2.a;
        J_2 adjuster = (J_2) this.target;
        long sampleTimeUs;
        synchronized (adjuster) {
            long lastTimestamp = adjuster.c;
            // The sample time is the adjuster's last timestamp plus its offset, or adjuster.d()
            // when no timestamp exists yet; each read is made under the adjuster's lock.
            sampleTimeUs = lastTimestamp != -9223372036854775807L ? lastTimestamp + adjuster.b : adjuster.d();
        }
        J_2 sameAdjuster = (J_2) this.target;
        long offsetUs;
        synchronized (sameAdjuster) {
            offsetUs = sameAdjuster.b;
        }
        // Samples are dropped until both the sample time and the offset are known.
        if (sampleTimeUs != -9223372036854775807L && offsetUs != -9223372036854775807L) {
            Q2.v_2 format = (Q2.v_2) this.source;
            // If the offset differs from the stored format's t, the format is rebuilt with s set
            // to the offset and sent to the track again before the sample.
            if (offsetUs != format.t) {
                Q2.u_2 formatBuilder = format.a();
                formatBuilder.s = offsetUs;
                Q2.v_2 updated = new Q2.v_2(formatBuilder);
                this.source = updated;
                ((m3.H_2) this.state).a(updated);
            }
            // The whole payload is written, then one sample at sampleTimeUs with flag 1 and the
            // payload's size.
            int size = data.a();
            ((m3.H_2) this.state).g(size, data);
            ((m3.H_2) this.state).c(sampleTimeUs, 1, size, 0, null);
        }
    }

    public void setValue(Object obj) {
        // The fast slot is written without locking; other threads go through the lock held on
        // target.
        long threadId = M0.l_2.b();
        if (threadId == M0.n_2.a) {
            this.state = obj;
            return;
        }
        synchronized (target) {
            M0.m_2 values = (M0.m_2) ((AtomicReference) this.source).get();
            int index = values.a(threadId);
            // A thread with an existing entry overwrites it in place; otherwise the snapshot is
            // replaced with the one returned by values.b.
            if (index >= 0) {
                values.c[index] = obj;
                return;
            }
            ((AtomicReference) this.source).set(values.b(obj, threadId));
        }
    }

    @Override
    public void f(Q2.x_2 source) {
        // The frame is handed over in an X2.f_2 task posted to the executor.
        X2.f_2 task = new X2.f_2(0, this, source);
        ((r0_2) this.state).f(task, true);
    }

    @Override
    public synchronized void g() {
        ((H3.j_2) this.target).g();
        r0_2 executor = (r0_2) this.state;
        X2.O_2 listener = (X2.O_2) this.source;
        Objects.requireNonNull(listener);
        // After the forwarding stage finishes, the first stage's listener is told through the
        // executor.
        executor.f(new X2.g(listener, 0), true);
    }

    @Override
    public b0_2 h(int quality) {
        // Kind 19 resolves backup profiles and kind 20 filtered ones; every other kind, including
        // 29, uses the stretched resolver.
        switch (this.kind) {
            case 19:
                return resolveBackupHdrProfiles(quality);
            case 20:
                return resolveFilteredProfiles(quality);
            default:
                return resolveStretchedProfiles(quality);
        }
    }

    public BrowserTextSubmitResult submitText(byte[] secondSignalIdentifierName, BrowserNativeChatMessage pending, DispatchLambda signalProtocolAddress) {
        ServiceHolder projection = (ServiceHolder) this.target;
        Object encodedResult;
        try {
            // The message is encoded from a copy; a failed encoding rejects it before anything is
            // stored.
            encodedResult = BrowserNativeCodec.encodeMessage(copyChatMessage(pending));
        } catch (Throwable e) {
            encodedResult = E7_2.a(e);
        }
        boolean failed = encodedResult instanceof s6.j_2;
        Object none = null;
        byte[] encoded = (byte[]) (failed ? null : encodedResult);
        if (encoded == null) {
            return BrowserTextSubmitResult.REJECTED;
        }
        Object invoke;
        Object nowValue = invoke = CurrentTimeMillisRef.instance.invoke();
        // The clock must be positive; otherwise the message is rejected and the encoded bytes
        // passed to t6.l_2.o.
        Long nowMillis = (Long) (((Number) invoke).longValue() > 0L ? nowValue : none);
        if (nowMillis != null) {
            long localTimeMicro = nowMillis;
            byte[] primarySignalIdentifierName2 = Arrays.copyOf(secondSignalIdentifierName, secondSignalIdentifierName.length);
            TrustStore journal = (TrustStore) this.source;
            // The message is recorded in the journal first; only STORED or DUPLICATE go on, so a
            // resend of a message already stored is allowed.
            BrowserTextRecordResult record = (BrowserTextRecordResult) journal.transact(BrowserTextRecordResult.UNHEALTHY,
                    new BrowserTextOperation(localTimeMicro, journal, primarySignalIdentifierName2, encoded, 1));
            if (!windowing.B_2.d(new BrowserTextRecordResult[]{BrowserTextRecordResult.STORED,
                    BrowserTextRecordResult.DUPLICATE}).contains(record)) {
                t6.l_2.o(encoded);
                return BrowserTextSubmitResult.REJECTED;
            }
            Object saved;
            try {
                byte[] peerBytes = Arrays.copyOf(secondSignalIdentifierName, secondSignalIdentifierName.length);
                // Saving to the projection is required before sending; a throw counts as not
                // saved.
                saved = projection.saveOutgoing(peerBytes, copyChatMessage(pending));
            } catch (Throwable e) {
                saved = E7_2.a(e);
            }
            Boolean no = Boolean.FALSE;
            boolean status = (Boolean) (saved instanceof s6.j_2 ? no : saved);
            int acknowledged = 0;
            int sent;
            if (status) {
                Object delivered;
                try {
                    BrowserNativeApplicationKind applicationKind = BrowserNativeApplicationKind.DURABLE_CHAT_TEXT;
                    byte[] encodedCopy = Arrays.copyOf(encoded, encoded.length);
                    // The message goes out as a DURABLE_CHAT_TEXT envelope built from another copy
                    // of the encoding.
                    delivered = (Boolean) signalProtocolAddress.c(new RendezvousEnvelope(applicationKind, encodedCopy));
                } catch (Throwable e) {
                    delivered = E7_2.a(e);
                }
                Boolean notDelivered = Boolean.FALSE;
                if ((Boolean) (delivered instanceof s6.j_2 ? notDelivered : delivered)) {
                    sent = 1;
                } else {
                    sent = 0;
                }
            } else {
                sent = 0;
            }
            // Only a sent message updates its projection entry; a message not sent counts as
            // acknowledged.
            if (sent != 0 && status) {
                Object updated;
                try {
                    byte[] peerBytes = Arrays.copyOf(secondSignalIdentifierName, secondSignalIdentifierName.length);
                    BrowserNativeChatMessage messageCopy = copyChatMessage(pending);
                    String peerHex = ServiceHolder.peerHex(peerBytes);
                    String messageIdHex = t6.l_2.x(messageCopy.id, new IdFormatter(9));
                    OutgoingMessageStore messages = (OutgoingMessageStore) projection.messages;
                    updated = messages.updateMessage(peerHex, messageIdHex, new ByteToStringMapper(16));
                } catch (Throwable e) {
                    updated = E7_2.a(e);
                }
                Boolean notUpdated = Boolean.FALSE;
                if ((Boolean) (updated instanceof s6.j_2 ? notUpdated : updated)) {
                    acknowledged = 1;
                }
            } else {
                // A message that was not sent needs no projection update.
                acknowledged = 1;
            }
            t6.l_2.o(encoded);
            // Example: saved and not sent gives ACCEPTED_QUEUED; saved, sent and updated gives
            // ACCEPTED_SENT; not saved, or sent without the update, gives
            // ACCEPTED_PROJECTION_PENDING.
            return status && acknowledged != 0
                    ? sent != 0 ? BrowserTextSubmitResult.ACCEPTED_SENT : BrowserTextSubmitResult.ACCEPTED_QUEUED
                    : BrowserTextSubmitResult.ACCEPTED_PROJECTION_PENDING;
        }
        t6.l_2.o(encoded);
        return BrowserTextSubmitResult.REJECTED;
    }

    @Override
    public long i(int index) {
        // The index must lie within the sorted event times; both bounds go to I0_2.f.
        I0_2.f(index >= 0);
        long[] sortedTimes = (long[]) this.state;
        I0_2.f(index < sortedTimes.length);
        return sortedTimes[index];
    }

    public J.r_2 transform(J.b_2 input) {
        H_2.a();
        // Each call starts a new output map, so edges from an earlier call are not kept here.
        this.state = new J.r_2();
        Iterator iterator = input.b.iterator();
        J.n_2 inputEdge;
        while (true) {
            boolean hasNext = iterator.hasNext();
            inputEdge = input.a;
            if (!hasNext) {
                break;
            }
            L.b_2 outputConfig = (L.b_2) iterator.next();
            AbstractMap outputs = (J.r_2) this.state;
            // Each output config gets an edge whose matrix is the input matrix followed by the
            // transform from the crop rectangle to the output size, rotation and mirroring.
            Rect cropRect = outputConfig.d;
            android.graphics.Matrix inputMatrix = inputEdge.b;
            android.graphics.Matrix matrix = new android.graphics.Matrix(inputMatrix);
            RectF cropRectF = new RectF(cropRect);
            RectF ignored = C.i.a;
            float zero = 0;
            Size size = outputConfig.e;
            float width = size.getWidth();
            float height = size.getHeight();
            RectF bounds = new RectF(zero, zero, width, height);
            int rotation = outputConfig.f;
            boolean mirroring = outputConfig.g;
            matrix.postConcat(C.i.a(cropRectF, bounds, rotation, mirroring));
            // B5_2.b receives the result of checking, through C.i, the crop rectangle rotated by
            // the output rotation against the output size.
            B5_2.b(C.i.c(C.i.f(C.i.d(cropRect), rotation), false, size));
            int outputWidth = size.getWidth();
            int outputHeight = size.getHeight();
            Rect outputRect = new Rect(0, 0, outputWidth, outputHeight);
            // The edge spec copies the input spec with only the size replaced.
            A.i specBuilder = inputEdge.g.a();
            specBuilder.d = size;
            A.l_2 spec = specBuilder.j();
            // Example: input rotation 90 with output rotation 90 leaves a rotation of 0 on the
            // output edge; mirroring flips only when the two settings differ.
            int rotationDelta = inputEdge.i - rotation;
            boolean mirroringChanged = inputEdge.e != mirroring;
            int targets = outputConfig.b;
            int format = outputConfig.c;
            outputs.put(outputConfig, new J.n_2(targets, format, spec, matrix, false, outputRect, rotationDelta, -1, mirroringChanged));
        }
        // The processor receives the request made from the input edge with the camera before any
        // outputs are connected.
        g0_2 request = inputEdge.d((E_2) this.target, true);
        ((J.f_2) this.source).a(request);
        // Each output is connected and given a listener built from this object, the input edge and
        // the entry.
        for (Map.Entry entry : (Set<Map.Entry>) ((J.r_2) this.state).entrySet()) {
            connectOutput(inputEdge, entry);
            ((J.n_2) entry.getValue()).a(new A.n0_2(this, inputEdge, entry, 4));
        }
        J.r_2 outputs = (J.r_2) this.state;
        // A listener on the input edge receives the full output map.
        J.q_2 listener = new J.q_2(outputs, 0);
        inputEdge.o.add(listener);
        return (J.r_2) this.state;
    }

    @Override
    public synchronized void j() {
        ((H3.j_2) this.target).E();
    }

    public void removeListener() {
        I_2 registry = (I_2) this.source;
        String key = (String) this.target;
        // Removes the listener from the list stored under the key; a non-empty list is written
        // back through registry.l, while an emptied one is not.
        List listeners = (List) registry.j(key);
        if (listeners != null) {
            listeners.remove((I6.n_2) this.state);
        }
        if (listeners != null && !listeners.isEmpty()) {
            registry.l(key, listeners);
        }
    }

    @Override
    public boolean k() {
        return ((X3.k_2) this.source).k();
    }

    @Override
    public void l(W.h_2 ackCallback) {
        ((R1.h_2) this.source).c(ackCallback);
    }

    public CircleJoinTransitionResult checkCircleJoin(CircleManifest currentCircle, CircleJoinOffer offer, CircleJoinRequest request, CircleJoinAccept circleJoinAccept, CircleManifest nextCircle, long j) {
        // The join must first be allowed by the validator and produce the member it adds; either
        // failure is BAD_JOIN.
        if (((JoinValidator) this.state).checkJoin(currentCircle, offer, request, j) != CircleJoinResult.ALLOWED) {
            return CircleJoinTransitionResult.BAD_JOIN;
        }
        CircleMember acceptor = ((JoinValidator) this.state).joinedMember(currentCircle, offer, request, j);
        if (acceptor == null) {
            return CircleJoinTransitionResult.BAD_JOIN;
        }
        // The new manifest must add exactly that member to the current one; its error is returned
        // unchanged.
        CircleJoinTransitionResult transition = checkMembershipTransition(currentCircle, nextCircle, acceptor);
        if (transition != CircleJoinTransitionResult.ALLOWED) {
            return transition;
        }
        if (circleJoinAccept.circleId.equals(currentCircle.circleId)) {
            byte[] offerHash = circleJoinAccept.offerHash();
            byte[] offerBytes = CircleCodec.offerBytes(offer);
            H6.c_2 hasher = (H6.c_2) this.source;
            // The accept must bind the exact offer, request and new manifest through their hashes,
            // and name the joined member.
            if (Arrays.equals(offerHash, (byte[]) hasher.c(offerBytes))
                    && Arrays.equals(circleJoinAccept.requestHash(), (byte[]) hasher.c(CircleCodec.requestBytes(request)))
                    && Arrays.equals(circleJoinAccept.manifestHash(), (byte[]) hasher.c(CircleCodec.manifestBytes(nextCircle)))
                    && circleJoinAccept.memberId.equals(acceptor.id)) {
                // The device and role in the accept must match the value t6.m_2.Q gives for the
                // member's device list and the member's role.
                DeviceId acceptorDevice = ((DeviceKeys) t6.m_2.Q(acceptor.devices)).deviceId;
                if (circleJoinAccept.deviceId.equals(acceptorDevice) && circleJoinAccept.role == acceptor.role) {
                    long manifestTime = nextCircle.timestamp;
                    long acceptedAt = circleJoinAccept.timestamp;
                    // The accept time must equal the manifest time, lie between the request's
                    // creation and the offer's expiry, and not be after j; example: created 100,
                    // accepted 150, expires 200 passes with j = 160 but not with j = 140.
                    if (acceptedAt == manifestTime && request.createdAt <= acceptedAt && acceptedAt <= offer.expiresAt && j >= acceptedAt) {
                        return verifyReceiptSignature(currentCircle, circleJoinAccept);
                    }
                }
            }
        }
        return CircleJoinTransitionResult.BAD_RECEIPT_BINDING;
    }

    @Override
    public X3.o_2 m(Q2.v_2 v_2, LogSessionId logSessionId) throws U_2 {
        // Keeps the created codec's c() in state; u does the same into target, so the two codecs
        // are kept apart.
        X3.o_2 codec = ((X3.k_2) this.source).m(v_2, logSessionId);
        this.state = codec.c();
        return codec;
    }

    public CircleJoinTransitionResult verifyReceiptSignature(CircleManifest circleId, CircleJoinAccept circleJoinAccept) {
        // The signer must be a member of the current manifest, not of the new one.
        CircleMember signer = circleId.member(circleJoinAccept.signerId);
        if (signer == null) {
            return CircleJoinTransitionResult.UNAUTHORIZED_SIGNER;
        }
        CircleRole[] roles = new CircleRole[2];
        CircleRole owner = roles[0] = CircleRole.OWNER;
        CircleRole admin = roles[1] = CircleRole.ADMIN;
        Set privilegedRoles = windowing.B_2.d(roles);
        CircleRole signerRole = signer.role;
        // Only owners may accept admins; owners and admins may accept others.
        if (privilegedRoles.contains(signerRole) && (circleJoinAccept.role != admin || signerRole == owner)) {
            // The signing device must be one of the signer's listed devices.
            Iterator iterator = signer.devices.iterator();
            Object found;
            do {
                if (!iterator.hasNext()) {
                    found = null;
                    break;
                }
                found = iterator.next();
            } while (!((DeviceKeys) found).deviceId.equals(circleJoinAccept.signerDevice));
            DeviceKeys signerDevice = (DeviceKeys) found;
            if (signerDevice == null) {
                return CircleJoinTransitionResult.UNAUTHORIZED_SIGNER;
            }
            byte[] publicKey = signerDevice.signingKey();
            // The signature covers the accept encoded by CircleCodec.acceptBytes(accept, false),
            // checked with the signing key of that device.
            byte[] signedBytes = CircleCodec.acceptBytes(circleJoinAccept, false);
            byte[] signature = circleJoinAccept.signature;
            byte[] signatureCopy = Arrays.copyOf(signature, signature.length);
            if (!(Boolean) ((H6.f_2) this.target).d(publicKey, signedBytes, signatureCopy)) {
                return CircleJoinTransitionResult.BAD_RECEIPT_SIGNATURE;
            }
            return CircleJoinTransitionResult.ALLOWED;
        }
        return CircleJoinTransitionResult.UNAUTHORIZED_SIGNER;
    }

    @Override
    public void n(m0_2 m0_2Var) {
        ((P.D_2) this.state).E_3 = m0_2Var;
    }

    public CircleJoinTransitionResult checkJoinAcceptance(CircleManifest currentCircle, CircleManifest nextCircle, CircleJoinAccept circleJoinAccept) {
        // The accepting member must be in the new manifest with exactly one device.
        CircleMember acceptor = nextCircle.member(circleJoinAccept.memberId);
        if (acceptor == null) {
            return CircleJoinTransitionResult.UNEXPECTED_MEMBERSHIP_CHANGE;
        }
        List devices = acceptor.devices;
        if (devices.size() != 1) {
            return CircleJoinTransitionResult.UNEXPECTED_MEMBERSHIP_CHANGE;
        }
        // The accept must describe the new manifest's single added member.
        CircleJoinTransitionResult transition = checkMembershipTransition(currentCircle, nextCircle, acceptor);
        if (transition != CircleJoinTransitionResult.ALLOWED) {
            return transition;
        }
        if (circleJoinAccept.circleId.equals(currentCircle.circleId)) {
            byte[] manifestHash = circleJoinAccept.manifestHash();
            byte[] manifestBytes = CircleCodec.manifestBytes(nextCircle);
            // Only the manifest hash binds the accept here; there is no offer or request to bind.
            if (Arrays.equals(manifestHash, (byte[]) ((H6.c_2) this.source).c(manifestBytes))) {
                DeviceId acceptorDevice = ((DeviceKeys) t6.m_2.Q(devices)).deviceId;
                // The device, role and time in the accept must match the member's only device, the
                // member's role and the new manifest's time.
                if (circleJoinAccept.deviceId.equals(acceptorDevice) && circleJoinAccept.role == acceptor.role
                        && circleJoinAccept.timestamp == nextCircle.timestamp) {
                    return verifyReceiptSignature(currentCircle, circleJoinAccept);
                }
            }
        }
        return CircleJoinTransitionResult.BAD_RECEIPT_BINDING;
    }

    @Override
    public List o(long timeUs) {
        // Positioned cues are returned first, followed by cues without a position.
        ArrayList cues = new ArrayList<>();
        ArrayList unpositioned = new ArrayList<>();
        int order = 0;
        int index = 0;
        while (true) {
            List entries = (List) this.source;
            if (index >= entries.size()) {
                break;
            }
            int timeIndex = index * 2;
            long[] times = (long[]) this.target;
            // A bucket is active when its start is at or before timeUs and its end is after it;
            // the end is exclusive.
            if (times[timeIndex] <= timeUs) {
                timeIndex++;
                if (timeUs < times[timeIndex]) {
                    S3.d_2 entry = (S3.d_2) entries.get(index);
                    S2.b_2 cue = entry.a;
                    // A cue whose e is -3.4028235E38 (the negative of Float.MAX_VALUE) has no
                    // position and is placed below.
                    if (cue.e == -3.4028235E38F) {
                        unpositioned.add(entry);
                    } else {
                        cues.add(cue);
                    }
                }
            }
            index++;
        }
        // Unpositioned cues are ordered by w0_2(6) before they are numbered.
        Collections.sort(unpositioned, new w0_2(6));
        for (; order < unpositioned.size(); order++) {
            S2.a_2 cueBuilder = ((S3.d_2) unpositioned.get(order)).a.a();
            // Example: two unpositioned cues get e = -1 and -2, each with f = 1, so they follow
            // each other in that order.
            cueBuilder.e = -1 - order;
            cueBuilder.f = 1;
            cues.add(cueBuilder.a());
        }
        return cues;
    }

    public CircleJoinTransitionResult checkMembershipTransition(CircleManifest currentCircle, CircleManifest nextCircle, CircleMember circleMember) {
        // The new manifest must belong to the same circle and come exactly one epoch later;
        // example: epoch 7 must be followed by 8.
        if (!nextCircle.circleId.equals(currentCircle.circleId)) {
            return CircleJoinTransitionResult.WRONG_CIRCLE;
        }
        long expectedEpoch = currentCircle.epoch + 1L;
        if (nextCircle.epoch != expectedEpoch) {
            return CircleJoinTransitionResult.WRONG_EPOCH;
        }
        // The new manifest's previous hash must equal the hash of the current manifest's bytes, so
        // the chain cannot skip or fork.
        byte[] previousHash = nextCircle.previousHash;
        byte[] nextHash = Arrays.copyOf(previousHash, previousHash.length);
        byte[] currentHash = CircleCodec.manifestBytes(currentCircle);
        if (!Arrays.equals(nextHash, (byte[]) ((H6.c_2) this.source).c(currentHash))) {
            return CircleJoinTransitionResult.BAD_PREVIOUS_HASH;
        }
        // Time may stay the same but never go backwards.
        if (nextCircle.timestamp < currentCircle.timestamp) {
            return CircleJoinTransitionResult.TIME_ROLLBACK;
        }
        // Needs a 64-byte signature and exactly one more member than before.
        if (nextCircle.signature().length == 64) {
            int size = nextCircle.members.size();
            List members = currentCircle.members;
            if (size == members.size() + 1) {
                if (!members.isEmpty()) {
                    // Every existing member must appear unchanged in the new manifest according to
                    // sameMember.
                    for (CircleMember member : (List<CircleMember>) members) {
                        CircleMember newMember = nextCircle.member(member.id);
                        if (newMember != null && sameMember(member, newMember)) {
                            continue;
                        }
                        return CircleJoinTransitionResult.UNEXPECTED_MEMBERSHIP_CHANGE;
                    }
                }
                // The single added member must equal the expected member.
                CircleMember newMember = nextCircle.member(circleMember.id);
                if (newMember != null && sameMember(newMember, circleMember)) {
                    return CircleJoinTransitionResult.ALLOWED;
                }
                return CircleJoinTransitionResult.UNEXPECTED_MEMBERSHIP_CHANGE;
            }
        }
        return CircleJoinTransitionResult.UNEXPECTED_MEMBERSHIP_CHANGE;
    }

    @Override
    public void p() {
        ((R1.h_2) this.source).b(null);
    }

    public void addField(Object obj, String str) {
        // Appends a node to the end of the list: the old tail links to it and it becomes the new
        // tail.
        BrowserAuth holder = new BrowserAuth(12, false);
        ((BrowserAuth) this.state).state = holder;
        this.state = holder;
        holder.target = obj;
        holder.source = str;
    }

    @Override
    public void q(W.i data) {
        try {
            // Video data is written only once the muxer exists; until then only a keyframe is
            // kept.
            P.D_2 recorder = (P.D_2) this.state;
            MediaMuxer mediaMuxer = recorder.A_3;
            P.h_2 recording = (P.h_2) this.target;
            if (mediaMuxer == null) {
                // While recording is still active, a new keyframe replaces any cached one, which
                // is closed first.
                if (!recorder.p) {
                    AutoCloseable cachedKeyframe = recorder.R;
                    int replaced;
                    if (cachedKeyframe != null) {
                        cachedKeyframe.close();
                        recorder.R = null;
                        replaced = 1;
                    } else {
                        replaced = 0;
                    }
                    // Ownership of a keyframe passes to recorder.R, so it is not closed here.
                    if (data.B()) {
                        recorder.R = data;
                        // If recorder.n() and recorder.S.f() are both true, the muxer waits for
                        // the first audio sample; otherwise it starts right away with this
                        // keyframe.
                        if (recorder.n() && recorder.S.f()) {
                            if (replaced != 0) {
                                Q5.o_2.a("Recorder", "Replaced cached video keyframe with newer keyframe.");
                                return;
                            }
                            Q5.o_2.a("Recorder",
                                    "Cached video keyframe while we wait for first audio sample before starting muxer.");
                            return;
                        }
                        Q5.o_2.a("Recorder", "Received video keyframe. Starting muxer...");
                        recorder.D(recording);
                        return;
                    }
                    if (replaced != 0) {
                        Q5.o_2.a("Recorder",
                                "Dropped cached keyframe since we have new video data and have not yet received audio data.");
                    }
                    Q5.o_2.a("Recorder",
                            "Dropped video data since muxer has not yet started and data is not a keyframe.");
                    // Non-keyframe data is dropped and closed, and P.u_2(encoder, 4) is posted to
                    // the encoder's h executor.
                    W.A_2 encoder = recorder.D;
                    encoder.h.execute(new P.u_2(encoder, 4));
                    data.close();
                    return;
                }
                // While recording is stopping, all data arriving before the muxer exists is
                // closed.
                Q5.o_2.a("Recorder", "Drop video data since recording is stopping.");
                data.close();
                return;
            }
            // Once the muxer exists, data is written and then closed; if writing throws, the data
            // is closed too, with any close error attached as suppressed.
            try {
                recorder.L(data, recording);
            } catch (Throwable th) {
                try {
                    data.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }
            data.close();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public Object r(R1.h_2 h_2) {
        // The cancel task is scheduled on the S_2.a() executor, and h_2 is stored so the scheduled
        // work can reach the completer.
        D.e_2 cancelTask = new D.e_2(this, 0);
        h_2.a(S_2.a(), cancelTask);
        ((D.f_2) this.state).c.set(h_2);
        return "HandlerScheduledFuture-" + ((Callable) this.target).toString();
    }

    @Override
    public synchronized void s() {
        ((H3.j_2) this.target).s();
    }

    @Override
    public boolean t(int quality) {
        switch (this.kind) {
            case 19:
                // A quality is supported only if the wrapped provider supports it and the resolver
                // for this kind returns profiles.
                return ((BrowserAuth) this.source).t(quality) && resolveBackupHdrProfiles(quality) != null;
            case 20:
                return ((a0_2) this.source).t(quality) && resolveFilteredProfiles(quality) != null;
            default:
                return ((a0_2) this.source).t(quality) && resolveStretchedProfiles(quality) != null;
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 13:
                {
                    // Kind 13 prints name{field=value, ...} by walking the nodes after the head.
                    StringBuilder s = new StringBuilder(32);
                    s.append((String) this.source);
                    s.append('{');
                    BrowserAuth holder = (BrowserAuth) ((BrowserAuth) this.target).state;
                    String separator = "";
                    while (holder != null) {
                        Object obj = holder.target;
                        s.append(separator);
                        String name = (String) holder.source;
                        // A node without a name prints only its value.
                        if (name != null) {
                            s.append(name);
                            s.append('=');
                        }
                        // Arrays print through deepToString with the outer brackets cut off;
                        // example: int[]{1, 2} gives [[1, 2]] and is printed as [1, 2].
                        if (obj != null && obj.getClass().isArray()) {
                            String objectString = Arrays.deepToString(new Object[]{obj});
                            s.append(objectString, 1, objectString.length() - 1);
                        } else {
                            s.append(obj);
                        }
                        holder = (BrowserAuth) holder.state;
                        separator = ", ";
                    }
                    return s.append('}').toString();
                }
            default:
                return super.toString();
        }
    }

    @Override
    public X3.o_2 u(Q2.v_2 v_2, LogSessionId logSessionId) throws U_2 {
        X3.o_2 codec = ((X3.k_2) this.source).u(v_2, logSessionId);
        this.target = codec.c();
        return codec;
    }

    @Override
    public int v() {
        // Counts start and end times together, so n buckets give 2n events.
        return ((long[]) this.state).length;
    }

    public void addAction(T1.c_2 cVar) {
        // An action without an icon object but with a non-zero resource id gets one built from
        // that id, stored back on the action.
        if (cVar.b == null) {
            int iconRes = cVar.f;
            if (iconRes != 0) {
                cVar.b = IconCompat.a(null, "", iconRes);
            }
        }
        IconCompat iconCompat = cVar.b;
        Icon icon;
        l1: {
            if (iconCompat != null) {
                int sdk = Build.VERSION.SDK_INT;
                int type = iconCompat.a;
                // The platform icon is chosen by icon type; type -1 already holds an Icon and is
                // used as is, without applying tint.
                switch (type) {
                    case -1:
                        icon = (Icon) iconCompat.b;
                        break l1;
                    case 1:
                        icon = Icon.createWithBitmap((Bitmap) iconCompat.b);
                        break;
                    case 2:
                        {
                            String resPackage;
                            if (type == -1) {
                                Object rawIcon = iconCompat.b;
                                if (sdk >= 28) {
                                    resPackage = T1.j_2.g(rawIcon);
                                } else {
                                    try {
                                        resPackage = (String) rawIcon.getClass().getMethod("getResPackage", (Class[]) null)
                                                .invoke(rawIcon, (Object[]) null);
                                    } catch (IllegalAccessException e) {
                                        Log.e("IconCompat", "Unable to get icon package", e);
                                        resPackage = null;
                                    } catch (InvocationTargetException e) {
                                        Log.e("IconCompat", "Unable to get icon package", e);
                                        resPackage = null;
                                    } catch (NoSuchMethodException e) {
                                        Log.e("IconCompat", "Unable to get icon package", e);
                                        resPackage = null;
                                    }
                                }
                            } else {
                                if (type != 2) {
                                    String message = "called getResPackage() on " + iconCompat;
                                    throw new IllegalStateException(message);
                                }
                                // A resource icon's package is its own package field if set,
                                // otherwise the part of its string before the first colon.
                                String packageName = iconCompat.j;
                                resPackage = packageName != null && !TextUtils.isEmpty(packageName) ? iconCompat.j
                                        : ((String) iconCompat.b).split(":", -1)[0];
                            }
                            icon = Icon.createWithResource(resPackage, iconCompat.e);
                            break;
                        }
                    case 3:
                        icon = Icon.createWithData((byte[]) iconCompat.b, iconCompat.e, iconCompat.f);
                        break;
                    case 4:
                        icon = Icon.createWithContentUri((String) iconCompat.b);
                        break;
                    case 5:
                        icon = Icon.createWithAdaptiveBitmap((Bitmap) iconCompat.b);
                        break;
                    case 6:
                        // File-URI icons need platform 30 or later; earlier ones throw because no
                        // context is at hand.
                        if (sdk < 30) {
                            String message = "Context is required to resolve the file uri of the icon: " + iconCompat.c();
                            throw new IllegalArgumentException(message);
                        }
                        icon = C.g.b(iconCompat.c());
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown type");
                }
                // A tint list is applied when set, and a tint mode only when it differs from
                // IconCompat.k.
                ColorStateList tintList = iconCompat.g;
                if (tintList != null) {
                    icon.setTintList(tintList);
                }
                PorterDuff.Mode tintMode = iconCompat.h;
                if (tintMode != IconCompat.k) {
                    icon.setTintMode(tintMode);
                }
            } else {
                icon = null;
            }
        }
        CharSequence title = cVar.g;
        PendingIntent actionIntent = cVar.h;
        // A null icon is allowed, giving an action with title and intent only.
        Notification.Action.Builder bVar = new Notification.Action.Builder(icon, title, actionIntent);
        T1.r_2[] rVarArr = cVar.c;
        if (rVarArr != null) {
            RemoteInput[] remoteInputArr = new RemoteInput[rVarArr.length];
            if (rVarArr.length > 0) {
                T1.r_2 firstInput = rVarArr[0];
                throw null;
            }
            for (RemoteInput remoteInput : remoteInputArr) {
                bVar.addRemoteInput(remoteInput);
            }
        }
        // The extras are copied before the flags are added, so the action's own bundle is not
        // changed.
        Bundle actionExtras = cVar.a;
        Bundle invoke;
        if (actionExtras != null) {
            invoke = new Bundle(actionExtras);
        } else {
            invoke = new Bundle();
        }
        boolean d = cVar.d;
        // The generated-replies setting is written to both the extras and the platform builder.
        invoke.putBoolean("android.support.allowGeneratedReplies", d);
        int sdkInt = Build.VERSION.SDK_INT;
        bVar.setAllowGeneratedReplies(d);
        invoke.putInt("android.support.action.semanticAction", 0);
        // The builder is passed to further helpers gated on platform 28, 29 and 31.
        if (sdkInt >= 28) {
            T1.j_2.r(bVar);
        }
        if (sdkInt >= 29) {
            T.a_2.o(bVar);
        }
        if (sdkInt >= 31) {
            B.a_2.f(bVar);
        }
        invoke.putBoolean("android.support.action.showsUserInterface", cVar.e);
        bVar.addExtras(invoke);
        Notification.Action action = bVar.build();
        ((Notification.Builder) this.source).addAction(action);
    }

    public void connectOutput(J.n_2 n_2Var, Map.Entry entry) {
        J.n_2 n_2Var2 = (J.n_2) entry.getValue();
        Size fullSize = n_2Var.g.a;
        Rect cropRect = ((L.b_2) entry.getKey()).d;
        // The camera is passed to the output only when the input edge's c flag is set.
        E_2 camera = n_2Var.c ? (E_2) this.target : null;
        int rotationDegrees = ((L.b_2) entry.getKey()).f;
        boolean mirroring = ((L.b_2) entry.getKey()).g;
        y.g mB = new y.g(fullSize, cropRect, camera, rotationDegrees, mirroring);
        int requestId = ((L.b_2) entry.getKey()).c;
        H_2.a();
        n_2Var2.b();
        // An output can be linked once; a second link fails in B5_2.e, and the flag is set right
        // after the check.
        B5_2.e("Consumer can only be linked once.", !n_2Var2.j);
        n_2Var2.j = true;
        J.m_2 connection = n_2Var2.l;
        // When connection.c() completes, J.l_2 is run on the S_2.d() executor, and its result goes
        // to a JoinValidator callback built from this object and the output.
        E.j_2.a(E.j_2.j(connection.c(), new J.l_2(n_2Var2, connection, requestId, mB, null), S_2.d()),
                new JoinValidator(this, n_2Var2, 16), S_2.d());
    }

    /**
     * Rethrows any throwable, checked ones included, without wrapping and without declaring it;
     * the RuntimeException return type lets callers write throw rethrow(t) so the compiler sees
     * the method end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
