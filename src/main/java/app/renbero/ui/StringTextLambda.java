/*
 * Renders one of thirty fixed composable bodies, chosen by the index given at construction, so one
 * class serves many call sites. Every body casts the composer to ComposeHost and the changed value
 * to Integer. It then calls shouldRender with bit 0 of that value and with whether its low two
 * bits differ from 2, and calls skipRender when that is refused. Most bodies show one string
 * resource through AppText.text. Index 4 shows an icon drawn from path commands and cached in a
 * static field, and index 21 draws nothing.
 */
package app.renbero.ui;

import material.AppIcon;
import material.AppText;
import runtime.ComposeHost;
import app.renbero.internal.StringResources;
import app.wire.PersonAddIcon;
import app.core.wrapper.ColorTint;
import app.core.wrapper.ImageVector;
import app.core.wrapper.ImageVectorBuilder;
import app.circle.PathCommandWriter;
import graphics.ColorValues;
import graphics.SolidBrush;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

/**
 * Holds no state apart from index, so instances with equal indices render identically.
 */
public final class StringTextLambda implements Function2 {
   /**
    * Fixed at construction. Indices 0 to 28 pick their own case, and any other value, including 29
    * or a negative number, takes the default branch.
    */
   public final int index;

   public StringTextLambda(int index) {
      this.index = index;
   }

