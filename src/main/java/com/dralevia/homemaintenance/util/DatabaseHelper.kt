/*
 * Backs up, restores and shares the app's SQLite database file. backupDatabase checkpoints the
 * open database and copies its file, plus any -wal and -shm siblings, into a timestamped file
 * under the app's external documents backups folder. It returns a FileProvider content URI that
 * shareBackup can hand to a chooser. restoreDatabase closes the open database through
 * AppDatabase.closeAndClear, overwrites the file with the picked stream and deletes the old WAL
 * and SHM files. Both report their outcome in a Toast and signal failure by returning null or
 * false rather than throwing.
 */
package com.dralevia.homemaintenance.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.widget.Toast

import androidx.core.content.FileProvider

import com.dralevia.homemaintenance.data.AppDatabase

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DatabaseHelper {

    /**
     * Backup and restore both resolve the file through getDatabasePath with this name, so they
     * read and overwrite the same file.
     */
    private const val DB_NAME = "home_maintenance.db"

    fun backupDatabase(context: Context): Uri? {
        return try {
            val currentDBPath = context.getDatabasePath(DB_NAME)
            if (!currentDBPath.exists()) {
                Toast.makeText(context, "Database not found", Toast.LENGTH_SHORT).show()
                return null
            }
            // Folds the WAL into the main file, so that the .db copy alone holds every task
            AppDatabase.getInstance(context).openHelper.writableDatabase
                .query("PRAGMA wal_checkpoint(FULL)").use { it.moveToFirst() }
            // Locale.US keeps the digits ASCII, and the year-first pattern makes backup names sort
            // in time order.
            val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
            val backupFileName = "HomeMaintenance_Backup_${timestamp}.db"
            
            // App-specific external documents dir, shared via FileProvider
            val backupDir = File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "backups")
            if (!backupDir.exists()) backupDir.mkdirs()
            
            val backupFile = File(backupDir, backupFileName)
            
            FileInputStream(currentDBPath).use { src ->
                FileOutputStream(backupFile).use { dst ->
                    src.copyTo(dst)
                }
            }
            
            // Copy WAL and SHM if they exist
            listOf("-wal", "-shm").forEach { ext ->
                val oldFile = File(currentDBPath.path + ext)
                // Each existing sibling is copied beside the backup under the same suffix, such as
                // Backup_x.db-wal, so the files stay paired by name.
                if (oldFile.exists()) {
                    val newFile = File(backupFile.path + ext)
                    FileOutputStream(newFile).use { dst ->
                        FileInputStream(oldFile).use { src ->
                            src.copyTo(dst)
                        }
                    }
                }
            }
            
            // Returning a content URI rather than a path lets another app read the file once
            // shareBackup grants read permission.
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", backupFile)
            Toast.makeText(context, "Backup saved: $backupFileName", Toast.LENGTH_LONG).show()
            uri
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(context, "Backup failed: ${e.message}", Toast.LENGTH_LONG).show()
            null
        }
    }

    fun restoreDatabase(context: Context, uri: Uri): Boolean {
        return try {
            val currentDBPath = context.getDatabasePath(DB_NAME)
            
            // If the resolver returns a null stream, the block is skipped and the method returns
            // false without touching the database.
            context.contentResolver.openInputStream(uri)?.use { inputStream ->
                // The open database is closed before its file is overwritten, and only once the
                // chosen file could be opened, so a failed pick leaves the database in use.
                AppDatabase.closeAndClear()
                // FileOutputStream truncates the existing file, so the database ends up exactly as
                // long as the picked stream.
                FileOutputStream(currentDBPath).use { outputStream ->
                    inputStream.copyTo(outputStream)
                }
            } ?: return false
            
            // Delete WAL/SHM files of the replaced database
            File(currentDBPath.path + "-wal").delete()
            // If left in place, WAL pages from the replaced database would be applied to the
            // restored file when it is next opened.
            File(currentDBPath.path + "-shm").delete()
            
            Toast.makeText(context, "Database restored successfully. Reloading…", Toast.LENGTH_LONG).show()
            true
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(context, "Restore failed: ${e.message}", Toast.LENGTH_LONG).show()
            false
        }
    }
    
    fun shareBackup(context: Context, uri: Uri) {
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "application/octet-stream"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, "Home Maintenance Tracker Backup")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(shareIntent, "Share Backup"))
    }
}
