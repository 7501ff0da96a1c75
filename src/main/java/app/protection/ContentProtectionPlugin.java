/*
 * Implements a Flutter method channel named "content_protection" that reports device integrity
 * signals and keeps string values in per-key files. onAttachedToEngine must run first, because it
 * sets appContext, which the signal checks and both file-path helpers need. The "release",
 * "attest" and "signals" calls each start a new thread and hand the result object to another task.
 * The read, write and delete calls run on the calling thread. Writes encrypt with an AES-GCM key
 * from the Android Keystore into a ".bin" file, and fall back to a plain ".raw" file when
 * encryption fails. Reads try the ".bin" file first and then the ".raw" file.
 */
package app.protection;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import app.zenbenex.TaskRunnable2;

import app.audio2.HexByte;

import kotlin.io.FilesKt;
import kotlin.io.TextStreamsKt;

import app.codec.DispatchTask;

import com.obbelor.contentprotection.NativeRelease;

import ec.i_2;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.Intrinsics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import kotlin.text.StringsKt;
import kotlin.text.Charsets;
import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;

import unnamed.Helpers;

public final class ContentProtectionPlugin implements FlutterPlugin, MethodCallHandler {
    /**
     * Set in onAttachedToEngine; onDetachedFromEngine throws if it was never set.
     */
    public MethodChannel channel;
    /**
     * Application context saved at attach time; every use below throws an uninitialized-property
     * exception while it is still null.
     */
    public Context appContext;
    /**
     * Bound to the main looper so that the signal map collected on a worker thread is handed back
     * on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Gathers device integrity signals and delivers them on the main thread.
    public static void collectSignals(ContentProtectionPlugin plugin, i_2 result) {
        String installer = "";
        HashMap<String, Object> map = new HashMap<>();

        List<String> suPaths = CollectionsKt.listOf(new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su",
                "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/sbin/.magisk", "/data/adb/magisk"});
        // Root is reported if any listed path exists; the search stops at the first match.
        boolean rooted = false;
        for (String suPath : suPaths) {
            if (new File(suPath).exists()) {
                rooted = true;
                break;
            }
        }
        // The build-tags test runs only when no path matched, and it is case-sensitive.
        if (!rooted) {
            String tags = Build.TAGS;
            rooted = tags != null && StringsKt.contains(tags, "test-keys", false);
        }
        map.put("root", rooted);

        // Defaults to 0 whenever /proc/self/status is unreadable or has no parsable TracerPid
        // line, so a read failure counts as "not traced".
        int tracerPid;
        try {
            List statusLines = FilesKt.readLines(new File("/proc/self/status"), Charsets.UTF_8);
            String tracerLine = null;
            int lineCount = statusLines.size();
            for (int index = 0; index < lineCount; index++) {
                String line = (String) statusLines.get(index);
                if (StringsKt.startsWith(line, "TracerPid:", false)) {
                    tracerLine = line;
                    break;
                }
            }
            tracerPid = 0;
            if (tracerLine != null) {
                // Example: "TracerPid:\t1234" becomes "\t1234", is trimmed to "1234" and parses to
                // 1234, which makes the debugger flag true. A value of 0 means no tracer.
                int colonIndex = StringsKt.indexOf(tracerLine, ':', 0, false);
                if (colonIndex != -1) {
                    tracerLine = tracerLine.substring(colonIndex + 1, tracerLine.length());
                }
                Integer parsedPid = StringsKt.toIntOrNull(StringsKt.trim(tracerLine).toString());
                if (parsedPid != null) {
                    tracerPid = parsedPid;
                }
            }
        } catch (Exception exception) {
            tracerPid = 0;
        }
        map.put("debugger", Debug.isDebuggerConnected() || Debug.waitingForDebugger() || tracerPid != 0);

        Context context = plugin.appContext;
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("context");
            throw null;
        }
        // Reads the manifest's debuggable flag from ApplicationInfo, not the runtime debugger
        // state.
        map.put("debuggable", (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        List<String> hookMarkers = CollectionsKt.listOf(new String[]{"frida", "gum-js", "gadget", "xposed", "lsposed", "edxposed",
                "substrate", "zygisk"});
        // True when any line of /proc/self/maps contains a marker, compared ignoring case; any I/O
        // failure leaves it false.
        boolean hookLibraryMapped;
        try {
            BufferedReader mapsReader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(new File("/proc/self/maps")), Charsets.UTF_8), 8192);
            try {
                boolean found = false;
                Iterator lineIterator = TextStreamsKt.lineSequence(mapsReader).iterator();
                // The label lets the first match leave both loops at once, so the rest of the maps
                // file is not read.
                scan:
                while (lineIterator.hasNext()) {
                    String mapsLine = (String) lineIterator.next();
                    for (String marker : hookMarkers) {
                        if (StringsKt.contains(mapsLine, marker, true)) {
                            found = true;
                            break scan;
                        }
                    }
                }
                hookLibraryMapped = found;
            } catch (Throwable failure) {
                // Closes the reader while keeping the original failure, then rethrows it to the
                // outer catch, which sets the flag to false.
                kotlin.io.CloseableKt.closeFinally(mapsReader, failure);
                throw failure;
            }
            mapsReader.close();
        } catch (Exception exception) {
            hookLibraryMapped = false;
        }

        // Frida's default server port.
        boolean fridaPortOpen;
        // A connect that succeeds within 150 ms means something is listening on that local port. A
        // refusal, a timeout or any other exception reports it as closed.
        try {
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress("127.0.0.1", 27042), 150);
            } catch (Throwable failure) {
                kotlin.io.CloseableKt.closeFinally(socket, failure);
                throw failure;
            }
            socket.close();
            fridaPortOpen = true;
        } catch (Exception exception) {
            fridaPortOpen = false;
        }
        // One "hook" key combines both probes, so callers cannot tell which one fired.
        map.put("hook", hookLibraryMapped || fridaPortOpen);

        String fingerprint = Build.FINGERPRINT;
        Intrinsics.checkNotNullExpressionValue(fingerprint, "FINGERPRINT");
        // Reported as an emulator when FINGERPRINT contains "generic" or HARDWARE contains
        // "ranchu" or "goldfish"; all three tests are case-sensitive.
        boolean emulator = true;
        if (!StringsKt.contains(fingerprint, "generic", false)) {
            String hardware = Build.HARDWARE;
            Intrinsics.checkNotNullExpressionValue(hardware, "HARDWARE");
            if (!StringsKt.contains(hardware, "ranchu", false) && !StringsKt.contains(hardware, "goldfish", false)) {
                emulator = false;
            }
        }
        map.put("emulator", emulator);

        try {
            NativeRelease release = NativeRelease.INSTANCE;
            Context releaseContext = plugin.appContext;
            if (releaseContext == null) {
                Intrinsics.throwUninitializedPropertyAccessException("context");
                throw null;
            }
            byte[] releaseData = release.read(releaseContext);
            // Payloads shorter than 32 bytes, a null result or any throwable leave "cert" out of
            // the map entirely, so callers must allow the key to be absent.
            if (releaseData != null && releaseData.length >= 32) {
                // Last 32 bytes of the release payload, as text.
                map.put("cert", ArraysKt.joinToString(ArraysKt.copyOfRange(releaseData, releaseData.length - 32, releaseData.length), "",
                        "", "", -1, "...", HexByte.HEX_C));
                // Zeroes the whole payload array once the tail has been formatted, so the bytes do
                // not stay in this buffer.
                Arrays.fill(releaseData, 0, releaseData.length, (byte) 0);
            }
        } catch (Throwable ignored) {
        }

        try {
            Context installerContext = plugin.appContext;
            if (installerContext == null) {
                Intrinsics.throwUninitializedPropertyAccessException("context");
                throw null;
            }
            PackageManager packageManager = installerContext.getPackageManager();
            String installingPackageName;
            // API 30 and above query getInstallSourceInfo, and older levels use
            // getInstallerPackageName. A null installer is stored as the empty string.
            if (Build.VERSION.SDK_INT >= 30) {
                installingPackageName = packageManager.getInstallSourceInfo(installerContext.getPackageName())
                        .getInstallingPackageName();
            } else {
                installingPackageName = packageManager.getInstallerPackageName(installerContext.getPackageName());
            }
            if (installingPackageName != null) {
                installer = installingPackageName;
            }
            // An exception in the lookup skips this put, so "installer" may be missing while every
            // earlier key is still present.
            map.put("installer", installer);
        } catch (Exception ignored) {
        }

        // Posts the finished map to the main thread through DispatchTask. The collection above
        // runs on the caller's thread, which onMethodCall makes a worker thread.
        plugin.mainHandler.post(new DispatchTask(17, result, map));
    }

    @Override
    public final void onAttachedToEngine(FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        Context applicationContext = binding.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        this.appContext = applicationContext;
        // Channel name that the Dart side must use; registering this instance routes every
        // incoming call to onMethodCall.
        MethodChannel nativeChannel = new MethodChannel(binding.getBinaryMessenger(), "content_protection");
        this.channel = nativeChannel;
        nativeChannel.setMethodCallHandler(this);
    }

    @Override
    public final void onDetachedFromEngine(FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        MethodChannel nativeChannel = channel;
        if (nativeChannel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("channel");
            throw null;
        } else {
            // Unregisters the handler so the engine stops delivering calls to this instance.
            nativeChannel.setMethodCallHandler(null);
            return;
        }
    }

    @Override
    public final void onMethodCall(MethodCall call, io.flutter.plugin.common.MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");

        String method = call.method;
        // A call with a null method name gets the same b() reply as an unknown method.
        if (method == null) {
            ((i_2) result).b();
            return;
        }
        switch (method) {
            case "release": {
                // Each call starts a fresh thread, so concurrent calls are not queued or limited.
                Thread releaseRuntimeThread = new Thread(new Outcome(this, (i_2) result, 0));
                releaseRuntimeThread.start();
                return;
            }
            case "attest": {
                // A missing nonce becomes the empty string rather than failing the call.
                String attestNonce = (String) call.argument("nonce");
                if (attestNonce == null) {
                    attestNonce = "";
                }
                // A missing or non-numeric project value becomes null, for example "12ab", and is
                // passed on as null.
                String attestProjectText = (String) call.argument("project");
                Long attestCloudProjectNumber = attestProjectText != null
                        ? StringsKt.toLongOrNull(attestProjectText) : null;
                Thread attestThread = new Thread(
                        new TaskRunnable2(this, attestNonce, attestCloudProjectNumber, (i_2) result));
                attestThread.start();
                return;
            }
            case "signals": {
                Thread signalsThread = new Thread(new Outcome(this, (i_2) result, 1));
                signalsThread.start();
                return;
            }
            case "read": {
                String readKey = (String) call.argument("key");
                if (readKey == null) {
                    readKey = "";
                }
                Object readValue = null;
                // Any failure in the decrypt block leaves readValue null, including a corrupt
                // file, a lost key or a GCM tag mismatch, so the ".raw" lookup below still runs.
                File readBinFile = getBinFile(readKey);
                if (readBinFile.exists()) {
                    try {
                        // Layout: [iv length][iv][ciphertext + tag]
                        byte[] readPacket = FilesKt.readBytes(readBinFile);
                        // The first byte gives the IV size. For a 12-byte IV the ciphertext and
                        // tag start at index 13.
                        byte readIvLen = readPacket[0];
                        Cipher readCipher = Cipher.getInstance("AES/GCM/NoPadding");
                        // The 128-bit value is the GCM tag length and must match the 16-byte tag
                        // that encryption appended.
                        readCipher.init(
                                Cipher.DECRYPT_MODE,
                                ContentProtectionPlugin.getOrCreateKey(),
                                new GCMParameterSpec(
                                        128,
                                        ArraysKt.copyOfRange(readPacket, 1, 1 + readIvLen)));
                        byte[] readClear = readCipher.doFinal(
                                ArraysKt.copyOfRange(
                                        readPacket, 1 + readIvLen, readPacket.length));
                        Intrinsics.checkNotNullExpressionValue(readClear, "doFinal(...)");
                        readValue = new String(readClear, Charsets.UTF_8);
                    } catch (Exception exception) {
                    }
                }
                // Fall back to the unencrypted copy when decryption is unavailable.
                if (readValue == null && getRawFile(readKey).exists()) {
                    readValue = FilesKt.readText(getRawFile(readKey), Charsets.UTF_8);
                }
                ((i_2) result).a(readValue);
                return;
            }
            case "write": {
                String writeKey = (String) call.argument("key");
                if (writeKey == null) {
                    writeKey = "";
                }
                String writeValue = (String) call.argument("value");
                if (writeValue == null) {
                    writeValue = "";
                }
                // Missing key or value becomes "", so writing with no value stores an empty string
                // rather than deleting the entry.
                byte[] writePlain = writeValue.getBytes(Charsets.UTF_8);
                Intrinsics.checkNotNullExpressionValue(writePlain, "getBytes(...)");
                try {
                    Cipher writeCipher = Cipher.getInstance("AES/GCM/NoPadding");
                    // No IV is passed: the Keystore key picks a random IV itself, and the IV is
                    // then read back through getIV() to be stored.
                    writeCipher.init(
                            Cipher.ENCRYPT_MODE,
                            ContentProtectionPlugin.getOrCreateKey());
                    byte[] writeSealed = writeCipher.doFinal(writePlain);
                    File writeBinFile = getBinFile(writeKey);
                    byte[] writeIvBlob = ArraysKt.plus(
                            new byte[] { (byte) writeCipher.getIV().length },
                            writeCipher.getIV());
                    Intrinsics.checkNotNullExpressionValue(writeIvBlob, "getIV(...)");
                    Intrinsics.checkNotNull(writeSealed);
                    // Packet is one length byte, then the IV, then ciphertext with tag, which
                    // matches the layout the "read" case parses.
                    byte[] writePacket = ArraysKt.plus(writeIvBlob, writeSealed);
                    ContentProtectionPlugin.writeFileAtomically(writeBinFile, writePacket);
                    // Removes any older plain copy so it cannot be returned later by the read
                    // fallback.
                    getRawFile(writeKey).delete();
                } catch (Exception exception2) {
                    // Deletes any older ".bin" file first. Otherwise a read could still decrypt
                    // that stale value and never reach this new ".raw" copy.
                    getBinFile(writeKey).delete();
                    ContentProtectionPlugin.writeFileAtomically(
                            getRawFile(writeKey), writePlain);
                }
                ((i_2) result).a(null);
                return;
            }
            case "delete": {
                String deleteKey = (String) call.argument("key");
                if (deleteKey == null) {
                    deleteKey = "";
                }
                // Both forms are removed; a file that is already absent is simply skipped, and the
                // call replies the same way.
                getBinFile(deleteKey).delete();
                getRawFile(deleteKey).delete();
                ((i_2) result).a(null);
                return;
            }
            default:
                ((i_2) result).b();
                return;
        }
    }

    /**
     * Writes the whole payload to a sibling file built from the target path and ".part", then
     * renames it over the target, so the target is not filled in place.
     */
    public static void writeFileAtomically(File target, byte[] payload) {
        File tempFile = new File(Helpers.concatPair(target.getPath(), ".part"));
        FilesKt.writeBytes(tempFile, payload);
        tempFile.renameTo(target);
    }

