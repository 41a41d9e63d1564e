// Stand-in for the phone, the host that runs the app: under Robolectric it installs the app (with
// the signature the installer gives it), starts the backend stand-in, launches the launcher
// activity, follows each activity the app starts, applies a user's steps one at a time as touches
// and prints what the screen shows after each. How to run it and its steps: README.
package com.tormeno.circolaripersomil.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.tormeno.circolaripersomil.R;
import com.tormeno.circolaripersomil.service.serviceFirebase;

import dalvik.system.CloseGuard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp", shadows = phone.shadowAffinita.class)
public class phone {

    /** Records finishAffinity, which on a phone closes every activity of the task. */
    @Implements(Activity.class)
    public static class shadowAffinita extends ShadowActivity {
        static boolean chiusa;

        @Implementation
        @Override
        protected void finishAffinity() {
            chiusa = true;
            super.finishAffinity();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> pila = new ArrayList<>();
    private final List<String> fuori = new ArrayList<>();
    private NetworkInfo rete;
    private boolean fuoriApp;

    /** The signature the phone's installer gives the installed app. */
    public static void installa(Context context) {
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        SigningInfo firma = new SigningInfo();
        // The installed app's signature here is only the bytes of its package name. On a phone it
        // is the certificate the APK was signed with, so any check of the signature sees a
        // different value than it would on a device.
        shadowOf(firma).setSignatures(new Signature[]{new Signature(context.getPackageName().getBytes())});
        info.signingInfo = firma;
    }

    @Test
    public void start() throws Exception {
        serverBackend backend = new serverBackend(app.getString(R.string.app_notizie));
        backend.start();
        try {
            // What a phone writes to its log is not on its screen.
            CloseGuard.setReporter((message, allocationSite) -> { });
            installa(app);
            avvia(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            assesta();
            stampa("avvio dal launcher");
            for (String passo : System.getProperty("steps", "").split("[;\n]")) {
                if (passo.trim().isEmpty()) continue;
                try {
                    esegui(passo.trim());
                } catch (IllegalArgumentException e) {
                    System.out.println("\n(passo non eseguito: " + e.getMessage() + ")");
                }
                assesta();
                stampa(passo.trim());
            }
        } finally {
            backend.stop();
        }
    }

    // ---------------------------------------------------------------- the activities

    private Activity cima() {
        return pila.isEmpty() ? null : pila.get(pila.size() - 1).get();
    }

    private static Lifecycle.State stato(ActivityController<? extends Activity> c) {
        return ((LifecycleOwner) c.get()).getLifecycle().getCurrentState();
    }

    /** The activity goes out of sight: paused, then stopped. */
    private static void ferma(ActivityController<? extends Activity> c) {
        if (stato(c).isAtLeast(Lifecycle.State.RESUMED)) c.pause();
        if (stato(c).isAtLeast(Lifecycle.State.STARTED)) c.stop();
    }

    /** The top activity comes back in sight. */
    private void riprendi() {
        if (pila.isEmpty() || fuoriApp) return;
        ActivityController<? extends Activity> c = pila.get(pila.size() - 1);
        if (!stato(c).isAtLeast(Lifecycle.State.STARTED)) c.restart();
        if (!stato(c).isAtLeast(Lifecycle.State.RESUMED)) c.resume();
    }

    private void avvia(Intent intent) throws ClassNotFoundException {
        ActivityController<? extends Activity> sotto = pila.isEmpty() ? null : pila.get(pila.size() - 1);
        if (sotto != null && stato(sotto).isAtLeast(Lifecycle.State.RESUMED)) sotto.pause();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> classe = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Each intent the app starts gets a new activity on top of the stack. Launch flags such as
        // FLAG_ACTIVITY_CLEAR_TOP or FLAG_ACTIVITY_SINGLE_TOP and the manifest's launchMode are
        // not read, whereas a phone would honour them and could reuse or clear existing
        // activities.
        pila.add(Robolectric.buildActivity(classe, intent).setup());
        if (sotto != null) ferma(sotto);
    }

    /**
     * Lets the app run, as time passes: the main thread, the activities it starts and closes, its
     * background work, for as long as a user waits while the screen shows progress (10 s at most).
     */
    private void assesta() throws Exception {
        for (int giro = 0; giro < 500 && (giro < 30 || inAttesa()); giro++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
                    avvia(intent);
                } else {
                    // Another app comes to the front, until the user presses back.
                    fuori.add(descrivi(intent));
                    fuoriApp = true;
                    if (!pila.isEmpty()) ferma(pila.get(pila.size() - 1));
                }
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (shadowAffinita.chiusa) {
                shadowAffinita.chiusa = false;
                // Every activity on this stack is finished, whichever one called finishAffinity. A
                // phone finishes only the caller and the activities below it in its task that
                // share its affinity.
                for (ActivityController<? extends Activity> c : pila) c.get().finish();
            }
            for (int i = pila.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = pila.get(i);
                if (c.get().isFinishing()) {
                    ferma(c);
                    c.destroy();
                    pila.remove(i);
                }
            }
            riprendi();
            Thread.sleep(20);
        }
    }

    private boolean inAttesa() {
        for (View finestra : finestre()) {
            if (progresso(finestra)) return true;
        }
        return false;
    }

    private static boolean progresso(View v) {
        if (!v.isShown()) return false;
        if (v instanceof ProgressBar) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (progresso(((ViewGroup) v).getChildAt(i))) return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- the steps

    private void esegui(String passo) throws Exception {
        // The user reads the screen for a few seconds before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        String[] p = passo.split("\\s+", 2);
        String arg = p.length > 1 ? p[1] : "";
        if (fuoriApp && p[0].equals("back")) {
            fuoriApp = false;
            return;
        }
        if (fuoriApp && !p[0].matches("push|token|notification")) {
            throw new IllegalArgumentException("un'altra app è in primo piano: back per tornare");
        }
        switch (p[0]) {
            case "tap":
                tocca(trova(arg), false);
                break;
            case "tapicon":
                tocca(trova(arg), true);
                break;
            case "type": {
                String[] a = arg.split("\\s+", 2);
                ((EditText) trova(a[0])).setText(a.length > 1 ? a[1] : "");
                break;
            }
            case "menu":
                menu(arg);
                break;
            case "scroll": {
                RecyclerView lista = (RecyclerView) trova(arg);
                lista.scrollToPosition(lista.getAdapter().getItemCount() - 1);
                break;
            }
            case "refresh": {
                SwipeRefreshLayout swipe = (SwipeRefreshLayout) trova(arg);
                Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
                f.setAccessible(true);
                swipe.setRefreshing(true);
                ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
                break;
            }
            case "back":
                // Back goes straight to the top activity's onBackPressed. On a phone the key
                // reaches the front window first, so a dialog or popup shown over the activity
                // would be dismissed instead of the activity handling back.
                cima().onBackPressed();
                break;
            case "offline":
            case "online": {
                // The user leaves the app for the phone's settings and comes back.
                ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
                ActivityController<? extends Activity> c = pila.get(pila.size() - 1);
                ferma(c);
                if (p[0].equals("offline")) {
                    rete = cm.getActiveNetworkInfo();
                    shadowOf(cm).setActiveNetworkInfo(null);
                } else {
                    shadowOf(cm).setActiveNetworkInfo(rete);
                }
                riprendi();
                break;
            }
            case "push": {
                // The push service delivers a message: "title|body|key=value&key=value".
                String[] m = arg.split("\\|", 3);
                Map<String, String> dati = new HashMap<>();
                if (m.length > 2) {
                    for (String kv : m[2].split("&")) {
                        String[] d = kv.split("=", 2);
                        dati.put(d[0], d.length > 1 ? d[1] : "");
                    }
                }
                // Every message reaches onMessageReceived, even while another app is in front.
                // With Firebase Cloud Messaging, a message that carries a notification and arrives
                // while the app is in the background goes to the system tray instead, and its data
                // rides in the extras of the intent the tap launches. Each push also builds a
                // fresh service that is created but never destroyed.
                Robolectric.buildService(serviceFirebase.class).create().get()
                        .onMessageReceived(new RemoteMessage(m[0], m.length > 1 ? m[1] : "", dati));
                break;
            }
            case "token":
                Robolectric.buildService(serviceFirebase.class).create().get().onNewToken(arg);
                break;
            case "notification": {
                // The user taps the n-th notification (1 the oldest).
                NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
                // Only the notification's content intent is sent. Unlike a tap on a phone, a
                // notification flagged to auto-cancel stays in the list afterwards unless the app
                // cancels it itself.
                shadowOf(nm).getAllNotifications().get(Integer.parseInt(arg) - 1).contentIntent.send();
                break;
            }
            default:
                throw new IllegalArgumentException("Passo sconosciuto: " + passo);
        }
    }

    /** The windows on screen, the top one first: the top activity's and those it shows. */
    private List<View> finestre() {
        List<View> finestre = new ArrayList<>();
        Activity cima = cima();
        if (cima == null) return finestre;
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v.isShown() && attivita(v.getContext()) == cima && v != cima.getWindow().getDecorView()) {
                finestre.add(0, v);
            }
        }
        finestre.add(cima.getWindow().getDecorView());
        return finestre;
    }

