/*
 * Shows the admin audit log by fetching its entries once and then drawing a spinner, an error, an
 * empty message or a list of cards. Three remembered states (entries, isLoading and error) carry
 * the fetch result into the layout, and the back arrow pops the navigation stack.
 */
package com.tellevio.whatsapphost.ui.audit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.tellevio.whatsapphost.data.model.AuditLogEntryDto
import com.tellevio.whatsapphost.di.ServiceLocator

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AuditLogScreen(navController: NavController) {
    val context = LocalContext.current
    // Remembered, so recompositions reuse the same repository reference instead of asking
    // ServiceLocator again.
    val repository = remember { ServiceLocator.adminRepository(context) }
    var entries by remember { mutableStateOf<List<AuditLogEntryDto>>(emptyList()) }
    var isLoading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, so the fetch runs once each time the screen enters composition and not on
    // recompositions.
    LaunchedEffect(Unit) {
        repository.getAuditLog()
            .onSuccess { entries = it }
            .onFailure { error = it.message }
        // Cleared after either outcome, so the spinner also ends when the fetch fails.
        isLoading = false
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("سجل الأحداث") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = "رجوع")
                    }
                },
            )
        },
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Order matters: loading wins over error, and error wins over the empty message, even
            // though entries is still empty after a failure.
            when {
                isLoading -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                // error is a delegated var, so Kotlin cannot smart-cast it here; the "" fallback
                // is not displayed, because this branch needs error to be non-null.
                error != null -> Text(
                    text = error ?: "",
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier.align(Alignment.Center).padding(16.dp),
                )
                entries.isEmpty() -> Text("مفيش أحداث", modifier = Modifier.align(Alignment.Center))
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    items(entries) { entry -> AuditLogEntryCard(entry) }
                }
            }
        }
    }
}

@Composable
private fun AuditLogEntryCard(entry: AuditLogEntryDto) {
    // One card per entry: the action type as the title, an optional description, then the user
    // name and timestamp in a muted row.
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // A missing action type or user name shows a dash, a missing description drops its
            // line, and a missing timestamp shows empty text.
            Text(entry.actionType ?: "-", style = MaterialTheme.typography.titleSmall)
            entry.description?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Read once, so both footer texts use the theme's muted colour.
                val muted = MaterialTheme.colorScheme.onSurfaceVariant
                Text(entry.userName ?: "-", style = MaterialTheme.typography.bodySmall, color = muted)
                Text(entry.createdAt ?: "", style = MaterialTheme.typography.bodySmall, color = muted)
            }
        }
    }
}
