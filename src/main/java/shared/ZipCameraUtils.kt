/*
 * Static helpers, all in the companion object, cover four jobs: reading zip central-directory and
 * local headers into ZipEntry and FileMetadata, opening a legacy Camera and starting its preview,
 * routing key events on Android before API 28, and throwing null-check and uninitialized-property
 * exceptions whose stack traces start at the caller. Both zip readers hand their extra-field area
 * to parseExtraFields, which calls a per-field block and then skips whatever that block left
 * unread. buildFileTree then turns a list of parsed entries into a path-keyed tree.
 * configureCamera runs its steps in a fixed order: lens choice, camera id, open, capabilities,
 * preview size, orientation and preview start. The four mutable companion fields cache reflective
 * lookups for dispatchKeyEventToWindow, so each lookup is tried only once.
 */
package shared

import android.app.ActionBar
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Rect
import android.hardware.Camera
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import android.util.SparseArray
import android.view.Display
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import camera.ApplyPreviewSize
import camera.CameraDevice
import camera.CameraException
import camera.CameraLogger
import camera.Capabilities
import camera.Characteristics
import camera.Converters
import camera.Device
import camera.FocusMode
import camera.LensPosition
import camera.Orientation
import camera.PreviewStream
import camera.Resolution
import camera.SupportedParameters
import camera.UnsupportedLensException

import coroutines.AbortFlowException
import coroutines.CompletableValue
import coroutines.CompletedExceptionally
import coroutines.DiagnosticContextException
import coroutines.FirstValueCollector
import coroutines.PlatformExceptionHandlers

import flutter.BasicMessageChannel
import flutter.BinaryMessenger
import flutter.MessageCodec
import flutter.StandardMessageCodec

import java.io.IOException
import java.lang.ref.WeakReference
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.Arrays
import java.util.Calendar
import java.util.GregorianCalendar

import keyevents.KeyEventComponent
import keyevents.UnhandledKeyEventManager
import keyevents.UnhandledKeyEvents
import keyevents.UnhandledKeyListener

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.runBlocking

import okio.Buffer
import okio.BufferedSource
import okio.FileMetadata
import okio.Path
import okio.Path.Companion.toPath

import picker.BuildVersion
import picker.ImagePickerOptions

import state.OrientationState

import webview.ProxyApiRegistrar
import webview.WebViewClientApi
import webview.WebViewClientMessageHandler
import webview.WebViewClientProxyApi

import zip.EntryPathComparator
import zip.ExtendedTimestampExtra
import zip.Zip64Extra
import zip.ZipEntry

abstract class ZipCameraUtils
{

