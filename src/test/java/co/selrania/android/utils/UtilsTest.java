/*
 * Exercises the small utilities, one area per test: UTC day arithmetic, string shaping, AES
 * encoding, the installation id, network checks, URI building, file copying and binding the
 * process to a mobile network. Each test calls the static helpers directly against the Robolectric
 * application context. Only the last test drives a callback by hand, through the shadow
 * ConnectivityManager.
 */
package co.selrania.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.util.Base64;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import co.selrania.android.utils.crypto.AESECB;
import co.selrania.android.utils.network.ConnectivityUtils;
import co.selrania.android.utils.network.mobile.MobileConnectivityUtils;
import co.selrania.android.utils.network.mobile.forced.ForcedNetwork;
import co.selrania.android.utils.uri.UriBuilder;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class UtilsTest {
    private final Context context = org.robolectric.RuntimeEnvironment.getApplication();

    @Test
    public void datesCountUtcDays() {
        Date friday = new Date(1_750_000_000_000L);
        assertTrue(DateUtils.isSameDay(friday, new Date(friday.getTime() + 60_000)));
        // Two full days of 86,400,000 ms plus 5 ms count as 2 days, and a day index of 7 maps to
        // 1.
        assertEquals(2, DateUtils.getDaysBetween(friday, new Date(friday.getTime() + 2 * 86_400_000L + 5)));
        assertEquals(1, DateUtils.weekDayIndexFromMondayToSundayFirst(7));
    }

    @Test
    public void stringsAreShapedAndAddressesExtracted() {
        assertEquals("Main stage", StringUtils.ucfirst("main stage"));
        assertEquals("[a], [b]", StringUtils.implode(Arrays.asList("a", "b"), ", ", "[", "]"));
        // With spaces in the text, the cut falls at the first space after the minimum of 3, at
        // offset 5, even though the 12-character limit would reach the space at offset 10. With no
        // space, the text is cut hard at 10 characters, giving "Gatesopena".
        assertEquals("Gates...", StringUtils.ellipsizeOnSpace("Gates open at noon", 3, 12));
        assertEquals("Gatesopena...", StringUtils.ellipsizeOnSpace("Gatesopenatnoon", 3, 10));
        assertEquals("api.localhost", StringUtils.extractAddressFromUrl("https://api.localhost:8080/v6/feed?page=2"));
    }

    @Test
    public void aesEncodingDecryptsBackToTheHexOfTheInput() throws Exception {
        String key = "0123456789abcdef";
        String encoded = AESECB.encode(key, "ticket-42");

        // The test decrypts independently with a 16-byte key, which means AES-128 in ECB mode. It
        // first undoes the URL encoding and then the Base64 that wrap encode's output.
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
        String plain = new String(cipher.doFinal(Base64.decode(URLDecoder.decode(encoded, "UTF-8"), Base64.DEFAULT)));
        // The plaintext is the hex form of the input, two digits per byte, so 18 characters. With
        // NoPadding the cipher returns whole 16-byte blocks, 32 bytes here, and trim drops
        // trailing filler made of whitespace or control bytes.
        assertEquals("7469636b65742d3432", plain.trim());
    }

    @Test
    public void installationIdIsKeptInAFile() {
        String id = Installation.id(context);
        assertEquals(36, id.length());
        // A second call returns the same value, so the id is kept between calls rather than made
        // anew.
        assertEquals(id, Installation.id(context));
    }

    @Test
    public void networkStateAndHostLookup() {
        // Robolectric starts with a connected active network. A null context reports no
        // connection, and so does a manager with no active network info.
        assertTrue(ConnectivityUtils.hasNetworkConnection(context));
        assertFalse(ConnectivityUtils.hasNetworkConnection(null));
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(ConnectivityUtils.hasNetworkConnection(context));

        // The result packs the first octet into the lowest byte: 127 appears as 0x7f at the
        // bottom, and the final 1 sits in the top byte.
        assertEquals(0x0100007f, ConnectivityUtils.lookupHost("127.0.0.1"));
    }

    @Test
    public void uriBuilderJoinsSchemePathParametersAndFragment() {
        Uri uri = new UriBuilder("festival", "artists/42").setParam("tracking", "search").setFragment("bio").build();
        assertEquals("festival://artists/42?tracking=search#bio", uri.toString());

        Uri copy = new UriBuilder(Uri.parse("https://localhost/feed?page=2&size=10")).setScheme("festival").removeParam("size").build();
        assertEquals("festival://localhost/feed?page=2", copy.toString());
    }

    @Test
    public void storageCopiesFilesAndReadsAssets() throws Exception {
        File from = new File(context.getCacheDir(), "in/");
        from.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(from, "ticket.txt"))) {
            out.write("T-42".getBytes());
        }
        String to = context.getFilesDir() + "/copy/";

        // A File drops the trailing slash of "in/", so one is appended before the directory is
        // passed in.
        assertTrue(StorageUtils.copyFile(from + "/", to, "ticket.txt"));
        assertEquals("T-42", new String(Files.readAllBytes(new File(to, "ticket.txt").toPath())));
        // A missing source file gives false, and a missing asset gives null, rather than either
        // throwing.
        assertFalse(StorageUtils.copyFile(from + "/", to, "missing.txt"));
        assertEquals(null, StorageUtils.readAsset(context, "missing.json"));
    }

    @Test
    public void forcesTheMobileNetworkUntilReset() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final List<Boolean> attempts = new ArrayList<>();

        ForcedNetwork forced = MobileConnectivityUtils.forceMobileConnectionForAddress(context, "https://localhost/api",
                ConnectivityManager.TYPE_MOBILE_HIPRI, attempts::add);
        // The test takes the first registered network callback and reports a mobile network as
        // available by hand.
        ConnectivityManager.NetworkCallback callback = shadowOf(manager).getNetworkCallbacks().iterator().next();
        Network mobile = ShadowNetwork.newInstance(7);
        callback.onAvailable(mobile);
        // One attempt is reported as successful, and the whole process is now bound to the new
        // network.
        assertEquals(Arrays.asList(true), attempts);
        assertEquals(mobile, manager.getBoundNetworkForProcess());

        forced.reset(context, ConnectivityManager.TYPE_MOBILE_HIPRI);
        assertEquals(null, manager.getBoundNetworkForProcess());
        assertTrue(shadowOf(manager).getNetworkCallbacks().isEmpty());
    }
}
