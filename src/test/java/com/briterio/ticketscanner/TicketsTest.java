/*
 * Exercises the ticket wallet from the app's start. Each test begins with the server running,
 * MainActivity up and the tickets screen opened by link. It then adds tickets by link or by
 * handing codes to the scanner, and reads the results from dialogs, activities and
 * TicketDataProvider. The server's request log shows which validations were asked for. AppRun's
 * helpers build the activities the app starts and poll conditions that settle asynchronously.
 */
package com.briterio.ticketscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.briterio.base.CoreApp;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.tabs.MainActivity;
import com.briterio.dataconnector.ticket.Ticket;
import com.briterio.dataconnector.ticket.TicketType;
import com.briterio.start.AppRun;
import com.briterio.ticketscanner.repository.TicketDataProvider;
import com.briterio.ticketscanner.view.TicketDetailActivity;
import com.briterio.ticketscanner.view.TicketScanActivity;
import com.briterio.ticketscanner.view.ValidationInputDialogFragment;
import com.briterio.tickettypes.provider.TicketTypesDataProvider;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import standin.festival.FestivalServer;

/** The ticket wallet from the app's start, with the stand-in server validating the codes. */
@RunWith(RobolectricTestRunner.class)
public class TicketsTest {
    private FestivalServer server;
    private MainActivity main;
    private CoreApp app;

