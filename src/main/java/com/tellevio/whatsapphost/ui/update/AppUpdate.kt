/*
 * Shows the new-release dialog and opens the APK download in an external app. AppUpdateDialog
 * starts nothing itself and only reports taps through onDownload and onDismiss, while
 * openApkDownload is a separate call for the download.
 */
package com.tellevio.whatsapphost.ui.update

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.tellevio.whatsapphost.data.model.AppReleaseDto
import com.tellevio.whatsapphost.data.repository.DEFAULT_APK_DOWNLOAD_URL

/** Opens the release APK download in a browser, falling back to the default release URL. */
fun openApkDownload(context: Context, downloadUrl: String?) {
    // Null, empty or whitespace-only URLs fall back to DEFAULT_APK_DOWNLOAD_URL, so a release
    // without a link still opens a page.
    val url = if (downloadUrl.isNullOrBlank()) DEFAULT_APK_DOWNLOAD_URL else downloadUrl
    try {
        // FLAG_ACTIVITY_NEW_TASK lets the intent start from a non-Activity context.
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    } catch (_: ActivityNotFoundException) {
        // If no app can handle ACTION_VIEW, a long toast appears instead of an uncaught exception;
        // other exceptions still propagate.
        Toast.makeText(context, "مفيش متصفح على الجهاز - نزّل التحديث من whatsapp.apphost.example", Toast.LENGTH_LONG).show()
    }
}

@Composable
fun AppUpdateDialog(release: AppReleaseDto, onDownload: () -> Unit, onDismiss: () -> Unit) {
    // Back or outside taps and the second button both call onDismiss, so the caller cannot tell
    // them apart.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDownload) { Text("تحميل التحديث") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("لاحقًا") } },
        title = { Text("تحديث جديد متاح") },
        text = {
            Text(
                "الإصدار ${release.label} متاح دلوقتي. نزّله وثبّته فوق النسخة الحالية " +
                    "عشان تاخد آخر المميزات والإصلاحات - بياناتك وتسجيل دخولك هيفضلوا " +
                    "زي ما هم.",
            )
        },
    )
}
