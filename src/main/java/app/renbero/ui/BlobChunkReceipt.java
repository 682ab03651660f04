/*
 * Draws the call screens with Jetpack Compose from an app.call.CallUiState. CallScreen reads the
 * state's ordinal and picks one of three paths: the incoming controls, the ended screen, or the
 * in-call header, and each of these draws its content through showCallBackground. The in-call path
 * keeps a counter tied to startedAtMs and formats it as mm:ss. showCallDetails, showCallControls,
 * showToggleButton and showActionButton build the route text and the control buttons, and
 * showVideoTracks embeds WebRTC SurfaceViewRenderer views through showVideoRenderer. Every
 * function follows one pattern: it folds its arguments into a bit mask i, passes a test built from
 * that mask to composer.P, and then stores a lambda built from the same arguments in the scope
 * that composer.u returns.
 */
package app.renbero.ui;

import O5.T6_2;

import P5.j8_2;

import android.content.Context;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import app.renbero.call.CallAudioRoute;

import org.webrtc.EglBase;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoTrack;

/**
 * All members are static functions with no instance state. The only shared mutable value they
 * touch is the lock icon cached in Q5.y2.a by showEncryptionNotice.
 */
public abstract class BlobChunkReceipt {
  /**
   * Builds the in-call header from three parts: a counter kept per startedAtMs, a status label
   * chosen by the state's ordinal, and a ConnectionScreenLambda drawn on showCallBackground. All
   * five callbacks pass through to that lambda unchanged.
   */
  public static final void showCallHeader(
      final app.call.CallUiState ui,
      final kotlin.jvm.functions.Function0 onHangUp,
      final kotlin.jvm.functions.Function0 onToggleMicrophone,
      final kotlin.jvm.functions.Function0 onToggleSpeaker,
      final kotlin.jvm.functions.Function0 onToggleVideo,
      final kotlin.jvm.functions.Function0 onSwitchCamera,
      E0.o_2 composer, int $changed) {
    composer.Y(-1048985210);
    // Each argument takes a three-bit slot in i: ui gets 4 or 2, onHangUp 32 or 16, and so on up
    // to onSwitchCamera at 131072 or 65536. The ui slot is always computed, while each later slot
    // is computed only when the caller left it at zero in $changed.
    int i = (composer.i(ui) ? 4 : 2) | $changed;
    if (($changed & 48) == 0) {
      i |= composer.i(onHangUp) ? 32 : 16;
    }
    if (($changed & 384) == 0) {
      i |= composer.i(onToggleMicrophone) ? 256 : 128;
    }
    if (($changed & 3072) == 0) {
      i |= composer.i(onToggleSpeaker) ? 2048 : 1024;
    }
    if (($changed & 24576) == 0) {
      i |= composer.i(onToggleVideo) ? 16384 : 8192;
    }
    if (($changed & 196608) == 0) {
      i |= composer.i(onSwitchCamera) ? 131072 : 65536;
    }
    // 74899 is bit 0 plus the lower marker of all six slots (1 + 2 + 16 + 128 + 1024 + 8192 +
    // 65536). The second argument to composer.P is false only when every slot holds that marker
    // and bit 0 is clear; otherwise the else branch calls composer.S.
    if (composer.P(i & 1, (i & 74899) != 74898)) {
      // The counter is kept across calls. A fresh E0.f0_2(0) replaces it when startedAtMs changes,
      // or when the stored value is the E0.k_2.a sentinel, so a new start time resets the count to
      // zero.
      boolean lambdaResource = composer.f(ui.startedAtMs);
      Object lambdaBody = composer.M();
      E0.U_2 pd = E0.k_2.a;
      if (lambdaResource || lambdaBody == pd) {
        lambdaBody = new E0.f0_2(0);
        composer.h0(lambdaBody);
      }
      E0.f0_2 counter = (E0.f0_2) lambdaBody;
      Long concurrencyToken = ui.startedAtMs;
      // CountdownJob is rebuilt when ui or the counter changes. E0.b_2.e receives startedAtMs as
      // its key, so the job is tied to the current start time.
      boolean colorScheme = composer.i(ui) | composer.g(counter);
      Object onOk = composer.M();
      if (colorScheme || onOk == pd) {
        onOk = new CountdownJob(ui, counter, null);
        composer.h0(onOk);
      }
      E0.b_2.e(composer, (H6.e_2) onOk, concurrencyToken);
      // Ordinal 4, and ordinals 1 or 2, map to fixed string resources. When the call comes from
      // CallScreen, ordinal 2 never reaches this point because CallScreen sends it to
      // showIncomingControls. Any ordinal without a case here, such as 3, gives an empty label.
      String label = switch (ui.state.ordinal()) {
        case 4 -> P5.x0_2.i(composer, 1242549621, 2131820675, composer, false);
        case 1, 2 -> P5.x0_2.i(composer, 1242547154, 2131820674, composer, false);
        case 5 -> {
          composer.X(1242552176);
          String resource;
          // In ordinal 5 the reconnecting flag takes priority over the timer, so the elapsed time
          // is hidden for as long as reconnecting is true.
          if (ui.reconnecting) {
            resource = P5.x0_2.i(composer, -135570381, 2131820676, composer, false);
          } else {
            // Worked example: counter.g() of 125 gives 125 / 60 = 2 and 125 % 60 = 5, which
            // formats as "02:05". %02d only sets a minimum width, so 6000 gives "100:00" rather
            // than wrapping.
            composer.X(-135492106);
            composer.p(false);
            // Elapsed call time as mm:ss.
            resource = java.lang.String.format("%02d:%02d",
                java.util.Arrays.copyOf(new java.lang.Object[] { java.lang.Integer.valueOf(counter.g() / 60), java.lang.Integer.valueOf(counter.g() % 60) }, 2));
          }
          composer.p(false);
          yield resource;
        }
        default -> {
          composer.X(-135407912);
          composer.p(false);
          yield "";
        }
      };
      // The chosen label and every callback go into ConnectionScreenLambda, which becomes the
      // content of showCallBackground. The constant 6 is the $changed value handed to it.
      showCallBackground(M0.l_2.d(-1257861686, new ConnectionScreenLambda(ui, label, onHangUp, onToggleMicrophone, onToggleSpeaker, onToggleVideo, onSwitchCamera, 0), composer), composer, 6);
    } else {
      composer.S();
    }
    // This runs whether or not the body ran. When composer.u returns a scope, its d field gets a
    // ScreenContentLambda built from the same arguments and the caller's original $changed, not
    // the computed i.
    E0.s0_2 taskObject = composer.u();
    if (taskObject != null) {
      taskObject.d = new ScreenContentLambda(ui, onHangUp, onToggleMicrophone, onToggleSpeaker, onToggleVideo, onSwitchCamera, $changed);
    }
  }

