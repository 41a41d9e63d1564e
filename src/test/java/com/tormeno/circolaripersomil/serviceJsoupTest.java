/*
 * Runs serviceJsoup's requests against the loopback backend that appTest starts before each test
 * and stops after it. postContentPlus returns the response body, "notFound" for a missing
 * resource, and "IOException" once the server is down. getFile saves into the app's external
 * Download folder and returns the path, or "notFound".
 */
package com.tormeno.circolaripersomil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tormeno.circolaripersomil.service.serviceJsoup;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

public class serviceJsoupTest extends appTest {

    private String base() {
        String url = app.getString(R.string.app_notizie);
        // Cuts the last path segment from app_notizie, leaving scheme, host and port to build file
        // links on the same server.
        return url.substring(0, url.lastIndexOf('/'));
    }

    @Test
    public void postContentPlusDaIlCorpoONotFoundOLErrore() {
        Map<String, String> pagina = Map.of("index", "20", "query", "");
        String corpo = serviceJsoup.postContentPlus(app, app.getString(R.string.app_circolari), pagina);
        // An index of 20 is the offset of the page, whose first item has id 2021.
        assertTrue(corpo.startsWith("[{\"id\":\"2021\""));
        assertEquals("notFound", serviceJsoup.postContentPlus(app, base() + "/file/mancante.pdf", pagina));
        // Stopping the backend makes the next connection fail, which surfaces as "IOException".
        backend.stop();
        assertEquals("IOException", serviceJsoup.postContentPlus(app, app.getString(R.string.app_circolari), pagina));
    }

    @Test
    public void getFileSalvaNeiDownloadONotFound() throws Exception {
        String percorso = serviceJsoup.getFile(app, "post", null, base() + "/file/modulo.pdf", "", "5002_modulo.pdf", null);
        assertEquals(new File(app.getExternalFilesDir("Download"), "5002_modulo.pdf").getPath(), percorso);
        // The saved file must match the source bytes in stubs/data byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/allegati/modulo.pdf")), Files.readAllBytes(Paths.get(percorso)));
        assertEquals("notFound", serviceJsoup.getFile(app, "post", null, base() + "/file/mancante.pdf", "", "x.pdf", null));
    }
}