    companion object
    {
        // Set to true after the first attempt to find onMenuKeyEvent on an action bar's class,
        // whether or not that attempt succeeded, so the reflective lookup is not repeated.
        @JvmField
        var menuKeyLookupDone = false

        // The method found by that lookup, or null if the action bar class had none. It is then
        // invoked on whatever action bar later receives a menu key.
        @JvmField
        var onMenuKeyEventMethod: Method? = null

        // Set to true after the first attempt to reach the private key-listener field of Dialog,
        // whether or not the field was found.
        @JvmField
        var onKeyListenerLookupDone = false

        // The field found by that lookup, made accessible, or null if it does not exist.
        @JvmField
        var onKeyListenerField: Field? = null

        // Each extra field is a 2-byte id and a 2-byte size followed by its data.
        @JvmStatic
        @Throws(IOException::class)
        fun parseExtraFields(source: BufferedSource, extraSize: Int, block: (Int, Long) -> Unit)
        {
            // Counts the extra-area bytes not yet consumed. The loop ends only when this reaches
            // exactly zero. For example, an extraSize of 9 holding a 4-byte header and 5 data
            // bytes ends at 0, while a leftover of 2 bytes fails as a truncated header.
            var remaining = extraSize.toLong()
            while (remaining != 0L) {
                if (remaining < 4L) {
                    throw IOException("bad zip: truncated header in extra field")
                }
                // Both header values are masked to unsigned, so a stored 0xFFFF reads as 65535
                // rather than -1.
                val headerId = source.readShortLe().toInt() and 0xffff
                val dataSize = source.readShortLe().toLong() and 0xffffL
                val afterHeader = remaining - 4
                if (afterHeader < dataSize) {
                    throw IOException("bad zip: truncated value in extra field")
                }
                // Loading all dataSize bytes into the buffer first means no refill can happen
                // while block runs. The drop in buffer.size then measures exactly how much block
                // consumed.
                source.require(dataSize)
                val buffer: Buffer = source.buffer
                val sizeBefore = buffer.size
                block(headerId, dataSize)
                // unread is dataSize minus how far buffer.size dropped while block ran: if block
                // handles 8 of a 12-byte field, 4 bytes are skipped here; handling more than
                // dataSize is rejected.
                val unread = buffer.size + dataSize - sizeBefore
                if (unread < 0L) {
                    throw IOException("unsupported zip: too many bytes processed for " + headerId)
                }
                if (unread > 0L) {
                    buffer.skip(unread)
                }
                // For example, an extraSize of 20 with a first field of 12 data bytes leaves 20 -
                // 4 - 12 = 4 bytes for the next header.
                remaining = afterHeader - dataSize
            }
        }

        // Reads a local file header and skips past its name. With basic metadata, it also merges
        // timestamps taken from the extra fields. The result keeps the basic type and size flags.
        // The modified time starts from the basic value and stays unless the extra-field block
        // replaces it. With null metadata, the extra area is skipped so the source still ends up
        // just past the header, and the method returns null.
        @JvmStatic
        fun readLocalFileHeader(source: BufferedSource, basicMetadata: FileMetadata?): FileMetadata?
        {
            // The Ref holders let the block passed to parseExtraFields write the three timestamps
            // back to this method.
            val modifiedAt = Ref.ObjectRef<Long?>()
            modifiedAt.element = basicMetadata?.lastModifiedAtMillis
            val accessedAt = Ref.ObjectRef<Long?>()
            val createdAt = Ref.ObjectRef<Long?>()
            val signature = source.readIntLe()
            // Local file header signature
            if (signature != 67324752) {
                throw IOException("bad zip: expected " + toHexString(67324752) + " but was " + toHexString(signature))
            }
            // Skips the 2-byte version-needed field that follows the signature.
            source.skip(2L)
            val bitFlag = source.readShortLe()
            val flags = bitFlag.toInt() and 0xffff
            // Bit 0 of the general purpose flag marks an encrypted entry in the zip format, and
            // such entries are rejected.
            if ((bitFlag.toInt() and 1) != 0) {
                throw IOException("unsupported zip: general purpose bit flag=" + toHexString(flags))
            }
            // Skips compression method, time, date, CRC and both sizes: 2 + 2 + 2 + 4 + 4 + 4 = 18
            // bytes.
            source.skip(18L)
            val fileNameLength = source.readShortLe().toLong() and 0xffffL
            val extraSize = source.readShortLe().toInt() and 0xffff
            source.skip(fileNameLength)
            if (basicMetadata == null) {
                source.skip(extraSize.toLong())
                return null
            }
            parseExtraFields(source, extraSize, ExtendedTimestampExtra(source, modifiedAt, accessedAt, createdAt))
            return FileMetadata(
                isRegularFile = basicMetadata.isRegularFile,
                isDirectory = basicMetadata.isDirectory,
                size = basicMetadata.size,
                createdAtMillis = createdAt.element,
                lastModifiedAtMillis = modifiedAt.element,
                lastAccessedAtMillis = accessedAt.element
            )
        }

        // Drops every frame up to and including the last one of the given class or its companion.
        @JvmStatic
        fun trimStackTrace(className: String, exception: RuntimeException)
        {
            val stackTrace = exception.stackTrace
            val length = stackTrace.size
            var lastIndex = -1
            // Keeps scanning to the end, so lastIndex ends on the deepest matching frame, not the
            // first one.
            for (index in 0 until length) {
                if (className == stackTrace[index].className.removeSuffix("\$Companion")) {
                    lastIndex = index
                }
            }
            // If no frame matched, -1 becomes 0 and the whole trace is kept. For frames [helper,
            // helper, caller], lastIndex 1 becomes 2 and only the caller remains.
            lastIndex++
            exception.stackTrace = Arrays.copyOfRange(stackTrace, lastIndex, length)
        }

        // Registers or clears the handlers of two message channels. Handler index 0 serves the
        // default-constructor channel and index 1 serves the shouldOverrideUrlLoading return-value
        // channel. A non-null api must be a WebViewClientProxyApi, whose registrar supplies the
        // codec. Passing null clears both handlers, and a standard codec is used for the channels
        // in that case.
        @JvmStatic
        fun setUpWebViewClientChannels(binaryMessenger: BinaryMessenger, api: WebViewClientApi?)
        {
            val registrar: ProxyApiRegistrar? = if (api != null) (api as WebViewClientProxyApi).registrar else null
            val codec: MessageCodec = if (registrar != null) registrar.codec else StandardMessageCodec()
            val defaultConstructorChannel = BasicMessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.webview_flutter_android.WebViewClient.pigeon_defaultConstructor",
                codec,
                null
            )
            if (api != null) {
                defaultConstructorChannel.setMessageHandler(WebViewClientMessageHandler(api, 0))
            } else {
                defaultConstructorChannel.setMessageHandler(null)
            }
            val returnValueChannel = BasicMessageChannel(
                binaryMessenger,
                "dev.flutter.pigeon.webview_flutter_android.WebViewClient.setSynchronousReturnValueForShouldOverrideUrlLoading",
                codec,
                null
            )
            if (api != null) {
                returnValueChannel.setMessageHandler(WebViewClientMessageHandler(api, 1))
            } else {
                returnValueChannel.setMessageHandler(null)
            }
        }

