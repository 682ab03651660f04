package app.renbero.chat;

import app.renbero.protocol.HexKt;
import app.circle.envelope.CircleInvite;
import windowing.MapUtils;
import functions.Function1;
import internal.Intrinsics;
import material.DisposableEffectResult;
import app.chat.ChatMessage;
import app.renbero.delivery2.PeerInfo;
import runtime.DisposableEffectScope;
import app.renbero.trust.MutableState;
import stdlib.Unit;
import app.renbero.regex.Charsets;
import app.renbero.regex.StringUtils;
import app.renbero.regex.StringUtils2;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public final class StateSetter implements Function1 {
    public final int variant;
    public final MutableState state;

    public StateSetter(MutableState state, int variant) {
        this.variant = variant;
        this.state = state;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (this.variant) {
            case 0: {
                this.state.setValue((Boolean) arg);
                return Unit.INSTANCE;
            }
            case 1: {
                PeerInfo peerInfo = (PeerInfo) arg;
                Intrinsics.checkNotNullParameter(peerInfo, "peer");
                this.state.setValue(Intrinsics.areEqual((String) this.state.getValue(), HexKt.toHex(peerInfo.peerId)) ? null : HexKt.toHex(peerInfo.peerId));
                return Unit.INSTANCE;
            }
            case 2: {
                String text = (String) arg;
                Intrinsics.checkNotNullParameter(text, "it");
                this.state.setValue((Object) text);
                return Unit.INSTANCE;
            }
            case 3: {
                String text = (String) arg;
                Intrinsics.checkNotNullParameter(text, "it");
                this.state.setValue((Object) StringUtils.truncate(32, text));
                return Unit.INSTANCE;
            }
            case 4: {
                String text = (String) arg;
                Intrinsics.checkNotNullParameter(text, "it");
                this.state.setValue((Object) StringUtils.truncate(254, text));
                return Unit.INSTANCE;
            }
            case 5: {
                String text = (String) arg;
                Intrinsics.checkNotNullParameter(text, "value");
                StringBuilder sb = new StringBuilder();
                int length = text.length();
                for (int i = 0; i < length; i++) {
                    char charAt = text.charAt(i);
                    if ('0' <= charAt && charAt < ':') {
                        sb.append(charAt);
                    }
                }
                this.state.setValue((Object) StringUtils.truncate(6, sb.toString()));
                return Unit.INSTANCE;
            }
            case 6: {
                String text = (String) arg;
                Intrinsics.checkNotNullParameter(text, "it");
                this.state.setValue((Object) StringUtils.truncate(40, text));
                return Unit.INSTANCE;
            }
            case 7: {
                String text = (String) arg;
                Intrinsics.checkNotNullParameter(text, "it");
                this.state.setValue((Object) StringUtils.truncate(128, text));
                return Unit.INSTANCE;
            }
            case 8: {
                String text = (String) arg;
                Intrinsics.checkNotNullParameter(text, "it");
                this.state.setValue((Object) StringUtils.truncate(80, text));
                return Unit.INSTANCE;
            }
            case 9: {
                String text = (String) arg;
                Intrinsics.checkNotNullParameter(text, "it");
                this.state.setValue((Object) StringUtils.truncate(40, text));
                return Unit.INSTANCE;
            }
            case 10: {
                String text = (String) arg;
                Intrinsics.checkNotNullParameter(text, "it");
                this.state.setValue((Object) StringUtils.truncate(40, text));
                return Unit.INSTANCE;
            }
            case 11: {
                ((Boolean) arg).booleanValue();
                this.state.setValue((Boolean) arg);
                return Unit.INSTANCE;
            }
            case 12: {
                CircleInvite circleInvite = (CircleInvite) arg;
                Intrinsics.checkNotNullParameter(circleInvite, "it");
                this.state.setValue((Object) circleInvite);
                return Unit.INSTANCE;
            }
            case 13: {
                String text = (String) arg;
                Intrinsics.checkNotNullParameter(text, "it");
                StringBuilder sb = new StringBuilder();
                int length = text.length();
                for (int i = 0; i < length; i++) {
                    char charAt = text.charAt(i);
                    if (Character.isDigit(charAt)) {
                        sb.append(charAt);
                    }
                }
                this.state.setValue((Object) StringUtils.truncate(6, sb.toString()));
                return Unit.INSTANCE;
            }
            case 14: {
                String text = (String) arg;
                Intrinsics.checkNotNullParameter(text, "it");
                this.state.setValue((Object) text);
                return Unit.INSTANCE;
            }
            case 15: {
                String text = (String) arg;
                Intrinsics.checkNotNullParameter(text, "it");
                StringBuilder sb = new StringBuilder();
                int length = text.length();
                for (int i = 0; i < length; i++) {
                    char charAt = text.charAt(i);
                    if (Character.isDigit(charAt)) {
                        sb.append(charAt);
                    }
                }
                this.state.setValue((Object) StringUtils.truncate(6, sb.toString()));
                return Unit.INSTANCE;
            }
            case 16: {
                String text = (String) arg;
                Intrinsics.checkNotNullParameter(text, "it");
                this.state.setValue((Object) text);
                return Unit.INSTANCE;
            }
            case 17: {
                String text = (String) arg;
                Intrinsics.checkNotNullParameter(text, "it");
                this.state.setValue((Object) StringUtils.truncate(256, text));
                return Unit.INSTANCE;
            }
            case 18: {
                String text = (String) arg;
                Intrinsics.checkNotNullParameter(text, "it");
                String replace = StringUtils2.replace(text, "\u0000", "");
                byte[] bytes = replace.getBytes(Charsets.UTF_8);
                Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                // Cut to at most 1024 UTF-8 bytes without splitting a code point.
                if (bytes.length > 1024) {
                    StringBuilder builder = new StringBuilder(replace.length() > 1024 ? 1024 : replace.length());
                    int byteCount = 0;
                    int index = 0;
                    while (index < replace.length()) {
                        int codePointAt = replace.codePointAt(index);
                        String character = new String(Character.toChars(codePointAt));
                        byte[] charBytes = character.getBytes(Charsets.UTF_8);
                        Intrinsics.checkNotNullExpressionValue(charBytes, "getBytes(...)");
                        byteCount += charBytes.length;
                        if (byteCount > 1024) {
                            break;
                        }
                        builder.append(character);
                        index += Character.charCount(codePointAt);
                    }
                    replace = builder.toString();
                    Intrinsics.checkNotNullExpressionValue(replace, "toString(...)");
                }
                this.state.setValue((Object) replace);
                return Unit.INSTANCE;
            }
            case 19: {
                ((Boolean) arg).booleanValue();
                this.state.setValue((Boolean) arg);
                return Unit.INSTANCE;
            }
            case 20: {
                String text = (String) arg;
                Intrinsics.checkNotNullParameter(text, "it");
                this.state.setValue((Object) StringUtils.truncate(512, text));
                return Unit.INSTANCE;
            }
            case 21:
                Intrinsics.checkNotNullParameter((DisposableEffectScope) arg, "$this$DisposableEffect");
                return new DisposableEffectResult(this.state, 3);
            case 22: {
                ChatMessage chatMessage = (ChatMessage) arg;
                Intrinsics.checkNotNullParameter(chatMessage, "message");
                MutableState mutableState = this.state;
                Set selected = (Set) mutableState.getValue();
                Intrinsics.checkNotNullParameter(selected, "selected");
                String messageId = chatMessage.id;
                Intrinsics.checkNotNullParameter(messageId, "messageId");
                // Toggle the message in the selection.
                LinkedHashSet set;
                if (selected.contains(messageId)) {
                    set = new LinkedHashSet<>(MapUtils.mapCapacity(selected.size()));
                    boolean removed = false;
                    for (Object element : selected) {
                        boolean keep = true;
                        if (!removed && Intrinsics.areEqual(element, messageId)) {
                            removed = true;
                            keep = false;
                        }
                        if (keep) {
                            set.add(element);
                        }
                    }
                } else {
                    set = new LinkedHashSet<>(MapUtils.mapCapacity(selected.size() + 1));
                    set.addAll((Collection) selected);
                    set.add(messageId);
                }
                mutableState.setValue((Object) set);
                return Unit.INSTANCE;
            }
            case 23: {
                String text = (String) arg;
                Intrinsics.checkNotNullParameter(text, "it");
                this.state.setValue((Object) StringUtils.truncate(80, text));
                return Unit.INSTANCE;
            }
            case 24: {
                String text = (String) arg;
                Intrinsics.checkNotNullParameter(text, "it");
                this.state.setValue((Object) StringUtils.truncate(16, text));
                return Unit.INSTANCE;
            }
            case 25: {
                String text = (String) arg;
                Intrinsics.checkNotNullParameter(text, "it");
                this.state.setValue((Object) StringUtils.truncate(16, text));
                return Unit.INSTANCE;
            }
            case 26: {
                String text = (String) arg;
                Intrinsics.checkNotNullParameter(text, "it");
                this.state.setValue((Object) StringUtils.truncate(840, text));
                return Unit.INSTANCE;
            }
            case 27: {
                String text = (String) arg;
                Intrinsics.checkNotNullParameter(text, "it");
                this.state.setValue((Object) StringUtils.truncate(256, text));
                return Unit.INSTANCE;
            }
            case 28: {
                ((Boolean) arg).booleanValue();
                this.state.setValue((Boolean) arg);
                return Unit.INSTANCE;
            }
            default: {
                ((Boolean) arg).booleanValue();
                this.state.setValue((Boolean) arg);
                return Unit.INSTANCE;
            }
        }
    }
}
