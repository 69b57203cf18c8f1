/*
 * Copies a content Uri into the download directory and reads package info from .apk files or .apks
 * archives. copy works in this order: it reads the size and display name through cursors, checks
 * free space with StorageValidator, checks that the destination stays inside the download
 * directory, and then streams the bytes. On failure copy deletes the partial file and returns
 * null, except that a no-space IOException is rethrown as InsufficientStorageException. For .apks
 * files, entries are extracted one at a time into a sibling folder named after the archive, and
 * that folder is removed afterwards. Traversal exceptions from either path are reported as
 * installation failures.
 */
package com.welsavel.ignite.bl.common.helper

import android.content.Context
import android.net.Uri
import android.content.pm.PackageInfo
import android.provider.OpenableColumns
import com.welsavel.ignite.Ignite
import com.welsavel.ignite.bl.usecases.GetExternalFileDataUseCase
import com.welsavel.ignite.common.extensions.debug
import com.welsavel.ignite.common.extensions.getPackageInfoFor
import com.welsavel.ignite.common.extensions.info
import com.welsavel.ignite.common.extensions.logError
import com.welsavel.ignite.common.extensions.toUriOrNull
import com.welsavel.ignite.exception.FileInfoException
import com.welsavel.ignite.packagemanagement.ApplicationManagerImpl
import com.welsavel.ignite.packagemanagement.ApplicationTaskInfo
import com.welsavel.ignite.packagemanagement.InsufficientStorageException
import com.welsavel.ignite.packagemanagement.StorageValidator
import com.welsavel.ignite.packagemanagement.TraversalVulnerabilityFileNameException
import com.welsavel.ignite.reporting.ReportingEvent
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipFile
import javax.inject.Inject