  /**
   * Draws a 72-unit icon button colored from tint, with a text line below it. The string for
   * labelResId serves both as that text and as the button's content description. showCallDetails
   * uses this for the hang-up button.
   */
  public static final void showActionButton(
      final d1.e_2 icon,
      final long tint,
      final int labelResId,
      final kotlin.jvm.functions.Function0 onClick,
      E0.o_2 composer, int $changed) {
    composer.Y(-1158313849);
    int i = $changed;
    if (($changed & 6) == 0) {
      i |= composer.g(icon) ? 4 : 2;
    }
    if (($changed & 48) == 0) {
      i |= composer.f(tint) ? 32 : 16;
    }
    if (($changed & 384) == 0) {
      i |= composer.e(labelResId) ? 256 : 128;
    }
    if (($changed & 3072) == 0) {
      i |= composer.i(onClick) ? 2048 : 1024;
    }
    // 1171 is bit 0 plus the lower marker of the four slots (1 + 2 + 16 + 128 + 1024). The test is
    // false only when all four slots hold that marker and bit 0 is clear.
    if (composer.P(i & 1, (i & 1171) != 1170)) {
      String label = j8_2.a(labelResId, composer);
      Q0.o_2 modifier = Q0.o_2.a;
      m0.h_2 animationController = m0.k_2.h(8);
      Q0.h_2 observableValue = Q0.c_2.Y;
      // Opens the column node. composer.O chooses between composer.l with the factory and
      // composer.k0, and then the measure policy, the composer.m value and the modifier are
      // written through the p1.i setters. The same sequence comes before every layout in this
      // class and is closed by composer.p(true).
      m0.v_2 columnMeasurePolicyState = m0.u_2.a(animationController, observableValue, composer, 54);
      int channelTran = composer.P;
      E0.m0_2 mutated = composer.m();
      Q0.r_2 resource = Q0.a_2.c(composer, modifier);
      p1.j_2.l2.getClass();
      p1.z_2 factory = p1.i.b;
      composer.a0();
      if (composer.O) {
        composer.l(factory);
      } else {
        composer.k0();
      }
      E0.b_2.x(composer, p1.i.e, columnMeasurePolicyState);
      E0.b_2.x(composer, p1.i.d, mutated);
      p1.h_2 layoutSetter = p1.i.f;
      // The key from composer.P is written again only when composer.O is set or the stored value
      // differs from it.
      if (composer.O || !kotlin.jvm.internal.Intrinsics.areEqual(composer.M(), channelTran)) {
        com.google.crypto.tink.shaded.protobuf.a_2.s(channelTran, composer, channelTran, layoutSetter);
      }
      E0.b_2.x(composer, p1.i.c, resource);
      Q0.r_2 size = androidx.compose.foundation.layout.c_2.l(modifier, 72);
      // The ContentDescriptionAction is cached and rebuilt only when label changes. Any change in
      // the resolved text, for example after a locale change, therefore reaches the description
      // too.
      boolean labelChanged = composer.g(label);
      Object delegate = composer.M();
      if (labelChanged || delegate == E0.k_2.a) {
        delegate = new ContentDescriptionAction(label, 4);
        composer.h0(delegate);
      }
      Q0.r_2 resourceFacade = x1.m_2.a(size, false, (H6.c_2) delegate);
      m0.O_2 brightness = B0.K_2.a;
      B0.J_2 mode = B0.K_2.a(tint, X0.p_2.d, composer, 12);
      m0.O_2 starter = new m0.O_2(0.0F, 0.0F, 0.0F, 0.0F);
      // (i >> 9 & 14) moves onClick's slot down from 2048 or 1024 to 4 or 2, the first slot, which
      // matches onClick's place as the first argument here. 817889280 and 356 are fixed flag
      // values.
      B0.z2_2.b(
          onClick,
          resourceFacade,
          false,
          s0.e_2.a,
          mode,
          null,
          null,
          starter,
          M0.l_2.d(1377113965, new ButtonIconContent(icon, 0), composer),
          composer,
          (i >> 9 & 14) | 817889280,
          356);
      // The label is drawn below the button with style n from the theme value read through
      // B0.k4_2.a.
      B0.b4_2.b(
          label,
          null,
          0L,
          0L,
          null,
          null,
          0L,
          null,
          0L,
          0,
          false,
          0,
          0,
          ((B0.j4_2) composer.k(B0.k4_2.a)).n,
          composer,
          0,
          0,
          65534);
      composer.p(true);
    } else {
      composer.S();
    }
    // Stores a ContentWrapper built from the same four arguments and the original $changed.
    E0.s0_2 updateScope = composer.u();
    if (updateScope != null) {
      updateScope.d = new ContentWrapper(icon, tint, labelResId, onClick, $changed);
    }
  }

  /**
   * Lays out a column from modifier with three parts: the optional route label, the controls with
   * showLabels true, and the hang-up action button.
   */
  public static final void showCallDetails(
      final app.call.CallUiState ui,
      final String callLabel,
      final boolean showRoute,
      final kotlin.jvm.functions.Function0 onHangUp,
      final kotlin.jvm.functions.Function0 onToggleMicrophone,
      final kotlin.jvm.functions.Function0 onToggleSpeaker,
      final kotlin.jvm.functions.Function0 onToggleVideo,
      final kotlin.jvm.functions.Function0 onSwitchCamera,
      final Q0.r_2 modifier,
      E0.o_2 composer, int $changed) {
    composer.Y(923914751);
    // Unlike the other functions, every slot here is computed regardless of $changed. The slots
    // run ui 4/2, callLabel 32/16, showRoute 256/128 and onHangUp 2048/1024, then each callback
    // sits three bits higher, up to onSwitchCamera at 8388608/4194304. modifier gets no slot.
    int i = $changed | (composer.i(ui) ? 4 : 2) | (composer.g(callLabel) ? 32 : 16) | (composer.h(showRoute) ? 256 : 128) | (composer.i(onHangUp) ? 2048 : 1024) | (composer.i(onToggleMicrophone) ? 16384 : 8192) | (composer.i(onToggleSpeaker) ? 131072 : 65536) | (composer.i(onToggleVideo) ? 1048576 : 524288) | (composer.i(onSwitchCamera) ? 8388608 : 4194304);
    // 38347923 is bit 0 plus the eight lower markers from 2 up to 4194304. The test is false only
    // when all eight slots carry their marker.
    if (composer.P(i & 1, (38347923 & i) != 38347922)) {
      Q0.r_2 resource = androidx.compose.foundation.layout.a_2.j(modifier, 0.0F, 8, 1);
      Q0.h_2 adapter = Q0.c_2.Y;
      m0.v_2 policyListener = m0.u_2.a(m0.k_2.f, adapter, composer, 54);
      int key = composer.P;
      E0.m0_2 lifecycle = composer.m();
      Q0.r_2 resourceProvider = Q0.a_2.c(composer, resource);
      p1.j_2.l2.getClass();
      p1.z_2 dispatcher = p1.i.b;
      composer.a0();
      if (composer.O) {
        composer.l(dispatcher);
      } else {
        composer.k0();
      }
      E0.b_2.x(composer, p1.i.e, policyListener);
      E0.b_2.x(composer, p1.i.d, lifecycle);
      p1.h_2 oldLayout = p1.i.f;
      if (composer.O || !kotlin.jvm.internal.Intrinsics.areEqual(composer.M(), key)) {
        com.google.crypto.tink.shaded.protobuf.a_2.s(key, composer, key, oldLayout);
      }
      E0.b_2.x(composer, p1.i.c, resourceProvider);
      // When showRoute is false nothing is drawn in its place. composer.X still opens a group
      // under a different key, so both branches close with the same composer.p(false).
      if (showRoute) {
        composer.X(-1943749909);
        // i & 112 passes callLabel's slot as it stands, because detailText occupies the same bits
        // in showAudioRouteLabel. ui.peerLabel and ui.audioRoute get no slot information.
        showAudioRouteLabel(ui.peerLabel, callLabel, ui.audioRoute, composer, i & 112);
      } else {
        composer.X(-136071187);
      }
      composer.p(false);
      // Each i >> 9 term moves a callback down nine bits into its slot in showCallControls: 16384
      // becomes 32, 131072 becomes 256, 1048576 becomes 2048, and 8388608 becomes 16384. 196608
      // fills the showLabels slot for the constant true, and $default 0 keeps that true.
      showCallControls(ui, onToggleMicrophone, onToggleSpeaker, onToggleVideo, onSwitchCamera, true, composer, (i & 14) | 196608 | (i >> 9 & 112) | (i >> 9 & 896) | (i >> 9 & 7168) | (i >> 9 & 57344), 0);
      d1.e_2 defaultTabVisible = Q5.B_2.a();
      long recyclerDividerDrawable = X0.D_2.d(4291176488L);
      int stringResource = 2131820653;
      // The hang-up button uses a fixed color value and resource 2131820653. (i & 7168) reuses
      // onHangUp's slot because onClick occupies the same bits in showActionButton, and 48 fills
      // the tint slot for the constant color.
      showActionButton(defaultTabVisible, recyclerDividerDrawable, stringResource, onHangUp, composer, (i & 7168) | 48);
      composer.p(true);
    } else {
      composer.S();
    }
    E0.s0_2 updateScope = composer.u();
    if (updateScope != null) {
      updateScope.d = new ComposeContentHost(ui, callLabel, showRoute, onHangUp, onToggleMicrophone, onToggleSpeaker, onToggleVideo, onSwitchCamera, modifier, $changed);
    }
  }

