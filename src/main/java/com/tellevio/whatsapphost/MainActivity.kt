package com.tellevio.whatsapphost

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.tellevio.whatsapphost.di.ServiceLocator
import kotlinx.coroutines.runBlocking

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tokenStore = ServiceLocator.tokenStore(this)
        // Both are read before content is set, so the first frame has the stored theme and route.
        val (theme, loggedIn) = runBlocking {
            initialTheme(tokenStore) to ServiceLocator.authRepository(this@MainActivity).isLoggedIn()
        }
        setContent { MainActivityOnCreateContent(tokenStore, theme, this, loggedIn).Content() }
    }
}