class FileHelper @Inject constructor(
    @ApplicationContext private val context: Context,
) {

    companion object {
        /**
         * copy compares this text against the IOException message by exact equality, so any other
         * wording falls through to delete-and-return-null.
         */
        const val ERROR_MESSAGE_NO_SPACE_LEFT_ON_DEVICE = "write failed: ENOSPC (No space left on device)"
        private const val BUF_SIZE_BYTES = 4096
    }

    /**
     * hasSufficientStorage delegates to this validator, which is built from the absolute path of
     * the internal files directory.
     */
    private var storageValidator = StorageValidator(context.filesDir.absolutePath)

    /**
     * Copies the content of this stream into the given destination file.
     */
    private fun InputStream.copyStreamToFile(destination: File) {
        FileOutputStream(destination).use { outputStream ->
            val buffer = ByteArray(BUF_SIZE_BYTES)

            // The loop ends when read returns 0 or less, so -1 at end of stream stops it.
            var bytes = read(buffer)
            while (bytes > 0) {
                outputStream.apply {
                    write(buffer, 0, bytes)
                }
                bytes = read(buffer)
            }
            outputStream.flush()
        }
    }

    @Suppress("NestedBlockDepth")
    fun copy(uriString: String): File? {
        // A string that does not parse as a Uri gives null without throwing.
        val apkUri = uriString.toUriOrNull() ?: return null

        val fileSize = querySize(apkUri)
            ?: throw FileInfoException("Cannot get size of the file to copy")
        val fileName = queryDisplayName(apkUri)
            ?: throw FileInfoException("Cannot get name of the file to copy")
        debug("fileName = $fileName")
        val isEnoughStorageAvailable = hasSufficientStorage(fileSize)

        if (!isEnoughStorageAvailable) {
            throw InsufficientStorageException(fileName, fileSize, -1)
        }

        // The provider's display name becomes the child name, so a name containing ".." or
        // separators could resolve elsewhere; the next check guards against this.
        val destinationFile = File(ApplicationManagerImpl.getInstance()?.getDownloadDirFile(), fileName)

        // A traversal exception is caught by the generic Exception branch below, which reports it;
        // any other caught failure is only logged before cleanup.
        try {
            // Check if the output file is within the application's private folder
            ApplicationManagerImpl.getInstance()?.getDownloadDirFile()
                ?.let { checkNoTraversal(rootFolder = it, suspectedFile = destinationFile) }

            // use closes the input stream; the elvis throws only when openInputStream returns
            // null, because copyStreamToFile returns Unit.
            context.contentResolver.openInputStream(apkUri)?.use {
                it.copyStreamToFile(destinationFile)
            } ?: throw IOException("Cannot open input stream for the file to copy")
            return destinationFile
        } catch (e: IOException) {
            logError("Failed to save file", e)
            // Only the exact ENOSPC message escapes as InsufficientStorageException, and in that
            // case the partial file is not deleted.
            if (e.message == ERROR_MESSAGE_NO_SPACE_LEFT_ON_DEVICE)
                throw InsufficientStorageException(fileName, fileSize, -1)
        } catch (e: Exception) {
            logError("Failed to save file", e)
            reportTraversalFailure(e)
        }
        // Reached after any caught failure that was not rethrown; it removes a partially written
        // file.
        destinationFile.delete()
        return null
    }

    /**
     * Checks whether the suspected file is within the given root folder and throws
     * [TraversalVulnerabilityFileNameException] if it is not.
     */
    fun checkNoTraversal(rootFolder: File, suspectedFile: File): Boolean {
        // Canonical paths resolve ".." and symlinks, and the appended separator stops a sibling
        // such as /a/dl2 matching the root /a/dl. Example: /a/dl/../x.apk becomes /a/x.apk and
        // fails. The root folder itself also fails.
        val isWithinAppPrivateFolder =
            suspectedFile.canonicalPath.startsWith(rootFolder.canonicalPath + File.separator)
        val isTraversal = !isWithinAppPrivateFolder
        if (isTraversal) {
            logError(
                "Traversal vulnerability" +
                        " - fileCanonicalPath: ${suspectedFile.canonicalPath}" +
                        ", rootFolderCannonicalPath: ${rootFolder.canonicalPath}"
            )
            throw TraversalVulnerabilityFileNameException(suspectedFile.name)
        }

        // Returns false whenever it returns at all, so the caller's .not() filter keeps every
        // entry that does not throw.
        return isTraversal
    }

    /**
     * Retrieves display name of the given file based on its Uri and ContentResolver.
     */
    fun queryDisplayName(apkUri: Uri): String? {
        // A null cursor gives null; otherwise the name is read from the first row.
        val returnCursor = context.cursor(apkUri) ?: return null
        val displayName = returnCursor.use {
            val nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            returnCursor.moveToFirst()
            returnCursor.getString(nameIndex)
        }

        return displayName
    }

    /**
     * Retrieves file size of the given file based on its Uri and ContentResolver.
     */
    fun querySize(apkUri: Uri): Long? {
        // Same cursor pattern as queryDisplayName, but it reads the SIZE column as a long.
        val returnCursor = context.cursor(apkUri) ?: return null
        val size = returnCursor.use {
            val nameIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE)
            returnCursor.moveToFirst()
            returnCursor.getLong(nameIndex)
        }

        return size
    }

    private fun reportTraversalFailure(exception: Exception) {
        // Other exceptions are only logged by the callers and are not reported.
        if (exception is TraversalVulnerabilityFileNameException) {
            Ignite.getDefaultController().reportingFacade?.report(
                ReportingEvent.InstallationFailedEvent(
                    ApplicationTaskInfo(exception.fileName.hashCode(), GetExternalFileDataUseCase::class.java),
                    "Failed to install ${exception.fileName} due to suspecting in traversal vulnerability"
                )
            )
        }
    }

    /**
     * Reads package info from an .apk file, or from the first valid apk inside an .apks archive.
     */
    fun getPackageInfoFor(file: File): PackageInfo? {
        // The extension match is case-sensitive, so "APK" takes the unsupported branch.
        return when (file.extension) {
            "apk" -> context.packageManager.getPackageArchiveInfo(file.path, 0)
            "apks" -> getPackageInfoFromZip(file)
            else -> {
                info("Unsupported extensions ${file.extension}")
                null
            }
        }
    }

    private fun getPackageInfoFromZip(file: File): PackageInfo? {
        val rootFolder = createRootFolder(file) ?: return null
        try {
            val zipFile = ZipFile(file)
            // The sequence is lazy, so each entry is mapped, filtered, extracted and probed before
            // the next is read. The first match returns from the whole function, and the finally
            // block still runs.
            zipFile.use { zip ->
                zip.entries().asSequence()
                    .map {
                        // The raw entry name is appended, so a ".." entry resolves outside
                        // rootFolder. The traversal filter then throws, which aborts extraction of
                        // all remaining entries.
                        val entryDestination = File("${rootFolder.absolutePath}${File.separator}${it.name}")
                        entryDestination.parentFile?.let { parent ->
                            if (parent.exists().not()) {
                                parent.mkdirs()
                            }
                        }
                        Pair(it, entryDestination)
                    }
                    .filter { !it.first.isDirectory }
                    .filter { checkNoTraversal(rootFolder, it.second).not() }
                    .forEach {
                        zip.getInputStream(it.first).use { input ->
                            it.second.outputStream().use { outFile ->
                                input.copyTo(outFile)
                            }
                        }
                        // This is the PackageManager extension imported above, not this class's
                        // method of the same name.
                        context.packageManager.getPackageInfoFor(it.second)?.let { packageInfo ->
                            return packageInfo
                        }
                        // An entry that yields no package info is deleted before the next one is
                        // extracted.
                        it.second.delete()
                    }
                return null
            }
        } catch (e: Exception) {
            logError("Failed to unzip apks", e)
            reportTraversalFailure(e)
            return null
        } finally {
            // This runs on success, null result and exception alike; the PackageInfo has already
            // been read, so removing the extracted files does not affect it.
            rootFolder.deleteRecursively()
        }
    }

    fun hasSufficientStorage(size: Long): Boolean =
        storageValidator.hasSufficientStorageForInstallation(fileSize = size)

    private fun createRootFolder(file: File): File? {
        return try {
            // Example: /x/app.apks gives the folder /x/app. Any existing content there is also
            // wiped by the deleteRecursively above.
            File("${file.parentFile?.absolutePath ?: ""}${File.separator}${file.nameWithoutExtension}").apply {
                if (this.exists().not()) {
                    this.mkdirs()
                }
            }
        } catch (e: Exception) {
            logError("Failed to create root folder for apks", e)
            null
        }
    }
}
