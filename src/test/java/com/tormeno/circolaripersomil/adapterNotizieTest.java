/*
 * Checks on Robolectric that adapterNotizie calls its load-more listener when the last row is
 * bound, only once until notifyDataChanged is called, and never again after
 * setMoreDataAvailable(false). The listener only counts calls in the richieste field.
 */
package com.tormeno.circolaripersomil;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tormeno.circolaripersomil.adapter.adapterNotizie;
import com.tormeno.circolaripersomil.data.dataNotizie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class adapterNotizieTest {

    /**
     * JUnit makes a fresh instance for each test, so the count starts at 0.
     */
    private int richieste;

    @Test
    public void chiedeLaPaginaSeguenteUnaVoltaAllUltimaRiga() {
        Context context = RuntimeEnvironment.getApplication();
        List<dataNotizie> notizie = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            dataNotizie n = new dataNotizie("notizia");
            // The chained assignment gives every text field the same index string.
            n.id = n.title = n.subtitle = n.testo = n.pagelink = n.datona = String.valueOf(i);
            n.imglink = "http://localhost/immagine.png";
            notizie.add(n);
        }
        adapterNotizie adapter = new adapterNotizie(null, context, notizie);
        adapter.setLoadMoreListener(() -> richieste++);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);

        // Position 1 is not the last of the three rows, so nothing is asked.
        adapter.onBindViewHolder(holder, 1);
        assertEquals(0, richieste);
        adapter.onBindViewHolder(holder, 2);
        // Binding the last row a second time must not ask again, since the count stays at 1.
        adapter.onBindViewHolder(holder, 2);
        assertEquals(1, richieste);
        // notifyDataChanged lets the next bind of the last row ask once more.
        adapter.notifyDataChanged();
        adapter.onBindViewHolder(holder, 2);
        assertEquals(2, richieste);
        adapter.setMoreDataAvailable(false);
        adapter.notifyDataChanged();
        adapter.onBindViewHolder(holder, 2);
        assertEquals(2, richieste);
    }
}
