/*
 * Starts the app's Compose UI: on creation it draws edge to edge, takes the shared dependency
 * container from the application object and hands it to the navigation host inside the app theme.
 */
package com.vellara.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.vellara.app.ui.navigation.AmkNavHost
import com.vellara.app.ui.theme.AmkTheme

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Throws ClassCastException if the running Application is not an AmkApplication.
        val container = (application as AmkApplication).container

        setContent {
            AmkTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    AmkNavHost(container = container)
                }
            }
        }
    }
}
