/*
 * Renders the login screen from the view model's state flow: a single-use scan button, a toggle
 * that reveals username and password fields, and a status area below them. User actions only call
 * into the view model (useOnce or login), and the screen never sets the state itself but reacts to
 * what uiState emits. While the state is Loading, the action buttons and fields are disabled. An
 * Error shows its message, with a WifiOff icon when it is a network error. Moving into Success
 * triggers onSuccess from a keyed effect.
 */
package com.vellara.app.ui.login

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.vellara.app.R
import com.vellara.app.ui.components.StatusBadge

/**
 * Login screen: single-use scan access, plus a hidden technician login with username and
 * password. Calls [onSuccess] once the state becomes [LoginUiState.Success].
 */
@Composable
fun LoginScreen(
    vm: LoginViewModel,
    onSuccess: () -> Unit,
) {
    // Collecting here recomposes the screen on every new state the view model emits.
    val uiState by vm.uiState.collectAsState()
    // This one flag drives the enabled state of both action buttons and both fields; the
    // technician toggle is not tied to it and stays usable during loading.
    val isLoading = uiState is LoginUiState.Loading

    // rememberSaveable keeps the panel visibility and the typed text across configuration changes
    // such as rotation; the panel starts hidden and the fields start empty.
    var showTechnician by rememberSaveable { mutableStateOf(false) }
    var username by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }

    // Keyed on the state, so onSuccess runs once per move into Success rather than on every
    // recomposition that sees it.
    LaunchedEffect(uiState) {
        // The effect also runs when the screen first enters composition, so a state that is
        // already Success on arrival calls onSuccess straight away.
        if (uiState is LoginUiState.Success) onSuccess()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        StatusBadge(
            icon = Icons.Filled.Shield,
            tint = MaterialTheme.colorScheme.primary,
            modifier = Modifier.padding(bottom = 24.dp),
        )

        // ── Single-use scan ──────────────────────────────────────────────
        Button(
            onClick = { vm.useOnce() },
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 56.dp),
            enabled = !isLoading,
            shape = MaterialTheme.shapes.medium,
            content = ComposableSingletonsLoginScreen.scanButtonContent,
        )
        Text(
            text = stringResource(R.string.login_scan_subtitle),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = 8.dp),
        )

        // ── Technician login toggle ──────────────────────────────────────
        TextButton(
            onClick = { showTechnician = !showTechnician },
            modifier = Modifier.padding(top = 24.dp),
        ) {
            // The same button both hides and shows the panel, and its label swaps between the two
            // strings to match the current visibility.
            Text(
                stringResource(
                    if (showTechnician) R.string.login_hide_technician else R.string.login_show_technician
                )
            )
        }

        // Hiding the panel removes the fields from composition but keeps their values in the
        // saveable state, so the text reappears when the panel is shown again.
        if (showTechnician) {
            // ImeAction.Next only sets the keyboard's action key; no keyboardActions are given, so
            // pressing it uses the default move of focus to the password field.
            OutlinedTextField(
                value = username,
                onValueChange = { username = it },
                label = ComposableSingletonsLoginScreen.usernameLabel,
                leadingIcon = ComposableSingletonsLoginScreen.usernameIcon,
                singleLine = true,
                enabled = !isLoading,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp),
            )
            // The transformation only masks what is drawn; the password value stays as typed and
            // goes unchanged to login.
            OutlinedTextField(
                value = password,
                onValueChange = { password = it },
                label = ComposableSingletonsLoginScreen.passwordLabel,
                leadingIcon = ComposableSingletonsLoginScreen.passwordIcon,
                singleLine = true,
                enabled = !isLoading,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Password,
                    imeAction = ImeAction.Done,
                ),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 12.dp),
            )
            // The values reach the view model exactly as typed, with no trimming or empty check on
            // this side.
            Button(
                onClick = { vm.login(username, password) },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 56.dp)
                    .padding(top = 16.dp),
                enabled = !isLoading,
                shape = MaterialTheme.shapes.medium,
                content = ComposableSingletonsLoginScreen.enterButtonLabel,
            )
        }

        // ── Status ───────────────────────────────────────────────────────
        // The local val lets Error's fields be smart-cast. Idle and Success show nothing here.
        when (val state = uiState) {
            is LoginUiState.Loading -> {
                // This shows only while Loading and replaces any earlier error message, since only
                // one branch of the when renders.
                CircularProgressIndicator(modifier = Modifier.padding(top = 24.dp))
            }
            is LoginUiState.Error -> {
                Row(
                    modifier = Modifier.padding(top = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Only network errors get the WifiOff icon; the text beside it carries the
                    // meaning, so it has no content description.
                    if (state.isNetworkError) {
                        Icon(
                            imageVector = Icons.Filled.WifiOff,
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.error,
                            modifier = Modifier.padding(end = 8.dp),
                        )
                    }
                    // The message is shown as the view model supplies it; an Error whose
                    // isNetworkError is false shows this text alone.
                    Text(
                        text = state.message,
                        color = MaterialTheme.colorScheme.error,
                        textAlign = TextAlign.Center,
                    )
                }
            }
            else -> {}
        }
    }
}