        // Chooses a lens, opens the matching legacy camera and records its capabilities. It then
        // applies a preview size, swaps the resolution sides for vertical orientations, hands the
        // resolution to the view and starts the preview. Each later step reads state that an
        // earlier step stored on cameraDevice, so the steps cannot be reordered.
        @JvmStatic
        fun configureCamera(device: Device, orientationState: OrientationState)
        {
            CameraLogger.recordMethod()
            val selector = device.lensSelector
            val available = device.cameras
            val lensPositions = ArrayList<LensPosition>(available.size)
            for (camera in available) {
                lensPositions.add(camera.characteristics.lensPosition)
            }
            // The selector receives the set of lens positions of all available cameras and returns
            // the one it wants.
            val desiredLens = selector(lensPositions.toSet())
            // Picks the first available camera whose lens position matches the selector's choice.
            var selected: CameraDevice? = null
            for (candidate in available) {
                if (areEqual(candidate.characteristics.lensPosition, desiredLens)) {
                    selected = candidate
                    break
                }
            }
            // The selected-camera value is completed either with the matching device or
            // exceptionally with UnsupportedLensException. getSelectedCamera below then reads that
            // outcome.
            val completable = device.selectedCameraDevice
            if (selected != null) {
                completable.complete(selected)
            } else {
                val failure = UnsupportedLensException()
                completable.complete(CompletedExceptionally(failure, false))
            }
            val cameraDevice = device.getSelectedCamera()
            CameraLogger.recordMethod()
            val lensPosition = cameraDevice.characteristics.lensPosition
            // Camera ids are tried in ascending order, and the first whose characteristics report
            // the chosen lens position is used.
            val idIterator = (0 until Camera.getNumberOfCameras()).iterator()
            var matchingCameraId: Int? = null
            while (idIterator.hasNext()) {
                val id = idIterator.next()
                if (areEqual(lensPosition, Characteristics.read(id).lensPosition)) {
                    matchingCameraId = id
                    break
                }
            }
            val cameraId: Int = matchingCameraId
                ?: throw CameraException("Device has no camera for the desired lens position(s).", null)
            // Any RuntimeException from opening the camera, reading its parameters or building the
            // stream is wrapped in a CameraException naming the lens position and id.
            try {
                val camera: Camera = Camera.open(cameraId)
                cameraDevice.camera = camera
                // Capabilities are completed before the preview stream exists, because they are
                // read from the camera just opened.
                cameraDevice.capabilities.complete(readCameraCapabilities(camera))
                val openedCamera = cameraDevice.camera ?: throwUninitialized("camera")
                val previewStream = PreviewStream()
                previewStream.camera = openedCamera
                previewStream.frameProcessors = LinkedHashSet()
                previewStream.frameOrientation = Orientation.Vertical.Portrait
                cameraDevice.previewStream = previewStream
            } catch (exception: RuntimeException) {
                throw CameraException("Failed to open camera with lens position: " + lensPosition + " and id: " + cameraId, exception)
            }
            // Blocks the calling thread until the preview-size block finishes.
            runBlocking(block = ApplyPreviewSize(device, cameraDevice, null))
            cameraDevice.updateScreenOrientation(orientationState.screenOrientation)
            CameraLogger.recordMethod()
            val camera = cameraDevice.camera ?: throwUninitialized("camera")
            // previewOrientation must have been set by the steps above. Otherwise an
            // uninitialized-property exception is thrown.
            val previewOrientation = cameraDevice.previewOrientation ?: throwUninitialized("previewOrientation")
            val parameters: Camera.Parameters = camera.parameters
            val previewSize = parameters.previewSize
            val width = previewSize.width
            val height = previewSize.height
            var resolution = Resolution(width, height)
            // Preview sizes are reported in one orientation. For a vertical orientation the sides
            // are swapped, so 1920x1080 becomes 1080x1920. Orientation types other than these two
            // throw.
            if (previewOrientation !is Orientation.Horizontal) {
                if (previewOrientation !is Orientation.Vertical) {
                    throw NoWhenBranchMatchedException()
                }
                resolution = Resolution(height, width)
            }
            CameraLogger.log("Preview resolution is: $resolution")
            val view = device.cameraView
            view.setScaleType(device.scaleType)
            view.setPreviewResolution(resolution)
            // A failure to attach the surface or start the preview is only logged, and
            // configureCamera still returns normally.
            try {
                cameraDevice.setDisplaySurface(view.getPreview())
                cameraDevice.startPreview()
            } catch (exception: IOException) {
                CameraLogger.log("Can't start preview because of the exception: $exception")
            }
        }

