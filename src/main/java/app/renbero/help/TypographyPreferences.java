/*
 * Keeps a user's text-display choices, tagged with a schema version. For the app these are a
 * preset, font family, scale, weight and density; chat has its own font family and scale. The
 * masked constructor and copy$default take each argument either from defaults or from an existing
 * instance, according to bit flags. sanitized turns any stored value into a usable one: an unknown
 * version yields defaults, the two scales are clamped, the weight snaps to one of weightOptions,
 * and the other fields are carried over.
 */
package app.renbero.help;

import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.RangesKt;

import app.renbero.internal.ListUtils;

import app.renbero.shared.ui.TypographyDensity;
import app.renbero.shared.ui.TypographyFontFamily;
import app.renbero.shared.ui.TypographyPreset;

import com.google.crypto.tink.shaded.protobuf.DataClassSupport;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public final class TypographyPreferences {

    /**
     * Mask 255 sets every bit, so this is version 1 with SYSTEM preset, SYSTEM font, scale 100,
     * weight 500 and BALANCED density. The chat font is SYSTEM and the chat scale is 100, which
     * the masked constructor always uses.
     */
    public static final TypographyPreferences defaults = new TypographyPreferences((TypographyPreset) null, (TypographyFontFamily) null, 0, 0, (TypographyDensity) null, 255);
    /**
     * Supported weights in ascending order; sanitized snaps to the nearest of these, so their
     * order decides ties.
     */
    public static final List weightOptions = ListUtils.listOf(new Integer[]{400, 500, 700});

    public final TypographyFontFamily chatFontFamily;
    public final int chatScalePercent;

    public final TypographyDensity density;

    public final TypographyFontFamily fontFamily;
    public final int scalePercent;
    public final int schemaVersion;

    public final TypographyPreset preset;
    public final int weight;

    /**
     * preset, fontFamily and density are null-checked here. The chat font family is not, though
     * hashCode dereferences it.
     */
    public TypographyPreferences(
        int schemaVersion,
        TypographyPreset typographyPreset,
        TypographyFontFamily typographyFontFamily,
        int scalePercent,
        int weight,
        TypographyDensity typographyDensity,
        TypographyFontFamily typographyFontFamily2,
        int chatScalePercent
    ) {
        Intrinsics.checkNotNullParameter(typographyPreset, "preset");
        Intrinsics.checkNotNullParameter(typographyFontFamily, "fontFamily");
        Intrinsics.checkNotNullParameter(typographyDensity, "density");
        this.schemaVersion = schemaVersion;
        this.preset = typographyPreset;
        this.fontFamily = typographyFontFamily;
        this.scalePercent = scalePercent;
        this.weight = weight;
        this.density = typographyDensity;
        this.chatFontFamily = typographyFontFamily2;
        this.chatScalePercent = chatScalePercent;
    }

    // each set bit of mask replaces the matching argument with its default value
    public TypographyPreferences(TypographyPreset typographyPreset, TypographyFontFamily typographyFontFamily, int scalePercent, int weight, TypographyDensity typographyDensity, int mask) {
        // Bit 2 is preset, 4 is font family, 8 is scale (100), 16 is weight (500) and 32 is
        // density (BALANCED); bits 1, 64 and 128 do nothing here. For example, mask 8 keeps the
        // given preset, font, weight and density but sets the scale to 100.
        this(1, (mask & 2) != 0 ? TypographyPreset.SYSTEM : typographyPreset, (mask & 4) != 0 ? TypographyFontFamily.SYSTEM : typographyFontFamily, (mask & 8) != 0 ? 100 : scalePercent, (mask & 16) != 0 ? 500 : weight, (mask & 32) != 0 ? TypographyDensity.BALANCED : typographyDensity, TypographyFontFamily.SYSTEM, 100);
    }

    // each set bit of mask keeps the source's value instead of the matching argument
    public static TypographyPreferences copy$default(
        TypographyPreferences source,
        TypographyFontFamily fontFamily,
        int scalePercent, int weight,
        TypographyDensity density,
        TypographyFontFamily chatFontFamily,
        int chatScalePercent,
        int mask
    ) {
        // Schema version and preset always come from source, so this helper cannot change them,
        // and mask bits 1 and 2 have no effect.
        int schemaVersion = source.schemaVersion;
        TypographyPreset preset = source.preset;
        if ((mask & 4) != 0) {
            fontFamily = source.fontFamily;
        }
        if ((mask & 8) != 0) {
            scalePercent = source.scalePercent;
        }
        if ((mask & 16) != 0) {
            weight = source.weight;
        }
        if ((mask & 32) != 0) {
            density = source.density;
        }
        if ((mask & 64) != 0) {
            chatFontFamily = source.chatFontFamily;
        }
        if ((mask & 128) != 0) {
            chatScalePercent = source.chatScalePercent;
        }
        // These checks run after the mask is applied. A null argument is fine when its bit is set,
        // but throws when its bit is clear.
        Intrinsics.checkNotNullParameter(preset, "preset");
        Intrinsics.checkNotNullParameter(fontFamily, "fontFamily");
        Intrinsics.checkNotNullParameter(density, "density");
        Intrinsics.checkNotNullParameter(chatFontFamily, "chatFontFamily");
        return new TypographyPreferences(schemaVersion, preset, fontFamily, scalePercent, weight, density, chatFontFamily, chatScalePercent);
    }

    public final TypographyFontFamily getChatFontFamily() {
        return this.chatFontFamily;
    }

    public final TypographyDensity getDensity() {
        return this.density;
    }

    public final TypographyFontFamily getFontFamily() {
        return this.fontFamily;
    }

    public final TypographyPreset getPreset() {
        return this.preset;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TypographyPreferences)) {
            return false;
        }
        TypographyPreferences typographyPreferences = (TypographyPreferences) obj;
        return this.schemaVersion == typographyPreferences.schemaVersion && this.preset == typographyPreferences.preset && this.fontFamily == typographyPreferences.fontFamily && this.scalePercent == typographyPreferences.scalePercent && this.weight == typographyPreferences.weight && this.density == typographyPreferences.density && this.chatFontFamily == typographyPreferences.chatFontFamily && this.chatScalePercent == typographyPreferences.chatScalePercent;
    }

    public final int getWeight() {
        return this.weight;
    }

    public final TypographyPreferences sanitized() {
        // Any version other than 1 discards every stored choice and returns the shared defaults
        // instance.
        if (this.schemaVersion != 1) {
            return defaults;
        }
        // For example, a stored scale of 200 becomes 140 and a chat scale of 50 becomes 85; the
        // chat range reaches higher, up to 160.
        int scale = RangesKt.coerceIn(this.scalePercent, 85, 140);
        int chatScale = RangesKt.coerceIn(this.chatScalePercent, 85, 160);
        // picks the supported weight closest to the current one; the earlier option wins a tie
        Iterator iterator = weightOptions.iterator();
        if (!iterator.hasNext()) {
            throw new NoSuchElementException();
        }
        Object closest = iterator.next();
        if (iterator.hasNext()) {
            int currentWeight = this.weight;
            int distance = Math.abs(((Number) closest).intValue() - currentWeight);
            do {
                Object candidate = iterator.next();
                int candidateDistance = Math.abs(((Number) candidate).intValue() - currentWeight);
                // The strict comparison keeps the earlier option on equal distance. Weight 600 is
                // 200 from 400, 100 from 500 and 100 from 700, so 500 wins; weight 650 is 50 from
                // 700, so it becomes 700.
                if (distance > candidateDistance) {
                    closest = candidate;
                    distance = candidateDistance;
                }
            } while (iterator.hasNext());
        }
        // Mask 103 is 64+32+4+2+1, so fontFamily, density and chatFontFamily stay as stored, and
        // the null arguments are replaced before the null checks. Scale, weight and chat scale
        // take the sanitized values.
        return copy$default(this, null, scale, ((Number) closest).intValue(), null, null, chatScale, 103);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return Integer.hashCode(this.chatScalePercent) + ((this.chatFontFamily.hashCode() + ((this.density.hashCode() + DataClassSupport.hashInt(this.weight, DataClassSupport.hashInt(this.scalePercent, (this.fontFamily.hashCode() + ((this.preset.hashCode() + (Integer.hashCode(this.schemaVersion) * 31)) * 31)) * 31, 31), 31)) * 31)) * 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("TypographyPreferences(schemaVersion=");
        sb.append(this.schemaVersion);
        sb.append(", preset=");
        sb.append(this.preset);
        sb.append(", fontFamily=");
        sb.append(this.fontFamily);
        sb.append(", scalePercent=");
        sb.append(this.scalePercent);
        sb.append(", weight=");
        sb.append(this.weight);
        sb.append(", density=");
        sb.append(this.density);
        sb.append(", chatFontFamily=");
        sb.append(this.chatFontFamily);
        sb.append(", chatScalePercent=");
        sb.append(this.chatScalePercent);
        sb.append(')');
        return sb.toString();
    }
}