  /**
   * Lays out the microphone, speaker, video and camera toggles. A call with both showLabels and
   * videoCall gets one row of compact buttons. Otherwise microphone and speaker share a first row,
   * and, only for video calls, the video and camera toggles form a second row, all at full size.
   */
  public static final void showCallControls(
      final app.call.CallUiState ui,
      final kotlin.jvm.functions.Function0 onToggleMicrophone,
      final kotlin.jvm.functions.Function0 onToggleSpeaker,
      final kotlin.jvm.functions.Function0 onToggleVideo,
      final kotlin.jvm.functions.Function0 onSwitchCamera,
      boolean showLabels,
      E0.o_2 composer, int $changed, int $default) {
    composer.Y(-457756206);
    int i = $changed;
    if (($changed & 6) == 0) {
      i |= composer.i(ui) ? 4 : 2;
    }
    if (($changed & 48) == 0) {
      i |= composer.i(onToggleMicrophone) ? 32 : 16;
    }
    if (($changed & 384) == 0) {
      i |= composer.i(onToggleSpeaker) ? 256 : 128;
    }
    if (($changed & 3072) == 0) {
      i |= composer.i(onToggleVideo) ? 2048 : 1024;
    }
    if (($changed & 24576) == 0) {
      i |= composer.i(onSwitchCamera) ? 16384 : 8192;
    }
    // Bit 32 of $default marks showLabels as not supplied. Its slot is then filled with 196608,
    // and the value is forced to false once the body runs.
    if (($default & 32) != 0) {
      i |= 196608;
    } else if (($changed & 196608) == 0) {
      i |= composer.h(showLabels) ? 131072 : 65536;
    }
    if (composer.P(i & 1, (74899 & i) != 74898)) {
      if (($default & 32) != 0) {
        showLabels = false;
      }
      Q0.i startChar = Q0.c_2.L;
      Q0.o_2 width = Q0.o_2.a;
      // Video call with labels: all buttons in a single row; otherwise two rows.
      if (showLabels && ui.videoCall) {
        composer.X(-493689175);
        Q0.r_2 textDelta = androidx.compose.foundation.layout.c_2.d(width, 1.0F);
        m0.U_2 iconTint = m0.T_2.a(m0.k_2.f, startChar, composer, 54);
        int charOffset = composer.P;
        E0.m0_2 ui5Adapter = composer.m();
        Q0.r_2 unsupportedOperationException = Q0.a_2.c(composer, textDelta);
        p1.j_2.l2.getClass();
        p1.z_2 animationController = p1.i.b;
        composer.a0();
        if (composer.O) {
          composer.l(animationController);
        } else {
          composer.k0();
        }
        E0.b_2.x(composer, p1.i.e, iconTint);
        E0.b_2.x(composer, p1.i.d, ui5Adapter);
        p1.h_2 layoutSetter = p1.i.f;
        if (composer.O || !kotlin.jvm.internal.Intrinsics.areEqual(composer.M(), charOffset)) {
          com.google.crypto.tink.shaded.protobuf.a_2.s(charOffset, composer, charOffset, layoutSetter);
        }
        E0.b_2.x(composer, p1.i.c, unsupportedOperationException);
        // The microphone toggle is active while muted, and its icon and label also follow muted.
        // (i << 6 & 7168) lifts onToggleMicrophone from 32/16 to 2048/1024, the onClick slot of
        // showToggleButton, and 24576 fills the compact slot for the constant true.
        d1.e_2 vector = ui.muted ? Q5.z2_2.a() : Q5.A2_2.a();
        boolean z = ui.muted;
        int labelResId = z ? 2131820658 : 2131820688;
        showToggleButton(vector, z, labelResId, onToggleMicrophone, true, composer, (i << 6 & 7168) | 24576, 0);
        d1.e_2 semanticsProperties = Q5.s_2.a();
        CallAudioRoute a11yComponentList = CallAudioRoute.SPEAKER;
        CallAudioRoute pendingToggleLevel = ui.audioRoute;
        // The speaker toggle is active only when audioRoute is SPEAKER; any other route, including
        // null, shows the inactive label. i << 3 moves the 256 slot to 2048.
        labelResId = pendingToggleLevel == a11yComponentList ? 2131820669 : 2131820670;
        showToggleButton(semanticsProperties, pendingToggleLevel == a11yComponentList, labelResId, onToggleSpeaker, true, composer, (i << 3 & 7168) | 24576, 0);
        d1.e_2 vector2 = ui.withVideo ? Q5.N2_2.a() : Q5.O2_2.a();
        labelResId = ui.withVideo ? 2131820677 : 2131820673;
        // onToggleVideo's slot already sits at 2048/1024, so i & 7168 passes it unchanged.
        showToggleButton(vector2, ui.withVideo, labelResId, onToggleVideo, true, composer, (i & 7168) | 24576, 0);
        // The camera switch appears only while withVideo is true, and it is always drawn active.
        // 24624 fills both the active slot (48) and the compact slot (24576), and i >> 3 brings
        // onSwitchCamera down from 16384 to 2048.
        if (ui.withVideo) {
          composer.X(-53429080);
          showToggleButton(Q5.D_2.a(), true, 2131820678, onSwitchCamera, true, composer, ((i >> 3) & 7168) | 24624, 0);
        } else {
          composer.X(-65254991);
        }
        // This branch closes its own groups, stores a ComposableWrapper with variant 0 and returns
        // early. The code after the if, which uses variant 1, therefore runs only for the two-row
        // layout and for the case where the body is not run.
        composer.p(false);
        composer.p(true);
        composer.p(false);
        E0.s0_2 updateScope = composer.u();
        if (updateScope != null) {
          updateScope.d = new ComposableWrapper(ui, onToggleMicrophone, onToggleSpeaker, onToggleVideo, onSwitchCamera, showLabels, $changed, $default, 0);
        }
        return;
      } else {
        composer.X(-504409936);
        // The group opened here by composer.X is closed at once, so the two-row layout lies
        // outside it. The one-row branch, by contrast, closes its group only after the buttons.
        composer.p(false);
        Q0.r_2 gestureHandling = androidx.compose.foundation.layout.c_2.d(width, 1.0F);
        m0.h_2 verticalPadding = m0.k_2.h(6);
        // The outer column spaces its rows by 6, and every row fills the full width.
        m0.v_2 intColor = m0.u_2.a(verticalPadding, Q0.c_2.X, composer, 6);
        int isEqualTo = composer.P;
        E0.m0_2 ui3 = composer.m();
        Q0.r_2 debug = Q0.a_2.c(composer, gestureHandling);
        p1.j_2.l2.getClass();
        p1.z_2 layoutNode = p1.i.b;
        composer.a0();
        if (composer.O) {
          composer.l(layoutNode);
        } else {
          composer.k0();
        }
        p1.h_2 layoutSetter = p1.i.e;
        E0.b_2.x(composer, layoutSetter, intColor);
        p1.h_2 layoutSetter2 = p1.i.d;
        E0.b_2.x(composer, layoutSetter2, ui3);
        p1.h_2 layoutSetter3 = p1.i.f;
        if (composer.O || !kotlin.jvm.internal.Intrinsics.areEqual(composer.M(), isEqualTo)) {
          com.google.crypto.tink.shaded.protobuf.a_2.s(isEqualTo, composer, isEqualTo, layoutSetter3);
        }
        p1.h_2 layoutSetter4 = p1.i.c;
        E0.b_2.x(composer, layoutSetter4, debug);
        Q0.r_2 actionSetter = androidx.compose.foundation.layout.c_2.d(width, 1.0F);
        m0.e_2 importedTransitionRegistry = m0.k_2.f;
        m0.U_2 alignment = m0.T_2.a(importedTransitionRegistry, startChar, composer, 54);
        int line = composer.P;
        E0.m0_2 serializer = composer.m();
        Q0.r_2 viewModelStoreOwner = Q0.a_2.c(composer, actionSetter);
        composer.a0();
        if (composer.O) {
          composer.l(layoutNode);
        } else {
          composer.k0();
        }
        E0.b_2.x(composer, layoutSetter, alignment);
        E0.b_2.x(composer, layoutSetter2, serializer);
        if (composer.O || !kotlin.jvm.internal.Intrinsics.areEqual(composer.M(), line)) {
          com.google.crypto.tink.shaded.protobuf.a_2.s(line, composer, line, layoutSetter3);
        }
        E0.b_2.x(composer, layoutSetter4, viewModelStoreOwner);
        d1.e_2 vector3 = ui.muted ? Q5.z2_2.a() : Q5.A2_2.a();
        boolean animatedButton = ui.muted;
        int isActive = animatedButton ? 2131820658 : 2131820688;
        // $default 16 leaves compact at its default of false, which agrees with the explicit false
        // argument.
        showToggleButton(vector3, animatedButton, isActive, onToggleMicrophone, false, composer, (i << 6) & 7168, 16);
        d1.e_2 transformationMatrix = Q5.s_2.a();
        CallAudioRoute locale = CallAudioRoute.SPEAKER;
        CallAudioRoute pendingToggle = ui.audioRoute;
        int modifiersSnapshot = pendingToggle == locale ? 2131820669 : 2131820670;
        showToggleButton(transformationMatrix, pendingToggle == locale, modifiersSnapshot, onToggleSpeaker, false, composer, (i << 3) & 7168, 16);
        composer.p(true);
        // Only videoCall decides whether the second row exists. Inside that row the camera toggle
        // also needs withVideo, so a video call with video turned off shows the video toggle
        // alone.
        if (ui.videoCall) {
          composer.X(476165620);
          Q0.r_2 update = androidx.compose.foundation.layout.c_2.d(width, 1.0F);
          m0.U_2 rowPolicy = m0.T_2.a(importedTransitionRegistry, startChar, composer, 54);
          int oldPtr = composer.P;
          E0.m0_2 unsupportedOperationException = composer.m();
          Q0.r_2 cardPadding = Q0.a_2.c(composer, update);
          composer.a0();
          if (composer.O) {
            composer.l(layoutNode);
          } else {
            composer.k0();
          }
          E0.b_2.x(composer, layoutSetter, rowPolicy);
          E0.b_2.x(composer, layoutSetter2, unsupportedOperationException);
          if (composer.O || !kotlin.jvm.internal.Intrinsics.areEqual(composer.M(), oldPtr)) {
            com.google.crypto.tink.shaded.protobuf.a_2.s(oldPtr, composer, oldPtr, layoutSetter3);
          }
          E0.b_2.x(composer, layoutSetter4, cardPadding);
          d1.e_2 verhiefContainer = ui.withVideo ? Q5.N2_2.a() : Q5.O2_2.a();
          boolean invisibleVerhief = ui.withVideo;
          modifiersSnapshot = invisibleVerhief ? 2131820677 : 2131820673;
          showToggleButton(verhiefContainer, invisibleVerhief, modifiersSnapshot, onToggleVideo, false, composer, i & 7168, 16);
          if (ui.withVideo) {
            composer.X(-1133507915);
            d1.e_2 container = Q5.D_2.a();
            isActive = 2131820678;
            // 48 fills the active slot for the constant true, and compact comes from $default 16.
            showToggleButton(container, true, isActive, onSwitchCamera, false, composer, ((i >> 3) & 7168) | 48, 16);
          } else {
            composer.X(-1146970533);
          }
          composer.p(false);
          composer.p(true);
        } else {
          composer.X(463232730);
        }
        composer.p(false);
        composer.p(true);
      }
    } else {
      composer.S();
    }
    E0.s0_2 scopeUpdateScope = composer.u();
    if (scopeUpdateScope != null) {
      scopeUpdateScope.d = new ComposableWrapper(ui, onToggleMicrophone, onToggleSpeaker, onToggleVideo, onSwitchCamera, showLabels, $changed, $default, 1);
    }
  }

