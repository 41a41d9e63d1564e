package com.tormeno.circolaripersomil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.internal.policy.DecorContext;
import com.tormeno.circolaripersomil.activity.activityMain;
import com.tormeno.circolaripersomil.activity.activityStart;
import com.tormeno.circolaripersomil.stubs.phone;
import com.tormeno.circolaripersomil.stubs.serverBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The app installed as the phone installs it, its backend stand-in running, and what tests share. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public abstract class appTest {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected serverBackend backend;

    @Before
    public void avviaBackend() throws IOException {
        phone.installa(app);
        backend = new serverBackend(app.getString(R.string.app_notizie));
        backend.start();
    }

    @After
    public void fermaBackend() {
        backend.stop();
    }

    /** The launcher's start, through the privacy gate, to the home. */
    protected activityMain home() {
        activityStart start = Robolectric.buildActivity(activityStart.class).setup().get();
        start.findViewById(R.id.privacyCheckbox).performClick();
        return segui(activityMain.class);
    }

    /** The activity that the app started last, started as the phone starts it. */
    protected <T extends Activity> T segui(Class<T> classe) {
        Intent intent = prossimo();
        assertEquals(classe.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    /** The next activity that the app asked the phone for. */
    protected Intent prossimo() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("nessuna attività avviata", intent);
        return intent;
    }

    /** Lets time pass until the condition holds, as a user waits (10 s at most). */
    protected void attendi(BooleanSupplier condizione) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condizione.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("condizione non raggiunta");
    }

    /** Types the text into the search field and taps "Cerca". */
    protected static void cerca(Activity activity, String testo) {
        ((EditText) activity.findViewById(R.id.inputSearch)).setText(testo);
        activity.findViewById(R.id.searchButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls the list to the position and lets the main thread run what that starts. */
    protected static void scorri(RecyclerView lista, int posizione) {
        lista.scrollToPosition(posizione);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String testo(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of every TextView in the row. */
    protected static String riga(RecyclerView lista, int posizione) {
        StringBuilder s = new StringBuilder();
        raccogli(lista.getLayoutManager().findViewByPosition(posizione), s);
        return s.toString();
    }

    /** The text of every TextView shown in the windows on screen but the activities'. */
    protected static String finestre() {
        StringBuilder s = new StringBuilder();
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v.isShown() && !(v.getContext() instanceof DecorContext)) raccogli(v, s);
        }
        return s.toString();
    }

    protected static void raccogli(View v, StringBuilder s) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) s.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) raccogli(((ViewGroup) v).getChildAt(i), s);
        }
    }
}
