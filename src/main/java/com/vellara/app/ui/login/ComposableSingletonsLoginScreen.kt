/*
 * Holds the login screen's fixed composable lambdas (field labels, leading icons and button
 * contents) as values built once on this object, so the same lambda instance can be passed as a
 * slot on every use. Each text lambda looks up its string resource when it is composed.
 */
package com.vellara.app.ui.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.vellara.app.R

object ComposableSingletonsLoginScreen {
    internal val passwordLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.login_password_label))
    }

    /**
     * A null contentDescription makes accessibility services skip the icon, so the field's label
     * carries its meaning.
     */
    internal val usernameIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Person, contentDescription = null)
    }

    /**
     * The RowScope receiver lets this lambda fill slots that take row content, such as a Material3
     * Button's content.
     */
    internal val enterButtonLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.login_enter_button))
    }

    internal val passwordIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Lock, contentDescription = null)
    }

    /**
     * The icon comes first; the 8 dp start padding on the text leaves a gap after the icon within
     * the row.
     */
    internal val scanButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Bolt, contentDescription = null)
        Text(
            stringResource(R.string.login_scan_button),
            modifier = Modifier.padding(start = 8.dp),
        )
    }

    internal val usernameLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.login_username_label))
    }
}