  /**
   * Wraps a ScreenLambda holding ui and onDismissEnded, with variant 4, in showCallBackground.
   * Mask 19 covers bit 0 and the lower markers of the two slots.
   */
  public static final void showEndedCall(app.call.CallUiState ui, kotlin.jvm.functions.Function0 onDismissEnded, E0.o_2 composer, int $changed) {
    composer.Y(664663770);
    int i = (composer.i(ui) ? 4 : 2) | $changed;
    if (($changed & 48) == 0) {
      i |= composer.i(onDismissEnded) ? 32 : 16;
    }
    if (composer.P(i & 1, (i & 19) != 18)) {
      showCallBackground(M0.l_2.d(-340951530, new screens.ScreenLambda(ui, onDismissEnded, 4), composer), composer, 6);
    } else {
      composer.S();
    }
    E0.s0_2 initializeConnection = composer.u();
    if (initializeConnection != null) {
      initializeConnection.d = new EndedCallLambda(ui, $changed, 0, onDismissEnded);
    }
  }

  /**
   * Shows the label, the detail text and the encryption notice, followed by a line naming
   * currentRoute when it is not null.
   */
  public static final void showAudioRouteLabel(String labelText, String detailText, CallAudioRoute currentRoute, E0.o_2 composer, int $changed) {
    composer.Y(-674929311);
    int i = $changed;
    if (($changed & 6) == 0) {
      i |= composer.g(labelText) ? 4 : 2;
    }
    if (($changed & 48) == 0) {
      i |= composer.g(detailText) ? 32 : 16;
    }
    if (($changed & 384) == 0) {
      // The route is compared by its ordinal, with -1 standing for null, so a change between any
      // two routes, or to or from null, changes the slot.
      i |= composer.e(currentRoute == null ? -1 : currentRoute.ordinal()) ? 256 : 128;
    }
    if (composer.P(i & 1, (i & 147) != 146)) {
      composer.X(-67001158);
      // An empty labelText falls back to resource 2131820687. The fallback lookup sits inside its
      // own composer.X group, which is opened and closed whichever text is used.
      String phase = labelText.length() == 0 ? j8_2.a(2131820687, composer) : labelText;
      composer.p(false);
      E0.W0_2 serviceTimestamp = B0.k4_2.a;
      A1.N_2 translation = ((B0.j4_2) composer.k(serviceTimestamp)).f;
      B0.b4_2.b(phase, null, 0L, 0L, E1.k_2.y, null, 0L, null, 0L, 0, false, 0, 0, translation, composer, 196608, 0, 65502);
      A1.N_2 serviceContainer = ((B0.j4_2) composer.k(serviceTimestamp)).k;
      E0.W0_2 attachmentsTimestamp = B0.t0_2.a;
      // i >> 3 & 14 moves detailText's slot from bits 4-6 down to bits 1-3, matching its place as
      // the first argument of B0.b4_2.b. Its color comes from theme value s.
      B0.b4_2.b(detailText, null, ((B0.r0_2) composer.k(attachmentsTimestamp)).s, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, serviceContainer, composer, i >> 3 & 14, 0, 65530);
      showEncryptionNotice(0, composer);
      if (currentRoute != null) {
        composer.X(-2076661416);
        // Each of the six ordinals 0 to 5 maps to its own string. An ordinal above 5 throws
        // NoWhenBranchMatchedException, so any added route constant needs a case here.
        String thumbnailMaxWidth = switch (currentRoute.ordinal()) {
          case 0 -> j8_2.a(2131820638, composer);
          case 1 -> j8_2.a(2131820635, composer);
          case 2 -> j8_2.a(2131820636, composer);
          case 3 -> j8_2.a(2131820634, composer);
          case 4 -> j8_2.a(2131820639, composer);
          case 5 -> j8_2.a(2131820637, composer);
          default -> throw new kotlin.NoWhenBranchMatchedException();
        };
        A1.N_2 scaleType = ((B0.j4_2) composer.k(B0.k4_2.a)).n;
        B0.b4_2.b(thumbnailMaxWidth, null, ((B0.r0_2) composer.k(attachmentsTimestamp)).s, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, scaleType, composer, 0, 0, 65530);
      } else {
        composer.X(-2086880287);
      }
      composer.p(false);
    } else {
      composer.S();
    }
    E0.s0_2 hasAdapterListener = composer.u();
    if (hasAdapterListener != null) {
      hasAdapterListener.d = new screens.CallHeaderRestart(labelText, detailText, currentRoute, $changed);
    }
  }