        // The Nothing return type lets callers use it after an elvis operator. Trimming the trace
        // makes the first remaining frame belong to the caller, not to this class.
        @JvmStatic
        fun throwUninitialized(propertyName: String): Nothing
        {
            val message = "lateinit property " + propertyName + " has not been initialized"
            val exception = UninitializedPropertyAccessException(message)
            trimStackTrace(ZipCameraUtils::class.java.name, exception)
            throw exception
        }

        // Maps each FocusMode to its legacy camera parameter string. A value outside these seven
        // throws NoWhenBranchMatchedException.
        @JvmStatic
        fun focusModeToString(focusMode: FocusMode): String
        {
            return when {
                areEqual(focusMode, FocusMode.Edof) -> "edof"
                areEqual(focusMode, FocusMode.Auto) -> "auto"
                areEqual(focusMode, FocusMode.Macro) -> "macro"
                areEqual(focusMode, FocusMode.Fixed) -> "fixed"
                areEqual(focusMode, FocusMode.Infinity) -> "infinity"
                areEqual(focusMode, FocusMode.ContinuousFocusVideo) -> "continuous-video"
                areEqual(focusMode, FocusMode.ContinuousFocusPicture) -> "continuous-picture"
                else -> throw NoWhenBranchMatchedException()
            }
        }

