/*
 * Turns text style values into Android spans over a range of a Spannable, and converts a packed
 * TextUnit size to pixels. Values of any unit type other than the two recognised ones add no span
 * and convert to NaN.
 */
package app.galrabex;

import android.os.LocaleList;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LocaleSpan;
import android.text.style.RelativeSizeSpan;

import windowing.CollectionUtils;
import app.graphics.ColorConverter;
import app.locale.LocaleEntry;
import app.locale.LocaleSet;
import app.math.SizeRounding;
import app.units.TextUnit;
import app.units.TextUnitType;
import app.units.ViewDensity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public abstract class SpanStyler {
    /**
     * The first unit type goes through viewDensity. The second is a multiple of fontSize: for
     * example, value 1.5 with fontSize 20 gives 30. Callers must test for the NaN returned for any
     * other type.
     */
    public static final float toPixels(long size, float fontSize, ViewDensity viewDensity) {
        long type = TextUnit.type(size);
        if (TextUnitType.isType(type, 4294967296L)) {
            // Above a font scale of 1.05, toPx is bypassed and the size is scaled against fontSize
            // instead. For example, a size value of 16 with a fontSize that converts to 20 gives
            // 16/20 × 40 = 32 for fontSize 40.
            if (!(viewDensity.fontScale() > 1.05d)) {
                return viewDensity.toPx(size);
            }
            return (TextUnit.value(size) / TextUnit.value(viewDensity.toSp(fontSize))) * fontSize;
        }
        if (TextUnitType.isType(type, 8589934592L)) {
            return TextUnit.value(size) * fontSize;
        }
        return Float.NaN;
    }

    public static final void applyColor(Spannable spannable, long color, int start, int end) {
        // A color value of exactly 16 adds no span at all.
        if (color != 16) {
            spannable.setSpan(new ForegroundColorSpan(ColorConverter.toArgb(color)), start, end, 33);
        }
    }

    public static final void applyTextSize(Spannable spannable, long size, ViewDensity viewDensity, int start, int end) {
        long type = TextUnit.type(size);
        if (TextUnitType.isType(type, 4294967296L)) {
            // Passing false makes AbsoluteSizeSpan treat the rounded value as pixels.
            spannable.setSpan(new AbsoluteSizeSpan(SizeRounding.roundToInt(viewDensity.toPx(size)), false), start, end, 33);
        } else if (TextUnitType.isType(type, 8589934592L)) {
            // The second unit type becomes a proportion of the surrounding text size rather than
            // an absolute size.
            spannable.setSpan(new RelativeSizeSpan(TextUnit.value(size)), start, end, 33);
        }
    }

    public static final void applyLocales(Spannable spannable, LocaleSet localeSet, int start, int end) {
        // A null localeSet leaves the text untouched; otherwise the locales keep their entry order
        // in the LocaleList.
        if (localeSet != null) {
            ArrayList collected = new ArrayList(CollectionUtils.initialCapacity(localeSet, 10));
            for (LocaleEntry entry : (List<LocaleEntry>) localeSet.entries) {
                collected.add(entry.locale);
            }
            Locale[] array = (Locale[]) collected.toArray(new Locale[0]);
            Locale[] copy = Arrays.copyOf(array, array.length);
            LocaleList localeList = new LocaleList(copy);
            spannable.setSpan(new LocaleSpan(localeList), start, end, 33);
        }
    }
}