  /**
   * Chooses the screen for ui.state and forwards to each screen only the callbacks that screen
   * takes.
   */
  public static final void CallScreen(
      app.call.CallUiState ui,
      kotlin.jvm.functions.Function0 onAnswer,
      kotlin.jvm.functions.Function0 onDecline,
      kotlin.jvm.functions.Function0 onHangUp,
      kotlin.jvm.functions.Function0 onToggleMicrophone,
      kotlin.jvm.functions.Function0 onToggleSpeaker,
      kotlin.jvm.functions.Function0 onToggleVideo,
      kotlin.jvm.functions.Function0 onSwitchCamera,
      kotlin.jvm.functions.Function0 onDismissEnded,
      E0.o_2 composer, int $changed) {
    composer.Y(2043240316);
    int i = $changed | (composer.i(ui) ? 4 : 2) | (composer.i(onAnswer) ? 32 : 16) | (composer.i(onDecline) ? 256 : 128) | (composer.i(onHangUp) ? 2048 : 1024) | (composer.i(onToggleMicrophone) ? 16384 : 8192) | (composer.i(onToggleSpeaker) ? 131072 : 65536) | (composer.i(onToggleVideo) ? 1048576 : 524288) | (composer.i(onSwitchCamera) ? 8388608 : 4194304) | (composer.i(onDismissEnded) ? 67108864 : 33554432);
    if (composer.P(i & 1, (38347923 & i) != 38347922)) {
      // The state ordinal selects the screen. Ordinal 0 (IDLE) draws nothing, 2 (INCOMING_RINGING)
      // shows the incoming controls, 6 and 7 (ENDED, DECLINED) show the ended screen, and every other
      // state shows the in-call header.
      switch (ui.state.ordinal()) {
        case 0:
          composer.X(753900064);
          composer.p(false);
          break;
        case 2:
          composer.X(753901479);
          // i & 1022 keeps bits 1-9, the slots of ui, onAnswer and onDecline, which sit at the
          // same positions in showIncomingControls.
          showIncomingControls(ui, onAnswer, onDecline, composer, i & 1022);
          composer.p(false);
          break;
        case 6:
        case 7:
          composer.X(753903743);
          // i >> 21 & 112 moves onDismissEnded from 67108864/33554432 down to 32/16, its
          // second-argument slot in showEndedCall, and i & 14 keeps ui's slot.
          showEndedCall(ui, onDismissEnded, composer, i & 14 | (i >> 21 & 112));
          composer.p(false);
          break;
        default:
          composer.X(753905470);
          // Each i >> 6 term shifts a callback down two slots, so onHangUp at 2048 lands at 32 and
          // onSwitchCamera at 8388608 lands at 131072, which matches showCallHeader's parameter
          // order. onAnswer, onDecline and onDismissEnded are not passed on.
          showCallHeader(ui, onHangUp, onToggleMicrophone, onToggleSpeaker, onToggleVideo, onSwitchCamera, composer, (i >> 6 & 112) | (i >> 6 & 896) | (i >> 6 & 7168) | (i >> 6 & 57344) | (i >> 6 & 458752) | (i & 14));
          composer.p(false);
          break;
      }
    } else {
      composer.S();
    }
    E0.s0_2 teardownListener = composer.u();
    if (teardownListener != null) {
      teardownListener.d = new CallScreenLambda(ui, onAnswer, onDecline, onHangUp, onToggleMicrophone, onToggleSpeaker, onToggleVideo, onSwitchCamera, onDismissEnded, $changed);
    }
  }