        // Packs an error into three strings: the exception's toString, its simple class name, and
        // a line holding both its cause and its full stack trace.
        @JvmStatic
        fun errorToList(exception: Throwable): ArrayList<Any?>
        {
            val result = ArrayList<Any?>(3)
            result.add(exception.toString())
            result.add(exception.javaClass.simpleName)
            result.add("Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception))
            return result
        }

        @JvmStatic
        fun createDefault(): CompletableValue
        {
            val result = CompletableValue(true)
            result.initParent(null)
            return result
        }

        // Null-safe equality. Two nulls are equal, a null first value equals only null, and
        // otherwise the first value's equals decides.
        @JvmStatic
        fun areEqual(first: Any?, second: Any?): Boolean
        {
            return if (first == null) second == null else first.equals(second)
        }

        // Builds a map from canonical path to entry, seeded with a root entry for "/". Entries are
        // sorted first. Each newly added path is linked into its parent's children, and any
        // missing parent directories are created along the way. An entry whose path is already
        // present replaces the earlier one without being linked again. Every element of entries
        // must be a ZipEntry.
        @JvmStatic
        fun buildFileTree(entries: ArrayList<*>): LinkedHashMap<Path, ZipEntry>
        {
            val rootPath: Path = "/".toPath(false)
            val fileTree = linkedMapOf(rootPath to ZipEntry(rootPath))
            val comparator = EntryPathComparator()
            val sortedEntries: List<*>
            // Lists of zero or one entry are copied without sorting.
            if (entries.size <= 1) {
                sortedEntries = entries.toList()
            } else {
                val array = entries.toArray(arrayOfNulls<Any>(0))
                if (array.size > 1) {
                    Arrays.sort(array, comparator)
                }
                sortedEntries = Arrays.asList(*array)
            }
            for (item in sortedEntries) {
                var entry = item as ZipEntry
                // put returns null only for a new path, so only new paths climb to their parents.
                if (fileTree.put(entry.canonicalPath, entry) == null) {
                    // Adds missing parent directories until an existing one is reached.
                    while (true) {
                        val childPath: Path = entry.canonicalPath
                        // Only the root has no parent. Reaching it ends the climb, although the
                        // seeded root normally stops the loop first.
                        val parent = childPath.parent ?: break
                        val parentEntry = fileTree[parent]
                        if (parentEntry != null) {
                            parentEntry.children.add(childPath)
                            break
                        }
                        entry = ZipEntry(parent)
                        fileTree[parent] = entry
                        entry.children.add(childPath)
                    }
                }
            }
            return fileTree
        }

        // Throws IllegalStateException with the text "<expression> must not be null" when value is
        // null.
        @JvmStatic
        fun requireNotNullState(value: Any?, expression: String)
        {
            if (value == null) {
                val exception = IllegalStateException(expression + " must not be null")
                trimStackTrace(ZipCameraUtils::class.java.name, exception)
                throw exception
            }
        }

        // Throws a NullPointerException with no message when value is null.
        @JvmStatic
        fun requireNotNull(value: Any?)
        {
            if (value == null) {
                val exception = NullPointerException()
                trimStackTrace(ZipCameraUtils::class.java.name, exception)
                throw exception
            }
        }

        @JvmStatic
        fun requireNotNull(value: Any?, message: String)
        {
            if (value == null) {
                val exception = NullPointerException(message)
                trimStackTrace(ZipCameraUtils::class.java.name, exception)
                throw exception
            }
        }

        // The message reads "<name> must not be null".
        @JvmStatic
        fun requireNotNullNamed(value: Any?, name: String)
        {
            if (value == null) {
                val exception = NullPointerException(name + " must not be null")
                trimStackTrace(ZipCameraUtils::class.java.name, exception)
                throw exception
            }
        }

        // Throws a NullPointerException whose message names the calling method and the parameter.
        @JvmStatic
        fun requireNotNullParameter(value: Any?, paramName: String)
        {
            if (value == null) {
                val exception = NullPointerException(buildNullParameterMessage(paramName))
                trimStackTrace(ZipCameraUtils::class.java.name, exception)
                throw exception
            }
        }

        // Same check and message as requireNotNullParameter, but it throws
        // IllegalArgumentException instead.
        @JvmStatic
        fun requireNonNullArgument(value: Any?, paramName: String)
        {
            if (value == null) {
                val exception = IllegalArgumentException(buildNullParameterMessage(paramName))
                trimStackTrace(ZipCameraUtils::class.java.name, exception)
                throw exception
            }
        }

        // Returns -1, 0 or 1 by comparison, so there is no subtraction that could overflow.
        @JvmStatic
        fun compareInts(first: Int, second: Int): Int
        {
            return if (first < second) -1 else if (first == second) 0 else 1
        }

        // Checks only the upper bound, and toIndex equal to size is allowed. With size 5, toIndex
        // 5 passes and 6 throws.
        @JvmStatic
        fun checkToIndexInRange(toIndex: Int, size: Int)
        {
            if (toIndex > size) {
                throw IndexOutOfBoundsException("toIndex (" + toIndex + ") is greater than size (" + size + ").")
            }
        }

        // Names the first caller outside this class.
        @JvmStatic
        fun buildNullParameterMessage(paramName: String): String
        {
            // Both loops assume this class appears in the current thread's stack. The result reads
            // like "method Foo.bar, parameter baz".
            val stackTrace = Thread.currentThread().stackTrace
            val name = ZipCameraUtils::class.java.name
            var index = 0
            // The first loop skips frames above this class, such as the getStackTrace call. The
            // second skips this class's own frames and its companion's, so the frame reached is
            // the caller.
            while (stackTrace[index].className.removeSuffix("\$Companion") != name) {
                index++
            }
            while (stackTrace[index].className.removeSuffix("\$Companion") == name) {
                index++
            }
            val element = stackTrace[index]
            return "Parameter specified as non-null is null: method " + element.className + "." +
                element.methodName + ", parameter " + paramName
        }

        // Before API 28 the unhandled-key state is kept in a view tag.
        @JvmStatic
        fun dispatchUnhandledKeyEvent(view: View, event: KeyEvent): Boolean
        {
            var handled = false
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                var manager = view.getTag(2131231202) as UnhandledKeyEventManager?
                if (manager == null) {
                    manager = UnhandledKeyEventManager()
                    manager.viewsWithListeners = null
                    manager.capturedKeys = null
                    manager.lastEvent = null
                    view.setTag(2131231202, manager)
                }
                val lastEvent = manager.lastEvent
                // The last event is compared by identity, so seeing the same KeyEvent object a
                // second time returns false without any lookup.
                if (lastEvent == null || lastEvent.get() !== event) {
                    manager.lastEvent = WeakReference(event)
                    if (manager.capturedKeys == null) {
                        manager.capturedKeys = SparseArray()
                    }
                    val capturedKeys = manager.capturedKeys
                    var reference: WeakReference<*>? = null
                    // A key-up removes its captured entry, which ends the capture after that
                    // release.
                    if (event.action == KeyEvent.ACTION_UP) {
                        val indexOfKey = capturedKeys.indexOfKey(event.keyCode)
                        if (indexOfKey >= 0) {
                            reference = capturedKeys.valueAt(indexOfKey)
                            capturedKeys.removeAt(indexOfKey)
                        }
                    }
                    if (reference == null) {
                        reference = capturedKeys.get(event.keyCode)
                    }
                    // Once a captured entry is found, the event counts as handled even when its
                    // view has been collected, is detached or has no listeners.
                    if (reference != null) {
                        val target = reference.get() as View?
                        if (target != null && target.isAttachedToWindow) {
                            val listeners = target.getTag(2131231203) as ArrayList<*>?
                            if (listeners != null) {
                                val lastIndex = listeners.size - 1
                                if (lastIndex >= 0) {
                                    UnhandledKeyListener.call(listeners[lastIndex])
                                    throw NullPointerException()
                                }
                            }
                        }
                        handled = true
                    }
                }
            }
            return handled
        }

