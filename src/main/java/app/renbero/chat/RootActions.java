/*
 * A function-reference callback with two jobs. Variant 0 resets navigation for a list and state.
 * Variant 1 builds a contact invite link from the mesh node's identity, using the public key
 * fingerprint and an optional nickname percent-encoded as UTF-8, and opens a share chooser with
 * the link as the message text.
 */
package app.renbero.chat;

import android.content.Context;
import android.content.Intent;

import app.renbero.RenbeRoApp;
import app.renbero.crypto.IdentityKeys;
import app.renbero.crypto.noise.NoiseCrypto;
import app.renbero.mesh.MeshNode;
import app.renbero.shared.invite.InviteKind;
import invite.InviteData;

public final class RootActions extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function0 {
    public final int variant;
    public final Object subject;
    public final Object argument;

    public RootActions(O0.s_2 list, E0.Z_2 mutableState) {
        // Arity 0 and the name and signature describe the referenced function for the reference's
        // metadata; invoke does not read them.
        super(0, kotlin.jvm.internal.Intrinsics.Kotlin.class, "resetToHome", "RenbeRoAppRoot$resetToHome(Landroidx/compose/runtime/snapshots/SnapshotStateList;Landroidx/compose/runtime/MutableState;)V", 0);
        this.variant = 0;
        this.subject = list;
        this.argument = mutableState;
    }

    public RootActions(RenbeRoApp renbeRoApp, Context context) {
        super(0, kotlin.jvm.internal.Intrinsics.Kotlin.class, "shareInvite", "PeopleScreen$shareInvite(Lapp/renbero/RenbeRoApp;Landroid/content/Context;)V", 0);
        this.variant = 1;
        this.subject = renbeRoApp;
        this.argument = context;
    }

    @Override
    public final Object invoke() {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        Object obj = this.argument;
        Object obj2 = this.subject;
        switch (this.variant) {
            case 0:
                AppScreensKt.resetNavigation((O0.s_2) obj2, (E0.Z_2) obj);
                return unit;
            default:
                MeshNode mesh = ((RenbeRoApp) obj2).meshNode();
                InviteKind contact = InviteKind.CONTACT;

                NoiseCrypto noiseCrypto = NoiseCrypto.INSTANCE;
                IdentityKeys identity = mesh.identity;
                // The fingerprint of the static public key becomes the link's f parameter.
                String fingerprint = noiseCrypto.fingerprint(identity.staticPublicKey());

                String nickname = identity.nickname();
                String myNickname = Q6.l_2.b0(nickname).toString();
                String shortNickname = null;
                // An empty result from Q6.l_2.b0 drops the nickname, so the link then has no n
                // parameter.
                if (myNickname.length() <= 0) {
                    myNickname = null;
                }
                if (myNickname != null) {
                    // A non-empty nickname passes through Q6.l_2.Z with the limit 32 before it is
                    // encoded.
                    shortNickname = Q6.l_2.Z(32, myNickname);
                }
                new InviteData(fingerprint, shortNickname);

                StringBuilder sb = new StringBuilder("renbero://invite/v1?k=contact&f=");
                sb.append(fingerprint);
                if (shortNickname != null) {
                    sb.append("&n=");
                    // Percent-encode every byte outside the unreserved URL characters.
                    StringBuilder sb2 = new StringBuilder();
                    for (byte b : kotlin.text.StringsKt.encodeToByteArray(shortNickname)) {
                        // Masking turns the signed byte into 0 to 255, so multibyte UTF-8 bytes
                        // are encoded instead of compared as negatives. For example, é (bytes 0xC3
                        // 0xA9) becomes %c3%a9.
                        int i = b & 0xff;
                        char c = (char) i;
                        // The kept bytes are ASCII digits 48 to 57, letters 65 to 90 and 97 to
                        // 122, plus '-', '_' and '.'. Everything else, including '~' and the
                        // space, is written as % followed by two lowercase hex digits.
                        if (48 <= i && i < 58 || 65 <= i && i < 91 || 97 <= i && i < 123 || c == '-' || c == '_'
                                || c == '.') {
                            sb2.append(c);
                        } else {
                            sb2.append('%');
                            sb2.append("0123456789abcdef".charAt(i >> 4));
                            // b & 0xf equals i & 0xf because the low four bits are the same before
                            // and after masking.
                            sb2.append("0123456789abcdef".charAt(b & 0xf));
                        }
                    }
                    sb.append(sb2.toString());
                }

                // The link is the only format argument for the message text resource.
                Object[] args = {sb.toString()};
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                Context context = (Context) obj;
                intent.putExtra("android.intent.extra.SUBJECT", context.getString(2131821020));
                intent.putExtra("android.intent.extra.TEXT", context.getString(2131821018, args));
                // The chooser lets the user pick the target app; the context passed in must be
                // able to start an activity.
                context.startActivity(Intent.createChooser(intent, context.getString(2131821019)));
                return unit;
        }
    }
}