  /**
   * Draws a row with a lock icon and the text of resource 2131820666, padded by 12 and 4 and
   * spaced by 5, on a fixed background color. It takes no data.
   */
  public static final void showEncryptionNotice(int $changed, E0.o_2 composer) {
    composer.Y(-1988598559);
    if (composer.P($changed & 1, $changed != 0)) {
      Q0.o_2 modifier = Q0.o_2.a;
      long width = X0.D_2.c(338591026);
      s0.d_2 shape = s0.e_2.a;
      Q0.r_2 modifierList = androidx.compose.foundation.a_2.a(modifier, width, shape);
      Q0.r_2 resource2 = androidx.compose.foundation.layout.a_2.i(modifierList, 12, 4);
      m0.U_2 resource = m0.T_2.a(m0.k_2.h(5), Q0.c_2.M, composer, 54);
      int direction = composer.P;
      E0.m0_2 resolvedKey = composer.m();
      Q0.r_2 resourceCoordinator = Q0.a_2.c(composer, resource2);
      p1.j_2.l2.getClass();
      p1.z_2 layoutNode = p1.i.b;
      composer.a0();
      if (composer.O) {
        composer.l(layoutNode);
      } else {
        composer.k0();
      }
      E0.b_2.x(composer, p1.i.e, resource);
      E0.b_2.x(composer, p1.i.d, resolvedKey);
      p1.h_2 layoutSetter = p1.i.f;
      if (composer.O || !kotlin.jvm.internal.Intrinsics.areEqual(composer.M(), direction)) {
        com.google.crypto.tink.shaded.protobuf.a_2.s(direction, composer, direction, layoutSetter);
      }
      E0.b_2.x(composer, p1.i.c, resourceCoordinator);
      // The lock icon is built once and cached.
      d1.e_2 lockVector = Q5.y2.a;
      // Q5.y2.a starts as null, so the first call builds the path and stores the result, and every
      // later call reuses the stored vector. The fill blendedColor is set once when the vector is
      // built, while textColor is passed as the tint at draw time.
      if (lockVector == null) {
        // The builder is named Filled.Lock with a 24 by 24 size and viewport. The path from
        // rainbowPath.a is added with blendedColor, and lockBuilder.b() gives the vector that is
        // cached.
        d1.d_2 lockBuilder = new d1.d_2("Filled.Lock", 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0, false, 96);
        int a11yComponentList = app.core.wrapper.G_2.a;
        X0.I_2 blendedColor = new X0.I_2(X0.p_2.b);
        A4.u_2 rainbowPath = new A4.u_2(1);
        rainbowPath.i(18.0F, 8.0F);
        rainbowPath.e(-1.0F);
        rainbowPath.g(17.0F, 6.0F);
        rainbowPath.c(0.0F, -2.76F, -2.24F, -5.0F, -5.0F, -5.0F);
        rainbowPath.j(7.0F, 3.24F, 7.0F, 6.0F);
        rainbowPath.n(2.0F);
        rainbowPath.g(6.0F, 8.0F);
        rainbowPath.c(-1.1F, 0.0F, -2.0F, 0.9F, -2.0F, 2.0F);
        rainbowPath.n(10.0F);
        rainbowPath.c(0.0F, 1.1F, 0.9F, 2.0F, 2.0F, 2.0F);
        rainbowPath.e(12.0F);
        rainbowPath.c(1.1F, 0.0F, 2.0F, -0.9F, 2.0F, -2.0F);
        rainbowPath.g(20.0F, 10.0F);
        rainbowPath.c(0.0F, -1.1F, -0.9F, -2.0F, -2.0F, -2.0F);
        rainbowPath.a();
        rainbowPath.i(12.0F, 17.0F);
        rainbowPath.c(-1.1F, 0.0F, -2.0F, -0.9F, -2.0F, -2.0F);
        rainbowPath.k(0.9F, -2.0F, 2.0F, -2.0F);
        rainbowPath.k(2.0F, 0.9F, 2.0F, 2.0F);
        rainbowPath.k(-0.9F, 2.0F, -2.0F, 2.0F);
        rainbowPath.a();
        rainbowPath.i(15.1F, 8.0F);
        rainbowPath.g(8.9F, 8.0F);
        rainbowPath.g(8.9F, 6.0F);
        rainbowPath.c(0.0F, -1.71F, 1.39F, -3.1F, 3.1F, -3.1F);
        rainbowPath.c(1.71F, 0.0F, 3.1F, 1.39F, 3.1F, 3.1F);
        rainbowPath.n(2.0F);
        rainbowPath.a();
        d1.d_2.a(lockBuilder, rainbowPath.a, 0, blendedColor);
        lockVector = lockBuilder.b();
        Q5.y2.a = lockVector;
      }
      // The icon is sized 14, and the icon and the text share one fixed color value, so a change
      // to that color must be made in both places.
      long textColor = X0.D_2.d(4281236786L);
      Q0.r_2 modifierMap = androidx.compose.foundation.layout.c_2.l(modifier, 14);
      B0.R0_2.a(lockVector, null, modifierMap, textColor, composer, 3504, 0);
      String label = j8_2.a(2131820666, composer);
      long separatorTag = O5.Z4_2.c(13);
      B0.b4_2.b(label, null, X0.D_2.d(4281236786L), separatorTag, null, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 3456, 0, 131058);
      composer.p(true);
    } else {
      composer.S();
    }
    E0.s0_2 verifyPairKeys = composer.u();
    if (verifyPairKeys != null) {
      verifyPairKeys.d = new EncryptionNoticeRestart($changed, 13);
    }
  }

  /**
   * Fills the available size with a surface in theme color p and places imageUrl's content inside
   * through BackgroundLambda. The same class, with $changed added, is used for the lambda stored
   * at the end.
   */
  public static final void showCallBackground(M0.f_2 imageUrl, E0.o_2 composer, int $changed) {
    composer.Y(-1459151693);
    // Mask 3 covers bit 0 and the content slot. The test is false only when that slot holds 2 and
    // bit 0 is clear.
    if (composer.P($changed & 1, ($changed & 3) != 2)) {
      B0.P3_2.a(androidx.compose.foundation.layout.c_2.c, null, ((B0.r0_2) composer.k(B0.t0_2.a)).p, 0L, 0.0F, 0.0F, M0.l_2.d(-1521327752, new BackgroundLambda(imageUrl), composer), composer, 12582918, 122);
    } else {
      composer.S();
    }
    E0.s0_2 incomingReaction = composer.u();
    if (incomingReaction != null) {
      incomingReaction.d = new BackgroundLambda(imageUrl, $changed);
    }
  }