        // Routes a key event to a window callback. With a null component it returns false, and
        // from API 28 on it delegates to the component. Otherwise Activities and Dialogs each get
        // their own path, and any other callback is tried through unhandled-key capture on the
        // view before falling back to the component.
        @JvmStatic
        fun dispatchKeyEventToWindow(
            component: KeyEventComponent?,
            view: View?,
            callback: Window.Callback?,
            event: KeyEvent
        ): Boolean
        {
            if (component == null) {
                return false
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return component.superDispatchKeyEvent(event)
            }
            // Stays true when the window or the unhandled-key capture consumes the event.
            // Otherwise it takes the result of KeyEvent.dispatch.
            var handled = true
            if (callback is Activity) {
                callback.onUserInteraction()
                val window = callback.window
                if (window.hasFeature(Window.FEATURE_ACTION_BAR)) {
                    val actionBar: ActionBar? = callback.actionBar
                    // A menu key is first offered to the action bar through the reflected method,
                    // and a true result ends dispatch at once.
                    if (event.keyCode == KeyEvent.KEYCODE_MENU && actionBar != null) {
                        // Looked up once; a missing method leaves it null.
                        if (!menuKeyLookupDone) {
                            try {
                                onMenuKeyEventMethod = actionBar.javaClass.getMethod("onMenuKeyEvent", KeyEvent::class.java)
                            } catch (e: NoSuchMethodException) {
                            }
                            menuKeyLookupDone = true
                        }
                        val method = onMenuKeyEventMethod
                        if (method != null) {
                            try {
                                val result = method.invoke(actionBar, event)
                                if (result != null && result as Boolean) {
                                    return true
                                }
                            } catch (e: IllegalAccessException) {
                            } catch (e: InvocationTargetException) {
                            }
                        }
                    }
                }
                if (!window.superDispatchKeyEvent(event)) {
                    val decorView = window.decorView
                    if (!UnhandledKeyEvents.capture(decorView, event)) {
                        // The callback itself is both the receiver and the target, and the decor
                        // view supplies the dispatcher state.
                        handled = event.dispatch(callback, decorView?.keyDispatcherState, callback)
                    }
                }
                return handled
            }
            if (callback is Dialog) {
                // Looked up once; a missing field leaves it null.
                if (!onKeyListenerLookupDone) {
                    try {
                        // The Dialog's own key listener is read by reflection because Dialog
                        // exposes no getter for it.
                        val field = Dialog::class.java.getDeclaredField("mOnKeyListener")
                        onKeyListenerField = field
                        field.isAccessible = true
                    } catch (e: NoSuchFieldException) {
                    }
                    onKeyListenerLookupDone = true
                }
                val field = onKeyListenerField
                var listener: DialogInterface.OnKeyListener? = null
                if (field != null) {
                    try {
                        listener = field.get(callback) as DialogInterface.OnKeyListener?
                    } catch (e: IllegalAccessException) {
                        listener = null
                    }
                }
                // A listener that consumes the key ends dispatch with true. Otherwise the event
                // follows the same window path as for an Activity.
                if (listener == null || !listener.onKey(callback, event.keyCode, event)) {
                    val window = callback.window!!
                    if (!window.superDispatchKeyEvent(event)) {
                        val decorView = window.decorView
                        if (!UnhandledKeyEvents.capture(decorView, event)) {
                            handled = event.dispatch(callback, decorView?.keyDispatcherState, callback)
                        }
                    }
                }
                return handled
            }
            return view != null && UnhandledKeyEvents.capture(view, event) || component.superDispatchKeyEvent(event)
        }

        // Applies transform to each element in order and drops null results. The resulting set
        // keeps the first-seen order, so [a, b, a], where b maps to null, becomes {A}.
        @JvmStatic
        fun <T, R> mapNotNullToSet(list: List<T>, transform: (T) -> R?): Set<R>
        {
            val results = ArrayList<R>()
            val iterator = list.iterator()
            while (iterator.hasNext()) {
                val mapped = transform(iterator.next())
                if (mapped != null) {
                    results.add(mapped)
                }
            }
            return results.toSet()
        }

        // Collects the flow and returns the value its collector stored before aborting.
        @JvmStatic
        suspend fun runSuspending(flow: Flow<*>): Any?
        {
            // Starts as null, so an empty flow returns null.
            val result = Ref.ObjectRef<Any?>()
            val collector = FirstValueCollector(result)
            try {
                flow.collect(collector)
            } catch (abort: AbortFlowException) {
                // Only the abort raised by this method's own collector is swallowed. An abort
                // owned by any other collector propagates.
                if (abort.owner !== collector) {
                    throw abort
                }
            }
            return result.element
        }