    @Before
    public void startWallet() throws Exception {
        server = AppRun.startServer();
        main = AppRun.main();
        app = CoreApp.from(main);
        // The tickets path goes through the app's own URI builder, so each test starts on the
        // wallet as a user opening it would.
        app.open(main, app.getUriBuilder().setPath("tickets").build());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theEmptyWalletListsATicketAddedByLinkAlsoAsTheProfileWidget() {
        View wallet = main.getSupportFragmentManager().findFragmentById(com.briterio.base.R.id.content).requireView();
        // An empty wallet shows emptyContainer; the wait is asserted, so a wallet that never shows
        // it fails here.
        assertTrue(AppRun.until(() -> wallet.findViewById(R.id.emptyContainer).getVisibility() == View.VISIBLE));

        // A ticket added by link: the code is validated, then TicketDetailActivity is started and
        // AppRun.show builds it.
        app.open(main, Uri.parse(app.getUrlScheme() + "tickets/add?code=RVS-WKD-0001"));
        AppRun.show(TicketDetailActivity.class);
        assertTrue(AppRun.until(() -> AppRun.texts(main).contains("Weekend")));
        // the same code again: refused without asking the server
        long validations = validations();
        app.open(main, Uri.parse(app.getUrlScheme() + "tickets/add?code=RVS-WKD-0001"));
        AppRun.until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(main.getString(R.string.wallet_alert_duplicate_ticket_body), message(ShadowDialog.getLatestDialog()));
        assertEquals(validations, validations());

        // Gives the widget a parent attached to the activity's window.
        FrameLayout profile = new FrameLayout(main);
        main.addContentView(profile, new ViewGroup.LayoutParams(-1, -1));
        View widget = app.getWidget(main, "com.briterio.ticketscanner", "profile_tickets_widget", profile, null);
        // The one ticket added above must be the widget's only item.
        assertEquals(1, ((RecyclerView) widget.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void aScannedCodeTheServerRejectsShowsItsMessageAndAValidOneIsStoredAndOpened() throws Exception {
        TicketScanActivity scanner = openScanner();
        // A code the server refuses; its message comes back in an AlertDialog.
        scan(scanner, "RVS-NOT-0000", BarcodeFormat.QR_CODE);
        AppRun.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This code is not a ticket of 2026", message(alert));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idled so the click's work is done before the next scan.
        shadowOf(Looper.getMainLooper()).idle();

        scan(scanner, "RVS-WKD-0001", BarcodeFormat.QR_CODE);
        TicketDetailActivity detail = AppRun.show(TicketDetailActivity.class);
        assertEquals("RVS-WKD-0001", tickets().getTicket(detail.getTicketId()).getCode());
        // The scanner has finished itself once the ticket was stored.
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void aTicketTypeNeedingTheHoldersNameAsksForItAndValidatesAgain() throws Exception {
        TicketScanActivity scanner = openScanner();
        scan(scanner, "RVS-CMP-0002", BarcodeFormat.CODE_128);
        AppRun.until(() -> !scanner.getSupportFragmentManager().getFragments().isEmpty());
        // The first fragment is taken as the input dialog; any other fragment in first place would
        // fail the cast.
        Dialog input = ((ValidationInputDialogFragment) scanner.getSupportFragmentManager().getFragments().get(0)).getDialog();
        assertEquals("This ticket needs the details of its holder", ((TextView) input.findViewById(R.id.txtTitle)).getText().toString());

        // details the server rejects: its message, and the dialog stays for another try
        ((EditText) input.findViewById(R.id.editInput)).setText("Peeters");
        ((AlertDialog) input).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The rejection opens a second dialog; waiting for the latest dialog to change catches it.
        AppRun.until(() -> ShadowDialog.getLatestDialog() != input);
        assertEquals("The details do not match this ticket", message(ShadowDialog.getLatestDialog()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The input dialog is still showing after the rejection, so the holder can try again.
        assertTrue(input.isShowing());

        ((EditText) input.findViewById(R.id.editInput)).setText("Janssens");
        ((AlertDialog) input).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TicketDetailActivity detail = AppRun.show(TicketDetailActivity.class);
        // The accepted details are stored on the ticket as its validation fields.
        assertEquals(List.of("Janssens"), tickets().getTicket(detail.getTicketId()).getValidationFields());
    }

    @Test
    public void theDetailDrawsTheBarcodeWithItsCodeTheMetaRowsTheBannerAndKeepsTheDescription() {
        // Waits until the camping type is stored, since the detail's meta rows and banner below
        // are expected from it.
        AppRun.until(() -> DataProviders.from(main).get(TicketTypesDataProvider.class).getTicketType("camping") != null);
        // The holder's details go in the link as validation_fields[], percent-encoded as %5B%5D,
        // so they are sent with the code.
        app.open(main, Uri.parse(app.getUrlScheme() + "tickets/add?code=RVS-CMP-0002&validation_fields%5B%5D=Janssens"));
        // Built with the intent the app started, so the detail opens the ticket the link added.
        ActivityController<TicketDetailActivity> detail = Robolectric.buildActivity(TicketDetailActivity.class,
                AppRun.awaitStart(TicketDetailActivity.class)).setup();
        AppRun.windowShown(detail.get());
        // Both images arrive asynchronously; the wait ends when each ImageView has a drawable.
        assertTrue(AppRun.until(() -> image(detail, R.id.imgBarcode) != null && image(detail, R.id.imgBanner) != null));

        assertTrue(AppRun.texts(detail.get()).containsAll(List.of("RVS-CMP-0002", "Type", "Camping", "Zone", "C")));
        ((EditText) detail.get().findViewById(R.id.editDescription)).setText("Tent by the lake");
        // A full destroy and a rebuild from the same intent with no saved state, so the
        // description must come back from storage.
        detail.pause().stop().destroy();
        TicketDetailActivity again = Robolectric.buildActivity(TicketDetailActivity.class, detail.getIntent()).setup().get();
        assertEquals("Tent by the lake", ((EditText) again.findViewById(R.id.editDescription)).getText().toString());
    }

    @Test
    public void aTicketOfAFormatWithoutAnEncoderShowsItsCodeText() {
        app.open(main, Uri.parse(app.getUrlScheme() + "tickets/add?code=RVS-WKD-0001"));
        Intent start = AppRun.awaitStart(TicketDetailActivity.class);
        Ticket ticket = tickets().getTickets().get(0);
        // The only ticket is retyped and stored again before the detail is built, so the detail
        // reads the changed type.
        ticket.setType(TicketType.MAXICODE);
        tickets().store(ticket);

        TicketDetailActivity detail = AppRun.windowShown(Robolectric.buildActivity(TicketDetailActivity.class, start).setup().get());
        // The detail is expected to show the code as text for this type.
        assertTrue(AppRun.until(() -> AppRun.texts(detail).contains("RVS-WKD-0001")));
    }

    private TicketScanActivity openScanner() {
        main.getSupportFragmentManager().findFragmentById(com.briterio.base.R.id.content).requireView()
                .findViewById(R.id.btnScan).performClick();
        return AppRun.show(TicketScanActivity.class);
    }

    /** Hands a decoded code over the way zxing-android-embedded's decoder thread does. */
    private static void scan(TicketScanActivity scanner, String code, BarcodeFormat format) throws Exception {
        // The result handler is not public in BarcodeView, so it is read by reflection. The
        // message carries zxing-android-embedded's decode_succeeded id and a BarcodeResult around
        // a zxing Result with no raw bytes or points, and sendToTarget posts it to the handler's
        // looper.
        BarcodeView view = ((DecoratedBarcodeView) scanner.findViewById(R.id.barcodeScanner)).getBarcodeView();
        Field handler = BarcodeView.class.getDeclaredField("resultHandler");
        handler.setAccessible(true);
        Message.obtain((Handler) handler.get(view), com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(new Result(code, null, null, format), null)).sendToTarget();
    }

    private long validations() {
        // Counts the logged requests that contain /tickets/validate.
        return server.requestLog().stream().filter(request -> request.contains("/tickets/validate")).count();
    }

    private static String message(Dialog alert) {
        // Reads the dialog's message view by the platform id android.R.id.message.
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    private TicketDataProvider tickets() {
        return DataProviders.from(main).get(TicketDataProvider.class);
    }

    private static Object image(ActivityController<TicketDetailActivity> detail, int id) {
        // Null until the ImageView has a drawable, which is what the wait in the detail test
        // polls.
        return ((ImageView) detail.get().findViewById(id)).getDrawable();
    }
}