  /**
   * Draws an icon toggle with a text line below it. compact selects the values 70, 86 and 76 and a
   * 52 button, against 88, 112 and 84 and a 56 button otherwise.
   */
  public static final void showToggleButton(
      final d1.e_2 icon,
      final boolean active,
      final int labelResId,
      final kotlin.jvm.functions.Function0 onClick,
      boolean compact,
      E0.o_2 composer, int $changed, int $default) {
    composer.Y(-240648408);
    int i = $changed;
    if (($changed & 6) == 0) {
      i |= composer.g(icon) ? 4 : 2;
    }
    if (($changed & 48) == 0) {
      i |= composer.h(active) ? 32 : 16;
    }
    if (($changed & 384) == 0) {
      i |= composer.e(labelResId) ? 256 : 128;
    }
    if (($changed & 3072) == 0) {
      i |= composer.i(onClick) ? 2048 : 1024;
    }
    // Bit 16 of $default marks compact as not supplied. Its slot is then filled with 24576, and
    // the value is forced to false inside the body.
    if (($default & 16) != 0) {
      i |= 24576;
    } else if (($changed & 24576) == 0) {
      i |= composer.h(compact) ? 16384 : 8192;
    }
    // 9363 is bit 0 plus the five lower markers (1 + 2 + 16 + 128 + 1024 + 8192).
    if (composer.P(i & 1, (9363 & i) != 9362)) {
      if (($default & 16) != 0) {
        compact = false;
      }
      String label = j8_2.a(labelResId, composer);
      Q0.o_2 base = Q0.o_2.a;
      Q0.r_2 identitySet = androidx.compose.foundation.layout.c_2.h(androidx.compose.foundation.layout.c_2.q(base, compact ? 70 : 88, compact ? 86 : 112), compact ? 76 : 84, 0.0F, 2);
      Q0.h_2 defineCorner = Q0.c_2.Y;
      m0.h_2 errorPendingIntent = m0.k_2.h(6);
      m0.v_2 frame = m0.u_2.a(errorPendingIntent, defineCorner, composer, 54);
      int alignment = composer.P;
      E0.m0_2 converter = composer.m();
      Q0.r_2 surface = Q0.a_2.c(composer, identitySet);
      p1.j_2.l2.getClass();
      p1.z_2 factory = p1.i.b;
      composer.a0();
      if (composer.O) {
        composer.l(factory);
      } else {
        composer.k0();
      }
      E0.b_2.x(composer, p1.i.e, frame);
      E0.b_2.x(composer, p1.i.d, converter);
      p1.h_2 layoutSetter = p1.i.f;
      if (composer.O || !kotlin.jvm.internal.Intrinsics.areEqual(composer.M(), alignment)) {
        com.google.crypto.tink.shaded.protobuf.a_2.s(alignment, composer, alignment, layoutSetter);
      }
      E0.b_2.x(composer, p1.i.c, surface);
      Q0.r_2 size = androidx.compose.foundation.layout.c_2.l(base, compact ? 52 : 56);
      // As in showActionButton, the content description action is cached and rebuilt only when the
      // resolved label changes, here with variant 5.
      boolean labelChanged = composer.g(label);
      Object systemInserts = composer.M();
      if (labelChanged || systemInserts == E0.k_2.a) {
        systemInserts = new ContentDescriptionAction(label, 5);
        composer.h0(systemInserts);
      }
      Q0.r_2 surfaceNode = x1.m_2.a(size, false, (H6.c_2) systemInserts);
      s0.d_2 hashCodeOld = s0.e_2.a;
      m0.O_2 msg = new m0.O_2(0.0F, 0.0F, 0.0F, 0.0F);
      m0.O_2 buttonSecureFilePath = B0.K_2.a;
      long buttonMessagePath;
      // active selects theme colors r and q for the button's two colors, and inactive selects s
      // and p. Each read sits in its own keyed group, so the two branches stay distinct.
      if (active) {
        composer.X(2000296116);
        buttonMessagePath = ((B0.r0_2) composer.k(B0.t0_2.a)).r;
        composer.p(false);
      } else {
        composer.X(2000381490);
        buttonMessagePath = ((B0.r0_2) composer.k(B0.t0_2.a)).s;
        composer.p(false);
      }
      long tString;
      if (active) {
        composer.X(2000505273);
        tString = ((B0.r0_2) composer.k(B0.t0_2.a)).q;
        composer.p(false);
      } else {
        composer.X(2000585563);
        tString = ((B0.r0_2) composer.k(B0.t0_2.a)).p;
        composer.p(false);
      }
      B0.z2_2.b(
          onClick,
          surfaceNode,
          false,
          hashCodeOld,
          B0.K_2.a(buttonMessagePath, tString, composer, 12),
          null,
          null,
          msg,
          M0.l_2.d(245802638, new ButtonIconContent(icon, 1), composer),
          composer,
          (i >> 9 & 14) | 817889280,
          356);
      B0.b4_2.b(
          label,
          null,
          0L,
          0L,
          null,
          null,
          0L,
          null,
          0L,
          0,
          false,
          2,
          0,
          ((B0.j4_2) composer.k(B0.k4_2.a)).o,
          composer,
          0,
          3072,
          57342);
      composer.p(true);
    } else {
      composer.S();
    }
    E0.s0_2 encryptionAttachmentDropdownMenu = composer.u();
    if (encryptionAttachmentDropdownMenu != null) {
      encryptionAttachmentDropdownMenu.d = new VideoViewComposable(icon, active, labelResId, onClick, compact, $changed, $default);
    }
  }