        // Reads every supported-parameter value from the camera once. Mode lists become sets, and
        // values the converters cannot map are dropped. Picture and preview sizes become sets of
        // Resolution.
        @JvmStatic
        fun readCameraCapabilities(camera: Camera): Capabilities
        {
            val parameters: Camera.Parameters = camera.parameters
            val provider = SupportedParameters(parameters)
            val zoom = provider.zoom.value
            val flashModes = mapNotNullToSet(provider.flashModes.value, Converters.toFlash)
            val focusModes = mapNotNullToSet(provider.focusModes.value, Converters.toFocusMode)
            val maxFocusAreas = provider.maxNumFocusAreas.value
            val canSmoothZoom = provider.smoothZoomSupported.value
            val maxMeteringAreas = provider.maxNumMeteringAreas.value
            val jpegQualityRange = provider.jpegQualityRange.value
            val exposureCompensationRange = provider.exposureCompensationRange.value
            val previewFpsRanges = mapNotNullToSet(provider.previewFpsRanges.value, Converters.toFpsRange)
            val sensorSensitivities = provider.sensorSensitivities.value.toSet()
            val antiBandingModes = mapNotNullToSet(provider.antiBandingModes.value, Converters.toAntiBanding)
            val pictureResolutions = toPreviewSizes(provider.pictureResolutions.value)
            val previewResolutions = toPreviewSizes(provider.previewResolutions.value)
            // Arguments are positional, and their order here differs from the order the locals
            // were read in: canSmoothZoom comes before maxFocusAreas, and antiBandingModes before
            // previewFpsRanges. Keep it matching the constructor.
            return Capabilities(
                zoom,
                flashModes,
                focusModes,
                canSmoothZoom,
                maxFocusAreas,
                maxMeteringAreas,
                jpegQualityRange,
                exposureCompensationRange,
                antiBandingModes,
                previewFpsRanges,
                pictureResolutions,
                previewResolutions,
                sensorSensitivities
            )
        }

        @JvmStatic
        fun toHexString(value: Int): String
        {
            // toString keeps the sign, so 255 gives "0xff" and -1 gives "0x-1".
            val hex: String = value.toString(16)
            return "0x$hex"
        }

        // Uses the requested limit only when it is non-null and strictly below the platform
        // maximum. On T and later that maximum comes from MediaStore, and earlier it is
        // Int.MAX_VALUE. With a maximum of 100, a request of 5 gives 5, while a request of 150 or
        // null gives 100.
        @JvmStatic
        fun getPickImagesLimit(options: ImagePickerOptions): Int
        {
            val requestedLimit = options.limit
            val maxLimit: Int
            if (BuildVersion.isAtLeastT()) {
                maxLimit = MediaStore.getPickImagesMaxLimit()
            } else {
                maxLimit = Int.MAX_VALUE
            }
            return if (requestedLimit != null && requestedLimit < maxLimit) Math.toIntExact(requestedLimit) else maxLimit
        }

        // Square when the sides are equal, else portrait or landscape.
        @JvmStatic
        fun getScreenOrientation(context: Context): Int
        {
            val display: Display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            // A 1080x1920 display gives portrait, and 1920x1080 gives landscape.
            return if (display.width == display.height) Configuration.ORIENTATION_SQUARE
                else if (display.width < display.height) Configuration.ORIENTATION_PORTRAIT
                else Configuration.ORIENTATION_LANDSCAPE
        }

        // Offers the exception to every platform handler in turn. A handler that throws is
        // reported to the thread's uncaught-exception handler and the loop continues. Afterwards
        // the original exception, with the coroutine context attached as a suppressed diagnostic,
        // always goes to the uncaught-exception handler.
        @JvmStatic
        fun handleCoroutineException(context: CoroutineContext, exception: Throwable)
        {
            for (handler in PlatformExceptionHandlers.handlers) {
                try {
                    handler.handleException(context, exception)
                } catch (e: Throwable) {
                    val reported: Throwable
                    // A handler that rethrows the same exception gets it reported unchanged. Any
                    // other failure is wrapped, and the original exception is attached as
                    // suppressed.
                    if (exception === e) {
                        reported = exception
                    } else {
                        reported = RuntimeException("Exception while trying to handle coroutine exception", e)
                        reported.addSuppressed(exception)
                    }
                    val thread = Thread.currentThread()
                    thread.uncaughtExceptionHandler.uncaughtException(thread, reported)
                }
            }
            try {
                // Failing to attach the diagnostic is ignored, so the final report still happens.
                exception.addSuppressed(DiagnosticContextException(context))
            } catch (e: Throwable) {
            }
            val thread = Thread.currentThread()
            thread.uncaughtExceptionHandler.uncaughtException(thread, exception)
        }

        // Gives every child the same rectangle, so all children are stacked over one another.
        @JvmStatic
        fun layoutChildren(group: ViewGroup, rect: Rect)
        {
            val iterator = (0 until group.childCount).iterator()
            while (iterator.hasNext()) {
                group.getChildAt(iterator.nextInt()).layout(rect.left, rect.top, rect.right, rect.bottom)
            }
        }