    private static Activity attivita(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** A view on screen by its id's name, or else by the text it shows. */
    private View trova(String nome) {
        int id = app.getResources().getIdentifier(nome, "id", app.getPackageName());
        for (View finestra : finestre()) {
            View v = id != 0 ? finestra.findViewById(id) : null;
            if (v == null) v = perTesto(finestra, nome);
            if (v != null && v.isShown()) return v;
        }
        throw new IllegalArgumentException("Non c'è sullo schermo: " + nome);
    }

    private static View perTesto(View v, String testo) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && testo.equals(String.valueOf(((TextView) v).getText()).trim())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = perTesto(((ViewGroup) v).getChildAt(i), testo);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** A finger's tap on the centre of what shows of the view, or on its right end (the field's icon). */
    private static void tocca(View v, boolean destra) {
        Rect r = new Rect();
        v.getGlobalVisibleRect(r);
        float x = destra ? r.right - 2 : r.exactCenterX();
        float y = r.exactCenterY();
        View radice = v.getRootView();
        long t = SystemClock.uptimeMillis();
        MotionEvent giu = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent su = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        radice.dispatchTouchEvent(giu);
        radice.dispatchTouchEvent(su);
        giu.recycle();
        su.recycle();
    }

    /** An item of the toolbar's options menu, by its title. */
    private void menu(String titolo) {
        Menu menu = ((Toolbar) trova("toolbar")).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && titolo.equals(String.valueOf(item.getTitle()))) {
                menu.performIdentifierAction(item.getItemId(), 0);
                return;
            }
        }
        throw new IllegalArgumentException("Non c'è nel menu: " + titolo);
    }

    // ---------------------------------------------------------------- the screen

    private void stampa(String passo) {
        StringBuilder s = new StringBuilder("\n===== " + passo + " =====\n");
        if (pila.isEmpty()) {
            s.append("(l'app è chiusa)\n");
        } else if (fuoriApp) {
            s.append("(un'altra app è in primo piano: back per tornare)\n");
        } else {
            s.append("[").append(cima().getClass().getSimpleName()).append("]\n");
            for (View finestra : finestre()) {
                if (finestra != cima().getWindow().getDecorView()) s.append("[finestra]\n");
                vista(finestra, s, "  ");
            }
        }
        for (String f : fuori) s.append("[fuori dall'app] ").append(f).append('\n');
        fuori.clear();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            s.append("[notifica ").append(n.getChannelId()).append("] ")
                    .append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(": ")
                    .append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        s.append("[argomenti sottoscritti] ").append(FirebaseMessaging.getInstance().getTopics()).append('\n');
        System.out.print(s);
    }

    private void vista(View v, StringBuilder s, String rientro) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v.getClass().getName().contains("Snackbar$")) {
            s.append(rientro).append("[snackbar]\n");
        }
        if (v.getAnimation() != null && !v.getAnimation().hasEnded()) {
            s.append(rientro).append("[lampeggia]\n");
        }
        if (v instanceof Toolbar) {
            Toolbar t = (Toolbar) v;
            s.append(rientro).append("[barra] ").append(t.getTitle())
                    .append(t.getSubtitle() != null ? " - " + t.getSubtitle() : "").append('\n');
            List<String> voci = new ArrayList<>();
            for (int i = 0; i < t.getMenu().size(); i++) {
                if (t.getMenu().getItem(i).isVisible()) voci.add(String.valueOf(t.getMenu().getItem(i).getTitle()));
            }
            if (!voci.isEmpty()) s.append(rientro).append("[menu] ").append(String.join(", ", voci)).append('\n');
        } else if (v instanceof TabLayout) {
            TabLayout t = (TabLayout) v;
            List<String> schede = new ArrayList<>();
            for (int i = 0; i < t.getTabCount(); i++) {
                schede.add((t.getTabAt(i).isSelected() ? "*" : "") + t.getTabAt(i).getText());
            }
            s.append(rientro).append("[schede] ").append(String.join(" | ", schede)).append('\n');
        } else if (v instanceof RecyclerView || v instanceof AdapterView) {
            ViewGroup lista = (ViewGroup) v;
            s.append(rientro).append("[lista").append(v.getId() != View.NO_ID ? " " + nomeId(v) : "")
                    .append(": ").append(lista.getChildCount()).append(" righe sullo schermo");
            if (v instanceof RecyclerView) s.append(", ").append(((RecyclerView) v).getAdapter().getItemCount()).append(" in tutto");
            s.append("]\n");
            for (int i = 0; i < lista.getChildCount(); i++) {
                StringBuilder riga = new StringBuilder();
                vista(lista.getChildAt(i), riga, "");
                s.append(rientro).append("  - ").append(riga.toString().trim().replace("\n", " | ")).append('\n');
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                vista(((ViewGroup) v).getChildAt(i), s, rientro);
            }
        } else if (v instanceof CompoundButton) {
            s.append(rientro).append(((CompoundButton) v).isChecked() ? "[x] " : "[ ] ")
                    .append(((CompoundButton) v).getText()).append('\n');
        } else if (v instanceof EditText) {
            s.append(rientro).append("[campo ").append(nomeId(v)).append(": \"")
                    .append(((EditText) v).getText()).append("\"]\n");
        } else if (v instanceof Button) {
            s.append(rientro).append("[pulsante ").append(((Button) v).getText()).append("]\n");
        } else if (v instanceof TextView) {
            testo((TextView) v, s, rientro);
        } else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null && ((ImageView) v).getDrawable().getIntrinsicWidth() > 0) {
            Drawable d = ((ImageView) v).getDrawable();
            s.append(rientro).append("[immagine ").append(d.getIntrinsicWidth()).append('x').append(d.getIntrinsicHeight());
            if (((ImageView) v).getColorFilter() instanceof PorterDuffColorFilter) {
                s.append(String.format(" colore #%06X", 0xFFFFFF & ((PorterDuffColorFilter) ((ImageView) v).getColorFilter()).getColor()));
            }
            s.append("]\n");
        }
    }

    private static void testo(TextView v, StringBuilder s, String rientro) {
        CharSequence testo = v.getText();
        if (testo == null || testo.toString().trim().isEmpty()) return;
        String riga = testo.toString().replace('\uFFFC', ' ').trim().replaceAll("\\s*\n\\s*", " / ");
        s.append(rientro).append(riga).append('\n');
        if (testo instanceof Spanned) {
            Spanned sp = (Spanned) testo;
            for (ImageSpan img : sp.getSpans(0, sp.length(), ImageSpan.class)) {
                s.append(rientro).append("  [immagine nel testo ").append(img.getDrawable().getBounds().width())
                        .append('x').append(img.getDrawable().getBounds().height()).append("]\n");
            }
            for (URLSpan url : sp.getSpans(0, sp.length(), URLSpan.class)) {
                s.append(rientro).append("  [collegamento ").append(url.getURL()).append("]\n");
            }
        }
    }

    private String nomeId(View v) {
        return app.getResources().getResourceEntryName(v.getId());
    }

    private static String descrivi(Intent intent) {
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            Intent dentro = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            return "scelta \"" + intent.getStringExtra(Intent.EXTRA_TITLE) + "\": " + descrivi(dentro);
        }
        StringBuilder s = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) s.append(' ').append(intent.getData());
        if (intent.getType() != null) s.append(" tipo ").append(intent.getType());
        if (intent.getStringExtra(Intent.EXTRA_TEXT) != null) s.append(" testo \"").append(intent.getStringExtra(Intent.EXTRA_TEXT)).append('"');
        Uri file = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (file != null) s.append(" file ").append(file);
        if (intent.getExtras() != null && intent.getExtras().containsKey("android.provider.extra.APP_PACKAGE")) {
            s.append(" app ").append(intent.getExtras().getString("android.provider.extra.APP_PACKAGE"));
        }
        return s.toString();
    }
}