  /**
   * Embeds a SurfaceViewRenderer for videoTrack, created with eglContext, as an Android view.
   * mirror and zOrderOnTop are applied only when a renderer is created.
   */
  public static final void showVideoRenderer(
      final VideoTrack videoTrack,
      final EglBase.Context eglContext,
      final boolean mirror,
      final Q0.r_2 modifier,
      boolean zOrderOnTop,
      E0.o_2 composer, int $changed, int $default) {
    composer.Y(111239677);
    // The videoTrack and eglContext slots are always computed, and modifier's slot only when it is
    // zero in $changed. mirror gets no slot.
    int i = (composer.i(videoTrack) ? 4 : 2) | $changed | (composer.i(eglContext) ? 32 : 16);
    if (($changed & 3072) == 0) {
      i |= composer.g(modifier) ? 2048 : 1024;
    }
    if (($default & 16) != 0) {
      i |= 24576;
    } else if (($changed & 24576) == 0) {
      i |= composer.h(zOrderOnTop) ? 16384 : 8192;
    }
    if (composer.P(i & 1, (9363 & i) != 9362)) {
      if (($default & 16) != 0) {
        zOrderOnTop = false;
      }
      Context context = (Context) composer.consume(AndroidCompositionLocals_androidKt.getLocalContext());
      // A new renderer is created whenever the EGL context changes.
      boolean contentMaxWidth = composer.g(eglContext);
      Object view = composer.M();
      E0.U_2 systemInserts = E0.k_2.a;
      // Because eglContext is the only key, a change to mirror or zOrderOnTop alone keeps the
      // existing renderer with its old settings. setZOrderMediaOverlay places this surface above
      // other media surfaces in the window, which lets the local preview show over the remote one.
      if (contentMaxWidth || view == systemInserts) {
        SurfaceViewRenderer adapter = new SurfaceViewRenderer(context);
        view = adapter;
        adapter.init(eglContext, null);
        adapter.setMirror(mirror);
        adapter.setEnableHardwareScaler(true);
        if (zOrderOnTop) {
          adapter.setZOrderMediaOverlay(true);
        }
        composer.h0(view);
      }
      SurfaceViewRenderer launchMode = (SurfaceViewRenderer) view;
      // TrackSinkEffect is rebuilt when the track or the renderer changes, and E0.b_2.d receives
      // both as keys, so a new track or a new renderer runs it again with the new pair.
      boolean messageGroupHandler = composer.i(videoTrack) | composer.i(launchMode);
      Object onQuotedClick = composer.M();
      if (messageGroupHandler || onQuotedClick == systemInserts) {
        onQuotedClick = new TrackSinkEffect(4, videoTrack, launchMode);
        composer.h0(onQuotedClick);
      }
      E0.b_2.d(videoTrack, launchMode, (H6.c_2) onQuotedClick, composer);
      // RendererViewFactory hands the cached renderer to the Android view host. (i >> 6) & 112
      // moves modifier's slot from 2048 down to 32, its second-argument position there.
      boolean view3 = composer.i(launchMode);
      Object startTime = composer.M();
      if (view3 || startTime == systemInserts) {
        startTime = new common.RendererViewFactory(launchMode, 10);
        composer.h0(startTime);
      }
      androidx.compose.ui.viewinterop.a_2.b((H6.c_2) startTime, modifier, null, composer, (i >> 6) & 112, 4);
    } else {
      composer.S();
    }
    E0.s0_2 onTimestampClick = composer.u();
    if (onTimestampClick != null) {
      onTimestampClick.d = new VideoTrackRenderer(videoTrack, eglContext, mirror, modifier, zOrderOnTop, $changed, $default);
    }
  }

  /**
   * Draws a box clipped with the shape from s0.e_2.a(18). The remote video fills the box, and a
   * mirrored local preview sits on top when it is available.
   */
  public static final void showVideoTracks(
      final app.call.CallUiState ui,
      final Q0.r_2 modifier,
      E0.o_2 composer, int $changed) {
    composer.Y(-1874921222);
    int i = $changed | (composer.i(ui) ? 4 : 2) | (composer.g(modifier) ? 32 : 16);
    if (composer.P(i & 1, (i & 19) != 18)) {
      Q0.r_2 dimensionResolver = T6_2.a(modifier, s0.e_2.a(18));
      I1.l_2 position = X0.D_2.a;
      Q0.r_2 roomDao = androidx.compose.foundation.a_2.a(dimensionResolver, X0.p_2.b, position);
      n1.H_2 constraint2 = m0.p_2.d(Q0.c_2.y, false);
      int toPlot = composer.P;
      E0.m0_2 colorStateList = composer.m();
      Q0.r_2 gestureController = Q0.a_2.c(composer, roomDao);
      p1.j_2.l2.getClass();
      p1.z_2 durationMs = p1.i.b;
      composer.a0();
      if (composer.O) {
        composer.l(durationMs);
      } else {
        composer.k0();
      }
      E0.b_2.x(composer, p1.i.e, constraint2);
      E0.b_2.x(composer, p1.i.d, colorStateList);
      p1.h_2 layoutSetter = p1.i.f;
      if (composer.O || !kotlin.jvm.internal.Intrinsics.areEqual(composer.M(), toPlot)) {
        com.google.crypto.tink.shaded.protobuf.a_2.s(toPlot, composer, toPlot, layoutSetter);
      }
      E0.b_2.x(composer, p1.i.c, gestureController);
      androidx.compose.foundation.layout.b_2 boxScopeInstance = androidx.compose.foundation.layout.b_2.a;
      EglBase.Context eglContext = ui.eglContext;
      Q0.o_2 composed = Q0.o_2.a;

      VideoTrack remoteVideoTrack;
      // The remote view needs both eglContext and remoteVideoTrack. If either is null, the text of
      // resource 2131820690 is shown instead.
      if (eglContext != null && (remoteVideoTrack = ui.remoteVideoTrack) != null) {
        composer.X(1700662469);
        // 3456 is 384 + 3072, which fills the mirror and modifier slots for the constants.
        // zOrderOnTop comes from $default 16 and is therefore false.
        showVideoRenderer(remoteVideoTrack, eglContext, false, androidx.compose.foundation.layout.c_2.c, false, composer, 3456, 16);
        composer.p(false);
      } else {
        composer.X(1700775805);
        B0.b4_2.b(j8_2.a(2131820690, composer), null, X0.p_2.d, 0L, null, null, 0L, null, 0L, 0, false, 0, 0, ((B0.j4_2) composer.k(B0.k4_2.a)).k, composer, 384, 0, 65530);
        composer.p(false);
      }

      VideoTrack localVideoTrack;
      // The local preview also needs eglContext, so without it neither renderer is created. It is
      // aligned with Q0.c_2.q, padded by 12, sized 104 by 144, mirrored and given zOrderOnTop.
      // 24960 is 384 + 24576, which fills the mirror and zOrderOnTop slots.
      if (eglContext != null && (localVideoTrack = ui.localVideoTrack) != null) {
        composer.X(1701070677);
        long unifontProvider = X0.p_2.c;
        Q0.r_2 base = androidx.compose.foundation.a_2.a(androidx.compose.foundation.layout.c_2.m(androidx.compose.foundation.layout.a_2.h(boxScopeInstance.a(composed, Q0.c_2.q), 12), 104, 144), unifontProvider, position);
        showVideoRenderer(localVideoTrack, eglContext, true, base, true, composer, 24960, 0);
      } else {
        composer.X(1686071854);
      }
      // This composer.p(false) closes the group of whichever local-preview branch ran.
      composer.p(false);

      composer.p(true);
    } else {
      composer.S();
    }
    E0.s0_2 updateScope = composer.u();
    if (updateScope != null) {
      updateScope.d = new screens.ScreenLambda(ui, $changed, 3, modifier);
    }
  }

  /**
   * Shows the incoming card on the call background. The content lambda receives onDecline before
   * onAnswer, while the stored lambda receives onAnswer first and adds $changed, so two different
   * InfoCardLambda constructors are used.
   */
  public static final void showIncomingControls(app.call.CallUiState ui, kotlin.jvm.functions.Function0 onAnswer, kotlin.jvm.functions.Function0 onDecline, E0.o_2 composer, int $changed) {
    composer.Y(-917642678);
    int i = (composer.i(ui) ? 4 : 2) | $changed | (composer.i(onAnswer) ? 32 : 16) | (composer.i(onDecline) ? 256 : 128);
    if (composer.P(i & 1, (i & 147) != 146)) {
      showCallBackground(M0.l_2.d(988609678, new InfoCardLambda(ui, onDecline, onAnswer), composer), composer, 6);
    } else {
      composer.S();
    }
    E0.s0_2 eventHandler = composer.u();
    if (eventHandler != null) {
      eventHandler.d = new InfoCardLambda(ui, onAnswer, onDecline, $changed);
    }
  }
}