        // Converts each Camera.Size into a Resolution with the same width and height, collected
        // into a set.
        @JvmStatic
        fun toPreviewSizes(sizes: List<Camera.Size>): Set<Resolution>
        {
            val resolutions = ArrayList<Resolution>(sizes.size)
            for (size in sizes) {
                resolutions.add(Resolution(size.width, size.height))
            }
            return resolutions.toSet()
        }

        // Parses one central-directory record. It reads the fixed fields, the name and the extra
        // fields, with zip64 values replacing saturated 32-bit sizes and offset, and then the
        // comment. The source is left at the start of the next record.
        @JvmStatic
        @Throws(IOException::class)
        fun readCentralDirectoryEntry(source: BufferedSource): ZipEntry
        {
            val signature = source.readIntLe()
            // Central directory file header signature
            if (signature != 33639248) {
                throw IOException("bad zip: expected " + toHexString(33639248) + " but was " + toHexString(signature))
            }
            // Skips the version-made-by and version-needed fields, 2 bytes each.
            source.skip(4L)
            val bitFlag = source.readShortLe()
            val flags = bitFlag.toInt() and 0xffff
            if ((bitFlag.toInt() and 1) != 0) {
                throw IOException("unsupported zip: general purpose bit flag=" + toHexString(flags))
            }
            val compressionMethod = source.readShortLe().toInt() and 0xffff
            val time = source.readShortLe()
            val timeValue = time.toInt() and 0xffff
            val date = source.readShortLe()
            val dateValue = date.toInt() and 0xffff
            // MS-DOS date and time fields
            val lastModifiedAtMillis: Long? = if (timeValue == -1) {
                null
            } else {
                val calendar = GregorianCalendar()
                calendar.set(Calendar.MILLISECOND, 0)
                // Year is bits 9–15 plus 1980. Month is bits 5–8 minus 1, because Calendar months
                // start at 0. Day is bits 0–4. Hour is bits 11–15, minute is bits 5–10, and
                // seconds are bits 0–4 doubled. A time of 28079 gives 13:45:30. The fields are
                // read in the default time zone.
                calendar.set(
                    ((dateValue shr 9) and 0x7f) + 1980,
                    ((dateValue shr 5) and 0xf) - 1,
                    date.toInt() and 0x1f,
                    (timeValue shr 11) and 0x1f,
                    (timeValue shr 5) and 0x3f,
                    (time.toInt() and 0x1f) shl 1
                )
                calendar.time.time
            }
            // Reads and discards the CRC.
            source.readIntLe()
            val compressedSize = Ref.LongRef()
            compressedSize.element = source.readIntLe().toLong() and 0xffffffffL
            val size = Ref.LongRef()
            size.element = source.readIntLe().toLong() and 0xffffffffL
            val fileNameLength = source.readShortLe().toInt() and 0xffff
            val extraSize = source.readShortLe().toInt() and 0xffff
            val commentLength = source.readShortLe().toInt() and 0xffff
            // Skips disk number start (2 bytes), internal attributes (2 bytes) and external
            // attributes (4 bytes).
            source.skip(8L)
            val offset = Ref.LongRef()
            offset.element = source.readIntLe().toLong() and 0xffffffffL
            // The name is always decoded as UTF-8, and an embedded NUL is rejected just below.
            val name = source.readUtf8(fileNameLength.toLong())
            if (name.indexOf('\u0000') >= 0) {
                throw IOException("bad zip: filename contains 0x00")
            }
            // Values of 0xffffffff are stored in the zip64 extra field instead.
            var zip64Size = if (size.element == 4294967295L) 8L else 0L
            if (compressedSize.element == 4294967295L) {
                zip64Size += 8L
            }
            // Counts the bytes the zip64 field must supply. With both sizes saturated, 16 bytes
            // are needed, and a saturated offset adds 8 more.
            val requiredZip64 = if (offset.element == 4294967295L) zip64Size + 8 else zip64Size
            val hasZip64Extra = Ref.BooleanRef()
            parseExtraFields(source, extraSize, Zip64Extra(hasZip64Extra, requiredZip64, size, source, compressedSize, offset))
            // Saturated values without a zip64 extra field cannot be resolved, so the entry is
            // rejected.
            if (requiredZip64 > 0L && !hasZip64Extra.element) {
                throw IOException("bad zip: zip64 extra required but absent")
            }
            val comment = source.readUtf8(commentLength.toLong())
            // Every entry path is made absolute under "/", and a trailing slash in the stored name
            // marks a directory.
            val path = "/".toPath(false).resolve(name)
            val isDirectory = name.endsWith("/")
            return ZipEntry(path, isDirectory, comment, compressedSize.element, size.element, compressionMethod, lastModifiedAtMillis, offset.element)
        }
    }

    // Subclasses supply these two callbacks, and none of the companion's static helpers call them.
    abstract fun onFailure(error: Throwable)

    abstract fun onReply(reply: BasicMessageChannel)
}
