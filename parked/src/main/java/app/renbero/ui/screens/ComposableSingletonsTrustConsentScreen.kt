/*
 * Keeps composable lambdas in fields of one singleton object, so each read returns the same
 * instance until the field is reassigned. Some fields are RowScope lambdas that show one localized
 * Text from a string resource. Others wrap a referenced INSTANCE through composableLambdaInstance
 * and are cast to the Function2 or Function3 shape that takes a Composer and an Int.
 */
package app.renbero.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.stringResource
import app.renbero.R

// Shared composable lambdas used by the trust consent screen; the ones without a body here are implemented in their own classes.
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$TrustConsentScreenKt` {

    /**
     * Wraps the INSTANCE in a composable lambda identified by the integer key, with false as the
     * tracked flag. The unchecked cast, suppressed on the object, narrows it to Function2 of
     * Composer and Int.
     */
    internal var lambda_1: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1495741174, false, `ComposableSingletons$TrustConsentScreenKt$1`.INSTANCE)
            as Function2<Composer, Int, Unit>

    /**
     * The RowScope receiver lets this fill a row content slot. stringResource resolves the text
     * during composition, so it follows the current configuration's locale.
     */
    internal var lambda_2: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.trust_scan_qr_now))
    }

    internal var lambda_3: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.trust_send_request))
    }

    internal var lambda_4: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.trust_allow_now))
    }

    internal var lambda_5: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.trust_accept_code))
    }

    /**
     * This is wrapped the same way as lambda_1, but cast to Function3 with the RowScope receiver
     * as its first argument.
     */
    internal var lambda_6: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(2112073921, false, `ComposableSingletons$TrustConsentScreenKt$10`.INSTANCE)
            as Function3<RowScope, Composer, Int, Unit>

    internal var lambda_7: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1137138733, false, `ComposableSingletons$TrustConsentScreenKt$11`.INSTANCE)
            as Function3<RowScope, Composer, Int, Unit>

    internal var lambda_8: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1741938860, false, `ComposableSingletons$TrustConsentScreenKt$12`.INSTANCE)
            as Function2<Composer, Int, Unit>

    internal var lambda_9: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-152218811, false, `ComposableSingletons$TrustConsentScreenKt$13`.INSTANCE)
            as Function3<RowScope, Composer, Int, Unit>

    internal var lambda_10: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1722407436, false, `ComposableSingletons$TrustConsentScreenKt$2`.INSTANCE)
            as Function3<RowScope, Composer, Int, Unit>

    /**
     * lambda_11 through lambda_13 follow lambda_2's pattern and differ only in the string resource
     * they show.
     */
    internal var lambda_11: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.trust_final_consent))
    }

    internal var lambda_12: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.trust_change_permissions))
    }

    internal var lambda_13: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.trust_revoke))
    }
}