    /**
     * Returns the AES key stored under alias "content_protection_v1", creating it on first use.
     * Every read and write calls this again instead of caching the key.
     */
    public static SecretKey getOrCreateKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The Android Keystore needs load(null) before any lookup, even though it has no stream to
        // read.
        keyStore.load(null);

        SecretKey existingKey = null;
        Key existingRawKey = keyStore.getKey("content_protection_v1", null);
        // Any entry under the alias that is not a SecretKey is treated as missing, and a new key
        // is generated under the same alias.
        if (existingRawKey instanceof SecretKey) {
            existingKey = (SecretKey) existingRawKey;
        }
        SecretKey key = existingKey;
        if (key != null) {
            return key;
        }

        KeyGenerator generator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        // Restricts the key to GCM with no padding and to encrypt/decrypt use; the 256-bit size
        // makes it AES-256.
        generator.init(
                new KeyGenParameterSpec.Builder(
                        "content_protection_v1",
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
                )
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .setKeySize(256)
                        .build()
        );
        SecretKey generatedKey = generator.generateKey();
        Intrinsics.checkNotNullExpressionValue(generatedKey, "generateKey(...)");
        return generatedKey;
    }

    /**
     * Maps a key straight to a file name, so "" becomes ".bin". Directories are created on every
     * call, before the file name is chosen.
     */
    public final File getBinFile(String key) {
        Context context = appContext;
        if (context != null) {
            File directory = new File(context.getNoBackupFilesDir(), "content_protection");
            directory.mkdirs();
            return new File(directory, key.concat(".bin"));
        }
        Intrinsics.throwUninitializedPropertyAccessException("context");
        throw null;
    }

    /**
     * Same directory as getBinFile; only the ".raw" suffix differs, so both files for one key sit
     * side by side.
     */
    public final File getRawFile(String key) {
        Context context = appContext;
        if (context != null) {
            File directory = new File(context.getNoBackupFilesDir(), "content_protection");
            directory.mkdirs();
            return new File(directory, key.concat(".raw"));
        }
        Intrinsics.throwUninitializedPropertyAccessException("context");
        throw null;
    }
}