   @Override
   public final Object invoke(Object composer, Object changed) {
      // The same Unit is returned from every branch, whether it rendered or skipped.
      Unit unit = Unit.INSTANCE;

      switch (index) {
         case 0: {
            ComposeHost host = (ComposeHost)composer;
            // Unboxing the changed argument throws NullPointerException if null is passed.
            int flags = (Integer)changed;
            // Worked cases: changed 3 gives shouldRender(1, true), 2 gives (0, false) and 0 gives
            // (0, true). 6 also gives false, because 6 & 3 is 2.
            if (host.shouldRender(flags & 1, (flags & 3) != 2)) {
               // Every text branch passes AppText.text the same arguments apart from the resource
               // id, so any change to those arguments must be repeated in every branch.
               AppText.text(StringResources.get(2131821376, host), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, host, 0, 0, 131070);
            } else {
               host.skipRender();
            }

            return unit;
         }
         case 1: {
            // The casts sit inside each branch, so a composer that is not a ComposeHost fails with
            // ClassCastException only when invoke runs, not at construction.
            ComposeHost host = (ComposeHost)composer;
            int flags = (Integer)changed;
            // changed 1 gives shouldRender(1, true): bit 0 is set, and 1 & 3 is 1, not 2.
            if (host.shouldRender(flags & 1, (flags & 3) != 2)) {
               AppText.text(StringResources.get(2131821420, host), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, host, 0, 0, 131070);
            } else {
               host.skipRender();
            }

            return unit;
         }
         case 2: {
            // No other branch uses this resource id, so changing it alters only index 2.
            ComposeHost host = (ComposeHost)composer;
            int flags = (Integer)changed;
            if (host.shouldRender(flags & 1, (flags & 3) != 2)) {
               // The string is fetched only inside the render branch, so a skipped pass never
               // resolves the resource.
               AppText.text(StringResources.get(2131821401, host), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, host, 0, 0, 131070);
            } else {
               host.skipRender();
            }

            return unit;
         }
         case 3: {
            ComposeHost host = (ComposeHost)composer;
            int flags = (Integer)changed;
            // changed 5 gives shouldRender(1, true), because 5 & 1 is 1 and 5 & 3 is 1.
            if (host.shouldRender(flags & 1, (flags & 3) != 2)) {
               AppText.text(StringResources.get(2131821046, host), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, host, 0, 0, 131070);
            } else {
               host.skipRender();
            }

            return unit;
         }
         case 4: {
            ComposeHost host = (ComposeHost)composer;
            int flags = (Integer)changed;
            // The icon branch uses the same flag test as the text branches; only what it draws
            // differs.
            if (host.shouldRender(flags & 1, (flags & 3) != 2)) {
               // The person-add icon is built once and cached.
               ImageVector icon = PersonAddIcon.cached;
               // A null cache means nothing has been built yet. The first rendering pass builds
               // and stores the vector, and later passes reuse it from the static field without
               // rebuilding the path.
               if (icon == null) {
                  ImageVectorBuilder builder = new ImageVectorBuilder("Filled.PersonAdd", 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0, false, 96);
                  int tint = ColorTint.DEFAULT;
                  SolidBrush fill = new SolidBrush(ColorValues.DEFAULT);
                  PathCommandWriter path = new PathCommandWriter(1);
                  // First subpath: four curves run from (15,12) through (19,8), (15,4) and (11,8)
                  // back to the start, tracing a round shape of radius 4 centred on (15,8).
                  path.moveTo(15.0F, 12.0F);
                  path.curveToRelative(2.21F, 0.0F, 4.0F, -1.79F, 4.0F, -4.0F);
                  path.reflectiveCurveToRelative(-1.79F, -4.0F, -4.0F, -4.0F);
                  path.reflectiveCurveToRelative(-4.0F, 1.79F, -4.0F, 4.0F);
                  path.reflectiveCurveToRelative(1.79F, 4.0F, 4.0F, 4.0F);
                  path.close();
                  // Second subpath: a plus sign spanning x 1 to 9 and y 7 to 15, with bars 2 units
                  // thick, traced edge by edge starting from (6,10).
                  path.moveTo(6.0F, 10.0F);
                  path.lineTo(6.0F, 7.0F);
                  path.lineTo(4.0F, 7.0F);
                  path.verticalLineToRelative(3.0F);
                  path.lineTo(1.0F, 10.0F);
                  path.verticalLineToRelative(2.0F);
                  path.horizontalLineToRelative(3.0F);
                  path.verticalLineToRelative(3.0F);
                  path.horizontalLineToRelative(2.0F);
                  path.verticalLineToRelative(-3.0F);
                  path.horizontalLineToRelative(3.0F);
                  path.verticalLineToRelative(-2.0F);
                  path.lineTo(6.0F, 10.0F);
                  path.close();
                  // Third subpath: a curve from (15,14) to (7,18), then down to (7,20), across 16
                  // units to (23,20), up to (23,18), and a curve back to (15,14).
                  path.moveTo(15.0F, 14.0F);
                  path.curveToRelative(-2.67F, 0.0F, -8.0F, 1.34F, -8.0F, 4.0F);
                  path.verticalLineToRelative(2.0F);
                  path.horizontalLineToRelative(16.0F);
                  path.verticalLineToRelative(-2.0F);
                  path.curveToRelative(0.0F, -2.66F, -5.33F, -4.0F, -8.0F, -4.0F);
                  path.close();
                  // All three subpaths live in one node list with one fill, so they are added as a
                  // single path.
                  ImageVectorBuilder.addPath(builder, path.nodes, 0, fill);
                  icon = builder.build();
                  PersonAddIcon.cached = icon;
               }

               // The icon's description text comes from a separate string resource, which is
               // fetched on every rendered pass even when the vector is cached.
               AppIcon.icon(icon, StringResources.get(2131821010, host), null, 0L, host, 0, 12);
            } else {
               host.skipRender();
            }

            return unit;
         }
         case 5: {
            ComposeHost host = (ComposeHost)composer;
            int flags = (Integer)changed;
            // changed 7 gives shouldRender(1, true), because 7 & 3 is 3.
            if (host.shouldRender(flags & 1, (flags & 3) != 2)) {
               AppText.text(StringResources.get(2131821026, host), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, host, 0, 0, 131070);
            } else {
               host.skipRender();
            }

            return unit;
         }
         case 6: {
            ComposeHost host = (ComposeHost)composer;
            int flags = (Integer)changed;
            // changed 10 gives shouldRender(0, false): bit 0 is clear, and 10 & 3 is 2.
            if (host.shouldRender(flags & 1, (flags & 3) != 2)) {
               AppText.text(StringResources.get(2131821015, host), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, host, 0, 0, 131070);
            } else {
               host.skipRender();
            }

            return unit;
         }
         case 7: {
            ComposeHost host = (ComposeHost)composer;
            int flags = (Integer)changed;
            // Only the two low bits of changed are read, so 12 behaves like 0 and 13 behaves like
            // 1 in this test.
            if (host.shouldRender(flags & 1, (flags & 3) != 2)) {
               AppText.text(StringResources.get(2131821013, host), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, host, 0, 0, 131070);
            } else {
               host.skipRender();
            }

            return unit;
         }
         case 8: {
            ComposeHost host = (ComposeHost)composer;
            int flags = (Integer)changed;
            // changed 14 gives shouldRender(0, false), because 14 & 3 is 2, while 15 gives (1,
            // true).
            if (host.shouldRender(flags & 1, (flags & 3) != 2)) {
               AppText.text(StringResources.get(2131821105, host), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, host, 0, 0, 131070);
            } else {
               host.skipRender();
            }

            return unit;
         }
         case 9: {
            ComposeHost host = (ComposeHost)composer;
            int flags = (Integer)changed;
            // Each branch repeats its own casts and flag test, so changing the test means editing
            // all thirty bodies alike.
            if (host.shouldRender(flags & 1, (flags & 3) != 2)) {
               AppText.text(StringResources.get(2131821028, host), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, host, 0, 0, 131070);
            } else {
               host.skipRender();
            }

            return unit;
         }
         case 10: {
            ComposeHost host = (ComposeHost)composer;
            int flags = (Integer)changed;
            // changed 11 gives shouldRender(1, true): 11 & 1 is 1, and 11 & 3 is 3.
            if (host.shouldRender(flags & 1, (flags & 3) != 2)) {
               AppText.text(StringResources.get(2131821476, host), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, host, 0, 0, 131070);
            } else {
               host.skipRender();
            }

            return unit;
         }
         case 11: {
            ComposeHost host = (ComposeHost)composer;
            int flags = (Integer)changed;
            if (host.shouldRender(flags & 1, (flags & 3) != 2)) {
               AppText.text(StringResources.get(2131821561, host), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, host, 0, 0, 131070);
            } else {
               host.skipRender();
            }

            return unit;
         }
         case 12: {
            ComposeHost host = (ComposeHost)composer;
            int flags = (Integer)changed;
            if (host.shouldRender(flags & 1, (flags & 3) != 2)) {
               // changed 9 gives shouldRender(1, true), because 9 & 3 is 1.
               AppText.text(StringResources.get(2131821582, host), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, host, 0, 0, 131070);
            } else {
               host.skipRender();
            }

            return unit;
         }
         case 13: {
            ComposeHost host = (ComposeHost)composer;
            int flags = (Integer)changed;
            if (host.shouldRender(flags & 1, (flags & 3) != 2)) {
               AppText.text(StringResources.get(2131821377, host), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, host, 0, 0, 131070);
            } else {
               host.skipRender();
            }

            return unit;
         }
         case 14: {
            ComposeHost host = (ComposeHost)composer;
            int flags = (Integer)changed;
            if (host.shouldRender(flags & 1, (flags & 3) != 2)) {
               // This uses the same resource id as index 0, so indices 0 and 14 render the same
               // text.
               AppText.text(StringResources.get(2131821376, host), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, host, 0, 0, 131070);
            } else {
               host.skipRender();
            }

            return unit;
         }
         case 15: {
            ComposeHost host = (ComposeHost)composer;
            int flags = (Integer)changed;
            if (host.shouldRender(flags & 1, (flags & 3) != 2)) {
               // changed 4 gives shouldRender(0, true): bit 0 is clear, but 4 & 3 is 0, not 2.
               AppText.text(StringResources.get(2131821375, host), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, host, 0, 0, 131070);
            } else {
               host.skipRender();
            }

            return unit;
         }
         case 16: {
            ComposeHost host = (ComposeHost)composer;
            int flags = (Integer)changed;
            if (host.shouldRender(flags & 1, (flags & 3) != 2)) {
               AppText.text(StringResources.get(2131821374, host), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, host, 0, 0, 131070);
            } else {
               host.skipRender();
            }

            return unit;
         }
         case 17: {
            ComposeHost host = (ComposeHost)composer;
            int flags = (Integer)changed;
            if (host.shouldRender(flags & 1, (flags & 3) != 2)) {
               // changed 18 gives shouldRender(0, false), because 18 & 3 is 2.
               AppText.text(StringResources.get(2131821563, host), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, host, 0, 0, 131070);
            } else {
               host.skipRender();
            }

            return unit;
         }
         case 18: {
            ComposeHost host = (ComposeHost)composer;
            int flags = (Integer)changed;
            if (host.shouldRender(flags & 1, (flags & 3) != 2)) {
               AppText.text(StringResources.get(2131821664, host), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, host, 0, 0, 131070);
            } else {
               host.skipRender();
            }

            return unit;
         }
         case 19: {
            ComposeHost host = (ComposeHost)composer;
            int flags = (Integer)changed;
            if (host.shouldRender(flags & 1, (flags & 3) != 2)) {
               // The same host answers shouldRender, resolves the string and receives the text, so
               // all three calls act on one composer.
               AppText.text(StringResources.get(2131821648, host), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, host, 0, 0, 131070);
            } else {
               host.skipRender();
            }

            return unit;
         }
         case 20: {
            ComposeHost host = (ComposeHost)composer;
            int flags = (Integer)changed;
            if (host.shouldRender(flags & 1, (flags & 3) != 2)) {
               AppText.text(StringResources.get(2131821649, host), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, host, 0, 0, 131070);
            } else {
               host.skipRender();
            }

            return unit;
         }
         case 21: {
            ComposeHost host = (ComposeHost)composer;
            int flags = (Integer)changed;
            // Index 21 renders nothing. When shouldRender accepts, the branch simply returns; when
            // it refuses, skipRender is still called, as in every other branch.
            if (!host.shouldRender(flags & 1, (flags & 3) != 2)) {
               host.skipRender();
               return unit;
            }

            return unit;
         }
         case 22: {
            ComposeHost host = (ComposeHost)composer;
            int flags = (Integer)changed;
            if (host.shouldRender(flags & 1, (flags & 3) != 2)) {
               // changed 19 gives shouldRender(1, true), because 19 & 3 is 3.
               AppText.text(StringResources.get(2131821768, host), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, host, 0, 0, 131070);
            } else {
               host.skipRender();
            }

            return unit;
         }
         case 23: {
            ComposeHost host = (ComposeHost)composer;
            int flags = (Integer)changed;
            if (host.shouldRender(flags & 1, (flags & 3) != 2)) {
               AppText.text(StringResources.get(2131821667, host), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, host, 0, 0, 131070);
            } else {
               host.skipRender();
            }

            return unit;
         }
         case 24: {
            ComposeHost host = (ComposeHost)composer;
            int flags = (Integer)changed;
            if (host.shouldRender(flags & 1, (flags & 3) != 2)) {
               AppText.text(StringResources.get(2131821740, host), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, host, 0, 0, 131070);
            } else {
               host.skipRender();
            }

            return unit;
         }
         case 25: {
            ComposeHost host = (ComposeHost)composer;
            int flags = (Integer)changed;
            if (host.shouldRender(flags & 1, (flags & 3) != 2)) {
               // changed 26 gives shouldRender(0, false), because 26 & 3 is 2.
               AppText.text(StringResources.get(2131821749, host), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, host, 0, 0, 131070);
            } else {
               host.skipRender();
            }

            return unit;
         }
         case 26: {
            ComposeHost host = (ComposeHost)composer;
            int flags = (Integer)changed;
            if (host.shouldRender(flags & 1, (flags & 3) != 2)) {
               AppText.text(StringResources.get(2131821710, host), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, host, 0, 0, 131070);
            } else {
               host.skipRender();
            }

            return unit;
         }
         case 27: {
            ComposeHost host = (ComposeHost)composer;
            int flags = (Integer)changed;
            if (host.shouldRender(flags & 1, (flags & 3) != 2)) {
               AppText.text(StringResources.get(2131821697, host), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, host, 0, 0, 131070);
            } else {
               host.skipRender();
            }

            return unit;
         }
         case 28: {
            ComposeHost host = (ComposeHost)composer;
            int flags = (Integer)changed;
            if (host.shouldRender(flags & 1, (flags & 3) != 2)) {
               // Index 28 is the last explicit case; 29 and every higher index fall through to the
               // default below.
               AppText.text(StringResources.get(2131821690, host), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, host, 0, 0, 131070);
            } else {
               host.skipRender();
            }

            return unit;
         }
         default: {
            // The default branch serves as index 29's body and also catches every index outside 0
            // to 28, so an unexpected index still draws this text instead of failing.
            ComposeHost host = (ComposeHost)composer;
            int flags = (Integer)changed;
            if (host.shouldRender(flags & 1, (flags & 3) != 2)) {
               AppText.text(StringResources.get(2131821687, host), null, 0L, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, null, host, 0, 0, 131070);
            } else {
               host.skipRender();
            }

            return unit;
         }
      }
   }
}
