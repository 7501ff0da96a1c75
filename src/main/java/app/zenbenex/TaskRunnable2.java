/*
 * Packs five Android runnables into one class, chosen by kind. They show a recovery-code dialog,
 * submit a sharing request and hand the outcome to the main thread, gather key-attestation
 * evidence and send it with an integrity request, pass a spec to each scheduler before a combined
 * scheduling call, and forward a payload to a dispatcher. The fields first to fourth hold each
 * kind's inputs, and their meaning differs by kind. Kind 1 always posts its outcome to the main
 * handler, and kind 2 does so when its request fails.
 */
package app.zenbenex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.security.keystore.KeyGenParameterSpec;
import android.util.Base64;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.work.impl.WorkDatabase;

import app.audio2.ColorScheme;
import app.audio2.ColorSet;
import app.audio2.LocalizedStrings;
import app.audio2.Palette;
import app.audio2.ShareOutcome;
import app.audio2.SharingManager;
import app.codec.DispatchTask;
import app.protection.AttestListener;
import app.protection.ContentProtectionPlugin;
import app.protection.FlowBuilder;
import app.zenbenex.media.DownloadCoordinator;
import app.util.CallbackAdapter;

import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

// Merged runnables; kind selects which one runs.
public final class TaskRunnable2 implements Runnable {
   /**
    * Values 0 to 3 select a body; any other value runs the dispatcher forwarding in default.
    */
   public final int kind;
   public final Object first;
   public final Object second;
   public final Object third;
   public final Object fourth;

   /**
    * Kind 2: the plugin, a base64 nonce, an optional project number and the result callback.
    */
   public TaskRunnable2(ContentProtectionPlugin plugin, String nonce, Long projectNumber, ec.i_2 callback) {
      this.kind = 2;
      this.first = plugin;
      this.second = nonce;
      this.third = projectNumber;
      this.fourth = callback;
   }

   /**
    * Kind 1: the fields are filled out of argument order, with activity in first and task in
    * second.
    */
   public TaskRunnable2(SharingManager sharing, Activity activity, ThemeStyle theme, DialogTask task) {
      this.kind = 1;
      this.third = sharing;
      this.first = activity;
      this.fourth = theme;
      this.second = task;
   }

   /**
    * The first argument goes to second and the second to first, so for kind 0 the recovery code is
    * passed first and the activity second.
    */
   public TaskRunnable2(Object second, Object first, Object third, Object fourth, int kind) {
      this.kind = kind;
      this.second = second;
      this.first = first;
      this.third = third;
      this.fourth = fourth;
   }

   @Override
   public final void run() {
      int kind = this.kind;
      ShareOutcome outcome = null;
      switch (kind) {
         case 0: {
            String recoveryCode = (String) this.second;
            Activity activity = (Activity) this.first;
            SharingManager sharing = (SharingManager) this.third;
            ThemeStyle theme = (ThemeStyle) this.fourth;
            Intrinsics.checkNotNullParameter(activity, "$activity");
            Intrinsics.checkNotNullParameter(sharing, "$sharing");
            Intrinsics.checkNotNullParameter(theme, "$theme");
            // Nothing is shown for a null code or for an activity that is already finishing.
            if (recoveryCode != null && !activity.isFinishing()) {
               Button[] buttons = new Button[]{null};
               // Text comes from the sharing manager's current strings, looked up by key, such as
               // recovery.reveal.
               LocalizedStrings strings = sharing.currentCopy();
               TypefaceConfig config = theme.createTheme(activity, strings);
               ColorSet colors = config.source;
               DownloadCoordinator builder = new DownloadCoordinator(activity, config);
               ExecutorService executor = DialogHelper.executor;
               LinearLayout layout = DialogHelper.createLayout(builder);
               layout.addView(builder.createTitleText(strings.lookupString("recovery.reveal")));
               layout.addView(builder.createBodyText(strings.lookupString("recovery.keep")), builder.createMatchWidthParams(14.0F));
               String hint = strings.lookupString("recovery.hint");
               ColorScheme scheme = Palette.darkScheme;
               layout.addView(DownloadCoordinator.createTextView(builder, hint, Palette.smallLayout(config.detectScript()), colors.accent, null, 24), builder.createMatchWidthParams(10.0F));
               // Shows the code in monospace at size 20, in a view that is not selectable.
               TextView codeView = new TextView(activity, null, 0, 0);
               codeView.setText(recoveryCode);
               codeView.setTextColor(colors.textColor);
               codeView.setTypeface(Typeface.MONOSPACE);
               codeView.setTextSize(2, 20.0F);
               codeView.setTextDirection(3);
               codeView.setInputType(524288);
               codeView.setTextIsSelectable(false);
               layout.addView(codeView, builder.createMatchWidthParams(18.0F));
               Button okButton = builder.createActionButton("OK", true);
               buttons[0] = okButton;
               // One OK button goes in the row, and its click listener is attached only after the
               // dialog exists, because the listener is given the dialog.
               layout.addView(builder.createButtonRow(Arrays.copyOf(buttons, 1)), builder.createMatchWidthParams(22.0F));
               Dialog dialog = DialogHelper.createDialog(activity, builder, layout, true);
               okButton.setOnClickListener(new DialogDismissListener(dialog, 2));
               dialog.show();
            }
            return;
         }
         case 1: {
            SharingManager sharing = (SharingManager) this.third;
            Activity activity = (Activity) this.first;
            ThemeStyle theme = (ThemeStyle) this.fourth;
            DialogTask task = (DialogTask) this.second;
            Intrinsics.checkNotNullParameter(sharing, "$sharing");
            Intrinsics.checkNotNullParameter(activity, "$activity");
            Intrinsics.checkNotNullParameter(theme, "$theme");

            try {
               outcome = sharing.submit();
            } catch (Exception e) {
               // a failed refresh leaves the outcome null
            }

            // The outcome, null or not, is posted to the main handler together with the activity,
            // theme and task.
            DialogHelper.mainHandler.post(new DispatchTask2(activity, sharing, outcome, theme, task, 1));
            return;
         }
         case 2: {
            ContentProtectionPlugin plugin = (ContentProtectionPlugin) this.first;
            String nonce = (String) this.second;
            Long projectNumber = (Long) this.third;
            ec.i_2 callback = (ec.i_2) this.fourth;
            // evidence stays empty when attestation fails, and the integrity request still runs.
            ArrayList evidence = new ArrayList<>();
            Map attestation = null;

            try {
               byte[] challenge = Base64.decode(nonce, 11);
               KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", "AndroidKeyStore");
               // A new EC P-256 key under the alias content_protection_attest is generated with
               // the decoded nonce as its attestation challenge, so the nonce appears in the key's
               // attestation certificate.
               generator.initialize((new KeyGenParameterSpec.Builder("content_protection_attest", 4)).setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1")).setDigests(new String[]{"SHA-256"}).setAttestationChallenge(challenge).build());
               generator.generateKeyPair();
               KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
               keyStore.load(null);
               // keyStore.load(null) must run before the chain can be read; a null chain throws at
               // checkNotNull and, like any failure here, leaves attestation null.
               Certificate[] chain = keyStore.getCertificateChain("content_protection_attest");
               Pair kindEntry = new Pair("kind", "key_attestation");
               Intrinsics.checkNotNull(chain);
               ArrayList encoded = new ArrayList<>(chain.length);
               // Each certificate's encoded bytes become base64 text, kept in chain order.
               for (Certificate certificate : chain) {
                  encoded.add(Base64.encodeToString(certificate.getEncoded(), 2));
               }

               attestation = MapsKt.mapOf(kindEntry, new Pair("chain", encoded));
            } catch (Exception e) {
               // devices without key attestation report no certificate chain
            }

            if (attestation != null) {
               evidence.add(attestation);
            }

            if (projectNumber == null) {
               projectNumber = null;
            }

            try {
               Context context = plugin.appContext;
               if (context == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("context");
                  throw null;
               }

               q9.c_2 holder;
               // The holder is created once, under a lock on that class, and then reused; the
               // application context is preferred when there is one.
               synchronized (h8.y_2.class) {
                  if (h8.y_2.a == null) {
                     Context applicationContext = context.getApplicationContext();
                     Context target = applicationContext != null ? applicationContext : context;
                     h8.y_2.a = new q9.c_2(target, 20);
                  }

                  holder = h8.y_2.a;
               }

               // The request carries the nonce and project number; success goes to AttestListener
               // with the evidence, and failure goes to FlowBuilder, both on the same executor.
               f8.p_2 task = ((h8.b_2) ((m8.n_2) holder.t).c()).a(new h8.i_2(nonce, projectNumber));
               AttestListener onSuccess = new AttestListener(evidence, plugin, callback, 0);
               CallbackAdapter successListener = new CallbackAdapter(14, onSuccess);
               f8.o_2 executor = f8.j_2.a;
               task.e(executor, successListener);
               task.d(executor, new FlowBuilder(plugin, callback, evidence, 0));
            } catch (Throwable e) {
               // Any throw while building or sending the request instead posts the callback and
               // evidence to the main handler.
               plugin.mainHandler.post(new DispatchTask(16, callback, evidence));
            }
            return;
         }
         case 3: {
            List schedulers = (List) this.second;
            s5.j_2 spec = (s5.j_2) this.first;
            k5.b_2 configuration = (k5.b_2) this.third;
            WorkDatabase database = (WorkDatabase) this.fourth;
            // Every scheduler receives spec.a before the combined call below is made with all of
            // them.
            for (l5.e_2 scheduler : (List<l5.e_2>) schedulers) {
               scheduler.a(spec.a);
            }

            l5.g_2.b(configuration, database, schedulers);
            return;
         }
         default: {
            // Forwards payload.a, with the completion and options, to the dispatcher's e.
            h2.f_2 payload = (h2.f_2) this.second;
            Object dispatcher = this.first;
            o2.e0_2 completion = (o2.e0_2) this.third;
            o2.b0_2 options = (o2.b0_2) this.fourth;
            ((o2.i0_2) dispatcher).e(payload.a, completion, options);
            return;
         }
      }
   }
}
